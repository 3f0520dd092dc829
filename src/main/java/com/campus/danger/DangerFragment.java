/*
 * Shows one paged tab of hazard records, selected by the pageType screen and the statusIndex tab
 * given to the constructor. onCreateView wires the pull-refresh header, the load-more list and the
 * adapter over dangerList, registers with EventBus, and requests page 1. getData picks the request
 * and organisation code from pageType and statusIndex. dataCallback replaces the list on page 1 or
 * appends later pages, then updates the empty view. Pull refresh, refresh() and the refresh and
 * submit events reset pageIndex to 1 before reloading; load-more advances it.
 */
package com.campus.danger;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.clazzcircle.VideoPlayerActivity;
import com.campus.danger.adapter.DangerListAdapter;
import com.campus.danger.bean.DangerBean;
import com.campus.danger.bean.IPagerEvent;
import com.campus.danger.bean.IRefreshEvent;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.Interceptor.FriendCircleNotice;
import com.mx.garrano.Interceptor.ISubmitSelEvent;
import com.mx.garrano.R;
import com.mx.garrano.asynctask.GetDangerList;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.view.Loading;
import com.mx.garrano.view.RTPullListView;
import com.mx.garrano.view.xlistview.XListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class DangerFragment extends Fragment implements DangerListAdapter.VideoViewListener {

	/** support-v4 19 的 Fragment 没有 getContext()，取所在的 Activity */
	public Context getContext() {
		return getActivity();
	}
	private View rootView;
	// 刷新控件
	private RTPullListView refreshView;
	private XListView listView;
	private DangerListAdapter listAdapter;
	private int pageType = 0;
	/**
	 * Also compared against event positions and flags, so that EventBus events reach only the
	 * matching tab.
	 */
	private int statusIndex = 0;// 0全部，1待处理，2处理中，3已处理,
	/**
	 * One-based page number. Page 1 replaces dangerList in dataCallback, and higher pages append
	 * to it.
	 */
	private int pageIndex = 1;
	/**
	 * A page shorter than this is treated as the last one and turns load-more off.
	 */
	private int pageSize = 10;
	protected boolean isGetting;
	private ArrayList<DangerBean> dangerList = new ArrayList<>();
	private RelativeLayout noMessageLayout;
	private TextView noMessageText;
	private TextView noMessageDesc;
	protected boolean hasMeasured;
	protected int listViewWidth;
	private Loading loadingDialog;
	private String schoolCode;
	private int userType;

	public DangerFragment() {
	}

	/**
	 * The lint suppression covers this constructor. A fragment rebuilt by the system goes through
	 * the empty constructor instead, which leaves pageType and statusIndex at 0.
	 */
	public DangerFragment(int statusIndex, int pageType) {
		this.pageType = pageType;
		this.statusIndex = statusIndex;

	}

	// 刷新监听
	private RTPullListView.RefreshListener refreshListener = new RTPullListView.RefreshListener() {
		@Override
		public void onRefresh(RTPullListView pullToRefreshView) {
			pageIndex = 1;
			// 获取数据
			getData();
		}
	};
	// 获取栏目异步回调处理类
	private AsyEvent dataCallback = new AsyEvent() {
		// 获取成功
		@SuppressWarnings("unchecked")
		@Override
		public void onSuccess(Object object) {
			// 加载完成,取消刷新动画
			try {
				isGetting = false;

				refreshView.finishRefresh();
				// A null result leaves the list and the empty view untouched; only the refresh
				// animation and the flag are cleared.
				if (object != null) {
					List<DangerBean> tempList = (List<DangerBean>) object;
					// With pageSize 10, a page of 7 hides load-more, while a full page of 10 keeps
					// it on even if the next page turns out empty.
					if (tempList.size() < pageSize) {
						listView.setPullLoadEnable(false);
					} else {
						listView.setPullLoadEnable(true);
					}
					// Clearing only for page 1 makes a refresh replace the list, while load-more
					// pages are added after the existing rows.
					if (pageIndex == 1) {

						dangerList.clear();

					}

					if (tempList.size() > 0) {
						dangerList.addAll(tempList);
						listAdapter.notifyDataSetChanged();
					}
					// 第一页数据，滚动到列表顶部

					if (pageIndex == 1) {
						// Posted to the view's message queue, so the scroll runs after the pending
						// data change has been handled.
						listView.post(new Runnable() {
							@Override
							public void run() {
								listView.smoothScrollToPosition(0);
							}
						});
					}

					updateEmptyView();
				}
			} catch (Exception e) {

			}
		}

		@Override
		public void onStart() {
			isGetting = true;
		}

		@Override
		public void onFailure(Object object) {
			// The payload is treated as a message string; a non-String payload throws inside this
			// try and is silently dropped.
			try {
				isGetting = false;
				refreshView.finishRefresh();
				// 加载失败,
				if (object != null && !"".equals((String) object)) {
					Toast.makeText(getContext(), (String) object,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getContext(), "获取隐患失败",
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
			}
		}
	};

	/**
	 * Shows the list when dangerList has items. Otherwise it hides the list and sets the two empty
	 * texts from pageType and statusIndex. A statusIndex with no branch, such as 3 under pageType
	 * 1 or 2, leaves the texts as they were last set.
	 */
	private void updateEmptyView() {
		if (dangerList == null || dangerList.size() == 0) {
			listView.setVisibility(View.GONE);
			switch (pageType) {
			case 0:
				if (statusIndex == 0) {
					noMessageDesc.setText("大家没有上报任何隐患信息呢！");
					noMessageText.setText("安全意识无上限，一起努力去发现吧！");
				} else if (statusIndex == 1) {
					noMessageDesc.setText("暂时没有待处理的隐患信息！");
					noMessageText.setText("");
				} else if (statusIndex == 2) {
					noMessageDesc.setText("暂时没有正在处理的隐患信息！");
					noMessageText.setText("");
				} else {
					noMessageDesc.setText("您还没有您处理的隐患信息！");
					noMessageText.setText("");

				}
				break;
			case 1:
				if (statusIndex == 0) {
					noMessageDesc.setText("大家没有上报任何隐患信息呢！");
					noMessageText.setText("安全意识无上限，一起努力去发现吧！");
				} else if (statusIndex == 1) {
					noMessageDesc.setText("您还没上报隐患信息！");
					noMessageText.setText("");

				} else if (statusIndex == 2) {
					noMessageDesc.setText("暂时没有您处理的隐患信息！");
					noMessageText.setText("");

				}
				break;
			case 2:
				if (statusIndex == 0) {
					noMessageDesc.setText("大家没有上报任何隐患信息呢！");
					noMessageText.setText("安全意识无上限，一起努力去发现吧！");
				} else if (statusIndex == 1) {
					noMessageDesc.setText("您还没上报隐患信息！");
					noMessageText.setText("");
				} else if (statusIndex == 2) {
					noMessageDesc.setText("暂时没有已处理的隐患信息！");
					noMessageText.setText("");
				}
				break;
			case 3:
				if (statusIndex == 0) {
					noMessageDesc.setText("大家没有上报任何隐患信息呢！");
					noMessageText.setText("安全意识无上限，一起努力去发现吧！");
				} else if (statusIndex == 1) {
					noMessageDesc.setText("暂时没有待处理的隐患信息！");
					noMessageText.setText("");
				} else if (statusIndex == 2) {
					noMessageDesc.setText("暂时没有正在处理的隐患信息！");
					noMessageText.setText("");
				} else {
					noMessageDesc.setText("暂时没有相关的隐患信息！");
					noMessageText.setText("");
				}
				break;
			default:
				break;
			}
			noMessageLayout.setVisibility(View.VISIBLE);

		} else {
			listView.setVisibility(View.VISIBLE);
			noMessageLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Opens VideoPlayerActivity with the path under the videoPath extra. Nothing happens while
	 * detached, and launch errors are swallowed.
	 */
	private void playVideo(String path) {

		try {
			if (getContext() != null) {
				Intent mIntent = new Intent(getContext(),
						VideoPlayerActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putString("videoPath", path);
				mIntent.putExtras(mBundle);
				getContext().startActivity(mIntent);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 这个方法获取数据
	 */
	public void getData() {
		// No request is made while detached, because every branch needs a context for
		// GetDangerList and for the preferences.
		if (getContext() == null) {
			return;
		}

		// Screens 0 and 3 both map tabs 0 to 3 onto request statuses 0, 2, 3 and 4. They differ
		// only in where the organisation code comes from.
		if (pageType == 0) {
			String orgId = PreferencesUtils.getSharePreStr(getContext(),
					"ORGID");
			switch (statusIndex) {
			case 0:
				new GetDangerList(getContext()).getAllDanger(pageIndex,
						pageSize, 0, orgId, dataCallback);
				break;
			case 1:// 待处理
				new GetDangerList(getContext()).getAllDanger(pageIndex,
						pageSize, 2, orgId, dataCallback);
				break;
			case 2:// 处理中
				new GetDangerList(getContext()).getAllDanger(pageIndex,
						pageSize, 3, orgId, dataCallback);
				break;
			case 3:// 已处理
				new GetDangerList(getContext()).getAllDanger(pageIndex,
						pageSize, 4, orgId, dataCallback);
				break;
			default:
				break;
			}

		} else if (pageType == 1) {
			// orgid设置为空
			String orgId = "";
			// Only usertype 30 sends the stored ORGID for the all-tab; other types send the empty
			// code. An unparsable usertype counts as 60.
			try {
				userType = Integer.valueOf(PreferencesUtils.getSharePreStr(
						getContext(), "usertype"));
			} catch (Exception e) {
				userType = 60;
			}
			if (userType == 30) {
				orgId = PreferencesUtils.getSharePreStr(getContext(), "ORGID");
			}
			switch (statusIndex) {
			case 0:
				// 全部
				new GetDangerList(getContext()).getAllDanger(pageIndex,
						pageSize, 0, orgId, dataCallback);
				break;
			case 1:// 我上报的
				new GetDangerList(getContext()).getReportDanger(pageIndex,
						pageSize, dataCallback);
				break;
			case 2:// 我处理的
				new GetDangerList(getContext()).getDealDanger(pageIndex,
						pageSize, dataCallback);
				break;
			default:
				break;
			}
		} else if (pageType == 2) {
			// Screen 2 has only two tabs and sends a null organisation code for the all-tab.
			switch (statusIndex) {
			case 0:
				new GetDangerList(getContext()).getAllDanger(pageIndex,
						pageSize, 0, null, dataCallback);
				break;
			case 1:
				new GetDangerList(getContext()).getReportDanger(pageIndex,
						pageSize, dataCallback);
				break;

			default:
				break;
			}
		} else if (pageType == 3) {
			
			try {
				userType = Integer.valueOf(PreferencesUtils.getSharePreStr(
						getContext(), "usertype"));
			} catch (Exception e) {
				userType = 60;
			}
			// Usertype 30 takes the launching intent's schoolCode and every other type takes the
			// stored ORGID, the same choice DangerCountFragment.loadCount makes.
			if (userType==30) {
				schoolCode=getActivity().getIntent().getStringExtra("schoolCode");
			}else{
				schoolCode = PreferencesUtils.getSharePreStr(getContext(),
						"ORGID");
			}
			
			switch (statusIndex) {
			case 0:
				new GetDangerList(getContext()).getAllDanger(pageIndex,
						pageSize, 0, schoolCode, dataCallback);
				break;
			case 1:
				new GetDangerList(getContext()).getAllDanger(pageIndex,
						pageSize, 2, schoolCode, dataCallback);
				break;
			case 2:
				new GetDangerList(getContext()).getAllDanger(pageIndex,
						pageSize, 3, schoolCode, dataCallback);
				break;
			case 3:
				new GetDangerList(getContext()).getAllDanger(pageIndex,
						pageSize, 4, schoolCode, dataCallback);
				break;
			default:
				break;
			}
		}

	}

	/**
	 * 初始化控件
	 */

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.danger_fragment, container, false);
		// Paired with unregister in onDestroyView, so events reach the fragment only while it has
		// a view. The onEventMainThread handlers run on the main thread.
		EventBus.getDefault().register(this);
		refreshView = (RTPullListView) rootView.findViewById(R.id.refresh_view);

		listView = (XListView) rootView.findViewById(R.id.list);

		refreshView.setRefreshListener(refreshListener);
		listAdapter = new DangerListAdapter(getActivity(), dangerList);
		listAdapter.setFlag(statusIndex);
		listAdapter.setmVideoViewListener(this);
		listView.setAdapter(listAdapter);
		listView.setFadingEdgeLength(0);
		ViewTreeObserver vto = listView.getViewTreeObserver();
		hasMeasured = false;
		// The listener stays attached for every frame, but hasMeasured limits it to passing the
		// first measured width to the adapter. Returning true lets each draw go ahead.
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				if (!hasMeasured) {
					listViewWidth = listView.getMeasuredWidth();
					listAdapter.setListViewWidth(listViewWidth);
					hasMeasured = true;
				}
				return true;
			}
		});

		// 加载更多控件初始化
		listView.setPullLoadEnable(false);

		// Load-more starts off until a full page arrives in dataCallback. This list's own refresh
		// hook is left empty because pull refresh goes through refreshView.
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {

			}

			/**
			 * 上拉加载下一页数据
			 */
			@Override
			public void onLoadMore() {

				// An empty list restarts from page 1; otherwise the page advances, so after pages
				// 1 and 2 have loaded the next request asks for page 3.
				if (dangerList.size() == 0) {
					pageIndex = 1;
				} else {
					pageIndex = pageIndex + 1;
				}
				getData();

			}
		});
		// 加载更多控件初始化结束
		noMessageLayout = (RelativeLayout) rootView
				.findViewById(R.id.layout_nomessage);
		noMessageDesc = (TextView) rootView
				.findViewById(R.id.tv_nomessage_des);
		noMessageText = (TextView) rootView.findViewById(R.id.tv_nomessage);
		getData();
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * 重置刷新状态
	 * 
	 * @param event
	 */
	public void onEventMainThread(IPagerEvent event) {
		// Only the tab whose index matches the event position resets its pull header, and only for
		// the set state.
		if (event.getPosition() == statusIndex) {
			if (event.getPagerState() == IPagerEvent.PagerState.set) {
				if (refreshView != null) {
					refreshView.returnInitState();
				}
			}
		}
	}

	/**
	 * 刷新事件
	 * 
	 * @param event
	 */
	public void onEventMainThread(IRefreshEvent event) {
		// Every registered tab that receives this event reloads its first page, not only the
		// visible one.
		pageIndex = 1;
		getData();
	}

	/**
	 * 视频下载进度条
	 * 
	 * @param event
	 */
	public void onEventMainThread(FriendCircleNotice event) {
		// Download notices are handled only by the visible tab whose statusIndex matches the event
		// flag. The dialog is created once and then reused.
		if (event.getFlag() == statusIndex && getUserVisibleHint()) {
			if (FriendCircleNotice.eFriendCircleStatus.downStart.equals(event
					.getmType())) {
				if (loadingDialog == null) {
					loadingDialog = new Loading(getContext(), R.style.dialog);
					loadingDialog.setCanceledOnTouchOutside(true);
				}
				loadingDialog.showTitle("视频下载中……");
			} else if (FriendCircleNotice.eFriendCircleStatus.downSuccess
					.equals(event.getmType())) {
				// loadingDialog is still null here if no downStart event was shown first.
				if (loadingDialog != null) {
					loadingDialog.close(null);
				}
			} else if (FriendCircleNotice.eFriendCircleStatus.downFailure
					.equals(event.getmType())) {
				if (loadingDialog != null) {
					loadingDialog.close("视频下载失败,将在线播放");
				}
			} else if (FriendCircleNotice.eFriendCircleStatus.downFailureWithNoNet
					.equals(event.getmType())) {
				if (loadingDialog != null) {
					loadingDialog.close("网络不可用,请检查您的网络设置");
				}
			}
		}
	}

	/**
	 * 刷新
	 * 
	 * @param event
	 */
	public void onEventMainThread(ISubmitSelEvent event) {
		pageIndex = 1;
		getData();
	}

	/***
	 * 播放视频
	 * 
	 * @param path
	 */
	@Override
	public void onVideoViewDownLoadFail(String path) {
		// Only a visible tab opens the player for the failed download's path.
		if (getUserVisibleHint()) {
			playVideo(path);
		}
	}

	/**
	 * 刷新数据
	 */
	public void refresh() {
		pageIndex = 1;
		getData();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Leaving a tab returns its pull header to the idle state. The null check covers calls
		// that arrive before onCreateView has created refreshView.
		if (!isVisibleToUser) {
			if (refreshView != null) {
				refreshView.returnInitState();
			}
		}
	}
}
