/*
 * Binds LessonInfo entries to list_student_item rows showing an avatar, a name, the last-sign text
 * and a sign count. It reuses rows through a StudentViewHolder held in each view's tag, and loads
 * each avatar through xUtils BitmapUtils.
 */
package com.talnetra.luoyang.tianxia.teacherapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.talnetra.luoyang.tianxia.teacherapp.R;
import com.talnetra.luoyang.tianxia.teacherapp.base.CircleImageView;
import com.talnetra.luoyang.tianxia.teacherapp.model.LessonInfo;

import java.util.ArrayList;

public class StudentAdapter extends BaseAdapter {

	ArrayList<LessonInfo> students;
	Context context;
	BitmapUtils bitmapUtils;
	String imageFallback;

	public StudentAdapter(Context context, ArrayList<LessonInfo> students) {
		this.context = context;
		this.students = students;
	}

	@Override
	public int getCount() {
		return students.size();
	}

	@Override
	public Object getItem(int position) {
		return students.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StudentViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new StudentViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_student_item, null);
			viewHolder.avatarView = (CircleImageView) convertView.findViewById(R.id.list_studentimg);
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.list_studentname);
			viewHolder.lastSignView = (TextView) convertView.findViewById(R.id.list_lastsign);
			viewHolder.signNumView = (TextView) convertView.findViewById(R.id.list_signnum);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (StudentViewHolder) convertView.getTag();
		}

		// The LessonInfo fields are reused for other meanings: title is the name, startTime the
		// last-sign text, place the count, and price the avatar address handed to BitmapUtils.
		LessonInfo singleStudent = students.get(position);
		String name = singleStudent.getTitle();
		String lastSign = singleStudent.getStartTime();
		String signNum = singleStudent.getPlace();
		String avatar = singleStudent.getPrice();
		
		viewHolder.nameView.setText(name);
		viewHolder.lastSignView.setText(lastSign);
		// The count is wrapped in fixed text, so a place of 5 shows 签到5次.
		viewHolder.signNumView.setText("签到" + signNum + "次");
		
		// A new BitmapUtils is built on every bind and replaces the field before it loads the
		// avatar into the recycled view.
		bitmapUtils = new BitmapUtils(context);
		bitmapUtils.display(viewHolder.avatarView, avatar);
		return convertView;
	}

	public static class StudentViewHolder {
		CircleImageView avatarView;
		TextView nameView;
		TextView lastSignView;
		TextView signNumView;
	}
}
