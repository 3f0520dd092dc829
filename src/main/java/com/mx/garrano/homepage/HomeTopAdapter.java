/*
 * Lays out a horizontal strip of focus entries, each cell showing a name and a description in the
 * item's color, with a divider after every cell except the last. getView sets each cell's width
 * from computeItemWidth. That width splits the screen evenly among fewer than four items and gives
 * each cell a third of the screen otherwise.
 */
package com.mx.garrano.homepage;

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

public class HomeTopAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<FocusItem> items = new ArrayList<FocusItem>();

	public HomeTopAdapter(Context context, ArrayList<FocusItem> items) {
		this.context = context;
		this.items = items;
	}
	
	public void setData(ArrayList<FocusItem> items){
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
		HomeTopViewHolder holder = null;
		if (convertView == null) {
			holder = new HomeTopViewHolder();
			convertView = View.inflate(context, R.layout.home_top_item, null);
			
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.descView = (TextView) convertView.findViewById(R.id.tv_des);
			holder.dividerView = (TextView) convertView.findViewById(R.id.tv_divider);
			
			convertView.setTag(holder);
		} else {
			holder = (HomeTopViewHolder) convertView.getTag();
		}
		
		LinearLayout linearLayout = (LinearLayout) convertView.findViewById(R.id.ll_content);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) linearLayout.getLayoutParams();
		
		// The width is recomputed on every bind because setData can change the item count.
		params.width = computeItemWidth();
		params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
		
		linearLayout.setLayoutParams(params);
		
		FocusItem item = items.get(position);
		
		holder.nameView.setText(item.name);
		holder.descView.setText(item.desc);
		
		setDescColor(holder.descView, item.subtitlecolor);
		
		// Both branches set visibility because a recycled view may come from any position.
		if (position == items.size() - 1){
			holder.dividerView.setVisibility(View.GONE);
		}else{
			holder.dividerView.setVisibility(View.VISIBLE);
		}
		
		convertView.setOnClickListener(new HomeTopItemClickListener(this));
		return convertView;
	}
	
	class HomeTopViewHolder {
		TextView nameView;
		TextView descView;
		TextView dividerView;
	}
	
	private void setDescColor(TextView descView, String desccolor){
		try {
			// Color.parseColor throws for a null or unparsable string, so such colors fall back to
			// white.
			descView.setTextColor(Color.parseColor(desccolor));
		} catch (Exception e) {
			descView.setTextColor(Color.parseColor("#ffffff"));
		}
	}
	
	private int computeItemWidth(){
		int width = 0;
		// A stored width of zero or less falls back to the display metrics width.
		int screenWidth = PreferencesUtils.getSharePreInt(context, "SCREEN_WIDTH");
  	
		if(screenWidth > 0){
			width = screenWidth;
		}else{
			width = context.getResources().getDisplayMetrics().widthPixels;
		}
		
		int realWidth;
		// Example on a 1080 px screen: two items get 540 px each, and five items get 360 px each
		// so three fit on screen.
		if(items.size() < 4){
			realWidth = (int) (width * 1.0 / items.size());
		}else{
			realWidth = (int) (width * 1.0 / 3);
		}
		return realWidth;
	}

}
