/*
 * Lets the user set a payment password after confirming an SMS code sent to their phone. initViews
 * reads ident_code and the phone number from the "LoginL" preferences and builds a Handler. The
 * code button starts a 40-second countdown on a background thread, which posts each remaining
 * second to that Handler, and at the same time sends a GET request for the code. The submit button
 * checks the inputs and posts the MD5 of the password with the code. When the server answers
 * "1001", "ispay_password" is set to "yes" in the shared preferences, which is the flag
 * TixianActivity checks before a withdrawal.
 */
package com.talnetra.luoyang.tianxia.teacherapp.my3;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.method.DialerKeyListener;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.talnetra.luoyang.tianxia.teacherapp.R;
import com.talnetra.luoyang.tianxia.teacherapp.base.ToastUtil;
import com.talnetra.luoyang.tianxia.teacherapp.net.Md5Util;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class SetzhifuActivity extends Activity {

    /**
     * Read from the "LoginL" preferences in initViews (an empty string if it is absent) and sent
     * as the ident_code body parameter by submitPayPassword.
     */
    String ident_code;
    /**
     * Phone number from the same preferences, shown in setTelText and put into the query string of
     * the code request.
     */
    String tel;

    ImageView set1Back;
    TextView setTelText;
    EditText edtYanz;
    EditText edtZhifu1;
    EditText edtZhifu2;
    Button btnYanz;
    Button btnSetzhifu;

    /**
     * Built in initViews with the no-argument constructor, so it handles messages on the thread
     * that ran onCreate; the countdown thread uses it so the button is only changed from that
     * thread.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_setzhifu);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // Adds the translucent-status flag on every version; the guarded setFlags call above
        // applies the same flag on KitKat and later.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // initViews must run before setListeners, because the listeners use the view fields and
        // the handler that initViews assigns.
        initViews();
        setListeners();
    }

    public void initViews() {
        SharedPreferences sharedPreferences = getSharedPreferences("LoginL", MODE_PRIVATE);
        ident_code = sharedPreferences.getString("ident_code", "");
        tel = sharedPreferences.getString("phone", "");
        set1Back = (ImageView) findViewById(R.id.setzhifu_back);
        setTelText = (TextView) findViewById(R.id.setzhifu_phone);
        edtYanz = (EditText) findViewById(R.id.edt_yanzhengmas);
        edtZhifu1 = (EditText) findViewById(R.id.edt_zhifu1);
        edtZhifu2 = (EditText) findViewById(R.id.edt_zhifu2);
        btnYanz = (Button) findViewById(R.id.btn_yanzhengmas);
        btnSetzhifu = (Button) findViewById(R.id.btn_setzhifu);
        setTelText.setText(tel);
        edtYanz.setInputType(InputType.TYPE_CLASS_NUMBER);
        // DialerKeyListener limits both password fields to characters a phone dialer accepts, not
        // only digits.
        edtZhifu1.setKeyListener(DialerKeyListener.getInstance());
        edtZhifu2.setKeyListener(DialerKeyListener.getInstance());
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // arg1 holds the seconds left; for example, 40 shows "还有40秒重新获取". The final
                // message carries 0, which restores the label and re-enables the button.
                if (msg.arg1 != 0) {
                    btnYanz.setText("还有" + msg.arg1 + "秒重新获取");
                } else {
                    btnYanz.setText("获取验证码");
                    btnYanz.setEnabled(true);
                }
            }
        };
    }

    public void setListeners() {
        set1Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnYanz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays disabled until the countdown's final 0 message re-enables it,
                // so a second code request cannot start while one is counting down.
                btnYanz.setEnabled(false);
                //验证码按钮倒计时40秒
                new Thread() {
                    public void run() {
                        // Posts 41 messages (40 down to 0) one second apart, and stops early once
                        // the activity is finishing.
                        for (int i = 40; i >= 0 && !isFinishing(); i--) {
                            Message msg = handler.obtainMessage();
                            msg.arg1 = i;
                            msg.sendToTarget();
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }.start();

                // nextInt(999999) gives a value from 0 to 999998, sent as rndstring; the other
                // requests in these screens build their rndstring the same way.
                int rnd = new Random().nextInt(999999);
                String dizhi = "https://www.app-server.example/api/index.php?m=message&phone=" + tel + "&type=6&rndstring=" + rnd;
                Log.e("aaaaaaaaaaaaaa", dizhi);
                HttpUtils httpUtils = new HttpUtils();
                // The request starts right away, alongside the countdown; the countdown runs
                // whatever the response is.
                httpUtils.send(HttpRequest.HttpMethod.GET,
                        dizhi,
                        new RequestCallBack<String>() {
                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                String info = responseInfo.result;
                                Log.e("aaaaaaaaaaaaaa", info);
                                try {
                                    JSONObject jsonObject = new JSONObject(info);
                                    // The server's msg is shown whatever the outcome. A body that
                                    // isn't JSON, or that has no msg key, is only logged.
                                    String msg = jsonObject.getString("msg");
                                    ToastUtil.showToast(SetzhifuActivity.this, msg, Toast.LENGTH_SHORT);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(HttpException e, String s) {
                                // The countdown keeps running after a network failure, so the user
                                // has to wait for it before retrying.
                                ToastUtil.showToast(SetzhifuActivity.this, "网络错误", Toast.LENGTH_SHORT);
                            }
                        });
            }
        });
        btnSetzhifu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pw1 = edtZhifu1.getText().toString();
                String pw2 = edtZhifu2.getText().toString();
                String yanz = edtYanz.getText().toString();
                // The checks run in order: the code must not be empty, the first password must be
                // at least 6 characters, and the two entries must match. For example, "12345"
                // fails the length check, while "123456" with "123457" fails the match.
                if (yanz.equals("")) {
                    ToastUtil.showToast(SetzhifuActivity.this, "请输入验证码", Toast.LENGTH_SHORT);
                } else if (pw1.length() < 6) {
                    ToastUtil.showToast(SetzhifuActivity.this, "密码输入有误", Toast.LENGTH_SHORT);
                } else if (!pw1.equals(pw2)) {
                    ToastUtil.showToast(SetzhifuActivity.this, "两次支付密码不同", Toast.LENGTH_SHORT);
                } else {
                    submitPayPassword();
                }
            }
        });
    }

    /**
     * Reads the fields again rather than taking them as arguments. Only Md5Util.md5 of the
     * password goes in the body, together with the code, ident_code and a random rndstring.
     */
    public void submitPayPassword() {
        String pw = edtZhifu1.getText().toString();
        String yanz = edtYanz.getText().toString();
        String pw2 = Md5Util.md5(pw);
        int rnd = new Random().nextInt(999999);
        String path = "https://www.app-server.example/api/teacher/index.php";
        RequestParams params = new RequestParams();
        params.addBodyParameter("m", "forget_pay_password");
        params.addBodyParameter("code", yanz);
        params.addBodyParameter("password", pw2);
        params.addBodyParameter("rndstring", "" + rnd);
        params.addBodyParameter("ident_code", ident_code);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, path,
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String info = responseInfo.result;
                        Log.e("onSuccess: ", info);
                        try {
                            JSONObject jsonObject = new JSONObject(info);

                            // "1001" is treated as success. The flag is written with commit, which
                            // is synchronous, so it is stored before finish returns the user to
                            // the withdraw screen, and that screen reads the flag on its next tap.
                            if (jsonObject.getString("res").equals("1001")) {
                                ToastUtil.showToast(SetzhifuActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT);
                                SharedPreferences sharedPreferences = getSharedPreferences("LoginL", MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putString("ispay_password", "yes");
                                editor.commit();
                                finish();
                            } else {
                                // Any other res shows the server's msg and leaves the screen open
                                // so the user can correct the code or password.
                                ToastUtil.showToast(SetzhifuActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {

                    }
                });
    }
}
