/*
 * Shows the organisation list for one org id as a pageable, pull-to-refresh list, with keyword
 * search as a second mode. onCreate reads the intent extras, builds the views and requests page 1.
 * The network callback caches the raw JSON per page and hands it to parseSchoolList, which fills
 * schoolList, puts the type "3" entries before the rest and shows or hides the load-more footer.
 * pageIndex and searchMode are shared state that every refresh, back, search and footer path
 * resets or advances before loading. Tapping a type "3" row opens a nested instance of this
 * activity, and other rows open CameraActivity.
 */
package com.campus.camera;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseListActivity;
import com.campus.activity.DateUtil;
import com.campus.activity.SafePwdActivtiy;
import com.campus.activity.SearchActivity;
import com.campus.adapter.ResListDataAdapter;
import com.campus.adapter.SchoolAdapter;
import com.campus.application.MyApplication;
import com.campus.broadcast.BroadInterFace;
import com.campus.broadcast.BroadProc;
import com.campus.conmon.HttpGetNetData;
import com.campus.conmon.InfoDb;
import com.campus.conmon.PreferencesUtils;
import com.campus.conmon.SchoolData;
import com.campus.conmon.Utils;
import com.campus.empty.CommonEmptyHelper;
import com.campus.wheel.widget.PullToRefreshView;
import com.mx.garrano.R;
import com.mx.garrano.db.DBManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 摄像头站点列表
 */
public class SchoolActivity extends BaseListActivity implements View.OnClickListener,PullToRefreshView.OnHeaderRefreshListener {

	/**
	 * Backing list of the adapter, changed in place so the adapter keeps the same reference; later
	 * pages append to it until a page-1 result clears it.
	 */
	private ArrayList<SchoolData> schoolList=new ArrayList<SchoolData>();
	private SchoolAdapter adapter;
	private CommonEmptyHelper emptyHelper;
	private BroadProc broadProc;
	private InfoDb infoDb;
	
