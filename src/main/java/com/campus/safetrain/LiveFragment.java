/*
 * Fragment that lists the live channels of one plan, identified by yaCode and yaExeCode passed to
 * its constructor. reloadData has SafeTrainOperator.getLiveChannels fill the channels list in
 * place; channelListEvent then shows either the list or an empty view. Tapping a row opens
 * LivePlayerActivity with the whole list and the tapped position, and the create button opens
 * CreateLiveActivity with the same plan codes. clearData empties the list for a stopped plan and,
 * when asked to hide reload, blocks further reloads. statusEvent and removeChannelListener open
 * the player for a channel that is still live, or drop an ended one from the list after the user
 * confirms a dialog.
 */
package com.campus.safetrain;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.campus.empty.CommonEmptyUtil;
import com.campus.empty.EmptyClickListener;
import com.campus.publishlive.ui.DialogHelper;
import com.campus.safetrain.adapter.LiveAdapter;
import com.campus.safetrain.model.LiveChannel;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.R;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.view.Loading;
import com.mx.garrano.view.RTPullListView;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class LiveFragment extends Fragment implements View.OnClickListener {

	private View rootView;
	private RTPullListView refreshView;
	private ListView listView;
	private LiveAdapter adapter;
	private Loading loading;
	private CommonEmptyUtil emptyView;
	private ArrayList<LiveChannel> channels = new ArrayList<LiveChannel>();
	private String trainTitle = "";
	private String yaCode = "";
	private String yaExeCode = "";
	/**
	 * Stays -1 until a row is tapped; openPlayer and removeChannelListener both use it as the
	 * index into channels.
	 */
	private int selectedPosition = -1;
	private RTPullListView.RefreshListener refreshListener = new RTPullListView.RefreshListener() {

		@Override
		public void onRefresh(RTPullListView refreshView) {
			reloadData();
		}
	};
	private EmptyClickListener emptyClickListener = new EmptyClickListener() {

		@Override
		public void toRelated() {
		}

		@Override
		public void reload() {
			reloadData();
		}
	};
	/**
	 * Once true, reloadData returns at once, so neither pull-to-refresh nor the empty view's
	 * reload fetches anything.
	 */
	private boolean dataCleared = false;

	/**
	 * With this constructor the plan codes stay empty strings.
	 */
	public LiveFragment() {
	}

	public LiveFragment(String trainTitle, String yaCode, String yaExeCode) {
		this.trainTitle = trainTitle;
		this.yaCode = yaCode;
		this.yaExeCode = yaExeCode;
	}

	private void openCreateLive() {
		Intent i = new Intent(getActivity(), CreateLiveActivity.class);
		i.putExtra("title", "发布直播");
		i.putExtra("yaCode", yaCode);
		i.putExtra("yaExeCode", yaExeCode);
		startActivity(i);
	}

	private void openPlayer() {
		Intent i = new Intent(getActivity(), LivePlayerActivity.class);
		i.putExtra("position", selectedPosition);
		// The whole list is passed with the position, so the player receives every channel.
		i.putExtra("channels", channels);
		startActivity(i);
	}
	
	private AsyEvent channelListEvent = new AsyEvent() {
		@Override
		public void onFailure(Object obj) {
			if(loading != null) loading.close(null);
			refreshView.finishRefresh();
			Tools.toast(getActivity(), obj, "获取直播列表失败", 0);
			refreshView.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			emptyView.setShow(true);
			emptyView.setContent("暂未获取到相关数据", "", "", R.drawable.img_nolist);
		}

		@Override
		public void onStart() {
			if(loading != null && !loading.isShowing()){
				loading.showTitle("加载中");
			}
		}

		@Override
		public void onSuccess(Object obj) {
			if(loading != null) loading.close(null);
			refreshView.finishRefresh();
			adapter.notifyDataSetChanged();
			// An empty result hides both list views and shows the empty view instead of a blank
			// list.
			if(channels.size() == 0){
				refreshView.setVisibility(View.GONE);
				listView.setVisibility(View.GONE);
				emptyView.setShow(true);
				emptyView.setContent("暂无相关数据", "", "", R.drawable.img_nolist);
			} else {
				refreshView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.VISIBLE);
				emptyView.setShow(false);
			}
		}
	};
	
	public void clearData(boolean isShowReload){
		try {
			// clearData(true) hides the reload button and blocks reloads; clearData(false) keeps
			// reloading possible and shows the button.
			dataCleared = isShowReload;
			channels.clear();
			adapter.notifyDataSetChanged();
			refreshView.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			if (isShowReload) {
				emptyView.isShowReload(false);
			} else {
				emptyView.isShowReload(true);
			}
			emptyView.setShow(true);
			emptyView.setContent("预案已停止", "", "", R.drawable.img_nolist);
		} catch (Exception e) {
			e.printStackTrace();
		}
	};
	
	private AsyEvent statusEvent = new AsyEvent() {
		@Override
		public void onFailure(Object obj) {
			if(loading != null) loading.close(null);
			// A failed status query still opens the player for the selected channel.
			openPlayer();
		}

		@Override
		public void onStart() {
			if(loading != null && !loading.isShowing()){
				loading.showTitle("获取直播状态中...");
			}
		}

		@Override
		public void onSuccess(Object obj) {
			if(loading != null) loading.close(null);
			// The success payload is treated as a Boolean telling whether the channel is still
			// live.
			boolean living = (Boolean) obj;
			if (living) {
				openPlayer();
			} else {
				DialogHelper.getMessageDialog(getActivity(), "提示", "当前直播已结束。", "确定", removeChannelListener)
						.setCancelable(false).create().show();
			}
		}
	};
	private DialogInterface.OnClickListener removeChannelListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			try{
				// An index out of range, such as -1 before any tap, throws; the exception is
				// swallowed and the list is unchanged.
				channels.remove(selectedPosition);
				adapter.notifyDataSetChanged();
				// Removing the last channel switches to the empty view, just as an empty load
				// does.
				if(channels.size() == 0){
					refreshView.setVisibility(View.GONE);
					listView.setVisibility(View.GONE);
					emptyView.setShow(true);
					emptyView.setContent("暂无相关数据", "", "", R.drawable.img_nolist);
				}
			}catch (Exception e) {
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_live:
			openCreateLive();
			break;
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_trainlive, container, false);
		refreshView = (RTPullListView) rootView.findViewById(R.id.refresh_view);
		// This dialog uses a different style from the activities' loading dialogs.
		loading = new Loading(getActivity(), R.style.alertdialog_theme_outnoclose);
		listView = (ListView) rootView.findViewById(R.id.lv_live);
		adapter = new LiveAdapter(getActivity(), channels);
		listView.setAdapter(adapter);
		rootView.findViewById(R.id.rl_live).setOnClickListener(this);
		RelativeLayout layout = (RelativeLayout) rootView.findViewById(R.id.rl_root);
		emptyView = new CommonEmptyUtil(getActivity(), layout);
		emptyView.setEmptyClickListener(emptyClickListener);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				// Ignores taps beyond the last channel: with 3 channels, index 3 fails the check
				// because 2 < 3.
				if(channels == null || channels.size() == 0 || channels.size() - 1 < index) return;
				selectedPosition = index;
				openPlayer();
			}
		});
		refreshView.setRefreshListener(refreshListener);
		return rootView;
	}

	public void reloadData() {
		if(dataCleared) return;
		// getActivity is null while the fragment is detached, and then no request is made.
		if(getActivity() != null){
			new SafeTrainOperator(getActivity(), channelListEvent).getLiveChannels(channels, yaCode, yaExeCode);
		}
	}

	/**
	 * Uses rootView, so it may only be called after onCreateView.
	 */
	public void setBtnEnabled(boolean enabled) {
		if(enabled){
			rootView.findViewById(R.id.rl_live).setVisibility(View.VISIBLE);
		}else{
			rootView.findViewById(R.id.rl_live).setVisibility(View.GONE);
		}
	}
	@Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        //不可见
        if (!isVisibleToUser) {
        	if(refreshView != null){
        		refreshView.returnInitState();
        	}
        }
    }
}
