/*
 * Lists a device's broadcast output channels, lets the user switch them one by one or all at once,
 * and saves the checked set. Loading goes through ChannelHelp and uses a direct link when
 * Constant.isDirectConnect says so. If a direct load hits a network error while the
 * "device_udp_link_state" preference is set, it retries once without the direct link. Each
 * successful load rebuilds the adapter over the shared Constants.mListHanHuaDatas. Saving joins
 * the output codes of the checked rows with commas and sends them with the intent's "devicecode";
 * success closes the screen.
 */
package com.campus.broadcast.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.campus.activity.BaseActivity;
import com.campus.broadcast.ChannelHelp;
import com.campus.broadcast.Constant;
import com.campus.broadcast.adapter.PipeSettingAdapter;
import com.campus.conmon.Constants;
import com.campus.conmon.HanHuaData;
import com.campus.empty.CommonEmptyHelper;
import com.campus.http.okgo.OKGoEvent;
import com.mx.garrano.R;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.view.Loading;
import com.mx.garrano.view.RTPullListView;
import com.mx.garrano.view.xlistview.XListView;

/**
 * 广播 输出设备列表
 */
public class PipeSettingActivity extends BaseActivity implements View.OnClickListener {

	private XListView pipeListView;// 输出设备列表
	private PipeSettingAdapter pipeAdapter;// 输出设备适配器
	private TextView submitText, titleText;
	private RTPullListView refreshView;
	private Loading loading;
	private TextView openAllText;
	/** 广播 true-直接连接   false-非直接连接 */
	private boolean directLink;
	
