/*
 * Backs an expandable list of TaskData groups for batch selection. Each TaskItem child shows a
 * formatted start time, a task name, a type icon and a checkbox. Checkbox state lives in
 * mSelectedHashMap rather than in the items. OnEventClick writes child keys, getChildView reads
 * them back on every bind, and dealAll sets or clears them all. getTaskSelectId turns checked
 * entries into a comma-joined id string. isAllSelected compares the map size with the total child
 * count, and its result is reported to an optional IsAllSelectListener after each click.
 */
package com.campus.broadcast.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.campus.conmon.TaskData;
import com.campus.conmon.TaskItem;
import com.mx.garrano.R;

import java.util.ArrayList;
import java.util.HashMap;

public class BroadAdapter extends BaseExpandableListAdapter {
	private ArrayList<TaskData> mDataList;
	private LayoutInflater mInflater;
	private Context mContext;
	// 选中状态，键为 "组位置,子位置"
	private HashMap<String, Object> mSelectedHashMap = new HashMap<String, Object>();

	private IsAllSelectListener isAllSelectListener;

	public BroadAdapter(Context mContext, ArrayList<TaskData> mDataList) {
		this.mContext = mContext;
		this.mDataList = mDataList;
		this.mInflater = LayoutInflater.from(mContext);

	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mDataList.get(groupPosition).geTaskItem(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * 设置类型图标
	 * 
	 * @param i
	 * @param v
	 */
	private void setTypeIcon(int i, ImageView v) {
		// Only resource types 0, 1 and 2 have their own icon; any other value, including the
		// fallback for unparsable types, gets the generic one.
		switch (i) {
		case 0:
			v.setImageResource(R.drawable.ic_table_inform);
			break;
		case 1:
			v.setImageResource(R.drawable.ic_table_bell);
			break;
		case 2:
			v.setImageResource(R.drawable.ic_table_fm);
			break;
		default:
			v.setImageResource(R.drawable.ic_table_type);
			break;
		}
	}

	private boolean judgeKeyis(String key) {
		try {
			// A missing key returns null, whose unboxing throws and is caught, so an absent key
			// reads as false.
			return (Boolean) mSelectedHashMap.get(key);
		} catch (Exception e) {
			return false;
		}
	}

	private class ViewHolder2 {
		TextView titleView;
		TextView pubView;
		CheckBox checkBox;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder2 holder;
		// Rows are reused together with their ViewHolder, so each bind must reset the checkbox
		// state and the listener below.
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.broad_task_bathoperator_item, null);
			holder = new ViewHolder2();

			holder.titleView = (TextView) convertView
					.findViewById(R.id.task_name);
			holder.pubView = (TextView) convertView.findViewById(R.id.task_pub);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.group_child_check);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder2) convertView.getTag();
		}
		try {

			TaskData itemdata = mDataList.get(groupPosition);

			TaskItem item = itemdata.mCTList.get(childPosition);
			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.task_img);
			String timeStr = "";
			try {
				// A start time too short to format throws here. The row then shows an empty time
				// instead of failing as a whole.
				timeStr = formatTime(item.mPstarttime);
			} catch (Exception e) {
				e.printStackTrace();
			}
			holder.titleView.setText(timeStr);
			holder.pubView.setText(item.mTaskname);
			int type = 0;
			try {
				// A non-numeric mRestype falls back to type 0 and is rewritten as "0" on the item
				// itself.
				type = Integer.valueOf(item.mRestype);
			} catch (Exception e) {
				item.mRestype = "0";
			}
			// 最后一条不显示分隔线
			if (childPosition == itemdata.mCTList.size() - 1) {
				// 8 is View.GONE and 0 is View.VISIBLE. Both branches are needed because a reused
				// view may carry the other state.
				convertView.findViewById(R.id.task_line).setVisibility(8);
			} else {
				convertView.findViewById(R.id.task_line).setVisibility(0);
			}
			setTypeIcon(type, imageView);
			// A key holding just the group index marks the whole group checked; otherwise the
			// "group,child" key decides.
			if (judgeKeyis(String.valueOf(groupPosition))) {
				holder.checkBox.setChecked(true);
			} else {
				if (judgeKeyis(String.valueOf(groupPosition) + ","
						+ String.valueOf(childPosition))) {
					holder.checkBox.setChecked(true);
				} else {
					holder.checkBox.setChecked(false);
				}

			}
			// A new listener is attached on every bind, so a click uses this row's current
			// positions rather than those of the row the view came from.
			holder.checkBox.setOnClickListener(new OnEventClick(groupPosition,
					childPosition));

		} catch (Exception e) {

		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mDataList.get(groupPosition).mCTList.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mDataList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return mDataList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;

	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// Group rows are inflated fresh each time and hold only a divider, which is hidden above
		// the first group.
		View view = mInflater.inflate(R.layout.broad_task_group_divider, null);
		if (groupPosition == 0) {
			view.findViewById(R.id.tv_divider).setVisibility(View.GONE);
		} else {
			view.findViewById(R.id.tv_divider).setVisibility(View.VISIBLE);
		}
		return view;
	}

	@Override
	public boolean hasStableIds() {

		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * 格式化时间
	 * 
	 * @param str
	 * @return
	 */
	private String formatTime(String str) {
		// Without a colon, the last six characters become hh:mm:ss, e.g. "X123456" gives
		// "12:34:56"; fewer than six characters throw. With a colon, only the last eight
		// characters are kept.
		if (!str.contains(":")) {
			String nwstr = str
					.substring(str.length() - 6, str.length());
			str = nwstr.substring(0, 2) + ":" + nwstr.substring(2, 4) + ":"
					+ nwstr.substring(4, 6);
		} else {
			if (str.length() > 8) {
				str = str.substring(str.length() - 8, str.length());
			}
		}
		return str;
	}

	public class OnEventClick implements View.OnClickListener {
		private int groupPosition;
		private int childPosition;

		public OnEventClick(int groupPosition, int childPosition) {
			this.groupPosition = groupPosition;
			this.childPosition = childPosition;

		}

		@Override
		public void onClick(View view) {
			try {
				CheckBox checkBox = (CheckBox) view;
				String key = String.valueOf(groupPosition) + ","
						+ String.valueOf(childPosition);
				// The CheckBox has already toggled when onClick runs, so isChecked gives the new
				// state. Removing the key on uncheck keeps only checked children in the map.
				if (checkBox.isChecked()) {
					mSelectedHashMap.put(key, true);

				} else {
					mSelectedHashMap.remove(key);

				}
				notifyDataSetChanged();
			} catch (Exception e) {

			}
			if (isAllSelectListener != null) {
				// The listener runs even if the map update threw, and is told whether every child
				// is now checked.
				isAllSelectListener.selected(isAllSelected());
			}
		}
	}

	public String getTaskSelectId() {
		String str = "";
		try {
			// Walks groups and children in order, appending "," plus each checked item's mId, so
			// ids 12 and 15 give ",12,15". Nothing checked, or any exception, gives "".
			for (int i = 0; i < mDataList.size(); i++) {
				if (judgeKeyis(String.valueOf(i))) {
					for (int j = 0; j < mDataList.get(i).mCTList.size(); j++) {

						str = str + ","
								+ mDataList.get(i).geTaskItem(j).mId;

					}
				} else {
					for (int j = 0; j < mDataList.get(i).mCTList.size(); j++) {
						if (judgeKeyis(String.valueOf(i) + ","
								+ String.valueOf(j))) {
							str = str
									+ ","
									+ mDataList.get(i).geTaskItem(j).mId;
						}
					}
				}

			}
		} catch (Exception e) {
			str = "";
		}

		return str;
	}

	/**
	 * 设置全选或者全不选
	 * 
	 * @param sel
	 *            0:全选 1：全不选
	 */
	public void dealAll(int sel) {
		// Removes the keys when clearing, so the map size stays equal to the number of checked
		// items.
		boolean selectAll = sel == 0 ? true : false;
		// sel 0 marks every child and any other value removes every child key. Only the map
		// changes; no refresh or listener call is made here.
		for (int i = 0; i < mDataList.size(); i++) {
			for (int j = 0; j < mDataList.get(i).mCTList.size(); j++) {
				String key = String.valueOf(i) + ","
						+ String.valueOf(j);
				if (selectAll) {
					mSelectedHashMap.put(key, true);
				} else {
					mSelectedHashMap.remove(key);
				}

			}

		}

	}

	public interface IsAllSelectListener {
		void selected(boolean selectType);
	}

	public boolean isAllSelected() {
		boolean allSelected = false;
		// An empty group list is never "all selected". Otherwise, for groups of 2 and 3 children,
		// exactly 5 map entries give true.
		if (mDataList.size() == 0) {
			return allSelected;
		}
		int selectLenth = 0;
		for (int i = 0; i < mDataList.size(); i++) {
			selectLenth += mDataList.get(i).mCTList.size();
		}
		if (selectLenth == mSelectedHashMap.size()) {
			allSelected = true;
		}
		return allSelected;
	}

	public void setIsAllSelcetListener(IsAllSelectListener mIsAllSelectListener) {
		this.isAllSelectListener = mIsAllSelectListener;
	}

}
