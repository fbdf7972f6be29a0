/*
 * Shows one monthly statistics row per map in data, filling four text views of a list_shujutj row
 * from the keys month, get, in and out. Rows are recycled through a StatViewHolder stored in each
 * view's tag.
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

import java.util.ArrayList;
import java.util.HashMap;

public class StatAdapter extends BaseAdapter {

	ArrayList<HashMap<String, String>> data;
	Context context;
	BitmapUtils bitmapUtils;

	public StatAdapter(Context context, ArrayList<HashMap<String, String>> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StatViewHolder viewHolder;
		// A fresh row is inflated and its four views are looked up once; recycled rows take them
		// back from the tag.
		if (convertView == null) {
			viewHolder = new StatViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_shujutj, null);
			viewHolder.monthView = (TextView) convertView.findViewById(R.id.sjtj_month);
			viewHolder.receivedView = (TextView) convertView.findViewById(R.id.sjtj_get);
			viewHolder.inView = (TextView) convertView.findViewById(R.id.sjtj_in);
			viewHolder.outView = (TextView) convertView.findViewById(R.id.sjtj_out);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (StatViewHolder) convertView.getTag();
		}

		// A map missing one of the keys yields null, which TextView shows as empty text.
		HashMap<String, String> object = this.data.get(position);
		String month = object.get("month");
		String inValue = object.get("in");
		String outValue = object.get("out");
		String getValue = object.get("get");
		
		viewHolder.monthView.setText(month);
		viewHolder.receivedView.setText(getValue);
		viewHolder.inView.setText(inValue);
		viewHolder.outView.setText(outValue);
		

		return convertView;
	}

	public static class StatViewHolder {
		TextView monthView;
		TextView receivedView;
		TextView inView;
		TextView outView;
	}
}
