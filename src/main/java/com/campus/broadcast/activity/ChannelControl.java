/*
 * Displays the terminal list as an expandable tree. loadChannels asks ChannelHelp.getOutputId to
 * fetch data, and the result arrives at requestCallback. On success, the callback has
 * ChannelHelp.dealData() process the data and then shows the shared Constants.mTerminalDatas list
 * through ChannelSelectAdapter. Pull-to-refresh and the retry button on the failure view both run
 * loadChannels again. Any OkGo requests tagged with this activity are cancelled when it is
 * destroyed.
 */
package com.campus.broadcast.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.campus.activity.BaseActivity;
import com.campus.broadcast.ChannelHelp;
import com.campus.broadcast.adapter.ChannelSelectAdapter;
import com.campus.broadcast.bean.ZoneGroup;
import com.campus.conmon.Constants;
import com.campus.empty.CommonEmptyHelper;
import com.campus.http.okgo.OKGoEvent;
import com.lzy.okgo.OkGo;
import com.mx.garrano.R;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.view.IphoneTreeView;
import com.mx.garrano.view.Loading;
import com.mx.garrano.view.RTPullListView;

import java.util.ArrayList;

public class ChannelControl extends BaseActivity implements View.OnClickListener {
	private IphoneTreeView expandListView;
	private ChannelSelectAdapter adapter;
	private RTPullListView refreshView;
	private CommonEmptyHelper emptyHelper;
	private Loading loading;

	/**
	 * After the first successful load, this refers to the same list object as
	 * Constants.mTerminalDatas, not to a copy.
	 */
	private ArrayList<ZoneGroup> groups = new ArrayList<ZoneGroup>();
	private TextView titleView;

	/**
	 * Only wires up views. Every lookup runs inside one try block, so an exception part way
	 * through leaves the later fields null.
	 */
	private void initViews() {
		findViewById(R.id.ll_root).setBackgroundColor(
				getResources().getColor(R.color.color_white));
		try {
			findViewById(R.id.search).setVisibility(View.GONE);
			findViewById(R.id.button_add).setVisibility(View.GONE);
			findViewById(R.id.back).setOnClickListener(this);
			titleView = (TextView) findViewById(R.id.tv_title_content);
			titleView.setText("终端列表");
			TextView progressText = (TextView) findViewById(R.id.progress_text);
			progressText.setText("正在查询终端...");
			findViewById(R.id.ll_progress).setVisibility(View.GONE);
			expandListView = (IphoneTreeView) findViewById(R.id.expand_listview);
			adapter = new ChannelSelectAdapter(this, expandListView);
			adapter.setType(3);
			expandListView.setAdapter(adapter);
			expandListView.setOnGroupClickListener(new GroupClickListener());
			expandListView
					.setOnGroupExpandListener(new GroupExpandListener());
			expandListView
					.setOnGroupCollapseListener(new GroupCollapseListener());
			expandListView.setGroupIndicator(null);
			refreshView = (RTPullListView) findViewById(R.id.refresh_contact);
			refreshView.setRefreshListener(refreshListener);
			// The empty helper switches refreshView between the content, empty and failure views
			// used by the request callbacks.
			emptyHelper = new CommonEmptyHelper(refreshView, expandListView);
		} catch (Exception e) {
		}
	}

