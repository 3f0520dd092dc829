/*
 * Shows a paged list of users for one message and one tab filter. newInstance stores the message
 * id and tab bean in the arguments, and getInitData reads them back. getData asks NotifyOperator
 * for the current page, and success or fail then handles the result. page is the shared state:
 * refresh resets it to 1, load-more raises it, fail rolls it back, and success uses it to replace
 * or append and to decide whether more pages may exist. Tapping a row opens a contact card for
 * anyone other than the logged-in user.
 */
package com.campus.notify.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.campus.activity.ABaseFragment;
import com.campus.baseadapter.CommonAdapter;
import com.campus.http.okgo.OKGoEvent;
import com.campus.inspection.bean.TabSelectBean;
import com.campus.inspection.bean.UpdateNumEvent;
import com.campus.notify.AdapterHelp;
import com.campus.notify.NotifyOperator;
import com.campus.notify.bean.UserData;
import com.mx.garrano.R;
import com.mx.garrano.activity.RousterCardActivity;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.notify.adjust.MemberHelp;
import com.mx.garrano.utils.ListUtils;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.view.RTPullListView;
import com.mx.garrano.view.xlistview.XListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MemberFragment extends ABaseFragment{

	private RTPullListView refreshView;
	private XListView listView;
	private CommonAdapter adapter;
	
	private String messageId = "";
	/**
	 * One-based; page 1 replaces the list, and later pages append to it.
	 */
	private int page = 1;
	
	private List<UserData> users = new ArrayList<UserData>();
	private TabSelectBean tabBean;
	
	public static MemberFragment newInstance(String messageId, TabSelectBean tab){
		MemberFragment fragment = new MemberFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("selectBean", tab);
		bundle.putString("messageid", messageId);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	protected int setLayoutId() {
		return R.layout.inspection_fragment;
	}

	/**
	 * Only on the first page; the 100 ms delay lets it run after success has called
	 * notifyDataSetChanged.
	 */
	private void scrollToTop(){
		if(page <= 1){
			listView.postDelayed(new Runnable() {
				@Override
				public void run() {
					listView.smoothScrollToPosition(0);
				}
			}, 100);	
		}
	} 
	
	@Override
	protected void initView() {
		refreshView = (RTPullListView) findView(R.id.refresh_view);
		listView = (XListView) findView(R.id.list);
		needSetEmptyView(refreshView, listView);
		
		refreshView.setRefreshListener(refreshListener);
		
		refreshView.setCanScroll(listView, true);
		// Load-more stays off until success sees a full page.
		listView.setPullLoadEnable(false);
		
		adapter = new AdapterHelp(getActivity()).getMemberAdapter(users);
		listView.setAdapter(adapter);
		listView.setSelector(R.color.transparent);
		listView.setXListViewListener(new XListView.IXListViewListener() {	
			@Override
			public void onRefresh() {
			}
			
			@Override
			public void onLoadMore() {
				// With nothing loaded yet, it requests page 1 rather than page 2.
				if(users.size() == 0){
					page = 1;	
				} else {
					page ++;
				}
				getData();
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Row 0 is the header, so row n maps to users index n-1.
				if(position >= 1){	// 头部占位占了一位
					UserData user = users.get(position - 1);
					if(user != null 
							&& !TextUtils.equals(user.getCode(), PreferencesUtils.getSharePreStr(getActivity(), "USER_CODE"))){
						if(TextUtils.isEmpty(user.getCode())){
							Tools.toast(getActivity(), "该用户已删除","",0);
						} else {
							// Looks the user up in the local roster by code. If they are absent, a
							// new StudyRouster carrying only the jid is sent together with type 2;
							// a stored entry is sent without the type extra.
							StudyRouster r = DBManager.Instance(getActivity()).getRousterDb().queryByJid("", user.getCode());
							Intent intent = new Intent();
			    	    	if(r == null){
			    	    		r = new StudyRouster();
			    	    		r.setJid(user.getCode());
			    	    		intent.putExtra("type", 2);
			    	    	}
			    			intent.setClass(getActivity(), RousterCardActivity.class);
			    			intent.putExtra("rouster", r);
			    			startActivity(intent);
						}
					} 
				}
			}
		});
	}
	
	@Override
	protected void getData() {
		
		// Only the first page shows the state and loading views; later pages load quietly.
		if(page == 1){
			setIsShowStateView(true);
			setIsShowLoadingView(true);
		}else{
			setIsShowStateView(false);
			setIsShowLoadingView(false);
		}
		new NotifyOperator(getActivity(), loadingEvent).getNoticeSureUser(messageId, tabBean.getParam(), page);
	}
	
	@Override
	protected void getInitData(Bundle bundle) {
		messageId = bundle.getString("messageid");
		tabBean = (TabSelectBean) bundle.getSerializable("selectBean");
	}
	
	/**
	 * Its click listener reloads from page 1.
	 */
	private OKGoEvent loadingEvent = generateEvent("加载中", "加载失败", new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			refresh();
		}
	});

	private RTPullListView.RefreshListener refreshListener = new RTPullListView.RefreshListener(){
		@Override
		public void onRefresh(RTPullListView view) {
			refresh();
		}
	};
	
	@Override
	public void success(Object object) {
		finishRefresh();
		List<UserData> data = (List<UserData>) object;
		if(page == 1){
			users.clear();
		}
		users.addAll(data);
		if (users.size() == 0){
			showEmptyView("暂无相关数据");
		} else {
			showContentView();
			// Assumes 10 users per page: on page 2, 17 users is fewer than 20, so load-more turns
			// off; 20 users turns it on.
			if (users.size() < (page * 10)) {
				listView.setPullLoadEnable(false);
			} else {
				listView.setPullLoadEnable(true);
			}
			scrollToTop();
		}
		adapter.notifyDataSetChanged();
		// Statuses are fetched only for the newly received rows; the list is redrawn when
		// showStatus is called.
		if(!ListUtils.isEmpty(data)){
			new MemberHelp(getActivity()).setStatusListener(new MemberHelp.StatusListener() {
				@Override
				public void showStatus() {
					adapter.notifyDataSetChanged();
				}
			}).getStatus(data);
		}
	}

	@Override
	public void fail(int code, Object cause) {
		finishRefresh();
		// Rolls page back so the next load-more asks for the same page again; page 1 stays at 1.
		if (page > 1) {
			page--;
		}
		// Null counts make the host activity, when it is on top, reset its tab counts to 0.
		EventBus.getDefault().post(new UpdateNumEvent(code).setNums(null));
	}
	
	public void finishRefresh(){
		if(refreshView != null){
			refreshView.finishRefresh();
		}
	}
	
	public void refresh(){
		page = 1;
		getData();
	}

	@Override
	protected void onInvisible() {
		super.onInvisible();
		// Both visibility changes return the pull view to its initial state, so a half-pulled
		// header does not linger across tab switches.
		if(refreshView != null){
			refreshView.returnInitState();
		}
	}

	@Override
	protected void onVisible() {
		super.onVisible();
		if(refreshView != null){
			refreshView.returnInitState();
		}
	}
}
