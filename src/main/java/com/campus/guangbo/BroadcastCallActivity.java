/*
 * Shows the list of upcoming broadcast tasks and the device link state. At start, if the stored
 * UDP link state is true, tasks are parsed from a task string stored in preferences; otherwise
 * they are requested through BroadUtil, whose result goes to a SoonTaskEvent. After that, the
 * "device.udp.info.action" broadcast and IBroadTaskEvent events from EventBus refill the same
 * tasks list and refresh the view. The receiver and the EventBus registration are made in onCreate
 * and removed in onDestroy.
 */
package com.campus.guangbo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.campus.activity.BaseActivity;
import com.campus.conmon.TaskItem;
import com.campus.guangbo.adapter.CallTaskAdapter;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.Interceptor.IBroadTaskEvent;
import com.mx.garrano.R;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.view.ListViewInScrollView;
import com.mx.garrano.view.Loading;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 广播喊话 即时任务页面
 *
 */
public class BroadcastCallActivity extends BaseActivity implements View.OnClickListener{
	private CallBottomView bottomView;
	private UdpStateReceiver udpReceiver;
	private ListViewInScrollView soonTaskList;
	private CallTaskAdapter taskAdapter;
	private TextView noTaskText;
	private Drawable noTaskIcon;
	Loading loading;
	boolean linkState=false;
	/**
	 * Set just before a network request, so that further calls to requestSoonTask do not start a
	 * second request while it is true.
	 */
	boolean requesting=false;
	/**
	 * Cleared at the end of initViews, and set again on back press and in onDestroy.
	 */
	boolean isActive = true;
	/**
	 * Shared by the adapter, the preference parse, the broadcast receiver and the event handler;
	 * each of them refills this same list.
	 */
	private ArrayList<TaskItem> tasks = new ArrayList<TaskItem>();
	/**
	 * Receives the result of the soon-task request started in requestSoonTask.
	 */
	private AsyEvent taskEvent = new SoonTaskEvent(this);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_broadcast_call);
		initTitleBar();
		bottomView = (CallBottomView)findViewById(R.id.callbottom);
		loading=new Loading(this, R.style.alertdialog_theme);
		initViews();
		// A true link state means the stored task string is used instead of a network request.
		linkState = PreferencesUtils.getSharePreBoolean(this, "device_udp_link_state");
		bottomView.setLinkStatus(linkState);
		if(linkState){
			String taskString = PreferencesUtils.getSharePreStr(this, "deviceUDPCurrTasks");
			BroadUtil br = new BroadUtil(BroadcastCallActivity.this);
			br.parseSoonTask(null, tasks, taskString);
			refreshTaskList();
		}else{
			requestSoonTask();
		}
		// The receiver is registered after initViews, because its callback updates the list views.
		IntentFilter filter = new IntentFilter();
		filter.addAction("device.udp.info.action");
		udpReceiver = new UdpStateReceiver();
		registerReceiver(udpReceiver, filter);
		EventBus.getDefault().register(this);
	}
	private void initViews(){
		soonTaskList = (ListViewInScrollView)findViewById(R.id.lv_soontask);
		taskAdapter = new CallTaskAdapter(BroadcastCallActivity.this,tasks);
		soonTaskList.setAdapter(taskAdapter);
		noTaskText = (TextView)findViewById(R.id.tv_notask);
		noTaskIcon = getResources().getDrawable(R.drawable.broad_no_task);
		noTaskIcon.setBounds(0, 0, 90, 110);
		noTaskText.setCompoundDrawables(null, noTaskIcon, null, null);
		isActive = false;
	}
	final void requestSoonTask(){
		if(!requesting){
			requesting = true;
			new BroadUtil(BroadcastCallActivity.this,taskEvent,0).getSoonTask(tasks);
		}
	}
	final void refreshTaskList(){
		// Both a null list and an empty list show the "no task" view.
		if(null==tasks || tasks.size()==0){
			showEmptyView();
		}else{
			noTaskText.setVisibility(View.GONE);
			soonTaskList.setVisibility(View.VISIBLE);
			taskAdapter.setData(tasks);
			taskAdapter.notifyDataSetChanged();
		}
	}
	final void showEmptyView(){
		soonTaskList.setVisibility(View.GONE);
		noTaskText.setVisibility(View.VISIBLE);
	}
	private void initTitleBar(){
		findViewById(R.id.left_back_layout).setOnClickListener(this);
		TextView title = (TextView)findViewById(R.id.content_info);
		title.setText("广播喊话");
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back_btn:
		case R.id.left_back_layout:
			isActive = true;
			finish();
			break;
		default:
			break;
		}
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(udpReceiver);
		isActive = true;
		EventBus.getDefault().unregister(this);
	}
	/**
	 * Receives message 0 when a broadcast reports that the link has dropped.
	 */
	Handler handler= new UiHandler(this);
	class UdpStateReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// When the link is up, tasks are parsed from the broadcast's "deviceUDPCurrTasks"
			// extra. When it is down, message 0 is sent to the handler instead.
			if("device.udp.info.action".equals(intent.getAction())){
				linkState = intent.getBooleanExtra("device_udp_link_state", false);
				bottomView.setLinkStatus(linkState);
				if(linkState){
					String currTasksStr = intent.getStringExtra("deviceUDPCurrTasks");
					BroadUtil br = new BroadUtil(BroadcastCallActivity.this);
					br.parseSoonTask(null, tasks, currTasksStr);
					refreshTaskList();
				}else{
					handler.sendEmptyMessage(0);
				}
			}
		}
	}
	//收到任务更新事件时刷新即将播报的任务列表
		public void onEventMainThread(IBroadTaskEvent event) {
			// EventBus calls this on the main thread. Only updatesoontaskfrommsg events are
			// handled: their JSON text is parsed into tasks, then dealData processes the list. Any
			// parse failure skips the refresh.
			if (event.getStatus() == IBroadTaskEvent.Status.updatesoontaskfrommsg) {
				final String date = event.getDate();
				JSONObject jsonData;
				try {
					jsonData = new JSONObject(date);
					new BroadUtil(BroadcastCallActivity.this).parseRealData(null, tasks, jsonData);
					BroadUtil br = new BroadUtil(BroadcastCallActivity.this);
					br.dealData(tasks);
					refreshTaskList();
				} catch (Exception e) {
				}
			}
		}
	
}
