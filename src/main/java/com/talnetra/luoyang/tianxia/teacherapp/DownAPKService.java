/*
 * Downloads an update APK in a background service, shows its progress in one status-bar
 * notification, and launches the system installer only if the file has this app's package name and
 * signing certificates. onCreate prepares the download directory and deletes any earlier APK.
 * onStartCommand then reads the URL from the "apk_url" extra and starts an HTTP download whose
 * callbacks move the notification through start, progress, success or failure. The notification
 * manager and builder are created in onStart, so the progress and success callbacks depend on
 * onStart having run first.
 */
package com.talnetra.luoyang.tianxia.teacherapp;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Arrays;

public class DownAPKService extends Service {
    /**
     * Every notify and cancel call uses this one ID, so each update replaces the same notification
     * and each cancel removes it.
     */
    private final int notificationId = 0x10000;
    private NotificationManager notificationManager = null;
    private NotificationCompat.Builder notificationBuilder;
    private String apkUrl = "";
    private String downloadDir = "";
    /**
     * Only initDownloadPaths uses this, to delete a leftover APK; the target passed to
     * startDownload is built separately in onStartCommand from downloadDir.
     */
    private String apkPath = "";
    @Override
    public IBinder onBind(Intent intent) {
        // This is a started service only: returning null means no client can bind to it.
        return null;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // Runs once per service instance, before any onStartCommand, so downloadDir is already set
        // when the first URL arrives.
        initDownloadPaths();
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        System.out.println("onStartCommand");
        // A sticky restart after the system killed the service brings no intent, so no URL.
        if (intent == null) { stopSelf(); return START_NOT_STICKY; }
        // The extra is the one MainActivity puts in. Each start request begins a new download to
        // the same file name in downloadDir.
        apkUrl = intent.getStringExtra("apk_url");        
        startDownload(apkUrl, downloadDir+File.separator+"sample_teacher.apk");
        return super.onStartCommand(intent, flags, startId);
    }    
    @SuppressWarnings("deprecation")
    private void initDownloadPaths(){
    	// Picks either the app's internal files directory or the external storage root, and
    	// appends /apk/download/ in both cases.
    	if(isExternalStorageMounted()){
    		downloadDir = getApplicationContext().getFilesDir().getAbsolutePath() + "/apk/download/";
    	}else{
    		downloadDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/apk/download/";
    	}
		File dir = new File(downloadDir);
    	if(!dir.exists()){
    		// mkdirs also creates missing parent directories; its result is not checked.
    		dir.mkdirs();
    	}
    	@SuppressWarnings("deprecation")
		boolean hasSDCard = Environment.getExternalStorageDirectory().getAbsolutePath().equals(Environment.MEDIA_MOUNTED);
    	if(hasSDCard){
    		apkPath = getApplicationContext().getFilesDir().getAbsolutePath() + "/apk/download/sample_teacher.apk";
    	}else{
    		apkPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/apk/download/sample_teacher.apk";
    	}
		File apkFile = new File(apkPath);
    	if(apkFile.exists()){
    		// The download therefore starts without an old APK at this path.
    		apkFile.delete();
    	}
    }
    @SuppressWarnings("deprecation")
	private boolean isExternalStorageMounted(){
		return Environment.getExternalStorageDirectory().getAbsolutePath().equals(Environment.MEDIA_MOUNTED);
    }
    private HttpHandler<File> downloadHandler;
	private void startDownload(String url, String apkPath) {
		// The handler is kept in a field so that onCancelled can reach it.
		downloadHandler = new HttpUtils().download(url, apkPath, true, true, new RequestCallBack<File>() {
			@Override
			public void onStart() {
				super.onStart();
				System.out.println("开始下载文件");
				// These two fields are created at download start and then reused by onLoading and
				// onSuccess.
				notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				notificationBuilder = new NotificationCompat.Builder(getApplicationContext());
				notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
				notificationBuilder.setTicker("示例教练端正在下载...");
				notificationBuilder.setContentTitle(getAppName());
				notificationBuilder.setContentText("正在下载,请稍后...");
				notificationBuilder.setNumber(0);
				// With auto-cancel set, tapping the notification also dismisses it.
				notificationBuilder.setAutoCancel(true);
				notificationManager.notify(notificationId, notificationBuilder.build());
			}
			@SuppressWarnings("deprecation")
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
				System.out.println("文件下载中");
				int max = (int) total;
				int downloaded = (int) current;
				// Indeterminate is false, so the bar shows the real fraction: for example, 512 of
				// 2048 bytes fills a quarter of it.
				notificationBuilder.setProgress(max, downloaded, false);
				String progress = formatProgress(downloaded, max);
				notificationBuilder.setContentInfo(progress);
				notificationManager.notify(notificationId, notificationBuilder.build());
			}
			@Override
			public void onSuccess(ResponseInfo<File> response) {
				System.out.println("文件下载完成");
				// The file is deleted and the notification removed unless isSignedLikeThisApp
				// confirms the same package name and certificates, so only a matching archive
				// reaches the installer.
				if (!isSignedLikeThisApp(response.result.getPath())) {
					new File(response.result.getPath()).delete();
					notificationManager.cancel(notificationId);
					Toast.makeText(getApplicationContext(), "下载失败，请检查网络！", Toast.LENGTH_SHORT).show();
					stopSelf();
					return;
				}
				//发出Notification
				Intent intent = new Intent(Intent.ACTION_VIEW);
				System.out.println(response.result.getPath());
				// The APK MIME type on the file URI routes the view intent to the system package
				// installer.
				intent.setDataAndType(Uri.fromFile(new File(response.result.getPath())), "application/vnd.android.package-archive");
				// NEW_TASK is needed because the activity is started from a Service, which has no
				// task of its own.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The pending intent wraps the same install intent, so tapping the notification
				// opens the installer again.
				PendingIntent pendingIntent = PendingIntent.getActivity(DownAPKService.this, 0, intent, 0);
				notificationBuilder.setContentText("下载完成,请点击安装");
				notificationBuilder.setContentIntent(pendingIntent);
				notificationManager.notify(notificationId, notificationBuilder.build());
				//震动手机
				Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
				vibrator.vibrate(1000);
				//停止服务
				stopSelf(); 
				//直接安装	
				startActivity(intent);
				notificationManager.cancel(notificationId);
			}
			@Override
			public void onFailure(HttpException exception, String message) {
				System.out.println("文件下载失败");
				// Unlike onSuccess, this path does not call stopSelf.
				notificationManager.cancel(notificationId);
				Toast.makeText(getApplicationContext(), "下载失败，请检查网络！", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onCancelled() {
				super.onCancelled();
				System.out.println("文件下载结束，停止下载器");
				// Cancels the handler once the download is cancelled.
				downloadHandler.cancel();
			}
		});
	}
    /**
     * 检查安装包的包名和签名与当前应用一致
     */
    private boolean isSignedLikeThisApp(String path) {
        PackageManager pm = getPackageManager();
        // Reads the archive's manifest and certificates without installing it. A null result, no
        // signatures or a different package name all count as a mismatch.
        PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares the two certificate arrays element by element and in order.
            return Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    /**
     * 把下载进度格式化为百分比
     */
    private String formatProgress(int downloaded, int total){
        DecimalFormat df = new DecimalFormat("0.00%");
        // Multiplying by 1.0 makes this floating-point division: for example, 512 of 2048 gives
        // 0.25, which formats as 25.00%.
        return df.format(downloaded*1.0 / total);
    }
    /**
     * 得到手机上应用的名字
     */
    private String getAppName() {
        PackageManager pm = null;
        ApplicationInfo appInfo = null;
        try {
            pm = getApplicationContext().getPackageManager();
            appInfo = pm.getApplicationInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Returns the label from the manifest as the notification title.
        return (String) pm.getApplicationLabel(appInfo);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopSelf(); 
    }
}
