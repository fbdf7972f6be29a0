/*
 * Adapts a list of TeacherInfo course slots for a ListView and builds one reusable row view per
 * slot. getView creates or reuses a row and caches its widgets in a CourseViewHolder kept in the
 * view's tag. It then fills in the time range, the booked and remaining counts, and up to eight
 * student avatar slots. Every row's update button shares this adapter as its click listener and
 * carries its row position as a tag. Each click is forwarded unchanged to the ItemClickCallback
 * passed to the constructor.
 */
package com.talnetra.luoyang.tianxia.teacherapp.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.talnetra.luoyang.tianxia.teacherapp.R;
import com.talnetra.luoyang.tianxia.teacherapp.base.CircleImageView;
import com.talnetra.luoyang.tianxia.teacherapp.model.TeacherInfo;

import java.util.ArrayList;

public class CourseAdapter extends BaseAdapter implements View.OnClickListener{

	BitmapUtils bitmapUtils;
	private ItemClickCallback listener;
	/**
	 * The list is held by reference, not copied, so getCount and getItem always read the caller's
	 * current contents.
	 */
	private ArrayList<TeacherInfo> courses;	
	Context context;
	
	/**
	 * context is used to inflate rows and to create image loaders, and listener receives every
	 * update-button click.
	 */
	public CourseAdapter(Context context, ArrayList<TeacherInfo> courses, ItemClickCallback listener){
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
		// The row id is just the position, so ids are not stable if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CourseViewHolder viewHolder;
		// A null convertView means no row is available for reuse, so a new layout is inflated and
		// its widgets are looked up once. Reused rows skip the findViewById calls and take the
		// holder back from the tag.
		if(convertView == null){
			viewHolder = new CourseViewHolder();		
			LayoutInflater inflater = LayoutInflater.from(context);
			// With a null parent, the root layout parameters of the item layout are not applied to
			// the inflated row.
			convertView = inflater.inflate(R.layout.jiaoliankechenglist_item, null);	
			viewHolder.timeText = (TextView)convertView.findViewById(R.id.yuyueshijian);
			viewHolder.bookedText = (TextView)convertView.findViewById(R.id.yiyuyue);
			viewHolder.updateButton = (Button)convertView.findViewById(R.id.classupdate);
			viewHolder.remainingText = (TextView)convertView.findViewById(R.id.shengyurenshu);
			viewHolder.avatar1 = (CircleImageView) convertView.findViewById(R.id.xueyuan1Img);
			viewHolder.avatar2 = (CircleImageView) convertView.findViewById(R.id.xueyuan2Img);
			viewHolder.avatar3 = (CircleImageView) convertView.findViewById(R.id.xueyuan3Img);
			viewHolder.avatar4 = (CircleImageView) convertView.findViewById(R.id.xueyuan4Img);
			viewHolder.avatar5 = (CircleImageView) convertView.findViewById(R.id.xueyuan5Img);
			viewHolder.avatar6 = (CircleImageView) convertView.findViewById(R.id.xueyuan6Img);
			viewHolder.avatar7 = (CircleImageView) convertView.findViewById(R.id.xueyuan7Img);
			viewHolder.avatar8 = (CircleImageView) convertView.findViewById(R.id.xueyuan8Img);
			//存储到convertView
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (CourseViewHolder)convertView.getTag();
		}
		
		//当前输出项
		TeacherInfo item = courses.get(position);
		
		String startTime =item.getStartTime();//开始时间
		String endTime = item.getEndTime();//结束时间
		// Characters 11 to 15 of each time are taken, which is HH:mm if the value is laid out as
		// yyyy-MM-dd HH:mm:ss. A string shorter than 16 characters throws
		// StringIndexOutOfBoundsException.
		viewHolder.timeText.setText(startTime.substring(11, 16)+"-"+endTime.substring(11, 16));
		
		// The raw booked value is shown here, so an empty value displays with no number, even
		// though the count below treats it as 0.
		viewHolder.bookedText.setText("已约"+ item.getBookNum()+"人");
		//学员多少
		String buyCount = item.getNum();
		String yueCount = item.getBookNum();
		// Only the booked count gets a default. An empty num makes parseInt throw
		// NumberFormatException.
		if(yueCount.equals("")){
			yueCount = "0";
		}
		int buyCountInt = Integer.parseInt(buyCount);
		int yueCountInt = Integer.parseInt(yueCount);
		// Example: num "5" and bookNum "3" give 5 - 3 = 2 remaining. num "5" with an empty bookNum
		// gives 5.
		int shengyuCountInt = buyCountInt-yueCountInt;
		viewHolder.remainingText.setText(",剩余"+shengyuCountInt+"人");
		//每节点课程看头像
		if (buyCount.equals("1")) {
			viewHolder.avatar1.setVisibility(View.VISIBLE);
			viewHolder.avatar2.setVisibility(View.INVISIBLE);
			viewHolder.avatar3.setVisibility(View.INVISIBLE);
			viewHolder.avatar4.setVisibility(View.INVISIBLE);
			viewHolder.avatar5.setVisibility(View.INVISIBLE);
			viewHolder.avatar6.setVisibility(View.INVISIBLE);
			viewHolder.avatar7.setVisibility(View.INVISIBLE);
			viewHolder.avatar8.setVisibility(View.INVISIBLE);

			}else if(buyCount.equals("2")) {
			viewHolder.avatar1.setVisibility(View.VISIBLE);
			viewHolder.avatar2.setVisibility(View.VISIBLE);
			viewHolder.avatar3.setVisibility(View.INVISIBLE);
			viewHolder.avatar4.setVisibility(View.INVISIBLE);
			viewHolder.avatar5.setVisibility(View.INVISIBLE);
			viewHolder.avatar6.setVisibility(View.INVISIBLE);
			viewHolder.avatar7.setVisibility(View.INVISIBLE);
			viewHolder.avatar8.setVisibility(View.INVISIBLE);
			}else if(buyCount.equals("3")) {
			viewHolder.avatar1.setVisibility(View.VISIBLE);
			viewHolder.avatar2.setVisibility(View.VISIBLE);
			viewHolder.avatar3.setVisibility(View.VISIBLE);
			viewHolder.avatar4.setVisibility(View.INVISIBLE);
			viewHolder.avatar5.setVisibility(View.INVISIBLE);
			viewHolder.avatar6.setVisibility(View.INVISIBLE);
			viewHolder.avatar7.setVisibility(View.INVISIBLE);
			viewHolder.avatar8.setVisibility(View.INVISIBLE);
			}else if(buyCount.equals("4")) {
			viewHolder.avatar1.setVisibility(View.VISIBLE);
			viewHolder.avatar2.setVisibility(View.VISIBLE);
			viewHolder.avatar3.setVisibility(View.VISIBLE);
			viewHolder.avatar4.setVisibility(View.VISIBLE);
			viewHolder.avatar5.setVisibility(View.INVISIBLE);
			viewHolder.avatar6.setVisibility(View.INVISIBLE);
			viewHolder.avatar7.setVisibility(View.INVISIBLE);
			viewHolder.avatar8.setVisibility(View.INVISIBLE);
			}else if(buyCount.equals("5")){
			viewHolder.avatar1.setVisibility(View.VISIBLE);
			viewHolder.avatar2.setVisibility(View.VISIBLE);
			viewHolder.avatar3.setVisibility(View.VISIBLE);
			viewHolder.avatar4.setVisibility(View.VISIBLE);
			viewHolder.avatar5.setVisibility(View.VISIBLE);
			viewHolder.avatar6.setVisibility(View.INVISIBLE);
			viewHolder.avatar7.setVisibility(View.INVISIBLE);
			viewHolder.avatar8.setVisibility(View.INVISIBLE);
			}else if (buyCount.equals("6")){
			viewHolder.avatar1.setVisibility(View.VISIBLE);
			viewHolder.avatar2.setVisibility(View.VISIBLE);
			viewHolder.avatar3.setVisibility(View.VISIBLE);
			viewHolder.avatar4.setVisibility(View.VISIBLE);
			viewHolder.avatar5.setVisibility(View.VISIBLE);
			viewHolder.avatar6.setVisibility(View.VISIBLE);
			viewHolder.avatar7.setVisibility(View.INVISIBLE);
			viewHolder.avatar8.setVisibility(View.INVISIBLE);
			}else if(buyCount.equals("7")){
			viewHolder.avatar1.setVisibility(View.VISIBLE);
			viewHolder.avatar2.setVisibility(View.VISIBLE);
			viewHolder.avatar3.setVisibility(View.VISIBLE);
			viewHolder.avatar4.setVisibility(View.VISIBLE);
			viewHolder.avatar5.setVisibility(View.VISIBLE);
			viewHolder.avatar6.setVisibility(View.VISIBLE);
			viewHolder.avatar7.setVisibility(View.VISIBLE);
			viewHolder.avatar8.setVisibility(View.INVISIBLE);
			}else if(buyCount.equals("8")){
			viewHolder.avatar1.setVisibility(View.VISIBLE);
			viewHolder.avatar2.setVisibility(View.VISIBLE);
			viewHolder.avatar3.setVisibility(View.VISIBLE);
			viewHolder.avatar4.setVisibility(View.VISIBLE);
			viewHolder.avatar5.setVisibility(View.VISIBLE);
			viewHolder.avatar6.setVisibility(View.VISIBLE);
			viewHolder.avatar7.setVisibility(View.VISIBLE);
			viewHolder.avatar8.setVisibility(View.VISIBLE);

}
	// A new BitmapUtils is created on every getView call, using the adapter's context.
	BitmapUtils utils = new BitmapUtils(context);
	// Pictures are placed by array order. Their count is independent of buyCount, so a picture can
	// land in a slot that is currently INVISIBLE.
	String[] pics_url = item.getStudentPics();
	Log.i("每天的课程pic", pics_url.length+"");
	// Every slot starts from the default picture, so a reused row keeps none of its earlier ones.
	for (CircleImageView slot : new CircleImageView[]{viewHolder.avatar1, viewHolder.avatar2, viewHolder.avatar3, viewHolder.avatar4,
			viewHolder.avatar5, viewHolder.avatar6, viewHolder.avatar7, viewHolder.avatar8}) slot.setImageResource(R.drawable.morentouxiang);
	//设置头像
	if (!(pics_url.length==0)) {
		// Each branch loads pics_url[0] to pics_url[n-1] into slots 1 to n, and the remaining
		// slots keep the default picture set above. Example: three URLs fill avatar1 to avatar3,
		// while avatar4 to avatar8 stay on the default.
		if (pics_url.length==1) {
			String pic_1 = pics_url[0];
			utils.display(viewHolder.avatar1, pic_1);
		}else if(pics_url.length==2) {
			String pic_1 = pics_url[0];
			String pic_2 = pics_url[1];
			utils.display(viewHolder.avatar1, pic_1);
			utils.display(viewHolder.avatar2, pic_2);
		}else if(pics_url.length==3) {
			String pic_1 = pics_url[0];
			String pic_2 = pics_url[1];
			String pic_3 = pics_url[2];
			utils.display(viewHolder.avatar1, pic_1);
			utils.display(viewHolder.avatar2, pic_2);
			utils.display(viewHolder.avatar3, pic_3);
		}else if(pics_url.length==4){
			String pic_1 = pics_url[0];
			String pic_2 = pics_url[1];
			String pic_3 = pics_url[2];
			String pic_4 = pics_url[3];
			utils.display(viewHolder.avatar1, pic_1);
			utils.display(viewHolder.avatar2, pic_2);
			utils.display(viewHolder.avatar3, pic_3);
			utils.display(viewHolder.avatar4, pic_4);
		}else if(pics_url.length==5) {
			String pic_1 = pics_url[0];
			String pic_2 = pics_url[1];
			String pic_3 = pics_url[2];
			String pic_4 = pics_url[3];
			String pic_5 = pics_url[4];
			utils.display(viewHolder.avatar1, pic_1);
			utils.display(viewHolder.avatar2, pic_2);
			utils.display(viewHolder.avatar3, pic_3);
			utils.display(viewHolder.avatar4, pic_4);
			utils.display(viewHolder.avatar5, pic_5);
		}else if(pics_url.length==6) {
			String pic_1 = pics_url[0];
			String pic_2 = pics_url[1];
			String pic_3 = pics_url[2];
			String pic_4 = pics_url[3];
			String pic_5 = pics_url[4];
			String pic_6 = pics_url[5];
			utils.display(viewHolder.avatar1, pic_1);
			utils.display(viewHolder.avatar2, pic_2);
			utils.display(viewHolder.avatar3, pic_3);
			utils.display(viewHolder.avatar4, pic_4);
			utils.display(viewHolder.avatar5, pic_5);
			utils.display(viewHolder.avatar6, pic_6);
		}else if(pics_url.length==7) {
			String pic_1 = pics_url[0];
			String pic_2 = pics_url[1];
			String pic_3 = pics_url[2];
			String pic_4 = pics_url[3];
			String pic_5 = pics_url[4];
			String pic_6 = pics_url[5];
			String pic_7 = pics_url[6];
			utils.display(viewHolder.avatar1, pic_1);
			utils.display(viewHolder.avatar2, pic_2);
			utils.display(viewHolder.avatar3, pic_3);
			utils.display(viewHolder.avatar4, pic_4);
			utils.display(viewHolder.avatar5, pic_5);
			utils.display(viewHolder.avatar6, pic_6);
			utils.display(viewHolder.avatar7, pic_7);	
			}else if(pics_url.length==8) {
			String pic_1 = pics_url[0];
			String pic_2 = pics_url[1];
			String pic_3 = pics_url[2];
			String pic_4 = pics_url[3];
			String pic_5 = pics_url[4];
			String pic_6 = pics_url[5];
			String pic_7 = pics_url[6];
			String pic_8 = pics_url[7];
			utils.display(viewHolder.avatar1, pic_1);
			utils.display(viewHolder.avatar2, pic_2);
			utils.display(viewHolder.avatar3, pic_3);
			utils.display(viewHolder.avatar4, pic_4);
			utils.display(viewHolder.avatar5, pic_5);
			utils.display(viewHolder.avatar6, pic_6);
			utils.display(viewHolder.avatar7, pic_7);	
			utils.display(viewHolder.avatar8, pic_8);	
			}
		}
		
		// The tag is reset on every bind, so a reused button always reports the row it currently
		// shows. The callback can read the position back with v.getTag().
		viewHolder.updateButton.setOnClickListener(this);
		viewHolder.updateButton.setTag(position);
		
		return convertView;
	}
	
	/**
	 * Caches the widgets of one inflated row so that rebinding avoids repeated findViewById
	 * lookups.
	 */
	public static class CourseViewHolder{
		TextView timeText;
		TextView bookedText;
		TextView remainingText;
		Button updateButton;
		CircleImageView avatar1;
		CircleImageView avatar2;
		CircleImageView avatar3;
		CircleImageView avatar4;
		CircleImageView avatar5;
		CircleImageView avatar6;
		CircleImageView avatar7;
		CircleImageView avatar8;
	}
	
	@Override
	public void onClick(View v) {
		// The clicked View is passed on as-is, and the row position is available from its tag.
		listener.onItemClick(v);	
	}
	//调用方实现该接口以处理按钮点击
	public interface ItemClickCallback {
        /**
         * v is the update button of the clicked row, and its tag holds that row's position as an
         * Integer.
         */
        public void onItemClick(View v);
    }
}
