/*
 * Shows a paged list of resources for one category or search query, loaded either through the
 * application's network interface or through BroadUtil. The "from" extra sets sourceType (1
 * selects BroadUtil), RES_LIST_TYPE picks search (1) or category listing, and RES_CODE or
 * RES_SEARCH_CONTEN carries the category code or query. pageIndex is shared by all load paths:
 * load-more raises it, pull-down refresh resets it to 1, and every failure path steps it back.
 * Network responses are parsed from a "ResInfo" array keeping only "GB002" items, while BroadUtil
 * is handed resList and reports through loadCallback. A "com.reslist.close" broadcast finishes the
 * screen.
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

import com.campus.adapter.ResListDataAdapter;
import com.campus.application.MyApplication;
import com.campus.broadcast.BroadInterFace;
import com.campus.broadcast.BroadProc;
import com.campus.broadcast.BroadUtil;
import com.campus.conmon.HttpGetNetData;
import com.campus.conmon.ResDataStruction;
import com.campus.conmon.Utils;
import com.campus.wheel.widget.PullToRefreshView;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.R;
import com.mx.garrano.utils.PreferencesUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 资源列表
 */
public class ResListActivity extends BaseListActivity implements View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener{
	
	/**
	 * Intent extra keys under which callers put the category code, title, list type and search
	 * text.
	 */
	public static String RES_CODE = "res_code";
	public static String RES_TITLE = "res_title";
	public static String RES_LIST_TYPE = "res_list_type";
	public static String RES_SEARCH_CONTEN = "res_search_conten";   
	
	/**
	 * Static, so the code read in readIntentExtras stays readable from other classes after this
	 * screen closes, until another instance overwrites it.
	 */
	public static String reid = "";  
	
	private ResListDataAdapter adapter;   
	private ArrayList<ResDataStruction> resList = new ArrayList<ResDataStruction>();
	
	PullToRefreshView refreshView;   
	/**
	 * 1-based page number passed to getResList, searchRes and getDirectRes.
	 */
	private int pageIndex = 1;  
	
	/**
	 * 1 selects search and any other value selects category listing; readIntentExtras overwrites
	 * this default with 0 when the extra is absent.
	 */
	private int listType = 1;   
	
	/**
	 * Taken from the "from" extra: 0 uses the network interface and the RES_TITLE title, 1 uses
	 * BroadUtil and a fixed title; the adapter and SearchActivity also receive it.
	 */
	private int sourceType = 0;    
	
	private void readIntentExtras(){
		try{
			listType = getIntent().getIntExtra(RES_LIST_TYPE, 0);    
			
			reid = getIntent().getStringExtra(RES_CODE);
		}catch(Exception e){}
	}
	
	private void setLoadMoreVisibility(int visibility){
		findViewById(R.id.loadmore_layout).setVisibility(visibility);
	}
	
	private void setRefreshViewState(int refresh, int progress){
		try{
			findViewById(R.id.img_refreash).setVisibility(refresh);   
			findViewById(R.id.img_refreash_progress).setVisibility(progress);
		}catch(Exception e){}
	}
	
	/** 解析资源列表 */
	private void parseResList(String json){
		try{
			// An empty response is a failure, so the page is stepped back: if load-more raised
			// pageIndex to 3, it returns to 2 and the next tap requests page 3 again.
			if(json.length() <= 0){
				Toast.makeText(this, DateUtil.getString(this, R.string.net_work_erro),   
						Toast.LENGTH_SHORT).show();
				if(pageIndex > 1) pageIndex--;
			}else{
				// Only page 1 clears the rows, so a pull-down refresh replaces the list while
				// later pages append to it.
				if(pageIndex == 1){
					resList.clear();    
				}
				
				JSONObject jsonObj = new JSONObject(json);   
				
				// getJSONArray throws when "ResInfo" is absent, which reaches the catch below and
				// rolls the page back.
				JSONArray array = jsonObj.getJSONArray("ResInfo");   
				for(int i = 0;i < array.length();i++){  
					JSONObject object = array.getJSONObject(i);   
					
					ResDataStruction resData = new ResDataStruction();
					
					resData.resType = Utils.isNull(object, "rmsTypeCode");;  
					
					// Only items whose rmsTypeCode is exactly "GB002" are kept, so a page can add
					// fewer rows than the server returned.
					if(!"GB002".equals(resData.resType)) continue;   
					
					resData.resname = Utils.isNull(object, "rmsTitle");;
					resData.resid = Utils.isNull(object, "rmsCode");
					resData.content = Utils.isNull(object, "rmsDesc");
					resData.timelength = Utils.isNull(object, "rmsTimeLong");;     
					resData.respath = Utils.isNull(object, "rmsPath");     
					
					resList.add(resData);    
				}
				
				adapter.notifyDataSetChanged();   
			}
		}catch(Exception e){
			e.printStackTrace();
			if(pageIndex > 1) pageIndex--;
		}
	}
	
