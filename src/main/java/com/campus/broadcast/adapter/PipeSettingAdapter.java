/*
 * Shows output channels as a checklist and keeps an on/off flag for each entry. The constructor
 * copies the list and seeds each mIsCheck from isOpen. getView binds rows from that state, and a
 * checkbox tap flips the flag and notifies the optional ChangedListener. openAll, closeAll and
 * isAllOpen work on the same flags to drive a select-all control.
 */
package com.campus.broadcast.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.campus.conmon.Constants;
import com.campus.conmon.HanHuaData;
import com.mx.garrano.R;

import java.util.ArrayList;

public class PipeSettingAdapter extends BaseAdapter{
	Context context;
	private ArrayList<HanHuaData> data;
	private ChangedListener changedListener;
	
	public PipeSettingAdapter(Context context,ArrayList<HanHuaData> list)
	{
		this.context=context;
		// ArrayList.clone copies only the list, so the HanHuaData objects and their mIsCheck flags
		// are shared with the caller.
		this.data=(ArrayList<HanHuaData>)list.clone();
		initCheckState();
	}
	/**
	 * 初始化选中状态
	 */
	private void initCheckState() {
		for(HanHuaData item:data)
		{
			if("1".equals(item.isOpen))
			{
				item.mIsCheck=true;
			}else
			{
				item.mIsCheck=false;
			}
		}
	}
	public void closeAll()
	{
		for(int i=0;i<data.size();i++)
		{
			data.get(i).mIsCheck=false;
		}
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int arg0) {
		return data.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View view, ViewGroup arg2) {
		Holder holder = new Holder();
		if(view==null)
		{
			view=View.inflate(context, R.layout.item_pipe_setting, null);
			holder.pipeName=(TextView) view.findViewById(R.id.tv_pipe_name);
			holder.pipeCheck=(CheckBox)view.findViewById(R.id.cb_pipe_btn);
			view.setTag(holder);
		}else
		{
			holder=(Holder) view.getTag();
		}
		// The label comes from Constants.mListHanHuaDatas at the same index while the check state
		// comes from data, so both lists must have the same order and length.
		HanHuaData item=Constants.mListHanHuaDatas.get(position);
		holder.pipeName.setText(item.outputname);	
		if(data.get(position).mIsCheck==true)
		{
			holder.pipeCheck.setChecked(true);
		}
		else
		{
			holder.pipeCheck.setChecked(false);
		}
		holder.pipeCheck.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is flipped without a redraw; the CheckBox has already toggled itself,
				// so the view and the flag still match.
				data.get(position).mIsCheck=!data.get(position).mIsCheck;
				if(changedListener!=null)
				{
					changedListener.changed();
				}
			}
		});
		return view;
	}
	
	public class Holder{
		TextView pipeName;
		CheckBox pipeCheck;
	}
	/**
	 * An empty list reports false, not true.
	 */
	public boolean isAllOpen() {
		boolean isAllOpen=false;
		if(data.size()!=0)
		{
			for(int i=0;i<data.size();i++)
			{
				if(!data.get(i).mIsCheck)//只要一个不开启，就不是全开
				{
					return false;
				}
			}
			isAllOpen=true;
		}
		return isAllOpen;
	}
	public void openAll() {
		for(int i=0;i<data.size();i++)
		{
			data.get(i).mIsCheck=true;
		}
		notifyDataSetChanged();
	}
	public void setChangedListener(ChangedListener listener)
	{
		changedListener=listener;
	}
	public interface ChangedListener{
		public void changed();
	}

}
