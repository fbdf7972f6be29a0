/*
 * Backs a list of class sessions in which each row shows the session's date, start and end time, a
 * signed/total count, and up to eight student slots, each with avatar, name, number, phone, id and
 * a sign-in state. getView fills one row from a ClassInfo whose students arrive as a JSONArray. It
 * shows as many slots as there are students, capped at eight, and wires a chat, a sign and a call
 * button in each slot. Chat and call buttons act directly, re-reading the student from records
 * when tapped. Sign buttons hand the tap, tagged with the row position, to the SignClickListener
 * given by the owner, and signIn posts a sign-in request built from the tcpId and stId fields and
 * shows the server's msg as a toast. Fields such as holder, classInfo, status, userId, userNick,
 * stuPic, phone and message are shared scratch state, overwritten by each getView call or tap.
 */
package com.talnetra.luoyang.tianxia.teacherapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.talnetra.luoyang.tianxia.teacherapp.R;
import com.talnetra.luoyang.tianxia.teacherapp.base.CircleImageView;
import com.talnetra.luoyang.tianxia.teacherapp.base.ToastUtil;
import com.talnetra.luoyang.tianxia.teacherapp.huanxin.ChatActivity;
import com.talnetra.luoyang.tianxia.teacherapp.model.ClassInfo;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter is also the single click listener for every sign button in every row, so one
 * instance receives all sign taps and forwards each of them to the owner's callback.
 */
public class SignInAdapter extends BaseAdapter implements View.OnClickListener {
	/**
	 * The backing list, kept as the reference passed to the constructor. getCount, getItem and
	 * every click handler read it, so a tap always uses the row's data as it stands at tap time,
	 * not as it was when the row was bound.
	 */
	ArrayList<ClassInfo> records;
	Context context;
	/**
	 * Holder of the row being bound. getView reassigns it on each call, so it refers to the
	 * current row only while getView runs; none of the click handlers read it.
	 */
	ViewHolder holder = null;
	/**
	 * The ClassInfo of the row most recently bound, overwritten on every getView call.
	 */
	ClassInfo classInfo;
	/**
	 * Loads the avatar image for each student's "pic" value into that slot's CircleImageView. One
	 * instance is built in the constructor and shared by all rows.
	 */
	BitmapUtils bitmapUtils;
	/**
	 * Holds the status read for the last student filled in by getView; it is "1" only until the
	 * first row with students has been bound.
	 */
	String status = "1";
	/**
	 * The owner's callback, which receives every sign-button tap through onClick.
	 */
	private SignClickListener listener;
	int position;
	int pendingCount;
	/**
	 * The msg from the most recent sign-in reply, set inside signIn's success callback.
	 */
	String message = "";
	/**
	 * Posted by signIn as tcpid and stid. They are read at the moment signIn runs, so the caller
	 * has to set both before calling it.
	 */
	String tcpId;
	String stId;
	/**
	 * Filled by a chat tap from the chosen student and then handed to ChatActivity. All eight chat
	 * handlers in every row share these three fields.
	 */
	String userId;
	String userNick;
	String stuPic;
	/**
	 * Filled by a call tap just before dialling; every call handler in every row shares it.
	 */
	String phone;
	
	/**
	 * Keeps the context for inflating rows, reading preferences and starting activities, and
	 * builds one BitmapUtils from it for all rows.
	 */
	public SignInAdapter(Context context, ArrayList<ClassInfo> records,
			SignClickListener listener) {
		this.context = context;
		this.records = records;
		this.listener = listener;
		bitmapUtils = new BitmapUtils(context);
	}

	@Override
	public void onClick(View view) {
		listener.onSignClick(view);
	}

	// 单击按钮的接口
	public static interface SignClickListener {
		/**
		 * Implemented by the owner to act on a sign tap. The view is the tapped sign layout, whose
		 * tag is the row position boxed as an Integer by setTag.
		 */
		public void onSignClick(View view);
	}

	@Override
	public int getCount() {
		// One row per ClassInfo in records.
		return records.size();
	}

	@Override
	public Object getItem(int index) {
		// Returns the ClassInfo at index; an index outside records throws
		// IndexOutOfBoundsException from ArrayList.
		return records.get(index);
	}

	@Override
	public long getItemId(int index) {
		// Every row reports id 0, so item ids cannot tell rows apart.
		return 0;
	}

