/*
 * Renders inspection plans as list rows with title, status, school, date range, unit, mode with
 * group count, charge names and an optional note. getView reuses rows through an ExaminationHolder
 * tag, and the status decides whether the description and note areas show. Tapping a row stores
 * the plan via Constant.initHomeBean and starts ExamTaskActivity with the plan's id, title,
 * creating org, org type and the adapter's type. The operate icon instead posts an IExamEvent with
 * showcontrol on the default EventBus.
 */
package com.campus.specialexamination.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.campus.specialexamination.Constant;
import com.campus.specialexamination.activity.ExamTaskActivity;
import com.campus.specialexamination.bean.ExaminationBean;
import com.campus.specialexamination.interceptor.IExamEvent;
import com.mx.garrano.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class ExaminationAdapter extends BaseAdapter
{
	private Context context;
	private ArrayList<ExaminationBean> beans= new ArrayList<ExaminationBean>();
	/**
	 * Passed to ExamTaskActivity as the "type" extra; getView does not otherwise read it.
	 */
	private int type= 0;
	
	public ExaminationAdapter(Context context, ArrayList<ExaminationBean> beans)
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
	public ExaminationBean getItem(int position)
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
		ExaminationHolder holder;
		if(convertView== null)
		{
			convertView= View.inflate(context, R.layout.examination_plan_lv_item, null);
			holder= new ExaminationHolder();
			holder.divider= (TextView) convertView.findViewById(R.id.tv_divider);
			holder.nameText= (TextView) convertView.findViewById(R.id.tv_name);
			holder.statusText= (TextView) convertView.findViewById(R.id.tv_status);
			holder.desLayout= (LinearLayout) convertView.findViewById(R.id.ll_des);
			holder.schoolText= (TextView) convertView.findViewById(R.id.tv_school);
			holder.dateText= (TextView) convertView.findViewById(R.id.tv_date);
			holder.unitText= (TextView) convertView.findViewById(R.id.tv_unit);
			holder.chargeText= (TextView) convertView.findViewById(R.id.tv_charge);
			holder.modeText= (TextView) convertView.findViewById(R.id.tv_mode);
			holder.noteText= (TextView) convertView.findViewById(R.id.tv_note);
			holder.noteText= (TextView) convertView.findViewById(R.id.tv_note);
			holder.noteLayout= (RelativeLayout) convertView.findViewById(R.id.rl_note);
			holder.typeIcon= (ImageView) convertView.findViewById(R.id.iv_type);
			holder.operateIcon= (ImageView) convertView.findViewById(R.id.iv_operate);
			convertView.setTag(holder);
		}
		else
		{
			holder= (ExaminationHolder) convertView.getTag();
		}
		
		final ExaminationBean bean= beans.get(position);
		holder.nameText.setText(bean.getTitle());
		String schoolDes= bean.getSchoolDes();
		holder.schoolText.setText(schoolDes);
		
		// Each date starts as "未知" and is replaced only when its text is non-empty.
		// Epoch-millisecond text is formatted as yyyy-MM-dd, and text that does not parse is shown
		// unchanged. For example, a start of "abc" with a null end gives "abc 至 未知".
		String stimeStr= "未知";
		String etimeStr= "未知";
		if(bean.getStartTime()!= null&& bean.getStartTime().length()> 0)
		{
			try
			{
				stimeStr= (String) DateFormat.format("yyyy-MM-dd", Long.parseLong(bean.getStartTime()));
			}
			catch(Exception e)
			{
				stimeStr= bean.getStartTime();
			}
		}
		if(bean.getEndTime()!= null&& bean.getEndTime().length()> 0)
		{
			try
			{
				etimeStr= (String) DateFormat.format("yyyy-MM-dd", Long.parseLong(bean.getEndTime()));
			}
			catch(Exception e)
			{
				etimeStr= bean.getEndTime();
			}
		}
		holder.dateText.setText(stimeStr+ " 至 "+ etimeStr);
		holder.unitText.setText(bean.getUnit());
		String mode= "";
		// Modes 30 and 20 each have their own label and icon, and every other value, 0 included,
		// gets the third label. A positive group count is appended, e.g. mode 20 with 3 groups
		// gives "学校自查(分3组)".
		if(bean.getMode()== 30)
		{
			mode= "部门联查";
			holder.typeIcon.setImageResource(R.drawable.inspect_ic_liancha);
		}
		else if(bean.getMode()== 20)
		{
			mode= "学校自查";
			holder.typeIcon.setImageResource(R.drawable.inspect_ic_zicha);
		}
		else
		{
			mode= "上级督查";
			holder.typeIcon.setImageResource(R.drawable.inspect_ic_ducha);
		}
		
		if(bean.getGroupnum()> 0)
		{
			mode+= "(分"+ bean.getGroupnum()+ "组)";
		}
		holder.modeText.setText(mode);
		// A null or empty note hides the note area, so the "无" text it receives is not seen.
		if(bean.getNote()== null|| "".equals(bean.getNote()))
		{
			holder.noteText.setText("无");
			holder.noteLayout.setVisibility(View.GONE);
		}
		else
		{
			holder.noteText.setText(bean.getNote());
			holder.noteLayout.setVisibility(View.VISIBLE);
		}
		
		// Statuses 0 and 1 show the description area. Any other value hides both the description
		// and the note, overriding the note visibility set above. The note check must therefore
		// run first, or a plan in that state would show its note.
		int status= bean.getStatus();
		if(status== 0)
		{
			holder.statusText.setText("未开始");
			holder.statusText.setTextColor(Color.parseColor("#34BF0F"));
			holder.desLayout.setVisibility(View.VISIBLE);
		}
		else if(status== 1)
		{
			holder.statusText.setText("进行中");
			holder.statusText.setTextColor(Color.parseColor("#FF8941"));
			holder.desLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.statusText.setText("已结束");
			holder.statusText.setTextColor(Color.parseColor("#999999"));
			holder.desLayout.setVisibility(View.GONE);
			holder.noteLayout.setVisibility(View.GONE);
		}
		
		// Only the first row hides the top divider.
		if(position== 0)
		{
			holder.divider.setVisibility(View.GONE);
		}
		else
		{
			holder.divider.setVisibility(View.VISIBLE);
		}
		
		// Commas become spaces, and an empty result or a lone tab counts as having no charge
		// person; getMemberName must not return null here.
		String memberName= bean.getMemberName().replace(",", " ");
		if("".equals(memberName)|| "\t".equals(memberName))
		{
			holder.chargeText.setText("暂无负责人");
		}
		else
		{
			holder.chargeText.setText(memberName);
		}
		
		// The listener reads the type field when the row is tapped, not when it is bound, so a
		// later setType also affects rows already on screen.
		convertView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Constant.initHomeBean(context, bean);
				Intent intent= new Intent(context, ExamTaskActivity.class);
				intent.putExtra("id", bean.getId());
				intent.putExtra("title", bean.getTitle());
				intent.putExtra("type", type);
				intent.putExtra("creatOrgId", bean.getDepartmentcode());
				intent.putExtra("orgType", bean.getOrgtype());
				context.startActivity(intent);
			}
		});
		
		// Hands the plan to EventBus subscribers as a showcontrol event; this adapter starts no
		// screen itself for this tap.
		holder.operateIcon.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				EventBus.getDefault().post(
				        new IExamEvent(IExamEvent.IStatus.showcontrol).setBean(bean));
			}
		});
		return convertView;
	}
	
	/**
	 * Unlike setType in the sort adapters, this one returns nothing and cannot be chained.
	 */
	public void setType(int type)
	{
		this.type= type;
	}
	
	class ExaminationHolder
	{
		ImageView typeIcon;
		TextView nameText;
		TextView statusText;
		TextView dateText;
		TextView unitText;
		TextView modeText;
		TextView schoolText;
		TextView noteText;
		RelativeLayout noteLayout;
		TextView chargeText;
		TextView divider;
		LinearLayout desLayout;
		ImageView operateIcon;
	}
}
