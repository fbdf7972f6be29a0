package com.talnetra.luoyang.tianxia.teacherapp.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * Date helpers for the schedule calendars and the crash log, and the crash upload's request helpers.
 */
public class DateUtils2 {

	/** The earliest selectable calendar day: yesterday (the range RangeDecorator styles starts there). */
	public static Calendar getMinDate() {
		Calendar min = Calendar.getInstance();
		min.add(Calendar.DAY_OF_MONTH, -1);
		min.set(min.get(Calendar.YEAR), min.get(Calendar.MONTH), min.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		min.set(Calendar.MILLISECOND, 0);
		return min;
	}

	/** Days the calendar reaches past the end of the current month. */
	public static int getExtraDays() {
		return 7;
	}

	/**
	 * Local midnight of a "yyyy-MM-dd" day (anything after the first 10 characters is ignored), the same value as
	 * the calendar's CalendarDay.getDate().getTime() for that day.
	 */
	public static long parseDayMillis(String day) {
		String[] parts = day.trim().substring(0, 10).split("-");
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
		return c.getTimeInMillis();
	}

	/** A file-name safe time stamp, e.g. 2024-05-01-13-45-07. */
	public static String formatTime(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US).format(new Date(millis));
	}

	/** The random value sent as rndstring with each request. */
	public static String getRndString() {
		return "" + new Random().nextInt(999999);
	}

	/** The login token kept in LoginL/ident_code, "" when not logged in. */
	public static String getIdentCode(Context context) {
		return context.getSharedPreferences("LoginL", Context.MODE_PRIVATE).getString("ident_code", "");
	}

	/**
	 * POSTs params to url; the handler gets a message with what 1 and the reply text as obj, or what 0 and a null
	 * obj when the request failed.
	 */
	public static void post(Context context, String url, RequestParams params, final Handler handler) {
		new HttpUtils().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				handler.sendMessage(Message.obtain(handler, 1, responseInfo.result));
			}

			@Override
			public void onFailure(HttpException e, String s) {
				handler.sendMessage(Message.obtain(handler, 0, null));
			}
		});
	}
}
