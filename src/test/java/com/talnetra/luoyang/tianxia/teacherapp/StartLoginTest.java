/*
 * Tests the start and login screens against the backend that AppTestBase starts: splash timing,
 * the three-page guide and its dots, how later launches skip the guide or the login, login field
 * checks and error replies, and password retrieval followed by a login with the new password.
 * Within one test the pref files pass and LoginL carry state between launches: the guide's start
 * button marks it seen, and a saved ident_code sends the splash to the tabs.
 */
package com.talnetra.luoyang.tianxia.teacherapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.sun.net.httpserver.HttpServer;
import com.talnetra.luoyang.tianxia.teacherapp.my.LoginActivity;
import com.talnetra.luoyang.tianxia.teacherapp.my.RetrievePasswordActivity;
import com.talnetra.luoyang.tianxia.teacherapp.welcom.NaviActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;

/** Start (splash, guide), login and password retrieval, against the stand-in backend. */
public class StartLoginTest extends AppTestBase {

	@Test
	public void firstRunShowsGuideThenLoginLaterRunsSkipIt() throws Exception {
		Activity splash = launch();
		screenshot(splash, "start-1-splash");
		// Idling 1.9 s and then 0.1 s more brackets the two-second splash: nothing starts before
		// it, something starts after.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertNull("splash still shows before 2 s", shadowOf(splash).peekNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// waitFor idles further until the splash's next start is recorded.
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		// The splash finishes itself as it hands over.
		assertTrue(splash.isFinishing());
		NaviActivity navi = startNext(splash);
		ViewPager pager = navi.findViewById(R.id.viewPager1);
		// Three guide pages, one per dot img1 to img3.
		assertEquals(3, pager.getAdapter().getCount());
		assertDot(navi, R.id.img1);
		navi.findViewById(R.id.img3).performClick(); // a dot moves the pager
		// Tapping the third dot moves the pager to index 2.
		assertEquals(2, pager.getCurrentItem());
		assertDot(navi, R.id.img3);
		pager.setCurrentItem(1); // swiping moves the dot
		assertDot(navi, R.id.img2);
		pager.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the smooth scroll ends
		screenshot(navi, "start-2-guide-last");
		navi.findViewById(R.id.start).performClick();
		// The start button records the guide as seen in pass/mima before opening login.
		assertEquals("ok", prefs("pass").getString("mima", ""));
		assertEquals(LoginActivity.class.getName(), shadowOf(navi).getNextStartedActivity().getComponent().getClassName());

		// The guide is not shown again: no saved login opens login (here by tapping the skip text, no wait).
		Activity second = launch();
		second.findViewById(R.id.jinru).performClick();
		LoginActivity login = startNext(second);
		screenshot(login, "start-3-login");

		// A saved ident_code opens the tabs.
		prefs("LoginL").edit().putString("ident_code", "seed-ident-2").putString("subject", "2").commit();
		Activity third = launch();
		// With ident_code and subject saved, the splash's wait leads to MainActivity instead of
		// login.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitFor(() -> shadowOf(third).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(third).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loginSavesProfileSignsInToChatAndOpensTabs() {
		server.appVersion = 14;
		MainActivity main = login("13800000002", "123456");
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		SharedPreferences p = prefs("LoginL");
		assertTrue(p.getBoolean("isLoginL", false));
		// server.tokens maps each token the server issued to its phone, so the saved ident_code
		// must be the token for this account.
		assertEquals("13800000002", server.tokens.get(p.getString("ident_code", "")));
		// Six saved fields are joined with | so one assertion compares them all, e.g. subject 2
		// and sid 1.
		assertEquals("13800000002|13800000002|张建国|2|1|男", String.join("|", p.getString("id", ""), p.getString("phone", ""),
				p.getString("name", ""), p.getString("subject", ""), p.getString("sid", ""), p.getString("gender", "")));
		// These keys are checked only for presence, whatever their values.
		for (String k : new String[] {"pic", "school_name", "ispay_password"}) assertTrue(k, p.contains(k));
		// The chat client's current user is the phone number.
		assertEquals("13800000002", EMChatManager.getInstance().getCurrentUser());
		assertFalse(main.isFinishing());
	}

	@Test
	public void loginFieldChecksServerMessageNetworkErrorAndEyeIcon() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText phone = login.findViewById(R.id.edt_loginPhone), pwd = login.findViewById(R.id.edt_loginPassword);
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("请输入手机号！", ShadowToast.getTextOfLatestToast());
		phone.setText("13800000002");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("请输入密码！", ShadowToast.getTextOfLatestToast());
		// The loading overlay denglvDonghua stays hidden, so both field checks stopped the click
		// before any request.
		assertFalse("nothing sent", login.findViewById(R.id.denglvDonghua).isShown());

