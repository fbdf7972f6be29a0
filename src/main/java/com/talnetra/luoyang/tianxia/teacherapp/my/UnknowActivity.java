/*
 * First step of resetting a forgotten payment password. The user types a bank card number, and
 * checkCard fetches the account's bound-card list and compares it on the device. Only an exact
 * match opens Unknow2Activity, with the number as extra "card". The next button is disabled while
 * the request is out and re-enabled when a reply or failure arrives, so one check runs at a time.
 * A server res other than 1001 shows the server's msg instead.
 */
package com.talnetra.luoyang.tianxia.teacherapp.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//忘记原支付密码: 先验证绑定的银行卡号
public class UnknowActivity extends Activity {

    /**
     * Read on each tap of the next button; its trimmed text is the card that gets checked.
     */
    EditText cardEdit;
    /**
     * Disabled by checkCard until the request ends, which keeps a second tap from sending a
     * duplicate request.
     */
    Button nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_unknow);
        cardEdit = (EditText) findViewById(R.id.edt_unknow_card);
        nextButton = (Button) findViewById(R.id.btn_unknow);
        ((ImageView) findViewById(R.id.unknow_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed so that spaces around a pasted number do not break the exact comparison
                // with the server list. A blank field stops here with a toast and sends nothing.
                String card = cardEdit.getText().toString().trim();
                if (card.equals("")) {
                    ToastUtil.showToast(UnknowActivity.this, "请输入银行卡号", Toast.LENGTH_SHORT);
                } else {
                    checkCard(card);
                }
            }
        });
    }

    public void checkCard(final String card) {
        nextButton.setEnabled(false);
        RequestParams params = new RequestParams();
        // The request carries no card number: it asks for the whole bound-card list, and the match
        // is made locally in the loop below.
        params.addBodyParameter("m", ApiConstants.bankCardList);
        params.addBodyParameter("ident_code", DateUtils2.getIdentCode(UnknowActivity.this));
        params.addBodyParameter("rndstring", DateUtils2.getRndString());
        new HttpUtils().send(HttpRequest.HttpMethod.POST, ApiConstants.teacherApiUrl, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // Re-enabled before parsing, so a reply that is not valid JSON still
                        // leaves the button usable when it throws into the catch.
                        nextButton.setEnabled(true);
                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo.result);
                            // getString throws when "res" is missing, which ends in the catch with
                            // no toast. Any value other than 1001 shows msg, which optString turns
                            // into "" when absent.
                            if (!jsonObject.getString("res").equals("1001")) {
                                ToastUtil.showToast(UnknowActivity.this, jsonObject.optString("msg"), Toast.LENGTH_SHORT);
                                return;
                            }
                            JSONArray list = jsonObject.getJSONArray("list");
                            // Compares with equals, so a stored card must match character for
                            // character. With two cards in the list, typing the second finds it at
                            // i = 1 and starts the next screen; the first match wins.
                            for (int i = 0; i < list.length(); i++) {
                                if (list.getJSONObject(i).getString("card").equals(card)) {
                                    Intent intent = new Intent(UnknowActivity.this, Unknow2Activity.class);
                                    intent.putExtra("card", card);
                                    // This screen stays open beneath the next one, so going back
                                    // returns here with the field still filled.
                                    startActivity(intent);
                                    return;
                                }
                            }
                            // Reached only when the list is empty or no entry matched.
                            ToastUtil.showToast(UnknowActivity.this, "银行卡号不正确", Toast.LENGTH_SHORT);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // On failure the button comes back as well, so the same card can be
                        // retried.
                        nextButton.setEnabled(true);
                        ToastUtil.showToast(UnknowActivity.this, "网络错误", Toast.LENGTH_SHORT);
                    }
                });
    }
}
