package com.talnetra.luoyang.tianxia.teacherapp.popup;

import android.app.Activity;
import android.view.View;

import com.talnetra.luoyang.tianxia.teacherapp.R;

/**
 * End-date picker: as DatePickerPopup, confirmed by R.id.end_queren and stored in prefs "enddate".
 */
public class EndDatePickerPopup extends DatePickerPopup {

	public EndDatePickerPopup(Activity context, View.OnClickListener listener) {
		super(context, listener, R.layout.popup_end_date_picker, R.id.end_queren, "enddate");
	}
}