	/**
	 * Binds one row: reuses or builds the holder, writes the header, sets slot visibility from the
	 * student count, fills each slot from its JSON entry, then registers all 24 button listeners
	 * again. The listeners are set on every call because a recycled row still carries the handlers
	 * of the row it showed before, and those captured that row's position.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Only a new row inflates the layout and looks up every view; the holder is then stored as
		// the view's tag so a recycled convertView skips all the findViewById calls.
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflating with a null parent means the root element's layout_ attributes in the XML
			// are not resolved against the list.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.menu_list_head, null);

			// 初始化顶部按钮

			holder.signDate = (TextView) convertView
					.findViewById(R.id.signdate); // 上课日期
			holder.signStart = (TextView) convertView
					.findViewById(R.id.signstart);// 上课时间
			holder.signEnd = (TextView) convertView.findViewById(R.id.signend); // 下课时间
			holder.signBookNum = (TextView) convertView
					.findViewById(R.id.signbooknum);// 签到人数/总人数
			// Only these eight step layouts and noClassLayout have their visibility changed later;
			// the other views in a slot are never hidden one by one.
			holder.stepLayout1 = (LinearLayout) convertView
					.findViewById(R.id.st_01); // 学生的显示
			holder.stepLayout2 = (LinearLayout) convertView
					.findViewById(R.id.st_02);
			holder.stepLayout3 = (LinearLayout) convertView
					.findViewById(R.id.st_03);
			holder.stepLayout4 = (LinearLayout) convertView
					.findViewById(R.id.st_04);
			holder.stepLayout5 = (LinearLayout) convertView
					.findViewById(R.id.st_05);
			holder.stepLayout6 = (LinearLayout) convertView
					.findViewById(R.id.st_06);
			holder.stepLayout7 = (LinearLayout) convertView
					.findViewById(R.id.st_07);
			holder.stepLayout8 = (LinearLayout) convertView
					.findViewById(R.id.st_08);
			holder.noClassLayout = (LinearLayout) convertView
					.findViewById(R.id.noclass); // 暂时没课人

			holder.avatar1 = (CircleImageView) convertView
					.findViewById(R.id.xueyuan_image1); // 用户头像
			holder.avatar2 = (CircleImageView) convertView
					.findViewById(R.id.xueyuan_image2);
			holder.avatar3 = (CircleImageView) convertView
					.findViewById(R.id.xueyuan_image3);
			holder.avatar4 = (CircleImageView) convertView
					.findViewById(R.id.xueyuan_image4);
			holder.avatar5 = (CircleImageView) convertView
					.findViewById(R.id.xueyuan_image5);
			holder.avatar6 = (CircleImageView) convertView
					.findViewById(R.id.xueyuan_image6);
			holder.avatar7 = (CircleImageView) convertView
					.findViewById(R.id.xueyuan_image7);
			holder.avatar8 = (CircleImageView) convertView
					.findViewById(R.id.xueyuan_image8);

			holder.studentName1 = (TextView) convertView
					.findViewById(R.id.studentname1); // 学生姓名
			holder.studentName2 = (TextView) convertView
					.findViewById(R.id.studentname2);
			holder.studentName3 = (TextView) convertView
					.findViewById(R.id.studentname3);
			holder.studentName4 = (TextView) convertView
					.findViewById(R.id.studentname4);
			holder.studentName5 = (TextView) convertView
					.findViewById(R.id.studentname5);
			holder.studentName6 = (TextView) convertView
					.findViewById(R.id.studentname6);
			holder.studentName7 = (TextView) convertView
					.findViewById(R.id.studentname7);
			holder.studentName8 = (TextView) convertView
					.findViewById(R.id.studentname8);

			holder.signStatus1 = (TextView) convertView.findViewById(R.id.qian1);
			holder.signStatus2 = (TextView) convertView.findViewById(R.id.qian2);
			holder.signStatus3 = (TextView) convertView.findViewById(R.id.qian3);
			holder.signStatus4 = (TextView) convertView.findViewById(R.id.qian4);
			holder.signStatus5 = (TextView) convertView.findViewById(R.id.qian5);
			holder.signStatus6 = (TextView) convertView.findViewById(R.id.qian6);
			holder.signStatus7 = (TextView) convertView.findViewById(R.id.qian7);
			holder.signStatus8 = (TextView) convertView.findViewById(R.id.qian8);

			holder.studentSignNum1 = (TextView) convertView
					.findViewById(R.id.studentsignnum1); // 签到编号
			holder.studentSignNum2 = (TextView) convertView
					.findViewById(R.id.studentsignnum2);
			holder.studentSignNum3 = (TextView) convertView
					.findViewById(R.id.studentsignnum3);
			holder.studentSignNum4 = (TextView) convertView
					.findViewById(R.id.studentsignnum4);
			holder.studentSignNum5 = (TextView) convertView
					.findViewById(R.id.studentsignnum5);
			holder.studentSignNum6 = (TextView) convertView
					.findViewById(R.id.studentsignnum6);
			holder.studentSignNum7 = (TextView) convertView
					.findViewById(R.id.studentsignnum7);
			holder.studentSignNum8 = (TextView) convertView
					.findViewById(R.id.studentsignnum8);

			holder.studentPhone1 = (TextView) convertView
					.findViewById(R.id.studentphonenum1); // 学生电话
			holder.studentPhone2 = (TextView) convertView
					.findViewById(R.id.studentphonenum2);
			holder.studentPhone3 = (TextView) convertView
					.findViewById(R.id.studentphonenum3);
			holder.studentPhone4 = (TextView) convertView
					.findViewById(R.id.studentphonenum4);
			holder.studentPhone5 = (TextView) convertView
					.findViewById(R.id.studentphonenum5);
			holder.studentPhone6 = (TextView) convertView
					.findViewById(R.id.studentphonenum6);
			holder.studentPhone7 = (TextView) convertView
					.findViewById(R.id.studentphonenum7);
			holder.studentPhone8 = (TextView) convertView
					.findViewById(R.id.studentphonenum8);
			
			// Each slot's chat, sign and call views get their own handler further down, tied to
			// the slot by a fixed JSON index.
			holder.chatLayout1 = (LinearLayout) convertView
					.findViewById(R.id.chat1);// 聊天按钮
			holder.chatLayout2 = (LinearLayout) convertView
					.findViewById(R.id.chat2);// 聊天按钮
			holder.chatLayout3 = (LinearLayout) convertView
					.findViewById(R.id.chat3);// 聊天按钮
			holder.chatLayout4 = (LinearLayout) convertView
					.findViewById(R.id.chat4);// 聊天按钮
			holder.chatLayout5 = (LinearLayout) convertView
					.findViewById(R.id.chat5);// 聊天按钮
			holder.chatLayout6 = (LinearLayout) convertView
					.findViewById(R.id.chat6);// 聊天按钮
			holder.chatLayout7 = (LinearLayout) convertView
					.findViewById(R.id.chat7);// 聊天按钮
			holder.chatLayout8 = (LinearLayout) convertView
					.findViewById(R.id.chat8);// 聊天按钮

			// 签到按钮
			holder.signLayout1 = (LinearLayout) convertView
					.findViewById(R.id.sign1);
			holder.signLayout2 = (LinearLayout) convertView
					.findViewById(R.id.sign2);
			holder.signLayout3 = (LinearLayout) convertView
					.findViewById(R.id.sign3);
			holder.signLayout4 = (LinearLayout) convertView
					.findViewById(R.id.sign4);
			holder.signLayout5 = (LinearLayout) convertView
					.findViewById(R.id.sign5);
			holder.signLayout6 = (LinearLayout) convertView
					.findViewById(R.id.sign6);
			holder.signLayout7 = (LinearLayout) convertView
					.findViewById(R.id.sign7);
			holder.signLayout8 = (LinearLayout) convertView
					.findViewById(R.id.sign8);

			// 学生ID
			holder.studentId1 = (TextView) convertView.findViewById(R.id.sid1);
			holder.studentId2 = (TextView) convertView.findViewById(R.id.sid2);
			holder.studentId3 = (TextView) convertView.findViewById(R.id.sid3);
			holder.studentId4 = (TextView) convertView.findViewById(R.id.sid4);
			holder.studentId5 = (TextView) convertView.findViewById(R.id.sid5);
			holder.studentId6 = (TextView) convertView.findViewById(R.id.sid6);
			holder.studentId7 = (TextView) convertView.findViewById(R.id.sid7);
			holder.studentId8 = (TextView) convertView.findViewById(R.id.sid8);

			// 签到图标
			holder.signImage1 = (ImageView) convertView.findViewById(R.id.signimg01);
			holder.signImage2 = (ImageView) convertView.findViewById(R.id.signimg02);
			holder.signImage3 = (ImageView) convertView.findViewById(R.id.signimg03);
			holder.signImage4 = (ImageView) convertView.findViewById(R.id.signimg04);
			holder.signImage5 = (ImageView) convertView.findViewById(R.id.signimg05);
			holder.signImage6 = (ImageView) convertView.findViewById(R.id.signimg06);
			holder.signImage7 = (ImageView) convertView.findViewById(R.id.signimg07);
			holder.signImage8 = (ImageView) convertView.findViewById(R.id.signimg08);
			
			//拨打电话按钮
			holder.callButton1 = (ImageView) convertView.findViewById(R.id.callstudent1);
			holder.callButton2 = (ImageView) convertView.findViewById(R.id.callstudent2);
			holder.callButton3 = (ImageView) convertView.findViewById(R.id.callstudent3);
			holder.callButton4 = (ImageView) convertView.findViewById(R.id.callstudent4);
			holder.callButton5 = (ImageView) convertView.findViewById(R.id.callstudent5);
			holder.callButton6 = (ImageView) convertView.findViewById(R.id.callstudent6);
			holder.callButton7 = (ImageView) convertView.findViewById(R.id.callstudent7);
			holder.callButton8 = (ImageView) convertView.findViewById(R.id.callstudent8);
			
			// The tag links this row view to its holder; the else branch relies on it being set
			// here.
			convertView.setTag(holder);
		} else {
			// A recycled row still shows whatever it last held, so every value below must be set
			// again for this position.
			holder = (ViewHolder) convertView.getTag();
		}

		classInfo = records.get(position);

		// The header values come from getters whose names differ from what they fill: getClassId
		// gives the date, getGrade the start, getTime the end, getStudentCount the signed count
		// and getLocation the total.
		final String classDate = classInfo.getClassId();// 上课日期
		final String startTime = classInfo.getGrade(); // 开始时间
		final String endTime = classInfo.getTime();// 结束时间
		final String signedCount = classInfo.getStudentCount();// 所有签到人数
		final String bookNum = classInfo.getLocation();// 总人数

		// Set on every bind so that a recycled row doesn't keep another session's date and times.
		holder.signDate.setText(classDate); // 上课日期
		holder.signStart.setText(startTime); // 开始时间
		holder.signEnd.setText(endTime); // 结束时间
		// Both counts are joined as the strings they are, with no parsing: a signed count of "3"
		// and a total of "10" shows "3/10".
		holder.signBookNum.setText(signedCount + "/" + bookNum); // 所有签到人数

		// 显示有课的上课学生，其余的默认为隐藏

		// 取得上课学生信息以及头像姓名等信息
		JSONArray students = classInfo.getStudents();
		// The number of students in this session; it drives both the slot visibility below and the
		// fill loop.
		int temp = students.length();
		// Each branch shows the first temp slots and hides the rest, and noClassLayout is shown
		// only when there are no students. Example: 3 students show stepLayout1 to 3 and hide 4 to
		// 8. Every branch sets all nine views, because a recycled row may carry another row's
		// visibility.
		if (temp == 0) { // 没有上课学生
			holder.noClassLayout.setVisibility(View.VISIBLE); // 显示修整
			holder.stepLayout1.setVisibility(View.GONE);
			holder.stepLayout2.setVisibility(View.GONE);
			holder.stepLayout3.setVisibility(View.GONE);
			holder.stepLayout4.setVisibility(View.GONE);
			holder.stepLayout5.setVisibility(View.GONE);
			holder.stepLayout6.setVisibility(View.GONE);
			holder.stepLayout7.setVisibility(View.GONE);
			holder.stepLayout8.setVisibility(View.GONE);
		} else if (temp == 1) {
			holder.noClassLayout.setVisibility(View.GONE); // 隐藏修整
			holder.stepLayout1.setVisibility(View.VISIBLE);
			holder.stepLayout2.setVisibility(View.GONE);
			holder.stepLayout3.setVisibility(View.GONE);
			holder.stepLayout4.setVisibility(View.GONE);
			holder.stepLayout5.setVisibility(View.GONE);
			holder.stepLayout6.setVisibility(View.GONE);
			holder.stepLayout7.setVisibility(View.GONE);
			holder.stepLayout8.setVisibility(View.GONE);
		} else if (temp == 2) {
			holder.noClassLayout.setVisibility(View.GONE); // 隐藏修整
			holder.stepLayout1.setVisibility(View.VISIBLE);
			holder.stepLayout2.setVisibility(View.VISIBLE);
			holder.stepLayout3.setVisibility(View.GONE);
			holder.stepLayout4.setVisibility(View.GONE);
			holder.stepLayout5.setVisibility(View.GONE);
			holder.stepLayout6.setVisibility(View.GONE);
			holder.stepLayout7.setVisibility(View.GONE);
			holder.stepLayout8.setVisibility(View.GONE);
		} else if (temp == 3) {
			holder.noClassLayout.setVisibility(View.GONE); // 隐藏修整
			holder.stepLayout1.setVisibility(View.VISIBLE);
			holder.stepLayout2.setVisibility(View.VISIBLE);
			holder.stepLayout3.setVisibility(View.VISIBLE);
			holder.stepLayout4.setVisibility(View.GONE);
			holder.stepLayout5.setVisibility(View.GONE);
			holder.stepLayout6.setVisibility(View.GONE);
			holder.stepLayout7.setVisibility(View.GONE);
			holder.stepLayout8.setVisibility(View.GONE);
		} else if (temp == 4) {
			holder.noClassLayout.setVisibility(View.GONE); // 隐藏修整
			holder.stepLayout1.setVisibility(View.VISIBLE);
			holder.stepLayout2.setVisibility(View.VISIBLE);
			holder.stepLayout3.setVisibility(View.VISIBLE);
			holder.stepLayout4.setVisibility(View.VISIBLE);
			holder.stepLayout5.setVisibility(View.GONE);
			holder.stepLayout6.setVisibility(View.GONE);
			holder.stepLayout7.setVisibility(View.GONE);
			holder.stepLayout8.setVisibility(View.GONE);
		} else if (temp == 5) {
			holder.noClassLayout.setVisibility(View.GONE); // 隐藏修整
			holder.stepLayout1.setVisibility(View.VISIBLE);
			holder.stepLayout2.setVisibility(View.VISIBLE);
			holder.stepLayout3.setVisibility(View.VISIBLE);
			holder.stepLayout4.setVisibility(View.VISIBLE);
			holder.stepLayout5.setVisibility(View.VISIBLE);
			holder.stepLayout6.setVisibility(View.GONE);
			holder.stepLayout7.setVisibility(View.GONE);
			holder.stepLayout8.setVisibility(View.GONE);
		} else if (temp == 6) {
			holder.noClassLayout.setVisibility(View.GONE); // 隐藏修整
			holder.stepLayout1.setVisibility(View.VISIBLE);
			holder.stepLayout2.setVisibility(View.VISIBLE);
			holder.stepLayout3.setVisibility(View.VISIBLE);
			holder.stepLayout4.setVisibility(View.VISIBLE);
			holder.stepLayout5.setVisibility(View.VISIBLE);
			holder.stepLayout6.setVisibility(View.VISIBLE);
			holder.stepLayout7.setVisibility(View.GONE);
			holder.stepLayout8.setVisibility(View.GONE);
		} else if (temp == 7) {
			holder.noClassLayout.setVisibility(View.GONE); // 隐藏修整
			holder.stepLayout1.setVisibility(View.VISIBLE);
			holder.stepLayout2.setVisibility(View.VISIBLE);
			holder.stepLayout3.setVisibility(View.VISIBLE);
			holder.stepLayout4.setVisibility(View.VISIBLE);
			holder.stepLayout5.setVisibility(View.VISIBLE);
			holder.stepLayout6.setVisibility(View.VISIBLE);
			holder.stepLayout7.setVisibility(View.VISIBLE);
			holder.stepLayout8.setVisibility(View.GONE);
		} else if (temp >= 8) {
			holder.noClassLayout.setVisibility(View.GONE); // 隐藏修整
			holder.stepLayout1.setVisibility(View.VISIBLE);
			holder.stepLayout2.setVisibility(View.VISIBLE);
			holder.stepLayout3.setVisibility(View.VISIBLE);
			holder.stepLayout4.setVisibility(View.VISIBLE);
			holder.stepLayout5.setVisibility(View.VISIBLE);
			holder.stepLayout6.setVisibility(View.VISIBLE);
			holder.stepLayout7.setVisibility(View.VISIBLE);
			holder.stepLayout8.setVisibility(View.VISIBLE);
		}
		// Fills slot i+1 from students[i]. With 10 students the loop still runs 10 times, but
		// indexes 8 and 9 match no branch and are skipped. Hidden slots keep stale text from a
		// recycled row, which stays unseen while their layout is GONE.
		for (int i = 0; i < students.length(); i++) {
			// 每行代表一个学生
			try {
				// The try sits inside the loop, so a bad entry or missing key stops only that
				// student's slot. Setters that ran before the failing getString keep their new
				// values, the later ones keep the recycled values, and the loop goes on with the
				// next student.
				JSONObject student = students.getJSONObject(i);
				if (i == 0) {
					holder.studentName1.setText(student.getString("name"));
					holder.studentSignNum1.setText(student.getString("num"));
					holder.studentPhone1.setText(student.getString("phone"));
					holder.studentId1.setText(student.getString("id"));
					// Hands the "pic" value to BitmapUtils, which puts the loaded image into slot
					// 1's avatar.
					bitmapUtils.display(holder.avatar1,student.getString("pic"));
					// status is an adapter field, so after the loop it holds the last value read.
					// "2" marks a student already signed in. The slot then shows the signed icon,
					// text and colour, and its sign button is disabled, so it no longer fires
					// onClick. Any other status gets the unsigned look back, as a reused row may
					// carry a signed one.
					status = student.getString("status");
					if(status.equals("2")){ //已经签到
						holder.signImage1.setBackgroundResource(R.drawable.sign02);
						holder.signStatus1.setText("已签到");
						holder.signStatus1.setTextColor(convertView.getResources().getColor(R.color.sign02));
						holder.signLayout1.setEnabled(false);
					} else {
						holder.signImage1.setBackgroundResource(R.drawable.ic_shopping_center_dot_default);
						holder.signStatus1.setText("签到");
						holder.signStatus1.setTextColor(convertView.getResources().getColor(R.color.sign01));
						holder.signLayout1.setEnabled(true);
					}
				} else if (i == 1) {
					// Slots 2 to 8 repeat slot 1's steps on their own views; only the JSON index
					// and the numbered holder fields differ.
					holder.studentName2.setText(student.getString("name"));
					holder.studentSignNum2.setText(student.getString("num"));
					holder.studentPhone2.setText(student.getString("phone"));
					holder.studentId2.setText(student.getString("id"));
					bitmapUtils.display(holder.avatar2,student.getString("pic"));
					status = student.getString("status");
					if(status.equals("2")){ 
						holder.signImage2.setBackgroundResource(R.drawable.sign02);
						holder.signStatus2.setText("已签到");
						holder.signStatus2.setTextColor(convertView.getResources().getColor(R.color.sign02));
						holder.signLayout2.setEnabled(false);
					} else {
						holder.signImage2.setBackgroundResource(R.drawable.ic_shopping_center_dot_default);
						holder.signStatus2.setText("签到");
						holder.signStatus2.setTextColor(convertView.getResources().getColor(R.color.sign01));
						holder.signLayout2.setEnabled(true);
					}
				} else if (i == 2) {
					holder.studentName3.setText(student.getString("name"));
					holder.studentSignNum3.setText(student.getString("num"));
					holder.studentPhone3.setText(student.getString("phone"));
					holder.studentId3.setText(student.getString("id"));
					bitmapUtils.display(holder.avatar3,student.getString("pic"));
					status = student.getString("status");
					if(status.equals("2")){ //已经签到
						holder.signImage3.setBackgroundResource(R.drawable.sign02);
						holder.signStatus3.setText("已签到");
						holder.signStatus3.setTextColor(convertView.getResources().getColor(R.color.sign02));
						holder.signLayout3.setEnabled(false);
					} else {
						holder.signImage3.setBackgroundResource(R.drawable.ic_shopping_center_dot_default);
						holder.signStatus3.setText("签到");
						holder.signStatus3.setTextColor(convertView.getResources().getColor(R.color.sign01));
						holder.signLayout3.setEnabled(true);
					}
				} else if (i == 3) {
					holder.studentName4.setText(student.getString("name"));
					holder.studentSignNum4.setText(student.getString("num"));
					holder.studentPhone4.setText(student.getString("phone"));
					holder.studentId4.setText(student.getString("id"));
					bitmapUtils.display(holder.avatar4,student.getString("pic"));
					status = student.getString("status");
					if(status.equals("2")){ //已经签到
						holder.signImage4.setBackgroundResource(R.drawable.sign02);
						holder.signStatus4.setText("已签到");
						holder.signStatus4.setTextColor(convertView.getResources().getColor(R.color.sign02));
						holder.signLayout4.setEnabled(false);
					} else {
						holder.signImage4.setBackgroundResource(R.drawable.ic_shopping_center_dot_default);
						holder.signStatus4.setText("签到");
						holder.signStatus4.setTextColor(convertView.getResources().getColor(R.color.sign01));
						holder.signLayout4.setEnabled(true);
					}
				} else if (i == 4) {
					holder.studentName5.setText(student.getString("name"));
					holder.studentSignNum5.setText(student.getString("num"));
					holder.studentPhone5.setText(student.getString("phone"));
					holder.studentId5.setText(student.getString("id"));
					bitmapUtils.display(holder.avatar5,student.getString("pic"));
					status = student.getString("status");
					if(status.equals("2")){ //已经签到
						holder.signImage5.setBackgroundResource(R.drawable.sign02);
						holder.signStatus5.setText("已签到");
						holder.signStatus5.setTextColor(convertView.getResources().getColor(R.color.sign02));
						holder.signLayout5.setEnabled(false);
					} else {
						holder.signImage5.setBackgroundResource(R.drawable.ic_shopping_center_dot_default);
						holder.signStatus5.setText("签到");
						holder.signStatus5.setTextColor(convertView.getResources().getColor(R.color.sign01));
						holder.signLayout5.setEnabled(true);
					}
				} else if (i == 5) {
					holder.studentName6.setText(student.getString("name"));
					holder.studentSignNum6.setText(student.getString("num"));
					holder.studentPhone6.setText(student.getString("phone"));
					holder.studentId6.setText(student.getString("id"));
					bitmapUtils.display(holder.avatar6,student.getString("pic"));
					status = student.getString("status");
					if(status.equals("2")){ //已经签到
						holder.signImage6.setBackgroundResource(R.drawable.sign02);
						holder.signStatus6.setText("已签到");
						holder.signStatus6.setTextColor(convertView.getResources().getColor(R.color.sign02));
						holder.signLayout6.setEnabled(false);
					} else {
						holder.signImage6.setBackgroundResource(R.drawable.ic_shopping_center_dot_default);
						holder.signStatus6.setText("签到");
						holder.signStatus6.setTextColor(convertView.getResources().getColor(R.color.sign01));
						holder.signLayout6.setEnabled(true);
					}
				} else if (i == 6) {
					holder.studentName7.setText(student.getString("name"));
					holder.studentSignNum7.setText(student.getString("num"));
					holder.studentPhone7.setText(student.getString("phone"));
					holder.studentId7.setText(student.getString("id"));
					bitmapUtils.display(holder.avatar7,student.getString("pic"));
					status = student.getString("status");
					if(status.equals("2")){ //已经签到
						holder.signImage7.setBackgroundResource(R.drawable.sign02);
						holder.signStatus7.setText("已签到");
						holder.signStatus7.setTextColor(convertView.getResources().getColor(R.color.sign02));
						holder.signLayout7.setEnabled(false);
					} else {
						holder.signImage7.setBackgroundResource(R.drawable.ic_shopping_center_dot_default);
						holder.signStatus7.setText("签到");
						holder.signStatus7.setTextColor(convertView.getResources().getColor(R.color.sign01));
						holder.signLayout7.setEnabled(true);
					}
				} else if (i == 7) {
					holder.studentName8.setText(student.getString("name"));
					holder.studentSignNum8.setText(student.getString("num"));
					holder.studentPhone8.setText(student.getString("phone"));
					holder.studentId8.setText(student.getString("id"));
					bitmapUtils.display(holder.avatar8,student.getString("pic"));
					status = student.getString("status");
					if(status.equals("2")){ //已经签到
						holder.signImage8.setBackgroundResource(R.drawable.sign02);
						holder.signStatus8.setText("已签到");
						holder.signStatus8.setTextColor(convertView.getResources().getColor(R.color.sign02));
						holder.signLayout8.setEnabled(false);
					} else {
						holder.signImage8.setBackgroundResource(R.drawable.ic_shopping_center_dot_default);
						holder.signStatus8.setText("签到");
						holder.signStatus8.setTextColor(convertView.getResources().getColor(R.color.sign01));
						holder.signLayout8.setEnabled(true);
					}
				}
			
			} catch (JSONException e) {
				// Only the stack trace is printed; nothing on screen marks the failed slot.
				e.printStackTrace();
			}
		}
		// Chat handler for slot 1. It looks up the student when tapped, not when bound:
		// records.get(position) is read again, with position being the final parameter captured
		// here. It writes the shared userId, userNick and stuPic fields, so if this tap's JSON
		// read fails, the values from an earlier chat tap are the ones sent on.
		holder.chatLayout1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 取得该行的学生，取出第一个学生的基本信息
				JSONArray students = records.get(position).getStudents();
				try {
					JSONObject student1 = students.getJSONObject(0);
					// The student's phone value is what ChatActivity receives as userId, and the
					// name is its userNick.
					userId = student1.getString("phone");
					userNick = student1.getString("name");
					stuPic = student1.getString("pic");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// The picture value is also saved under key "stuPic" in the private "stuPic"
				// preferences file. commit writes it synchronously, so the stored value is in
				// place before startActivity is called.
				SharedPreferences preferences = context.getSharedPreferences("stuPic",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("stuPic", stuPic);
				editor.commit();

				// 跳转至聊天界面
				Intent intent = new Intent(context, ChatActivity.class);
				// The same picture value goes out both as an extra and through the preferences
				// written just above.
				intent.putExtra("userId", userId);
				intent.putExtra("userNick", userNick);
				intent.putExtra("stuPic", stuPic);
				// Uses the constructor's context. Starting an activity from a context that is not
				// an Activity requires FLAG_ACTIVITY_NEW_TASK on Android, so this relies on the
				// owner passing an Activity.
				context.startActivity(intent);
			}
		});
		// Chat handlers 2 to 8 repeat slot 1's with fixed indexes 1 to 7; a slot's JSON index is
		// always its number minus one, matching the fill loop.
		holder.chatLayout2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 取得该行的学生，取出对应学生的基本信息
				JSONArray students = records.get(position).getStudents();
				try {
					JSONObject student1 = students.getJSONObject(1);
					userId = student1.getString("phone");
					userNick = student1.getString("name");
					stuPic = student1.getString("pic");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				SharedPreferences preferences = context.getSharedPreferences("stuPic",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("stuPic", stuPic);
				editor.commit();

				// 跳转至聊天界面
				Intent intent = new Intent(context, ChatActivity.class);
				intent.putExtra("userId", userId);
				intent.putExtra("userNick", userNick);
				intent.putExtra("stuPic", stuPic);
				context.startActivity(intent);
			}
		});
		holder.chatLayout3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 取得该行的学生，取出对应学生的基本信息
				JSONArray students = records.get(position).getStudents();
				try {
					JSONObject student1 = students.getJSONObject(2);
					userId = student1.getString("phone");
					userNick = student1.getString("name");
					stuPic = student1.getString("pic");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				SharedPreferences preferences = context.getSharedPreferences("stuPic",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("stuPic", stuPic);
				editor.commit();

				// 跳转至聊天界面
				Intent intent = new Intent(context, ChatActivity.class);
				intent.putExtra("userId", userId);
				intent.putExtra("userNick", userNick);
				intent.putExtra("stuPic", stuPic);
				context.startActivity(intent);
			}
		});
		holder.chatLayout4.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 取得该行的学生，取出对应学生的基本信息
				JSONArray students = records.get(position).getStudents();
				try {
					JSONObject student1 = students.getJSONObject(3);
					userId = student1.getString("phone");
					userNick = student1.getString("name");
					stuPic = student1.getString("pic");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				SharedPreferences preferences = context.getSharedPreferences("stuPic",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("stuPic", stuPic);
				editor.commit();

				// 跳转至聊天界面
				Intent intent = new Intent(context, ChatActivity.class);
				intent.putExtra("userId", userId);
				intent.putExtra("userNick", userNick);
				intent.putExtra("stuPic", stuPic);
				context.startActivity(intent);
			}
		});
		holder.chatLayout5.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 取得该行的学生，取出对应学生的基本信息
				JSONArray students = records.get(position).getStudents();
				try {
					JSONObject student1 = students.getJSONObject(4);
					userId = student1.getString("phone");
					userNick = student1.getString("name");
					stuPic = student1.getString("pic");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				SharedPreferences preferences = context.getSharedPreferences("stuPic",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("stuPic", stuPic);
				editor.commit();

				// 跳转至聊天界面
				Intent intent = new Intent(context, ChatActivity.class);
				intent.putExtra("userId", userId);
				intent.putExtra("userNick", userNick);
				intent.putExtra("stuPic", stuPic);
				context.startActivity(intent);
			}
		});
		holder.chatLayout6.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 取得该行的学生，取出对应学生的基本信息
				JSONArray students = records.get(position).getStudents();
				try {
					JSONObject student1 = students.getJSONObject(5);
					userId = student1.getString("phone");
					userNick = student1.getString("name");
					stuPic = student1.getString("pic");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				SharedPreferences preferences = context.getSharedPreferences("stuPic",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("stuPic", stuPic);
				editor.commit();

				// 跳转至聊天界面
				Intent intent = new Intent(context, ChatActivity.class);
				intent.putExtra("userId", userId);
				intent.putExtra("userNick", userNick);
				intent.putExtra("stuPic", stuPic);
				context.startActivity(intent);
			}
		});
		holder.chatLayout7.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 取得该行的学生，取出对应学生的基本信息
				JSONArray students = records.get(position).getStudents();
				try {
					JSONObject student1 = students.getJSONObject(6);
					userId = student1.getString("phone");
					userNick = student1.getString("name");
					stuPic = student1.getString("pic");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				SharedPreferences preferences = context.getSharedPreferences("stuPic",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("stuPic", stuPic);
				editor.commit();

				// 跳转至聊天界面
				Intent intent = new Intent(context, ChatActivity.class);
				intent.putExtra("userId", userId);
				intent.putExtra("userNick", userNick);
				intent.putExtra("stuPic", stuPic);
				context.startActivity(intent);
			}
		});
		holder.chatLayout8.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 取得该行的学生，取出对应学生的基本信息
				JSONArray students = records.get(position).getStudents();
				try {
					JSONObject student1 = students.getJSONObject(7);
					userId = student1.getString("phone");
					userNick = student1.getString("name");
					stuPic = student1.getString("pic");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				SharedPreferences preferences = context.getSharedPreferences("stuPic",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("stuPic", stuPic);
				editor.commit();

				// 跳转至聊天界面
				Intent intent = new Intent(context, ChatActivity.class);
				intent.putExtra("userId", userId);
				intent.putExtra("userNick", userNick);
				intent.putExtra("stuPic", stuPic);
				context.startActivity(intent);
			}
		});
		
		// 为每个签到按钮注册监听器
		holder.signLayout1.setOnClickListener(this);
		// Every bind resets each sign layout's tag to this row's position, replacing the position
		// a recycled row left behind. All eight slots in a row share the same tag value, and all
		// of them use this adapter as listener.
		holder.signLayout1.setTag(position);
		holder.signLayout2.setOnClickListener(this);
		holder.signLayout2.setTag(position);
		holder.signLayout3.setOnClickListener(this);
		holder.signLayout3.setTag(position);
		holder.signLayout4.setOnClickListener(this);
		holder.signLayout4.setTag(position);
		holder.signLayout5.setOnClickListener(this);
		holder.signLayout5.setTag(position);
		holder.signLayout6.setOnClickListener(this);
		holder.signLayout6.setTag(position);
		holder.signLayout7.setOnClickListener(this);
		holder.signLayout7.setTag(position);
		holder.signLayout8.setOnClickListener(this);
		holder.signLayout8.setTag(position);
		
		// 注册拨打电话按钮
		holder.callButton1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 取得该行的学生，取出第一个学生的基本信息
				JSONArray students = records.get(position).getStudents();
				try {
					// Slot 1 dials students[0], read from the row's current data at tap time. If
					// the read fails, phone keeps the number from the previous call tap, and that
					// number is dialled.
					JSONObject student1 = students.getJSONObject(0);
					phone = student1.getString("phone");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// ACTION_DIAL opens the dialer with the number filled in and needs no call
				// permission; the user still places the call. Example: a phone value of "123"
				// gives the URI tel:123.
				Intent intent = new Intent(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:" + phone));
		        // resolveActivity returns null when no installed app handles the intent, and the
		        // tap then does nothing, where startActivity would have thrown
		        // ActivityNotFoundException.
		        if (intent.resolveActivity(context.getPackageManager()) != null) {
		            context.startActivity(intent);
		        }

			}
		});
		// 注册拨打电话按钮
		holder.callButton2.setOnClickListener(new View.OnClickListener() {
					
					// Call handlers 2 to 8 repeat slot 1's with students indexes 1 to 7.
					@Override
					public void onClick(View v) {
						// 取得该行的学生，取出对应学生的基本信息
						JSONArray students = records.get(position).getStudents();
						try {
							JSONObject student1 = students.getJSONObject(1);
							phone = student1.getString("phone");
						} catch (JSONException e) {
							e.printStackTrace();
						}

						Intent intent = new Intent(Intent.ACTION_DIAL);
						intent.setData(Uri.parse("tel:" + phone));
				        if (intent.resolveActivity(context.getPackageManager()) != null) {
				            context.startActivity(intent);
				        }
					}
				});
		holder.callButton3.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// 取得该行的学生，取出对应学生的基本信息
						JSONArray students = records.get(position).getStudents();
						try {
							JSONObject student1 = students.getJSONObject(2);
							phone = student1.getString("phone");
						} catch (JSONException e) {
							e.printStackTrace();
						}

						Intent intent = new Intent(Intent.ACTION_DIAL);
						intent.setData(Uri.parse("tel:" + phone));
				        if (intent.resolveActivity(context.getPackageManager()) != null) {
				            context.startActivity(intent);
				        }
					}
				});
		holder.callButton4.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// 取得该行的学生，取出对应学生的基本信息
						JSONArray students = records.get(position).getStudents();
						try {
							JSONObject student1 = students.getJSONObject(3);
							phone = student1.getString("phone");
						} catch (JSONException e) {
							e.printStackTrace();
						}

						Intent intent = new Intent(Intent.ACTION_DIAL);
						intent.setData(Uri.parse("tel:" + phone));
				        if (intent.resolveActivity(context.getPackageManager()) != null) {
				            context.startActivity(intent);
				        }
					}
				});
		holder.callButton5.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// 取得该行的学生，取出对应学生的基本信息
						JSONArray students = records.get(position).getStudents();
						try {
							JSONObject student1 = students.getJSONObject(4);
							phone = student1.getString("phone");
						} catch (JSONException e) {
							e.printStackTrace();
						}

						Intent intent = new Intent(Intent.ACTION_DIAL);
						intent.setData(Uri.parse("tel:" + phone));
				        if (intent.resolveActivity(context.getPackageManager()) != null) {
				            context.startActivity(intent);
				        }
					}
				});
		holder.callButton6.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// 取得该行的学生，取出对应学生的基本信息
						JSONArray students = records.get(position).getStudents();
						try {
							JSONObject student1 = students.getJSONObject(5);
							phone = student1.getString("phone");
						} catch (JSONException e) {
							e.printStackTrace();
						}

						Intent intent = new Intent(Intent.ACTION_DIAL);
						intent.setData(Uri.parse("tel:" + phone));
				        if (intent.resolveActivity(context.getPackageManager()) != null) {
				            context.startActivity(intent);
				        }
					}
				});
		holder.callButton7.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// 取得该行的学生，取出对应学生的基本信息
						JSONArray students = records.get(position).getStudents();
						try {
							JSONObject student1 = students.getJSONObject(6);
							phone = student1.getString("phone");
						} catch (JSONException e) {
							e.printStackTrace();
						}

						Intent intent = new Intent(Intent.ACTION_DIAL);
						intent.setData(Uri.parse("tel:" + phone));
				        if (intent.resolveActivity(context.getPackageManager()) != null) {
				            context.startActivity(intent);
				        }
					}
				});
		holder.callButton8.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// 取得该行的学生，取出对应学生的基本信息
						JSONArray students = records.get(position).getStudents();
						try {
							JSONObject student1 = students.getJSONObject(7);
							phone = student1.getString("phone");
						} catch (JSONException e) {
							e.printStackTrace();
						}

						Intent intent = new Intent(Intent.ACTION_DIAL);
						intent.setData(Uri.parse("tel:" + phone));
				        if (intent.resolveActivity(context.getPackageManager()) != null) {
				            context.startActivity(intent);
				        }
					}
				});
		// Returns the bound row, either the recycled convertView or the one just inflated.
		return convertView;
	}

	/**
	 * Holds the looked-up views of one inflated row, with eight copies of each per-slot view,
	 * numbered 1 to 8 to match JSON indexes 0 to 7. getView builds one for each new row and finds
	 * it again through the view tag.
	 */
	public static class ViewHolder {
		TextView signDate;// 上课日期
		TextView signStart;// 上课开始
		TextView signEnd;// 上课结束
		TextView signBookNum;// 上课签到人数总人数
		/**
		 * getView changes visibility only on these and noClassLayout, never on the views inside a
		 * slot.
		 */
		LinearLayout stepLayout1; // 学生的显示
		LinearLayout stepLayout2;
		LinearLayout stepLayout3;
		LinearLayout stepLayout4;
		LinearLayout stepLayout5;
		LinearLayout stepLayout6;
		LinearLayout stepLayout7;
		LinearLayout stepLayout8;
		LinearLayout noClassLayout; // 暂时没课人
		CircleImageView avatar1;// 学生头像
		CircleImageView avatar2;
		CircleImageView avatar3;
		CircleImageView avatar4;
		CircleImageView avatar5;
		CircleImageView avatar6;
		CircleImageView avatar7;
		CircleImageView avatar8;

