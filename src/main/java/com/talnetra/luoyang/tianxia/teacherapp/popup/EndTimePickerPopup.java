package com.talnetra.luoyang.tianxia.teacherapp.popup;

import android.app.Activity;
import android.view.View;

import com.talnetra.luoyang.tianxia.teacherapp.R;

/**
 * End-time picker: as StartTimePickerPopup, confirmed by R.id.queren_endtime and stored in prefs "endtime".
 */
public class EndTimePickerPopup extends StartTimePickerPopup {

	public EndTimePickerPopup(Activity context, String current, View.OnClickListener listener) {
		super(context, current, listener, R.layout.popup_end_time_picker, R.id.queren_endtime, "endtime");
	}
}
