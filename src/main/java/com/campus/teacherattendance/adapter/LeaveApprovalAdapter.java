/*
 * Fills the list of leave requests awaiting approval. Each row shows the leave type name, the
 * start and leave dates, the requester's name and a status label coloured by its sure type. The
 * requester's head photo is loaded through Universal Image Loader with rounded display. Rows are
 * recycled through a holder kept in the view tag.
 */
package com.campus.teacherattendance.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.campus.teacherattendance.Constant;
import com.campus.teacherattendance.bean.LeaveArticle;
import com.mx.garrano.R;
import com.mx.garrano.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

/**待审批假条list数据适配器类
 * 
 */
public class LeaveApprovalAdapter extends BaseAdapter{
	private Context context;
	private List<LeaveArticle> articles;
	
	private DisplayImageOptions imageOptions;
	public LeaveApprovalAdapter(Context context,List<LeaveArticle> articles){
		this.context = context;
		this.articles = articles;
		// Shared by all rows: a placeholder head is shown while loading, for an empty URI and on
		// failure. Images are cached in memory and on disk and drawn with corners of radius 90.
		imageOptions = new DisplayImageOptions.Builder()
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.showImageOnLoading(R.drawable.head_boy_circle)
		.showImageForEmptyUri(R.drawable.head_boy_circle).showImageOnFail(R.drawable.head_boy_circle)
		.cacheInMemory(true).cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(90))
		.build();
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
		if(convertView == null){
			vh = new ViewHolder2();
			// Only a new row inflates the layout and looks up its child views; recycled rows reuse
			// the holder stored in the tag.
			convertView = View.inflate(context, R.layout.list_leave_approval_item, null);
			vh.typeView = (TextView)convertView.findViewById(R.id.tv_type);
			vh.timeView = (TextView)convertView.findViewById(R.id.tv_time); 
			vh.statusView = (TextView)convertView.findViewById(R.id.tv_status);
			vh.nameView = (TextView)convertView.findViewById(R.id.tv_name);
			vh.dividerView = (TextView)convertView.findViewById(R.id.tv_divider);
			vh.startTimeView = (TextView)convertView.findViewById(R.id.tv_starttime);
			vh.headView = (ImageView)convertView.findViewById(R.id.iv_head);
			
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder2)convertView.getTag();
		}
		
		LeaveArticle article = articles.get(position);

		vh.typeView.setText(article.getStatusname());
		// The two dates go through different helpers with different patterns: the start time as
		// "yyyy-MM-dd" and the leave time as "yyyy.MM.dd".
		vh.startTimeView.setText(Utils.formatDate(article.getStarttime(), "yyyy-MM-dd"));
		vh.timeView.setText(Constant.getFormateDate(article.getLeavetime(), "yyyy.MM.dd"));
		
		int suretype = article.getSuretype();
		vh.statusView.setText(article.getSurename());
		vh.nameView.setText(article.getLeaveusername());
		
		// The colour depends only on the sure type: 4 gets the message colour, 2 red, 3 green, and
		// any other value, including 0 and 1, orange. The label text always comes from
		// getSurename.
		if (suretype==4) {
			vh.statusView.setTextColor(context.getResources().getColor(R.color.color_message));
		}else if(suretype==2){
			vh.statusView.setTextColor(context.getResources().getColor(R.color.color_red));
		}else if(suretype==3){
			vh.statusView.setTextColor(context.getResources().getColor(R.color.color_green));
		}else{
			vh.statusView.setTextColor(context.getResources().getColor(R.color.color_orange));
		}
		
		// The loader fills the icon asynchronously, and an empty photo URL falls back to the
		// placeholder set in imageOptions.
		ImageLoader.getInstance().displayImage(article.getHeadphoto(), vh.headView, imageOptions);
		
		return convertView;
	}

	class ViewHolder2{
		TextView typeView,timeView,statusView,nameView,startTimeView,dividerView;
		ImageView headView;
	}
	
}
