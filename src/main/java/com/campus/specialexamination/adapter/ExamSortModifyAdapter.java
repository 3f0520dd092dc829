/*
 * Binds SortBean rows for a score list that shows the name, a "进度：" progress line, the full score
 * and the scored value. getView reuses rows through a SortModifyHolder kept in the tag. With type
 * 2, the progress line becomes a changeable-score count and the score views are hidden. With any
 * other type, the score labels are colored by whether all items are checked. As in the sort list,
 * a tips bar opens each run of rows that share an assign status.
 */
package com.campus.specialexamination.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.campus.specialexamination.Constant;
import com.campus.specialexamination.bean.SortBean;
import com.mx.garrano.R;

import java.util.ArrayList;
import java.util.List;

public class ExamSortModifyAdapter extends BaseAdapter
{
	private Context context;
	/**
	 * Replaced by the constructor's list; setData clears and refills that shared object, so the
	 * caller sees the change.
	 */
	private List<SortBean> beans= new ArrayList<SortBean>();
	private int type= 0;
	
	public ExamSortModifyAdapter(Context context, List<SortBean> beans)
	{
		this.context= context;
		this.beans= beans;
	}
	
	@Override
	public int getCount()
	{
		return beans.size();
	}
	
	@Override
	public SortBean getItem(int position)
	{
		return beans.get(position);
	}
	
	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	public int getType()
	{
		return type;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		SortModifyHolder holder;
		if(convertView== null)
		{
			// A new row is inflated only when none is offered for reuse, and its views are looked
			// up once into the holder.
			convertView= View.inflate(context, R.layout.item_exam_sort, null);
			holder= new SortModifyHolder();
			holder.contentText= (TextView) convertView.findViewById(R.id.tv_content);
			holder.progressText= (TextView) convertView.findViewById(R.id.tv_progress);
			holder.fullScoreText= (TextView) convertView.findViewById(R.id.tv_full_score);
			holder.scoreText= (TextView) convertView.findViewById(R.id.tv_score);
			holder.scoreDesText= (TextView) convertView.findViewById(R.id.tv_score_des);
			holder.tipsLayout= (LinearLayout) convertView.findViewById(R.id.ll_tips);
			convertView.setTag(holder);
		}
		else
		{
			holder= (SortModifyHolder) convertView.getTag();
		}
		
		SortBean bean= beans.get(position);
		holder.contentText.setText(bean.getSortname());
		holder.progressText.setText("进度："+ bean.getSortcheckednum()+ "/"+ bean.getSortitemnum());
		holder.fullScoreText.setText("满分："+ Constant.doubleTrans(bean.getSortscore()));
		// Example: a score of 0 with 0 checked shows the dash; a score of 0 with 1 checked shows
		// the formatted 0.
		if(bean.getSortgetscore()<= 0&& bean.getSortcheckednum()== 0)
		{
			holder.scoreText.setText("——");
		}
		else
		{
			holder.scoreText.setText(""+ Constant.doubleTrans(bean.getSortgetscore()));
		}
		
		// Type 2 overwrites the progress text set above with the changeable count, e.g. "3项可修改分数",
		// and hides the three score views; in this case the text colors are left as they were.
		if(type== 2)
		{
			holder.progressText.setText(bean.getSortchangeablenum()+ "项可修改分数");
			holder.fullScoreText.setVisibility(View.GONE);
			holder.scoreText.setVisibility(View.GONE);
			holder.scoreDesText.setVisibility(View.GONE);
		}
		else
		{
			// Finished requires checked to equal total with at least one item, so 0/0 keeps the
			// message color, unlike the finish check in ExamSortAdapter.
			if((bean.getSortcheckednum()== bean.getSortitemnum())&& bean.getSortitemnum()> 0)
			{
				holder.fullScoreText.setTextColor(context.getResources().getColor(R.color.color_leave_status_green));
				holder.progressText.setTextColor(context.getResources().getColor(R.color.color_leave_status_green));
				holder.scoreDesText.setTextColor(context.getResources().getColor(R.color.color_leave_status_green));
				holder.scoreText.setTextColor(context.getResources().getColor(R.color.color_leave_status_green));
			}
			else
			{
				holder.fullScoreText.setTextColor(context.getResources().getColor(R.color.color_message));
				holder.progressText.setTextColor(context.getResources().getColor(R.color.color_message));
				holder.scoreDesText.setTextColor(context.getResources().getColor(R.color.color_message));
				holder.scoreText.setTextColor(context.getResources().getColor(R.color.color_message));
			}
		}
		
		// The section bar shows on a row whose assign status differs from the row above and never
		// on row 0; getAssignstatus must not return null.
		if(position== 0)
		{
			holder.tipsLayout.setVisibility(View.GONE);
		}
		else
		{
			if(!bean.getAssignstatus().equals(beans.get(position- 1).getAssignstatus()))
			{
				holder.tipsLayout.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.tipsLayout.setVisibility(View.GONE);
			}
		}
		// A null listener still makes the bar clickable on Android, so taps stop at the bar.
		holder.tipsLayout.setOnClickListener(null);
		
		return convertView;
	}
	
	/**
	 * Refills the list in place; the caller must notify the adapter afterwards for rows to rebind.
	 */
	public void setData(List<SortBean> bean)
	{
		beans.clear();
		beans.addAll(bean);
	}
	
	/**
	 * Chainable setter; the value is read on every getView call.
	 */
	public ExamSortModifyAdapter setType(int type)
	{
		this.type= type;
		return this;
	}
	
	class SortModifyHolder
	{
		TextView contentText;
		TextView progressText;
		TextView scoreDesText;
		TextView fullScoreText;
		TextView scoreText;
		LinearLayout tipsLayout;
	}
}
