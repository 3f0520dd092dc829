/*
 * Plays one MP3 at a time on a reused MediaPlayer, preparing it on a new single-thread executor.
 * Progress is posted to the default EventBus as ISoundPlayEvent tagged with a source id.
 * on_play_buff is posted before preparing and on_play_start after start. on_play_end is posted on
 * completion, failure or stop, and when a different source replaces the current one. isStarting
 * makes play drop calls while a prepare is running.
 */
package com.mx.garrano.audiorecoder;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import com.mx.garrano.Interceptor.ISoundPlayEvent;

import de.greenrobot.event.EventBus;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public class Mp3Player {
	public static Mp3Player mp3Player = null;
	private ScheduledExecutorService executor;
    private MediaPlayer mediaPlayer;
    private String currentSource="";

    private boolean isStarting;
     
    public Mp3Player(){
        mp3Player = this;
    }

    public static Mp3Player getInstance(){
    	if(mp3Player!=null){
    		return mp3Player;
    	}
        return null;
    }
	
	/**
	 * True only when a player exists, is playing and the current source equals the given id.
	 */
	public Boolean isPlaying(String orderTypeID){
		if(mediaPlayer != null && mediaPlayer.isPlaying() && currentSource.equals(orderTypeID)){
			return true;	
		}else{
			return false;
		}		
	}
    
	private final class Mp3CompletionListener implements MediaPlayer.OnCompletionListener {
		@Override
		public void onCompletion(MediaPlayer mp) {
			EventBus.getDefault().post(new ISoundPlayEvent(ISoundPlayEvent.eSound.on_play_end,currentSource));
		}		
	}
		
    public void play(final String uri,final Context context,final String source){
        
        executor = new ScheduledThreadPoolExecutor(1); 
		
        // A call arriving while a prepare runs is dropped without any event.
        if(!isStarting){
		   executor.execute(new Runnable(){   
               
			@Override
			public void run() {
				isStarting = true;
				try {
					if(mediaPlayer == null){
						mediaPlayer = new MediaPlayer();
					}
					
					if(mediaPlayer.isPlaying()){
						mediaPlayer.stop();
					}
					
					// The previous source gets an end event only if it is non-empty and differs;
					// replaying the same source sends none.
					if(currentSource != null && currentSource.length() > 0){
						if(!currentSource.equals(source)){
							EventBus.getDefault().post(new ISoundPlayEvent(ISoundPlayEvent.eSound.on_play_end,currentSource));
						}
					}
	
					currentSource = source;
					EventBus.getDefault().post(new ISoundPlayEvent(ISoundPlayEvent.eSound.on_play_buff,currentSource));

					// 设置MediaPlayer 数据
					mediaPlayer.setOnCompletionListener(new Mp3CompletionListener());
					// reset returns the reused player to its idle state so setDataSource is
					// accepted after earlier playback.
					mediaPlayer.reset();
					Uri url = Uri.parse(uri);
					mediaPlayer.setDataSource(context, url);
		            mediaPlayer.prepare();
				    //start()由准备状态跳转到播放状态
					mediaPlayer.start();
					
					EventBus.getDefault().post(new ISoundPlayEvent(ISoundPlayEvent.eSound.on_play_start,currentSource));
				} catch (Exception e) {
					e.printStackTrace();
					EventBus.getDefault().post(new ISoundPlayEvent(ISoundPlayEvent.eSound.on_play_end,currentSource));
				}
				// Cleared after both success and failure, so the next play is accepted.
				isStarting = false;
			}						
    	});
        executor.shutdown();
      }
	}

	public void stopPlayer(){
		try {
			if(mediaPlayer!=null){
				mediaPlayer.stop();
				mediaPlayer.release();
				 
				EventBus.getDefault().post(new ISoundPlayEvent(ISoundPlayEvent.eSound.on_play_end,currentSource));
				
				// Nulling the player makes the next play create a new one; the empty source means
				// that play posts no end event for the old source.
				mediaPlayer = null;
				currentSource = "";
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
