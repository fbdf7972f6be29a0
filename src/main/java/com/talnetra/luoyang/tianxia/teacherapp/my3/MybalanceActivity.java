/*
 * Balance screen. loadIncome posts getIncome with the login token, then shows the balance and
 * rebuilds the income list from the reply. It runs in onCreate and again in onRestart, so
 * returning from the withdrawal or payment-password screen fetches both again. The balance last
 * loaded is kept in money and handed to TixianActivity as extra "money". A res other than 1001
 * shows the server's msg and leaves the screen as it was.
 */
package com.talnetra.luoyang.tianxia.teacherapp.my3;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.talnetra.luoyang.tianxia.teacherapp.R;
import com.talnetra.luoyang.tianxia.teacherapp.adapter.MoneyAdapter;
import com.talnetra.luoyang.tianxia.teacherapp.base.ToastUtil;
import com.talnetra.luoyang.tianxia.teacherapp.my.MimafangshiActivity;
import com.talnetra.luoyang.tianxia.teacherapp.net.ApiConstants;
import com.talnetra.luoyang.tianxia.teacherapp.net.DateUtils2;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//我的余额: 余额, 收入明细, 提现, 支付密码
public class MybalanceActivity extends Activity {

    /**
     * Starts as "", so tapping withdraw before the first reply arrives passes an empty string to
     * TixianActivity.
     */
    String money = "";
    TextView moneyText;
    /**
     * The same list object is given to MoneyAdapter, so loadIncome edits it in place and only
     * needs notifyDataSetChanged. Assigning a new list to the field would leave the adapter on the
     * old one.
     */
    ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
    MoneyAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_mybalance);
        moneyText = (TextView) findViewById(R.id.mybalance_money);
        adapter = new MoneyAdapter(this, items);
        ((ListView) findViewById(R.id.mybalance_list)).setAdapter(adapter);
        ((ImageView) findViewById(R.id.mybalance_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((Button) findViewById(R.id.mybalance_tixian)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MybalanceActivity.this, TixianActivity.class);
                // Passes the text from the last load; nothing is fetched again here.
                intent.putExtra("money", money);
                startActivity(intent);
            }
        });
        ((LinearLayout) findViewById(R.id.mybalance_mima)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MybalanceActivity.this, MimafangshiActivity.class));
            }
        });
        loadIncome();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart runs when this stopped screen comes back to the front, for example on back
        // from TixianActivity, so the balance and list are requested again without reopening the
        // screen.
        loadIncome();
    }

    public void loadIncome() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("m", ApiConstants.getIncome);
        params.addBodyParameter("ident_code", DateUtils2.getIdentCode(MybalanceActivity.this));
        params.addBodyParameter("rndstring", DateUtils2.getRndString());
        new HttpUtils().send(HttpRequest.HttpMethod.POST, ApiConstants.teacherApiUrl, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo.result);
                            // getString throws if res is missing, which ends in the catch without
                            // a toast.
                            if (!jsonObject.getString("res").equals("1001")) {
                                ToastUtil.showToast(MybalanceActivity.this, jsonObject.optString("msg"), Toast.LENGTH_SHORT);
                                return;
                            }
                            // Read before items.clear(), so a reply without money throws while the
                            // old list is still intact.
                            money = jsonObject.getString("money");
                            moneyText.setText(money);
                            // Cleared on every successful load, so refreshes from onRestart do not
                            // append duplicate rows.
                            items.clear();
                            JSONArray list = jsonObject.getJSONArray("list");
                            for (int i = 0; i < list.length(); i++) {
                                JSONObject row = list.getJSONObject(i);
                                HashMap<String, String> item = new HashMap<String, String>();
                                // Each row keeps just these four values, as strings under the
                                // server's field names; a row missing any of them throws into the
                                // catch.
                                item.put("pay_fee", row.getString("pay_fee"));
                                item.put("phone", row.getString("phone"));
                                item.put("book_time", row.getString("book_time"));
                                item.put("order_sn", row.getString("order_sn"));
                                items.add(item);
                            }
                            // Needed because the adapter shares items; without it the ListView
                            // keeps drawing the previous rows.
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // On failure the old balance and rows stay on screen.
                        ToastUtil.showToast(MybalanceActivity.this, "网络错误", Toast.LENGTH_SHORT);
                    }
                });
    }
}
