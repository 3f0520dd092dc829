/*
 * Backs an expandable list of contacts, where each group is a ContactStruct and each child is a
 * ContacPserson read by index from that group's getListPerson list. getChildView binds the name,
 * phone and a circular avatar, and gives the call and message icons an OnEventClick that holds the
 * row's group and child positions. Both icons are hidden when the contact's user code equals the
 * value stored under "account_username". The call icon goes through a confirmation dialog before
 * an ACTION_CALL intent; the message icon opens ChatActivity with the user code. Group headers
 * show the group name with the child count appended.
 */
package com.campus.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.campus.conmon.ContacPserson;
import com.campus.conmon.ContactStruct;
import com.campus.conmon.PreferencesUtils;
import com.campus.view.dialog.AlertDialog;
import com.mx.garrano.R;
import com.mx.garrano.activity.ChatActivity;
import com.mx.garrano.utils.GlidLoadUtils;

import java.util.ArrayList;

/******************************************************************************
 * android实现分组列表（分类展开列表）
 * @function 1.联系人分组逻辑
 * @function 2.联系人列表适配器
 *****************************************************************************/
public class ContactsAdapter extends BaseExpandableListAdapter {

	private LayoutInflater inflater;
	private Context context;
	/**
	 * The adapter keeps the list reference it was given, and every lookup indexes into it, so
	 * callers must call notifyDataSetChanged after changing it.
	 */
	private ArrayList<ContactStruct> groups;// 组列表


	/**
	 * Stored on each inflated child row with setTag, so a recycled row skips the findViewById
	 * lookups.
	 */
	class ChildViewHolder {
		TextView nameView;
		TextView phoneView;
		ImageView headView;
		ImageView messageView;
		ImageView telView;
	}

	public ContactsAdapter(Context context, ArrayList<ContactStruct> groups) {
		this.context = context;
		this.groups = groups;
		inflater = LayoutInflater.from(context);
	}

	// 拨打电话确认
	private void callPhone(final String phone) {
		// Only the positive button places the call; any exception while building or showing the
		// dialog is printed and swallowed.
		try {
			final AlertDialog dialog = new AlertDialog(context);
			dialog.builder().setMsg(phone)
					.setNegativeButton("取消", null)
					.setPositiveButton("呼叫", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intentPhone;
							// ACTION_CALL dials at once instead of opening the dialer, and Android
							// requires the CALL_PHONE permission for it.
							intentPhone = new Intent(
									Intent.ACTION_CALL, Uri
											.parse("tel:"
													+ phone));
							context.startActivity(intentPhone);
						}
					}).setCancelable(true).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Object getChild(int groupPosition, int childPosition) {
		// There is no bounds check, so an out-of-range group or child position throws
		// IndexOutOfBoundsException.
		return (groups.get(groupPosition).getListPerson()).get(childPosition);
	}

	public long getChildId(int groupPosition, int childPosition) {
		// The child position is used as the id, so child ids are only unique within one group.
		return childPosition;
	}

	// 设置联系人子节点数据
	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		ChildViewHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.campus_list_child_item,
					null);
			holder = new ChildViewHolder();
			holder.headView = (ImageView) convertView
					.findViewById(R.id.campus_head_photo);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.campus_name);
			holder.phoneView = (TextView) convertView
					.findViewById(R.id.campus_telnum);

			holder.messageView = (ImageView) convertView
					.findViewById(R.id.campus_message_image);
			holder.telView = (ImageView) convertView
					.findViewById(R.id.campus_tel_image);

			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}

		// The cast requires every entry in a group's person list to be a ContacPserson.
		final ContacPserson user = (ContacPserson) getChild(groupPosition,
				childPosition);

		holder.nameView.setText(user.getUserName());
		holder.phoneView.setText(user.getUserPhone());

		// A new listener is created on each bind so that recycled rows carry the positions of the
		// contact now shown.
		holder.telView.setOnClickListener(new OnEventClick(groupPosition, childPosition));
		holder.messageView.setOnClickListener(new OnEventClick(groupPosition, childPosition));

		// getUserCode must not return null here. Both icons are set back to VISIBLE in the else
		// branch because a recycled row may have hidden them.
		if (user.getUserCode().equals(PreferencesUtils.getSharePreStr(context, "account_username"))) {
			holder.telView.setVisibility(View.GONE);
			holder.messageView.setVisibility(View.GONE);
		} else {
			holder.telView.setVisibility(View.VISIBLE);
			holder.messageView.setVisibility(View.VISIBLE);
		}
		GlidLoadUtils.loadCircleIcon(context, user.getUserImg(), holder.headView, R.drawable.head_boy_circle);
		return convertView;
	}

	/**
	 * A single listener type serves both icons, choosing the action by the clicked view's id. It
	 * reads the contact again from groups when clicked rather than keeping the bound object.
	 */
	public class OnEventClick implements View.OnClickListener {
		private int groupPos;
		private int childPos;

		public OnEventClick(int groupPosition,
				int childPosition) {
			groupPos = groupPosition;
			childPos = childPosition;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.campus_tel_image:
				final ContacPserson user = (ContacPserson) getChild(
						groupPos, childPos);
				callPhone(user.getUserPhone());
				break;
			case R.id.campus_message_image:
				String code = ((ContacPserson) getChild(
						groupPos, childPos)).getUserCode();
				Intent intent = new Intent();
				// ChatActivity receives the contact's user code under the "ID" extra.
				intent.putExtra("ID",code);
				intent.setClass(context, ChatActivity.class);
				context.startActivity(intent);
				break;
			default:
				break;
			}
		}
	}

	public int getChildrenCount(int groupPosition) {
		return (groups.get(groupPosition).getListPerson()).size();
	}

	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	public int getGroupCount() {
		return groups.size();
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	// 设置联系人分组名称
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		// A fresh header view is inflated on every call; convertView is never reused.
		View view = inflater.inflate(R.layout.campus_list_group_item, null);
		TextView textGroup = (TextView) view.findViewById(R.id.group_name);
		String title = ((ContactStruct) getGroup(groupPosition))
				.getGroupName();
		// For example, a group named "Class A" with 3 children shows "Class A(3)". A null or empty
		// name leaves whatever text the layout holds.
		if (title != null && title.length() > 0) {
			title = title + "(" + getChildrenCount(groupPosition) + ")";
			textGroup.setText(title);
		}
		textGroup.setTextColor(context.getResources().getColor(R.color.dark_color));
		textGroup.setBackgroundColor(context.getResources().getColor(R.color.background_new));
		return view;
	}

	public boolean hasStableIds() {
		return true;
	}

	public boolean isChildSelectable(int arg0, int arg1) {
		return true;
	}
}
