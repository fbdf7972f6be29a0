/*
 * Robolectric tests of the coach's "my" tab and the screens it opens, checked against the seeded
 * in-process server. Most tests log in through myTab, tap one header entry, take the started
 * screen with startNext, and compare its text, star pictures, pie slices or decoded QR code with
 * the teacher record that coach() reads from server.Data. Tests can change that record before a
 * screen loads, so the server answers with the changed data. The last two tests skip the login
 * flow: one drives EvaluationAdapter directly, and the other writes saved login preferences by
 * hand and builds each screen on its own.
 */
package com.talnetra.luoyang.tianxia.teacherapp.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.talnetra.luoyang.tianxia.teacherapp.AppTestBase;
import com.talnetra.luoyang.tianxia.teacherapp.MainActivity;
import com.talnetra.luoyang.tianxia.teacherapp.R;
import com.talnetra.luoyang.tianxia.teacherapp.adapter.EvaluationAdapter;
import com.talnetra.luoyang.tianxia.teacherapp.base.QrCodeUtil;
import com.talnetra.luoyang.tianxia.teacherapp.base.QrCodeUtilTest;
import com.talnetra.luoyang.tianxia.teacherapp.model.Comment;
import com.talnetra.luoyang.tianxia.teacherapp.my.EstimationActivity;
import com.talnetra.luoyang.tianxia.teacherapp.my.MonthtjActivity;
import com.talnetra.luoyang.tianxia.teacherapp.my.QRcodeActivity;
import com.talnetra.luoyang.tianxia.teacherapp.my.ShujutjActivity;
import com.talnetra.luoyang.tianxia.teacherapp.my.ZiliaoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.Data;

public class MyTabTest extends AppTestBase {
	/**
	 * Used as the login phone, as the key coach() matches in the seeded teachers, and as the text
	 * the header, profile and QR screens are expected to show.
	 */
	static final String PHONE = "13800000002";

	/** Logs the subject "2" coach in and opens the fourth ("my") tab; returns the tab's view. */
	private View myTab(MainActivity[] main) {
		server.appVersion = 14;
		main[0] = login(PHONE, "123456");
		main[0].findViewById(R.id.my).performClick();
		waitFor(() -> true);
		// The tab's view is found by scanning the attached fragments for a MyFragment; if none is
		// attached, the test fails here instead of with a later null view.
		for (Fragment f : main[0].getSupportFragmentManager().getFragments()) {
			if (f instanceof MyFragment) return f.getView();
		}
		throw new AssertionError("no my tab");
	}

	/**
	 * Returns the live seeded record, not a copy, so changes such as the new name or the cleared
	 * salary list change what the server answers.
	 */
	private Data.Teacher coach() {
		for (Data.Teacher t : server.teachers) if (t.phone.equals(PHONE)) return t;
		throw new AssertionError();
	}

