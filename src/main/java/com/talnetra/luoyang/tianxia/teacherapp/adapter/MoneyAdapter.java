/*
 * Adapts a list of string maps into payment rows. Each row shows four values read by the keys
 * pay_fee, phone, book_time and order_sn. Rows are inflated once and reused through a
 * MoneyViewHolder stored in the view's tag.
 */
package com.talnetra.luoyang.tianxia.teacherapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talnetra.luoyang.tianxia.teacherapp.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MoneyAdapter extends BaseAdapter{
	Context context;
	/**
	 * Each map is one payment record. The list is kept by reference, so the caller's changes
	 * appear after the list is refreshed.
	 */
	private ArrayList<HashMap<String, String>> items;
	
	public MoneyAdapter(Context context,ArrayList<HashMap<String, String>> items){
		this.context=context;
		this.items=items;
	}

	@Override
	public int getCount() {
		return items.size();//个数
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;//项
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MoneyViewHolder viewHolder;
		if (convertView==null) {
			 viewHolder=new MoneyViewHolder();
			LayoutInflater layoutInflater = LayoutInflater.from(context);
			convertView = layoutInflater.inflate(R.layout.listitem_money,null);
			//里面拿到listitem_money的布局.
			//给四个变量赋值
			viewHolder.moneyText=(TextView) convertView.findViewById(R.id.item_money);
			//在listitem_money中拿到item_money的控件textview
			viewHolder.phoneText=(TextView) convertView.findViewById(R.id.item_phone);
			viewHolder.timeText=(TextView) convertView.findViewById(R.id.item_time);
			viewHolder.snText=(TextView) convertView.findViewById(R.id.item_sn);
			convertView.setTag(viewHolder);
			//将控件集合存入convertView以便复用.
		}else{
			viewHolder=(MoneyViewHolder) convertView.getTag();
			//在listitem_money复用取其中一个tag值
		}
		// HashMap.get returns null for a key the record lacks. The values are shown as given, with
		// no formatting or defaults.
		HashMap<String, String> item=items.get(position);
		viewHolder.moneyText.setText(item.get("pay_fee"));
		//在集合items里面获取相应位置position的HashMap,并将其赋值给cuuItem
		//再按照key取值设置给相应的控件.
		viewHolder.phoneText.setText(item.get("phone"));
		viewHolder.timeText.setText(item.get("book_time"));
		viewHolder.snText.setText(item.get("order_sn"));
		return convertView;
	}
	/**
	 * Holds the four TextViews of one payment row so that a reused row skips findViewById.
	 */
	public static class MoneyViewHolder{
		TextView moneyText;
		TextView phoneText;
		TextView timeText;
		TextView snText;
	}

}
