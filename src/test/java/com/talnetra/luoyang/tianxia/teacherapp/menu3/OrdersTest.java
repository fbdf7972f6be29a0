/*
 * Drives MainActivity's first tab for a subject-3 coach against the shared test server. open logs
 * in and waits for the loading overlay to go, rows flattens every list row into its TextView
 * strings, and validate types an order number, taps the validate button and returns the toast. The
 * scan test opens MipcaActivityCapture, feeds it camera preview frames built by frame and routes
 * the result back by hand. Pull-to-refresh is driven with raw touch events on the list.
 */
package com.talnetra.luoyang.tianxia.teacherapp.menu3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talnetra.luoyang.tianxia.teacherapp.AppTestBase;
import com.talnetra.luoyang.tianxia.teacherapp.MainActivity;
import com.talnetra.luoyang.tianxia.teacherapp.R;
import com.talnetra.luoyang.tianxia.teacherapp.base.QrCodeUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Today's mock-exam orders on the first tab of a subject "3" coach: validating by number and by scanning. */
public class OrdersTest extends AppTestBase {

	private MainActivity open(String phone) {
		server.appVersion = 14;
		MainActivity main = login(phone, "123456");
		// The overlay turning GONE is taken as the point where today's order list has loaded.
		waitFor(() -> main.findViewById(R.id.donghuaRelative).getVisibility() == View.GONE);
		return main;
	}

