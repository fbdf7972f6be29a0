package com.talnetra.luoyang.tianxia.teacherapp.popup;

import android.app.Activity;
import android.view.View;

import com.talnetra.luoyang.tianxia.teacherapp.R;

/**
 * The "already the newest version" notice of the update check; its OK button (R.id.queren) goes to the caller's
 * listener, which closes it.
 */
public class ConfirmPopupWindow extends BasePopup {

	public ConfirmPopupWindow(Activity context, View.OnClickListener listener) {
		super(context, R.layout.popup_confirm);
		getContentView().findViewById(R.id.queren).setOnClickListener(listener);
	}
}
