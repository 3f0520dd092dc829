/*
 * Shows a paged list of examination records, filtered by a tab type and an optional year. Every
 * load goes through loadList, which passes the shared examinations list, pageIndex, pageSize,
 * examType and year to ExaminationOperator. listEvent then updates the UI: its onSuccess reads
 * examinations directly rather than its result argument. Pull refresh, retry, tab changes, year
 * changes and EventBus update events reset pageIndex to 1. Load-more increments pageIndex, and a
 * failed load rolls it back. The activity is registered on EventBus from onCreate to onDestroy.
 * onResume clears selections stored through Constant.
 */
package com.campus.specialexamination.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.empty.CommonEmptyHelper;
import com.campus.http.NetworkControl;
import com.campus.inspection.bean.TabSelectBean;
import com.campus.specialexamination.Constant;
import com.campus.specialexamination.ExaminationOperator;
import com.campus.specialexamination.ShowControlHelp;
import com.campus.specialexamination.adapter.ExaminationAdapter;
import com.campus.specialexamination.bean.ExaminationBean;
import com.campus.specialexamination.interceptor.IExamEvent;
import com.campus.view.dialog.ActionSheetDialog;
import com.campus.view.dialog.SheetItem;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.R;
import com.mx.garrano.utils.ACache;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.view.Loading;
import com.mx.garrano.view.PagerSlidingTabStrip;
import com.mx.garrano.view.RTPullListView;
import com.mx.garrano.view.xlistview.XListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SpecialExaminationActivity extends BaseActivity implements View.OnClickListener {

	private XListView listView;

	private RTPullListView refreshView;

	private ExaminationAdapter adapter;
	private ArrayList<ExaminationBean> examinations = new ArrayList<ExaminationBean>();


	/**
	 * The page number is 1-based and sent with each request; a page holds 10 items.
	 */
	private int pageIndex = 1;
	private int pageSize = 10;

	private Loading loadingView;

	private LinearLayout leftSelect, rightSelect;
	private ImageView yearArrow;
	private TextView yearText;

	private PagerSlidingTabStrip tabStrip;
	private CommonEmptyHelper emptyHelper;

	/**
	 * Tab position 0 sets this to 1 and any other position sets it to 0. It is sent with every
	 * request and given to the adapter when a load succeeds.
	 */
	private int examType = 0;
	private ShowControlHelp controlHelper;

	private List<TabSelectBean> tabs = new ArrayList<TabSelectBean>();
	private List<String> tabTitles = new ArrayList<>();
	/**
	 * Minimum number of tab titles for the tab strip to stay visible.
	 */
	private final int tabCount = 2;

	/**
	 * "" is the value paired with the "所有时间" entry of the year dialog; any other value is a year
	 * string taken from yearValues.
	 */
	private String year = "";

	private AsyEvent listEvent = new AsyEvent()
	{

		@Override
		public void onFailure(Object o)
		{
			// Steps pageIndex back after a failed page beyond the first, so the next load-more
			// asks for the same page again. Example: loading page 3 fails, pageIndex returns to 2,
			// and onLoadMore raises it to 3 again. Assumes o is a String; a null or empty message
			// falls back to the default toast.
			finishLoading();
			if (pageIndex > 1) {
				pageIndex--;
			}
			if (o != null && !"".equals((String) o)) {

				Toast.makeText(SpecialExaminationActivity.this, (String) o,
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(SpecialExaminationActivity.this, "获取失败！",
						Toast.LENGTH_SHORT).show();
			}
			showStatus(1);
		}

		@Override
		public void onStart()
		{
			// Load-more is disabled while a request runs, so pageIndex cannot be raised twice for
			// one page.
			if (loadingView != null) {
				loadingView.showTitle("正在加载...");
				listView.setPullLoadEnable(false);
			}
		}

		@Override
		public void onSuccess(Object t)
		{
			finishLoading();
			// Load-more stays on only while the list holds at least a full set of pages. Example:
			// at pageIndex 2 the threshold is 20, so 15 items turn it off and 20 items keep it on.
			if (examinations.size() == 0 || examinations.size() < pageIndex * pageSize) {
				listView.setPullLoadEnable(false);
			} else {
				listView.setPullLoadEnable(true);
			}
			adapter.setType(examType);
			adapter.notifyDataSetChanged();

			// 如果是第一页，则滚动到头部
			if (pageIndex == 1) {
				listView.setSelection(0);
			}
			showStatus(0);
		}
	};
	// 下拉刷新监听
	private RTPullListView.RefreshListener refreshListener = new RTPullListView.RefreshListener() {
		@Override
		public void onRefresh(RTPullListView view) {
			// A refresh restarts from page 1.
			pageIndex = 1;
			loadList();
		}
	};

	private View.OnClickListener retryListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			pageIndex = 1;
			loadList();
		}
	};

	private void initViews()
	{
		findView(R.id.tv_titledivider).setVisibility(View.GONE);
		PreferencesUtils.getSharePreStr(this, "admintype");
		findViewById(R.id.ll_indicator).setVisibility(View.VISIBLE);
		loadingView = new Loading(this, R.style.alertdialog_theme);
		// title可由调用方传入
		String title = getIntent().getStringExtra("title");
		((TextView)findViewById(R.id.content_info)).setText(title == null ? "专项检查" : title);
		findViewById(R.id.campus_add).setOnClickListener(this);
		findViewById(R.id.campus_add).setVisibility(View.VISIBLE);
		findView(R.id.ll_year).setOnClickListener(this);
		yearText = (TextView)findView(R.id.tv_year);
		yearArrow = (ImageView)findView(R.id.iv_year_arrow);
		leftSelect = (LinearLayout) findViewById(R.id.left_select);
		rightSelect = (LinearLayout) findViewById(R.id.right_select);
		Button btn_upload = (Button) findViewById(R.id.btn_right1);
		btn_upload.setOnClickListener(this);
		Button btn_search = (Button) findViewById(R.id.btn_left2);
		btn_search.setOnClickListener(this);

		refreshView = (RTPullListView) findViewById(R.id.refresh_view);
		refreshView.setRefreshListener(refreshListener);
		findViewById(R.id.left_back_layout).setOnClickListener(this);
		listView = (XListView) findViewById(R.id.list);
		emptyHelper = new CommonEmptyHelper(refreshView, listView);
		adapter = new ExaminationAdapter(this, examinations);
		adapter.setType(examType);
		listView.setAdapter(adapter);
		listView.setCacheColorHint(0);
		listView.setSelector(new ColorDrawable(0));
		// The list's own pull-to-refresh is off; refreshing is handled by refreshView, and the
		// list only handles load-more.
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {

			}

			@Override
			public void onLoadMore() {
				// Its request is undone by listEvent.onFailure if it fails.
				pageIndex++;
				loadList();
			}
		});

		initTabs();
	}

	/**
	 * 根据数据显示内容、空数据或失败视图
	 */
	private void showStatus(int type) {
		// Any existing items keep the content view, so a failure on a later page leaves the loaded
		// rows visible. Type 0 means the server answered, and an empty list then shows the empty
		// view. Any other type shows the failure view with retryListener.
		if (examinations != null && examinations.size() != 0) {
			emptyHelper.showContentView();
		} else {
			if (type == 0) { // 服务器响应，但无数据
				emptyHelper.showEmptyView("暂无检查数据");
			} else {
				// Fail type 0 is used when there is no network, and 1 for other failures.
				boolean isNetError = !NetworkControl.getNetworkState(this);
				int failType = isNetError ? 0 : 1;
				emptyHelper.showFailView(failType, retryListener);
			}
		}
	}

	private void initTabs() {
		tabStrip = (PagerSlidingTabStrip) findView(R.id.id_indicator);
		loadTabs();
		// Tab clicks and page selections run the same branch, so both paths set examType and
		// reload from page 1.
		tabStrip.setTabs(tabTitles.toArray(new String[tabTitles.size()]), 0,
				new PagerSlidingTabStrip.onTabClickListener() {
					@Override
					public void onTabClick(int position) {
						if (position == 0) {
							examType = 1;
							pageIndex = 1;
							loadList();
						} else {
							examType = 0;
							pageIndex = 1;
							loadList();
						}
					}
				});
		tabStrip.setFillViewport(true);
		tabStrip.setTabPaddingLeftRight(15);
		tabStrip.setIndicatorWidth(PreferencesUtils.sp2px(this, 32) + 2);
		// 小于两个就隐藏该tabStrip
		if (tabTitles.size() < tabCount && tabStrip != null) {
			tabStrip.setVisibility(View.GONE);
		}
		tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {}
			@Override
			public void onPageScrolled(int position,
					float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				if (position == 0) {
					examType = 1;
					pageIndex = 1;
					loadList();
				} else {
					examType = 0;
					pageIndex = 1;
					loadList();
				}
			}
		});
	}

	/**
	 * Rebuilds both tab lists. Two tabs are always added here, so with tabCount 2 the hide branch
	 * does not trigger.
	 */
	private void loadTabs() {
		tabTitles.clear();
		tabs = new ArrayList<TabSelectBean>();
		tabs.add(new TabSelectBean("我的").setParam("0"));
		tabs.add(new TabSelectBean("全部").setParam("1"));
		for (int i = 0; i < tabs.size(); i++) {
			TabSelectBean tab = tabs.get(i);
			tabTitles.add(tab.getShowText());
		}
		// 小于两个就隐藏该tabStrip
		if (tabTitles.size() < tabCount && tabStrip != null) {
			tabStrip.setVisibility(View.GONE);
		}
	}

	/**
	 * 加载列表
	 */
	private void loadList() {
		new ExaminationOperator(this, listEvent).getExaminationList(examinations, pageIndex, pageSize, examType, year);
	}

	/**
	 * Ends every loading indicator: the dialog, the load-more footer and the pull refresh.
	 */
	private void finishLoading() {
		if (loadingView != null) {
			loadingView.close(null);
		}
		listView.stopLoadMore();
		refreshView.finishRefresh();
	}

	private ArrayList<SheetItem> yearItems = new ArrayList<>();

	private ArrayList<String> yearValues = new ArrayList<>();

	/**
	 * yearItems and yearValues are kept index-aligned: index 0 is "所有时间" with value "", followed
	 * by five entries for the current year Y from Y-2 to Y+2.
	 */
	private void initYearItems() {
		yearItems.clear();
		yearValues.clear();
		yearItems.add(new SheetItem("所有时间"));
		yearValues.add("");
		final int curYear = Calendar.getInstance().get(Calendar.YEAR);
		for (int i = -2; i <= 2; i++) {
			yearItems.add(new SheetItem((curYear + i) + "年"));
			yearValues.add((curYear + i) + "");
		}
	}

	private ActionSheetDialog yearDialog;

	private void showYearDialog() {
		// A new dialog is built only when none is showing, which prevents stacked dialogs.
		if (yearDialog == null || !yearDialog.isShowing()) {
			yearDialog = new ActionSheetDialog(SpecialExaminationActivity.this, 1).builder()
					.setCancelable(true).setCanceledOnTouchOutside(true).setTitle("选择年份")
					.setSheetItems(yearItems, new ActionSheetDialog.OnItemClickListener() {
						@Override
						public void onClick(int which) {
							// Choosing "所有时间" while no year is set, or choosing the year already
							// set, returns without reloading.
							if (which < 0 || which > yearItems.size() || which == 0 && "".equals(year)) {
								return;
							}
							if (year.equals(yearValues.get(which))) {
								return;
							}
							year = yearValues.get(which);
							if (which == 0) {
								yearText.setText("所有时间");
							} else {
								yearText.setText(year + "年");
							}
							// A new filter always starts from page 1.
							pageIndex = 1;
							loadList();
						}
					});
			yearDialog.show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_back_layout:
			finish();
			break;
		case R.id.campus_add:
			Intent i = new Intent(this, AddExaminationActivity.class);
			startActivity(i);
			break;

			case R.id.ll_year:
				showYearDialog();
				break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_special_examination);
		controlHelper = new ShowControlHelp(this, 0);
		// Registered before the views are built; the matching unregister is in onDestroy.
		EventBus.getDefault().register(this);
		initViews();
		ACache.get(this).put("checkschoolid", "");
		initYearItems();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		Constant.initHomeBean(this, null);
	}

	/**
	 * Runs on the main thread by the EventBus onEventMainThread convention. IStatus.update, posted
	 * for example after a save in SetUnCheckActivity, and close2modelmain both reload page 1.
	 * showcontrol opens the control dialog for the event's bean; failures are only printed.
	 */
	public void onEventMainThread(IExamEvent event){
    	if(event.getStatus()==IExamEvent.IStatus.update){
    		pageIndex=1;
    		loadList();
    	}else if(event.getStatus()==IExamEvent.IStatus.close2modelmain){
    		pageIndex=1;
    		loadList();
    	}else if(event.getStatus()==IExamEvent.IStatus.showcontrol){
    		try {
				controlHelper.showDialog(event.getBean());
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
	}

	@Override
	protected void onResume() {
		// Runs each time the screen returns to the foreground, so values stored through Constant
		// by other screens are cleared whenever this list is shown again.
		super.onResume();
		//清除保存的被委派人
		Constant.putChargeNames(this, "");
		//清除保存的groupId
		Constant.removeGroupId(this);
		//清除保存的委派类型
		Constant.removeAssignType(this);
		//清空原来选择的模板主题
		Constant.initHomeBean(this, null);
	}
}
