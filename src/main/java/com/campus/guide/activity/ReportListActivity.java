/*
 * Lists guide reports for one day and lets the user change the day or, in one case, add a report.
 * getData first gets a reference time from the server, or from the local clock when offline or
 * when that call fails, and stores it in lastUpdateTime. updateOnScreenState then shows the submit
 * bar only when the searched day equals that reference day and the screen was opened with FROM 1,
 * and it requests the report list through reloadEvent. success refills the reports list shown by
 * the adapter. Date picks, pull-to-refresh, retry and report RefreshEvent posts all run
 * updateOnScreenState again.
 */
package com.campus.guide.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.campus.activity.ABaseActivity;
import com.campus.baseadapter.CommonAdapter;
import com.campus.guide.AdapterHelp;
import com.campus.guide.GuideOperator;
import com.campus.guide.bean.RefreshEvent;
import com.campus.guide.bean.ReportBean;
import com.campus.http.okgo.OKGoEvent;
import com.campus.http.okgo.OKGoUtil;
import com.campus.view.CustomDatePicker;
import com.lzy.okgo.OkGo;
import com.mx.garrano.R;
import com.mx.garrano.utils.NoDoubleClickUtil;
import com.mx.garrano.utils.Utils;
import com.mx.garrano.view.RTPullListView;
import com.mx.garrano.view.xlistview.XListView;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ReportListActivity extends ABaseActivity implements
		View.OnClickListener {

	private TextView titleView, dateView;

	private CustomDatePicker datePicker;

	private RTPullListView refreshView;

	private XListView listView;

	private CommonAdapter adapter;

	/**
	 * 最后更新时间
	 */
	private long lastUpdateTime = 0;

	/**
	 * Day being listed, in yyyy-MM-dd form; it is read from the "SEARCHDATE" extra and later
	 * replaced by picker choices.
	 */
	private String searchDate = "";

	/**
	 * success fills this list in place, and the same object is given to the adapter in initView.
	 */
	private List<ReportBean> reports = new ArrayList<ReportBean>();

	/**
	 * 为 1 时当天显示提交按钮
	 */
	private int fromSource = 0;

	/**
	 * Handles the server-time request from getData. Success expects the time in milliseconds as a
	 * string; both failure paths fall back to the device clock, so the list still loads.
	 */
	private OKGoEvent dataCallback = new OKGoEvent() {

		@Override
		public void onStart(Object obj) {
			showLoadingDialog("加载中...");
		}

		@Override
		public void onSuccess(Object obj) {
			lastUpdateTime = Long.parseLong((String) obj);
			updateOnScreenState();
		}

		@Override
		public void onFailure(Object obj) {
			lastUpdateTime = System.currentTimeMillis();
			updateOnScreenState();
		}

		@Override
		public void onNetError(Object obj) {
			lastUpdateTime = System.currentTimeMillis();
			updateOnScreenState();
		}
	};

	/**
	 * Used for every report-list request; its click listener retries by running
	 * updateOnScreenState again.
	 */
	private OKGoEvent reloadEvent = generateEvent("加载中...", "获取报告失败",
			new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					updateOnScreenState();
				}
			});

	private RTPullListView.RefreshListener refreshListener = new RTPullListView.RefreshListener() {

		@Override
		public void onRefresh(RTPullListView view) {
			updateOnScreenState();
		}
	};

	private Handler dateHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 99) {
				String day = (String) msg.obj;
				setSearchDate(day);
			}
		};
	};

	/**
	 * 加载详细数据
	 */
	private void updateOnScreenState() {
		// Example: if lastUpdateTime formats to the same yyyy-MM-dd as searchDate and fromSource
		// is 1, the bar is shown and its button is wired. A past day, or FROM 0, hides it.
		if (Utils.formatDate(lastUpdateTime, "yyyy-MM-dd").equals(searchDate)
				&& this.fromSource == 1) {
			// 时间相同 此PAGE显示提交按钮
			findView(R.id.ll_report).setVisibility(View.VISIBLE);
			findView(R.id.tv_report).setOnClickListener(this);
		} else {
			findView(R.id.ll_report).setVisibility(View.GONE);
		}

		// 加载数据
		setIsShowStateView(true);
		setIsShowLoadingView(true);

		GuideOperator operator = new GuideOperator(this, reloadEvent);
		operator.getGuideReportList(this.searchDate, "");
	}

	private void readIntent(Intent intent) {
		// A missing "FROM" defaults to 0, which never shows the submit bar.
		searchDate = intent.getStringExtra("SEARCHDATE");
		fromSource = intent.getIntExtra("FROM", 0);
	}

	/**
	 * 设置日期
	 * 
	 * @param day
	 */
	private void setSearchDate(String day) {
		// Picking the current day is ignored, so no request is repeated; searchDate must be
		// non-null here.
		if (!searchDate.equals(day)) {
			searchDate = day;
			dateView.setText(searchDate);
			dateView.setVisibility(View.VISIBLE);
			updateOnScreenState();
		}
	}

	/**
	 * 显示日期选择器
	 */
	private void showDatePicker() {
		// The picker stays closed until a reference time exists. Its range runs from ten years
		// before that time up to that time, so later days cannot be picked.
		if (lastUpdateTime != 0) {
			String begin = this.searchDate + " 00:00";
			Date date = new Date(lastUpdateTime);
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm", Locale.CHINA);
			String withinMoth = simpleDateFormat.format(date);
			date.setYear(date.getYear() - 10);
			String half = simpleDateFormat.format(date);
			datePicker = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
				@Override
				public boolean handle(String time) {
					Message message = dateHandler.obtainMessage();
					message.what = 99;
					// Keeps the yyyy-MM-dd part of the picker's result and posts it as message 99.
					message.obj = time.substring(0, 10);
					dateHandler.sendMessage(message);
					return true;
				}
			}, half, withinMoth);
			datePicker.showSpecificTime(false); // 不显示时和分
			datePicker.setIsLoop(true); // 允许循环滚动
			datePicker.setTitle("选择日期");
			datePicker.show(begin);
		}
	}

	/**
	 * from is stored as "FROM"; a value of 1 allows the submit bar on the reference day.
	 */
	public static void startActivity(Context context, int from,
			String selectedDay) {
		Intent intent = new Intent(context, ReportListActivity.class);
		intent.putExtra("FROM", from);
		intent.putExtra("SEARCHDATE", selectedDay);
		context.startActivity(intent);
	}

	@Override
	public int setLayoutId() {
		return R.layout.guide_activity_report_list;
	}

	@Override
	public void getData() {

		// When offline, the local clock is used at once instead of asking the server.
		if (!this.getNetworkStatus()) {
			lastUpdateTime = System.currentTimeMillis();
			updateOnScreenState();
		} else {
			OKGoUtil okUtil = new OKGoUtil();
			okUtil.getSystemTime(dataCallback, true);
		}
	}

	@Override
	public void fail(int what, Object object) {
		finishRefresh();
	}

	@Override
	public void success(Object object) {
		finishRefresh();
		// The cast expects the report request to deliver a List<ReportBean>. An empty list shows
		// the empty view instead of the list.
		List<ReportBean> beans = (List<ReportBean>) object;
		reports.clear();
		reports.addAll(beans);
		if (reports.size() == 0) {
			showEmptyView("暂无相关数据");
		} else {
			adapter.notifyDataSetChanged();
			showContentView();
		}
	}

	public void finishRefresh() {
		if (refreshView != null) {
			refreshView.finishRefresh();
		}
	}

	@Override
	public void initView() {
		readIntent(getIntent());

		// A missing date closes the screen.
		if (searchDate == null) {
			finish();
		}

		EventBus.getDefault().register(this);

		findView(R.id.left_back_layout).setOnClickListener(this);

		dateView = (TextView) findView(R.id.tv_save_modify);
		dateView.setOnClickListener(this);
		dateView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		Drawable downArrow = getResources().getDrawable(
				R.drawable.arrow_big_gray_down);
		downArrow.setBounds(0, 0, 54, 54);
		dateView.setCompoundDrawables(null, null, downArrow, null);
		dateView.setCompoundDrawablePadding(6);
		dateView.setText(this.searchDate);
		dateView.setVisibility(View.VISIBLE);

		titleView = (TextView) findView(R.id.content_info);
		titleView.setText("护导报告");

		findView(R.id.ll_report).setOnClickListener(this);

		refreshView = (RTPullListView) this.findView(R.id.refresh_view);
		listView = (XListView) this.findView(R.id.list);
		needSetEmptyView(refreshView, listView);

		refreshView.setRefreshListener(refreshListener);
		refreshView.setCanScroll(listView, true);
		// The list's own pull actions are turned off; refreshing goes through refreshView's
		// listener instead.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);

		// The adapter receives the reports list that success refills.
		adapter = new AdapterHelp(this).getReportAdapter(1, reports);
		listView.setAdapter(adapter);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_save_modify: {
			// Taps that the utility reports as fast repeats are ignored, so they open no extra
			// picker.
			if (!NoDoubleClickUtil.isFastDoubleClick(R.id.tv_save_modify)) {
				showDatePicker();
			}
			break;
		}
		case R.id.left_back_layout: {
			finish();
			break;
		}
		case R.id.tv_report: {
			// 护导报告添加
			AddReportActivity.startActivity(this, 1, null, dateView.getText()
					.toString());
			break;
		}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		EventBus.getDefault().unregister(this);
		// Cancels pending OkGo requests tagged with this activity.
		OkGo.getInstance().cancelTag(this);

		if (dateHandler != null) {
			dateHandler.removeMessages(99);
		}
	}

	public void onEventMainThread(RefreshEvent message) {
		// Only report-type events reload the list; other types and null are ignored.
		if (message != null && message.getType() == RefreshEvent.RefreshType.report) {
			// 重新加载数据
			updateOnScreenState();
		}
	}
}
