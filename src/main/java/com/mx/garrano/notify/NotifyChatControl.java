/*
 * Links EventBus events to a NotificationChatActivity and wraps an Mp3Player for voice playback in
 * one chat. The constructor registers with the default EventBus, so each instance needs a matching
 * close(), which clears the current chat jid, unregisters, and, once the application is
 * initialized, posts a ChatEvent for this jid and stops playback.
 */
package com.mx.garrano.notify;

import com.mx.garrano.Interceptor.IChatEvent;
import com.mx.garrano.Interceptor.IClusterEvent;
import com.mx.garrano.Interceptor.IDelCluster;
import com.mx.garrano.Interceptor.IMessageEvent;
import com.mx.garrano.Interceptor.ISoundPlayEvent;
import com.mx.garrano.StudyApplication;
import com.mx.garrano.audiorecoder.Mp3Player;
import com.mx.garrano.kernel.KernerHouse;
import com.welvelix.mode.ChatEvent;

import de.greenrobot.event.EventBus;

public class NotifyChatControl{
	
	private NotificationChatActivity activity;
	private String chatJid; // 聊天参与人的jid
	private Mp3Player player; 
	
	public NotifyChatControl(String jid,NotificationChatActivity activity){
		this.player = new Mp3Player();
		this.activity = activity;
		this.chatJid = jid;
		
		EventBus.getDefault().register(this);
	}
	
	public Boolean isPlaying(String jid){
    	return player.isPlaying(jid);
    }
	
	public void play(String path,String jid){ 
    	player.play(path, activity, jid);
    }
	
	public void stop(){
		player.stopPlayer();
	}
	
    public void close() {
		try{
			KernerHouse.instance().setChatFromJid("");
			EventBus.getDefault().unregister(this);
			if (StudyApplication.mInitSuccessful) { // 是否已初始化完成
				EventBus.getDefault().post(new ChatEvent(chatJid));
				player.stopPlayer();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * EventBus picks the handler by parameter type and runs it on the main thread; each of these
	 * handlers passes the event unchanged to activity.onUiChange.
	 */
	public void onEventMainThread(IChatEvent event) {
		activity.onUiChange(event);
	}

	public void onEventMainThread(IClusterEvent event) {	
		activity.onUiChange(event);
	}
	
	public void onEventMainThread(IDelCluster event) {	
		activity.onUiChange(event);
	}

	public void onEventMainThread(IMessageEvent event) {
		activity.onUiChange(event);
	}
	
	// 播放语音
	public void onEventMainThread(ISoundPlayEvent event) {
		activity.onUiChange(event);
	}
}
