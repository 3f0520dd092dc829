/*
 * Binds upcoming broadcast TaskItems to broad_home_task_item rows with a description, title, start
 * time, a play-control button and a cancel button. The task's mExecstatus decides the title color
 * and the code carried by the play-control button. Status "20" gives code "H" with the pause icon;
 * "21" gives "P" and any other value gives "S", both with the play icon. getView passes that code
 * and the task to a PlayToggleClickListener, and the task to a CancelClickListener; each listener
 * also holds this adapter.
 */
package com.campus.guangbo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.campus.conmon.TaskItem;
import com.mx.garrano.R;

import java.util.ArrayList;

public class HomeSoonTaskAdapter extends BaseAdapter {

	private Context context;

	/**
	 * This empty list is replaced by the constructor argument.
	 */
	private ArrayList<TaskItem> items = new ArrayList<TaskItem>();

	public HomeSoonTaskAdapter(Context context, ArrayList<TaskItem> items) {
		this.context = context;
		this.items = items;
	}

	/**
	 * Only the list reference is replaced; callers must refresh the widget themselves.
	 */
	public void setData(ArrayList<TaskItem> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public TaskItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View
					.inflate(context, R.layout.broad_home_task_item, null);
			holder.desText = (TextView) convertView.findViewById(R.id.tv_des);
			holder.titleText = (TextView) convertView
					.findViewById(R.id.tv_tasktitle);
			holder.startTimeText = (TextView) convertView
					.findViewById(R.id.tv_tasktime);
			holder.exeText = (TextView) convertView.findViewById(R.id.tv_exe);
			holder.cancelText = (TextView) convertView
					.findViewById(R.id.tv_cancel);
			holder.exeIcon = (ImageView) convertView.findViewById(R.id.iv_exe);
			holder.cancelIcon = (ImageView) convertView
					.findViewById(R.id.iv_cancel);
			holder.exeLayout = (RelativeLayout) convertView
					.findViewById(R.id.rl_exe);
			holder.cancelLayout = (RelativeLayout) convertView
					.findViewById(R.id.rl_cancel);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final TaskItem task = items.get(position);

		holder.desText.setText(task.titleDes);
		holder.titleText.setText(task.mTaskname);
		holder.startTimeText.setText(task.mPstarttime);

		// 字体颜色
		String status = task.mExecstatus;
		// The first row is always highlighted; later rows are highlighted only when their status
		// is "20". Example: a status "21" task at position 0 still gets the highlight color, but
		// at position 3 it is black.
		if (position == 0) {
			// 字体High显示
			holder.titleText.setTextColor(Color.parseColor("#fff98a14"));
		} else if ("20".equals(status)) {
			// 状态为20时同样高亮
			holder.titleText.setTextColor(Color.parseColor("#fff98a14"));
		} else {
			// 其余为黑色
			holder.titleText.setTextColor(Color.BLACK);
		}

		final String exeType;
		// The status is compared with "20".equals, so a null status falls to the last branch and
		// yields "S".
		if ("20".equals(status)) {
			exeType = "H";
			holder.exeText.setText("\u6682\u505c\u64ad\u62a5");
			holder.exeIcon.setImageResource(R.drawable.broad_home_pause);
		} else if ("21".equals(status)) {
			exeType = "P";
			holder.exeText.setText("\u6062\u590d\u64ad\u62a5");
			holder.exeIcon.setImageResource(R.drawable.broad_home_paly);
		} else {
			exeType = "S";
			holder.exeText.setText("\u7acb\u5373\u64ad\u62a5");
			holder.exeIcon.setImageResource(R.drawable.broad_home_paly);
		}

		// 执行，暂停，恢复
		holder.exeLayout.setOnClickListener(new PlayToggleClickListener(this,
				exeType, task));

		// 取消
		holder.cancelLayout
				.setOnClickListener(new CancelClickListener(this, task));

		return convertView;
	}

	/**
	 * Caches a row's child views so findViewById runs only when the row is first inflated.
	 */
	public class ViewHolder {
		TextView desText;
		TextView titleText;
		TextView startTimeText;
		TextView exeText;
		TextView cancelText;
		ImageView exeIcon;
		ImageView cancelIcon;
		RelativeLayout exeLayout;
		RelativeLayout cancelLayout;
	}
}
