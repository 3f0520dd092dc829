/*
 * Records microphone audio to an MP3 file through Mp3Recorder and shows the input level by
 * switching a view's background among three drawables. The recorder's beat callback posts each
 * level as a Message to beatHandler, and beatHandler picks the drawable by threshold. The stopped
 * flag, reset by startRecorder and set by stopRecorder, makes the handler ignore levels outside a
 * recording.
 */
package com.campus.audiorecoder;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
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
public class AudioBeat
{
    private View view;// 随着声音大小切换view的background
    private Mp3Recorder recorder;// 音频采集器
    private boolean stopped = false;
    /**
     * The handler reads indexes 0, 1 and 2, so the list needs at least three entries, ordered from
     * quietest to loudest.
     */
    private List<Integer> beatImageIds = new ArrayList<>();// 控件背景图片id

    /**
     * 音频采集
     *
     * @param view
     * @param beatImageIds 图片的id
     */
    public AudioBeat(View view, List<Integer> beatImageIds)
    {
        // Mono 16-bit PCM at 44100 Hz from API 14 onward, otherwise 8000 Hz; the other constructor
        // uses API 17 as the cut-off.
        if(Build.VERSION.SDK_INT >=14){
        	recorder= new Mp3Recorder(44100, AudioFormat.CHANNEL_IN_MONO,
                    PCMFormat.PCM_16BIT);
        }else{
        	recorder= new Mp3Recorder(8000, AudioFormat.CHANNEL_IN_MONO,
                    PCMFormat.PCM_16BIT);
        }
    	
        this.view = view;
        // The caller's list object itself is kept, not a copy.
        this.beatImageIds = beatImageIds;
        recorder.setBeateNum(new Mp3Recorder.BeatNum()
        {
            @Override
            public int getBeatNum(int beat)
            {
                // The level travels as arg1 with what 1, the only code the handler acts on; the
                // callback's return value is always 0.
                Message msg = new Message();
                msg.what = 1;
                msg.arg1 = beat;
                beatHandler.sendMessage(msg);
                return 0;
            }
        });
    }

    /**
     * 私用的音频采集
     *
     * @param view
     */
    public AudioBeat(View view)
    {
    	if(Build.VERSION.SDK_INT >=17){
        	recorder= new Mp3Recorder(44100, AudioFormat.CHANNEL_IN_MONO,
                    PCMFormat.PCM_16BIT);
        }else{
        	recorder= new Mp3Recorder(8000, AudioFormat.CHANNEL_IN_MONO,
                    PCMFormat.PCM_16BIT);
        }
        this.view = view;
        // Default drawables, weakest first, matching the handler's index order.
        beatImageIds.add(R.drawable.sf_task_audio_strength1);
        beatImageIds.add(R.drawable.sf_task_audio_strength2);
        beatImageIds.add(R.drawable.sf_task_audio_strength3);
        recorder.setBeateNum(new Mp3Recorder.BeatNum()
        {

            @Override
            public int getBeatNum(int beat)
            {
                Message msg = new Message();
                msg.what = 1;
                msg.arg1 = beat;
                beatHandler.sendMessage(msg);
                return 0;
            }
        });
    }

    /**
     * 开始录音
     *
     * @param fileName mp3文件全路径
     */
    public void startRecorder(String fileName)
    {
        try
        {
            // The flag is reset before starting; a failed start disables level updates again
            // and is passed on to the caller.
            stopped = false;
            recorder.startRecording(fileName);
        } catch (Exception e)
        {
            e.printStackTrace();
            stopped = true;
            throw new IllegalStateException("Failed to start recording: " + fileName, e);
        }
    }

    /**
     * 结束录音
     */
    public void stopRecorder()
    {
        try
        {
            // The flag is set before stopping, so levels still queued are dropped even if
            // stopRecording throws; any such exception is swallowed.
            stopped = true;
            recorder.stopRecording();
        } catch (Exception e)
        {

        }
    }

    /**
     * This field initializer runs before either constructor body, so the handler exists before the
     * beat callback is registered. The no-argument Handler binds to the constructing thread's
     * Looper, so AudioBeat must be built on a thread that has one, such as the UI thread.
     */
    private Handler beatHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 1:
                    if (!stopped)
                    {
                        // A level under 2000 picks image 0, 2000–9999 picks image 1, and 10000 or
                        // more picks image 2; for example, 5000 shows the second drawable.
                        if (msg.arg1 < 2000)
                        {
                            view.setBackgroundResource(beatImageIds.get(0));
                        } else if (msg.arg1 < 10000)
                        {
                            view.setBackgroundResource(beatImageIds.get(1));
                        } else
                        {
                            view.setBackgroundResource(beatImageIds.get(2));
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    };
}