	private CommonEmptyHelper emptyHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pipe_setting);
		initViews();

		loadOutputs();
	}

	/**
	 * 加载所有的输出设备信息
	 */
	private void loadOutputs() {
		// directLink records which mode the request in flight uses, so that onNetError can decide
		// whether to fall back.
		if (Constant.isDirectConnect(this)) {
			this.directLink = true;
			new ChannelHelp(this).setLinkStatus(true).getOutputId(
					outputListener);
		} else {
			this.directLink = false;
			new ChannelHelp(this).setLinkStatus(false).getOutputId(
					outputListener);
		}

	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		openAllText = (TextView) findViewById(R.id.tv_open_all);
		openAllText.setOnClickListener(this);
		findViewById(R.id.left_back_layout).setOnClickListener(this);
		loading = new Loading(this, R.style.alertdialog_theme);
		submitText = (TextView) findViewById(R.id.tv_pipe_submit);
		submitText.setOnClickListener(this);
		submitText.setVisibility(View.GONE);
		titleText = (TextView) findViewById(R.id.content_info);
		titleText.setText("通道开关");
		pipeListView = (XListView) findViewById(R.id.lv_pipe);

		refreshView = (RTPullListView) findViewById(R.id.refresh_view);
		emptyHelper = new CommonEmptyHelper(refreshView, pipeListView);

		refreshView.setRefreshListener(new RTPullListView.RefreshListener() {

			@Override
			public void onRefresh(RTPullListView tPullListView) {
				loadOutputs();
			}
		});
		pipeListView.setPullRefreshEnable(false);
		pipeListView.setPullLoadEnable(false);
	}

	private OKGoEvent outputListener = new OKGoEvent() {

		@Override
		public void onStart(Object tag) {
			// The isShowing check avoids reopening the dialog when a retry or pull-to-refresh
			// starts while it is already up.
			if (null != loading && !loading.isShowing())
				loading.showTitle("加载中...");
			findViewById(R.id.img_refreash_progress).setVisibility(View.VISIBLE);// 加载廣播鏈接
			// Hides the all-on/off bar and the save button while loading, so they cannot act on a
			// list that is about to be replaced.
			findViewById(R.id.rl_broadcast_openall).setVisibility(View.GONE);// 全開/全關
			submitText.setVisibility(View.GONE);// 保存
		}

		@Override
		public void onNetError(Object tag) {
			dismissLoading();
			Tools.toast(PipeSettingActivity.this, tag, "网络似乎有点问题", 0);
			// 直连失败时改用非直连重试
			if (PreferencesUtils.getSharePreBoolean(PipeSettingActivity.this, "device_udp_link_state") && directLink) { 
				directLink = false; 
				new ChannelHelp(PipeSettingActivity.this).setLinkStatus(false).getOutputId(outputListener); 
			}else{
				emptyHelper.showFailView(0, retryClickListener);
			}
		}
		
		@Override
		public void onSuccess(Object tag) {
			dismissLoading();
			// The adapter is rebuilt over the shared list on every success, so its change listener
			// is attached again here to keep the all-on/off label in step with each item's
			// toggles.
			pipeAdapter = new PipeSettingAdapter(PipeSettingActivity.this, Constants.mListHanHuaDatas);
			pipeListView.setAdapter(pipeAdapter);
			pipeAdapter.setChangedListener(new PipeSettingAdapter.ChangedListener() {
				@Override
				public void changed() {
					if(pipeAdapter.isAllOpen()){
						openAllText.setText("全关");
					} else {
						openAllText.setText("全开");
					}
				}
			});
			pipeAdapter.notifyDataSetChanged();
			
			// The all-on/off bar and the save button appear only when there is at least one
			// channel.
			if(Constants.mListHanHuaDatas.size() > 0){
				emptyHelper.showContentView();
				findViewById(R.id.rl_broadcast_openall).setVisibility(View.VISIBLE);
				submitText.setVisibility(View.VISIBLE);
			}else{
				emptyHelper.showEmptyView("暂无通道数据");
			}
			
			// The label names the action a tap will take: when every channel is open it offers 全关,
			// otherwise 全开.
			if(pipeAdapter.isAllOpen()) {
				openAllText.setText("全关");
			} else {
				openAllText.setText("全开");
			}
		}
		@Override
		public void onFailure(Object tag) {
			dismissLoading();
			Tools.toast(PipeSettingActivity.this, tag, "获取失败", 0);
			// Type 1 marks a failed request, while network errors use type 0; both retry through
			// loadOutputs.
			emptyHelper.showFailView(1, retryClickListener);
		}
	};
	private View.OnClickListener retryClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			loadOutputs();
		}
	};
	private void dismissLoading() {
		if (null != loading)
			loading.close(null);
		// Ends the pull-to-refresh state whichever path finished the request.
		refreshView.finishRefresh();
		findViewById(R.id.img_refreash_progress).setVisibility(View.GONE);//廣播連接
	}

	/**
	 * 保存设备通道设置
	 */
	private void saveOutputs() {
		// The checked state is read from the adapter's row i and the code from the shared list's
		// row i, so both must hold the same rows in the same order.
		String mSubId = "";
		String devicecode = getIntent().getStringExtra("devicecode");
		for (int i = 0; i < pipeAdapter.getCount(); i++) {
			HanHuaData itemHanHuaData_Set = (HanHuaData) pipeAdapter.getItem(i);
			HanHuaData itemHanHuaData_Get = Constants.mListHanHuaDatas.get(i);
			if (itemHanHuaData_Set.mIsCheck) {
				if (mSubId.length() > 0) {
					mSubId += "," + itemHanHuaData_Get.outputcode;
				} else {
					mSubId += itemHanHuaData_Get.outputcode;
				}
			}
		}
		// For example, checked rows with codes A and C give "A,C"; if no row is checked in a
		// non-empty list, "none" is sent instead.
		if (mSubId.length() <= 0 && Constants.mListHanHuaDatas.size() > 0) 
			mSubId = "none";
		new ChannelHelp(this).setOutputId(devicecode, mSubId, saveListener);
	}

	private OKGoEvent saveListener = new OKGoEvent() {

		@Override
		public void onStart(Object tag) {
			if (null != loading && !loading.isShowing())
				loading.show();
		}

		@Override
		public void onSuccess(Object tag) {
			dismissLoading();
			Tools.toast(PipeSettingActivity.this, tag, "保存成功", 0);
			// A reload is started and the activity is then finished at once, without waiting for
			// the reload.
			loadOutputs();
			finish();
		}

		@Override
		public void onFailure(Object tag) {
			dismissLoading();
			Tools.toast(PipeSettingActivity.this, tag, "保存失败", 0);
		}
		
		@Override
		public void onNetError(Object tag) {
			dismissLoading();
			Tools.toast(PipeSettingActivity.this, tag, "网络似乎有点问题", 0);
		}
		
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_back_layout:
			finish();
			break;
		case R.id.tv_pipe_submit:
			// Ignored until a load has succeeded and produced at least one row.
			if (pipeAdapter == null || pipeAdapter.getCount() == 0)
				return;
			saveOutputs();
			break;
		case R.id.tv_open_all:// 全开/全关
			if (pipeAdapter == null || pipeAdapter.getCount() == 0)
				return;
			// Toggles every channel according to the current all-open state and flips the label to
			// match.
			if(pipeAdapter.isAllOpen()) {
				pipeAdapter.closeAll();
				openAllText.setText("全开");
			} else {
				pipeAdapter.openAll();
				openAllText.setText("全关");
			}
			break;
		default:
			break;
		}
	}
	
}
