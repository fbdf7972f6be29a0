/*
 * Tests MainActivity after a real login through AppTestBase: the tab buttons and pages shown to a
 * subject-two and a subject-three account, the double back press that goes home, the update dialog
 * and the download service it starts, and the teardown of the embedded pages behind the third
 * subject-two tab. Tests that must not see the update dialog set server.appVersion to 14 before
 * logging in.
 */
package com.talnetra.luoyang.tianxia.teacherapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import com.talnetra.luoyang.tianxia.teacherapp.tabs.CourseTabsFragment;
import com.talnetra.luoyang.tianxia.teacherapp.tabs.MyBalanceFragment;
import com.talnetra.luoyang.tianxia.teacherapp.tabs.MyFragment;
import com.talnetra.luoyang.tianxia.teacherapp.tabs.ScheduleFragment;
import com.talnetra.luoyang.tianxia.teacherapp.tabs.ScheduleFragment2;
import com.talnetra.luoyang.tianxia.teacherapp.tabs.SimulateFragment;
import com.talnetra.luoyang.tianxia.teacherapp.tabs.ViewPagerFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import server.ApiServer;

/** The tabs per subject, back to exit, and the update check with its download. */
public class MainTabsTest extends AppTestBase {

	@Test
	public void subjectTwoCoachHasFourTabsAndNoUpdateDialogWhenNotNewer() throws Exception {
		server.appVersion = 14; // same as the app's versionCode
		MainActivity main = login("13800000002", "123456");
		assertTabs(main, new int[] {R.id.menu, R.id.shequ, R.id.more, R.id.my}, ViewPagerFragment.class,
				ScheduleFragment.class, CourseTabsFragment.class, MyFragment.class);
		// Waiting for remoteVersion proves the version reply was handled, so the null dialog below
		// means none was shown rather than none yet.
		waitFor(() -> main.remoteVersion == 14);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void subjectThreeCoachHasThreeTabsLabelledForOrders() throws Exception {
		server.appVersion = 14;
		MainActivity main = login("13800000003", "123456");
		// Subject three drops the more button, leaving three tabs.
		assertEquals(View.GONE, main.findViewById(R.id.more).getVisibility());
		assertEquals("订单", main.menuButton.getText().toString());
		assertTabs(main, new int[] {R.id.menu, R.id.shequ, R.id.my}, SimulateFragment.class, ScheduleFragment2.class,
				MyBalanceFragment.class);
	}

	@Test
	public void backTwiceWithinTwoSecondsGoesHome() throws Exception {
		server.appVersion = 14;
		MainActivity main = login("13800000002", "123456");
		back(main);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		// No activity started: the first press only warns.
		assertNull(shadowOf(main).getNextStartedActivity());
		back(main);
		assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		Thread.sleep(2200); // the flag clears after 2 s: the next back only warns again
		// Clearing toasts makes the next assertion read the third press's toast, not the first
		// one's.
		ShadowToast.reset();
		back(main);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void newerVersionIsDownloadedWithProgressAndRefusedBySignatureCheck() throws Exception {
		MainActivity main = login("13800000002", "123456"); // the server's version 15 > 14
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("检测到新版本", shadowOf(dialog).getTitle().toString());
		assertEquals("下载", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the work the click posted, so the toast and the service start are recorded.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("正在后台进行下载，稍后会自动安装", ShadowToast.getTextOfLatestToast());
		Intent start = shadowOf(main).getNextStartedService();
		assertEquals(DownAPKService.class.getName(), start.getComponent().getClassName());
		// The URL is the server host, /download/, and the file name the server offers.
		assertEquals(ApiServer.HOST + "/download/" + server.appFile, start.getStringExtra("apk_url"));

		// The service is built from the same intent the activity started.
		DownAPKService service = Robolectric.buildService(DownAPKService.class, start).create().get();
		service.onStartCommand(start, 0, 1); // not through the controller, which would idle the looper past the progress
		Notification progress = runDownload();
		assertEquals("正在下载,请稍后...", progress.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// 100.00% shows the last notification before the failure came from a finished transfer; a
		// positive maximum shows the length was known.
		assertEquals("100.00%", progress.extras.getCharSequence(Notification.EXTRA_INFO_TEXT).toString());
		assertTrue(progress.extras.getInt(Notification.EXTRA_PROGRESS_MAX) > 0);
		// The stand-in's file is no signed build of this app: deleted, the notification gone, the service stopped.
		assertEquals("下载失败，请检查网络！", ShadowToast.getTextOfLatestToast());
		// The downloaded file under apk/download on external storage must be gone after the check
		// fails.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "apk/download/sample_teacher.apk").exists());
		assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
		assertTrue(shadowOf(service).isStoppedBySelf());
		// No install screen was started.
		assertNull(shadowOf(service).getNextStartedActivity());
	}

	@Test
	public void studentTabsPagesAreDestroyedWithItsView() throws Exception {
		server.appVersion = 14;
		MainActivity main = login("13800000002", "123456");
		main.findViewById(R.id.more).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// FragmentPagerAdapter tags its pages android:switcher:<container id>:<position>, so
		// position 2 is the page behind the more button.
		Fragment f = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.content + ":2");
		// The fragment's private activityManager field holds the embedded activities named one and
		// two.
		LocalActivityManager pages = ReflectionHelpers.getField(f, "activityManager");
		Activity one = pages.getActivity("one"), two = pages.getActivity("two");
		main.getSupportFragmentManager().beginTransaction().detach(f).commit();
		main.getSupportFragmentManager().executePendingTransactions();
		// Detaching destroys the fragment's view, and both embedded activities must be destroyed
		// with it.
		assertTrue(one.isDestroyed() && two.isDestroyed());
	}

	/** Runs the download's callbacks one by one until its failure toast; returns the last notification it showed. */
	private static Notification runDownload() {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		Notification last = null;
		long end = System.currentTimeMillis() + 10000;
		// The loop ends on the failure toast; the assertion inside keeps a download that never
		// fails from hanging the test past 10 seconds.
		while (!"下载失败，请检查网络！".equals(ShadowToast.getTextOfLatestToast())) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// One task per pass lets each posted progress update appear before the next, so every
			// notification state can be read; the idle check skips passes where the download
			// thread has posted nothing yet.
			if (!looper.isIdle()) looper.runOneTask();
			// last keeps the most recent notification seen; once the notifications are cancelled
			// the list is empty and last keeps its value.
			for (Notification n : shadowOf(notifications()).getAllNotifications()) last = n;
		}
		return last;
	}

	private static NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@SafeVarargs
	private static void assertTabs(MainActivity main, int[] buttons, Class<? extends Fragment>... fragments) throws Exception {
		int shown = 0;
		// Every expected button must be shown before any is tapped.
		for (int id : buttons) if (main.findViewById(id).isShown()) shown++;
		assertEquals(buttons.length, shown);
		for (int i = buttons.length - 1; i >= 0; i--) { // last tab first, so each tap changes the tab
			main.findViewById(buttons[i]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			for (int j = 0; j < buttons.length; j++) {
				// Only the tapped page may be shown; a page never opened has no fragment yet,
				// which the null check allows.
				Fragment f = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.content + ":" + j);
				if (j == i) {
					assertTrue(fragments[i].isInstance(f));
					assertTrue(fragments[i].getSimpleName(), f.getView().isShown());
				} else {
					assertTrue(f == null || !f.getView().isShown());
				}
			}
			// Names include the saved subject, e.g. tabs-2-3 for the last subject-two tab.
			screenshot(main, "tabs-" + main.getSharedPreferences("LoginL", 0).getString("subject", "") + "-" + i);
		}
	}

	private static void back(MainActivity main) {
		// onKeyDown is called directly with a key-down event, reaching the activity's handler
		// without key dispatch.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}
}
