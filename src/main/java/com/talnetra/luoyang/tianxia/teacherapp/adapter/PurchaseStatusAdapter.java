/*
 * Adapts a list of TeacherInfo entries into purchase-status rows with a morning or afternoon time
 * range, a booked count and a remaining count. Rows are inflated once and reused through a
 * PurchaseViewHolder kept in the view's tag. As in the course list, each row's button carries its
 * position as a tag, and clicks are passed to the ActionCallback.
 */
package com.talnetra.luoyang.tianxia.teacherapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.talnetra.luoyang.tianxia.teacherapp.R;
import com.talnetra.luoyang.tianxia.teacherapp.model.TeacherInfo;

import java.util.ArrayList;

public class PurchaseStatusAdapter extends BaseAdapter implements View.OnClickListener {

	private ActionCallback listener;//为button建立监听
	private ArrayList<TeacherInfo> courses;	
	Context context;
	
	public PurchaseStatusAdapter(Context context, ArrayList<TeacherInfo> courses, ActionCallback listener){
		this.context = context;
		this.courses = courses;
		this.listener = listener;

	}

	@Override
	public int getCount() {
		return courses.size();
	}

	@Override
	public Object getItem(int position) {
		return courses.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PurchaseViewHolder viewHolder;
		if(convertView == null){
			viewHolder = new PurchaseViewHolder();		
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.monilist_item, null);	
			viewHolder.timeText = (TextView)convertView.findViewById(R.id.yuyueshijian);
			viewHolder.bookedText = (TextView)convertView.findViewById(R.id.yiyuyue);
			viewHolder.updateButton = (Button)convertView.findViewById(R.id.classupdate);
			viewHolder.remainingText = (TextView)convertView.findViewById(R.id.shengyurenshu);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (PurchaseViewHolder)convertView.getTag();
		}
			
		//当前输出项
		TeacherInfo item = courses.get(position);
		
		// The values from getPhone and getEmail are read as start and end timestamps, with the
		// time taken from characters 11 to 15.
		String startTime =item.getPhone();//开始时间
		String endTime = item.getEmail();//结束时间
		int startTime1 = Integer.parseInt(startTime.substring(11, 13));
        // The hour is characters 11 and 12. Only hours above 12 get the afternoon label, so 12:30
        // is labelled as morning and 13:00 as afternoon. A non-numeric hour throws
        // NumberFormatException.
        if(startTime1>12) {
        	viewHolder.timeText.setText("下午"+startTime.substring(11, 16)+"-"+endTime.substring(11, 16)+"购买情况");
        }else{
        	viewHolder.timeText.setText("上午"+startTime.substring(11, 16)+"-"+endTime.substring(11, 16)+"购买情况");
        }
		
		viewHolder.bookedText.setText(item.getAvatar());
		//学员多少
		String buyCount = item.getAddress();
		// The value from getAvatar serves as the booked count, and getAddress as the bought count.
		// Example: "6" bought with "" booked gives 6 remaining.
		String yueCount = item.getAvatar();
		if(yueCount.equals("")){
			yueCount = "0";
		}
		int buyCountInt = Integer.parseInt(buyCount);
		int yueCountInt = Integer.parseInt(yueCount);
		int shengyuCountInt = buyCountInt-yueCountInt;
		viewHolder.remainingText.setText(""+shengyuCountInt);
	
		// The listener and the position tag are reapplied on each bind, so a reused button reports
		// the row it currently shows.
		viewHolder.updateButton.setOnClickListener(this);
		viewHolder.updateButton.setTag(position);
	
		return convertView;
	}

	public static class PurchaseViewHolder{
		TextView timeText;
		TextView bookedText;
		TextView remainingText;
		Button updateButton;
	
	}
	
	@Override
	public void onClick(View v) {
		listener.onItemClick(v);
	}
	
	public interface ActionCallback {
        public void onItemClick(View v);
    }
}