		pwd.setText("654321");
		login.findViewById(R.id.btn_login).performClick();
		// A wrong password yields the server's message as a toast; the overlay is hidden again, no
		// screen opens and no ident_code is saved.
		waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.findViewById(R.id.denglvDonghua).isShown());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(prefs("LoginL").contains("ident_code"));

		// Port 1 on loopback has no listener, so the connection fails and the app toasts its
		// network error.
		System.setProperty("api.server", "http://127.0.0.1:1"); // nothing answers
		login.findViewById(R.id.btn_login).performClick();
		waitFor(() -> "网络错误！".equals(ShadowToast.getTextOfLatestToast()));

		// The password starts hidden; the eye shows it, a second tap hides it again.
		assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
		login.findViewById(R.id.showpassword).performClick();
		assertFalse(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
		login.findViewById(R.id.showpassword).performClick();
		assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
	}

	@Test
	public void loginReplyThatIsNotJsonSaysNetworkError() throws Exception {
		// A second server on a free loopback port answers every path with status 200 and the
		// 4-byte body busy, matching the length given, which is not JSON.
		HttpServer other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		other.createContext("/", ex -> {
			ex.sendResponseHeaders(200, 4);
			ex.getResponseBody().write("busy".getBytes());
			ex.close();
		});
		other.start();
		// Pointing api.server at it sends the login there.
		System.setProperty("api.server", "http://127.0.0.1:" + other.getAddress().getPort());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		text(login, R.id.edt_loginPhone, "13800000002");
		text(login, R.id.edt_loginPassword, "123456");
		login.findViewById(R.id.btn_login).performClick();
		waitFor(() -> "网络错误！".equals(ShadowToast.getTextOfLatestToast()));
		// Stopped once the reply has been handled; 0 means no delay.
		other.stop(0);
		assertFalse(login.findViewById(R.id.denglvDonghua).isShown());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void retrievePasswordThenLoginWithTheNewOne() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_find).performClick();
		RetrievePasswordActivity r = startNext(login);
		text(r, R.id.retrieve_phone, "13800000003");
		TextView codeButton = r.findViewById(R.id.retrieve_getcode);
		codeButton.performClick();
		waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
		// Once the code is sent, the button is disabled.
		assertFalse(codeButton.isEnabled());
		text(r, R.id.retrieve_password, "abc789");
		text(r, R.id.retrieve_password2, "abc789");
		r.findViewById(R.id.retrieve_submit).performClick();
		assertEquals("请填写完整信息", ShadowToast.getTextOfLatestToast()); // no code yet
		// A code of 0 fills the field so the password mismatch is what fails next, and later
		// serves as a wrong code.
		text(r, R.id.retrieve_code, "0");
		text(r, R.id.retrieve_password2, "abc780");
		r.findViewById(R.id.retrieve_submit).performClick();
		assertEquals("两次密码不同", ShadowToast.getTextOfLatestToast());
		text(r, R.id.retrieve_password2, "abc789");
		r.findViewById(R.id.retrieve_submit).performClick();
		// The server rejects 0 and the screen stays open for another try.
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(r.isFinishing());
		// smsCode gives the code the server holds for that phone.
		text(r, R.id.retrieve_code, server.smsCode("13800000003"));
		r.findViewById(R.id.retrieve_submit).performClick();
		waitFor(() -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast()));
		// Success closes the retrieval screen.
		assertTrue(r.isFinishing());

		// The second login proves the new password took effect; appVersion 14 keeps the update
		// dialog away.
		server.appVersion = 14;
		login("13800000003", "abc789");
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Resolves the launcher activity through the package manager, taking the first match, so each
	 * launch builds whatever activity the manifest marks as launcher.
	 */
	private static Activity launch() {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		String name = app.getPackageManager().queryIntentActivities(launch, 0).get(0).activityInfo.name;
		try {
			// asSubclass fails at once if the name is not an Activity; the intent is made explicit
			// with the resolved class.
			return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launch.setClassName(app, name)).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private static void assertDot(Activity a, int current) {
		for (int id : new int[] {R.id.img1, R.id.img2, R.id.img3}) {
			// getCreatedFromResId tells which drawable each dot was set from: ic_reminder for the
			// current one, the default dot for the others.
			int res = shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
			assertEquals(id == current ? R.drawable.ic_reminder : R.drawable.ic_shopping_center_dot_default, res);
		}
	}

	private static void text(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/**
	 * Reads the same named pref files the app writes, through the application context.
	 */
	private static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}
}
