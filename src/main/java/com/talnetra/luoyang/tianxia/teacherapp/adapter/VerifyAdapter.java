/*
 * Adapts a list of string maps into verification rows showing a status, a phone number, bought,
 * gift and actual lap counts, and the amount paid. getView reuses rows through a VerifyViewHolder
 * in the view's tag. It then styles the whole row by the sendI value before filling in the texts.
 * Each row's map is kept in the currentItem field while it is bound.
 */
package com.talnetra.luoyang.tianxia.teacherapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnetra.luoyang.tianxia.teacherapp.R;

import java.util.ArrayList;
import java.util.HashMap;

public class VerifyAdapter extends BaseAdapter{

	Context context;
	
	ArrayList<HashMap<String, String>> items;
	/**
	 * Overwritten on every getView call, so it only holds the record of the last row bound.
	 */
	HashMap<String, String> currentItem;
	
	public VerifyAdapter(Context context, ArrayList<HashMap<String, String>> items) {
		this.context = context;
		this.items = items;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		VerifyViewHolder viewHolder;
		if(convertView==null){
			viewHolder = new VerifyViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.listitem_menu3, null);
	
			viewHolder.statusText = (TextView)convertView.findViewById(R.id.moniitem_status);
			viewHolder.phoneText = (TextView)convertView.findViewById(R.id.moniitem_phone);
			viewHolder.buyCountText = (TextView)convertView.findViewById(R.id.moniitem_buynum);
			viewHolder.giftCountText = (TextView)convertView.findViewById(R.id.moniitem_songnum);
			viewHolder.actualCountText = (TextView)convertView.findViewById(R.id.moniitem_realnum);
			viewHolder.moneyText = (TextView)convertView.findViewById(R.id.moniitem_money);
			viewHolder.background = (LinearLayout)convertView.findViewById(R.id.moniitem_bg);
			convertView.setTag(viewHolder);

		}else{
			viewHolder = (VerifyViewHolder)convertView.getTag();
		}
		
		currentItem = items.get(position);
		String sendI = currentItem.get("sendI");//是否验证
		
		// sendI "0" marks a verified record: grey-toned text, a fixed status label at size 25 and
		// the verified backgrounds. Any other value is shown itself as the status, at size 40 with
		// black text. A missing sendI is null and throws NullPointerException at equals.
		if(sendI.equals("0")){
			viewHolder.phoneText.setTextColor(context.getResources().getColor(R.color.menu3_txt_yiyanzheng));
			viewHolder.buyCountText.setTextColor(context.getResources().getColor(R.color.menu3_txt_yiyanzheng));;
			viewHolder.giftCountText.setTextColor(context.getResources().getColor(R.color.menu3_txt_yiyanzheng));;
			viewHolder.actualCountText.setTextColor(context.getResources().getColor(R.color.menu3_txt_yiyanzheng));;
			viewHolder.moneyText.setTextColor(context.getResources().getColor(R.color.menu3_txt_yiyanzheng));
			viewHolder.statusText.setText("已验证");
			viewHolder.statusText.setTextSize(25.0f);
			viewHolder.statusText.setBackgroundResource(R.drawable.yiyanzheng);
			viewHolder.background.setBackgroundResource(R.color.menu3_bg);
		}else{
			// Both branches set the same set of colours, sizes and backgrounds, so a reused row
			// never keeps styling from a record with the other status.
			viewHolder.phoneText.setTextColor(context.getResources().getColor(R.color.black));
			viewHolder.buyCountText.setTextColor(context.getResources().getColor(R.color.black));;
			viewHolder.giftCountText.setTextColor(context.getResources().getColor(R.color.black));;
			viewHolder.actualCountText.setTextColor(context.getResources().getColor(R.color.black));;
			viewHolder.moneyText.setTextColor(context.getResources().getColor(R.color.black));
			viewHolder.statusText.setText(sendI);
			viewHolder.statusText.setTextSize(40.0f);
			viewHolder.statusText.setBackgroundResource(R.drawable.weiyanzhneg);
			viewHolder.background.setBackgroundResource(R.color.white1);
		}
		// String concatenation turns a missing key into the text "null". For example, a record
		// without money shows the paid amount as "null" inside the label.
		viewHolder.phoneText.setText("手机号:"+currentItem.get("phone"));
		viewHolder.buyCountText.setText("购买圈数:"+currentItem.get("times1")+"圈");
		viewHolder.giftCountText.setText("赠送圈数:"+currentItem.get("times2")+"圈");
		viewHolder.actualCountText.setText("实际圈数:"+currentItem.get("times")+"圈");
		viewHolder.moneyText.setText("实付金额:"+currentItem.get("money")+"元");
		return convertView;
	}
	/**
	 * Holds the six TextViews and the row background of one verification row so that a reused row
	 * avoids findViewById.
	 */
	public static class VerifyViewHolder{
		TextView statusText;
		TextView phoneText;
		TextView buyCountText;
		TextView giftCountText;
		TextView actualCountText;
		TextView moneyText;
		LinearLayout background;
	}
}
