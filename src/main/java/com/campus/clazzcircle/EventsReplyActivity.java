package com.campus.clazzcircle;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.application.MyApplication;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.Interceptor.OperateEventType;
import com.mx.garrano.R;
import com.mx.garrano.asynctask.friends.EventsAsyc;
import com.mx.garrano.utils.StringUtils;
import com.mx.garrano.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动详情与回复：上方为活动信息（图片、名称、时间、简介、参与人数），下面为回复列表（每页 10 条，
 * 滑到底加载下一页），“参与”打开发布界面回复该活动。活动编号由 activityId、activityIdString 或
 * chatactivitynotify 传入。
 */
public class EventsReplyActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Same rule as the list screen: the page size sent, and the minimum page length that keeps
	 * hasMore true.
	 */
	private static final int PAGE_SIZE = 10;
	/** 回复列表的类型：0 全部回复 */
	private static final String REPLY_TYPE_ALL = "0";
	/**
	 * Starts as "" so trim() and the convert2Int fallback still work when no id extra is present.
	 */
	private String activityId = "";
	private EventsModel eventsModel;
	private ListView listView;
	private TextView backView;
	private Button joinButton;
	private ImageView eventImage;
	private TextView nameText;
	private TextView timeText;
	private TextView introText;
	private TextView countText;
	private EventsReplyAdapter adapter;
	private List<EventsReplyModel> replies = new ArrayList<EventsReplyModel>();
	private int start = 0;
	private boolean loading = false;
	private boolean hasMore = true;
	private int screenW;

	private AsyEvent infoEvent = new AsyEvent() {
		@Override
		public void onStart() {
		}

		@Override
		public void onSuccess(Object obj) {
			// Views are touched only inside runOnUiThread, so this callback can arrive on any
			// thread.
			eventsModel = (EventsModel) obj;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showEventInfo();
				}
			});
		}

		@Override
		public void onFailure(Object obj) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(EventsReplyActivity.this, "获取活动信息失败", Toast.LENGTH_SHORT).show();
				}
			});
		}
	};

	private AsyEvent replyListEvent = new AsyEvent() {
		@Override
		public void onStart() {
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onSuccess(Object obj) {
			final List<EventsReplyModel> list = (List<EventsReplyModel>) obj;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Reset inside the UI runnable so the flag and the list change together, as
					// onScroll reads both.
					loading = false;
					// loadReplies(true) sets start to 0, so a refresh replaces the list instead of
					// appending to it.
					if (start == 0) {
						replies.clear();
					}
					if (list != null) {
						replies.addAll(list);
						start += list.size();
					}
					hasMore = list != null && list.size() >= PAGE_SIZE;
					adapter.notifyDataSetChanged();
				}
			});
		}

		@Override
		public void onFailure(final Object obj) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Failures other than "500" keep hasMore, so the next scroll to the end
					// retries.
					loading = false;
					// 首页失败（"500"）表示没有回复
					if ("500".equals(obj)) {
						hasMore = false;
					}
				}
			});
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Intent intent = getIntent();
		// First non-empty extra wins: activityId, then activityIdString, then chatactivitynotify.
		if (!StringUtils.isEmpty(intent.getStringExtra("activityId"))) {
			activityId = intent.getStringExtra("activityId");
		} else if (!StringUtils.isEmpty(intent.getStringExtra("activityIdString"))) {
			activityId = intent.getStringExtra("activityIdString");
		} else if (!StringUtils.isEmpty(intent.getStringExtra("chatactivitynotify"))) {
			activityId = intent.getStringExtra("chatactivitynotify");
		}
		// Trimmed once here. Both the info request and the reply request use this value.
		activityId = activityId.trim();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Read before createContentView because it sizes the header image and the reply adapter.
		screenW = dm.widthPixels;
		setContentView(createContentView());
		// Must stay paired with unregister in onDestroy, since EventBus keeps a reference to this
		// activity until then.
		EventBus.getDefault().register(this);
		loadInfo();
		loadReplies(true);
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
		titleView.setText("活动详情");
		titleView.setTextSize(18);
		titleView.setGravity(Gravity.CENTER);
		titleBar.addView(titleView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		joinButton = new Button(this);
		joinButton.setText("参与");
		joinButton.setOnClickListener(this);
		titleBar.addView(joinButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		root.addView(titleBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		LinearLayout header = new LinearLayout(this);
		header.setOrientation(LinearLayout.VERTICAL);
		header.setPadding(padding, 0, padding, padding);
		eventImage = new ImageView(this);
		eventImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Height is half the screen width, e.g. 540px on a 1080px-wide screen.
		header.addView(eventImage, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenW / 2));
		nameText = new TextView(this);
		nameText.setTextSize(17);
		nameText.setTextColor(Color.BLACK);
		header.addView(nameText);
		timeText = new TextView(this);
		header.addView(timeText);
		countText = new TextView(this);
		header.addView(countText);
		introText = new TextView(this);
		header.addView(introText);

		listView = new ListView(this);
		// Passing false makes the header unselectable. It still counts in totalItemCount, which
		// onScroll must allow for.
		listView.addHeaderView(header, null, false);
		adapter = new EventsReplyAdapter(this);
		adapter.setListViewWidth(screenW);
		// The adapter gets this same list object, so replies must only change together with
		// notifyDataSetChanged.
		adapter.setList(replies);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The header is always one item, so the count must exceed the header count before
				// reaching the end means replies exist.
				if (totalItemCount > listView.getHeaderViewsCount()
						&& firstVisibleItem + visibleItemCount >= totalItemCount && hasMore && !loading) {
					loadReplies(false);
				}
			}
		});
		root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		return root;
	}

	private void showEventInfo() {
		// A null model leaves the header texts and image empty.
		if (eventsModel == null) {
			return;
		}
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.showImageOnLoading(R.drawable.defult_bg_img)
				.showImageForEmptyUri(R.drawable.defult_bg_img)
				.showImageOnFail(R.drawable.defult_bg_img)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.build();
		ImageLoader.getInstance().displayImage(eventsModel.getActivity_img_url(), eventImage, options);
		nameText.setText(eventsModel.getActivity_name());
		timeText.setText(eventsModel.getActivity_start_time() + " 至 " + eventsModel.getActivity_end_time());
		String status = eventsModel.getEnd_flag_desc() == null ? "" : eventsModel.getEnd_flag_desc();
		countText.setText(eventsModel.getJoinCount() + "人参与  " + status);
		introText.setText(eventsModel.getIntro_text());
	}

	private void loadInfo() {
		// A non-numeric or empty id falls back to 0.
		int id = com.mx.garrano.utils.StringUtils.convert2Int(activityId, 0);
		new EventsAsyc(this, infoEvent, (MyApplication) getApplication()).getActivityInfo(id);
	}

	/** first 为 true 时从第一页重新加载 */
	private void loadReplies(boolean first) {
		if (first) {
			// hasMore is reset so a refresh can load again after paging had ended.
			start = 0;
			hasMore = true;
		}
		loading = true;
		new EventsAsyc(this, replyListEvent, (MyApplication) getApplication())
				.loadEventReplyList(activityId, REPLY_TYPE_ALL, "" + PAGE_SIZE, "" + start,
						(screenW - Utils.dip2px(this, 92)) / 3);
	}

	/**
	 * 回复的点赞、删除结果
	 */
	public void onEventMainThread(OperateEventType type) {
		if (type.mOperateType == OperateEventType.OperateType.activity_list_praise
				|| type.mOperateType == OperateEventType.OperateType.activity_list_del) {
			if (type.mFlagSuccess) {
				if (type.mOperateType == OperateEventType.OperateType.activity_list_del) {
					Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, "已赞", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, type.mFailureMsg, Toast.LENGTH_SHORT).show();
			}
			// Redraws rows after a praise or delete on either success or failure. The list is not
			// reloaded from the server.
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 回复发送成功后刷新
		if (requestCode == 1 && resultCode == 1) {
			loadReplies(true);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == backView) {
			finish();
		} else if (v == joinButton) {
			Intent intent = new Intent(this, IssueActivity.class);
			intent.putExtra("flagFrom", "VideoShowInfoActivity");
			// The activity id is sent to the issue screen as themeid.
			intent.putExtra("themeid", activityId);
			intent.putExtra("resource_type", "1");
			startActivityForResult(intent, 1);
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy, matching the register in onCreate.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
