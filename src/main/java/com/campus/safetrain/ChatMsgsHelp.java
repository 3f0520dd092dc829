/*
 * Ties a chat screen (MessageFragment) to voice recording, audio playback and message sending for
 * one chat, keyed by chatId. Text and voice messages are built as StudyMessage objects, tagged
 * with the current SafeTrainStruct and handed to EncodeSendMessageThread. Incoming unread voice
 * messages can be auto-played one after another: startPlaySoundsOrder installs a play-end listener
 * that walks the fragment's message list from orderPlayIndex, while mInterruptOrderPlay decides
 * whether that chain continues. The constructor registers the object with EventBus, so close must
 * be called to unregister it.
 */
package com.campus.safetrain;

import android.content.Intent;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.campus.conmon.SafeTrainStruct;
import com.mx.garrano.Interceptor.IChatEvent;
import com.mx.garrano.Interceptor.IMessageEvent;
import com.mx.garrano.Interceptor.ISoundPlayEvent;
import com.mx.garrano.R;
import com.mx.garrano.StudyApplication;
import com.mx.garrano.activity.SendPitcureActivity;
import com.mx.garrano.asynctask.EncodeSendMessageThread;
import com.mx.garrano.audiorecoder.HomeworkAudioPlayer;
import com.mx.garrano.audiorecoder.Mp3Player;
import com.mx.garrano.control.VoiceMsgPlayHelp;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.kernel.KernerHouse;
import com.mx.garrano.model.StudyMessage;
import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.utils.ListUtils;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.view.RecordDialog;
import com.welvelix.mode.ChatEvent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ChatMsgsHelp {

	private RecordDialog recordDialog;
	private MessageFragment fragment;
	private String fromJid;
	private String chatId;
	private String chatTitle;
	private long recordStartTime;
	private String recordFilePath;
	private SafeTrainStruct trainStruct;
	private HomeworkAudioPlayer audioPlayer;
	private StudyRouster myRoster;
	private Mp3Player mp3Player = new Mp3Player();
	/**
	 * List position from which the play-end listener searches for the next unread voice message;
	 * -1 until ordered playback starts.
	 */
	private int orderPlayIndex = -1;
	/**
	 * When true, the play-end listener stops instead of chaining to the next unread voice message;
	 * stopPlayer sets it back to true.
	 */
	public boolean mInterruptOrderPlay = true;

	public ChatMsgsHelp(MessageFragment chatActivity, String chatId, String chatTitle) {
		this.fragment = chatActivity;
		this.chatId = chatId;
		this.chatTitle = chatTitle;
		// initData runs before fromJid and myRoster are loaded, so it relies only on the
		// fragment's activity.
		initData();
		fromJid = PreferencesUtils.getSharePreStr(this.fragment.getActivity(), "account_username");
		// myRoster is looked up once here; sendSoundMessage refuses to send while it is null.
		myRoster = DBManager.Instance(this.fragment.getActivity()).getRousterDb().queryByPtotypeandJid(5, fromJid);
		EventBus.getDefault().register(this);
	}

	/**
	 * Returns the list position of the first voice message (type 3) with a non-zero role and a
	 * notify status of 0, or -1 when there is none.
	 */
	private int findFirstUnplayedIndex() {
		int index = -1;
		for (int i = 0; i < fragment.mNotifyMessagesList.size(); i++) {
			StudyMessage msg = fragment.mNotifyMessagesList.get(i);
			if (msg.getMessageType() == 3) {// 语音
				if (msg.getRole() != 0) {// 接收
					if (msg.getNotifyStatus() == 0) {// 未读
						index = i;
						break;
					}
				}
			}

		}
		return index;
	}

	private void playMessageAt(final int orderindex, final StudyMessage msg) {
		View leftvoice = null;
		// The list only holds views for visible rows, so the child index is relative to the first
		// visible position: with first visible 10 and orderindex 12, child 2 is used. For an
		// off-screen row the result is null and the sound plays with no animated view.
		View itemview = fragment.mListView.getChildAt(orderindex - fragment.mListView.getFirstVisiblePosition());
		if (itemview != null) {
			leftvoice = itemview.findViewById(R.id.left_voice_image);
			View iconno = itemview.findViewById(R.id.iv_noread_icon);
			iconno.setVisibility(View.GONE);
		}
		// Marks the message as read both in memory and in the database before playing, so
		// findFirstUnplayedIndex and the play-end listener skip it afterwards.
		if (msg.getNotifyStatus() == 0) {// 未读
			msg.setNotifyStatus(1);
			DBManager.Instance(this.fragment.getActivity()).getNotifyMessageDb()
					.updateNotifyStatusById(1, msg.getId());
		}
		startPlaySound(msg.getAudioContent(), leftvoice, msg.getId());
		// Points the search of the play-end listener at the row after the one now playing.
		orderPlayIndex = orderindex + 1;
	}

	/**
	 * Returns true only for an incoming unread voice message that is taken into auto-play; every
	 * other message returns false without touching playback.
	 */
	public boolean addMessage(final int orderindex, StudyMessage addmsg) {
		if (addmsg.getMessageType() != 3
				|| addmsg.getRole() == 0 || addmsg.getNotifyStatus() != 0) {
			return false;
		}

		boolean voiceautoplay = VoiceMsgPlayHelp.isAutoPlay(this.fragment.getActivity());
		if (!fragment.isBack && audioPlayer != null && voiceautoplay) {
			if (audioPlayer.getPlayState() == HomeworkAudioPlayer.PLAYER_STATE.IDLE) {
				startPlaySoundsOrder(orderindex);
			} else {
				// While another sound is playing, clearing the flag lets the installed play-end
				// listener go on to the newly added message once the current one ends.
				if (mInterruptOrderPlay) {
					mInterruptOrderPlay = false;
				}
			}
			return true;
		}
		return false;
	}

	public void close() {
		try {
			// Runs teardown and also notifies other subscribers with a ChatEvent for this chat,
			// stopping both players only while the application reports a successful start; any
			// exception is only printed.
			KernerHouse.instance().setChatFromJid("");
			EventBus.getDefault().unregister(this);
			if (StudyApplication.mInitSuccessful) {// 程序正常运行
				EventBus.getDefault().post(new ChatEvent(chatId));
				mp3Player.stopPlayer();
				stopPlayer();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 创建语音文件路径
	 */
	public String creatSoundPath() {
		// Voice files for each chat go in their own subfolder named by chatId, created on first
		// use.
		String path = Tools.getExternDir(this.fragment.getActivity(), 1) + "/" + chatId;
		File destDir = new File(path);
		if (!destDir.exists())
			destDir.mkdirs();
		String sdcardState = Environment.getExternalStorageState();
		if (!sdcardState.equals(Environment.MEDIA_MOUNTED)) {// 没有SD卡
		}
		return path;
	}

	public void firstPlay() {
		boolean voiceautoplay = VoiceMsgPlayHelp.isAutoPlay(this.fragment.getActivity());
		if (!ListUtils.isEmpty(this.fragment.mNotifyMessagesList) && audioPlayer != null && voiceautoplay) {
			int orderindex = findFirstUnplayedIndex();
			// Starts ordered playback only when an unread incoming voice message was found, since
			// findFirstUnplayedIndex returns -1 otherwise.
			if (orderindex >= 0 && orderindex <= this.fragment.mNotifyMessagesList.size()) {
				startPlaySoundsOrder(orderindex);
			}
		}

	}

	/**
	 * 初始化播放器和录音对话框
	 */
	public void initData() {
		// audioPlayer plays chat voice messages; mp3Player is a separate player used by play,
		// isPlaying and stop.
		audioPlayer = new HomeworkAudioPlayer(fragment.getActivity(), null, 0, true);
		initMedia();
	}

	public void initMedia() {
		recordDialog = new RecordDialog(fragment.getActivity(), R.style.dialog);
		LayoutInflater inflater = fragment.getActivity().getLayoutInflater();
		View usrView = inflater.inflate(R.layout.record_dialog, null);
		ImageView micImageView = (ImageView) usrView.findViewById(R.id.record);
		recordDialog.init(usrView, micImageView);
	}

	/**
	 * Opens SendPitcureActivity to pick an existing picture (type 0); trainStruct is whatever
	 * setData last stored, possibly null.
	 */
	public void intent2SelPic() {
		Intent intent = new Intent();
		intent.putExtra("type", 0);
		intent.putExtra("ID", chatId);
		intent.putExtra("title", chatTitle);
		intent.putExtra("methods", "send");
		intent.putExtra("level", 4);

		intent.putExtra("messageType", 0);
		intent.putExtra("accountType", 11);
		intent.putExtra("data", trainStruct);
		intent.setClass(fragment.getActivity(), SendPitcureActivity.class);
		fragment.startActivity(intent);
	}

	/**
	 * Same as intent2SelPic except type 1, which opens the same activity for taking a picture.
	 */
	public void intent2TakePic() {
		Intent intent = new Intent();
		intent.putExtra("type", 1);
		intent.putExtra("ID", chatId);
		intent.putExtra("title", chatTitle);
		intent.putExtra("methods", "send");
		intent.putExtra("level", 4);

		intent.putExtra("messageType", 0);
		intent.putExtra("accountType", 11);
		intent.putExtra("data", trainStruct);
		intent.setClass(fragment.getActivity(), SendPitcureActivity.class);
		fragment.startActivity(intent);
	}

	public Boolean isPlaying(String path) {
		return mp3Player.isPlaying(path);
	}

	/**
	 * Checks audioPlayer rather than mp3Player: true only when it is not idle and its playing URL
	 * equals audioContent.
	 */
	public boolean mp3PlayerIsPlayingCurr(String audioContent) {
		if (audioPlayer != null && !HomeworkAudioPlayer.PLAYER_STATE.IDLE.equals(audioPlayer.getPlayState()) && audioContent != null
				&& audioContent.equals(audioPlayer.getPlayingUrl()))
			return true;
		return false;
	}

	/**
	 * 接收到聊天状态事件
	 **/
	public void onEventMainThread(IChatEvent event) {
		fragment.onUiChange(event);
	}

	public void onEventMainThread(IMessageEvent event) {
		fragment.onUiChange(event);
	}

	/**
	 * 播放状态事件
	 */
	public void onEventMainThread(ISoundPlayEvent event) {
		fragment.onUiChange(event);
	}

	public void play(String url, String name) {
		mp3Player.play(url, fragment.getActivity(), name);
	}

	/**
	 * 录制音频
	 **/
	public long recoderAudio() {
		// Playback is stopped before recording begins; the returned start time is also kept for
		// stopRecoder to work out the length.
		stopPlayer();
		recordStartTime = System.currentTimeMillis();
		// File name is the current time as 14 digits followed by .mp3, so recordings started in
		// different seconds do not collide.
		String fileName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".mp3";

		String savadir = creatSoundPath();
		recordFilePath = savadir + "/" + fileName;
		recordDialog.start(savadir, fileName);
		return recordStartTime;
	}

	/**
	 * 发送音频消息
	 * 
	 * @param svaepath 文件路径
	 */
	public void sendSoundMessage(long longtime, String svaepath) {
		// Recordings under two seconds are rejected. For 3500 ms the stored length is (int)3500 /
		// 1000 = 3 seconds.
		if (longtime < 2000) {
			Toast.makeText(fragment.getActivity(), R.string.time_samll, Toast.LENGTH_SHORT).show();
		} else if (!StudyApplication.mIsNetConnect) {
			PreferencesUtils.showMsg(fragment.getActivity(), fragment.getResources().getString(R.string.net_connect_failed));
		}else {
			StudyMessage audioMessage = new StudyMessage();
			audioMessage.setAudioLong((int) longtime / 1000);
			audioMessage.setAudioContent(svaepath);
			audioMessage.setFromJID(fromJid);
			audioMessage.setToJid(chatId);
			audioMessage.setMessageType(3);
			audioMessage.setLevel(4);
			audioMessage.setToName(chatTitle);

			if (myRoster != null) {
				audioMessage.setFromImageURL(myRoster.getHeadUrl());
				audioMessage.setFromName(myRoster.getNickName());
				fragment.scroll2Bottom();
				// Attaches the current training data to the message before the send thread encodes
				// it.
				Utils.addPlan2Msg(audioMessage, trainStruct);
				EncodeSendMessageThread encodeSendThread = new EncodeSendMessageThread(fragment.getActivity(),
						audioMessage, 3);
				encodeSendThread.excueThread();
			} else {
				Toast.makeText(fragment.getActivity(), R.string.failed_to_load_my_info, Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * 发送消息
	 * 
	 * @param content
	 */
	public void sendTxtMessage(String content) {
		if (content.length() == 0) {
			PreferencesUtils.showMsg(fragment.getActivity(), fragment.getResources().getString(R.string.input_content));
		} else if (!StudyApplication.mIsNetConnect) {
			PreferencesUtils.showMsg(fragment.getActivity(), fragment.getResources().getString(R.string.net_connect_failed));
		} else {
			StudyMessage textMessage = new StudyMessage();
			textMessage.setTextContent(content);
			textMessage.setFromJID(fromJid);
			textMessage.setToJid(chatId);
			textMessage.setToName(chatTitle);
			textMessage.setLevel(4);
			textMessage.setMessageType(1);

			// The sender profile is fetched on each send; if it is null the text is still sent,
			// only without a sender picture and name.
			StudyRouster myrouster = KernerHouse.instance().getMyInfo(this.fragment.getActivity());
			if (myrouster != null) {
				textMessage.setFromImageURL(myrouster.getHeadUrl());
				textMessage.setFromName(myrouster.getNickName());
			}
			Utils.addPlan2Msg(textMessage, trainStruct);
			EncodeSendMessageThread encodeSendThread = new EncodeSendMessageThread(fragment.getActivity(),
					textMessage, 3);
			encodeSendThread.excueThread();
		}

	}

	public void setData(SafeTrainStruct struct) {
		this.trainStruct = struct;

	}

	public void setMp3PlayerCurrIcon(View playicon) {
		if (audioPlayer != null) {
			audioPlayer.setView(playicon);
		}
	}

	public void showOrHideView(final View view, boolean hide) {
		// Only a request to show a hidden view slides it in from the bottom.
		if (!hide && view.getVisibility() != View.VISIBLE) {
			view.setVisibility(View.VISIBLE);
			view.clearAnimation();
			Animation slideIn = AnimationUtils.loadAnimation(fragment.getActivity(), R.anim.anim_enter_from_bottom);
			view.startAnimation(slideIn);
		} else {
			// Anything other than a show request for a hidden view arrives here: a visible view
			// slides out and is set to GONE when the animation ends, while a view that is already
			// hidden is left alone.
			if (view.getVisibility() == View.VISIBLE) {
				Animation slideOut = AnimationUtils.loadAnimation(fragment.getActivity(), R.anim.anim_exit_from_bottom);
				slideOut.setAnimationListener(new AnimationImp() {
					@Override
					public void onAnimationEnd(Animation animation) {
						super.onAnimationEnd(animation);
						view.setVisibility(View.GONE);
						// Calls the static hook of AnimationImp, which is empty there.
						onMyAnimationEnd();
					}
				});
				view.startAnimation(slideOut);
			}
		}

	}

	public void startPlaySound(String name, View anim, final String id) {
		audioPlayer.startPlayTaskAduio(name, anim, id);
	}

	public void startPlaySoundsOrder(int orderindex) {
		try {
			// An index outside the list throws here and is caught below, so no playback starts.
			final StudyMessage msg = fragment.mNotifyMessagesList.get(orderindex);
			if (msg != null) {

				// Ordered chaining is turned on only when the starting message is unread; starting
				// from an already read message plays just that one.
				if (msg.getNotifyStatus() == 0) {
					mInterruptOrderPlay = false;
				} else {
					mInterruptOrderPlay = true;
				}
				this.orderPlayIndex = orderindex;
				audioPlayer.setPlayEndListener(new HomeworkAudioPlayer.PlayEndListener() {
					@Override
					public void onPlayEndListener() {
						if (mInterruptOrderPlay)
							return;
						// 继续播放下一条未读语音
						for (int i = orderPlayIndex; i < fragment.mNotifyMessagesList.size(); i++) {
							final StudyMessage msg = fragment.mNotifyMessagesList.get(i);
							if (msg == null)
								return;
							int itemtype = fragment.mAdapter.getItemViewType(i);
							if (5 == itemtype) {
								if (msg.getNotifyStatus() == 0) {
									final int index = i;
									// Playback of the next message is posted to the UI thread
									// because playMessageAt touches list views.
									fragment.getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											playMessageAt(index, msg);
										}
									});
									return;
								}
							}
						}

					}
				});
				// orderPlayIndex equals orderindex at this point, and playMessageAt then advances
				// it by one.
				this.playMessageAt(orderPlayIndex, msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void stop() {
		mp3Player.stopPlayer();
	}

	// 停止播放
	public void stopPlayer() {
		if (audioPlayer != null) {
			audioPlayer.stop();
			mInterruptOrderPlay = true;
		}
	}

	/**
	 * 停止录音
	 */
	public void stopRecoder() {
		try {
			if (recordDialog != null) {// 录音
				recordDialog.stop();
				// Length is measured before the half-second pause, so the pause does not count
				// toward the two-second minimum in sendSoundMessage.
				long lengthtime = System.currentTimeMillis() - recordStartTime;
				Thread.sleep(500);
				sendSoundMessage(lengthtime, recordFilePath);
			}
		} catch (Exception e) {

		}

	}

	/**
	 * Empty AnimationListener, so anonymous subclasses override only the callbacks they need.
	 */
	public static class AnimationImp implements Animation.AnimationListener {
		public static void onMyAnimationEnd() {

		}

		@Override
		public void onAnimationEnd(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationStart(Animation animation) {

		}
	}
}
