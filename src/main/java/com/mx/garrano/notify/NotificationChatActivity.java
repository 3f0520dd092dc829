package com.mx.garrano.notify;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.activity.WebviewActivity;
import com.campus.pattern.UnlockGesturePasswordActivity;
import com.mx.garrano.Interceptor.IChatEvent;
import com.mx.garrano.Interceptor.IClusterEvent;
import com.mx.garrano.Interceptor.IDelCluster;
import com.mx.garrano.Interceptor.IMessageEvent;
import com.mx.garrano.Interceptor.ISoundPlayEvent;
import com.mx.garrano.R;
import com.mx.garrano.StudyApplication;
import com.mx.garrano.activity.MainTabActivity;
import com.mx.garrano.activity.ShowImageActivity;
import com.mx.garrano.asynctask.EncodeSendMessageThread;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.group.ClusterCardActivity;
import com.mx.garrano.kernel.KernerHouse;
import com.mx.garrano.model.StudyCluster;
import com.mx.garrano.model.StudyMessage;
import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.utils.ExpressionUtil;
import com.mx.garrano.utils.ImageTools;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.utils.Utils;
import com.mx.garrano.view.RefreshableView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 群组、订阅号、通知的会话界面：文字、表情、语音、图片，语音按顺序自动播放
 * （群组 accountType 6 以 "*"+群号 发送，订阅号/通知以 "#"+jid 发送，安全群 accountType 11 为计划模式）
 */
