/*
 * Shows the app name and the installed version name, with a back button that closes the screen.
 */
package com.talnetra.luoyang.tianxia.teacherapp.my;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.talnetra.luoyang.tianxia.teacherapp.R;

//关于：应用名称和版本号
public class AboutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_about);
        findViewById(R.id.about_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.about_name)).setText(R.string.app_name);
        // Stays empty if the package lookup fails, so the label then shows only its prefix.
        String versionName = "";
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.about_version)).setText("当前版本号：" + versionName);
    }
}
