/*
 * Lists the chat conversations that have messages, newest first, each paired with a student record
 * fetched from the server by the conversation's user name sent as a phone. Every load clears both
 * lists, rebuilds the conversations from the chat manager and sends one find_student request per
 * conversation. Replies are counted, and only when the last one arrives are the students sorted
 * into conversation order and the adapter created, notified or set again. onCreate, onRestart,
 * onResume and a delayed pull-to-refresh each start such a load, and the loads counter makes
 * replies to a superseded load drop out.
 */
package com.talnetra.luoyang.tianxia.teacherapp.student;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.talnetra.luoyang.tianxia.teacherapp.R;
import com.talnetra.luoyang.tianxia.teacherapp.utils.XListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AskActivity extends Activity implements AbsListView.OnScrollListener, XListView.XListViewListener{

	/**
	 * Created by the first load whose replies all arrive, so it is null before then.
	 */
	private ConversationAdapter adapter;
	private List<EMConversation> conversations = new ArrayList<EMConversation>();
	
	long timestamp;
	
	TextView emptyHint;
	private boolean firstLoad = true;
	/**
	 * Starts as MODE_NOTIFY; only onRefresh changes it, to MODE_REFRESH, and nothing in this class
	 * sets it back.
	 */
	private int loadMode = MODE_NOTIFY;
	// Counts the loads, so that replies to an earlier one, whose lists were cleared since, are dropped.
	private int loads;
	private static final int MODE_NOTIFY = 1;
	private static final int MODE_REFRESH = 2;
	
	private XListView listView;
	public RelativeLayout loadingLayout;
	public TextView hintText;
	Handler handler;
	private boolean refreshing;
	
	HashMap<String,String> currentStudent;
	/**
	 * Filled by the find_student replies and re-sorted to follow conversations; one conversation
	 * can add several entries, or none if its reply has an empty info array.
	 */
	private List<HashMap<String,String>> students = new ArrayList<HashMap<String,String>>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ask);
		listView =(XListView)findViewById(R.id.list);
		emptyHint = (TextView) findViewById(R.id.meirenliao);
		initListView();
		//获取会话列表
		conversations.addAll(loadConversations());
		if(conversations !=null&&conversations.size()!=0){
			emptyHint.setVisibility(View.GONE);
		}
		// onResume runs after onCreate and starts a new load, so the replies to this first load
		// are dropped by the loads counter.
		loadStudents();
	}
	public void initListView(){
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		handler = new Handler();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			}
		});
		listView.setOnScrollListener(this);
	}
	
	public void loadStudents(){
		//读取配置文件
				SharedPreferences preferences = getSharedPreferences("LoginL", MODE_PRIVATE);
				// The hint shows only when there is no conversation to list.
				emptyHint.setVisibility(conversations.size()==0 ? View.VISIBLE : View.GONE);
				// When no ident_code is stored, the empty default is sent.
				String identCode = preferences.getString("ident_code", "");
				// One-element arrays so the anonymous callbacks can set them. finished turns true
				// once every request has had its reply (replies arrive in any order), and only
				// from then on is the adapter built or updated.
				final boolean[] finished = {false};
				final int[] replies = {0};
				// Each call takes a new number; a reply compares it with loads and is ignored once
				// a later call has incremented it, e.g. replies to load 1 arriving after onResume
				// has started load 2.
				final int load = ++loads;
				
				// With no conversations no request is sent, so finished never turns true and the
				// adapter is neither created nor updated.
				for(int i = 0;i<conversations.size();i++){
					// Captured per iteration so each callback tags its students with the
					// conversation it asked about.
					final String phone = conversations.get(i).getUserName();
					// A value from 0 to 998998, sent as rndstring with each request.
					int num = new Random().nextInt(999999);
					//调用接口
			        HttpUtils httpUtils = new HttpUtils();
			        String url = "https://www.server.example/api/index.php";
			        RequestParams p = new RequestParams();
			        p.addBodyParameter("m", "find_student");
					p.addBodyParameter("rndstring", ""+num);
					p.addBodyParameter("ident_code", identCode);
					p.addBodyParameter("phone", phone);
			        httpUtils.send(HttpRequest.HttpMethod.POST, url, p, new RequestCallBack<String>() {

					//成功
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if(load!=loads) return;
						// A failed request (null here) lists the student unnamed, by phone, as the
						// server does for a phone it does not know.
						String body = responseInfo==null ? "{\"info\":[{\"nickname\":\"\",\"pic\":\"\"}]}" : responseInfo.result;
						try {
							//开始解析JSON数据
							JSONObject jsonObject1 = new JSONObject(body);
							JSONArray jsonArray = jsonObject1.getJSONArray("info");
							if(jsonArray.length()>0){
								for (int i=0; i<jsonArray.length(); i++) {
									currentStudent = new HashMap<String,String>();
									JSONObject jsonObject2 = jsonArray.getJSONObject(i);
									currentStudent.put("nickname", jsonObject2.getString("nickname"));
									currentStudent.put("pic", jsonObject2.getString("pic"));
									currentStudent.put("phone", phone);										
									students.add(currentStudent);
								}
							}	
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// The adapter matches students to conversations by position, so they are put
						// in the conversations' order.
						if(++replies[0]==conversations.size()){
							finished[0] = true;
							sortStudents();
						}
						if(finished[0]){
							// The first completed load creates the adapter. After that the
							// behaviour depends on loadMode: a pull sets the adapter again, any
							// other load notifies it.
							if(firstLoad){
								adapter = new ConversationAdapter(AskActivity.this, conversations,students);
				    			listView.setAdapter(adapter);
				    			firstLoad = false;
				    		}else{
				    			switch(loadMode){
				    			case MODE_NOTIFY:
					    			adapter.notifyDataSetChanged();
				    				break;
				    			case MODE_REFRESH:
				    				listView.setAdapter(adapter);
				    				break;
				    			}
				    		}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(AskActivity.this, "网络错误！", Toast.LENGTH_SHORT).show();
						// Passing null counts the failed request as a reply, so the load can still
						// complete.
						onSuccess(null);
					}
			        });
				}
	}
	private void sortStudents(){
		final List<String> phones = new ArrayList<String>();
		for(EMConversation conversation : conversations) phones.add(conversation.getUserName());
		// Collections.sort is stable, so several entries for one phone keep their arrival order.
		Collections.sort(students, new Comparator<HashMap<String,String>>(){
			@Override
			public int compare(HashMap<String,String> a, HashMap<String,String> b){
				// Each student carries the phone of a listed conversation, so indexOf gives its
				// position; with phones [p1, p2, p3], a p3 entry against a p1 entry yields 2 - 0 =
				// 2 and the p1 entry sorts first.
				return phones.indexOf(a.get("phone")) - phones.indexOf(b.get("phone"));
			}
		});
	}
	/**
	 * Same reload as onResume, followed by an immediate notify that requires the adapter to exist
	 * already.
	 */
	public void refreshData(){
		conversations.clear();
		conversations.addAll(loadConversations());
		students.clear();
		loadStudents();
		adapter.notifyDataSetChanged();
	}
	@Override
	protected void onRestart() {
		
		conversations.clear();
		conversations.addAll(loadConversations());
		students.clear();
		loadStudents();
		// 适配器在首次请求返回后才创建
		if(adapter!=null){
			adapter.notifyDataSetChanged();
		}
		// After onRestart the lifecycle goes on to onResume, which starts another load and
		// supersedes this one.
		super.onRestart();
	}
	private List<EMConversation> loadConversations(){
		//获取所有会话
		Hashtable<String, EMConversation> conversationsAll = EMChatManager.getInstance().getAllConversations();
		List<EMConversation> conversationslist = new ArrayList<EMConversation>();
		//过滤掉messages size为0的conversation
		for(EMConversation conversation:conversationsAll.values()){
			// Conversations without messages are dropped, so every listed one has a last message
			// for sortConversations to compare.
			if(conversation.getAllMessages().size()!=0)
				conversationslist.add(conversation);
		}
		//排序
		sortConversations(conversationslist);
		return conversationslist;
	}
	private void sortConversations(List<EMConversation> conversationslist){
		Collections.sort(conversationslist, new Comparator<EMConversation>(){

			@Override
			public int compare(EMConversation con1, EMConversation con2) {
				
				EMMessage con2LastMessage = con2.getLastMessage();
				EMMessage con1LastMessage = con1.getLastMessage();
				// Returning 1 when con2's last message is newer puts newer conversations first: of
				// last-message times 500 and 900, the 900 conversation comes ahead.
				if(con2LastMessage.getMsgTime()==con1LastMessage.getMsgTime()){
					return 0;
				}
				else if(con2LastMessage.getMsgTime()>con1LastMessage.getMsgTime()){
					return 1;
				}
				else{
					return -1;
				}
			}

		});
	}
	@Override
	public void onResume() {
		super.onResume();
		conversations.clear();
		conversations.addAll(loadConversations());
		students.clear();
		loadStudents();
		// 适配器在首次请求返回后才创建
		if(adapter!=null){
			adapter.notifyDataSetChanged();
		}
		Toast.makeText(this, "onResume：", Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of the key, not auto-repeats, launches the home screen; super is
		// not called and false is returned, so this method itself does not finish the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			Intent home = new Intent(Intent.ACTION_MAIN);
			home.addCategory(Intent.CATEGORY_HOME);
			startActivity(home);
		}
		return false;
	}
	private void stopLoading(){
		listView.stopRefresh();
		listView.stopLoadMore();
		// The header shows the time of this call, which comes right after the requests are sent
		// rather than after their replies.
		listView.setRefreshTime(new Date().toLocaleString());
	}
	@Override
	public void onRefresh() {
		// The reload starts 2000 ms after the pull, run on the main thread through handler.
		handler.postDelayed(new Runnable() {
			public void run() {
				// Setting MODE_REFRESH here makes completion re-set the adapter rather than only
				// notify it.
				loadMode = MODE_REFRESH;
				conversations.clear();
				conversations.addAll(loadConversations());
				students.clear();
				loadStudents();
				stopLoading();
			}
		}, 2000);
	}
	@Override
	public void onLoadMore() {
		stopLoading();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

}
