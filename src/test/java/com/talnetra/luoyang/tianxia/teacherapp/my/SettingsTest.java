/*
 * Walks SettingActivity's rows for a logged-in coach. openSettings logs in with PHONE and follows
 * the my tab to settings, and click taps a view and returns the toast it caused. The tests cover
 * cache clearing, changing the login password, the about and terms pages, feedback, the version
 * check, the update service's restart and logout. Several of them reach the shared server, and
 * some cut it off by pointing api.server at a port where nothing answers.
 */
package com.talnetra.luoyang.tianxia.teacherapp.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.talnetra.luoyang.tianxia.teacherapp.AppTestBase;
import com.talnetra.luoyang.tianxia.teacherapp.DownAPKService;
import com.talnetra.luoyang.tianxia.teacherapp.MainActivity;
import com.talnetra.luoyang.tianxia.teacherapp.R;
import com.talnetra.luoyang.tianxia.teacherapp.welcom.WelcomActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** Settings, reached from the "my" tab's settings row. */
public class SettingsTest extends AppTestBase {
	/**
	 * The account every test logs into; loginToast fills it in as well.
	 */
	private static final String PHONE = "13800000002";

	private SettingActivity openSettings() {
		server.appVersion = 14;
		MainActivity main = login(PHONE, "123456");
		main.findViewById(R.id.my).performClick();
		main.findViewById(R.id.setting).performClick();
		return startNext(main);
	}

