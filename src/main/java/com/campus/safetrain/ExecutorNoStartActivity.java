/*
 * Shows the tasks of one plan in two tabs, all plan tasks and the user's own tasks, on a single
 * ListView whose adapter is swapped when the tab changes. loadTasks asks
 * SafeTrainOperator.getTrainTask to fill allTasks in place. On success myTasks is rebuilt from the
 * tasks of type 1, both adapters are notified, and the list or empty view is shown for the current
 * tab. Loading and pull-to-refresh both go through loadTasks. messageHandler closes the loading
 * dialog on message 1 and restores window opacity on message 99 after the more popup dimmed it.
 * onCreate starts the request before the pull view, adapters and empty helper exist, and the
 * callbacks use those fields, so they must be assigned before a result is delivered.
 */
package com.campus.safetrain;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.activity.DateUtil;
import com.campus.conmon.SafeTrainStruct;
import com.campus.conmon.SafeTrainTaskStruct;
import com.campus.empty.CommonEmptyHelper;
import com.campus.safetrain.adapter.MyTaskAdapter;
import com.campus.safetrain.adapter.TrainTaskAdapter;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.R;
import com.mx.garrano.mediarecorder.DeviceUtils;
import com.mx.garrano.utils.AppUtils;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Utils;
import com.mx.garrano.view.Loading;
import com.mx.garrano.view.RTPullListView;

import java.util.ArrayList;

