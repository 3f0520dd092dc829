/*
 * Lists school examinations page by page in an XListView inside a pull-to-refresh container, and
 * shows an empty-state message when the list has no items. Loading goes through
 * ExaminationOperator, which receives the shared examinations list, the current page and the page
 * size, along with a callback object built on this activity. finishLoading and updateEmptyView are
 * package-private, so other classes in this package can end the loading state and switch between
 * the list and the empty view. EventBus update and close2modelmain events both reload from page 1.
 */
package com.campus.specialexamination;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.campus.activity.BaseActivity;
import com.campus.specialexamination.adapter.SchoolExaminationAdapter;
import com.campus.specialexamination.bean.ExaminationBean;
import com.campus.specialexamination.interceptor.IExamEvent;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.R;
import com.mx.garrano.view.Loading;
import com.mx.garrano.view.RTPullListView;
import com.mx.garrano.view.xlistview.XListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class SchoolSpecialExaminationActivity extends BaseActivity implements
		View.OnClickListener {

	private RTPullListView refreshView;
	XListView listView;
	SchoolExaminationAdapter adapter;
	private RelativeLayout noMessageLayout;
	private TextView noMessageDes;
	private TextView noMessageText;
	private RelativeLayout addLayout;
	Loading loading;
	/**
	 * The same list object backs the adapter and is handed to every loadList request.
	 */
	ArrayList<ExaminationBean> examinations = new ArrayList<ExaminationBean>();
	/**
	 * This is a one-based page number sent with each request; the event handler resets it to 1
	 * before reloading.
	 */
	int page = 1;
	private int pageSize = 10;
	private AsyEvent examCallback = new ExamOperatorCallback(this);
	private RTPullListView.RefreshListener refreshListener = new ExamRefreshListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_special_examination);
		EventBus.getDefault().register(this);
		initViews();
	}

	private void initViews() {
		loading = new Loading(this, R.style.alertdialog_theme);
		String title = getIntent().getStringExtra("title");
		((TextView) findViewById(R.id.content_info))
				.setText(title == null ? "检查列表" : title);
		addLayout = (RelativeLayout) findViewById(R.id.campus_add);
		addLayout.setVisibility(View.GONE);
		addLayout.setOnClickListener(this);

		refreshView = (RTPullListView) findViewById(R.id.refresh_view);
		refreshView.setRefreshListener(refreshListener);
		
		findViewById(R.id.left_back_layout).setOnClickListener(this);

		noMessageLayout = (RelativeLayout) findViewById(R.id.layout_nomessage);
		noMessageDes = (TextView) findViewById(R.id.tv_nomessage_des);
		noMessageText = (TextView) findViewById(R.id.tv_nomessage);

		listView = (XListView) findViewById(R.id.list);
		adapter = new SchoolExaminationAdapter(this, examinations);
		listView.setAdapter(adapter);
		listView.setCacheColorHint(0);
		listView.setSelector(new ColorDrawable(0));
		// Both XListView pull gestures are turned off, which leaves pull-to-refresh to
		// RTPullListView through refreshListener.
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(new ExamListLoadListener(this));
		loadList();
	}

	final void loadList() {
		ExaminationOperator operator = new ExaminationOperator(this,
				examCallback);
		operator.getSchoolExaminationList(examinations, page, pageSize);
	}

	/**
	 * Closes the loading dialog if one exists and ends both the load-more and the pull-to-refresh
	 * indicators. One call therefore covers whichever gesture or dialog started the load.
	 */
	final void finishLoading() {
		if (loading != null) {
			loading.close(null);
		}
		listView.stopLoadMore();
		refreshView.finishRefresh();
	}

	/**
	 * A null or empty list hides the list view and shows the no-data layout with a fixed message
	 * and a cleared subtitle. A list with at least one item reverses both visibilities.
	 */
	final void updateEmptyView() {
		if (examinations == null || examinations.size() == 0) {
			listView.setVisibility(View.GONE);
			noMessageDes.setText("暂时没有相关数据哦！");
			noMessageText.setText("");
			noMessageLayout.setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.VISIBLE);
			noMessageLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_back_layout:
			finish();
			break;

		case R.id.campus_add:// 添加
			Intent intent = new Intent(this, AddExaminationActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	/**
	 * Both statuses take the same path: reset to page 1 and request the list again.
	 */
	public void onEventMainThread(IExamEvent event) {
		if (event.getStatus() == IExamEvent.IStatus.update) {
			page = 1;
			loadList();
		}else if (event.getStatus() == IExamEvent.IStatus.close2modelmain) {
			page = 1;
			loadList();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

}
