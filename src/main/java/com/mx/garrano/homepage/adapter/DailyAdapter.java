/*
 * Binds a list of focus items. Each row shows a header with the item's name and logo, a coloured
 * title, and up to four description lines taken from the item's semicolon-separated desc text.
 * Tapping a row passes the item's forward value to MenuItemControl.parse2Business.
 */
package com.mx.garrano.homepage.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.campus.conmon.Constants;
import com.mx.garrano.R;
import com.mx.garrano.focus.FocusItem;
import com.mx.garrano.menupower.MenuItemControl;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class DailyAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<FocusItem> items = new ArrayList<FocusItem>();
	
	public DailyAdapter(Context context, ArrayList<FocusItem> items) {
		super();
		this.context = context;
		this.items = items;
	}

	/**
	 * If parseColor throws on the given string, the title falls back to grey #999999.
	 */
	private void setTextColorSafe(TextView view, String color) {
		try {
			view.setTextColor(Color.parseColor(color));
		} catch(Exception e) {
			view.setTextColor(Color.parseColor("#999999"));
		}
	}
	
	/**
	 * Places descriptions by count: one goes in the second slot; two fill slots 1 and 4; three
	 * fill slots 1, 2 and 4; four or more fill all four slots, and anything past the fourth is
	 * dropped. Each branch sets the visibility of all four views, so a recycled row keeps nothing
	 * from its previous item.
	 */
	private void bindDescs(ViewHolder2 holder, String[] items) {
		if(items == null) {
			holder.descLayout.setVisibility(View.GONE);
			return;
		}
		else if(items.length == 0) {
			holder.descLayout.setVisibility(View.GONE);
			return;
		}
		else {
			holder.descLayout.setVisibility(View.VISIBLE);
		}

		if(items.length == 1) {
			holder.desc1View.setVisibility(View.GONE);
			holder.desc3View.setVisibility(View.GONE);
			holder.desc4View.setVisibility(View.GONE);
			holder.desc2View.setText(items[0]);
			holder.desc2View.setVisibility(View.VISIBLE);
		} 
		else if(items.length == 2) {
			holder.desc2View.setVisibility(View.GONE);
			holder.desc3View.setVisibility(View.GONE);
			holder.desc1View.setText(items[0]);
			holder.desc4View.setText(items[1]);
			holder.desc1View.setVisibility(View.VISIBLE);
			holder.desc4View.setVisibility(View.VISIBLE);
		} 
		else if(items.length == 3) {
			holder.desc3View.setVisibility(View.GONE);
			holder.desc1View.setText(items[0]);
			holder.desc2View.setText(items[1]);
			holder.desc4View.setText(items[2]);
			holder.desc1View.setVisibility(View.VISIBLE);
			holder.desc2View.setVisibility(View.VISIBLE);
			holder.desc4View.setVisibility(View.VISIBLE);
		}
		else {
			holder.desc1View.setText(items[0]);
			holder.desc2View.setText(items[1]);
			holder.desc3View.setText(items[2]);
			holder.desc4View.setText(items[3]);
			holder.desc1View.setVisibility(View.VISIBLE);
			holder.desc2View.setVisibility(View.VISIBLE);
			holder.desc3View.setVisibility(View.VISIBLE);
			holder.desc4View.setVisibility(View.VISIBLE);
		}	
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public FocusItem getItem(int position) {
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
			convertView = View.inflate(context, R.layout.homepage_daily_item, null);
			holder.headLayout = (LinearLayout) convertView.findViewById(R.id.ll_head);
			holder.logoView = (ImageView) convertView.findViewById(R.id.iv_head_logo);
			holder.headTitleView = (TextView) convertView.findViewById(R.id.tv_head_title);
			holder.moreView = (ImageView) convertView.findViewById(R.id.iv_head_more);
			holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
			holder.descLayout = (LinearLayout) convertView.findViewById(R.id.ll_desc);
			holder.desc1View = (TextView) convertView.findViewById(R.id.tv_desc1);
			holder.desc2View = (TextView) convertView.findViewById(R.id.tv_desc2);
			holder.desc3View = (TextView) convertView.findViewById(R.id.tv_desc3);
			holder.desc4View = (TextView) convertView.findViewById(R.id.tv_desc4);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder2) convertView.getTag();
		}
		final FocusItem item = getItem(position);
		holder.headTitleView.setText(item.name);
		holder.titleView.setText(item.title);
		setTextColorSafe(holder.titleView, item.titlecolor);

		// The icon value is always appended to Constants.BUSINESS_URL to form the logo URL.
		ImageLoader.getInstance().displayImage(Constants.BUSINESS_URL + item.icon, holder.logoView);
		// String.split drops trailing empty strings, so "a;b;" gives two lines. An empty desc
		// gives one empty string and shows a blank second slot.
		bindDescs(holder, item.desc.split(";"));
		// A new listener is set on each bind, so a recycled row forwards the item it currently
		// shows.
		convertView.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				MenuItemControl control = new MenuItemControl(context);
				control.parse2Business(item.forward);
			}
		});
		
		return convertView;
	}
	
	/**
	 * Holds the row's views after the first inflate, so findViewById runs only when a row view is
	 * created.
	 */
	class ViewHolder2{
		LinearLayout headLayout;
		ImageView logoView;
		TextView  headTitleView;
		ImageView moreView;
		TextView titleView;
		LinearLayout descLayout;
		TextView desc1View;
		TextView desc2View;
		TextView desc3View;
		TextView desc4View;
	}
}
