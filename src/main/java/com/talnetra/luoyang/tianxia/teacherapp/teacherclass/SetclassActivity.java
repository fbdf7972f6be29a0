/*
 * Lets a teacher build a list of lesson rows (start time, end time, count, price) and submit them
 * for a date range. Four parallel lists of one-key maps hold the rows. The activity and
 * ClassRowAdapter share the same list objects, so text watchers, time popups and delete dialogs
 * all edit one set of data. onCreate fills the lists from the string saved under
 * "class1"/"DateClass", or with one default row. Submitting checks the dates, then posts one
 * request per row; each success prepends that row to the saved string, and the last success clears
 * the date preferences and finishes with a result.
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
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.talnetra.luoyang.tianxia.teacherapp.R;
import com.talnetra.luoyang.tianxia.teacherapp.base.ToastUtil;
import com.talnetra.luoyang.tianxia.teacherapp.popup.DatePickerPopup;
import com.talnetra.luoyang.tianxia.teacherapp.popup.EndDatePickerPopup;
import com.talnetra.luoyang.tianxia.teacherapp.popup.EndTimePickerPopup;
import com.talnetra.luoyang.tianxia.teacherapp.popup.StartTimePickerPopup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state lives in fields that the callbacks read directly. onCreate must find the views and
 * build the adapter before any click can reach them.
 */
public class SetclassActivity extends Activity {

	/**
	 * Scratch map reused by the row builders and the watchers. Each use assigns a new map, so no
	 * two list entries share one.
	 */
	HashMap<String, String> entryMap;
	/**
	 * Row i of the screen is index i in all four lists, and each entry is a one-key map
	 * ("starttime", "endtime", "num" or "price"). Every add or remove touches all four lists so
	 * their sizes stay equal.
	 */
	ArrayList<HashMap<String, String>> startTimes;
	ArrayList<HashMap<String, String>> endTimes;
	ArrayList<HashMap<String, String>> nums;
	ArrayList<HashMap<String, String>> prices;

	ImageView backImage;
	Button startDateButton, endDateButton, workButton;
	LinearLayout addClassLayout;
	ListView classList;
	DatePickerPopup startDatePopup;
	EndDatePickerPopup endDatePopup;
	StartTimePickerPopup startTimePopup;
	EndTimePickerPopup endTimePopup;
	ScrollView addClassScroll;
	ClassRowAdapter adapter;
	ClassRowHolder holder = null;
	RelativeLayout loadingLayout;
	/**
	 * selectedIndex is the row whose time popup is open: the row's click sets it before the popup
	 * shows, and the confirm reads it. pendingRows counts submitted rows not yet answered with
	 * success.
	 */
	int selectedIndex, pendingRows;
	/**
	 * savedClasses starts empty for each activity instance, so a submit overwrites the stored row
	 * string with only the rows saved in this session.
	 */
	String startTime = "08:00", endTime = "08:00", savedClasses = "";
	/**
	 * Today in three layouts: todayText for display, todayDashed as the default date sent, and
	 * todayCompact, with monthLaterCompact, as yyyyMMdd digits parsed for the range checks.
	 */
	String todayText, todayCompact, todayDashed, monthLaterCompact, startDate, endDate, identCode;
	int startDay, endDay;
	SharedPreferences prefs;
	SharedPreferences.Editor editor;

	/**
	 * Holder cached as each row view's tag. It keeps the two watchers so getView can detach them
	 * before it binds the row to a new position.
	 */
	public class ClassRowHolder {
		Button startTimeButton;
		Button endTimeButton;
		EditText numEdit;
		EditText priceEdit;
		ImageView cancelImage;
		TextWatcher numWatcher, priceWatcher;
	}

