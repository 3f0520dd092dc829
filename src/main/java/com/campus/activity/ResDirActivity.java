/*
 * Shows a pull-to-refresh list of resource categories fetched through the application's network
 * interface, with a title bar holding back, search and refresh controls. onCreate sets the title,
 * registers a close receiver, builds the adapter over resList and then requests the list; the
 * refresh icon and a pull-down refresh both rerun the same request. A JSON response is parsed into
 * resList, skipping entries whose level is "1", and the adapter is notified. An empty response
 * shows an error toast and, when Constant.isDirectConnect is true, opens ResListActivity with
 * "from" set to 1 and closes this screen.
 */
package com.campus.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.adapter.DataAdapter;
import com.campus.adapter.ResListDataAdapter;
import com.campus.application.MyApplication;
import com.campus.broadcast.BroadInterFace;
import com.campus.broadcast.BroadProc;
import com.campus.broadcast.Constant;
import com.campus.conmon.HttpGetNetData;
import com.campus.conmon.ResDataStruction;
import com.campus.conmon.Utils;
import com.campus.wheel.widget.PullToRefreshView;
import com.mx.garrano.R;
import com.mx.garrano.utils.PreferencesUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResDirActivity extends BaseListActivity implements View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener{
	
	public static boolean showResList = true;
	private DataAdapter adapter;
	/**
	 * Shared with the DataAdapter built in initTitleBar; parsing changes this list in place and
	 * then notifies the adapter, so the list object must not be replaced.
	 */
	private ArrayList<ResDataStruction> resList = new ArrayList<ResDataStruction>();

	private String title = "";
	
	PullToRefreshView refreshView;
	
	private void loadResDirList(){
		try{
			MyApplication myApplication = (MyApplication) getApplication();
			myApplication.getNetInterFace().getResDirList(new HttpGetNetData.HttpGetInterFace() {
				
				@Override
				public void onStart() {
					// While a request runs, the refresh icon is hidden and its progress indicator
					// shown; onResult swaps them back after parsing.
					setRefreshViewState(View.GONE, View.VISIBLE);
				}
				
				@Override
				public void onResult(String result) {
					parseResDirList(result);
					
					setRefreshViewState(View.VISIBLE, View.GONE);
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Both arguments are View visibility constants; a lookup or visibility failure is swallowed so
	 * a layout without these views does not stop loading.
	 */
	private void setRefreshViewState(int refresh, int progress){
		try{
			findViewById(R.id.img_refreash).setVisibility(refresh);   
			findViewById(R.id.img_refreash_progress).setVisibility(progress);
		}catch(Exception e){}
	}
	
	/** 解析 资源栏目列表 */
	private void parseResDirList(String json){
		try{
			// An empty string counts as a failed request; a null result throws here and is
			// swallowed by the catch, so nothing changes.
			if(json.length() <= 0){
				Toast.makeText(this, DateUtil.getString(this, R.string.net_work_erro),   
						Toast.LENGTH_SHORT).show();
				
				if(Constant.isDirectConnect(this)){
					//启动广播资源列表页
					Intent intent = new Intent(this, ResListActivity.class);
					// ResListActivity reads "from" as its sourceType, and 1 makes it load through
					// BroadUtil instead of the network interface.
					intent.putExtra("from", 1);
					
					startActivity(intent);
					
					// Closing this screen leaves the resource list in its place on the back stack.
					finish();
				}
			}else{
				// Each successful load replaces the rows rather than appending to them.
				resList.clear();
				
				JSONArray array = new JSONArray(json);
				for(int i = 0;i < array.length();i++){
					JSONObject object = array.getJSONObject(i);
					
					// For example, from [{"level":"1"},{"level":"2"}] only the second entry
					// becomes a row.
					if("1".equals(Utils.isNull(object, "level"))) continue;
					
					ResDataStruction resData = new ResDataStruction();
					resData.resname = Utils.isNull(object, "name");
					resData.resid = Utils.isNull(object, "id");
					resData.content = Utils.isNull(object, "text");
					// The ResDataStruction fields are reused for category data: c3 is stored as
					// timelength and icon as resType.
					resData.timelength = Utils.isNull(object, "c3");
					resData.resType = Utils.isNull(object, "icon");
					
					resList.add(resData);
				}
				
				adapter.notifyDataSetChanged();
			}
		}catch(Exception e){}
	}
	
	private void initRefreshButton(){
		try{
			ImageView iv = (ImageView) findViewById(R.id.img_refreash);
			
			iv.setOnClickListener(this);
			
			iv.setVisibility(View.VISIBLE);
		}catch(Exception e){}
	}
	
	private void showTitle(String title){
    	findViewById(R.id.left_back_layout).setOnClickListener(this);
        
        TextView content_info = (TextView) findViewById(R.id.content_info);
        content_info.setText(title);
    }
	
	/**
	 * 初始化标题
	 */
	private void initTitleBar(){
		try{
			Button right_btn = (Button) findViewById(R.id.stop_pre_now);   
			
			// The title bar's right button becomes a search icon, 25 by 25 through dip2px and with
			// no text; onClick opens SearchActivity for it.
			right_btn.setBackgroundResource(R.drawable.btn_title_search);   
			right_btn.setText("");  
			
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) right_btn.getLayoutParams();
			params.width = PreferencesUtils.dip2px(this, 25);
			params.height = PreferencesUtils.dip2px(this, 25);    
			
			right_btn.setLayoutParams(params);
			
			right_btn.setVisibility(View.VISIBLE);
			
			right_btn.setOnClickListener(this);    
			
			initRefreshButton();    
			
			// onCreate sets the header listener on this view later, so if an earlier step here
			// throws, refreshView stays null and that call fails inside onCreate's catch.
			refreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
			
			// The adapter must exist before parseResDirList notifies it, which is why onCreate
			// calls this method before loadResDirList.
			adapter = new DataAdapter(ResDirActivity.this, resList); 
			setListAdapter(adapter);  
			
			getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
				
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						System.out.println(view.getLastVisiblePosition() + "===" + view.getCount());
						if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
						}
					}
				}
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {}
			});
		}catch(Exception e){}
	}
	
	private BroadProc closeReceiver;    
	
	/**
	 * Any broadcast with the ResListDataAdapter.RES_BROADCAST action finishes this activity; the
	 * receiver is kept in a field so onDestroy can unregister it.
	 */
	private void registerCloseReceiver(){
		try{
			closeReceiver = new BroadProc();   
			
			closeReceiver.setOnProc(new BroadInterFace() {  
				
				@Override
				public void proc(String action, Intent intent) {
					finish();   
				}
				
				@Override
				public void proc() {}
			});
			
			registerReceiver(closeReceiver, new IntentFilter(ResListDataAdapter.RES_BROADCAST));   
		}catch(Exception e){}
	}
	
	private void initLoadMore(){  
		try{
			findViewById(R.id.loadmore_txt).setOnClickListener(this);    
			
			registerCloseReceiver();    
		}catch(Exception e){}
	} 
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// The back button, the back layout and the title text all close the screen.
		case R.id.back_btn:    
		case R.id.left_back_layout:
		case R.id.content_info:   
			finish();
			
			break;
			
		case R.id.stop_pre_now: {
			
			Intent intent = new Intent(this, SearchActivity.class);
			
			startActivity(intent);  
			
			break;
		}
			
		case R.id.img_refreash:{
			loadResDirList();
			
			break;
		}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		
		try{
			setContentView(R.layout.campus_res_dir_activity);   
			
			// When the "title" extra is missing or empty, the broad_title string is shown instead.
			title = getIntent().getStringExtra("title");    
			
			if(title != null && title.length() > 0){
				showTitle(title);   
			}else{
				showTitle(DateUtil.getString(this, R.string.broad_title));    
			}
			
			// These steps must run in this order: initTitleBar creates the adapter and
			// refreshView, which loadResDirList and the listener setter below rely on.
			initLoadMore();   
			
			initTitleBar();    
			
			loadResDirList();
			
			refreshView.setOnHeaderRefreshListener(this);    
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		try{
			// closeReceiver is null if registration never ran; an unregister failure is caught so
			// super.onDestroy still runs.
			if(closeReceiver != null){
				unregisterReceiver(closeReceiver);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		super.onDestroy();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		loadResDirList();
	}
}
