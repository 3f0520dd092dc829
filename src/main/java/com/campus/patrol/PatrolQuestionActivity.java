/*
 * An Activity pages through the abnormal check records of one point, taking the point id from the
 * launching intent. Each request goes through PatrolOperator to the shared SafetyQuestionCallback,
 * which sets the loading flag in onStart and fills records. Pull-to-refresh goes back to page 1,
 * and the footer button moves to the next page. Both skip the request while loading is set.
 * finishLoading ends every request and switches between the list and the empty message.
 */
package com.campus.patrol;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.activity.DateUtil;
import com.campus.patrol.adapter.PatrolQuestionAdapter;
import com.campus.patrol.model.PatrolRecord;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.R;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.view.RTPullListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PatrolQuestionActivity extends BaseActivity implements View.OnClickListener{
	private LayoutInflater inflater;
	RTPullListView refreshView;
	Button loadMoreButton;
	private View footerView;
	private RelativeLayout emptyLayout;
	ListView questionListView;
	PatrolQuestionAdapter adapter;
	String pointId = "";
	/**
	 * 1-based page number; it is raised before a load-more request and rolled back if that request
	 * fails.
	 */
	int pageNo = 1;
	int pageSize = 10;
	ArrayList<PatrolRecord> records = new ArrayList<PatrolRecord>();
	/**
	 * Set in the callback's onStart and cleared in finishLoading; it blocks a second refresh or
	 * load-more while a request is running.
	 */
	boolean loading = false;
	/**
	 * Number of records held after each successful page.
	 */
	int total = 0;
	/**
	 * The footer height in pixels (50dp); a negative top padding of this size collapses the hidden
	 * footer.
	 */
	private int footerPadding = 0;
	private RTPullListView.RefreshListener refreshListener = new PullRefreshListener(this);
	AsyEvent callback = new SafetyQuestionCallback(this);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mycollection);
		
		// Null if the intent carries no "pointid" extra.
		pointId = getIntent().getStringExtra("pointid");
		footerPadding = PreferencesUtils.dip2px(this, 50);
		initTitleBar();
		initViews();
	}
	
	private void initViews() {
		emptyLayout = (RelativeLayout) findViewById(R.id.layout_nomessage);
		questionListView = (ListView) findViewById(R.id.lv_collection);

		((TextView)findViewById(R.id.tv_nomessage_des)).setText("当前检查点没有异常记录");
		((TextView)findViewById(R.id.tv_nomessage)).setText("是一直正常还是视而不见？");
		refreshView = (RTPullListView) findViewById(R.id.refresh_view);
		refreshView.setRefreshListener(refreshListener);
		emptyLayout = (RelativeLayout) findViewById(R.id.layout_nomessage);
		inflater = getLayoutInflater();
		footerView = inflater.inflate(R.layout.loadmore_resource, null);
		footerView.setVisibility(View.GONE);
		// The footer starts hidden and collapsed; showFooter reverses both.
		footerView.setPadding(0, -footerPadding, 0, 0);
		// The footer is added before setAdapter, which older ListView versions require.
		questionListView.addFooterView(footerView);
		loadMoreButton = (Button) footerView.findViewById(R.id.loadMoreButton);
		loadMoreButton.setOnClickListener(new RestartConfirmListener(this));
		adapter = new PatrolQuestionAdapter(this, records);
		questionListView.setAdapter(adapter);
		questionListView.setFadingEdgeLength(0);
		questionListView.setCacheColorHint(0);
		questionListView.setSelector(new ColorDrawable(0));
		// The empty state is chosen before the first draw, so an empty list shows the message
		// straight away.
		questionListView.getViewTreeObserver().addOnPreDrawListener(new ControlCommandCallback(this));
		// The first page is requested as soon as the views exist.
		PatrolOperator patrolOperator = new PatrolOperator(this, callback);
		patrolOperator.getSafetyQuestionByPoint(pointId, pageNo, pageSize);
	}
	
	/**
	 * Shows either the list or the empty layout, never both; a null or empty records list counts
	 * as empty.
	 */
	final void updateEmptyState() {
		if (records == null || records.size() == 0) {
			questionListView.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
		} else {
			emptyLayout.setVisibility(View.GONE);
			questionListView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置监听
	 */
	private void initTitleBar() {
		findViewById(R.id.left_back_layout).setOnClickListener(this);
		((TextView)findViewById(R.id.content_info)).setText("异常记录");
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
		case R.id.left_back_layout:
		case R.id.content_info:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Calls the adapter's stopback, if there is an adapter, and ignores any error it throws.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		try {
			if(adapter!=null){
				adapter.stopback();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 下拉刷新：重新请求第一页
	 */
	private static class PullRefreshListener implements RTPullListView.RefreshListener {
		private final PatrolQuestionActivity activity;

		PullRefreshListener(PatrolQuestionActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onRefresh(RTPullListView view) {
			// While a request is running, the refresh indicator is closed and no second request is
			// made.
			if (activity.loading) {
				view.finishRefresh();
				return;
			}
			activity.pageNo = 1;
			new PatrolOperator(activity, activity.callback).getSafetyQuestionByPoint(activity.pointId,
					activity.pageNo, activity.pageSize);
		}
	}

	/**
	 * 异常记录结果：{ret, list:[{normname, content, picnet, voicenet, netlength, checkusername,
	 * checkuserphoto, checktime}]}。第一页替换列表，之后的页追加；满页时显示加载更多
	 */
	private static class SafetyQuestionCallback implements AsyEvent {
		private final PatrolQuestionActivity activity;

		SafetyQuestionCallback(PatrolQuestionActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onStart() {
			activity.loading = true;
		}

		/**
		 * Page 1 replaces the records and later pages append to them. With pageSize 10, a reply of
		 * 10 items shows the load-more footer and a reply of 4 hides it.
		 */
		@Override
		public void onSuccess(Object obj) {
			try {
				JSONObject json = new JSONObject((String) obj);
				JSONArray list = json.optJSONArray("list");
				if (activity.pageNo == 1) {
					activity.records.clear();
				}
				// A reply without a "list" array counts as zero items, which hides the footer.
				int count = list == null ? 0 : list.length();
				for (int i = 0; i < count; i++) {
					JSONObject item = list.getJSONObject(i);
					PatrolRecord record = new PatrolRecord();
					record.setNormname(PreferencesUtils.isNull(item, "normname"));
					record.setContent(PreferencesUtils.isNull(item, "content"));
					record.setPicnet(PreferencesUtils.isNull(item, "picnet"));
					record.setVoicenet(PreferencesUtils.isNull(item, "voicenet"));
					// A missing netlength becomes 0.
					record.setNetlength(item.optLong("netlength", 0));
					record.setCheckusername(PreferencesUtils.isNull(item, "checkusername"));
					record.setCheckuserphoto(PreferencesUtils.isNull(item, "checkuserphoto"));
					record.setChecktime(PreferencesUtils.isNull(item, "checktime"));
					activity.records.add(record);
				}
				activity.total = activity.records.size();
				activity.showFooter(count == activity.pageSize);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The adapter is refreshed and loading is cleared even if parsing threw, so the screen
			// never stays locked in the loading state.
			activity.adapter.notifyDataSetChanged();
			activity.finishLoading();
		}

		@Override
		public void onFailure(Object obj) {
			// Undoes the load-more increment, so a failed page 3 request leaves pageNo at 2 and
			// the next click asks for page 3 again.
			if (activity.pageNo > 1) {
				activity.pageNo--;
			}
			// A non-empty String failure is shown as it is; anything else shows the generic
			// network error.
			if (obj instanceof String && ((String) obj).length() > 0) {
				Toast.makeText(activity, (String) obj, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(activity, DateUtil.getString(activity, R.string.net_work_erro), Toast.LENGTH_SHORT).show();
			}
			activity.finishLoading();
		}
	}

	/**
	 * 加载更多：请求下一页
	 */
	private static class RestartConfirmListener implements View.OnClickListener {
		private final PatrolQuestionActivity activity;

		RestartConfirmListener(PatrolQuestionActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			if (activity.loading) {
				return;
			}
			// The page is raised before the request, and onFailure lowers it again if the request
			// fails.
			activity.pageNo++;
			new PatrolOperator(activity, activity.callback).getSafetyQuestionByPoint(activity.pointId,
					activity.pageNo, activity.pageSize);
		}
	}

	/**
	 * 列表第一次绘制前按当前数据显示列表或空白提示，之后不再监听
	 */
	private static class ControlCommandCallback implements ViewTreeObserver.OnPreDrawListener {
		private final PatrolQuestionActivity activity;

		ControlCommandCallback(PatrolQuestionActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onPreDraw() {
			// The listener removes itself, so it runs only once.
			activity.questionListView.getViewTreeObserver().removeOnPreDrawListener(this);
			activity.updateEmptyState();
			return true;
		}
	}

	private void showFooter(boolean show) {
		// Showing the footer also restores its padding, so it takes up space again.
		footerView.setVisibility(show ? View.VISIBLE : View.GONE);
		footerView.setPadding(0, show ? 0 : -footerPadding, 0, 0);
	}

	/**
	 * Runs after every success or failure, so the loading flag, the refresh indicator and the
	 * empty state always agree.
	 */
	private void finishLoading() {
		loading = false;
		refreshView.finishRefresh();
		updateEmptyState();
	}
}
