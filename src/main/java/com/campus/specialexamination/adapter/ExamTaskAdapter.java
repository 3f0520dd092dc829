/*
 * Shows inspection tasks as list rows, grouped under optional group headers, with school, members,
 * education label, check date and a score that depends on status. getView reuses rows through a
 * TaskHolder and calls bindGroup, which sets header and divider visibility by comparing with the
 * previous row; getView then binds the fields. A row tap or an operate-icon tap stores the task id
 * in ACache under "checkschoolid" and posts an IExamTaskEvent on the default EventBus for a
 * subscriber to act on. The allocate label stores task state through Constant and opens
 * AssignTaskActivity for the task's group.
 */
package com.campus.specialexamination.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.campus.specialexamination.Constant;
import com.campus.specialexamination.activity.AssignTaskActivity;
import com.campus.specialexamination.bean.ExamTaskBean;
import com.campus.specialexamination.bean.ExamTaskGroupBean;
import com.campus.specialexamination.interceptor.IExamTaskEvent;
import com.mx.garrano.R;
import com.mx.garrano.utils.ACache;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class ExamTaskAdapter extends BaseAdapter
{
	private Context context;
	/**
	 * Holds a reference to the list passed to the constructor or to setData; the list is not
	 * copied.
	 */
	private ArrayList<ExamTaskBean> beans= new ArrayList<ExamTaskBean>();
	
	public ExamTaskAdapter(Context context, ArrayList<ExamTaskBean> beans)
	{
		this.context= context;
		this.beans= beans;
	}
	
	/**
	 * A row without a group gets no header, and gets the thin divider on every row except the
	 * first. A grouped row always gets the thin divider. Its header shows on row 0, or when the
	 * previous row holds a different group object, and the big divider shows with it except on row
	 * 0. Groups are compared with ==, so two separate but equal-looking group objects still start
	 * separate sections.
	 */
	private void bindGroup(int position, TaskHolder holder, ExamTaskBean bean)
	{
		ExamTaskGroupBean group= bean.getGroup();
		if(group== null)
		{
			holder.bigDivider.setVisibility(View.GONE);
			holder.groupLayout.setVisibility(View.GONE);
			if(position== 0)
			{
				holder.divider.setVisibility(View.GONE);
			}
			else
			{
				holder.divider.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			holder.divider.setVisibility(View.VISIBLE);
			if(position== 0)
			{
				holder.bigDivider.setVisibility(View.GONE);
				holder.groupLayout.setVisibility(View.VISIBLE);
			}
			else
			{
				ExamTaskBean last= beans.get(position- 1);
				if(group== last.getGroup())
				{
					holder.bigDivider.setVisibility(View.GONE);
					holder.groupLayout.setVisibility(View.GONE);
				}
				else
				{
					holder.bigDivider.setVisibility(View.VISIBLE);
					holder.groupLayout.setVisibility(View.VISIBLE);
				}
			}
			holder.groupNameText.setText(group.getGroupname());
		}
	}
	
	@Override
	public int getCount()
	{
		return beans.size();
	}
	
	@Override
	public ExamTaskBean getItem(int position)
	{
		return beans.get(position);
	}
	
	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		TaskHolder holder;
		if(convertView== null)
		{
			convertView= View.inflate(context, R.layout.exam_task_lv_items, null);
			holder= new TaskHolder();
			holder.bigDivider= (TextView) convertView.findViewById(R.id.tv_bigdivider);
			
			holder.groupLayout= (LinearLayout) convertView.findViewById(R.id.ll_group);
			holder.groupNameText= (TextView) convertView.findViewById(R.id.tv_groupname);
			holder.allocateText= (TextView) convertView.findViewById(R.id.tv_allocate);
			
			holder.divider= (TextView) convertView.findViewById(R.id.tv_divider);
			
			holder.eduIcon= (ImageView) convertView.findViewById(R.id.iv_edu);
			holder.nameText= (TextView) convertView.findViewById(R.id.tv_name);
			holder.eduText= (TextView) convertView.findViewById(R.id.tv_edu);
			holder.scoreText= (TextView) convertView.findViewById(R.id.tv_score);
			holder.timeIcon= (ImageView) convertView.findViewById(R.id.iv_time);
			holder.memberText= (TextView) convertView.findViewById(R.id.tv_member);
			holder.timeText= (TextView) convertView.findViewById(R.id.tv_time);
			holder.verifyIcon= (ImageView) convertView.findViewById(R.id.iv_verify);
			holder.operateIcon= (ImageView) convertView.findViewById(R.id.iv_operate);
			holder.bottomDivider= (TextView) convertView.findViewById(R.id.tv_bottomdivider);
			convertView.setTag(holder);
		}
		else
		{
			holder= (TaskHolder) convertView.getTag();
		}
		
		final ExamTaskBean bean= beans.get(position);
		bindGroup(position, holder, bean);
		
		// A non-empty school name is shown. If both name and code are empty, the text becomes
		// "未知". Otherwise nameText is not set here.
		if(!TextUtils.isEmpty(bean.getSchoolName()))
		{
			holder.nameText.setText(bean.getSchoolName());
		}
		else if(TextUtils.isEmpty(bean.getSchoolCode()))
		{
			holder.nameText.setText("未知");
		}
		
		// An empty member-code string shows "未设置". Otherwise the member names are shown with
		// commas turned into tabs, e.g. "A,B" becomes "A\tB".
		if("".equals(bean.getMemberCodes()))
		{
			holder.memberText.setText("未设置");
		}
		else
		{
			String name= bean.getMemberName().replace(",", "\t");
			holder.memberText.setText(name);
		}
		
		if(TextUtils.isEmpty(bean.getSchooleduname()))
		{
			holder.eduIcon.setVisibility(View.GONE);
			holder.eduText.setVisibility(View.GONE);
		}
		else
		{
			holder.eduText.setText(bean.getSchooleduname());
			holder.eduIcon.setVisibility(View.VISIBLE);
			holder.eduText.setVisibility(View.VISIBLE);
		}
		
		// getTime is parsed as epoch milliseconds and formatted as yyyy-MM-dd. If parsing fails,
		// an empty string shows "暂无检查时间" and any other text is shown unchanged.
		try
		{
			String time= (String) DateFormat.format("yyyy-MM-dd", Long.parseLong(bean.getTime()));
			holder.timeText.setText(time);
		}
		catch(Exception e)
		{
			if("".equals(bean.getTime()))
			{
				holder.timeText.setText("暂无检查时间");
			}
			else
			{
				holder.timeText.setText(bean.getTime());
			}
		}
		
		int status= bean.getStatus();
		// Status 0 gets the plan clock icon; every other status gets the done icon.
		if(status== 0)
		{
			holder.timeIcon.setImageResource(R.drawable.exam_ic_time_plan);
		}
		else
		{
			holder.timeIcon.setImageResource(R.drawable.exam_ic_time_done);
		}
		
		// Statuses 1 and 4 show the score, passed as text through Constant.subZeroAndDot, and only
		// status 4 adds the verify icon. Status 0 shows "待检查" and any other value shows "检查中".
		if(status== 1|| status== 4)
		{
			holder.scoreText.setText(Constant.subZeroAndDot(bean.getScore()+ ""));
			holder.scoreText.setTextColor(context.getResources().getColor(R.color.color_green));
			if(status== 4)
			{
				holder.verifyIcon.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.verifyIcon.setVisibility(View.GONE);
			}
		}
		else
		{
			holder.verifyIcon.setVisibility(View.GONE);
			if(status== 0)
			{
				holder.scoreText.setText("待检查");
				holder.scoreText.setTextColor(context.getResources().getColor(R.color.color_red));
			}
			else
			{
				holder.scoreText.setText("检查中");
				holder.scoreText.setTextColor(context.getResources().getColor(R.color.color_orange));
			}
		}
		
		// A new listener is set on every bind so that it captures this row's bean. After caching
		// the id, status 4 posts intent2Result and every other status posts intent2Edit.
		convertView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ACache.get(context).put("checkschoolid", bean.getId());
				if(bean.getStatus()== 4)
				{
					EventBus.getDefault().post(new IExamTaskEvent(IExamTaskEvent.IStatus.intent2Result, bean));
				}
				else
				{
					EventBus.getDefault().post(new IExamTaskEvent(IExamTaskEvent.IStatus.intent2Edit, bean));
				}
			}
		});
		
		// Constant.canAssignByGroup decides whether the allocate label shows. The click handler
		// dereferences bean.getGroup(), so the group must be non-null whenever the label is
		// visible.
		if(Constant.canAssignByGroup(bean))
		{
			holder.allocateText.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.allocateText.setVisibility(View.GONE);
		}
		holder.allocateText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Task, charge names, group id and assign type are stored through Constant before
				// AssignTaskActivity is started with the group's id and name.
				Constant.setTaskBean(context, bean);
				Constant.putChargeNames(context, bean.getChargeusername());
				Constant.initGroupId(context, bean.getGroup().getGroupid());
				Constant.initAssignType(context, true);
				AssignTaskActivity.startActivity(context, bean.getGroup().getGroupid(),bean.getGroup().getGroupname());
			}
		});
		
		// Swallows clicks on the group header so they do not reach the row
		holder.groupLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
			}
		});
		
		// The operate icon shows on every row; it caches the same id as a row tap and then posts
		// showControl.
		holder.operateIcon.setVisibility(View.VISIBLE);
		holder.operateIcon.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ACache.get(context).put("checkschoolid", bean.getId());
				EventBus.getDefault().post(new IExamTaskEvent(IExamTaskEvent.IStatus.showControl, bean));
			}
		});
		
		// Only the last row shows the bottom divider.
		if(position== (beans.size()- 1))
		{
			holder.bottomDivider.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.bottomDivider.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	/**
	 * Swaps the list reference without notifying the list, so the caller must call
	 * notifyDataSetChanged.
	 */
	public void setData(ArrayList<ExamTaskBean> bean)
	{
		this.beans= bean;
	}
	
	class TaskHolder
	{
		TextView bigDivider;
		LinearLayout groupLayout;
		TextView groupNameText;
		TextView divider;
		ImageView eduIcon;
		TextView nameText;
		TextView scoreText;
		TextView memberText;
		ImageView timeIcon;
		TextView timeText;
		TextView eduText;
		ImageView verifyIcon;
		ImageView operateIcon;
		TextView allocateText;
		TextView bottomDivider;
	}
}
