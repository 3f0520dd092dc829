/*
 * Wraps an MP3 recorder and turns its level readings into one of five paired images on two views.
 * The recorder reports each reading through the BeatNum callback. The reading is posted as message
 * 1 to a Handler on the thread that built the AudioBeat, and that Handler sets both backgrounds.
 * startRecorder and stopRecorder toggle isStop, so readings that arrive after a stop no longer
 * change the images.
 */
package com.campus.specialexamination.view;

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

/**
 * 类描述：监听音量变化
 */
@SuppressLint("HandlerLeak")
public class AudioBeat {

    private Mp3Recorder recorder;
    private View leftView;
    private View rightView;
    /**
     * Five drawables per side, lowest level at index 0 and highest at index 4. The handler reads
     * indexes 0 to 4, so both lists need all five entries.
     */
    private List<Integer> leftIds = new ArrayList<Integer>();
    private List<Integer> rightIds = new ArrayList<Integer>();

    public AudioBeat(View leftView, View rightView) {
        super();
        try {
            this.leftView = leftView;
            this.rightView = rightView;
            if (Build.VERSION.SDK_INT >= 17)
                recorder = new Mp3Recorder(8000, 16/*AudioFormat.CHANNEL_IN_MONO*/, PCMFormat.PCM_16BIT);
            else
                recorder = new Mp3Recorder(8000, 16/*AudioFormat.CHANNEL_IN_MONO*/, PCMFormat.PCM_16BIT);

            leftIds.add(R.drawable.ic_volume_lift_1);
            leftIds.add(R.drawable.ic_volume_lift_2);
            leftIds.add(R.drawable.ic_volume_lift_3);
            leftIds.add(R.drawable.ic_volume_lift_4);
            leftIds.add(R.drawable.ic_volume_lift_5);
            rightIds.add(R.drawable.ic_volume_right_1);
            rightIds.add(R.drawable.ic_volume_right_2);
            rightIds.add(R.drawable.ic_volume_right_3);
            rightIds.add(R.drawable.ic_volume_right_4);
            rightIds.add(R.drawable.ic_volume_right_5);
            recorder.setBeateNum(new Mp3Recorder.BeatNum() {

                @Override
                public int getBeatNum(int beatNum) {
                    // Posting through the Handler makes the view updates run on the handler's
                    // thread, whichever thread the recorder calls back from.
                    Message msg = new Message();
                    msg.what = 1;
                    msg.arg1 = beatNum;
                    beatHandler.sendMessage(msg);
                    // Returns 0 for every reading.
                    return 0;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by startRecorder, stopRecorder and the handler, and checked before any image change.
     */
    private boolean isStop = false;

    @SuppressLint("HandlerLeak") private Handler beatHandler = new Handler() {
        @Override public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (!isStop) {
                        // Picks the image pair by level band. For example, a reading of 7000 is
                        // below 10000 but not below 5000, so it uses index 2, and 20000 falls
                        // through to index 4.
                        if (msg.arg1 < 2000) {
                            leftView.setBackgroundResource(leftIds.get(0));
                            rightView.setBackgroundResource(rightIds.get(0));
                        } else if (msg.arg1 < 5000) {
                            leftView.setBackgroundResource(leftIds.get(1));
                            rightView.setBackgroundResource(rightIds.get(1));
                        } else if (msg.arg1 < 10000) {
                            leftView.setBackgroundResource(leftIds.get(2));
                            rightView.setBackgroundResource(rightIds.get(2));
                        } else if (msg.arg1 < 15000) {
                            leftView.setBackgroundResource(leftIds.get(3));
                            rightView.setBackgroundResource(rightIds.get(3));
                        } else {
                            leftView.setBackgroundResource(leftIds.get(4));
                            rightView.setBackgroundResource(rightIds.get(4));
                        }
                    }
                    break;
            }
        }
    };

    /**
     * 是否启动开始录音成功
     */
    public boolean startRecorder(String savepath, String filename) {
        // Stays false if the recorder refuses to start or throws.
        boolean canRecord = false;
        try {
            isStop = false;
            canRecord = recorder.startRecording(savepath, filename);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return canRecord;
    }

    public void stopRecorder() {
        try {
            // Set before stopping, so readings still queued in the handler are dropped. Exceptions
            // from stopRecording are discarded.
            isStop = true;
            recorder.stopRecording();
        } catch (Exception e) {

        }
    }
}
