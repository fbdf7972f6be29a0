/*
 * Keeps one static Toast: the first call creates it with the given context, and later calls reuse
 * it with new text and duration.
 */
package com.talnetra.luoyang.tianxia.teacherapp.base;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
	private static Toast toast = null;

	public static void showToast(Context context, String content, int duration) {
		if (toast == null) {
			toast = Toast.makeText(context, content, duration);
		}else {
			toast.setText(content);
			toast.setDuration(duration);
		}
		toast.show();
	}
}
