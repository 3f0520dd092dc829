/*
 * Shows one chat session's messages for the peer id passed in the fragment arguments, with a
 * bottom bar that switches between action buttons, a text input bar and a hold-to-record voice
 * panel. onCreateView binds the views, then onActivityCreated reads the arguments, builds the
 * ChatMsgsHelp helper and the adapter, and loadData fills mNotifyMessagesList from the local
 * database. The adapter is built on that same list, so each change to it is followed by
 * notifyDataSetChanged. Chat, delete and sound events are applied through the onUiChange overloads
 * and filtered by otherJid, and messageHandler drives paging of older messages and the recording
 * timer.
 */
package com.campus.safetrain;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.conmon.SafeTrainStruct;
import com.campus.safetrain.adapter.ChatMsgsAdapter;
import com.mx.garrano.Interceptor.IChatEvent;
import com.mx.garrano.Interceptor.IMessageEvent;
import com.mx.garrano.Interceptor.ISoundPlayEvent;
import com.mx.garrano.R;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.kernel.KernerHouse;
import com.mx.garrano.model.StudyMessage;
import com.mx.garrano.msgandcontact.MessageUtil;
import com.mx.garrano.utils.AppUtils;
import com.mx.garrano.view.RecordDialog;
import com.mx.garrano.view.RefreshableView;
import com.welvelix.mode.MessageEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 消息列表
 */
public class MessageFragment extends Fragment implements View.OnClickListener, RefreshableView.RefreshListener{
	/**
	 * Created in onActivityCreated, so it is null until then; it sends text, records audio, picks
	 * pictures and is told about received messages.
	 */
	ChatMsgsHelp chatMsgsHelp;
	/**
	 * True between onResume and onPause; the keyboard layout listener does nothing while it is
	 * false.
	 */
	private boolean resumed;
	private TextView voiceDesText;
	private TextView voiceTimeText;
	private View voiceBottomLayout;
	private LinearLayout inputLayout,firstBottomLayout,rootLayout;
	/**
	 * True means the text input bar replaces the action buttons; updateInputLayout applies it to
	 * the views.
	 */
	private boolean keyboardShown = false;
	private RelativeLayout recordingLayout;
	private final Handler scrollHandler = new Handler();
	private EditText contentEditText;
	private RefreshableView refreshableView;
	public ChatMsgsAdapter mAdapter;
	public ListView mListView;
	private Button sendButton;
	private String chatName = "";
	/**
	 * Kept oldest first: loadData reverses the query result, older pages and history are inserted
	 * at index 0 and new messages are appended.
	 */
	public List<StudyMessage> mNotifyMessagesList = new ArrayList<StudyMessage>();
	/**
	 * Start time returned by chatMsgsHelp.recoderAudio; message 9 measures elapsed time from it.
	 */
	private long recordStartTime = 0;
	private String otherJid; // 对方Jid
	/**
	 * Comes from the "yaStartTime" argument or setBtnsEnabled and is passed on in load_message
	 * events.
	 */
	private long yaStartTime;


