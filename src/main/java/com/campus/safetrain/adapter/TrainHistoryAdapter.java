/*
 * Binds training history records to list rows. Each row shows the record's title, its start time
 * formatted as yyyy-MM-dd HH:mm, a duration worked out from the end time minus the start time, the
 * executor, and an assessment text. Views are recycled through a holder stored in the row's tag.
 * The adapter only reads the list it is given and never changes it.
 */
package com.campus.safetrain.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.campus.conmon.SafeTrainStruct;
import com.mx.garrano.R;
import com.mx.garrano.utils.Utils;

import java.util.ArrayList;

import org.jivesoftware.smack.util.StringUtils;

public class TrainHistoryAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference from the constructor, so the caller's own list backs every count and row.
	 */
	private ArrayList<SafeTrainStruct> history;

	public TrainHistoryAdapter(Context context,
			ArrayList<SafeTrainStruct> history) {
		super();
		this.context = context;
		this.history = history;
	}

	@Override
	public int getCount() {
		return history.size();
	}

	@Override
	public Object getItem(int position) {
		return history.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TrainHistoryViewHolder viewHolder;
		// Inflation and the five findViewById lookups happen only for a new row; recycled rows get
		// their views back from the tag.
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.list_trainhistory_item, null);
			viewHolder = new TrainHistoryViewHolder();
			viewHolder.titleView = (TextView) convertView
					.findViewById(R.id.tv_traintitle);
			viewHolder.dayView = (TextView) convertView
					.findViewById(R.id.tv_day);
			viewHolder.timeView = (TextView) convertView
					.findViewById(R.id.tv_time);
			viewHolder.executorView = (TextView) convertView
					.findViewById(R.id.tv_executor);
			viewHolder.assessView = (TextView) convertView
					.findViewById(R.id.tv_executor_assess);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (TrainHistoryViewHolder) convertView.getTag();
		}

		SafeTrainStruct safeTrainStruct = history.get(position);

		viewHolder.titleView.setText(safeTrainStruct.getYaTitle());

		String display1 = "时间:"
				+ Utils.formatDate(safeTrainStruct.getExecuteBGdate(),
						"yyyy-MM-dd HH:mm");
		viewHolder.dayView.setText(display1);

		// The duration is end minus start in whatever unit the two getters return. For example, a
		// start of 1000 and an end of 61000 gives 60000, which is passed to formatDate22unit. An
		// end earlier than the start gives a negative value.
		long time = safeTrainStruct.getExecuteEDdate()
				- safeTrainStruct.getExecuteBGdate();

		String display2 = "时长:" + Utils.formatDate22unit(time);
		viewHolder.timeView.setText(display2);

		String display3 = "执行人:" + safeTrainStruct.getExecutor();
		viewHolder.executorView.setText(display3);

		String assess = safeTrainStruct.getYazxPingJiaDesc();
		// Smack's isNullOrEmpty catches both null and "", so a missing assessment is shown as a
		// fixed placeholder instead of "null" or an empty label.
		if (StringUtils.isNullOrEmpty(assess)) {
			assess = "无";
		}
		assess = "评价:" + assess;
		viewHolder.assessView.setText(assess);
		return convertView;
	}

	class TrainHistoryViewHolder {
		public TextView titleView;
		public TextView dayView;
		public TextView timeView;
		public TextView executorView;
		public TextView assessView;
	}
}
