/*
 * Drives the teacher's schedule tab end to end under Robolectric against the test server: it logs
 * in, opens the tab, reads the calendar marks and the listed sessions, then uses the set and
 * update screens and checks both the toasts and the sessions the server stored. Each test runs
 * openTab or login first, because every helper that reads the tab works on main. Popups, dialogs
 * and toasts are read from the latest ones the shadows recorded. rows and day idle the main looper
 * so posted work lands before a read. Stored sessions are compared as describe strings of the form
 * date start-end price/old_price times1+times2.
 */
package com.talnetra.luoyang.tianxia.teacherapp.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.talnetra.luoyang.tianxia.teacherapp.AppTestBase;
import com.talnetra.luoyang.tianxia.teacherapp.MainActivity;
import com.talnetra.luoyang.tianxia.teacherapp.R;
import com.talnetra.luoyang.tianxia.teacherapp.teacherclass.SetmoniActivity;
import com.talnetra.luoyang.tianxia.teacherapp.teacherclass.UpdatemoniActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.sun.net.httpserver.HttpServer;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import server.Data;

/** The subject "3" schedule tab: calendar, a day's sessions, setting, updating and deleting sessions. */
public class SimulateScheduleTest extends AppTestBase {
	/**
	 * The logged-in main screen, set by openTab or login and read by rows, day, openSet,
	 * openUpdate and back.
	 */
	private MainActivity main;

	@Test
	public void calendarMarksSeededDaysAndListsTheDaysSessions() throws Exception {
		openTab();
		// The tab opens on today's date. The seeded morning has a stock of 12 laps with 10 sold,
		// leaving 2, and the afternoon has 12 with 6 sold, leaving 6.
		assertEquals("日期:" + date(0), text(main, R.id.jintianjihao));
		assertEquals(List.of("上午08:00-11:00购买情况", "已购买：", "10", "剩余：", "2", "修改",
				"下午14:00-17:00购买情况", "已购买：", "6", "剩余：", "6", "修改"), rows());
		((View) main.findViewById(R.id.jinri).getParent().getParent()).scrollTo(0, 10000);
		screenshot(main, "simulate-schedule");
		// The seeded sessions lie on yesterday, today and tomorrow, so only those three cells
		// carry a background.
		assertTrue(marked(-1) && marked(0) && marked(1));
		assertFalse(marked(2));
		// Tapping an empty day toasts and hides the day's list, so rows then reads as empty.
		assertEquals("今天没有设置课程!", toast(() -> day(2).performClick()));
		assertFalse(main.findViewById(R.id.jinri).isShown());
		day(1).performClick();
		// The rows for another day arrive asynchronously, hence waitFor rather than a direct
		// assert.
		waitFor(() -> rows().equals(List.of("上午08:00-10:00购买情况", "已购买：", "0", "剩余：", "8", "修改")));
	}

	@Test
	public void setSessionsWithThePopupsMarksAndListsThem() throws Exception {
		openTab();
		int before = server.sessions.size();
		SetmoniActivity set = openSet();
		pickDate(set, 5);
		assertEquals(cn(5), text(set, R.id.startdate));
		((SeekBar) set.findViewById(R.id.day_seekbar)).setProgress(2);
		pickTime(set, R.id.shangwu_starttime, 9, 0);
		// The lap stock follows the time span at 4 laps an hour: 09:00 to the default 12:00 gives
		// 12, 09:00-11:00 gives 8, and 15:00 to the default 18:00 gives 12.
		assertEquals("圈数库存为12圈", text(set, R.id.shangwu_quan));
		pickTime(set, R.id.shangwu_endtime, 11, 0);
		assertEquals("圈数库存为8圈", text(set, R.id.shangwu_quan));
		pickTime(set, R.id.xiawu_starttime, 15, 0);
		assertEquals("圈数库存为12圈", text(set, R.id.xiawu_quan));
		priceAndDiscount(set);
		screenshot(set, "simulate-set");
		set.findViewById(R.id.setmoni_work).performClick();
		waitFor(set::isFinishing);
		List<String> want = new ArrayList<>();
		// The server receives all three mornings before the three afternoons, so the expected list
		// is built period by period, each priced 35 from 40 with 6+1.
		for (String period : List.of("09:00-11:00", "15:00-18:00"))
			for (int d = 5; d <= 7; d++) want.add(date(d) + " " + period + " 35/40 6+1");
		assertEquals(want, added(before));
		// Captured before back so that the wait below can see a new adapter.
		Object shown = ((ListView) main.findViewById(R.id.jiaoliankechengList)).getAdapter();
		back(set);
		// the reload lists today anew; only then is a tap on another day not overtaken by it
		waitFor(() -> marked(5) && marked(6) && marked(7)
				&& ((ListView) main.findViewById(R.id.jiaoliankechengList)).getAdapter() != shown);
		day(6).performClick();
		waitFor(() -> rows().equals(List.of("上午09:00-11:00购买情况", "已购买：", "0", "剩余：", "8", "修改",
				"下午15:00-18:00购买情况", "已购买：", "0", "剩余：", "12", "修改")));
	}

