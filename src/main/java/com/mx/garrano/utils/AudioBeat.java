/*
 * Drives a view's background from recorder callbacks while an MP3 recording runs. Each constructor
 * builds an Mp3Recorder and registers a callback that wraps the number it receives in a message
 * with what = 1 and sends it to beatHandler. The handler then picks one of three drawables by that
 * number. startRecorder clears the stopped flag before recording and stopRecorder sets it, so
 * messages still queued after a stop leave the view alone.
 */
package com.mx.garrano.utils;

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

@SuppressLint("HandlerLeak") public class AudioBeat {
    private Mp3Recorder mRecorder;
    private View beatView;
    private boolean stopped = false;
    /**
     * Needs at least three entries, because the handler reads indices 0, 1 and 2.
     */
    private List<Integer> beatResIds = new ArrayList<>();

    public AudioBeat(View beatv) {
        this.beatView = beatv;
        // Uses 44100 Hz from API 17 up and 8000 Hz below; the second constructor uses API 14 as
        // its cut-off.
        if (Build.VERSION.SDK_INT >= 17) {
            mRecorder = new Mp3Recorder(44100, 16, PCMFormat.PCM_16BIT);
        } else {
            mRecorder = new Mp3Recorder(8000, 16, PCMFormat.PCM_16BIT);
        }
        beatResIds.add(R.drawable.voice_f);
        beatResIds.add(R.drawable.voice_m);
        beatResIds.add(R.drawable.voice_h);
        mRecorder.setBeateNum(new Mp3Recorder.BeatNum() {

            @Override public int getBeatNum(int num) {
                Message m = new Message();
                m.what = 1;
                m.arg1 = num;
                beatHandler.sendMessage(m);
                // Always returns 0; the view is updated later, when the handler processes the
                // message.
                return 0;
            }
        });
    }

    public AudioBeat(View beatv, List<Integer> beatResIds) {
        if (Build.VERSION.SDK_INT >= 14) {
            mRecorder = new Mp3Recorder(44100, 16, PCMFormat.PCM_16BIT);
        } else {
            mRecorder = new Mp3Recorder(8000, 16, PCMFormat.PCM_16BIT);
        }
        this.beatView = beatv;
        // Stores the caller's list itself, so later changes to it show up in the next update; it
        // must hold at least three ids.
        this.beatResIds = beatResIds;
        mRecorder.setBeateNum(new Mp3Recorder.BeatNum() {

            @Override public int getBeatNum(int num) {
                Message m = new Message();
                m.what = 1;
                m.arg1 = num;
                beatHandler.sendMessage(m);
                return 0;
            }
        });
    }

    /**
     * Field initializers run before constructor bodies, so this handler exists when the callbacks
     * are registered. The no-argument Handler binds to the Looper of the thread that constructs
     * AudioBeat, so that thread must have one.
     */
    private Handler beatHandler = new Handler() {
        @Override public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (stopped) return;
                    // Below 2000 selects index 0, 2000 to 9999 selects index 1, and 10000 or more
                    // selects index 2; for example, arg1 = 5000 selects the second drawable.
                    if (msg.arg1 < 2000) {
                        beatView.setBackgroundResource(beatResIds.get(0));
                    } else if (msg.arg1 < 10000) {
                        beatView.setBackgroundResource(beatResIds.get(1));
                    } else {
                        beatView.setBackgroundResource(beatResIds.get(2));
                    }
                    break;
                // Messages with what = 2 are accepted and ignored.
                case 2:
                    break;
            }
        }
    };

    public boolean startRecorder(String broadCast, String mFilePath) {
        boolean rst = false;
        try {
            stopped = false;
            // Returns false when startRecording throws; the exception is printed.
            rst = mRecorder.startRecording(broadCast, mFilePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rst;
    }

    public void stopRecorder() {
        try {
            // Set before stopping so that callbacks delivered during or after the stop are
            // dropped; any exception from stopRecording is swallowed.
            stopped = true;
            mRecorder.stopRecording();
        } catch (Exception e) {
        }
    }
}
