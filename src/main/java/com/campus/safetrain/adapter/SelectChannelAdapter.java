/*
 * Feeds a list of live channels into a list view, one text row per channel, tinting the row at the
 * selected index blue and every other row in the message colour. Rows reuse recycled views through
 * a holder kept in each view's tag. setIndex only records the index, so rows pick up a new
 * selection the next time the list rebinds them.
 */
package com.campus.safetrain.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.campus.safetrain.model.LiveChannel;
import com.mx.garrano.R;

import java.util.ArrayList;

public class SelectChannelAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<LiveChannel> channels = new ArrayList<LiveChannel>();
	/**
	 * Starts at 0, so the first channel is highlighted until setIndex is called; an index outside
	 * the list highlights no row.
	 */
	private int selectedIndex = 0;

	public SelectChannelAdapter(Context context,
			ArrayList<LiveChannel> channels) {
		super();
		this.context = context;
		// Keeps the caller's list by reference, so later changes to it appear once the list
		// redraws.
		this.channels = channels;
	}

	@Override
	public int getCount() {
		return channels.size();
	}

	@Override
	public LiveChannel getItem(int position) {
		return channels.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it shifts whenever the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SelectChannelViewHolder viewHolder;
		// A row is inflated and its TextView looked up only the first time; recycled rows reuse
		// the holder from their tag.
		if (convertView == null) {
			viewHolder = new SelectChannelViewHolder();
			convertView = View.inflate(context,
					R.layout.list_selectchannel_item, null);
			viewHolder.nameView = (TextView) convertView
					.findViewById(R.id.tv_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (SelectChannelViewHolder) convertView.getTag();
		}
		LiveChannel channel = getItem(position);
		viewHolder.nameView.setText(channel.getName());
		// Both branches set a colour because a recycled row still carries the colour of whatever
		// channel it showed before.
		if (selectedIndex == position) {
			viewHolder.nameView.setTextColor(context.getResources().getColor(
					R.color.color_blue));
		} else {
			viewHolder.nameView.setTextColor(context.getResources().getColor(
					R.color.color_message));
		}
		return convertView;
	}

	public void setIndex(int index) {
		selectedIndex = index;
	}

	class SelectChannelViewHolder {
		public TextView nameView;
	}
}