		TextView studentName1;// 学生姓名
		TextView studentName2;
		TextView studentName3;
		TextView studentName4;
		TextView studentName5;
		TextView studentName6;
		TextView studentName7;
		TextView studentName8;
		
		/**
		 * Restyled together with signImage and the enabled state of signLayout from each student's
		 * status on every bind.
		 */
		TextView signStatus1;// 签到状态
		TextView signStatus2;
		TextView signStatus3;
		TextView signStatus4;
		TextView signStatus5;
		TextView signStatus6;
		TextView signStatus7;
		TextView signStatus8;

		TextView studentSignNum1;// 学生签到编号
		TextView studentSignNum2;
		TextView studentSignNum3;
		TextView studentSignNum4;
		TextView studentSignNum5;
		TextView studentSignNum6;
		TextView studentSignNum7;
		TextView studentSignNum8;

		TextView studentPhone1; // 学生电话
		TextView studentPhone2;
		TextView studentPhone3;
		TextView studentPhone4;
		TextView studentPhone5;
		TextView studentPhone6;
		TextView studentPhone7;
		TextView studentPhone8;
		
		LinearLayout chatLayout1; // 聊天按钮
		LinearLayout chatLayout2; // 聊天按钮
		LinearLayout chatLayout3; // 聊天按钮
		LinearLayout chatLayout4; // 聊天按钮
		LinearLayout chatLayout5; // 聊天按钮
		LinearLayout chatLayout6; // 聊天按钮
		LinearLayout chatLayout7; // 聊天按钮
		LinearLayout chatLayout8; // 聊天按钮
		
