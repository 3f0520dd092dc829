/*
 * Drives an expandable picker whose groups carry a search name and type and whose children carry a
 * code, a name and a selected flag. Tapping a child's check image toggles that child and clears
 * the other children in its group, so with distinct codes a group holds at most one selection. The
 * chosen code is then stored in risksId or schoolCode according to the group's search_type.
 * Selection state lives in the caller's group objects and is changed in place; callers read the
 * chosen codes back through getSchoolCode and getRisksid.
 */
package com.campus.danger.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.campus.activity.DangerSelectActivity;
import com.mx.garrano.R;
import com.mx.garrano.group.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class DangerExpandAdapter extends BaseExpandableListAdapter {

	/**
	 * The caller's list, held without copying; bSel flags are written straight into its children.
	 */
	private List<DangerSelGroup> groups;
	private LayoutInflater inflater;
	private String schoolCode;
	private String risksId;

	public static class DangerSelChild {
		public String code = "";
		public String name = "";
		public boolean bSel = false;// 记录已选择的，多选只能选择一个, 专业没有多选就用boolean
	}

	public static class DangerSelGroup {
		public List<DangerSelChild> list = new ArrayList<DangerExpandAdapter.DangerSelChild>();
		public String search_name = "";
		public String search_type = "";
	}

	public DangerExpandAdapter(DangerSelectActivity context,
			List<DangerSelGroup> groups) {
		this.inflater = LayoutInflater.from(context);
		this.groups = groups;
		// Both start empty and stay empty until a child in a group of type 1 or 2 is selected.
		schoolCode = "";
		risksId = "";
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).list.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row already carries its ViewHolder as its tag, so only new rows are inflated
		// and looked up.
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = inflater.inflate(R.layout.list_child_danger_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.content);
			holder.image = (ImageView) convertView.findViewById(R.id.check_image);
			convertView.setTag(holder);
		}
		final DangerSelChild child = groups.get(groupPosition).list
				.get(childPosition);
		holder.name.setText(child.name);

		if (child.bSel) {
			holder.image.setImageResource(R.drawable.selected);
		} else {
			holder.image.setImageResource(R.drawable.login_check_no);
		}

		// The listener sits on the check image, not the row, since isChildSelectable returns
		// false. Example: codes A, B and C with B selected; tapping A sets A, clears B and C, and
		// in a type 1 group sets risksId to A.
		holder.image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// 更改子项状态
				for (int nChild = 0; nChild < groups.get(groupPosition).list
						.size(); nChild++) {
					if (child.code
							.equals(groups.get(groupPosition).list.get(nChild).code)) {
						// A second click on the selected child deselects it and clears the stored
						// risksId or schoolCode for its group.
						child.bSel = !child.bSel;
						// search_type must parse as an integer, or Integer.valueOf throws
						// NumberFormatException; type 1 sets the risk id and type 2 sets the
						// school code (to "" on deselect), and other types store nothing.
						String code = child.bSel ? child.code : "";
						if(Integer.valueOf(groups.get(groupPosition).search_type) == 1){
							risksId =  code;
						}else if(Integer.valueOf(groups.get(groupPosition).search_type) == 2){
							schoolCode = code;
						}
					} else {
						groups.get(groupPosition).list.get(nChild).bSel = false;
					}
				}

				// Redraws every row, so children cleared in this loop lose their check mark.
				notifyDataSetChanged();
			}

		});
		return convertView;

	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groups.get(groupPosition).list.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = inflater.inflate(R.layout.cluster_group_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView
					.findViewById(R.id.list_group_name);
			holder.divider=(TextView) convertView.findViewById(R.id.divider);
			holder.expand = (ImageView) convertView.findViewById(R.id.exe_pand);

			convertView.setTag(holder);
		}

		DangerSelGroup group = groups.get(groupPosition);
		holder.name.setText(group.search_name);

		// An expanded group shows the open arrow and hides its divider; a collapsed group shows
		// the divider again.
		if (isExpanded) {
			holder.expand.setImageResource(R.drawable.open_expand);
			holder.divider.setVisibility(View.GONE);
		} else {
			holder.expand.setImageResource(R.drawable.close_expand);
			holder.divider.setVisibility(View.VISIBLE);
		}
		return convertView;

	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, so they do not follow an item when the data changes.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	/**
	 * All type 2 groups write this one field, so the last code chosen in any of them wins.
	 */
	public String getSchoolCode() {
		return schoolCode;
	}

	/**
	 * All type 1 groups write this one field, so the last code chosen in any of them wins.
	 */
	public String getRisksid() {
		return risksId;
	}
}
