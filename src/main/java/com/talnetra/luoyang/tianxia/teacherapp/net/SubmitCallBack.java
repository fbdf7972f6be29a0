package com.talnetra.luoyang.tianxia.teacherapp.net;

import android.app.Activity;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.talnetra.luoyang.tianxia.teacherapp.base.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The reply to a form the user submitted: shows the server's msg and closes the screen on res 1001, or says
 * 网络错误 when no reply came. done() ends the screen's busy state first.
 */
public abstract class SubmitCallBack extends RequestCallBack<String> {
	private final Activity activity;

	public SubmitCallBack(Activity activity) {
		this.activity = activity;
	}

	protected abstract void done();

	@Override
	public void onSuccess(ResponseInfo<String> responseInfo) {
		done();
		try {
			JSONObject object = new JSONObject(responseInfo.result);
			ToastUtil.showToast(activity, object.getString("msg"), Toast.LENGTH_SHORT);
			if (object.getString("res").equals("1001")) {
				activity.finish();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFailure(HttpException e, String s) {
		done();
		ToastUtil.showToast(activity, "网络错误", Toast.LENGTH_SHORT);
	}
}
