/*
 * Covers the coach's money screens against the shared server. balance logs in and opens
 * MybalanceActivity, tixian taps withdraw and returns a started TixianActivity once its card list
 * has loaded, and withdraw fills in the amount, types the pin on the pad dialog and returns the
 * reply toast. Server state is read through coach, so each test checks both the screen and the
 * stored balance, card and withdrawals. The pay-password tests set, change or replace the pin and
 * then prove the new one by withdrawing with it, and one test checks FullScreenDialog on its own.
 */
package com.talnetra.luoyang.tianxia.teacherapp.my3;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talnetra.luoyang.tianxia.teacherapp.AppTestBase;
import com.talnetra.luoyang.tianxia.teacherapp.MainActivity;
import com.talnetra.luoyang.tianxia.teacherapp.R;
import com.talnetra.luoyang.tianxia.teacherapp.base.FullScreenDialog;
import com.talnetra.luoyang.tianxia.teacherapp.my.KnowActivity;
import com.talnetra.luoyang.tianxia.teacherapp.my.MimafangshiActivity;
import com.talnetra.luoyang.tianxia.teacherapp.my.Unknow2Activity;
import com.talnetra.luoyang.tianxia.teacherapp.my.UnknowActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.Data;

/** Balance, income, withdrawing with the pay-password pad, binding a card, setting and changing the pay password. */
public class BalanceTest extends AppTestBase {
	/**
	 * Index i is the pad key for digit i, so keys can map a character straight to its view.
	 */
	static final int[] KEYS = {R.id.pay_keyboard_zero, R.id.pay_keyboard_one, R.id.pay_keyboard_two, R.id.pay_keyboard_three,
			R.id.pay_keyboard_four, R.id.pay_keyboard_five, R.id.pay_keyboard_sex, R.id.pay_keyboard_seven,
			R.id.pay_keyboard_eight, R.id.pay_keyboard_nine};
	/**
	 * The pin's six boxes from left to right; boxes reads their text in this order.
	 */
	static final int[] BOXES = {R.id.pay_box1, R.id.pay_box2, R.id.pay_box3, R.id.pay_box4, R.id.pay_box5, R.id.pay_box6};

	private Data.Teacher coach(String phone) {
		// findFirst().get() throws if no teacher has that phone.
		return server.teachers.stream().filter(t -> t.phone.equals(phone)).findFirst().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void set(Activity a, int id, String value) {
		((EditText) a.findViewById(id)).setText(value);
	}

	/** Logs in, opens the third tab's statistics row and returns the loaded balance screen. */
	private MybalanceActivity balance(String phone) {
		server.appVersion = 14;
		MainActivity main = login(phone, "123456");
		main.findViewById(R.id.my).performClick();
		main.findViewById(R.id.numTongji).performClick();
		MybalanceActivity b = startNext(main);
		// An empty money field means the balance request has not been answered yet.
		waitFor(() -> !b.money.isEmpty());
		return b;
	}

	/** Taps 提现 on the balance screen and returns the withdraw screen once the card list came. */
	private ActivityController<TixianActivity> tixian(MybalanceActivity b) {
		b.findViewById(R.id.mybalance_tixian).performClick();
		ActivityController<TixianActivity> c =
				Robolectric.buildActivity(TixianActivity.class, shadowOf(b).getNextStartedActivity()).setup();
		// The loading overlay turning GONE marks the card list as received.
		waitFor(() -> c.get().findViewById(R.id.donghuaRelative).getVisibility() == View.GONE);
		return c;
	}

	@Test
	public void aFullScreenDialogBuiltFromAContextShowsItsViewFullWidth() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		FullScreenDialog custom = new FullScreenDialog(host);
		TextView view = new TextView(host);
		custom.setCustomView(view);
		custom.show();
		assertTrue(view.isShown());
		// The window is as wide as the display; for example, a 320-pixel-wide display gives
		// attributes.width 320.
		assertEquals(host.getResources().getDisplayMetrics().widthPixels, custom.getWindow().getAttributes().width);
		// The constructor with theme 0 is tried with the plain setContentView instead of
		// setCustomView.
		FullScreenDialog plain = new FullScreenDialog(host, 0);
		TextView own = new TextView(host);
		plain.setContentView(own);
		plain.show();
		assertTrue(own.isShown());
	}

