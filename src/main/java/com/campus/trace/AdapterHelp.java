/*
 * Builds a CommonAdapter of TraceRecord rows on the trace_list_record_item layout. Each row shows
 * the duration from the record's start to its end time, and the user name behind the label 巡查人.
 */
package com.campus.trace;

import android.content.Context;

import com.campus.baseadapter.CommonAdapter;
import com.campus.baseadapter.ViewHolder;
import com.campus.trace.bean.TraceRecord;
import com.mx.garrano.R;

import java.util.List;

public class AdapterHelp {

	private Context context;
	
	public AdapterHelp(Context context) {
		this.context = context;
	}
	
	public CommonAdapter getRecordAdapter(List<TraceRecord> dataList){
		return new CommonAdapter(context, R.layout.trace_list_record_item, dataList) {
			/**
			 * 轨迹记录item
			 * @param viewHolder
			 * @param item
			 * @param position
			 */
			protected void fillRecordItem(ViewHolder viewHolder,TraceRecord item,int position){
				viewHolder.setText(R.id.tv_time, Util.getDurationStr(item.getStart_timelong(), item.getEnd_timelong()));
				viewHolder.setText(R.id.tv_name, "巡查人："+item.getUsername());
			}
			
			@Override
			protected void convert(ViewHolder viewHolder, Object item,int position) {
				// Items arrive as Object; each one must be a TraceRecord, or the cast throws.
				fillRecordItem(viewHolder, (TraceRecord) item,position);
			}
		};
	}
	
}
