/*
 * Lists today's simulate entries for the logged-in teacher and lets them verify an order code that
 * is typed in or scanned. onCreateView binds views, starts a POST that fetches the list using the
 * stored ident_code, then attaches listeners. The verify button posts the code, and on result
 * "1001" it clears the field and fetches the list again. The scan icon opens a capture activity
 * whose result fills the order field in onActivityResult. Pull-to-refresh waits two seconds on the
 * handler before fetching again.
 */
package com.talnetra.luoyang.tianxia.teacherapp.tabs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.talnetra.luoyang.tianxia.teacherapp.adapter.VerifyAdapter;
import com.talnetra.luoyang.tianxia.teacherapp.base.ToastUtil;
import com.talnetra.luoyang.tianxia.teacherapp.menu3.MipcaActivityCapture;
import com.talnetra.luoyang.tianxia.teacherapp.utils.LoadingAnimator;
import com.talnetra.luoyang.tianxia.teacherapp.utils.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 模拟列表页面
 */
@SuppressWarnings("deprecation")
@SuppressLint("HandlerLeak") public class SimulateFragment extends Fragment implements AbsListView.OnScrollListener, XListView.XListViewListener{
	/**
	 * Passed to startActivityForResult for the scanner and matched again in onActivityResult.
	 */
	private static final int REQUEST_SCAN = 1;

	LinearLayout noClassLayout;
	View rootView;
    TextView qrcodeText;//二维码
    EditText orderEdit;//订单编码
    Button verifyButton;//验证按钮
    ImageView qrcodeImage;//扫一扫
    XListView listView;//模拟列表
    ImageView donghuaImage;
    RelativeLayout donghuaLayout;

    Handler handler;
    /**
     * The one list every adapter is built on; cleared and refilled on each successful load.
     */
    ArrayList<HashMap<String,String>> simulateList = new ArrayList<HashMap<String, String>>();
    /**
     * Reassigned for every student row, so after a load it holds only the last row added.
     */
    HashMap<String, String> studentInfo;

