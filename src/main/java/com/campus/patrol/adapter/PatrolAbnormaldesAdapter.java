/*
 * Shows each description with its time from two parallel lists, one row per description. The row
 * count comes from descriptions alone, so times must hold at least as many entries, or binding a
 * row throws.
 */
package com.campus.patrol.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mx.garrano.R;

import java.util.ArrayList;

//包含名称和时间
public class PatrolAbnormaldesAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> descriptions;
	private ArrayList<String> times;

	public PatrolAbnormaldesAdapter(Context context, ArrayList<String> descriptions, ArrayList<String> times) {
		super();
		this.context = context;
		this.descriptions = descriptions;
		this.times = times;
	}

	@Override
	public int getCount() {
		return descriptions.size();
	}

	@Override
	public Object getItem(int position) {
		return descriptions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AbnormalItemHolder holder;
		// Row views are inflated once and their two text views cached in the tag; reused views are
		// rebound from the holder.
		if (convertView == null) {
			holder = new AbnormalItemHolder();
			convertView = View.inflate(context, R.layout.list_patrol_unnormaldes_item, null);
			holder.descView = (TextView) convertView.findViewById(R.id.tv_patrol_unnormaldes);
			holder.timeView = (TextView) convertView.findViewById(R.id.tv_question_time);
			convertView.setTag(holder);
		} else {
			holder = (AbnormalItemHolder) convertView.getTag();
		}
		
		holder.descView.setText(descriptions.get(position));
		// An empty time or the literal text "null" shows as blank; an actual null entry would
		// throw here.
		if (times.get(position).length() == 0 || times.get(position).equals("null")) {
			holder.timeView.setText("");
		} else {
			holder.timeView.setText(times.get(position));
		}
		
		return convertView;
	}

	class AbnormalItemHolder {
		TextView descView;
		TextView timeView;
	}
}