	/**
	 * Compares pixels with Bitmap.sameAs because the view holds a different drawable instance from
	 * the freshly loaded resource. It is false for any drawable that is not a BitmapDrawable; the
	 * resource itself must be a bitmap, or the cast throws.
	 */
	private static boolean shows(Drawable d, int res) {
		Bitmap want = ((BitmapDrawable) RuntimeEnvironment.getApplication().getResources().getDrawable(res)).getBitmap();
		return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().sameAs(want);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Each of the five star cells must show either the full star xingxing or banxingxing,
	 * otherwise the assertion fails. The result is therefore the number of full stars, from 0 to
	 * 5.
	 */
	private static int stars(View row) {
		int n = 0;
		for (int id : new int[] {R.id.student_pingjia_xingxing1, R.id.student_pingjia_xingxing2, R.id.student_pingjia_xingxing3,
				R.id.student_pingjia_xingxing4, R.id.student_pingjia_xingxing5}) {
			Drawable bg = row.findViewById(id).getBackground();
			if (shows(bg, R.drawable.xingxing)) n++;
			else assertTrue(shows(bg, R.drawable.banxingxing));
		}
		return n;
	}

	@Test
	public void headerShowsSavedProfileAndProfileScreenRefreshesIt() throws Exception {
		MainActivity[] main = new MainActivity[1];
		View tab = myTab(main);
		assertEquals("张建国", ((TextView) tab.findViewById(R.id.txt_nickname)).getText().toString());
		assertEquals(PHONE, ((TextView) tab.findViewById(R.id.txt_phone)).getText().toString());
		ImageView avatar = (ImageView) tab.findViewById(R.id.profile_image1);
		// The avatar counts as loaded only once it is a bitmap that differs from the default
		// picture morentouxiang.
		waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable && !shows(avatar.getDrawable(), R.drawable.morentouxiang));
		screenshot(main[0], "my_tab");

		coach().name = "张建军"; // the profile screen asks m=userinfo again
		// The header's R.id.login view opens the profile screen.
		tab.findViewById(R.id.login).performClick();
		ZiliaoActivity profile = startNext(main[0]);
		// The test treats the hidden donghuaRelative overlay as the sign that the profile request
		// has finished.
		waitFor(() -> profile.findViewById(R.id.donghuaRelative).getVisibility() == View.GONE);
		assertEquals(Arrays.asList("张建军", "男", PHONE, "天下驾校"), Arrays.asList(text(profile, R.id.ziliao_name),
				text(profile, R.id.ziliao_gender), text(profile, R.id.ziliao_phone), text(profile, R.id.ziliao_school)));
		ImageView pic = (ImageView) profile.findViewById(R.id.ziliao_pic);
		waitFor(() -> pic.getDrawable() != null);
		screenshot(profile, "my_profile");
	}

	@Test
	public void salaryMonthsDetailAndPieMatchTheServerAndSectionsFold() throws Exception {
		MainActivity[] main = new MainActivity[1];
		myTab(main).findViewById(R.id.numTongji).performClick();
		ShujutjActivity months = startNext(main[0]);
		ListView list = (ListView) months.findViewById(R.id.shujutj_list);
		waitFor(() -> list.getAdapter() != null && list.getChildCount() > 2);
		// The list is expected to hold twelve rows, one for each seeded salary month.
		assertEquals(12, list.getAdapter().getCount());
		// Seeded record 2 is the third row, which the list labels "03月".
		Data.Salary s = coach().salary.get(2);
		// Income is the sum of the five pay parts and spending the sum of the four fees, and the
		// row shows the net first. For example, in 5000 and out 800 would read "4200.00",
		// "5000.00" and "800.00".
		int in = s.base_salary + s.zs_salary + s.jg_salary + s.my_salary + s.safe_salary;
		int out = s.repair_fee + s.oil_fee + s.tjmewdb_fee + s.other_fee;
		assertEquals(Arrays.asList("03月", "实得：", (in - out) + ".00", "收入：", in + ".00", "支出：", out + ".00"),
				texts(list.getChildAt(2)));
		assertEquals(View.GONE, months.findViewById(R.id.donghuaRelative).getVisibility());
		screenshot(months, "my_salary_months");

		// Tapping the row starts the month screen with that record's date as the "date" extra.
		list.performItemClick(list.getChildAt(2), 2, 2);
		Intent sent = shadowOf(months).peekNextStartedActivity();
		assertEquals(s.date, sent.getStringExtra("date"));
		MonthtjActivity month = startNext(months);
		// The title takes the year from the first four characters of the date, followed by the
		// month.
		assertEquals(s.date.substring(0, 4) + "年03月", text(month, R.id.mon_titile));
		// "0.00" is what the base field shows before the month detail arrives.
		waitFor(() -> !text(month, R.id.text_base).equals("0.00"));
		int[] parts = {s.base_salary, s.zs_salary, s.jg_salary, s.my_salary, s.safe_salary, s.repair_fee, s.oil_fee,
				s.tjmewdb_fee, s.other_fee};
		int[] ids = {R.id.text_base, R.id.text_zs, R.id.text_jg, R.id.text_my, R.id.text_safe, R.id.text_repair, R.id.text_oil,
				R.id.text_tjmewdb, R.id.text_other};
		for (int i = 0; i < ids.length; i++) assertEquals(parts[i] + ".00", text(month, ids[i]));
		// The pie holds two slices: deductions first, then net income.
		PieData pie = ((PieChart) month.findViewById(R.id.pieChart)).getData();
		assertEquals(Arrays.asList("扣减项", "净收入"), pie.getXVals());
		assertEquals(out, pie.getDataSet().getYVals().get(0).getVal(), 0.001);
		assertEquals(in - out, pie.getDataSet().getYVals().get(1).getVal(), 0.001);
		screenshot(month, "my_salary_month");

		// each section folds (plus sign) and unfolds (minus sign)
		int[][] sections = {{R.id.text_shouru, R.id.lay_shouru, R.id.img_in, R.drawable.jia_lv, R.drawable.jian_lv},
				{R.id.text_zhichu, R.id.lay_zhichu, R.id.img_out, R.drawable.jia_red, R.drawable.jian_red}};
		for (int[] x : sections) {
			View header = month.findViewById(x[0]), body = month.findViewById(x[1]), sign = month.findViewById(x[2]);
			// A section starts unfolded and shows its minus picture.
			assertTrue(body.isShown() && shows(sign.getBackground(), x[4]));
			header.performClick();
			assertTrue(body.getVisibility() == View.GONE && shows(sign.getBackground(), x[3]));
			header.performClick();
			assertTrue(body.isShown() && shows(sign.getBackground(), x[4]));
		}
	}

