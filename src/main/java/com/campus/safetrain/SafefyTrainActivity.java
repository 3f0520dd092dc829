/*
 * Shows the list of safety-training plans and opens the right screen for a tapped plan. The list
 * comes from SafeTrainOperator through listEvent. A tap first fetches that plan's status through
 * statusEvent and then starts a web view, a start screen, or a conductor or executor screen. Both
 * callbacks close the loading dialog by posting message 1 to mHandler. trainList is shared by the
 * adapter, the item-click handler and the EventBus handler that moves a started or stopped plan to
 * the top. The list is loaded in onResume unless onNewIntent has just run.
 */
package com.campus.safetrain;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.activity.DateUtil;
import com.campus.activity.WebviewActivity;
import com.campus.broadcast.BroadUtil;
import com.campus.broadcast.Constant;
import com.campus.conmon.Constants;
import com.campus.conmon.GetInterFace;
import com.campus.conmon.GetNetData;
import com.campus.conmon.GetSchoolDevClass;
import com.campus.conmon.PreferencesUtils;
import com.campus.conmon.SafeTarinSatus;
import com.campus.conmon.SafeTrainStruct;
import com.campus.conmon.Utils;
import com.campus.empty.CommonEmptyUtil;
import com.campus.empty.EmptyClickListener;
import com.campus.safetrain.adapter.SafeListDataAdapter;
import com.campus.safetrain.lan.LANSafeTrainActivity;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.Interceptor.ISafeTrainEvent;
import com.mx.garrano.R;
import com.mx.garrano.utils.ListUtils;
import com.mx.garrano.view.Loading;
import com.mx.garrano.view.RTPullListView;
import com.mx.garrano.view.xlistview.XListView;

import de.greenrobot.event.EventBus;

import java.net.URLEncoder;
import java.util.ArrayList;

public class SafefyTrainActivity extends BaseActivity implements View.OnClickListener {
	private SafeListDataAdapter adapter;
	private RTPullListView refreshView;
	private XListView listView;
	private Loading loading;
	private TextView historyButton;
	private ArrayList<SafeTrainStruct> trainList = new ArrayList<SafeTrainStruct>();
	private SafeTrainStruct currentTrain;
	private CommonEmptyUtil emptyUtil;
	/**
	 * Used by the empty view: reload retries the whole list, and toRelated does nothing.
	 */
	private EmptyClickListener emptyClickListener = new EmptyClickListener() {
		public void toRelated() {
		}

		public void reload() {
			loadTrainList();
		}
	};

	/**
	 * 初始化标题栏信息
	 */
	private void initTitleBar(String title) {
		this.findViewById(R.id.left_back_layout).setOnClickListener(this);
		((TextView) this.findViewById(R.id.content_info)).setText(title);
		this.findView(R.id.tv_titledivider).setVisibility(View.GONE);

	}

