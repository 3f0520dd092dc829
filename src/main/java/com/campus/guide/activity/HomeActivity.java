/*
 * Shows the guide home screen: two tabs, a personal list and a whole-school list, both filled from
 * one request for the selected day. initView sets the day (today, or a passed-in "currentDay"),
 * builds the pager and calls getGuideData. The shared guideDataCallback then hands the same
 * GuideData to both fragments, stores the server clock offset and arms a one-shot reload timer.
 * Picking a date, switching tabs, tapping retry, RefreshEvent posts and the timer all lead back to
 * getGuideData. The last result kept in guideData decides which report mode and which popup menu
 * the toolbar buttons open.
 */
package com.campus.guide.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.campus.activity.ABaseFragmentActivity;
import com.campus.activity.WebviewActivity;
import com.campus.baseadapter.BasePagerAdapter;
import com.campus.broadcast.view.NoScrollViewPager;
import com.campus.empty.CommonEmptyHelper;
import com.campus.guide.GuideConstant;
import com.campus.guide.GuideOperator;
import com.campus.guide.bean.GuideBean;
import com.campus.guide.bean.GuideData;
import com.campus.guide.bean.RefreshEvent;
import com.campus.guide.fragment.MyFragment;
import com.campus.guide.fragment.SchoolFragment;
import com.campus.guide.view.GuidePopupWindow;
import com.campus.http.okgo.OKGoEvent;
import com.campus.inspection.bean.TabSelectBean;
import com.campus.scan.ScanActivity;
import com.campus.view.CustomDatePicker;
import com.lzy.okgo.OkGo;
import com.mx.garrano.R;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Utils;
import com.mx.garrano.view.PagerSlidingTabStrip;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HomeActivity extends ABaseFragmentActivity implements View.OnClickListener {
	private FragmentManager fragmentManager;

	private TextView titleView, dateView;

	private PagerSlidingTabStrip tabStrip;

	private NoScrollViewPager pager;

	private ImageView moreButton;

	private BasePagerAdapter pagerAdapter;

	private CustomDatePicker datePicker;

	/**
	 * Day sent with each request, in yyyy-MM-dd form; initView sets it before the first load and
	 * setSelectedDay compares against it, so it must be non-null by then.
	 */
	private String selectedDay;

	/**
	 * Last successful result; it stays null until the first load succeeds, so the toolbar buttons
	 * take their non-"1" branches before then.
	 */
	private GuideData guideData;

	/**
	 * 重新计时
	 */
	private ScheduledThreadPoolExecutor refreshScheduler;

	private CommonEmptyHelper emptyHelper;

	/**
	 * tabs
	 */
	private List<TabSelectBean> tabs = new ArrayList<TabSelectBean>();

	private List<String> tabTitles = new ArrayList<String>();

	private List<Fragment> fragments = new ArrayList<Fragment>();

	/**
	 * 日期参数是否初始化
	 */
	private boolean hasInitialDay = false;

	/**
	 * Tab shown first by initPager; nothing here changes it from 0, the personal tab.
	 */
	private int initialPage = 0;
	private String initialDay = "";

	/**
	 * 上次刷新数据的内存时间
	 */
	private long lastRefreshTime = 0;

	/**
	 * Shared by every getGuideData call. The failure callbacks close the dialog and pass 1 to fail
	 * for a server failure and 0 for a network error.
	 */
	private OKGoEvent guideDataCallback = new OKGoEvent() {

		@Override
		public void onFailure(Object obj) {
			closeLoadingDialog();
			fail(1, null);
		}

		@Override
		public void onNetError(Object obj) {
			closeLoadingDialog();
			fail(0, null);
		}

		@Override
		public void onStart(Object obj) {
			showLoadingDialog("加载中");
		}

		@Override
		public void onSuccess(Object obj) {
			closeLoadingDialog();
			GuideData temp = (GuideData) obj;
			emptyHelper.showContentView();
			guideData = temp;
			// Stores server time minus local time in a shared static field; for example, server
			// 10500 and local 10000 give 500. The casts below rely on initTabs putting MyFragment
			// at index 0 and SchoolFragment at index 1.
			GuideConstant.TIME_GAP = temp.getCurrenttimelong()
					- System.currentTimeMillis();
			((MyFragment) fragments.get(0)).refreshDate((GuideData) obj);
			((SchoolFragment) fragments.get(1)).refreshDate((GuideData) obj);
			// 设置我的护导 自动刷新
			scheduleRefresh(temp);
		}
	};

	/**
	 * 加载数据
	 */
	private View.OnClickListener retryListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			getGuideData();
		}
	};

	/**
	 * Receives the date chosen in the picker as message 99 and applies it on the main thread.
	 */
	private Handler dateHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 99) {
				String day = (String) msg.obj;
				setSelectedDay(day);
			}
		}
	};

	/**
	 * Runs the menu actions of the popup built in showMorePopup. Actions 0 to 2 open web pages, 3
	 * opens the scanner with from=6, 4 opens cancellation for the shown day, and 99 restores
	 * window alpha to 1, undoing the dimming. Exceptions are printed and swallowed.
	 */
	private Handler actionHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 0:
					openWebPage(0);
					break;
				case 1:
					openWebPage(1);
					break;
				case 2:
					openWebPage(2);
					break;
				case 3:
					Intent signin = new Intent(HomeActivity.this,
							ScanActivity.class);
					signin.putExtra("from", 6);
					startActivity(signin);
					break;
				case 4:
					GuideCancelActivity.startActivity(HomeActivity.this,
							dateView.getText().toString());
					break;
				case 99:
					// 处理弹窗
					WindowManager.LayoutParams lp = getWindow().getAttributes();
					lp.alpha = 1f;
					getWindow().setAttributes(lp);
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private void prepare() {
	}

	/**
	 * 弹出更多菜单
	 * 
	 * @param status
	 */
	private void showMorePopup(int status) {
		// 弹窗
		GuidePopupWindow morePopup = new GuidePopupWindow(this, actionHandler,
				status);
		// Anchors the popup just under the more button, at the button's screen y plus its height,
		// and 4 dp in from the root's right edge.
		int[] location = new int[2];
		moreButton.getLocationOnScreen(location);
		moreButton.measure(0, 0);
		int bottom = location[1] + moreButton.getHeight();
		int y = bottom - PreferencesUtils.dip2px(this, 0);
		int offset = PreferencesUtils.dip2px(this, 4);
		morePopup.showAtLocation((View) findViewById(R.id.root), Gravity.TOP
				| Gravity.RIGHT, offset, y);
		// 处理弹窗
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Dims the window to half opacity while the menu is open; actionHandler case 99 sets it
		// back.
		lp.alpha = 0.5f;
		getWindow().setAttributes(lp);
	}

	/**
	 * 设置重新加载的时间点
	 */
	private void scheduleRefresh(GuideData data) {
		// One reference time is captured, and the timer below measures its delay from this same
		// value.
		final long timeNow = GuideConstant.getCurrentTime();
		canLoop: {
			// Any earlier timer is stopped first, so at most one reload timer is pending, even
			// when the method returns early.
			if (refreshScheduler != null) {
				try {
					refreshScheduler.shutdownNow();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// 监测是否正在执行保护
			for (int i = 0; i < data.getMyprotectlist().size(); i++) {
				GuideBean bean = data.getMyprotectlist().get(i);
				// If any entry's window strictly contains now, break canLoop leaves without arming
				// a timer.
				if (timeNow > bean.getEarliesttimelong()
						&& timeNow < bean.getLatesttimelong()) {
					break canLoop;
				}
			}
			// 获取最小的最早保护时间
			long minBegin = 100000000;
			// Finds the nearest future start. Example: with now at 1000 and starts at 5000 and
			// 3000, the gaps are 4000 and 2000, so minBegin becomes 2000. The initial 100000000
			// acts as a sentinel, so a gap at or above it is never chosen.
			for (int i = 0; i < data.getMyprotectlist().size(); i++) {
				GuideBean bean = data.getMyprotectlist().get(i);
				if (timeNow < bean.getEarliesttimelong()
						&& minBegin > bean.getEarliesttimelong() - timeNow) {
					minBegin = bean.getEarliesttimelong() - timeNow;
				}
			}
			// A value still at the sentinel means there is no future start, so no timer is
			// created.
			if (minBegin != 100000000) {
				refreshScheduler = new ScheduledThreadPoolExecutor(1);
				final long delay = minBegin;
				// Polls every second from the start instead of waiting once. In the example, the
				// reload fires on the first tick after the current time passes 3000, and then the
				// task shuts its own executor down.
				refreshScheduler.scheduleAtFixedRate(new Runnable() {

					@Override
					public void run() {
						if (GuideConstant.getCurrentTime() > timeNow + delay) {
							// 重新加载
							getGuideData();
							try {
								refreshScheduler.shutdownNow();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}, 0, 1000, TimeUnit.MILLISECONDS);
			}
		}
	}

	/**
	 * 设置日期
	 * 
	 * @param day
	 */
	private void setSelectedDay(String day) {
		// Picking the date already shown is ignored, so it sends no request.
		if (!selectedDay.equals(day)) {
			selectedDay = day;
			dateView.setText(selectedDay);
			dateView.setVisibility(View.VISIBLE);
			getGuideData();
		}
	}

	/**
	 * 初始化TAB
	 */
	private void initTabs(boolean forceLoad) {
		// Both lists are cleared before refilling, so calling this again does not add duplicate
		// tabs.
		tabTitles.clear();
		fragments.clear();

		tabs = new ArrayList<TabSelectBean>();
		tabs.add(new TabSelectBean("我的").setParam("0"));
		tabs.add(new TabSelectBean("全校").setParam("1"));
		for (int i = 0; i < tabs.size(); i++) {
			TabSelectBean bean = tabs.get(i);
			tabTitles.add(bean.getShowText());
		}
		// Order matters: index 0 must be MyFragment and index 1 SchoolFragment, because the
		// callbacks and fail cast by position.
		MyFragment myFragment = MyFragment.newInstance(forceLoad);
		fragments.add(myFragment);
		SchoolFragment schoolFragment = SchoolFragment.newInstance();
		fragments.add(schoolFragment);

		// With two fixed titles this branch is not reached; it would hide the strip for a single
		// tab.
		if (tabTitles.size() < 2 && tabStrip != null) {
			tabStrip.setVisibility(View.GONE);
		}
	}

	private String getTitleText() {
		// Falls back to the default title when the "title" extra is missing or empty.
		return TextUtils.isEmpty(getIntent().getStringExtra(
				"title")) ? "安全护导" : getIntent().getStringExtra("title");
	}

	/**
	 * 打开页面
	 * 
	 * @param type
	 */
	private void openWebPage(int type) {
		Intent intent = new Intent(HomeActivity.this, WebviewActivity.class);
		String title = "", url = "";
		// Types 0 and 1 also let the web page supply its own title. A type outside 0 to 2 opens
		// the page with an empty title and url.
		if (type == 0) {
			title = "全校排班";
			url = GuideConstant.getGuideWebUrl(type, "");
			intent.putExtra("useWebTitle", true);
		} else if (type == 1) {
			title = "我的排班";
			url = GuideConstant.getGuideWebUrl(type, "");
			intent.putExtra("useWebTitle", true);
		} else if (type == 2) {
			title = "统计报告";
			url = GuideConstant.getGuideWebUrl(type, "");
		}

		intent.putExtra("title", title);
		intent.putExtra("url", url);
		startActivity(intent);
	}

	/**
	 * 初始化页面
	 */
	private void initPager(boolean forceLoad) {
		// The fragment list is rebuilt first, because the adapter is created from it.
		initTabs(forceLoad);
		this.pagerAdapter = new BasePagerAdapter(fragmentManager, fragments,
				tabTitles);
		pager.setAdapter(this.pagerAdapter);
		pager.setNoScroll(true);
		// With a limit of 2, both tabs stay within the retained range whichever one is shown.
		pager.setOffscreenPageLimit(2);

		// 绑定viewpager
		tabStrip.setViewPager(pager);
		tabStrip.setFillViewport(true);
		tabStrip.setTabPaddingLeftRight(15);
		// Indicator width is 32 sp converted to pixels, plus 2.
		int w = PreferencesUtils.sp2px(this, 32) + 2;
		tabStrip.setIndicatorWidth(w);
		pager.setCurrentItem(initialPage);

		if (tabTitles.size() < 2 && tabStrip != null) {
			tabStrip.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示日期选择器
	 */
	private void showDatePicker() {
		// The picker opens on the selected day at midnight. Its range runs from ten years before
		// now to one year after now.
		String begin = this.selectedDay + " 00:00";
		Date date = new Date();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm", Locale.CHINA);
		Date d = new Date();
		d.setYear(date.getYear() + 1);
		String withinMoth = simpleDateFormat.format(d);
		date.setYear(date.getYear() - 10);
		String half = simpleDateFormat.format(date);
		datePicker = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
			@Override
			public boolean handle(String time) {
				Message message = dateHandler.obtainMessage();
				message.what = 99;
				// The picker returns "yyyy-MM-dd HH:mm"; the first ten characters keep only the
				// date, which is posted to dateHandler as message 99.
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

	/**
	 * Callers may pass a yyyy-MM-dd day as "currentDay"; a null or empty value leaves today
	 * selected.
	 */
	public static void startActivity(Context context, String selectedDay) {
		Intent intent = new Intent(context, HomeActivity.class);
		intent.putExtra("currentDay", selectedDay);
		context.startActivity(intent);
	}

	@Override
	public int setLayoutId() {
		return R.layout.guide_home_activity;
	}

	@Override
	public void getData() {
	}

	@Override
	public void fail(int what, Object object) {
		// Code 0 comes from onNetError and shows the network hint; any other code shows the
		// generic failure text. Both fragments get the retry listener, which reloads.
		if (what == 0) {
			((MyFragment) fragments.get(0)).showFailView(what, object,
					"请检查您的网络", retryListener);
			((SchoolFragment) fragments.get(1)).showFailView(what, object,
					"请检查您的网络", retryListener);
		} else {
			((MyFragment) fragments.get(0)).showFailView(what, object, "加载失败",
					retryListener);
			((SchoolFragment) fragments.get(1)).showFailView(what, object,
					"加载失败", retryListener);
		}
		// A failed load also cancels any pending reload timer.
		if (refreshScheduler != null) {
			try {
				refreshScheduler.shutdownNow();
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void success(Object object) {
	}

	/**
	 * Returns the label text, which matches selectedDay after initView and after each
	 * setSelectedDay change.
	 */
	public String getCurrentDay() {
		return dateView.getText().toString();
	}

	@Override
	public void initView() {
		prepare();

		// This registration pairs with the unregister in onDestroy; RefreshEvent posts arrive in
		// onEventMainThread.
		EventBus.getDefault().register(this);

		fragmentManager = getSupportFragmentManager();

		findView(R.id.left_back_layout).setOnClickListener(this);

		findView(R.id.rl_guide_right).setVisibility(View.VISIBLE);

		moreButton = (ImageView) findView(R.id.iv_guide_more);
		moreButton.setOnClickListener(this);
		moreButton.setVisibility(View.VISIBLE);

		findView(R.id.tv_guide_report).setVisibility(View.VISIBLE);
		findView(R.id.tv_guide_report).setOnClickListener(this);

		dateView = (TextView) findView(R.id.tv_date_select);
		dateView.setOnClickListener(this);
		dateView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		Drawable downArrow = getResources().getDrawable(
				R.drawable.arrow_big_gray_down);
		downArrow.setBounds(0, 0, Utils.dip2px(this, 20),
				Utils.dip2px(this, 20));
		dateView.setCompoundDrawables(null, null, downArrow, null);
		dateView.setCompoundDrawablePadding(6);
		// A day passed in by the caller replaces today for both the label and the requests.
		String passedDay = getIntent().getStringExtra("currentDay");
		if (!TextUtils.isEmpty(passedDay)) {
			initialDay = passedDay;
			hasInitialDay = true;
		}
		// Today is set first and is then replaced when a day was passed in, so selectedDay is
		// non-null before the first load.
		this.selectedDay = Utils.formatDate(System.currentTimeMillis(),
				"yyyy-MM-dd");
		dateView.setText(this.selectedDay);
		if (hasInitialDay) {
			this.selectedDay = initialDay;
			dateView.setText(initialDay);
			dateView.setVisibility(View.VISIBLE);
		}

		/*********************************** 界面主体 ******************************************************/

		titleView = (TextView) findView(R.id.content_info);
		titleView.setText(getTitleText());

		this.tabStrip = (PagerSlidingTabStrip) findView(R.id.id_indicator);
		this.pager = (NoScrollViewPager) findView(R.id.id_pager);

		this.emptyHelper = new CommonEmptyHelper(
				findView(R.id.ll_pager_container));

		// The adapter is built only once per activity instance.
		if (pagerAdapter == null) {
			initPager(true);
		}

		tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Every tab switch fetches the same day's data again for both fragments.
				getGuideData();
			}
		});
		// The first load runs after the pager and fragments exist, because the callback writes
		// into the fragments by index.
		getGuideData();
	}

	/**
	 * 获取护导数据
	 */
	public void getGuideData() {
		// Each call creates a new operator with the shared callback and reads selectedDay at call
		// time.
		GuideOperator operator = new GuideOperator(this, guideDataCallback);
		operator.getHomePageData(selectedDay, null);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.left_back_layout: {
			finish();
			break;
		}
		case R.id.tv_date_select: {
			// 日期选择
			showDatePicker();
			break;
		}
		case R.id.tv_guide_report: {
			// Report mode depends on the last loaded reportlimit; before any data arrives it opens
			// with REPORT_LOOK.
			if (guideData != null && "1".equals(guideData.getReportlimit())) {
				ReportListActivity.startActivity(this, GuideConstant.REPORT_ADD, dateView.getText()
						.toString());
			} else {
				ReportListActivity.startActivity(this, GuideConstant.REPORT_LOOK, dateView.getText()
						.toString());
			}
			break;
		}
		case R.id.iv_guide_more: {
			// A limitstatus of "1" selects popup status 0. Anything else, including having no data
			// yet, selects status 1.
			if (guideData != null && "1".equals(guideData.getLimitstatus())) {
				showMorePopup(0);
			} else {
				showMorePopup(1);
			}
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

		// Stops the reload timer's thread together with the activity.
		if (refreshScheduler != null) {
			try {
				refreshScheduler.shutdownNow();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		try {
			// Drops any queued date or menu messages so their handlers do not run after
			// destruction.
			dateHandler.removeMessages(99);
			actionHandler.removeMessages(0);
			actionHandler.removeMessages(1);
			actionHandler.removeMessages(2);
			actionHandler.removeMessages(3);
			actionHandler.removeMessages(4);
			actionHandler.removeMessages(99);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only the datechange, sign and delecttask types reload; a null event or any other type is
	 * ignored.
	 */
	public void onEventMainThread(RefreshEvent message) {
		if (message != null && message.getType() == RefreshEvent.RefreshType.datechange) {
			// 重新加载
			getGuideData();
		} else if (message != null && message.getType() == RefreshEvent.RefreshType.sign) {
			// 重新加载
			getGuideData();
		} else if (message != null
				&& message.getType() == RefreshEvent.RefreshType.delecttask) {
			// 重新加载
			getGuideData();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
