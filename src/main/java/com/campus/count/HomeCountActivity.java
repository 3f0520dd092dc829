/*
 * Shows a safety-score screen: a background and level image chosen from the score level, a grid of
 * tip items and a grid of devices, all filled from one CountResultBean. onCreate loads the last
 * cached JSON from preferences and renders it at once. Each onResume, and each successful
 * account-change event, asks CountOperator for fresh data; countInfoListener then replaces
 * countResult and re-renders through refreshContent. Tapping the level image requests details,
 * which detailListener shows in a CountDialog.
 */
package com.campus.count;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.Interceptor.IChangeAccountEvent;
import com.mx.garrano.R;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.view.MyGridView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONObject;

public class HomeCountActivity extends BaseActivity implements View.OnClickListener {
	private ImageView backgroundView;
	private ImageView safeLevelView;
	private MyGridView tipGrid;
	private CountTopAdapter tipAdapter;
	private MyGridView deviceGrid;
	private DeviceAdapter deviceAdapter;
	/**
	 * Replaced wholesale by countInfoListener; the adapters see its lists only when refreshContent
	 * passes them in.
	 */
	private CountResultBean countResult = new CountResultBean();
	/**
	 * True while a detail request is in flight; both detailListener callbacks clear it, so a
	 * second tap meanwhile only shows a toast.
	 */
	private boolean loading = false;
	private AsyEvent countInfoListener = new AsyEvent() {

		@Override
		public void onStart() {
		}

		@Override
		public void onSuccess(Object result) {
			countResult = (CountResultBean) result;
			//安全评分
			refreshContent();
		}


		@Override
		public void onFailure(Object msg) {
			Toast.makeText(HomeCountActivity.this, (String) msg, Toast.LENGTH_SHORT).show();
		}
	};

	private AsyEvent detailListener = new AsyEvent() {

		@Override
		public void onStart() {
		}

		@Override
		public void onSuccess(Object result) {
			// Cleared first, so an empty result also allows a new request.
			loading = false;
			// 弹窗显示详情
			ArrayList details = (ArrayList) result;
			if (details.size() == 0) {
				Toast.makeText(HomeCountActivity.this, "\u6682\u65e0\u8be6\u60c5\u6570\u636e", Toast.LENGTH_SHORT).show();
			} else if (paused == false) {
				new CountDialog(HomeCountActivity.this, details).show();
			}
		}

		@Override
		public void onFailure(Object msg) {
			loading = false;
			Toast.makeText(HomeCountActivity.this, (String) msg, Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * loadCachedCountInfo must run before the adapters are built, because they take countResult's
	 * lists at construction.
	 */
	private void initViews() {
		backgroundView = (ImageView) findViewById(R.id.iv_background);
		safeLevelView = (ImageView) findViewById(R.id.iv_safe_level);
		safeLevelView.setOnClickListener(this);
		findViewById(R.id.tv_titledivider).setVisibility(View.GONE);
		tipGrid = (MyGridView) findViewById(R.id.gv_tip);
		deviceGrid = (MyGridView) findViewById(R.id.gv_device);
		// 初始化加载缓存
		loadCachedCountInfo();
		tipAdapter = new CountTopAdapter(this, countResult.getTips());
		tipGrid.setAdapter(tipAdapter);
		deviceAdapter = new DeviceAdapter(this, countResult.getDevices());
		refreshContent();
	}

	private void refreshContent(){
		// 按安全等级设置背景
		int level = countResult.getLevel();
		// Level 1 gives the orange background with the low image and 2 gives blue with the middle
		// image; any other value gets blue with the high image.
		if (level == 1) {
			backgroundView.setImageResource(R.drawable.count_bg_index_orange);
			safeLevelView.setImageResource(R.drawable.count_pic_index_low);
		} else if (level == 2) {
			backgroundView.setImageResource(R.drawable.count_bg_index_blue);
			safeLevelView.setImageResource(R.drawable.count_pic_index_mid);
		} else {
			backgroundView.setImageResource(R.drawable.count_bg_index_blue);
			safeLevelView.setImageResource(R.drawable.count_pic_index_high);
		}

		// 顶部图标
		tipAdapter.setData(countResult.getTips());
		tipAdapter.notifyDataSetChanged();

		// 底部安全设备
		updateDeviceGrid();
	}

	private void loadCachedCountInfo() {
		// 安全数据
		try {
			// The operator has no listener and is used only to parse the cached JSON. Missing or
			// malformed cached data throws and is ignored, leaving countResult unchanged.
			CountOperator operator = new CountOperator(HomeCountActivity.this, null);
			String ret = PreferencesUtils.getSharePreStr(this, CountOperator.COUNTLIST);
			JSONObject countJsObj = new JSONObject(ret);
			operator.parseCountInfo(countResult, countJsObj);
		} catch (Exception e) {
		}
	}

	private void updateDeviceGrid() {
		int num = countResult.getDevices().size();

		// 设备
		if (num < 4) {
			deviceGrid.setNumColumns(num);
			int screenwidth = PreferencesUtils.getSharePreInt(this, "SCREEN_WIDTH");
			int width = (int) ((screenwidth - PreferencesUtils.dip2px(this, 30)) / 4.0);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) deviceGrid.getLayoutParams();
			params.width = width * num;
			deviceGrid.setLayoutParams(params);
		} else {
			deviceGrid.setNumColumns(4);
			int screenwidth = PreferencesUtils.getSharePreInt(this, "SCREEN_WIDTH");
			int width = (int) ((screenwidth - PreferencesUtils.dip2px(this, 30)) / 4.0);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) deviceGrid.getLayoutParams();
			params.width = width * 4;
			deviceGrid.setLayoutParams(params);
		}

		// The adapter is attached again and handed the current device list on every refresh.
		deviceGrid.setAdapter(deviceAdapter);
		deviceAdapter.setData(countResult.getDevices());
		deviceAdapter.notifyDataSetChanged();

		// With no devices, the whole device section is hidden.
		if (num == 0) {
			findView(R.id.ll_device).setVisibility(View.GONE);
		} else {
			findView(R.id.ll_device).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_safe_level: {
			// 获取查询数据
			if (loading == true) {
				Toast.makeText(this, "\u6b63\u5728\u83b7\u53d6\u8be6\u60c5\uff0c\u8bf7\u7a0d\u7b49", Toast.LENGTH_SHORT).show();
			} else {
				loading = true;
				CountOperator operator = new CountOperator(HomeCountActivity.this, detailListener);
				operator.getCountDetail();
			}
		}
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_home_count);
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@SuppressWarnings("unused")
	public void onEventMainThread(IChangeAccountEvent event) {
		// Only a successful account switch reloads, and only when Tools.isShowCount returns true;
		// the cached data is shown first, then a fresh request replaces it.
		if (event.getStatus() == IChangeAccountEvent.mStatus.success) {
			if (Tools.isShowCount(this)) {
				// 初始化加载缓存
				loadCachedCountInfo();
				refreshContent();
				CountOperator operator = new CountOperator(HomeCountActivity.this, countInfoListener);
				operator.getCountInfo();
			}
		}
	}

	/**
	 * Read by detailListener so no dialog is shown while the activity is paused.
	 */
	boolean paused = false;

	@Override
	protected void onPause() {
		super.onPause();
		paused = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		paused = false;
		// Runs on every resume, including the first one after onCreate, so the cached content
		// rendered in initViews is replaced once fresh data arrives.
		CountOperator operator = new CountOperator(HomeCountActivity.this, countInfoListener);
		operator.getCountInfo();
	}

}
