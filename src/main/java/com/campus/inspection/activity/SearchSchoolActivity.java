/*
 * Lets the user search either members or schools by keyword, page through the results, and build a
 * selection that goes back to the caller. onCreate reads the mode, caller source, hint and any
 * preselected list from the launching Intent before initView builds the UI. startSearch and
 * loadMore set the page and call requestSearch. Its callback feeds handleSearchResult, which
 * replaces or appends to the results list and toggles pull-to-load. Item taps, select-all and
 * replies from the selected-items screen all edit one of the two selected lists, matched by jid or
 * schoolid, then refresh the counters; the selection leaves through setResult with code 3 or 105,
 * or through the add dialog when source is 1.
 */
package com.campus.inspection.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.application.MyApplication;
import com.campus.conmon.SchoolData;
import com.campus.empty.CommonEmptyHelper;
import com.campus.http.NetworkControl;
import com.campus.http.okgo.OKGoEvent;
import com.campus.specialexamination.AddSchoolHelp;
import com.campus.specialexamination.ExamOperator;
import com.campus.specialexamination.ExaminationOperator;
import com.campus.specialexamination.activity.EditMemberActivity;
import com.campus.specialexamination.activity.SchoolSelectedActivity;
import com.campus.specialexamination.adapter.SearchSchoolAdapter;
import com.campus.specialexamination.interceptor.IExamEvent;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.R;
import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.view.Loading;
import com.mx.garrano.view.xlistview.XListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 搜索学校成员
 *
 */
public class SearchSchoolActivity extends BaseActivity implements View.OnClickListener{
	
	private EditText searchEdit;//搜索框
	
	private XListView listView;//列表
    private SearchSchoolAdapter adapter;
    
	/**
	 * Accumulates every page of the current keyword's school results; it is cleared only when a
	 * page-1 response arrives.
	 */
	private ArrayList<SchoolData> schoolResults=new ArrayList<SchoolData>();//所有学校

	/**
	 * Schools chosen so far; entries survive new searches and are matched to results by schoolid
	 * rather than by reference.
	 */
	private ArrayList<SchoolData> selectedSchools=new ArrayList<SchoolData>();//选中的学校
	
	/**
	 * Accumulates member results page by page, cleared like schoolResults on a page-1 response.
	 */
	private ArrayList<StudyRouster> memberResults=new ArrayList<StudyRouster>();//所有成员

	/**
	 * Members chosen so far, matched to results by jid and kept across searches.
	 */
	private ArrayList<StudyRouster> selectedMembers=new ArrayList<StudyRouster>();//选中的成员
	
	/**
	 * Set true by schoolSearchCallback.onStart and back to false on its success or failure;
	 * startSearch and loadMore refuse to send while it is true. memberSearchCallback never changes
	 * it.
	 */
	private boolean searching=false;//判断是否正在查询中
	
	private Loading loadingDialog;
	private String keyword;
    private CommonEmptyHelper emptyHelper;
    // 调用来源，为1时确定后弹出添加对话框
    private int source = 0;
    /** 是否是成员,否则为学校 */
    private boolean memberMode = false;
    private LinearLayout topLayout;//顶部布局容器，包含一些选择，全选之类的
    private TextView curSelectView;//已选择的个数
    
    private TextView selectedView;//查看已选
    private TextView selectAllView;//全选 
    private TextView topDivider;//顶部下划线
    private TextView saveView;
	 /**
	  * 1-based page index: startSearch resets it to 1 and loadMore increments it before each
	  * request.
	  */
	 private int page=1;//查询的页数
	    private String searchHint;
    /**
     * Sent with each request and also the threshold for pull-to-load: a page of exactly 10 items
     * turns loading on, while 9 or fewer turn it off.
     */
    private int pageSize=10;
    private AddSchoolHelp addSchoolHelper;
    
