/*
 * Shows a paged list of hazard reports for the search type, risk id, special flag and tab index in
 * the launching intent, fetching ten per page through RisksList with this activity as the
 * callback. Results pass through addDanger into the shared dangers list, and onSuccess shows a
 * load-more footer only when a full page of ten arrives. An ISubmitEvent, an ISubmitSelEvent on
 * the EventBus, or an update broadcast naming this tab resets the list to page 1 and fetches
 * again. When the list is empty, the text shown depends on the special flag and the tab index.
 * Video download notices from the bus open and close a loading dialog.
 */
package com.campus.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.campus.adapter.DangerListAdapter;
import com.campus.view.ProgressWindow;
import com.mx.garrano.Interceptor.AsyEevent;
import com.mx.garrano.Interceptor.FriendCircleNotice;
import com.mx.garrano.Interceptor.ISubmitEvent;
import com.mx.garrano.Interceptor.ISubmitSelEvent;
import com.mx.garrano.R;
import com.mx.garrano.asynctask.RisksList;
import com.mx.garrano.model.Danger;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.view.Loading;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class DangerListActivity extends BaseActivity  implements AsyEevent{

	private List<Danger> dangers = new ArrayList<Danger>();
	/**
	 * One-based page number sent as pageIndex.
	 */
	private int page = 1;
	/**
	 * From the "type" extra; sent as searchtype.
	 */
	private int type;
	/**
	 * Empty until an ISubmitSelEvent supplies a school code.
	 */
	private String schoolCode = "";
	private String riskId = "";
	private ListView listView;
	private DangerListAdapter adapter;

	private ProgressWindow progressWindow;
	private MyListener listener = null;
	private RelativeLayout emptyLayout;

	
	private LayoutInflater inflater;
	private  View footerView;
	/**
	 * Makes the pre-draw listener pass the width to the adapter only once.
	 */
	private  boolean widthMeasured = false;
	private Button loadMoreBtn ;
	private  int measuredWidth;
	private TextView emptyTitleText;
	private TextView emptyHintText;

	
	private boolean autoLoad = true;
	/**
	 * special and tabIndex choose the empty-view wording; tabIndex is also matched against the
	 * broadcast's "tab" extra.
	 */
	private boolean special = false;
	private int tabIndex = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_danger_list);
		//注册事件
		EventBus.getDefault().register(this);
		type = getIntent().getIntExtra("type", 0);
		riskId = getIntent().getStringExtra("riskid");
		special = getIntent().getBooleanExtra("special",false);
		tabIndex = getIntent().getIntExtra("index",0);
		inflater = getLayoutInflater();
		listView = (ListView) findViewById(R.id.listView);
		
		//初始化footerView
		footerView = inflater.inflate(R.layout.loadmore_resource, null);
		// The hidden footer is also pulled up by a negative top padding of 50dp so it takes no
		// space; onSuccess sets the padding back to 0 when it shows the footer.
		footerView.setVisibility(View.GONE);

		footerPadding = PreferencesUtils.dip2px(this, 50);
		footerView.setPadding(0, -footerPadding, 0, 0);
		listView.addFooterView(footerView);
		loadMoreBtn = (Button)footerView.findViewById(R.id.loadMoreButton);
		loadMoreBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//加载下一页
				page = dangers.size()/10;
				page++;
				requestRemote();
			}
		});
		
		adapter = new DangerListAdapter(this, dangers);
        listView.setAdapter(adapter);
        listView.setFadingEdgeLength(0);
        // Reads the list width on the first pre-draw, once layout is measured; returning true lets
        // drawing continue.
        listView.getViewTreeObserver().addOnPreDrawListener( new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				if(!widthMeasured){
					measuredWidth = listView.getMeasuredWidth();
					adapter.setListViewWidth(measuredWidth);
					widthMeasured = true;
				}
				return true;
			}
		});
		
		emptyLayout = (RelativeLayout)findViewById(R.id.layout_nomessage);
		emptyTitleText =  (TextView)findViewById(R.id.tv_nomessage_des);
		emptyHintText = (TextView)findViewById(R.id.tv_nomessage);
		
		progressWindow = new ProgressWindow(this);

		listener = new MyListener();
		// The same receiver is unregistered in onDestroy.
		registerReceiver(listener, new IntentFilter("com.campus.activity.update"));

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//反注册事件
		EventBus.getDefault().unregister(this);
		unregisterReceiver(listener);
	}
	
	private Loading loadingDialog;
	/**
	 * downStart creates the dialog once and reuses it; each other status closes it, with a message
	 * for the failure cases.
	 */
	public void onEventMainThread(FriendCircleNotice event){
		if(FriendCircleNotice.eFriendCircleStatus.downStart.equals(event.getmType())){
			if(loadingDialog == null ){
				loadingDialog = new Loading(this,R.style.dialog);
				loadingDialog.setCanceledOnTouchOutside(true);
			}
			loadingDialog.showTitle("视频下载中……");
		}else if(FriendCircleNotice.eFriendCircleStatus.downSuccess.equals(event.getmType())){
			loadingDialog.close(null);
		}else if(FriendCircleNotice.eFriendCircleStatus.downFailure.equals(event.getmType())){
			loadingDialog.close("视频下载失败,将在线播放");
		}else if(FriendCircleNotice.eFriendCircleStatus.downFailureWithNoNet.equals(event.getmType())){
			loadingDialog.close("网络不可用,请检查您的网络设置");
		}
	}
	
	public void onEventMainThread(ISubmitEvent event) {
		reloadList();
	}
	/**
	 * Clears the list at once, then requests page 1 after 500 ms on a main-thread Handler.
	 */
	private void reloadList(){
		page = 1;
		dangers.clear();
		adapter.notifyDataSetChanged();
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				requestRemote();
			}
		}, 500);
	}

   //接收事件
	public void onEventMainThread(ISubmitSelEvent event) {
		// A selection event replaces the school and risk filters and requests page 1 immediately,
		// without delay.
		dangers.clear();
		adapter.notifyDataSetChanged();
		schoolCode =  event.getShoolCode();
		riskId =  event.getRiskSid();
		page = 1;
		requestRemote();
	}

	/**
	 * Linear scan on code: a danger whose code is already present is dropped, and the first copy
	 * is kept.
	 */
	public void addDanger(Danger danger) {
		for (int i = 0; i < dangers.size(); i++) {
			if (dangers.get(i).code.equals(danger.code)) {
				return;
			}
		}
		dangers.add(danger);
	}
	
	/**
	 * Failure only dismisses the progress window; the list, footer and empty view stay unchanged.
	 */
	@Override
	public void onFailure(String resule, String code) {
		if (progressWindow != null && progressWindow.isShowing()) {
			progressWindow.setTitle(getResources()
					.getString(R.string.faile));
			progressWindow.dismiss();
		}
	}

	@Override
	public void onSuccess(List<Object> response) {
		for (int i = 0; i < response.size(); i++) {
			addDanger((Danger) response.get(i));
		}
		if (progressWindow != null && progressWindow.isShowing()) {
			progressWindow.setTitle(getResources().getString(
					R.string.successful));
			progressWindow.dismiss();
		}
		// Exactly 10 results are taken to mean more may follow. With 7 results, the footer is
		// hidden and collapsed again.
		if(response.size() == 10){
			footerView.setVisibility(View.VISIBLE);
			footerView.setPadding(0, 0, 0, 0);
			listView.setFooterDividersEnabled(true);
		}else{
			footerView.setVisibility(View.GONE);
			footerView.setPadding(0, -footerPadding, 0, 0);
		}
		adapter.notifyDataSetChanged();
		updateEmptyView();
	}

	@Override
	public void start() {
		// Skips showing while finishing or when the window is already visible.
		if (!isFinishing() && progressWindow != null
				&& !progressWindow.isShowing()) {
			progressWindow.showAtLocation((View) findViewById(R.id.root),
					Gravity.TOP, 0, 0);
			progressWindow.setTitle(getResources().getString(
					R.string.getting));
		}
	}

	public void requestRemote() {
		RisksList.DangerItme itme = new RisksList.DangerItme();
		// This fixed page size must match the divide by 10 in the load-more handler and the size
		// check in onSuccess.
		itme.count = "10";
		itme.pageIndex = page + "";
		itme.searchtype = type + "";
		itme.schoolcode = schoolCode;
		itme.risksid = riskId;
		new RisksList(this).aysExcue(itme, this);
	}

	
	/**
	 * Set in onCreate to 50dp in pixels before any footer padding is applied.
	 */
	private int footerPadding = 0;
	private void updateEmptyView(){
		// Example: special with tabIndex 3 falls through to the last branch of the special
		// wording.
		if(dangers == null || dangers.size() == 0){
			listView.setVisibility(View.GONE);
			if(special){
				if(tabIndex == 0){
					emptyTitleText.setText("大家没有上报任何隐患信息呢！");
					emptyHintText.setText("安全意识无上限，一起努力去发现吧！");
				}else if(tabIndex == 1){
					emptyTitleText.setText("暂时没有待处理的隐患信息！");
					emptyHintText.setText("");
				}else if(tabIndex == 2){
					emptyTitleText.setText("暂时没有已处理的隐患信息！");
					emptyHintText.setText("");
				}else{
					emptyTitleText.setText("您还没有需要处理的隐患信息！");
					emptyHintText.setText("");
				}
			} else {
				if(tabIndex == 0){
					emptyTitleText.setText("大家没有上报任何隐患信息呢！");
					emptyHintText.setText("安全意识无上限，一起努力去发现吧！");
				}else{
					emptyTitleText.setText("您还没有上报任何隐患信息呢！");
					emptyHintText.setText("是没有发现，还是视而不见？");
				}
			}
			emptyLayout.setVisibility(View.VISIBLE);
		}else{
			listView.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
		}
	}
	
	protected class MyListener extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.campus.activity.update".equals(intent.getAction())) {
				// stopback runs for every update broadcast, whatever tab it names.
				if (adapter!=null)
					adapter.stopback();
				
				// Only the tab named in the broadcast reloads; it also hides the footer and its
				// divider before the delayed fetch.
				if(intent.getIntExtra("tab", 0)==tabIndex){
					page = 1;
					dangers.clear();
					adapter.notifyDataSetChanged();
					footerView.setVisibility(View.GONE);
					listView.setFooterDividersEnabled(false);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							requestRemote();
						}
					}, 500);
				}
			}
		}
	}

}
