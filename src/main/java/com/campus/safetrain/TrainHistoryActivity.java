/*
 * Shows a paged execution history for the plan whose yaCode came in the Intent, or "" if none was
 * given. Each request asks SafeTrainOperator for pageSize rows from startIndex and hands it
 * historyList itself. historyEvent.onSuccess ignores its argument and reads historyList's size
 * afterwards. Pull refresh and reload reset startIndex to 0, which makes onStart clear the list,
 * while load-more sets startIndex to the current size. Tapping a row opens its detail URL in
 * WebviewActivity.
 */
package com.campus.safetrain;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.activity.DateUtil;
import com.campus.activity.WebviewActivity;
import com.campus.conmon.SafeTrainStruct;
import com.campus.empty.CommonEmptyHelper;
import com.campus.safetrain.adapter.TrainHistoryAdapter;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.R;
import com.mx.garrano.view.Loading;
import com.mx.garrano.view.RTPullListView;
import com.mx.garrano.view.xlistview.XListView;

import java.util.ArrayList;

public class TrainHistoryActivity extends BaseActivity implements
		View.OnClickListener {
	private Loading loading;
	private RTPullListView refreshView;
	private XListView listView;
	private TrainHistoryAdapter adapter;
	private CommonEmptyHelper emptyHelper;

	/**
	 * Offset of the first row to request. It is 0 for a fresh load and equals the number of rows
	 * already held when loading more.
	 */
	private int startIndex = 0;
	private int pageSize = 10;
	private ArrayList<SafeTrainStruct> historyList = new ArrayList<>();
	private String yaCode = "";

	/**
	 * 初始化标题栏信息
	 */
	private void initTitleBar(String title) {
		this.findViewById(R.id.left_back_layout).setOnClickListener(this);
		((TextView) this.findViewById(R.id.content_info)).setText(title);
		this.findView(R.id.tv_titledivider).setVisibility(View.GONE);

	}

	private void initViews() {
		refreshView = (RTPullListView) this.findViewById(R.id.refresh_view);
		refreshView.setRefreshListener(refreshListener);
		listView = (XListView) this.findViewById(R.id.lv_safetrain);
		adapter = new TrainHistoryAdapter(this, historyList);
		listView.setAdapter(adapter);
		emptyHelper = new CommonEmptyHelper(refreshView, listView);
		listView.setXListViewListener(new XListView.IXListViewListener() {// 没有刷新功能
					public void onRefresh() {

					}

					public void onLoadMore() {
						// After one full page of 10 rows, the next request starts at 10.
						startIndex = historyList.size();
						loadHistory();
					}// 加载更多
				});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				try {
					// The position is offset by one leading row, so the first history entry is
					// position 1.
					SafeTrainStruct data = historyList.get(arg2 - 1);
					Intent intent = new Intent();
					intent.setClass(TrainHistoryActivity.this,
							WebviewActivity.class);
					intent.putExtra("title", data.getYaTitle());
					intent.putExtra("url", data.getYazxmxUrl());
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_back_layout:
		case R.id.back_btn:
		case R.id.content_info:
			this.finish();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 设置窗口不显示title
		try {
			setContentView(R.layout.activity_safetrain);
			yaCode = getIntent().getStringExtra("yaCode");
			if (yaCode == null) {
				yaCode = "";
			}
			initTitleBar("执行历史");
			loading = new Loading(this, R.style.alertdialog_theme);
			initViews();
			loadHistory();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private RTPullListView.RefreshListener refreshListener = new RTPullListView.RefreshListener() {

		@Override
		public void onRefresh(RTPullListView rtPullView) {
			startIndex = 0;
			loadHistory();
		}
	};
	private View.OnClickListener reloadClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			startIndex = 0;
			loadHistory();
		}
	};

	/**
	 * 获取预案执行历史
	 */
	private void loadHistory() {
		SafeTrainOperator man = new SafeTrainOperator(this, historyEvent);
		man.getExecuteHistory(yaCode, startIndex, pageSize, historyList);

	}

	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if (loading != null) {
					loading.close(null);
				}
				// Message 1 also ends the load-more footer, so every callback path that posts it
				// resets the footer.
				listView.stopLoadMore();
				break;
			}
		}
	};
	private AsyEvent historyEvent = new AsyEvent() {

		@Override
		public void onSuccess(final Object arg0) {
			try {
				mHandler.sendEmptyMessage(1);
				refreshView.finishRefresh();
				if (historyList.size() == 0) {
					listView.setPullLoadEnable(false);
					emptyHelper.showEmptyView("暂无相关数据", R.drawable.img_nolist, "重新加载",
							reloadClickListener);
				} else {
					emptyHelper.showContentView();
				}
				// More is offered only after a full page. With startIndex 10 and pageSize 10, 20
				// rows enables load-more and 15 rows disables it.
				if (historyList.size() == startIndex + pageSize) {
					listView.setPullLoadEnable(true);
				} else {
					listView.setPullLoadEnable(false);
				}
				adapter.notifyDataSetChanged();
				return;
			} catch (Exception e) {
				Toast.makeText(TrainHistoryActivity.this, "获取数据失败",
						Toast.LENGTH_SHORT).show();
			}
			// Reached only when the try block threw, for example while updating the views.
			emptyHelper.showFailView(1, reloadClickListener);

		}

		@Override
		public void onStart() {
			// Only first-page loads show the dialog and clear old rows; load-more keeps them and
			// appends.
			if (startIndex == 0) {
				loading.showTitle("正在加载...");
				historyList.clear();
				adapter.notifyDataSetChanged();
			}

		}

		@Override
		public void onFailure(Object arg0) {
			try {
				mHandler.sendEmptyMessage(1);
				refreshView.finishRefresh();
				String msg = (String) arg0;
				// A non-empty message gives fail view 1 with that text. A null, empty or
				// non-String argument gives fail view 0 and the generic network-error toast.
				if (msg != null && msg.length() > 0) {
					Toast.makeText(TrainHistoryActivity.this, msg,
							Toast.LENGTH_SHORT).show();
					emptyHelper.showFailView(1, reloadClickListener);
					return;
				}
			} catch (Exception xx) {
			}
			emptyHelper.showFailView(0, reloadClickListener);
			Toast.makeText(TrainHistoryActivity.this,
					DateUtil.getString(TrainHistoryActivity.this,
							R.string.net_work_erro), Toast.LENGTH_SHORT).show();
		}
	};
}
