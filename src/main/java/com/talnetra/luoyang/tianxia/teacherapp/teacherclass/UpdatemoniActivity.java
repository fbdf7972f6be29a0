/*
 * An Android screen for editing or deleting one scheduled class, identified by the "classId" extra
 * of the launching Intent. onCreate slices the date and times out of the Intent extras, initViews
 * finds and fills the views, and bindListeners wires the clicks. The time, price and discount
 * popups are built with popupClickListener, which reads each chosen value back from a
 * SharedPreferences file and updates both the fields and the views. The confirm and delete buttons
 * POST to the same API URL. Every callback path hides the loading overlay, and on success the
 * screen returns RESULT_OK with "aaa"="ok" and finishes.
 */
package com.talnetra.luoyang.tianxia.teacherapp.teacherclass;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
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
import com.talnetra.luoyang.tianxia.teacherapp.base.ToastUtil;
import com.talnetra.luoyang.tianxia.teacherapp.popup.EndTimePickerPopup;
import com.talnetra.luoyang.tianxia.teacherapp.popup.PricePickerPopup;
import com.talnetra.luoyang.tianxia.teacherapp.popup.StartTimePickerPopup;
import com.talnetra.luoyang.tianxia.teacherapp.popup.DiscountPickerPopup;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields hold the state the popups edit and the confirm request sends. The view fields are
 * null until initViews runs.
 */
