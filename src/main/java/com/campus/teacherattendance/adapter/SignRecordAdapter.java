/*
 * Drives the day's punch list. Each row shows a planned check-in or check-out point, the punch
 * time if one exists, how it was recorded, and a status label. The sign index set from outside
 * marks the current row: it turns that row's arrow green and shows its bottom panel, and status
 * labels show only on rows up to it. A tap on a row's sign area goes to the registered
 * SignListener with the row position. The setters only store values, so the caller refreshes the
 * list afterwards.
 */
package com.campus.teacherattendance.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.campus.teacherattendance.bean.SignRecord;
import com.campus.teacherattendance.interceptor.SignListener;
import com.mx.garrano.R;
import com.mx.garrano.utils.NoDoubleClickUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SignRecordAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The empty list only holds until the constructor replaces it with the caller's list, which is
	 * kept by reference.
	 */
	private ArrayList<SignRecord> records = new ArrayList<SignRecord>();
	/**
	 * -1 means no row is current. In that state every row counts as updatable in getView.
	 */
	private int signIndex = - 1;
	/**
	 * When false, the status label is hidden on every row, whatever the other conditions.
	 */
	private boolean showStatus = true;
	private boolean workday = true;
	private SignListener signListener;
	public SignRecordAdapter(Context context, ArrayList<SignRecord> records) {
		super();
		this.context = context;
		this.records = records;
	}
	public Context getContext() {
		return context;
	}

	@Override
	public int getCount() {
		return records.size();
	}
	
	/**
	 * Maps a list index to the holder of its on-screen row, or null when that row is scrolled out
	 * of view. Example: first visible position 5 and 4 children cover indexes 5 to 8, so index 7
	 * reads child 2.
	 */
	public Holder getHolder(ListView listView, int index){
		int start = listView.getFirstVisiblePosition();
		int end = start + listView.getChildCount() - 1;
		Holder holder = null;
		if (start <= index && index <= end) {
			holder = (Holder)listView.getChildAt(index - start).getTag();
		}
		return holder;
	}

	@Override
	public SignRecord getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	public int getSignIndex() {
		return signIndex;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if(convertView == null){
			holder = new Holder();
			convertView = View.inflate(context, R.layout.attendance_sign_item, null);
			holder.tvSignTime = (TextView)convertView.findViewById(R.id.tv_sign_time);
			holder.tvSignStatus = (TextView)convertView.findViewById(R.id.tv_sign_status); 
			holder.ivSignType = (ImageView)convertView.findViewById(R.id.iv_sign_type);
			holder.ivSignBy = (ImageView)convertView.findViewById(R.id.iv_sign_by);
			
			holder.tvTopEmpty = (TextView)convertView.findViewById(R.id.tv_top_empty);
			holder.tvBottomEmpty = (TextView)convertView.findViewById(R.id.tv_bottom_empty);
			
			holder.tvTimePoint = (TextView)convertView.findViewById(R.id.tv_time_point);
			holder.tvSignType = (TextView)convertView.findViewById(R.id.tv_sign_type);
			holder.tvNowTime = (TextView)convertView.findViewById(R.id.tv_time_now);
			holder.tvDes = (TextView)convertView.findViewById(R.id.tv_des);
			
			holder.rlLine = (RelativeLayout)convertView.findViewById(R.id.rl_line);
			holder.rlBottom = (RelativeLayout)convertView.findViewById(R.id.rl_bottom);
			holder.rlSign = (RelativeLayout)convertView.findViewById(R.id.rl_sign);
			
			convertView.setTag(holder);
		}else{
			holder = (Holder)convertView.getTag();
		}
		SignRecord record = records.get(position);
		// Type 0 gets the up arrow and any other type the down arrow. Only the row at signIndex
		// uses the green version.
		if (record.getType() == 0) {
			if (position == signIndex) {
				holder.ivSignType.setImageResource(R.drawable.ic_up_green);
			}else{
				holder.ivSignType.setImageResource(R.drawable.ic_up_gray);
			}
		}else{
			if (position == signIndex) {
				holder.ivSignType.setImageResource(R.drawable.ic_down_green);
			}else{
				holder.ivSignType.setImageResource(R.drawable.ic_down_gray);
			}
		}
		
		long time = record.getAttendancetime();
		// A zero time writes status -1 into the record itself. The change stays in the shared list
		// and makes the status check below pick the missing-punch label.
		if (time == 0) {//无打卡时间，显示缺卡
			record.setStatus(-1);
			holder.tvSignTime.setText("");
			holder.tvTimePoint.setText(record.getTimePointDes());
			holder.ivSignBy.setVisibility(View.GONE);
		}else{
			holder.tvSignTime.setText("打卡时间"+ new SimpleDateFormat("HH:mm").format(new Date(time)));
			holder.tvTimePoint.setText(record.getTimePointDes());	
			holder.ivSignBy.setVisibility(View.VISIBLE);
		}
		boolean canUpdate = false;
		// Example with signIndex 2: rows 0 and 1 are updatable, row 2 only when it has a punch
		// time, and rows 3 onward never. With signIndex -1, all rows are.
		if (signIndex == -1 || signIndex > position) {
			canUpdate = true;
		}else if (signIndex==position && time != 0) {
			canUpdate = true;
		}else{
			canUpdate = false;
		}
		// Sign-by 1 shows the phone mark, 3 the auto mark, and any other value the fingerprint
		// mark.
		if (record.getSignBy() == 1) {
			holder.ivSignBy.setImageResource(R.drawable.ic_mark_phone);
		}else if (record.getSignBy()==3){
			holder.ivSignBy.setImageResource(R.drawable.ic_mark_auto);
		}else{
			holder.ivSignBy.setImageResource(R.drawable.ic_mark_finger);
		}
		
		// Statuses 2 and 3 both get a red label, 1 green, and any other value, including -1, the
		// grey missing-punch label.
		holder.tvSignStatus.setTextColor(Color.WHITE);
		int status = record.getStatus();
		if (status == 1) {
			holder.tvSignStatus.setText("正常");
			holder.tvSignStatus.setBackgroundResource(R.drawable.bg_leave_green);
		} else if (status == 2) {
			holder.tvSignStatus.setText("迟到");
			holder.tvSignStatus.setBackgroundResource(R.drawable.bg_leave_red);
		}else if (status == 3) {
			holder.tvSignStatus.setText("早退");
			holder.tvSignStatus.setBackgroundResource(R.drawable.bg_leave_red);
		}else {
			holder.tvSignStatus.setText("缺卡");
			holder.tvSignStatus.setBackgroundResource(R.drawable.bg_leave_gray);
		}
		
		
		// The label shows only when showStatus, workday and canUpdate all hold.
		if (!showStatus) {
			holder.tvSignStatus.setVisibility(View.GONE);
		}else{
			if (canUpdate && workday) {
				holder.tvSignStatus.setVisibility(View.VISIBLE);
			}else {
				holder.tvSignStatus.setVisibility(View.GONE);
			}
		}
		// A check value of 2 overrides the text and background set above with the grey
		// no-punch-needed label, under the same three conditions.
		if (showStatus && workday && canUpdate && record.getCheck() == 2) {
			holder.tvSignStatus.setVisibility(View.VISIBLE);
			holder.tvSignStatus.setText("无需打卡");
			holder.tvSignStatus.setBackgroundResource(R.drawable.bg_leave_gray);
		}
		// The bottom panel appears only on the current row. Its connecting line is dropped when
		// that row is also the last.
		if (signIndex == position) {
			holder.rlBottom.setVisibility(View.VISIBLE);
			if (position == records.size() - 1) {
				holder.rlLine.setVisibility(View.GONE);
			}else{
				holder.rlLine.setVisibility(View.VISIBLE);
			}
		}else{
			holder.rlLine.setVisibility(View.GONE);
			holder.rlBottom.setVisibility(View.GONE);
		}
		
		// The first row gets the top spacer and the last the bottom spacer. With a single row,
		// only the top spacer shows, because the position 0 branch is tested first.
		if (position == 0) {
			holder.tvTopEmpty.setVisibility(View.VISIBLE);
			holder.tvBottomEmpty.setVisibility(View.GONE);
		}else if (position == records.size() - 1) {
			holder.tvTopEmpty.setVisibility(View.GONE);
			holder.tvBottomEmpty.setVisibility(View.VISIBLE);
		}else{
			holder.tvTopEmpty.setVisibility(View.GONE);
			holder.tvBottomEmpty.setVisibility(View.GONE);
		}
		
		// A new listener is attached on every bind so it captures this row's final position. With
		// no SignListener set, taps do nothing. Taps the helper reports as a fast double click on
		// rl_sign are dropped.
		holder.rlSign.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (signListener != null) {
					if (NoDoubleClickUtil.isFastDoubleClick(R.id.rl_sign)) {
						return;
					}
					signListener.sign(position);
				}
			}


		});
		return convertView;
	}
	public boolean isWorkday() {
		return workday;
	}
	
	public void setShowStatus(boolean showStatus) {
		this.showStatus = showStatus;
	}
	
	public void setSignIndex(int signIndex) {
		this.signIndex = signIndex;
	}
	
	public void setSignListener(SignListener signListener) {
		this.signListener = signListener;
	}
	public void setWorkday(boolean workday) {
		this.workday = workday;
	}
	/**
	 * Public so that callers of getHolder can reach a visible row's views directly.
	 */
	public class Holder{
		public TextView tvSignTime,tvSignStatus,tvTimePoint,tvSignType,tvNowTime,tvTopEmpty,tvBottomEmpty,tvDes;
		public ImageView ivSignType,ivSignBy;
		public RelativeLayout rlLine,rlBottom,rlSign;
	}
}