	@Test
	public void updateOneAndDeleteOneChangeTheList() throws Exception {
		openTab();
		// Row 1 is today's afternoon session, which the server holds under id 32.
		UpdatemoniActivity up = openUpdate(1);
		assertEquals("32", up.getIntent().getStringExtra("classId"));
		assertEquals(List.of(cn(0), "14:00", "17:00", "圈数库存为12圈"), List.of(text(up, R.id.updatestartdate),
				text(up, R.id.updatestarttime), text(up, R.id.updateendtime), text(up, R.id.updateclassnum)));
		// Ending at 16:00 cuts 14:00-17:00 to 2 hours, so the stock drops from 12 to 8 laps and
		// the list later shows 8 minus the 6 sold, that is 2 remaining.
		pickTime(up, R.id.updateendtime, 16, 0);
		assertEquals("圈数库存为8圈", text(up, R.id.updateclassnum));
		priceAndDiscount(up);
		screenshot(up, "simulate-update");
		assertEquals("包车卡修改成功", toast(() -> up.findViewById(R.id.updateclass_ok).performClick()));
		assertEquals(date(0) + " 14:00-16:00 35/40 6+1", describe(session("32")));
		back(up);
		waitFor(() -> rows().containsAll(List.of("下午14:00-16:00购买情况", "2")));

		// Tomorrow's only session (id 34) has no buyers, so deleting it succeeds and the day loses
		// its mark once the tab reloads.
		day(1).performClick();
		waitFor(() -> rows().contains("上午08:00-10:00购买情况"));
		UpdatemoniActivity del = openUpdate(0);
		assertEquals("课程删除成功", toast(() -> confirmDelete(del)));
		// Deleting removes the session from the server list altogether, so the lookup finds
		// nothing.
		assertEquals(null, session("34"));
		back(del);
		waitFor(() -> !marked(1));
		assertEquals("今天没有设置课程!", toast(() -> day(1).performClick()));
	}

	@Test
	public void noDiscountSendsNoAmountsFromSetAndUpdate() {
		openTab();
		int before = server.sessions.size();
		SetmoniActivity set = openSet();
		pickDate(set, 5);
		priceAndDiscount(set);
		noDiscount(set);
		set.findViewById(R.id.setmoni_work).performClick();
		waitFor(set::isFinishing);
		assertFalse(added(before).isEmpty());
		for (String x : added(before)) assertTrue(x, x.endsWith(" 35/40 0+0"));
		UpdatemoniActivity up = openUpdate(0);
		priceAndDiscount(up);
		noDiscount(up);
		assertEquals("包车卡修改成功", toast(() -> up.findViewById(R.id.updateclass_ok).performClick()));
		// Row 0 is today's morning session, id 31.
		assertEquals(date(0) + " 08:00-11:00 35/40 0+0", describe(session("31")));
	}

