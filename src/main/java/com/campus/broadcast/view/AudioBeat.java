/*
 * Wraps an Mp3Recorder and animates two volume icons while it records. The recorder's beat
 * callback posts each level to a Handler, which picks one of five left and right drawables.
 * startRecorder clears and stopRecorder sets the stopped flag, which makes the Handler ignore
 * levels that arrive after stop.
 */
package com.campus.broadcast.view;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.buihha.audiorecorder.Mp3Recorder;
import com.buihha.audiorecorder.PCMFormat;
import com.mx.garrano.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class AudioBeat {
	/**
	 * Set by stopRecorder and cleared by startRecorder; levels that arrive while it is true leave
	 * the icons unchanged.
	 */
	private boolean stopped=false;
	private Mp3Recorder recorder;
	private View leftView,rightView;
	private List<Integer> volumeLiftIcons=new ArrayList<Integer>();
	private List<Integer> volumeRightIcons=new ArrayList<Integer>();
	public AudioBeat(View leftView,View rightView){
		try {
			this.leftView=leftView;
			this.rightView=rightView;
			// Build.VERSION.SDK is the API level as a string. Level 17 and above records at 44100
			// Hz, older levels at 8000 Hz, both with 16-bit PCM.
			if (Integer.valueOf(Build.VERSION.SDK)>=17) {
				recorder=new Mp3Recorder(44100, 16, PCMFormat.PCM_16BIT);
			}else {
				recorder=new Mp3Recorder(8000, 16, PCMFormat.PCM_16BIT);
			}
			// Both lists are ordered from quietest to loudest; the Handler picks the same index
			// from each.
			volumeLiftIcons.add(R.drawable.ic_volume_lift_1);
			volumeLiftIcons.add(R.drawable.ic_volume_lift_2);
			volumeLiftIcons.add(R.drawable.ic_volume_lift_3);
			volumeLiftIcons.add(R.drawable.ic_volume_lift_4);
			volumeLiftIcons.add(R.drawable.ic_volume_lift_5);
			volumeRightIcons.add(R.drawable.ic_volume_right_1);
			volumeRightIcons.add(R.drawable.ic_volume_right_2);
			volumeRightIcons.add(R.drawable.ic_volume_right_3);
			volumeRightIcons.add(R.drawable.ic_volume_right_4);
			volumeRightIcons.add(R.drawable.ic_volume_right_5);
			recorder.setBeateNum(new Mp3Recorder.BeatNum() {
				@Override
				public int getBeatNum(int num) {
					// The level travels as arg1 with what = 1 so the icons change on the Handler's
					// thread; the callback always returns 0.
					Message message=new Message();
					message.what=1;
					message.arg1=num;
					beatHandler.sendMessage(message);
					return 0;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 根据音量大小切换左右图标
	 */
	private Handler beatHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (!stopped) {
					if (msg.arg1<2000) {
						leftView.setBackgroundResource(volumeLiftIcons.get(0));
						rightView.setBackgroundResource(volumeRightIcons.get(0));
					}else if(msg.arg1<5000){
						leftView.setBackgroundResource(volumeLiftIcons.get(1));
						rightView.setBackgroundResource(volumeRightIcons.get(1));
					}else if (msg.arg1<10000) {
						leftView.setBackgroundResource(volumeLiftIcons.get(2));
						rightView.setBackgroundResource(volumeRightIcons.get(2));
					}else if(msg.arg1<15000){
						leftView.setBackgroundResource(volumeLiftIcons.get(3));
						rightView.setBackgroundResource(volumeRightIcons.get(3));
					}else{
						leftView.setBackgroundResource(volumeLiftIcons.get(4));
						rightView.setBackgroundResource(volumeRightIcons.get(4));
					}
				}
				break;

			default:
				break;
			}
		}
	};
	/**
	 * 开始录音
	 */
	public boolean startRecorder(String path,String name){
		boolean openRecorder=false;
		try {
			// Cleared before starting so that new levels update the icons again.
			stopped=false;
			openRecorder=recorder.startRecording(path, name);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns the recorder's result, or false if starting threw.
		return openRecorder;
		
	}
	/**
	 * 停止录音
	 */
	public void stopRecorder(){
		try {
			// Set before stopping so any levels still queued are ignored.
			stopped=true;
			recorder.stopRecording();
		} catch (Exception e) {
		}
	}
}
