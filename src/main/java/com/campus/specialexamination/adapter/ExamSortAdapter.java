/*
 * Renders each SortBean as a list row showing its name, checked/total progress, scored/full score,
 * and counts of unchecked or skipped items. getView reuses rows through a SortHolder kept in the
 * view tag. The type set by setType switches the description line between a changeable-score count
 * (type 2) and an unchecked-item count. A tips bar appears above a row whenever its assign status
 * differs from the row before, so rows sharing a status have to be adjacent to form one section.
 */
package com.campus.specialexamination.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.campus.specialexamination.Constant;
import com.campus.specialexamination.bean.SortBean;
import com.mx.garrano.R;
import com.mx.garrano.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ExamSortAdapter extends BaseAdapter
{
	private Context context;
	/**
	 * Replaced by the list given to the constructor; setData clears and refills that same object,
	 * so the caller's list changes with it.
	 */
	private List<SortBean> beans= new ArrayList<SortBean>();
	/**
	 * Defaults to 0; getView treats the value 2 differently and every other value the same way.
	 */
	private int type= 0;
	
	public ExamSortAdapter(Context context, List<SortBean> beans)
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
		SortHolder holder;
		// A null convertView means there is no row to reuse, so the layout is inflated once and
		// its views are cached in the tag for later binds.
		if(convertView== null)
		{
			convertView= View.inflate(context, R.layout.exam_list_sort_item, null);
			holder= new SortHolder();
			holder.contentText= (TextView) convertView.findViewById(R.id.tv_content);
			holder.progressText= (TextView) convertView.findViewById(R.id.tv_progress);
			holder.scoreText= (TextView) convertView.findViewById(R.id.tv_score);
			holder.tipsLayout= (LinearLayout) convertView.findViewById(R.id.ll_tips);
			holder.uncheckText= (TextView) convertView.findViewById(R.id.tv_uncheck);
			holder.desText= (TextView) convertView.findViewById(R.id.tv_des);
			holder.finishIcon= (ImageView) convertView.findViewById(R.id.iv_finish);
			holder.goodIcon= (ImageView) convertView.findViewById(R.id.iv_good);
			convertView.setTag(holder);
		}
		else
		{
			holder= (SortHolder) convertView.getTag();
		}
		
		SortBean bean= beans.get(position);
		holder.contentText.setText(bean.getSortname());
		holder.progressText.setText(bean.getSortcheckednum()+ "/"+ bean.getSortitemnum());
		// Finished means checked equals total, e.g. 5/5, which gives green progress and the finish
		// icon; 0/0 also counts as finished here.
		if(bean.getSortcheckednum()== bean.getSortitemnum())
		{
			holder.progressText.setTextColor(context.getResources().getColor(R.color.color_green));
			holder.finishIcon.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.progressText.setTextColor(context.getResources().getColor(R.color.color_content));
			holder.finishIcon.setVisibility(View.GONE);
		}
		String sortscore= Constant.doubleTrans(bean.getSortscore());
		String sortgetscore= Constant.doubleTrans(bean.getSortgetscore());
		// A score that is not above zero with nothing checked shows "--" in place of the scored
		// value, e.g. "--/10".
		if(bean.getSortgetscore()<= 0&& bean.getSortcheckednum()== 0)
		{
			holder.scoreText.setText("--"+ "/"+ sortscore);
			holder.goodIcon.setVisibility(View.GONE);
		}
		else
		{
			// The good icon needs the two formatted scores to be equal as strings and
			// StringUtils.convert2Int, with fallback 0, to return something other than 0 for the
			// scored value.
			if(sortgetscore.equals(sortscore)&& StringUtils.convert2Int(sortgetscore, 0)!= 0)
			{
				holder.goodIcon.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.goodIcon.setVisibility(View.GONE);
			}
			holder.scoreText.setText(sortgetscore+ "/"+ sortscore);
		}
		if(type== 2)
		{
			holder.desText.setText(bean.getSortchangeablenum()+ "项可修改分数");
			holder.desText.setTextColor(context.getResources().getColor(R.color.color_content));
		}
		else
		{
			// Example: 5 items with 3 checked gives uncheck 2 and the text "2项未检查"; the score text
			// turns green only when nothing is left unchecked.
			int uncheck= bean.getSortitemnum()- bean.getSortcheckednum();
			if(uncheck> 0)
			{
				holder.desText.setText(uncheck+ "项未检查");
				holder.scoreText.setTextColor(context.getResources().getColor(R.color.color_content));
			}
			else
			{
				holder.desText.setText("");
				holder.scoreText.setTextColor(context.getResources().getColor(R.color.color_green));
			}
			holder.desText.setTextColor(context.getResources().getColor(R.color.color_red));
		}
		int nochecknum= bean.getNochecknum();
		// When every item is marked not-to-check, the score is hidden. Otherwise a count such as
		// "（2项不检查）" is shown only when it is positive.
		if(nochecknum== bean.getSortitemnum())
		{
			holder.uncheckText.setText("（全部不检查）");
			holder.scoreText.setVisibility(View.GONE);
		}
		else
		{
			String extra= "";
			if(nochecknum> 0)
			{
				extra= "（"+ nochecknum+ "项不检查）";
			}
			holder.uncheckText.setText(extra);
			holder.scoreText.setVisibility(View.VISIBLE);
		}
		
		// Row 0 never shows the tips bar. A later row shows it when its assign status differs from
		// the previous row, e.g. rows 2 and 3 with different statuses put the bar on row 3.
		// getAssignstatus must not return null for the equals call.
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
		// On Android, registering even a null listener marks the bar clickable, so taps on the bar
		// are taken by the bar and not passed to the row.
		holder.tipsLayout.setOnClickListener(null);
		
		return convertView;
	}
	
	/**
	 * Replaces the contents in place without calling notifyDataSetChanged, so the caller must call
	 * it for the list to redraw.
	 */
	public void setData(List<SortBean> bean)
	{
		beans.clear();
		beans.addAll(bean);
	}
	
	/**
	 * Returns this so it can be chained onto the constructor; getView reads type on every bind.
	 */
	public ExamSortAdapter setType(int type)
	{
		this.type= type;
		return this;
	}
	
	class SortHolder
	{
		TextView contentText;
		TextView progressText;
		TextView desText;
		TextView scoreText;
		LinearLayout tipsLayout;
		TextView uncheckText;
		ImageView finishIcon;
		ImageView goodIcon;
	}
}
