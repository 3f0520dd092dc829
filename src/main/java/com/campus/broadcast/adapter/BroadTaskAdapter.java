/*
 * Backs the expandable list of scheduled broadcast tasks, grouped by TaskData, with one row per
 * TaskItem. Each row shows a type icon, an HH:mm start time, the task name and a bracketed status.
 * The status comes either from the item's own error message or from a code mapped to string
 * resources. The time colour reflects whether the task has been broadcast or its start time has
 * passed. Taps on a row, long presses and the row's more button post IBroadTaskEvent objects on
 * the default EventBus for other code to handle. setList swaps in a new group list.
 */
package com.campus.broadcast.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.campus.broadcast.interceptor.IBroadTaskEvent;
import com.campus.conmon.TaskData;
import com.campus.conmon.TaskItem;
import com.mx.garrano.R;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class BroadTaskAdapter extends BaseExpandableListAdapter {
	private ArrayList<TaskData> groups;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Returned as-is by getExpandGroupIds, so callers work on this same list.
	 */
	private ArrayList<String> expandGroupIds = new ArrayList<String>();

	public BroadTaskAdapter(Context context, ArrayList<TaskData> groups) {
		this.context = context;
		this.groups = groups;
		inflater = LayoutInflater.from(context);

	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).mCTList.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * 设置错误信息
	 * 
	 * @param errCode
	 * @param tagview
	 * @return
	 */
	private String setErrorText(int errCode, TextView tagview) {
		// 默认
		int errorid = R.string.error_n;
		// Codes 0 and 1 leave errStr empty. Code 1 then shows the broadcast label in the message
		// colour, and 0 clears the text. Every other code shows its resource text in brackets in
		// orange, and unknown codes such as 5 use error_default.
		String errStr = "";
		switch (errCode) {
		case 0:
			errorid = R.string.error_n;
			break;
		case 1:// 已播报
			break;
		case 2:
			errorid = R.string.error_2;
			break;
		case 7:
			errorid = R.string.error_7;
			break;
		case 8:
			errorid = R.string.error_8;
			break;
		case 9:
			errorid = R.string.error_9;
			break;
		case 10:
			errorid = R.string.error_10;
			break;
		case 20:
			errorid = R.string.error_20;
			break;
		case 21:
			errorid = R.string.error_21;
			break;
		case 22:
			errorid = R.string.error_22;
			break;
		case 400:
			errorid = R.string.error_400;
			break;
		case 401:
			errorid = R.string.error_401;

			break;
		case 402:
			errorid = R.string.error_402;

			break;
		case 403:

			errorid = R.string.error_403;

			break;
		case 404:
			errorid = R.string.error_404;

			break;

		default:
			errorid = R.string.error_default;

			break;

		}
		if (!(errCode == 1 || errCode == 0)) {
			errStr = context.getResources().getText(errorid).toString();
		} else {
			errStr = "";
		}

		if (errStr.length() > 0) {
			tagview.setText("[" + errStr + "]");
			tagview.setTextColor(context.getResources().getColor(
					R.color.orangetxt));
		} else {
			if (errCode == 1) {
				tagview.setText("[已播报]");
				tagview.setTextColor(context.getResources().getColor(
						R.color.color_message));
			} else {
				tagview.setText(errStr);
			}

		}

		return errStr;

	}

	/**
	 * 设置类型图标
	 * 
	 * @param i
	 * @param v
	 */
	private void setTypeIcon(int i, ImageView v) {
		// Types 1 and 3 share the music icon; values other than 0 to 3 get the generic icon.
		switch (i) {
		case 0:
			v.setImageResource(R.drawable.ic_table_inform);
			break;
		case 1:
			v.setImageResource(R.drawable.ic_table_music);
			break;
		case 2:
			v.setImageResource(R.drawable.ic_table_fm);
			break;
		case 3:
			v.setImageResource(R.drawable.ic_table_music);
			break;
		default:
			v.setImageResource(R.drawable.ic_table_type);
			break;
		}
	}

	/**
	 * 判断是否是未来的某一个时间 true: 没过时间 false：过时间
	 * 
	 * @param date
	 * @return
	 */
	private boolean isFutureTime(String date) {
		try {
			// Colons are stripped and the result is compared as a number with the current time in
			// yyyyMMddHHmmss form. A time-only value like "12:34:56" becomes 123456, which is far
			// below any current value, so it counts as past. Unparsable input also returns false.
			date = date.replaceAll(":", "");
			Long time = Long
					.valueOf(new SimpleDateFormat("yyyyMMddHHmmss")
							.format(new Date()));
			if (time <= Long.valueOf(date)) {
				return true;
			}
		} catch (Exception e) {

		}
		return false;

	}

	private String formatTime(String str) {
		if (!str.contains(":")) {
			String nwstr = str.substring(str.length() - 6, str.length());
			str = nwstr.substring(0, 2) + ":" + nwstr.substring(2, 4) + ":"
					+ nwstr.substring(4, 6);
		} else {
			if (str.length() > 8) {
				str = str.substring(str.length() - 8, str.length());
			}
		}
		// Cuts the result to hours and minutes, so "12:34:56" is shown as "12:34".
		if (str.length() > 5) {
			str = str.substring(0, 5);
		}
		return str;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		int execstatus = 0;
		// A new row is inflated on every call instead of reusing convertView, so line visibility
		// and listeners always start from the layout defaults.
		convertView = inflater.inflate(R.layout.broad_task_item, null);
		ImageView imageView = (ImageView) convertView
				.findViewById(R.id.task_img);
		final TaskItem item = (TaskItem) getChild(groupPosition, childPosition);
		int type = 0;
		try {
			// A non-numeric type or status falls back to 0 and is written back to the item as "0".
			type = Integer.valueOf(item.mRestype);
		} catch (Exception e) {
			item.mRestype = "0";
		}
		setTypeIcon(type, imageView);
		TextView txt = (TextView) convertView.findViewById(R.id.task_name);
		txt.setText(formatTime(item.mPstarttime));
		TextView pubtxt = (TextView) convertView.findViewById(R.id.task_pub);
		pubtxt.setText(item.mTaskname);
		try {
			execstatus = Integer.valueOf(item.mExecstatus);
		} catch (Exception e) {
			item.mExecstatus = "0";
		}
		// A message from the item takes priority over the code mapping. Status 0 still shows
		// blank, status 1 is coloured as a message, and every other status is orange.
		if (!TextUtils.isEmpty(item.mExeErrorMsgString)) {
			TextView statetxt = (TextView) convertView
					.findViewById(R.id.task_state);
			if (execstatus == 0) {
				statetxt.setText("");
			} else {
				statetxt.setText("[" + item.mExeErrorMsgString + "]");
			}

			if (execstatus == 1) {
				statetxt.setTextColor(context.getResources().getColor(
						R.color.color_message));
			} else {
				statetxt.setTextColor(context.getResources().getColor(
						R.color.orangetxt));
			}
		} else {
			TextView statetxt = (TextView) convertView
					.findViewById(R.id.task_state);
			setErrorText(execstatus, statetxt);
		}

		// 按是否已播报、是否未来时间设置时间文字颜色
		// true 未到 false已到
		if (execstatus == 1 || !isFutureTime(item.mPstarttime)) {
			// 已到或已播报
			txt.setTextColor(context.getResources().getColor(
					R.color.color_message));
		} else {
			txt.setTextColor(context.getResources().getColor(
					R.color.color_title));
		}
		// Status 20 overrides the greyed time colour and always uses the title colour.
		if (execstatus == 20) {
			txt.setTextColor(context.getResources().getColor(
					R.color.color_title));
		}

		// Long-press to add is only offered for status 0 or a start time not yet passed; other
		// rows get no long-click listener.
		if (execstatus == 0 || isFutureTime(item.mPstarttime)) {
			convertView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					EventBus.getDefault().post(
							new IBroadTaskEvent(item, IBroadTaskEvent.Status.addtask));

					return true;

				}
			});
		}

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(
						new IBroadTaskEvent(item, IBroadTaskEvent.Status.indetail));

			}
		});

		TaskData itemdata = (TaskData) getGroup(groupPosition);
		// Only the last child hides its separator. INVISIBLE keeps the row height the same as the
		// other rows.
		if (childPosition == itemdata.mCTList.size() - 1) {
			convertView.findViewById(R.id.task_line).setVisibility(View.INVISIBLE);
		}
		ImageView next_action = (ImageView) convertView
				.findViewById(R.id.next_task_state);
		next_action.setImageResource(R.drawable.btn_table_more);
		next_action.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The more button posts showcontrol with an extra argument of 0.
				EventBus.getDefault().post(
						new IBroadTaskEvent(item, IBroadTaskEvent.Status.showcontrol, 0));

			}
		});
		return convertView;

	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groups.get(groupPosition).mCTList.size();
	}

	public ArrayList<String> getExpandGroupIds() {
		return expandGroupIds;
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
		View view = inflater.inflate(R.layout.broad_task_group_divider, null);
		if (groupPosition == 0) {
			// For the first group the whole divider view is hidden, so no gap appears above it.
			view.setVisibility(View.GONE);
		} else {
			view.setVisibility(View.VISIBLE);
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

	public void setList(ArrayList<TaskData> mTDList) {
		// Only the reference changes and no notifyDataSetChanged is made here, so the list redraws
		// only when one follows.
		this.groups = mTDList;
	}

}