    /**
     * Runs at the end of onCreate, after the Intent extras are read, so searchHint and the
     * preselected lists are set when the hint, counters and top bar are first drawn.
     */
    private void initView() {
        findViewById(R.id.tv_back).setOnClickListener(this);
        findViewById(R.id.ll_search).setVisibility(View.VISIBLE);
        findViewById(R.id.tv_title).setVisibility(View.GONE);
        findViewById(R.id.tv_titledivider).setVisibility(View.GONE);
        saveView = (TextView) findViewById(R.id.tv_save);
        saveView.setText("搜索");
        saveView.setOnClickListener(this);
        searchEdit = (EditText) findViewById(R.id.search_edit);
        if(TextUtils.isEmpty(searchHint))
        	searchEdit.setHint("搜索");
        else
        	searchEdit.setHint(searchHint);
        saveView.setTextColor(getResources().getColor(R.color.color_title));
        
        topLayout= (LinearLayout) findViewById(R.id.ll_top);
        curSelectView = (TextView) findViewById(R.id.tv_cur_select);//顶部容器，显示当前已选择的
        selectAllView = (TextView) findViewById(R.id.tv_all);//全选
        selectAllView.setOnClickListener(this);
        
        topDivider =(TextView) findViewById(R.id.tv_topdivider);//顶部下划线
        selectedView = (TextView) findViewById(R.id.tv_select);
        selectedView.setText("查看已选("+selectedSchools.size()+")");
        updateSelectedCount();
        updateSelectAllState();
        selectedView.setOnClickListener(this);
        findViewById(R.id.tv_sure).setOnClickListener(this);
        listView = (XListView) findViewById(R.id.lv_school);
        adapter = new SearchSchoolAdapter(this);
        emptyHelper = new CommonEmptyHelper(listView);
        listView.setAdapter(adapter);
        listView.setCacheColorHint(0);
        listView.setSelector(new ColorDrawable(0));
        // Both pull gestures start disabled; handleSearchResult enables loading only after a full
        // page arrives.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				
			}
			
