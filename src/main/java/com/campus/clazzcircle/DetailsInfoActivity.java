package com.campus.clazzcircle;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.application.MyApplication;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.Interceptor.OperateEventType;
import com.mx.garrano.R;
import com.mx.garrano.asynctask.friends.ClazzCircle;
import com.mx.garrano.asynctask.friends.EventsAsyc;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 详情与评论：themeVideo 为班级圈主题（FriendModel，from "ClazzCircle"）或活动回复
 * （EventsReplyModel，from "VideoShowInfoActivity"）。上方是内容，下面是评论列表和评论输入框；
 * replayType 为 "1" 时进入后直接弹出输入。班级圈主题评论后返回时投递 circle_info_back，
 * 列表据此更新评论数。
 */
public class DetailsInfoActivity extends BaseActivity implements View.OnClickListener {
	private static final int PAGE_SIZE = 20;
	private FriendModel friendModel;
	private EventsReplyModel replyModel;
	private ListView listView;
	private EditText inputText;
	private Button sendButton;
	private TextView backView;
	private FriendDiscussAdapter discussAdapter;
	private List<FriendDiscussModel> discussList = new ArrayList<FriendDiscussModel>();
	/**
	 * Set only after a successful comment. finish posts circle_info_back only when this is true.
	 */
	private boolean discussChanged = false;
	/**
	 * Blocks a second send until the result message clears it.
	 */
	private boolean sending = false;

	// 1: 刷新评论列表, 2: 评论成功, 3: 评论失败
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				discussAdapter.notifyDataSetChanged();
				break;
			case 2:
				sending = false;
				sendButton.setEnabled(true);
				inputText.setText("");
				hideInput();
				Toast.makeText(DetailsInfoActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
				discussChanged = true;
				if (friendModel != null) {
					// Raised locally instead of reloaded, e.g. 3 replies become 4. finish carries
					// the count back to the list.
					friendModel.setReplyCount(friendModel.getReplyCount() + 1);
				}
				// Reloads the first page so the new comment shows.
				loadDiscuss();
				break;
			case 3:
				sending = false;
				sendButton.setEnabled(true);
				Toast.makeText(DetailsInfoActivity.this, msg.obj == null ? "评论失败，请重试！" : msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	private AsyEvent discussListEvent = new AsyEvent() {
		@Override
		public void onStart() {
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onSuccess(Object obj) {
			Map<String, Object> map = (Map<String, Object>) obj;
			List<FriendDiscussModel> list = (List<FriendDiscussModel>) map.get("friendDiscussList");
			// A null list counts as empty, so the shown comments are cleared.
			final List<FriendDiscussModel> result = list == null ? new ArrayList<FriendDiscussModel>() : list;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// discussList is the adapter's own list, so it changes only here on the UI
					// thread, followed by message 1.
					discussList.clear();
					discussList.addAll(result);
					uiHandler.sendEmptyMessage(1);
				}
			});
		}

		// A failed load leaves the shown comments as they are.
		@Override
		public void onFailure(Object obj) {
		}
	};