public class NotificationChatActivity extends BaseActivity implements View.OnClickListener,
		RefreshableView.RefreshListener {
	/** 行类型，5 为收到的语音（NotifyChatHelp 顺序播放时按类型查找） */
	public static final int TYPE_TEXT_LEFT = 0;
	/**
	 * Row types must stay within 0..6 because getViewTypeCount returns 7.
	 */
	public static final int TYPE_TEXT_RIGHT = 1;
	public static final int TYPE_IMAGE_LEFT = 2;
	public static final int TYPE_IMAGE_RIGHT = 3;
	public static final int TYPE_NOTIFY = 4;
	public static final int TYPE_SOUND_LEFT = 5;
	public static final int TYPE_SOUND_RIGHT = 6;

	public EditText mContenEditText;
	public ListView mListView;
	/**
	 * Adapter positions index this list. Those positions are also passed to
	 * chatHelper.startPlaySoundsOrder and used to find row views.
	 */
	public List<StudyMessage> mNotifyMessagesList = new ArrayList<StudyMessage>();
	public NotifyChatAdapter mAdapter;
	/**
	 * True from onPause until the next onResume.
	 */
	public boolean isBack = false;

	private Button mSoundButton;
	private Button mKeyboardButton;
	private Button mAddButton;
	private Button mSmileyButton;
	private Button mTalkButton;
	private Button mSendButton;
	private ImageView mCardButton;
	private TextView mTitleTextView;
	private RefreshableView refreshView;
	private LayoutInflater mInflater;
	private DisplayImageOptions options;

	private String mJid;
	private String chatName;
	private String accountJid;
	private int accountType;
	private StudyCluster cluster;
	private int sendMode;
	private NotifyChatControl mControl;
	private NotifyChatHelp chatHelper;
	private final Handler uiHandler = new Handler();

	/**
	 * Posted with a delay after the list changes, never run directly.
	 */
	private Runnable scrollToBottomTask = new Runnable() {
		public void run() {
			mListView.setSelection(mAdapter.getCount() - 1);
		}
	};

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Utils.initSystemBar(this, false);
		setContentView(R.layout.activity_chat);
		mJid = getIntent().getStringExtra("ID");
		chatName = getIntent().getStringExtra("NAME");
		if (chatName == null) {
			chatName = getIntent().getStringExtra("NICK");
		}
		accountType = getIntent().getIntExtra("accountType", 0);
		cluster = (StudyCluster) getIntent().getSerializableExtra("cluster");
		// 群组走 "*"+群号，安全群为计划模式，其余（订阅号、通知）点对点 "#"+jid
		if (cluster != null || accountType == 6) {
			sendMode = 2;
		} else if (accountType == 11) {
			sendMode = 3;
		} else {
			sendMode = 1;
		}
		KernerHouse.instance().setKeyHomeDown(false);
		String chatFromJid = KernerHouse.instance().getChatFromJid();
		// If this jid is already the open chat, the new instance closes before it registers with
		// KernerHouse or creates mControl.
		if (chatFromJid != null && chatFromJid.equals(mJid)) {
			finish();
			return;
		}
		KernerHouse.instance().addActivity(this);
		// Trimmed, because it is compared with the cluster manager and with message sender jids.
		accountJid = PreferencesUtils.getSharePreStr(this, "account_username").trim();
		// 23 dp converted to pixels, used as the corner radius for round avatars.
		int avatarRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 23f, getResources()
				.getDisplayMetrics());
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.head_boy_circle)
				.showImageForEmptyUri(R.drawable.head_boy_circle).showImageOnFail(R.drawable.head_boy_circle)
				.cacheInMemory(true).cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(avatarRadius)).build();
		mInflater = LayoutInflater.from(this);

		// 消息列表用 ListView（语音顺序播放按行的位置找控件），放在布局中滚动区的位置
		ScrollView scrollView = (ScrollView) findViewById(R.id.scrollview);
		ViewGroup parent = (ViewGroup) scrollView.getParent();
		mListView = new ListView(this);
		mListView.setDivider(null);
		mListView.setSelector(android.R.color.transparent);
		// The list is inserted at the scroll view's index with its layout params before the scroll
		// view is removed, so it takes exactly that place.
		parent.addView(mListView, parent.indexOfChild(scrollView), scrollView.getLayoutParams());
		parent.removeView(scrollView);
		mAdapter = new NotifyChatAdapter();
		mListView.setAdapter(mAdapter);

		refreshView = (RefreshableView) findViewById(R.id.refresh_root);
		refreshView.setRefreshListener(this);
		mSoundButton = (Button) findViewById(R.id.sound);
		mKeyboardButton = (Button) findViewById(R.id.keyboard);
		mAddButton = (Button) findViewById(R.id.add);
		mTalkButton = (Button) findViewById(R.id.sound_button);
		mSendButton = (Button) findViewById(R.id.send);
		mSmileyButton = (Button) findViewById(R.id.smiley);
		mCardButton = (ImageView) findViewById(R.id.add_rouster);
		mTitleTextView = (TextView) findViewById(R.id.title);
		mContenEditText = (EditText) findViewById(R.id.content);
		mContenEditText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// While there is text, Send replaces the "+" button.
				if (s.length() > 0) {
					mSendButton.setVisibility(View.VISIBLE);
					mAddButton.setVisibility(View.GONE);
				} else {
					mSendButton.setVisibility(View.GONE);
					mAddButton.setVisibility(View.VISIBLE);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.chat_add_pic).setOnClickListener(this);
		findViewById(R.id.chat_take_pic).setOnClickListener(this);
		findViewById(R.id.send_pic).setOnClickListener(this);
		findViewById(R.id.album).setOnClickListener(this);
		findViewById(R.id.chat_add_video).setVisibility(View.GONE);
		// this screen's helper shows and hides the "+" panel as ll_unify (the 1:1 chat's as chat_add_more)
		findViewById(R.id.ll_unify).setVisibility(View.GONE);
		findViewById(R.id.chat_add_more).setVisibility(View.VISIBLE);
		mSoundButton.setOnClickListener(this);
		mKeyboardButton.setOnClickListener(this);
		mAddButton.setOnClickListener(this);
		mSendButton.setOnClickListener(this);
		mSmileyButton.setOnClickListener(this);
		mCardButton.setOnClickListener(this);
		mCardButton.setImageResource(cluster != null ? R.drawable.cluster_head : R.drawable.btn_person_nor);
		// Press starts recording, and release or cancel stops it. Returning false lets the button
		// handle the touch as well. chatHelper is assigned below, but this listener only runs
		// after onCreate.
		mTalkButton.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mTalkButton.setBackgroundResource(R.drawable.chat_record_audio_down_bg);
					chatHelper.recoderAudio();
					mTalkButton.setText("松开发送");
				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					mTalkButton.setBackgroundResource(R.drawable.chat_record_audio_nomal_bg);
					chatHelper.stopRecoder();
					mTalkButton.setText("按住说话");
				}
				return false;
			}
		});

		mControl = new NotifyChatControl(mJid, this);
		chatHelper = new NotifyChatHelp(this, mJid);
		showTitle();
		// The list is filled before firstPlay and before the bottom scroll is posted.
		loadData();
		chatHelper.firstPlay();
		uiHandler.postDelayed(scrollToBottomTask, 100);
	}

	private void showTitle() {
		if (cluster != null && cluster.getName() != null && cluster.getName().length() > 0) {
			mTitleTextView.setText(cluster.getName());
		} else if (chatName != null && chatName.length() > 0) {
			mTitleTextView.setText(chatName);
		} else {
			// Falls back to the name on the conversation's top message, and then to the raw jid.
			StudyMessage topMessage = DBManager.Instance(this).getNotifyMessageDb().getTopMessage(mJid);
			mTitleTextView.setText(topMessage != null ? topMessage.getToName() : mJid);
		}
	}

	/**
	 * 进入会话：本会话消息置为已读，读取第一页；有"@我"或第一条未读的提醒消息时，读到该条并定位
	 */
	public void loadData() {
		mNotifyMessagesList.clear();
		// Every message in this conversation gets status 1 before the page is read.
		DBManager.Instance(this).getNotifyMessageDb().updateMessageStatusByGroupJid(1, mJid);
		List<StudyMessage> list = new ArrayList<StudyMessage>();
		StudyMessage remindMessage = (StudyMessage) getIntent().getSerializableExtra("remindMessage");
		int notReadCount = getIntent().getIntExtra("notReadCount", 0);
		// notReadCount is passed to the query only when a remind message came with the intent.
		// Otherwise the default page is read.
		if (remindMessage != null && notReadCount > 0) {
			DBManager.Instance(this).getNotifyMessageDb().queryChatMessageListByOtherJid(list, mJid, 0, notReadCount);
		} else {
			DBManager.Instance(this).getNotifyMessageDb().queryChatMessageListByOtherJid(list, mJid, 0);
		}
		// Rows are reversed before display. The refresh handler does the same for earlier pages,
		// so both keep one order.
		Collections.reverse(list);
		mNotifyMessagesList.addAll(list);
		mAdapter.notifyDataSetChanged();
		EventBus.getDefault().post(new IMessageEvent(mJid, IMessageEvent.eMsgExecution.on_read));
		if (remindMessage != null) {
			final int remindIndex = findMessageById(remindMessage.getId());
			if (remindIndex >= 0) {
				// This waits 200 ms, which is later than the 100 ms bottom scroll posted by
				// onCreate, so the remind position is applied last.
				uiHandler.postDelayed(new Runnable() {
					public void run() {
						mListView.setSelection(remindIndex);
					}
				}, 200);
			}
		}
	}

	/**
	 * Linear search by id that returns -1 when absent. Every message in the list must have a
	 * non-null id.
	 */
	public int findMessageById(String id) {
		for (int i = 0; i < mNotifyMessagesList.size(); i++) {
			if (mNotifyMessagesList.get(i).getId().equals(id)) {
				return i;
			}
		}
		return -1;
	}

	private void send(StudyMessage item) {
		item.setToJid(mJid);
		// 级别决定发送地址：3 为 "#"+jid（订阅号、通知），4 为 "*"+群号（群组）
		item.setLevel(sendMode == 1 ? 3 : 4);
		if (chatName != null) {
			item.setToName(chatName);
		}
		new EncodeSendMessageThread(this, item, sendMode).excueThread();
	}

	public void sendMessage() {
		String content = mContenEditText.getText().toString();
		// Only a zero-length text is refused. Whitespace-only text is sent.
		if (content.length() == 0) {
			PreferencesUtils.showMsg(this, getString(R.string.message_not_empty));
			return;
		}
		if (StudyApplication.mIsNetConnect != true) {
			PreferencesUtils.showMsg(this, getString(R.string.net_error));
			return;
		}
		// The input is cleared only after the checks pass, so a refused send keeps the typed text.
		mContenEditText.setText("");
		StudyMessage item = new StudyMessage();
		item.setTextContent(content);
		item.setMessageType(1);
		send(item);
	}

	/**
	 * 录音结束后由 NotifyChatHelp 调用，time 为毫秒
	 */
	public void sendSoundMessage(long time, String path) {
		// Recordings under 2000 ms are refused. The length is stored in whole seconds, so 2999 ms
		// becomes 2.
		if (time < 2000) {
			Toast.makeText(this, getResources().getString(R.string.record_small), Toast.LENGTH_SHORT).show();
			return;
		}
		if (StudyApplication.mIsNetConnect != true) {
			PreferencesUtils.showMsg(this, getResources().getString(R.string.net_error));
			return;
		}
		StudyMessage item = new StudyMessage();
		item.setAudioContent(path);
		item.setMessageType(3);
		item.setAudioLong((int) (time / 1000));
		send(item);
	}

	@Override
	public void onClick(View v) {
		if (v == mSendButton) {
			sendMessage();
		} else if (v.getId() == R.id.back) {
			// Clears the open-chat marker. MainTabActivity is started first when
			// StudyApplication.mIsUiShow is false.
			KernerHouse.instance().setChatFromJid("");
			if (StudyApplication.mIsUiShow == false) {
				startActivity(new Intent(this, MainTabActivity.class));
			}
			chatHelper.hideSoftinput(v);
			finish();
		} else if (v == mAddButton) {
			chatHelper.closeExpressionWindow();
			chatHelper.closeSelectPic(1);
			chatHelper.hideSoftinput(v);
			chatHelper.showAddMore(0);
		} else if (v == mSmileyButton) {
			chatHelper.showAddMore(1);
			mTalkButton.setVisibility(View.GONE);
			mContenEditText.setVisibility(View.VISIBLE);
			mKeyboardButton.setVisibility(View.GONE);
			mSoundButton.setVisibility(View.VISIBLE);
			chatHelper.showExpressionWindow(v);
			chatHelper.closeSelectPic(1);
		} else if (v == mSoundButton) {
			chatHelper.showAddMore(1);
			chatHelper.closeExpressionWindow();
			chatHelper.closeSelectPic(1);
			chatHelper.hideSoftinput(v);
			mTalkButton.setVisibility(View.VISIBLE);
			mContenEditText.setVisibility(View.GONE);
			mKeyboardButton.setVisibility(View.VISIBLE);
			mSoundButton.setVisibility(View.GONE);
			mSmileyButton.setVisibility(View.GONE);
		} else if (v == mKeyboardButton) {
			chatHelper.showAddMore(1);
			mTalkButton.setVisibility(View.GONE);
			mContenEditText.setVisibility(View.VISIBLE);
			mKeyboardButton.setVisibility(View.GONE);
			mSoundButton.setVisibility(View.VISIBLE);
			mSmileyButton.setVisibility(View.VISIBLE);
			chatHelper.closeSelectPic(1);
		} else if (v == mCardButton) {
			openCard();
		} else if (v.getId() == R.id.chat_add_pic) {
			chatHelper.showAddMore(1);
			chatHelper.showSelectPic();
			chatHelper.multiSelectPic();
		} else if (v.getId() == R.id.send_pic) {
			// Each picture is compressed into a directory per conversation and sent as its own
			// message. A picture that can't be compressed is reported and skipped.
			List<String> pathList = new ArrayList<String>(chatHelper.getSelectedList());
			for (String filePath : pathList) {
				String compressPath = ImageTools.saveCompressBitmp(Tools.getExternDir(this, 1) + "/" + mJid, filePath);
				if (compressPath == null || "".equals(compressPath)) {
					Toast.makeText(this, "本地已不存在某张图片", Toast.LENGTH_SHORT).show();
				} else {
					StudyMessage item = new StudyMessage();
					item.setImgContent(compressPath);
					item.setMessageType(2);
					send(item);
				}
			}
			chatHelper.closeSelectPic(0);
		} else if (v.getId() == R.id.album || v.getId() == R.id.chat_take_pic) {
			chatHelper.showAddMore(1);
			chatHelper.closeSelectPic(1);
			Intent i = new Intent();
			// 0 opens the album and 1 opens the camera.
			i.putExtra("type", v.getId() == R.id.album ? 0 : 1);
			i.putExtra("ID", mJid);
			i.putExtra("methods", "send");
			// messageType 0：按会话发送；level 3 为点对点（"#"），accountType 11 为计划模式，其余为群组（"*"）
			i.putExtra("messageType", 0);
			i.putExtra("level", sendMode == 1 ? 3 : 4);
			i.putExtra("accountType", accountType);
			i.putExtra("title", chatName);
			i.setClass(this, com.mx.garrano.activity.SendPitcureActivity.class);
			startActivity(i);
		}
	}

	/**
	 * 群组打开群名片，订阅号打开订阅号名片
	 */
	private void openCard() {
		Intent intent = new Intent();
		if (cluster != null) {
			intent.setClass(this, ClusterCardActivity.class);
			// Type 1 when this account is the cluster manager, otherwise 2.
			intent.putExtra("type", accountJid.equals(cluster.getManager()) ? 1 : 2);
			intent.putExtra("cluster", cluster);
		} else {
			// Subscription cards come from roster entries of type 4. With no entry, only a toast
			// is shown.
			StudyRouster rouster = DBManager.Instance(this).getRousterDb().queryByTypeandJid(4, mJid);
			if (rouster == null) {
				Toast.makeText(this, R.string.failed_to_load_pubsub, Toast.LENGTH_SHORT).show();
				return;
			}
			intent.setClass(this, NotifyCardActivity.class);
			intent.putExtra("rouster", rouster);
			intent.putExtra("type", 1);
		}
		startActivity(intent);
	}

	@Override
	public void onRefresh(RefreshableView view) {
		// The earlier page is loaded 1 s after the pull.
		refreshHandler.sendEmptyMessageDelayed(1, 1000);
	}

	/**
	 * 下拉读取更早的一页，放在列表前面
	 */
	private Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			refreshView.finishRefresh();
			List<StudyMessage> list = new ArrayList<StudyMessage>();
			DBManager.Instance(NotificationChatActivity.this).getNotifyMessageDb()
					.queryChatMessageListByOtherJid(list, mJid, mNotifyMessagesList.size());
			Collections.reverse(list);
			mNotifyMessagesList.addAll(0, list);
			mAdapter.notifyDataSetChanged();
			// After n older rows are inserted at the top, the row that was first sits at index n,
			// so the view stays on it.
			mListView.setSelection(list.size());
		}
	};

	public void onUiChange(IChatEvent event) {
		if (event.getType() == IChatEvent.eMsgType.on_receive) {
			List<StudyMessage> received = new ArrayList<StudyMessage>();
			if (event.getMessagesList() != null) {
				received.addAll(event.getMessagesList());
			} else if (event.getMessage() != null) {
				received.add(event.getMessage());
			}
			boolean soundAdded = false;
			for (StudyMessage item : received) {
				// Messages for other jids are ignored. chatHelper.addMessage is called for each
				// kept message until one call returns true.
				if (!item.getToJid().trim().equals(mJid)) {
					continue;
				}
				mNotifyMessagesList.add(item);
				mAdapter.notifyDataSetChanged();
				if (!soundAdded) {
					soundAdded = chatHelper.addMessage(mNotifyMessagesList.size() - 1, item);
				}
			}
			uiHandler.postDelayed(scrollToBottomTask, 100);
		} else if (event.getType() == IChatEvent.eMsgType.on_send_start) {
			StudyMessage item = event.getMessage();
			if (item == null || !item.getToJid().trim().equals(mJid)) {
				return;
			}
			// A row with the same id is replaced in place. Otherwise the message is appended.
			int index = findMessageById(item.getId());
			if (index == -1) {
				mNotifyMessagesList.add(item);
			} else {
				mNotifyMessagesList.set(index, item);
			}
			mAdapter.notifyDataSetChanged();
			uiHandler.postDelayed(scrollToBottomTask, 100);
		} else {
			StudyMessage item = event.getMessage();
			if (item != null) {
				// Other events only update a row that is already in the list.
				int index = findMessageById(item.getId());
				if (index >= 0) {
					mNotifyMessagesList.set(index, item);
				}
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 群信息改变时刷新标题
	 */
	public void onUiChange(IClusterEvent event) {
		if (cluster != null) {
			// Refreshes the cluster object in place before the title is redrawn.
			DBManager.Instance(this).getClusterDb().queryOneCluster(cluster, mJid);
			showTitle();
		}
	}

	/**
	 * 群被解散或退出后关闭会话
	 */
	public void onUiChange(IDelCluster event) {
		if (cluster != null) {
			StudyCluster temp = new StudyCluster();
			DBManager.Instance(this).getClusterDb().queryOneCluster(temp, mJid);
			// An empty id after the lookup means the cluster no longer exists locally.
			if (temp.getId() == null || temp.getId().length() == 0) {
				finish();
			}
		}
	}

	public void onUiChange(IMessageEvent event) {
		if (event.getType() == IMessageEvent.eMsgExecution.on_del && event.getMessage() != null) {
			int index = findMessageById(event.getMessage().getId());
			if (index >= 0) {
				mNotifyMessagesList.remove(index);
				mAdapter.notifyDataSetChanged();
			}
		} else if (event.getType() == IMessageEvent.eMsgExecution.on_clear) {
			mNotifyMessagesList.clear();
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 语音播放状态在语音行上显示
	 */
	public void onUiChange(ISoundPlayEvent event) {
		int index = findMessageById(event.getId());
		// Only visible rows have child views, so the index is made relative to the first visible
		// position. Off-screen rows get a null view and are skipped.
		View view = mListView.getChildAt(index - mListView.getFirstVisiblePosition());
		if (index < 0 || view == null) {
			return;
		}
		ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
		if (progressBar != null) {
			progressBar.setVisibility(event.getType() == ISoundPlayEvent.eSound.on_play_buff ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	protected void onResume() {
		isBack = false;
		isActive = UnlockGesturePasswordActivity.isOnScreen;
		super.onResume();
		KernerHouse.instance().setKeyHomeDown(false);
		// Marks this jid as the open chat. onCreate checks it to close a duplicate, and it is
		// cleared on back, in onStop and in onDestroy.
		KernerHouse.instance().setChatFromJid(mJid);
	}

	@Override
	protected void onPause() {
		isBack = true;
		super.onPause();
	}

	@Override
	protected void onStop() {
		KernerHouse.instance().setChatFromJid("");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleanup errors are swallowed so that onDestroy always completes.
		try {
			KernerHouse.instance().setChatFromJid("");
			// mControl is null when onCreate finished early, in which case the handler, helper and
			// control are left alone.
			if (mControl != null) {
				uiHandler.removeCallbacks(scrollToBottomTask);
				chatHelper.stopPlayer();
				mControl.close();
			}
		} catch (Exception e) {
		}
	}

	private String formatTime(long date) {
		SimpleDateFormat onlyYearFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date msgDate = new Date(date);
		Date curDate = new Date();
		// A message from today shows only " HH:mm". Other days show the full date and time.
		if (onlyYearFormat.format(curDate).equals(onlyYearFormat.format(msgDate))) {
			return new SimpleDateFormat(" HH:mm").format(msgDate);
		}
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(msgDate);
	}

	public class NotifyChatAdapter extends BaseAdapter {

		public int getCount() {
			return mNotifyMessagesList.size();
		}

		public Object getItem(int position) {
			return mNotifyMessagesList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 7;
		}

		@Override
		public int getItemViewType(int position) {
			StudyMessage item = mNotifyMessagesList.get(position);
			// Role 0 is a message sent by this account and is drawn on the right.
			boolean mine = item.getRole() == 0;
			switch (item.getMessageType()) {
				case 2:
					return mine ? TYPE_IMAGE_RIGHT : TYPE_IMAGE_LEFT;
				case 3:
					return mine ? TYPE_SOUND_RIGHT : TYPE_SOUND_LEFT;
				// These message types all use the notify layout.
				case 8:
				case 20:
				case 21:
				case 22:
					return TYPE_NOTIFY;
				default:
					return mine ? TYPE_TEXT_RIGHT : TYPE_TEXT_LEFT;
			}
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			final StudyMessage item = mNotifyMessagesList.get(position);
			int type = getItemViewType(position);
			if (convertView == null) {
				int layout;
				switch (type) {
					case TYPE_IMAGE_LEFT:
						layout = R.layout.chat_item_image_left;
						break;
					case TYPE_IMAGE_RIGHT:
						layout = R.layout.chat_item_image_right;
						break;
					case TYPE_SOUND_LEFT:
						layout = R.layout.chat_item_sound_left;
						break;
					case TYPE_SOUND_RIGHT:
						layout = R.layout.chat_item_sound_right;
						break;
					case TYPE_NOTIFY:
						layout = R.layout.chat_notify_item;
						break;
					case TYPE_TEXT_RIGHT:
						layout = R.layout.chat_item_right;
						break;
					default:
						layout = R.layout.chat_item_left;
						break;
				}
				convertView = mInflater.inflate(layout, null);
			}
			showTime(position, item, convertView);
			showHead(item, convertView);
			showStatus(item, convertView);
			if (type == TYPE_TEXT_LEFT || type == TYPE_TEXT_RIGHT) {
				TextView content = (TextView) convertView.findViewById(R.id.content);
				// Type 1 text is parsed for expressions. Other text is rendered as HTML with
				// clickable links.
				if (item.getMessageType() == 1) {
					content.setText(ExpressionUtil.getExpressionString(NotificationChatActivity.this, item.getTextContent(), 0));
				} else {
					content.setText(Html.fromHtml(item.getTextContent()));
					content.setMovementMethod(LinkMovementMethod.getInstance());
				}
			} else if (type == TYPE_IMAGE_LEFT || type == TYPE_IMAGE_RIGHT) {
				bindImage(item, convertView);
			} else if (type == TYPE_SOUND_LEFT || type == TYPE_SOUND_RIGHT) {
				bindSound(position, item, convertView, type == TYPE_SOUND_LEFT);
			} else {
				bindNotify(item, convertView);
			}
			return convertView;
		}
	}

	private void showTime(int position, StudyMessage item, View itemView) {
		TextView time = (TextView) itemView.findViewById(R.id.time);
		if (time == null) {
			return;
		}
		time.setText(formatTime(item.getDate()));
		// 与上一条相隔不到两分钟时不显示时间
		if (position > 0 && Math.abs(item.getDate() - mNotifyMessagesList.get(position - 1).getDate()) / (60 * 1000) < 2) {
			time.setVisibility(View.GONE);
		} else {
			time.setVisibility(View.VISIBLE);
		}
	}

	private void showHead(StudyMessage item, View itemView) {
		ImageView head = (ImageView) itemView.findViewById(R.id.head);
		if (head == null) {
			return;
		}
		if (item.getFromImageURL() != null && item.getFromImageURL().length() > 0) {
			ImageLoader.getInstance().displayImage(item.getFromImageURL(), head, options);
		} else {
			head.setImageResource(R.drawable.head_boy_circle);
		}
	}

	/**
	 * 自己发的消息：发送中显示进度，失败显示重发
	 */
	private void showStatus(final StudyMessage item, View itemView) {
		ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.progress);
		ImageView status = (ImageView) itemView.findViewById(R.id.status);
		if (item.getRole() != 0 || progressBar == null || status == null) {
			return;
		}
		// A message still sending (3) after 10 minutes is turned into failed (2) and saved.
		if (item.getSatus() == 3 && System.currentTimeMillis() - item.getDate() > 1000 * 60 * 10) {
			item.setStatus(2);
			DBManager.Instance(this).getNotifyMessageDb().updateOneNotifyMessage(item);
		}
		if (item.getSatus() == 2) {
			status.setVisibility(View.VISIBLE);
			status.setImageResource(R.drawable.message_faile);
			progressBar.setVisibility(View.GONE);
		} else if (item.getSatus() == 3) {
			status.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
		} else {
			status.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
		}
		// Tapping the status icon resends this same message. The icon is only visible on failure.
		status.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new EncodeSendMessageThread(NotificationChatActivity.this, item, sendMode).excueThread();
			}
		});
	}

	private void bindImage(final StudyMessage item, View itemView) {
		ImageView image = (ImageView) itemView.findViewById(R.id.image);
		Bitmap bmp = null;
		// For received images, the text after the first comma of smallBitmap is decoded. Own
		// images are built from the local content. Otherwise the first ';'-separated entry of
		// imgContent is loaded.
		if (item.getRole() == 1 && item.getSmallBitmap().length() > 0 && item.getSmallBitmap().split(",").length > 1) {
			bmp = Tools.stringtoBitmap(item.getSmallBitmap().split(",")[1]);
		} else if (item.getRole() == 0) {
			bmp = Tools.getShowBitmap(item.getImgContent(), item.getSmallBitmap());
		}
		if (bmp != null) {
			image.setImageBitmap(ImageTools.toRoundCorner(bmp, 8, 1));
		} else {
			ImageLoader.getInstance().displayImage(item.getImgContent().split(";")[0], image, options);
		}
		image.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				chatHelper.stopPlayer();
				Intent intent = new Intent();
				intent.setClass(NotificationChatActivity.this, ShowImageActivity.class);
				intent.putExtra("message", item);
				startActivity(intent);
			}
		});
	}

	private void bindSound(final int position, final StudyMessage item, View itemView, boolean left) {
		TextView time = (TextView) itemView.findViewById(R.id.sound_time);
		if (time != null) {
			time.setText(item.getAudioLong() + "秒");
		}
		final ImageView voiceImage = (ImageView) itemView.findViewById(left ? R.id.left_voice_image : R.id.image);
		View noReadIcon = itemView.findViewById(R.id.iv_noread_icon);
		if (noReadIcon != null) {
			// The unread dot appears only on received voice rows with notifyStatus 0.
			noReadIcon.setVisibility(left && item.getNotifyStatus() == 0 ? View.VISIBLE : View.GONE);
		}
		// A recycled view gets the playing animation when this row's file is the one currently
		// playing.
		if (left && !chatHelper.mInterruptOrderPlay && chatHelper.mp3PlayerIsPlayingCurr(item.getAudioContent())) {
			chatHelper.setMp3PlayerCurrIcon(voiceImage);
		}
		itemView.findViewById(R.id.layout_content).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String path = item.getAudioContent();
				if (path == null || path.length() == 0) {
					return;
				}
				// Read before stopPlayer, so a tap on the playing row only stops playback.
				boolean isPlaying = chatHelper.mp3PlayerIsPlayingCurr(path);
				chatHelper.stopPlayer();
				// 之前没有在播放这条语音则播放，否则停止
				if (!isPlaying) {
					if (item.getRole() == 0) {
						chatHelper.startPlaySound(path, voiceImage, item.getId());
					} else {
						// Received voices play in order starting from this position.
						chatHelper.startPlaySoundsOrder(position);
					}
				}
			}
		});
	}

	/**
	 * 通知类消息：标题、内容，点击打开详情网页
	 */
	private void bindNotify(final StudyMessage item, View itemView) {
		TextView title = (TextView) itemView.findViewById(R.id.title);
		TextView content = (TextView) itemView.findViewById(R.id.text_content);
		if (title != null) {
			title.setText(item.getMessageTitle());
		}
		if (content != null) {
			content.setText(Html.fromHtml(item.getTextContent()));
		}
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Marked read and saved only the first time the row is opened.
				if (item.getNotifyStatus() != 1) {
					item.setNotifyStatus(1);
					DBManager.Instance(NotificationChatActivity.this).getNotifyMessageDb().updateOneNotifyMessage(item);
				}
				Intent intent = new Intent(NotificationChatActivity.this, WebviewActivity.class);
				intent.putExtra("title", getResources().getString(R.string.details));
				// True when this account sent the notice.
				intent.putExtra("ISMYSELF", item.getFromJID().equals(accountJid));
				intent.putExtra("url", item.getNotifyUrl());
				intent.putExtra("canComplaint", true);
				startActivity(intent);
			}
		});
	}
}
