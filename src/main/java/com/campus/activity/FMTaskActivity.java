/*
 * Lists FM tasks fetched through FMTaskInterFace and returns the one the user applies for to the
 * calling activity. initView wires the back and refresh buttons, builds an FMTaskAdapter over
 * items and starts the first load. The refresh button repeats that call with the same callback.
 * The callback replaces the rows on success, or shows an empty-state view inflated from a
 * ViewStub, with separate text for no data and for a failed load. Applying on a row returns that
 * task as a Serializable extra named item.
 */
package com.campus.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.campus.adapter.FMTaskAdapter;
import com.campus.conmon.FMTaskInterFace;
import com.campus.conmon.FMTaskItem;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.R;
import com.mx.garrano.view.Loading;

import java.util.ArrayList;
import java.util.List;

public class FMTaskActivity extends Activity implements View.OnClickListener {

	@ViewInject(R.id.left_back_layout)
	private RelativeLayout backLayout;
	@ViewInject(R.id.content_info)
	private TextView titleView;
	@ViewInject(R.id.lv_data)
	private ListView listView;
	@ViewInject(R.id.button_update)
	private ImageView updateButton;

	private Loading loading;

	private List<FMTaskItem> items;
	private FMTaskAdapter adapter;
	View emptyView;
	/**
	 * This field hides Activity.RESULT_OK inside this class, so setResult here sends 200 and
	 * callers must compare against 200.
	 */
	public static final int RESULT_OK = 200;

	private void initView() {

		backLayout.setOnClickListener(this);
		titleView.setText("FM任务列表");

		updateButton.setVisibility(View.VISIBLE);
		updateButton.setOnClickListener(this);

		items = new ArrayList<FMTaskItem>();
		// The anonymous subclass supplies the apply action: it packs the task into a Bundle and
		// closes this screen with it as the result.
		adapter = new FMTaskAdapter(getApplicationContext(), items) {

			@Override
			public void onApplyClickListener(View view, FMTaskItem fMTaskItem) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("item", fMTaskItem);
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
			}
		};
		listView.setAdapter(adapter);

		// Created before the first request, because the callback's onStart and onSuccess use it.
		loading = new Loading(this, R.style.alertdialog_theme);

		FMTaskInterFace.getFMTaskInfo(FMTaskActivity.this, callback);
	}

	private void showEmptyView(int ret) {
		// The stub exists only until its first inflate replaces it in the view tree; later calls
		// get null and reuse emptyView.
		ViewStub stub_verify = (ViewStub) this
				.findViewById(R.id.vs_nomsg_layout);
		if (stub_verify != null) {
			emptyView = stub_verify.inflate();
		} else {
			emptyView.setVisibility(View.VISIBLE);
		}
		refreshEmptyView(ret);
	}

	private void refreshEmptyView(int type) {
		ImageView iconView;
		TextView titleView;
		TextView descView;

		iconView = (ImageView) emptyView.findViewById(R.id.iv_nomsg_icon);
		titleView = (TextView) emptyView.findViewById(R.id.tv_nomsg_title);
		descView = (TextView) emptyView.findViewById(R.id.tv_nomsg_desc);
		// -1 marks a failed load; any other value, 1 here, marks an empty result.
		if (type == -1) {
			iconView.setImageResource(R.drawable.icon_none_sadness);
			titleView.setText("数据加载失败");
			descView.setVisibility(View.VISIBLE);
			descView.setText("请检查您的网络设置");
		} else {
			iconView.setImageResource(R.drawable.icon_none);
			titleView.setText("平台尚未配置FM资源列表");
			descView.setVisibility(View.GONE);
		}
	}

	private AsyEvent callback = new AsyEvent() {

		@Override
		public void onSuccess(Object obj) {
			loading.close(null);
			@SuppressWarnings("unchecked")
			ArrayList<FMTaskItem> items_t = (ArrayList<FMTaskItem>) obj;

			// A null or empty list shows the no-data view and leaves any rows already shown in
			// place.
			if (items_t != null && items_t.size() > 0) {
				if (emptyView != null)
					emptyView.setVisibility(View.GONE);
				// Clearing and refilling keeps the same list instance the adapter holds.
				items.clear();
				items.addAll(items_t);
				adapter.notifyDataSetChanged();
			} else {
				showEmptyView(1);
			}
		}

		@Override
		public void onStart() {
			loading.showTitle("数据加载中……");
		}

		@Override
		public void onFailure(Object obj) {
			// The failure view appears only when nothing has loaded yet; otherwise the existing
			// rows stay and the loading dialog closes with a message.
			if (items.size() == 0) {
				loading.close(null);
				showEmptyView(-1);
			} else {
				loading.close("刷新失败，请检查您的网络设置");
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fm_task_activity);

		// Must run after setContentView and before initView, which uses the injected fields.
		ViewUtils.inject(this);
		initView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_back_layout:
			finish();
			break;
		case R.id.button_update:
			FMTaskInterFace.getFMTaskInfo(FMTaskActivity.this, callback);
			break;
		default:
			break;
		}
	}
}
