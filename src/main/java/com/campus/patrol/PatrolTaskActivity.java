/*
 * Shows patrol tasks or patrol records in a paged list and lets the user switch between the two,
 * pick a category tab, a filter and a location. onCreate reads intent extras and stored
 * preferences to set the account, area code, page type and tab index. initViews then calls
 * selectTab, which calls buildCategoryTabs; that derives category from the selected tab and
 * requests the patrol rate. List requests go out only once filterType is nonzero, which the three
 * filter buttons set. parsonJson turns each reply into messages, replacing the list on page 1 and
 * appending on later pages, and onResume reloads page 1.
 */
package com.campus.patrol;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.activity.DateUtil;
import com.campus.activity.SearchActivity;
import com.campus.application.MyApplication;
import com.mx.garrano.R;
import com.mx.garrano.utils.AppUtils;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.StringUtils;
import com.mx.garrano.view.Loading;
import com.mx.garrano.view.RTPullListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One onClick handles every button in the screen by switching on the view id; the tab views and
 * load-more button get their own listener objects instead.
 */
public class PatrolTaskActivity extends BaseActivity implements View.OnClickListener {
	Loading loading;
	private TextView[] tabViews = new TextView[3];// 上部的标签三个
	/**
	 * Shared with the adapter: cleared when a page-1 reply arrives, appended to for later pages,
	 * so the adapter always shows every page loaded so far.
	 */
	ArrayList<PatrolMessage> messages = new ArrayList<PatrolMessage>();// 数据列表
	private TextView contentInfo;
	/**
	 * Index into tabNames and into taskCategoryIds or recordCategoryIds, depending on pageType;
	 * switching between tasks and records resets it to 0.
	 */
	int checkContentIndex = 0;// 标签index
	ArrayList<String> tabNames = new ArrayList<String>();
	/**
	 * Parallel to filterLabels: entry i is parsed into filterType when filter button i is tapped,
	 * so both lists need at least three entries before the filter layout is used.
	 */
	ArrayList<String> filterValues = new ArrayList<String>();
	ArrayList<String> filterLabels = new ArrayList<String>();
	private String[] cycleNames = new String[] { "日检", "周检", "月检" };
	TextView checkPlaceText;// 巡检位置选择栏
	private RelativeLayout patrolPlaceLayout;
	LinearLayout categoryLayout;
	private LayoutInflater inflater;
	private Button loadMoreButton;//加载更多按钮
	View loadMoreView;
	RTPullListView contentList;
	ListView listView;
	PatrolAdapter adapter;
	int pageType = 0;// 页面中哪个tab是被选中的 0 任务 1 记录
	/**
	 * Derived in buildCategoryTabs: task tabs map index 0 to 1 and 1 to 2, record tabs map 0 to 0,
	 * 1 to 4 and 2 to 3, so the record tab 问题 (index 2) sends category 3.
	 */
	int category = 1;// 当前选中标签对应的分类参数
	/**
	 * Zero means no filter has been chosen, and loadPatrolMessages then sends no request at all.
	 */
	int filterType = 0;
	Handler handler;
	/**
	 * One-based page number sent with each request; page 1 replaces the list and the full-page
	 * check compares the list size with pageNo * 10.
	 */
	int pageNo = 1;
	private int pageSize = 10;
	String userCode = "";//账号
	private String encodeStr = "";//区域码
	/**
	 * Empty means no location chosen; both codes are sent with each list request and handed to the
	 * location window.
	 */
	String areaCode = "";
	String subAreaCode = "";
	String hintText = "点击此处，选择巡检任务分类或位置";//未选择巡检区域时提示
	int checkTypeIndex = 0;//巡检类型
	int[] taskCategoryIds = new int[] { 1, 2 };
	int[] recordCategoryIds = new int[] { 0, 4, 3 };
	private ImageView taskButton;
	private ImageView recordButton;
	private int screenWidth = 0;
	private int tabType = 1;
	/**
	 * Overridden by the "role" intent extra and passed on to the list request and the location
	 * window.
	 */
	int roleType = 12;
	/**
	 * A value of 1 takes the account from the "usercode" extra and hides the bottom bar.
	 */
	int fromSource = 0;
	/**
	 * 50dp in pixels; a top padding of minus this value collapses the load-more footer so it takes
	 * no space.
	 */
	private int footerPadding = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before the content view is set, which is why this
		// comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.activity_patrol_task);
		super.onCreate(savedInstanceState);
		pageType = getIntent().getIntExtra("type", 0);// 从其他页面跳入时传入的是0 任务 1记录
		roleType = getIntent().getIntExtra("role", 12);
		fromSource = getIntent().getIntExtra("from", 0);
		footerPadding = PreferencesUtils.dip2px(PatrolTaskActivity.this, 50.0F);
		if(fromSource == 1) {
			userCode = getIntent().getStringExtra("usercode");//获取账号
		}
		// Falls back to the stored account name when no account came in the intent or it was
		// empty.
		if(userCode == null ||userCode.length() == 0) {
			userCode = PreferencesUtils.getSharePreStr(PatrolTaskActivity.this, "account_username");
		}
		encodeStr = PreferencesUtils.getSharePreStr(
				PatrolTaskActivity.this, "EncodeStr");//获取区域码
		checkContentIndex = getIntent().getIntExtra("checkcontentindex", 0);
		try {
			checkTypeIndex = getIntent().getIntExtra("checktypeindex", 0);//获取巡检类型
		} catch (Exception e) {

		}
		loading = new Loading(this, R.style.alertdialog_theme);
		// Run before initViews so the hint matches the page type chosen by the "type" extra.
		refreshHint();
		initViews();
		handler = new ResponseHandler(this);
	}

	/**
	 * 未选择巡检区域时提示切换
	 */
	final void refreshHint() {
		if (pageType == 0) {
			hintText = "点击此处，选择巡检任务分类或位置";
		} else {
			hintText = "点击此处，选择巡检记录分类或位置";
		}
	}

	/**
	 * contentInfo 巡检任务或巡检记录 内容区
	 * btn_task
	 * btn_record
	 * back_btn
	 * left_back_layout
	 * patrol_rate_change
	 * tv_patrol_ratetext 巡检进度
	 * iv_patrol 操作进度layout
	 */
	private void initViews() {
		try {
			contentInfo = (TextView) findViewById(R.id.content_info);
			taskButton = (ImageView) findViewById(R.id.btn_task);
			recordButton = (ImageView) findViewById(R.id.btn_record);
			findViewById(R.id.back_btn).setOnClickListener(this);// 返回按钮
			findViewById(R.id.left_back_layout).setOnClickListener(this);// 返回按钮
			taskButton.setOnClickListener(this);
			recordButton.setOnClickListener(this);
			rateChangeLayout = (LinearLayout) findViewById(R.id.patrol_rate_change);
			rateChangeLayout.setOnClickListener(this);
			rateText = (TextView) findViewById(R.id.tv_patrol_ratetext);
			rateText.setOnClickListener(this);
			findViewById(R.id.iv_patrol).setVisibility(View.VISIBLE);
			findViewById(R.id.iv_patrol).setOnClickListener(this);
			findViewById(R.id.btn_scan).setOnClickListener(this);
			// Opened from another source, the screen hides its bottom bar.
			if(fromSource == 1) {
				findViewById(R.id.layout_bottom).setVisibility(View.GONE);
			}
			contentList = (RTPullListView) findViewById(R.id.refresh_content);
			contentList.setRefreshListener(refreshListener);
			patrolPlaceLayout = (RelativeLayout) findViewById(R.id.patrol_place);
			categoryLayout = (LinearLayout) findViewById(R.id.category_patrol);
			checkPlaceText = (TextView) findViewById(R.id.tv_check_place);
			patrolPlaceLayout.setOnClickListener(this);// 选择巡检地点
			listView = (ListView) findViewById(R.id.lv_patrol);
			inflater = getLayoutInflater();
			loadMoreView = inflater.inflate(R.layout.loadmore_resource, null);
			loadMoreView.setVisibility(View.GONE);
			// Hidden and pulled up by its own height; parsonJson switches between this padding and
			// zero depending on whether a full page arrived.
			loadMoreView.setPadding(0, -footerPadding, 0, 0);
			listView.addFooterView(loadMoreView);
			loadMoreButton = (Button) loadMoreView
					.findViewById(R.id.loadMoreButton);
			loadMoreButton.setOnClickListener(new LoadMoreClickListener(this));
			// Used by buildCategoryTabs to split the width evenly between the tabs.
			screenWidth = getWindowManager().getDefaultDisplay().getWidth();
			// Needs contentInfo, both buttons, categoryLayout and screenWidth already set, which
			// is why it runs after they are looked up.
			selectTab(pageType);
			listView.setOnItemClickListener(new ItemClickListener(this));
		} catch (Exception e) {

		}

	}

	/**
	 * Rebuilds the tab labels for tasks (id 0, two tabs) or records (id 1, three tabs); any other
	 * id leaves no tabs and category unchanged.
	 */
	private void selectTab(int id) {
		tabNames.clear();// 清除所有的标签内容
		if (id == 0) {// 任务
			contentInfo.setText("巡检任务");
			tabNames.add("未检查");
			tabNames.add("已检查");
			taskButton.setImageResource(R.drawable.renwu_selected);
			recordButton.setImageResource(R.drawable.jilu_selectednor);
			// The shown page's button is made unclickable so tapping it again cannot reset the
			// page.
			taskButton.setClickable(false);
			recordButton.setClickable(true);
		} else if (id == 1) {// 记录
			contentInfo.setText("巡检记录");
			tabNames.add("全部");
			tabNames.add("未完成");
			tabNames.add("问题");
			taskButton.setImageResource(R.drawable.renwu_selectednor);
			recordButton.setImageResource(R.drawable.jilu_selected);
			recordButton.setClickable(false);
			taskButton.setClickable(true);
		}
		// Old tab views are removed before rebuilding, otherwise the tabs would pile up on every
		// switch.
		categoryLayout.removeAllViews();// 清除所有的子view
		buildCategoryTabs();
	}

	private RTPullListView.RefreshListener refreshListener = new PullRefreshListener(this);

	/**
	 * 已选择筛选类型时请求巡检列表
	 */
	final void loadPatrolMessages() {
		// Gets the current page for the chosen category and filter; the callback is given this
		// activity so the reply can come back to parsonJson.
		if (filterType != 0) {
			try {
				((MyApplication) getApplication()).getNetInterFace().getPatrolMessage(userCode,encodeStr, 
						areaCode, subAreaCode, category, filterType, pageNo,pageSize,roleType ,
						new PatrolMessageCallback(this));
			} catch (Exception e) {

			}
		}
	}

	protected void parsonJson(String str) {

		try {
			Log.i("patrolMessages", str);
			// An empty reply only shows the network error toast and refreshes the list as it is.
			if (str.length() > 0) {
				JSONObject object = new JSONObject(str);
				// Only a JSON boolean false counts as failure here; the list is left unchanged.
				if (object.get("ret").equals(false)) {
					Toast.makeText(PatrolTaskActivity.this, DateUtil.getString(PatrolTaskActivity.this, R.string.net_work_erro),
							Toast.LENGTH_SHORT).show();
					// 没有数据
					adapter.notifyDataSetChanged();
					return;
				}
				try {
					// On page 1 the old items are dropped before the new ones are added; on page 2
					// the new items are appended, giving up to 20 rows.
					if (pageNo == 1 && messages != null
							&& messages.size() > 0) {
						messages.clear();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					loadMoreView.setVisibility(View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Each field is read with getString, so an item missing a key throws and the outer
				// catch stops parsing, keeping the items already added.
				JSONArray array = object.getJSONArray("list");
				for (int i = 0; i < array.length(); i++) {
					JSONObject objectItem = array.getJSONObject(i);
					PatrolMessage message = new PatrolMessage();
					message.setImgUrl(objectItem.getString("imgurl"));
					message.setLastTime(objectItem.getString("checktime"));
					message.setWeekTime(objectItem.getString("checktimewewk"));
					message.setMonthTime(objectItem.getString("checktimemonth"));
					message.setName(objectItem.getString("name"));
					message.setPatrolName(objectItem.getString("patrolusername"));
					message.setTdcode(objectItem.getString("tdcode"));
					message.setNfccode(objectItem.getString("nfccode"));
					message.setUuid(objectItem.getString("uuid"));
					message.setNocheckNum("未完成:"
							+ objectItem.getString("counter"));
					// Status "0" is normal, "1" is a hidden danger (also flagged as danger when
					// risksstatus is "1"), and the text "null" marks a patrol not yet done.
					if (objectItem.getString("status").equals("0")) { // 正常
						message.setOK(true);
					} else if (objectItem.getString("status").equals("1")) {// 隐患
						message.setOK(false);
						if (objectItem.getString("risksstatus").equals("1")) {
							message.setDanger(true);
						}
					} else if (objectItem.getString("status").equals("null")) { // 未进行
						message.setStateNull(true);
					}
					try {
						// A missing or non-integer handreport becomes 1.
						message.setHandreport(objectItem.getInt("handreport"));
					} catch (Exception e) {
						message.setHandreport(1);
					}
					messages.add(message);
				}
				// With no items and no location chosen, the location bar says there is nothing to
				// patrol and stops responding to taps.
				if (messages.size() == 0 && areaCode.equals("") && subAreaCode.equals("")) {
					checkPlaceText.setText("没有当前巡检项");
					findViewById(R.id.patrol_place).setClickable(false);
				}else {
					checkPlaceText.setText(hintText);
					findViewById(R.id.patrol_place).setClickable(true);
				}
				
				if (messages.size() == 0) {
					loadMoreView.setVisibility(View.GONE);
					loadMoreView.setPadding(0, -footerPadding, 0, 0);
				}
				// A full page means more may follow: with ten per page, 20 items on page 2 shows
				// the footer, while 17 hides it.
				if (messages.size() == pageNo * 10) {// 数据满页时显示加载更多的footer
					loadMoreView.setVisibility(View.VISIBLE);
					loadMoreView.setPadding(0, 0, 0, 0);
				} else {
					loadMoreView.setVisibility(View.GONE);
					loadMoreView.setPadding(0, -footerPadding, 0, 0);
				}
				findViewById(R.id.progress).setVisibility(View.GONE);// 将此视图设置为不可见
				// The adapter is null on the first reply and after every task/record switch, so a
				// new one is built with the current filter and page type.
				if (adapter == null) {
					adapter = new PatrolAdapter(PatrolTaskActivity.this, messages);
					adapter.setType(filterType);
					adapter.setBtype(pageType);
					listView.setAdapter(adapter);
				} else {
					adapter.setType(filterType);
					adapter.setBtype(pageType);
					adapter.notifyDataSetChanged();
				}
				contentList.finishRefresh();
			} else {
				Toast.makeText(PatrolTaskActivity.this, DateUtil.getString(PatrolTaskActivity.this, R.string.net_work_erro),
						Toast.LENGTH_SHORT).show();
				adapter.notifyDataSetChanged();
			}

		} catch (Exception e) {
			e.printStackTrace();
			// On any parse failure the spinner is hidden and the pull refresh is closed so the
			// list does not stay stuck loading.
			findViewById(R.id.progress).setVisibility(View.GONE);
			contentList.finishRefresh();
		}

	}

	/**
	 * 生成标签栏并确定当前分类
	 */
	private void buildCategoryTabs() {
		// 显示tab
		int color = AppUtils.getTopSectionColor(PatrolTaskActivity.this);
		// Each tab gets an equal share of the width, e.g. 1080 px over three record tabs gives 360
		// px each.
		for (int j = 0; j < tabNames.size(); j++) {
			View view = getLayoutInflater().inflate(
					R.layout.patrol_category_item, null);
			TextView name = (TextView) view.findViewById(R.id.name);
			TextView line = (TextView) view.findViewById(R.id.line);
			name.setWidth(screenWidth / tabNames.size());
			line.setWidth(screenWidth / tabNames.size());
			// The selected tab is colored and sets category and tabType; if checkContentIndex is
			// beyond the tab count no tab is selected and category keeps its old value.
			if (j == checkContentIndex) {
				name.setTextColor(color);
				line.setBackgroundColor(color);
				if (pageType == 0) {
					category = taskCategoryIds[checkContentIndex];
					tabType = 1;
				} else {
					category = recordCategoryIds[checkContentIndex];
					tabType = 2;
				}
			} else {
				name.setTextColor(Color.parseColor("#999999"));
				line.setBackgroundColor(Color.parseColor("#ffffff"));
			}
			view.setOnClickListener(new CategoryClickListener(this, j, name, color, line));
			name.setText(tabNames.get(j));
			categoryLayout.addView(view, categoryLayout.getChildCount());
		}
		// The patrol rate is requested again on every tab rebuild.
		loadPatrolRate();// 获取巡检进度
	}

	private void loadPatrolRate() {
		try {
			((MyApplication)(getApplication())).getNetInterFace().getPatrolRate(encodeStr, new PatrolRateCallback(this));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	TextView rateText;
	LinearLayout rateChangeLayout;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
		case R.id.content_info:
		case R.id.left_back_layout:
			// 返回
			finish();
			break;
		// Closes the filter layout, then opens the location popup shifted up by the title bar's
		// height so it lies over the title.
		case R.id.patrol_place:
			// 弹出
			findViewById(R.id.operation_rate_layout).setVisibility(View.GONE);
			PatrolPlaceWindow window = new PatrolPlaceWindow(this, handler, 0,
					"", 1, areaCode, subAreaCode, userCode,0, roleType);
			window.showAsDropDown(findViewById(R.id.patrol_title),
					0, -findViewById(R.id.patrol_title).getHeight());
			break;
		// Switching resets to page 1 and the first tab, and drops the adapter so the next reply
		// builds a fresh one; the hint is only refreshed while no area is chosen.
		case R.id.btn_task://巡检任务
			pageType = 0;
			tabType = 1;
			pageNo = 1;
			adapter = null;
			if(areaCode.length() == 0) {
				refreshHint();
			}
			findViewById(R.id.operation_rate_layout).setVisibility(View.GONE);
			checkContentIndex = 0;//重新设置标签下标
			selectTab(pageType);
			break;
		case R.id.btn_scan://进行扫描操作
			findViewById(R.id.operation_rate_layout)
			.setVisibility(View.GONE);
			Intent intent = new Intent(PatrolTaskActivity.this,
					ScanActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_record://巡检记录
			pageType = 1;
			tabType = 2;
			pageNo = 1;
			adapter = null;
			if(areaCode.length() == 0) {
				refreshHint();
			}
			findViewById(R.id.operation_rate_layout).setVisibility(View.GONE);
			checkContentIndex = 0;
			selectTab(pageType);
			break;
		// Each filter button shows its label, stores its parsed value and index, closes the open
		// filter layout and reloads the list.
		case R.id.filter_btn://第一个筛选项
			rateText.setText(filterLabels.get(0));//显示巡检类别文字
			filterType = StringUtils.convert2Int(filterValues.get(0), 0);//获取值
			checkTypeIndex = 0;//重设checktypeIndex
			toggleRateLayout();
			loadPatrolMessages();
			break;
		case R.id.modle_set://第二个筛选项
			rateText.setText(filterLabels.get(1));
			filterType = StringUtils.convert2Int(filterValues.get(1), 0);
			checkTypeIndex = 1;
			toggleRateLayout();
			loadPatrolMessages();
			break;
		case R.id.recover_btn://第三个筛选项
			rateText.setText(filterLabels.get(2));
			filterType = StringUtils.convert2Int(filterValues.get(2), 0);
			checkTypeIndex = 2;
			toggleRateLayout();
			loadPatrolMessages();
			break;
		case R.id.stop_pre_now://搜索功能
			// Reuses the intent variable declared in the scan case.
			intent = new Intent(PatrolTaskActivity.this, SearchActivity.class);
			startActivity(intent);
			break;
		// Tapping the rate bar, its text or its icon all just open or close the filter layout.
		case R.id.patrol_rate_change://操作进度layout
		case R.id.tv_patrol_ratetext://显示分类
		case R.id.iv_patrol://下拉栏出现
			toggleRateLayout();
			break;
		}
	}

	/**
	 * 显示或隐藏筛选框
	 */
	private void toggleRateLayout() {
		// When opening, the three filter labels are refilled from filterLabels and their click
		// listeners set again each time.
		try {
			LinearLayout layout = (LinearLayout) findViewById(R.id.operation_rate_layout);
			if (layout.getVisibility() == View.VISIBLE) {
				layout.setVisibility(View.GONE);
			} else {
				layout.setVisibility(View.VISIBLE);
				((TextView) layout.findViewById(R.id.filter_btn))
						.setText(filterLabels.get(0));
				((TextView) layout.findViewById(R.id.modle_set))
						.setText(filterLabels.get(1));
				((TextView) layout.findViewById(R.id.recover_btn))
				.setText(filterLabels.get(2));
				findViewById(R.id.filter_btn).setOnClickListener(this);
				findViewById(R.id.modle_set).setOnClickListener(this);
				findViewById(R.id.recover_btn).setOnClickListener(this);
			}
		} catch (Exception e) {

		}

	}

	/**
	 * 回到页面时重新请求第一页
	 */
	@Override
	protected void onResume() {
		// Page 1 is requested again whenever the screen comes back; on first launch filterType is
		// still 0, so no list request is sent.
		pageNo = 1;
		if (filterType != 0) {
			loadPatrolMessages();
		}
		super.onResume();
	}
}
