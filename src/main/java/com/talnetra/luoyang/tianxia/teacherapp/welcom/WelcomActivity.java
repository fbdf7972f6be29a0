/*
 * Splash screen that, after two seconds or at once when the skip text is tapped, chooses the next
 * screen. If the "mima" flag in the "pass" preferences is empty it opens NaviActivity. Otherwise
 * it reads ident_code from the "LoginL" preferences and opens LoginActivity when that is empty,
 * MainActivity when not. The timed path runs through a Handler message; the skip path repeats the
 * same logic directly and cancels the timer so that only one path navigates.
 */
package com.talnetra.luoyang.tianxia.teacherapp.welcom;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.talnetra.luoyang.tianxia.teacherapp.MainActivity;
import com.talnetra.luoyang.tianxia.teacherapp.R;
import com.talnetra.luoyang.tianxia.teacherapp.my.LoginActivity;

public class WelcomActivity extends Activity {

    TextView skipView;

    boolean jumped;
    CountDownTimer countDownTimer;
    String identCode;
    String guideSeen = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);//设置全屏显示
        requestWindowFeature(Window.FEATURE_NO_TITLE);//设置成无标题

        setContentView(R.layout.first_page_act);

        skipView = (TextView) findViewById(R.id.jinru);

        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling first stops onFinish from starting a second screen after this one.
                countDownTimer.cancel();
                SharedPreferences sp = getSharedPreferences("pass", MODE_PRIVATE);
                guideSeen = sp.getString("mima", "");
                // Any non-empty value counts as having seen the guide; the empty default means the
                // first run.
                if (!guideSeen.equals("")) {
                    loadIdentCode();
                    Intent intent = new Intent();
                    if (identCode.equals("")) {
                        intent.setClass(WelcomActivity.this, LoginActivity.class);
                    } else {
                        intent.setClass(WelcomActivity.this, MainActivity.class);
                    }
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(WelcomActivity.this, NaviActivity.class);
                    startActivity(intent);
                    finish();
                }

            }
        });

        // The interval equals the duration, so onTick does no work and only onFinish matters, two
        // seconds after start.
        countDownTimer = new CountDownTimer(2000, 2000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // The worker thread only sends a message; handleMessage still runs on the main
                // thread because handler was created there and uses its looper.
                new Thread() {
                    @Override
                    public void run() {
                        Message msg = new Message();
                        msg.arg1 = 0;
                        handler.sendMessage(msg);
                    }
                }.start();
            }
        }.start();
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The timer's thread sends arg1 as 0, the one value this check accepts.
            if (msg.arg1 == 0) {
                SharedPreferences sp = getSharedPreferences("pass", MODE_PRIVATE);
                guideSeen = sp.getString("mima", "");
                System.out.println(guideSeen);
                if (!guideSeen.equals("")) {
                    loadIdentCode();
                    Intent intent = new Intent();
                    if (identCode.equals("")) {
                        intent.setClass(WelcomActivity.this, LoginActivity.class);
                    } else {
                        intent.setClass(WelcomActivity.this, MainActivity.class);
                    }
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(WelcomActivity.this, NaviActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }
    };

    public void loadIdentCode() {
        // Called just before each check of identCode, which is null until then.
        identCode = getSharedPreferences("LoginL", MODE_PRIVATE).getString("ident_code", "");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 按下键盘上返回按钮
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
        }
        // Every key is reported as not handled, and the superclass is never called.
        return false;
    }
}
