/*
 * An activity that shows a paged list of warning history records with pull-to-refresh, load-more
 * and a filter screen. Every page request goes through an EarlyWarnOperator whose historyCallback
 * merges results into historyList, the same list the adapter displays. Filter options are fetched
 * once at startup through argCallback, and argState records whether they are pending, loaded or
 * failed. The handler opens the filter screen if the user tapped it while options were pending.
 * Filter results come back in onActivityResult under request code 100 and restart paging at page
 * 1, and EventBus events replace single records in place.
 */
package com.mx.garrano.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.Interceptor.IEarlyWarnEvent;
import com.mx.garrano.R;
import com.mx.garrano.adapter.EarlyWarnHistoryAdapter;
import com.mx.garrano.asynctask.EarlyWarnOperator;
import com.mx.garrano.model.EarlyWarnArgModel;
import com.mx.garrano.model.EarlyWarnHistoryInfo;
import com.mx.garrano.utils.StringUtils;
import com.mx.garrano.view.Loading;
import com.mx.garrano.view.RTPullListView;
import com.mx.garrano.view.xlistview.XListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

public class EarlyWarnHistoryListActivity extends Activity implements View.OnClickListener {
	private XListView               listView;
	private RTPullListView          refreshView;
	private EarlyWarnHistoryAdapter adapter;
	private ImageView               filterButton;
	/**
	 * Sent as the area filter; it starts from the launching intent and is overwritten by the area
	 * chosen on the filter screen.
	 */
	private String                  cameraId;
	private ArrayList<EarlyWarnHistoryInfo>           historyList;
	private TextView                titleView;
	private EarlyWarnArgModel       argModel;
	private Loading                 loadingDialog;
	/**
	 * An empty code means no filter, matching the code of the prepended all entries.
	 */
	private String                  alarmTypeCode  = "";
	private String                  handleStatusCode  = "";
	private String                  selectedDate   = "";
	/**
	 * These positions index the argModel lists, where index 0 is the all entry inserted by
	 * argCallback.
	 */
	private int                     areaPos        = 0;
	private int                     typePos        = 0;
	private int                     statusPos        = 0;
	/**
	 * lastPage holds the page before the latest request so a failed load-more can roll currentPage
	 * back.
	 */
	private int                     lastPage       = 1;
	private int                     currentPage    = 1;
	private int                     pageSize       = 20;
	private int                     argState       = 0;                                      // 0：未获取； 1:获取成功  -1：获取失败

	/**
	 * Tells a pull-to-refresh apart from a load-more, so finishRefresh is only called for a
	 * refresh.
	 */
	private boolean                 isRefreshing   = false;

	private RTPullListView.RefreshListener refreshListener= new RTPullListView.RefreshListener(){
            @Override
            public void onRefresh(RTPullListView view) {
                // A refresh always asks for page 1, keeping the old page in lastPage for the
                // failure path.
                isRefreshing = true;
                lastPage        = currentPage;
                currentPage     = 1;
                
                EarlyWarnOperator operator   = new EarlyWarnOperator(EarlyWarnHistoryListActivity.this, historyCallback);
                operator.getAlarmHistoryInfos(currentPage, pageSize, cameraId, alarmTypeCode, handleStatusCode, selectedDate);
            }
	    
	};
	
