/*
 * Lays out hazard-count tiles, one per Toplist entry, each showing a count, a type name and an
 * icon. Every tile's width is an equal share of the screen width. getView sets that width on both
 * the number text and the cell, and loads the icon with a shared placeholder. A tap opens
 * DangerListActivity for that entry's code and passes on schoolCode from the hosting screen's
 * intent, so the context must be an Activity.
 */
package com.campus.danger.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.campus.danger.DangerListActivity;
import com.campus.danger.bean.DangerCountBean;
import com.mx.garrano.R;
import com.mx.garrano.utils.PlatFormUtils;
import com.mx.garrano.utils.PreferencesUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class DangerTipAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<DangerCountBean.Toplist> toplists = new ArrayList<DangerCountBean.Toplist>();

	private DisplayImageOptions displayOptions;

	public DangerTipAdapter(Context context,ArrayList<DangerCountBean.Toplist> list) {
		this.context = context;
		this.toplists = list;
		// This drawable is shown while loading, for an empty URI and on failure. EXACTLY scales
		// the bitmap to the target view's size.
		Drawable d = PlatFormUtils.getBussinessDrawable(R.drawable.campus_default);
		this.displayOptions  = new DisplayImageOptions.Builder()
		.imageScaleType(ImageScaleType.EXACTLY)
		.showImageOnLoading(d).showImageForEmptyUri(d)
		.showImageOnFail(d).cacheInMemory(true).cacheOnDisc(true).build();
	}
	
	/**
	 * Reads the cached SCREEN_WIDTH preference and falls back to the display metrics when that
	 * value is zero or negative. One to three entries split the width evenly. An empty list or
	 * four or more entries use a third. For example, 1080 px with 2 entries gives 540, and with 5
	 * entries gives 360.
	 */
	private int getItemWidth(){
		//宽度最多允许 items.size()三等分
		int screenWidth = PreferencesUtils.getSharePreInt(context, "SCREEN_WIDTH");
		if (screenWidth <= 0) {
			screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		}
		int width=0;
		if(toplists.size()>0&&toplists.size()<4){
			width = (int) (screenWidth*1.0/toplists.size());
		}else{
			width = (int) (screenWidth*1.0/3);
		}
		return width;
	}
	@Override
	public int getCount() {
		return toplists.size();
	}

	@Override
	public Object getItem(int position) {
		return toplists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	class  ViewHolder2 {
		LinearLayout tipLayout;
		TextView numText;
		TextView descText;
		ImageView typeIcon;
	}

	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		ViewHolder2 holder2;
		if (v == null) {
			holder2 = new ViewHolder2();
			v = View.inflate(context, R.layout.list_danger_count_tip_item, null);
			holder2.numText = (TextView) v.findViewById(R.id.tv_num);
			holder2.descText = (TextView) v.findViewById(R.id.tv_des);
			holder2.typeIcon = (ImageView) v.findViewById(R.id.iv_type);
			holder2.tipLayout = (LinearLayout) v.findViewById(R.id.ll_tip);
			v.setTag(holder2);
		} else {
			holder2 = (ViewHolder2) v.getTag();
		}

		// The cast needs numText's parent in the layout to be a LinearLayout.
		LinearLayout.LayoutParams ps = (LinearLayout.LayoutParams) holder2.numText.getLayoutParams();
		ps.width = getItemWidth();
		ps.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		holder2.numText.setLayoutParams(ps);

		DangerCountBean.Toplist toplist = toplists.get(position);

		// Appending "" makes a String, so the text overload of setText runs rather than the one
		// that takes a resource id.
		holder2.numText.setText(toplist.getNum()+"");//隐患个数
		holder2.descText.setText(toplist.getName());//隐患类型名称
		ImageLoader.getInstance().displayImage(toplist.getIcon(), holder2.typeIcon, displayOptions);
		
		// The cell gets the same computed width and a fixed 80 dp height, turned into pixels.
		// AbsListView params are used because the cell's parent is an adapter view.
		v.setLayoutParams(new AbsListView.LayoutParams(getItemWidth(), PreferencesUtils.dip2px(context, 80.0f)));
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, DangerListActivity.class);
				// The cast throws if the adapter was built with a non-Activity context. schoolCode
				// is null when the hosting intent has none.
				intent.putExtra("schoolCode",((Activity)context).getIntent().getStringExtra("schoolCode"));
				intent.putExtra("from","dangerLevel");
				intent.putExtra("title",toplists.get(position).getName());
				// "risktype" carries the entry's code, and "from" marks the list as opened from
				// the hazard-level tiles.
				intent.putExtra("risktype",toplists.get(position).getCode());
				context.startActivity(intent);
			}
		});
		
		return v;
	}
}
