/*
 * Runs the teacher app's settings screen. On creation it loads the saved login fields from the
 * "LoginL" preferences and the cache size, then wires each row to a sub-screen or an action.
 * Logout and the version check both POST to the teacher API. Logout clears both login preference
 * files, signs out of the EMChatManager session and returns to LoginActivity. The version check
 * compares the installed versionCode with the server's, then either offers a download through
 * DownAPKService or shows a ConfirmPopupWindow. Fields such as identCode, cacheSize, serverVersion
 * and apkUrl are written by one method and read by later callbacks.
 */
package com.talnetra.luoyang.tianxia.teacherapp.my;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.talnetra.luoyang.tianxia.teacherapp.DownAPKService;
import com.talnetra.luoyang.tianxia.teacherapp.R;
import com.talnetra.luoyang.tianxia.teacherapp.base.ToastUtil;
import com.talnetra.luoyang.tianxia.teacherapp.cache.CacheSizeUtils;
import com.talnetra.luoyang.tianxia.teacherapp.huanxin.App;
import com.talnetra.luoyang.tianxia.teacherapp.popup.ConfirmPopupWindow;
import com.talnetra.luoyang.tianxia.teacherapp.tabs.MyFragment;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends Activity {

    ImageView backButton;
    LinearLayout passwordLayout;
    LinearLayout aboutLayout;
    LinearLayout versionLayout;
    LinearLayout proposalLayout;
    LinearLayout serviceLayout;
    LinearLayout exitLayout;
    LinearLayout cleanLayout;
    TextView exitText;
    TextView versionText;
    RelativeLayout loadingLayout;
    /**
     * Login token read from "LoginL" by loadUserInfo and sent as ident_code by logout; it is an
     * empty string when nothing is saved.
     */
    String identCode;
    String message;
    private App app;
    /**
     * serverVersion and apkUrl are written by the checkUpdate response, where the last entry of
     * the "app" array wins; serverVersion stays 0 until a response carries a version.
     */
    int serverVersion;
    int versionCode;
    String apkUrl;
    double extraValue;
    /**
     * Text from CacheSizeUtils.getTotalCacheSize, refreshed by loadCacheSize and quoted in the
     * toast after a clean.
     */
    String cacheSize;
    /**
     * Filled by ViewUtils.inject in onCreate rather than by findViewById, so it is null until
     * injection has run.
     */
    @ViewInject(R.id.show_size)
    TextView cacheSizeText;
    /**
     * avatarUrl, userName and phone are the profile fields handed back to the caller in onKeyDown.
     */
    String avatarUrl;
    String userName;
    String phone;

    String subject;
    String schoolId;//学校id
    String schoolName;
    String gender;


    /**
     * Created anew by each checkUpdate that finds no newer version, so it is non-null only after
     * such a check; popupClickListener dismisses it.
     */
    ConfirmPopupWindow popup;
    /**
     * Passed to ConfirmPopupWindow; a click on R.id.queren dismisses the popup, and other ids fall
     * through the switch untouched.
     */
    public View.OnClickListener popupClickListener=new View.OnClickListener() {


        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.queren :

                    popup.dismiss();
                    break;

            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_setting);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Injection has to come before loadCacheSize, because that method writes to cacheSizeText,
        // which only injection fills. loadUserInfo then sets identCode before any logout click can
        // use it.
        ViewUtils.inject(this);
        loadCacheSize();
        loadUserInfo();

        backButton = (ImageView) findViewById(R.id.setting_back);
        exitText = (TextView) findViewById(R.id.exit);
        passwordLayout = (LinearLayout) findViewById(R.id.setteing_mima);
        aboutLayout = (LinearLayout) findViewById(R.id.setteing_about);
        versionLayout = (LinearLayout) findViewById(R.id.setteing_vision);
        proposalLayout = (LinearLayout) findViewById(R.id.setteing_myproposal);
        serviceLayout = (LinearLayout) findViewById(R.id.setting_fuwu);
        exitLayout = (LinearLayout) findViewById(R.id.setting_exit);
        cleanLayout = (LinearLayout) findViewById(R.id.setteing_clean);
        versionText = (TextView) findViewById(R.id.txt_version);
        loadingLayout = (RelativeLayout) findViewById(R.id.denglvDonghua);

        // getVersionName returns an empty string if the package lookup fails, so the label then
        // ends right after the colon.
        versionText.setText("当前版本号：" + getVersionName());

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        passwordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, UpdatemimaActivity.class);
                startActivity(intent);
            }
        });

        aboutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, AboutActivity.class);
                startActivity(intent);
            }
        });

        versionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkUpdate();
            }
        });

        serviceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent(SettingActivity.this, WebActivitiy.class);
                in.putExtra("key", 520);
                startActivity(in);
            }
        });

        proposalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, ProposalActivity.class);
                startActivity(intent);
            }
        });

        cleanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {

                    // The size is read before clearing so that cacheSize holds the amount about to
                    // be removed, which the toast then reports. If clearAllCache throws, the
                    // method returns with no toast and the label keeps the size just read.
                    loadCacheSize();
                    CacheSizeUtils.clearAllCache(SettingActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                ToastUtil.showToast(SettingActivity.this, "本次清理清除了" + cacheSize + "内存", Toast.LENGTH_SHORT);
                // The label is set to a fixed "0KB" rather than being measured again.
                cacheSizeText.setText("0KB");
            }
        });

        exitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading overlay stays up until the logout success or failure callback hides
                // it.
                loadingLayout.setVisibility(View.VISIBLE);
                logout();
            }
        });

    }

    /**
     * If measuring throws, cacheSize keeps its previous value; any exception here, including from
     * setText, is printed and swallowed.
     */
    private void loadCacheSize() {
        try {
            cacheSize = CacheSizeUtils.getTotalCacheSize(this);
            cacheSizeText.setText("" + cacheSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //退出功能方法
    public void logout() {

        RequestParams params = new RequestParams();
        Random random = new Random();
        // nextInt(999999) yields 0 to 999998, sent as the rndstring field with each request.
        int rn = random.nextInt(999999);
        String rndstr = "" + rn;

        params.addBodyParameter("m", "logout");
        params.addBodyParameter("rndstring", rndstr);
        params.addBodyParameter("ident_code", identCode);

        HttpUtils httpUtils = new HttpUtils();

        httpUtils.send(HttpRequest.HttpMethod.POST, "https://school.example/api/teacher/index.php", params, new RequestCallBack<String>() {


            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                String result = responseInfo.result;

                try {
                    JSONObject object = new JSONObject(result);
                    String res = object.getString("res");
                    message = object.getString("msg");
                    // Success is decided by the exact msg text, not by res. Any other text ends in
                    // the network-error toast, and so does a missing "res" or "msg" key, which
                    // makes getString throw.
                    if (message.equals("退出成功")) {
                        //删除左边存储文件信息
                        SharedPreferences preferences = getSharedPreferences("LoginL", MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.clear();
                        editor.commit();

                        //删除右边存储文件信息
                        SharedPreferences preferences1 = getSharedPreferences("LoginR", MODE_PRIVATE);
                        SharedPreferences.Editor editor1 = preferences1.edit();
                        editor1.clear();
                        editor1.commit();

                        EMChatManager.getInstance().logout(new EMCallBack() {//回调
                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onError(int i, String s) {
                            }

                            @Override
                            public void onProgress(int i, String s) {
                            }
                        });

                        loadingLayout.setVisibility(View.GONE);
                        ToastUtil.showToast(SettingActivity.this, message, Toast.LENGTH_SHORT);
                        // The login screen is started and this activity finished without waiting
                        // for the chat logout callback.
                        Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();//结束当前页面
                    } else {
                        loadingLayout.setVisibility(View.GONE);
                        ToastUtil.showToast(SettingActivity.this, "网络错误", Toast.LENGTH_SHORT);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadingLayout.setVisibility(View.GONE);
                    ToastUtil.showToast(SettingActivity.this, "网络错误", Toast.LENGTH_SHORT);
                }
            }


            @Override
            public void onFailure(HttpException e, String s) {
                loadingLayout.setVisibility(View.GONE);
                ToastUtil.showToast(SettingActivity.this, "网络错误", Toast.LENGTH_SHORT);

            }
        });
    }


    //检查更新
    public void checkUpdate() {
        Random random = new Random();
        int rn = random.nextInt(999999);
        String rndstr = "" + rn;
        RequestParams params = new RequestParams();
        params.addBodyParameter("m", "app");
        params.addBodyParameter("rndstring", rndstr);
        params.addBodyParameter("type", "3");
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, "https://school.example/api/teacher/index.php", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                Log.e("resout", result);
                JSONArray jsonArray;
                try {
                    JSONObject object = new JSONObject(result);
                    // Each array entry overwrites serverVersion and apkUrl, so only the last entry
                    // counts; an empty array leaves both at their earlier values.
                    jsonArray = object.getJSONArray("app");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object1 = jsonArray.getJSONObject(i);
                        serverVersion = object1.getInt("version");
                        apkUrl = object1.getString("url");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showToast(SettingActivity.this, "网络错误", Toast.LENGTH_SHORT);
                    return;
                }

                // getVersionCode returns -1 if the lookup fails, which makes any non-negative
                // server version look newer. Example: installed 12 with server 13 opens the
                // download dialog, while installed 13 with server 13 shows the up-to-date popup.
                versionCode = getVersionCode();
                //比较版本号，是否更新新版本
                Log.e("aaaaaaaaaaaa", versionCode + "--" + serverVersion);
                if (versionCode < serverVersion) {//有新版本更新

                    AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
                    builder.setTitle("检测到新版本");
                    builder.setMessage("是否下载更新?");
                    builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            Intent intent = new Intent(SettingActivity.this, DownAPKService.class);
                            intent.putExtra("apk_url", apkUrl);
                            // The service receives the URL as the "apk_url" extra; this activity
                            // does not follow the download afterwards.
                            startService(intent);
                            Toast.makeText(SettingActivity.this, "正在后台进行下载，稍后会自动安装", Toast.LENGTH_SHORT).show();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });
                    builder.show();
                } else {//没有更新新版本
                    // A fresh popup is created each time and centred on the setting_all view.
                    popup = new ConfirmPopupWindow(SettingActivity.this, popupClickListener);
                    popup.showAtLocation(SettingActivity.this.findViewById(R.id.setting_all), Gravity.CENTER, 0, 0);
                }


            }


            // A failed request leaves the screen unchanged and shows no message.
            @Override
            public void onFailure(HttpException e, String s) {

            }
        });

    }


    //获取版本号
    public int getVersionCode() {
        int versionCode = -1;
        try {
            PackageManager pm = this.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(this.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public String getVersionName() {
        String versionName = "";
        try {
            PackageManager pm = this.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(this.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    //    读取用户信息
    public void loadUserInfo() {
        // Missing keys read as empty strings, so after logout has cleared "LoginL" every field is
        // empty.
        SharedPreferences preferences = getSharedPreferences("LoginL", MODE_PRIVATE);
        identCode = preferences.getString("ident_code", "");
        userName = preferences.getString("name", "");
        avatarUrl = preferences.getString("pic", "");
        gender = preferences.getString("gender", "");
        phone = preferences.getString("phone", "");
        schoolId = preferences.getString("sid", "");
        schoolName = preferences.getString("school_name", "");
        subject = preferences.getString("subject", "");
    }

    //自定义实体键监听键 返回值为true表示自己处理，false表示向系统反馈
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a held back key is handled. It returns pic, name and phone to
        // the starting activity through setResult, then finishes; the on-screen back image calls
        // finish without setting a result.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Intent intent = new Intent(SettingActivity.this, MyFragment.class);
            intent.putExtra("pic", avatarUrl);
            intent.putExtra("name", userName);
            intent.putExtra("phone", phone);
            setResult(RESULT_OK, intent);
            finish();
        }
        // Returning false for every key also lets the system apply its default handling after the
        // code above.
        return false;
    }
}
