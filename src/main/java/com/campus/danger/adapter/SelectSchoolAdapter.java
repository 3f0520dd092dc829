/*
 * Renders a school picker with two kinds of rows. Rows of mType "3" are area headers that post a
 * replaceFragment event when tapped, and the other rows are directly administered schools with a
 * checkbox toggle. The selection is kept in selectedSchools and matched by school id, not by
 * object identity. setData rebuilds visibleSchools, the tail of the list from the first mType "1"
 * entry, and select-all and deselect-all act only on that tail. Each selection change posts an
 * updateView event and then calls notifyDataSetChanged.
 */
package com.campus.danger.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.campus.conmon.SchoolData;
import com.campus.specialexamination.interceptor.ISelectSchoolEvent;
import com.mx.garrano.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class SelectSchoolAdapter extends BaseAdapter {
	private ArrayList<SchoolData> schools = new ArrayList<SchoolData>();
	private ArrayList<SchoolData> selectedSchools = new ArrayList<SchoolData>();
	private ArrayList<SchoolData> visibleSchools = new ArrayList<SchoolData>();
	Context context;

	/**
	 * Only rows drawn after a change use the new value. In mode 0 the group header is visible on
	 * the first row of a school group, and in mode 1 it is hidden.
	 */
	private int selectType=0;//选择类型：0为多选（默认），1为单选
	public SelectSchoolAdapter(Context context) {
		this.context = context;
	}

	/**
	 * 判断学校是否在被选中状态
	 * 
	 * @param school
	 * @return -1为不存在 >=0 已存在
	 */
	private int indexOfSchool(SchoolData school) {
		// A linear scan by id that returns the first match. The passed school's id must not be
		// null, because equals is called on it.
		for (int i = 0; i < selectedSchools.size(); i++) {
			if (school.getSchoolid().equals(
					selectedSchools.get(i).getSchoolid())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Skips schools already matched by id, so repeated select-all adds no duplicates.
	 */
	private void selectAll(){
		for(int i =0; i < visibleSchools.size();i++) {
			SchoolData school = visibleSchools.get(i);
			if (!isSchoolSelected(school)) {
				selectedSchools.add(school);
			}
		}
	}
	/**
	 * The label reads "全不选" only when every visible school is selected. With no visible schools,
	 * the count 0 equals the size 0, so the label is also "全不选".
	 */
	private void updateSelectAllLabel(Holder holder) {
		int selectedCount = 0;
		for(int i =0; i < visibleSchools.size();i++) {
			SchoolData school = visibleSchools.get(i);
			if (isSchoolSelected(school)) {
				selectedCount++;
			}
		}
		if (selectedCount == visibleSchools.size()) {
			holder.selectAllText.setText("全不选");
		} else {
			holder.selectAllText.setText("全选");
		}
	}
	/**
	 * Looks the index up again for each school, so removals earlier in the loop do not shift the
	 * next lookup.
	 */
	private void deselectAll(){
		for(int i =0; i < visibleSchools.size();i++) {
			SchoolData school = visibleSchools.get(i);
			int index = indexOfSchool(school);
			if (index != -1) {
				selectedSchools.remove(index);
			}
		}
	}
	
	/**
	 * Gives the same answer as indexOfSchool(school) != -1.
	 */
	private boolean isSchoolSelected(SchoolData school) {
		boolean selected = false;
		for (int i = 0; i < selectedSchools.size(); i++) {
			if (school.getSchoolid().equals(
					selectedSchools.get(i).getSchoolid())) {
				selected = true;
				break;
			}
		}
		return selected;
	}
	
	/**
	 * For example, types [3, 3, 1, 1] leave the last two rows visible. If no row has type "1",
	 * visibleSchools stays empty, so select-all does nothing. Rows of any type after the first "1"
	 * are included.
	 */
	private void refreshVisibleSchools() {
		visibleSchools.clear();
		
		int startIndex = -1;
		if (schools != null && schools.size() > 0) {
			// 找到第一个直属学校
			startIndex = findFirstTypeOneIndex();
		}
		if (startIndex != -1) {
			for(int i = startIndex; i < schools.size(); i++) {
				visibleSchools.add(schools.get(i));
			}
		}
	}

	private int findFirstTypeOneIndex() {
		for (int i = 0; i < schools.size(); i++) {
			SchoolData school = schools.get(i);
			if ("1".equals(school.getmType())) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Counts every school, headers included, not just visibleSchools.
	 */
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
	public View getView(final int position, View v, ViewGroup parent) {
		Holder holder;
		if (v == null) {
			holder = new Holder();
			v = View.inflate(context, R.layout.exam_select_school_lv_item, null);
			holder.bigDivider = (TextView) v.findViewById(R.id.tv_bigdivider);
			holder.groupLayout = (LinearLayout) v.findViewById(R.id.ll_group);
			holder.groupName = (TextView) v.findViewById(R.id.tv_group_name);
			holder.selectAllText = (TextView) v.findViewById(R.id.tv_all);
			holder.arrowIcon = (ImageView) v.findViewById(R.id.iv_arrow);
			holder.topDivider = (TextView) v.findViewById(R.id.tv_topdivider);
			holder.schoolLayout = (LinearLayout) v.findViewById(R.id.ll_school);
			holder.schoolName = (TextView) v.findViewById(R.id.tv_name);
			holder.selectIcon = (ImageView) v.findViewById(R.id.iv_select);
			v.setTag(holder);
		} else
			holder = (Holder) v.getTag();

		final SchoolData school = schools.get(position);
		holder.groupName.setText(school.getName());
		holder.schoolName.setText(school.getName());

		// The big divider shows only where mType differs from the row above. A null mType always
		// shows it.
		if (position == 0) {
			// 隐藏大分割线
			holder.bigDivider.setVisibility(View.GONE);
		} else {
			SchoolData preSchool = schools.get(position - 1);

			if (school.getmType() != null
					&& school.getmType().equals(preSchool.getmType())) {
				// 与上一条处于同一行政区域
				holder.bigDivider.setVisibility(View.GONE);

			} else {
				holder.bigDivider.setVisibility(View.VISIBLE);
				
			}
		}

		// An area header shows only the group bar and arrow, and hides the school checkbox row.
		if ("3".equals(school.getmType())) {

			// 行政区域
			holder.arrowIcon.setVisibility(View.VISIBLE);// 展开/收拢箭头
			holder.schoolLayout.setVisibility(View.GONE);// 学校checkbox
			holder.selectAllText.setVisibility(View.GONE);// 全选按钮

			holder.groupLayout.setVisibility(View.VISIBLE);
			
			holder.topDivider.setVisibility(View.VISIBLE);
			
			holder.groupLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The event carries this area's SchoolData for whoever handles the
					// replaceFragment control.
					EventBus.getDefault().post(new ISelectSchoolEvent(
							school, ISelectSchoolEvent.SelectControl.replaceFragment));

				}
			});
		} else {// 直属学校
			// Every non-area group shows the same fixed title instead of the school name set
			// above.
			holder.groupName.setText("直属学校");
			holder.groupLayout.setOnClickListener(null);
			holder.arrowIcon.setVisibility(View.GONE);
			if (position == 0) {// 第一条显示全选按钮和下面的分割线
				if (selectType == 0) {// 多选才需要显示全选按钮，单选的时候不需要显示
					holder.groupLayout.setVisibility(View.VISIBLE);
					holder.topDivider.setVisibility(View.VISIBLE);
					holder.selectAllText.setVisibility(View.VISIBLE);
				} else {
					holder.groupLayout.setVisibility(View.GONE);
				}
				// The label comes from visibleSchools, not from this row's group.
				updateSelectAllLabel(holder);
				final Holder selectAllHolder = holder;
				holder.selectAllText
						.setOnClickListener(new View.OnClickListener() { // 全选按钮点击
									@Override
									public void onClick(View v) {
										// The action follows the label on screen, so whatever the
										// label reads decides between selecting and clearing.
										if ("全选".equals(selectAllHolder.selectAllText.getText().toString())) {
											selectAll();
										} else {
											deselectAll();
										}
										// 通知刷新
										EventBus.getDefault().post(
												new ISelectSchoolEvent(null,
														ISelectSchoolEvent.SelectControl.updateView));
										SelectSchoolAdapter.this.notifyDataSetChanged();
									}
								});
			} else {// 不是第一条，获取上一条数据
				SchoolData preSchool = schools.get(position - 1);
				// Starts a new group header when mType differs from the row above, the same test
				// used for the big divider.
				if (school.getmType().equals(preSchool.getmType())) {
					// 与上一条数据处于同一个组，隐藏全选
					holder.groupLayout.setVisibility(View.GONE);
					holder.topDivider.setVisibility(View.GONE);
				} else {
					if (selectType == 0) {// 多选才需要显示全选按钮，单选的时候不需要显示
						holder.groupLayout.setVisibility(View.VISIBLE);
						holder.topDivider.setVisibility(View.VISIBLE);
						holder.selectAllText.setVisibility(View.VISIBLE);
					} else {
						holder.groupLayout.setVisibility(View.GONE);
					}
					updateSelectAllLabel(holder);
					final Holder selectAllHolder = holder;
					holder.selectAllText
							.setOnClickListener(new View.OnClickListener() { // 全选按钮点击
										@Override
										public void onClick(View v) {
											if ("全选".equals(selectAllHolder.selectAllText.getText().toString())) {
												selectAll();
											} else {
												deselectAll();
											}
											// 通知刷新
											EventBus.getDefault().post(
													new ISelectSchoolEvent(
															null,
															ISelectSchoolEvent.SelectControl.updateView));
											SelectSchoolAdapter.this.notifyDataSetChanged();
										}
									});
				}
			}
			holder.schoolLayout.setVisibility(View.VISIBLE);// 学校checkbox
			// The check icon reflects an id match in selectedSchools, so it stays right on
			// recycled views.
			if (isSchoolSelected(school)) {
				holder.selectIcon.setImageResource(R.drawable.ic_checked);
			} else {
				holder.selectIcon.setImageResource(R.drawable.ic_unchecked);
			}
			final Holder schoolHolder = holder;
			holder.schoolLayout.setOnClickListener(new View.OnClickListener() { // 学校checkbox点击事件
				@Override
				public void onClick(View v) {
					// Toggles the selection: if the school is found, it is removed at its index;
					// if not, it is appended.
					int selectedIndex = indexOfSchool(school);
					if (selectedIndex != -1) {
						schoolHolder.selectIcon.setImageResource(R.drawable.ic_unchecked);
						selectedSchools.remove(selectedIndex);
					} else {
						schoolHolder.selectIcon.setImageResource(R.drawable.ic_checked);
						selectedSchools.add(school);
					}
					// 通知刷新全选状态
					EventBus.getDefault().post(
							new ISelectSchoolEvent(null,
									ISelectSchoolEvent.SelectControl.updateView));
					SelectSchoolAdapter.this.notifyDataSetChanged();
				}
			});
		}
		// Runs after the branches above, so the select-all text and the check icon end up hidden
		// on every row.
		holder.selectAllText.setVisibility(View.GONE);//屏蔽全选按钮
		holder.selectIcon.setVisibility(View.GONE);//不显示选中图标
		
		return v;
	}

	public void setData(ArrayList<SchoolData> data) {
		this.schools = data;
		// Must follow the assignment, because visibleSchools is derived from the new list. The
		// view is not notified here.
		refreshVisibleSchools();
	}

	public void setSelectedList(ArrayList<SchoolData> selectedSchools) {
		// Stored by reference, so checkbox toggles and select-all add to and remove from the
		// caller's list.
		this.selectedSchools = selectedSchools;
	}
	
	//设置选择类型：0为多选（默认），1为单选
	public void setType(int selectType){
		// Affects only rows drawn after the next notifyDataSetChanged.
		this.selectType = selectType;
	}
	
	public class Holder {
		TextView bigDivider;
		TextView groupName;
		TextView selectAllText;
		TextView schoolName;
		TextView topDivider;
		ImageView selectIcon;
		ImageView arrowIcon;
		LinearLayout groupLayout;
		LinearLayout schoolLayout;
	}
}
