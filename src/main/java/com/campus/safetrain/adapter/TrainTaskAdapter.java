/*
 * Lays out training tasks as a vertical timeline. Each row shows a status dot and a control icon
 * chosen from the task's flag, a title, an optional receipt count, a type icon, an optional
 * description, and connector lines above and below. Tapping the control icon posts an
 * ISafeTrainTaskEvent on the default EventBus when userType is "1". Tapping the row opens
 * WebviewActivity with the receipt URL. Whether the control icon appears depends on both the
 * userType given to the constructor and the stopped flag set by setTranStoped.
 */
package com.campus.safetrain.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.campus.activity.WebviewActivity;
import com.campus.conmon.SafeTrainTaskStruct;
import com.mx.garrano.Interceptor.ISafeTrainTaskEvent;
import com.mx.garrano.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class TrainTaskAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<SafeTrainTaskStruct> tasks = new ArrayList<SafeTrainTaskStruct>();
	/**
	 * Compared against "1" and "2". Any other value leaves the control icon visible, but clicking
	 * it posts nothing.
	 */
	private String userType = "2";
	/**
	 * Once true, the control icon is removed from every row the next time that row is bound.
	 */
	private boolean stopped = false;

	public TrainTaskAdapter(Context context,
			ArrayList<SafeTrainTaskStruct> tasks, String userType) {
		super();
		this.context = context;
		this.tasks = tasks;
		this.userType = userType;
	}

	@Override
	public int getCount() {
		return tasks.size();
	}

	@Override
	public Object getItem(int position) {
		return tasks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TrainTaskViewHolder viewHolder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.list_traintask_item,
					null);
			viewHolder = new TrainTaskViewHolder();
			viewHolder.dotView = (ImageView) convertView
					.findViewById(R.id.iv_dot);
			viewHolder.typeView = (ImageView) convertView
					.findViewById(R.id.iv_tasktype);
			viewHolder.stateView = (ImageView) convertView
					.findViewById(R.id.iv_taskstate);
			viewHolder.titleView = (TextView) convertView
					.findViewById(R.id.tv_tasktitle);
			viewHolder.infoView = (TextView) convertView
					.findViewById(R.id.tv_taskinfo);
			viewHolder.descView = (TextView) convertView
					.findViewById(R.id.tv_taskdes);
			viewHolder.lineUpView = convertView.findViewById(R.id.v_line_up);
			viewHolder.lineDownView = convertView
					.findViewById(R.id.v_line_down);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (TrainTaskViewHolder) convertView.getTag();
		}

		final SafeTrainTaskStruct task = tasks.get(position);
		String state = task.getYagcFlag();
		// Flag "2" gives an orange dot with a pause icon, and "4" gives a green dot with a reply
		// icon. Any other flag, including null, falls to a gray dot with a play icon.
		if ("2".equals(state)) {
			viewHolder.dotView.setImageResource(R.drawable.emergency_ic_dot_orange);
			viewHolder.stateView.setImageResource(R.drawable.emergency_ic_pause);
			viewHolder.stateView.setVisibility(View.VISIBLE);
		} else if ("4".equals(state)) {
			viewHolder.dotView.setImageResource(R.drawable.emergency_ic_dot_green);
			viewHolder.stateView.setImageResource(R.drawable.emergency_ic_reply);
			viewHolder.stateView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.dotView.setImageResource(R.drawable.emergency_ic_dot_gray);
			viewHolder.stateView.setImageResource(R.drawable.emergency_ic_play);
			if ("2".equals(userType)) {
				viewHolder.stateView.setVisibility(View.INVISIBLE);
			} else {
				viewHolder.stateView.setVisibility(View.VISIBLE);
			}
		}
		// Runs after the flag branches, so it overrides whatever visibility they chose. GONE also
		// frees the icon's layout space, which INVISIBLE would keep.
		if (stopped || "2".equals(userType)) {
			viewHolder.stateView.setVisibility(View.GONE);
		}

		viewHolder.titleView.setText(task.getYagcTitle());

		String num = task.getYagcReceiptCount();
		// The count is hidden when it is null, empty, or the literal text "null".
		if (num == null || "".equals(num) || "null".equals(num)) {
			viewHolder.infoView.setVisibility(View.GONE);
		} else {
			viewHolder.infoView.setText(num);
			viewHolder.infoView.setVisibility(View.VISIBLE);
		}

		String type = task.getYagcType();
		// Type "1" shows the conversation icon, and every other type, including null, shows the
		// speaker icon.
		if ("1".equals(type)) {
			viewHolder.typeView.setImageResource(R.drawable.conversation);
		} else {
			viewHolder.typeView.setImageResource(R.drawable.speaker);
		}

		// 任务控制事件
		viewHolder.stateView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// userType is read when the click happens, not when the row is bound.
				if ("1".equals(userType)) {
					EventBus.getDefault().post(
							new ISafeTrainTaskEvent(task,
									ISafeTrainTaskEvent.Status.traintaskcontrol));
				}
			}
		});

		// 打开任务回执
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A task with no receipt URL ignores row taps.
				if (task.getYagcReceiptUrl() == null
						|| task.getYagcReceiptUrl().length() == 0) {
					return;
				}
				Intent intent = new Intent(context, WebviewActivity.class);
				intent.putExtra("title", task.getYagcTitle());
				intent.putExtra("url", task.getYagcReceiptUrl());
				context.startActivity(intent);
			}
		});

		// The first row hides its upper connector, the last row hides its lower one, and rows in
		// between show both. For three tasks: position 0 shows only the lower line, position 1
		// shows both, and position 2 shows only the upper line.
		if (position == 0) {
			viewHolder.lineUpView.setVisibility(View.GONE);
			viewHolder.lineDownView.setVisibility(View.VISIBLE);
		} else {
			if (position == tasks.size() - 1) {
				viewHolder.lineUpView.setVisibility(View.VISIBLE);
				viewHolder.lineDownView.setVisibility(View.GONE);
			} else {
				viewHolder.lineUpView.setVisibility(View.VISIBLE);
				viewHolder.lineDownView.setVisibility(View.VISIBLE);
			}
		}
		// TextUtils.isEmpty treats null and "" alike, so either one hides the description.
		if (TextUtils.isEmpty(task.getYagcDesc())) {
			viewHolder.descView.setVisibility(View.GONE);
		} else {
			viewHolder.descView.setText(task.getYagcDesc());
			viewHolder.descView.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	/**
	 * Only stores the flag; rows already on screen keep their icons until the list rebinds them.
	 */
	public void setTranStoped(boolean stoped) {
		stopped = stoped;
	}

	class TrainTaskViewHolder {
		public ImageView dotView;
		public ImageView typeView;
		public ImageView stateView;
		public TextView titleView;
		public TextView infoView;
		public TextView descView;
		public View lineUpView;
		public View lineDownView;
	}
}