	/**
	 * Shared by the failure and network-error callbacks. It closes the loading dialog, stops the
	 * pull-refresh animation, shows a toast, then shows the failure view with a retry button that
	 * reloads. The type is passed to showFailView as given: 0 from onNetError, 1 from onFailure.
	 */
	private void showError(int type, Object tag, String info) {
		try {
			if (loading != null) {
				loading.close(null);
			}
			refreshView.finishRefresh();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Tools.toast(this, tag, info, 0);
		emptyHelper.showFailView(type, retryListener);
	}

	private RTPullListView.RefreshListener refreshListener = new RTPullListView.RefreshListener() {
		@Override
		public void onRefresh(RTPullListView view) {
			loadChannels();
		}
	};

	private View.OnClickListener retryListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			loadChannels();
		}
	};

	private void onCollectionAction(boolean isOpration, String channelName) {
	}

	/**
	 * Each call creates a new ChannelHelp and starts a new request. Refresh, retry and onCreate
	 * all come through here.
	 */
	private void loadChannels() {
		ChannelHelp channelHelp = new ChannelHelp(this);
		channelHelp.getOutputId(requestCallback);
	}

	private OKGoEvent requestCallback = new OKGoEvent() {

		@Override
		public void onStart(Object tag) {

			// The loading dialog is shown only if it is not already visible, so a retry while
			// loading does not stack titles.
			if (loading != null) {
				if (!loading.isShowing()) {
					loading.showTitle("加载中...");
				}
			}
		}

		@Override
		public void onSuccess(Object tag) {
			if (loading != null) {
				loading.close(null);
			}
			// The refresh and dealData steps come before reading the shared list, so the adapter
			// gets the processed data. The view shown afterwards is the content view if the list
			// is non-empty and the empty-text view if it is empty.
			refreshView.finishRefresh();
			ChannelHelp channelHelp = new ChannelHelp(ChannelControl.this);
			channelHelp.dealData();
			groups = Constants.mTerminalDatas;
			adapter.setGroup(groups);
			if (groups.size() > 0) {
				emptyHelper.showContentView();
			} else {
				emptyHelper.showEmptyView("暂无终端列表");
			}
		}

		@Override
		public void onFailure(Object tag) {
			showError(1, tag, "终端列表获取失败");
		}

		@Override
		public void onNetError(Object tag) {

			showError(0, tag, "请检查您的网络");
		}
	};

	private class GroupClickListener implements ExpandableListView.OnGroupClickListener {

		@Override
		public boolean onGroupClick(ExpandableListView parent, View v,
				int groupPosition, long id) {
			// Returning false lets ExpandableListView do its default expand or collapse, which
			// then fires the two listeners below.
			return false;
		}
	}

	private class GroupExpandListener implements ExpandableListView.OnGroupExpandListener {
		@Override
		public void onGroupExpand(int groupPosition) {
			// Tells the adapter that this group's header state changed. Expand passes 0x01 and
			// collapse passes 0x00.
			adapter.onHeadViewClick(groupPosition, 0x01);
		}
	}

	private class GroupCollapseListener implements ExpandableListView.OnGroupCollapseListener {

		@Override
		public void onGroupCollapse(int groupPosition) {
			adapter.onHeadViewClick(groupPosition, 0x00);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_third);
		loading = new Loading(this, R.style.alertdialog_theme);
		// The load is started before initViews runs. The callbacks use refreshView, adapter and
		// emptyHelper, which initViews assigns. Loading is created first so that onStart can show
		// it.
		loadChannels();
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels in-flight OkGo requests tagged with this activity, so their callbacks do not
		// touch a destroyed activity.
		OkGo.getInstance().cancelTag(this);
	}

	/**
	 * Builds a bottom-style dialog with one action button. Its label depends on isCollection.
	 * Tapping the button dismisses the dialog and then passes the same flag and channel name to
	 * onCollectionAction.
	 */
	public void showDialog(final String channelName, final boolean isCollection) {
		LayoutInflater factory = LayoutInflater.from(this);
		View dialogView = factory.inflate(R.layout.item_long_click, null);
		final Dialog dialog = new Dialog(this, R.style.alertdialog_theme);
		dialog.setContentView(dialogView);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		TextView title = (TextView) dialogView.findViewById(R.id.title);
		TextView content = (TextView) dialogView.findViewById(R.id.textView1);
		TextView handlerButton = (TextView) dialogView
				.findViewById(R.id.textView2);
		title.setText("提示");
		content.setVisibility(View.GONE);
		if (isCollection) {
			handlerButton.setText("收藏");
		} else {
			handlerButton.setText("删除收藏");
		}
		handlerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				onCollectionAction(isCollection, channelName);
			}
		});
		Window window = dialog.getWindow();
		LayoutParams lp = window.getAttributes();
		lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT; // 设置宽度
		dialog.show();
	}
}
