package com.talnetra.luoyang.tianxia.teacherapp.popup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A focusable PopupWindow over one layout. It holds the window rather than extending it, so that the callers'
 * showAtLocation(findViewById(..), ..) has one overload to match (View, not also IBinder).
 */
public class BasePopup {
	private final PopupWindow window;

	protected BasePopup(Activity context, int layout) {
		window = new PopupWindow(LayoutInflater.from(context).inflate(layout, null), ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public View getContentView() {
		return window.getContentView();
	}

	public void showAtLocation(View parent, int gravity, int x, int y) {
		window.showAtLocation(parent, gravity, x, y);
	}

	public void dismiss() {
		window.dismiss();
	}
}
