/*
 * Lets a teacher edit or delete one class session. onCreate reads the class id, date, start and
 * end times and seat count from the launching intent, cutting fixed character ranges out of
 * date-time strings, and initViews fills the buttons and fields from them. The time buttons open
 * picker popups whose confirm buttons call timeClickListener, which reads the chosen time from the
 * starttime or endtime preferences file. The OK button posts an update_class request, and the
 * delete button, after confirmation, posts a del_class request; both send the ident_code saved in
 * the LoginL preferences. A success message from the server returns RESULT_OK with extra aaa set
 * to ok and closes the screen, while the back button returns aaa set to back.
 */
package com.talnetra.luoyang.tianxia.teacherapp.teacherclass;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.talnetra.luoyang.tianxia.teacherapp.popup.EndTimePickerPopup;
import com.talnetra.luoyang.tianxia.teacherapp.popup.StartTimePickerPopup;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateclassActivity extends Activity {

    //修改班级
    Button startDateButton;
    Button endDateButton;
    Button startTimeButton;
    Button endTimeButton;
    Button deleteButton;
    EditText numEdit;
    EditText prizeEdit;
    Button okButton;
    ImageView backButton;

    /**
     * Pieces of the class date and times shown on screen; startTime, endTime and num are
     * overwritten with the field values when OK is pressed.
     */
    String year;
    String month;
    String day;
    String startTime;
    String endTime;
    String num;

    /**
     * A new popup is created each time its button is tapped; timeClickListener dismisses whichever
     * one is current, so it must have been shown first.
     */
    StartTimePickerPopup startTimePicker;

    EndTimePickerPopup endTimePicker;


    /**
     * Reassigned by timeClickListener to whichever time preferences file it reads.
     */
    SharedPreferences sharedPreferences;
    /**
     * Sent unchanged as class_id in both the update and delete requests.
     */
    String classId;
    /**
     * Kept whole for the update request and cut into year, month and day for display.
     */
    String classDate;
    //加载动画
    RelativeLayout loadingLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to run before setContentView, because a window feature cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //设置contentview
        setContentView(R.layout.activity_updateclass);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        Intent intent = getIntent();
        classId = intent.getStringExtra("classId");
        classDate = intent.getStringExtra("classDate");
        // Reads classDate as yyyy-MM-dd at the start: characters 0 to 3 are the year, 5 and 6 the
        // month, and 8 and 9 the day.
        year = classDate.substring(0,4);
        month = classDate.substring(5,7);
        day = classDate.substring(8,10);
        // Characters 11 to 15 of a yyyy-MM-dd HH:mm:ss string are the HH:mm part, the same form
        // the time pickers use.
        startTime = intent.getStringExtra("startTime").substring(11,16);
        endTime = intent.getStringExtra("endTime").substring(11,16);
        num = intent.getStringExtra("num");
        initViews();
        //设置监听
        setListeners();

    }
    public void initViews() {
        backButton = (ImageView)findViewById(R.id.updateclass_back);

        startDateButton = (Button)findViewById(R.id.updatestartdate);

        endDateButton = (Button)findViewById(R.id.updateenddate);

        startTimeButton = (Button)findViewById(R.id.updatestarttime);

        endTimeButton = (Button)findViewById(R.id.updateendtime);

        deleteButton = (Button)findViewById(R.id.deleteclass);

        numEdit = (EditText)findViewById(R.id.updateclassnum);

        prizeEdit= (EditText)findViewById(R.id.updateclassprize);
        okButton = (Button)findViewById(R.id.updateclass_ok);
        //加载动画
        loadingLayout= (RelativeLayout)findViewById(R.id.denglvDonghua);
        // Both fields bring up a numeric keyboard, so they normally hold digits only.
        numEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        prizeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        // A session lies within one day, so both date buttons show the same date with 年, 月 and 日
        // suffixes.
        startDateButton.setText(year+"年"+month+"月"+day+"日");
        endDateButton.setText(year+"年"+month+"月"+day+"日");
        startTimeButton.setText(startTime);
        endTimeButton.setText(endTime);
        numEdit.setText(num);
        // The price field starts at 100 every time, because no price comes from the intent.
        prizeEdit.setText("100");

    }

    public void setListeners(){

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reuses the launching intent as the result and tags it with aaa set to back, so
                // the caller can tell a plain return from a change.
                Intent intent = getIntent();
                intent.putExtra("aaa", "back");
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        startTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup starts from the button's current text and uses the shared
                // timeClickListener for its confirm button.
                startTimePicker = new StartTimePickerPopup(UpdateclassActivity.this, startTimeButton.getText().toString(), timeClickListener);
                startTimePicker.showAtLocation(findViewById(R.id.setclass_all), Gravity.CENTER, 0, 0);
            }
        });
        endTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                endTimePicker = new EndTimePickerPopup(UpdateclassActivity.this, endTimeButton.getText().toString(), timeClickListener);
                endTimePicker.showAtLocation(findViewById(R.id.setclass_all), Gravity.CENTER, 0, 0);
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //得到老师
                SharedPreferences sharedPreferences = getSharedPreferences("LoginL", Activity.MODE_PRIVATE);
                // An empty ident_code blocks the request the same way as an empty field does.
                final String ident_code = sharedPreferences.getString("ident_code", "");
                startTime = startTimeButton.getText().toString();
                endTime = endTimeButton.getText().toString();
                num = numEdit.getText().toString();
                String price = prizeEdit.getText().toString();
                // All five values must be non-empty; otherwise only the hint toast shows and
                // nothing is sent.
                if (!ident_code.equals("")&&!startTime.equals("")&&!endTime.equals("")&&!num.equals("")&& !price.equals("")){

                    // The loading overlay stays up until a callback hides it, and every branch of
                    // both callbacks does so.
                    loadingLayout.setVisibility(View.VISIBLE);
                    Random ran = new Random();
                    // A random number from 0 to 999998 is sent as rndstring with each request.
                    int rnd = ran.nextInt(999999);
                    RequestParams params = new RequestParams();
                    params.addBodyParameter("m","update_class");
                    params.addBodyParameter("rndstring", rnd + "");
                    params.addBodyParameter("ident_code", ident_code);
                    params.addBodyParameter("class_id", classId);
                    params.addBodyParameter("class_date", classDate);
                    params.addBodyParameter("start_time", startTime);
                    params.addBodyParameter("end_time",endTime);
                    params.addBodyParameter("num",num);
                    params.addBodyParameter("price", price);
                    //发起网络请求

                    HttpUtils httpUtils = new HttpUtils();
                    // The reply is parsed as JSON, and its msg text alone decides the outcome; the
                    // HTTP status code is not checked.
                    httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.school-app.example/api/teacher/index.php", params, new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                            String result = stringResponseInfo.result;
                            Log.d("ggggggggg", result);
                            //解析data
                             try {
                                JSONObject json = new JSONObject(result);
                                String msg = json.getString("msg");
                                // Exact msg texts are matched. The missing-parameter text maps to
                                // the fill-in hint, the success text closes the screen with aaa
                                // set to ok, and any other text is shown as it came.
                                if (msg.equals("缺少必须参数")){
                                    loadingLayout.setVisibility(View.GONE);
                                    ToastUtil.showToast(UpdateclassActivity.this, "看看是不是少填了", Toast.LENGTH_SHORT);
                                }
                                else if(msg.equals("课程修改成功")) {
                                    ToastUtil.showToast(UpdateclassActivity.this, msg, Toast.LENGTH_SHORT);
                                    loadingLayout.setVisibility(View.GONE);
                                    Intent intent = getIntent();
                                    intent.putExtra("aaa", "ok");
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }else {
                                    loadingLayout.setVisibility(View.GONE);
                                    ToastUtil.showToast(UpdateclassActivity.this, msg, Toast.LENGTH_SHORT);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                loadingLayout.setVisibility(View.GONE);
                                ToastUtil.showToast(UpdateclassActivity.this, "网络错误!", Toast.LENGTH_SHORT);
                            }
                        }
                        @Override
                        public void onFailure(HttpException e, String s) {
                            // A failed request hides the overlay and leaves the form as it is, so
                            // the user can press OK again.
                            loadingLayout.setVisibility(View.GONE);
                            ToastUtil.showToast(UpdateclassActivity.this, "网络错误!", Toast.LENGTH_SHORT);
                        }
                    });
                }
                else{
                    ToastUtil.showToast(UpdateclassActivity.this, "看看是不是少填了", Toast.LENGTH_SHORT);
                }



            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is sent until the user presses 确定 in this dialog; 取消 only dismisses it.
                new AlertDialog.Builder(UpdateclassActivity.this).setMessage("确定要删除这节课吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        loadingLayout.setVisibility(View.VISIBLE);
                        //得到老师
                        SharedPreferences sharedPreferences = getSharedPreferences("LoginL", Activity.MODE_PRIVATE);
                        // The delete request is sent even if ident_code is empty, because this
                        // path checks no fields.
                        final String ident_code = sharedPreferences.getString("ident_code", "");

                        Random ran = new Random();
                        int rnd = ran.nextInt(999999);
                        RequestParams params = new RequestParams();
                        params.addBodyParameter("m","del_class");
                        params.addBodyParameter("rndstring", rnd + "");
                        params.addBodyParameter("ident_code", ident_code);
                        params.addBodyParameter("class_id",classId);
                        //发起网络请求

                        HttpUtils httpUtils = new HttpUtils();
                        httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.school-app.example/api/teacher/index.php", params, new RequestCallBack<String>() {
                            @Override
                            public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                                String result = stringResponseInfo.result;
                                Log.d("ggggggggg", result);
                                //解析data
                                try {
                                    JSONObject json = new JSONObject(result);
                                    String msg = json.getString("msg");
                                    // The delete reply has its own missing-parameter text; any
                                    // unmatched text falls to the last branch and is shown as it
                                    // came.
                                    if (msg.equals("缺少必选参数")){
                                        loadingLayout.setVisibility(View.GONE);
                                        ToastUtil.showToast(UpdateclassActivity.this, "看看是不是少填了", Toast.LENGTH_SHORT);
                                    }
                                    else if(msg.equals("课程删除成功")) {
                                        ToastUtil.showToast(UpdateclassActivity.this, msg, Toast.LENGTH_SHORT);
                                        loadingLayout.setVisibility(View.GONE);
                                        Intent intent = getIntent();
                                        intent.putExtra("aaa", "ok");
                                        setResult(RESULT_OK, intent);
                                        // Closing with aaa set to ok tells the caller that the
                                        // session changed, the same as a successful update.
                                        finish();
                                    }else {
                                        loadingLayout.setVisibility(View.GONE);
                                        ToastUtil.showToast(UpdateclassActivity.this, msg, Toast.LENGTH_SHORT);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    loadingLayout.setVisibility(View.GONE);
                                    ToastUtil.showToast(UpdateclassActivity.this, "网络错误!", Toast.LENGTH_SHORT);
                                }
                            }
                            @Override
                            public void onFailure(HttpException e, String s) {
                                loadingLayout.setVisibility(View.GONE);
                                ToastUtil.showToast(UpdateclassActivity.this, "网络错误!", Toast.LENGTH_SHORT);
                            }
                        });


                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).show();
            }

        });
    }

    /**
     * 时间
     */
    public View.OnClickListener timeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The popup's confirm-button id picks which time is read. If the preferences file has
            // no checktime, the current clock time in HH:mm is used, for example 14:05 at five
            // past two in the afternoon.
            switch (v.getId()) {
                case R.id.queren_starttime:
                    sharedPreferences = getSharedPreferences("starttime", MODE_PRIVATE);
                    startTime = sharedPreferences.getString("checktime", "");
                    if (startTime.equals("")) {
                        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
                        Date date = new Date(System.currentTimeMillis());
                        startTime =  format.format(date);
                    }
                    startTimeButton.setText(startTime);
                    // Dismisses the popup stored when the start button was last tapped.
                    startTimePicker.dismiss();
                    break;
                case R.id.queren_endtime:
                    sharedPreferences = getSharedPreferences("endtime", MODE_PRIVATE);
                    endTime = sharedPreferences.getString("checktime", "");
                    if (endTime.equals("")) {
                        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
                        Date date = new Date(System.currentTimeMillis());
                        endTime =  format.format(date);
                    }
                        endTimeButton.setText(endTime);
                    // Dismisses the popup stored when the end button was last tapped; the start
                    // and end cases never touch each other's popup.
                    endTimePicker.dismiss();
                    break;
                default:
                    break;
            }

        }
    };

}
