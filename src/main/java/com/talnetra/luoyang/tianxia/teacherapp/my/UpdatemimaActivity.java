/*
 * Changes the login password. submit checks the three fields, then posts the old and new
 * passwords, each hashed with Md5Util.md5, together with the login token. A loading layout is
 * shown from the send until SubmitCallBack calls done(), which it does on either outcome. The
 * callback then shows the server's msg and closes the screen when res is 1001, or a network-error
 * toast when no reply came.
 */
package com.talnetra.luoyang.tianxia.teacherapp.my;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.talnetra.luoyang.tianxia.teacherapp.R;
import com.talnetra.luoyang.tianxia.teacherapp.base.ToastUtil;
import com.talnetra.luoyang.tianxia.teacherapp.net.ApiConstants;
import com.talnetra.luoyang.tianxia.teacherapp.net.DateUtils2;
import com.talnetra.luoyang.tianxia.teacherapp.net.SubmitCallBack;
import com.talnetra.luoyang.tianxia.teacherapp.net.Md5Util;



//修改登录密码（m=update）
public class UpdatemimaActivity extends Activity {
    /**
     * new2Edit holds the repeated new password; it is only compared with newEdit and never sent.
     */
    EditText oldEdit, newEdit, new2Edit;
    RelativeLayout loadingLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_updatemima);
        oldEdit = (EditText) findViewById(R.id.updatemima_old);
        newEdit = (EditText) findViewById(R.id.updatemima_new);
        new2Edit = (EditText) findViewById(R.id.updatemima_new2);
        // Shown while the request runs and hidden again in done().
        loadingLayout = (RelativeLayout) findViewById(R.id.denglvDonghua);
        findViewById(R.id.updatemima_back).setOnClickListener(v -> finish());
        findViewById(R.id.updatemima_submit).setOnClickListener(v -> submit());
    }

    void submit() {
        String oldPassword = oldEdit.getText().toString().trim();
        String password = newEdit.getText().toString().trim();
        // Order of checks: an empty old or new password is reported before a mismatch. With old ""
        // and mismatched new fields, only the first toast shows.
        if (oldPassword.equals("") || password.equals("")) {
            ToastUtil.showToast(this, "请输入密码！", Toast.LENGTH_SHORT);
        } else if (!password.equals(new2Edit.getText().toString().trim())) {
            ToastUtil.showToast(this, "两次密码不同", Toast.LENGTH_SHORT);
        } else {
            loadingLayout.setVisibility(View.VISIBLE);
            RequestParams params = new RequestParams();
            params.addBodyParameter("m", ApiConstants.update);
            params.addBodyParameter("ident_code", DateUtils2.getIdentCode(UpdatemimaActivity.this));
            // Both are sent as Md5Util.md5 digests of the trimmed text, so the server receives
            // hashes, not the typed passwords.
            params.addBodyParameter("old_password", Md5Util.md5(oldPassword));
            params.addBodyParameter("password", Md5Util.md5(password));
            params.addBodyParameter("rndstring", DateUtils2.getRndString());
            new HttpUtils().send(HttpRequest.HttpMethod.POST, ApiConstants.teacherApiUrl, params, new SubmitCallBack(UpdatemimaActivity.this) {
                @Override
                protected void done() {
                    // Runs before SubmitCallBack parses the reply, so the overlay goes away even
                    // when the reply is not valid JSON.
                    loadingLayout.setVisibility(View.GONE);
                }
            });
        }
    }
}
