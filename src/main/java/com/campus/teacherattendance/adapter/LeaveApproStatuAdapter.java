/*
 * Binds each approver to one row of an approval progress timeline: name, approve date, a status
 * label coloured by its type, an optional opinion, and a rounded head photo loaded through
 * Universal Image Loader. Rows are recycled through a holder kept in the view tag, so each field
 * is set on both branches of its condition. The lines above and below each icon are hidden on the
 * first and last rows, so the timeline starts at the first approver and ends at the last.
 */
package com.campus.teacherattendance.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.campus.teacherattendance.Constant;
import com.campus.teacherattendance.bean.Approveuser;
import com.mx.garrano.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class LeaveApproStatuAdapter extends BaseAdapter{
	private Context context;
	private List<Approveuser> approvers;
	private DisplayImageOptions imageOptions;
	public LeaveApproStatuAdapter(Context context,List<Approveuser> approvers){
		this.context = context;
		this.approvers = approvers;
		// Built once and shared by every row: the round head drawable stands in while loading, for
		// an empty URI and on failure. Bitmaps are cached in memory and on disk, and the displayer
		// rounds them with a radius of 90 pixels.
		imageOptions = new DisplayImageOptions.Builder()
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.showImageOnLoading(R.drawable.head_boy_circle)
		.showImageForEmptyUri(R.drawable.head_boy_circle).showImageOnFail(R.drawable.head_boy_circle)
		.cacheInMemory(true).cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(90))
		.build();
	}
	@Override
	public int getCount() {
		// The list is held by reference, so a caller that changes it must tell the adapter with
		// notifyDataSetChanged before the rows update.
		return approvers.size();
	}

	@Override
	public Approveuser getItem(int position) {
		return approvers.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order and do not stay with an
		// approver when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder2 vh = null;
		// Inflation and the findViewById lookups run only for a new row; a recycled row gets its
		// cached holder back from the tag.
		if(convertView == null){
			vh = new ViewHolder2();
			convertView = View.inflate(context, R.layout.list_leave_apprstatu_item, null);
			vh.nameView = (TextView)convertView.findViewById(R.id.tv_approv_name);
			vh.statusView = (TextView)convertView.findViewById(R.id.tv_approv_status); 
			vh.dateView = (TextView)convertView.findViewById(R.id.tv_approv_date);
			vh.desView = (TextView)convertView.findViewById(R.id.tv_approv_des);  
			vh.iconView = (ImageView)convertView.findViewById(R.id.iv_appor_icon);
			vh.upLineView = convertView.findViewById(R.id.v_progess_line_up);
			vh.downLineView = convertView.findViewById(R.id.v_progess_line_down);
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder2)convertView.getTag();
		}
		
		Approveuser approveuser = approvers.get(position);
		vh.nameView.setText(approveuser.getUsername());
		
		// A zero approve time clears the date view, so a reused row never shows the date of the
		// approver it last held.
		if(approveuser.getApprovetime()!=0){
			vh.dateView.setText(Constant.getFormateDate(approveuser.getApprovetime()));
		}else{
			vh.dateView.setText("");
		}
		// The status name is set first. Types 0 and 4 then blank it, and every other type keeps it
		// and only recolours it, e.g. type 2 turns it red.
		vh.statusView.setText(approveuser.getSurename());
		switch (approveuser.getSuretype()) {
		case 0:
			vh.statusView.setText("");
			break;
		case 1:
			vh.statusView.setTextColor(context.getResources().getColor(R.color.color_orange));
			break;
		case 2:
			vh.statusView.setTextColor(context.getResources().getColor(R.color.redtxt));
			break;
		case 3:
			vh.statusView.setTextColor(context.getResources().getColor(R.color.color_green));
			break;
		case 4:
			vh.statusView.setText("");
			break;
		// Type -1 and any unlisted type both use the title colour.
		case -1:
			vh.statusView.setTextColor(context.getResources().getColor(R.color.color_title));
			break;
		default:
			vh.statusView.setTextColor(context.getResources().getColor(R.color.color_title));
			break;
		}
		// TextUtils.isEmpty is true for null as well as "", so a missing opinion hides the row's
		// opinion line instead of showing empty space.
		if (TextUtils.isEmpty(approveuser.getAuditopinion())) {
			vh.desView.setVisibility(View.GONE);
		} else {
			vh.desView.setVisibility(View.VISIBLE);
			vh.desView.setText(approveuser.getAuditopinion());
		}
		
		ImageLoader.getInstance().displayImage(approveuser.getHeadphoto(), vh.iconView, imageOptions);
		
		// With three approvers, row 0 hides its up line, row 2 hides its down line and row 1 shows
		// both. With a single approver, both lines are hidden.
		if (position == approvers.size() - 1) {
			vh.downLineView.setVisibility(View.GONE);
		}else{
			vh.downLineView.setVisibility(View.VISIBLE);
		}
		if (position == 0) {
			vh.upLineView.setVisibility(View.GONE);
		}else{
			vh.upLineView.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}

	class ViewHolder2{
		TextView nameView,statusView,dateView,desView;
		ImageView iconView;
		View upLineView,downLineView;
	}
	
}
