/*
 * Installs the crash handler when the process starts, then uploads any crash logs it saved during
 * earlier runs.
 */
package com.talnetra.luoyang.tianxia.teacherapp.huanxin;

import android.app.Application;

import com.talnetra.luoyang.tianxia.teacherapp.crash.CrashHandler;

/**
 * 应用入口：安装崩溃处理并上传以前的崩溃日志（聊天为进程内服务，无需初始化）
 */
public class App extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		CrashHandler.getInstance().init(this);
		CrashHandler.getInstance().uploadExceptions();
	}
}
