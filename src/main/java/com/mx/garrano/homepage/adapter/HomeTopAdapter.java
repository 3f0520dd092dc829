/*
 * Binds a row of focus items, each cell showing a name and a coloured description. Cells are sized
 * so that up to three share the screen width, with a divider between neighbouring cells.
 */
package com.mx.garrano.homepage.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mx.garrano.R;
import com.mx.garrano.focus.FocusItem;
import com.mx.garrano.utils.PreferencesUtils;

import java.util.ArrayList;

public class HomeTopAdapter extends BaseAdapter{
	private Context context;
	private ArrayList<FocusItem> items = new ArrayList<FocusItem>();

	public HomeTopAdapter(Context context, ArrayList<FocusItem> items) {
		this.context = context;
		this.items = items;
	}

	/**
	 * Screen width comes from preferences, or from the display metrics if that value is not
	 * positive. Fewer than four items share the width evenly; otherwise each cell takes a third.
	 * For example, 1080px with 2 items gives 540, and with 5 items gives 360.
	 */
	private int computeItemWidth() {
		int width = PreferencesUtils.getSharePreInt(context, "SCREEN_WIDTH");
		if(width <=0)
			width = context.getResources().getDisplayMetrics().widthPixels;
		
		if(items.size() < 4)
			return (int) (width * 1.0 / items.size());
		else 
			return (int) (width * 1.0 / 3);
	}
	
	/**
	 * If parsing throws, the description falls back to white.
	 */
	private void setTextColorSafe(TextView view, String color) {
		try {
			view.setTextColor(Color.parseColor(color));
		} catch(Exception e) {
			view.setTextColor(Color.parseColor("#ffffff"));
		}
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
		ViewHolder2 holder = null;
		if(convertView == null){
			holder = new ViewHolder2();
			convertView = View.inflate(context, R.layout.home_top_item, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.descView = (TextView) convertView.findViewById(R.id.tv_des);
			holder.dividerView = (TextView) convertView.findViewById(R.id.tv_divider);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder2) convertView.getTag();
		}
		
		// The cell width is reapplied on every bind, so a change in item count also resizes
		// recycled cells.
		LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.ll_content);
		RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) layout.getLayoutParams();
		params2.width = computeItemWidth();
		params2.height = RelativeLayout.LayoutParams.MATCH_PARENT;
		layout.setLayoutParams(params2);

		final FocusItem item = items.get(position);
		holder.nameView.setText(item.name);
		holder.descView.setText(item.desc);
		setTextColorSafe(holder.descView, item.subtitlecolor);
		
		// The last cell hides its divider and all others show it, which also resets recycled
		// cells.
		if(position == (items.size() - 1))
			holder.dividerView.setVisibility(View.GONE);
		else
			holder.dividerView.setVisibility(View.VISIBLE);
		
		convertView.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
			}
		});
		return convertView;
	}

	/**
	 * Swaps the list without notifying; nothing redraws until notifyDataSetChanged is called.
	 */
	public void setData(ArrayList<FocusItem> items){
		this.items =items;
	}

	class ViewHolder2{
		TextView nameView;
		TextView descView;
		TextView dividerView;
	}
}
