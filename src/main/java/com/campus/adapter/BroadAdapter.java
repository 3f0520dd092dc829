/*
 * Shows tasks as an expandable list, one group per TaskData and one child per entry of its
 * mCTList, with a checkbox on every row. Checkbox state lives only in checkedStates, keyed by
 * group position ("2") or by group and child position ("2,0"). It therefore survives view
 * recycling, but it follows positions, not tasks. Checking a group writes all of its child keys,
 * and unchecking a child clears its group key. getTaskSelectId reads these keys back to build the
 * string of selected ids.
 */
package com.campus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.campus.conmon.TaskData;
import com.mx.garrano.R;

import java.util.ArrayList;
import java.util.HashMap;

public class BroadAdapter extends BaseExpandableListAdapter {
	private Context context;
	private ArrayList<TaskData> taskList;
	private LayoutInflater inflater;
	/**
	 * Values are Booleans; a missing key counts as unchecked.
	 */
	private HashMap<String, Object> checkedStates = new HashMap<String, Object>();

	public BroadAdapter(Context context, ArrayList<TaskData> taskList) {
		this.context = context;
		this.taskList = taskList;
		this.inflater = LayoutInflater.from(context);
	}
	@Override
	public Object getChild(int arg0, int arg1) {
		// Child objects come from geTaskItem, while getChildrenCount uses mCTList.size(); both are
		// indexed by the same child position.
		return taskList.get(arg0).geTaskItem(arg1);
	}

	@Override
	public long getChildId(int arg0, int arg1) {
		return arg1;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder childHolder = null;
		// New rows are inflated once and cache their views in a holder tag; recycled rows reuse
		// that holder.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.campus_task_item_view, null);
			childHolder = new ChildViewHolder();
			childHolder.nameView = (TextView) convertView
					.findViewById(R.id.task_name);
			childHolder.pubView = (TextView) convertView
					.findViewById(R.id.task_pub);
			childHolder.checkBox = (CheckBox) convertView.findViewById(R.id.group_child_check);
			convertView.setTag(childHolder);
		} else {
			childHolder = (ChildViewHolder) convertView.getTag();
		}
		try {
			TaskData dto = taskList.get(groupPosition);
			String time = dto.getContentTaskTime(childPosition) + " "
					+ dto.getAddPserson(childPosition);
			childHolder.nameView.setText(dto.getContentTaskName(childPosition));
			childHolder.pubView.setText(time);
			// A checked group key forces the child on regardless of the child's own key; otherwise
			// the child's "group,child" key decides.
			if (isKeyChecked(String.valueOf(groupPosition))) {
				childHolder.checkBox.setChecked(true);
			} else {
				if (isKeyChecked(String.valueOf(groupPosition) + ","
						+ String.valueOf(childPosition))) {
					childHolder.checkBox.setChecked(true);
				} else {
					childHolder.checkBox.setChecked(false);
				}
			}
			// A new listener is attached on every bind, because a recycled checkbox must report
			// the positions it now shows.
			childHolder.checkBox
					.setOnClickListener(new OnEventClick(groupPosition,
							childPosition));
		} catch (Exception e) {
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int arg0) {
		return taskList.get(arg0).mCTList.size();
	}

	@Override
	public Object getGroup(int arg0) {
		return taskList.get(arg0);
	}

	@Override
	public int getGroupCount() {
		return taskList.size();
	}

