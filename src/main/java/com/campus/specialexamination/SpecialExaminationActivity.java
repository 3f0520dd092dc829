/*
 * Shows a paged list of special examinations under one of two tabs, chosen by `listType`. Each
 * load builds an `ExaminationOperator` with the current page, page size and tab, passing it
 * `asyEvent` and the shared `examinations` list that the adapter also shows. `finishLoading` and
 * `updateEmptyView` are package-visible, as are several fields. EventBus `IExamEvent`s and tab
 * switches both reload from page 1.
 */
package com.campus.specialexamination;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.campus.activity.BaseActivity;
import com.campus.specialexamination.adapter.ExaminationAdapter;
import com.campus.specialexamination.bean.ExaminationBean;
import com.campus.specialexamination.interceptor.IExamEvent;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.R;
import com.mx.garrano.view.Loading;
import com.mx.garrano.view.RTPullListView;
import com.mx.garrano.view.xlistview.XListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**专项检查列表界面
 */
public class SpecialExaminationActivity extends BaseActivity implements
		View.OnClickListener {

	private RTPullListView refreshView;
	XListView listView;
	ExaminationAdapter adapter;
	private RelativeLayout emptyLayout;
	private TextView emptyDescView;
	private TextView emptyTextView;
	Loading loadingDialog;
	/**默认一页显示条数*/
	private int pageSize = 10;
	/**默认显示首页,从1开始*/
	int pageNo = 1;
	/**列表类型: 0 左侧标签, 1 右侧标签*/
	private int listType = 0;
	private LinearLayout leftSelectLayout;
	private LinearLayout rightSelectLayout;
	/**
	 * The same object is handed to the adapter and to every `getExaminationList` call, so it must
	 * never be reassigned.
	 */
	ArrayList<ExaminationBean> examinations = new ArrayList<ExaminationBean>();
	
	/**
	 * This and `refreshListener` are built at field initialisation with this activity passed in.
	 */
	private AsyEvent asyEvent = new ExamEventCallback(this);
	private RTPullListView.RefreshListener refreshListener = new ExamRefreshListener2(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before `setContentView`.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_special_examination);
		EventBus.getDefault().register(this);
		initViews();
	}
	
	private void initViews() {
		loadingDialog = new Loading(this, R.style.alertdialog_theme);
		// 标题
		findViewById(R.id.layout_title).setVisibility(View.GONE);
		findViewById(R.id.layout_changetitle).setVisibility(View.VISIBLE);
		findViewById(R.id.iv_titleadd).setOnClickListener(this);
		leftSelectLayout=  (LinearLayout) findViewById(R.id.left_select);
		rightSelectLayout=  (LinearLayout) findViewById(R.id.right_select);
		((Button) findViewById(R.id.btn_right1)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_left2)).setOnClickListener(this);
		refreshView = (RTPullListView) findViewById(R.id.refresh_view);
		refreshView.setRefreshListener(refreshListener);
		findViewById(R.id.rl_left_back).setOnClickListener(this);
		
		// 无数据时显示
		emptyLayout = (RelativeLayout) findViewById(R.id.layout_nomessage);
		emptyDescView = (TextView) findViewById(R.id.tv_nomessage_des);
		emptyTextView = (TextView) findViewById(R.id.tv_nomessage);
		
		listView = (XListView) findViewById(R.id.list);
		adapter = new ExaminationAdapter(this, examinations);
		listView.setAdapter(adapter);
		listView.setCacheColorHint(0);
		listView.setSelector(new ColorDrawable(0x00000000));// 透明选择背景
		// Pull and load-more on the `XListView` are turned off. Pull-to-refresh goes through
		// `refreshView` instead.
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);// 不能加载更多
		listView.setXListViewListener(new ExamListLoadListener2(this));
		// The first load uses page 1 of tab 0.
		loadExaminations();

	}

	/**
	 * 加载专项检查数据
	 */
	final void loadExaminations() {
		// A new operator is made for each load and uses whatever `pageNo` and `listType` hold at
		// that moment.
		ExaminationOperator operator = new ExaminationOperator(this,asyEvent);
		operator.getExaminationList(examinations, pageNo, pageSize,listType);
	}
	
	/**
	 * 刷新或加载更多完成处理完成后进行释放,否则不能重新刷新
	 */
	final void finishLoading(){
		if(loadingDialog != null){
			loadingDialog.close(null);
		}
		listView.stopLoadMore();
		refreshView.finishRefresh();
	}
	
	/**
	 * 加载完成后更新空视图
	 */
	final void updateEmptyView(){
		// An empty or null list swaps the list for the placeholder and clears its second text
		// line.
		if(examinations == null || examinations.size() == 0){
			listView.setVisibility(View.GONE);
			emptyDescView.setText("暂时没有专项检查数据哦！");
			emptyTextView.setText("");
			emptyLayout.setVisibility(View.VISIBLE);
		}else{
			listView.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Switching tabs toggles the highlight layouts, sets `listType` and restarts at page 1.
		// For example, the right tab loads page 1 of type 1.
		case R.id.btn_right1:
			leftSelectLayout.setVisibility(View.GONE);
			rightSelectLayout.setVisibility(View.VISIBLE);
			listType=1;
			pageNo = 1;
			loadExaminations();
			break;
		case R.id.btn_left2:
			rightSelectLayout.setVisibility(View.GONE);
			leftSelectLayout.setVisibility(View.VISIBLE);
			listType=0;
			pageNo = 1;
			loadExaminations();
			break;
		case R.id.rl_left_back:
			finish();
			break;
		case R.id.iv_titleadd:
			Intent intent = new Intent(SpecialExaminationActivity.this,
					AddExaminationActivity.class);			
			// Started without a result. Changes reach this list through `IExamEvent` instead.
			startActivity(intent);
			break;

		default:
			break;
		}
	}
	
	public void onEventMainThread(IExamEvent event) {
		// Both statuses reload page 1 of the current tab.
		if (event.getStatus() == IExamEvent.IStatus.update) {
			pageNo = 1;
			loadExaminations();
		} else if (event.getStatus() == IExamEvent.IStatus.close2modelmain) {
			pageNo = 1;
			loadExaminations();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the register in `onCreate`.
		EventBus.getDefault().unregister(this);
	}

}