	/**
	 * Keeps references to the activity's four lists, not copies, so a change made through
	 * adapter.nums and the like is the same change the activity sees.
	 */
	public class ClassRowAdapter extends BaseAdapter {
		Context context;
		ArrayList<HashMap<String, String>> startTimes;
		ArrayList<HashMap<String, String>> endTimes;
		ArrayList<HashMap<String, String>> nums;
		ArrayList<HashMap<String, String>> prices;

		/**
		 * Callers pass the activity's own lists here, which is what lets edits made in the rows
		 * reach the submit loop.
		 */
		public ClassRowAdapter(Context context,
				ArrayList<HashMap<String, String>> startTimes,
				ArrayList<HashMap<String, String>> endTimes,
				ArrayList<HashMap<String, String>> nums,
				ArrayList<HashMap<String, String>> prices) {
			this.context = context;
			this.startTimes = startTimes;
			this.endTimes = endTimes;
			this.nums = nums;
			this.prices = prices;
		}

		@Override
		public int getCount() {
			// The row count follows startTimes alone, which relies on all four lists having equal
			// size.
			return startTimes.size();
		}

		@Override
		public Object getItem(int arg0) {
			return startTimes.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {

			// A new row inflates the layout once and caches its views; a recycled row gets them
			// back through its tag.
			if (convertView == null) {
				holder = new ClassRowHolder();

				convertView = LayoutInflater.from(context).inflate(
						R.layout.list_setclass_item, null);
				holder.cancelImage = (ImageView) convertView
						.findViewById(R.id.cancle);
				holder.startTimeButton = (Button) convertView
						.findViewById(R.id.starttime);
				holder.endTimeButton = (Button) convertView
						.findViewById(R.id.endtime);
				holder.numEdit = (EditText) convertView
						.findViewById(R.id.classnum);
				holder.priceEdit = (EditText) convertView
						.findViewById(R.id.classprize);
				holder.numEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
				holder.priceEdit.setInputType(InputType.TYPE_CLASS_NUMBER);

				convertView.setTag(holder);
			} else {
				holder = (ClassRowHolder) convertView.getTag();
			}

			// The time buttons show the stored values, so a time confirmed in a popup appears once
			// notifyDataSetChanged binds the row again.
			holder.startTimeButton.setText(startTimes.get(position).get(
					"starttime"));
			holder.endTimeButton.setText(endTimes.get(position).get(
					"endtime"));
			// A recycled row drops the watchers bound to its former position first.
			holder.numEdit.removeTextChangedListener(holder.numWatcher);
			holder.priceEdit.removeTextChangedListener(holder.priceWatcher);
			// The text is set while no watcher is attached, so filling the field does not write
			// back into the lists.
			holder.numEdit.setText(nums.get(position).get("num"));
			holder.priceEdit.setText(prices.get(position).get("price"));

			// Each change replaces the row's entry with a new map holding the whole current text.
			// For example, typing "12" leaves {"num"="12"} at the position captured for this
			// binding.
			holder.numEdit.addTextChangedListener(holder.numWatcher = new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					entryMap = new HashMap<String, String>();
					entryMap.put("num", s.toString());
					adapter.nums.set(position, entryMap);
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});

			// Price edits follow the same rule as counts and write into prices at the captured
			// position.
			holder.priceEdit.addTextChangedListener(holder.priceWatcher = new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					entryMap = new HashMap<String, String>();
					entryMap.put("price", s.toString());
					adapter.prices.set(position, entryMap);
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});

