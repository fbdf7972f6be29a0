/*
 * Wraps text in a Spannable without adding any emoticon spans; null becomes an empty string.
 */
package com.talnetra.luoyang.tianxia.teacherapp.huanxin;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;

/**
 * 表情文本：项目不带表情包，原样返回
 */
public class SmileUtils {

	public static Spannable getSmiledText(Context context, CharSequence text) {
		return new SpannableString(text == null ? "" : text);
	}
}
