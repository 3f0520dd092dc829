/*
 * Shows camera groups in an expandable list. Each CamerExpandData is a group labelled with
 * getVideodevcicename(), and its getCameraList() entries are children labelled with getName().
 * Rows are inflated once and cache their views in holder tags, and group rows also swap the expand
 * icon to match their state. Ids are plain positions. Binding errors are swallowed, so such a row
 * is left as inflated or as it was last bound.
 */
package com.campus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.campus.conmon.CamerExpandData;
import com.campus.conmon.CameraData;
import com.mx.garrano.R;

import java.util.ArrayList;

public class CameraExpandAdapter extends BaseExpandableListAdapter {
	private Context context;
	private ArrayList<CamerExpandData> groupList;
	private LayoutInflater inflater;

	public CameraExpandAdapter(Context context,
			ArrayList<CamerExpandData> groupList) {
		this.context = context;
		this.groupList = groupList;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groupList.get(groupPosition).getCameraList().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder childHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.campus_camera_item, null);
			childHolder = new ChildViewHolder();
			childHolder.nameView = (TextView) convertView
					.findViewById(R.id.task_name);
			convertView.setTag(childHolder);
		} else {
			childHolder = (ChildViewHolder) convertView.getTag();
		}
		try {
			CameraData dto = groupList.get(groupPosition)
					.getCameraList().get(childPosition);
			childHolder.nameView.setText(dto.getName());

		} catch (Exception e) {
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Positions past the end report 0 children instead of throwing.
		if (groupPosition >= groupList.size()) {
			return 0;
		} else {
			// The count follows the group's camera list, which getChild and getChildView index by
			// the same child position.
			return groupList.get(groupPosition).getCameraList().size();
		}
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groupList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder groupHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.campus_camera_group, null);
			groupHolder = new GroupViewHolder();
			groupHolder.imageView = (ImageView) convertView
					.findViewById(R.id.extern_img);
			groupHolder.nameView = (TextView) convertView
					.findViewById(R.id.schel_name);
			convertView.setTag(groupHolder);
		} else {
			groupHolder = (GroupViewHolder) convertView.getTag();
		}
		try {
			// The open and closed icons follow the expanded flag passed in on each bind.
			if (isExpanded) {
				groupHolder.imageView.setImageResource(R.drawable.open_expand);
			} else {
				groupHolder.imageView
						.setImageResource(R.drawable.close_expand);
			}

			CamerExpandData dto = groupList.get(groupPosition);
			groupHolder.nameView.setText(dto.getVideodevcicename());
		} catch (Exception e) {
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are positions, so they stay stable only while groupList and its camera lists keep
		// their order.
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private class ChildViewHolder {
		private TextView nameView;
	}

	private class GroupViewHolder {
		private TextView nameView;
		private ImageView imageView;
	}
}
