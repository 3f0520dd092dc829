/*
 * Shows a row of execution-time strings, one cell each, with one cell marked as selected. getView
 * hides the left text on the first cell and the right text on the last. The cell at selectPosition
 * gets the bg_times background with white text, and the others get black on white. Each time cell
 * gets a TimeItemClickListener holding this adapter and its position.
 */
package com.campus.guangbo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mx.garrano.R;

import java.util.ArrayList;

/**
 * 应急播报:执行时间适配器
 */
public class ExeTimeAdapter extends BaseAdapter {
	private Context context;

	private ArrayList<String> times;

	/**
	 * Index of the highlighted cell; it starts at 0, so the first time is marked until it is
	 * changed.
	 */
	int selectPosition = 0;

	public ExeTimeAdapter(Context context, ArrayList<String> times) {
		this.context = context;
		this.times = times;
	}

	/**
	 * This only stores the index; the highlight moves when rows are bound again, for example after
	 * notifyDataSetChanged.
	 */
	public void setSelectPosition(int selectPosition) {
		this.selectPosition = selectPosition;
	}

	public int getSelectPosition() {
		return selectPosition;
	}

	@Override
	public int getCount() {
		return times.size();
	}

	@Override
	public Object getItem(int position) {
		return times.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TimeViewHolder holder;
		if (convertView == null) {
			holder = new TimeViewHolder();
			convertView = View.inflate(context, R.layout.broad_exetime_item,
					null);
			holder.leftText = (TextView) convertView.findViewById(R.id.tv_left);
			holder.timeText = (TextView) convertView
					.findViewById(R.id.tv_exetime);
			holder.rightText = (TextView) convertView
					.findViewById(R.id.tv_right);
			convertView.setTag(holder);
		} else {
			holder = (TimeViewHolder) convertView.getTag();
		}

		final String time = times.get(position);
		// Example with three times: position 0 hides the left text, 1 shows both, 2 hides the
		// right text. With a single time the first branch wins, so its right text stays visible.
		if (position == 0) {
			holder.leftText.setVisibility(View.GONE);
			holder.rightText.setVisibility(View.VISIBLE);
		} else if (position == times.size() - 1) {
			holder.leftText.setVisibility(View.VISIBLE);
			holder.rightText.setVisibility(View.GONE);
		} else {
			holder.leftText.setVisibility(View.VISIBLE);
			holder.rightText.setVisibility(View.VISIBLE);
		}
		holder.timeText.setText(time);
		// Both branches set the text color and the background, so a recycled cell never keeps an
		// earlier highlight.
		if (position == selectPosition) {
			holder.timeText.setTextColor(Color.WHITE);
			holder.timeText.setBackgroundResource(R.drawable.bg_times);
		} else {
			holder.timeText.setTextColor(Color.BLACK);
			holder.timeText.setBackgroundColor(Color.WHITE);
		}
		holder.timeText.setOnClickListener(new TimeItemClickListener(this,
				position));

		return convertView;
	}

	class TimeViewHolder {
		TextView leftText;
		TextView timeText;
		TextView rightText;
	}
}
