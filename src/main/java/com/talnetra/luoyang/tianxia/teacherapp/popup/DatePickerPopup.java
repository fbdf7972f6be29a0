package com.talnetra.luoyang.tianxia.teacherapp.popup;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.DatePicker;

import com.talnetra.luoyang.tianxia.teacherapp.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * Start-date picker. Its confirm button (R.id.queren) stores the picked day in prefs "startdate" as checkdate
 * (yyyy年MM月dd日, shown), checkdate1 (yyyy-MM-dd, sent) and checkdate2 (yyyyMMdd, compared), then passes the click
 * to the caller's listener. It opens on the day stored last, else today.
 */
public class DatePickerPopup extends BasePopup {

	public DatePickerPopup(Activity context, View.OnClickListener listener) {
		this(context, listener, R.layout.popup_date_picker, R.id.queren, "startdate");
	}

	protected DatePickerPopup(Activity context, final View.OnClickListener listener, int layout, int confirmId,
			String prefsName) {
		super(context, layout);
		final SharedPreferences prefs = context.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
		final DatePicker picker = (DatePicker) getContentView().findViewById(R.id.popup_date);
		String last = prefs.getString("checkdate1", "");
		Calendar day = Calendar.getInstance();
		if (last.matches("\\d{4}-\\d{2}-\\d{2}")) {
			day.set(Integer.parseInt(last.substring(0, 4)), Integer.parseInt(last.substring(5, 7)) - 1,
					Integer.parseInt(last.substring(8, 10)));
		}
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		getContentView().findViewById(confirmId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int y = picker.getYear(), m = picker.getMonth() + 1, d = picker.getDayOfMonth();
				prefs.edit()
						.putString("checkdate", String.format(Locale.US, "%04d年%02d月%02d日", y, m, d))
						.putString("checkdate1", String.format(Locale.US, "%04d-%02d-%02d", y, m, d))
						.putString("checkdate2", String.format(Locale.US, "%04d%02d%02d", y, m, d))
						.commit();
				listener.onClick(v);
			}
		});
	}
}
