/*
 * Shows pages of leave requests for this teacher to approve, in an XListView inside a
 * pull-to-refresh RTPullListView. pageIndex is shared state. Pull-to-refresh, a RefreshEvent with
 * flag 2, the retry button and load-more set pageIndex before calling loadApprovals.
 * requestCallback reads it to choose between replacing and appending, to decide whether to show
 * the dialog, and to decide whether another page may exist. A failure on page 1 shows a fail view
 * with retry, while a failure on a later page rolls pageIndex back. Tapping an item opens
 * LeaveDetailActivity with that request's ids.
 */
package com.campus.teacherattendance.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.empty.CommonEmptyHelper;
import com.campus.http.okgo.OKGoEvent;
import com.campus.teacherattendance.adapter.LeaveApprovalAdapter;
import com.campus.teacherattendance.bean.LeaveArticle;
import com.campus.teacherattendance.interceptor.RefreshEvent;
import com.campus.teacherattendance.net.TeacherAttendanceOperator;
import com.lzy.okgo.OkGo;
import com.mx.garrano.R;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.view.Loading;
import com.mx.garrano.view.RTPullListView;
import com.mx.garrano.view.xlistview.XListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 请假审批列表
 * 
 */
public class LeaveApprovalActivity extends BaseActivity implements
		View.OnClickListener {

	private XListView listView;

	// 第几页
	private int pageIndex = 1;

	private LeaveApprovalAdapter adapter;
	private List<LeaveArticle> articles = new ArrayList<LeaveArticle>();

	private RTPullListView pullListView;
	// 空视图
	private CommonEmptyHelper emptyHelper;
	// loading dialog
	private Loading loading;

	private XListView.IXListViewListener listViewListener = new XListView.IXListViewListener() {

		// Left empty because the XListView's own pull-refresh is disabled; refresh comes from
		// RTPullListView instead.
		@Override
		public void onRefresh() {

		}

		@Override
		public void onLoadMore() {
			// An empty list restarts at page 1; otherwise the next page is requested. For example,
			// with 10 items loaded, pageIndex becomes 2.
			if (articles.size() == 0) {
				pageIndex = 1;
			} else {
				pageIndex++;
			}
			loadApprovals();
		}
	};

	private OKGoEvent requestCallback = new OKGoEvent() {

		@Override
		public void onFailure(Object message) {
			showFailure(1, message, "审批列表获取失败");
		}

		@Override
		public void onNetError(Object message) {
			showFailure(0, message, "请检查您的网络");
		}

		@Override
		public void onStart(Object obj) {
			// The blocking dialog appears only for page 1; later pages use the list's load-more
			// footer.
			if (pageIndex == 1 && loading != null && !loading.isShowing())
				loading.showTitle("加载中...");

			if (pageIndex == 1) {
				listView.setPullLoadEnable(false);
			}
		}

		@Override
		public void onSuccess(Object obj) {
			finishLoading();
			List<LeaveArticle> articleIt = (List<LeaveArticle>) obj;

			// Page 1 replaces the list, and later pages append to it.
			if (pageIndex == 1) {
				articles.clear();
			}
			articles.addAll(articleIt);

			// 加载下一页
			if (articles.size() == pageIndex * 10) {
				listView.setPullLoadEnable(true);
			} else {
				listView.setPullLoadEnable(false);
			}

			// 刷新
			adapter.notifyDataSetChanged();

			if (articles.size() == 0)
				emptyHelper.showEmptyView("暂无审批记录");
			else
				emptyHelper.showContentView();
		}
	};

	private RTPullListView.RefreshListener refreshListener = new RTPullListView.RefreshListener() {
		@Override
		public void onRefresh(RTPullListView mListView) {
			// Pull-to-refresh always reloads from the first page.
			pageIndex = 1;
			loadApprovals();
		}
	};

	private View.OnClickListener retryListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// Reached only from the page-1 fail view, where pageIndex is still 1.
			loadApprovals();
		}
	};

	private void initView() {
		findViewById(R.id.left_back_layout).setOnClickListener(this);
		findViewById(R.id.rl_top_search).setOnClickListener(this);

		findViewById(R.id.tv_titledivider).setVisibility(View.GONE);

		((TextView) findViewById(R.id.content_info)).setText("请假审批");

		pullListView = (RTPullListView) findViewById(R.id.refresh_view);
		loading = new Loading(this, R.style.alertdialog_theme);

		listView = (XListView) findViewById(R.id.lv_record);
		emptyHelper = new CommonEmptyHelper(pullListView, listView);
		adapter = new LeaveApprovalAdapter(this, articles);
		listView.setAdapter(adapter);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		listView.setXListViewListener(listViewListener);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent intent = new Intent(LeaveApprovalActivity.this,
						LeaveDetailActivity.class);
				// Subtracts one from the list position to get the adapter index.
				intent.putExtra("leaveId", adapter.getItem(position - 1)
						.getAskleaveid());
				intent.putExtra("processid", adapter.getItem(position - 1)
						.getProcessid());
				intent.putExtra("leaveName", adapter.getItem(position - 1)
						.getLeaveusername());
				intent.putExtra("approvType", adapter.getItem(position - 1)
						.getSuretype());
				intent.putExtra("from", 1);
				startActivity(intent);

			}
		});
		pullListView.setRefreshListener(refreshListener);
		loadApprovals();
	}

	private void showFailure(int emptyCode, Object message, String tips) {
		finishLoading();
		Tools.toast(this, message, tips, Toast.LENGTH_SHORT);
		if (pageIndex == 1) {
			emptyHelper.showFailView(emptyCode, retryListener);
		}
		// Rolls back a failed later page so the next load-more asks for the same page again. For
		// example, a failed page 3 sets pageIndex back to 2, and onLoadMore then requests 3.
		if (pageIndex > 1) {// 出错时向前恢复一次
			pageIndex--;
		}
	}

	private void loadApprovals() {
		new TeacherAttendanceOperator(this, requestCallback).getAskLeaveApproveListTeacher("", pageIndex);
	}

	private void finishLoading() {
		if (loading != null)
			loading.close(null);
		// Stops both the load-more footer and the pull-refresh indicator, whichever one started
		// the request.
		listView.stopLoadMore();
		pullListView.finishRefresh();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_top_search:
			startActivity(new Intent(this, SearchLeaveActivity.class));
			break;

		case R.id.left_back_layout:
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_leave_approval);

		initView();
		// Registered after initView has already started the first load.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		OkGo.getInstance().cancelTag(this);

		EventBus.getDefault().unregister(this);
	}

	public void onEventMainThread(RefreshEvent event) {
		// Flag 2 is posted by ApprovalSuggestActivity after a successful submission, so the list
		// reloads from page 1.
		if (event != null && event.getFlag() == 2) {
			pageIndex = 1;
			loadApprovals();
		}
	}
}
