/*
 * Shows patrol statistics as a pie-chart summary, one page per entry of a summary response, above
 * a paged list that holds either patrol task messages in three categories or per-member counts.
 * initViews wires the views and sends the first summary request. taskCountCallback fills dataList
 * and the popup items, then builds the page dots. Selecting a page runs showPatrolSummary, which
 * draws the chart and calls loadTabData; that request's reply goes to messageCallback or
 * memberCallback, which fill the list and set up the load-more footer. Each request reads shared
 * fields (tabIndex, titleIndex, searchTypeCode, patrolTypeId, searchDate, currentPage), so callers
 * set these first; the type popup and the date picker both restart the chain with a new summary
 * request.
 */
package com.campus.patrol;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.campus.activity.BaseActivity;
import com.campus.activity.WebviewActivity;
import com.campus.attendance.AttendancePopupWindow;
import com.campus.conmon.Constants;
import com.campus.patrol.adapter.PatrolCountAdapter;
import com.campus.patrol.adapter.PatrolMemberAdapter;
import com.campus.patrol.model.PatrolMember;
import com.github.mikephil.charting.charts.PieChart;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.R;
import com.mx.garrano.utils.AppUtils;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.StringUtils;
import com.mx.garrano.utils.Utils;
import com.mx.garrano.view.PieChartView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

// 安全管理-安全巡检-统计分析

