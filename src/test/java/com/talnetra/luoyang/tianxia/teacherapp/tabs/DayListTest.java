/*
 * Tests the day list page: today's classes, each with two booked students, a sign-in button per
 * student, chat and call buttons, a no-class view and pull to refresh. open logs in and takes page
 * "one" from the tab's activity manager without switching pages. row lays the window out before
 * reading a child, and awaitRefresh idles past the refresh delay, then waits for a new adapter.
 * Tests edit lessons and bookings in the server's data, and booking status "2" is what the page
 * shows as signed.
 */
package com.talnetra.luoyang.tianxia.teacherapp.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talnetra.luoyang.tianxia.teacherapp.AppTestBase;
import com.talnetra.luoyang.tianxia.teacherapp.MainActivity;
import com.talnetra.luoyang.tianxia.teacherapp.R;
import com.talnetra.luoyang.tianxia.teacherapp.huanxin.ChatActivity;
import com.talnetra.luoyang.tianxia.teacherapp.yuyue.DayListActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import server.Data;

/** Today's classes and student sign-in: the first page of a subject "2" coach's first tab. */
public class DayListTest extends AppTestBase {
	private MainActivity main;
	private DayListActivity day;
	private ListView list;

	private void open() {
		server.appVersion = 14;
		main = login("13800000002", "123456");
		ViewPagerFragment tab = ReflectionHelpers.getField(main, "currentFragment");
		day = (DayListActivity) tab.activityManager.getActivity("one");
		list = (ListView) day.findViewById(R.id.class_list);
	}

	/** Lays the window out (a frame drawn) and returns the row of class i (the list's header is row 0). */
	private View row(int i) {
		View root = main.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		// Child 0 is the header, so class i is child i + 1.
		return list.getChildAt(i + 1);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Waits out the list's 2-second refresh delay; a frame is drawn before the reply, as on a device. */
	private void awaitRefresh() {
		Object before = list.getAdapter();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Called only for its layout, so a frame is drawn before the reply arrives.
		row(0);
		// The reply installs a new adapter, so a different reference marks the refresh done.
		waitFor(() -> list.getAdapter() != before);
	}

	@Test
	public void signInMarksStudentSigned() throws Exception {
		open();
		waitFor(() -> list.getAdapter() != null);
		View row = row(0);
		// The first class is today, its start shown with seconds, and 1 of its 2 students signed:
		// the first not yet, the second already.
		assertEquals(LocalDate.now().toString(), text(row, R.id.signdate));
		assertEquals(LocalDate.now() + " 08:00:00", text(row, R.id.signstart));
		assertEquals("1/2", text(row, R.id.signbooknum));
		assertEquals("王小明", text(row, R.id.studentname1));
		assertEquals("签到", text(row, R.id.qian1));
		assertEquals("已签到", text(row, R.id.qian2));
		assertEquals("0/2", text(row(1), R.id.signbooknum));

		row.findViewById(R.id.sign1).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定签到？", shadowOf(dialog).getMessage().toString());
		// The negative button cancels, so the booking keeps status 1.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1", server.lessons.get(0).bookings.get(0).status);

		row.findViewById(R.id.sign1).performClick();
		// Confirming signs the student: the server sets status 2 and the page reloads.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "签到成功,正在刷新".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("2", server.lessons.get(0).bookings.get(0).status);
		awaitRefresh();
		row = row(0);
		assertEquals("已签到", text(row, R.id.qian1));
		// Once signed, the button is disabled; the 3 rows are the header and two classes.
		assertFalse(row.findViewById(R.id.sign1).isEnabled());
		assertEquals("2/2", text(row, R.id.signbooknum));
		assertEquals(3, list.getAdapter().getCount());
		screenshot(main, "daylist-signed");
	}

	@Test
	public void chatAndCallOpenForThatStudent() {
		open();
		waitFor(() -> list.getAdapter() != null);
		// chat2 is the second student's chat button; the chat opens with that student's phone and
		// name.
		row(0).findViewById(R.id.chat2).performClick();
		Intent chat = shadowOf(main).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("13900000002", chat.getStringExtra("userId"));
		assertEquals("李小红", chat.getStringExtra("userNick"));

		Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:13900000002"));
		ResolveInfo dialer = new ResolveInfo();
		dialer.activityInfo = new ActivityInfo();
		dialer.activityInfo.packageName = "dialer";
		dialer.activityInfo.name = "dialer.Dial";
		// The package manager is given an activity for the dial intent so it resolves, and the
		// call button's intent is then recorded.
		shadowOf(main.getPackageManager()).addResolveInfoForIntent(dial, dialer);
		row(0).findViewById(R.id.callstudent2).performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, started.getAction());
		assertEquals("tel:13900000002", started.getDataString());
	}