	/** Each row of the order list as "status|phone|bought|given|actual|money". */
	private static List<String> rows(MainActivity main) {
		ListView list = main.findViewById(R.id.daymoni_listview);
		ListAdapter adapter = list.getAdapter();
		// A ListView with header or footer views wraps its adapter in HeaderViewListAdapter;
		// unwrapping keeps those extra rows out of the count.
		if (adapter instanceof HeaderViewListAdapter) adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		List<String> out = new ArrayList<>();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			List<String> row = new ArrayList<>();
			// A null convertView makes the adapter build a fresh row; collect walks it depth
			// first, so the fields come out in layout order.
			collect(adapter.getView(i, null, list), row);
			out.add(String.join("|", row));
		}
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v instanceof TextView) out.add(((TextView) v).getText().toString());
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
	}

	private static String validate(MainActivity main, String number) {
		((EditText) main.findViewById(R.id.edt_dingdan)).setText(number);
		// Resetting first stops the wait from returning a toast left over from an earlier click.
		ShadowToast.reset();
		main.findViewById(R.id.menu_yanzheng).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void validatingAnOrderMarksItAndClearsTheField() throws Exception {
		MainActivity main = open("13800000003");
		// The first field numbers the unvalidated orders 1, 2, ... while validated ones show 已验证
		// instead.
		assertEquals(List.of("1|手机号:13900000005|购买圈数:5圈|赠送圈数:1圈|实际圈数:6圈|实付金额:125元",
				"2|手机号:13900000006|购买圈数:4圈|赠送圈数:0圈|实际圈数:4圈|实付金额:100元",
				"已验证|手机号:13900000007|购买圈数:6圈|赠送圈数:0圈|实际圈数:6圈|实付金额:150元"), rows(main));

		assertEquals("验证成功", validate(main, "1000001"));
		// After the first order is validated, the second one is renumbered from 2 to 1, so the
		// numbering follows the reloaded list.
		waitFor(() -> rows(main).get(0).startsWith("已验证|"));
		assertTrue(rows(main).get(1).startsWith("1|手机号:13900000006"));
		assertEquals("", ((EditText) main.findViewById(R.id.edt_dingdan)).getText().toString());
		// On the server a validated order has status 2; unvalidated ones stay at 1.
		assertEquals("2", server.orders.get(0).status);
		screenshot(main, "orders-validated");
	}

	@Test
	public void emptyUnknownExpiredAndUsedNumbersAreRefused() {
		MainActivity main = open("13800000003");
		ShadowToast.reset();
		main.findViewById(R.id.menu_yanzheng).performClick();
		// An empty field is refused on the spot, so the toast is read without waiting and the
		// progress view stays hidden.
		assertEquals("订单编码不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, main.findViewById(R.id.denglvProgress).getVisibility()); // nothing sent

		assertEquals("订单号不存在", validate(main, "9999999"));
		assertEquals("订单已过期", validate(main, "1000004"));
		assertEquals("订单已失效", validate(main, "1000003"));
		// Unlike a success, a refusal leaves the typed number in the field.
		assertEquals("1000003", ((EditText) main.findViewById(R.id.edt_dingdan)).getText().toString());
		assertEquals(View.GONE, main.findViewById(R.id.denglvProgress).getVisibility());
		assertEquals("1", server.orders.get(3).status);

		// Dropping the server's tokens makes the next request fail as an expired login; an
		// unreachable server then yields the generic failure toast.
		server.tokens.clear();
		assertEquals("登录状态已过期", validate(main, "1000002"));
		System.setProperty("api.server", "http://127.0.0.1:1");
		assertEquals("验证失败", validate(main, "1000002"));
		assertEquals("1", server.orders.get(1).status);
	}

	@Test
	public void scanningAnOrdersQrCodeFillsTheField() throws Exception {
		MainActivity main = open("13800000003");
		main.findViewById(R.id.img_qrcode).performClick();
		// The QR icon starts the capture screen for a result, which this test inspects and then
		// completes itself.
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MipcaActivityCapture.class.getName(), request.intent.getComponent().getClassName());
		MipcaActivityCapture capture = Robolectric.buildActivity(MipcaActivityCapture.class, request.intent).setup().get();
		screenshot(capture, "orders-scan");
		Camera.Size size = capture.camera.getParameters().getPreviewSize();

		byte[] blank = frame(null, size.width, size.height);
		shadowOf(capture.camera).invokePreviewCallback(blank);
		assertFalse(capture.isFinishing()); // no code in view: keeps scanning

		Camera camera = capture.camera;
		// A 240-pixel code in the middle of the Y plane is decoded, which finishes the screen and
		// releases the camera.
		shadowOf(camera).invokePreviewCallback(frame(QrCodeUtil.encodeQrCode("1000002", 240), size.width, size.height));
		assertTrue(capture.isFinishing());
		assertTrue(shadowOf(camera).isReleased());
		// Robolectric does not deliver the capture result on its own, so it is passed to
		// MainActivity here.
		shadowOf(main).receiveResult(request.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		assertEquals("1000002", ((EditText) main.findViewById(R.id.edt_dingdan)).getText().toString());
		assertEquals("验证成功", validate(main, "1000002"));
	}

	@Test
	public void pullingDownReloadsAndNoOrdersShowsTheEmptyLayout() {
		MainActivity main = open("13800000003");
		server.orders.get(1).status = "2";
		ListView list = main.findViewById(R.id.daymoni_listview);
		long t = SystemClock.uptimeMillis();
		// Each pair feeds obtain(downTime, eventTime, action, x=100, y, meta): a 400-pixel drag
		// from y 50 down to 450.
		for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 50}, {MotionEvent.ACTION_MOVE, 450}, {MotionEvent.ACTION_UP, 450}}) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
		}
		// Idling two seconds of main-looper time lets the delayed refresh callbacks run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitFor(() -> rows(main).get(1).startsWith("已验证|手机号:13900000006"));
		assertEquals(View.GONE, main.findViewById(R.id.daynoclass).getVisibility());

		// The second coach has no orders today, so the empty layout shows and the list has no
		// rows.
		MainActivity other = open("13800000004");
		assertEquals(View.VISIBLE, other.findViewById(R.id.daynoclass).getVisibility());
		assertEquals(0, rows(other).size());
	}

	@Test
	public void noNetworkHidesTheLoadingAndLeavingDuringAPullIsSafe() {
		// Sets subject 3 in LoginL directly instead of logging in, because the server is made
		// unreachable right after.
		RuntimeEnvironment.getApplication().getSharedPreferences("LoginL", 0).edit().putString("subject", "3").commit();
		System.setProperty("api.server", "http://127.0.0.1:1");
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> "网络错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, c.get().findViewById(R.id.donghuaRelative).getVisibility());
		ListView list = c.get().findViewById(R.id.daymoni_listview);
		long t = SystemClock.uptimeMillis();
		for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 50}, {MotionEvent.ACTION_MOVE, 450}, {MotionEvent.ACTION_UP, 450}}) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
		}
		// Destroying the activity while the pull's refresh is pending and then idling passes only
		// if the late callbacks do not throw.
		c.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/** An NV21 preview frame: white paper with the QR code (if any) in the middle of its Y plane. */
	private static byte[] frame(Bitmap qr, int w, int h) {
		// NV21 holds a full Y plane of w*h bytes plus a half-size interleaved chroma plane; for
		// 640x480 that is 307200 + 153600 = 460800 bytes.
		byte[] data = new byte[w * h * 3 / 2];
		java.util.Arrays.fill(data, 0, w * h, (byte) 255);
		// Chroma 128 is neutral, so the frame is grey-scale and only the Y plane carries the code.
		java.util.Arrays.fill(data, w * h, data.length, (byte) 128);
		if (qr != null) {
			// Centring offsets: a 640-wide frame and a 240-wide code give x0 = 200; the code must
			// fit inside the frame.
			int x0 = (w - qr.getWidth()) / 2, y0 = (h - qr.getHeight()) / 2;
			for (int y = 0; y < qr.getHeight(); y++) {
				for (int x = 0; x < qr.getWidth(); x++) {
					// Only opaque black modules are drawn as Y 0; transparent pixels stay white.
					if (qr.getPixel(x, y) == 0xFF000000) data[(y0 + y) * w + x0 + x] = 0;
				}
			}
		}
		return data;
	}
}