	private static String click(Activity activity, int id) {
		// Resetting first means the wait ends on this click's toast and not an older one.
		ShadowToast.reset();
		activity.findViewById(id).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	private static String loginToast(String password) {
		// Returns the toast of one login attempt on a newly built LoginActivity.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.edt_loginPhone)).setText(PHONE);
		((EditText) login.findViewById(R.id.edt_loginPassword)).setText(password);
		return click(login, R.id.btn_login);
	}

	@Test
	public void clearingTheCacheEmptiesItAndShowsZero() throws Exception {
		File cache = RuntimeEnvironment.getApplication().getCacheDir();
		// 300 KiB of zeros makes the shown size at least 300 KB before clearing.
		try (FileOutputStream out = new FileOutputStream(new File(cache, "img.cache"))) {
			out.write(new byte[300 * 1024]);
		}
		SettingActivity settings = openSettings();
		assertEquals("当前版本号：1.0.0", ((TextView) settings.findViewById(R.id.txt_version)).getText().toString());
		String shown = ((TextView) settings.findViewById(R.id.show_size)).getText().toString();
		// The size is shown in KB with two decimals, for example 300.00KB or more here.
		assertTrue(shown, shown.matches("\\d+\\.\\d\\dKB") && Double.parseDouble(shown.replace("KB", "")) >= 300);
		screenshot(settings, "settings");

		// The toast quotes the size read before clearing, so shown is reused in the expected text.
		assertEquals("本次清理清除了" + shown + "内存", click(settings, R.id.setteing_clean));
		// After clearing, the label reads 0KB without decimals.
		assertEquals("0KB", ((TextView) settings.findViewById(R.id.show_size)).getText().toString());
		assertFalse(new File(cache, "img.cache").exists());
	}

	@Test
	public void changedPasswordLogsInAndTheOldOneNoLonger() {
		SettingActivity settings = openSettings();
		settings.findViewById(R.id.setteing_mima).performClick();
		UpdatemimaActivity update = startNext(settings);
		// The checks come in order: empty fields, then new passwords that differ, then the
		// server's check of the old password.
		assertEquals("请输入密码！", click(update, R.id.updatemima_submit));
		((EditText) update.findViewById(R.id.updatemima_old)).setText("111111");
		((EditText) update.findViewById(R.id.updatemima_new)).setText("654321");
		((EditText) update.findViewById(R.id.updatemima_new2)).setText("654322");
		assertEquals("两次密码不同", click(update, R.id.updatemima_submit));
		((EditText) update.findViewById(R.id.updatemima_new2)).setText("654321");
		assertEquals("原密码错误", click(update, R.id.updatemima_submit));
		// A wrong old password keeps the screen open so the user can try again.
		assertFalse(update.isFinishing());

		((EditText) update.findViewById(R.id.updatemima_old)).setText("123456");
		assertEquals("密码修改成功", click(update, R.id.updatemima_submit));
		assertTrue(update.isFinishing());
		// Afterwards the old password is refused, and login with the new one must succeed.
		assertEquals("账号或密码错误", loginToast("123456"));
		login(PHONE, "654321");
	}

	@Test
	public void aboutAndTermsOpen() throws Exception {
		SettingActivity settings = openSettings();
		settings.findViewById(R.id.setteing_about).performClick();
		AboutActivity about = startNext(settings);
		assertEquals(about.getString(R.string.app_name), ((TextView) about.findViewById(R.id.about_name)).getText().toString());
		assertEquals("当前版本号：1.0.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
		screenshot(about, "settings-about");

		settings.findViewById(R.id.setting_fuwu).performClick();
		WebActivitiy web = startNext(settings);
		// The terms row passes key 520, and the page URL is the server base plus /page/520.html.
		assertEquals(520, web.getIntent().getIntExtra("key", 0));
		assertEquals(server.url() + "/page/520.html", shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
	}

	@Test
	public void feedbackIsSentAndAnEmptyOneIsNot() {
		SettingActivity settings = openSettings();
		settings.findViewById(R.id.setteing_myproposal).performClick();
		ProposalActivity proposal = startNext(settings);
		// An empty opinion is refused locally, and no feedback reaches the server.
		assertEquals("您还没有提出意见呢!", click(proposal, R.id.proposal_regist));
		assertTrue(server.feedback.isEmpty());

		((EditText) proposal.findViewById(R.id.edt_pro)).setText("希望增加夜间模式");
		((EditText) proposal.findViewById(R.id.edt_phone)).setText(PHONE);
		assertEquals("提交成功，感谢你的真诚回馈！", click(proposal, R.id.proposal_regist));
		assertTrue(proposal.isFinishing());
		assertEquals("希望增加夜间模式", server.feedback.get(0).content);
		assertEquals(PHONE, server.feedback.get(0).phone);
	}

	@Test
	public void versionRowShowsUpToDatePopupOrOffersTheNewVersion() {
		SettingActivity settings = openSettings();
		settings.findViewById(R.id.setteing_vision).performClick();
		// With the server at version 14 the check shows a popup rather than a dialog, and its
		// confirm button dismisses it.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.queren).performClick();
		assertFalse(popup.isShowing());

		// A higher server version makes the same row offer the update in an alert dialog.
		server.appVersion = 15;
		settings.findViewById(R.id.setteing_vision).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().equals("检测到新版本"));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void theUpdateServiceRestartedWithoutItsIntentStopsItself() {
		DownAPKService service = Robolectric.buildService(DownAPKService.class).create().get();
		// A null intent is what Android passes when it recreates a sticky started service after
		// its process was killed; the test expects the service to stop itself.
		service.onStartCommand(null, 0, 2);
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void logoutClearsTheLoginAndTheNextStartShowsLogin() {
		SettingActivity settings = openSettings();
		Context app = RuntimeEnvironment.getApplication();
		// A phone saved in LoginR lets the test see that logout clears this file too.
		app.getSharedPreferences("LoginR", Context.MODE_PRIVATE).edit().putString("phone", PHONE).commit();
		String ident = app.getSharedPreferences("LoginL", Context.MODE_PRIVATE).getString("ident_code", "");
		assertEquals(PHONE, EMChatManager.getInstance().getCurrentUser());
		// With the server unreachable, logout fails with a network toast and keeps the ident_code.
		System.setProperty("api.server", "http://127.0.0.1:1");
		assertEquals("网络错误", click(settings, R.id.setting_exit));
		assertEquals(ident, app.getSharedPreferences("LoginL", Context.MODE_PRIVATE).getString("ident_code", ""));

		System.setProperty("api.server", server.url());
		// A successful logout empties both preference files, signs out of chat, drops the token on
		// the server, opens LoginActivity and finishes settings.
		assertEquals("退出成功", click(settings, R.id.setting_exit));
		assertTrue(app.getSharedPreferences("LoginL", Context.MODE_PRIVATE).getAll().isEmpty());
		assertTrue(app.getSharedPreferences("LoginR", Context.MODE_PRIVATE).getAll().isEmpty());
		assertNull(EMChatManager.getInstance().getCurrentUser());
		assertFalse(server.tokens.containsKey(ident));
		assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		assertTrue(settings.isFinishing());

		app.getSharedPreferences("pass", Context.MODE_PRIVATE).edit().putString("mima", "ok").commit(); // guide seen
		WelcomActivity welcome = Robolectric.buildActivity(WelcomActivity.class).setup().get();
		// Two seconds of main-looper time let the welcome screen's delayed navigation run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
		// With the login data gone, the welcome screen goes to login.
		assertEquals(LoginActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
	}
}
