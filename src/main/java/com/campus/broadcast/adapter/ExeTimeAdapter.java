/*
 * Renders a row of selectable time labels and tracks which one is highlighted. getView binds each
 * string, hides the left connector on the first cell and the right one on the last, and paints the
 * cell at selectPosition white on the highlight background while the others are black on white.
 * Tapping a time stores its position and calls notifyDataSetChanged, so every visible cell is
 * rebound and the highlight moves.
 */
package com.campus.broadcast.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mx.garrano.R;

import java.util.ArrayList;

public class ExeTimeAdapter extends BaseAdapter {
	
	private Context context;
	private ArrayList<String> times;
	/**
	 * Index of the highlighted entry; it starts at the first entry and is never checked against
	 * the list size.
	 */
	private int selectPosition=0;

	public ExeTimeAdapter(Context context,ArrayList<String> list) {
		this.context=context;
		times = list;
	}

	@Override
	public int getCount() {
		return times.size();
	}

	@Override
	public Object getItem(int arg0) {
		return times.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}
	
	public int getSelectPosition(){
		return selectPosition;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View view, ViewGroup arg2) {
		
		ExeTimeViewHolder holder;
		if (view==null) {
			holder=new ExeTimeViewHolder();
			view=View.inflate(context, R.layout.broad_exetime_item, null);
			holder.leftText=(TextView) view.findViewById(R.id.tv_left);
			holder.timeText=(TextView) view.findViewById(R.id.tv_exetime);
			holder.rightText=(TextView) view.findViewById(R.id.tv_right);
			view.setTag(holder);
		}
		else {
			holder=(ExeTimeViewHolder) view.getTag();
		}
		String s = times.get(position);
		// With a single entry only this branch runs, so that cell hides its left connector and
		// shows its right one.
		if (0==position) {
			holder.leftText.setVisibility(View.GONE);
			holder.rightText.setVisibility(View.VISIBLE);
		}
		else if (times.size()-1==position) {
			holder.leftText.setVisibility(View.VISIBLE);
			holder.rightText.setVisibility(View.GONE);
		}
		else {
			holder.leftText.setVisibility(View.VISIBLE);
			holder.rightText.setVisibility(View.VISIBLE);
		}
		holder.timeText.setText(s);
		if (position==selectPosition) {
			holder.timeText.setTextColor(Color.WHITE);
			holder.timeText.setBackgroundResource(R.drawable.bg_times);
		}
		else {
			holder.timeText.setTextColor(Color.BLACK);
			holder.timeText.setBackgroundColor(Color.WHITE);
		}
		
		holder.timeText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				selectPosition=position;
				notifyDataSetChanged();
			}
		});
		
		return view;
	}

	/**
	 * Only stores the index; the list is not redrawn until the caller triggers
	 * notifyDataSetChanged.
	 */
	public void setSelectPosition(int position){
		selectPosition=position;
	}
	
	class ExeTimeViewHolder{
		TextView leftText;
		TextView timeText;
		TextView rightText;
	}
}
