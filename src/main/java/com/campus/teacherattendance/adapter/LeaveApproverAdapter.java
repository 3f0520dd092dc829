/*
 * Lists the chosen approvers in order, each with a name and a rounded head photo loaded through
 * Universal Image Loader. A "next" marker follows every approver except the last one, giving a
 * chain from the first approver to the final one. Rows are recycled through a holder kept in the
 * view tag.
 */
package com.campus.teacherattendance.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.campus.teacherattendance.bean.Approveuser;
import com.mx.garrano.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class LeaveApproverAdapter extends BaseAdapter{
	private Context context;
	private List<Approveuser> approvers;
	private DisplayImageOptions imageOptions;
	public LeaveApproverAdapter(Context context,List<Approveuser> approvers){
		this.context = context;
		this.approvers = approvers;
		// One options object serves every row: the round head drawable covers loading, an empty
		// URI and failure. Bitmaps are cached in memory and on disk and rounded with radius 90.
		imageOptions = new DisplayImageOptions.Builder()
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.showImageOnLoading(R.drawable.head_boy_circle)
		.showImageForEmptyUri(R.drawable.head_boy_circle).showImageOnFail(R.drawable.head_boy_circle)
		.cacheInMemory(true).cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(90))
		.build();
	}
	@Override
	public int getCount() {
		return approvers.size();
	}

	@Override
	public Approveuser getItem(int position) {
		return approvers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder2 vh = null;
		// A new row is inflated and its three child views are cached once in the holder; recycled
		// rows skip the lookups.
		if(convertView == null){
			vh = new ViewHolder2();
			convertView = View.inflate(context, R.layout.list_leave_approverl_item, null);
			vh.nameView = (TextView)convertView.findViewById(R.id.tv_approver_name);
			vh.iconView = (ImageView)convertView.findViewById(R.id.iv_appor_icon);
			vh.nextView = (ImageView)convertView.findViewById(R.id.iv_appor_next);
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder2)convertView.getTag();
		}
		
		Approveuser approveuser = approvers.get(position);
		
		vh.nameView.setText(approveuser.getUsername());
		
		ImageLoader.getInstance().displayImage(approveuser.getHeadphoto(), vh.iconView, imageOptions);
		
		// Both branches set the visibility, so a recycled row that was last gets its marker back.
		// With three approvers, rows 0 and 1 show the marker and row 2 hides it.
		if (position == approvers.size()-1) {
			vh.nextView.setVisibility(View.GONE);
		}else{
			vh.nextView.setVisibility(View.VISIBLE);
		}
		
		
		return convertView;
	}

	class ViewHolder2{
		TextView nameView;
		ImageView iconView,nextView;
	}
	
}
