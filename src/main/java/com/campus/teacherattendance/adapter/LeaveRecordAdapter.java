/*
 * Fills the user's own leave record list with one row per request: the leave type name, the
 * creation date, the status label and the approver's name in parentheses. The sure type decides
 * both the label colour and whether the approver name is shown. No images are loaded here. Rows
 * are recycled through a holder kept in the view tag.
 */
package com.campus.teacherattendance.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.campus.teacherattendance.Constant;
import com.campus.teacherattendance.bean.LeaveArticle;
import com.mx.garrano.R;

import java.util.List;

/**假条记录list数据适配器类
 * 
 */
public class LeaveRecordAdapter extends BaseAdapter{
	private Context context;
	private List<LeaveArticle> articles;
	public LeaveRecordAdapter(Context context,List<LeaveArticle> articles){
		this.context = context;
		this.articles = articles;
	}
	@Override
	public int getCount() {
		return articles.size();
	}

	@Override
	public LeaveArticle getItem(int position) {
		return articles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder2 vh = null;
		// Only a new row inflates the layout and caches its text views in the holder; recycled
		// rows reuse them from the tag.
		if(convertView == null){
			vh = new ViewHolder2();
			convertView = View.inflate(context, R.layout.list_leave_record_item, null);
			vh.typeView = (TextView)convertView.findViewById(R.id.tv_type);
			vh.timeView = (TextView)convertView.findViewById(R.id.tv_time); 
			vh.statusView = (TextView)convertView.findViewById(R.id.tv_status);
			vh.nameView = (TextView)convertView.findViewById(R.id.tv_name);
			vh.dividerView = (TextView)convertView.findViewById(R.id.tv_divider);
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder2)convertView.getTag();
		}
		
		LeaveArticle article = articles.get(position);

		vh.typeView.setText(article.getStatusname());
		// Only the creation time is shown, formatted as "yyyy-MM-dd".
		vh.timeView.setText(Constant.getFormateDate(article.getCreatetime(), "yyyy-MM-dd"));
		
		int suretype = article.getSuretype();
		vh.statusView.setText(article.getSurename());
		// The name is wrapped in parentheses by plain string concatenation.
		vh.nameView.setText("("+article.getApproveuser()+")");
		
		// Sure types 5 and 6 take the message colour and hide the approver name. Every other type
		// shows the name and colours the label red for 2, green for 3, and orange for anything
		// else. Both branches set the name's visibility, so recycled rows stay correct.
		if (suretype == 5 || suretype == 6) {
			vh.statusView.setTextColor(context.getResources().getColor(R.color.color_message));
			vh.nameView.setVisibility(View.GONE);
		}else{
			vh.nameView.setVisibility(View.VISIBLE);
			if (suretype==2) {
				vh.statusView.setTextColor(context.getResources().getColor(R.color.color_red));
			}else if(suretype==3){
				vh.statusView.setTextColor(context.getResources().getColor(R.color.color_green));
			}else{
				vh.statusView.setTextColor(context.getResources().getColor(R.color.color_orange));
			}
		}
		
		return convertView;
	}

	class ViewHolder2{
		TextView typeView,timeView,statusView,nameView,dividerView;
	}
	
}
