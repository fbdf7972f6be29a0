/*
 * Shows the logged-in teacher's salary records. onCreate binds the views, requests the records
 * with the saved ident_code, then attaches click handlers. The response callback turns each record
 * into a row map in items and hands the list to StatAdapter, or shows the empty layout when there
 * are no records. Tapping a row opens MonthtjActivity with that row's month, date, income and
 * deduction.
 */
package com.talnetra.luoyang.tianxia.teacherapp.my;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.talnetra.luoyang.tianxia.teacherapp.R;
import com.talnetra.luoyang.tianxia.teacherapp.adapter.StatAdapter;
import com.talnetra.luoyang.tianxia.teacherapp.utils.LoadingAnimator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShujutjActivity extends Activity {

    ImageView backButton;
    ListView listView;
    StatAdapter adapter;
    /**
     * Rows built by loadSalary, one map per record with the keys month, date, get, in and out. The
     * list is only appended to, and it is the data source for both StatAdapter and the item click
     * handler.
     */
    ArrayList<HashMap<String,String>> items=new ArrayList<HashMap<String,String>>();
    /**
     * Scratch reference to the row being built in the loop; each iteration replaces it with a new
     * map before adding it to items.
     */
    HashMap<String,String>currentItem;
    String month;
    RelativeLayout loadingLayout;
    ImageView loadingImage;
    LinearLayout emptyLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_shujutj);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        initViews();
        // Runs after initViews because its callbacks hide loadingLayout and show emptyLayout,
        // which must already be bound.
        loadSalary();
        setListeners();
    }

    public void initViews(){
        backButton = (ImageView) findViewById(R.id.shujutj_back);
        listView = (ListView) findViewById(R.id.shujutj_list);
        loadingLayout = (RelativeLayout) findViewById(R.id.donghuaRelative);
        loadingImage = (ImageView) findViewById(R.id.donghua_img);
        emptyLayout = (LinearLayout) findViewById(R.id.wuzhangdan);

        LoadingAnimator animator = new LoadingAnimator(loadingImage, ShujutjActivity.this);
    }

    public void setListeners(){
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent in = new Intent(ShujutjActivity.this, MonthtjActivity.class);
                // Position i matches items index i, since the adapter was built from the same
                // list; the computed "get" value is not passed on.
                in.putExtra("mon",items.get(i).get("month"));
                in.putExtra("date",items.get(i).get("date"));
                in.putExtra("in",items.get(i).get("in"));
                in.putExtra("out",items.get(i).get("out"));
                startActivity(in);
            }
        });
    }

    public void loadSalary(){
        String identCode;
        SharedPreferences preferences= getSharedPreferences("LoginL", MODE_PRIVATE);
        identCode=preferences.getString("ident_code","");

        Random random = new Random();
        int rn = random.nextInt(999999);
        String rndStr=""+rn;

        RequestParams params=new RequestParams();
        params.addBodyParameter("m","get_salary");
        params.addBodyParameter("ident_code",identCode);
        params.addBodyParameter("rndstring",rndStr);

        HttpUtils utils=new HttpUtils();
        utils.send(HttpRequest.HttpMethod.POST, "https://school.example/api/teacher/index.php", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result=responseInfo.result;
                Log.e("onSuccess: ",result);
                try {
                    JSONObject jsonObject=new JSONObject(result);
                    // The key is read as "salsry". If it is absent, getJSONArray throws, which
                    // reaches the catch and only hides the loading view.
                    JSONArray salaries= jsonObject.getJSONArray("salsry");
                    if(salaries.length()==0){
                        loadingLayout.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                    }else{
                        for(int i=0;i<salaries.length();i++){
                            currentItem=new HashMap<String, String>();
                            JSONObject salary= salaries.getJSONObject(i);
                            String date=salary.getString("date");
                            String shouru=salary.getString("income");
                            String zhichu=salary.getString("deduct");
                            // income and deduct must be integer strings for parseInt. Example:
                            // income "5000" and deduct "300" give get "4700.00", in "5000.00" and
                            // out "300.00".
                            int money=Integer.parseInt(shouru)-Integer.parseInt(zhichu);
                            // Month labels come from the record's position, not its date: index 0
                            // gives "01月", index 8 gives "09月" and index 9 gives "10月".
                            if(i<9){
                                month= "0"+(i+1)+"月";
                            }else{
                                month= (i+1)+"月";
                            }
                            currentItem.put("month",month);
                            currentItem.put("date",date);
                            currentItem.put("get",money+".00");
                            currentItem.put("in",shouru+".00");
                            currentItem.put("out",zhichu+".00");
                            items.add(currentItem);
                        }
                        // The adapter is created and set once, after the whole array has been
                        // parsed.
                        adapter=new StatAdapter(ShujutjActivity.this,items);
                        listView.setAdapter(adapter);
                        loadingLayout.setVisibility(View.GONE);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadingLayout.setVisibility(View.GONE);
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                // On failure only the loading view is hidden; neither the list nor the empty
                // layout appears.
                loadingLayout.setVisibility(View.GONE);
            }
        });
    }
}
