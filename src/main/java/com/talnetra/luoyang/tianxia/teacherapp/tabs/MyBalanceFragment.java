/*
 * Shows the signed-in teacher's profile header (avatar, name and phone) above rows that each open
 * another screen. onCreateView inflates the layout, then loadPreferences copies the saved login
 * values from the "LoginL" preferences into fields, initViews binds the widgets, and
 * setClickListeners wires each row to its activity. The order matters because the listeners and
 * the header code read fields that the earlier steps fill. In this variant the statistics row
 * opens the balance screen.
 */
package com.talnetra.luoyang.tianxia.teacherapp.tabs;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.talnetra.luoyang.tianxia.teacherapp.R;
import com.talnetra.luoyang.tianxia.teacherapp.base.CircleImageView;
import com.talnetra.luoyang.tianxia.teacherapp.my.EstimationActivity;
import com.talnetra.luoyang.tianxia.teacherapp.my.QRcodeActivity;
import com.talnetra.luoyang.tianxia.teacherapp.my.SettingActivity;
import com.talnetra.luoyang.tianxia.teacherapp.my.ZiliaoActivity;
import com.talnetra.luoyang.tianxia.teacherapp.my3.MybalanceActivity;

public class MyBalanceFragment extends Fragment {
	View rootView;
	LinearLayout loginLayout,studentEvaluationLayout,qrCodeLayout,statisticsLayout;
	CircleImageView avatar;
	TextView nicknameText;
	TextView phoneText;
	LinearLayout settingLayout;
	//SharedPreference相关的参数
	boolean isLoggedIn;
	boolean isDataLoaded;
	/**
	 * Only userId starts as "", but loadPreferences overwrites every one of these strings before
	 * onCreateView reads them.
	 */
	String userName,userId = "";
	String avatarUrl , gender , phoneNumber , schoolId ;
	String schoolName , subject , identCode ;

	/**
	 * Created in onCreateView and used there only to load the avatar from its URL.
	 */
	BitmapUtils imageLoader;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_my3, container, false);
		// Must run before the header checks below. Each getString falls back to "", so a missing
		// key yields an empty string rather than null, and the equals calls below don't throw.
		loadPreferences();
		initViews();
		setClickListeners();

		imageLoader = new BitmapUtils(getActivity());
		// The user counts as logged out only when name, avatar URL and id are all empty, and then
		// the default avatar drawable is set as the background. If any one of them is present, the
		// else branch runs and the image is fetched only when the URL is non-empty, so a user with
		// a name but no picture keeps whatever the layout shows.
		if(userName.equals("") && avatarUrl.equals("") && userId.equals("")) {
			avatar.setBackgroundResource(R.drawable.morentouxiang);
			nicknameText.setText(userName);
			phoneText.setText(phoneNumber);
		}else {
			if (!avatarUrl.equals("")) imageLoader.display(avatar, avatarUrl);
			nicknameText.setText(userName);
			phoneText.setText(phoneNumber);
		}
		return rootView;
	}

	public void loadPreferences() {
		// The key names here must match the ones written into "LoginL" at login, or the fields
		// silently become "".
		SharedPreferences sharedPreferences = getActivity().getSharedPreferences("LoginL", Context.MODE_PRIVATE);
		userId = sharedPreferences.getString("id","");
		identCode = sharedPreferences.getString("ident_code","");
		userName = sharedPreferences.getString("name","");
		avatarUrl = sharedPreferences.getString("pic","");
		gender = sharedPreferences.getString("gender","");
		phoneNumber = sharedPreferences.getString("phone","");
		schoolId = sharedPreferences.getString("sid","");
		schoolName = sharedPreferences.getString("school_name","");
		subject = sharedPreferences.getString("subject","");
	}

	public void initViews() {
		// Each id must exist in fragment_my3 with the cast type. A missing id leaves the field
		// null, and setClickListeners then throws on it.
		loginLayout = (LinearLayout) rootView.findViewById(R.id.login);
		statisticsLayout = (LinearLayout) rootView.findViewById(R.id.numTongji);
		studentEvaluationLayout = (LinearLayout) rootView.findViewById(R.id.studentPing);
		qrCodeLayout = (LinearLayout) rootView.findViewById(R.id.teacherErweima);
		avatar = (CircleImageView) rootView.findViewById(R.id.profile_image1);
		nicknameText = (TextView) rootView.findViewById(R.id.txt_nickname);
		phoneText = (TextView) rootView.findViewById(R.id.txt_phone);
		settingLayout = (LinearLayout)rootView.findViewById(R.id.setting);
	}

	public void setClickListeners() {

		//点击头像区跳到资料界面
		loginLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Every row only starts its screen from getActivity() and passes no extras.
				Intent intent = new Intent(getActivity(),ZiliaoActivity.class);
				startActivity(intent);
			}
		});
		//点击统计区跳到余额界面
		statisticsLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The statistics row opens the balance activity, unlike the other profile tab,
				// which opens data statistics.
				Intent intent= new Intent(getActivity(),MybalanceActivity.class);
				startActivity(intent);

			}
		});
		//点击设置跳到设置界面
		settingLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(),SettingActivity.class);
				startActivity(intent);
			}
		});
		//点击我评价的学生
		studentEvaluationLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(), EstimationActivity.class);
				startActivity(intent);
			}
		});
		//点击我的二维码
		qrCodeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(), QRcodeActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	public void setMenuVisibility(boolean menuVisible) {
		// Mirrors menu visibility onto the root view, VISIBLE when true and GONE when false.
		// Before onCreateView has run, getView() is null and only the super call takes effect.
		super.setMenuVisibility(menuVisible);

		if (this.getView() != null) {
			this.getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
		}
	}


}
