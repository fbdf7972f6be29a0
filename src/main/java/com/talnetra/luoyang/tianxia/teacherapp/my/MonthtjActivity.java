/*
 * Shows one month's salary breakdown. The launching intent supplies the month label, the date, and
 * the income and expense totals. The totals drive a two-slice pie chart built in bindViews, and
 * loadSalary fetches the itemised amounts using the stored ident_code and fills the detail text
 * views. The order in onCreate matters: the totals must be parsed before bindViews, because
 * createPieData reads them there. The date must also be set before bindViews builds the title and
 * before loadSalary sends it.
 */
package com.talnetra.luoyang.tianxia.teacherapp.my;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.talnetra.luoyang.tianxia.teacherapp.R;
import com.talnetra.luoyang.tianxia.teacherapp.base.ToastUtil;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

//月统计界面
public class MonthtjActivity extends Activity {
    /**
     * The header rows toggle the visibility of the income and expense detail layouts.
     */
    LinearLayout incomeLayout, expenseLayout, incomeHeader, expenseHeader;
    ImageView backButton, expenseArrow, incomeArrow;
    /**
     * false means the matching detail list is shown. Each tap on a header flips both the
     * visibility and the flag.
     */
    Boolean expenseCollapsed = false, incomeCollapsed = false;
    TextView titleText;
    TextView baseSalaryText, zsSalaryText, jgSalaryText, mySalaryText, safeSalaryText, repairFeeText, oilFeeText, tjmewdbFeeText, otherFeeText;
    /**
     * Item amounts exactly as the server returns them, kept as strings and displayed with ".00"
     * appended.
     */
    String baseSalary, zsSalary, jgSalary, mySalary, safeSalary, repairFee, oilFee, tjmewdbFee, otherFee;
    String month, date, incomeText, expenseText;
    PieChart pieChart;
    /**
     * Totals parsed from the intent extras "in" and "out"; they set the slice sizes of the pie
     * chart.
     */
    float incomeValue, expenseValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_monthtj);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        Intent intent = getIntent();
        month = intent.getStringExtra("mon");
        date = intent.getStringExtra("date");
        //接收扇形图数值
        incomeText = intent.getStringExtra("in");
        expenseText = intent.getStringExtra("out");
        // Float.parseFloat throws NullPointerException when an extra is missing and
        // NumberFormatException when it is not numeric, so both extras must be numeric strings.
        incomeValue = Float.parseFloat(incomeText);
        expenseValue = Float.parseFloat(expenseText);
        Log.e("onCreate: ", incomeValue + "," + expenseValue);
        bindViews();
        setListeners();
        loadSalary();
    }

    public void bindViews() {
        //标题
        titleText = (TextView) findViewById(R.id.mon_titile);
        backButton = (ImageView) findViewById(R.id.monthtj_back);
        expenseHeader = (LinearLayout) findViewById(R.id.text_zhichu);
        incomeHeader = (LinearLayout) findViewById(R.id.text_shouru);
        incomeLayout = (LinearLayout) findViewById(R.id.lay_shouru);
        expenseLayout = (LinearLayout) findViewById(R.id.lay_zhichu);
        expenseArrow = (ImageView) findViewById(R.id.img_out);
        incomeArrow = (ImageView) findViewById(R.id.img_in);
        baseSalaryText = (TextView) findViewById(R.id.text_base);
        zsSalaryText = (TextView) findViewById(R.id.text_zs);
        jgSalaryText = (TextView) findViewById(R.id.text_jg);
        mySalaryText = (TextView) findViewById(R.id.text_my);
        safeSalaryText = (TextView) findViewById(R.id.text_safe);
        repairFeeText = (TextView) findViewById(R.id.text_repair);
        oilFeeText = (TextView) findViewById(R.id.text_oil);
        tjmewdbFeeText = (TextView) findViewById(R.id.text_tjmewdb);
        otherFeeText = (TextView) findViewById(R.id.text_other);
        // The first four characters of date are taken as the year in the title, so a date shorter
        // than four characters throws StringIndexOutOfBoundsException here.
        titleText.setText(date.substring(0, 4) + "年" + month);
        pieChart = (PieChart) findViewById(R.id.pieChart);
        // count must stay at 2, because createPieData reads labels from a two-element array, and a
        // larger count would index past its end.
        PieData spaceData = createPieData(2, 100);//count 2
        setupPieChart(pieChart, spaceData);

    }

    public void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        incomeHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Showing a list swaps its icon to the minus drawable, and hiding it swaps to the
                // plus drawable. The expense header below mirrors this with red icons.
                if (incomeCollapsed == true) {
                    incomeLayout.setVisibility(View.VISIBLE);
                    incomeArrow.setBackgroundResource(R.drawable.jian_lv);
                    incomeCollapsed = false;
                } else {
                    incomeLayout.setVisibility(View.GONE);
                    incomeArrow.setBackgroundResource(R.drawable.jia_lv);
                    incomeCollapsed = true;
                }
            }
        });
        expenseHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (expenseCollapsed == true) {
                    expenseLayout.setVisibility(View.VISIBLE);
                    expenseArrow.setBackgroundResource(R.drawable.jian_red);
                    expenseCollapsed = false;
                } else {
                    expenseLayout.setVisibility(View.GONE);
                    expenseArrow.setBackgroundResource(R.drawable.jia_red);
                    expenseCollapsed = true;
                }
            }
        });

    }

    /**
     * 设置PieChart属性
     */
    private void setupPieChart(PieChart pieChart, PieData pieData) {
        // With the hole radius and the transparent circle radius both at 0, the chart draws as a
        // full pie even though hole drawing is enabled.
        pieChart.setHoleColorTransparent(true);//圆中间透明
        pieChart.setTransparentCircleRadius(0f);
        pieChart.setHoleRadius(0f);// 半径
        pieChart.setDescription("");//描述
        pieChart.setDrawHoleEnabled(true);  // 是否显示圆圈
        // The chart starts rotated 90 degrees, and the user can spin it by touch.
        pieChart.setRotationAngle(90);
        pieChart.setRotationEnabled(true);  //可以旋转
        pieChart.setData(pieData);
        //图例
        Legend l = pieChart.getLegend();
        l.setPosition(Legend.LegendPosition.BELOW_CHART_RIGHT);
        l.setXEntrySpace(7f);
        l.setYEntrySpace(5f);


        // Animates the chart in along both axes over 1000 ms each.
        pieChart.animateXY(1000, 1000);
    }

    /**
     * 饼状图数据
     *
     * @param count 个数
     */
    private PieData createPieData(int count, float range) {
        ArrayList<String> xValues = new ArrayList<String>();
        String desc[] = new String[]{"扣减项", "净收入",};
        for (int i = 0; i < count; i++) {
            xValues.add(desc[i]);
        }

        //y轴的数值
        ArrayList<Entry> yValues = new ArrayList<Entry>();

        // The two slices are the expense total and the income left after expenses. For example,
        // in=5000 and out=800 give slices of 800 and 4200, which together equal the full income.
        // If expenses exceed income, the second slice is negative.
        float expense = expenseValue;
        float income = incomeValue - expenseValue;
        yValues.add(new Entry(expense, 0, "hehe"));
        // The x-indices 0 and 1 tie each entry to the labels in desc, in that order.
        yValues.add(new Entry(income, 1, "hehe"));

        PieDataSet pieDataSet = new PieDataSet(yValues, "");
        pieDataSet.setSliceSpace(0f);
        ArrayList<Integer> colors = new ArrayList<Integer>();
        colors.add(Color.rgb(255, 123, 124));
        colors.add(Color.rgb(55, 186, 168));
        pieDataSet.setColors(colors);
        // Shifts a selected slice by 3 dp converted to pixels. At 480 dpi this is 3 × 480/160 = 9
        // px.
        pieDataSet.setSelectionShift(3 * (getResources().getDisplayMetrics().densityDpi / 160f));

        PieData pieData = new PieData(xValues, pieDataSet);
        pieData.setValueTextSize(14f);
        pieData.setValueTextColor(getResources().getColor(R.color.white1));
        return pieData;
    }

    //加载收入明细信息
    public void loadSalary() {
        SharedPreferences preferences2 = getSharedPreferences("LoginL",
                MODE_PRIVATE);
        // The code stored at login. If no login has been saved, an empty string is sent instead.
        final String ident_code = preferences2.getString("ident_code", "");
        Random random = new Random();
        // Random value from 0 to 998 998, sent as rndstring in the same way as the other requests.
        int rand = random.nextInt(999999);
        RequestParams params = new RequestParams();
        params.addBodyParameter("m", "get_salary");
        params.addBodyParameter("ident_code", ident_code);
        params.addBodyParameter("rndstring", rand + "");
        // The same date string used for the title selects which month's salary the server returns.
        params.addBodyParameter("date", date);

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.teacherapi.example/api/teacher/index.php", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String data = responseInfo.result;
                        Log.e("onSuccess: ", data);
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            // Text views are filled only when res is "1001". Any other code leaves
                            // them unchanged and shows no message.
                            if (jsonObject.getString("res").equals("1001")) {
                                baseSalary = jsonObject.getString("base_salary");
                                zsSalary = jsonObject.getString("zs_salary");
                                jgSalary = jsonObject.getString("jg_salary");
                                mySalary = jsonObject.getString("my_salary");
                                safeSalary = jsonObject.getString("safe_salary");
                                repairFee = jsonObject.getString("repair_fee");
                                oilFee = jsonObject.getString("oil_fee");
                                tjmewdbFee = jsonObject.getString("tjmewdb_fee");
                                otherFee = jsonObject.getString("other_fee");
                                // ".00" is appended as text; the returned value is not formatted
                                // as a number.
                                baseSalaryText.setText(baseSalary + ".00");
                                zsSalaryText.setText(zsSalary + ".00");
                                jgSalaryText.setText(jgSalary + ".00");
                                mySalaryText.setText(mySalary + ".00");
                                safeSalaryText.setText(safeSalary + ".00");
                                repairFeeText.setText(repairFee + ".00");
                                oilFeeText.setText(oilFee + ".00");
                                tjmewdbFeeText.setText(tjmewdbFee + ".00");
                                otherFeeText.setText(otherFee + ".00");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A reply that cannot be parsed, or that lacks any of the item keys,
                            // shows the same error toast as a network failure.
                            ToastUtil.showToast(MonthtjActivity.this, "网络错误", Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        ToastUtil.showToast(MonthtjActivity.this, "网络错误", Toast.LENGTH_SHORT);
                    }


                });
    }
}