	@Test
	public void noSalaryMonthsShowTheEmptyHint() {
		// Clearing the record before the screen opens makes the server return no months at all.
		coach().salary.clear();
		MainActivity[] main = new MainActivity[1];
		myTab(main).findViewById(R.id.numTongji).performClick();
		ShujutjActivity months = startNext(main[0]);
		waitFor(() -> months.findViewById(R.id.donghuaRelative).getVisibility() == View.GONE);
		assertTrue(months.findViewById(R.id.wuzhangdan).isShown());
		assertTrue(texts(months.findViewById(R.id.wuzhangdan)).contains("暂无账单"));
	}

	@Test
	public void commentsListTheSeededCommentsWithStars() throws Exception {
		MainActivity[] main = new MainActivity[1];
		myTab(main).findViewById(R.id.studentPing).performClick();
		EstimationActivity comments = startNext(main[0]);
		ListView list = (ListView) comments.findViewById(R.id.estimation_list);
		// The rows count as loaded once the list has three child views.
		waitFor(() -> list.getChildCount() == 3);
		List<Data.Comment> seeded = coach().comments; // newest first on screen
		String[] names = {"王小明", "陈大力", "匿名学员"};
		for (int i = 0; i < 3; i++) {
			// The screen lists the comments in reverse of the seeded order, so row i shows seeded
			// entry 2 - i.
			Data.Comment c = seeded.get(2 - i);
			View row = list.getChildAt(i);
			// The date shown is the first ten characters of add_time, which is the date part.
			assertEquals(Arrays.asList(names[i], c.add_time.substring(0, 10), c.content), texts(row));
			assertEquals(c.score, stars(row));
		}
		assertFalse(comments.findViewById(R.id.estimation_empty).isShown());
		screenshot(comments, "my_comments");
	}