    @Override
   	public View onCreateView(LayoutInflater inflater, ViewGroup container,
   			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_menu3, container, false);
		initViews();
		// Comes after initViews because its callbacks touch donghuaLayout, listView and
		// noClassLayout.
		loadSimulateData();
		// handler is created inside setListeners. Refresh can only reach onRefresh after
		// setXListViewListener in that same method, so the handler exists by then.
		setListeners();
		return rootView;
	}

  //控件初始化
    RelativeLayout loadingLayout;
	public void initViews() {
		noClassLayout=(LinearLayout) rootView.findViewById(R.id.daynoclass);
		donghuaImage = (ImageView) rootView.findViewById(R.id.donghua_img);
		donghuaLayout = (RelativeLayout) rootView.findViewById(R.id.donghuaRelative);
		// The animator is built with the loading image and not kept in a field.
		new LoadingAnimator(donghuaImage, getActivity());

		loadingLayout = (RelativeLayout) rootView.findViewById(R.id.denglvProgress);

		qrcodeText = (TextView) rootView.findViewById(R.id.btn_qrcode);
		orderEdit = (EditText) rootView.findViewById(R.id.edt_dingdan);
		verifyButton = (Button) rootView.findViewById(R.id.menu_yanzheng);
		qrcodeImage = (ImageView) rootView.findViewById(R.id.img_qrcode);
		listView = (XListView) rootView.findViewById(R.id.daymoni_listview);
		//设置edittext只能输入数字
		orderEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		//此点用于隐藏键盘
		View view = getActivity().getWindow().peekDecorView();
		// peekDecorView gives null when the window has no decor yet, and then the keyboard hiding
		// is simply skipped.
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	//设置监听器
	public void setListeners() {

		qrcodeImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				View view = getActivity().getWindow().peekDecorView();
				if (view != null) {
					InputMethodManager inputmanger = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
				// 打开扫描界面
				Intent openCameraIntent = new Intent();
				openCameraIntent.setClass(getActivity(),MipcaActivityCapture.class);
				openCameraIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// The scan result arrives in onActivityResult under REQUEST_SCAN.
				startActivityForResult(openCameraIntent, REQUEST_SCAN);

			}

		});

		//验证按钮
		verifyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				View v = getActivity().getWindow().peekDecorView();
				if (v != null) {
					InputMethodManager inputmanger = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}

				String orderStr = orderEdit.getText().toString();
				// Only an empty field is rejected here; the number input type set in initViews
				// limits what the keyboard offers.
				if(orderStr.equals("")){
					ToastUtil.showToast(getActivity(),"订单编码不能为空",Toast.LENGTH_SHORT);
				}
				else{
					// Shown before the request and hidden in both callbacks, so any reply or
					// failure clears it.
					loadingLayout.setVisibility(View.VISIBLE);

			        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("LoginL",
							Context.MODE_PRIVATE);
					String identCode = sharedPreferences.getString("ident_code","");
					//生成随机数
					Random random = new Random();
					// nextInt(999999) yields 0 to 999998. A fresh value goes with each request as
					// rndstring.
					int rndInt = random.nextInt(999999);
					String rndString = rndInt + "";
					//声明参数，提交http请求
					RequestParams params = new RequestParams();
					params.addBodyParameter("m","validate_order_sn");
					params.addBodyParameter("rndstring",rndString);
					params.addBodyParameter("ident_code",identCode);
					params.addBodyParameter("order_sn",orderStr);

					HttpUtils httpUtils = new HttpUtils();
					// The callbacks use getActivity() and the views, so they assume the fragment
					// is still attached when the reply arrives.
					httpUtils.send(HttpRequest.HttpMethod.POST,"https://www.teacher-app.example/api/teacher/index.php",params,new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							loadingLayout.setVisibility(View.GONE);
							Log.e( "onSuccess: ", result);
							try {
								JSONObject jsonObject = new JSONObject(result);
								// If "res" is missing, getString throws JSONException, which is
								// only printed; the loading layout was already hidden above.
								String res = jsonObject.getString("res");
								// Only "1001" changes state, by clearing the field and reloading
								// the list. The other listed codes only show a toast, and any
								// unlisted code does nothing.
								switch (res) {
									case "1001":
										orderEdit.setText("");
										ToastUtil.showToast(getActivity(),"验证成功",Toast.LENGTH_SHORT);
										loadSimulateData();
										break;

									case "1002":
										ToastUtil.showToast(getActivity(),"登录状态已过期",Toast.LENGTH_SHORT);
										break;

									case "1003":
										ToastUtil.showToast(getActivity(),"无效的状态验证码",Toast.LENGTH_SHORT);
										break;

									case "1004":
										ToastUtil.showToast(getActivity(),"请求过于频繁",Toast.LENGTH_SHORT);
										break;

									case "1005":
										ToastUtil.showToast(getActivity(),"数据有误",Toast.LENGTH_SHORT);
										break;

									case "1006":
										ToastUtil.showToast(getActivity(),"订单号不存在",Toast.LENGTH_SHORT);
										break;

									case "1007":
										ToastUtil.showToast(getActivity(),"订单已失效",Toast.LENGTH_SHORT);
										break;

									case "1008":
										ToastUtil.showToast(getActivity(),"订单已过期",Toast.LENGTH_SHORT);
										break;

								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onFailure(HttpException e, String s) {
							loadingLayout.setVisibility(View.GONE);
							ToastUtil.showToast(getActivity(),"验证失败",Toast.LENGTH_SHORT);

						}
					});
				}

			}
		});

		// Load-more is turned off, so onLoadMore stays empty and only pull-to-refresh reloads.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		handler = new Handler();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long id) {
			}
		});
		listView.setOnScrollListener(this);
	}

	// 重写onActivityResult接收二维码扫描传回来的数据
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
			case REQUEST_SCAN:
				if (resultCode == Activity.RESULT_OK) {
					Bundle bundle = intent.getExtras();
					// Expects the decoded text under the key "result". It replaces the order
					// field, and the user still has to press verify.
					String result = bundle.getString("result");
					orderEdit.setText(result);
				}
				break;

		}
	}

	//加载模拟数据
	public void loadSimulateData() {
    // 获得当前时间并格式化
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        String today = sf.format(new Date(System.currentTimeMillis()));

        //获取ident_code
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("LoginL", Context.MODE_PRIVATE);
        String identCode = sharedPreferences.getString("ident_code", "");
        //生成随机数
        Random random = new Random();
        int rndInt = random.nextInt(999999);
        String rndString = rndInt + "";
        //声明参数提交http post请求
        RequestParams params = new RequestParams();
        // The list request sends only the method name, rndstring and ident_code. The reply must
        // hold a "simulate_list" array of groups, each with a "student" array.
        params.addBodyParameter("m", "today_simulate");
        params.addBodyParameter("rndstring", rndString);
        params.addBodyParameter("ident_code", identCode);

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.teacher-app.example/api/teacher/index.php", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                Log.e("onSuccess: ", result);
				// Hidden before parsing, so the animation goes away even when the JSON is bad.
				donghuaLayout.setVisibility(View.GONE);
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    JSONArray jsonArray = jsonObject.getJSONArray("simulate_list");
					// Rows from the last load are dropped here, so a repeated load never
					// duplicates entries.
					simulateList.clear();
					// i runs across all groups and is not reset per group; only status "1" rows
					// take a number. Example: statuses "1" and "0" in one group, then "1" in the
					// next, give sendI "1", "0", "2".
					int i=1;//控制序号
					for (int j = 0; j < jsonArray.length(); j++) {
                        JSONObject simulateJson = jsonArray.getJSONObject(j);
                        JSONArray studentJson = simulateJson.getJSONArray("student");
                        for (int k = 0; k < studentJson.length(); k++) {
                            studentInfo = new HashMap<String, String>();
                            JSONObject perStudent = studentJson.getJSONObject(k);
                            // Any missing key throws JSONException, which jumps past the adapter
                            // and empty-view updates below.
                            studentInfo.put("code", perStudent.getString("code"));//模拟编码
                            studentInfo.put("id", perStudent.getString("id"));//学生id
                            studentInfo.put("phone", perStudent.getString("phone"));//学生电话
                            studentInfo.put("status", perStudent.getString("status"));//模拟状态
                            if(perStudent.getString("status").equals("1")){
                                studentInfo.put("sendI", "" + i);//模拟序号
                                i++;
                            }else{
                                studentInfo.put("sendI", "0");//模拟序号
                            }
                            studentInfo.put("times1", perStudent.getString("times1"));
                            studentInfo.put("times2",perStudent.getString("times2"));
                            studentInfo.put("times", perStudent.getString("times"));
                            studentInfo.put("money", perStudent.getString("money"));

                            simulateList.add(studentInfo);
                        }

                    }
					// A new adapter is set on every successful load, over the same simulateList.
					VerifyAdapter verifyAdapter = new VerifyAdapter(getActivity(), simulateList);
					listView.setAdapter(verifyAdapter);

					// The empty-state layout appears only when no student rows came back in any
					// group.
					if(simulateList.size()==0){
						noClassLayout.setVisibility(View.VISIBLE);
					}else{
						noClassLayout.setVisibility(View.GONE);
					}

                } catch (JSONException e) {
                    e.printStackTrace();

                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
				// On failure the list and empty-state view stay as they were; only the animation
				// is hidden.
				donghuaLayout.setVisibility(View.GONE);
				ToastUtil.showToast(getActivity(),"网络错误",Toast.LENGTH_SHORT);
            }
        });
    }

	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);

		if (this.getView() != null) {
			// The root view is GONE while the menu is hidden and VISIBLE while it is shown;
			// nothing happens before the view exists.
			this.getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
		}
	}


	@Override
	public void onScrollStateChanged(AbsListView absListView, int i) {
	}

	@Override
	public void onScroll(AbsListView absListView, int i, int i1, int i2) {
	}

	// 停止刷新,刷新时间
	private void finishRefresh() {
		// Called right after the reload request is sent, not when its reply arrives, so the header
		// stops before new rows can appear.
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(new Date().toLocaleString());
	}

	@Override
	public void onRefresh() {
		// Waits 2000 ms, then checks getActivity() so no reload runs after the fragment has left
		// its activity.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (getActivity() == null) return;// 已离开页面
				loadSimulateData();
				finishRefresh();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {

	}

}
