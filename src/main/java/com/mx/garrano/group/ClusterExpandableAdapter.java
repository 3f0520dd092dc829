/*
 * Feeds an expandable list of StudyGroup headers, with their StudyRouster members as children;
 * each row has a checkbox that shows and toggles a sel flag. Group and member selection are kept
 * in step: ticking a header sets every member to the header's new state, and ticking a member
 * clears or sets its header's flag through isGroup. Each change to a member is reported to the
 * owning ClusterAddActivity through onFresh. Avatars load through one ImageAsy whose
 * round-cornered options are built once in the constructor.
 */
package com.mx.garrano.group;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mx.garrano.R;
import com.mx.garrano.model.StudyGroup;
import com.mx.garrano.model.StudyRouster;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

/**
 * 集群-创建/邀请/踢人   分组列表
 */
public class ClusterExpandableAdapter extends BaseExpandableListAdapter{
	private List<StudyGroup> groups;
	private LayoutInflater inflater;
	private ClusterAddActivity activity;
	private DisplayImageOptions options;
	private ImageAsy imageAsy ;
	private int type = 0;//1为仅仅列表显示模式
	private int padding;
	
	
	public ClusterExpandableAdapter(ClusterAddActivity activity,List<StudyGroup> groups){
		this.activity = activity;
		this.groups = groups;
		 inflater = LayoutInflater.from(activity);
		 // 23 dp converted to pixels for this screen's density, used as the corner radius of the
		 // avatar displayer.
		 padding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 23, activity.getResources().getDisplayMetrics());
		
		// The shared options use head_boy_circle as the placeholder while loading, for an empty
		// URL and on failure, and cache images in memory and on disc.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.head_boy_circle)
		.showImageForEmptyUri(R.drawable.head_boy_circle)
		.showImageOnFail(R.drawable.head_boy_circle)
		.cacheInMemory(true).cacheOnDisc(true)
		.displayer(new RoundedBitmapDisplayer(padding)).build();
		imageAsy = new ImageAsy(activity,options,R.drawable.head_boy_circle);
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).getRousterList().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions within the group; getGroupId does the same for headers.
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean arg2, View convertView, ViewGroup arg4) {
		ViewHolder viewHolder = null;
		if (convertView != null) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			convertView = inflater.inflate(R.layout.cluster_child_item, null);
			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) convertView.findViewById(R.id.nick);
			viewHolder.content = (TextView) convertView.findViewById(R.id.signature);
			viewHolder.photo = (ImageView) convertView.findViewById(R.id.head_photo);
			viewHolder.image = (ImageView) convertView.findViewById(R.id.check_image);			
			convertView.setTag(viewHolder);
		}
		
		// The last member of a group swaps tv_spline for tv_spline1. Both are set on each bind
		// because a recycled row may have been either kind.
		if(childPosition == groups.get(groupPosition).getRousterList().size()-1){//最后一个好友
			convertView.findViewById(R.id.tv_spline).setVisibility(View.GONE);
			convertView.findViewById(R.id.tv_spline1).setVisibility(View.VISIBLE);
		}else{
			convertView.findViewById(R.id.tv_spline).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.tv_spline1).setVisibility(View.GONE);
		}
		
		
		final StudyRouster rouster = groups.get(groupPosition).getRousterList().get(childPosition);
		viewHolder.name.setText(rouster.getNickName());
		viewHolder.content.setText(rouster.getSignature());
		// A null or empty signature hides the signature view, so the row shows only the nickname.
		if(rouster.getSignature() == null || rouster.getSignature().length()==0){
			viewHolder.content.setVisibility(View.GONE);
		}else{
			viewHolder.content.setVisibility(View.VISIBLE);
		}
		if(rouster.getSel())
			viewHolder.image.setImageResource(R.drawable.selected);
		else viewHolder.image.setImageResource(R.drawable.login_check_no);
		// A gender placeholder is set before the async load: sex "Y" gets head_boy_circle, and any
		// other value, null included, gets head_girl_circle. showImage below then takes over the
		// view.
		if("Y".equals(rouster.getSex()))
			viewHolder.photo.setImageResource(R.drawable.head_boy_circle);
		else
			viewHolder.photo.setImageResource(R.drawable.head_girl_circle);
		viewHolder.image.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The member flag flips first and the header follows. Unchecking always clears the
				// header. Checking sets it only when isGroup finds every member of that group
				// checked, e.g. the third of three members when the other two are already on.
				rouster.setSel(!rouster.getSel());
				if(!rouster.getSel()){
					groups.get(groupPosition).setSel(false);
				}else if(isGroup(groups.get(groupPosition))){
						groups.get(groupPosition).setSel(true);
				}
				// No redraw happens here; the activity is handed the member whose flag changed.
				activity.onFresh(rouster);
			}
		});
		imageAsy.showImage(rouster.getHeadUrl(), viewHolder.photo);
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groups.get(groupPosition).getRousterList().size();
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
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup arg3) {
		ViewHolder viewHolder = null;
		if (convertView != null) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			convertView = inflater.inflate(R.layout.cluster_group_item, null);
			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) convertView.findViewById(R.id.list_group_name);
			viewHolder.image = (ImageView) convertView.findViewById(R.id.check_image);		
			viewHolder.divider = (TextView)convertView.findViewById(R.id.divider);
			viewHolder.expand = (ImageView) convertView.findViewById(R.id.exe_pand);
			convertView.setTag(viewHolder);
		}
		// Expanded headers show open_expand and hide the divider; collapsed ones show close_expand
		// with the divider.
		if(isExpanded){
			viewHolder.expand.setImageResource(R.drawable.open_expand);
			viewHolder.divider.setVisibility(View.GONE);
		}
		else {
			viewHolder.expand.setImageResource(R.drawable.close_expand);
			viewHolder.divider.setVisibility(View.VISIBLE);
		}
		final StudyGroup studyGroup = groups.get(groupPosition);
		viewHolder.name.setText(studyGroup.getName());
		if(studyGroup.getSel())
			viewHolder.image.setImageResource(R.drawable.selected);
		else viewHolder.image.setImageResource(R.drawable.login_check_no);
		
		// Mode 1 hides the header checkbox and any other value shows it. The click listener below
		// is attached in either case.
		if(type ==1){
			viewHolder.image.setVisibility(View.GONE);
		}else
			viewHolder.image.setVisibility(View.VISIBLE);
		
		viewHolder.image.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
			    // The header flips, then every member is forced to the header's new value and
			    // reported one by one. onFresh is therefore called once per member, even for
			    // members whose flag did not change.
			    studyGroup.setSel(!studyGroup.getSel());
			    for(int i=0;i<studyGroup.getRousterList().size();i++){
			    	StudyRouster r =  studyGroup.getRousterList().get(i);
			    	r.setSel(studyGroup.getSel());
			    	activity.onFresh(r);
			    }
			}
		});
		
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
	/**
	 * Returns true only if no member is unchecked, so a group with an empty list also counts as
	 * fully checked.
	 */
	public boolean isGroup(StudyGroup g){
		boolean isgroup = false;
		List<StudyRouster> rouster = g.getRousterList();
		for(int i=0;i<rouster.size();i++){
			if(!rouster.get(i).getSel())
				return isgroup;
		}
		isgroup = true;
		return isgroup;
	}
	/**
	 * Read only in getGroupView, so the new mode shows once the headers are next bound.
	 */
	public void setType(int type) {
		this.type = type;
	}

}