	/**
	 * 0 while browsing the org list, 1 while showing keyword search results; only mode 0 lets the
	 * footer load further pages.
	 */
	private int searchMode=0;
	private String searchKeyword;
	/**
	 * 1-based page requested next; it is also part of the cache key, so page 2 is stored under
	 * "SchoolList2".
	 */
	private int pageIndex=1;
	private View footerView2;
	private String fromFlag="";//标识从哪个界面打开本界面
	private String title="";
	private String schoolOrgId;
	/**
	 * The pull-to-refresh container, whose header pull calls onHeaderRefresh; its own footer is
	 * hidden in initViews.
	 */
	PullToRefreshView footerView;
	/**
	 * Requests the current pageIndex for schoolOrgId. The callback swaps the progress bar back to
	 * the refresh button, caches the raw text and parses it. Search results go through
	 * searchSchools and are not cached.
	 */
	private void loadSchoolList(){
		try{
			
			HttpGetNetData.HttpGetInterFace callBack=new HttpGetNetData.HttpGetInterFace() {
				
				@Override
				public void onStart() {
					setRefreshVisibility(View.GONE,View.VISIBLE);
				}
				
				@Override
				public void onResult(String result) {
					setRefreshVisibility(View.VISIBLE,View.GONE);
					// Keyed by the page at arrival time, so onActivityResult can restore page 1
					// from here without a request.
					infoDb.write("SchoolList"+pageIndex, result);
					parseSchoolList(result);
				}
			};
			((MyApplication)getApplication()).getNetInterFace().getSchoolList(callBack, schoolOrgId, pageIndex);
		}catch(Exception e) {
			e.printStackTrace();
			onLoadFailed(1);
		}
	}
	/**
	 * On page 1 the whole list area shows the failure view. On a later page the list stays and
	 * pageIndex steps back so the next footer tap retries the same page; for example, a failed
	 * page 3 leaves pageIndex at 2.
	 */
	private void onLoadFailed(int errorFlag){
		if(pageIndex==1){
			emptyHelper.showFailView(errorFlag, null);
		}
		if(pageIndex>1){
			pageIndex=pageIndex-1;
		}
	}
	private void setRefreshVisibility(int btnV,int pbarV){
		try{
			findViewById(R.id.button_update).setVisibility(btnV);
			findViewById(R.id.refreash_progress).setVisibility(pbarV);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Shared by browse and search results. A result whose data.resultFlag is "0" replaces the list
	 * on page 1 or appends to it on later pages. Any other flag reports data.resultInfo, and an
	 * empty string is treated as a network failure. Exceptions, including a null result or
	 * malformed JSON, only refresh the adapter.
	 */
	private void parseSchoolList(String result){
		try{
			if(result.length()>0){
				JSONObject jsonTop=new JSONObject(result);
				if(jsonTop!=null){
					JSONObject jsonObj=jsonTop.getJSONObject("data");
					if("0".equals(jsonObj.getString("resultFlag"))){
						if(pageIndex==1){
							schoolList.clear();
						}
						JSONArray schools=Utils.getJsonArray(jsonObj, "schoolList");
						if(schools!=null){
							for(int i=0;i<schools.length();i++){
								JSONObject json=schools.getJSONObject(i);
								SchoolData school=new SchoolData();
								school.setName(Utils.isNull(json, "name"));
								school.setSchoolid(Utils.isNull(json, "code"));
								school.setmType(Utils.isNull(json, "type"));
								schoolList.add(school);
							}
							// The whole accumulated list is reordered, not just this page: type
							// "3" entries first, then the rest, each group keeping its arrival
							// order. For types [1,3,2,3] the result is [3,3,1,2].
							if(schoolList.size()>0){
								ArrayList<SchoolData> college_group=new ArrayList<SchoolData>();//院系集
								ArrayList<SchoolData> college=new ArrayList<SchoolData>();//学校集
								for(int i=0;i<schoolList.size();i++){
									SchoolData data=schoolList.get(i);
									if("3".equals(data.getmType()))//3院系集
										college_group.add(data);
									else
										college.add(data);
								}
								schoolList.clear();
								schoolList.addAll(college_group);
								schoolList.addAll(college);
								college_group.clear();
								college.clear();
								emptyHelper.showContentView();
							}else{
								emptyHelper.showEmptyView("暂无相关单位数据");
							}
							// A page with fewer than 1000 entries is taken as the last one, so the
							// load-more row is removed. A full page adds it back, and the count
							// check keeps it from being added twice.
							if(schools.length()<1000){//分页若不足1000条就移除掉
								getListView().removeFooterView(footerView2);
							}else{
								if(getListView().getFooterViewsCount()==0){
									getListView().addFooterView(footerView2);
								}
							}
						}			
					}else{
						// A non-"0" resultFlag counts as a failure of kind 1, the same as a
						// request exception.
						onLoadFailed(1);
						Toast.makeText(SchoolActivity.this, jsonObj.getString("resultInfo"), Toast.LENGTH_SHORT).show();
					}
				}
				adapter.notifyDataSetChanged();
			}else{
				// Empty text counts as failure kind 0, which the empty helper receives on page 1.
				onLoadFailed(0);
				Toast.makeText(SchoolActivity.this, DateUtil.getString(SchoolActivity.this, R.string.net_work_erro), Toast.LENGTH_SHORT).show();
			}
		}catch(Exception e){
			e.printStackTrace();
			if(adapter!=null){
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	private void setupUpdateButton(){
		try{
			ImageView btn=(ImageView)findViewById(R.id.button_update);
			btn.setOnClickListener(this);
			btn.setVisibility(View.VISIBLE);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	
	/**
	 * Same callback shape as loadSchoolList but for a keyword query; the caller resets pageIndex
	 * to 1 before this runs.
	 */
	private void searchSchools(String keyword){
		try{
			
			HttpGetNetData.HttpGetInterFace callBack=new HttpGetNetData.HttpGetInterFace() {
				
				@Override
				public void onStart() {
					setRefreshVisibility(View.GONE,View.VISIBLE);
				}
				
				@Override
				public void onResult(String result) {
					setRefreshVisibility(View.VISIBLE,View.GONE);
					parseSchoolList(result);
				}
			};
			((MyApplication)getApplication()).getNetInterFace().searchSchool(callBack, keyword, pageIndex);
		}catch(Exception e) {
			e.printStackTrace();
			onLoadFailed(1);
		}
	}
	
	/**
	 * Must run before any load because parseSchoolList uses emptyHelper, adapter and footerView2,
	 * which are built here.
	 */
	private void initViews() {
		try {
			String usertype=PreferencesUtils.getSharePreStr(SchoolActivity.this, "usertype");
			boolean isHasPw=DBManager.Instance(SchoolActivity.this).getBusinessDb().checkHasPWSeting("monitor");
			// The password entry is offered only to user type "30" when a "monitor" password
			// setting already exists.
			if("30".equals(usertype)&&isHasPw){
				findViewById(R.id.pwd_set).setVisibility(View.VISIBLE);
				findViewById(R.id.pwd_set).setOnClickListener(this);
			}else{
				findViewById(R.id.pwd_set).setVisibility(View.GONE);
			}
			Button btn=(Button)findViewById(R.id.camera_search);
			btn.setBackgroundResource(R.drawable.btn_title_search);
			btn.setText("");
			btn.setVisibility(View.VISIBLE);
			btn.setOnClickListener(this);
			setupUpdateButton();
			footerView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
			footerView.showFooter(View.GONE);
			emptyHelper=new CommonEmptyHelper(null,getListView());
			adapter=new SchoolAdapter(this,schoolList);
			// Load-more row; it is not added to the list until a full page arrives, and onClick
			// matches its click by reference.
			footerView2 = LayoutInflater.from(SchoolActivity.this).inflate(R.layout.list_foot_addmore, null);
			footerView2.setBackgroundColor(getApplicationContext().getResources().getColor(R.color.white));
			footerView2.findViewById(R.id.pbar_addmore).setVisibility(View.GONE);
			footerView2.setOnClickListener(this);
			setListAdapter(adapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * The title is capped at two fifths of the screen width, e.g. 432 px on a 1080 px wide screen,
	 * so a long org name or search keyword is limited to that width.
	 */
	private void setTitleText(String str){
		findViewById(R.id.left_back_layout).setOnClickListener(this);
		TextView title_info = (TextView) findViewById(R.id.content_info);
		DisplayMetrics dm = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
		title_info.setMaxWidth(dm.widthPixels*2/5);
		title_info.setText(str);
	}
	/**
	 * Any broadcast with action ResListDataAdapter.RES_BROADCAST closes this screen. Each nested
	 * instance registers its own receiver, so all open instances close together. The receiver is
	 * removed in onDestroy.
	 */
	private void registerBroadcastReceiver(){
		try{
			broadProc=new BroadProc();
			broadProc.setOnProc(new BroadInterFace() {
				@Override
				public void proc(String command,Intent intent) {
					finish();
				}
				
				@Override
				public void proc() {

				}
			});
			registerReceiver(broadProc, new IntentFilter(ResListDataAdapter.RES_BROADCAST));
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	private void setupReceiver(){
		try{
			registerBroadcastReceiver();
		}catch(Exception e){
			e.printStackTrace();
		}
	}	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Result code 1 is taken as a finished search from SearchActivity. A trimmed non-empty
		// keyword switches to search mode and titles the screen with it. A blank one returns to
		// browse mode and re-parses cached page 1 instead of requesting it.
		if(resultCode==1){
			try{
				pageIndex=1;
				searchKeyword=intent.getStringExtra("content");
				if(searchKeyword!=null)searchKeyword=searchKeyword.trim();
				if(searchKeyword!=null&&searchKeyword.length()>0){
					searchMode=1;
					setTitleText(searchKeyword);
					searchSchools(searchKeyword);
				}else{
					searchMode=0;
					setTitleText(title);
					parseSchoolList(infoDb.read("SchoolList"+pageIndex));
				}
				
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}
	
	/**
	 * Back, the back button and the title share one path: in search mode they leave search and
	 * reload page 1, otherwise they close the screen.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.left_back_layout:
		case R.id.back_btn:
		case R.id.content_info:
			if(searchMode==1){
				searchMode=0;
				pageIndex=1;
				setTitleText(title);
				loadSchoolList();
			}else{
				finish();
			}
			break;
		case R.id.button_update:
			pageIndex=1;
			searchMode=0;	
			setTitleText(title);
			loadSchoolList();
			break;
		// The search screen is started for a result with request code 0; its answer arrives in
		// onActivityResult.
		case R.id.camera_search:
			Intent searchIntent=new Intent(this,SearchActivity.class);
			searchIntent.putExtra(SearchActivity.SEAR_TYPE, 1);
			startActivityForResult(searchIntent, 0);
			break;
		case R.id.pwd_set:
			Intent pwd_set=new Intent(SchoolActivity.this,SafePwdActivtiy.class);
			pwd_set.putExtra("from", 1);
			startActivity(pwd_set);
			break;
		}
		// The footer row is checked by reference after the switch. It advances paging only in
		// browse mode, so a tap during search does nothing.
		if(v==footerView2){
			if(searchMode==0){
				pageIndex++;
				loadSchoolList();
			}		
		}
	}

	/**
	 * The order matters: infoDb must exist before loadSchoolList can write to it, and initViews
	 * assigns footerView before its refresh listener is set.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, which Android enforces.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		try{
			setContentView(R.layout.campus_school_activity);
			fromFlag=getIntent().getStringExtra("fromFlag");
			schoolOrgId=getIntent().getStringExtra("orgId");
			String str=getIntent().getStringExtra("title");
			if(str!=null){
				title=str;
			}else{
				title="单位列表";
			}
			setTitleText(title);
			setupReceiver();
			initViews();
			infoDb=new InfoDb(this, "campus", null, 1);
			loadSchoolList();
			footerView.setOnHeaderRefreshListener(this);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Unregisters the receiver from registerBroadcastReceiver; the null check covers a failed
	 * registration.
	 */
	@Override
	protected void onDestroy() {
		try{
			if(broadProc!=null)
				unregisterReceiver(broadProc);
		}catch(Exception e){
			e.printStackTrace();
		}
		super.onDestroy();
	}

	/**
	 * A pull returns to browse mode and page 1, even during a search.
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		pageIndex=1;
		searchMode=0;	
		setTitleText(title);
		loadSchoolList();
	}

	/**
	 * position indexes schoolList directly, since no header rows are added. Type "3" rows open
	 * another instance of this screen with the row's code as orgId; other rows open CameraActivity
	 * for that code. fromFlag is passed on only when non-empty, so it reaches every nested level.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		try{
			SchoolData school=schoolList.get(position);
			if("3".equals(school.getmType())){//院系级别
				Intent intent =new Intent(this, SchoolActivity.class);
				intent.putExtra("orgId", school.getSchoolid());
				intent.putExtra("title", school.getName());
				if(fromFlag!=null&&fromFlag.length()>0){
					intent.putExtra("fromFlag", fromFlag);
				}
				startActivity(intent);
			}else{//学校级别则打开摄像头列表
				Intent intent=new Intent(this,CameraActivity.class);
				intent.putExtra("schoolid", school.getSchoolid());
				intent.putExtra("shoolname", school.getName());
				if(fromFlag!=null&&fromFlag.length()>0){
					intent.putExtra("fromFlag", fromFlag);
				}
				startActivity(intent);
			}

		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
}
