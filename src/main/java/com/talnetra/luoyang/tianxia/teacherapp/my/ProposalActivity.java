/*
 * Sends user feedback. The submit button rejects empty content, then posts a "feedback" request
 * with the content, the phone field, a random number and a fixed type value. When the server
 * replies with JSON, its msg is shown with a thank-you and the screen closes. On a network failure
 * the inputs stay so the user can resend. Views and listeners are all set up directly in onCreate.
 */
package com.talnetra.luoyang.tianxia.teacherapp.my;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

//意见建议
public class ProposalActivity extends Activity {
    ImageView backButton;
    TextView submitButton;
    EditText contentEdit, phoneEdit;
    String content, phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title bar is removed before setContentView, as the framework requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.proposal);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        backButton = (ImageView) findViewById(R.id.proposal_back);
        contentEdit = (EditText) findViewById(R.id.edt_pro);
        phoneEdit = (EditText) findViewById(R.id.edt_phone);
        submitButton = (TextView) findViewById(R.id.proposal_regist);
        // Brings up the numeric keypad for the optional contact phone.
        phoneEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is not trimmed, so content made only of spaces passes the empty check.
                // The phone may be left empty and is sent as it is.
                content = contentEdit.getText().toString();
                phone = phoneEdit.getText().toString();
                if (content.equals("")) {
                    ToastUtil.showToast(ProposalActivity.this, "您还没有提出意见呢!", Toast.LENGTH_SHORT);
                } else {
                    Random random = new Random();
                    // Random value from 0 to 998 998, sent as rndstring.
                    int rand = random.nextInt(999999);
                    RequestParams params = new RequestParams();
                    params.addBodyParameter("m", "feedback");
                    params.addBodyParameter("rndstring", rand + "");
                    params.addBodyParameter("content", content);
                    params.addBodyParameter("phone", phone);
                    // Every submission from this screen sends the same type value, "3".
                    params.addBodyParameter("type", "3");
                    HttpUtils httpUtils = new HttpUtils();
                    httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.teacherapi.example/api/teacher/index.php", params,
                            new RequestCallBack<String>() {
                                @Override
                                public void onSuccess(ResponseInfo<String> responseInfo) {
                                    String data = responseInfo.result;
                                    try {
                                        JSONObject jsonObject = new JSONObject(data);
                                        // The reply's code is not checked: whatever msg comes back
                                        // is shown and the screen closes.
                                        ToastUtil.showToast(ProposalActivity.this, jsonObject.getString("msg") + "，感谢你的真诚回馈！", Toast.LENGTH_SHORT);
                                        finish();

                                    } catch (JSONException e) {
                                        // If the reply cannot be parsed, nothing is shown and the
                                        // form stays open with its text.
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(HttpException e, String s) {
                                    // The form keeps its text after a network failure, so the user
                                    // can tap submit again.
                                    ToastUtil.showToast(ProposalActivity.this, "网络错误", Toast.LENGTH_SHORT);
                                }
                            });
                }
            }
        });
    }

}