	/** Enters the amount and taps the button; returns the pad's dialog, or null when none opened. */
	private static Dialog pad(TixianActivity t, String amount) {
		set(t, R.id.edt_tixiannum, amount);
		t.findViewById(R.id.btn_zhuanchu).performClick();
		// The tests rely on passwordDialog being null when the amount was refused, which is how
		// pad reports that no pad opened.
		return t.passwordDialog;
	}

	private static void keys(Dialog d, String digits) {
		// c - '0' turns '7' into index 7; any non-digit would fall outside KEYS.
		for (char c : digits.toCharArray()) d.findViewById(KEYS[c - '0']).performClick();
	}

	private static String boxes(Dialog d) {
		StringBuilder s = new StringBuilder();
		for (int id : BOXES) s.append(((TextView) d.findViewById(id)).getText());
		return s.toString();
	}

	/** Withdraws through the pad and returns the toast of the server's reply. */
	private static String withdraw(TixianActivity t, String amount, String pin) {
		Dialog d = pad(t, amount);
		keys(d, pin);
		d.findViewById(R.id.pay_sure).performClick();
		// The busy indicator turning GONE marks the end of the request, after which its toast is
		// read.
		waitFor(() -> t.findViewById(R.id.denglvDonghua).getVisibility() == View.GONE);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void balanceAndIncomeShown() throws Exception {
		MybalanceActivity b = balance("13800000003");
		assertEquals("1000", text(b, R.id.mybalance_money));
		String rows = texts(b.findViewById(R.id.mybalance_list)).toString();
		assertTrue(rows, rows.contains("1000003") && rows.contains("13900000007") && rows.contains("1000005"));
		screenshot(b, "balance");
	}

	@Test
	public void withdrawWithRightPayPasswordLowersBalance() throws Exception {
		TixianActivity t = tixian(balance("13800000003")).get();
		assertEquals("工商银行", text(t, R.id.bank));
		assertEquals("尾号1234银行卡", text(t, R.id.kahao));
		screenshot(t, "withdraw");
		// 1000 - 200 leaves the 800 checked below, and the withdrawal records the bound card's
		// number.
		assertEquals("提现申请已提交", withdraw(t, "200", "888888"));
		assertTrue(t.isFinishing());
		assertEquals(800, coach("13800000003").balance);
		assertEquals("6222020200001234", server.withdrawals.get(0).bankcard);
	}

	@Test
	public void withdrawRefusals() {
		TixianActivity t = tixian(balance("13800000003")).get();
		// The server refuses a wrong pin; the refusals that follow all come before any pad opens.
		assertEquals("支付密码错误", withdraw(t, "100", "123456"));
		// 1001 is one more than the balance of 1000.
		assertNull(pad(t, "1001"));
		assertEquals("金额不足", ShadowToast.getTextOfLatestToast());
		assertNull(pad(t, ""));
		assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
		assertNull(pad(t, "0"));
		assertEquals("金额不能为零", ShadowToast.getTextOfLatestToast());
		// A zero amount also clears the field.
		assertEquals("", text(t, R.id.edt_tixiannum));
		t.findViewById(R.id.lay_addcard).performClick();
		// With a card already bound, the add-card row only shows a toast and starts nothing.
		assertEquals("暂仅支持绑定一张银行卡", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(t).getNextStartedActivity());
		assertFalse(t.isFinishing());
		assertEquals(1000, coach("13800000003").balance);
		assertTrue(server.withdrawals.isEmpty());
	}

	@Test
	public void withdrawOnAFailingNetworkSaysSoAndCanBeRetried() {
		TixianActivity t = tixian(balance("13800000003")).get();
		System.setProperty("api.server", "http://127.0.0.1:1"); // nothing answers
		assertEquals("网络错误", withdraw(t, "100", "888888"));
		// The button is enabled again after the failure, so the withdrawal can be retried.
		assertTrue(t.findViewById(R.id.btn_zhuanchu).isEnabled());
		assertFalse(t.isFinishing());
		assertEquals(1000, coach("13800000003").balance);
	}

	@Test
	public void payPadRules() {
		TixianActivity t = tixian(balance("13800000003")).get();
		Dialog d = pad(t, "300");
		assertEquals("提现金额：300元", ((TextView) d.findViewById(R.id.pay_content)).getText().toString());
		// Five digits are refused with the six-digit toast, and the pad stays open.
		keys(d, "12345");
		d.findViewById(R.id.pay_sure).performClick();
		assertEquals("支付密码必须6位", ShadowToast.getTextOfLatestToast());
		assertTrue(d.isShowing());
		// Delete drops the last digit, so 12345 becomes 1234; a long press clears them all.
		d.findViewById(R.id.pay_keyboard_del).performClick();
		assertEquals("1234", boxes(d));
		d.findViewById(R.id.pay_keyboard_del).performLongClick();
		assertEquals("", boxes(d));
		// A seventh digit is ignored, leaving 987654.
		keys(d, "9876543");
		assertEquals("987654", boxes(d));
		// Cancel closes the pad with a toast and sends nothing.
		d.findViewById(R.id.pay_cancel).performClick();
		assertEquals("交易已取消", ShadowToast.getTextOfLatestToast());
		assertFalse(d.isShowing());
		assertTrue(server.withdrawals.isEmpty());
	}

	@Test
	public void bindCardShowsOnWithdrawScreen() throws Exception {
		// This coach has no bound card.
		ActivityController<TixianActivity> c = tixian(balance("13800000004"));
		TixianActivity t = c.get();
		assertEquals("未绑定银行卡", text(t, R.id.bank));
		assertEquals("快去绑定银行卡吧", text(t, R.id.kahao));
		// Without a card, both the add-card row and the withdraw button lead to AddcardActivity;
		// the first start is checked and discarded, and the second is the one startNext opens.
		t.findViewById(R.id.lay_addcard).performClick();
		assertEquals(AddcardActivity.class.getName(), shadowOf(t).getNextStartedActivity().getComponent().getClassName());
		t.findViewById(R.id.btn_zhuanchu).performClick();
		AddcardActivity a = startNext(t);
		set(a, R.id.edt_addcard_card, "6228480000005678");
		set(a, R.id.edt_addcard_bank, "农业银行");
		screenshot(a, "addcard");
		a.findViewById(R.id.btn_addcard).performClick();
		waitFor(a::isFinishing);
		assertEquals("6228480000005678", coach("13800000004").card.card);
		// Going through restart makes the withdraw screen reload its card list, which then shows
		// the last four digits, 5678.
		c.pause().stop().restart().start().resume();
		waitFor(() -> text(t, R.id.kahao).equals("尾号5678银行卡"));
		assertEquals("农业银行", text(t, R.id.bank));
		t.findViewById(R.id.btn_zhuanchu).performClick();
		// With a card but no pay password, the withdraw button leads to SetzhifuActivity.
		assertEquals(SetzhifuActivity.class.getName(), shadowOf(t).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void setPayPassword() throws Exception {
		// The card is put on the server directly, so the test starts at setting the pay password.
		Data.Card card = new Data.Card();
		card.id = "9";
		card.card = "6228480000005678";
		card.bank = "农业银行";
		coach("13800000004").card = card;
		TixianActivity t = tixian(balance("13800000004")).get();
		t.findViewById(R.id.btn_zhuanchu).performClick();
		SetzhifuActivity s = startNext(t);
		assertEquals("13800000004", text(s, R.id.setzhifu_phone));
		s.findViewById(R.id.btn_setzhifu).performClick();
		// An empty verification code is refused before anything else.
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		s.findViewById(R.id.btn_yanzhengmas).performClick();
		// The code button is disabled once a code has been requested.
		assertFalse(s.findViewById(R.id.btn_yanzhengmas).isEnabled());
		// The code the server generated for this phone is read back and typed in.
		waitFor(() -> server.smsCode("13800000004") != null);
		set(s, R.id.edt_yanzhengmas, server.smsCode("13800000004"));
		set(s, R.id.edt_zhifu1, "135790");
		set(s, R.id.edt_zhifu2, "135791");
		s.findViewById(R.id.btn_setzhifu).performClick();
		assertEquals("两次支付密码不同", ShadowToast.getTextOfLatestToast());
		set(s, R.id.edt_zhifu2, "135790");
		screenshot(s, "setzhifu");
		s.findViewById(R.id.btn_setzhifu).performClick();
		waitFor(s::isFinishing);
		// Success saves ispay_password as yes in LoginL.
		assertEquals("yes", s.getSharedPreferences("LoginL", Context.MODE_PRIVATE).getString("ispay_password", ""));
		assertEquals("提现申请已提交", withdraw(t, "100", "135790"));
		// 400 after withdrawing 100 means this coach started with 500.
		assertEquals(400, coach("13800000004").balance);
	}

	@Test
	public void changePayPasswordBothWays() throws Exception {
		MybalanceActivity b = balance("13800000003");
		b.findViewById(R.id.mybalance_mima).performClick();
		MimafangshiActivity m = startNext(b);
		screenshot(m, "mimafangshi");
		// The lay_jide row changes the pin by giving the old one; the lay_bujide row below asks
		// instead for the bound card number and an SMS code.
		m.findViewById(R.id.lay_jide).performClick();
		KnowActivity k = startNext(m);
		set(k, R.id.edt_know_old, "111111");
		set(k, R.id.edt_know_new1, "123123");
		set(k, R.id.edt_know_new2, "123123");
		k.findViewById(R.id.btn_know).performClick();
		// The server answers a wrong old pin, so the test waits for the toast.
		waitFor(() -> "原支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
		set(k, R.id.edt_know_old, "888888");
		screenshot(k, "know");
		k.findViewById(R.id.btn_know).performClick();
		waitFor(k::isFinishing);
		TixianActivity t = tixian(b).get();
		// After the change the old pin is refused and the new one works.
		assertEquals("支付密码错误", withdraw(t, "100", "888888"));
		assertEquals("提现申请已提交", withdraw(t, "100", "123123"));

		m.findViewById(R.id.lay_bujide).performClick();
		UnknowActivity u = startNext(m);
		set(u, R.id.edt_unknow_card, "6222020200000000");
		u.findViewById(R.id.btn_unknow).performClick();
		// A card number other than the bound one is refused.
		waitFor(() -> "银行卡号不正确".equals(ShadowToast.getTextOfLatestToast()));
		set(u, R.id.edt_unknow_card, "6222020200001234");
		screenshot(u, "unknow");
		u.findViewById(R.id.btn_unknow).performClick();
		// The next screen starts only after the server accepts the card, hence the wait.
		waitFor(() -> shadowOf(u).peekNextStartedActivity() != null);
		Unknow2Activity u2 = startNext(u);
		u2.findViewById(R.id.btn_yanzhengmas).performClick();
		waitFor(() -> server.smsCode("13800000003") != null);
		set(u2, R.id.edt_yanzhengmas, server.smsCode("13800000003"));
		set(u2, R.id.edt_cardnum1, "246802");
		set(u2, R.id.edt_cardnum2, "246802");
		screenshot(u2, "unknow2");
		u2.findViewById(R.id.btn_unknow2).performClick();
		waitFor(u2::isFinishing);
		// A fresh withdraw screen is opened after the pin is replaced.
		t = tixian(b).get();
		assertEquals("支付密码错误", withdraw(t, "100", "123123"));
		assertEquals("提现申请已提交", withdraw(t, "100", "246802"));
		// Two withdrawals of 100 from 1000 leave 800.
		assertEquals(800, coach("13800000003").balance);
	}
}
