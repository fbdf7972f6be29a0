/*
 * A Dialog that, when created, installs any view given to it earlier and applies the touch-outside
 * setting. It then stretches its window to the display width and to the display height minus 60
 * px.
 */
package com.talnetra.luoyang.tianxia.teacherapp.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.talnetra.luoyang.tianxia.teacherapp.R;

public class FullScreenDialog extends Dialog {

	private View contentView;
	private boolean touchOutsideCancel = true;
	Activity activity;

	/**
	 * The Context-only constructors set neither activity nor contentView; their content comes from
	 * setCustomView, or from setContentView before show.
	 */
	public FullScreenDialog(Activity activity, View contentView) {
		super(activity, R.style.MyDialog);
		this.activity = activity;
		this.contentView = contentView;
	}

	public FullScreenDialog(Activity activity, View contentView, int styleID) {
		super(activity, styleID);
		this.activity = activity;
		this.contentView = contentView;
	}

	public FullScreenDialog(Activity activity, View contentView, int styleID,
			boolean touchOutsideCancel) {
		super(activity, styleID);
		this.activity = activity;
		this.contentView = contentView;
		this.touchOutsideCancel = touchOutsideCancel;
	}

	/**
	 * Theme 0 lets Dialog fall back to the default dialog theme.
	 */
	public FullScreenDialog(Context context) {
		this(context, 0);
	}

	public FullScreenDialog(Context context, int theme) {
		super(context, theme);
	}

	public View getCustomView() {
		return contentView;
	}

	/**
	 * Takes effect only if called before onCreate runs, since that is the only place contentView
	 * is installed.
	 */
	public void setCustomView(View contentView) {
		this.contentView = contentView;
	}

	public boolean getTouchOutsideCancel() {
		return touchOutsideCancel;
	}

	public void setTouchOutsideCancel(boolean touchOutsideCancel) {
		this.touchOutsideCancel = touchOutsideCancel;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (contentView != null) this.setContentView(contentView);
		// touchOutsideCancel starts as true, so every constructor without that argument allows
		// cancelling by an outside touch.
		this.setCanceledOnTouchOutside(touchOutsideCancel);

		// 手动适配窗口宽度和高度
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;

		WindowManager.LayoutParams wl = this.getWindow().getAttributes();
		wl.width = width; // 宽度设置
		// On a 1080 by 1920 display this gives a 1080 by 1860 window; the 60 is in raw pixels, not
		// dp.
		wl.height = height - 60;// 高度设置
		this.getWindow().setAttributes(wl);

	}
}
