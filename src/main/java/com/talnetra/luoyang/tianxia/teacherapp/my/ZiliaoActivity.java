/*
 * Profile screen. onCreate fills model from the LoginL preferences and shows it at once, then load
 * asks the server for the current profile. On res 1001 the reply overwrites model, and the profile
 * is shown again. show() reads only from model, so both passes fill the same five views. The
 * server's answer is not written back to the preferences, so the next opening starts again from
 * the stored values.
 */
package com.talnetra.luoyang.tianxia.teacherapp.my;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.talnetra.luoyang.tianxia.teacherapp.R;
import com.talnetra.luoyang.tianxia.teacherapp.model.ZiliaoModel;
import com.talnetra.luoyang.tianxia.teacherapp.net.ApiConstants;
import com.talnetra.luoyang.tianxia.teacherapp.net.DateUtils2;
import com.talnetra.luoyang.tianxia.teacherapp.utils.LoadingAnimator;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//个人资料：先显示 LoginL 中的资料，再用 m=userinfo 刷新
public class ZiliaoActivity extends Activity {
    /**
     * Single holder shared by both passes; show() renders whatever it holds at the time it is
     * called.
     */
    ZiliaoModel model = new ZiliaoModel();
    /**
     * Hidden as soon as any reply or failure arrives, whatever the outcome.
     */
    RelativeLayout loadingLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_ziliao);
        findViewById(R.id.ziliao_back).setOnClickListener(v -> finish());
        loadingLayout = (RelativeLayout) findViewById(R.id.donghuaRelative);
        // Created over donghua_img and not kept in a field.
        new LoadingAnimator((ImageView) findViewById(R.id.donghua_img), this);
        SharedPreferences preferences = getSharedPreferences("LoginL", MODE_PRIVATE);
        // Missing keys read as "", so with nothing stored the fields stay blank until the reply
        // arrives.
        model.setName(preferences.getString("name", ""));
        model.setPic(preferences.getString("pic", ""));
        model.setGender(preferences.getString("gender", ""));
        model.setPhone(preferences.getString("phone", ""));
        model.setSchoolName(preferences.getString("school_name", ""));
        show();
        // The token is read straight from LoginL/ident_code, the same entry that
        // DateUtils2.getIdentCode reads.
        load(preferences.getString("ident_code", ""));
    }

    void show() {
        // A new BitmapUtils is made on each call; on the second pass the picture is displayed
        // again from the server's pic.
        new BitmapUtils(this).display((ImageView) findViewById(R.id.ziliao_pic), model.getPic());
        ((TextView) findViewById(R.id.ziliao_name)).setText(model.getName());
        ((TextView) findViewById(R.id.ziliao_gender)).setText(model.getGender());
        ((TextView) findViewById(R.id.ziliao_phone)).setText(model.getPhone());
        ((TextView) findViewById(R.id.ziliao_school)).setText(model.getSchoolName());
    }

    void load(String identCode) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("m", ApiConstants.userInfo);
        params.addBodyParameter("ident_code", identCode);
        params.addBodyParameter("rndstring", DateUtils2.getRndString());
        new HttpUtils().send(HttpRequest.HttpMethod.POST, ApiConstants.teacherApiUrl, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                loadingLayout.setVisibility(View.GONE);
                try {
                    JSONObject object = new JSONObject(responseInfo.result);
                    // Any other res returns silently, leaving the stored values on screen.
                    if (!object.getString("res").equals("1001")) {
                        return;
                    }
                    // info is one object, or an array (as in login) whose last element counts
                    JSONArray array = object.optJSONArray("info");
                    // optJSONArray gives null when info is an object, which is then read directly.
                    // For an array of three objects index 2 is used, and an empty array makes
                    // getJSONObject(-1) throw into the catch.
                    JSONObject info = array != null ? array.getJSONObject(array.length() - 1) : object.getJSONObject("info");
                    // optString yields "" for a missing key, so a field absent from the reply
                    // blanks out its stored value rather than keeping it.
                    model.setName(info.optString("name"));
                    model.setPic(info.optString("pic"));
                    model.setGender(info.optString("gender"));
                    model.setPhone(info.optString("phone"));
                    model.setSchoolName(info.optString("school_name"));
                    show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // On failure the preference values stay on screen and nothing is retried.
                loadingLayout.setVisibility(View.GONE);
            }
        });
    }
}
