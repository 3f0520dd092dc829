/*
 * Shows a unit list as grouped rows. Items of type "3" appear as group headers with an arrow, and
 * other items appear as school rows under a gray header that shows once per run of equal types. A
 * big divider marks each change of type from the previous item. A header tap posts
 * replaceFragment, while the select and all buttons, shown only after setType with a non-zero
 * value, post changeUnit with type 0. setData also rebuilds visibleSchools from the first type "1"
 * item onward, while getCount, getItem and getView read schools.
 */
package com.campus.agent;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.campus.agent.ISelectUnitEvent.SelectControl;
import com.campus.conmon.SchoolData;
import com.mx.garrano.R;
import com.mx.garrano.utils.NoDoubleClickUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 选择单位
 */
public class SelectUnitAdapter extends BaseAdapter {

	private ArrayList<SchoolData> schools = new ArrayList<SchoolData>();
	/**
	 * Suffix of schools starting at the first item whose type is "1"; empty when there is none.
	 */
	private ArrayList<SchoolData> visibleSchools = new ArrayList<SchoolData>();
	/**
	 * 0 hides the select and all buttons in getView; any other value shows them.
	 */
	private int selectType = 0;
	Context context;

	public SelectUnitAdapter(Context context) {
		this.context = context;
	}

	public class Holder {
		TextView bigDivider;
		LinearLayout groupLayout;
		TextView topDivider;
		TextView groupName;
		ImageView arrow;
		Button allButton;

		LinearLayout schoolLayout;
		TextView name;
		Button selectButton;
	}

	public ArrayList<SchoolData> getData() {
		return schools;
	}

	public void setData(ArrayList<SchoolData> data) {
		// Kept by reference; filterSchools treats a null or empty list as having no type "1" item.
		this.schools = data;
		filterSchools();
	}

	/**
	 * 设置类型，为0时隐藏选择按钮
	 */
	public void setType(int type) {
		selectType = type;
	}

	/**
	 * 从第一个type为1的项开始收集数据
	 */
	private void filterSchools() {
		// Cleared first so a list without a type "1" item leaves it empty instead of holding the
		// last result; example: types 3,1,1 give index 1, so two items are copied.
		visibleSchools.clear();
		int select = -1;
		if (schools != null && schools.size() > 0) {
			select = findFirstTypeOneIndex();
		}
		if (select == -1) {
			return;
		}
		for (int i = select; i < schools.size(); i++) {
			visibleSchools.add(schools.get(i));
		}
	}

	/**
	 * 找到第一个type为1的索引，没有则返回-1
	 */
	private int findFirstTypeOneIndex() {
		for (int i = 0; i < schools.size(); i++) {
			// "1".equals skips items whose type is null without throwing.
			if ("1".equals(schools.get(i).getmType())) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getCount() {
		return schools.size();
	}

	@Override
	public Object getItem(int position) {
		return schools.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = View.inflate(context,
					R.layout.agent_select_unit_lv_item, null);
			holder.bigDivider = (TextView) convertView
					.findViewById(R.id.tv_bigdivider);
			holder.groupLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_group);
			holder.groupName = (TextView) convertView
					.findViewById(R.id.tv_group_name);
			holder.allButton = (Button) convertView.findViewById(R.id.btn_all);
			holder.arrow = (ImageView) convertView.findViewById(R.id.iv_arrow);
			holder.topDivider = (TextView) convertView
					.findViewById(R.id.tv_topdivider);
			holder.schoolLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_school);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.selectButton = (Button) convertView
					.findViewById(R.id.btn_select);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final SchoolData school = schools.get(position);
		holder.groupName.setText(school.getName());
		holder.name.setText(school.getName());

		// Row 0 never gets a big divider, and later rows get one only when their type differs from
		// the previous row's; example: types 3,3,1 put a divider only on the third row.
		if (position == 0) {
			holder.bigDivider.setVisibility(View.GONE);
		} else {
			SchoolData before = schools.get(position - 1);
			if (school.getmType() != null
					&& school.getmType().equals(before.getmType())) {
				holder.bigDivider.setVisibility(View.GONE);
			} else {
				holder.bigDivider.setVisibility(View.VISIBLE);
			}
		}

		// Set before the type branch because the non-group branch then hides allButton again.
		if (0 == selectType) {
			holder.selectButton.setVisibility(View.GONE);
			holder.allButton.setVisibility(View.GONE);
		} else {
			holder.selectButton.setVisibility(View.VISIBLE);
			holder.allButton.setVisibility(View.VISIBLE);
		}

		// A type "3" row shows only the group header with its arrow, and a tap on the header posts
		// replaceFragment with this school.
		if ("3".equals(school.getmType())) {
			holder.arrow.setVisibility(View.VISIBLE);
			holder.schoolLayout.setVisibility(View.GONE);
			holder.groupLayout.setVisibility(View.VISIBLE);
			holder.topDivider.setVisibility(View.VISIBLE);
			holder.groupLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!NoDoubleClickUtil.isFastDoubleClick(v.getId())) {
						EventBus.getDefault().post(
								new ISelectUnitEvent(school,
										SelectControl.replaceFragment,
										0));
					}
				}
			});
		} else {
			// Non-group rows relabel the header with a fixed gray title and drop its click
			// listener, so a recycled header from a group row no longer posts events.
			final String grayTitle = "直属学校";
			holder.groupName.setText(grayTitle);
			holder.groupLayout.setOnClickListener(null);
			holder.arrow.setVisibility(View.GONE);
			holder.allButton.setVisibility(View.GONE);

			// The gray header shows only at the start of a run, at position 0 or where the type
			// differs from the previous row; example: types 3,1,1 show it on row 1 and hide it on
			// row 2.
			if (position == 0) {
				holder.groupLayout.setVisibility(View.VISIBLE);
				holder.topDivider.setVisibility(View.VISIBLE);
			} else {
				SchoolData before = schools.get(position - 1);
				if (school.getmType().equals(before.getmType())) {
					holder.groupLayout.setVisibility(View.GONE);
					holder.topDivider.setVisibility(View.GONE);
				} else {
					holder.groupLayout.setVisibility(View.VISIBLE);
					holder.topDivider.setVisibility(View.VISIBLE);
				}

			}
			holder.schoolLayout.setVisibility(View.VISIBLE);
		}

		// Both buttons post the same changeUnit event with type 0, which SearchUnitActivity's
		// handler ignores because it needs type 1.
		holder.selectButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!NoDoubleClickUtil.isFastDoubleClick(v.getId())) {
					EventBus.getDefault().post(
							new ISelectUnitEvent(school,
									SelectControl.changeUnit,
									0));
				}
			}
		});

		// Visible only on group rows when selectType is non-zero, since the other branch hides it.
		holder.allButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!NoDoubleClickUtil.isFastDoubleClick(v.getId())) {
					EventBus.getDefault().post(
							new ISelectUnitEvent(school,
									SelectControl.changeUnit,
									0));
				}
			}
		});

		return convertView;
	}
}
