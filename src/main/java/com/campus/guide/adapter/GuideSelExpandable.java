/*
 * Drives a two-level checklist in an expandable list: each group is a GuideBean and its children
 * are the ProtectListBean points in that bean's protectlist. Selection lives on the beans
 * themselves, so the adapter reads and writes isSelect flags on the objects it was given. Tapping
 * a child flips it and sets its group's flag to whether all children are now selected, tapping a
 * group copies the group's new flag onto every child, and both then call notifyDataSetChanged to
 * redraw. selectAllGroup flips every bean at once and reports each child to the hosting
 * GuideCancelActivity.
 */
package com.campus.guide.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.campus.guide.activity.GuideCancelActivity;
import com.campus.guide.bean.GuideBean;
import com.campus.guide.bean.ProtectListBean;
import com.mx.garrano.R;
import com.mx.garrano.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class GuideSelExpandable extends BaseExpandableListAdapter {
	
	/**
	 * Starts as an empty list, so both counts are zero until setData; getData hands out this same
	 * list rather than a copy.
	 */
	private List<GuideBean> groups = new ArrayList<GuideBean>();
	private int groupColor;
	/**
	 * Must be a GuideCancelActivity, because selectAllGroup casts it to call onFresh.
	 */
	private Activity activity;
	/**
	 * Holds the value last applied by selectAllGroup; single-row taps do not update it, so it can
	 * differ from the beans' actual flags.
	 */
	public boolean isAllGroup=false;
	private LayoutInflater inflater;
	
	public GuideSelExpandable(Activity activity) {
		this.activity=activity;
    	setupInflater(activity);
    }

	private void setupInflater(Context ctx) {
        inflater = LayoutInflater.from(ctx);      
    }
	/**
	 * 像对象一样对待group和child
	 * 除此之外，暴露所有的id并可以应用到其他getView的方法（包括getChildrenView和getGroupView）
	 */
	@Override
	public boolean hasStableIds() {
		return true;
	}

	/**
	 * 根据对应的ChildPosition和GroupPosition获取到对应的child
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Throws if either index is out of range or the group's protectlist is null.
		return groups.get(groupPosition).getProtectlist().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The index inside the group, so children of different groups share ids.
		return childPosition;
	}
	
	@Override
	public View getChildView(final int groupPosition,final int childPosition, boolean isLsatChild, View convertView,
			ViewGroup parent) {
		// A reused row keeps its holder in the view tag, so the findViewById lookups run only when
		// a row is inflated.
		ChildViewHolder holder=null;
		if(convertView!=null){
			holder=(ChildViewHolder) convertView.getTag();
		}else {
			convertView=inflater.inflate(R.layout.guide_cancel_child_item, null);
			holder=new ChildViewHolder();
			holder.nameText=(TextView) convertView.findViewById(R.id.name);
			holder.checkImage=(ImageView) convertView.findViewById(R.id.check_image);
			holder.itemLayout=(LinearLayout) convertView.findViewById(R.id.ll_item);
			convertView.setTag(holder);
		}
		// Captured as final so the click listener below toggles the bean bound at this moment, not
		// whatever the recycled row shows later.
		final ProtectListBean protectBean=groups.get(groupPosition).getProtectlist().get(childPosition);
		holder.nameText.setText(protectBean.getPointname());
		if(protectBean.isSelect()){
			holder.checkImage.setImageResource(R.drawable.ic_checked);
		}else {
			holder.checkImage.setImageResource(R.drawable.ic_unchecked);
		}
		// The listener is replaced on every bind, so a recycled row never keeps acting on its
		// previous bean.
		holder.itemLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				protectBean.setSelect(!protectBean.isSelect());
				
				// Group is checked only if every child is checked; e.g. with 3 children and 2
				// already selected, tapping the third sets the group to true, and tapping any of
				// them again sets it back to false.
				int listSize=groups.get(groupPosition).getProtectlist().size();
				boolean isParentCheck=true;
				for(int i=0;i<listSize;i++){
					if(!groups.get(groupPosition).getProtectlist().get(i).isSelect()){
						isParentCheck=false;
					}
				}
				groups.get(groupPosition).setSelect(isParentCheck);
				// Notifying a change redraws every row so the group's check icon follows the new child
				// state.
				GuideSelExpandable.this.notifyDataSetChanged();
			}
		});
		return convertView;
	}

	/**
	 * 返回child的数目
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		// A group whose protectlist is null throws here, so every group needs a list, even an
		// empty one.
		return groups.get(groupPosition).getProtectlist().size();
	}

	public List<GuideBean> getData() {
		return groups;
	}

	/**
	 * 根据对应的groupPosition获取group对象
	 */
	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	public int getGroupColor() {
		return groupColor;
	}

	/**
	 * 返回gourp的数目
	 */
	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Like child ids, the group id is just its position.
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpand, View convertView,
			ViewGroup parent) {
		GroupViewHolder holder=null;
		if(convertView!=null){
			holder=(GroupViewHolder) convertView.getTag();
		} else {
			convertView=inflater.inflate(R.layout.guide_cancel_group_item, null);
			holder=new GroupViewHolder();
			holder.nameText=(TextView) convertView.findViewById(R.id.name);
			holder.checkImage=(ImageView) convertView.findViewById(R.id.check_image);
			holder.timeText=(TextView) convertView.findViewById(R.id.time);
			holder.expandImage=(ImageView) convertView.findViewById(R.id.iv_expend);
			holder.itemLayout=(LinearLayout) convertView.findViewById(R.id.ll_item);
			convertView.setTag(holder);
		}
		// The arrow follows the expanded state passed in by the list on each bind.
		if (isExpand) {
			holder.expandImage.setImageResource(R.drawable.open_expand);
		} else {
			holder.expandImage.setImageResource(R.drawable.close_expand);
		}
		final GuideBean group=groups.get(groupPosition);
		holder.nameText.setText(group.getProtectname());
		// Shows start and end as "HH:mm—HH:mm", e.g. 08:00—09:30, from the two long time fields.
		holder.timeText.setText(Utils.formatDate(group.getPstarttimelong(), "HH:mm")+"—"+Utils.formatDate(group.getPendtimelong(), "HH:mm"));
		if(group.isSelect()){
			holder.checkImage.setImageResource(R.drawable.ic_checked);
		}else {
			holder.checkImage.setImageResource(R.drawable.ic_unchecked);
		}
		holder.itemLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Flip the group first, then copy its new value to each child, so group and
				// children agree afterwards.
				group.setSelect(!group.isSelect());
				int listSize=group.getProtectlist().size();
				for(int i=0;i<listSize;i++){
					group.getProtectlist().get(i).setSelect(group.isSelect());
				}
				GuideSelExpandable.this.notifyDataSetChanged();
			}
		});
		return convertView;
	}
	
	public boolean isAllGroup(){
		// True unless some unselected group has at least one selected child, i.e. a partial
		// selection; e.g. a group off with children [on, off] gives false. Empty data gives true.
		boolean AllGroup=true;
		for(int i=0;i<groups.size();i++){
			List<ProtectListBean> protectListBeans=groups.get(i).getProtectlist();
			for(int j=0;j<protectListBeans.size();j++){
				if(!groups.get(i).isSelect()&&protectListBeans.get(j).isSelect()){
					AllGroup=false;
					// Leaves only the inner loop; the result stays false while the outer loop runs
					// on.
					break;
				}
			}
			
		}
		return AllGroup;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	/**
	 * Does nothing on null or empty data; otherwise each call flips isAllGroup, so the first call
	 * selects everything and the next clears it, whatever single taps happened in between.
	 */
	public void selectAllGroup(){
		if(groups!=null&&groups.size()>0){
			isAllGroup=!isAllGroup;
			for(int i=0;i<groups.size();i++){
				groups.get(i).setSelect(isAllGroup);
				for(int j=0;j<groups.get(i).getProtectlist().size();j++){
					ProtectListBean bean=groups.get(i).getProtectlist().get(j);
					bean.setSelect(isAllGroup);
					((GuideCancelActivity)activity).onFresh(bean);
				}
			}
			notifyDataSetChanged();
		}
		
	}

	public void setData(List<GuideBean> groups) {
		// Replaces the list by reference without redrawing; callers must call notifyDataSetChanged
		// themselves.
		this.groups = groups;
	}

	public void setGroupColor(int groupColor) {
		this.groupColor = groupColor;
	}
	
	private class GroupViewHolder{
		TextView nameText;
		ImageView checkImage;
		TextView timeText;
		ImageView expandImage;
		LinearLayout itemLayout;
	}
	private class ChildViewHolder{
		TextView nameText;
		ImageView checkImage;
		LinearLayout itemLayout;
	}

}
