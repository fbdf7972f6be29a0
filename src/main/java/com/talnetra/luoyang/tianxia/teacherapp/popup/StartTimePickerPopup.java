package com.talnetra.luoyang.tianxia.teacherapp.popup;

import android.app.Activity;
import android.view.View;
import android.widget.TimePicker;

import com.talnetra.luoyang.tianxia.teacherapp.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * Start-time picker (24 hours). It opens on the given "HH:mm" time (now if it is not one); its confirm button
 * (R.id.queren_starttime) stores the picked time as "HH:mm" in prefs "starttime"/checktime, then passes the click to
 * the caller's listener.
 */
public class StartTimePickerPopup extends BasePopup {

	public StartTimePickerPopup(Activity context, String current, View.OnClickListener listener) {
		this(context, current, listener, R.layout.popup_start_time_picker, R.id.queren_starttime, "starttime");
	}

	protected StartTimePickerPopup(final Activity context, String current, final View.OnClickListener listener,
			int layout, int confirmId, final String prefsName) {
		super(context, layout);
		final TimePicker picker = (TimePicker) getContentView().findViewById(R.id.popup_time);
		picker.setIs24HourView(true);
		Calendar now = Calendar.getInstance();
		int hour = now.get(Calendar.HOUR_OF_DAY), minute = now.get(Calendar.MINUTE);
		if (current != null && current.trim().matches("\\d{1,2}:\\d{2}")) {
			String[] parts = current.trim().split(":");
			hour = Integer.parseInt(parts[0]) % 24;
			minute = Integer.parseInt(parts[1]) % 60;
		}
		picker.setHour(hour);
		picker.setMinute(minute);
		getContentView().findViewById(confirmId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.getSharedPreferences(prefsName, Activity.MODE_PRIVATE).edit()
						.putString("checktime", String.format(Locale.US, "%02d:%02d", picker.getHour(), picker.getMinute()))
						.commit();
				listener.onClick(v);
			}
		});
	}
}
