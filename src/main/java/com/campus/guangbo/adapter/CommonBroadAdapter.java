/*
 * Binds a list of TaskItem objects to rows of the campus_task_item layout. getView reuses recycled
 * rows through a TaskViewHolder stored as the view tag. It fills in the name and publisher text
 * and picks a type icon through setTaskTypeIcon. It also gives the detail icon a fixed size and a
 * TaskButtonClickListener built from this adapter and the row's task. The list is held by
 * reference, so setData swaps it, but rows only change when the widget asks for views again.
 */
package com.campus.guangbo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.campus.conmon.TaskItem;
import com.mx.garrano.R;

import java.util.ArrayList;

/**
 * 主页普通任务列表适配器
 * 
 */
public class CommonBroadAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The list is not copied; getCount and getView read it directly, so a null list makes getCount
	 * throw.
	 */
	private ArrayList<TaskItem> items;

	public CommonBroadAdapter(Context context, ArrayList<TaskItem> items) {
		this.context = context;
		this.items = items;
	}

	public void setData(ArrayList<TaskItem> items) {
		this.items = items;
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
		// The row id is just the position, so ids do not stay with an item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		TaskViewHolder holder;
		if (convertView == null) {
			holder = new TaskViewHolder();
			// The row is inflated with no parent; the lookups below run once per new row and are
			// then cached through setTag.
			convertView = View.inflate(context, R.layout.campus_task_item, null);
			// 任务类型图标
			holder.typeImage = (ImageView) convertView
					.findViewById(R.id.task_img);
			// 任务详情图标
			holder.stateImage = (ImageView) convertView
					.findViewById(R.id.next_task_state);
			// 任务名称
			holder.nameText = (TextView) convertView
					.findViewById(R.id.task_name);
			// 任务发布者
			holder.publisherText = (TextView) convertView
					.findViewById(R.id.task_pub);
			convertView.setTag(holder);
		} else {
			holder = (TaskViewHolder) convertView.getTag();
		}

		TaskItem task = items.get(position);
		try {
			// 设置类型图标
			setTaskTypeIcon(Integer.valueOf(task.mTasktype), holder.typeImage);
		} catch (Exception e) {
			// A null or non-numeric type makes Integer.valueOf throw, so the shared item's type is
			// overwritten with "0". Later binds of that item then parse cleanly and show the
			// fallback icon.
			task.mTasktype = "0";
			setTaskTypeIcon(0, holder.typeImage);
		}

		holder.nameText.setText(task.mTaskname);
		holder.publisherText.setText(task.mPublicername);
		holder.stateImage.setImageResource(R.drawable.broad_more);
		// 设置详情图标的宽高
		ViewGroup.LayoutParams layoutParams = holder.stateImage
				.getLayoutParams();
		// These sizes are in pixels and are set again on every bind.
		layoutParams.width = 80;
		layoutParams.height = 80;
		holder.stateImage.setLayoutParams(layoutParams);

		// 点击查看详情
		holder.stateImage.setOnClickListener(new TaskButtonClickListener(this,
				task));

		return convertView;
	}

	/**
	 * 根据不同任务设置不同的图标
	 */
	private void setTaskTypeIcon(int type, ImageView tasImageView) {
		// Types 1 to 5 each map to their own drawable; any other value, including the 0 from the
		// fallback, shows the same icon as type 5.
		switch (type) {
		case 1:
			tasImageView.setImageResource(R.drawable.campus_task_type_11);
			break;
		case 2:
			tasImageView.setImageResource(R.drawable.campus_task_type_22);
			break;
		case 3:
			tasImageView.setImageResource(R.drawable.campus_task_type_33);
			break;
		case 4:
			tasImageView.setImageResource(R.drawable.campus_task_type_44);
			break;
		case 5:
			tasImageView.setImageResource(R.drawable.campus_task_type_55);
			break;
		default:
			// 默认图标
			tasImageView.setImageResource(R.drawable.campus_task_type_55);
			break;
		}
	}

	class TaskViewHolder {
		ImageView typeImage;// 任务类型图标
		ImageView stateImage;// 任务详情图标
		TextView nameText;// 任务名字
		TextView publisherText;// 发布者
	}
}