	@Override
	public long getGroupId(int arg0) {
		return arg0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder groupHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.campus_task_group, null);
			groupHolder = new GroupViewHolder();
			groupHolder.imageView = (ImageView) convertView
					.findViewById(R.id.extern_img);
			groupHolder.nameView = (TextView) convertView
					.findViewById(R.id.schel_name);
			groupHolder.timeView = (TextView) convertView
					.findViewById(R.id.schel_time);
			groupHolder.checkBox = (CheckBox) convertView
					.findViewById(R.id.group_check);
			convertView.setTag(groupHolder);
		} else {
			groupHolder = (GroupViewHolder) convertView.getTag();
		}
		try {
			if (isExpanded) {
				groupHolder.imageView.setImageResource(R.drawable.open_expand);
			} else {
				groupHolder.imageView
						.setImageResource(R.drawable.close_expand);
			}

			TaskData dto = taskList.get(groupPosition);
			groupHolder.nameView.setText(dto.mTnameString);
			String time = dto.mStartTimeString + "~" + dto.mEndTimeString;
			groupHolder.timeView.setText(time);
			if (isKeyChecked(String.valueOf(groupPosition))) {
				groupHolder.checkBox.setChecked(true);
			} else {
				groupHolder.checkBox.setChecked(false);
			}
			// Child position -1 marks this listener as belonging to the group checkbox.
			groupHolder.checkBox.setOnClickListener(new OnEventClick(
					groupPosition, -1));
		} catch (Exception ex) {
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int arg0, int arg1) {
		return true;
	}

	private class ChildViewHolder {
		private TextView nameView;
		private TextView pubView;
		private CheckBox checkBox;
	}

	private class GroupViewHolder {
		private TextView nameView;
		private TextView timeView;
		private CheckBox checkBox;
		private ImageView imageView;
	}

	public class OnEventClick implements OnClickListener {
		private int groupPosition;
		private int childPosition;

		public OnEventClick(int groupPosition, int childPosition) {
			this.groupPosition = groupPosition;
			this.childPosition = childPosition;
		}

		@Override
		public void onClick(View view) {
			try {
				CheckBox box = (CheckBox) view;
				// Group click: sets the group key and every child key of that group to the box's
				// new state.
				if (childPosition == -1) {
					if (box.isChecked()) {
						checkedStates.put(String.valueOf(groupPosition), true);
						setChildrenChecked(groupPosition, true);
					} else {
						checkedStates.put(String.valueOf(groupPosition), false);
						setChildrenChecked(groupPosition, false);
					}
				} else {
					String key = String.valueOf(groupPosition) + ","
							+ String.valueOf(childPosition);
					if (box.isChecked()) {
						checkedStates.put(key, true);

					} else {
						// Unchecking one child also clears the group key, so the group no longer
						// forces its children on. Checking every child one by one does not set the
						// group key back.
						checkedStates.put(key, false);
						checkedStates.put(String.valueOf(groupPosition), false);
					}
				}
				// Redraws all rows so that group and child checkboxes reflect the updated map.
				notifyDataSetChanged();
			} catch (Exception e) {

			}
		}

		private void setChildrenChecked(int groupPosition, boolean isChecked) {
			try {
				TaskData dto = taskList.get(groupPosition);
				for (int i = 0; i < dto.mCTList.size(); i++) {
					String key = String.valueOf(groupPosition) + ","
							+ String.valueOf(i);
					checkedStates.put(key, isChecked);
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Returns false for an absent key and for any value that cannot be read as a Boolean.
	 */
	private boolean isKeyChecked(String key) {
		boolean checked = false;
		try {
			if (null != checkedStates.get(key)) {
				checked = (Boolean) checkedStates.get(key);
			}
		} catch (Exception e) {

		}
		return checked;
	}

	/**
	 * Puts a comma before each id. For example, group 0 checked with child ids 7 and 8, plus child
	 * 1 of group 1 with id 9 checked, gives ",7,8,9". A checked group adds all of its children. No
	 * selection or an empty list gives "", and any exception discards the partial result and
	 * returns "".
	 */
	public String getTaskSelectId() {
		String ids = "";
		try {
			for (int i = 0; i < taskList.size(); i++) {
				if (isKeyChecked(String.valueOf(i))) {
					for (int j = 0; j < taskList.get(i).mCTList.size(); j++) {
						ids += "," + taskList.get(i).geTaskItem(j).mId;
					}
				} else {
					for (int j = 0; j < taskList.get(i).mCTList.size(); j++) {
						if (isKeyChecked(String.valueOf(i) + ","
								+ String.valueOf(j))) {
							ids += "," + taskList.get(i).geTaskItem(j).mId;
						}
					}
				}
			}

		} catch (Exception e) {
			ids = "";
		}
		return ids;
	}

}
