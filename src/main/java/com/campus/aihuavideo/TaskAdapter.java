/*
 * List adapter that shows each EarlyWarnTask's content and, optionally, an action button. The
 * button reads "进入" for task type "3" and "启动" for any other type. A click passes the task's
 * title, id, type and URL to the registered listener.
 */
package com.campus.aihuavideo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mx.garrano.R;
import com.mx.garrano.model.EarlyWarnTask;

import java.util.List;

public class TaskAdapter extends BaseAdapter {
	private Context context;
	private List<EarlyWarnTask> tasks;
	private boolean showExecTask = false;
	private OnClick2ExecTaskListener listener;

	public TaskAdapter(Context context, List<EarlyWarnTask> tasks) {
		super();
		this.context = context;
		this.tasks = tasks;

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
		TaskViewHolder holder;
		if (convertView == null) {
			holder = new TaskViewHolder();
			convertView = View.inflate(context, R.layout.list_warntask_item,
					null);
			holder.taskDesView = (TextView) convertView
					.findViewById(R.id.tv_taskdes);
			holder.execButton = (TextView) convertView
					.findViewById(R.id.tv_exec_task);
			convertView.setTag(holder);
		} else {
			holder = (TaskViewHolder) convertView.getTag();
		}
		final EarlyWarnTask task = tasks.get(position);
		holder.taskDesView.setText(task.getTaskContent());
		// Visibility, label and click handler are set only while showExecTask is on.
		if (showExecTask) {
			holder.execButton.setVisibility(View.VISIBLE);
			if ("3".equals(task.getTaskType())) {
				holder.execButton.setText("进入");
			} else {
				holder.execButton.setText("启动");
			}
			// A new handler is made on every bind and captures this row's task, so a recycled view
			// always reports the task it currently shows.
			holder.execButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// With no listener registered, clicks do nothing.
					if (listener!=null) {
						listener.onclick2ExecTask(task.getTaskTitle(),task.getTaskId(),task.getTaskType(),task.getTaskUrl());
					}
				}
			});
		}
		return convertView;
	}

	public void setOnClick2ExecTaskListener(
			OnClick2ExecTaskListener listener) {
		this.listener = listener;
	}

	/**
	 * Does not refresh the list; call notifyDataSetChanged so already visible rows change.
	 */
	public void setShowExecTask(boolean showExecTask) {
		this.showExecTask = showExecTask;
	}

	private class TaskViewHolder {
		public TextView taskDesView, execButton;
	}
	public interface OnClick2ExecTaskListener {
		public void onclick2ExecTask(String title,String id,String type,String url);
	}
}
