/*
 * Adapts a list of Comment objects into review rows showing the student's avatar, name, date, text
 * and a five-star score. getView inflates or reuses a row and caches its widgets in an
 * EvaluationViewHolder stored in the view's tag. It then binds the current comment, starting a new
 * image loader for the avatar on each call.
 */
package com.talnetra.luoyang.tianxia.teacherapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.talnetra.luoyang.tianxia.teacherapp.R;
import com.talnetra.luoyang.tianxia.teacherapp.model.Comment;

import java.util.ArrayList;

public class EvaluationAdapter extends BaseAdapter{
	
	Context context;
	String	lastImageUrl;
	/**
	 * Held by reference from the constructor, so the adapter always reflects the caller's list.
	 */
	ArrayList<Comment> comments;
	BitmapUtils imageLoader;
	public EvaluationAdapter(Context context, ArrayList<Comment> comments){
		this.context = context;
		this.comments = comments;
	}

	@Override
	public int getCount() {
		return comments.size();
		//评论个数
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EvaluationViewHolder viewHolder;
		// A new row is inflated only when no view is offered for reuse. Reused rows take their
		// holder back from the tag.
		if(convertView == null){
			viewHolder = new EvaluationViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			//加载列表项布局
			convertView = inflater.inflate(R.layout.pingjialist_item, null);
			viewHolder.avatarView = (ImageView)convertView.findViewById(R.id.studentImg);
			//组件列表添加imageview的组件.
			viewHolder.nameText = (TextView)convertView.findViewById(R.id.studentName);
			viewHolder.contentText = (TextView)convertView.findViewById(R.id.pingjiaText);
			viewHolder.dateText = (TextView)convertView.findViewById(R.id.studen_pingjia_data);
			viewHolder.star1=(ImageView) convertView.findViewById(R.id.student_pingjia_xingxing1);
			viewHolder.star2=(ImageView) convertView.findViewById(R.id.student_pingjia_xingxing2);
			viewHolder.star3=(ImageView) convertView.findViewById(R.id.student_pingjia_xingxing3);
			viewHolder.star4=(ImageView) convertView.findViewById(R.id.student_pingjia_xingxing4);
			viewHolder.star5=(ImageView) convertView.findViewById(R.id.student_pingjia_xingxing5);
			convertView.setTag(viewHolder);
			//新组件存入
		}else{
			viewHolder = (EvaluationViewHolder)convertView.getTag();
			//从convertView中取出组件
		}
		
		//当前项
		Comment item = comments.get(position);
		String studentName=item.getStudentName();
		
		// An empty name is replaced with a fixed anonymous label. A null name would throw
		// NullPointerException at equals.
		if (studentName.equals("")) {
			 viewHolder.nameText.setText("匿名学员");
		}else{
			 viewHolder.nameText.setText(studentName);
		}
		double xingxingNum=item.getScore();//评论显示的star
		String addTime=item.getAddTime();
		// Only the first ten characters of the add time are shown, such as yyyy-MM-dd for a
		// timestamp laid out that way. A shorter string throws StringIndexOutOfBoundsException.
		viewHolder.dateText.setText(addTime.substring(0, 10));
		viewHolder.contentText.setText(item.getContent());
		// The loader is reassigned to the imageLoader field on every row, so the field only keeps
		// the one from the latest getView call.
		imageLoader=new BitmapUtils(context);//创建新图片加载器
		// The avatar URL is loaded into the row's ImageView on each bind, so a reused row gets the
		// current student's picture.
		imageLoader.display(viewHolder.avatarView, item.getStudentPic()); 
		
		// Only the exact scores 1.0 to 5.0 are matched. Star i gets xingxing when i is at most the
		// score and banxingxing otherwise, so 3.0 gives three xingxing and two banxingxing. Any
		// other score, such as 0 or 3.5, gets five banxingxing, as a fresh row shows.
		if (xingxingNum==1.0) {
		viewHolder.star1.setBackgroundResource(R.drawable.xingxing);
		viewHolder.star2.setBackgroundResource(R.drawable.banxingxing);
		viewHolder.star3.setBackgroundResource(R.drawable.banxingxing);
		viewHolder.star4.setBackgroundResource(R.drawable.banxingxing);
		viewHolder.star5.setBackgroundResource(R.drawable.banxingxing);
		}else if(xingxingNum==2.0){
			viewHolder.star1.setBackgroundResource(R.drawable.xingxing);
			viewHolder.star2.setBackgroundResource(R.drawable.xingxing);
			viewHolder.star3.setBackgroundResource(R.drawable.banxingxing);
			viewHolder.star4.setBackgroundResource(R.drawable.banxingxing);
			viewHolder.star5.setBackgroundResource(R.drawable.banxingxing);
		}else if(xingxingNum==3.0){
			viewHolder.star1.setBackgroundResource(R.drawable.xingxing);
			viewHolder.star2.setBackgroundResource(R.drawable.xingxing);
			viewHolder.star3.setBackgroundResource(R.drawable.xingxing);
			viewHolder.star4.setBackgroundResource(R.drawable.banxingxing);
			viewHolder.star5.setBackgroundResource(R.drawable.banxingxing);
		}else if(xingxingNum==4.0){
			viewHolder.star1.setBackgroundResource(R.drawable.xingxing);
			viewHolder.star2.setBackgroundResource(R.drawable.xingxing);
			viewHolder.star3.setBackgroundResource(R.drawable.xingxing);
			viewHolder.star4.setBackgroundResource(R.drawable.xingxing);
			viewHolder.star5.setBackgroundResource(R.drawable.banxingxing);
		}else if(xingxingNum==5.0){
			viewHolder.star1.setBackgroundResource(R.drawable.xingxing);
			viewHolder.star2.setBackgroundResource(R.drawable.xingxing);
			viewHolder.star3.setBackgroundResource(R.drawable.xingxing);
			viewHolder.star4.setBackgroundResource(R.drawable.xingxing);
			viewHolder.star5.setBackgroundResource(R.drawable.xingxing);
		}else{
			// All five stars are set in every branch, which stops a reused row from keeping the
			// stars of the comment it showed before.
			viewHolder.star1.setBackgroundResource(R.drawable.banxingxing);
			viewHolder.star2.setBackgroundResource(R.drawable.banxingxing);
			viewHolder.star3.setBackgroundResource(R.drawable.banxingxing);
			viewHolder.star4.setBackgroundResource(R.drawable.banxingxing);
			viewHolder.star5.setBackgroundResource(R.drawable.banxingxing);
		}
		
		return convertView;
	}
	
	/**
	 * Caches the nine widgets of one review row so that rebinding does not look them up again.
	 */
	public static class EvaluationViewHolder{
		ImageView avatarView;
		TextView nameText;
		TextView contentText;
		TextView dateText;
		ImageView star1;
		ImageView star2;
		ImageView star3;
		ImageView star4;
		ImageView star5;
		
	}


}
