/*
 * Lets the user withdraw part of a balance to a bank card. onCreate takes the balance from the
 * "money" intent extra, and loadBankCards fetches the card list to fill in the bank-name and
 * card-number labels and bankCard. The bank label also serves as state: while it shows the
 * placeholder that loadBankCards writes, both the add-card row and the transfer button open
 * AddcardActivity. The transfer button also sends users whose "ispay_password" preference is "no"
 * to SetzhifuActivity. Otherwise it checks the amount against the balance and opens a full-screen
 * pay-password dialog, whose completion hashes the password and calls submitWithdraw. onRestart
 * reloads the cards, so returning from AddcardActivity refreshes the labels.
 */
package com.talnetra.luoyang.tianxia.teacherapp.my3;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.talnetra.luoyang.tianxia.teacherapp.R;
import com.talnetra.luoyang.tianxia.teacherapp.base.FullScreenDialog;
import com.talnetra.luoyang.tianxia.teacherapp.base.PayPasswordDialog;
import com.talnetra.luoyang.tianxia.teacherapp.base.ToastUtil;
import com.talnetra.luoyang.tianxia.teacherapp.net.Md5Util;
import com.talnetra.luoyang.tianxia.teacherapp.utils.LoadingAnimator;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TixianActivity extends Activity {

    /**
     * Upper limit for the entered amount; stays 0.00 unless the intent supplies a non-empty
     * "money" value.
     */
    double money = 0.00;
    /**
     * MD5 of the password entered in the dialog; set in onComplete just before submitWithdraw
     * reads it.
     */
    String payPassword;
    /**
     * Card number from the last entry loadBankCards handled, sent as the bankcard parameter; null
     * until a card list has been processed.
     */
    String bankCard;

    ImageView tixianBack;
    LinearLayout xincard;
    EditText edtTixiannum;
    Button btnZhuanchu;
    TextView bank;
    TextView kahao;
    /**
     * A new dialog is built on each valid transfer tap; both dialog callbacks dismiss it and reset
     * the field to null.
     */
    FullScreenDialog passwordDialog;
    /**
     * Loading overlay shown while a withdrawal request is in flight.
     */
    RelativeLayout dengLoading;
    /**
     * Overlay hidden once the card list request ends, whether it succeeded, failed or could not be
     * parsed.
     */
    RelativeLayout donghuaZhuixing;
    ImageView imgBeijing;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_tixian);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        Intent intent = getIntent();
        // The launching intent must carry a "money" string extra. An empty string keeps the
        // balance at 0.00; otherwise it is parsed, so "12.5" gives 12.5.
        if (!intent.getStringExtra("money").equals("")) {
            money = Double.parseDouble(intent.getStringExtra("money"));

        }
        // initViews runs first because the card-list callback writes to bank, kahao and
        // donghuaZhuixing.
        initViews();
        loadBankCards();
        setListeners();
    }


    public void initViews() {
        tixianBack = (ImageView) findViewById(R.id.tixian_back);
        xincard = (LinearLayout) findViewById(R.id.lay_addcard);
        edtTixiannum = (EditText) findViewById(R.id.edt_tixiannum);
        btnZhuanchu = (Button) findViewById(R.id.btn_zhuanchu);
        bank = (TextView) findViewById(R.id.bank);
        kahao = (TextView) findViewById(R.id.kahao);

        // A double joined to a string prints in Java's format, so a balance of 12.5 reads "12.5"
        // and 0.00 reads "0.0".
        edtTixiannum.setHint("可转出余额" + money + "元");
        edtTixiannum.setInputType(InputType.TYPE_CLASS_NUMBER);

        dengLoading = (RelativeLayout) findViewById(R.id.denglvDonghua);
        donghuaZhuixing = (RelativeLayout) findViewById(R.id.donghuaRelative);
        imgBeijing = (ImageView) findViewById(R.id.donghua_img);
        // Constructed only for its effect on imgBeijing; the instance is not kept.
        new LoadingAnimator(imgBeijing, this);
    }

    public void setListeners() {
        tixianBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        xincard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only one card is allowed. The add-card screen opens only while the label still
                // shows the placeholder that loadBankCards writes when the bank field is empty.
                if (bank.getText().toString().equals("未绑定银行卡")) {
                    Intent intent = new Intent(TixianActivity.this, AddcardActivity.class);
                    startActivity(intent);
                } else {
                    ToastUtil.showToast(TixianActivity.this, "暂仅支持绑定一张银行卡", Toast.LENGTH_SHORT);
                }
            }
        });

        btnZhuanchu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sharedPreferences = getSharedPreferences("LoginL", MODE_PRIVATE);
                String ispaypassword = sharedPreferences.getString("ispay_password", "");
                if (bank.getText().toString().equals("未绑定银行卡")) {
                    Intent intent = new Intent(TixianActivity.this, AddcardActivity.class);
                    startActivity(intent);
                } else {
                    // Only an explicit "no" sends the user to set a pay password. Any other value,
                    // including the empty default when the key is absent, goes on to the amount
                    // checks.
                    if (ispaypassword.equals("no")) {
                        Intent intent = new Intent(TixianActivity.this, SetzhifuActivity.class);
                        startActivity(intent);
                    } else {
                        if (edtTixiannum.getText().toString().equals("")) {
                            ToastUtil.showToast(TixianActivity.this, "请输入金额", Toast.LENGTH_SHORT);

                        } else {
                            // The amount is compared with the balance from the intent. For
                            // example, with money 100, an entry of 150 shows the shortage message,
                            // 0 shows the zero message and clears the field, and 50 opens the
                            // password dialog.
                            double qian = Double.parseDouble(edtTixiannum.getText().toString());
                            if (qian > money) {
                                ToastUtil.showToast(TixianActivity.this, "金额不足", Toast.LENGTH_SHORT);
                            } else if (qian == 0) {
                                ToastUtil.showToast(TixianActivity.this, "金额不能为零", Toast.LENGTH_SHORT);
                                edtTixiannum.setText("");
                            } else {
                                //弹出支付密码输入框
                                passwordDialog = new FullScreenDialog(TixianActivity.this, createPasswordView());
                                passwordDialog.show();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds the dialog content, with the entered amount passed through as text. Completing the
     * entry and cancelling both dismiss passwordDialog, so this must only be called as the
     * argument when that dialog is created.
     */
    protected View createPasswordView() {
        return PayPasswordDialog.create(edtTixiannum.getText().toString(), this, new PayPasswordDialog.Callback() {
            @Override
            public void onComplete(String password) {
                // payPassword is assigned before submitWithdraw, because submitWithdraw reads the
                // field when it builds the request body.
                payPassword = Md5Util.md5(password);
                submitWithdraw();
                passwordDialog.dismiss();
                passwordDialog = null;
            }

            @Override
            public void onCancel() {
                passwordDialog.dismiss();
                passwordDialog = null;
                Toast.makeText(getApplicationContext(), "交易已取消", Toast.LENGTH_SHORT).show();
            }
        }).getRootView();
    }

    @Override
    protected void onRestart() {
        // Reloads the card list whenever the activity comes back to the foreground, for example
        // after a card is added in AddcardActivity.
        loadBankCards();
        super.onRestart();
    }

    /**
     * Posts the bank_card_list action with ident_code and a random rndstring; only a res of "1001"
     * updates the labels.
     */
    public void loadBankCards() {
        SharedPreferences sharedPreferences = getSharedPreferences("LoginL", MODE_PRIVATE);
        String ident_code = sharedPreferences.getString("ident_code", "");
        int rnd = new Random().nextInt(999999);

        String path = "https://www.app-server.example/api/teacher/index.php";
        RequestParams params = new RequestParams();
        params.addBodyParameter("m", "bank_card_list");
        params.addBodyParameter("ident_code", ident_code);
        params.addBodyParameter("rndstring", "" + rnd);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, path, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String info = responseInfo.result;
                        Log.e("onSuccess: ", info);
                        try {
                            JSONObject jsonObject = new JSONObject(info);
                            if (jsonObject.getString("res").equals("1001")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("list");
                                // Each entry overwrites the labels and bankCard, so the last entry
                                // in the list is the one shown and used. An empty list leaves the
                                // labels as they were.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject1 = (JSONObject) jsonArray.get(i);
                                    String id = jsonObject1.getString("id");
                                    String card = jsonObject1.getString("card");
                                    bankCard = card;
                                    String type;
                                    String lastCard;

                                    String cBank = jsonObject1.getString("bank");
                                    if (cBank.equals("")) {
                                        type = "未绑定银行卡";
                                    } else {
                                        type = cBank;
                                    }

                                    if (card.equals("")) {
                                        lastCard = "快去绑定银行卡吧";
                                    } else {
                                        // Shows the last four characters; for a 16-character card
                                        // this is substring(12, 16).
                                        lastCard = "尾号" + card.substring(card.length() - 4, card.length()) + "银行卡";
                                    }
                                    bank.setText(type);
                                    kahao.setText(lastCard);
                                }
                            }
                            // Reached for any parsed response, including a res other than "1001",
                            // so the overlay never stays up after a reply.
                            donghuaZhuixing.setVisibility(View.GONE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            donghuaZhuixing.setVisibility(View.GONE);
                        }

                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        donghuaZhuixing.setVisibility(View.GONE);
                    }
                });
    }

    public void submitWithdraw() {
        // Shows the loading overlay and disables the transfer button to block a second submit.
        // Both onSuccess and onFailure undo this before doing anything else.
        dengLoading.setVisibility(View.VISIBLE);
        btnZhuanchu.setEnabled(false);
        SharedPreferences sharedPreferences = getSharedPreferences("LoginL", MODE_PRIVATE);
        String ident_code = sharedPreferences.getString("ident_code", "");
        int rnd = new Random().nextInt(999999);
        String path = "https://www.app-server.example/api/teacher/index.php";
        RequestParams params = new RequestParams();
        params.addBodyParameter("m", "get_gomoney");
        params.addBodyParameter("ident_code", ident_code);
        params.addBodyParameter("rndstring", "" + rnd);
        params.addBodyParameter("pay_password", payPassword);
        // The amount is sent as the raw field text, not the parsed double that was checked against
        // the balance.
        params.addBodyParameter("tmoney", edtTixiannum.getText().toString());
        params.addBodyParameter("bankcard", bankCard);
        Log.e("onSuccess: ", "get_gomoney#" + rnd + "#" + edtTixiannum.getText().toString());
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, path, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String info = responseInfo.result;
                        Log.e("onSuccess: ", info);
                        dengLoading.setVisibility(View.GONE);
                        btnZhuanchu.setEnabled(true);
                        try {
                            JSONObject jsonObject = new JSONObject(info);

                            // On "1001" the field is cleared and the screen closes after showing
                            // msg. Codes "1002" to "1009" and "10010" to "10013" only show msg.
                            // Any other code shows nothing, and a missing res or msg key throws
                            // JSONException, which is only logged.
                            switch (jsonObject.getString("res")) {
                                case "1001":
                                    edtTixiannum.setText("");
                                    ToastUtil.showToast(TixianActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT);
                                    finish();
                                    break;
                                case "1002":
                                    ToastUtil.showToast(TixianActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT);
                                    break;
                                case "1003":
                                    ToastUtil.showToast(TixianActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT);
                                    break;
                                case "1004":
                                    ToastUtil.showToast(TixianActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT);
                                    break;
                                case "1005":
                                    ToastUtil.showToast(TixianActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT);
                                    break;
                                case "1006":
                                    ToastUtil.showToast(TixianActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT);
                                    break;
                                case "1007":
                                    ToastUtil.showToast(TixianActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT);
                                    break;
                                case "1008":
                                    ToastUtil.showToast(TixianActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT);
                                    break;
                                case "1009":
                                    ToastUtil.showToast(TixianActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT);
                                    break;
                                case "10010":
                                    ToastUtil.showToast(TixianActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT);
                                    break;
                                case "10011":
                                    ToastUtil.showToast(TixianActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT);
                                    break;
                                case "10012":
                                    ToastUtil.showToast(TixianActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT);
                                    break;
                                case "10013":
                                    ToastUtil.showToast(TixianActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT);
                                    break;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // After a network failure the overlay is hidden and the button re-enabled,
                        // so the user can try again with the same amount.
                        dengLoading.setVisibility(View.GONE);
                        btnZhuanchu.setEnabled(true);
                        ToastUtil.showToast(TixianActivity.this, "网络错误", Toast.LENGTH_SHORT);
                    }
                });

    }
}
