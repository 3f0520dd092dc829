/*
 * Shows each pie-chart entry as a status tile, labelled with its name and value, in a strip below
 * the hazard list. All tiles get one width, derived from the screen width and the entry count, and
 * tapping a tile opens DangerListActivity with that tile's one-based position and the school code
 * read from the hosting activity's intent.
 */
package com.campus.danger.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.campus.danger.DangerListActivity;
import com.mx.garrano.R;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.view.hollowpiechart.PieDataEntity;

import java.util.ArrayList;

/**
 * 展示隐患列表底部的数字统计部分的Adapter
 */
public class DangerBottomTipAdapter extends BaseAdapter {
	class TipViewHolder {
		LinearLayout layout;// 容器

		TextView description;// 描述文字

		ImageView typeIcon;// 图标
	}

	private Context context;

	/**
	 * The constructor replaces this empty list with the caller's list itself, so entries the
	 * caller later adds appear once the adapter is notified.
	 */
	private ArrayList<PieDataEntity> items = new ArrayList<PieDataEntity>();

	public DangerBottomTipAdapter(Context context,
			ArrayList<PieDataEntity> items) {
		this.context = context;
		this.items = items;
	}
	
	/**
	 * 获取每个子项的宽度
	 */
	private int getItemWidth() {
		// The stored SCREEN_WIDTH preference is used first, and the display metrics only when it
		// is zero or below. Up to three entries split the width evenly, and four or more each get
		// a third; with width 1080, two entries get 540 each and five get 360 each.
		int width = 0;
		width = PreferencesUtils.getSharePreInt(context, "SCREEN_WIDTH");
		if (width <= 0) /// 如果从 SharePreference获取失败，就从系统中获取
		{
			width = context.getResources().getDisplayMetrics().widthPixels;
		}
		if (items.size() < 4) {
			width = (int) (width * 1.0 / items.size());
		} else {
			width = (int) (width * 1.0 / 3.0);
		}
		return width;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		TipViewHolder holder = null;
		if (convertView == null) {
			holder = new TipViewHolder();
			convertView = View.inflate(context, R.layout.danger_count_bottom,
					null);
			holder.description = (TextView) convertView
					.findViewById(R.id.tv_des);
			holder.typeIcon = (ImageView) convertView
					.findViewById(R.id.iv_type);
			holder.layout = (LinearLayout) convertView
					.findViewById(R.id.ll_tip);
			convertView.setTag(holder);
		} else {
			holder = (TipViewHolder) convertView.getTag();
		}
		// This cast holds only while ll_tip's parent in danger_count_bottom is a LinearLayout; the
		// width is recomputed on each bind from the current entry count.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.layout
				.getLayoutParams();
		layoutParams.width = getItemWidth();
		layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;

		holder.layout.setLayoutParams(layoutParams);

		PieDataEntity element = items.get(position);
		holder.description
				.setText(element.getName() + "(" + element.getValue() + ")");
		
		String strName = element.getName();
		// Icons are chosen by exact match on three status names; any other name leaves the icon as
		// it was.
		if ("待处理".equals(strName)) {
			holder.typeIcon.setImageResource(R.drawable.ic_emergency_orange);
		} else if ("处理中".equals(strName)) {
			holder.typeIcon.setImageResource(R.drawable.ic_emergency_yellow);
		} else if ("已处理".equals(strName)) {
			holder.typeIcon.setImageResource(R.drawable.ic_emergency_green);
		}
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.setClass(context, DangerListActivity.class);
				intent.putExtra("school", context.getResources().getString(R.string.info));
				intent.putExtra("from", "dangerState");
				// The extra is one-based, so the first tile sends 1.
				intent.putExtra("position", position + 1);
				// The context must be an Activity, or this cast throws ClassCastException when a
				// tile is tapped.
				intent.putExtra("schoolCode", ((Activity)context).getIntent().getStringExtra("schoolCode"));
				context.startActivity(intent);
			}
		});
		return convertView;
	}

}