public class UpdatemoniActivity extends Activity{
	/**
	 * year, month and day are cut from classDate in onCreate and are only used to build the date
	 * button's text.
	 */
	String classId, classDate, year, month, day;
	/**
	 * startTime and endTime hold "HH:mm" strings, and circleCount holds the count as decimal text;
	 * all three are recomputed in popupClickListener.
	 */
	String startTime;
	String endTime;
	String circleCount;
	ImageView backButton;
	Button dateButton;
	TextView startTimeView;
	TextView endTimeView;
	TextView circleCountView;
	Button confirmButton;
	SharedPreferences prefs;
	StartTimePickerPopup startTimePopup;
    EndTimePickerPopup endTimePopup;
    Button deleteButton;
    TextView priceView;//价格
	TextView discountView;//优惠
	LinearLayout priceLayout, discountLayout;
    /**
     * The price defaults are restored in the price popup case whenever a stored price is empty, so
     * the two places must agree.
     */
    String originalPrice = "30";
    String currentPrice = "25";
    PricePickerPopup pricePopup;
    /**
     * The discount defaults are "0", "0" and true. fullAmount and giftAmount are sent as times1
     * and times2 even while noDiscount is true.
     */
    String fullAmount = "0";
    String giftAmount = "0";
    boolean noDiscount = true; //是否不优惠
    DiscountPickerPopup discountPopup;
    RelativeLayout loadingLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_updatemoni);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
		    getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
		            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		Intent intent = getIntent();
		classId = intent.getStringExtra("classId");
		classDate = intent.getStringExtra("classDate");
		// classDate must start with "yyyy-MM-dd". For that layout, indices 0-4, 5-7 and 8-10 give
		// the year, month and day. A shorter string throws StringIndexOutOfBoundsException, and a
		// missing extra throws NullPointerException.
		year = classDate.substring(0, 4);
		month = classDate.substring(5, 7);
		day = classDate.substring(8, 10);
		// Characters 11-16 are the "HH:mm" part of a "yyyy-MM-dd HH:mm..." timestamp, so both
		// extras need at least 16 characters.
		startTime = intent.getStringExtra("startTime").substring(11, 16);
		endTime = intent.getStringExtra("endTime").substring(11, 16);
		circleCount = intent.getStringExtra("num");
		// initViews must run first, because bindListeners sets listeners on the views it finds.
		initViews();
		bindListeners();
	}
	public void initViews(){
		backButton = (ImageView)findViewById(R.id.updatemoni_back);
		dateButton = (Button)findViewById(R.id.updatestartdate);
		startTimeView = (TextView)findViewById(R.id.updatestarttime);
		endTimeView = (TextView)findViewById(R.id.updateendtime);
		deleteButton = (Button)findViewById(R.id.deleteclass);//删除
		circleCountView = (TextView)findViewById(R.id.updateclassnum);
		priceView = (TextView) findViewById(R.id.updatemoni_price);//价格
		confirmButton = (Button)findViewById(R.id.updateclass_ok);
		loadingLayout = (RelativeLayout)findViewById(R.id.denglvDonghua);
		discountView = (TextView) findViewById(R.id.moni_youhui);//优惠
		discountLayout = (LinearLayout) findViewById(R.id.lay_setyouhui);//优惠
		priceLayout = (LinearLayout) findViewById(R.id.lay_price);//价格
		dateButton.setText(year + "年" + month + "月" + day + "日");
		startTimeView.setText(startTime);
		endTimeView.setText(endTime);
		circleCountView.setText("圈数库存为" + circleCount + "圈");
		// The Intent carries no price, so the view starts at "25", matching the currentPrice
		// default.
		priceView.setText("25");
	}
	
	public void bindListeners(){
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The launching Intent is returned with "aaa"="back", so the caller can tell a
				// plain exit from the "ok" result set after a successful request.
				Intent intent = getIntent();
				intent.putExtra("aaa", "back");
				setResult(RESULT_OK,intent);
				finish();
			}
		});
		startTimeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The popup is seeded with the text now shown. It is kept in a field because
				// popupClickListener dismisses it through that field after reading the choice.
				startTimePopup = new StartTimePickerPopup(UpdatemoniActivity.this, startTimeView.getText().toString(), popupClickListener);
	            startTimePopup.showAtLocation(findViewById(R.id.setclass_all), Gravity.CENTER, 0, 0);
			}
		});
		endTimeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				endTimePopup = new EndTimePickerPopup(UpdatemoniActivity.this, endTimeView.getText().toString(), popupClickListener);
	            endTimePopup.showAtLocation(findViewById(R.id.setclass_all), Gravity.CENTER, 0, 0);
			}
		});
		priceLayout.setOnClickListener(new View.OnClickListener() {//价格
			@Override
			public void onClick(View v) {
					// The price popup is seeded with both stored prices, which are the defaults
					// until the user confirms a price once.
					pricePopup = new PricePickerPopup(UpdatemoniActivity.this, originalPrice, currentPrice, popupClickListener);
		            pricePopup.showAtLocation(findViewById(R.id.setclass_all), Gravity.CENTER, 0, 0);
			}
		});
		discountLayout.setOnClickListener(new View.OnClickListener() {//优惠
			public void onClick(View view) {
					// The discount popup is seeded with the current discount state, so reopening
					// it shows the last confirmed choice.
					discountPopup = new DiscountPickerPopup(UpdatemoniActivity.this, fullAmount, giftAmount, noDiscount, popupClickListener);
					discountPopup.showAtLocation(findViewById(R.id.setclass_all), Gravity.CENTER, 0, 0);
			}
		});
		confirmButton.setOnClickListener(new View.OnClickListener() {
			//确定
			@Override
			public void onClick(View view) {
				// The login code is read fresh on every click and is empty when nothing is stored
				// under "ident_code".
				SharedPreferences lp = getSharedPreferences("LoginL", Activity.MODE_PRIVATE);
				String ic = lp.getString("ident_code", "");
				// The times are taken from the views, which popupClickListener keeps in step with
				// the chosen values.
				startTime = startTimeView.getText().toString();
				endTime = endTimeView.getText().toString();
				String price=priceView.getText().toString();
				// the login code itself is masked in the log
				Log.e("看看是不是少填了: ", (ic.equals("") ? "" : "***")+"#"+startTime+"#"+endTime+"#"+price);
				// If any of the four values is empty, no request is sent and only a toast appears.
				if (ic.equals("") || startTime.equals("") || endTime.equals("") || price.equals("")) {
					ToastUtil.showToast(UpdatemoniActivity.this, "看看是不是少填了", Toast.LENGTH_SHORT);
				} else {
					// The overlay stays visible until one of the callbacks below hides it; each
					// branch does so.
					loadingLayout.setVisibility(View.VISIBLE);
					// rndstring is a fresh value in 0..999998 for each request.
					int thisRandom = (new Random()).nextInt(999999);
			    	RequestParams params = new RequestParams();
			    	params.addBodyParameter("m", "update_simulate");
			    	params.addBodyParameter("rndstring", thisRandom+"");
			    	params.addBodyParameter("ident_code", ic);
			    	params.addBodyParameter("csid", classId);
			    	params.addBodyParameter("start_time", startTime);
			    	params.addBodyParameter("end_time", endTime);
			    	params.addBodyParameter("price",price);
			    	// old_price, times1 and times2 come from the fields, so they are "30", "0" and
			    	// "0" unless a popup has changed them.
			    	params.addBodyParameter("old_price", originalPrice);
			    	params.addBodyParameter("times1", fullAmount);
			    	params.addBodyParameter("times2", giftAmount);
					String url = "https://www.api-host.example/api/teacher/index.php";
					HttpUtils http = new HttpUtils();
					http.send(HttpRequest.HttpMethod.POST, url, params,
							new RequestCallBack<String>() {
								
								@Override
								public void onFailure(HttpException error, String msg) {
									loadingLayout.setVisibility(View.GONE);
									ToastUtil.showToast(UpdatemoniActivity.this, "网络错误!", Toast.LENGTH_SHORT);
								}

								@Override
								public void onSuccess(ResponseInfo<String> responseInfo) {
									// The reply must be a JSON object with a "msg" string. The
									// outcome is chosen by exact text match, and a missing "msg"
									// or invalid JSON falls into the catch below.
									String result = responseInfo.result;
									Log.d("ggggggggg", result);
									String msg = "";
									try {
										JSONObject obj = new JSONObject(
												result);
										msg = obj.getString("msg");
										if (msg.equals("缺少必须参数")) {
											loadingLayout.setVisibility(View.GONE);
											ToastUtil.showToast(UpdatemoniActivity.this, "看看是不是少填了", Toast.LENGTH_SHORT);
										} else if (msg.equals("包车卡修改成功")) {
											ToastUtil.showToast(UpdatemoniActivity.this, msg, Toast.LENGTH_SHORT);
											loadingLayout.setVisibility(View.GONE);
											Intent intent = getIntent();
											intent.putExtra("aaa", "ok");
											setResult(RESULT_OK,intent);
											finish();
										} else {
											loadingLayout.setVisibility(View.GONE);
											ToastUtil.showToast(UpdatemoniActivity.this, msg, Toast.LENGTH_SHORT);
										}
									} catch (JSONException e) {
										e.printStackTrace();
										loadingLayout.setVisibility(View.GONE);
										ToastUtil.showToast(UpdatemoniActivity.this, "网络错误!", Toast.LENGTH_SHORT);
									}
								}
				});
				}
			}
		});
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			//删除包车卡
			public void onClick(View view) {
				// The delete request is sent only from the positive button of this confirmation
				// dialog.
				new AlertDialog.Builder(UpdatemoniActivity.this).setMessage("确定要删除这节课吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
		    		@Override
		    		public void onClick(DialogInterface dialog, int which) {
		    			loadingLayout.setVisibility(View.VISIBLE);
		    			SharedPreferences lp = getSharedPreferences("LoginL", Activity.MODE_PRIVATE);
						String ic = lp.getString("ident_code", "");
						// Only the login code and csid are sent. ident_code is not checked for
						// emptiness here, so the server's reply decides the outcome.
						int thisRandom = (new Random()).nextInt(999999);
				    	RequestParams params = new RequestParams();
				    	params.addBodyParameter("m", "del_simulate");
				    	params.addBodyParameter("rndstring", thisRandom+"");
				    	params.addBodyParameter("ident_code", ic);
				    	params.addBodyParameter("csid", classId);
						String url = "https://www.api-host.example/api/teacher/index.php";
						HttpUtils http = new HttpUtils();
						http.send(HttpRequest.HttpMethod.POST, url, params,
								new RequestCallBack<String>() {

									@Override
									public void onFailure(HttpException error, String errorMsg) {
										loadingLayout.setVisibility(View.GONE);
										ToastUtil.showToast(UpdatemoniActivity.this, "网络错误!", Toast.LENGTH_SHORT);
									}

									@Override
									public void onSuccess(ResponseInfo<String> responseInfo) {
										String result = responseInfo.result;
										Log.d("ggggggggg", result);
										String msg = "";
										try {
											JSONObject obj = new JSONObject(
													result);
											msg = obj.getString("msg");
											if (msg.equals("缺少必选参数")) {
												loadingLayout.setVisibility(View.GONE);
												ToastUtil.showToast(UpdatemoniActivity.this, "看看是不是少填了", Toast.LENGTH_SHORT);
											} else if (msg.equals("课程删除成功")) {
												ToastUtil.showToast(UpdatemoniActivity.this, msg, Toast.LENGTH_SHORT);
												loadingLayout.setVisibility(View.GONE);
												Intent intent = getIntent();
												intent.putExtra("aaa", "ok");
												setResult(RESULT_OK,intent);
												finish();
											} else {
												loadingLayout.setVisibility(View.GONE);
												ToastUtil.showToast(UpdatemoniActivity.this, msg, Toast.LENGTH_SHORT);
											}
										} catch (JSONException e) {
											e.printStackTrace();
											loadingLayout.setVisibility(View.GONE);
											ToastUtil.showToast(UpdatemoniActivity.this, "网络错误!", Toast.LENGTH_SHORT);
										}
									}
					});
		    		}
		    	}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
		    		// The negative button does nothing beyond the dialog closing itself.
		    		@Override
		    		public void onClick(DialogInterface dialog, int which) {
		    		}
		    	}).show();
			}
		});
	}
	/**
	 * One listener serves all four popups and dispatches on the clicked view's id; any other id is
	 * ignored.
	 */
	public View.OnClickListener popupClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View view) {
			switch(view.getId()){
			case R.id.queren_starttime:
				// The chosen start time is read from the "starttime" file under "checktime". If it
				// is empty, the current clock time in "HH:mm" is used instead.
				prefs = UpdatemoniActivity.this.getSharedPreferences("starttime", Context.MODE_PRIVATE);
				startTime = prefs.getString("checktime", "");
				if (startTime.equals("")) {
					SimpleDateFormat df = new SimpleDateFormat("HH:mm");
					Date curDate = new Date(System.currentTimeMillis());
					startTime = df.format(curDate);
				}
				startTimeView.setText(startTime);
				// Both times must be "H:M" numbers, or parseInt throws NumberFormatException. The
				// count is the minutes between them divided by 15, truncated toward zero. For
				// example, 08:00 (480) to 09:40 (580) gives 100 / 15 = 6, and 09:00 to 08:50 gives
				// -10 / 15 = 0.
				String[] endSplit = endTime.split(":");
				int endHour = Integer.parseInt(endSplit[0]);
				int endMiniute = Integer.parseInt(endSplit[1]);
				int endTimeInt = endHour * 60 + endMiniute;
				String[] startSplit = startTime.split(":");
				int startHour = Integer.parseInt(startSplit[0]);
				int startMiniute = Integer.parseInt(startSplit[1]);
				int startTimeInt = startHour * 60 + startMiniute;
				int circleCount1 = (endTimeInt - startTimeInt) / 15;
				circleCount = "" + circleCount1;
				circleCountView.setText("圈数库存为" + circleCount + "圈");
				startTimePopup.dismiss();
				break;
			case R.id.queren_endtime:
				// This mirrors the start case, reading the "endtime" file and using the current
				// startTime. For example, 10:00 (600) to 10:59 (659) gives 59 / 15 = 3.
				prefs = UpdatemoniActivity.this.getSharedPreferences("endtime", Context.MODE_PRIVATE);
				endTime = prefs.getString("checktime", "");
				if (endTime.equals("")) {
					SimpleDateFormat df = new SimpleDateFormat("HH:mm");
					Date curDate = new Date(System.currentTimeMillis());
					endTime = df.format(curDate);
				}
				endTimeView.setText(endTime);
				String[] endSplit1 = endTime.split(":");
				int endHour1 = Integer.parseInt(endSplit1[0]);
				int endMiniute1 = Integer.parseInt(endSplit1[1]);
				int endTimeInt1 = endHour1 * 60 + endMiniute1;
				String[] startSplit1 = startTime.split(":");
				int startHour1 = Integer.parseInt(startSplit1[0]);
				int startMiniute1 = Integer.parseInt(startSplit1[1]);
				int startTimeInt1 = startHour1 * 60 + startMiniute1;
				int circleCount2 = (endTimeInt1 - startTimeInt1) / 15;
				circleCount = "" + circleCount2;
				circleCountView.setText("圈数库存为" + circleCount + "圈");
				endTimePopup.dismiss();
				break;
			case R.id.price_queren://价格确认
				// The prices come from the "price" file, with empty values restoring "25" and
				// "30". Only the current price is displayed, while the original price is sent as
				// old_price.
				prefs = getSharedPreferences("price", Context.MODE_PRIVATE);
	            currentPrice = prefs.getString("xianjia", "");
	            originalPrice = prefs.getString("yuanjia", "");
	            if(currentPrice.equals("")) currentPrice = "25";
	            if(originalPrice.equals("")) originalPrice = "30";
	            priceView.setText(currentPrice);
	            pricePopup.dismiss();
				break;
			case R.id.youhui_queren://优惠确认
				// The discount is read from the "youhui" file, where a missing "isCheck" counts as
				// no discount. Empty amounts become "0", so the label and the request never carry
				// blank numbers.
				prefs = getSharedPreferences("youhui", Context.MODE_PRIVATE);
	            fullAmount = prefs.getString("man", "");
	            giftAmount = prefs.getString("song", "");
	            noDiscount = prefs.getBoolean("isCheck", true);
	            Log.e("youhui", fullAmount + "," + giftAmount);
	            if(fullAmount.equals("")) fullAmount = "0";
	            if(giftAmount.equals("")) giftAmount = "0";
	            // The label shows "不优惠" when there is no discount, otherwise "满{full}送{gift}", for
	            // example "满100送20".
	            if(noDiscount){
	            	discountView.setText("不优惠");
	            }else{
	            	discountView.setText("满" + fullAmount + "送" + giftAmount);
	            }
	            discountPopup.dismiss();
				break;
			default:
				break;
			}
		}
	};
}
