/*
 * Lets a teacher set up a simulated-class schedule for a morning slot and an afternoon slot, with
 * a start date, a day span, a price and a discount, then posts it to a remote API and hands a
 * result back to the calling screen. onCreate builds the screen through initViews and wires the
 * handlers in bindListeners. Each picker popup reports back through the shared popupClickListener,
 * which reads the picked values out of SharedPreferences files. Key "s" in the "start" preferences
 * records which of the four time rows opened a picker, so the confirm handler knows which field to
 * update. On submit, loadSettings refreshes the dates and login code, then one or both POSTs run;
 * when both slots are working, the morning request chains into the afternoon one.
 */
package com.talnetra.luoyang.tianxia.teacherapp.teacherclass;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.talnetra.luoyang.tianxia.teacherapp.R;
import com.talnetra.luoyang.tianxia.teacherapp.base.TextMoveLayout;
import com.talnetra.luoyang.tianxia.teacherapp.base.ToastUtil;
import com.talnetra.luoyang.tianxia.teacherapp.popup.DatePickerPopup;
import com.talnetra.luoyang.tianxia.teacherapp.popup.EndTimePickerPopup;
import com.talnetra.luoyang.tianxia.teacherapp.popup.PricePickerPopup;
import com.talnetra.luoyang.tianxia.teacherapp.popup.StartTimePickerPopup;
import com.talnetra.luoyang.tianxia.teacherapp.popup.DiscountPickerPopup;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields hold both the view references and the current form values. The values start at fixed
 * defaults and are overwritten from preferences as popups are confirmed.
 */
public class SetmoniActivity extends Activity {
    LinearLayout lay_shangwu_ss;
    LinearLayout lay_shangwu_se;
    LinearLayout lay_xiawu_ss;
    LinearLayout lay_xiawu_se;
    LinearLayout lay_price;
    LinearLayout lay_setyouhui;
    TextView btn_shangwu;
    TextView btn_xiawu;
    Button setmoni_work, btn_startdate;
    TextView txt_ss, txt_se, txt_xs, txt_xe;
    TextView moni_price, moni_youhui;
    DatePickerPopup datePopup;
    StartTimePickerPopup startTimePopup;
    EndTimePickerPopup endTimePopup;
    PricePickerPopup pricePopup;
    DiscountPickerPopup discountPopup;

    TextView shangwu_quan, xiawu_quan;
    //手势滑动条
    SeekBar daySeekBar;
    //滚动文本移动布局
    TextMoveLayout textLayout;
    ImageView moni_back;
    TextView tv;
    int screenWidth;

    SharedPreferences prefs;

    // 上午、下午是否设为休息
    boolean shangwuRest = false;
    boolean xiawuRest = false;
    boolean spareFlag = false;
    boolean extraFlag = false;

    /**
     * Pixel distance per seekbar step, used to slide the day-count label along with the thumb.
     * initViews sets it to screenWidth / poss * 0.89.
     */
    float stepWidth;

    String startTime = "08:00";
    String endTime = "08:00";
    /**
     * Current price and original price, kept as text. Both are replaced from the "price"
     * preferences in initViews and on price confirm, and fall back to "25" and "30" whenever the
     * stored value is empty.
     */
    String xianjia = "25";
    String yuanjia = "30";
    /**
     * Discount threshold and bonus, sent as times1 and times2. Both fall back to "0" when the
     * stored text is empty.
     */
    String fullAmount = "0";
    String song = "0";
    /**
     * Count shown in a slot's label: the slot length in minutes divided by 15, floored at zero.
     */
    String quan = "10";

    /**
     * ident_code comes from the "LoginL" preferences. Before every request, loadSettings rewrites
     * the two dates in yyyy-MM-dd form.
     */
    String ident_code, startDate, endDate;
    /**
     * Today's date in three patterns. The display pattern goes on the button, the dashed one is
     * the fallback request start date, and the compact yyyyMMdd one is the fallback parsed into
     * time.
     */
    String defaultStartDate;
    String simpleStartDate;
    String originStartDate;