	private void initViews() {
		this.historyButton = (TextView) this.findView(R.id.tv_save_modify);
		this.historyButton.setText("历史");
		this.historyButton.setOnClickListener(this);
		this.historyButton.setVisibility(View.VISIBLE);
		refreshView = (RTPullListView) this.findViewById(R.id.refresh_view);
		refreshView.setRefreshListener(refreshListener);
		listView = (XListView) this.findViewById(R.id.lv_safetrain);
		listView.setPullLoadEnable(false);
		adapter = new SafeListDataAdapter(this, trainList);
		listView.setAdapter(adapter);
		// Pull-load is switched off above and never switched back on here; if triggered,
		// onLoadMore refetches the whole list, which replaces trainList rather than appending to
		// it.
		listView.setXListViewListener(new XListView.IXListViewListener() {// 没有刷新功能
					public void onRefresh() {

					}

					public void onLoadMore() {
						loadTrainList();
					}// 加载更多
				});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The position is offset by one leading row, so tapping the first plan gives arg2
				// = 1 and index 0. currentTrain is kept so that statusEvent can fill it in and
				// forward it.
				currentTrain = trainList.get(arg2 - 1);
				requestTrainStatus(currentTrain.getYaCode());
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_back_layout:
		case R.id.back_btn:
		case R.id.content_info:
			this.finish();
			break;
		case R.id.tv_save_modify:
			Intent intent = new Intent();
			intent.setClass(this, TrainHistoryActivity.class);
			startActivity(intent);
			break;
		case R.id.button_update:// 强制更新

			loadTrainList();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 设置窗口不显示title
		try {
			setContentView(R.layout.activity_safetrain);
			// A type of -1 closes the screen at once. Returning here also skips the EventBus
			// registration at the end of onCreate.
			int type = getIntent().getIntExtra("type", 0);
			if (type == -1) {
				this.finish();
				return;
			}
			initTitleBar(DateUtil.getString(this, R.string.safetrain));

			loading = new Loading(this, R.style.alertdialog_theme);
			emptyUtil = new CommonEmptyUtil(this,
					(LinearLayout) this.findViewById(R.id.ll_root));
			emptyUtil.setEmptyClickListener(emptyClickListener);
			initViews();
			loadDeviceInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Registered outside the try, so events still arrive if view setup throws; onDestroy
		// unregisters.
		EventBus.getDefault().register(this);
	}

	/**
	 * Whatever the result state, the callback only shows the device tip.
	 */
	private void loadDeviceInfo() {
		GetSchoolDevClass schoolDevClass = new GetSchoolDevClass(this,
				new GetInterFace.HttpInterface() {
					@Override
					public void onStart() {
					}

					@Override
					public void onResult(GetNetData.GETDATA_STATE result,
										 String info, String tipInfo) {
						Utils.showDevceTip(SafefyTrainActivity.this);

					}
				});
		schoolDevClass.getDeviceInfo();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	// 直接移动到最上面
	private void moveTrainToTop(SafeTrainStruct cur) {
		try {
			// findTrainIndex also copies the run type onto the stored entry. The entry is then
			// replaced at index 0 by the event's own object, not the stored one.
			int result = findTrainIndex(cur);
			if (result != -1) {
				trainList.remove(result);
				trainList.add(0, cur);
				adapter.notifyDataSetChanged();
			}
		} catch (Exception ex) {

		}
	}

	/**
	 * EventBus delivers this on the main thread. Only start and stop events move the plan to the
	 * top.
	 */
	public void onEventMainThread(ISafeTrainEvent event) {
		if (event.getStatus() == ISafeTrainEvent.mStatus.trainstart
				|| event.getStatus() == ISafeTrainEvent.mStatus.trainstop) {// 切换到第一个
			moveTrainToTop(event.getData());
		}
	}

	/**
	 * Set by onNewIntent so that the next onResume skips one reload. It is cleared again in
	 * onResume.
	 */
	private boolean isReturn;

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		isReturn = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On first launch isReturn is false, so this is where the initial list load happens.
		if (!isReturn) {
			loadTrainList();
		}
		isReturn = false;
	}

	/**
	 * 获取预案的状态
	 * 
	 * @param yaCode
	 */
	private void requestTrainStatus(String yaCode) {
		SafeTrainOperator man = new SafeTrainOperator(this, statusEvent);
		man.getSafeStauts(yaCode);
	}

	private AsyEvent statusEvent = new AsyEvent() {

		@Override
		public void onSuccess(Object arg) {
			try {
				// The dialog is closed before the cast. A failed cast or a null currentTrain falls
				// to the catch and shows a failure toast.
				mHandler.sendEmptyMessage(1);
				SafeTarinSatus status = (SafeTarinSatus) arg;
				currentTrain.setMyRole(status.getRole());
				currentTrain.setYazxCode(status.getYaExeCode());
				currentTrain.setClusterId(status.getGroupId());
				currentTrain.setYaRunType(status.getYaFlag());

				final Intent intent = new Intent();
				@SuppressWarnings("null")
				// 调到网页看是否存在执行
				boolean isCheckRoot = "0".equals(status.getRole());
				if (isCheckRoot) {
					try {
						intent.setClass(SafefyTrainActivity.this,
								WebviewActivity.class);
						intent.putExtra("title", currentTrain.getYaTitle());
						String url = Constants.SAFE_TRAIN_WEB
								+ "/yaAllView.action?action=pcView&listvo.yaCode="
								+ currentTrain.getYaCode();
						intent.putExtra(
								"url",
								String.format(
										url
												+ "&userCode="
												+ PreferencesUtils
														.getSharePreStr(
																SafefyTrainActivity.this,
																"USER_CODE")
												+ "&userName=%s&yaOrgCode="
												+ PreferencesUtils
														.getSharePreStr(
																SafefyTrainActivity.this,
																"ORGID"),
										URLEncoder.encode(URLEncoder.encode(
												PreferencesUtils
														.getSharePreStr(
																SafefyTrainActivity.this,
																"USERNAME"),
												"UTF-8"), "UTF-8")));
						startActivity(intent);
						// Returning keeps the flag-based routing below from also starting. If
						// building the URL throws, control falls through to that routing instead.
						return;
					} catch (Exception xxx) {
					}
				}
				// yaFlag "2" opens the start screen with the full status. Otherwise role "1" opens
				// the conductor screen, and any other role opens the executor screen. Every branch
				// also passes currentTrain as "data".
				if ("2".equals(status.getYaFlag())) {
					intent.setClass(SafefyTrainActivity.this,
							SafeTrainStartActivity.class);
					intent.putExtra("status", status);
				} else {
					if ("1".equals(currentTrain.getMyRole())) {
						intent.setClass(SafefyTrainActivity.this,
								ConductorNoStartActivity.class);
					} else {
						intent.setClass(SafefyTrainActivity.this,
								ExecutorNoStartActivity.class);
					}
				}

				intent.putExtra("data", currentTrain);
				startActivity(intent);

			} catch (Exception e) {
				Toast.makeText(SafefyTrainActivity.this, "预案状态获取失败",
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onFailure(Object arg) {
			try {
				mHandler.sendEmptyMessage(1);
				// A status failure can come during a pull refresh as well, so the refresh
				// indicator is finished too.
				refreshView.finishRefresh();
				String msg = (String) arg;
				if (msg != null && msg.length() > 0) {
					Toast.makeText(SafefyTrainActivity.this, msg,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(SafefyTrainActivity.this, "预案状态获取失败",
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception xx) {
				Toast.makeText(SafefyTrainActivity.this, "预案状态获取失败",
						Toast.LENGTH_SHORT).show();
			}

		}

		@Override
		public void onStart() {
			// Status requests always show the dialog, unlike list requests.
			loading.showTitle("正在加载...");
		}

	};
	/** 处理结束， */
	private Handler mHandler = new Handler() {

		// Only message 1 is handled; it closes the loading dialog if one exists. Callbacks send it
		// instead of closing the dialog directly.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if (loading != null) {
					loading.close(null);
				}
				break;
			}
		};
	};

	/**
	 * 返回当前的下标
	 * 
	 * @param c
	 * @return
	 */
	private int findTrainIndex(SafeTrainStruct c) {
		// Returns -1 for a null plan, an empty list or no yaCode match. On a match, the stored
		// entry takes the incoming run type before its index is returned; for example, a match at
		// index 2 returns 2.
		if (c == null || trainList.size() == 0) {
			return -1;
		}
		for (int i = 0; i < trainList.size(); i++) {
			if (c.getYaCode().equals(trainList.get(i).getYaCode())) {
				trainList.get(i).setYaRunType(c.getYaRunType());
				return i;
			}
		}
		return -1;
	}

	private RTPullListView.RefreshListener refreshListener = new RTPullListView.RefreshListener() {

		@Override
		public void onRefresh(RTPullListView rtPullView) {
			loadTrainList();
		}
	};

	/**
	 * 获取预案列表
	 */
	private void loadTrainList() {
		SafeTrainOperator man = new SafeTrainOperator(this, listEvent);
		man.getSafeTrainList();
	}

	private AsyEvent listEvent = new AsyEvent() {

		@Override
		public void onSuccess(final Object arg0) {
			try {
				mHandler.sendEmptyMessage(1);
				refreshView.finishRefresh();
				// The response replaces the list wholesale. An empty result hides the pull view
				// and shows the empty view instead.
				ArrayList<SafeTrainStruct> data = (ArrayList<SafeTrainStruct>) arg0;
				trainList.clear();
				trainList.addAll(data);
				if (trainList.size() == 0) {
					listView.setPullLoadEnable(false);
					refreshView.setVisibility(View.GONE);
					emptyUtil.setShow(true);
					emptyUtil.setContent("暂无相关数据", "", "",
							R.drawable.img_nolist);
				} else {
					refreshView.setVisibility(View.VISIBLE);
					emptyUtil.setShow(false);
				}
				adapter.notifyDataSetChanged();

			} catch (Exception e) {

			}
		}

		@Override
		public void onStart() {
			// The dialog appears only when nothing is listed yet, so refreshing a populated list
			// shows just the pull indicator.
			if (ListUtils.isEmpty(trainList)) {
				loading.showTitle("正在加载...");
			}

		}

		@Override
		public void onFailure(Object arg0) {
			// The message starts as the network-error text, so it is still set if the cast below
			// throws.
			String msg = DateUtil.getString(SafefyTrainActivity.this,
					R.string.net_work_erro);
			try {
				listView.stopLoadMore();
				mHandler.sendEmptyMessage(1);
				refreshView.finishRefresh();
				// A non-String argument throws here. The catch then shows the default message and
				// runs the same fallback as the normal path.
				msg = (String) arg0;
				if (msg == null || msg.length() == 0) {
					msg = DateUtil.getString(SafefyTrainActivity.this,
							R.string.net_work_erro);
				}
			} catch (Exception e) {
				Toast.makeText(SafefyTrainActivity.this, msg,
						Toast.LENGTH_SHORT).show();
				if (BroadUtil.is8200() && Constant.isDirectConnect(SafefyTrainActivity.this)) {
					Intent intent = new Intent(SafefyTrainActivity.this,
							LANSafeTrainActivity.class);
					startActivity(intent);
					SafefyTrainActivity.this.finish();
				} else {
					try {
						refreshView.setVisibility(View.GONE);
						emptyUtil.setShow(true);
						emptyUtil.setContent("暂未获取到相关数据", "","", R.drawable.img_nolist);
					} catch (Exception xx) {
					}
				}
				return;
			}
			Toast.makeText(SafefyTrainActivity.this, msg,
					Toast.LENGTH_SHORT).show();
			// On a device where BroadUtil.is8200() holds and a direct connection is reported, the
			// LAN version of this screen replaces this one. Otherwise the empty view is shown.
			if (BroadUtil.is8200() && Constant.isDirectConnect(SafefyTrainActivity.this)) {
				Intent intent = new Intent(SafefyTrainActivity.this,
						LANSafeTrainActivity.class);
				startActivity(intent);
				SafefyTrainActivity.this.finish();
			} else {
				try {
					refreshView.setVisibility(View.GONE);
					emptyUtil.setShow(true);
					emptyUtil.setContent("暂未获取到相关数据", "","", R.drawable.img_nolist);
				} catch (Exception xx) {

				}
			}
		}
	};
}