		/**
		 * Each carries the row position as its tag and this adapter as its click listener; a
		 * disabled one, for a student already signed in, fires no click.
		 */
		LinearLayout signLayout1;// 签到按钮
		LinearLayout signLayout2;// 签到按钮
		LinearLayout signLayout3;// 签到按钮
		LinearLayout signLayout4;// 签到按钮
		LinearLayout signLayout5;// 签到按钮
		LinearLayout signLayout6;// 签到按钮
		LinearLayout signLayout7;// 签到按钮
		LinearLayout signLayout8;// 签到按钮
		
		TextView studentId1; // 学生id
		TextView studentId2;
		TextView studentId3;
		TextView studentId4;
		TextView studentId5;
		TextView studentId6;
		TextView studentId7;
		TextView studentId8;
		
		ImageView signImage1; 	// 图标
		ImageView signImage2;
		ImageView signImage3;
		ImageView signImage4;
		ImageView signImage5;
		ImageView signImage6;
		ImageView signImage7;
		ImageView signImage8;
		
		ImageView callButton1; 	// 拨号按钮
		ImageView callButton2;
		ImageView callButton3;
		ImageView callButton4;
		ImageView callButton5;
		ImageView callButton6;
		ImageView callButton7;
		ImageView callButton8;
	}
	
