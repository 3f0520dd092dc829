/*
 * Plays one audio URI at a time with MediaPlayer and animates a strength-icon View through three
 * drawable levels while it plays. startPlayTaskAduio toggles playback by task id. playUri prepares
 * on the calling thread, starts playback, sets playing and posts StrengthTicker. The ticker sends
 * what 1 to 3 to the handler each second. stopPlayer releases the player, clears playing and the
 * task id, and sends what 4 so the icon returns to level 3.
 */
package com.mx.garrano.audiorecoder;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.mx.garrano.R;

public class AudioPlayer {
	/**
	 * Holds the most recently constructed instance; getInstance returns it, or null before any
	 * instance exists.
	 */
	public static AudioPlayer audioPlayer = null;
	private View strengthView;
	private Context context;
	private boolean playing = false;
	MediaPlayer mediaPlayer = null;
	/**
	 * -1 means no task; stopPlayer and a failed playUri restore it, so the next call with any id
	 * starts playback instead of stopping.
	 */
	private int currentTaskId = -1;
	private final StrengthTicker strengthTicker = new StrengthTicker();

    public AudioPlayer(Context context,View stengthView){
		 this.strengthView = stengthView;
		 this.context = context;

		 audioPlayer = this;
	}

	/**
	 * Messages run on the thread whose Looper was current when this instance was built; what 1 to
	 * 3 change the icon only while playing, what 4 always resets it.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==4){
                   
                   if(strengthView!=null){
                        strengthView.setBackgroundResource(R.drawable.sf_task_audio_strength3);
                   }

			}else if(playing){
				  switch (msg.what) {
					case 1:
						strengthView.setBackgroundResource(R.drawable.sf_task_audio_strength1);
						break;
					case 2:
						strengthView.setBackgroundResource(R.drawable.sf_task_audio_strength2);
						break;
					case 3:
						strengthView.setBackgroundResource(R.drawable.sf_task_audio_strength3);
						break;
				  }	
			}
			super.handleMessage(msg);
		}
	};

	// Cycles the strength icon level 1..3 once per second while playing
	class StrengthTicker implements Runnable{
          /**
           * Cycles 1, 2, 3, 1: after sending 3 the value becomes 4 and wraps back to 1.
           */
          int level = 1;
          @Override
		  public void run() {
             Message msg=new Message();
             try {
            	 if(playing){
                     msg.what = level;
                     handler.sendMessage(msg);
                     level ++;
                     if(level >= 4){
                    	 level = 1;
                     }
                     // This reposts only while playing; playUri starts the ticker again.
                     handler.postDelayed(this, 1000);
                 }
	         } catch (Exception e) {
	            e.printStackTrace();
			 }
		 }       	 
   }

    /**
     * Ticks still queued before this message see playing already false and are ignored, so the
     * level-3 icon set by what 4 stays.
     */
    private void resetStrengthIcon(){
         Message msg = new Message();
         msg.what = 4;
         handler.sendMessage(msg);
    }

    public static AudioPlayer getInstance(){
    	if(audioPlayer!=null){
    		return audioPlayer;
    	}
    	
    	return null;
    }
    
	  public void setView(View strengthView){
	         this.strengthView = strengthView;
	  }

    /**
     * Example: with id 7 idle, 7 plays; calling again with 7 stops it; calling with 8 while 7
     * plays stops 7 and plays 8.
     */
    public void startPlayTaskAduio(String uri,View stengthView,int taskId){
    	   try {
    		        if(taskId != currentTaskId){
    		           this.stopPlayer();	
    		           // The old view is reset directly because stopPlayer's queued what 4 is
    		           // handled only after strengthView already points at the new view.
    		           if(this.strengthView != null){
    		               this.strengthView.setBackgroundResource(R.drawable.sf_task_audio_strength3);
    		           }   
    		           
    		           currentTaskId = taskId;
    		           this.strengthView = stengthView;
    		           this.playUri(uri);  
    		        }else{
    		        	this.stopPlayer();	
    		        }     		
		   } catch (Exception e) {
			   
		   }

    }

   /**
    * Same toggle without a task id: an existing player is stopped, otherwise the file plays.
    */
   public void startPlaytFile(String fileUri){
         try {
        	 if(mediaPlayer != null){
        		 this.stopPlayer();    		 
        	 }else{
        		 playUri(fileUri);
        	 }
        	 
		   } catch (Exception e) {
			   if(mediaPlayer != null){
			      mediaPlayer.release();
			      mediaPlayer = null;    	   
			   }
		   }
   }

  

   /**
    * prepare() blocks the calling thread until the source is ready.
    */
   private void playUri(String fileUri){  	  
  	  try {
            Uri uri = Uri.parse(fileUri);
	        mediaPlayer = new MediaPlayer();  	
	        mediaPlayer.setDataSource(context, uri);

   		    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){

				@Override
				public void onCompletion(MediaPlayer mp) {
					stopPlayer();					
				}
   			
   		    });	    
	       
	        mediaPlayer.prepare();
	        mediaPlayer.start();
	        playing = true;          
	        // Removing first keeps a single ticker chain; two chains would tick twice a second.
	        // level is not reset, so the animation resumes where it stopped.
	        handler.removeCallbacks(strengthTicker);
	        handler.post(strengthTicker);

         } catch (Exception e) {
        	 if(mediaPlayer != null){	    		 
	    		 mediaPlayer.release();
	    		 mediaPlayer = null;
	    		 // Clearing the id lets the same task id retry instead of toggling off.
	    		 currentTaskId = -1;
	    		 Toast.makeText(context, context.getString(R.string.play_link_error), Toast.LENGTH_SHORT).show();
	    	 }        	       	 
         }			   		  
   }

   public void stop(){
      try {
		  this.stopPlayer();
		} catch (Exception e) {
			
		}	  
   }

    public void stopPlayer(){
          try {
        	  if(mediaPlayer != null){  	 
	    		 // stop() can throw IllegalStateException in some player states; catching it here
	    		 // still lets release and the state reset run.
	    		 try {
	    			 mediaPlayer.stop();
	    		 } catch (IllegalStateException e) {
	    			 e.printStackTrace();
	    		 }
	    		 mediaPlayer.release();
	    		 mediaPlayer = null;  	
	    		 playing = false;
	    		 currentTaskId = -1;
	    		 this.resetStrengthIcon();
        	 }
		  } catch (Exception e) {
			  e.printStackTrace();
		 }
    }
}
