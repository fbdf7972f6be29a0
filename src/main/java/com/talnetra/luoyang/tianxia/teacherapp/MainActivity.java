/*
 * Hosts the main screen. A bottom RadioGroup of tabs chooses which fragment a FragmentPagerAdapter
 * puts into one FrameLayout, and the set of tabs depends on the "subject" value saved in the
 * "LoginL" preferences: getCount gives three tabs for "3" and four otherwise. On creation the
 * activity also posts an update check to a server and compares the returned version with the
 * installed versionCode; if the server's is higher, it offers to start DownAPKService with the
 * returned download URL. Back needs two presses within two seconds, and the second press sends the
 * user to the home screen instead of finishing the activity.
 */
package com.talnetra.luoyang.tianxia.teacherapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.talnetra.luoyang.tianxia.teacherapp.tabs.CourseTabsFragment;
import com.talnetra.luoyang.tianxia.teacherapp.tabs.MyBalanceFragment;
import com.talnetra.luoyang.tianxia.teacherapp.tabs.MyFragment;
import com.talnetra.luoyang.tianxia.teacherapp.tabs.ScheduleFragment;
import com.talnetra.luoyang.tianxia.teacherapp.tabs.ScheduleFragment2;
import com.talnetra.luoyang.tianxia.teacherapp.tabs.SimulateFragment;
import com.talnetra.luoyang.tianxia.teacherapp.tabs.ViewPagerFragment;
import com.talnetra.luoyang.tianxia.teacherapp.huanxin.App;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity {
	FrameLayout contentLayout;
	RadioGroup tabGroup;
	RadioButton menuButton;
	RadioButton shequButton;
	RadioButton myButton;
	RadioButton moreButton;
	/**
	 * This is the adapter position that showFragment displays. It starts at 0, so the first tab's
	 * fragment appears on launch.
	 */
	int currentTab;
	private Fragment currentFragment;
	/**
	 * Because it is static, the first-press flag is shared by every instance of this activity
	 * until the timer clears it.
	 */
	private static Boolean backPressedOnce = false;
	long lastBackTime;
	private App app;
	
	/**
	 * Filled from the server response in checkUpdate and read when the download button is pressed.
	 */
	String apkDownloadUrl;
    int remoteVersion;
    int localVersion;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().setFlags( WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		// Must run before showFragment and the listener, because both use the button and layout
		// fields (getItem hides moreButton for subject "3").
		initViews();
		app=(App) getApplication();
		// The check runs asynchronously, so its dialog appears whenever the response arrives,
		// after the first fragment is already shown.
		checkUpdate();
		showFragment();
		tabGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The preference is read on every tab change, so the mapping follows the current
				// subject. For "3" the my button maps to position 2; for any other unknown subject
				// currentTab stays the same.
				SharedPreferences spSubject = MainActivity.this.getSharedPreferences("LoginL", MainActivity.MODE_PRIVATE);
				String subject =  spSubject.getString("subject", "2");
				if(subject.equals("2")){
					switch (checkedId) {
					case R.id.menu:
						currentTab = 0;
						break;

					case R.id.shequ:
						currentTab = 1;
						break;

					case R.id.more:
						currentTab = 2;
						break;

					case R.id.my:
						currentTab = 3;
						break;
					}
				}else if(subject.equals("3")){
					switch (checkedId) {
					case R.id.menu:
						currentTab = 0;
						break;

					case R.id.shequ:
						currentTab = 1;
						break;

					case R.id.my:
						currentTab = 2;
						break;

					}
				}
				showFragment();
			}
		});

	}

	public void initViews() {
		contentLayout = (FrameLayout) findViewById(R.id.content);
		tabGroup = (RadioGroup) findViewById(R.id.mainpage_rg);
		menuButton = (RadioButton) findViewById(R.id.menu);
		shequButton = (RadioButton) findViewById(R.id.shequ);
		myButton = (RadioButton) findViewById(R.id.my);
		moreButton = (RadioButton) findViewById(R.id.more);
	}

	public void showFragment() {
		// instantiateItem reattaches the fragment the FragmentManager already holds for this
		// position, or calls getItem to make one; finishUpdate then commits the pending
		// transaction into contentLayout.
		currentFragment = (Fragment) pagerAdapter.instantiateItem(contentLayout, currentTab);
		pagerAdapter.setPrimaryItem(contentLayout, currentTab, currentFragment);
		pagerAdapter.finishUpdate(contentLayout);
	}

	/**
	 * No ViewPager is used: this adapter is driven only by showFragment.
	 */
	FragmentPagerAdapter pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

		@Override
		public int getCount() {
			// Reads the same preference as the tab listener, so the tab count and the position
			// mapping agree.
			SharedPreferences spSubject = MainActivity.this.getSharedPreferences("LoginL", MainActivity.MODE_PRIVATE);
			String subject =  spSubject.getString("subject", "2");
			if(subject.equals("2")){
				return 4;
			}else if(subject.equals("3")){
				return 3;
			}else{
				return 4;
			}
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			SharedPreferences spSubject = MainActivity.this.getSharedPreferences("LoginL", MainActivity.MODE_PRIVATE);
			String subject =  spSubject.getString("subject", "2");
			if(subject.equals("2")){
				switch (position) {
				case 0:
					fragment = new ViewPagerFragment();
					break;
				case 1:
					fragment = new ScheduleFragment();
					break;
				case 2:
					fragment = new CourseTabsFragment();
					break;
				case 3:
					fragment = new MyFragment();
					break;
				}
			}else if(subject.equals("3")){
				
				// Creating any subject "3" fragment also hides the more tab, and position 0 also
				// renames the first tab, so these view changes happen when the fragments are first
				// built.
				moreButton.setVisibility(View.GONE);
				
				switch (position) {
				
				case 0:
					fragment = new SimulateFragment();	
					menuButton.setText("订单");
 					break;
					
				case 1:
					fragment = new ScheduleFragment2();				
 					break;
					
				case 2:
					fragment = new MyBalanceFragment();
 					break;
		
				}
			}
			return fragment;
		}

	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!backPressedOnce) {
				backPressedOnce = true;
				Toast.makeText(MainActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				// Each first press starts a new Timer thread whose task clears the flag after 2000
				// ms, so a press later than that counts as a first press again.
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						backPressedOnce = false;
					}
				}, 2000);

			} else {
					// Brings the home screen forward, which sends this app to the background
					// instead of finishing the activity.
					Intent home = new Intent(Intent.ACTION_MAIN);
					home.addCategory(Intent.CATEGORY_HOME);
					startActivity(home);
			}

		}

		// Returns false for every key, without calling the superclass.
		return false;
	}
	
	
	public void checkUpdate() {
        // A number from 0 to 999998 is sent as rndstring, so each request body differs.
        int rnd = new Random().nextInt(999999);
		//发送请求，检查是否有新版本
        RequestParams params=new RequestParams();
        params.addBodyParameter("m", "app");
        params.addBodyParameter("rndstring", rnd+"");
        params.addBodyParameter("type", "3");

        HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.teacher-api.example/api/teacher/index.php",params,new RequestCallBack<String>() {
			@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
						String resout = responseInfo.result;//得到返回结果
				Log.e("resout",resout);
						try {
					JSONObject objects=new JSONObject(resout);
					JSONArray array = objects.getJSONArray("app");
					// Each entry overwrites the same two fields, so the last entry's version and
					// url win. An empty array leaves them unchanged (0 and null on the first
					// check).
					for(int i = 0;i<array.length();i++){
							JSONObject obj2 = array.getJSONObject(i);//拿到对应的jsonobject对象
							remoteVersion = obj2.getInt("version");//取到int对应的值
							apkDownloadUrl = obj2.getString("url");//取到String对应的值
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				localVersion = getLocalVersionCode();
				Log.e("aaaaaaaaaaaa", localVersion+"--"+remoteVersion);
				// For example, a local version of 14 and a remote version of 15 show the dialog;
				// equal or lower remote versions do nothing.
				if(localVersion<remoteVersion){
					 AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
		                //弹出对话框，更新软件
		                builder.setTitle("检测到新版本");
		                builder.setMessage("是否下载更新?");
		                builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
								// The URL goes to DownAPKService under the "apk_url" extra that
								// its onStartCommand reads.
								Intent serviceIntent = new Intent(MainActivity.this, DownAPKService.class);
			                    serviceIntent.putExtra("apk_url", apkDownloadUrl);
			                    startService(serviceIntent);
			                    Toast.makeText(MainActivity.this, "正在后台进行下载，稍后会自动安装", Toast.LENGTH_SHORT).show();
							}
		                });
		                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
							}
						});
		                builder.show();
				}
				
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				
			}

		});
		
	}

	/**
	 * 获取本地的软件版本号
	 */
	public int getLocalVersionCode() {
		// Stays -1 if the lookup throws, and the caller then compares -1 with the remote version.
		int versionCode = -1;
		try {
			versionCode = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionCode;
	}

}
