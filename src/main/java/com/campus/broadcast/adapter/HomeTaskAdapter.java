/*
 * Lists broadcast tasks in two layouts and turns taps into EventBus events. Each TaskItem's
 * showType picks the layout: 0 gives a compact row with a type icon, and any other value gives a
 * larger card with play, cancel and delete controls. getView inflates views, caches them in a
 * tagged holder, fills in the title and a shortened start time, and sets visibility and labels
 * from mExecstatus. Every tap posts an IBroadTaskEvent carrying the item, a Status and the value
 * 2, so whatever subscribes to that event handles the action.
 */
package com.campus.broadcast.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.campus.broadcast.interceptor.IBroadTaskEvent;
import com.campus.broadcast.interceptor.IBroadTaskEvent.Status;
import com.campus.conmon.TaskItem;
import com.mx.garrano.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class HomeTaskAdapter extends BaseAdapter{
	
	private Context context;
	/**
	 * Private copy of the caller's tasks; changes to the caller's list are not seen until
	 * setTaskList is called.
	 */
	private ArrayList<TaskItem> tasks=new ArrayList<TaskItem>();
	private LayoutInflater inflater;
	
	public HomeTaskAdapter(Context context,ArrayList<TaskItem> list) {
		try {
			this.context=context;
			tasks.clear();
			tasks.addAll(list);
			inflater=LayoutInflater.from(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getCount() {
		return tasks.size();
	}
	
	@Override
	public Object getItem(int arg0) {
		return tasks.get(arg0);
	}
	
	@Override
	public long getItemId(int arg0) {
		return arg0;
	}
	
	@Override
	public int getItemViewType(int position) {
		// ListView requires this value to be below getViewTypeCount, so showType must be 0 or 1
		// for recycling to hand back a row of the matching layout.
		return tasks.get(position).showType;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		HomeTaskViewHolder holder = null;
		try {
			// A fresh holder is created on every call but is discarded in favour of the tagged one
			// when a view is being reused.
			holder = new HomeTaskViewHolder();
			final  int type = getItemViewType(position);
			if(view!=null){
				holder=(HomeTaskViewHolder) view.getTag();
			}else{
				if(type == 0){
					view=inflater.inflate(R.layout.campus_task_item_new, null);
				}else{
					view=inflater.inflate(R.layout.layout_task_item_first, null);
				}
				if(type == 0){
					holder.taskImage=(ImageView) view.findViewById(R.id.task_img);
					holder.taskTitle=(TextView) view.findViewById(R.id.task_pub);
					holder.taskName=(TextView) view.findViewById(R.id.task_name);
					holder.desText = (TextView) view.findViewById(R.id.task_state);
					holder.playingText=(TextView) view.findViewById(R.id.task_playing);
					holder.nextStateImage=(ImageView) view.findViewById(R.id.next_task_state);
					holder.demoImage=(ImageView) view.findViewById(R.id.giv_demo);
				}else {
					holder.taskTitle=(TextView) view.findViewById(R.id.tv_first_tasktitle);
					holder.desText=(TextView) view.findViewById(R.id.tv_first_des);
					holder.timeText=(TextView) view.findViewById(R.id.tv_first_tasktime);
					holder.exeLayout = (RelativeLayout) view.findViewById(R.id.rl_exe);
					holder.cancelLayout = (RelativeLayout) view.findViewById(R.id.rl_cancel);
					holder.deleteLayout = (RelativeLayout) view.findViewById(R.id.rl_delete);
					holder.firstDemoImage = (ImageView) view.findViewById(R.id.giv_demo);
					// The running animation is loaded only when the card is first inflated;
					// recycled cards keep the one already loaded.
					Glide.with(context)
							.load(R.drawable.ic_home_running)
							.into(holder.firstDemoImage);
					holder.exeIcon = (ImageView) view.findViewById(R.id.iv_exe);
					holder.exeText = (TextView) view.findViewById(R.id.tv_exe);
				}
				view.setTag(holder);
			}
			final TaskItem item = tasks.get(position);
			int tasktype=0;
			try {
				// A missing or non-numeric mRestype leaves tasktype at 0, which selects the notice
				// icon.
				tasktype=Integer.valueOf(item.mRestype);
			} catch (Exception e) {
				item.mTasktype="0";
			}
			holder.taskTitle.setText(item.mTaskname);
			
			String timeStr = "";
			// formatTime throws on a colon-free string shorter than six characters; the shown time
			// then stays empty.
			try {
				timeStr = formatTime(item.mPstarttime);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(type==0){
				holder.taskName.setText(timeStr);
			}else {
				holder.timeText.setText(timeStr);
			}
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					EventBus.getDefault().post(new IBroadTaskEvent(item, Status.indetail, 2));
				}
			});
			if (type == 0) {
				setTypeIcon(tasktype,holder.taskImage);
				holder.nextStateImage.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						EventBus.getDefault().post(new IBroadTaskEvent(item, Status.showcontrol, 2));
					}
				});
				//正在执行的任务
				if ("20".equals(item.mExecstatus)) {
					holder.demoImage.setVisibility(View.GONE);
					holder.playingText.setVisibility(View.VISIBLE);
					holder.taskImage.setVisibility(View.GONE);
				}else {
					holder.demoImage.setVisibility(View.GONE);
					holder.playingText.setVisibility(View.GONE);
					holder.taskImage.setVisibility(View.VISIBLE);
				}
			}else {
				holder.desText.setText(item.titleDes);
				//正在执行的任务
				if ("20".equals(item.mExecstatus)) {
					holder.exeText.setText("暂停播报");
					holder.exeIcon.setImageResource(R.drawable.broad_home_pause);
					holder.firstDemoImage.setVisibility(View.VISIBLE);
					holder.timeText.setVisibility(View.GONE);
				}else if ("21".equals(item.mExecstatus)) {
					holder.exeText.setText("恢复播报");
					holder.exeIcon.setImageResource(R.drawable.broad_home_play);
					holder.firstDemoImage.setVisibility(View.GONE);
					holder.timeText.setVisibility(View.VISIBLE);
				}else {
					holder.exeText.setText("立即播报");
					holder.exeIcon.setImageResource(R.drawable.broad_home_play);
					holder.firstDemoImage.setVisibility(View.GONE);
					holder.timeText.setVisibility(View.VISIBLE);
				}
				holder.exeLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						EventBus.getDefault().post(new IBroadTaskEvent(item, Status.play, 2));
					}
				});

				holder.cancelLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						EventBus.getDefault().post(new IBroadTaskEvent(item, Status.cancle, 2));
					}
				});

				holder.deleteLayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
								EventBus.getDefault().post(new IBroadTaskEvent(item, Status.delete, 2));
						}
					});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	/**
	 * Replaces the contents rather than the list reference, then redraws the list.
	 */
	public void setTaskList(ArrayList<TaskItem> list){
		try {
			tasks.clear();
			tasks.addAll(list);
			notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Types 1 and 3 share the music icon, 2 gets the FM icon and 0 the notice icon; any other
	 * value gets a generic icon.
	 */
	private void setTypeIcon(int tasktype, ImageView taskImage) {
		switch (tasktype) {
			case 0:
				taskImage.setImageResource(R.drawable.ic_table_inform);
				break;
			case 1:
				taskImage.setImageResource(R.drawable.ic_table_music);
				break;
			case 2:
				taskImage.setImageResource(R.drawable.ic_table_fm);
				break;
			case 3:
				taskImage.setImageResource(R.drawable.ic_table_music);
				break;
			default:
				taskImage.setImageResource(R.drawable.ic_table_type);
				break;
		}
	}
	/**
	 * Reduces a start time to hours and minutes. Without a colon, the last six characters are
	 * split into pairs: a value ending in 083015 becomes 08:30:15 and then 08:30. With a colon,
	 * only the last eight characters are kept, so "x 08:30:15" also becomes 08:30.
	 */
	private String formatTime(String timeStr){
		if(!timeStr.contains(":")){
			 String time = timeStr.substring(timeStr.length()-6, timeStr.length());
			 timeStr = time.substring(0, 2)+":"+time.substring(2, 4)+":"+time.substring(4, 6);
		}else{
		   if(timeStr.length() > 8){
			 timeStr = timeStr.substring(timeStr.length()-8,timeStr.length());
		   }
		}
		if(timeStr.length() > 5){
			timeStr = timeStr.substring(0, 5);
		}
		return timeStr;
	}
	
	private class HomeTaskViewHolder{
		TextView taskTitle;
		TextView taskName;
		TextView timeText;
		TextView desText;
		ImageView taskImage;
		ImageView nextStateImage;
		TextView playingText;
		RelativeLayout exeLayout;
		RelativeLayout cancelLayout;
		RelativeLayout deleteLayout;
		ImageView demoImage;
		ImageView firstDemoImage;
		ImageView exeIcon;
		TextView exeText;
	}
}
