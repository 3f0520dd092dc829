/*
 * Backs a list view that mixes organization rows (type "3") and school rows, with a header
 * wherever the type changes from the row above. Selection lives in selectedList, matched by school
 * id. It is toggled one row at a time, or in bulk over the visibleList tail that
 * refreshVisibleList builds from setData's list. Each click posts an ISelectSchoolEvent on the
 * default EventBus: replaceFragment to open an organization, or updateView to report a selection
 * change. When the context is a SelectDepartActivity, rows use the organization layout, and
 * organization rows get a select button and an arrow that only leaf rows show.
 */
package com.campus.specialexamination.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.campus.conmon.SchoolData;
import com.campus.specialexamination.activity.SelectDepartActivity;
import com.campus.specialexamination.interceptor.ISelectSchoolEvent;
import com.mx.garrano.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class SelectSchoolAdapter extends BaseAdapter {

	/**
	 * Used to inflate rows and tested with instanceof to pick the layout and the organization-row
	 * behavior.
	 */
	Context context;
	//数据源
	private ArrayList<SchoolData> schoolList = new ArrayList<SchoolData>();

	/**
	 * Schools picked so far; membership is decided by getSchoolid equality, not object identity,
	 * so an entry from another list counts as selected when its id matches.
	 */
	private ArrayList<SchoolData> selectedList = new ArrayList<SchoolData>();
	
	
	/**
	 * Tail of schoolList from the first type "1" entry to the end, rebuilt by refreshVisibleList;
	 * the select-all label and the bulk select and deselect work on this list only.
	 */
	private ArrayList<SchoolData> visibleList = new ArrayList<SchoolData>();
	
	public SelectSchoolAdapter(Context context) {
		super();
		this.context = context;
	}

	@Override
	public int getCount() {		
		return schoolList.size();
	}

	/**
	 * Returns the live list, so a caller's changes reach the adapter without going through
	 * setData, but visibleList is not rebuilt then.
	 */
	public ArrayList<SchoolData> getData(){
		return schoolList;
	}
	@Override
	public Object getItem(int position) {
		return schoolList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Every row layout holds both a group header and a school line whose visibility is toggled
		// below, so a recycled view must have each visibility and listener reset on every bind.
		final Holder holder;
		if (convertView == null){
			holder = new Holder();
			// The layout is chosen only at inflation; a recycled view keeps the layout it was
			// first inflated with.
			if(context instanceof SelectDepartActivity){
				convertView = View.inflate(context, R.layout.exam_select_org_lv_item,null);	
			}
			else{
				convertView = View.inflate(context, R.layout.exam_select_school_lv_item,null);	
			}						
			
			holder.titleDivider = (TextView) convertView.findViewById(R.id.tv_bigdivider);
			
			holder.groupLayout = (LinearLayout) convertView.findViewById(R.id.ll_group);
			holder.groupName = (TextView) convertView.findViewById(R.id.tv_group_name);
			holder.selectAllText = (TextView) convertView.findViewById(R.id.tv_all);
			holder.arrowIcon = (ImageView) convertView.findViewById(R.id.iv_arrow);
			holder.topDivider = (TextView) convertView.findViewById(R.id.tv_topdivider);
			
			holder.schoolLayout = (LinearLayout) convertView.findViewById(R.id.ll_school);
			holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
			holder.selectIcon = (ImageView) convertView.findViewById(R.id.iv_select);
			holder.selectText = (TextView) convertView.findViewById(R.id.tv_select);
			
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		
		final SchoolData school = schoolList.get(position);
		
		holder.groupName.setText(school.getName());
		holder.nameText.setText(school.getName());
		
		
		//通过判断当前数据和上一个数据类别是否相同来决定是否显示标题
		if(0 == position){
			holder.titleDivider.setVisibility(View.GONE);
		}
		else{
		SchoolData lastSchool = schoolList.get(position-1);	
		// A null type never matches, so a row with no type always shows the divider; e.g. types
		// "3","3","1" hide it on the second row and show it on the third.
		if(null != school.getmType()&&school.getmType().equals(lastSchool.getmType()))
			holder.titleDivider.setVisibility(View.GONE);
		else
			holder.titleDivider.setVisibility(View.VISIBLE);
		}
		
		// Type "3" marks an organization row: only the header part is shown, and tapping it posts
		// replaceFragment with this school.
		if ("3".equals(school.getmType())){
			holder.arrowIcon.setVisibility(View.VISIBLE);		
			holder.schoolLayout.setVisibility(View.GONE);
			holder.selectAllText.setVisibility(View.GONE);
			holder.groupLayout.setVisibility(View.VISIBLE);
			holder.topDivider.setVisibility(View.VISIBLE);
			
			
			holder.groupLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EventBus.getDefault().post(
							new ISelectSchoolEvent(school, ISelectSchoolEvent.SelectControl.replaceFragment));
				}
			});
			
			// In the department picker the button posts updateView with this school; the adapter
			// itself leaves selectedList untouched here, so the label only changes when
			// selectedList changes elsewhere and the list is redrawn.
			if(context instanceof SelectDepartActivity){
				
				//教育局右侧按钮 选择和已选择
				holder.selectText.setVisibility(View.VISIBLE);
				if(isSelected(school)){
					holder.selectText.setText("已选择");					
				}
				else{
					holder.selectText.setText("选择");
				}
				holder.selectText.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							EventBus.getDefault().post(
									new ISelectSchoolEvent(school, ISelectSchoolEvent.SelectControl.updateView));
						}
					});
				
				holder.arrowIcon.setVisibility(View.GONE);
				// INVISIBLE rather than GONE keeps the arrow's space, so non-leaf rows line up
				// with leaf rows.
				if(school.isLeaf()){
					holder.arrowIcon.setVisibility(View.VISIBLE);	
				}
				else
					holder.arrowIcon.setVisibility(View.INVISIBLE);

				// Replaces the listener set above, so in this variant taps on non-leaf rows post
				// nothing.
				holder.groupLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//只有叶子节点点击时才切换页面
						if(school.isLeaf()){
						EventBus.getDefault().post(
								new ISelectSchoolEvent(school, ISelectSchoolEvent.SelectControl.replaceFragment));	
						}
					}
				});
				
			}
		
		}
		else{// 学校
			// Any type other than "3", including null, is drawn as a school row under a fixed
			// header.
			holder.groupName.setText("直属学校");
			
			//清除机构栏目的点击事件
			holder.groupLayout.setOnClickListener(null);
			holder.arrowIcon.setVisibility(View.GONE);
			// Hides the organization button and drops its listener, which a recycled view may
			// still carry from an organization row.
			if(context instanceof SelectDepartActivity){
				holder.selectText.setVisibility(View.GONE);
				holder.selectText.setOnClickListener(null);
			}
			
			//第一个显示标题和全选按钮
			if(0 == position){				
				holder.groupLayout.setVisibility(View.VISIBLE);
				holder.topDivider.setVisibility(View.VISIBLE);
				
				//加入全选的文字
				holder.selectAllText.setVisibility(View.VISIBLE);
				// The label is recomputed on every bind, so notifyDataSetChanged after any toggle
				// keeps it in step with selectedList.
				updateSelectAllText(holder);
				holder.selectAllText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The current label picks the action: "全选" selects, any other text
						// deselects.
						if("全选".equals(holder.selectAllText.getText().toString())){
							// Bulk selection covers all of visibleList, not just the schools under
							// this header.
							selectAll();
						}
						else{
							deselectAll();
						}
						//通知其他界面更新选择的值
						EventBus.getDefault().post(
								new ISelectSchoolEvent(null, ISelectSchoolEvent.SelectControl.updateView));
						// Redraws every row so check icons and labels reflect the new selection.
						notifyDataSetChanged();
					}
				});
			}
			else{
				// Header and select-all show only on the first school row of each run of equal
				// types; later rows of the run hide them.
				SchoolData lastSchool = schoolList.get(position-1);	
				//同一组不显示					
				if(null != school.getmType()&&school.getmType().equals(lastSchool.getmType())){
					holder.groupLayout.setVisibility(View.GONE);
					holder.topDivider.setVisibility(View.GONE);					
				}
				else{// 不同组就要显示标题和全选按钮
					holder.groupLayout.setVisibility(View.VISIBLE);
					holder.topDivider.setVisibility(View.VISIBLE);
					
					//加入全选的文字
					holder.selectAllText.setVisibility(View.VISIBLE);
					updateSelectAllText(holder);
					holder.selectAllText.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if("全选".equals(holder.selectAllText.getText().toString())){
								selectAll();
							}
							else{
								deselectAll();
							}
							//通知其他界面更新选择的值
							EventBus.getDefault().post(
									new ISelectSchoolEvent(null, ISelectSchoolEvent.SelectControl.updateView));
							notifyDataSetChanged();
						}
					});
				}
			}
			// The school line is shown on every non-organization row, whether or not the header
			// is.
			holder.schoolLayout.setVisibility(View.VISIBLE);
			
			//判断当前节点是否已经被选中过
			if(isSelected(school)){
				holder.selectIcon.setImageResource(R.drawable.ic_checked);
			}
			else{
				holder.selectIcon.setImageResource(R.drawable.ic_unchecked);
			}
			
			final Holder schoolHolder = holder;
			holder.schoolLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//从当前选择的节点查找选择的数据，如果在都需要取消
					//取消选择
					int position = findSelectedIndex(school);
					// This index is into selectedList, not the row position it shadows; -1 means
					// the school is not selected yet, so the tap adds it, otherwise the tap
					// removes that entry.
					if(position != -1){
						schoolHolder.selectIcon.setImageResource(R.drawable.ic_unchecked);
						selectedList.remove(position);
					}
					else{						
						//加入选择						
						schoolHolder.selectIcon.setImageResource(R.drawable.ic_checked);
						selectedList.add(school);					
					}
					
					//通知其他界面更新选择的值
					EventBus.getDefault().post(
							new ISelectSchoolEvent(null, ISelectSchoolEvent.SelectControl.updateView));
					// Redraws all rows so the header's select-all label is recounted.
					notifyDataSetChanged();
				}
			});
		}
		
		return convertView;
	}
	
	/**
	 * 查找是否被选择
	 * @param Data
	 * @return 返回下标用来删除集合的对象，如果没有找到返回-1
	 */
	private int findSelectedIndex(SchoolData Data){
		// Linear scan comparing school ids with equals; the first match wins, so any later entry
		// with the same id is left in place.
		for(int i = 0;i<selectedList.size();i++){
			if(Data.getSchoolid().equals(selectedList.get(i).getSchoolid())){
				return i;
			}
		}
		return -1;
	}
	/**
	 * Caches the views of one row so findViewById runs only when the row is first inflated.
	 */
	public class Holder{
		TextView titleDivider;
		
		LinearLayout groupLayout;
		TextView groupName;	
		TextView selectAllText;
		ImageView arrowIcon;
		TextView topDivider;
		
		LinearLayout schoolLayout;
		TextView nameText;
		ImageView selectIcon;
		TextView selectText;
	}
	
	/**
	 * Keeps the caller's list itself and rebuilds visibleList from it; it does not call
	 * notifyDataSetChanged.
	 */
	public void setData(ArrayList<SchoolData> list){
		this.schoolList = list;
		refreshVisibleList();
	}
	
	/**
	 * 更新全选的文字
	 * @param holder
	 */
	private void updateSelectAllText(Holder holder){
		// Counts the visible schools that are selected; e.g. 5 visible with 5 selected shows
		// "全不选", with 4 shows "全选", and an empty visibleList counts 0 of 0 and shows "全不选".
		int index = 0;
		for(int i = 0;i<visibleList.size();i++){
			if(isSelected(visibleList.get(i))){
				index++;
			}
		}
		if(index == visibleList.size()){
			holder.selectAllText.setText("全不选");
		}
		else{
			holder.selectAllText.setText("全选");
		}
	}
	
	/**
	 * 全选所有
	 */
	private void selectAll(){
		// Skips entries already present by id, so repeating select-all adds no duplicates.
		for(int i = 0;i<visibleList.size();i++){
			SchoolData data = visibleList.get(i);
			if(!isSelected(data)){
				selectedList.add(data);
			}
		}
	}
	
	/**
	 * 全不选
	 */
	private void deselectAll(){
		for(int i = 0;i<visibleList.size();i++){
			// Removes at most one matching entry per visible school; selected schools outside
			// visibleList are kept.
			int index = findSelectedIndex(visibleList.get(i));
			if(index != -1){
				selectedList.remove(index);				
			}
		}
	}
	
	/**
	 * 是否有选择
	 * @param data
	 */
	private boolean isSelected(SchoolData data){
		// Same id comparison as findSelectedIndex, but reports only whether a match exists.
		for(int i = 0;i<selectedList.size();i++){
			if(data.getSchoolid().equals(selectedList.get(i).getSchoolid())){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 更新当前应该显示出来的集合
	 */
	private void refreshVisibleList(){
		// Cleared first so no rows from an old list survive; with a null or empty list it stays
		// empty.
		visibleList.clear();
		
		//寻找第一个地区的下标
		int index = -1;
		if(schoolList != null && schoolList.size()>0){
			index = findFirstGroupIndex();
		}

		// E.g. types "3","3","1","1" give index 2, so visibleList holds the last two entries; with
		// no type "1" entry it stays empty.
		if(index != -1){
			for(int i = index;i<schoolList.size();i++){
				visibleList.add(schoolList.get(i));
			}
		}
	}
	
	/**
	 * 寻找区域第一个值得下标
	 */
	private int findFirstGroupIndex(){
		// Returns the first position whose type equals "1", or -1 when none does.
		for(int i = 0;i<schoolList.size();i++){
			if("1".equals(schoolList.get(i).getmType())){
				return i;
			}
		}
		return -1;
	}

	/**
	 * Adopts the caller's list as the selection store, so row taps and bulk actions change it
	 * directly; no redraw is triggered here.
	 */
	public void setSelectedList(ArrayList<SchoolData> selectedList) {
		this.selectedList = selectedList;
	}

}