	@Test
	public void restCombinationsAndFailedParts() {
		openTab();
		int before = server.sessions.size();
		SetmoniActivity set = openSet();
		// Both halves are put at rest, and the button then reads 工作. The save reports success
		// without adding a session, which the exact count of 25 below relies on.
		set.findViewById(R.id.btn_shangwu).performClick();
		set.findViewById(R.id.btn_xiawu).performClick();
		assertEquals("工作", text(set, R.id.btn_xiawu));
		assertEquals("设置成功", toast(() -> set.findViewById(R.id.setmoni_work).performClick()));
		back(set);

		// morning at rest: only the afternoon goes (and clashes with today's 14:00-17:00)
		SetmoniActivity pm = openSet();
		pm.findViewById(R.id.btn_shangwu).performClick();
		assertEquals("下午设置失败", toast(() -> pm.findViewById(R.id.setmoni_work).performClick()));
		// A failed part keeps the screen open.
		assertFalse(pm.isFinishing());

		// afternoon at rest: only the morning goes, over the seek bar's 24 days + the start day
		SetmoniActivity am = openSet();
		am.findViewById(R.id.btn_xiawu).performClick();
		// With no price or discount chosen, the sessions carry 25/30 and 0+0, and the morning
		// spans the default 08:00-12:00.
		pickDate(am, 2);
		((SeekBar) am.findViewById(R.id.day_seekbar)).setProgress(24);
		am.findViewById(R.id.setmoni_work).performClick();
		waitFor(am::isFinishing);
		List<String> got = added(before);
		// Progress 24 plus the start day gives 25 mornings, from day 2 through day 26.
		assertEquals(25, got.size());
		assertEquals(date(2) + " 08:00-12:00 25/30 0+0", got.get(0));
		assertEquals(date(26) + " 08:00-12:00 25/30 0+0", got.get(24));

		// both working: the morning clashes with today's 08:00-11:00
		SetmoniActivity both = openSet();
		// Left untouched, the form starts today at 08:00-12:00, which overlaps the seeded
		// 08:00-11:00.
		assertEquals("上午设置失败", toast(() -> both.findViewById(R.id.setmoni_work).performClick()));
		// the morning (today, the start date shown again) passes and stays, the afternoon fails
		pickTime(both, R.id.shangwu_starttime, 11, 0);
		((SeekBar) both.findViewById(R.id.day_seekbar)).setProgress(0);
		assertEquals("下午设置失败", toast(() -> both.findViewById(R.id.setmoni_work).performClick()));
		got = added(before);
		// Index 25 skips the mornings stored before, leaving only the 11:00-12:00 morning from the
		// last save.
		assertEquals(List.of(date(0) + " 11:00-12:00 25/30 0+0"), got.subList(25, got.size()));
	}

	@Test
	public void updateAndDeleteErrorPaths() {
		openTab();
		// Row 0 is today's morning session, with 10 laps already sold.
		UpdatemoniActivity up = openUpdate(0);
		TextView price = up.findViewById(R.id.updatemoni_price);
		View ok = up.findViewById(R.id.updateclass_ok);
		// An empty or blank price is refused with a toast, and the loading view stays hidden.
		price.setText("");
		assertEquals("看看是不是少填了", toast(ok::performClick));
		assertEquals(View.GONE, up.findViewById(R.id.denglvDonghua).getVisibility());
		price.setText(" ");
		assertEquals("看看是不是少填了", toast(ok::performClick));
		price.setText("25");
		// 08:00-09:00 gives 4 laps, fewer than the 10 already sold, so the change is refused.
		pickTime(up, R.id.updateendtime, 9, 0);
		assertEquals("圈数库存不能少于已售圈数", toast(ok::performClick));
		// Deleting a session that has buyers is refused as well.
		assertEquals("已有学员购买，不能删除", toast(() -> confirmDelete(up)));
		// Once the stored ident_code is cleared, delete answers with the missing-field toast
		// instead.
		main.getSharedPreferences("LoginL", 0).edit().putString("ident_code", "").commit();
		assertEquals("看看是不是少填了", toast(() -> confirmDelete(up)));
		assertFalse(up.isFinishing());
		// None of the refused calls changed session 31.
		assertEquals(date(0) + " 08:00-11:00 25/30 5+1", describe(session("31")));
	}

	@Test
	public void aCourseAnswerThatIsNoJsonListsNothing() throws Exception {
		// Logs in as openTab does but runs ScheduleTest's HTTP server while the tab loads, and
		// stops it at the end. Loading today's courses then toasts that there is no course and
		// lists no rows.
		server.appVersion = 14;
		main = login("13800000003", "123456");
		HttpServer html = ScheduleTest.htmlServer();
		main.findViewById(R.id.shequ).performClick();
		// The tab is read from MainActivity's private currentFragment field, so selectedDate can
		// be set and loadCourses called directly.
		ScheduleFragment2 tab = ReflectionHelpers.getField(main, "currentFragment");
		waitFor(() -> tab.loadingView.getVisibility() == View.GONE);
		tab.selectedDate = date(0);
		assertEquals("今天没有设置课程!", toast(tab::loadCourses));
		assertEquals(List.of(), rows());
		html.stop(0);
	}

