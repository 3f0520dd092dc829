package com.campus.clazzcircle;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.application.MyApplication;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.Interceptor.OperateEventType;
import com.mx.garrano.asynctask.friends.ClazzCircle;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.StringUtils;
import com.mx.garrano.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我的相册：本人发布的班级圈主题按日期排列（每页 10 条，滑到底加载更早的），点一项打开详情。
 */
public class ClazzAlbumActivity extends BaseActivity implements View.OnClickListener {
	private static final int PAGE_SIZE = 10;
	private static final String LIST_TYPE = "class";
	private ListView listView;
	private TextView backView;
	private TextView emptyView;
	private MyAlbumAdapter adapter;
	/**
	 * Cursor for the "old" page. It stays 0 until a page returns a minRecordId.
	 */
	private int oldestRecordId = 0;
	/**
	 * Keeps onScroll, which fires repeatedly at the bottom, from starting overlapping requests.
	 */
	private boolean loading = false;
	/**
	 * Cleared after a short page or a failure; paging then stops for this screen.
	 */
	private boolean hasMore = true;
	private int imageSize;
	private String account = "";

	private AsyEvent albumEvent = new AsyEvent() {
		@Override
		public void onStart() {
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onSuccess(Object obj) {
			Map<String, Object> dataMap = (Map<String, Object>) obj;
			final String flushType = String.valueOf(dataMap.get("flushType"));
			final List<FriendModel> list = (List<FriendModel>) dataMap.get("friendsList");
			final int minRecordId = StringUtils.convert2Int(String.valueOf(dataMap.get("minRecordId")), 0);
			// The adapter's list is changed only on the UI thread, just before
			// notifyDataSetChanged.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					loading = false;
					// "new" replaces the list; "old" appends to it.
					if ("new".equals(flushType)) {
						adapter.getList().clear();
					}
					if (list != null) {
						adapter.getList().addAll(list);
					}
					// A missing or 0 minRecordId leaves the cursor where it was.
					if (minRecordId != 0) {
						oldestRecordId = minRecordId;
					}
					// A page shorter than PAGE_SIZE ends paging, e.g. 7 of 10. A null list ends it
					// too.
					hasMore = list != null && list.size() >= PAGE_SIZE;
					adapter.notifyDataSetChanged();
					emptyView.setVisibility(adapter.getList().size() == 0 ? View.VISIBLE : View.GONE);
				}
			});
		}

		@Override
		public void onFailure(Object obj) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					loading = false;
					// A failure stops paging; scrolling does not retry.
					hasMore = false;
					emptyView.setVisibility(adapter.getList().size() == 0 ? View.VISIBLE : View.GONE);
				}
			});
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		account = PreferencesUtils.getSharePreStr(this, "account_username").trim();
		// Same column width as CircleAdapter.setListViewWidth, taken from the screen width.
		imageSize = (getResources().getDisplayMetrics().widthPixels - Utils.dip2px(this, 92)) / 3;
		setContentView(createContentView());
		EventBus.getDefault().register(this);
		loadAlbum("new", "");
	}

	private View createContentView() {
		int padding = (int) (10 * getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);

		LinearLayout titleBar = new LinearLayout(this);
		titleBar.setGravity(Gravity.CENTER_VERTICAL);
		titleBar.setPadding(padding, padding, padding, padding);
		backView = new TextView(this);
		backView.setText("返回");
		backView.setOnClickListener(this);
		titleBar.addView(backView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		TextView titleView = new TextView(this);
		titleView.setText("我的相册");
		titleView.setTextSize(18);
		titleView.setGravity(Gravity.CENTER);
		titleBar.addView(titleView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		root.addView(titleBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		emptyView = new TextView(this);
		emptyView.setText("还没有发布过内容");
		emptyView.setGravity(Gravity.CENTER);
		emptyView.setPadding(padding, padding * 3, padding, padding * 3);
		emptyView.setVisibility(View.GONE);
		root.addView(emptyView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		listView = new ListView(this);
		listView.setDivider(null);
		adapter = new MyAlbumAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ClazzAlbumActivity.this, DetailsInfoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("themeVideo", adapter.getList().get(position));
				bundle.putString("from", "ClazzCircle");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Fires when the last row is visible. totalItemCount > 0 keeps an empty list from
				// triggering; the first page comes from onCreate.
				if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && hasMore && !loading) {
					loadAlbum("old", "" + oldestRecordId);
				}
			}
		});
		root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		return root;
	}

	/** 只取本人发布的主题（circle.create_user_account） */
	private void loadAlbum(String lookFlag, String recordId) {
		loading = true;
		new ClazzCircle(this, albumEvent, (MyApplication) getApplication(), account)
				.loadCircleList(lookFlag, recordId, "" + PAGE_SIZE, LIST_TYPE, imageSize);
	}

	/**
	 * 详情中删除或评论后更新列表
	 */
	public void onEventMainThread(OperateEventType type) {
		// Failed operations leave the list unchanged.
		if (!type.mFlagSuccess) {
			return;
		}
		if (type.mOperateType == OperateEventType.OperateType.circle_list_del) {
			for (int i = 0; i < adapter.getList().size(); i++) {
				// Only the first row with that id is removed.
				if (type._id.equals(adapter.getList().get(i).getCircleId())) {
					adapter.getList().remove(i);
					break;
				}
			}
			adapter.notifyDataSetChanged();
		} else if (type.mOperateType == OperateEventType.OperateType.circle_info_back) {
			FriendModel fm = (FriendModel) type.mObject;
			for (int i = 0; i < adapter.getList().size(); i++) {
				// Replaces the row with the model returned from the detail screen, which carries
				// its new reply count.
				if (fm.getCircleId().equals(adapter.getList().get(i).getCircleId())) {
					adapter.getList().set(i, fm);
					break;
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == backView) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
