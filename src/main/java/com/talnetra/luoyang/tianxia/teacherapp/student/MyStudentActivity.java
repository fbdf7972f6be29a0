/*
 * Shows the teacher's students from a paged my_student server request and opens a chat with the
 * one tapped. onCreate reads the stored ident_code and, if one is stored, requests page 0. Each
 * reply appends its entries to students, and the adapter is created on the first non-empty reply
 * and afterwards notified or set again depending on loadMode. Pull-to-refresh clears the list and
 * asks for page 0 again, while load-more asks for the next page; both run 2000 ms after the
 * gesture. Student fields are kept in LessonInfo under other names: name as title, last_time as
 * start time, num as place, student_pic as price and phone as status.
 */
package com.talnetra.luoyang.tianxia.teacherapp.student;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.talnetra.luoyang.tianxia.teacherapp.R;
import com.talnetra.luoyang.tianxia.teacherapp.adapter.StudentAdapter;
import com.talnetra.luoyang.tianxia.teacherapp.base.ToastUtil;
import com.talnetra.luoyang.tianxia.teacherapp.huanxin.ChatActivity;
import com.talnetra.luoyang.tianxia.teacherapp.model.LessonInfo;
import com.talnetra.luoyang.tianxia.teacherapp.utils.LoadingAnimator;
import com.talnetra.luoyang.tianxia.teacherapp.utils.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyStudentActivity extends Activity implements AbsListView.OnScrollListener, XListView.XListViewListener{
	/**
	 * Accumulates across pages; only a refresh clears it.
	 */
	ArrayList<LessonInfo> students = new ArrayList<LessonInfo>();
	StudentAdapter adapter;
	String identCode;
	XListView listView;
	LessonInfo currentStudent;
	/**
	 * Page value sent with each request, starting at 0; refresh resets it and load-more increments
	 * it.
	 */
	int page = 0;
	Handler handler;
	TextView emptyHint;
	ImageView loadingImage;
	RelativeLayout loadingLayout;
	private boolean firstLoad = true;
	/**
	 * -1 matches neither mode, but the first adapter is built through firstLoad, so the value only
	 * matters once a refresh or load-more has set it.
	 */
	private int loadMode = -1;
	private static final int MODE_REFRESH = 1;
	private static final int MODE_LOAD_MORE = 2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mystudent);
		loadIdentCode();
		initViews();
		initListView();
		// ident_code defaults to empty when nothing is stored; then no request is sent and only
		// the loading overlay is hidden.
		if (identCode.equals("")) {
			loadingLayout.setVisibility(View.GONE);
		}else{
			loadStudents();
		}
	}
	public void initViews(){
		loadingImage = (ImageView) findViewById(R.id.donghua_img);
		emptyHint=(TextView) findViewById(R.id.meixuesheng);
		loadingLayout = (RelativeLayout) findViewById(R.id.donghuaRelative);
		listView = (XListView) findViewById(R.id.mystudent_list);
		new LoadingAnimator(loadingImage, this);
	}
	public void initListView(){
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		handler = new Handler();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SharedPreferences preferences=getSharedPreferences("stuPic", Context.MODE_PRIVATE); 
				SharedPreferences.Editor editor = preferences.edit();

				// Positions are one ahead of students indexes: a tap at position 1 reads
				// students.get(0). The student's picture value is saved under stuPic in its own
				// preferences file, and the phone and name go to ChatActivity as userId and
				// userNick.
				editor.putString("stuPic",students.get(position-1).getPrice());
				editor.commit();
				Intent i = new Intent(MyStudentActivity.this,ChatActivity.class);
				i.putExtra("userId", students.get(position-1).getStatus());
				i.putExtra("userNick",students.get(position-1).getTitle() );
				startActivity(i);
			}
		});
		listView.setOnScrollListener(this);
	}
	public void loadStudents(){
		int num = new Random().nextInt(999999);
		//调用接口
        HttpUtils httpUtils = new HttpUtils();
        String url ="https://www.server.example/api/teacher/index.php";
        RequestParams p = new RequestParams();
        p.addBodyParameter("m", "my_student");
		p.addBodyParameter("rndstring", ""+num);
		p.addBodyParameter("ident_code", identCode);
		// The page number is the only parameter that differs between refresh and load-more
		// requests.
		p.addBodyParameter("page", ""+page);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, p, new RequestCallBack<String>() {

			//成功
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				//请求结果为responseInfo.result
				String body = responseInfo.result;
				// The overlay is hidden on every reply, whatever msg says.
				loadingLayout.setVisibility(View.GONE);
				Log.e("phone", body);
				try {
					//请求结果处理
					JSONObject jsonObject = new JSONObject(body);
					String msg = jsonObject.getString("msg");
					// A msg other than the success text is shown as a toast, but the list in the
					// reply is still read.
					if(msg.equals("请求成功")){
						loadingLayout.setVisibility(View.GONE);
					}else{
						loadingLayout.setVisibility(View.GONE);
						ToastUtil.showToast(MyStudentActivity.this, msg, Toast.LENGTH_SHORT);
					}
					// A reply without a list array throws here and is only logged, leaving
					// students and the adapter unchanged.
					JSONArray list = jsonObject.getJSONArray("list");
					// An empty list leaves the adapter untouched; if the very first reply is
					// empty, firstLoad stays true and a later non-empty reply creates the adapter.
					if(list.length()>0){
						for (int i=0; i<list.length(); i++) {
							currentStudent = new LessonInfo();
							JSONObject item = list.getJSONObject(i);
							currentStudent.setTitle(item.getString("name"));
							currentStudent.setStartTime(item.getString("last_time"));
							currentStudent.setPlace(item.getString("num"));
							currentStudent.setPrice(item.getString("student_pic"));
							currentStudent.setStatus(item.getString("phone"));

							
							//已请求page指定的列表
							students.add(currentStudent);
						}
						if (students != null) {
							if (students.size() == 0) {
								listView.setVisibility(View.VISIBLE);
							}else{
								emptyHint.setVisibility(View.GONE);
								if(firstLoad){
									adapter = new StudentAdapter(MyStudentActivity.this, students);
			
					    			listView.setAdapter(adapter);
					    			firstLoad = false;
					    		}else{
					    			// After a refresh the adapter is set again on the list view;
					    			// after load-more it is only notified.
					    			switch(loadMode){
					    			case MODE_LOAD_MORE:
						    			adapter.notifyDataSetChanged();
					    				break;
					    			case MODE_REFRESH:
					    				listView.setAdapter(adapter);
					    				break;
					    			}
					    		}
								
							}
						}
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				// students and page are left as they were.
				loadingLayout.setVisibility(View.GONE);
				ToastUtil.showToast(MyStudentActivity.this, "网络错误！", Toast.LENGTH_SHORT);
			}
		});
	}
	public void loadIdentCode(){
		SharedPreferences preferences = getSharedPreferences("LoginL", MODE_PRIVATE);
		identCode = preferences.getString("ident_code", "");
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK ) && (event.getRepeatCount() == 0)) {
			Intent home = new Intent(Intent.ACTION_MAIN);
			home.addCategory(Intent.CATEGORY_HOME);
			startActivity(home);
		}
		return false;
	}
	private void stopLoading(){
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(new Date().toLocaleString());
	}
	@Override
	public void onRefresh() {
		handler.postDelayed(new Runnable() {
			public void run() {
				loadMode = MODE_REFRESH;
				students.clear();
				// Null while no reply with students has arrived yet.
				if(adapter!=null) adapter.notifyDataSetChanged();
				page = 0;
				loadStudents();
				// stopLoading runs right after the request is sent, not when its reply arrives.
				stopLoading();
			}
		}, 2000);
	}
	@Override
	public void onLoadMore() {
		handler.postDelayed(new Runnable() {
			public void run() {
				loadMode = MODE_LOAD_MORE;
				// Incremented before the request, so from page 0 the next request sends page=1.
				page++;
				loadStudents();
				stopLoading();
			}
		}, 2000);
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

}
