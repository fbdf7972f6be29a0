/*
 * Tests the exam booking page: it lists the coach's students with check boxes, the book button
 * sends the checked ones, and the list then reloads with their new status. openPage logs in and
 * switches the tab's pager to that page, and open also waits for the adapter. layout must run
 * before rows are read, because list children exist only after a layout pass. Booking results are
 * checked against the server's student data.
 */
package com.talnetra.luoyang.tianxia.teacherapp.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.talnetra.luoyang.tianxia.teacherapp.AppTestBase;
import com.talnetra.luoyang.tianxia.teacherapp.MainActivity;
import com.talnetra.luoyang.tianxia.teacherapp.R;
import com.talnetra.luoyang.tianxia.teacherapp.yuyue.YuyueListActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import server.Data;

/** Booking exams: the second page of a subject "2" coach's first tab. */
public class BookExamTest extends AppTestBase {
	private MainActivity main;
	private ViewPagerFragment tab;
	private YuyueListActivity page;
	private ListView list;

	private void open() {
		openPage();
		list = (ListView) page.findViewById(R.id.list_yuyuekaoshi);
		waitFor(() -> list.getAdapter() != null);
		layout();
	}

	/** Logs in and turns to the booking page. */
	private void openPage() {
		server.appVersion = 14;
		main = login("13800000002", "123456");
		// The tab fragment is a private field of MainActivity; its reserveTitle switches the pager
		// and its activityManager holds the pages.
		tab = ReflectionHelpers.getField(main, "currentFragment");
		tab.reserveTitle.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		page = (YuyueListActivity) tab.activityManager.getActivity("two");
	}

	/** Lays the window out, as a drawn frame does. */
	private void layout() {
		// A fixed 480 by 800 pass makes the ListView create its child rows.
		View root = main.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
	}

	private void tapStudent(int i) {
		// Child and position i + 1 skip the header row.
		list.performItemClick(list.getChildAt(i + 1), i + 1, 0);
	}

	private String status(String stid) {
		for (Data.Student s : server.students) if (s.id.equals(stid)) return s.status;
		// Null when no server student has that id.
		return null;
	}

	@Test
	public void bookTwoStudentsEachShownOnceAfterwards() throws Exception {
		open();
		assertEquals(1, tab.viewPager.getCurrentItem());
		assertEquals(View.VISIBLE, tab.reserveImage.getVisibility());
		assertEquals(View.INVISIBLE, tab.signImage.getVisibility());

		page.findViewById(R.id.btn_yuyueok).performClick();
		assertEquals("还没有勾选学生呢", ShadowToast.getTextOfLatestToast());

		tapStudent(0);
		tapStudent(1);
		assertTrue(((CheckBox) list.getChildAt(2).findViewById(R.id.list_cheacked)).isChecked());
		// The reply replaces the adapter, so the test waits for a new reference rather than for
		// changed rows.
		Object before = list.getAdapter();
		page.findViewById(R.id.btn_yuyueok).performClick();
		waitFor(() -> "预约成功,请等待审核".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("待审核", status("1"));
		assertEquals("待审核", status("2"));
		assertEquals("", status("3"));
		layout();
		waitFor(() -> list.getAdapter() != before);
		layout();
		// 5 is the header plus four students, and each name appears once, so the reload does not
		// duplicate rows.
		assertEquals(5, list.getAdapter().getCount());
		List<String> shown = texts(list);
		for (String name : new String[] {"王小明", "李小红", "陈大力", "刘芳"}) assertEquals(1, Collections.frequency(shown, name));
		// Three pending: the two just booked and the one student already booked in the server
		// data.
		assertEquals(3, Collections.frequency(shown, "待审核"));
		for (int i = 1; i <= 4; i++) {
			CheckBox box = (CheckBox) list.getChildAt(i).findViewById(R.id.list_cheacked);
			assertFalse(box.isChecked());
			// Only the third row, the one student not booked, can still be checked.
			assertEquals(i == 3, box.isEnabled());
		}
		screenshot(main, "bookexam-booked");

		tab.signTitle.performClick();
		assertEquals(0, tab.viewPager.getCurrentItem());
		assertEquals(View.VISIBLE, tab.signImage.getVisibility());
		assertEquals(View.INVISIBLE, tab.reserveImage.getVisibility());
	}

	@Test
	public void pullDownListsANewStudentWhoCanBeBooked() {
		open();
		Data.Student added = new Data.Student();
		added.id = "8";
		added.name = "赵新";
		added.phone = "13900000008";
		added.pic = "s1.png";
		added.teacher = "13800000002";
		server.students.add(added);
		Object before = list.getAdapter();
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		// One move from 100 to 500 drags 400 px; the two seconds of idling below cover the refresh
		// delay.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 500, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 500, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitFor(() -> list.getAdapter() != before);
		layout();
		assertEquals(6, list.getAdapter().getCount());
		assertTrue(texts(list).contains("赵新"));
		// Position 4 is the fifth student, the one just added; the server holds that same object,
		// so its status is read from it directly.
		tapStudent(4);
		page.findViewById(R.id.btn_yuyueok).performClick();
		waitFor(() -> "预约成功,请等待审核".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("待审核", added.status);
	}

	@Test
	public void selectAllWithNoStudentsListedDoesNothing() {
		// With every student of this coach removed the list is empty; the loading view going away
		// marks the load as finished.
		server.students.removeIf(s -> s.teacher.equals("13800000002"));
		openPage();
		waitFor(() -> page.findViewById(R.id.donghuaRelative).getVisibility() == View.GONE);
		page.findViewById(R.id.allchecked).performClick();
		page.findViewById(R.id.btn_yuyueok).performClick();
		assertEquals("还没有勾选学生呢", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void selectAllWithABookedStudentShowsServerTextAndBooksNone() {
		open();
		page.findViewById(R.id.allchecked).performClick();
		layout();
		for (int i = 1; i <= 4; i++) assertTrue(((CheckBox) list.getChildAt(i).findViewById(R.id.list_cheacked)).isChecked());
		page.findViewById(R.id.btn_yuyueok).performClick();
		// One checked student is already booked, so the server refuses the batch and its text is
		// shown, while students 1 and 3 stay unbooked.
		waitFor(() -> "学员刘芳已预约".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", status("1"));
		assertEquals("", status("3"));
	}
}
