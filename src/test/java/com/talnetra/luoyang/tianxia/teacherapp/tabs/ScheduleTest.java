/*
 * Robolectric tests of the schedule tab, the set-classes screen and the update screen, all run
 * against the seeded server. open() logs in, switches to the tab and reads its ScheduleFragment by
 * reflection; rows() and days() then read the class list and the calendar cells. A screen opened
 * for a result is taken with started(), which stores its intent in request, and deliver() later
 * hands that screen's result back to main; for each screen, started() must therefore run before
 * deliver(). Time and date popups are driven through pickTime and pickDate. Some tests point
 * api.server at a dead port or at htmlServer to check error handling.
 */
package com.talnetra.luoyang.tianxia.teacherapp.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.talnetra.luoyang.tianxia.teacherapp.AppTestBase;
import com.talnetra.luoyang.tianxia.teacherapp.MainActivity;
import com.talnetra.luoyang.tianxia.teacherapp.R;
import com.talnetra.luoyang.tianxia.teacherapp.adapter.CourseAdapter;
import com.talnetra.luoyang.tianxia.teacherapp.model.TeacherInfo;
import com.talnetra.luoyang.tianxia.teacherapp.calendar.decorator.RangeDecorator;
import com.talnetra.luoyang.tianxia.teacherapp.teacherclass.SetclassActivity;
import com.talnetra.luoyang.tianxia.teacherapp.teacherclass.UpdateclassActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.ApiServer;
import server.Data;

/** The class schedule: the second tab of a subject "2" coach. */
public class ScheduleTest extends AppTestBase {
	/**
	 * Fixed when each test instance is created; every expected date and row is computed from it.
	 */
	private final LocalDate today = LocalDate.now();
	private MainActivity main;
	private ScheduleFragment tab;
	/**
	 * Set by started() and read by deliver(), so it always refers to the last screen opened for a
	 * result.
	 */
	private Intent request;

	private void open() {
		server.appVersion = 14;
		main = login("13800000002", "123456");
		main.findViewById(R.id.shequ).performClick();
		// The tab is read from MainActivity's currentFragment field by reflection.
		tab = ReflectionHelpers.getField(main, "currentFragment");
		// A non-null adapter on the class list means the selected day's classes have loaded.
		waitFor(() -> tab.classList.getAdapter() != null);
	}

	/**
	 * Runs a measure and layout pass on the whole window at 480x800. The ListView only creates its
	 * row views during layout, and getChildAt can only return rows that exist.
	 */
	private static void layout(Activity a) {
		View root = a.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
	}

	/** The listed classes as "time booked,remaining". */
	private List<String> rows() {
		layout(main);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < tab.classList.getChildCount(); i++) {
			View r = tab.classList.getChildAt(i);
			// Each entry joins the time, booked count and remaining count, for example
			// "08:00-09:00 已约2人,剩余2人".
			out.add(text(r, R.id.yuyueshijian) + " " + text(r, R.id.yiyuyue) + text(r, R.id.shengyurenshu));
		}
		return out;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The calendar's day cells (of their own month, on every page built), by date. */
	private Map<LocalDate, CheckedTextView> days() {
		Map<LocalDate, CheckedTextView> out = new HashMap<>();
		collectDays(tab.calendarView, out);
		return out;
	}

