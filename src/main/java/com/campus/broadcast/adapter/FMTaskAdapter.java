/*
 * Abstract list adapter for FM task entries that leaves the row-tap action to subclasses. getView
 * reuses rows through a tag-stored holder and fills in the frequency, the name and a duration in
 * minutes from each FMTaskItem. It then attaches a listener that passes the row view and its item
 * to onApplyClickListener.
 */
package com.campus.broadcast.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.campus.broadcast.interceptor.FMTaskItem;
import com.mx.garrano.R;

import java.util.List;

public abstract class FMTaskAdapter extends BaseAdapter {
	private List<FMTaskItem> items;
	private LayoutInflater inflater;
	public FMTaskAdapter(Context context,List<FMTaskItem> items){
		this.items = items;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int arg0) {
		return items.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		FMTaskViewHolder holder = null;
		if(view == null){
			holder = new FMTaskViewHolder();
			view = inflater.inflate(R.layout.fm_task_item_layout, arg2, false);
			holder.freqText = (TextView) view.findViewById(R.id.tv_fmturn);
			holder.nameText = (TextView) view.findViewById(R.id.tv_fmturnname);
			holder.durationText = (TextView) view.findViewById(R.id.tv_timelong);
			holder.applyText = (TextView) view.findViewById(R.id.tv_apply);
			view.setTag(holder);
		}else{
			holder = (FMTaskViewHolder) view.getTag();
		}
		final FMTaskItem item = items.get(position);
		holder.freqText.setText("频点:"+item.getFmturn()+"MHZ");
		holder.nameText.setText(item.getFmturnname());
		// Integer division drops the remainder: a timelong of 150 shows as 2 minutes, and anything
		// under 60 shows 0.
		holder.durationText.setText("时长:"+item.getTimelong()/60L+"分钟");
		// The listener covers the whole row and is replaced on every bind, so a recycled row
		// always reports its current item.
		view.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				onApplyClickListener(arg0,item);
			}
		});
		return view;
	}
	
	private class FMTaskViewHolder{
		public TextView freqText;
		public TextView nameText;
		public TextView durationText;
		public TextView applyText;
	}
	
	/**
	 * Receives the tapped row and its item; subclasses decide what applying means.
	 */
	public abstract void onApplyClickListener(View view,FMTaskItem item);

}
