package com.campus.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.campus.http.okgo.OKGoEvent;
import com.mx.garrano.R;
import com.mx.garrano.view.RTPullListView;
import com.mx.garrano.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base list screen (layout activity_common_refresh_listview): a title bar with back, pull-to-refresh
 * around an XListView whose row 0 is its header, and pages of 10 loaded with getList. Subclasses
 * fill list in getList and build adapter in initMyView.
 */
public abstract class ABaseListActivity<T> extends ABaseActivity {

	/**
	 * Subclasses fill this list in getList. The base class never clears it, so a page 1 load must
	 * replace the list, not append to it.
	 */
	protected List<T> list = new ArrayList<T>();
	protected XListView listView;
	protected RTPullListView refreshView;
	protected BaseAdapter adapter;
	/**
	 * Current page, from 1; a page holds 10 rows.
	 */
	protected int page = 1;
	private boolean canLoadMore = true;
	/**
	 * Built once and shared by every list request, so the retry listener always reloads from page
	 * 1.
	 */
	private OKGoEvent listEvent;

	/**
	 * 初始化列表界面(标题、适配器)
	 */
	public abstract void initMyView();

	/**
	 * 加载第page页数据到list,结果交给event
	 */
	public abstract void getList(OKGoEvent event);

	/**
	 * 读取启动参数,在initMyView之前调用
	 */
	protected void getInitData() {
	}

	@Override
	public int setLayoutId() {
		return R.layout.activity_common_refresh_listview;
	}

	@Override
	public void initView() {
		// Runs before any view is found and before initMyView, so launch parameters are ready for
		// building the title and adapter.
		getInitData();
		findView(R.id.left_back_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		refreshView = findView(R.id.refresh_view);
		listView = findView(R.id.lv_data);
		refreshView.setRefreshListener(new RTPullListView.RefreshListener() {
			@Override
			public void onRefresh(RTPullListView view) {
				page = 1;
				getList(getListEvent());
			}
		});
		// Pull-to-refresh comes from refreshView. XListView's own refresh is off, and load-more is
		// turned on later only by setLoadMore.
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				// With no data yet, load-more starts again from page 1.
				if (list.size() == 0) {
					page = 1;
				} else {
					page++;
				}
				getList(getListEvent());
			}
		});
		initMyView();
		// Runs after initMyView, so a setRefreshAndPaging call made inside initMyView is
		// overwritten. Call it later to change paging.
		setRefreshAndPaging(true, true);
	}

	@Override
	public void getData() {
		page = 1;
		getList(getListEvent());
	}

	private OKGoEvent getListEvent() {
		if (listEvent == null) {
			listEvent = generateEvent("加载中", "加载失败", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getData();
				}
			});
		}
		return listEvent;
	}

	/**
	 * 标题
	 */
	public void setTitle(String title) {
		((TextView) findView(R.id.content_info)).setText(title);
	}

	/**
	 * 是否在列表为空或加载失败时显示状态视图
	 */
	public void needShowEmpty(boolean needShow) {
		if (needShow) {
			needSetEmptyView(refreshView, listView);
		} else {
			setIsShowStateView(false);
		}
	}

	public void setAdapter(BaseAdapter adapter, AdapterView.OnItemClickListener listener) {
		this.adapter = adapter;
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(listener);
	}

	/**
	 * 是否可下拉刷新、是否可加载更多
	 */
	protected void setRefreshAndPaging(boolean isRefresh, boolean isPaging) {
		refreshView.setRefreshEnabled(isRefresh);
		canLoadMore = isPaging;
		if (!isPaging) {
			listView.setPullLoadEnable(false);
		}
	}

	/**
	 * 按已加载的条数决定是否还能加载更多:不足page页(每页10条)表示已拉完
	 */
	public void setLoadMore() {
		listView.stopLoadMore();
		// Example: on page 2, 20 rows keeps load-more on, while 15 rows means the last page was
		// short, so it is turned off.
		listView.setPullLoadEnable(canLoadMore && list.size() >= page * 10);
	}

	/**
	 * 显示列表:空则显示空视图,否则刷新列表
	 */
	public void dealShow() {
		if (list.isEmpty()) {
			showEmptyView("暂无相关数据");
		} else {
			showContentView();
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		setLoadMore();
	}

	@Override
	public void success(Object data) {
		refreshView.finishRefresh();
		dealShow();
	}

	@Override
	public void fail(int errorType, Object errorInfo) {
		refreshView.finishRefresh();
		listView.stopLoadMore();
		// 加载更多失败,还原页数
		if (page > 1) {
			// Page 1 stays at 1, so a failed refresh does not make page 0.
			page--;
		}
	}
}