	@Test
	public void afternoonBackToWorkAfterAFailedMorningIsSentToo() {
		openTab();
		SetmoniActivity set = openSet();
		set.findViewById(R.id.btn_xiawu).performClick();
		assertEquals("上午设置失败", toast(() -> set.findViewById(R.id.setmoni_work).performClick()));
		set.findViewById(R.id.btn_xiawu).performClick();
		pickTime(set, R.id.shangwu_starttime, 11, 0);
		((SeekBar) set.findViewById(R.id.day_seekbar)).setProgress(0);
		// the morning passes now; the afternoon goes too, and clashes with today's 14:00-17:00
		assertEquals("下午设置失败", toast(() -> set.findViewById(R.id.setmoni_work).performClick()));
	}

	@Test
	public void withoutNetworkUpdateDeleteAndSetSaySo() {
		openTab();
		UpdatemoniActivity up = openUpdate(0);
		// Points the API address at port 1 on the local host. After that, update, delete and set
		// each toast a network error.
		System.setProperty("api.server", "http://127.0.0.1:1");
		assertEquals("网络错误!", toast(() -> up.findViewById(R.id.updateclass_ok).performClick()));
		assertEquals("网络错误!", toast(() -> confirmDelete(up)));
		assertEquals(View.GONE, up.findViewById(R.id.denglvDonghua).getVisibility());
		SetmoniActivity set = openSet();
		assertEquals("上午设置失败", toast(() -> set.findViewById(R.id.setmoni_work).performClick()));
	}

	private void openTab() {
		// The app version is set on the test server before login.
		server.appVersion = 14;
		main = login("13800000003", "123456");
		main.findViewById(R.id.shequ).performClick();
		// Waiting for rows ensures the tab has loaded today's sessions before any test step.
		waitFor(() -> rows().size() > 0);
	}

	private List<String> rows() {
		// Idles the main looper for 20 ms so pending loads and UI posts run first. The list counts
		// only while its jinri container is shown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		return main.findViewById(R.id.jinri).isShown() ? texts(main.findViewById(R.id.jiaoliankechengList)) : List.of();
	}

	/** The calendar's day view for today + offset, with its month shown. */
	private View day(int offset) {
		// CalendarDay.from gets a java.util.Date, which java.sql.Date.valueOf builds from the
		// LocalDate at local midnight.
		CalendarDay d = CalendarDay.from(java.sql.Date.valueOf(LocalDate.now().plusDays(offset)));
		MaterialCalendarView cal = main.findViewById(R.id.popupwindow_calendar);
		// Moving the calendar to the date's month puts its cell in the view tree before the
		// search.
		cal.setCurrentDate(d);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		return findDay(cal, d);
	}

	/**
	 * Searches the view tree depth first for a DayView whose getDate equals d. It skips cells with
	 * isInMonth false, because a neighbouring month's page can show the same date. Returns null
	 * when no cell matches.
	 */
	private static View findDay(View v, CalendarDay d) {
		if (v.getClass().getSimpleName().equals("DayView")) {
			return d.equals(ReflectionHelpers.callInstanceMethod(v, "getDate"))
					&& (Boolean) ReflectionHelpers.getField(v, "isInMonth") ? v : null;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = findDay(((ViewGroup) v).getChildAt(i), d);
			if (found != null) return found;
		}
		return null;
	}

	/** A marked day has the 约 or 满 background of AppointDayDecorator / FullDayDecorator. */
	private boolean marked(int offset) {
		// Goes through day, so it also moves the calendar to that month.
		return ReflectionHelpers.getField(day(offset), "customBackground") != null;
	}

	private SetmoniActivity openSet() {
		// startNext returns the activity that main started with this click.
		main.findViewById(R.id.btn_setclass).performClick();
		return startNext(main);
	}

	private UpdatemoniActivity openUpdate(int row) {
		((ListView) main.findViewById(R.id.jiaoliankechengList)).getChildAt(row).findViewById(R.id.classupdate).performClick();
		return startNext(main);
	}