	@Test
	public void noClassLayoutReloadsOnTapAndPullDownRefreshes() throws Exception {
		List<Data.Lesson> today = new ArrayList<>();
		// Today's lessons are taken off the server and later put back, so the same objects return.
		for (Data.Lesson l : server.lessons) if (l.date.equals(LocalDate.now().toString())) today.add(l);
		server.lessons.removeAll(today);
		open();
		View none = day.findViewById(R.id.daynoclass);
		waitFor(() -> none.getVisibility() == View.VISIBLE);
		row(0);
		screenshot(main, "daylist-noclass");

		server.lessons.addAll(today);
		// Tapping the no-class view reloads; with the lessons back it hides and the first class
		// shows again.
		none.performClick();
		waitFor(() -> list.getAdapter() != null);
		assertEquals(View.GONE, none.getVisibility());
		assertEquals("1/2", text(row(0), R.id.signbooknum));

		// The server now marks the first booking signed, and only a pull shows it.
		today.get(0).bookings.get(0).status = "2";
		pullDown();
		awaitRefresh();
		assertEquals("2/2", text(row(0), R.id.signbooknum));
	}

	@Test
	public void scrolledRowsShowTheirOwnStudentsSignStateAndSignIn() {
		String date = LocalDate.now().toString();
		// Seven more classes from 15:00 to 21:00 for students 3 and 4; i % 2 signs the first
		// booking for even i and the second for odd i, so neighbouring rows differ.
		for (int i = 0; i < 7; i++) {
			Data.Lesson l = new Data.Lesson();
			l.id = "9" + i;
			l.teacher = "13800000002";
			l.date = date;
			l.start_time = (15 + i) + ":00";
			l.end_time = (15 + i) + ":30";
			l.num = 2;
			for (String stid : new String[] {"3", "4"}) {
				Data.Booking b = new Data.Booking();
				b.stid = stid;
				l.bookings.add(b);
			}
			l.bookings.get(i % 2).status = "2";
			server.lessons.add(l);
		}
		List<Data.Lesson> today = new ArrayList<>();
		for (Data.Lesson l : server.lessons) if (l.date.equals(date)) today.add(l);
		// Sorted by start-time text, the order the list is expected to show; "08:00:00" sorts
		// before "15:00".
		today.sort((a, b) -> a.start_time.compareTo(b.start_time));
		open();
		waitFor(() -> list.getAdapter() != null);
		for (int top = 1; top <= today.size(); top++) { // scrolled row by row: rows are reused
			// Each setSelection scrolls one row and the layout reuses row views, so a recycled row
			// showing its old sign state would fail here.
			list.setSelection(top);
			row(0);
			for (int c = 0; c < list.getChildCount(); c++) {
				// Adapter position minus one for the header gives the lesson index; the header and
				// any rows past the end are skipped.
				int p = list.getFirstVisiblePosition() + c - 1;
				if (p < 0 || p >= today.size()) continue;
				for (int k = 0; k < 2; k++) {
					boolean signed = today.get(p).bookings.get(k).status.equals("2");
					assertEquals(signed ? "已签到" : "签到", text(list.getChildAt(c), k == 0 ? R.id.qian1 : R.id.qian2));
					assertEquals(!signed, list.getChildAt(c).findViewById(k == 0 ? R.id.sign1 : R.id.sign2).isEnabled());
				}
			}
		}
		Data.Booking last = today.get(today.size() - 1).bookings.get(1);
		// The last lesson sits at adapter position today.size(), so its child index is that minus
		// the first visible position: with 9 lessons and position 5 first, child 4.
		list.getChildAt(today.size() - list.getFirstVisiblePosition()).findViewById(R.id.sign2).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> last.status.equals("2"));
	}

	@Test
	public void pullDownWithNoNetworkHidesTheLoadingAndSaysSo() {
		open();
		waitFor(() -> list.getAdapter() != null);
		System.setProperty("api.server", "http://127.0.0.1:1");
		pullDown();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitFor(() -> "网络错误！".equals(ShadowToast.getTextOfLatestToast()));
		// The loading animation is hidden again after the failure.
		assertEquals(View.GONE, day.findViewById(R.id.donghuaRelative).getVisibility());
	}

	private void pullDown() {
		long t = SystemClock.uptimeMillis();
		// All three events share time t, and the one move jumps 400 px down, enough to start the
		// refresh.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 500, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 500, 0));
	}
}
