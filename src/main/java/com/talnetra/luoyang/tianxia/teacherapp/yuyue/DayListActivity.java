/*
 * Shows today's class sessions for the logged-in teacher and lets them sign a student in.
 * loadClassList posts a today_class request with the stored ident_code, appends each returned
 * session to classList and binds it through SignInAdapter. Tapping a sign button asks for
 * confirmation, picks the session's id and the chosen student's id, and signIn posts them. A
 * reported sign-in success calls onRefresh, which clears the list and reloads it after two
 * seconds. Pull-to-refresh uses the same path, and an empty result shows a tappable placeholder
 * that retries the load.
 */
package com.talnetra.luoyang.tianxia.teacherapp.yuyue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.talnetra.luoyang.tianxia.teacherapp.R;
import com.talnetra.luoyang.tianxia.teacherapp.adapter.SignInAdapter;
import com.talnetra.luoyang.tianxia.teacherapp.base.ToastUtil;
import com.talnetra.luoyang.tianxia.teacherapp.model.ClassInfo;
import com.talnetra.luoyang.tianxia.teacherapp.utils.LoadingAnimator;
import com.talnetra.luoyang.tianxia.teacherapp.utils.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DayListActivity extends Activity implements AbsListView.OnScrollListener, XListView.XListViewListener {
    String identCode;
    /**
     * Values for refreshMode; only MODE_REFRESH makes a later load rebind the adapter, and the
     * starting value -1 matches neither.
     */
    private static final int MODE_FIRST = 1;
    private static final int MODE_REFRESH = 2;
    LinearLayout noClassLayout;//没班级
    ArrayList<ClassInfo> classList = new ArrayList<ClassInfo>();
    /**
     * True until the first load that returns at least one class, which builds the adapter; later
     * loads reuse it.
     */
    private boolean firstLoad = true;
    SignInAdapter adapter;
    private int refreshMode = -1;
    Handler handler;
    XListView listView;
    ClassInfo classItem;
    ImageView animImage;
    RelativeLayout animLayout;
    /**
     * Static, so the double-back-press window is shared by every instance of this activity; a
     * Timer thread clears it.
     */
    private static Boolean exitPressed = false;
    /**
     * Filled by the confirm dialog just before signIn sends them as tcpid and stid.
     */
    String stuId, tcpId;
    int selectedIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_daylist);
        // initViews must run before loadClassList, which shows animLayout, and loadIdentCode must
        // run before it too, since the request sends identCode.
        initViews();
        loadIdentCode();
        loadClassList();
        initListeners();
    }

    public void initViews() {
        noClassLayout = (LinearLayout) findViewById(R.id.daynoclass);
        listView = (XListView) findViewById(R.id.class_list);
        animImage = (ImageView) findViewById(R.id.donghua_img);
        animLayout = (RelativeLayout) findViewById(R.id.donghuaRelative);
        new LoadingAnimator(animImage, this);
    }

    public void initListeners() {
        // Only pull-to-refresh is offered; onLoadMore just reports that there is nothing more.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
            }
        });
        listView.setOnScrollListener(this);
        noClassLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the empty-state view hides it and retries; it reappears if the reply
                // still has no classes.
                noClassLayout.setVisibility(View.GONE);
                loadClassList();
            }
        });
    }

    public void loadClassList() {
        animLayout.setVisibility(View.VISIBLE);
        Random random = new Random();
        // A fresh number from 0 to 999998 goes into each request as rndstring.
        int i = random.nextInt(999999);
        String m = "today_class";
        HttpUtils httpUtils = new HttpUtils();
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("m", m);
        requestParams.addBodyParameter("rndstring", i + "");
        requestParams.addBodyParameter("ident_code", identCode);
        httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.school-service.example/api/teacher/index.php", requestParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String resonse = responseInfo.result;
                Log.i("aaaaaaaaaaaaaaa", resonse);
                try {
                    JSONObject jsonObject = new JSONObject(resonse);
                    String msg = jsonObject.getString("msg");
                    // Either branch hides the spinner; a message other than the success text is
                    // also toasted, but class_list is still parsed.
                    if (msg.equals("请求成功")) {
                        animLayout.setVisibility(View.GONE);

                    } else {
                        animLayout.setVisibility(View.GONE);
                        ToastUtil.showToast(DayListActivity.this, msg, Toast.LENGTH_SHORT);
                    }
                    // A missing class_list throws JSONException and skips to the catch; the
                    // empty-state check below runs regardless.
                    JSONArray jsonArray = jsonObject.getJSONArray("class_list");
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            classItem = new ClassInfo();
                            JSONObject object = jsonArray.getJSONObject(i);
                            // Server fields go into ClassInfo through setters with other names: id
                            // via setClassName, class_time via setClassId, start_time via
                            // setGrade, num via setTeacher, end_time via setTime, book_num via
                            // setLocation. The sign-in dialog reads id back with getClassName.
                            classItem.setClassName(object.getString("id"));
                            classItem.setClassId(object.getString("class_time"));
                            classItem.setGrade(object.getString("start_time"));
                            classItem.setTeacher(object.getString("num"));
                            classItem.setTime(object.getString("end_time"));
                            classItem.setLocation(object.getString("book_num"));
                            // The raw student array is kept so the dialog can look up a student's
                            // id by position.
                            classItem.setStudents(object.getJSONArray("student"));
                            // Items are appended, so a reload must clear classList first, as
                            // onRefresh does.
                            classList.add(classItem);
                        }
                        // The adapter holds classList itself, so later loads only refill that
                        // list; whether they rebind depends on refreshMode.
                        if (firstLoad) {
                            adapter = new SignInAdapter(DayListActivity.this, classList, new SignInAdapter.SignClickListener() {
                                @Override
                                public void onSignClick(final View view) {
                                    new AlertDialog.Builder(DayListActivity.this)
                                            .setTitle("提示")
                                            .setMessage("确定签到？")
                                            .setPositiveButton("是",
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog,
                                                                            int which) {
                                                            // The tag is cast to an Integer row index into
                                                            // classList.
                                                            int index = (int) view.getTag();
                                                            tcpId = classList.get(index).getClassName();
                                                            JSONArray array = classList.get(index).getStudents();
                                                            try {
                                                                // Maps the eight buttons sign1 to sign8 to student
                                                                // positions 0 to 7; for example, sign3 picks the
                                                                // third student in that class's array.
                                                                switch (view.getId()) {
                                                                    case R.id.sign1:
                                                                        selectedIndex = 0;
                                                                        break;
                                                                    case R.id.sign2:
                                                                        selectedIndex = 1;
                                                                        break;
                                                                    case R.id.sign3:
                                                                        selectedIndex = 2;
                                                                        break;
                                                                    case R.id.sign4:
                                                                        selectedIndex = 3;
                                                                        break;
                                                                    case R.id.sign5:
                                                                        selectedIndex = 4;
                                                                        break;
                                                                    case R.id.sign6:
                                                                        selectedIndex = 5;
                                                                        break;
                                                                    case R.id.sign7:
                                                                        selectedIndex = 6;
                                                                        break;
                                                                    case R.id.sign8:
                                                                        selectedIndex = 7;
                                                                        break;
                                                                }
                                                                JSONObject jsonObject1 = array.getJSONObject(selectedIndex);
                                                                stuId = jsonObject1.getString("id");
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }
                                                            // signIn runs after the try block, so it sends
                                                            // whatever stuId holds once the lookup is over.
                                                            signIn();
                                                        }
                                                    }).setNegativeButton("否",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                }
                                            }).show();
                                }

                            });

                            listView.setAdapter(adapter);
                            animLayout.setVisibility(View.GONE);
                            firstLoad = false;
                        } else {
                            // After onRefresh sets MODE_REFRESH, setting the same adapter again
                            // redraws the list from the refilled classList and hides the spinner.
                            switch (refreshMode) {
                                case MODE_FIRST:
                                    break;
                                case MODE_REFRESH:
                                    listView.setAdapter(adapter);
                                    animLayout.setVisibility(View.GONE);
                                    break;
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs on every reply, including one that failed to parse, so an empty classList
                // always shows the placeholder.
                if (classList.size() == 0) {
                    noClassLayout.setVisibility(View.VISIBLE);
                } else {
                    noClassLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // A network failure leaves classList and the placeholder as they were.
                animLayout.setVisibility(View.GONE);
                ToastUtil.showToast(DayListActivity.this, "网络错误！", Toast.LENGTH_SHORT);
            }
        });
    }

    public void loadIdentCode() {
        identCode = getSharedPreferences("LoginL", MODE_PRIVATE).getString("ident_code", "");
    }

    public void signIn() {
        // Reads ident_code again into a local that shadows the field, so the request uses the
        // value currently stored.
        SharedPreferences login = getSharedPreferences("LoginL", MODE_PRIVATE);
        final String identCode = login.getString("ident_code", "");

        Random random = new Random();
        int i = random.nextInt(999999);
        String m = "sign_in";
        String rand = i + "";
        HttpUtils httpUtils = new HttpUtils();
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("m", m);
        requestParams.addBodyParameter("rndstring", rand);
        requestParams.addBodyParameter("ident_code", identCode);
        requestParams.addBodyParameter("tcpid", tcpId);
        requestParams.addBodyParameter("stid", stuId);

        httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.school-service.example/api/teacher/index.php", requestParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String resonse = responseInfo.result;
                try {
                    JSONObject jsonObject = new JSONObject(resonse);
                    String msg = jsonObject.getString("msg");
                    // Only the exact success text triggers a reload; the missing-parameter text is
                    // toasted as a plain failure.
                    if (msg.equals("签到成功")) {
                        onRefresh();
                        ToastUtil.showToast(DayListActivity.this, msg + ",正在刷新", Toast.LENGTH_SHORT);
                    } else if (msg.equals("缺少必须参数")) {
                        ToastUtil.showToast(DayListActivity.this, "签到失败", Toast.LENGTH_SHORT);
                    } else {
                        ToastUtil.showToast(DayListActivity.this, msg, Toast.LENGTH_SHORT);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                ToastUtil.showToast(DayListActivity.this, "签到失败", Toast.LENGTH_SHORT);
            }
        });
    }


    @Override
    public void onRefresh() {
        handler = new Handler();
        // After two seconds the list is emptied and reloaded; stopRefresh runs right after the
        // request is sent, not when its reply comes.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshMode = MODE_REFRESH;
                classList.clear();
                // Notifying right after clear keeps the adapter in step with the now empty list
                // while the reply is pending.
                if (adapter != null) adapter.notifyDataSetChanged();
                loadClassList();
                listView.stopRefresh();
                listView.stopLoadMore();
                listView.setRefreshTime(new Date().toLocaleString());
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
        // Nothing more is ever loaded; this only closes the footer and stamps the time.
        ToastUtil.showToast(DayListActivity.this, "没有数据了", Toast.LENGTH_LONG);
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime(new Date().toLocaleString());
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    // 两次按下返回键退出
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The first Back sets exitPressed, shows a hint and schedules a reset after 2000 ms; a
        // second Back within that window finishes the activity and ends the process with
        // System.exit.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!exitPressed) {
                exitPressed = true;
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        exitPressed = false;
                    }
                }, 2 * 1000);
            } else {
                this.finish();
                System.exit(0);
            }

        }
        // false is returned for every key, Back included, and the superclass is not called.
        return false;
    }


}
