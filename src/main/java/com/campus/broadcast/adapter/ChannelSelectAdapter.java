/*
 * Feeds an expandable list of ZoneGroup rows, each with its ZoneItem children, and also serves as
 * the header adapter for IphoneTreeView. The type field picks the look. Type 1 shows check boxes
 * and lets a group's icon toggle all its items. Type 3 uses the terminal row layout and arrows.
 * Any other type shows online or offline icons. Group and child views store their positions as
 * view tags, and in type 1 the group check state is recomputed from its items on every bind. After
 * a group toggle, the adapter refreshes itself and then notifies UpdateOtherViewListener.
 */
package com.campus.broadcast.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.campus.broadcast.bean.ZoneGroup;
import com.campus.broadcast.bean.ZoneItem;
import com.mx.garrano.R;
import com.mx.garrano.model.StudyGroup;
import com.mx.garrano.utils.ListUtils;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.view.IphoneTreeView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class ChannelSelectAdapter extends BaseExpandableListAdapter implements
		IphoneTreeView.IphoneTreeHeaderAdapter {

	public static int GROUP_POSITION = 1;
	public static int CHILD_POSITION = 2;

	private Context context;
	private LayoutInflater inflater;

	/**
	 * Maps a group position to the status last reported through onHeadViewClick; groups without an
	 * entry read as 0.
	 */
	private SparseIntArray headStates;
	private IphoneTreeView treeView;

	private List<ZoneGroup> groups = new ArrayList<ZoneGroup>();

	/**
	 * Optional; called after a group toggle so other views can refresh their selection.
	 */
	private UpdateOtherViewListener updateListener;

	public interface UpdateOtherViewListener {
		public void update();
	}

	public void setUpdateOtherViewListener(UpdateOtherViewListener updateListener) {
		this.updateListener = updateListener;
	}

	// 列表类型：1 为可勾选，3 为终端列表样式
	private int type = 0;

	/**
	 * Should be set before the first rows are inflated: getChildView picks the child layout only
	 * when it creates a view, and recycled rows keep that layout.
	 */
	public void setType(int type) {
		this.type = type;
	}

	public ChannelSelectAdapter(Context context) {
		this(context, null);
	}

	/**
	 * The one-argument constructor leaves treeView null, so getTreeHeaderState only works with a
	 * tree view passed in here.
	 */
	public ChannelSelectAdapter(Context context, IphoneTreeView treeView) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		headStates = new SparseIntArray();
		this.treeView = treeView;
	}

	private class GroupViewHolder {
		TextView groupName;
		ImageView expandIcon;
		ImageView selectIcon;
		TextView divider;
	}

	private class ChildViewHolder {
		TextView nameView;
		ImageView checkIcon;
	}

	/**
	 * Fills the pinned header with the group name, member count and the expanded arrow;
	 * childPosition and alpha are not read.
	 */
	@Override
	public void configureTreeHeader(View v, int groupPosition,
			int childPosition, int alpha) {
					TextView nameView = (TextView) v
							.findViewById(R.id.list_group_name);
					ImageView expandIcon = (ImageView) v.findViewById(R.id.exe_pand);
		
					TextView memberCountView = (TextView) v.findViewById(R.id.member_count);
		
					StudyGroup group = (StudyGroup) getGroup(groupPosition);
		
					if (group != null) {
						nameView.setText(group.getName());
		
						memberCountView.setText(String.valueOf(group.getRousterList().size())
								+ context.getString(R.string.people));
		
					}
			
					expandIcon.setImageResource(R.drawable.open_expand);
		
		
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).zoneItemsList.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder holder = null;
		try {

			// A recycled row already carries its holder in the untagged slot; new rows create one
			// and store it.
			if (convertView != null) {
				holder = (ChildViewHolder) convertView.getTag();
			} else {
				holder = new ChildViewHolder();
				// Type 3 rows use the terminal layout; every other type uses the channel layout
				// with the same view ids.
				if (type == 3) {
					convertView = inflater.inflate(R.layout.list_terminal_item, null);
				} else {
					convertView = inflater.inflate(R.layout.list_exp_channel_item, null);
				}

				holder.nameView = (TextView) convertView
						.findViewById(R.id.tv_channel_name);
				holder.checkIcon = (ImageView) convertView
						.findViewById(R.id.iv_channel_select);
				convertView.setTag(holder);
			}
			if (type == 3) {
				holder.nameView.setTextColor(context.getResources().getColor(R.color.color_title));
			}else{
				holder.nameView.setTextColor(context.getResources().getColor(R.color.color_message));
			}

			ZoneItem item = groups.get(groupPosition).zoneItemsList
					.get(childPosition);
			if (item != null) {
				holder.nameView.setText(item.name);
				// Only type 1 shows the item's check state; other types reuse checkIcon as a
				// status icon.
				if (type == 1) {
					if (item.is_check) {
						holder.checkIcon.setImageResource(R.drawable.ic_checked);
					} else {
						holder.checkIcon.setImageResource(R.drawable.ic_unchecked);
					}
					convertView.findViewById(R.id.tv_divider).setVisibility(View.VISIBLE);
				} else {
					convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
					// Status "1" or "2" counts as online; any other value, including null, shows
					// offline.
					if ("1".equals(item.onlineStatus) || "2".equals(item.onlineStatus)) {
						holder.checkIcon.setImageResource(R.drawable.ic_devicelist_online);
					}else{
						holder.checkIcon.setImageResource(R.drawable.ic_devicelist_offline);
					}
					
					if (type == 3) {
						convertView.findViewById(R.id.tv_divider).setVisibility(View.VISIBLE);
					} else {
						convertView.findViewById(R.id.tv_divider).setVisibility(View.GONE);
					}
				}


			}
			// The resource ids only serve as tag keys here, holding the group and child positions
			// for click handlers.
			convertView.setTag(R.id.head_photo, groupPosition);
			convertView.setTag(R.id.check_image, childPosition);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;

	}

	@Override
	public int getChildrenCount(int groupPosition) {
		int count = 0;
		try {
			// A bad index or a null item list is swallowed, so the count falls back to 0.
			count = groups.get(groupPosition).zoneItemsList.size();
		} catch (Exception e) {

		}
		return count;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}
	
	/**
	 * Returns the adapter's own list, so changes to it show after the next notifyDataSetChanged.
	 */
	public List<ZoneGroup> getGroup() {
		return groups;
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
		GroupViewHolder groupHolder = null;
		try {
			if (convertView != null) {
				groupHolder = (GroupViewHolder) convertView.getTag();
			} else {
				convertView = inflater.inflate(R.layout.layout_zone_group, null);
				groupHolder = new GroupViewHolder();
				groupHolder.groupName = (TextView) convertView
						.findViewById(R.id.list_group_name);
				groupHolder.expandIcon = (ImageView) convertView
						.findViewById(R.id.exe_pand);
				groupHolder.selectIcon = (ImageView) convertView
						.findViewById(R.id.select_img);
				groupHolder.divider = (TextView) convertView.findViewById(R.id.divider);
				convertView.setTag(groupHolder);
			}

			if (type == 3) {
				groupHolder.groupName.setTextColor(context.getResources().getColor(R.color.color_title));
			}else{
				groupHolder.groupName.setTextColor(context.getResources().getColor(R.color.color_message));
			}

			final ZoneGroup zoneGroup = groups.get(groupPosition);

			if (zoneGroup != null) {
				groupHolder.groupName.setText(zoneGroup.name);
			}
			if (type == 1 || type == 3) {
				groupHolder.divider.setVisibility(View.VISIBLE);
			} else {
				groupHolder.divider.setVisibility(View.GONE);
			}
			
			if (isExpanded) {
				if (type == 3) {
					groupHolder.expandIcon.setImageResource(R.drawable.arrow_big_gray_down);
				} else {
					groupHolder.expandIcon.setImageResource(R.drawable.open_expand);
				}
			} else {
				if (type == 3) {
					groupHolder.expandIcon.setImageResource(R.drawable.arrow_big_gray_right);
				} else {
					groupHolder.expandIcon.setImageResource(R.drawable.close_expand);
				}
			}

			// A new listener is set on each bind, so a recycled icon always acts on the group it
			// currently shows.
			groupHolder.selectIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (type == 1) {
						// An empty group cannot be toggled and only shows a toast.
						if (ListUtils.isEmpty(zoneGroup.zoneItemsList)) {
							Tools.toast(context, zoneGroup.name + "设备为空", "", 0);
							return;
						}
						zoneGroup.is_check = !zoneGroup.is_check;
						// Copies the group's new state to every item with a matching id in any
						// group. For example, a device listed in zones A and B becomes checked in
						// both when A is checked.
						for (ZoneGroup g : groups) {

							for (ZoneItem i : g.zoneItemsList) {
								for (ZoneItem item : zoneGroup.zoneItemsList) {
									if (i.id.equals(item.id)) {
										i.is_check = zoneGroup.is_check;
									}
								}
							}
						}
						notifyDataSetChanged();
						if (updateListener != null) {
							updateListener.update();
						}
					}
				}
			});

			// Group state is derived from its items on each bind: checked only if the group has
			// items and all of them are checked. This overwrites the value set by the toggle.
			if (type == 1) {
				if (!isZoneGroupSelect(zoneGroup.id)
						|| ListUtils.isEmpty(zoneGroup.zoneItemsList)) {
					zoneGroup.is_check = false;
					groupHolder.selectIcon.setImageResource(R.drawable.ic_unchecked);
				} else {
					zoneGroup.is_check = true;
					groupHolder.selectIcon.setImageResource(R.drawable.ic_checked);
				}
			} else {
				convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
				groupHolder.selectIcon.setVisibility(View.GONE);
			}
			convertView.setTag(R.id.head_photo, groupPosition);
			// A child position of -1 marks the row as a group header.
			convertView.setTag(R.id.check_image, -1);
		} catch (Exception e) {
			e.getMessage();
		}

		return convertView;
	}

	@Override
	public int getHeadViewClickStatus(int groupPosition) {
		if (headStates.indexOfKey(groupPosition) >= 0) {
			return headStates.get(groupPosition, 0);
		}
		return 0;
	}

	@Override
	public int getTreeHeaderState(int groupPosition, int childPosition) {
		// Returns 0 for group 0 and for a collapsed group's own header row. It returns 2 when
		// childPosition is the group's last child, and 1 otherwise.
		if (groupPosition == 0)
			return 0;
		else {
			final int childCount = getChildrenCount(groupPosition);
			// An empty group has childCount - 1 = -1, so its header row (-1) returns 2 before
			// treeView is touched.
			if (childPosition == childCount - 1) {
				return 2;
			} else if (childPosition == -1 && !treeView.isGroupExpanded(groupPosition)) {
				return 0;
			} else {
				return 1;
			}
		}
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public void onHeadViewClick(int groupPosition, int status) {
		// Clicks on group 0 are not recorded, so its status always reads as 0.
		if (groupPosition != 0)
			headStates.put(groupPosition, status);
	}

	/**
	 * True when the id matches no group or that group has no items. Every group with this id must
	 * have all items checked.
	 */
	public boolean isZoneGroupSelect(String id) {
		for (ZoneGroup group : groups) {
			if (group.id.equals(id)) {
				for (ZoneItem item : group.zoneItemsList) {
					if (!item.is_check) {
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Returns the collect_status of the first item with this id across all groups, or false if
	 * none matches.
	 */
	public boolean isZoneStore(String id) {
		if (groups.size() > 0) {
			for (int i = 0; i < groups.size(); i++) {
				List<ZoneItem> items = groups.get(i).zoneItemsList;
				for (int j = 0; j < items.size(); j++) {
					if (items.get(j).id.equals(id)) {
						return items.get(j).collect_status;
					}
				}
			}
		}
		return false;
	}

	public void setGroup(List<ZoneGroup> groups) {
		// Replaces the list with the caller's own and redraws.
		this.groups = groups;
		this.notifyDataSetChanged();
	}

}
