/*
 * Loads the meeting list page by page for the category given in the fragment's "type" argument and
 * shows it in a pull-to-refresh list. Each request, whether from first load, pull-down, load-more
 * or a retry, goes through getMeetData with the current pageIndex and a page size of 10. The
 * shared meetingCallback then appends the page to meetingList, clearing it first when pageIndex is
 * 1. refreshDate finally decides whether more pages can be loaded. The fragment reads "type" from
 * getArguments, so it must be created with arguments that hold it.
 */
package com.campus.meeting.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.campus.activity.ABaseFragment;
import com.campus.baseadapter.CommonAdapter;
import com.campus.http.okgo.OKGoEvent;
import com.campus.meeting.AdapterHelp;
import com.campus.meeting.MeetingConstant;
import com.campus.meeting.MeetingOperator;
import com.campus.meeting.activity.DetailActivity;
import com.campus.meeting.activity.HomeActivity;
import com.campus.meeting.bean.HomeMeetingData;
import com.campus.meeting.bean.MeetingBean;
import com.mx.garrano.R;
import com.mx.garrano.view.RTPullListView;
import com.mx.garrano.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 会议列表
 */
public class HomeFragment extends ABaseFragment {
	private RTPullListView refreshView;
	private XListView listView;
	private CommonAdapter meetingAdapter;// 会议相关
	private List<MeetingBean> meetingList = new ArrayList<>();// 会议数据集合
	/**
	 * One-based page number; 1 means the list is reloaded from scratch.
	 */
	private int pageIndex = 1;// 分页索引

	public HomeFragment() {
		super();
	}

	/**
	 * 新实例化
	 */
	public static HomeFragment newInstance() {
		return new HomeFragment();
	}

	// 公共相关
	@Override
	public void fail(int tag, Object obj) {
		// Steps back so a retry asks for the page that failed again, not the next one.
		if (pageIndex > 1) pageIndex--;
		showFailView(1, obj, "\u83b7\u53d6\u4f1a\u8bae\u6570\u636e\u5931\u8d25", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getMeetData();
			}
		});
	}

	@Override
	public void success(Object obj) {

	}

	@Override
	protected void getData() {
		// Only the first page shows the full-screen state and loading views; later pages load
		// quietly below existing rows.
		if (pageIndex == 1) {
			setIsShowStateView(true);
			setIsShowLoadingView(true);
		} else {
			setIsShowStateView(false);
			setIsShowLoadingView(false);
		}
		getMeetData();
	}

	@Override
	protected void getInitData(Bundle savedInstanceState) {

	}

	// 会议相关
	// 获取会议列表
	public void getMeetData() {
		if (pageIndex == 1) {
			setIsShowStateView(true);
			setIsShowLoadingView(true);
		} else {
			setIsShowStateView(false);
			setIsShowLoadingView(false);
		}
		// Asks for page pageIndex with 10 rows; results arrive in meetingCallback.
		new MeetingOperator(getContext(), meetingCallback).getHomePageData(null, getArguments().getString("type") ,null, pageIndex, 10);
	}

	@Override
	protected void initView() {
		refreshView = (RTPullListView) findView(R.id.refresh_view);
		listView = (XListView) findView(R.id.list);
		needSetEmptyView(refreshView, listView);
		refreshView.setRefreshListener(refreshListener);
		refreshView.setCanScroll(listView, true);
		// Load-more stays off until refreshDate sees a full set of pages.
		listView.setPullLoadEnable(false);
		meetingAdapter = new AdapterHelp(mActivity).getHomeMeetList(meetingList, 1);
		listView.setAdapter(meetingAdapter);
		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {

			}

			@Override
			public void onLoadMore() {
				// With nothing loaded yet, load-more starts again at page 1 instead of skipping
				// ahead.
				if (meetingList.size() == 0) {
					pageIndex = 1;
				} else {
					pageIndex += 1;
				}
				getData();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row 0 is a spacer header, so list row n maps to meetingList index n-1.
				if (position >= 1) {// 去除内上边距的空白头部
					MeetingBean meetingBean = meetingList.get(position - 1);
					MeetingConstant.initMeetingBean(meetingBean);
					DetailActivity.startActivity(mActivity, meetingBean.getMeeting_uuid(), 0);
				}
			}
		});
		getMeetData();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	protected void onInvisible() {
		super.onInvisible();
		if (refreshView != null) {
			refreshView.finishRefresh();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (meetingAdapter != null) {
			meetingAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onVisible() {
		super.onInvisible();
		if (refreshView != null) {
			refreshView.finishRefresh();
		}
		if (meetingAdapter != null) {
			meetingAdapter.notifyDataSetChanged();
		}
	}

	public void refreshDate(List<MeetingBean> list) {
		if (refreshView != null) {
			refreshView.finishRefresh();
		}
		// Compares the total row count, not the last page, with pageIndex*10: on page 2, 17 rows
		// disable load-more and 20 rows keep it on.
		if (list.size() <= 0) {
			showEmptyView("\u6682\u65e0\u76f8\u5173\u6570\u636e");
		} else {
			showContentView();
			if (list.size() < pageIndex * 10) {
				listView.setPullLoadEnable(false);
			} else {
				listView.setPullLoadEnable(true);
			}
		}
		// type 为 "2" 时，将所有会议的 haveme 置为 "0"
		if ("2".equals(getArguments().getString("type"))){
			for (int i = 0; i < meetingList.size(); i++) {
				meetingList.get(i).setHaveme("0");
			}
		}
		meetingAdapter.notifyDataSetChanged();
	}

	@Override
	protected int setLayoutId() {
		return R.layout.meeting_fragment_home;
	}

	/**
	 * 下拉刷新回调监听
	 */
	private RTPullListView.RefreshListener refreshListener = new RTPullListView.RefreshListener() {
		@Override
		public void onRefresh(RTPullListView refreshView) {
			// Pull-down always restarts from page 1.
			resetRefrsh();
		}
	};

	@Override
	public void showFailView(int tag, Object obj, String errorMsg, View.OnClickListener onClick) {
		super.showFailView(tag, obj, errorMsg, onClick);
		// Stops the pull-to-refresh spinner so it does not keep running after an error.
		if (refreshView != null) {
			refreshView.finishRefresh();
		}
	}

	public void resetRefrsh() {
		pageIndex = 1;
		getMeetData();

	}

	/**
	 * 会议相关 回调
	 */
	private OKGoEvent meetingCallback = new OKGoEvent() {
		@Override
		public void onFailure(Object obj) {
			if (refreshView != null) {
				refreshView.finishRefresh();
			}
			closeLoadingDialog();
			fail(1, null);
		}

		@Override
		public void onNetError(Object obj) {
			if (refreshView != null) {
				refreshView.finishRefresh();
			}
			closeLoadingDialog();
			fail(0, null);
		}

		@Override
		public void onStart(Object obj) {
			showLoadingDialog("\u52a0\u8f7d\u4e2d");
		}

		@Override
		public void onSuccess(Object obj) {
			HomeMeetingData data = (HomeMeetingData) obj;
			// Page 1 replaces the list; any other page is appended to it.
			if (pageIndex == 1) {
				meetingList.clear();
			}
			meetingList.addAll(data.getAllmeetinglist());
			// Assumes the host activity is a HomeActivity; a limit status of "1" is passed on to
			// it.
			if ("1".equals(data.getLimit_status())) {
				((HomeActivity)getActivity()).setLimitStatus(true);
			}
			closeLoadingDialog();
			showContentView();
			// Runs after showContentView, so refreshDate can switch to the empty view when no rows
			// came back.
			refreshDate(meetingList);

		}
	};
}
