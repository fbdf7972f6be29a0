/*
 * Shows a teacher's students in a pull-to-refresh list, lets the teacher tick students, and books
 * an exam for the ticked ones. onCreate reads the saved ident_code and wires the listeners. If a
 * code exists, it calls loadData, which posts a my_student request for the current page and fills
 * students and the adapter. Row ticks are stored by index in AppointmentAdapter's static
 * checked-state map, which the select-all box and the OK button read and write. OK joins the
 * ticked stid values, posts book_exam, and reloads when the reply reports success; firstLoad, page
 * and loadDataStyle decide whether a reply replaces the list or appends to it.
 */
package com.talnetra.luoyang.tianxia.teacherapp.yuyue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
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
import com.talnetra.luoyang.tianxia.teacherapp.adapter.AppointmentAdapter;
import com.talnetra.luoyang.tianxia.teacherapp.base.ToastUtil;
import com.talnetra.luoyang.tianxia.teacherapp.model.LessonInfo;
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

/**
 * Implements XListViewListener so the list's pull gestures call onRefresh and onLoadMore; the
 * scroll listener methods are empty.
 */
public class YuyueListActivity extends Activity implements AbsListView.OnScrollListener, XListView.XListViewListener {
    XListView lvStudents;
    AppointmentAdapter appointmentAdapter;
    CheckBox checkBox;
    ImageView donghua_img;
    private static final int MODE_LOAD_MORE=1;
    private static final int MODE_REFRESH=2;
    /**
     * Static, so the double-back window is shared by all instances; the first back press sets it
     * and a Timer thread clears it 2 seconds later.
     */
    private static Boolean isExit = false;
    Handler handler;
    ArrayList<LessonInfo> students=new ArrayList<LessonInfo>();
    private boolean firstLoad = true;//表示是否是第一次加载页面
    /**
     * Set to MODE_REFRESH or MODE_LOAD_MORE just before the matching loadData call; -1 means
     * neither, which only matters once firstLoad is false.
     */
    private int loadDataStyle = -1;//放请求的方式
    /**
     * Sent as the page parameter; onRefresh resets it to 0 and onLoadMore increments it.
     */
    int page=0;//请求的第几页
    String ident_code;
    LessonInfo student1;
    RelativeLayout donghuaRelative;
    TextView meixuesheng;
    /**
     * Alternates on each select-all tap: true means the next tap ticks every row, false means it
     * clears them; the checkbox's own checked state is never read.
     */
    boolean ch=true;
    /**
     * Comma-joined stid values of the ticked rows, rebuilt from empty on each OK tap.
     */
    String zhid="";
    Button buttonOK;
    /**
     * Running count of ticked rows, adjusted by row taps and by select-all.
     */
    private int size;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_yuyuekaosi);
        loadIdentCode();
        initViews();
        setListener();
        // Without a saved code no request is made, the loading overlay is hidden and the list
        // stays empty.
        if (ident_code.equals("")){
            donghuaRelative.setVisibility(View.GONE);
        }else {
            loadData();
        }
    }

    public void initViews(){
        checkBox=(CheckBox) findViewById(R.id.allchecked);
        lvStudents=(XListView)findViewById(R.id.list_yuyuekaoshi);
        donghua_img=(ImageView) findViewById(R.id.donghua_img);
        meixuesheng=(TextView) findViewById(R.id.meixuesheng);
        donghuaRelative=(RelativeLayout) findViewById(R.id.donghuaRelative);
        buttonOK=(Button) findViewById(R.id.btn_yuyueok);
        new LoadingAnimator(donghua_img,YuyueListActivity.this);
    }

    public void setListener(){
        lvStudents.setPullLoadEnable(false);
        lvStudents.setXListViewListener(this);
        handler=new Handler();
        lvStudents.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's holder is read from the view's tag, so its checkbox can be toggled
                // directly.
                AppointmentAdapter.AppointmentViewHolder holder= (AppointmentAdapter.AppointmentViewHolder) view.getTag();
                holder.checkBox.toggle();
                // position is one ahead of the students index, so position 1 is stored under key
                // 0, the key that the OK button and select-all read for the first student.
                AppointmentAdapter.getCheckedStates().put(position - 1,
                        holder.checkBox.isChecked());// 将CheckBox的选中状况记录下来
                if (holder.checkBox.isChecked()){
                    size++;
                }else {
                    size--;
                }
            }
        });


        lvStudents.setOnScrollListener(this);

        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeAllCheck();
            }
        });

        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zhid = "";
                // Walks students by index and reads the checked state under the same index; for
                // example, rows 0 and 2 ticked with stid 11 and 13 give zhid "11,13".
                for (int i=0;i<students.size();i++){
                    if (AppointmentAdapter.getCheckedStates().get(i)){
                        if (zhid.equals("")){
                            zhid=students.get(i).getRemark();
                        }else {
                            zhid=zhid+","+students.get(i).getRemark();
                        }
                    }
                }
                if (zhid.equals("")){
                    ToastUtil.showToast(YuyueListActivity.this,"还没有勾选学生呢",Toast.LENGTH_SHORT);
                }else {
                    // rndstring is a random number from 0 to 999998 sent with each request, as
                    // loadData also does.
                    Random r = new Random();
                    int s = r.nextInt(999999);
                    RequestParams param = new RequestParams();
                    param.addBodyParameter("m", "book_exam");
                    param.addBodyParameter("rndstring", "" + s);
                    param.addBodyParameter("ident_code", ident_code);
                    param.addBodyParameter("stids", zhid);

                    HttpUtils http = new HttpUtils();
                    http.send(HttpRequest.HttpMethod.POST, "https://www.school-api.example/api/teacher/index.php", param, new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            String json=responseInfo.result;
                            try {
                                JSONObject jsonObject=new JSONObject(json);
                                String msg=jsonObject.getString("msg");
                                // Success is recognised only by this exact msg text; any other
                                // text is shown as a toast.
                                if (msg.equals("预约成功")){
                                    zhid = "";
                                    firstLoad = true;// 重新加载：替换列表并新建适配器(勾选状态清空)
                                    loadData();
                                    ToastUtil.showToast(YuyueListActivity.this,msg+",请等待审核",Toast.LENGTH_SHORT);
                                }else if (msg.equals("缺少必选参数")){
                                    ToastUtil.showToast(YuyueListActivity.this,"登录状态失效",Toast.LENGTH_SHORT);
                                }else {
                                    ToastUtil.showToast(YuyueListActivity.this,msg,Toast.LENGTH_SHORT);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            ToastUtil.showToast(YuyueListActivity.this,"网络错误！",Toast.LENGTH_SHORT);
                        }
                    });
                }
            }
        });
    }

    public void changeAllCheck(){
        if (ch) {
            for (int i = 0; i < students.size(); i++) {
                // 将所有项设置成选中状态
                AppointmentAdapter.getCheckedStates().put(i, true);
            }
            // Every row is now ticked, so the count equals the list size.
            size=students.size();
            refreshAdapter();
            ch = false;
        } else {
            for (int i = 0; i < students.size(); i++) {
                // Only rows currently ticked are cleared and counted down, so rows already
                // unticked are not subtracted twice.
                if (AppointmentAdapter.getCheckedStates().get(i)){
                    AppointmentAdapter.getCheckedStates().put(i, false);
                    size--;
                }
            }
            refreshAdapter();
            ch = true;
        }
    }

    /**
     * The adapter only exists after the first non-empty load, so taps before that update only the
     * shared map.
     */
    private void refreshAdapter() {//重新加载适配器
        if (appointmentAdapter != null) appointmentAdapter.notifyDataSetChanged();
    }

    /**
     * Posts my_student for the current page and applies the reply later in the callback; callers
     * set firstLoad, page and loadDataStyle first, and these decide how the rows are merged.
     */
    public void loadData(){
        Random r = new Random();
        int s = r.nextInt(999999);
        RequestParams param=new RequestParams();
        param.addBodyParameter("m", "my_student");
        param.addBodyParameter("rndstring",""+s);
        param.addBodyParameter("ident_code", ident_code);
        param.addBodyParameter("page",""+page);
        HttpUtils http=new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, "https://www.school-api.example/api/teacher/index.php", param, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json =responseInfo.result;
                // The loading overlay is hidden on every reply; a msg other than "请求成功" is shown
                // as a toast, but the list is still parsed either way.
                donghuaRelative.setVisibility(View.GONE);
                Log.e("phone", json);
                try {
                    JSONObject jsonObject=new JSONObject(json);
                    String msg = jsonObject.getString("msg");
                    if (msg.equals("请求成功")) {
                        donghuaRelative.setVisibility(View.GONE);
                    } else {
                        donghuaRelative.setVisibility(View.GONE);
                        ToastUtil.showToast(YuyueListActivity.this, msg, Toast.LENGTH_SHORT);
                    }
                    // A missing list key throws JSONException and leaves the list as it was; an
                    // empty array also changes nothing, and firstLoad keeps its value.
                    JSONArray jsonArray = jsonObject.getJSONArray("list");
                    if (jsonArray.length() > 0) {
                        // On a first load or refresh the new page replaces the old rows; otherwise
                        // rows are appended, so page 1 after page 0 leaves both pages' rows in the
                        // list.
                        if (firstLoad) students.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            student1 = new LessonInfo();
                            JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                            // Each row maps name, student_pic, status and stid onto LessonInfo's
                            // title, price, teacherName and remark; remark is what the OK button
                            // sends as stids.
                            student1.setTitle(jsonObject2.getString("name"));
                            student1.setPrice(jsonObject2.getString("student_pic"));
                            student1.setTeacherName(jsonObject2.getString("status"));
                            student1.setRemark(jsonObject2.getString("stid"));
                            students.add(student1);
                        }
                        if (students != null) {
                            if (students.size() == 0) {
                                lvStudents.setVisibility(View.VISIBLE);
                            } else {
                                meixuesheng.setVisibility(View.GONE);
                                // A first load builds a fresh adapter over students and clears the
                                // flag, so later load-more replies take the switch below.
                                if (firstLoad) {
                                    appointmentAdapter = new AppointmentAdapter(YuyueListActivity.this, students);
                                    lvStudents.setAdapter(appointmentAdapter);
                                    firstLoad = false;
                                } else {
                                    switch (loadDataStyle) {
                                        case MODE_LOAD_MORE:
                                            // The adapter holds the same students list, so a
                                            // notify is enough after appending.
                                            appointmentAdapter.notifyDataSetChanged();
                                            break;
                                        case MODE_REFRESH:
                                            lvStudents.setAdapter(appointmentAdapter);
                                            break;
                                    }
                                }
                            }
                        }
                    }

                }catch (JSONException e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                donghuaRelative.setVisibility(View.GONE);
                ToastUtil.showToast(YuyueListActivity.this,"网络错误！",Toast.LENGTH_SHORT);
            }
        });
    }

    public void loadIdentCode(){
        // ident_code is read from the private LoginL preferences; a missing entry gives an empty
        // string, which onCreate checks before loading.
        SharedPreferences sp = getSharedPreferences("LoginL",MODE_PRIVATE);
        ident_code=sp.getString("ident_code","");
    }

    private void onLoad() {
        // Stops both list indicators and stamps the time; callers run it right after starting
        // loadData, so the indicators stop when the request is sent rather than when the reply
        // arrives.
        lvStudents.stopRefresh();
        lvStudents.stopLoadMore();
        lvStudents.setRefreshTime(new Date().toLocaleString());
    }
    @Override
    public void onRefresh() {//下拉刷新
        // Runs after a 2-second delay on the handler created in setListener, which was built on
        // the main thread.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadDataStyle = MODE_REFRESH;
                firstLoad = true;// 重新加载：替换列表并新建适配器(勾选状态覆盖新的每一行)
                // Clearing students and notifying empties the visible list at once, before the
                // reply for page 0 comes back.
                students.clear();
                if (appointmentAdapter != null) appointmentAdapter.notifyDataSetChanged();
                page=0;
                loadData();

                onLoad();
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {//上拉加载更多
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadDataStyle = MODE_LOAD_MORE;
                // After a successful first load firstLoad is false, so this page's rows are
                // appended and the adapter notified.
                page++;
                loadData();
                onLoad();
            }
        }, 2000);
    }

    /**
     * Required by OnScrollListener, which setListener registers; no scroll handling is done.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back pressed twice within 2 seconds ends the app; the first press only shows a hint.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isExit) {
                isExit = true;
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT)
                        .show();
                Timer timer  = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        isExit = false;
                    }
                }, 2000);
            } else {
                // finish closes this screen, and System.exit(0) then ends the whole process.
                finish();
                System.exit(0);
            }
        }
        // false is returned for every key, including back, so the event is reported as not
        // handled.
        return false;

    }
}
