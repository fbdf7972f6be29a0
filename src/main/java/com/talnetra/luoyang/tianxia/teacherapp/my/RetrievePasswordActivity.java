/*
 * Resets the login password by SMS code. requestCode asks the server to text a code to the phone
 * (m=message, type=6) and starts a 40-second countdown that keeps the code button disabled. submit
 * checks the fields, shows the loading overlay and posts the phone, code and MD5 of the new
 * password to m=update through SubmitCallBack, whose done hook hides the overlay. onDestroy
 * cancels the countdown so its ticks stop touching the button once the screen is gone.
 */
package com.talnetra.luoyang.tianxia.teacherapp.my;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.talnetra.luoyang.tianxia.teacherapp.R;
import com.talnetra.luoyang.tianxia.teacherapp.base.ToastUtil;
import com.talnetra.luoyang.tianxia.teacherapp.net.ApiConstants;
import com.talnetra.luoyang.tianxia.teacherapp.net.DateUtils2;
import com.talnetra.luoyang.tianxia.teacherapp.net.SubmitCallBack;
import com.talnetra.luoyang.tianxia.teacherapp.net.Md5Util;


import org.json.JSONException;
import org.json.JSONObject;

//找回登录密码：短信验证码 + 新密码（m=update）
public class RetrievePasswordActivity extends Activity {
    EditText phoneEdit, codeEdit, passwordEdit, password2Edit;
    Button codeButton;
    RelativeLayout loadingLayout;
    /**
     * Null until the first code request; each later request replaces it with a new timer.
     */
    CountDownTimer countdown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_retrieve_password);
        phoneEdit = (EditText) findViewById(R.id.retrieve_phone);
        codeEdit = (EditText) findViewById(R.id.retrieve_code);
        passwordEdit = (EditText) findViewById(R.id.retrieve_password);
        password2Edit = (EditText) findViewById(R.id.retrieve_password2);
        codeButton = (Button) findViewById(R.id.retrieve_getcode);
        loadingLayout = (RelativeLayout) findViewById(R.id.denglvDonghua);
        findViewById(R.id.retrieve_back).setOnClickListener(v -> finish());
        codeButton.setOnClickListener(v -> requestCode());
        findViewById(R.id.retrieve_submit).setOnClickListener(v -> submit());
    }

    void requestCode() {
        String phone = phoneEdit.getText().toString().trim();
        if (phone.equals("")) {
            ToastUtil.showToast(this, "请输入手机号！", Toast.LENGTH_SHORT);
            return;
        }
        // The button is disabled before the request and re-enabled only in onFinish, so the
        // countdown runs its full 40 seconds whether or not the request succeeds.
        codeButton.setEnabled(false);
        countdown = new CountDownTimer(40000, 1000) {
            @Override
            public void onTick(long left) {
                // left is milliseconds remaining, rounded up to whole seconds: 39990 gives
                // (39990+999)/1000 = 40 and 1200 gives 2, so the label never reads 0 before
                // onFinish.
                codeButton.setText("还有" + (left + 999) / 1000 + "秒重新获取");
            }

            @Override
            public void onFinish() {
                codeButton.setText("获取验证码");
                codeButton.setEnabled(true);
            }
        }.start();
        // The trimmed phone goes into the query string as typed, with a fresh random string on
        // each request.
        String url = ApiConstants.apiUrl + "?m=message&phone=" + phone + "&type=6&rndstring=" + DateUtils2.getRndString();
        new HttpUtils().send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    // Shows the server's msg; a reply that is not JSON or lacks msg shows nothing
                    // and only logs the stack trace.
                    ToastUtil.showToast(RetrievePasswordActivity.this, new JSONObject(responseInfo.result).getString("msg"), Toast.LENGTH_SHORT);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                ToastUtil.showToast(RetrievePasswordActivity.this, "网络错误", Toast.LENGTH_SHORT);
            }
        });
    }

    void submit() {
        String phone = phoneEdit.getText().toString().trim();
        String code = codeEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();
        // Fields are trimmed first, so whitespace-only input counts as empty.
        if (phone.equals("") || code.equals("") || password.equals("")) {
            ToastUtil.showToast(this, "请填写完整信息", Toast.LENGTH_SHORT);
        } else if (!password.equals(password2Edit.getText().toString().trim())) {
            ToastUtil.showToast(this, "两次密码不同", Toast.LENGTH_SHORT);
        } else {
            // The overlay stays visible until SubmitCallBack calls done.
            loadingLayout.setVisibility(View.VISIBLE);
            RequestParams params = new RequestParams();
            params.addBodyParameter("m", ApiConstants.update);
            params.addBodyParameter("phone", phone);
            params.addBodyParameter("code", code);
            // The hash is of the trimmed password, so outer spaces typed by the user are not part
            // of it.
            params.addBodyParameter("password", Md5Util.md5(password));
            params.addBodyParameter("rndstring", DateUtils2.getRndString());
            new HttpUtils().send(HttpRequest.HttpMethod.POST, ApiConstants.teacherApiUrl, params, new SubmitCallBack(RetrievePasswordActivity.this) {
                @Override
                protected void done() {
                    loadingLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Null when no code was ever requested.
        if (countdown != null) {
            countdown.cancel();
        }
        super.onDestroy();
    }
}
