/*
 * Shows today's schedule list on the home page and hides the section for role 0. initView binds
 * the views, labels the date as today in yyyy-MM-dd, and attaches the adapter. resume calls
 * refreshView for nonzero roles, which requests the schedule through ScheduleOperator with the
 * shared callback. On success the callback fills the adapter and switches between the list and a
 * no-data message. On failure or network error it shows a message only while refreshPending is
 * set.
 */
package com.mx.garrano.homepage.help;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.campus.http.okgo.OKGoEvent;
import com.mx.garrano.R;
import com.mx.garrano.homepage.ScheduleOperator;
import com.mx.garrano.homepage.adapter.ScheduleAdapter;
import com.mx.garrano.homepage.bean.ScheduleResult;
import com.mx.garrano.utils.ListUtils;
import com.mx.garrano.utils.StringUtils;
import com.mx.garrano.view.ListViewInScrollView;

import java.text.SimpleDateFormat;

public class HomeScheduleHelp extends CommonHelp {

	private ListViewInScrollView listView;
	private ScheduleAdapter adapter;
	private TextView dateView;
	private TextView descView;
	private int type = 0;
	/**
	 * Set from construction until the first successful load, and again by resume(true); while it
	 * is false, errors leave the last list on screen.
	 */
	private boolean refreshPending = true;
	private OKGoEvent callback = new OKGoEvent() {

		@Override
		public void onStart(Object obj) {
		}

		@Override
		public void onSuccess(Object httpRequestResult) {
			ScheduleResult result = (ScheduleResult) httpRequestResult;
			if (adapter!=null) {
				adapter.setData(result);
				adapter.notifyDataSetChanged();
			}
			// An empty work list swaps the list for the "no data" text.
			if(ListUtils.isEmpty(result.getWorklist())){
				listView.setVisibility(View.GONE);
				descView.setText("暂无相关数据");
				descView.setVisibility(View.VISIBLE);
			}else {
				descView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
			refreshPending = false;
		}

		@Override
		public void onFailure(Object error) {
			if (refreshPending){
				listView.setVisibility(View.GONE);
				String errorTip = "";
				try {
					// If the error is not a String the cast throws, errorTip stays empty, and the
					// generic failure text is used.
					errorTip = (String) error;
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (StringUtils.isEmpty(errorTip)) {
					errorTip = "获取数据失败";
				}
				descView.setText(errorTip);
				descView.setVisibility(View.VISIBLE);
			}
		}


		@Override
		public void onNetError(Object obj) {
			if (refreshPending){
				listView.setVisibility(View.GONE);
				descView.setText("请检查您的网络");
				descView.setVisibility(View.VISIBLE);
			}
		}
	};

	public HomeScheduleHelp(Context context, View rootView) {
		super(context, rootView);
	}
	
	public void initView(int type) {
		this.type = type;
		dateView = (TextView) findView(R.id.tv_date);
		descView = (TextView) findView(R.id.tv_schedule_des);
		listView = (ListViewInScrollView) findView(R.id.lv_schedule);
		adapter = new ScheduleAdapter(context);
		listView.setAdapter(adapter);
		String date = new SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis());
		dateView.setText(date);
		rootView.setVisibility(View.VISIBLE);
		if (type == 0) {
			rootView.setVisibility(View.GONE);
		}
	}

	public void refreshView(){
		ScheduleOperator operator = new ScheduleOperator(context,callback);
		operator.getSchedule();
	}

	public void resume(boolean needRefresh) {
		if(needRefresh){
			refreshPending = true;
		}
		// resume reads type, so setType must come before it for a role change to take effect.
		if (type == 0) {
			rootView.setVisibility(View.GONE);
		} else {
			refreshView();
			rootView.setVisibility(View.VISIBLE);
		}
	}

	public void setDate(String date){
		// dateView stays null until initView, so early dates from the focus section are ignored.
		if (dateView!=null) {
			dateView.setText(date);
		}
	}

	public void setType(int type) {
		this.type = type;
	}
}