			holder.startTimeButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					selectedIndex = position;
				}
			});

			// Delete asks for confirmation first. On confirm it removes the row's entry from all
			// four lists at the captured position, redraws the list and recomputes its height.
			holder.cancelImage.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					new AlertDialog.Builder(SetclassActivity.this)
							.setMessage("确定要删除这节课吗？")
							.setPositiveButton("确定",
									new AlertDialog.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											startTimes.remove(position);
											endTimes.remove(position);
											nums.remove(position);
											prices.remove(position);
											adapter.notifyDataSetChanged();
											setListViewHeight(classList);
											classList.setSelection(130);
										}
									}).setNegativeButton("取消", null).show();

				}
			});

			// Stores the row in selectedIndex, then opens the start picker with the button's
			// current text. The queren_starttime case of popupListener writes the chosen time into
			// startTimes at that index.
			holder.startTimeButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					selectedIndex = position;
					startTimePopup = new StartTimePickerPopup(
							SetclassActivity.this, ((Button) v)
									.getText().toString(), popupListener);
					startTimePopup.showAtLocation(
							findViewById(R.id.setclass_all), Gravity.CENTER, 0,
							0); // 设置layout在PopupWindow中显示的位置
				}
			});
			// The end time follows the same flow: the row index is set first, and the
			// queren_endtime case writes into endTimes at that index.
			holder.endTimeButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					selectedIndex = position;
					endTimePopup = new EndTimePickerPopup(SetclassActivity.this,
							((Button) v).getText().toString(),
							popupListener);
					endTimePopup.showAtLocation(
							findViewById(R.id.setclass_all), Gravity.CENTER, 0,
							0); // 设置layout在PopupWindow中显示的位置
				}
			});
			return convertView;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setclass);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		// identCode is loaded and the views found before the lists are built. The listeners bound
		// here read the lists only when clicked, which is after onCreate has filled them.
		loadIdentCode();
		initViews();
		bindListeners();

		startTimes = new ArrayList<HashMap<String, String>>();
		String classString = getSharedPreferences("class1", MODE_PRIVATE).getString(
				"DateClass", "");
		// saved rows are stored as starttime,endtime,num,price groups
		String[] classParts = classString.split("[,]");
		// The saved string yields one row per full group of four parts. For example,
		// "08:00,09:00,1,100,10:00,11:00,2,80" splits into 8 parts and 2 rows; leftover parts
		// after the last full group are ignored.
		if (!classString.equals("")) {

			for (int i = 0; i < classParts.length / 4; i++) {
				entryMap = new HashMap<String, String>();
				entryMap.put("starttime", classParts[i * 4]);
				startTimes.add(entryMap);
			}
			endTimes = new ArrayList<HashMap<String, String>>();
			for (int i = 0; i < classParts.length / 4; i++) {
				entryMap = new HashMap<String, String>();
				entryMap.put("endtime", classParts[i * 4 + 1]);
				endTimes.add(entryMap);
			}
			nums = new ArrayList<HashMap<String, String>>();
			for (int i = 0; i < classParts.length / 4; i++) {
				entryMap = new HashMap<String, String>();
				entryMap.put("num", classParts[i * 4 + 2]);
				nums.add(entryMap);
			}
			prices = new ArrayList<HashMap<String, String>>();
			for (int i = 0; i < classParts.length / 4; i++) {
				entryMap = new HashMap<String, String>();
				entryMap.put("price", classParts[i * 4 + 3]);
				prices.add(entryMap);
			}

			adapter = new ClassRowAdapter(SetclassActivity.this, startTimes,
					endTimes, nums, prices);
			classList.setAdapter(adapter);
			setListViewHeight(classList);
		} else {
			// With nothing saved, one default row is built: 08:00 to 09:00, count 1, price 100.
			for (int i = 0; i < 1; i++) {
				entryMap = new HashMap<String, String>();
				entryMap.put("starttime", "08:00");
				startTimes.add(entryMap);
			}
			endTimes = new ArrayList<HashMap<String, String>>();
			for (int i = 0; i < 1; i++) {
				entryMap = new HashMap<String, String>();
				entryMap.put("endtime", "09:00");
				endTimes.add(entryMap);
			}
			nums = new ArrayList<HashMap<String, String>>();
			for (int i = 0; i < 1; i++) {
				entryMap = new HashMap<String, String>();
				entryMap.put("num", "1");
				nums.add(entryMap);
			}
			prices = new ArrayList<HashMap<String, String>>();
			for (int i = 0; i < 1; i++) {
				entryMap = new HashMap<String, String>();
				entryMap.put("price", "100");
				prices.add(entryMap);
			}

			adapter = new ClassRowAdapter(SetclassActivity.this, startTimes,
					endTimes, nums, prices);
			classList.setAdapter(adapter);
			setListViewHeight(classList);
		}

	}

	/**
	 * Finds the views and works out the today strings from the launching intent. It must run
	 * before bindListeners and before anything reads the date fields.
	 */
	public void initViews() {
		loadingLayout = (RelativeLayout) findViewById(R.id.denglvDonghua);
		backImage = (ImageView) findViewById(R.id.setclass_back);
		startDateButton = (Button) findViewById(R.id.startdate);
		endDateButton = (Button) findViewById(R.id.enddate);
		workButton = (Button) findViewById(R.id.setclass_work);
		classList = (ListView) findViewById(R.id.setclass_list);
		addClassScroll = (ScrollView) findViewById(R.id.addclass_sc);
		addClassLayout = (LinearLayout) findViewById(R.id.addclass);

		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
		SimpleDateFormat sDateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sDateFormat3 = new SimpleDateFormat("yyyyMMdd");

		// A missing or zero "sel_current_time" extra means now. Any other value is taken as epoch
		// milliseconds, so the screen can open on another day.
		Long time = getIntent().getLongExtra("sel_current_time", 0);
		if (time == 0)
			time = System.currentTimeMillis();
		Date date = new Date(time);
		todayText = sDateFormat.format(date);
		todayDashed = sDateFormat2.format(date);
		todayCompact = sDateFormat3.format(date);
		// The latest end date taken: the same day one month on, in the compact form.
		Calendar monthLater = Calendar.getInstance();
		monthLater.setTime(date);
		// When the next month is shorter, Calendar.add clamps to its last day, so the limit never
		// rolls over into the month after.
		monthLater.add(Calendar.MONTH, 1);
		monthLaterCompact = sDateFormat3.format(monthLater.getTime());

		// Both date buttons start on today. The dates actually submitted come from preferences
		// read at submit time, not from these fields.
		startDateButton.setText(todayText);
		endDateButton.setText(todayText);
		startDate = todayText;
		endDate = todayText;
	}

	public void bindListeners() {
		// Back returns RESULT_OK with "aaa" set to "back", which tells it apart from the "ok" that
		// a finished submit returns.
		backImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = getIntent();
				intent.putExtra("aaa", "back");
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		startDateButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				startDatePopup = new DatePickerPopup(SetclassActivity.this,
						popupListener);
				startDatePopup.showAtLocation(
						findViewById(R.id.setclass_all), Gravity.CENTER, 0, 0); // 设置layout在PopupWindow中显示的位置
			}
		});

		endDateButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				endDatePopup = new EndDatePickerPopup(
						SetclassActivity.this, popupListener);
				endDatePopup.showAtLocation(
						findViewById(R.id.setclass_all), Gravity.CENTER, 0, 0); // 设置layout在PopupWindow中显示的位置
			}
		});

		// Hides the soft keyboard first. Then it appends a row to all four lists: 08:00 to 08:00,
		// count 1, price 100.
		addClassLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				View view = SetclassActivity.this.getWindow().peekDecorView();
				if (view != null) {
					InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(view.getWindowToken(),
							0);
				}

				entryMap = new HashMap<String, String>();
				entryMap.put("starttime", "08:00");
				startTimes.add(entryMap);
				entryMap = new HashMap<String, String>();
				entryMap.put("endtime", "08:00");
				endTimes.add(entryMap);
				entryMap = new HashMap<String, String>();
				entryMap.put("num", "1");
				nums.add(entryMap);
				entryMap = new HashMap<String, String>();
				entryMap.put("price", "100");
				prices.add(entryMap);

				// A new adapter is built over the same lists and set on the list.
				// setListViewHeight then grows the list to fit the extra row.
				adapter = new ClassRowAdapter(SetclassActivity.this,
						startTimes, endTimes, nums, prices);
				classList.setAdapter(adapter);
				setListViewHeight(classList);
			}
		});

		workButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// The start date comes from the "startdate" preferences. "checkdate1" is the text
				// sent as start_date and "checkdate2" holds the yyyyMMdd digits used in the
				// checks; if either is empty, today is used. parseInt throws if the stored value
				// is not all digits.
				prefs = getSharedPreferences("startdate", MODE_PRIVATE);
				startDate = prefs.getString("checkdate1", "");
				String S = prefs.getString("checkdate2", "");
				if (S.equals(""))
					startDay = Integer.parseInt(todayCompact);
				else
					startDay = Integer.parseInt(S);

				if (startDate.equals(""))
					startDate = todayDashed;
				// The end date reads the "enddate" preferences the same way. An empty "checkdate1"
				// resets both the sent text and endDay to today, even if "checkdate2" holds a
				// value.
				prefs = getSharedPreferences("enddate", MODE_PRIVATE);

				endDate = prefs.getString("checkdate1", "");
				S = prefs.getString("checkdate2", "");

				if (S.equals(""))
					endDay = Integer.parseInt(todayCompact);
				else
					endDay = Integer.parseInt(S);
				if (endDate.equals("")) {
					endDate = todayDashed;
					endDay = Integer.parseInt(todayCompact);
				}
				// Dates are compared as yyyyMMdd integers, which sort in calendar order, also
				// across a year end.
				if (startDay < Integer.parseInt(todayCompact))
					ToastUtil.showToast(SetclassActivity.this, "起始日期不能低于今天", Toast.LENGTH_SHORT);
				else if (endDay < Integer.parseInt(todayCompact))
					ToastUtil.showToast(SetclassActivity.this, "结束日期不能低于今天", Toast.LENGTH_SHORT);
				else if (endDay > Integer.parseInt(monthLaterCompact))
					ToastUtil.showToast(SetclassActivity.this, "只能设置一个月内的课程哦", Toast.LENGTH_SHORT);
				else {
					// pendingRows is set to the row count before any request goes out, so each
					// success counts down and only the last one closes the screen. A rejected or
					// failed row never counts down, so the screen stays open.
					pendingRows = adapter.startTimes.size();
					for (int i = 0; i < adapter.startTimes.size(); i++) {
						final String starttime = adapter.startTimes.get(i).get(
								"starttime");
						final String endtime = adapter.endTimes.get(i).get(
								"endtime");
						final String dnum = adapter.nums.get(i).get("num");
						final String dprize = adapter.prices.get(i)
								.get("price");
						loadingLayout.setVisibility(View.VISIBLE);

						// Each row sends its own request with a fresh random rndstring from 0 to
						// 999998, the login ident_code and the shared date range. The requests are
						// sent one after another without waiting, so replies can come back in any
						// order.
						final int random2 = new Random().nextInt(999999);
						HttpUtils utils = new HttpUtils();
						RequestParams params = new RequestParams();
						params.addBodyParameter("m", "set_class");
						params.addBodyParameter("rndstring", "" + random2);
						params.addBodyParameter("ident_code", identCode);
						params.addBodyParameter("start_date", startDate);
						params.addBodyParameter("end_date", endDate);

						params.addBodyParameter("start_time", starttime);
						params.addBodyParameter("end_time", endtime);

						params.addBodyParameter("num", dnum);
						params.addBodyParameter("price", dprize);

						Log.i("SetclassActivity", "start_date: " + startDate
								+ "end_date:" + endDate + "start_time:"
								+ starttime + "end_time:" + endtime);

						// The reply's "msg" field picks the branch. A body that is not JSON, or
						// has no "msg", goes to the JSONException handler.
						utils.send(HttpRequest.HttpMethod.POST,
								"https://www.schedule.example/api/teacher/index.php", params,
								new RequestCallBack<String>() {

									@Override
									public void onSuccess(
											ResponseInfo<String> responseInfo) {
										String result = responseInfo.result;
										Log.d("ggggggggg", result);
										try {
											JSONObject o = new JSONObject(
													result);
											String m = o.getString("msg");
											// A missing-parameter message hides the spinner and
											// asks the user to check for blank fields.
											if (m.equals("缺少必须参数")) {
												loadingLayout
														.setVisibility(View.GONE);
												ToastUtil
														.showToast(
																SetclassActivity.this,
																"看看是不是少填了", Toast.LENGTH_SHORT);
											} else if (m.equals("课程设置成功")) {

												ToastUtil.showToast(
														SetclassActivity.this,
														m, Toast.LENGTH_SHORT);
												// Each saved row is prepended in the four-part
												// layout that onCreate reads. For example,
												// "08:00,09:00,1,100" followed by a success for
												// 10:00–11:00, 2, 80 becomes
												// "10:00,11:00,2,80,08:00,09:00,1,100".
												if (savedClasses.equals(""))
													savedClasses = starttime
															+ "," + endtime
															+ "," + dnum + ","
															+ dprize;
												else
													savedClasses = starttime
															+ "," + endtime
															+ "," + dnum + ","
															+ dprize + ","
															+ savedClasses;
												// The string is committed after every success, so
												// rows the server has already accepted stay saved
												// even if a later row fails.
												SharedPreferences.Editor classEditor = getSharedPreferences(
														"class1", MODE_PRIVATE).edit();
												classEditor.putString("DateClass",
														savedClasses);
												classEditor.commit();
												// The screen closes once every row has been set.
												if (--pendingRows > 0)
													return;

												// The date preferences are cleared only after the
												// last success, so the next visit starts from
												// today's defaults. The screen then returns "ok".
												prefs = getSharedPreferences(
														"startdate", MODE_PRIVATE);
												editor = prefs.edit();
												editor.clear();
												editor.commit();
												prefs = getSharedPreferences(
														"enddate", MODE_PRIVATE);
												editor = prefs.edit();
												editor.clear();
												editor.commit();
												loadingLayout
														.setVisibility(View.GONE);
												Intent intent = getIntent();
												intent.putExtra("aaa", "ok");
												setResult(RESULT_OK, intent);
												finish();
											} else if (m.equals("课程时间设置有冲突")) {
												// A clash is reported using the server's times:
												// characters 5–6 and 8–9 of class_time, and
												// characters 11–15 of start_time and end_time. For
												// values laid out as yyyy-MM-dd HH:mm:ss, these are
												// the month, the day and the HH:mm times.
												loadingLayout
														.setVisibility(View.GONE);
												String month = o.getString(
														"class_time")
														.substring(5, 7);
												String day = o.getString(
														"class_time")
														.substring(8, 10);
												String start = o.getString(
														"start_time")
														.substring(11, 16);
												String end = o.getString(
														"end_time").substring(
														11, 16);
												ToastUtil
														.showToast(
																SetclassActivity.this,
																month + "月"
																		+ day
																		+ "日 "
																		+ start
																		+ "点到"
																		+ end
																		+ "点有课了",
																Toast.LENGTH_SHORT);
											} else {
												// Any other message is shown to the user as sent.
												loadingLayout
														.setVisibility(View.GONE);
												ToastUtil.showToast(
														SetclassActivity.this,
														m, Toast.LENGTH_SHORT);
											}
										} catch (JSONException e) {
											// A reply that cannot be parsed, or that lacks a key
											// it needs, hides the spinner and shows a network
											// error toast.
											e.printStackTrace();
											loadingLayout
													.setVisibility(View.GONE);
											ToastUtil.showToast(
													SetclassActivity.this,
													"网络错误!", Toast.LENGTH_SHORT);
										}
									}

									@Override
									public void onFailure(HttpException arg0, String arg1) {
										// A transport failure does the same and leaves pendingRows
										// unchanged.
										loadingLayout
												.setVisibility(View.GONE);
										ToastUtil.showToast(
												SetclassActivity.this, "网络错误!",
												Toast.LENGTH_SHORT);
									}
								});

					}
				}

			}
		});
	}

	/**
	 * 为每一个弹窗（PopupWindow）设置监听器
	 */
	public OnClickListener popupListener = new OnClickListener() {
		@Override
		public void onClick(View v) {

			// One listener serves all four popups, told apart by the clicked view's id. Each case
			// reads the value the popup left in its preferences file, then dismisses that popup.
			switch (v.getId()) {
			case R.id.queren:
				// The date cases only update the button text. They read the key "checkdate", not
				// the "checkdate1"/"checkdate2" keys that submit uses; an empty value shows today.
				prefs = getSharedPreferences("startdate", MODE_PRIVATE);
				String time = prefs.getString("checkdate", "");

				if (time.equals("")) {
					startDateButton.setText(todayText);
				} else {
					startDateButton.setText(time);
				}
				startDatePopup.dismiss();
				break;

			case R.id.end_queren:
				prefs = getSharedPreferences("enddate", MODE_PRIVATE);
				time = prefs.getString("checkdate", "");

				if (time.equals("")) {
					endDateButton.setText(todayText);
				} else {
					endDateButton.setText(time);
				}
				endDatePopup.dismiss();
				break;

			// An empty stored time falls back to the current clock time in HH:mm. The result
			// replaces row selectedIndex, which the row's click set before opening this popup.
			case R.id.queren_starttime:
				prefs = getSharedPreferences("starttime", MODE_PRIVATE);
				startTime = prefs.getString("checktime", "");
				if (startTime.equals("")) {
					SimpleDateFormat sDateFormat = new SimpleDateFormat("HH:mm");
					Date date = new Date(System.currentTimeMillis());
					startTime = sDateFormat.format(date);
				}
				entryMap = new HashMap<String, String>();
				entryMap.put("starttime", startTime);

				// notifyDataSetChanged binds the rows again so the button shows the new time.
				adapter.startTimes.set(selectedIndex, entryMap);

				adapter.notifyDataSetChanged();

				startTimePopup.dismiss();
				break;

			// Same as the start case, using the "endtime" preferences file and the endTimes list.
			case R.id.queren_endtime:
				prefs = getSharedPreferences("endtime", MODE_PRIVATE);
				endTime = prefs.getString("checktime", "");
				if (endTime.equals("")) {
					SimpleDateFormat sDateFormat = new SimpleDateFormat("HH:mm");
					Date date = new Date(System.currentTimeMillis());
					endTime = sDateFormat.format(date);
				}
				entryMap = new HashMap<String, String>();
				entryMap.put("endtime", endTime);
				adapter.endTimes.set(selectedIndex, entryMap);
				adapter.notifyDataSetChanged();
				endTimePopup.dismiss();
				break;

			default:
				break;
			}

		}
	};

	/**
	 * Sizes a ListView that sits inside a ScrollView to its full content by measuring every row.
	 * For example, three rows of 120 px with a 2 px divider give 3×120 + 2×2 = 364.
	 */
	public void setListViewHeight(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		// Each row is built through getView with no view to reuse and measured with unspecified
		// size, so rows are counted at their natural height.
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
			// listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			// 计算子项View 的宽高
			listItem.measure(0, 0);
			// 统计所有子项的总高度
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows, so there is one fewer divider than there are rows.
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}

	/**
	 * Reads the ident_code saved at login. If it is absent, an empty string is stored and still
	 * sent with each request.
	 */
	public void loadIdentCode() {
		identCode = getSharedPreferences("LoginL", MODE_PRIVATE).getString("ident_code",
				"");
	}
}
