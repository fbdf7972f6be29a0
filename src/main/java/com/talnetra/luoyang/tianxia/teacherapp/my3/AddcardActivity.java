/*
 * Binds a bank card. The add button checks the card number and bank name, and bindCard posts them
 * with the login token. The button stays disabled from the send until SubmitCallBack calls done(),
 * which happens on success and failure alike. The callback then shows the server's msg and closes
 * the screen on res 1001, or shows a network-error toast on failure, so the user stays here to try
 * again.
 */
package com.talnetra.luoyang.tianxia.teacherapp.my3;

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



//绑定银行卡
public class AddcardActivity extends Activity {

    EditText cardEdit;
    EditText bankEdit;
    Button addButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_addcard);
        cardEdit = (EditText) findViewById(R.id.edt_addcard_card);
        bankEdit = (EditText) findViewById(R.id.edt_addcard_bank);
        addButton = (Button) findViewById(R.id.btn_addcard);
        ((ImageView) findViewById(R.id.addcard_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String card = cardEdit.getText().toString().trim();
                String bank = bankEdit.getText().toString().trim();
                // The only card check is length: "123" is refused and "1234" passes, while letters
                // or inner spaces are not rejected.
                if (card.length() < 4) {
                    ToastUtil.showToast(AddcardActivity.this, "请输入正确的银行卡号", Toast.LENGTH_SHORT);
                } else if (bank.equals("")) {
                    ToastUtil.showToast(AddcardActivity.this, "请输入开户银行", Toast.LENGTH_SHORT);
                } else {
                    bindCard(card, bank);
                }
            }
        });
    }

    public void bindCard(String card, String bank) {
        // Disabled first, so a double tap cannot send the bind request twice.
        addButton.setEnabled(false);
        RequestParams params = new RequestParams();
        params.addBodyParameter("m", ApiConstants.bindBankCard);
        params.addBodyParameter("ident_code", DateUtils2.getIdentCode(AddcardActivity.this));
        params.addBodyParameter("rndstring", DateUtils2.getRndString());
        // Card and bank are sent as the trimmed text, unhashed.
        params.addBodyParameter("card", card);
        params.addBodyParameter("bank", bank);
        new HttpUtils().send(HttpRequest.HttpMethod.POST, ApiConstants.teacherApiUrl, params,
                new SubmitCallBack(AddcardActivity.this) {
                    @Override
                    protected void done() {
                        // Re-enabled before the reply is parsed, so a reply that is not JSON still
                        // leaves the button usable.
                        addButton.setEnabled(true);
                    }
                });
    }
}
