/*
 * Shows a teacher's class schedule as a month calendar with a list of the classes on the chosen
 * day. onCreateView binds the views, sets the calendar's range and title, registers listeners,
 * then posts a month request. That response fills dateStatus, adds the calendar decorators,
 * selects today and, when today has an entry, posts a second request for that day's classes. Both
 * requests send the stored login token, show the loading overlay and disable the calendar layout
 * until a callback returns. Returning from the set-class or update-class screen with "ok" reloads
 * the month.
 */
package com.talnetra.luoyang.tianxia.teacherapp.tabs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.CalendarMode;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.format.DateFormatTitleFormatter;
import com.talnetra.luoyang.tianxia.teacherapp.R;
import com.talnetra.luoyang.tianxia.teacherapp.adapter.CourseAdapter;
import com.talnetra.luoyang.tianxia.teacherapp.base.ToastUtil;
import com.talnetra.luoyang.tianxia.teacherapp.calendar.decorator.AllDaysDecorator;
import com.talnetra.luoyang.tianxia.teacherapp.calendar.decorator.AppointDayDecorator;
import com.talnetra.luoyang.tianxia.teacherapp.calendar.decorator.FullDayDecorator;
import com.talnetra.luoyang.tianxia.teacherapp.calendar.decorator.RangeDecorator;
import com.talnetra.luoyang.tianxia.teacherapp.model.TeacherInfo;
import com.talnetra.luoyang.tianxia.teacherapp.net.DateUtils2;
import com.talnetra.luoyang.tianxia.teacherapp.teacherclass.SetclassActivity;
import com.talnetra.luoyang.tianxia.teacherapp.teacherclass.UpdateclassActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own set-class button and the calendar's date selection; list row clicks come through
 * the adapter's callback instead, so onItemClick stays empty.
 */
public class ScheduleFragment extends Fragment implements View.OnClickListener,  AdapterView.OnItemClickListener,   OnDateSelectedListener {
    //布局相关
    View rootView ;
    /**
     * Overlay shown while a request is pending; each callback of both requests hides it again and
     * re-enables calendarLayout.
     */
    RelativeLayout loadingLayout ;
    LinearLayout calendarLayout ;
    MaterialCalendarView calendarView ;
    ListView classList ;
    Button setClassButton ;
    LinearLayout todayLayout ;
    TextView dateText ;

    /**
     * classItem is reused as the row being parsed; classItems holds the rows of selectedDate and
     * is replaced on each day response. The adapter's click callback indexes into it by row
     * position.
     */
    TeacherInfo classItem;
    ArrayList<TeacherInfo> classItems ;
    /**
     * The selected day as a "yyyy-MM-dd" string, set just before loadDayClasses. It is sent as
     * "date", shown in dateText and passed to UpdateclassActivity.
     */
    String selectedDate = null ;

    /**
     * Rebuilt on every month response, one map per list entry, holding only that entry's "day"
     * string.
     */
    HashMap<String, String> dayItem ;
    ArrayList<HashMap<String, String>> dayItems;
    // day in millis -> total_num > real_num for that day
    HashMap<Long, Boolean> dateStatus = new HashMap<>();
    private CourseAdapter classAdapter ;

    TextView headerText ;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and the framework adds it to
        // the container.
        rootView = inflater.inflate(R.layout.fragment_shequ, container, false);