	// 提交签到请求
	public void signIn() {
		// 个人信息文件
		SharedPreferences sp = context.getSharedPreferences("LoginL", Context.MODE_PRIVATE);
		// Sends one sign-in for the ids held in tcpId and stId. The ident_code is read from the
		// private "LoginL" preferences file and goes out as an empty string when nothing is stored
		// there.
		String ident = sp.getString("ident_code", "");

		// 定义随机数字(规定位数)
		Random random = new Random();
		// nextInt(999999) yields 0 to 999998 with no padding, so the string's length varies: 42
		// becomes "42", 123456 stays "123456". A new Random is built on each call.
		int int_random = random.nextInt(999999);
		String rnd = "" + int_random;// 随机数字

		// A new HttpUtils is made per call. send runs the request asynchronously, so signIn
		// returns before any reply and the outcome appears only later as a toast.
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// The form body fields: m selects the sign_in action, while rndstring, ident_code, tcpid
		// and stid carry the values gathered above.
		params.addBodyParameter("m", "sign_in");
		params.addBodyParameter("rndstring", rnd);
		params.addBodyParameter("ident_code", ident);
		params.addBodyParameter("tcpid", tcpId); // 教师编号id
		params.addBodyParameter("stid", stId); // 学生编号id
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.teacherapp.example/api/teacher/index.php", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The raw response body as a string; it is parsed as JSON just below.
						String s = responseInfo.result; // 服务器返回结果
						try {
							// The reply has to be a JSON object holding a string msg. A non-JSON
							// body or a missing msg throws JSONException, which is printed, and no
							// toast appears.
							JSONObject object = new JSONObject(s);
							message = object.getString("msg");
							// Only an exact match with the success text gets the refresh hint
							// appended. Nothing here changes records or the row, so the signed
							// look appears only once the list data is loaded again. Any other msg
							// is shown as it came.
							if (message.equals("签到成功")) {
								ToastUtil.showToast(context, message + ",下拉刷新改变状态",
										Toast.LENGTH_SHORT);
							} else {
								ToastUtil.showToast(context, message, Toast.LENGTH_SHORT);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
	}

}
