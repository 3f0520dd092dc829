/*
 * Builds the cells across the top of the home screen, one per item, each with a name, a picture
 * and a tip marker shown when the item's count is non-zero. The screen width is shared equally
 * across up to three columns, and each cell is sized to that width and 70 dp high. A tap on one of
 * the first three positions opens leave creation, leave approval or statistics, and any later
 * position does nothing.
 */
package com.campus.teacherattendance.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.campus.teacherattendance.activity.CountActivity;
import com.campus.teacherattendance.activity.LeaveApprovalActivity;
import com.campus.teacherattendance.activity.LeaveCreatActivity;
import com.campus.teacherattendance.bean.SignTopBean;
import com.mx.garrano.R;
import com.mx.garrano.utils.PreferencesUtils;

import java.util.List;

/**首页顶部item布局适配器类
 * 
 */
public class SignTopAdapter extends BaseAdapter{
	private Context context;
	private List<SignTopBean> items;
	
	public SignTopAdapter(Context context,List<SignTopBean> items){
		this.context = context;
		this.items = items;
	}

	/**
	 * Screen width split evenly over the items, at most three columns.
	 */
	private int getColumnWidth() {
		// The width comes from the SCREEN_WIDTH preference, falling back to the display metrics
		// when it is not positive. Example at 1080 px: 2 items give 540 each, and 5 items or an
		// empty list give 360.
		int width = PreferencesUtils.getSharePreInt(context, "SCREEN_WIDTH");
		if (width <=0) {
			width = context.getResources().getDisplayMetrics().widthPixels;
		}
		if (items.size() > 0 && items.size()<4) {
			return (int) (width * 1.0 / items.size());
		} else {
			return (int) (width * 1.0 / 3);
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder2 vh = null;
		if(convertView == null){
			vh = new ViewHolder2();
			convertView = View.inflate(context, R.layout.list_teacher_sign_top_item, null);
			vh.nameView = (TextView)convertView.findViewById(R.id.tv_name);
			vh.picView = (ImageView)convertView.findViewById(R.id.iv_pic);
			vh.tipView = (ImageView)convertView.findViewById(R.id.iv_tip);
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder2)convertView.getTag();
		}
		// The cast requires the name view's parent to be a LinearLayout. The width is recomputed
		// on every bind, so a changed item count takes effect on refresh.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) vh.nameView
				.getLayoutParams();
		params.width = getColumnWidth();
		params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		vh.nameView.setLayoutParams(params);
		
		SignTopBean bean = items.get(position);

		vh.nameView.setText(bean.getName());
		
		// A count of 0 hides the tip marker. Any other value, negative included, shows it.
		if (bean.getNum() == 0) {
			vh.tipView.setVisibility(View.GONE);
		}else{
			vh.tipView.setVisibility(View.VISIBLE);
		}
		
		vh.picView.setImageResource(bean.getPicId());
		
		// The cell is AbsListView-sized to one column width by 70 dp, converted to pixels with
		// dip2px.
		convertView.setLayoutParams(new AbsListView.LayoutParams(getColumnWidth(), PreferencesUtils.dip2px(context, 70)));
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The target screen depends only on position, not on the bean, so items must keep
				// this order: 0, 1 and 2.
				if (position == 0) {
					Intent intent = new Intent(context,LeaveCreatActivity.class);
					context.startActivity(intent);
				}else if (position == 1) {
					Intent intent = new Intent(context,LeaveApprovalActivity.class);
					context.startActivity(intent);
				}else if (position == 2) {
					Intent intent = new Intent(context,CountActivity.class);
					context.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	class ViewHolder2{
		TextView nameView;
		ImageView picView;
		ImageView tipView;
	}
	
}