	private AsyEvent                historyCallback= new AsyEvent(){
        @Override
        public void onStart() {
            if(isRefreshing){}
        }

        @Override
        public void onSuccess(Object obj) {
            // Stops the load-more footer in both outcomes, whichever request started it.
            listView.stopLoadMore();

            // The response map is read as a string totalNum and a list dataList.
            HashMap<String, Object> hm       = (HashMap<String, Object>)obj;
            String                  totalNum = (String)hm.get("totalNum");
            ArrayList<EarlyWarnHistoryInfo>    dataList = (ArrayList<EarlyWarnHistoryInfo>)hm.get("dataList");

            // Page 1 replaces the list rather than appending, which covers refresh, filter changes
            // and the first load.
            if (currentPage == 1) {
                lastPage = currentPage;
                historyList.clear();
            }
            
            if (dataList.size() > 0) {
                historyList.addAll(dataList);
            }
            adapter.notifyDataSetChanged();
            
            // For example, with totalNum 45 and pageSize 20, page 2 returning 20 rows gives 20 +
            // 20 = 40 < 45, so load-more stays on. Page 3 returning 5 rows gives 45, which is not
            // greater, so it turns off. A totalNum of 0 always turns it off.
            int _totalNum = StringUtils.convert2Int(totalNum, 0);
            int _count    = (currentPage - 1) * pageSize;
            if (_totalNum > (_count + dataList.size())) {
                listView.setPullLoadEnable(true);
            } else {
                listView.setPullLoadEnable(false);
            }
            if (historyList.size() == 0) {
                Toast.makeText(EarlyWarnHistoryListActivity.this, "无相关数据", Toast.LENGTH_SHORT).show();
            }
            if (isRefreshing) {
                refreshView.finishRefresh();
            }
        }

        @Override
        public void onFailure(Object obj) {
            listView.stopLoadMore();

            // With less than one page loaded, more loading is disabled. Otherwise currentPage
            // returns to lastPage, so a failed load from page 2 to 3 resets to 2 and the next
            // load-more asks for 3 again.
            if (historyList.size() < pageSize) {
                listView.setPullLoadEnable(false);
            } else {
                listView.setPullLoadEnable(true);
                currentPage = lastPage;
            }
            
            Toast.makeText(EarlyWarnHistoryListActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
            if (isRefreshing) {
                refreshView.finishRefresh();
            }
        }
	    
	};
	
	private AsyEvent argCallback = new AsyEvent() {

        @Override
        public void onStart() {
            // Marks options as pending so a filter tap shows the loading dialog instead of opening
            // the screen.
            argState = 0;
        }

        @Override
        public void onSuccess(Object obj) {
            // Each of the three lists gets a selected all entry with an empty code at index 0, and
            // its position resets to 0, so position 0 always means no filter for that field.
            argModel    = (EarlyWarnArgModel)obj;
            EarlyWarnArgModel.FilterArgument argument = new EarlyWarnArgModel.FilterArgument();
            argument.setmName("全部");
            argument.setCode("");
            argument.setSelected(true);
            argModel.getHandleStatusList().add(0, argument);
            statusPos = 0;
            
            argument = new EarlyWarnArgModel.FilterArgument();
            argument.setmName("全部");
            argument.setCode("");
            argument.setSelected(true);
            argModel.getAreaList().add(0, argument);
            areaPos = 0;
            
            argument = new EarlyWarnArgModel.FilterArgument();
            argument.setmName("全部");
            argument.setCode("");
            argument.setSelected(true);
            argModel.getAlarmTypeList().add(0, argument);
            typePos = 0;
            // argState is set before the message, so a later tap opens the screen directly.
            argState = 1;
            handler.sendEmptyMessage(1);
        }

        @Override
        public void onFailure(Object obj) {
            // State -1 makes the next filter tap retry the request.
            argState = -1;
            handler.sendEmptyMessage(-1);
        }

	};
	
	Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages act only while the loading dialog is showing, meaning the user tapped
            // filter and is waiting. Otherwise the result just waits for the next tap.
            switch (msg.what) {
            case 1:
                if (loadingDialog!= null && loadingDialog.isShowing()) {
                    filterButton.setClickable(true);
                    loadingDialog.close(null);
                    Intent intent   = new Intent(EarlyWarnHistoryListActivity.this, EarlyWarnFilterActivity.class);
                    // Only the model is passed here because the positions were just reset to 0 by
                    // the success callback.
                    intent.putExtra("mArgModel", argModel);
                    startActivityForResult(intent, 100);
                }
                break;
                
            case -1:
                if (loadingDialog!= null && loadingDialog.isShowing()) {
                    filterButton.setClickable(true);
                    loadingDialog.close("筛选条件获取失败，请重试！");
                }
                break;
            }
        }
        
	};
	
	/**
	 * Wires the views and shares historyList with the adapter. It then fires the first page
	 * request and the filter options request together, so both callbacks rely on the list and
	 * adapter already existing.
	 */
	private void initViews() {
		refreshView     = (RTPullListView) findViewById(R.id.refresh_view);
		refreshView.setRefreshListener(refreshListener);
		listView        = (XListView)findViewById(R.id.friends_list);
		
		filterButton    = (ImageView)findViewById(R.id.image_firt);
		filterButton.setVisibility(View.VISIBLE);
		filterButton.setBackgroundResource(R.drawable.btn_filter);
		filterButton.setOnClickListener(this);
		
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				
			}

            @Override
            public void onLoadMore() {
            	// Load-more saves the current page and advances one. The request reuses the
            	// current filter fields.
            	isRefreshing = false;
            	lastPage        = currentPage;
            	currentPage++;
            	
            	EarlyWarnOperator operator   = new EarlyWarnOperator(EarlyWarnHistoryListActivity.this, historyCallback);
                operator.getAlarmHistoryInfos(currentPage, pageSize, cameraId, alarmTypeCode, handleStatusCode, selectedDate);
            }
        });
		
		findViewById(R.id.back_btn).setOnClickListener(this);
		titleView           = (TextView)findViewById(R.id.title_textview);
		titleView.setText("历史列表");
		titleView.setOnClickListener(this);
		historyList         = new ArrayList<EarlyWarnHistoryInfo>();
		adapter             = new EarlyWarnHistoryAdapter(this);
		listView.setAdapter(adapter);
		adapter.setmDataList(historyList);
		
        EarlyWarnOperator operator   = new EarlyWarnOperator(this, historyCallback);
        operator.getAlarmHistoryInfos(currentPage, pageSize, cameraId, alarmTypeCode, handleStatusCode, selectedDate);
        operator   = new EarlyWarnOperator(this, argCallback);
        operator.getAlarmArgInfo();
	}
	
    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 100 from the filter screen applies new filters; any other result leaves
        // state unchanged.
        if (requestCode == 100 && resultCode == 100) {
            Bundle  bundle  = data.getBundleExtra("filterData");
            String date     = bundle.getString("date", "");
            // The date label 全部 means no date filter and is sent as an empty string.
            selectedDate    = "全部".equals(date) ? "" : date;
            
            int         position    = bundle.getInt("statusPos", 0);
            // The previously selected entry is cleared and the new one selected so the model
            // carries the selection into the next filter screen. For example, moving from 0 to 2
            // unselects entry 0, selects entry 2 and takes entry 2's code.
            argModel.getHandleStatusList().get(statusPos).setSelected(false);
            argModel.getHandleStatusList().get(position).setSelected(true);    
            handleStatusCode = argModel.getHandleStatusList().get(position).getCode();
            statusPos     = position;
            
            position    = bundle.getInt("areaPos", 0);
            argModel.getAreaList().get(areaPos).setSelected(false);
            argModel.getAreaList().get(position).setSelected(true);    
            // Choosing the all area gives an empty code, which also drops the camera id passed in
            // the intent.
            cameraId    = argModel.getAreaList().get(position).getCode();
            areaPos     = position;
            
            position    = bundle.getInt("typePos", 0);
            argModel.getAlarmTypeList().get(typePos).setSelected(false);
            argModel.getAlarmTypeList().get(position).setSelected(true);    
            alarmTypeCode   = argModel.getAlarmTypeList().get(position).getCode();
            typePos     = position;
            
            // Clearing first keeps stale rows from the old filter off screen. Load-more is
            // re-enabled until the page 1 response says otherwise.
            historyList.clear();
            adapter.notifyDataSetChanged();
            listView.setPullLoadEnable(true);
            lastPage        = currentPage;
            currentPage     = 1;
            
            EarlyWarnOperator operator   = new EarlyWarnOperator(this, historyCallback);
            operator.getAlarmHistoryInfos(currentPage, pageSize, cameraId, alarmTypeCode, handleStatusCode, selectedDate);
        }
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_friendcircle);
		cameraId    = getIntent().getStringExtra("cameraId");
		// A null extra becomes empty so requests always carry a string.
		if (cameraId == null) {
		    cameraId    = "";
		}
		// Registration here is paired with unregister in onDestroy so events stop reaching a
		// destroyed activity.
		EventBus.getDefault().register(this);
		initViews();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	@Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.image_firt:
            // While options are pending, the button is disabled and a dialog shown. The handler
            // opens the screen or reports failure when argCallback finishes.
            if (argState == 0) {
                filterButton.setClickable(false);
                if (loadingDialog == null) {
                    loadingDialog   = new Loading(this, R.style.alertdialog_theme);
                }
                loadingDialog.showTitle("正在获取筛选条件……");
            } else if (argState == 1) {
                // The current selection is passed so the filter screen can show it.
                Intent intent   = new Intent(this, EarlyWarnFilterActivity.class);
                intent.putExtra("mArgModel", argModel);
                intent.putExtra("selectedDate", selectedDate);
                intent.putExtra("statusPos", statusPos);
                intent.putExtra("areaPos", areaPos);
                intent.putExtra("typePos", typePos);
                startActivityForResult(intent, 100);
            } else {
                // After a failed fetch, the options request is sent again behind the same dialog.
                filterButton.setClickable(false);
                if (loadingDialog == null) {
                    loadingDialog   = new Loading(this, R.style.alertdialog_theme);
                }
                loadingDialog.showTitle("正在获取筛选条件……");
                EarlyWarnOperator operator   = new EarlyWarnOperator(this, argCallback);
                operator.getAlarmArgInfo();
            }
            break;
            
        case R.id.back_btn:
        case R.id.title_textview:
            historyList.clear();
            finish();
            break;
        }
    }
	
    //下面会接受发送过来的事件
    public void onEventMainThread(IEarlyWarnEvent event) {
        // The event position indexes historyList. Negative positions are ignored, and a position
        // at or past the list size makes ArrayList.set throw IndexOutOfBoundsException.
        if (event.getPosition() >= 0) { 
            historyList.set(event.getPosition(), event.getInfo());
            adapter.notifyDataSetChanged();
        }
    }
}