        // The order matters: setupCalendar and initListeners use fields set by initViews, and
        // loadMonthData needs loadingLayout and calendarLayout already bound.
        initViews();
        setupCalendar();
        initListeners();
        loadMonthData();
        return rootView;
    }

    public void initViews(){
        calendarLayout = (LinearLayout) rootView.findViewById(R.id.layout_richeng);
        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.denglvDonghua);
        todayLayout = (LinearLayout) rootView.findViewById(R.id.jinri);
        calendarView = (MaterialCalendarView) rootView.findViewById(R.id.popupwindow_calendar);
        setClassButton = (Button)rootView.findViewById(R.id.btn_setclass);
        classList = (ListView)rootView.findViewById(R.id.jiaoliankechengList);
        dateText = (TextView)rootView.findViewById(R.id.jintianjihao);
    }

    public void initListeners(){
        setClassButton.setOnClickListener(this);
        calendarView.setOnDateChangedListener(this);
    }

    //日历的一些有关设置
    private void setupCalendar() {

        // The last allowed day is the last day of the current month moved forward by
        // DateUtils2.getExtraDays() days. For a 31-day month that starts from the 31st, so a
        // positive extra count pushes the limit into the next month.
        Calendar maxDate = Calendar.getInstance() ;
        maxDate.set(Calendar.DAY_OF_MONTH, Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH));
        maxDate.add(Calendar.DAY_OF_MONTH, DateUtils2.getExtraDays() );
        calendarView.state().edit().setMinimumDate(DateUtils2.getMinDate()).setMaximumDate(maxDate).setCalendarDisplayMode(CalendarMode.MONTHS).commit();
        calendarView.setDynamicHeightEnabled(true);
        calendarView.setShowOtherDates(4);
        // The title shows the four-digit year and two-digit month around the characters for year
        // and month.
        calendarView.setTitleFormatter(new DateFormatTitleFormatter(new SimpleDateFormat("yyyy 年 MM 月")));
        calendarView.setSelectionMode(MaterialCalendarView.SELECTION_MODE_SINGLE);
    }

    public void loadMonthData(){
        loadingLayout.setVisibility(View.VISIBLE);
        calendarLayout.setEnabled(false);

        // The login token is read from the "LoginL" preferences under "ident_code", falling back
        // to an empty string, and is sent as a body parameter.
        final String token = getActivity().getSharedPreferences("LoginL",Context.MODE_PRIVATE).getString("ident_code","");
        // A fresh number from 0 to 999998, as text, is sent as "rndstring" with each request.
        String temp = "" + (new Random()).nextInt(999999);

        RequestParams params = new RequestParams();
        params.addBodyParameter("m", "teacher");
        params.addBodyParameter("rndstring", temp);
        params.addBodyParameter("ident_code", token);

        HttpUtils http = new HttpUtils();
        String addrMonthData = "https://school-api.example/api/teacher/index.php";
        http.send(HttpRequest.HttpMethod.POST, addrMonthData, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> stringResponseInfo) {

                String jsonStr = stringResponseInfo.result;

                loadingLayout.setVisibility(View.GONE);
                calendarLayout.setEnabled(true);
                Log.i("onSuccess: ",jsonStr);

                try {

                    JSONObject jsonObj = new JSONObject(jsonStr);
                    // getJSONArray throws when "list" is missing, which jumps to the catch before
                    // dateStatus is cleared. In that case the previous day marks and decorators
                    // stay as they were.
                    JSONArray jsonArr = jsonObj.getJSONArray("list");

                    dayItems = new ArrayList<HashMap<String,String>>();
                    dateStatus.clear();

                    for (int i = 0; i < jsonArr.length(); i++) {
                        dayItem = new HashMap<>();
                        JSONObject ob = jsonArr.getJSONObject(i);
                        dayItem.put("day", ob.getString("day"));
                        int realNum = Integer.parseInt(ob.getString("real_num"));
                        int totalNum = Integer.parseInt(ob.getString("total_num")) ;
                        // true means total_num is above real_num for that day, false means the two
                        // are equal or real_num is higher. Either value marks the day as having
                        // classes; only a missing key means none. The map is cleared first, so a
                        // day whose last class was deleted is no longer marked.
                        dateStatus.put(DateUtils2.parseDayMillis(ob.getString("day")),     totalNum>realNum );
                    }

                    // FullDayDecorator and AppointDayDecorator both get this same dateStatus map
                    // instance, filled just above.
                    calendarView.addDecorators(
                            new AllDaysDecorator(getActivity()),
                            new RangeDecorator(getActivity()) ,
                            new FullDayDecorator(getActivity(), dateStatus),
                            new AppointDayDecorator(getActivity(), dateStatus) );
                    calendarView.setSelected(true);
                    // Today is selected in code, and checkSelectedDate is then called directly so
                    // that today's classes load once the month marks exist.
                    calendarView.setSelectedDate(Calendar.getInstance().getTime());
                    checkSelectedDate();

                } catch (JSONException e) {
                    loadingLayout.setVisibility(View.GONE);
                    calendarLayout.setEnabled(true);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                loadingLayout.setVisibility(View.GONE);
                calendarLayout.setEnabled(true);
            }
        });
    }

    private void checkSelectedDate(){

        // The selected day's millis are looked up in dateStatus. Any entry, true or false,
        // triggers the day request. With no entry, nothing is loaded and the list keeps whatever
        // it showed before.
        if(dateStatus.get(calendarView.getSelectedDate().getDate().getTime())!=null){
            selectedDate = getSelectedDateString(calendarView);
            loadDayClasses();
        }
    }

    public void loadDayClasses(){
        final String token = getActivity().getSharedPreferences("LoginL",Context.MODE_PRIVATE).getString("ident_code","") ;
        String temp = ""+ (new Random()).nextInt(999999) ;
        RequestParams params = new RequestParams();
        // Same endpoint as the month request; "m" selects the day class list and "date" carries
        // selectedDate.
        params.addBodyParameter("m", "class_list");
        params.addBodyParameter("rndstring",temp);
        params.addBodyParameter("date", selectedDate);
        params.addBodyParameter("ident_code", token);
        HttpUtils http = new HttpUtils();
        String addrDayClasses = "https://school-api.example/api/teacher/index.php";
        http.send(HttpRequest.HttpMethod.POST,addrDayClasses, params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                        String json = stringResponseInfo.result;
                        Log.i("每天的课程",json);
                        try {
                            // The list is replaced before the response is parsed, so a body that is
                            // no JSON object leaves it empty. A JSONException inside the loop keeps
                            // the items parsed so far, and the adapter is still built from them.
                            classItems = new ArrayList<TeacherInfo>();
                            JSONObject jsonObj = new JSONObject(json);
                            JSONArray jsonArray = jsonObj.getJSONArray("list");
                            for (int i=0 ;i<jsonArray.length();i++){
                                classItem = new TeacherInfo();
                                JSONObject ob = jsonArray.getJSONObject(i);
                                classItem.setClassId(ob.getString("id"));
                                classItem.setStartTime(ob.getString("start_time"));
                                classItem.setEndTime(ob.getString("end_time"));
                                classItem.setNum(ob.getString("num"));
                                classItem.setBookNum(ob.getString("book_num"));

                                // Only the "pic" of each student is kept, in an array sized to the
                                // student count, so a class with no students gets an empty array.
                                JSONArray temps = ob.getJSONArray("student");
                                String[] pictures = new String[temps.length()];
                                for (int j=0 ;j<temps.length();j++){
                                    JSONObject temp = temps.getJSONObject(j);
                                    String item = temp.getString("pic");
                                    pictures[j] = item;
                                }
                                classItem.setStudentPics(pictures);
                                classItems.add(classItem);
                            }
                            } catch (JSONException e) {
                                    e.printStackTrace();
                            }
//                        更新适配器显示当天课程
                            classAdapter = new CourseAdapter(getActivity(), classItems, new CourseAdapter.ItemClickCallback() {
                                @Override
                                public void onItemClick(View v) {
                                    // The clicked view's tag is read as the row index into
                                    // classItems; the cast fails if the tag is not an Integer.
                                    int p=(Integer)v.getTag();

                                    String classId = classItems.get(p).getClassId();
                                    String classDate = selectedDate;
                                    String startTime = classItems.get(p).getStartTime();
                                    String endTime = classItems.get(p).getEndTime();
                                    String nums = classItems.get(p).getNum();

                                    // Opens the update screen with the class's id, day, times and
                                    // "num". Request code 0 is shared with the set-class button,
                                    // so onActivityResult handles both the same way.
                                    Intent intent = new Intent(getActivity(),UpdateclassActivity.class);
                                    intent.putExtra("classId",classId);
                                    intent.putExtra("classDate",classDate);
                                    intent.putExtra("startTime",startTime);
                                    intent.putExtra("endTime",endTime);
                                    intent.putExtra("num",nums);
                                    startActivityForResult(intent,0);
                                }
                            });
                            // The adapter is set first because setListViewHeight reads it from the
                            // list view.
                            classList.setAdapter(classAdapter);
                            setListViewHeight(classList);
//                        是否需要显示提示字样
                            if(classItems.size()==0){
                                loadingLayout.setVisibility(View.GONE);
                                calendarLayout.setEnabled(true);
                                todayLayout.setVisibility(View.GONE);
                                ToastUtil.showToast(getActivity(),"今天没有设置课程!",Toast.LENGTH_SHORT);
                            }else{
                                //                            设置完毕恢复可点击,隐藏动画
                                loadingLayout.setVisibility(View.GONE);
                                calendarLayout.setEnabled(true);
                                dateText.setText("日期:"+selectedDate);
                                todayLayout.setVisibility(View.VISIBLE);
                            }
                        }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        //                            设置完毕恢复可点击,隐藏动画
                            calendarLayout.setEnabled(true);
                            loadingLayout.setVisibility(View.GONE);
                        }
                });
    }

    // sizes the list view to the full height of all its items
    public void setListViewHeight(ListView listView) {
        // Without an adapter there is nothing to measure, so the current height is kept.
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            View listItem = listAdapter.getView(i, null, listView);
            // Passing 0 for both specs means UNSPECIFIED mode, so each row reports its natural
            // height rather than one limited by the list.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight(); //item的高度累加
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // One divider sits between each pair of rows. For example, three rows of 100 px each with
        // a 2 px divider give 300 + 2 × 2 = 304 px.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // When the host marks this fragment as not menu-visible, as a FragmentPagerAdapter does
        // for pages that are not current, the whole view is hidden. The check guards calls made
        // before onCreateView.
        if (this.getView() != null)
            this.getView().setVisibility(menuVisible? View.VISIBLE:View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0 with RESULT_OK is handled. The "aaa" extra "ok" reloads the month so
        // new or changed classes appear. "back", or any other value, leaves the screen unchanged.
        if(requestCode == 0 && resultCode == Activity.RESULT_OK){
            String flag = data.getStringExtra("aaa");
            if(flag.equals("back")){
            }else if(flag.equals("ok")){
                loadMonthData();
            }
        }
    }

    @Override
    public void onClick(View view) {
//        点击设置课程按钮
        Intent intent = new Intent(getActivity(), SetclassActivity.class);
        // Sends the selected day in millis, or the current time when the calendar view or its
        // selected day (none until the month data has loaded) is missing.
        intent.putExtra("sel_current_time", (calendarView == null || calendarView.getSelectedDate() == null ? System.currentTimeMillis() : calendarView.getSelectedDate().getDate().getTime()));
        // Request code 0, so a result from SetclassActivity goes through the same reload path as
        // the update screen.
        startActivityForResult(intent, 0);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
    }

    @Override
    public void onDateSelected(@NonNull MaterialCalendarView materialCalendarView, @NonNull CalendarDay calendarDay, boolean selected) {

        // The lookup uses the widget's current selection rather than the calendarDay argument, and
        // matches checkSelectedDate. The overlay is shown after the call, which is fine because
        // the request is asynchronous.
        if (dateStatus.get(materialCalendarView.getSelectedDate().getDate().getTime()) != null) {
            selectedDate = getSelectedDateString(materialCalendarView);
            loadDayClasses();
            loadingLayout.setVisibility(View.VISIBLE);
            calendarLayout.setEnabled(false);
        } else if (classItems != null && classAdapter != null) {
            // The list is cleared in place so that the existing adapter, which holds this list,
            // shows no rows after notifyDataSetChanged.
            classItems.clear();
            classAdapter.notifyDataSetChanged();

            loadingLayout.setVisibility(View.GONE);
            calendarLayout.setEnabled(true);
            todayLayout.setVisibility(View.GONE);
            ToastUtil.showToast(getActivity(),"今天没有设置课程!",Toast.LENGTH_SHORT);
        }
    }

    /**
     * Uses the widget's current selection, which must not be null; both callers reach it only
     * after a dateStatus lookup on that same selection.
     */
    private String getSelectedDateString(@NonNull MaterialCalendarView widget) {
        return formatDate(widget);
    }

    private String formatDate(@NonNull MaterialCalendarView widget) {
        String fmt = "yyyy-MM-dd";
        // Formats in the device's default time zone with a zero-padded month and day, so the ninth
        // day of the third month ends in "-03-09". This matches the "date" parameter of the day
        // request.
        SimpleDateFormat sdf = new SimpleDateFormat(fmt);
        return sdf.format(widget.getSelectedDate().getDate().getTime());
    }
}