	/** Hands the finished screen's result back to the tab, as the system does. */
	private void back(Activity child) {
		// The child must have finished with the extra aaa set to ok. Its result is then handed to
		// main, which makes the tab reload.
		assertTrue(child.isFinishing());
		assertEquals("ok", shadowOf(child).getResultIntent().getStringExtra("aaa"));
		shadowOf(main).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	private List<String> added(int before) {
		List<String> out = new ArrayList<>();
		// Returns the sessions the server stored after index before, in storage order.
		for (Data.Session x : server.sessions.subList(before, server.sessions.size())) out.add(describe(x));
		return out;
	}

	private Data.Session session(String id) {
		for (Data.Session x : server.sessions) if (x.id.equals(id)) return x;
		return null;
	}

	private static String describe(Data.Session x) {
		return x.date + " " + x.start_time + "-" + x.end_time + " " + x.price + "/" + x.old_price + " " + x.times1 + "+" + x.times2;
	}

	private static void priceAndDiscount(Activity a) {
		// Enters original price 40 and current price 35, then a discount of 6 with 1 free, and
		// unticks 不优惠. The price field has a different id on the set and update screens.
		a.findViewById(R.id.lay_price).performClick();
		((EditText) popup().findViewById(R.id.price_yuanjia)).setText("40");
		((EditText) popup().findViewById(R.id.price_xianjia)).setText("35");
		popup().findViewById(R.id.price_queren).performClick();
		a.findViewById(R.id.lay_setyouhui).performClick();
		((EditText) popup().findViewById(R.id.youhui_man)).setText("6");
		((EditText) popup().findViewById(R.id.youhui_song)).setText("1");
		((CheckBox) popup().findViewById(R.id.youhui_none)).setChecked(false);
		popup().findViewById(R.id.youhui_queren).performClick();
		// Idles briefly so the popup results are shown before the checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		assertEquals("35", text(a, a instanceof SetmoniActivity ? R.id.moni_price : R.id.updatemoni_price));
		assertEquals("满6送1", text(a, R.id.moni_youhui));
	}

	/** Opens the discount popup again (on the amounts given before) and ticks 不优惠. */
	private static void noDiscount(Activity a) {
		a.findViewById(R.id.lay_setyouhui).performClick();
		((CheckBox) popup().findViewById(R.id.youhui_none)).setChecked(true);
		popup().findViewById(R.id.youhui_queren).performClick();
		assertEquals("不优惠", text(a, R.id.moni_youhui));
	}

	private static void pickDate(Activity a, int offset) {
		a.findViewById(R.id.startdate).performClick();
		LocalDate d = LocalDate.now().plusDays(offset);
		((DatePicker) popup().findViewById(R.id.popup_date)).updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
		popup().findViewById(R.id.queren).performClick();
	}

	private static void pickTime(Activity a, int field, int hour, int minute) {
		a.findViewById(field).performClick();
		TimePicker picker = popup().findViewById(R.id.popup_time);
		picker.setHour(hour);
		picker.setMinute(minute);
		// The popup confirms with queren_starttime for a start time and with queren_endtime for an
		// end time.
		View ok = popup().findViewById(R.id.queren_starttime);
		(ok != null ? ok : popup().findViewById(R.id.queren_endtime)).performClick();
	}

	private static void confirmDelete(Activity a) {
		a.findViewById(R.id.deleteclass).performClick();
		// Confirms the newest dialog, which the delete button has just opened.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	private static View popup() {
		// Each call after a click reads the popup that click opened, since this is the newest
		// popup window the application shadow recorded.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	private static String toast(Runnable action) {
		// Resetting first makes any toast counted afterwards come from action. The method then
		// waits until one shows and returns the latest one's text.
		ShadowToast.reset();
		action.run();
		waitFor(() -> ShadowToast.shownToastCount() > 0);
		return ShadowToast.getTextOfLatestToast();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String date(int offset) {
		return LocalDate.now().plusDays(offset).toString();
	}

	private static String cn(int offset) {
		// Turns yyyy-MM-dd into the yyyy年MM月dd日 form the screens show, keeping the zero padding.
		return date(offset).replaceFirst("(.*)-(.*)-(.*)", "$1年$2月$3日");
	}
}
