/*
 * Binds a list of LessonInfo rows to list_yuyue views, each showing an avatar, a name, an optional
 * status and a checkbox. Check state is kept outside the views, in a static map from row position
 * to Boolean. The constructor replaces that map with a fresh all-false map sized to the list, so
 * every instance shares the map of the most recently built adapter. getView only reads the map to
 * set each box, and callers read or swap it through the static accessors.
 */
package com.talnetra.luoyang.tianxia.teacherapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.talnetra.luoyang.tianxia.teacherapp.R;
import com.talnetra.luoyang.tianxia.teacherapp.base.CircleImageView;
import com.talnetra.luoyang.tianxia.teacherapp.model.LessonInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class AppointmentAdapter extends BaseAdapter {

	ArrayList<LessonInfo> students;
	Context context;
	BitmapUtils bitmapUtils;
	
	public static class AppointmentViewHolder {
		CircleImageView avatarView;
		TextView nameView;
		TextView statusView;
		public CheckBox checkBox;
	}
	
	String imageFallback;

	public AppointmentAdapter(Context context, ArrayList<LessonInfo> students) {
		this.context = context;
		this.students = students;
		checkedStates = new HashMap<Integer, Boolean>();
		initCheckedStates();
	}
	
	private void initCheckedStates(){
		for (int i = 0; i < students.size(); i++) {
			getCheckedStates().put(i, false);
		}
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
		AppointmentViewHolder viewHolder;
		// Only a new row inflates its layout and looks up its views; a recycled row reuses the
		// holder stored in its tag, so every view below must be reset on each call.
		if (convertView == null) {
			viewHolder = new AppointmentViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_yuyue, null);
			viewHolder.avatarView = (CircleImageView) convertView.findViewById(R.id.list_studentimg);
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.list_studentname);
			viewHolder.statusView = (TextView) convertView.findViewById(R.id.list_status);
			viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.list_cheacked);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (AppointmentViewHolder) convertView.getTag();
		}

		LessonInfo singleStudent = students.get(position);
		String name = singleStudent.getTitle();
		String status = singleStudent.getTeacherName();
		// An empty status hides the status text and leaves the box checkable; status must not be
		// null, since equals is called on it.
		if (status.equals("")) {
			viewHolder.statusView.setVisibility(View.GONE);
			viewHolder.checkBox.setEnabled(true);
		} else {
			viewHolder.statusView.setVisibility(View.VISIBLE);
			viewHolder.statusView.setText(status);
			
			// 已有状态的条目不可再勾选
			viewHolder.checkBox.setEnabled(false);
		}
		
		String avatar = singleStudent.getPrice();
		viewHolder.nameView.setText(name);
		bitmapUtils = new BitmapUtils(context);
		bitmapUtils.display(viewHolder.avatarView, avatar);
		// Unboxing needs an entry for this position, and entries exist only for the rows present
		// when the constructor ran, so a longer list needs setCheckedStates with a map covering
		// the new positions.
		viewHolder.checkBox.setChecked(getCheckedStates().get(position));
		
 		return convertView;
    }
	
	private static HashMap<Integer, Boolean> checkedStates;

	public static HashMap<Integer, Boolean> getCheckedStates() {
		return checkedStates;
	}

	public static void setCheckedStates(HashMap<Integer, Boolean> checkedStates) {
		AppointmentAdapter.checkedStates = checkedStates;
	}
	
	
}