    /**
     * When true, a successful morning request goes on to post the afternoon slot. Only the submit
     * branch where just the afternoon rests sets it false.
     */
    boolean quanxian = true;
    /**
     * Read from key "isCheck" of the "youhui" preferences. True shows the no-discount label; false
     * shows the threshold and bonus.
     */
    boolean youhuiYoufu = true;

    /**
     * Divisor for stepWidth. On a 1080-pixel-wide screen each step is 1080 / 24 * 0.89 = 40.05
     * pixels.
     */
    int poss = 24;
    /**
     * Passed to formatInt, whose result does not depend on it.
     */
    String playText = "14";
    ViewGroup.LayoutParams params;

    /**
     * Holds a yyyyMMdd date as an integer after loadSettings runs.
     */
    int time;

    /**
     * Loading overlay, shown before a request is sent and hidden again on every non-chaining
     * response, parse error or failure.
     */
    RelativeLayout denglvDonghua;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 默认设置隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature must come before setContentView; Android throws once content has
        // been added.
        setContentView(R.layout.activity_setmoni);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            //设置透明状态栏,这样才能让 ContentView 向上
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);


        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // initViews must run first, because bindListeners attaches handlers to the views it looks
        // up.
        initViews();
        bindListeners();

    }




    /**
     * Looks up every view, builds the floating day-count label, formats today's date in three
     * patterns, loads the saved prices and places the seekbar at 14 days.
     */
    public void initViews() {

        //滚动文字
        screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
        // The label is created in code and positioned with explicit layout calls inside the
        // TextMoveLayout, so its left edge can be moved to follow the seekbar thumb.
        tv = new TextView(this);
        tv.setBackgroundColor(getResources().getColor(R.color.white1));
        tv.setTextColor(getResources().getColor(R.color.title_color));
        tv.setTextSize(16);
        params = new ViewGroup.LayoutParams(
                screenWidth, 30);
        //找到layout容器布局
        textLayout = (TextMoveLayout) findViewById(R.id.textLayout);
        //布局添加视图tv   参数：控件类型  大小
        textLayout.addView(tv, params);
        //tv固定在布局的位置layout(左  上  右  下)
        tv.layout(0, 20, screenWidth, 80);
       denglvDonghua= (RelativeLayout) findViewById(R.id.denglvDonghua);

        moni_back = (ImageView) findViewById(R.id.moni_back);
        lay_price = (LinearLayout) findViewById(R.id.lay_price);

        btn_shangwu = (TextView) findViewById(R.id.btn_shangwu);
        btn_xiawu = (TextView) findViewById(R.id.btn_xiawu);
        setmoni_work = (Button) findViewById(R.id.setmoni_work);
        btn_startdate = (Button) findViewById(R.id.startdate);
        txt_ss = (TextView) findViewById(R.id.txt_ss);
        txt_se = (TextView) findViewById(R.id.txt_se);
        txt_xs = (TextView) findViewById(R.id.txt_xs);
        txt_xe = (TextView) findViewById(R.id.txt_xe);

        moni_price = (TextView) findViewById(R.id.moni_price);
        xiawu_quan = (TextView) findViewById(R.id.xiawu_quan);
        shangwu_quan = (TextView) findViewById(R.id.shangwu_quan);

        lay_shangwu_ss = (LinearLayout) findViewById(R.id.shangwu_starttime);
        lay_shangwu_se = (LinearLayout) findViewById(R.id.shangwu_endtime);
        lay_xiawu_ss = (LinearLayout) findViewById(R.id.xiawu_starttime);
        lay_xiawu_se = (LinearLayout) findViewById(R.id.xiawu_endtime);

        lay_setyouhui = (LinearLayout) findViewById(R.id.lay_setyouhui);
        moni_youhui = (TextView) findViewById(R.id.moni_youhui);

        daySeekBar = (SeekBar) findViewById(R.id.day_seekbar);

        //获取系统当前日期
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
        SimpleDateFormat adf = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat simpleAdf = new SimpleDateFormat("yyyyMMdd");
        Date date = new Date(System.currentTimeMillis());
        defaultStartDate = sdf.format(date);
        originStartDate = adf.format(date);
        simpleStartDate = simpleAdf.format(date);
        btn_startdate.setText(defaultStartDate);
        // Both dates start in the display pattern. loadSettings replaces them with dashed values
        // before any request, since addDays parses only yyyy-MM-dd.
        this.startDate = defaultStartDate;
        this.endDate = defaultStartDate;
        // the button shows today: drop a start date a former visit left, which loadSettings would send
        getSharedPreferences("startdate", MODE_PRIVATE).edit().clear().commit();
        //首次进入设置原价现价
        prefs = getSharedPreferences("price", MODE_PRIVATE);
        // An empty string means nothing is saved yet, so the defaults 25 and 30 apply. The price
        // confirm handler uses the same rule.
        xianjia = prefs.getString("xianjia", "");
        yuanjia = prefs.getString("yuanjia", "");
        if (xianjia.equals("")) {
            xianjia = "25";
        }
        if (yuanjia.equals("")) {
            yuanjia = "30";
        }
        moni_price.setText(xianjia);
        // At the starting value of 14 the label moves to 14 * stepWidth, e.g. 14 * 40.05, or about
        // 560 pixels, on a 1080-pixel-wide screen.
        daySeekBar.setProgress(14);
        stepWidth = (float) ((float) screenWidth / poss * 0.89);
        tv.layout((int) (stepWidth * 14), 20, screenWidth, 80);
        tv.setText(formatInt(14, playText));
    }

    /**
     * Attaches every click and seekbar handler. All popup confirm buttons are routed back through
     * popupClickListener.
     */
    public void bindListeners() {

        //返回排课
        moni_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Reuses the launching intent to carry "aaa" = "back", so the caller can tell a
                // cancel from the "ok" sent after a successful submit.
                Intent intent = getIntent();
                intent.putExtra("aaa", "back");
                setResult(RESULT_OK, intent);
                finish();

            }
        });


        // Only onProgressChanged acts. It moves the label to progress * stepWidth and shows
        // progress as the day count; loadSettings later adds that same value to the start date.
        daySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {


            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {


            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                tv.layout((int) (progress * stepWidth), 20, screenWidth, 80);
                tv.setText(formatInt(progress, playText));


            }
        });
        btn_shangwu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                //点击按钮时，收起键盘
                View view = SetmoniActivity.this.getWindow().peekDecorView();
                if (view != null) {
                    InputMethodManager inputmanger = (InputMethodManager) SetmoniActivity.this.getSystemService(INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

                // Toggles the morning slot. Resting disables and greys the two time rows and the
                // count label, and working restores them; the button text switches between the two
                // labels. shangwuRest then decides which requests submit sends.
                if (shangwuRest) {
                    lay_shangwu_ss.setEnabled(true);
                    lay_shangwu_se.setEnabled(true);
                    shangwu_quan.setEnabled(true);
                    lay_shangwu_ss.setBackgroundResource(R.color.white1);
                    lay_shangwu_se.setBackgroundResource(R.color.white1);
                    shangwu_quan.setBackgroundResource(R.color.white1);
                    btn_shangwu.setText("休息");

                    shangwuRest = false;
                } else {
                    lay_shangwu_ss.setEnabled(false);
                    lay_shangwu_se.setEnabled(false);
                    shangwu_quan.setEnabled(false);
                    lay_shangwu_ss.setBackgroundResource(R.color.gray);
                    lay_shangwu_se.setBackgroundResource(R.color.gray);
                    shangwu_quan.setBackgroundResource(R.color.gray);
                    btn_shangwu.setText("工作");
                    shangwuRest = true;
                }
            }
        });


        // The same toggle as the morning one, applied to the afternoon rows, the afternoon count
        // label and xiawuRest.
        btn_xiawu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                //点击按钮时，收起键盘
                View view = SetmoniActivity.this.getWindow().peekDecorView();
                if (view != null) {
                    InputMethodManager inputmanger = (InputMethodManager) SetmoniActivity.this.getSystemService(INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

                if (xiawuRest) {
                    lay_xiawu_ss.setEnabled(true);
                    lay_xiawu_se.setEnabled(true);
                    xiawu_quan.setEnabled(true);
                    lay_xiawu_ss.setBackgroundResource(R.color.white1);
                    lay_xiawu_se.setBackgroundResource(R.color.white1);
                    xiawu_quan.setBackgroundResource(R.color.white1);
                    btn_xiawu.setText("休息");
                    xiawuRest = false;
                } else {
                    lay_xiawu_ss.setEnabled(false);
                    lay_xiawu_se.setEnabled(false);
                    xiawu_quan.setEnabled(false);
                    lay_xiawu_ss.setBackgroundResource(R.color.gray);
                    lay_xiawu_se.setBackgroundResource(R.color.gray);
                    xiawu_quan.setBackgroundResource(R.color.gray);

                    btn_xiawu.setText("工作");
                    xiawuRest = true;


                }
            }
        });

        lay_price.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is seeded with the current original and current price. On confirm,
                // popupClickListener reads the chosen values from the "price" preferences.
                pricePopup = new PricePickerPopup(SetmoniActivity.this, yuanjia, xianjia, popupClickListener);
                pricePopup.showAtLocation(findViewById(R.id.setclass_all), Gravity.CENTER, 0, 0);


            }
        });


        lay_setyouhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Seeded with the current threshold, bonus and switch. On confirm, the handler
                // rereads all three from the "youhui" preferences.
                discountPopup = new DiscountPickerPopup(SetmoniActivity.this, fullAmount, song, youhuiYoufu, popupClickListener);
                discountPopup.showAtLocation(findViewById(R.id.setclass_all), Gravity.CENTER, 0, 0);

            }
        });


        btn_startdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On date confirm, the "checkdate" value from the "startdate" preferences is shown
                // on the button. loadSettings instead takes the request start date from
                // "checkdate1" in the same file.
                datePopup = new DatePickerPopup(SetmoniActivity.this, popupClickListener);
                datePopup.showAtLocation(findViewById(R.id.setclass_all), Gravity.CENTER, 0, 0);
            }
        });

        lay_shangwu_ss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each of the four time rows opens a picker seeded with its own current text and
                // stores its index in "s": 0 is morning start, 1 morning end, 2 afternoon start
                // and 3 afternoon end. commit stores the index before the user can confirm.
                startTimePopup = new StartTimePickerPopup(SetmoniActivity.this, txt_ss.getText().toString(), popupClickListener);
                startTimePopup.showAtLocation(findViewById(R.id.setclass_all), Gravity.CENTER, 0, 0);
                prefs = getSharedPreferences("start", MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("s", 0);
                editor.commit();
            }
        });

        lay_shangwu_se.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The end-time rows store index 1 or 3. Only the end-time confirm branch acts on
                // these values.
                endTimePopup = new EndTimePickerPopup(SetmoniActivity.this, txt_se.getText().toString(), popupClickListener);
                endTimePopup.showAtLocation(findViewById(R.id.setclass_all), Gravity.CENTER, 0, 0);
                prefs = getSharedPreferences("start", MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("s", 1);
                editor.commit();
            }
        });


        lay_xiawu_ss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startTimePopup = new StartTimePickerPopup(SetmoniActivity.this, txt_xs.getText().toString(), popupClickListener);
                startTimePopup.showAtLocation(findViewById(R.id.setclass_all), Gravity.CENTER, 0, 0);

                prefs = getSharedPreferences("start", MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("s", 2);
                editor.commit();
            }
        });


        lay_xiawu_se.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endTimePopup = new EndTimePickerPopup(SetmoniActivity.this, txt_xe.getText().toString(), popupClickListener);
                endTimePopup.showAtLocation(findViewById(R.id.setclass_all), Gravity.CENTER, 0, 0);

                prefs = getSharedPreferences("start", MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("s", 3);
                editor.commit();
            }
        });


        setmoni_work.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The settings are loaded here and reloaded at the top of each post method.
                loadSettings();

                // Both slots resting finishes with "ok" and sends nothing. Only morning resting
                // posts the afternoon alone. Only afternoon resting posts the morning with
                // quanxian false, so it finishes afterwards. Both working posts the morning, which
                // then chains into the afternoon.
                if (xiawuRest && shangwuRest) {
                    ToastUtil.showToast(SetmoniActivity.this, "设置成功", Toast.LENGTH_SHORT);
                    Intent intent = getIntent();
                    intent.putExtra("aaa", "ok");
                    setResult(RESULT_OK, intent);
                    finish();

                } else if (shangwuRest) {
                    denglvDonghua.setVisibility(View.VISIBLE);

                    postAfternoonSetting();

                } else if (xiawuRest) {
                    quanxian = false;
                    denglvDonghua.setVisibility(View.VISIBLE);

                    postMorningSetting();
                } else {
                    quanxian = true;
                    denglvDonghua.setVisibility(View.VISIBLE);

                    postMorningSetting();
                }
            }

        });


    }


    //提交上午设置
    public void postMorningSetting() {
        // Reloads the dates and ident_code so the request body reflects the latest picks.
        loadSettings();
        Random rand = new Random();
        // nextInt(999999) gives a fresh rndstring from 0 to 999998 for each request.
        int randNum = rand.nextInt(999999);
        RequestParams params = new RequestParams();
        params.addBodyParameter("m", "set_simulate");
        params.addBodyParameter("rndstring", "" + randNum);
        params.addBodyParameter("ident_code", ident_code);
        params.addBodyParameter("start_date", startDate);
        params.addBodyParameter("end_date", endDate);
        // The morning body differs from the afternoon one only in taking its times from txt_ss and
        // txt_se. The dates, prices and discount are the same for both.
        params.addBodyParameter("start_time", txt_ss.getText().toString());
        params.addBodyParameter("end_time", txt_se.getText().toString());
        params.addBodyParameter("old_price", yuanjia);
        params.addBodyParameter("price", moni_price.getText().toString());
        params.addBodyParameter("times1", fullAmount);
        params.addBodyParameter("times2", song);
        Log.e("onSuccess: ", startDate + endDate + txt_ss.getText().toString() + txt_se.getText().toString() + fullAmount + song);

        HttpUtils utils = new HttpUtils();
        utils.send(HttpRequest.HttpMethod.POST, "https://www.teacher-service.example/api/teacher/index.php",
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        Log.e("onSuccess:shangwu ", result);
                        try {
                            JSONObject reader = new JSONObject(result);
                            String s2 = reader.getString("msg");

                            // Success is judged only by an exact match on the msg text. Any other
                            // msg, a missing msg key or a non-JSON body hides the overlay, shows
                            // the morning failure toast and leaves the screen open.
                            if (s2.equals("包车卡设置成功")) {
                                // With both slots working, finishing waits for the afternoon
                                // request, so the caller gets "ok" only after both requests
                                // succeed.
                                if (quanxian) {

                                    postAfternoonSetting();
                                } else {
                                    Intent intent = getIntent();
                                    intent.putExtra("aaa", "ok");

                                    denglvDonghua.setVisibility(View.GONE);
                                    setResult(RESULT_OK, intent);
                                    finish();

                                }


                            } else {
                                denglvDonghua.setVisibility(View.GONE);
                                ToastUtil.showToast(SetmoniActivity.this, "上午设置失败", Toast.LENGTH_SHORT);
                            }

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            denglvDonghua.setVisibility(View.GONE);
                            ToastUtil.showToast(SetmoniActivity.this, "上午设置失败", Toast.LENGTH_SHORT);
                        }

                    }

                    // On a network or HTTP failure the overlay is hidden and the screen stays
                    // open, so the user can submit again.
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        denglvDonghua.setVisibility(View.GONE);
                        ToastUtil.showToast(SetmoniActivity.this, "上午设置失败", Toast.LENGTH_SHORT);
                    }
                });


    }

    //提交下午设置
    public void postAfternoonSetting() {
        // Posts the afternoon slot, either on its own or after a successful morning request. It
        // reloads the settings first, like the morning request.
        loadSettings();
        Random rand = new Random();
        int randNum = rand.nextInt(999999);
        RequestParams params = new RequestParams();
        params.addBodyParameter("m", "set_simulate");
        params.addBodyParameter("rndstring", "" + randNum);
        params.addBodyParameter("ident_code", ident_code);
        params.addBodyParameter("start_date", startDate);
        params.addBodyParameter("end_date", endDate);
        // The afternoon times come from txt_xs and txt_xe. Every other body field is the same as
        // in the morning request.
        params.addBodyParameter("start_time", txt_xs.getText().toString());
        params.addBodyParameter("end_time", txt_xe.getText().toString());
        params.addBodyParameter("old_price", yuanjia);
        params.addBodyParameter("price", moni_price.getText().toString());
        params.addBodyParameter("times1", fullAmount);
        params.addBodyParameter("times2", song);
        Log.e("onSuccess: ", startDate + endDate + txt_xs.getText().toString() + txt_xe.getText().toString() + "$" + yuanjia + "$" + moni_price.getText().toString() + "$" + fullAmount + song);

        HttpUtils utils = new HttpUtils();
        utils.send(HttpRequest.HttpMethod.POST, "https://www.teacher-service.example/api/teacher/index.php",
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        Log.e("onSuccess:xiawu ", result);
                        try {
                            JSONObject reader = new JSONObject(result);
                            String s2 = reader.getString("msg");

                            // Uses the same exact-match success test as the morning request.
                            if (s2.equals("包车卡设置成功")) {
                                Intent intent = getIntent();
                                intent.putExtra("aaa", "ok");
                                //清空日期数据
                                prefs = getSharedPreferences("startdate", MODE_PRIVATE);
                                SharedPreferences.Editor editor = prefs.edit();
                                // With the file emptied, a later loadSettings falls back to
                                // today's dashed and compact dates.
                                editor.clear();
                                editor.commit();

                                denglvDonghua.setVisibility(View.GONE);
                                setResult(RESULT_OK, intent);
                                finish();

                            } else {
                                // On failure the screen stays open with all picks intact, so a
                                // retry resends the whole afternoon body.
                                denglvDonghua.setVisibility(View.GONE);

                                ToastUtil.showToast(SetmoniActivity.this, "下午设置失败", Toast.LENGTH_SHORT);

                            }

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            denglvDonghua.setVisibility(View.GONE);
                            ToastUtil.showToast(SetmoniActivity.this, "下午设置失败", Toast.LENGTH_SHORT);
                        }


                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        denglvDonghua.setVisibility(View.GONE);
                        ToastUtil.showToast(SetmoniActivity.this, "下午设置失败", Toast.LENGTH_SHORT);

                    }
                });


    }


    //每次上传前读取设置，以免设置丢失
    public void loadSettings() {
        //加载日期
        prefs = getSharedPreferences("startdate", MODE_PRIVATE);
        // The stored start date must be in yyyy-MM-dd form, because addDays parses that pattern.
        // If it is empty, today's dashed date is used below.
        startDate = prefs.getString("checkdate1", "");
        String ddd = prefs.getString("checkdate2", "");
        //数据丢失时，把当前日期赋值
        if (ddd.equals("")) {
            // time takes checkdate2, or today's compact date string when that is empty, parsed as
            // an integer. A stored value that is not numeric makes parseInt throw.
            time = Integer.parseInt(simpleStartDate);
        } else {
            time = Integer.parseInt(ddd);
        }
        if (startDate.equals("")) {
            startDate = originStartDate;
        }
        //加载截止日期（seekbar设置的天数）
        int n = Integer.parseInt(formatInt(daySeekBar.getProgress(), playText));
        // endDate is startDate plus the seekbar's day count. At the default of 14, the end is 14
        // days after the start.
        endDate = addDays(startDate, n);
        //加载identcode
        ident_code = getSharedPreferences("LoginL", MODE_PRIVATE).getString("ident_code", "");

    }

    //开始日期加上天数，返回为截止日期
    public static String addDays(String startDate, int days) {
        // Parses a yyyy-MM-dd date, adds the days as whole 24-hour spans of milliseconds and
        // formats the result in the same pattern. For example, 14 days adds 14 * 86,400,000 =
        // 1,209,600,000 ms.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = format.parse(startDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Date date2 = new Date(date.getTime() + days * 24 * 60 * 60 * 1000);
        return new SimpleDateFormat("yyyy-MM-dd").format(date2);
    }


    // 天数转换为字符串
    private static String formatInt(int t, String mode) {
        // Returns t as decimal text. The result does not depend on mode.
        return "" + t;
    }


    //各弹出蒙板确认按钮的点击事件
    public View.OnClickListener popupClickListener = new View.OnClickListener() {

        // Shared by every popup: the clicked view's id tells which confirm button fired. The
        // listener is a field initializer, so it already exists when bindListeners passes it to
        // the popups.
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.queren:
                    // Date confirm: the button shows the picked date, or today's display date when
                    // nothing is stored.
                    prefs = getSharedPreferences("startdate", MODE_PRIVATE);
                    String ee = prefs.getString("checkdate", "");
                    if (ee.equals("")) {
                        btn_startdate.setText(defaultStartDate);
                    } else {
                        btn_startdate.setText(ee);
                    }
                    datePopup.dismiss();
                    break;


                case R.id.price_queren:
                    // Price confirm uses the same empty-means-default rule as initViews. Only the
                    // current price is displayed; the original price is sent as old_price.
                    prefs = getSharedPreferences("price", MODE_PRIVATE);
                    xianjia = prefs.getString("xianjia", "");
                    yuanjia = prefs.getString("yuanjia", "");
                    if (xianjia.equals("")) {
                        xianjia = "25";
                    }
                    if (yuanjia.equals("")) {
                        yuanjia = "30";
                    }
                    moni_price.setText(xianjia);
                    pricePopup.dismiss();

                    break;


                case R.id.youhui_queren:
                    // Discount confirm: an empty threshold or bonus becomes "0", and a missing
                    // switch counts as true.
                    prefs = getSharedPreferences("youhui", MODE_PRIVATE);

                    fullAmount = prefs.getString("man", "");
                    song = prefs.getString("song", "");
                    youhuiYoufu = prefs.getBoolean("isCheck", true);
                    Log.e("youhui", fullAmount + "," + song);
                    if (fullAmount.equals("")) {
                        fullAmount = "0";
                    }
                    if (song.equals("")) {
                        song = "0";
                    }


                    // When the switch is true the no-discount label is shown; otherwise the label
                    // is built from the threshold and bonus.
                    if (youhuiYoufu == true) {
                        moni_youhui.setText("不优惠");
                    } else {
                        moni_youhui.setText("满" + fullAmount + "送" + song);
                    }
                    discountPopup.dismiss();
                    break;

                case R.id.queren_starttime: {
                    // Start-time confirm: an empty "checktime" falls back to the current clock
                    // time in HH:mm form.
                    prefs = getSharedPreferences("starttime", MODE_PRIVATE);
                    startTime = prefs.getString("checktime", "");
                    if (startTime.equals("")) {
                        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
                        Date datestring = new Date(System.currentTimeMillis());
                        startTime = formatter.format(datestring);
                    }
                    prefs = getSharedPreferences("start", MODE_PRIVATE);
                    // "s" defaults to 0 when it was never written, so an unmarked start pick
                    // updates the morning row. Indices 1 and 3 match neither branch and only
                    // dismiss the popup.
                    int d = prefs.getInt("s", 0);

                    if (d == 0) {
                        txt_ss.setText(startTime);
                        String[] d2 = txt_se.getText().toString().split(":");
                        int x1 = Integer.parseInt(d2[0]);
                        int y1 = Integer.parseInt(d2[1]);

                        String[] d3 = startTime.split(":");
                        int x2 = Integer.parseInt(d3[0]);
                        int y2 = Integer.parseInt(d3[1]);

                        // The count is (end minutes − start minutes) / 15 with integer division.
                        // For 08:00 to 10:30 that is (630 − 480) / 15 = 10, and an end before the
                        // start yields 0 through the check below. Both times must be "HH:mm" with
                        // numeric parts, or parseInt throws.
                        quan = (((x1 * 60 + y1) - (x2 * 60 + y2)) / 15) + "";

                        if ((((x1 * 60 + y1) - (x2 * 60 + y2)) / 15) < 0) {
                            quan = "0";
                        }

                        shangwu_quan.setText("圈数库存为" + quan + "圈");

                    } else if (d == 2) {
                        txt_xs.setText(startTime);
                        String[] d2 = txt_xe.getText().toString().split(":");
                        int x1 = Integer.parseInt(d2[0]);
                        int y1 = Integer.parseInt(d2[1]);

                        String[] d3 = startTime.split(":");
                        int x2 = Integer.parseInt(d3[0]);
                        int y2 = Integer.parseInt(d3[1]);

                        // The same count for the afternoon: the new start time is measured against
                        // the text in txt_xe.
                        quan = (((x1 * 60 + y1) - (x2 * 60 + y2)) / 15) + "";

                        if ((((x1 * 60 + y1) - (x2 * 60 + y2)) / 15) < 0) {
                            quan = "0";
                        }

                        xiawu_quan.setText("圈数库存为" + quan + "圈");
                    }

                    startTimePopup.dismiss();
                    break;
                }


                case R.id.queren_endtime: {
                    prefs = getSharedPreferences("endtime", MODE_PRIVATE);
                    // End-time confirm mirrors the start-time one: the new end time comes from the
                    // picker and the start time from the matching row.
                    endTime = prefs.getString("checktime", "");
                    if (endTime.equals("")) {
                        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
                        Date datestring = new Date(System.currentTimeMillis());
                        endTime = formatter.format(datestring);
                    }
                    prefs = getSharedPreferences("start", MODE_PRIVATE);
                    int d = prefs.getInt("s", 0);

                    if (d == 1) {
                        txt_se.setText(endTime);
                        String[] d2 = endTime.split(":");
                        int x1 = Integer.parseInt(d2[0]);
                        int y1 = Integer.parseInt(d2[1]);
                        String[] d3 = txt_ss.getText().toString().split(":");
                        int x2 = Integer.parseInt(d3[0]);
                        int y2 = Integer.parseInt(d3[1]);

                        // Leftover minutes are dropped. For 13:00 to 13:50, 50 / 15 gives 3.
                        quan = (((x1 * 60 + y1) - (x2 * 60 + y2)) / 15) + "";
                        if ((((x1 * 60 + y1) - (x2 * 60 + y2)) / 15) < 0) {
                            quan = "0";
                        }
                        shangwu_quan.setText("圈数库存为" + quan + "圈");


                    } else if (d == 3) {
                        txt_xe.setText(endTime);
                        String[] d2 = endTime.split(":");
                        int x1 = Integer.parseInt(d2[0]);
                        int y1 = Integer.parseInt(d2[1]);
                        String[] d3 = txt_xs.getText().toString().split(":");
                        int x2 = Integer.parseInt(d3[0]);
                        int y2 = Integer.parseInt(d3[1]);

                        // The afternoon end time is measured against txt_xs. A negative difference
                        // is clamped to "0" as in the other branches.
                        quan = (((x1 * 60 + y1) - (x2 * 60 + y2)) / 15) + "";
                        if ((((x1 * 60 + y1) - (x2 * 60 + y2)) / 15) < 0) {
                            quan = "0";
                        }
                        xiawu_quan.setText("圈数库存为" + quan + "圈");
                    }


                    // The popup is dismissed on every path, including when "s" is 0 or 2 and no
                    // row was updated.
                    endTimePopup.dismiss();
                    break;
                }
            }
        }
    };


}