	@Test
	public void qrCodeDecodesToThePhoneWithTheIconInTheMiddle() throws Exception {
		MainActivity[] main = new MainActivity[1];
		myTab(main).findViewById(R.id.teacherErweima).performClick();
		QRcodeActivity qr = startNext(main[0]);
		Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.qrcode_img)).getDrawable()).getBitmap();
		assertEquals(PHONE, QrCodeUtilTest.decode(code));
		assertEquals(PHONE, text(qr, R.id.qrcode_phone));
		// Comparing with a plain code of the same size proves the pictures differ, even though the
		// decode above still succeeds.
		assertFalse(code.sameAs(QrCodeUtil.encodeQrCode(PHONE, 600))); // the icon is drawn over the middle
		screenshot(qr, "my_qrcode");
	}

	@Test
	public void starsFollowExactScoresAndRecycledRowsAreRedrawn() {
		Context app = RuntimeEnvironment.getApplication();
		ArrayList<Comment> list = new ArrayList<>();
		// Scores 1 to 5 fill positions 0 to 4, then 0 and 3.5 fill positions 5 and 6.
		for (double score : new double[] {1, 2, 3, 4, 5, 0, 3.5}) {
			Comment c = new Comment();
			c.setStudentName("学员");
			c.setScore(score);
			c.setAddTime("2016-05-06 10:00:00");
			c.setContent("好");
			list.add(c);
		}
		EvaluationAdapter adapter = new EvaluationAdapter(app, list);
		FrameLayout parent = new FrameLayout(app);
		// Position i holds score i + 1 and must draw that many full stars.
		for (int i = 0; i < 5; i++) assertEquals(i + 1, stars(adapter.getView(i, null, parent)));
		// only whole scores 1..5 are drawn: 0 and 3.5 keep the layout's empty stars
		assertEquals(0, stars(adapter.getView(5, null, parent)));
		assertEquals(0, stars(adapter.getView(6, null, parent)));
		// A row built for score 5 is passed back as the recycled view for score 2. It must end
		// with exactly two full stars, so getView has to reset every star, not only set the filled
		// ones.
		View row = adapter.getView(4, null, parent);
		assertEquals(2, stars(adapter.getView(1, row, parent)));
		// The recycled row also shows the new date, cut from "2016-05-06 10:00:00" to its date
		// part.
		assertEquals("2016-05-06", ((TextView) row.findViewById(R.id.studen_pingjia_data)).getText().toString());
	}

	@Test
	public void expiredLoginAndNoNetworkLeaveTheScreensEmpty() {
		Context app = RuntimeEnvironment.getApplication();
		// Writes the saved login by hand with the ident code "expired" in place of a real one, so
		// every request from these screens is refused.
		app.getSharedPreferences("LoginL", Context.MODE_PRIVATE).edit().putString("ident_code", "expired")
				.putString("name", "张建国").putString("phone", PHONE).putString("subject", "2").commit();
		server.appVersion = 14;
		// MainActivity is built straight from the saved preferences, without the login flow.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.my).performClick();
		waitFor(() -> true);
		View tab = null;
		for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof MyFragment) tab = f.getView();
		assertEquals("张建国", ((TextView) tab.findViewById(R.id.txt_nickname)).getText().toString());
		// no avatar saved: the default one stays
		assertTrue(shows(((ImageView) tab.findViewById(R.id.profile_image1)).getDrawable(), R.drawable.morentouxiang));

		ZiliaoActivity profile = Robolectric.buildActivity(ZiliaoActivity.class).setup().get();
		waitFor(() -> profile.findViewById(R.id.donghuaRelative).getVisibility() == View.GONE);
		assertEquals("张建国", text(profile, R.id.ziliao_name)); // m=userinfo refused: the saved details stay

		ShujutjActivity months = Robolectric.buildActivity(ShujutjActivity.class).setup().get();
		waitFor(() -> months.findViewById(R.id.donghuaRelative).getVisibility() == View.GONE);
		// A refused month request leaves the list without an adapter at all.
		assertNull(((ListView) months.findViewById(R.id.shujutj_list)).getAdapter());

		EstimationActivity comments = Robolectric.buildActivity(EstimationActivity.class).setup().get();
		waitFor(() -> comments.findViewById(R.id.estimation_empty).isShown());
		assertEquals(0, ((ListView) comments.findViewById(R.id.estimation_list)).getCount());

		// Nothing listens on loopback port 1, so the next screen's request fails to connect and
		// shows the network-error toast.
		System.setProperty("api.server", "http://127.0.0.1:1");
		EstimationActivity offline = Robolectric.buildActivity(EstimationActivity.class).setup().get();
		waitFor(() -> offline.findViewById(R.id.estimation_empty).isShown());
		assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
	}
}