	/**
	 * Focus is requested before the soft keyboard is shown so the keyboard is attached to the
	 * message field.
	 */
	private void updateInputLayout(){
		if(keyboardShown){//键盘显示
			firstBottomLayout.setVisibility(View.GONE);
			inputLayout.setVisibility(View.VISIBLE);
			contentEditText.requestFocus();
			Utils.showInputMethod(contentEditText);
		} else {
			inputLayout.setVisibility(View.GONE);
			firstBottomLayout.setVisibility(View.VISIBLE);
			Utils.hideInputMethod(contentEditText);
		}
	}
	/**
	 * Scans the whole list without breaking, so the index of the last matching id wins; returns -1
	 * when nothing matches or the list is empty.
	 */
	public int findMessageById(String id){
		int p = -1;
		for(int i=0;i<mNotifyMessagesList.size();i++){
			if(mNotifyMessagesList.get(i).getId().equals(id)){
				p=i;
			}
		}
		return p;
	}
	/**
	 * Stops at the first message whose id equals p and returns the element the loop stopped on;
	 * for an empty list the result stays null, which the caller checks.
	 */
	public StudyMessage findNotifyMessageById(String p){
		int size = mNotifyMessagesList.size();
		StudyMessage message=null;
		for(int i=0;i<size;i++){
			message=mNotifyMessagesList.get(i);
            if (message.getId().equals(p)) {
                break;
            }
		}
		return message;
	}
	/**
	 * On every layout pass while resumed and the input bar is open, scrolls contentView up so
	 * bottomView's lower edge meets the visible frame bottom. Example: root height 1920,
	 * rect.bottom 1100 (gap 820, keyboard up), bottomView top 1700 and height 120 gives scrollY =
	 * 1820 - 1100 = 720, so contentView scrolls to 720.
	 */
	private void bindKeyboardScroll(final View contentView,final View bottomView) {
		contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			boolean scrolled = false;

			@Override
			public void onGlobalLayout() {
				if (resumed) {
					if (keyboardShown) {
						scrolled = true;
						Rect rect = new Rect();
						contentView.getWindowVisibleDisplayFrame(rect);
						// 可见区域底部比根布局高度小超过100时视为键盘弹出，把输入栏滚到可见区域内
						if (contentView.getRootView().getHeight() - rect.bottom > 100) {
							int[] location = new int[2];
							bottomView.getLocationInWindow(location);
							int scrollY = location[1] + bottomView.getHeight() - rect.bottom;
							// Offsets of 100 px or less leave the current scroll unchanged.
							if (scrollY > 100) {
								contentView.scrollTo(0, scrollY);
							}
						} else {
							// The input bar is open but the visible frame shows no keyboard, so
							// any earlier scroll is undone.
							contentView.scrollTo(0, 0);
						}
					} else if (scrolled) {
						contentView.scrollTo(0, 0);
						scrolled = false;
					}
				}
			}
		});
	}

	/**
	 * Posted with a 100 ms delay by scroll2Bottom and sendTxtMessage to move the list selection to
	 * the end.
	 */
	private Runnable scrollToBottomTask = new Runnable(){
		@Override
		public void run() {
			mListView.setSelection(mNotifyMessagesList.size());
		}
	};

	Handler messageHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Page of older messages after a pull-to-refresh: the list size is the query
				// offset, and because each row is inserted at index 0 in query order, the last row
				// of tempList ends up first, matching loadData's reversal.
				case 1:
					String sessionKey = "*"+otherJid;
					List<StudyMessage> tempList=new ArrayList<StudyMessage>();
					DBManager.Instance(getActivity()).getNotifyMessageDb().queryChatMessageListByOtherJid(tempList, otherJid, mNotifyMessagesList.size());
					new MessageUtil().dealMessage(tempList, true);
					if (tempList.size() > 0) {
						for(int i=0;i<tempList.size();i++){
							StudyMessage message=tempList.get(i);
							mNotifyMessagesList.add(0, message);
						}
						refreshableView.finishRefresh();
						mAdapter.notifyDataSetChanged();
					}else{
						if(mNotifyMessagesList.size()>0){
							EventBus.getDefault().post(new MessageEvent(sessionKey, mNotifyMessagesList.get(0).getDate(), yaStartTime, MessageEvent.messageEnum.load_message));
						}else{
							EventBus.getDefault().post(new MessageEvent(sessionKey, System.currentTimeMillis(), yaStartTime, MessageEvent.messageEnum.load_message));
						}
					}
					break;
				// Recording timer: whole seconds since recordStartTime split into zero-padded
				// minutes and seconds, e.g. 75 s gives 01分15秒. It reposts itself every 500 ms
				// until recoderAudio or stopRecoder removes message 9.
				case 9:
					long now=System.currentTimeMillis();
					long time=(now-recordStartTime)/1000;
					long minutes=time/60;
					long seconds=time%60;
					String minuteText=minutes<10?"0"+minutes:minutes+"";
					String secondText=seconds<10?"0"+seconds:seconds+"";
					voiceTimeText.setText(minuteText+"分"+secondText+"秒");

					messageHandler.sendEmptyMessageDelayed(9, 500);
					break;
			}
		}
	};

	//获取离线消息		
	public void loadData() {
		// Clears the list, sets status 1 on this peer's stored messages, loads them, reverses them
		// to oldest first, then jumps to the end and lets the helper start its first playback.
		mNotifyMessagesList.clear();
		DBManager.Instance(getActivity()).getNotifyMessageDb().updateMessageStatusByGroupJid(1, otherJid);
		DBManager.Instance(getActivity()).getNotifyMessageDb().queryChatMessageListByOtherJid(mNotifyMessagesList, otherJid, mListView.getCount());
		Collections.reverse(mNotifyMessagesList);
		new MessageUtil().dealMessage(mNotifyMessagesList, false);
		mAdapter.notifyDataSetChanged();
		mListView.setSelection(mNotifyMessagesList.size());
		if (chatMsgsHelp != null) {
			chatMsgsHelp.firstPlay();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Expects arguments "data", "ID", "name" and "yaStartTime". The adapter is created here,
		// after onCreateView has bound mListView, and loadData must follow it because it notifies
		// that adapter.
		SafeTrainStruct project = (SafeTrainStruct) getArguments().getSerializable("data");
		otherJid = getArguments().getString("ID");
		chatName=getArguments().getString("name");
		yaStartTime = getArguments().getLong("yaStartTime");
		chatMsgsHelp = new ChatMsgsHelp(this, otherJid, chatName);
		chatMsgsHelp.setData(project);
		mAdapter = new ChatMsgsAdapter(getActivity(), otherJid, chatMsgsHelp, mNotifyMessagesList);
		mAdapter.setYaState(true);
		mListView.setAdapter(mAdapter);
		mAdapter.setMyTaskMsgClickListener(new ChatMsgsAdapter.MyTaskMsgClickListener() {
			@Override
			public void myTaskMsgClickListener() {
				((SafeTrainStartActivity) getActivity()).setSelectFragment(1);
			}
		});
		bindKeyboardScroll(rootLayout, inputLayout);
		loadData();
		// KernerHouse holds otherJid while this chat is visible; it is set to "" when hidden or
		// when setBtnsEnabled disables input.
		KernerHouse.instance().setChatFromJid(otherJid);
		((SafeTrainStartActivity) getActivity()).setMsgNoReadTip(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.send:
				// The send button doubles as a back button: the text watcher labels it "返回" while
				// the field is empty, and only that exact label closes the input bar.
				String btn=sendButton.getText().toString();
					if("返回".equals(btn)){
						keyboardShown=false;
						updateInputLayout();
					}else{
						sendTxtMessage();
					}
			break;
			case R.id.iv_voice:
				chatMsgsHelp.showOrHideView(voiceBottomLayout, false);
			break;
			case R.id.iv_pic:
				chatMsgsHelp.showOrHideView(voiceBottomLayout, true);
				chatMsgsHelp.intent2SelPic();
			break;
			case R.id.iv_keyboard:
				// When the voice panel is open, the input bar opens only after the exit animation
				// ends and the panel is gone; otherwise it opens at once.
				if( voiceBottomLayout.getVisibility()==View.VISIBLE){
					Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_exit_from_bottom);
					anim.setAnimationListener(new ChatMsgsHelp.AnimationImp(){
						@Override
						public void onAnimationEnd(Animation animation) {
							super.onAnimationEnd(animation);
							voiceBottomLayout.setVisibility(View.GONE);
							keyboardShown = true;
							updateInputLayout();
						}});
					voiceBottomLayout.startAnimation(anim);
				} else {
					keyboardShown = true;
					updateInputLayout();
				}
			break;
			case R.id.iv_takepic:
				chatMsgsHelp.showOrHideView(voiceBottomLayout, true);
				chatMsgsHelp.intent2TakePic();
			break;
			default:
			break;
		}
	}


	/**
	 * Builds the recording dialog from the record_dialog layout; called at the end of
	 * onCreateView.
	 */
	public void initMedia() {
		recordDialog = new RecordDialog(getActivity(), R.style.dialog);
		View view = getActivity().getLayoutInflater().inflate(R.layout.record_dialog, null);
		ImageView recordView = (ImageView) view.findViewById(R.id.record);
		recordDialog.init(view, recordView);
	}
	RecordDialog recordDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragmemt_message, container, false);
		view.findViewById(R.id.iv_keyboard).setOnClickListener(this);
		view.findViewById(R.id.iv_voice).setOnClickListener(this);
		view.findViewById(R.id.iv_pic).setOnClickListener(this);
		view.findViewById(R.id.iv_takepic).setOnClickListener(this);
		rootLayout = (LinearLayout) view.findViewById(R.id.ll_root);
		voiceBottomLayout = view.findViewById(R.id.voice_bottom_layout);
		// The bottom close button is hidden in this screen.
		view.findViewById(R.id.iv_bottom_close).setVisibility(View.GONE);
		recordImage = (ImageView) view.findViewById(R.id.record);
		voiceDesText = (TextView) view.findViewById(R.id.tv_voice_des);
		voiceTimeText = (TextView) view.findViewById(R.id.tv_voice_time);
		recordingLayout = (RelativeLayout) view.findViewById(R.id.layout_recording);
		// Holding the record image records; releasing or cancelling the touch stops it.
		recordImage.setOnTouchListener(recordTouchListener);
		firstBottomLayout = (LinearLayout) view.findViewById(R.id.ll_firstbottom);
		inputLayout = (LinearLayout) view.findViewById(R.id.linear);
		refreshableView = (RefreshableView) view.findViewById(R.id.refresh_root);
		refreshableView.setRefreshListener(this);
		contentEditText = (EditText) view.findViewById(R.id.content);
		sendButton = (Button) view.findViewById(R.id.send);
		mListView = (ListView) view.findViewById(R.id.list);
		mListView.setDivider(null);
		mListView.setSelector(android.R.color.transparent);
		// Relabels the send button on each edit: "发送" when the field has text, "返回" when empty,
		// which onClick relies on.
		contentEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence text, int arg1, int arg2,int arg3) {
				if (text.length() > 0) {
					sendButton.setText("发送");
				} else {
					sendButton.setText("返回");
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {}
			
			@Override
			public void afterTextChanged(Editable arg0) {}
		});
		sendButton.setOnClickListener(this);
		initMedia();
		return view;
	}
	
	@Override
	public void onDestroy() {

		// chatMsgsHelp is released before the fragment itself is torn down.
		chatMsgsHelp.close();
		super.onDestroy();
	}
	
	/**
	 * True while the fragment is hidden, set in onHiddenChanged.
	 */
	public boolean isBack=false;
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		// Hiding clears the active chat id, closes the keyboard and stops playback; showing again
		// sets status 1 on this peer's messages, restores the chat id and clears the unread tip.
		if (hidden) {
			isBack = true;
			KernerHouse.instance().setChatFromJid("");
			AppUtils.hideInputMethod(contentEditText);
			mAdapter.stopPlayer();
		} else {
			isBack = false;
			DBManager.Instance(getActivity()).getNotifyMessageDb().updateMessageStatusByGroupJid(1, otherJid);
			KernerHouse.instance().setChatFromJid(otherJid);
			((SafeTrainStartActivity) getActivity()).setMsgNoReadTip(false);
		}
		super.onHiddenChanged(hidden);
		
	}
	
	
	
	@Override
	public void onPause() {
		// Clearing resumed stops the keyboard listener from scrolling while paused.
		AppUtils.hideInputMethod(contentEditText);
		resumed = false;
		mAdapter.stopPlayer();
		super.onPause();
	}
	
	@Override
	public void onRefresh(RefreshableView view) {
		// Asks messageHandler for the next older page after 2000 ms.
		messageHandler.sendEmptyMessageDelayed(1, 2 * 1000);
	}
	
	@Override
	public void onResume() {
		// Posts on_ya_notify_readed for otherJid each time the fragment resumes.
		resumed = true;
		// 通知已经读取ya正文
		EventBus.getDefault().post(new IMessageEvent(otherJid, IMessageEvent.eMsgExecution.on_ya_notify_readed));
		super.onResume();
	}
	
	public void onUiChange(IChatEvent event) {
		// Messages of type 101 are ignored; every other event is applied only if its messages are
		// addressed to otherJid.
		if(event.getMessage() == null || event.getMessage().getMessageType() != 101) {
			if(event.getType() == IChatEvent.eMsgType.on_receive){		// 接收信息
				List<StudyMessage> list = event.getMessagesList();
				if(list == null){
					StudyMessage message = event.getMessage();
					if(message.getToJid().trim().equals(otherJid)){
						mNotifyMessagesList.add(message);
						mAdapter.notifyDataSetChanged();
						mListView.setSelection(mNotifyMessagesList.size());
						if(chatMsgsHelp != null){
							chatMsgsHelp.addMessage(mNotifyMessagesList.size()-1, message);
						}
						// A type 403 message clears otherJid, so later messages for the old peer
						// no longer match.
						if(message.getMessageType()==403){
							otherJid="";
						}
					}
				}else{
					if(list.size() == 0)
						return;
					int p = -1;
					for(int i=0;i<list.size();i++){
						StudyMessage message = list.get(i);
						if(message.getToJid().equals(otherJid)){
							mNotifyMessagesList.add(message);
							// Only the first appended message of type 3 with non-zero role and
							// notify status 0 is handed to chatMsgsHelp.addMessage.
							if(p < 0 && message.getMessageType() == 3 
									&& message.getRole() != 0 && message.getNotifyStatus() == 0) {
								p = mNotifyMessagesList.size()-1;
							}
						}
					}
					mAdapter.notifyDataSetChanged();
					mListView.setSelection(mNotifyMessagesList.size());
					if(chatMsgsHelp != null && p >= 0){
						chatMsgsHelp.addMessage(p, mNotifyMessagesList.get(p));
					}
				}
			}else if(event.getType() == IChatEvent.eMsgType.on_send_start) {	//发送信息开始
				StudyMessage notifyMessage = event.getMessage();
				if (notifyMessage != null) {
					// The id check avoids adding a message twice when it is already in the list.
					int p = findMessageById(notifyMessage.getId());
					if(p == -1){
						mNotifyMessagesList.add(notifyMessage);
					}
					mAdapter.notifyDataSetChanged();
					mListView.setSelection(mNotifyMessagesList.size());
				}
			}else if(event.getType() == IChatEvent.eMsgType.on_send_fail){		// 发送信息失败
				mAdapter.notifyDataSetChanged();
			}else if(event.getType() == IChatEvent.eMsgType.on_histroy_msg) {	// 得到历史消息
				// The refresh spinner stops first, even if the history list is empty.
				refreshableView.finishRefresh();
				List<StudyMessage> list = event.getMessagesList();
				if(list == null || list.size() == 0)
					return;
				// Walking backwards while inserting at 0 keeps the batch order: [a, b, c] becomes
				// a, b, c ahead of the existing messages.
				for (int i=list.size()-1;i>=0;i--) {
					StudyMessage message = list.get(i);
					if(message.getToJid().equals(otherJid)){
						mNotifyMessagesList.add(0, message);
					}
				}
				mAdapter.notifyDataSetChanged();
			}else{
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	
	public void onUiChange(IMessageEvent notifyMessageEvent) {
		// After a delete, asks the database for a message for this peer relative to the oldest
		// shown message's date and inserts it at the top if one exists.
		if(notifyMessageEvent.getType()==IMessageEvent.eMsgExecution.on_del){
			if(mNotifyMessagesList.size()>0){
				StudyMessage  m=DBManager.Instance(getActivity()).getNotifyMessageDb().getRecentTopMessage(otherJid,mNotifyMessagesList.get(0).getDate()+"");
				if(m!=null){
					mNotifyMessagesList.add(0,m);
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	public void onUiChange(ISoundPlayEvent soundPlayEvent) {
		StudyMessage write=findNotifyMessageById(soundPlayEvent.getId());
		if (write!=null) {
			// Sound status is 2 when playback starts, 1 while buffering and 0 for any other event.
			if(soundPlayEvent.getType()==ISoundPlayEvent.eSound.on_play_start){
				write.setSoundStatus(2);
			}else
			if(soundPlayEvent.getType()==ISoundPlayEvent.eSound.on_play_buff){
				write.setSoundStatus(1);
			}else{
				write.setSoundStatus(0);
			}
			mAdapter.notifyDataSetChanged();
		}
	}


	private ImageView recordImage;
	 /** 录音事件 */
	 private View.OnTouchListener recordTouchListener = new View.OnTouchListener() {
		@Override
		 public boolean onTouch(View v, MotionEvent event) {
			 if (event.getAction() == MotionEvent.ACTION_DOWN) {
				 recoderAudio();
			 }else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
				 recordImage.setImageResource(R.drawable.btn_record_up);
				 recordingLayout.setVisibility(android.view.View.GONE);
				 voiceDesText.setVisibility(View.VISIBLE);
				 stopRecoder();
			 }
			 // Returning true consumes ACTION_DOWN so the later up or cancel events still reach
			 // this listener.
			 return true;
		 }
	 };

	/**
	 * The recording UI is switched on before the helper starts; if starting throws, a toast is
	 * shown and the UI stays until the touch ends and stopRecoder runs.
	 */
	public void recoderAudio() {
		recordImage.setImageResource(R.drawable.btn_record_down);
		voiceTimeText.setText("00分00秒");
		voiceDesText.setVisibility(android.view.View.GONE);
		recordingLayout.setVisibility(android.view.View.VISIBLE);
		try {
			recordStartTime = chatMsgsHelp.recoderAudio();
			// Pending timer ticks are removed first so only one chain of message 9 runs; the first
			// tick comes after 300 ms.
			messageHandler.removeMessages(9);
			messageHandler.sendEmptyMessageDelayed(9, 300);
		} catch (Exception e) {
			Toast.makeText(getActivity(), "录音机出错，请重试", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	public void scroll2Bottom() {
		scrollHandler.postDelayed(scrollToBottomTask, 100);
	}
	public void sendTxtMessage() {
		String content=contentEditText.getText().toString();
		chatMsgsHelp.sendTxtMessage(content);
		// Clearing the field flips the button label back to "返回" through the text watcher.
		contentEditText.setText("");
		scrollHandler.postDelayed(scrollToBottomTask, 100);
	}

	/**
	 * Both the input bar and voice panel are always hidden. Disabling clears the chat id and hides
	 * all bottom buttons; enabling switches to messageJid, stores starttime and empties the shown
	 * list.
	 */
	public void setBtnsEnabled(boolean btnsEnabled,long starttime,String messageJid) {
		inputLayout.setVisibility(View.GONE);
		voiceBottomLayout.setVisibility(View.GONE);
		if(!btnsEnabled) {
			KernerHouse.instance().setChatFromJid("");
			if (mAdapter != null) {
				mAdapter.setYaState(false);
			}
			keyboardShown = false;
			firstBottomLayout.setVisibility(View.GONE);
			AppUtils.hideInputMethod(contentEditText);
		} else {
			otherJid=messageJid;
			if (mAdapter != null) {
				mAdapter.setYaState(true);
			}
			KernerHouse.instance().setChatFromJid(otherJid);
			firstBottomLayout.setVisibility(View.VISIBLE);
			yaStartTime = starttime;
			if (mNotifyMessagesList != null) {
				mNotifyMessagesList.clear();
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	/**
	 * Removing message 9 stops the timer label from updating further.
	 */
	public void stopRecoder() {
		chatMsgsHelp.stopRecoder();
		messageHandler.removeMessages(9);
	}
}