	private AsyEvent sendEvent = new AsyEvent() {
		@Override
		public void onStart() {
		}

		@Override
		public void onSuccess(Object obj) {
			uiHandler.sendEmptyMessage(2);
		}

		@Override
		public void onFailure(Object obj) {
			// The failure content becomes the toast text. A null gives the default message.
			uiHandler.obtainMessage(3, obj).sendToTarget();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Bundle bundle = getIntent().getExtras();
		// Anything other than the two model types closes the screen before a layout or EventBus
		// registration. This finish posts nothing because friendModel is null.
		Serializable theme = bundle == null ? null : bundle.getSerializable("themeVideo");
		if (theme instanceof FriendModel) {
			friendModel = (FriendModel) theme;
		} else if (theme instanceof EventsReplyModel) {
			replyModel = (EventsReplyModel) theme;
		} else {
			finish();
			return;
		}
		setContentView(createContentView());
		EventBus.getDefault().register(this);
		loadDiscuss();
		// Focuses the input and asks for the keyboard when entered through the comment button.
		if (bundle != null && "1".equals(bundle.getString("replayType"))) {
			inputText.requestFocus();
			getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		}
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
		titleView.setText("详情");
		titleView.setTextSize(18);
		titleView.setGravity(Gravity.CENTER);
		titleBar.addView(titleView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		root.addView(titleBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		listView = new ListView(this);
		// The header row is not selectable, so list clicks cover comments only.
		listView.addHeaderView(createThemeView(), null, false);
		discussAdapter = new FriendDiscussAdapter(this);
		discussAdapter.setList(discussList);
		listView.setAdapter(discussAdapter);
		root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

		LinearLayout inputBar = new LinearLayout(this);
		inputBar.setGravity(Gravity.CENTER_VERTICAL);
		inputBar.setPadding(padding, padding / 2, padding, padding / 2);
		inputText = new EditText(this);
		inputText.setHint("写评论…");
		inputBar.addView(inputText, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		sendButton = new Button(this);
		sendButton.setText("发送");
		sendButton.setOnClickListener(this);
		inputBar.addView(sendButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		root.addView(inputBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		return root;
	}

	/**
	 * 内容区用列表的同一行视图显示；在详情页中点内容不再打开详情，点评论按钮弹出输入
	 */
	private View createThemeView() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		View themeView;
		if (friendModel != null) {
			CircleAdapter adapter = new CircleAdapter(this);
			// The width must be set before getView, because CircleAdapter sizes a row only when it
			// inflates one.
			adapter.setListViewWidth(dm.widthPixels);
			List<FriendModel> list = new ArrayList<FriendModel>();
			list.add(friendModel);
			adapter.setList(list);
			// A null convertView makes getView inflate a fresh row.
			themeView = adapter.getView(0, null, listView);
		} else {
			EventsReplyAdapter adapter = new EventsReplyAdapter(this);
			adapter.setListViewWidth(dm.widthPixels);
			List<EventsReplyModel> list = new ArrayList<EventsReplyModel>();
			list.add(replyModel);
			adapter.setList(list);
			themeView = adapter.getView(0, null, listView);
		}
		// Tapping the content no longer opens another detail screen. Praise, delete and video play
		// keep their listeners.
		themeView.findViewById(R.id.rl_item_root).setOnClickListener(null);
		themeView.findViewById(R.id.tv_content).setOnClickListener(null);
		themeView.findViewById(R.id.layout_video).setOnClickListener(null);
		// Replaces the list's handler, so the comment button opens the keyboard here instead of a
		// new detail screen.
		themeView.findViewById(R.id.btn_discuss).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				inputText.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.showSoftInput(inputText, 0);
			}
		});
		return themeView;
	}

	private void loadDiscuss() {
		if (friendModel != null) {
			new ClazzCircle(this, discussListEvent, (MyApplication) getApplication())
					.loadCircleDiscussList("new", "", "" + PAGE_SIZE, friendModel.getCircleId());
		} else {
			new EventsAsyc(this, discussListEvent, (MyApplication) getApplication())
					.loadReplyDiscuss("", "" + PAGE_SIZE, replyModel.getId());
		}
	}

	private void sendDiscuss() {
		String content = inputText.getText().toString().trim();
		// Blank input after trimming is rejected before the sending check.
		if (content.length() == 0) {
			Toast.makeText(this, "请输入评论内容", Toast.LENGTH_SHORT).show();
			return;
		}
		if (sending) {
			return;
		}
		sending = true;
		sendButton.setEnabled(false);
		if (friendModel != null) {
			new ClazzCircle(this, sendEvent).asyExcueDiscuss(friendModel.getCircleId(), content);
		} else {
			new EventsAsyc(this, sendEvent).excueReplyDiscuss(replyModel.getActivity_id(), replyModel.getId(), content);
		}
	}

	private void hideInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(inputText.getWindowToken(), 0);
	}

	/**
	 * 内容区的点赞、删除结果
	 */
	public void onEventMainThread(OperateEventType type) {
		// Any successful circle_list_del or activity_list_del closes this screen, whatever id it
		// carries.
		if (type.mOperateType == OperateEventType.OperateType.circle_list_del
				|| type.mOperateType == OperateEventType.OperateType.activity_list_del) {
			if (type.mFlagSuccess) {
				finish();
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == backView) {
			finish();
		} else if (v == sendButton) {
			sendDiscuss();
		}
	}

	@Override
	public void finish() {
		// Posted before super.finish, and only for a class circle topic that got a new comment.
		if (friendModel != null && discussChanged) {
			EventBus.getDefault().post(new OperateEventType(friendModel, OperateEventType.OperateType.circle_info_back));
		}
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// The check is needed because the early finish in onCreate skips registration.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		super.onDestroy();
	}
}
