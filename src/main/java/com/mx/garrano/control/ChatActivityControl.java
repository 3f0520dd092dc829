/*
 * Connects a ChatActivity to EventBus and an Mp3Player: it registers on creation, forwards chat,
 * message and sound events to the activity, and plays or stops audio on request.
 */
package com.mx.garrano.control;

import com.mx.garrano.Interceptor.IChatEvent;
import com.mx.garrano.Interceptor.IMessageEvent;
import com.mx.garrano.Interceptor.ISoundPlayEvent;
import com.mx.garrano.StudyApplication;
import com.mx.garrano.activity.ChatActivity;
import com.mx.garrano.audiorecoder.Mp3Player;
import com.welvelix.mode.ChatEvent;

import de.greenrobot.event.EventBus;

public class ChatActivityControl {
	
	private Mp3Player mp3Player;
	private String chatId;
	private ChatActivity activity;
	/**
	 * Registers at once, so close must be called to unregister.
	 */
	public ChatActivityControl(String id,ChatActivity activity){
		mp3Player = new Mp3Player();
		chatId = id;
		this.activity = activity;
		EventBus.getDefault().register(this);
	}
	public void close(){
		try{
			EventBus.getDefault().unregister(this);
			// Posting the ChatEvent and stopping the player happen only when
			// StudyApplication.mInitSuccessful is set.
			if(StudyApplication.mInitSuccessful){
				EventBus.getDefault().post(new ChatEvent(chatId));
				mp3Player.stopPlayer();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	public Boolean isPlaying(String url){
		return mp3Player.isPlaying(url);
	}
	/**
	 * EventBus delivers onEventMainThread handlers on the main thread, chosen by event type.
	 */
	public void onEventMainThread(IChatEvent event){
		activity.onUiChange(event);
	}
	public void onEventMainThread(IMessageEvent event){
		activity.onUiChange(event);
	}
	public void onEventMainThread(ISoundPlayEvent event){
		activity.onUiChange(event);
	}
	public void play(String url,String id){
		mp3Player.play(url, activity,id);
	}
	public void stop(){
		mp3Player.stopPlayer();
	}

}