public class PatrolCountActivity extends BaseActivity implements
		OnClickListener, OnTouchListener {
	
	/**
	 * One dot per summary entry, made only when there is more than one; taskCountCallback compares
	 * its length with the entry count to decide whether to rebuild the dots.
	 */
	private ImageView[] pageDots;// 页卡标题指示
	private LinearLayout pageIndicatorLayout;// 页卡标题布局
	LinearLayout categoryLayout;
	private LinearLayout topLayout;// 页卡布局

	private PieChart chart;
	private TextView patrolTypeView;
	private TextView patrolDesView;
	private TextView checkNumView;
	private TextView uncheckNumView;
	private LinearLayout leftSelect;// 左测的日期设置等
	private TextView questionNumView;
	ListView listView;
	View footerView;
	Button loadMoreButton;
	PatrolCountAdapter countAdapter;// 巡检统计
	PatrolMemberAdapter memberAdapter;
	private LinearLayout rightSelect;
	// 统计
	private Button taskCountButton;
	private Button memberCountButton;
	// 日期，巡检类型选择
	private RelativeLayout pieViewLayout;
	private RelativeLayout selectLayout1;
	private RelativeLayout selectLayout2;
	TextView selectText1;
	TextView selectText2;

	private AttendancePopupWindow popupWindow;
	private int popupWidth;
	private boolean popupWidthPending = true;// 首次弹出时记录下拉框宽度
	private ImageView graphView, noDataImage;
	/**
	 * Index of the summary page on show, used with dataList, pageDots, dateList and typeCodes.
	 */
	int pageIndex = 0;
	int selectedIndex = 0;
	/**
	 * Set by the dialog's positive button just before onDateSet runs and cleared inside it; while
	 * false, onDateSet does nothing.
	 */
	boolean datePicking = false;
	private String userName = "";
	private String encodeStr = "";
	String searchDate = "";// 默认传空字符串,选择日期后传日期
	/**
	 * Latest picker result as yyyy-MM-dd; it is compared with searchDate so that an unchanged date
	 * sends no new request.
	 */
	private String pickedDate = "";
	String unitText = "";
	String typeText = "";
	String patrolTypeId = "";// 默认传空字符串,选择巡检类型后传类型id
	/**
	 * Labels for the type popup, replaced by each summary response; popupValues gains one value
	 * per label through checkForFlawandPatrol, and both lists go to AttendancePopupWindow.
	 */
	ArrayList<String> popupItems = new ArrayList<String>();
	ArrayList<String> popupValues = new ArrayList<String>();
	/**
	 * X positions of ACTION_DOWN and ACTION_UP; a horizontal move of more than 80 px counts as a
	 * swipe.
	 */
	private int touchDownX = 0;
	private int touchUpX = 0;
	int firstPage = 1;
	/**
	 * 0 shows the task list with its category bar, 1 shows the member list.
	 */
	int tabIndex = 0;
	/**
	 * Category ids sent to the server, picked by titleIndex, so position 0, 1, 2 follows the tab
	 * order 未检查, 已检查, 问题.
	 */
	int[] sectionIds = { 1, 2, 3 };
	ArrayList<String> dateList = new ArrayList<String>();// 饼图的描述
	ArrayList<String> typeCodes = new ArrayList<String>();// 圆点的数目
	/**
	 * Type code of the current summary page, parsed from typeCodes with 0 as the fallback; it goes
	 * into list requests and into the report URL as searchtype.
	 */
	int searchTypeCode = 0;
	/**
	 * Checked count at index 0 and unchecked count at index 1 for the page on show.
	 */
	private ArrayList<Integer> pieValues = new ArrayList<Integer>();
	private int screenWidth = 0;
	private int screenHeight = 0;
	/**
	 * Set by calcListHeight; while it is 0, the task tab keeps the list height from the layout.
	 */
	private int listHeight = 0;
	int titleIndex = 0;
	/**
	 * 1-based page of the list; callbacks clear the list when it is 1 and append rows otherwise.
	 */
	int currentPage = 1;
	/**
	 * A response with fewer rows than this hides the load-more button.
	 */
	private int pageSize = 10;
	ArrayList<String> tabTitles = new ArrayList<String>();
	ArrayList<PatrolData> dataList = new ArrayList<PatrolData>();// 所有的信息集，未检查，已检查，问题
	ArrayList<PatrolMessage> messageList = new ArrayList<PatrolMessage>();// 信息集
	ArrayList<PatrolMember> memberList = new ArrayList<PatrolMember>();
	private TextView[] lineViews = new TextView[3];
	/**
	 * While false, onTouch returns false on ACTION_UP and the summary page never changes by swipe.
	 */
	boolean swipeEnabled = false;
	/**
	 * 50dp in pixels; a negative top padding of this size collapses the footer's height.
	 */
	int footerPadding = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_patrol_count);
		// userName is sent with task list requests and is the usercode of the report URL.
		userName = PreferencesUtils
				.getSharePreStr(PatrolCountActivity.this,
						"account_username");
		encodeStr = PreferencesUtils.getSharePreStr(PatrolCountActivity.this,
				"EncodeStr");
		// Computed before initViews, which uses it to collapse the footer.
		footerPadding = PreferencesUtils.dip2px(PatrolCountActivity.this, 50f);
		initViews();
	}

	@Override
	@SuppressLint("NewApi")
	protected void onResume() {
		super.onResume();
	}

	private void calcListHeight() {
		int statusHeight = 0;
		statusHeight = Utils.getStatusBarHeight(this);
		// Integer math, e.g. height 1920, status bar 60 and 480 px for 160dp give (1920 - 60 -
		// 480) * 69 / 114 = 95220 / 114 = 835. This needs screenHeight, so it runs after initViews
		// reads the display size.
		listHeight = (screenHeight - statusHeight - PreferencesUtils.dip2px(
				PatrolCountActivity.this, 160f)) * 69 / 114;
	}

	private void initViews() {
		WindowManager wm = this.getWindowManager();
		this.screenWidth = wm.getDefaultDisplay().getWidth();
		this.screenHeight = wm.getDefaultDisplay().getHeight();
		findViewById(R.id.back1).setOnClickListener(this);
		// This area takes the swipe gestures handled in onTouch.
		findViewById(R.id.layout_change).setOnTouchListener(this);
		leftSelect = (LinearLayout) findViewById(R.id.left_select);
		rightSelect = (LinearLayout) findViewById(R.id.right_select);
		pageIndicatorLayout = (LinearLayout) findViewById(R.id.layout_type_checked);
		// 两个统计
		taskCountButton = (Button) findViewById(R.id.btn_taskcount);
		memberCountButton = (Button) findViewById(R.id.btn_membercount);
		taskCountButton.setOnClickListener(this);
		memberCountButton.setOnClickListener(this);
		selectLayout1 = (RelativeLayout) findViewById(R.id.layout_select1);
		selectLayout2 = (RelativeLayout) findViewById(R.id.layout_select2);
		selectLayout1.setOnClickListener(this);
		selectLayout2.setOnClickListener(this);
		selectText1 = (TextView) selectLayout1.findViewById(R.id.tv_selcet1);
		selectText2 = (TextView) selectLayout2.findViewById(R.id.tv_selcet2);
		topLayout = (LinearLayout) findViewById(R.id.layout_top);
		// 饼状图与内容展示
		pieViewLayout = (RelativeLayout) findViewById(R.id.patrol_count_pieview);
		// 打开巡检报表
		graphView = (ImageView) findViewById(R.id.iv_graph);
		graphView.setOnClickListener(this);
		chart = (PieChart) findViewById(R.id.chart1);
		patrolTypeView = (TextView) findViewById(R.id.tv_patroltype);
		patrolDesView = (TextView) findViewById(R.id.tv_patroldes);
		checkNumView = (TextView) findViewById(R.id.check_num);
		uncheckNumView = (TextView) findViewById(R.id.uncheck_num);
		questionNumView = (TextView) findViewById(R.id.question_num);
		// 列表
		listView = (ListView) findViewById(R.id.lv_count);
		// The footer starts hidden and collapsed; the list callbacks show it and set its padding
		// from the size of each response.
		footerView = getLayoutInflater().inflate(R.layout.loadmore_resource,
				null);
		footerView.setVisibility(View.GONE);
		footerView.setPadding(0, -footerPadding, 0, 0);
		// Adding a footer makes the ListView wrap its adapter in a HeaderViewListAdapter, which is
		// why isShowing unwraps it.
		listView.addFooterView(footerView);
		loadMoreButton = (Button) footerView.findViewById(R.id.loadMoreButton);
		loadMoreButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Incremented before the request, so the callback sees a page other than 1 and
				// appends to the current rows.
				currentPage++;
				// "Load more" sends the category from sectionIds[titleIndex], while the first load
				// in loadTabData sends sectionIds[titleIndex] for tasks and searchTypeCode for members.
				if (tabIndex == 0) {
					new PatrolOperator(PatrolCountActivity.this,
							messageCallback).getPatrolMessage(userName, "", "",
							sectionIds[titleIndex], searchTypeCode, currentPage,
							pageSize, 13, patrolTypeId, searchDate);
				} else {
					new PatrolOperator(PatrolCountActivity.this, memberCallback)
							.getSafetyPersionCount(sectionIds[titleIndex],
									currentPage, pageSize, patrolTypeId,
									searchDate);
				}
			}
		});
		lineViews[0] = (TextView) findViewById(R.id.line1);
		lineViews[1] = (TextView) findViewById(R.id.line2);
		lineViews[2] = (TextView) findViewById(R.id.line3);
		// 两个列表都要有
		countAdapter = new PatrolCountAdapter(PatrolCountActivity.this,
				messageList);
		memberAdapter = new PatrolMemberAdapter(PatrolCountActivity.this,
				memberList);
		categoryLayout = (LinearLayout) findViewById(R.id.category_patrol);
		tabTitles.add("未检查");
		tabTitles.add("已检查");
		tabTitles.add("问题");
		// Height and category tabs are set up before any reply can call loadTabData.
		calcListHeight();
		initTitleTabs();
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// The footer row's position equals the list size, so the size check keeps taps on
				// it from opening a detail screen.
				if (tabIndex == 0 && position < messageList.size()) {
					PatrolMessage patrolMessage = messageList.get(position);
					Intent intent = new Intent();
					intent.putExtra("patrolMessage", patrolMessage);
					intent.putExtra("message", "巡检详情");
					intent.setClass(PatrolCountActivity.this,
							PatrolQuestionActivity.class);
					startActivity(intent);
				} else if (tabIndex == 1 && position < memberList.size()) {
					PatrolMember patrolMember = memberList.get(position);
					Intent intent = new Intent();
					intent.putExtra("patrolMember", patrolMember);
					intent.setClass(PatrolCountActivity.this,
							PatrolMemberDetailActivity.class);
					startActivity(intent);
				}
			}
		});
		// Empty type and date ask for the unfiltered summary; its reply starts the dots, summary
		// and list chain.
		new PatrolOperator(PatrolCountActivity.this, taskCountCallback)
				.getSafetyTaskCount("", "");
	}

	// 按统计类型加载列表
	private void loadTabData(int tabIndex) {
		// The parameter hides the field of the same name; both branches read currentPage, so
		// callers reset it first.
		if (tabIndex == 0) {
			if (listHeight != 0) {
				LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(screenWidth,
						listHeight);
				listView.setLayoutParams(listParams);
			}
			categoryLayout.setVisibility(View.VISIBLE);
			findViewById(R.id.titleline).setVisibility(View.VISIBLE);
			new PatrolOperator(PatrolCountActivity.this, messageCallback)
					.getPatrolMessage(userName, "", "", sectionIds[titleIndex],
							searchTypeCode, currentPage, pageSize, 13,
							patrolTypeId, searchDate);
		} else if (tabIndex == 1) {
			// The category bar is hidden for members, so the list gets its height plus 43dp.
			LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(screenWidth, listHeight
					+ PreferencesUtils.dip2px(PatrolCountActivity.this, 43f));
			listView.setLayoutParams(listParams);
			categoryLayout.setVisibility(View.GONE);
			findViewById(R.id.titleline).setVisibility(View.GONE);
			new PatrolOperator(PatrolCountActivity.this, memberCallback)
					.getSafetyPersionCount(searchTypeCode, currentPage,
							pageSize, patrolTypeId, searchDate);
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_taskcount:
			rightSelect.setVisibility(View.GONE);
			leftSelect.setVisibility(View.VISIBLE);
			currentPage = 1;
			tabIndex = 0;
			currentPage = 1;
			loadTabData(tabIndex);
			break;
		case R.id.btn_membercount:
			leftSelect.setVisibility(View.GONE);
			rightSelect.setVisibility(View.VISIBLE);
			tabIndex = 1;
			currentPage = 1;
			loadTabData(tabIndex);
			break;
		case R.id.back1:
			finish();
			break;
		case R.id.iv_graph:
			Intent intent = new Intent();
			intent.setClass(PatrolCountActivity.this, WebviewActivity.class);
			intent.putExtra("title", "巡检报表");
			intent.putExtra("orientation", 1);

			// The report shows the same user, date and type code as the summary; while no date is
			// picked, searchdate is sent empty.
			intent.putExtra("url", Constants.BUSINESS_URL
					+ "web/getPatrolFormPage.action?usercode=" + userName
					+ "&searchdate=" + searchDate + "&searchtype="
					+ searchTypeCode);
			startActivity(intent);
			break;
		case R.id.layout_select1:
			// The popup opens only after a summary reply has supplied items, and it is built anew
			// each time with the current type id.
			if (popupItems != null && !popupItems.isEmpty()) {
				popupWindow = new AttendancePopupWindow(
						PatrolCountActivity.this, popupItems, popupValues,
						popupHandler, 0, patrolTypeId);
				showPopupWindow(findViewById(R.id.layout_select1));
			}
			break;
		case R.id.layout_select2:
			// Until searchDate is set, setDate starts the picker at today's date.
			if (searchDate != null) {
				setDate(selectText2);
			}
			break;
		}
	}

	private Handler popupHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			// The popup's message carries which and typeCode; typeCode is used as a position in
			// popupItems, and only which 0 is handled.
			int which = bundle.getInt("which");
			int typeCode = bundle.getInt("typeCode");
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			if (which == 0) {
				patrolTypeId = checkForFlawandPatrol(popupItems.get(typeCode));
				// The selected type id is compared with the description of the current page, and
				// the summary is reloaded when they differ or the page has no description.
				if (pageIndex >= dateList.size()
						|| !patrolTypeId.equals(dateList.get(pageIndex))) {
					// A new summary request rebuilds the dots and page, and through
					// showPatrolSummary it also reloads the list.
					new PatrolOperator(PatrolCountActivity.this,
							taskCountCallback).getSafetyTaskCount(patrolTypeId,
							searchDate);
				}
			}
		}
	};

	@SuppressLint("NewApi")
	private void showPopupWindow(View parent) {
		try {
			int[] location = new int[2];
			parent.getLocationOnScreen(location);
			parent.measure(0, 0);
			// The width is read once, on the first call, and later popups reuse it.
			if (popupWidthPending) {
				popupWidth = parent.getWidth();
				popupWidthPending = false;
			}
			int textViewHeight = location[1] + parent.getHeight();
			// 防止弹窗偏离左边线预先做一下修正
			int marginLeft = location[0] + popupWidth - 10;
			popupWindow.setWidth(popupWidth);
			popupWindow.showAsDropDown(parent);
			// 弹出时背景变暗
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			// Dims the activity while the popup is open.
			lp.alpha = 0.5f;
			getWindow().setAttributes(lp);
		} catch (Exception e) {
		}
	}

	public void setDate(final TextView view) {
		{
			String baseDate = searchDate;
			// Until a date is picked, the dialog starts at today's date in the same yyyy-MM-dd
			// form.
			if (baseDate.equals("")) {
				baseDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US)
						.format(new Date());
			}
			// Fixed positions of yyyy-MM-dd give year, month and day; a month of "07" becomes 6
			// because DatePicker months start at 0. The fallbacks when parsing fails are 2017,
			// month index 1 and day 1.
			int selectYear = StringUtils.convert2Int(baseDate.substring(0, 4),
					2017);
			int selectMonth = StringUtils.convert2Int(
					baseDate.substring(5, 7), 2) - 1;
			int selectDay = StringUtils.convert2Int(baseDate.substring(8, 10),
					1);
			// No date-set listener is given; the result is read only by the positive button, so
			// cancelling or touching outside changes nothing.
			DatePickerDialog dialog = new DatePickerDialog(this, null, selectYear,
					selectMonth, selectDay);
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, "完成",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							datePicking = true;
							onDateSet(((DatePickerDialog) dialog)
									.getDatePicker(), view);
						}
					});
			dialog.show();
		}
	}

	final void onDateSet(DatePicker regist, TextView view) {
		if (datePicking) {
			int selectYear = regist.getYear();
			int selectMonth = regist.getMonth();
			int selectDay = regist.getDayOfMonth();
			String hao, yue;
			// The picker month is 0-based, so month 8 becomes "09" and day 5 becomes "05".
			if (selectMonth + 1 < 10) {
				yue = "0" + (selectMonth + 1);
			} else {
				yue = "" + (selectMonth + 1);
			}
			if (selectDay < 10) {
				hao = "0" + selectDay;
			} else {
				hao = "" + selectDay;
			}
			pickedDate = selectYear + "-" + yue + "-" + hao;
			view.setText("日期:" + pickedDate);
			datePicking = false;
			// 此处做检查，避免重复请求
			if (!pickedDate.equals(searchDate)) {
				// searchDate is stored before the request because the summary reply and the list
				// loads that follow it both read the field.
				searchDate = pickedDate;
				new PatrolOperator(PatrolCountActivity.this, taskCountCallback)
						.getSafetyTaskCount(patrolTypeId, searchDate);
			}
		}
	}

	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		switch (arg1.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Returning true after ACTION_DOWN keeps the view receiving this gesture, so ACTION_UP
			// arrives here.
			touchDownX = (int) arg1.getX();
			break;
		case MotionEvent.ACTION_UP:
			if (swipeEnabled) {
				touchUpX = (int) arg1.getX();
				// E.g. down at 300 and up at 400 gives +100, which goes to the previous page; from
				// page 0 it wraps to the last page, and a move left from the last page wraps to 0.
				if (touchUpX - touchDownX > 80) {
					if (pageIndex >= 1) {
						pageIndex--;
					} else {
						pageIndex = typeCodes.size() - 1;
					}
					searchTypeCode = StringUtils.convert2Int(
							typeCodes.get(pageIndex), 0);
					selectPage(pageIndex);
				} else if (touchUpX - touchDownX < -80) {
					if (pageIndex == typeCodes.size() - 1) {
						pageIndex = 0;
					} else {
						pageIndex++;
					}
					searchTypeCode = StringUtils.convert2Int(
							typeCodes.get(pageIndex), 0);
					selectPage(pageIndex);
				}
			} else {
				return false;
			}
			break;
		default:
			break;
		}
		return true;
	}

	AsyEvent taskCountCallback = new AsyEvent() {
		public void doEvent(Object result) {
			if (result != null) {
				// A reply whose first element is "-1" is ignored; otherwise element 0 holds the
				// popup items and each later element is one summary entry.
				String[] results = (String[]) result;
				if (results != null && !results[0].equals("-1")) {
					dataList.clear();
					dateList.clear();
					typeCodes.clear();
					popupItems.clear();
					popupItems = PatrolOperator.getPopupItems(results[0]);
					for (int i = 1; i < results.length; i++) {
						dataList.add(PatrolOperator.parsePatrolData(results[i]));
					}
					for (int i = 0; i < popupItems.size(); i++) {
						popupValues.add(checkForFlawandPatrol(popupItems.get(i)));
					}
					// With only the first element there are no entries, so neither the summary nor
					// the list is refreshed. The dots are rebuilt when the entry count changes;
					// otherwise page 0 is redrawn.
					if (results.length > 1) {
						if (pageDots == null) {
							initPageDots(results.length - 1);
						} else {
							if (pageDots.length != results.length - 1) {
								initPageDots(results.length - 1);
							} else {
								showPatrolSummary(0);
							}
						}
					}
				}
			}
		}
	};

	private void showPatrolSummary(int index) {
		String type = "";
		try {
			pieValues.clear();
			PatrolData patrolData = dataList.get(index);
			// Each count field is split on "_" and the second piece is taken, e.g. "x_12" gives
			// "12". Parse errors are swallowed here.
			String checkNum = patrolData.getCheck().split("_")[1];
			String uncheckNum = patrolData.getNocheck().split("_")[1];
			String questionNum = patrolData.getQuestion().split("_")[1];
			type = patrolData.getTitle();
			if (index < dateList.size()) {
				patrolTypeView.setText(dateList.get(index));
			}
			patrolDesView.setText(type);
			checkNumView.setText("已检查" + checkNum + "项");
			uncheckNumView.setText("未检查" + uncheckNum + "项");
			questionNumView.setText("问题：" + questionNum + "个");
			pieValues
					.add(StringUtils.convert2Int(checkNum, 0));
			pieValues
					.add(StringUtils.convert2Int(uncheckNum, 0));
		} catch (Exception e) {
		}
		// If both counts are 0, the no-data image replaces the chart; any earlier image is removed
		// first so only one is added.
		if (pieValues.get(0) == 0 && pieValues.get(1) == 0) {
			try {
				pieViewLayout.removeView(noDataImage);
			} catch (Exception e) {
			}
			noDataImage = new ImageView(PatrolCountActivity.this);
			noDataImage.setImageResource(R.drawable.attendance_no_percent_image);
			chart.setVisibility(View.GONE);
			pieViewLayout.addView(noDataImage);
		} else {
			// A second child in the layout is taken as an earlier no-data image and removed before
			// the chart is shown.
			if (pieViewLayout.getChildCount() == 2) {
				pieViewLayout.removeView(noDataImage);
			}
			chart.setVisibility(View.VISIBLE);
			new PieChartView(1);
			PieChart pieChart = chart;
			ArrayList<Integer> arrayList = pieValues;
			// E.g. 3 checked and 1 unchecked give round(300.0 / 4) = 75, shown as "75%" with 检查率
			// on the next line.
			long checkRate = Math.round(pieValues.get(0) * 100.0
					/ (pieValues.get(1) + pieValues.get(0)));
			PieChartView
					.excute(pieChart, arrayList, checkRate + "%\n" + "检查率").setDrawingCacheEnabled(true);
		}
		// Every summary display reloads page 1 of the current list, so page, type and date changes
		// refresh the list as well.
		currentPage = 1;
		loadTabData(tabIndex);
	}

	/**
	 * With a single page no dots are drawn and the summary is shown directly; swiping would index
	 * into an array of empty slots.
	 */
	final void initPageDots(int count) {
		// The array always has count slots, but ImageViews are only made when count is above 1.
		pageDots = new ImageView[count];
		if (count > 1) {
			pageIndicatorLayout.removeAllViews();
			for (int i = 0; i < count; i++) {
				pageDots[i] = new ImageView(PatrolCountActivity.this);
				pageDots[i].setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				pageDots[i].setPadding(10, 0, 10, 0);// 控制点之间的间隙
				if (i == pageIndex) {
					pageDots[i]
							.setImageResource(R.drawable.icon_page_slide2);
				} else {
					pageDots[i]
							.setImageResource(R.drawable.icon_page_slide1);
				}
				pageIndicatorLayout.addView(pageDots[i],
						pageIndicatorLayout.getChildCount());
			}
			for (int i = 0; i < count; i++) {
				final int currentPosition = i;
				pageDots[i].setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						pageIndex = currentPosition;
						// Bounds check before typeCodes is read; without it, searchTypeCode keeps
						// its previous value.
						if (pageIndex < typeCodes.size()) {
							searchTypeCode = StringUtils.convert2Int(
									typeCodes.get(pageIndex), 0);
						}
						selectPage(pageIndex);
					}
				});
			}
			// Whatever pageIndex was, a rebuild starts at page 0, and selectPage redraws the
			// highlight to match.
			pageIndex = 0;
			selectPage(0);
		} else {
			pageIndicatorLayout.removeAllViews();
			pageIndex = 0;
			showPatrolSummary(0);
		}
	}

	final void selectPage(int index) {
		// Every dot is reset before the chosen one is highlighted, so only one dot is marked at a
		// time.
		for (ImageView iv : pageDots) {
			iv.setImageResource(R.drawable.icon_page_slide1);
		}
		pageDots[index].setImageResource(R.drawable.icon_page_slide2);
		showPatrolSummary(index);
	}

	private boolean isShowing(ListAdapter adapter) {
		ListAdapter current = listView.getAdapter();
		// With a footer added, getAdapter returns the wrapper, so the adapter it wraps is compared
		// by identity.
		if (current instanceof HeaderViewListAdapter) {
			current = ((HeaderViewListAdapter) current).getWrappedAdapter();
		}
		return current == adapter;
	}

	// 与图里信息的加载无关
	private void initTitleTabs() {
		final int themeColor = AppUtils.getTopSectionColor(PatrolCountActivity.this);
		for (int i = 0; i < tabTitles.size(); i++) {
			View titleLayout = getLayoutInflater().inflate(
					R.layout.title_category_item, null);
			final TextView nameView = (TextView) titleLayout.findViewById(R.id.name);
			final TextView lineView = (TextView) titleLayout
					.findViewById(R.id.line);
			// Each tab takes an equal share of the screen width, e.g. 1080 / 3 = 360 px.
			nameView.setWidth(screenWidth / tabTitles.size());
			lineView.setWidth(screenWidth / tabTitles.size());
			if (i == titleIndex) {
				nameView.setTextColor(themeColor);
				lineView.setBackgroundColor(themeColor);
			} else {
				nameView.setTextColor(new Color().parseColor("#000000"));
				lineView.setBackgroundColor(new Color().parseColor("#ffffff"));
			}
			final int index = i;
			titleLayout.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					titleIndex = index;
					// Tabs are recoloured by child position, so categoryLayout must hold only
					// these tab views, in order.
					int headCount = categoryLayout.getChildCount();
					for (int i = 0; i < headCount; i++) {
						View v = categoryLayout.getChildAt(i);
						if (i == index) {
							((TextView) v.findViewById(R.id.name))
									.setTextColor(themeColor);
							((TextView) v.findViewById(R.id.line))
									.setBackgroundColor(themeColor);
						} else {
							((TextView) v.findViewById(R.id.name))
									.setTextColor(new Color()
											.parseColor("#000000"));
							((TextView) v.findViewById(R.id.line))
									.setBackgroundColor(new Color()
											.parseColor("#ffffff"));
						}
					}
					titleIndex = index;
					// Tapping a category on the task list always reloads page 1; on the member list
					// it reloads only when a later page has been loaded.
					if (tabIndex == 0) {
						currentPage = 1;
						loadTabData(tabIndex);
					} else if (tabIndex == 1) {
						if (currentPage != 1) {
							currentPage = 1;
							loadTabData(tabIndex);
						}
					}
				}
			});
			nameView.setText(tabTitles.get(i));
			categoryLayout.addView(titleLayout, categoryLayout.getChildCount());
		}
	}

	// 巡检任务列表
	private AsyEvent messageCallback = new AsyEvent() {
		 
		public void doEvent(Object result) {
			String[] results = (String[]) result;
			if (results != null && !results[0].equals("-1")) {
				firstPage++;
				// No rows: the footer is shown without its button. Fewer than pageSize rows, e.g.
				// 7 of 10: the button is hidden and the footer collapsed again if it was open. A
				// full page may mean more rows, so the button is shown with the footer opened.
				if (results.length - 1 == 0) {
					loadMoreButton.setVisibility(View.GONE);
					footerView.setVisibility(View.VISIBLE);
				} else if (results.length - 1 < pageSize) {
					loadMoreButton.setVisibility(View.GONE);
					footerView.setVisibility(View.VISIBLE);
					if (footerView.getPaddingTop() == 0) {
						footerView.setPadding(0, -footerPadding, 0, 0);
					}
				} else {
					loadMoreButton.setVisibility(View.VISIBLE);
					footerView.setVisibility(View.VISIBLE);
					footerView.setPadding(0, 0, 0, 0);
				}
				// Page 1 replaces the rows; later pages append to them.
				if (currentPage == 1) {
					messageList.clear();
				}
				for (int i = 1; i < results.length; i++) {
					messageList.add(PatrolOperator
							.praseSafePatrolMessage(results[i]));
				}
				// The adapter is set when the list shows nothing yet or shows the member adapter;
				// otherwise the existing one gets the updated list.
				if (!isShowing(countAdapter)) {
					listView.setAdapter(countAdapter);
				} else {
					countAdapter.setMessageList(messageList);
				}
			} else {
				// A null reply or a "-1" head empties the list and hides the footer.
				loadMoreButton.setVisibility(View.GONE);
				footerView.setVisibility(View.GONE);
				messageList.clear();
				if (!isShowing(countAdapter)) {
					listView.setAdapter(countAdapter);
				} else {
					countAdapter.setMessageList(messageList);
				}
			}
		}
	};

	// 人员统计列表
	private AsyEvent memberCallback = new AsyEvent() {
		 
		public void doEvent(Object result) {
			String[] results = (String[]) result;
			// Uses the same footer and paging rules as messageCallback; a null reply or a "-1"
			// head empties the member list.
			if (results != null && !results[0].equals("-1")) {
				if (results.length - 1 == 0) {
					loadMoreButton.setVisibility(View.GONE);
					footerView.setVisibility(View.VISIBLE);
				} else if (results.length - 1 < pageSize) {
					loadMoreButton.setVisibility(View.GONE);
					footerView.setVisibility(View.VISIBLE);
					if (footerView.getPaddingTop() == 0) {
						footerView.setPadding(0, -footerPadding, 0, 0);
					}
				} else {
					loadMoreButton.setVisibility(View.VISIBLE);
					footerView.setVisibility(View.VISIBLE);
					footerView.setPadding(0, 0, 0, 0);
				}
				if (currentPage == 1) {
					memberList.clear();
				}
				for (int i = 1; i < results.length; i++) {
					memberList.add(PatrolOperator.parsePatrolMember(results[i]));
				}
				// Switching from the task list sets the member adapter; otherwise the shown
				// adapter is updated in place.
				if (!isShowing(memberAdapter)) {
					listView.setAdapter(memberAdapter);
				} else {
					memberAdapter.setPatrolMemberList(memberList);
				}
			} else {
				loadMoreButton.setVisibility(View.GONE);
				footerView.setVisibility(View.GONE);
				memberList.clear();
				if (!isShowing(memberAdapter)) {
					listView.setAdapter(memberAdapter);
				} else {
					memberAdapter.setPatrolMemberList(memberList);
				}
			}
		}
	};
}
