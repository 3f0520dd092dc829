/*
 * Shows a list of hidden dangers in one of two modes, chosen by the "from" intent extra. With
 * "dangerState" it embeds a type-3 DangerListFragment opened at the tab given by "position". With
 * "dangerLevel" it runs its own paged list: GetDangerListForLev fetches pageSize items per page,
 * requestCallback appends them to dangerList, and the adapter shows that list. The school code
 * comes from the intent or a school-selection result, or from the ORGID preference for roles other
 * than 30. In level mode a school switch, a later resume or an ISubmitSelEvent reloads from page
 * 1. In state mode a switch posts a refresh event and a resume refreshes the fragment.
 */
package com.campus.danger;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.conmon.SchoolData;
import com.campus.danger.adapter.DangerListAdapter;
import com.campus.danger.bean.DangerBean;
import com.campus.danger.bean.IRefreshEvent;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.Interceptor.FriendCircleNotice;
import com.mx.garrano.Interceptor.ISubmitSelEvent;
import com.mx.garrano.R;
import com.mx.garrano.asynctask.GetDangerListForLev;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.view.Loading;
import com.mx.garrano.view.RTPullListView;
import com.mx.garrano.view.xlistview.XListView;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 隐患列表页（隐患分级列表或隐患状态列表）
 */
