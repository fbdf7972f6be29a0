/*
 * Lets the user choose how to change the password. One row opens KnowActivity and the other opens
 * UnknowActivity, and the back icon finishes the screen. This activity is not finished when either
 * row is tapped, so returning from the chosen flow lands back here.
 */
package com.talnetra.luoyang.tianxia.teacherapp.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talnetra.luoyang.tianxia.teacherapp.R;

//修改密码选择界面
public class MimafangshiActivity extends Activity {
    ImageView backButton;
    LinearLayout knowLayout, unknowLayout;
    String pendingPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title bar must be removed before setContentView is called.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_upmima2);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Binding must come first, because setListeners attaches handlers to the bound views.
        bindViews();
        setListeners();

    }

    public void bindViews() {
        backButton = (ImageView) findViewById(R.id.mima2_back);
        knowLayout = (LinearLayout) findViewById(R.id.lay_jide);
        unknowLayout = (LinearLayout) findViewById(R.id.lay_bujide);

    }

    public void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Each row starts its activity with no extras, so the target screens get nothing from this
        // one.
        knowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MimafangshiActivity.this, KnowActivity.class);
                startActivity(intent);
            }
        });
        unknowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MimafangshiActivity.this, UnknowActivity.class);
                startActivity(intent);
            }
        });

    }
}