	/**
	 * Walks the view tree depth-first and stops at any view whose class is named DayView. Only
	 * cells whose isInMonth field is true are kept. CalendarDay months start at 0, hence the +1;
	 * for example, month 0 becomes January. When pages overlap, a later cell for the same date
	 * replaces the earlier one.
	 */
	private static void collectDays(View v, Map<LocalDate, CheckedTextView> out) {
		if (v.getClass().getSimpleName().equals("DayView") && (boolean) ReflectionHelpers.getField(v, "isInMonth")) {
			CalendarDay d = ReflectionHelpers.getField(v, "date");
			out.put(LocalDate.of(d.getYear(), d.getMonth() + 1, d.getDay()), (CheckedTextView) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectDays(((ViewGroup) v).getChildAt(i), out);
		}
	}

	/** Whether the day shows the given background picture. */
	private boolean marked(View day, int picture) {
		// A null customBackground means the day has no picture; otherwise the pixels are compared
		// with the resource's bitmap.
		Drawable bg = ReflectionHelpers.getField(day, "customBackground");
		return bg != null && ((BitmapDrawable) bg).getBitmap()
				.sameAs(((BitmapDrawable) main.getResources().getDrawable(picture)).getBitmap());
	}

	@SuppressWarnings("unchecked")
	private <T extends Activity> T started() throws Exception {
		// Takes the next intent that main started for a result, builds an activity of the class it
		// names with that same intent, and keeps the intent for deliver().
		request = shadowOf(main).getNextStartedActivityForResult().intent;
		Class<T> cls = (Class<T>) Class.forName(request.getComponent().getClassName());
		return Robolectric.buildActivity(cls, request).setup().get();
	}

	/** Hands the closed screen's result back to the tab, as the system does. */
	private void deliver(Activity done) {
		shadowOf(main).receiveResult(request, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
	}

	private static View popup() {
		// Returns the content of the latest popup window, where the time and date pickers live.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/**
	 * Changes only the hour and then confirms, so the minutes stay as the popup opened them.
	 */
	private static void pickTime(View button, int confirm, int hour) {
		button.performClick();
		((TimePicker) popup().findViewById(R.id.popup_time)).setHour(hour);
		popup().findViewById(confirm).performClick();
	}

	private static void pickDate(Activity a, int button, int confirm, LocalDate day) {
		a.findViewById(button).performClick();
		((DatePicker) popup().findViewById(R.id.popup_date)).updateDate(day.getYear(), day.getMonthValue() - 1,
				day.getDayOfMonth());
		popup().findViewById(confirm).performClick();
	}

	private static void awaitToast(String text) {
		// Polls until the latest toast shows this exact text.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void calendarMarksClassDaysAndListsTheSelectedDay() throws Exception {
		open();
		assertEquals("日期:" + today, tab.dateText.getText().toString());
		assertEquals(List.of("08:00-09:00 已约2人,剩余2人", "14:00-15:00 已约2人,剩余0人"), rows());
		Map<LocalDate, CheckedTextView> days = days();
		assertTrue(days.get(today).isChecked());
		for (Map.Entry<LocalDate, CheckedTextView> e : days.entrySet()) {
			// offset is the number of days from today. The seeded classes run from offset -1 to
			// offset 3.
			long offset = e.getKey().toEpochDay() - today.toEpochDay();
			boolean classes = offset >= -1 && offset <= 3;
			// Days from -1 to 2 show wraper_yue_pic, day 3 shows wraper_man_pic instead, and no
			// other day shows either. A day of this month is enabled if it has classes or is not
			// in the past. For example, offset -1 is enabled and offset -2 is not.
			assertEquals(e.getKey().toString(), classes && offset < 3, marked(e.getValue(), R.drawable.wraper_yue_pic));
			assertEquals(e.getKey().toString(), offset == 3, marked(e.getValue(), R.drawable.wraper_man_pic));
			if (e.getKey().getMonth() == today.getMonth())
				assertEquals(e.getKey().toString(), classes || offset >= 0, e.getValue().isEnabled());
		}
		screenshot(main, "schedule-month");

		// Tapping tomorrow's cell changes the date label and reloads the list with tomorrow's
		// single class.
		days.get(today.plusDays(1)).performClick();
		waitFor(() -> tab.dateText.getText().toString().equals("日期:" + today.plusDays(1)));
		assertEquals(List.of("08:00-10:00 已约1人,剩余2人"), rows());
	}

	@Test
	public void setTwoClassesSendsEachRowAsEntered() throws Exception {
		open();
		// The button opens the set-classes screen for a result.
		tab.setClassButton.performClick();
		SetclassActivity set = started();
		// Adds a second row next to the default one.
		set.findViewById(R.id.addclass).performClick();
		ListView list = (ListView) set.findViewById(R.id.setclass_list);
		int[][] times = {{10, 11}, {16, 17}};
		for (int i = 0; i < 2; i++) {
			// A layout pass runs before each pick so that getChildAt returns the row views as they
			// are after the previous change.
			layout(set);
			pickTime(list.getChildAt(i).findViewById(R.id.starttime), R.id.queren_starttime, times[i][0]);
			layout(set);
			pickTime(list.getChildAt(i).findViewById(R.id.endtime), R.id.queren_endtime, times[i][1]);
		}
		layout(set);
		// a time popup opens on its own row's time: confirmed unchanged, the row keeps it
		list.getChildAt(0).findViewById(R.id.starttime).performClick();
		popup().findViewById(R.id.queren_starttime).performClick();
		layout(set);
		assertEquals("10:00", text(list.getChildAt(0), R.id.starttime));
		((EditText) list.getChildAt(0).findViewById(R.id.classnum)).setText("2");
		((EditText) list.getChildAt(0).findViewById(R.id.classprize)).setText("150");
		((EditText) list.getChildAt(1).findViewById(R.id.classnum)).setText("3");
		((EditText) list.getChildAt(1).findViewById(R.id.classprize)).setText("200");
		// The start date stays at its default of today, so the two rows are sent for today and
		// tomorrow, four lessons in all.
		pickDate(set, R.id.enddate, R.id.end_queren, today.plusDays(1));
		assertEquals(today.plusDays(1).format(DateTimeFormatter.ofPattern("yyyy年MM月dd日")),
				((Button) set.findViewById(R.id.enddate)).getText().toString());
		int before = server.lessons.size();
		set.findViewById(R.id.setclass_work).performClick();
		// The screen saves its rows to DateClass as four fields each (start, end, count, price).
		// Eight fields therefore means both rows are saved, as in
		// "10:00,11:00,2,150,16:00,17:00,3,200".
		waitFor(() -> set.getSharedPreferences("class1", 0).getString("DateClass", "").split(",").length == 8);
		assertTrue(set.isFinishing());
		// On success the screen returns "ok" in the extra "aaa".
		assertEquals("ok", shadowOf(set).getResultIntent().getStringExtra("aaa"));
		List<String> sent = new ArrayList<>();
		for (Data.Lesson l : server.lessons.subList(before, server.lessons.size()))
			sent.add(l.date + " " + l.start_time + "-" + l.end_time + " " + l.num + " " + l.price);
		// The sent lessons are sorted so the check does not depend on the order in which the
		// server received them.
		sent.sort(null);
		assertEquals(List.of(today + " 10:00-11:00 2 150", today + " 16:00-17:00 3 200",
				today.plusDays(1) + " 10:00-11:00 2 150", today.plusDays(1) + " 16:00-17:00 3 200"), sent);

		deliver(set);
		// After the result comes back, the tab reloads today's list, with the two new classes
		// placed among the seeded ones by time.
		waitFor(() -> rows().size() == 4);
		assertEquals(List.of("08:00-09:00 已约2人,剩余2人", "10:00-11:00 已约0人,剩余2人", "14:00-15:00 已约2人,剩余0人",
				"16:00-17:00 已约0人,剩余3人"), rows());
		// the rows come back on the next visit
		SetclassActivity again = Robolectric.buildActivity(SetclassActivity.class).setup().get();
		// A fresh screen rebuilds both rows from the saved DateClass.
		assertEquals(2, ((ListView) again.findViewById(R.id.setclass_list)).getAdapter().getCount());
	}

	@Test
	public void updateAndDeleteAClassChangeTheList() throws Exception {
		open();
		// Called only for its layout pass, so that the second row view exists.
		rows();
		// The second row is today's 14:00 class.
		tab.classList.getChildAt(1).findViewById(R.id.classupdate).performClick();
		UpdateclassActivity up = started();
		assertEquals("14:00", ((Button) up.findViewById(R.id.updatestarttime)).getText().toString());
		EditText num = (EditText) up.findViewById(R.id.updateclassnum);
		assertEquals("2", num.getText().toString());
		pickTime(up.findViewById(R.id.updatestarttime), R.id.queren_starttime, 15);
		pickTime(up.findViewById(R.id.updateendtime), R.id.queren_endtime, 16);
		// With the count empty, saving stops with the missing-field toast and the screen stays
		// open.
		num.setText("");
		up.findViewById(R.id.updateclass_ok).performClick();
		assertEquals("看看是不是少填了", ShadowToast.getTextOfLatestToast());
		num.setText("4");
		up.findViewById(R.id.updateclass_ok).performClick();
		waitFor(up::isFinishing);
		deliver(up);
		// Waits for the reloaded list to show the class moved to 15:00 with its new count of 4.
		waitFor(() -> rows().contains("15:00-16:00 已约2人,剩余2人"));
		assertEquals(List.of("08:00-09:00 已约2人,剩余2人", "15:00-16:00 已约2人,剩余2人"), rows());

		// The day two days ahead has a single seeded class, which this part deletes.
		LocalDate day = today.plusDays(2);
		days().get(day).performClick();
		waitFor(() -> tab.dateText.getText().toString().equals("日期:" + day));
		rows();
		tab.classList.getChildAt(0).findViewById(R.id.classupdate).performClick();
		up = started();
		up.findViewById(R.id.deleteclass).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要删除这节课吗？", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(up::isFinishing);
		assertEquals("课程删除成功", ShadowToast.getTextOfLatestToast());
		deliver(up);
		// After a delete result, the tab returns to today.
		waitFor(() -> tab.dateText.getText().toString().equals("日期:" + today));
		// the emptied day is no longer marked, and tapping it clears the list
		CheckedTextView cell = days().get(day);
		// Once its only class is gone, the day loses its picture.
		assertNull(ReflectionHelpers.getField(cell, "customBackground"));
		cell.performClick();
		awaitToast("今天没有设置课程!");
		assertEquals(0, tab.classList.getAdapter().getCount());
		// Tapping the emptied day gives an empty list and hides todayLayout.
		assertEquals(View.GONE, tab.todayLayout.getVisibility());
	}

	@Test
	public void setClassesAcrossTheYearEndUpToOneMonthAhead() throws Exception {
		open();
		// 16 December of the current year, passed as epoch milliseconds in "sel_current_time".
		LocalDate day = LocalDate.of(today.getYear(), 12, 16);
		Intent intent = new Intent(main, SetclassActivity.class).putExtra("sel_current_time", java.sql.Date.valueOf(day).getTime());
		SetclassActivity set = Robolectric.buildActivity(SetclassActivity.class, intent).setup().get();
		// Start 21 December, end 17 January: more than a month apart, so saving is refused.
		pickDate(set, R.id.startdate, R.id.queren, day.plusDays(5));
		pickDate(set, R.id.enddate, R.id.end_queren, day.plusMonths(1).plusDays(1));
		set.findViewById(R.id.setclass_work).performClick();
		assertEquals("只能设置一个月内的课程哦", ShadowToast.getTextOfLatestToast());
		// End 16 December + 17 days = 2 January. That gives 11 days in December (21 to 31) plus 2
		// in January, so 13 lessons.
		pickDate(set, R.id.enddate, R.id.end_queren, day.plusDays(17));
		layout(set);
		ListView list = (ListView) set.findViewById(R.id.setclass_list);
		pickTime(list.getChildAt(0).findViewById(R.id.starttime), R.id.queren_starttime, 19);
		pickTime(list.getChildAt(0).findViewById(R.id.endtime), R.id.queren_endtime, 20);
		int before = server.lessons.size();
		set.findViewById(R.id.setclass_work).performClick();
		waitFor(set::isFinishing);
		List<String> dates = new ArrayList<>();
		for (Data.Lesson l : server.lessons.subList(before, server.lessons.size())) dates.add(l.date);
		assertEquals(13, dates.size());
		assertEquals(List.of((today.getYear()) + "-12-21", (today.getYear() + 1) + "-01-02"), List.of(dates.get(0), dates.get(12)));
	}

	@Test
	public void setClassRulesAndErrors() throws Exception {
		open();
		int before = server.lessons.size();
		tab.setClassButton.performClick();
		SetclassActivity set = started();
		View submit = set.findViewById(R.id.setclass_work);
		// A start before today is refused with the first rule's toast.
		pickDate(set, R.id.startdate, R.id.queren, today.minusDays(1));
		submit.performClick();
		assertEquals("起始日期不能低于今天", ShadowToast.getTextOfLatestToast());
		pickDate(set, R.id.startdate, R.id.queren, today);
		// An end before today is refused next.
		pickDate(set, R.id.enddate, R.id.end_queren, today.minusDays(1));
		submit.performClick();
		assertEquals("结束日期不能低于今天", ShadowToast.getTextOfLatestToast());
		// An end 40 days ahead breaks the one-month limit.
		pickDate(set, R.id.enddate, R.id.end_queren, today.plusDays(40));
		submit.performClick();
		assertEquals("只能设置一个月内的课程哦", ShadowToast.getTextOfLatestToast());

		// the default row, 08:00-09:00 today, clashes with today's first class
		pickDate(set, R.id.enddate, R.id.end_queren, today);
		submit.performClick();
		// The clash toast gives the month and day followed by the row's hours.
		awaitToast(today.format(DateTimeFormatter.ofPattern("MM月dd日")) + " 08:00点到09:00点有课了");
		layout(set);
		ListView list = (ListView) set.findViewById(R.id.setclass_list);
		// Moving the row to 19:00-20:00 clears the clash, so the empty price is the next check to
		// fail.
		pickTime(list.getChildAt(0).findViewById(R.id.starttime), R.id.queren_starttime, 19);
		pickTime(list.getChildAt(0).findViewById(R.id.endtime), R.id.queren_endtime, 20);
		layout(set);
		((EditText) list.getChildAt(0).findViewById(R.id.classprize)).setText("");
		submit.performClick();
		awaitToast("看看是不是少填了");
		// None of the refused attempts stored a lesson.
		assertEquals(before, server.lessons.size());

		set.findViewById(R.id.setclass_back).performClick();
		// Leaving through the back button returns "back" in the extra "aaa".
		assertEquals("back", shadowOf(set).getResultIntent().getStringExtra("aaa"));
		deliver(set);
		// After a "back" result, the tab's loading overlay stays hidden.
		assertEquals(View.GONE, tab.loadingLayout.getVisibility());
	}

	/** A server whose every answer is an HTML page, as a Wi-Fi login page gives; api.server points at it. */
	static HttpServer htmlServer() throws Exception {
		// Port 0 lets the system pick a free port on loopback; the caller must stop the server.
		HttpServer html = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		html.createContext("/", ex -> {
			// The declared length 6 equals the byte count of "<html>".
			ex.sendResponseHeaders(200, 6);
			ex.getResponseBody().write("<html>".getBytes());
			ex.close();
		});
		html.start();
		System.setProperty("api.server", "http://127.0.0.1:" + html.getAddress().getPort());
		return html;
	}

	@Test
	public void setClassWithNoMonthDataAndADayAnswerThatIsNoJson() throws Exception {
		server.appVersion = 14;
		// The login runs before api.server is redirected, so it still reaches the seeded server;
		// every later request gets the HTML page.
		main = login("13800000002", "123456");
		HttpServer html = htmlServer();
		main.findViewById(R.id.shequ).performClick();
		tab = ReflectionHelpers.getField(main, "currentFragment");
		waitFor(() -> tab.loadingLayout.getVisibility() == View.GONE); // no day selected
		tab.setClassButton.performClick();
		assertTrue(started() instanceof SetclassActivity);
		// Sets the day by hand and calls the loader directly. An answer that is not JSON ends in
		// the no-classes toast and an empty list.
		tab.selectedDate = today.toString();
		tab.loadDayClasses();
		awaitToast("今天没有设置课程!");
		assertEquals(0, tab.classList.getAdapter().getCount());
		html.stop(0);
	}

	@Test
	public void aReusedCourseRowDropsTheEarlierPictures() {
		// Course 0 is fully booked ("3" of 3) and has three student pictures. Course 1 has "0"
		// booked and no pictures.
		ArrayList<TeacherInfo> courses = new ArrayList<>();
		for (int i = 0; i < 2; i++) {
			TeacherInfo c = new TeacherInfo();
			c.setStartTime("2016-05-06 08:00:00");
			c.setEndTime("2016-05-06 09:00:00");
			c.setNum("3");
			c.setBookNum("" + (3 - 3 * i));
			String pic = ApiServer.HOST + "/uploads/s";
			c.setStudentPics(i == 0 ? new String[] {pic + "1.png", pic + "2.png", pic + "3.png"} : new String[0]);
			courses.add(c);
		}
		CourseAdapter adapter = new CourseAdapter(RuntimeEnvironment.getApplication(), courses, v -> {});
		View row = adapter.getView(0, null, new FrameLayout(RuntimeEnvironment.getApplication()));
		ImageView third = row.findViewById(R.id.xueyuan3Img);
		// The third image's first bitmap is the picture shown before any download.
		Bitmap none = ((BitmapDrawable) third.getDrawable()).getBitmap();
		// Waits until the downloaded picture has replaced it.
		waitFor(() -> !((BitmapDrawable) third.getDrawable()).getBitmap().sameAs(none));
		// Reusing the row for course 1, which has no pictures, must put the first bitmap back.
		adapter.getView(1, row, null);
		assertTrue(((BitmapDrawable) third.getDrawable()).getBitmap().sameAs(none));
	}

	@Test
	public void setClassesStaysOpenWhileARowFails() throws Exception {
		open();
		SetclassActivity set = Robolectric.buildActivity(SetclassActivity.class).setup().get();
		// Two rows now exist; the first keeps the default 08:00-09:00 for today.
		set.findViewById(R.id.addclass).performClick();
		layout(set);
		ListView list = (ListView) set.findViewById(R.id.setclass_list);
		// the first row, 08:00-09:00 today, clashes with today's first class; the second passes
		pickTime(list.getChildAt(1).findViewById(R.id.starttime), R.id.queren_starttime, 19);
		layout(set);
		pickTime(list.getChildAt(1).findViewById(R.id.endtime), R.id.queren_endtime, 20);
		set.findViewById(R.id.setclass_work).performClick();
		// both replies are in once the passing row is saved and the clash has hidden the overlay
		waitFor(() -> !set.getSharedPreferences("class1", 0).getString("DateClass", "").isEmpty()
				&& set.findViewById(R.id.denglvDonghua).getVisibility() == View.GONE);
		// Only the second row is saved, with the default count 1 and price 100.
		assertEquals("19:00,20:00,1,100", set.getSharedPreferences("class1", 0).getString("DateClass", ""));
		// Because one row failed, the screen does not finish.
		assertTrue(!set.isFinishing());
	}

	@Test
	public void updateAndDeleteWithoutNetworkSayNetworkError() throws Exception {
		// The extras are the ones the update screen reads, so the screen can be built without the
		// tab.
		Intent intent = new Intent().putExtra("classId", "1").putExtra("classDate", today.toString())
				.putExtra("startTime", today + " 08:00").putExtra("endTime", today + " 09:00").putExtra("num", "2");
		UpdateclassActivity up = Robolectric.buildActivity(UpdateclassActivity.class, intent).setup().get();
		up.getSharedPreferences("LoginL", 0).edit().putString("ident_code", "x").commit();
		// Nothing listens on loopback port 1, so both the update and the delete fail to connect.
		System.setProperty("api.server", "http://127.0.0.1:1");
		up.findViewById(R.id.updateclass_ok).performClick();
		awaitToast("网络错误!");
		assertEquals(View.GONE, up.findViewById(R.id.denglvDonghua).getVisibility());
		// Clears the first toast so the next wait cannot pass on the update's message.
		ShadowToast.reset();
		up.findViewById(R.id.deleteclass).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		awaitToast("网络错误!");
		assertEquals(View.GONE, up.findViewById(R.id.denglvDonghua).getVisibility());
	}

	@Test
	public void rangeDecoratorStylesFromYesterdayOn() {
		RangeDecorator range = new RangeDecorator(Robolectric.buildActivity(Activity.class).setup().get());
		// Yesterday is decorated and the day before is not, so the range starts at yesterday.
		assertTrue(range.shouldDecorate(CalendarDay.from(java.sql.Date.valueOf(today.minusDays(1)))));
		assertTrue(!range.shouldDecorate(CalendarDay.from(java.sql.Date.valueOf(today.minusDays(2)))));
	}
}