			@Override
			public void onLoadMore() {
				// loadMore bumps page only when it sends the request.
				SearchSchoolActivity.this.loadMore();
			}
		});
        // Toggles the tapped row in the current mode's selected list. index points into
        // memberResults or schoolResults, and findSelectedIndex decides between add and remove by
        // id.
        adapter.setOnItemClickListener(new SearchSchoolAdapter.OnClickItemListener() {
            @Override
            public void onClickItem(int index) {
            	if (memberMode) {
            		StudyRouster member=memberResults.get(index);
            		int fIndex = findSelectedIndex(member);
            		if (fIndex == -1) {
            			selectedMembers.add(member);
            		} else {
            			selectedMembers.remove(fIndex);
            		}
				}else {
					SchoolData school=schoolResults.get(index);
					
            		int fIndex = findSelectedIndex(school);
            		if (fIndex == -1) {
            			selectedSchools.add(school);
            		} else {
            			selectedSchools.remove(fIndex);
            		}
				}
                adapter.notifyDataSetChanged();
                updateSelectedCount();
                updateSelectAllState();
            }
        });
    }
	/**
	 * 显示错误信息
	 * @param state  状态
	 * @param b    错误信息 
	 * @param def   默认错误信息
	 */
    private void showError(int state, Object b, String def) {
		// Used by the member callback's error paths: it closes the loading dialog and passes b
		// with the fallback text to Tools.toast.
		if(loadingDialog != null){
			loadingDialog.close(null);
		}
		Tools.toast(this, b, def,0);
	}
    /**
     * 处理搜索结果
     * @param b
     */
    private void handleSearchResult(Object b){
    	// b is expected to be an ArrayList of the current mode's element type. A null or non-list
    	// value throws inside this try and is swallowed, leaving the results lists unchanged,
    	// though updateSelectAllState still runs afterwards.
    	try{
			if (memberMode) {
				ArrayList<StudyRouster> temp = (ArrayList<StudyRouster>) b;
				if (temp != null && temp.size() > 0) {
					emptyHelper.showContentView();
				} else {
					if (page == 1) {
						emptyHelper.showEmptyView("未搜到数据");
					}
				}
				// Pull-to-load stays off for an empty page, and also whenever this page holds
				// fewer items than pageSize; only then is the next onLoadMore allowed to
				// bump page again.
				if (temp.size() == 0 || temp.size() < pageSize) {
					listView.setPullLoadEnable(false);
				} else {
					listView.setPullLoadEnable(true);
				}
				// Example: page 1 returns 10 items, so the list is cleared, holds 10, and loading
				// is enabled; page 2 returns 4, which are appended to make 14, and loading is
				// turned off.
				if (page == 1) {
					memberResults.clear();
				}
				memberResults.addAll(temp);
				// The adapter receives the accumulated list and the selected list each time, so it
				// draws selection state from the same lists this screen edits.
				adapter.setData(memberResults);
				adapter.setSelectedList(selectedMembers);
			} else {
				ArrayList<SchoolData> temp = (ArrayList<SchoolData>) b;
				if (temp != null && temp.size() > 0) {
					emptyHelper.showContentView();
				} else {
					if (page == 1) {
						emptyHelper.showEmptyView("未搜到数据");
					}
				}
				if (temp.size() == 0 || temp.size() < pageSize) {
					listView.setPullLoadEnable(false);
				} else {
					listView.setPullLoadEnable(true);
				}
				if (page == 1) {
					schoolResults.clear();
				}
				schoolResults.addAll(temp);
				adapter.setData(schoolResults);
				adapter.setSelectedList(selectedSchools);
			}
			adapter.notifyDataSetChanged();
		}catch(Exception e){
			
		}
    	updateSelectAllState();
    }
    
    /**
     * Callback for school searches; it is the only path that sets and clears searching.
     */
    private AsyEvent schoolSearchCallback = new AsyEvent() {

		@Override
		public void onStart() {
			searching = true;
			if((loadingDialog != null) && !loadingDialog.isShowing()){ 
				loadingDialog.showTitle("搜索中...");
			}
		}

		@Override
		public void onFailure(Object b) {
			searching = false;
			if(loadingDialog != null){
				loadingDialog.close(null);
			}
			finishLoadMore();
			// Fail view type 0 is shown when NetworkControl reports no connection and type 1
			// otherwise. Both offer retryListener, which reruns startSearch from page 1.
			if(!NetworkControl.getNetworkState(SearchSchoolActivity.this)){
				emptyHelper.showFailView(0,retryListener); //显示遇到问题
			}else{
				emptyHelper.showFailView(1,retryListener); //显示遇到问题
			}
			String errMsg =null;
			// b becomes the toast text only when it is a non-empty String; any other type fails
			// the cast, and the default message is used instead.
			try {
				errMsg = (String) b;
			} catch (Exception e) {
			}
			if (errMsg==null||"".equals(errMsg)) {
				errMsg="搜索失败";
			}
			Toast.makeText(SearchSchoolActivity.this, errMsg, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onSuccess(Object b) {
			searching = false;
			if(loadingDialog != null){
				loadingDialog.close(null);
			}
			finishLoadMore();
			handleSearchResult(b);
		}
	};
	
	/**
	 * Callback for member searches. Unlike the school callback, it leaves searching untouched and
	 * shows the loading dialog without a title.
	 */
	private OKGoEvent memberSearchCallback = new OKGoEvent() {
		@Override
		public void onStart(Object tag) {
			
			if((loadingDialog != null) && !loadingDialog.isShowing())
				loadingDialog.showTitle(null);
		}
		
		@Override
		public void onNetError(Object tag) {
			// showError closes the dialog and toasts tag, falling back to the network hint.
			showError(0,tag,"请检查您的网络");
			emptyHelper.showFailView(0,retryListener);
			finishLoadMore();
		}
		
		@Override
		public void onFailure(Object b) {
			
			showError(0,b,"搜索失败");
			emptyHelper.showFailView(1,retryListener);
			finishLoadMore();
		}
		
		@Override
		public void onSuccess(Object b) {
			
			
			if(loadingDialog != null){
				loadingDialog.close(null);
			}
			finishLoadMore();
			handleSearchResult(b);
			
		}
	};
	/**
	 * Retry restarts from page 1 using whatever text is in the search box now, not the stored
	 * keyword.
	 */
	private View.OnClickListener retryListener = new View.OnClickListener() { 

		@Override
		public void onClick(View v) {
			startSearch();
		}
	};
	/**
	 * 查询所选成员或学校的索引
	 * @param obj
	 * @return
	 */
	private int findSelectedIndex(Object obj){ 
		if (memberMode) {
			StudyRouster member=(StudyRouster) obj;
			for (int i = 0; i < selectedMembers.size(); i++) {
				if(member.getJid().equals(selectedMembers.get(i).getJid())){
					return i;
				}
			}
		}else {
			SchoolData school=(SchoolData) obj;
			for (int i = 0; i < selectedSchools.size(); i++) {
				if(school.getSchoolid().equals(selectedSchools.get(i).getSchoolid())){
					return i;
				}
			}
		}
		
		return -1;
	}

    /**
     * 显示当前已选择的成员或者学校的数目
     */
    private void updateSelectedCount(){
        // The ll_bottom bar is hidden while the mode's selection is empty and shown as soon as it
        // holds one item.
        if(memberMode){
            if (selectedMembers.size()==0) {
            	findViewById(R.id.ll_bottom).setVisibility(View.GONE);
			}else {
				findViewById(R.id.ll_bottom).setVisibility(View.VISIBLE);
			}
            selectedView.setText("查看已选(" + selectedMembers.size() + ")");
        }else {
        	 if (selectedSchools.size()==0) {
             	findViewById(R.id.ll_bottom).setVisibility(View.GONE);
 			}else {
 				findViewById(R.id.ll_bottom).setVisibility(View.VISIBLE);
 			}
             selectedView.setText("查看已选(" + selectedSchools.size() + ")");
		}
    }
    
    /**
     * 显示当前选择的成员或者学校的数目以及全选、全不选按钮的文本
     */
    private void updateSelectAllState(){
    	// The top bar is hidden while the current mode has no results. Otherwise the toggle reads
    	// select-all while the adapter's selected count is below the result count, for example 3
    	// of 10, and deselect-all once that count reaches 10.
    	ArrayList<?> results = memberMode ? memberResults : schoolResults;
    	if (results==null||results.size()==0) {
			topLayout.setVisibility(View.GONE);
			topDivider.setVisibility(View.GONE);
		}else {
			topLayout.setVisibility(View.VISIBLE);
			topDivider.setVisibility(View.VISIBLE);
			int selectNum = adapter.getSelectNum();
			if (memberMode) {
				if (selectNum < memberResults.size()) {
					selectAllView.setText("全选");
				} else {
					selectAllView.setText("全不选");
				}
				 curSelectView.setText("已选择" + selectNum + "人");
			}else {
				if (selectNum <schoolResults.size()) {
					selectAllView.setText("全选");
				} else {
					selectAllView.setText("全不选");
				}
				curSelectView.setText("已选择" + selectNum + "所学校");
			}	
		}
        
    }
    /** 判断当前现象是否被选择 */
    private boolean isSelected(Object obj) {
		// Same id match as findSelectedIndex, reduced to a boolean; selectAll uses it to avoid
		// adding duplicates.
		boolean flag = false;
		if (memberMode) {
			StudyRouster member = (StudyRouster) obj;
			for (int i = 0; i < selectedMembers.size(); i++) {
				if (member.getJid().equals(selectedMembers.get(i).getJid())) {
					flag = true;
					return flag;
				}
			}
		} else {
			SchoolData school=(SchoolData) obj;
			for (int i = 0; i < selectedSchools.size(); i++) {
				if (school.getSchoolid().equals(selectedSchools.get(i).getSchoolid())) {
					flag = true;
					break;
				}
			}
		}

		return flag;
	}
    /**
     * 停止列表分页加载
     */
    private void finishLoadMore(){
        listView.stopLoadMore();
    }
    
    
    /** 开始查询 */
    private void startSearch() {
		// A new search always restarts at page 1 and stores the box text as keyword, so later
		// loadMore pages reuse that keyword even if the box is edited. Empty input is rejected
		// with a toast.
		if (searching) {
			Toast.makeText(this, "正在搜索，请稍等", Toast.LENGTH_SHORT).show();
		} else {
			String content=searchEdit.getText().toString();
			if(content.length()==0){
				Toast.makeText(this, "请输入内容再搜索", Toast.LENGTH_SHORT).show();
			}else{
				keyword=content;
				page=1;
				requestSearch();
			}
		}
	}
    /** 加载更多 */
    private void loadMore() {
		if (searching) {
			Toast.makeText(this, "正在搜索，请稍等", Toast.LENGTH_SHORT).show();
		} else {
			// page is incremented before the request is sent, and neither callback decrements it.
			page++;
			this.requestSearch();
		}
	}
    
    /**
	 * 请求网络查询接口
	 */
	private void requestSearch() {
		// Member searches read the searchHit extra again. The ORGID preference is sent as orgid
		// only when the hint equals the own-unit hint text; otherwise orgid stays empty.
		if (memberMode) {
			//带有单位id查询
			String orgid = "";
			String hint = getIntent().getStringExtra("searchHit");
			if("搜索本单位人员".equals(hint)){
				orgid = PreferencesUtils.getSharePreStr(MyApplication.getInstance(), "ORGID");
			}
			// A new operator is built for every request, bound to the callback of the current
			// mode.
			ExamOperator operator = new ExamOperator(this,memberSearchCallback); 
			operator.searchMemberWithPage(this.keyword,page,pageSize,orgid,null);
		} else {
			ExaminationOperator operator = new ExaminationOperator(this,schoolSearchCallback); 
			operator.searchSchoolWithPage(this.keyword,page,pageSize,null);
		}
	}
    /**
     * 全选当前搜索结果
     */
    private void selectAll() {
        if(memberMode){
            for(int i=0;i<memberResults.size();i++){
            	StudyRouster member=memberResults.get(i);
                if(!isSelected(member)){
                    selectedMembers.add(member);
                }
            }
        }else{
            for(int i=0;i<schoolResults.size();i++){
            	SchoolData school=schoolResults.get(i);
                if(!isSelected(school)){
                	selectedSchools.add(school);
                }
            }
        }
    }

    /**
     * Removes only the current results from the selection: with results A, B, C and selected B, X,
     * A, C, only X remains. The index is looked up again for each result because removals shift
     * later positions.
     */
    private void deselectAll() {
        if(memberMode){
            for(int i=0;i<memberResults.size();i++){
                StudyRouster member=memberResults.get(i);
                int selectedIndex = findSelectedIndex(member);
                if(selectedIndex!=-1){
                    selectedMembers.remove(selectedIndex);
                }
            }
        }else{
            for(int i=0;i<schoolResults.size();i++){
            	SchoolData s=schoolResults.get(i);
                int selectedIndex = findSelectedIndex(s);
                if(selectedIndex!=-1){
                    selectedSchools.remove(selectedIndex);
                }
            }
        }

    }
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handles a return from the selected-items screen: request code 1 with result code 1, or
		// request code 3 with result code 3. The returned list replaces the selection; if the
		// extra is missing, addAll(null) throws after clear, and the swallowed exception leaves
		// the selection empty.
		if ((requestCode == 1 && resultCode == 1)
				|| (requestCode == 3 && resultCode == 3)) {
			try {
				if (memberMode) {
					ArrayList<StudyRouster> temp = (ArrayList<StudyRouster>) data.getSerializableExtra("memberList");
							selectedMembers.clear();
							selectedMembers.addAll(temp);
							selectedView.setText("查看已选(" + selectedMembers.size() + ")");
							adapter.setSelectedList(selectedMembers);
							adapter.notifyDataSetChanged();
							updateSelectedCount();
							updateSelectAllState();
						
				}else{
					ArrayList<SchoolData> temp = (ArrayList<SchoolData>) data.getSerializableExtra("schoolList");
							selectedSchools.clear();
							selectedSchools.addAll(temp);
							selectedView.setText("查看已选(" + selectedSchools.size() + ")");
							adapter.setSelectedList(selectedSchools);
							adapter.notifyDataSetChanged();
							updateSelectedCount();
							updateSelectAllState();
				}
					
			} catch (Exception e) {
			}
			// The selection as it now stands goes back to this screen's caller with result code
			// 105 and the screen closes, so returning from the selected-items screen also ends the
			// search.
			Intent intent = new Intent();
			if (memberMode) {
				intent.putExtra("memberList", selectedMembers);
			} else {
				intent.putExtra("schoolList", selectedSchools);
			}
			setResult(105, intent);
			finish();
		}

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.tv_save:
			startSearch();
			break;
		case R.id.tv_all://全选、全不选
            // The branch follows the toggle's current label; updateSelectAllState then recomputes
            // that label from the adapter's count.
            if ("全选".equals(selectAllView.getText().toString())) {
            	selectAll();
            	adapter.notifyDataSetChanged();
            	selectAllView.setText("全不选");
			}else {
				deselectAll();
				adapter.notifyDataSetChanged();
            	selectAllView.setText("全选");
			}
            updateSelectAllState();//更新全选
            updateSelectedCount();//更新已选
			break;
		case R.id.tv_select://查看已选
			 // Opens the editor for the current selection with request code 1 and passes source
			 // along; its reply arrives in onActivityResult.
			 Intent intent=null;
			 if(memberMode){
				  intent = new Intent(this, EditMemberActivity.class);
					intent.putExtra("addRousters", selectedMembers);
			 }else {
				 intent = new Intent(this, SchoolSelectedActivity.class);
	             intent.putExtra("schoolList", selectedSchools);
			 }
			 intent.putExtra("from", source);
             startActivityForResult(intent, 1);
			break;
		case R.id.tv_sure:
			// When source is 1 the helper's dialog receives the selection, and the screen closes
			// only through addSucess. Otherwise the selection goes back at once with result code
			// 3.
			if (source == 1) {
				if (memberMode) {
					addSchoolHelper.showDialog(selectedMembers);
				} else {
					addSchoolHelper.showDialog(selectedSchools);
				}
			} else {
				Intent in = new Intent();
				if (memberMode) {
					in.putExtra("memberList", selectedMembers);
				} else {
					in.putExtra("schoolList", selectedSchools);
				}
				setResult(3, in);
				finish();
			}
			
			
			break;
		default:
			break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 取消顶部标题布局
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_exam_searchshcool);
		// Created before initView and before any request; both callbacks use the dialog only when
		// it is non-null.
		loadingDialog=new Loading(this,R.style.alertdialog_theme);
		// Pairs with unregister in onDestroy; onEventMainThread receives the events.
		EventBus.getDefault().register(this);
		source = getIntent().getIntExtra("from", 0);
		memberMode=getIntent().getBooleanExtra("isMember", false);
		searchHint=getIntent().getStringExtra("searchHit");
		addSchoolHelper = new AddSchoolHelp<>(this);
		addSchoolHelper.setListener(new AddSchoolHelp.AddSucessListener() {
			
			@Override
			public void addSucess() {
				Intent intent = new Intent();
				if (memberMode) {
					intent.putExtra("memberList", selectedMembers);
				} else {
					intent.putExtra("schoolList", selectedSchools);
				}
				setResult(3, intent);
				finish();
				
			}
		});
		// Preselected items from the caller. If the extra is absent, addAll(null) throws and the
		// swallowed exception leaves the list empty.
		try {
			if (memberMode) {
				ArrayList<StudyRouster> temp = (ArrayList<StudyRouster>) getIntent().getSerializableExtra("memberList");
				selectedMembers.addAll(temp);
			}else {
				ArrayList<SchoolData> temp = (ArrayList<SchoolData>) getIntent().getSerializableExtra("schoolList");
				selectedSchools.addAll(temp);
			}
		} catch (Exception e) {
		}
		initView();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	/**
	 * Under greenrobot EventBus naming, this runs on the main thread for each posted IExamEvent;
	 * only the close2modelmain status closes this screen.
	 */
	public void onEventMainThread(IExamEvent playEvent) {// 在ui线程执行
		if (playEvent.getStatus() == IExamEvent.IStatus.close2modelmain) {
			finish();
		}
	}
}
