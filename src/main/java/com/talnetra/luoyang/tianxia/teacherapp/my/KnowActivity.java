/*
 * Changes the pay password given the old one. The submit button checks that the old and new
 * passwords are each exactly six digits and that the new one is typed the same twice, then sends
 * MD5 hashes of both to m=updatePayPassword. The button stays disabled while the request runs and
 * is re-enabled when SubmitCallBack calls its done hook. The checks run in order and only the
 * first failing one shows a toast.
 */
package com.talnetra.luoyang.tianxia.teacherapp.my;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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



//记得原支付密码: 用原支付密码修改支付密码
public class KnowActivity extends Activity {

    EditText oldEdit;
    EditText new1Edit;
    EditText new2Edit;
    Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_know);
        oldEdit = (EditText) findViewById(R.id.edt_know_old);
        new1Edit = (EditText) findViewById(R.id.edt_know_new1);
        new2Edit = (EditText) findViewById(R.id.edt_know_new2);
        submitButton = (Button) findViewById(R.id.btn_know);
        ((ImageView) findViewById(R.id.know_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String old = oldEdit.getText().toString();
                String pw1 = new1Edit.getText().toString();
                String pw2 = new2Edit.getText().toString();
                // matches requires the whole string to be six ASCII digits: "123456" passes,
                // "12345" and "123a56" fail.
                if (!old.matches("\\d{6}")) {
                    ToastUtil.showToast(KnowActivity.this, "请输入6位原支付密码", Toast.LENGTH_SHORT);
                } else if (!pw1.matches("\\d{6}")) {
                    ToastUtil.showToast(KnowActivity.this, "新支付密码须为6位数字", Toast.LENGTH_SHORT);
                } else if (!pw1.equals(pw2)) {
                    ToastUtil.showToast(KnowActivity.this, "两次支付密码不同", Toast.LENGTH_SHORT);
                } else {
                    // Both values are hashed here, so the raw digits never go into the request.
                    updatePayPassword(Md5Util.md5(old), Md5Util.md5(pw1));
                }
            }
        });
    }

    public void updatePayPassword(String oldPassword, String password) {
        // Disabled first so repeated taps cannot send a second request before done runs.
        submitButton.setEnabled(false);
        RequestParams params = new RequestParams();
        params.addBodyParameter("m", ApiConstants.updatePayPassword);
        params.addBodyParameter("ident_code", DateUtils2.getIdentCode(KnowActivity.this));
        params.addBodyParameter("rndstring", DateUtils2.getRndString());
        // The server receives the old and new hashes under old_password and password.
        params.addBodyParameter("old_password", oldPassword);
        params.addBodyParameter("password", password);
        new HttpUtils().send(HttpRequest.HttpMethod.POST, ApiConstants.teacherApiUrl, params,
                new SubmitCallBack(KnowActivity.this) {
                    @Override
                    protected void done() {
                        submitButton.setEnabled(true);
                    }
                });
    }
}
