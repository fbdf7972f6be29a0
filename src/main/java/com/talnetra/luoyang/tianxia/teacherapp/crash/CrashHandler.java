/*
 * Installs itself as the process-wide uncaught exception handler and keeps the previous one. On a
 * crash it writes a trace file holding the time, app and device details and the stack trace into a
 * log directory under the app cache, then passes the crash on to the previous handler or kills the
 * process. Later, uploadExceptions zips the small trace files into that same directory, posts the
 * zip, and uploadHandler deletes every file there once the server replies with code "1001". init
 * must run first, since context and both paths come from it; zipLogFiles hands the zip path to
 * uploadZip through instance fields.
 */
package com.talnetra.luoyang.tianxia.teacherapp.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.lidroid.xutils.http.RequestParams;
import com.talnetra.luoyang.tianxia.teacherapp.model.ResponseModel;
import com.talnetra.luoyang.tianxia.teacherapp.net.DateUtils2;
import com.talnetra.luoyang.tianxia.teacherapp.net.Md5Util;
import com.talnetra.luoyang.tianxia.teacherapp.net.NetworkUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 崩溃捕获类，需要将崩溃日志文件上传到服务器
 */

public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CrashHandler";
	private static final boolean ENABLED = true;
	private static final long MAX_FILE_SIZE = 1024 * 1024;// 单个日志文件最大大小
	private static final String CRASH_PREFIX = "crash";
	private static final String TRACE_SUFFIX = ".trace";
	private static final String ZIP_SUFFIX = ".zip";
	/**
	 * Created during class initialization, so uploadHandler below binds to the Looper of whichever
	 * thread first loads this class.
	 */
	private static CrashHandler instance = new CrashHandler();
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;
	private ZipOutputStream zipStream;
	private String logDir;
	private String logPath;
	private String zipFileName;
	private String zipFilePath;

	private CrashHandler() {

	}

	public static CrashHandler getInstance() {
		return instance;
	}

	/**
	 * 初始化
	 *
	 * @param context 应用上下文
	 */
	public void init(Context context) {
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
		this.context = context.getApplicationContext();
		// logDir ends in a slash because file names are appended to it as plain strings; logPath
		// names the same directory without the slash and is used only when clearing it after
		// upload.
		logDir = context.getCacheDir().getAbsolutePath() + "/Teacher/log/";
		logPath = context.getCacheDir().getAbsolutePath() + "/Teacher/log";
	}


	/**
	 * 设置当前捕获发生的崩溃
	 *
	 * @param thread 抛出异常的线程
	 * @param ex     异常信息
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			// Any failure while writing the trace is printed and swallowed so the crash still
			// reaches the hand-off below.
			dumpExceptionToSDCard(ex);
		} catch (Exception e) {
			e.printStackTrace();
		}
		ex.printStackTrace(); // 打印异常信息

		// Handing on to the saved handler keeps the platform's normal crash handling; with none
		// saved, the process is killed directly.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);  //如果捕获到异常转交给系统处理异常
		} else {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	/**异常上传
	 */

	public void uploadExceptions() {
		if (!NetworkUtils.isNetworkAvailable(context)) {
			// 如果无网络
			return;
		}

		File file = new File(logDir);
		if (!(file.exists() && file.isDirectory())) {
			// 日志文件未生成
			return;
		}

		File[] files = file.listFiles();
		// An empty directory means no trace has been written since the last successful upload
		// cleared it.
		if (files.length <= 0) {
			// 日志文件未生成
			return;
		}

		Log.i(TAG, "upLoadExceptionToServer: ");

		try {
			// An IOException from zipping is printed and dropped, so the trace files stay for the
			// next attempt.
			zipLogFiles(files);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 将路径打包成zip文件
	 */
	private void zipLogFiles(File[] files) throws IOException {
		// The zip is named from the prefix, an MD5 of the current millis and the formatted time;
		// it lands in the log directory itself, and its name lacks ".trace", so shouldSkipFile
		// leaves it out of later archives.
		zipFileName = CRASH_PREFIX + "_" + Md5Util.md5(System.currentTimeMillis() + "") + "_" +
				DateUtils2.formatTime(System.currentTimeMillis()) + ZIP_SUFFIX;
		zipFilePath = logDir + zipFileName;
		zipStream = new ZipOutputStream(new FileOutputStream(new File(zipFilePath)));
		zipStream.setComment("zzz");

		for (int i = 0; i < files.length; i++) {
			// Non-trace files, including earlier zips, and traces over 1 MB are not archived, but
			// they are still deleted after a successful upload.
			if (shouldSkipFile(files[i])) {
				continue;
			}

			InputStream iStream = new FileInputStream(files[i]);
			zipStream.putNextEntry(new ZipEntry(files[i].getName())); // 压缩目标文件

			int temp = 0;
			while ((temp = iStream.read()) != -1) {
				zipStream.write(temp);
			}
			iStream.close();
		}

		// Closing finishes the archive's central directory before uploadZip reads the file.
		zipStream.close();

		uploadZip();
	}

	private void uploadZip() throws FileNotFoundException {
		File f = new File(zipFilePath);
		if (f != null) {
			Log.i(TAG, "upLoadException: " + f.length());
			RequestParams params = new RequestParams();
			params.addBodyParameter("m", "bug");
			params.addBodyParameter("file", f);
			params.addBodyParameter("rndstring", DateUtils2.getRndString());
			params.addBodyParameter("ident_code", DateUtils2.getIdentCode(context));
			// The post runs asynchronously; its reply reaches uploadHandler with the response body
			// as a String in msg.obj.
			DateUtils2.post(context, "https://www.school-app.example/api/teacher/index.php", params, uploadHandler);
		}
	}

	Handler uploadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Gson gson = new Gson();
			// A reply that parses to null, or carries any code other than "1001", leaves every log
			// file in place for the next upload.
			ResponseModel response = gson.fromJson((String) msg.obj, ResponseModel.class);
			/** response回调状态，以此判断响应的数据结构 */
			if (response != null && response.getRes().equals("1001")) {

				// Every file in the directory is removed, not only those archived: the zip,
				// skipped oversized traces and any other file.
				File logF = new File(logPath);

				if (logF.isDirectory()) {
					File[] files = logF.listFiles();

					for (int i = 0; i < files.length; i++) {
						files[i].delete();
					}

				}
				Log.i(TAG, "handleMessage: " + msg.obj);
			}
		}
	};

	/**
	 * 是否需要跳过当前文件
	 */
	private boolean shouldSkipFile(File file) {
		// A name with ".trace" anywhere in it passes the first test; for example "crash_x.zip" is
		// skipped, and so is a 2 MB trace file.
		return file.getName().lastIndexOf(TRACE_SUFFIX) == -1 || file.length() > MAX_FILE_SIZE;
	}

	/**
	 * 将异常信息写入到指定的日志文件中，文件名为crash_时间
	 *
	 * @param ex 异常信息
	 */

	private void dumpExceptionToSDCard(Throwable ex) {
		// The trace is written only when external storage reports mounted, although the target
		// directory lies under the internal cache.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { //判断SDcard是否挂载
			Log.w(TAG, "dumpExceptionToSDCard: sdCard unmounted ,skip  dump exception");
			return;
		}

		File dir = new File(logDir);
		if (!dir.exists()) {
			dir.mkdirs();  //创建文件夹
		}
		String time = DateUtils2.formatTime(System.currentTimeMillis());
		// FileWriter truncates any existing file with this name, so two crashes with the same
		// formatted time keep only the later trace.
		File file = new File(logDir + CRASH_PREFIX + "_" + time + TRACE_SUFFIX);
		try {
			PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(file)));
			pw.println(time);
			writeDeviceInfo(pw);
			pw.println();
			ex.printStackTrace(pw);
			pw.close();
		} catch (Exception e) {
			Log.e(TAG, "dumpExceptionToSDCard: dump crash info failed");
		}
	}

	/**
	 * 将设备信息写入到指定的输入流中
	 *
	 * @param pw 文件输出流
	 * @throws PackageManager.NameNotFoundException 找不到包名时抛出该异常
	 */

	private void writeDeviceInfo(PrintWriter pw) throws PackageManager.NameNotFoundException {
		// The package info comes from the app's own package name, so it supplies the version name
		// and code written first.
		PackageManager pm = context.getPackageManager();
		PackageInfo pi = pm.getPackageInfo(context.getPackageName(),
				PackageManager.GET_ACTIVITIES);
		pw.print("App VersionName: ");
		pw.println(pi.versionName);
		pw.print("App VersionCode: ");
		pw.println(pi.versionCode);

		pw.print("OS Version: ");
		pw.print(Build.VERSION.RELEASE);
		pw.print("_");
		pw.println(Build.VERSION.SDK_INT);

		pw.print("Verdor: ");
		pw.println(Build.MANUFACTURER);

		pw.print("Model: ");
		pw.println(Build.MODEL);

		pw.print("CPU ABI: ");
		pw.println(Build.CPU_ABI);

		pw.print("DISPLAY: ");
		pw.println(Build.DISPLAY);
	}
}
