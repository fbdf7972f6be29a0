/*
 * Shows a month calendar of the teacher's simulate sessions and the sessions of a chosen day.
 * onCreateView binds views, limits the calendar range, then posts m=simulate; the reply fills
 * dayStatus with one entry per listed day, decorates the calendar and selects today. If today has
 * an entry, it then posts m=simulate_list for that day. Each date tap repeats that per-day check
 * through onDateSelected, which either loads that day's list into courseList or clears it. Adding
 * a session (SetmoniActivity) and editing one (UpdatemoniActivity) both use request code 0, and an
 * ok result reloads the month.
 */
package com.talnetra.luoyang.tianxia.teacherapp.tabs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.talnetra.luoyang.tianxia.teacherapp.adapter.PurchaseStatusAdapter;
import com.talnetra.luoyang.tianxia.teacherapp.base.ToastUtil;
import com.talnetra.luoyang.tianxia.teacherapp.calendar.decorator.AllDaysDecorator;
import com.talnetra.luoyang.tianxia.teacherapp.calendar.decorator.AppointDayDecorator;
import com.talnetra.luoyang.tianxia.teacherapp.calendar.decorator.FullDayDecorator;
import com.talnetra.luoyang.tianxia.teacherapp.calendar.decorator.RangeDecorator;
import com.talnetra.luoyang.tianxia.teacherapp.model.TeacherInfo;
import com.talnetra.luoyang.tianxia.teacherapp.net.DateUtils2;
import com.talnetra.luoyang.tianxia.teacherapp.teacherclass.SetmoniActivity;
import com.talnetra.luoyang.tianxia.teacherapp.teacherclass.UpdatemoniActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleFragment2 extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, OnDateSelectedListener {

    View rootView;
    MaterialCalendarView calendarView;
    TextView headerText;
    TextView dateText;
    ListView courseList;
    LinearLayout todayLayout;
    Button setClassButton;
    HashMap<String, String> dayItem;
    ArrayList<HashMap<String, String>> dayItems;
    TeacherInfo course;
    ArrayList<TeacherInfo> courses;
    RelativeLayout loadingView;
    LinearLayout calendarLayout;
    /**
     * Date last loaded, as yyyy-MM-dd text; it is sent as the date parameter of the day request
     * and passed on as classDate when a session is opened for editing.
     */
    String selectedDate = null;
    /**
     * Keys are the milliseconds DateUtils2.parseDayMillis gives for each listed day, and values
     * are true when seats remain. The same map is handed to two decorators and read by both date
     * lookups.
     */
    HashMap<Long, Boolean> dayStatus = new HashMap<Long, Boolean>();
    private PurchaseStatusAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //instantiate the layout to a view: rootView
        rootView = inflater.inflate(R.layout.fragment_shequ3, container, false);
        //inject views
        bindViews();
        //init the calendar view
        setupCalendar();
        //add all the listeners
        bindListeners();
        //load the status of days
        loadMonthStatus();
        // The month request finishes later in its callback, so the view is returned while the
        // loading view is still showing.
        return rootView;
    }

    /**
     * void bindViews()
     * <p/>
     * <p/>
     * 初始化变量：
     * <p/>
     * 1. calendarLayout  整个的日期日历的LinearLayout View
     * 2. loadingView     一个动画，就是加载的时候，显示一个动画，不加载的时候不显示
     * 3. todayLayout     选中日期有课程时显示的布局
     * 4. calendarView    整个的日历控件
     * 5. setClassButton  添加课程按钮，点击之后执行 SetmoniActivity
     * 6. courseList      ListView课程，显示选中日期的课程
     * 7. dateText        显示选中的日期
     */
    public void bindViews() {

        calendarLayout = (LinearLayout) rootView.findViewById(R.id.layout_richeng);
        loadingView = (RelativeLayout) rootView.findViewById(R.id.denglvDonghua);
        todayLayout = (LinearLayout) rootView.findViewById(R.id.jinri);
        calendarView = (MaterialCalendarView) rootView.findViewById(R.id.popupwindow_calendar);
        setClassButton = (Button) rootView.findViewById(R.id.btn_setclass);
        courseList = (ListView) rootView.findViewById(R.id.jiaoliankechengList);
        dateText = (TextView) rootView.findViewById(R.id.jintianjihao);
    }


    /**
     * bindListeners()
     * 添加课程按钮设置监听
     * 日历控件设置监听
     */
    public void bindListeners() {
        setClassButton.setOnClickListener(this);
        calendarView.setOnDateChangedListener(this);

    }


    /**
     * setupCalendar()
     * 初始化日历
     * 最小时间设置
     * 最大时间设置
     * 日历框的形状设置
     */
    private void setupCalendar() {
        Calendar max = Calendar.getInstance();
        // Moves max to the last day of the current month before extra days are added: in a 30-day
        // month it lands on day 30, and with 7 extra days it would end on day 7 of the next month.
        max.set(Calendar.DAY_OF_MONTH, Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH));
        max.add(Calendar.DAY_OF_MONTH, DateUtils2.getExtraDays());
        // The edit is only applied on commit; the minimum comes from DateUtils2 and the display
        // mode shows whole months.
        calendarView.state().edit().setMinimumDate(DateUtils2.getMinDate()).setMaximumDate(max).setCalendarDisplayMode(CalendarMode.MONTHS).commit();//日历框的形状（周/月）
        calendarView.setDynamicHeightEnabled(true);
        calendarView.setShowOtherDates(4);
        // yyyy and MM give a four-digit year and a two-digit month, with the remaining characters
        // kept as literal title text.
        calendarView.setTitleFormatter(new DateFormatTitleFormatter(new SimpleDateFormat("yyyy 年 MM 月")));
        calendarView.setSelectionMode(MaterialCalendarView.SELECTION_MODE_SINGLE);//可选模式
    }


    /**
     * loadMonthStatus()
     * 显示加载动画，请求有模拟课程的日期列表 (m=simulate)。
     * 总人数大于实际人数的日期标记为 true，其余为 false。
     * 然后给日历添加装饰，选中今天并加载当天的课程。
     */
    public void loadMonthStatus() {
        // The loading view and the disabled calendar layout stay until the reply arrives; the
        // success, JSON-error and failure paths each turn them back.
        loadingView.setVisibility(View.VISIBLE);
        calendarLayout.setEnabled(false);
        // ident_code comes from the LoginL preferences and falls back to an empty string when none
        // is stored.
        SharedPreferences shf = getActivity().getSharedPreferences("LoginL", Context.MODE_PRIVATE);
        String code = shf.getString("ident_code", "");
        // nextInt(999999) yields a value from 0 to 999998, sent as text in rndstring with every
        // request.
        String rnd = new Random().nextInt(999999) + "";
        RequestParams params = new RequestParams();
        params.addBodyParameter("m", "simulate");
        params.addBodyParameter("rndstring", rnd);
        params.addBodyParameter("ident_code", code);
        Log.i("onSuccess: ", "....");
        HttpUtils client = new HttpUtils();
        client.send(HttpRequest.HttpMethod.POST, "https://www.school-api.example/api/teacher/index.php", params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String s = responseInfo.result;
                // Loading state is restored before parsing, so a reply that later fails to parse
                // still leaves the calendar usable.
                loadingView.setVisibility(View.GONE);
                calendarLayout.setEnabled(true);
                Log.e("onSuccess: ", s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    JSONArray list = jsonObject.getJSONArray("list");
                    dayItems = new ArrayList<>();
                    dayStatus.clear();
                    for (int i = 0; i < list.length(); i++) {
                        dayItem = new HashMap<>();
                        JSONObject dayData = list.getJSONObject(i);
                        dayItem.put("day", dayData.getString("day"));
                        // Both counts arrive as strings and are parsed to ints before the
                        // comparison below.
                        int realNum = Integer.parseInt(dayData.getString("real_num"));
                        int totalNum = Integer.parseInt(dayData.getString("total_num"));
                        // Only days in the server list get an entry. The value is true when
                        // total_num exceeds real_num: total 5 and real 3 gives true, while total 5
                        // and real 5 gives false. Entries from an earlier load are cleared above
                        // (a day whose last session was deleted loses its mark), and a repeated
                        // day keeps the last value read.
                        dayStatus.put(DateUtils2.parseDayMillis(dayData.getString("day")), totalNum > realNum);
                    }
                    // The decorators are built after the loop, with dayStatus already filled for
                    // this load.
                    calendarView.addDecorators(new AllDaysDecorator(getActivity()),
                            new RangeDecorator(getActivity()),
                            new FullDayDecorator(getActivity(), dayStatus),
                            new AppointDayDecorator(getActivity(), dayStatus));

                    //set current selected date & load classes
                    calendarView.setSelected(true);
                    // Selecting today in code is followed by an explicit loadSelectedDayIfMarked
                    // call, which loads today's sessions when today has an entry.
                    calendarView.setSelectedDate(Calendar.getInstance().getTime());
                    loadSelectedDayIfMarked();

                } catch (JSONException e) {
                    loadingView.setVisibility(View.GONE);
                    calendarLayout.setEnabled(true);
                    Log.i("onSuccess: ", "catch");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                loadingView.setVisibility(View.GONE);
                calendarLayout.setEnabled(true);
                Log.i("onSuccess: ", "onFailure");
            }
        });

    }

    /**
     * Needs dayStatus to be filled, and sets selectedDate before loadCourses because that request
     * sends it.
     */
    private void loadSelectedDayIfMarked() {
        // A day counts as marked whenever the map has an entry, whether its value is true or
        // false. The lookup only hits when DateUtils2.parseDayMillis produced exactly the same
        // milliseconds as the selected date.
        if (dayStatus.get(calendarView.getSelectedDate().getDate().getTime()) != null) {
            selectedDate = getSelectedDateText(calendarView);
            loadCourses();
        }
    }

    /**
     * 加载选中日期的课程信息。
     */
    public void loadCourses() {
        // Posts m=simulate_list for selectedDate and, on reply, rebuilds courses, the adapter and
        // the list height. The caller shows the loading view, and each reply path here hides it
        // again.
        SharedPreferences shf = getActivity().getSharedPreferences("LoginL", Context.MODE_PRIVATE);
        String code = shf.getString("ident_code", "");
        String rnd = new Random().nextInt(999999) + "";
        RequestParams params = new RequestParams();
        params.addBodyParameter("m", "simulate_list");
        params.addBodyParameter("rndstring", rnd);
        params.addBodyParameter("date", selectedDate);
        params.addBodyParameter("ident_code", code);
        HttpUtils client = new HttpUtils();
        client.send(HttpRequest.HttpMethod.POST, "https://www.school-api.example/api/teacher/index.php", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {


                String str = responseInfo.result;
                Log.e("每天的课程", str);
                try {
                    // courses is replaced before parsing; the item click handler reads this field,
                    // so it works on the list from the latest reply.
                    courses = new ArrayList<TeacherInfo>();
                    JSONObject jsonObject = new JSONObject(str);
                    JSONArray list = jsonObject.getJSONArray("list");
                    for (int i = 0; i < list.length(); i++) {
                        course = new TeacherInfo();
                        JSONObject item = list.getJSONObject(i);
                        // The TeacherInfo setters carry session fields: subject holds id, phone
                        // the start time, email the end time, address num and avatar book_num. The
                        // click handler reads them back through the matching getters.
                        course.setSubject(item.getString("id"));
                        course.setPhone(item.getString("start_time"));
                        course.setEmail(item.getString("end_time"));
                        course.setAddress(item.getString("num"));
                        course.setAvatar(item.getString("book_num"));
                        courses.add(course);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The adapter is rebuilt on every response. If parsing stops partway, it shows
                // whatever items were read before the error (none when the body is no JSON object).
                adapter = new PurchaseStatusAdapter(getActivity(), courses, new PurchaseStatusAdapter.ActionCallback() {
                    @Override
                    public void onItemClick(View view) {
                        // The clicked view's tag must be an Integer position into courses; it
                        // picks the session whose id, times and num are passed to the edit screen.
                        int pos = (Integer) view.getTag();
                        String classId = courses.get(pos).getSubject();
                        String classDate = selectedDate;
                        String startTime = courses.get(pos).getPhone();
                        String endTime = courses.get(pos).getEmail();
                        String num = courses.get(pos).getAddress();
                        Intent intent = new Intent(getActivity(), UpdatemoniActivity.class);
                        intent.putExtra("classId", classId);
                        intent.putExtra("classDate", classDate);
                        intent.putExtra("startTime", startTime);
                        intent.putExtra("endTime", endTime);
                        intent.putExtra("num", num);
                        // Request code 0 is shared with the add button, so both results are
                        // handled in the same case of onActivityResult.
                        startActivityForResult(intent, 0);
                    }
                });
                courseList.setAdapter(adapter);
                // Runs after setAdapter because setListViewHeight measures rows through
                // listView.getAdapter().
                setListViewHeight(courseList);
                // An empty reply hides the day panel and shows a toast; otherwise the date label
                // is set and the panel shown. Both branches end the loading state.
                if (courses.size() == 0) {
                    loadingView.setVisibility(View.GONE);
                    calendarLayout.setEnabled(true);
                    todayLayout.setVisibility(View.GONE);
                    ToastUtil.showToast(getActivity(), "今天没有设置课程!", Toast.LENGTH_SHORT);
                } else {
                    loadingView.setVisibility(View.GONE);
                    calendarLayout.setEnabled(true);
                    dateText.setText("日期:" + selectedDate);
                    todayLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // On failure the previous list and panel stay as they were; only the loading state
                // ends.
                calendarLayout.setEnabled(true);
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    /******
     * 动态设置ListView的高度
     *
     * @param listView
     */
    public void setListViewHeight(ListView listView) {

        // Sums each row's measured height plus one divider between each pair of rows, so the list
        // shows every row without scrolling inside its parent. For 3 rows of 120 px and a 2 px
        // divider the height is 360 + 2 × 2 = 364; with no rows it comes out as minus one divider
        // height.
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {
            int totalHeight = 0;
            int itemNum = listAdapter.getCount();
            for (int i = 0; i < itemNum; i++) {
                // Passing null as convertView makes the adapter build a fresh row view for
                // measuring.
                View listItem = listAdapter.getView(i, null, listView);
                // A spec of 0 is MeasureSpec.UNSPECIFIED with size 0, so each row reports the
                // height it wants.
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
            listView.setLayoutParams(params);
        }
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // Hides the root view with GONE while the menu is invisible; the null check covers calls
        // made before the view exists.
        if (this.getView() != null)
            this.getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 0 comes from both the add button and the edit screen.
        switch (requestCode) {

            case 0:
                // Only an "ok" extra reloads the month, and "back" leaves everything as it is.
                if (resultCode == Activity.RESULT_OK) {
                    String flag = data.getStringExtra("aaa");

                    if (flag.equals("back")) {

                    } else if (flag.equals("ok")) {
                        loadMonthStatus();
                    }
                }
                break;
            default:
                break;
        }

    }


    @Override
    public void onClick(View view) {

        // Only setClassButton is registered with this listener, so the view is not checked.
        Intent intent = new Intent(getActivity(), SetmoniActivity.class);
        startActivityForResult(intent, 0);
    }


    /**
     * 选中日期时，如果该日期有标记就加载当天的课程，否则清空课程列表
     *
     * @param widget
     * @param date
     * @param selected
     */

    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
        // Same entry lookup as loadSelectedDayIfMarked, keyed on the widget's selected date rather
        // than the date argument.
        if (dayStatus.get(widget.getSelectedDate().getDate().getTime()) != null) {

            selectedDate = getSelectedDateText(widget);
            loadCourses();
            // The loading state is set after the request is sent; the reply, handled later, clears
            // it.
            loadingView.setVisibility(View.VISIBLE);
            calendarLayout.setEnabled(false);
        } else {
            // Before any day list has been loaded, courses and adapter are still null, so
            // selecting an unmarked day then changes nothing. Afterwards the list is emptied, the
            // day panel hidden and a toast shown.
            if (courses != null && adapter != null) {
                courses.clear();
                adapter.notifyDataSetChanged();
                loadingView.setVisibility(View.GONE);
                calendarLayout.setEnabled(true);
                todayLayout.setVisibility(View.GONE);
                ToastUtil.showToast(getActivity(), "今天没有设置课程!", Toast.LENGTH_SHORT);

            }
        }
    }

    private String getSelectedDateText(@NonNull MaterialCalendarView widget) {


        // Delegates to formatDate, so the sent date and the shown date label share one format.
        return formatDate(widget);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    private String formatDate(@NonNull MaterialCalendarView widget) {
        // Zero-padded yyyy-MM-dd: the ninth day of the third month gives month 03 and day 09 after
        // the four-digit year.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(widget.getSelectedDate().getDate().getTime());
    }

}