public class DangerListActivity extends FragmentActivity implements
		View.OnClickListener {

	/**
	 * Set only by a school-selection result, and sent back to that screen as the current choice.
	 */
	private SchoolData selectedSchool; // 选中的学校
	/**
	 * Once non-empty, loadDangers keeps it as is; only a school-selection result replaces it.
	 */
	private String schoolCode;
	private Integer userType; // 用户角色
	/**
	 * Either "dangerState" or "dangerLevel". It picks the mode in onCreate and is checked again in
	 * onActivityResult, onResume and the ISubmitSelEvent handler.
	 */
	private String fromSource; // 来源

	private RelativeLayout backLayout;
	private TextView contentInfoText;
	private TextView explainText;

	private DangerListFragment stateFragment;

	private View addView; // 添加按钮控件
	private View titleRightView; // 右侧切换学校按钮控件

	private Loading loadingDialog; // 正在加载的对话框
	private RelativeLayout dangerRightLayout;

	// 隐患分级列表界面使用的对象
	private RTPullListView refreshView;
	private XListView listView;
	private RelativeLayout noMessageLayout;
	private TextView noMessageText;
	private TextView noMessageDesText;
	/**
	 * Read on the first pre-draw pass and handed to the adapter; hasMeasured keeps that to a
	 * single time.
	 */
	protected int listViewWidth;
	protected boolean hasMeasured;

	/**
	 * 进入页面首先要判断用户角色，设置事件
	 */
	private void applyUserRole() {
		// Role 30 gets the school-switch text and no add button. Every other role, including the
		// fallback 60 used when the preference cannot be parsed, gets the add button instead.
		// Listeners are attached to both views whatever their visibility.
		dangerRightLayout.setVisibility(View.VISIBLE);
		try {
			userType = Integer.valueOf(PreferencesUtils.getSharePreStr(this,
					"usertype"));
		} catch (Exception e) {
			userType = 60;
		}
		titleRightView.setVisibility(View.GONE);
		addView.setVisibility(View.GONE);
		if (userType == 30) {
			titleRightView.setVisibility(View.VISIBLE);
		} else {
			addView.setVisibility(View.VISIBLE);
		}
		titleRightView.setOnClickListener(this);
		addView.setOnClickListener(this);
	}

	/**
	 * 初始化隐患分级的列表
	 */
	private void initListView() {
		// Used only in level mode. dangerList must already exist, because the adapter is built
		// over the same list that requestCallback later fills. Loading more on pull-up starts off
		// and is switched on only after a full page arrives.
		refreshView.setVisibility(View.VISIBLE);
		listView.setVisibility(View.VISIBLE);
		noMessageLayout = (RelativeLayout) this
				.findViewById(R.id.layout_nomessage);
		noMessageDesText = (TextView) this.findViewById(R.id.tv_nomessage_des);
		noMessageText = (TextView) this.findViewById(R.id.tv_nomessage);

		refreshView.setRefreshListener(refreshListener);
		adapter = new DangerListAdapter(this, dangerList);
		listView.setAdapter(adapter);
		listView.setFadingEdgeLength(0);
		// The width is known only after layout, so it is read in the first pre-draw pass and not
		// measured again.
		listView.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						if (!hasMeasured) {
							listViewWidth = listView.getMeasuredWidth();
							adapter.setListViewWidth(listViewWidth);
							hasMeasured = true;
						}
						return true;
					}
				});
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				// An empty list restarts at page 1; otherwise the next page is requested, so after
				// page 2 it asks for page 3.
				if (dangerList.size() == 0) {
					pageIndex = 1;
				} else {
					pageIndex = pageIndex + 1;
				}
				loadDangers();
			}
		});
		loadDangers();
	}

	/**
	 * 显示其他的fragment
	 */
	private void showStateFragment() {
		// Used only in state mode. It hides the level-list views and puts a type-3
		// DangerListFragment, opened at tab position, into fl_content.
		refreshView.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction trans = fm.beginTransaction();
		stateFragment = new DangerListFragment(3, position);
		trans.replace(R.id.fl_content, stateFragment);
		trans.commitAllowingStateLoss();
	}

	/**
	 * True from requestCallback.onStart until onSuccess or onFailure runs.
	 */
	protected boolean isGetting;

	private int pageIndex = 1;

	private int pageSize = 10;
	private ArrayList<DangerBean> dangerList;// 隐患数据

	private DangerListAdapter adapter;

	/**
	 * A pull-down refresh always reloads from page 1, and page 1 results replace dangerList.
	 */
	private RTPullListView.RefreshListener refreshListener = new RTPullListView.RefreshListener() {

		@Override
		public void onRefresh(RTPullListView pullToRefreshView) {
			pageIndex = 1;
			loadDangers();
		}

	};

	/**
	 * 发送隐患请求
	 */
	private void loadDangers() {
		// Re-reads the role on every call. schoolCode is filled only when empty: role 30 takes the
		// intent's "schoolCode" extra, which onActivityResult also updates, and other roles take
		// the ORGID preference. The request sends the current riskType, pageIndex and pageSize and
		// reports back to requestCallback.
		try {
			userType = Integer.valueOf(PreferencesUtils.getSharePreStr(this,
					"usertype"));
		} catch (Exception e) {
			userType = 60;
		}
		if (schoolCode == null || schoolCode.length() == 0) { // 如果schoolCode为空
			if (userType == 30) {
				schoolCode = getIntent().getStringExtra("schoolCode"); // 用户类型为30时取传进来的参数
			} else {
				schoolCode = PreferencesUtils.getSharePreStr(this, "ORGID"); // 否则直接取机构号
			}
		}
		GetDangerListForLev task = new GetDangerListForLev(this);
		task.getDangerForLevel(schoolCode, riskType, pageIndex, pageSize,
				requestCallback);
	}

	/**
	 * 请求服务器回调
	 */
	private AsyEvent requestCallback = new AsyEvent() {

		@Override
		public void onStart() {
			isGetting = true;
		}

		@Override
		public void onSuccess(Object result) {
			isGetting = false;
			refreshView.finishRefresh();
			// A null result leaves the list and the empty view as they were; only the refresh
			// indicator is finished above.
			if (result != null) {
				@SuppressWarnings("unchecked")
				List<DangerBean> list = (List<DangerBean>) result;
				// With pageSize 10, a page of 7 items turns loading more off, while a page of 10
				// keeps it on because more may follow.
				if (list.size() < pageSize) { // 如果请求回来的数据小于请求的总条数,则禁用上拉加载更多
					listView.setPullLoadEnable(false);
				} else {
					listView.setPullLoadEnable(true);
				}
				// A first page replaces the list even when it is empty. The adapter is not
				// notified in that case, but refreshEmptyView then hides the list view because
				// dangerList is empty.
				if (pageIndex == 1) {
					dangerList.clear();
				}
				if (list.size() > 0) {
					if (pageIndex == 1) {
						dangerList.clear();
					}
					dangerList.addAll(list);
					adapter.notifyDataSetChanged();
				}
				if (pageIndex == 1) { // 如果是第一页
					// Posted so that the scroll runs after the list view has handled the new data.
					listView.post(new Runnable() { // 滚动到顶部
								@Override
								public void run() {
									listView.smoothScrollToPosition(0);
								}
							});
				}
				refreshEmptyView();
			}
		}

		@Override
		public void onFailure(Object result) {
			isGetting = false;
			refreshView.finishRefresh();
			// result is used as a message string; a null or empty one falls back to a generic
			// failure text.
			if (result != null && !"".equals((String) result)) {
				Toast.makeText(DangerListActivity.this, (String) result,
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(DangerListActivity.this, "获取隐患失败",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * 刷新空白视图
	 */
	private void refreshEmptyView() {
		// Chooses between the list and the no-message layout from the current contents of
		// dangerList.
		if (dangerList == null || dangerList.size() == 0) {
			listView.setVisibility(View.GONE);
			noMessageDesText.setText("还没有相关的隐患信息！");
			noMessageText.setText("");
			noMessageLayout.setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.VISIBLE);
			noMessageLayout.setVisibility(View.GONE);
		}
	}

	private boolean firstResume = true;

	/**
	 * Tab index for the state fragment, taken from the "position" extra with 0 as default.
	 */
	private int position = 0;

	private String title = "";

	/**
	 * Sent with every level request; in level mode onCreate replaces it with the "risktype" extra.
	 */
	private String riskType = "0";

	/**
	 * 响应请求回调
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 300 matches the request code used for the school-selection screen in onClick. schoolCode
		// is set directly, so loadDangers does not derive it again. In state mode nothing is
		// loaded here; a selectschoolrefresh IRefreshEvent is posted on the default EventBus
		// instead.
		if (requestCode == 300 && resultCode == RESULT_OK) { // 如果是切换学校
			selectedSchool = (SchoolData) data
					.getSerializableExtra("schoolData");
			getIntent().putExtra("schoolCode", selectedSchool.getSchoolid());
			schoolCode = selectedSchool.getSchoolid();
			explainText.setText(selectedSchool.getName());
			explainText.setVisibility(View.VISIBLE);
			if ("dangerState".equals(fromSource)) { // 如果是隐患状态
				IRefreshEvent ire = new IRefreshEvent(
						IRefreshEvent.DangerRefresh.selectschoolrefresh);
				EventBus.getDefault().post(ire);
			} else {
				pageIndex = 1; // 切换学校，页码为1，刷新隐患列表
				loadDangers();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_back_layout:
			finish();
			break;
		case R.id.iv_danger_add: // 添加按钮
			Intent intent = new Intent();
			intent.setClass(this, DangerEditActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_title_danger_right: // 选择学校
			// Sends the current school, if any, as a list of zero or one entries, with request
			// code 300 to match onActivityResult.
			Intent sintent = new Intent(this, DangerSchoolSelectAcitivity.class);
			List<SchoolData> schoolList = new ArrayList<SchoolData>();
			if (selectedSchool != null) {
				schoolList.add(selectedSchool);
			}
			sintent.putExtra("schoolList", (Serializable) schoolList);
			startActivityForResult(sintent, 300);
			break;
		}
	}

	/**
	 * The views are looked up before applyUserRole, which uses dangerRightLayout, titleRightView
	 * and addView. schoolCode and fromSource are read from the intent before either mode is set
	 * up. A "from" value other than the two known ones sets up neither mode.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_danger_list_level);
		EventBus.getDefault().register(this);

		dangerList = new ArrayList<DangerBean>();
		dangerRightLayout = (RelativeLayout) this
				.findViewById(R.id.danger_right);
		addView = (ImageView) this.findViewById(R.id.iv_danger_add);
		titleRightView = (TextView) this.findViewById(R.id.tv_title_danger_right);
		contentInfoText = (TextView) this.findViewById(R.id.content_info);
		explainText = (TextView) this.findViewById(R.id.tv_explain);
		contentInfoText.setText(getResources().getString(R.string.school_find));
		backLayout = (RelativeLayout) this.findViewById(R.id.left_back_layout);
		refreshView = (RTPullListView) this.findViewById(R.id.refresh_view);
		listView = (XListView) this.findViewById(R.id.list);
		backLayout.setOnClickListener(this);
		schoolCode = getIntent().getStringExtra("schoolCode");
		fromSource = getIntent().getStringExtra("from");
		applyUserRole();
		// 设置显示的标题
		try {
			// A non-empty "title" extra replaces the default school_find heading.
			title = getIntent().getStringExtra("title");
			if (title != null && title.length() > 0) {
				contentInfoText.setText(title);
			}
		} catch (Exception e) {

		}

		if ("dangerState".equals(fromSource)) {
			// position must be read before showStateFragment, which passes it to the fragment.
			position = getIntent().getIntExtra("position", 0);
			showStateFragment();
		} else if ("dangerLevel".equals(fromSource)) {
			// riskType must be set before initListView, whose first loadDangers call sends it.
			riskType = getIntent().getStringExtra("risktype");
			initListView();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	public void onEventMainThread(FriendCircleNotice ire) {
		if (FriendCircleNotice.eFriendCircleStatus.downStart.equals(ire.getmType())) {
			// The dialog is created on the first downStart and reused after that. The close calls
			// below get null on success and a message text in the failure cases.
			if (loadingDialog == null) {
				loadingDialog = new Loading(this, R.style.dialog);
				loadingDialog.setCanceledOnTouchOutside(true);
			}
			loadingDialog.showTitle("视频下载中……");
		} else if (FriendCircleNotice.eFriendCircleStatus.downSuccess.equals(ire.getmType())) {
			// Without an earlier downStart event loadingDialog is null here, so there is nothing
			// to close.
			if (loadingDialog != null) loadingDialog.close(null);
		} else if (FriendCircleNotice.eFriendCircleStatus.downFailure.equals(ire.getmType())) {
			if (loadingDialog != null) loadingDialog.close("视频下载失败,将在线播放");
		} else if (FriendCircleNotice.eFriendCircleStatus.downFailureWithNoNet.equals(ire.getmType())) {
			if (loadingDialog != null) loadingDialog.close("网络不可用,请检查您的网络设置");
		}
	}

	public void onEventMainThread(ISubmitSelEvent event) {
		// Selection submits reload page 1 only in level mode; state mode ignores them.
		if (!"dangerLevel".equals(fromSource)) {
			return;
		}
		pageIndex = 1;
		loadDangers();
	}

	protected void onResume() {
		super.onResume();
		// The first resume is skipped because onCreate has already loaded. Later resumes refresh
		// the fragment in state mode or reload page 1 in level mode.
		if (!firstResume) {
			if ("dangerState".equals(fromSource)) {
				if (stateFragment != null) {
					stateFragment.refresh(); // 刷新隐患状态数据
				}
			} else if ("dangerLevel".equals(fromSource)) {
				pageIndex = 1;
				loadDangers();
			}
		}
		firstResume = false;
	}
}