public class ExecutorNoStartActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * 0 selects the plan-task tab and 1 the my-task tab; this drives tab highlighting, the adapter
	 * in use and the empty check.
	 */
	private int selectedIndex = 0;
	private LinearLayout categoryLayout;
	private Loading loading;
	private ArrayList<String> categoryNames = new ArrayList<String>();
	/**
	 * The same list instance is filled by getTrainTask and shown by TrainTaskAdapter, so the
	 * adapter only needs notifying.
	 */
	private ArrayList<SafeTrainTaskStruct> allTasks = new ArrayList<SafeTrainTaskStruct>();
	/**
	 * Derived from allTasks on each successful load, never filled directly.
	 */
	private ArrayList<SafeTrainTaskStruct> myTasks = new ArrayList<SafeTrainTaskStruct>();
	private ListView taskListView;
	private TrainTaskAdapter trainTaskAdapter;
	private MyTaskAdapter myTaskAdapter;
	private ImageView moreButton;
	private int screenWidth = 0;
	private SafeTrainStruct safeTrainData;
	private RTPullListView refreshView;
	private CommonEmptyHelper emptyHelper;
	private RTPullListView.RefreshListener refreshListener = new RTPullListView.RefreshListener() {

		@Override
		public void onRefresh(RTPullListView refreshView) {
			loadTasks();
		}
	};
	private AsyEvent taskEvent = new AsyEvent() {
		@Override
		public void onFailure(Object obj) {
			try {
				messageHandler.sendEmptyMessage(1);
				// A non-String payload throws here and is caught, so it falls through to the
				// generic network-error view with fail type 0.
				String msg = (String) obj;
				if(msg != null && msg.length() > 0){
					Toast.makeText(ExecutorNoStartActivity.this, msg, 0).show();
					// A non-empty server message gets fail type 1; a null or empty one gets the
					// generic type 0 below.
					emptyHelper.showFailView(1, retryListener);
					return;
				}
			} catch (Exception e) {
			}
			emptyHelper.showFailView(0, retryListener);
			Toast.makeText(ExecutorNoStartActivity.this, DateUtil.getString(ExecutorNoStartActivity.this,R.string.net_work_erro), 0).show();
		}

		@Override
		public void onStart() {
			loading.showTitle("正在加载...");
		}

		@Override
		public void onSuccess(Object obj) {
			messageHandler.sendEmptyMessage(1);
			myTasks.clear();
			// With task types [1, 2, 1], myTasks ends up holding the first and third tasks in
			// their original order.
			for (int i = 0; i < allTasks.size(); i++) {
				SafeTrainTaskStruct task = allTasks.get(i);
				if (task.getType() == 1) {
					myTasks.add(task);
				}
			}
			trainTaskAdapter.notifyDataSetChanged();
			myTaskAdapter.notifyDataSetChanged();
			refreshEmptyState();
		}
	};
	private View.OnClickListener retryListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			loadTasks();
		}
	};
	
	private void loadTasks(){
		// The plan codes come from safeTrainData, read from the "data" extra in onCreate.
		new SafeTrainOperator(this, taskEvent).getTrainTask(safeTrainData.getYaCode(), safeTrainData.getYazxCode(), allTasks);
	}
	
	private void initTitleBar(String title) {
		findViewById(R.id.left_back_layout).setOnClickListener(this);
		TextView tv = (TextView) findViewById(R.id.content_info);
		tv.setMaxEms(10);
		tv.setText(title);
	}

	private void refreshEmptyState() {
		// Called after every load and tab switch, so any pull-to-refresh in progress is ended.
		refreshView.finishRefresh();
		// Checks only the list of the visible tab: with 5 plan tasks but none of type 1, tab 1
		// shows the empty view while tab 0 shows content.
		boolean noData = (selectedIndex == 0 && allTasks.size() == 0) || (selectedIndex == 1 && myTasks.size() == 0);
		if (noData) {
			emptyHelper.showEmptyView("暂无相关数据", R.drawable.img_nolist, "重新加载", retryListener);
		} else {
			emptyHelper.showContentView();
		}
	}


	private void loadCategoryNames() {
		categoryNames.clear();
		categoryNames.add("预案任务");
		categoryNames.add("我的任务");
	}

	/**
	 * One tab view is inflated per category name and appended in order, so child index i in
	 * categoryLayout is tab i. Each tab's width is screenWidth divided by the tab count, for
	 * example 1080 / 2 = 540 px.
	 */
	private void buildCategoryTabs() {
		loadCategoryNames();
		final int color = AppUtils.getTopSectionColor(this);
		for (int i = 0; i < categoryNames.size(); i++) {
			final int index = i;
			View v = getLayoutInflater().inflate(R.layout.receiver_classify_item, null);
			final TextView nameTextView = ((TextView) v.findViewById(R.id.name));
			final TextView lineView = ((TextView) v.findViewById(R.id.line));
			nameTextView.setWidth(screenWidth / categoryNames.size());
			lineView.getLayoutParams().width = PreferencesUtils.dip2px(this, 66);
			if (index == selectedIndex) {
				nameTextView.setTextColor(color);
				lineView.setBackgroundColor(color);
			} else {
				nameTextView.setTextColor(getResources().getColor(R.color.color_title));
				lineView.setBackgroundColor(Color.parseColor("#ffffff"));
			}
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// Tab names are distinct, so equal names mean the selected tab was tapped
						// again and nothing changes.
						if (!categoryNames.get(index).equals(categoryNames.get(selectedIndex))) {
							// The old tab is found by child index, which relies on categoryLayout
							// holding only these tabs in insertion order.
							View lastView = categoryLayout.getChildAt(selectedIndex);
							((TextView) lastView.findViewById(R.id.name)).setTextColor(getResources().getColor(R.color.color_title));
							((TextView) lastView.findViewById(R.id.line)).setBackgroundColor(Color.parseColor("#ffffff"));
							selectedIndex = index;
							nameTextView.setTextColor(color);
							lineView.setBackgroundColor(color);
							// Swapping the adapter rather than its data keeps each tab's list
							// separate; the empty state is then rechecked for the new tab.
							if (selectedIndex == 0) {
								taskListView.setAdapter(trainTaskAdapter);
							} else {
								taskListView.setAdapter(myTaskAdapter);
							}
							refreshEmptyState();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			((TextView) v.findViewById(R.id.name)).setText(categoryNames.get(i));
			categoryLayout.addView(v, categoryLayout.getChildCount());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_back_layout:
		case R.id.back_btn:
		case R.id.content_info:
			finish();
			break;
		case R.id.pwd_set:
			// The popup receives messageHandler; a message 99 on it brings the dimmed window back
			// to full opacity.
			TrainPopupWindow pop = new TrainPopupWindow(ExecutorNoStartActivity.this, safeTrainData,messageHandler,0);
			int[] location = new int[2];
            moreButton.getLocationOnScreen(location);
            moreButton.measure(View.MeasureSpec.UNSPECIFIED,  
            		View.MeasureSpec.UNSPECIFIED); 
            // Places the popup just below the more button, 2 dp from the right edge of the root
            // view.
            int y = location[1] + moreButton.getHeight(); 
            int margin = PreferencesUtils.dip2px(ExecutorNoStartActivity.this, 2);
            pop.showAtLocation((View) findViewById(R.id.root), Gravity.TOP | Gravity.RIGHT, margin, y);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // The window stays at half opacity until messageHandler handles message 99.
            lp.alpha = 0.5f;
            getWindow().setAttributes(lp);
			break;

		default:
			break;
		}
	}
	@SuppressLint("HandlerLeak")
	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 99 restores full window opacity after the popup's dimming.
			case 99:
				android.view.WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
				break;
			// Message 1 closes the loading dialog; both task callbacks send it first.
			case 1:
				if (loading != null) {
					loading.close(null);
				}
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_safetrain_executornostart);
		Utils.initSystemBar(this, Color.parseColor("#3BA2FF"));
		try {
			// If the extra is missing or not a SafeTrainStruct, the exception is swallowed and the
			// title is left unset.
			safeTrainData = (SafeTrainStruct) getIntent().getSerializableExtra("data");
			String title = safeTrainData.getYaTitle();
			initTitleBar(title);
		} catch (Exception e) {
		}
		loading = new Loading(this, R.style.alertdialog_theme);
		moreButton = (ImageView) findViewById(R.id.pwd_set);
		moreButton.setImageResource(R.drawable.train_more);
		moreButton.setVisibility(View.VISIBLE);
		moreButton.setOnClickListener(this);
		categoryLayout = (LinearLayout) findViewById(R.id.category_layout_select);
		screenWidth = DeviceUtils.getScreenWidth(this);
		loadTasks();
		buildCategoryTabs();
		refreshView =  (RTPullListView) findViewById(R.id.refresh_view);
		refreshView.setRefreshListener(refreshListener);
		taskListView = (ListView) findViewById(R.id.lv_task);
		trainTaskAdapter = new TrainTaskAdapter(this, allTasks, "2");
		myTaskAdapter = new MyTaskAdapter(this, myTasks);
		taskListView.setAdapter(trainTaskAdapter);
		emptyHelper = new CommonEmptyHelper(refreshView, taskListView);
	}

}
