/*
 * Shows broadcast tasks as rows, each with an icon for the task's resource type, the task name and
 * a divider. Tapping the trailing "more" icon posts an IBroadTaskEvent on the default EventBus, so
 * the list never handles the action itself.
 */
package com.campus.broadcast.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.campus.broadcast.interceptor.IBroadTaskEvent;
import com.campus.conmon.TaskItem;
import com.mx.garrano.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class CommonBroadAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<TaskItem> tasks;
	
	public CommonBroadAdapter(Context context,ArrayList<TaskItem> tasks){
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
	public View getView(final int position, View convertview, ViewGroup parent) {
		TaskViewHolder holder = null;
		if (convertview == null) {
			holder = new TaskViewHolder();
			convertview = View.inflate(context, R.layout.common_task_item, null);
			holder.typeIcon = (ImageView) convertview
					.findViewById(R.id.task_img);
			holder.stateIcon = (ImageView) convertview
					.findViewById(R.id.next_task_state);
			holder.nameView = (TextView) convertview
					.findViewById(R.id.task_name);
			convertview.setTag(holder);
		} else {
			holder = (TaskViewHolder) convertview.getTag();
		}
		final TaskItem taskItem = tasks.get(position);
		try {
			// A non-numeric or null mRestype is rewritten to "0" on the task itself and drawn with
			// the text icon.
			setTypeIcon(Integer.valueOf(taskItem.mRestype), holder.typeIcon);
		}catch(Exception e){
			taskItem.mRestype = "0";
			setTypeIcon(0, holder.typeIcon);
		}
		holder.nameView.setText(taskItem.mTaskname);
		// The last row hides its divider; the else branch restores it on recycled views.
		if(position == (tasks.size()-1)){
			 convertview.findViewById(R.id.task_line).setVisibility(View.GONE);
		}else{
			 convertview.findViewById(R.id.task_line).setVisibility(View.VISIBLE);
		}
		holder.stateIcon.setImageResource(R.drawable.btn_table_more);

		holder.stateIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Posts the tapped task with the showcontrol status and the value 1; subscribers
				// decide what to show.
				EventBus.getDefault().post(new IBroadTaskEvent(taskItem,IBroadTaskEvent.Status.showcontrol, 1));
			}
		});

		return convertview;
	}
	
	// 0 文本，1 语音，2 FM，3 与语音同图标
	private void setTypeIcon(int typeIcon,ImageView view){
		switch(typeIcon){
		case 0:
			view.setImageResource(R.drawable.ic_table_inform);
			break;
		case 1:
			view.setImageResource(R.drawable.ic_table_music);
			break;
		case 2:
			view.setImageResource(R.drawable.ic_table_fm);
			break;
		case 3:
			view.setImageResource(R.drawable.ic_table_music);
			break;
		default:
			view.setImageResource(R.drawable.ic_table_type);
			break;
		}
	}

	class TaskViewHolder {
		ImageView typeIcon;
		ImageView stateIcon;
		TextView nameView;
	}

	public void setData(ArrayList<TaskItem> list) {
		// Replaces the list without redrawing; the caller must call notifyDataSetChanged.
		this.tasks = list;
	}
}