	/** 设置加载更多视图状态 */
	private void setLoadingState(boolean showLoading){
		try{
			// true hides the load-more text and shows the spinner; false reverses both.
			if(showLoading){
				findViewById(R.id.loadmore_txt).setVisibility(View.GONE);   
				
				findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);  
			}else{
				findViewById(R.id.loadmore_txt).setVisibility(View.VISIBLE);   
				
				findViewById(R.id.progressBar1).setVisibility(View.GONE);  
			}
		}catch(Exception e){}
	}
	
	/** 加载资源列表 */
	private void loadResList(){
    	try{
    		if(sourceType == 1){    
    			// Each request builds a new BroadUtil bound to loadCallback; results arrive
    			// through that callback rather than through parseResList.
    			BroadUtil broadUtil = new BroadUtil(this, loadCallback, 1);
    			
    			broadUtil.getDirectRes(resList, pageIndex, 10); 
    		}else{
    			MyApplication myApplication = (MyApplication) getApplication();
    			// The category code is read from the intent on every request, not from reid.
    			myApplication.getNetInterFace().getResList(pageIndex, getIntent().getStringExtra(RES_CODE), new HttpGetNetData.HttpGetInterFace() {
    				
    				@Override
    				public void onStart() {
    					setLoadingState(true); 
    					setRefreshViewState(View.GONE, View.VISIBLE);
    				}
    				
    				@Override
    				public void onResult(String result) {
    					parseResList(result);
    					
    					// The load-more bar is hidden after every result and shown again only when
    					// scrolling stops on the last row.
    					setLoadMoreVisibility(View.GONE); 
    					setLoadingState(false);
    					setRefreshViewState(View.VISIBLE, View.GONE);
    				}
    			});   
    		}
    	}catch(Exception e){}
    }
    
    /** 设置标题 */
    private void showTitle(String title){
    	findViewById(R.id.left_back_layout).setOnClickListener(this);
        
        TextView content_info = (TextView) findViewById(R.id.content_info);
        content_info.setText(title);
    }
    
    private void searchRes2(){  
		try{
			if(sourceType == 1){    
				BroadUtil broadUtil = new BroadUtil(this, loadCallback, 1);   
				
				// The direct search passes no pageIndex, while the network search below does.
				broadUtil.searchDirectRes(resList, getIntent().getStringExtra(RES_SEARCH_CONTEN));    
			}else{
				MyApplication myApplication = (MyApplication) getApplication();
				myApplication.getNetInterFace().searchRes(pageIndex, getIntent().getStringExtra(RES_SEARCH_CONTEN), new HttpGetNetData.HttpGetInterFace() {
	
					@Override
					public void onStart() {
						setLoadingState(true);    
						
						setRefreshViewState(View.GONE, View.VISIBLE);
					}
	
					@Override
					public void onResult(String result) {
						
						parseResList(result);
						
						setRefreshViewState(View.VISIBLE, View.GONE);
						
						setLoadMoreVisibility(View.GONE); 
						setLoadingState(false);
					}
				});
			}
		}catch(Exception e){}
	}
    
    /** 根据列表类型加载数据 */
    private void loadPage(){
    	try{
    		// Load-more and both refresh paths come through here, so listType decides whether they
    		// search or list.
    		if(listType == 1){
    			searchRes2();
    		}else{
    			loadResList();
    		}
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }
    
    /** 初始化刷新按钮 */
    private void initRefreshButton(){
    	try{
    		ImageView iv = (ImageView) findViewById(R.id.img_refreash);
    		
    		iv.setOnClickListener(this);
    		
    		iv.setVisibility(View.VISIBLE);
    	}catch(Exception e){}
    }
    
    private void initListView(){
    	try{
    		Button right_btn = (Button) findViewById(R.id.stop_pre_now);   
			
			right_btn.setBackgroundResource(R.drawable.btn_title_search);   
			right_btn.setText("");  
			
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) right_btn.getLayoutParams();
			params.width = PreferencesUtils.dip2px(this, 25);
			params.height = PreferencesUtils.dip2px(this, 25);    
			
			right_btn.setLayoutParams(params);
			
			right_btn.setVisibility(View.VISIBLE);
			
			right_btn.setOnClickListener(this);    
			
    		initRefreshButton();
    		
    		refreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
    		
    		adapter = new ResListDataAdapter(ResListActivity.this, resList);  
    		// sourceType is set in onCreate before this runs, so the adapter gets the value from
    		// the intent.
    		adapter.setType(sourceType);    
    		
    		setListAdapter(adapter);
    		
    		getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
    			
    			@Override
    			public void onScrollStateChanged(AbsListView view, int scrollState) {
    				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
    					System.out.println(view.getLastVisiblePosition() + "===" + view.getCount());
    					// For example, with 10 rows, stopping with position 9 visible shows the
    					// load-more bar.
    					if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
    						setLoadMoreVisibility(View.VISIBLE);   
    					}
    				}
    			}
    			
    			@Override
    			public void onScroll(AbsListView view, int firstVisibleItem,
    					int visibleItemCount, int totalItemCount) {
    				try{
    					// With 10 items, the bar hides once position 8 is the last visible one, so
    					// scrolling back up one row removes it.
    					if(view.getLastVisiblePosition() == totalItemCount - 2){    
    						setLoadMoreVisibility(View.GONE);    
    					}
    				}catch(Exception e){}
    			}
    		});
    	}catch(Exception e){}
    }
    
    private BroadProc closeReceiver;   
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
			
			registerReceiver(closeReceiver, new IntentFilter("com.reslist.close"));   
		}catch(Exception e){}
	}
	
	/**
	 * The null check skips unregistering when registration never ran; other errors are swallowed.
	 */
	private void unregisterCloseReceiver(){
		try{
			if(closeReceiver != null){
				unregisterReceiver(closeReceiver);
			}
		}catch(Exception e){}
	}
    
    /** 初始化加载更多View */
    private void initLoadMore(){
    	try{
    		findViewById(R.id.loadmore_txt).setOnClickListener(this);
    		
    		registerCloseReceiver();   
    	}catch(Exception e){}
    } 
    
    private void openSearch(){
    	try{
    		Intent intent = new Intent(this, SearchActivity.class);
    		
    		// SearchActivity receives the same source type this list was opened with.
    		intent.putExtra("from", sourceType);   
    		
    		startActivity(intent); 
    	}catch(Exception e){}
    }
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back_btn:      
		case R.id.left_back_layout:
		case R.id.content_info:   
			// Playback in the adapter is stopped when leaving through the back controls; onDestroy
			// stops it as well.
			finish();
			
			adapter.stopPlay();    
			
			break;
			
		case R.id.loadmore_txt:{ 
			// Incremented before the request and stepped back if it fails; a pull-down refresh
			// resets it to 1.
			pageIndex++;    
			
			loadPage();    
			
			break;
		}
			
		case R.id.stop_pre_now: {    
			openSearch();    
			
			break;
		}
			
			
		// The refresh icon reloads the current pageIndex without resetting it, unlike a pull-down
		// refresh.
		case R.id.img_refreash:{
			loadPage();
			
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
			
			// Read first because showTitle and initListView both depend on it.
			sourceType = getIntent().getIntExtra("from", 0);    
			
			try{
				if(sourceType == 0){  
					showTitle(getIntent().getStringExtra(RES_TITLE));    
				}else{    
					showTitle("广播资源");    
				}
			}catch(Exception e){}
			
			// Must run before loadPage, since listType chooses search or category listing.
			readIntentExtras();
			
			initLoadMore();  
			
			// Creates the adapter and refreshView that the load callbacks and the listener setter
			// below use.
			initListView();    
			
			loadPage();   
			
			refreshView.setOnHeaderRefreshListener(this);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		adapter.stopPlay();   
		
		unregisterCloseReceiver();   
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) { 
		// Resetting to 1 makes parseResList clear the old rows before adding new ones.
		pageIndex = 1;    
		
		loadPage();  
	}
	
	/**
	 * Callback for BroadUtil requests, driving the same loading indicators as the network
	 * callbacks.
	 */
	private AsyEvent loadCallback = new AsyEvent() {
		
		public void onSuccess(Object tag) {
			setRefreshViewState(View.VISIBLE, View.GONE);
			
			setLoadMoreVisibility(View.GONE); 
			setLoadingState(false);
			
			adapter.notifyDataSetChanged();   
		}
		
		public void onStart() {
			setLoadingState(true);    
			
			setRefreshViewState(View.GONE, View.VISIBLE);
		}
		
		public void onFailure(Object tag) {
			// A failure steps the page back as parseResList does; a non-empty String tag is shown
			// as the message, and a tag of another type throws in the cast and is caught, so no
			// toast appears.
			if(pageIndex > 1) pageIndex--;
			setRefreshViewState(View.VISIBLE, View.GONE);
			
			setLoadMoreVisibility(View.GONE); 
			setLoadingState(false);
			
			try{
				String content = ((String)tag);
				
				if(content != null && content.length() > 0){
					Toast.makeText(ResListActivity.this, content, Toast.LENGTH_SHORT).show();   
				}else{
					Toast.makeText(ResListActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
				}
			}catch(Exception e){}
		}
	};
}
