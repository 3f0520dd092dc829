/*
 * Shows a list of TaskSelData choices in one of two row styles, chosen by the type given at
 * construction. Type 2 rows are checkboxes. A click on one writes the checked state back into the
 * item and then calls setSelCheck on the hosting task-settings activity. Types 0 and 3 show the
 * name, with a marker image that is visible only for checked items. checkAll works on the global
 * Constants.mListHanHuaDatas list rather than on this adapter's items.
 */
package com.campus.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.campus.activity.TaskInfoSetingActivity;
import com.campus.conmon.Constants;
import com.campus.conmon.TaskSelData;
import com.mx.garrano.R;

import java.util.ArrayList;

public class TaskInfoAdapter extends BaseAdapter {
	
	private ArrayList<TaskSelData> items;
	private LayoutInflater inflater;
	/**
	 * Type 2 picks the checkbox layout. Every other value picks the name-and-image layout, though
	 * getView fills rows only for 0 and 3.
	 */
	private int type;// 0任务类型
	Activity activity;
	
	public TaskInfoAdapter(Activity activity,ArrayList<TaskSelData> lists,int type){
		this.inflater = LayoutInflater.from(activity);
		this.items = lists;
		this.type = type;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}
	
	public void checkAll(boolean ischeck) {
		for (int i = 0; i < Constants.mListHanHuaDatas.size(); i++) {
			Constants.mListHanHuaDatas.get(i).mIsCheck = ischeck;
		}
		// Only the mIsCheck flags of the global list change; the redraw still reads this adapter's
		// own items.
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			if(type == 2){
				convertView = inflater.inflate(R.layout.campus_task_broad_item, null);
				holder = new ViewHolder();
				holder.checkBox = (CheckBox)convertView.findViewById(R.id.chanel_sel);
			}else{
				convertView = inflater.inflate(R.layout.campus_task_type_item, null);
				holder = new ViewHolder();
				holder.content = (TextView)convertView.findViewById(R.id.task_type_name);
				holder.imageView = (ImageView)convertView.findViewById(R.id.sel_image);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		TaskSelData data = items.get(position);
		if(type == 0 || type == 3){
			if(data.getCheck()){
				holder.imageView.setVisibility(View.VISIBLE);
			}else {
				holder.imageView.setVisibility(View.GONE);
			}
			holder.content.setText(data.getName());
		}else if(type == 2){
			if(data.getCheck()){//选中
				holder.checkBox.setChecked(true);
			}else { 
				holder.checkBox.setChecked(false);
			}
			holder.checkBox.setText(data.getName());
			// The listener is recreated on each bind so that a recycled row updates the item at
			// its current position.
			holder.checkBox.setOnClickListener(new OnClickEvent(position));
		}
		
		return convertView;
	}
	
	public final class ViewHolder{
		public ImageView imageView;
		public TextView content;
		public CheckBox checkBox;
	}
	
	public class OnClickEvent implements View.OnClickListener{
		
		private int position;
		
		public OnClickEvent(int pos){
			this.position = pos;
		}

		@Override
		public void onClick(View v) {
			CheckBox checkBox = (CheckBox)v;
			TaskSelData data = items.get(position);
			// The CheckBox has already toggled itself when onClick runs, so isChecked reports the
			// new state to copy into the item.
			if(checkBox.isChecked()){
				data.setCheck(true);
			}else {
				data.setCheck(false);
			}
			notifyActivity();
		}
			
		/**
		 * Requires the adapter to be created with a TaskInfoSetingActivity (either copy).
		 */
		private void notifyActivity(){
			if (activity instanceof com.campus.broadcast.activity.TaskInfoSetingActivity) {
				((com.campus.broadcast.activity.TaskInfoSetingActivity)activity).setSelCheck();
			} else {
				((TaskInfoSetingActivity)activity).setSelCheck();
			}
		}
		
	}

}
