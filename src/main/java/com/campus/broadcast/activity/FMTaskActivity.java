/*
 * Shows a list of FM tasks fetched through FMTaskInterFace and hands the one the user applies back
 * to the calling activity. On create, the views are injected, the adapter is bound to a list this
 * activity owns, and the first fetch starts. The refresh button and the fail view's retry button
 * start the same fetch with the same listener, so every load goes through one path. That listener
 * refills the list on success, shows an empty view for a null or empty result, and on failure
 * shows a fail view chosen by network state.
 */
package com.campus.broadcast.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.campus.broadcast.adapter.FMTaskAdapter;
import com.campus.broadcast.interceptor.FMTaskInterFace;
import com.campus.broadcast.interceptor.FMTaskItem;
import com.campus.empty.CommonEmptyHelper;
import com.campus.http.NetworkControl;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.R;
import com.mx.garrano.view.Loading;

import java.util.ArrayList;
import java.util.List;

/**
 * FM任务列表
 */
public class FMTaskActivity extends Activity implements View.OnClickListener {

	@ViewInject(R.id.left_back_layout)
	private RelativeLayout leftBackLayout;
	@ViewInject(R.id.content_info)
	private TextView contentInfo;
	@ViewInject(R.id.lv_data)
	private ListView listView;
	@ViewInject(R.id.button_update)
	private ImageView updateButton;

	private FMTaskAdapter adapter;
	private List<FMTaskItem> taskItems;

	private CommonEmptyHelper emptyHelper;
	private Loading loading;
	View hintView;

	/**
	 * This value shadows Activity.RESULT_OK, which is -1, so a caller must compare the result code
	 * with 200 to see a chosen item.
	 */
	public static final int RESULT_OK = 200;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fm_task_activity);

		// Must run after setContentView so the @ViewInject fields are set; initViews dereferences
		// them straight away.
		ViewUtils.inject(this);

		initViews();
	}
	
	/**
	 * 初始化资源数据
	 */
	private void initViews() {

		leftBackLayout.setOnClickListener(this);
		contentInfo.setText("FM任务列表");
		updateButton.setVisibility(View.VISIBLE);
		updateButton.setOnClickListener(this);

		// This list is passed to the adapter, and onSuccess refills this same list and calls
		// notifyDataSetChanged instead of building a new adapter.
		taskItems = new ArrayList<FMTaskItem>();
		adapter = new FMTaskAdapter(getApplicationContext(), taskItems) {
			@Override
			public void onApplyClickListener(View v, FMTaskItem currentItem) {
				Intent intent = new Intent();
				Bundle mBundle = new Bundle();
				// The chosen item travels as a Serializable extra under "item" with result code
				// 200, and the activity then closes.
				mBundle.putSerializable("item", currentItem);
				intent.putExtras(mBundle);
				FMTaskActivity.this.setResult(RESULT_OK, intent);
				FMTaskActivity.this.finish();
			}
		};
		listView.setAdapter(adapter);

		emptyHelper = new CommonEmptyHelper(listView);
		loading = new Loading(this, R.style.alertdialog_theme);
		FMTaskInterFace.getFMTaskInfo(this, dataListener);

	}
	
	/**
	 * 数据监听
	 */
	private AsyEvent dataListener = new AsyEvent() {
		@Override
		public void onStart() {
			loading.showTitle("数据加载中……");
		}

		@Override
		public void onSuccess(Object object) {
			loading.close(null);
			// The cast is unchecked, so a result of another type throws here; a null result falls
			// through to the empty view.
			ArrayList<FMTaskItem> items = (ArrayList<FMTaskItem>) object;
			if (items != null && items.size() > 0) {
				if (hintView != null) {
					hintView.setVisibility(View.GONE);
				}
				emptyHelper.showContentView();

				// On an empty or null result the else branch does not clear taskItems, so rows
				// from an earlier load stay in the adapter behind the empty view.
				taskItems.clear();
				taskItems.addAll(items);
				adapter.notifyDataSetChanged();
			} else {
				emptyHelper.showEmptyView("暂无FM资源列表");
			}
		}

		@Override
		public void onFailure(Object failureReason) {
			// If nothing has loaded yet the dialog closes with no message; if earlier items are
			// showing, it closes with a refresh-failed message.
			if (taskItems.size() == 0) {
				loading.close(null);
			} else {
				loading.close("刷新失败，请检查您的网络设置");
			}
			// Fail view type 0 means there is no network and 1 means the network is up but the
			// request failed; both offer the same retry.
			if (!NetworkControl.getNetworkState(FMTaskActivity.this))
				emptyHelper.showFailView(0, retryClickListener);
			else
				emptyHelper.showFailView(1, retryClickListener);
		}
	};

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.left_back_layout:
			finish();
			break;
		case R.id.button_update:
			FMTaskInterFace.getFMTaskInfo(this, dataListener);
			break;
		}
	}

	private View.OnClickListener retryClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			FMTaskInterFace.getFMTaskInfo(FMTaskActivity.this, dataListener);
		}

	};
	
}
