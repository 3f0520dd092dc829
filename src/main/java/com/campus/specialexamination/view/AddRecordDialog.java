/*
 * Shows a press-and-hold dialog that records an MP3 clip, counts the elapsed time while recording,
 * and then lets the user play the clip back before confirming. One image view drives everything
 * through its integer tag: 1 means ready to record or recording, 2 means a finished clip ready to
 * play, and 3 means playing. Touch events start and stop recording through AudioBeat, which also
 * animates the two volume images. AudioPlayer2 plays the clip and reports progress back.
 * Confirming passes the file path and the length in whole seconds to the RecordFinishListener.
 */
package com.campus.specialexamination.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.garrano.R;
import com.mx.garrano.audiorecoder.AudioPlayer2;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.view.MyDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public class AddRecordDialog extends MyDialog implements View.OnClickListener {
    private ImageView leftRecordImage;// 音频显示View
    private ImageView rightRecordImage;// 音频显示View
    private ImageView startRecordImage;// 音频录制开始View
    private TextView recordTimeText;// 音频时间显示
    private RecordFinishListener recordFinishListener;// 录制结束回调
    private long recordStartTime = 0;// 录音开始时间
    private long recordStopTime = 0;// 录音结束时间
    private boolean recording = false;// 录音状态
    private AudioBeat audioBeat;
    private AudioPlayer2 audioPlayer;
    private RoundProgress recordProgress;
    private String recordPath = "";// 音频存放路径
    /**
     * Whole seconds, truncated. It is 0 before any recording and after one that was too short.
     */
    private int audioLength = 0;// 音频长度
    /**
     * Set after a press shorter than two seconds was discarded, and cleared when a new recording
     * starts.
     */
    private boolean shortRecordFlag = false;// 短录音，一次未能成功录制的标记

    public AddRecordDialog(Context context) {
        super(context);
        try {
            setContentView(R.layout.layout_exam_add_record);
            findViews();
            audioPlayer = new AudioPlayer2(context);
            // changeTime drives the progress ring, whose maximum is audioLength in seconds.
            // playEnd hides the ring and returns to state 2.
            audioPlayer.setOnPlaySeekTime(new AudioPlayer2.OnPlaySeekTime() {

                @Override
                public void changeTime(int time) {
                    try {
                        recordProgress.setProgress(time);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void playEnd() {
                    try {
                        recordProgress.setProgress(0);
                        recordProgress.setVisibility(View.GONE);
                        // Back to state 2, so the next release plays the clip again from the
                        // start.
                        startRecordImage.setTag(2);
                        startRecordImage.setBackgroundResource(R.drawable.start_play_audio_bg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pads to two digits: 12 gives "12", 5 gives "05", and 0 or any negative value gives "00".
     */
    private String asToDouble(int time) {
        if (time > 9)
            return time + "";
        else if (time > 0)
            return "0" + time;
        return "00";
    }

    

    /**
     * Splits milliseconds into h, m and s. For example, 3725000 ms gives t=3725, m=62, then t=5,
     * h=1, m=2, so the result is "01:02:05".
     */
    private String toTimeStr(long audioTime) {

        int t = (int) (audioTime / 1000);
        int m = t / 60;
        t = t % 60;
        int h = m / 60;
        m = m % 60;

        String ts = asToDouble(t);
        String ms = asToDouble(m) + ":";
        String hs = asToDouble(h);
        // A zero hour part is dropped, so 65000 ms gives "01:05" rather than "00:01:05".
        if ("00".equals(hs)) {
            hs = "";
        } else {
            hs += ":";
        }

        return hs + ms + ts;
    }

    private void findViews() {
        try {
            findViewById(R.id.cancle_textview).setOnClickListener(this);
            findViewById(R.id.add_task_textview).setOnClickListener(this);
            recordProgress = (RoundProgress) findViewById(R.id.round_press);
            startRecordImage = (ImageView) findViewById(R.id.start_record_img);
            leftRecordImage = (ImageView) findViewById(R.id.left_record_img);
            rightRecordImage = (ImageView) findViewById(R.id.right_record_img);
            recordTimeText = (TextView) findViewById(R.id.record_longs_textview);
            startRecordImage.setOnTouchListener(touchListener);
            // The starting tag 1 puts the view in the record state, which the touch listener
            // requires before it will start recording.
            startRecordImage.setTag(1);
            audioBeat = new AudioBeat(leftRecordImage, rightRecordImage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // A press starts recording only in state 1 or right after a discarded short
                // recording. Once a clip exists, presses are ignored and only releases toggle
                // playback.
                if ((Integer) startRecordImage.getTag() != 1 && !shortRecordFlag)
                    return true;
                recordStartTime = System.currentTimeMillis();
                beginRecording();
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_OUTSIDE || event.getAction() == MotionEvent.ACTION_CANCEL) {
                int tag = (Integer) startRecordImage.getTag();
                if (tag == 1) {
                    recordStopTime = System.currentTimeMillis();
                    finishRecording();
                } else if (tag == 2) {
                    // Plays the local file and moves to state 3. The ring maximum is the length in
                    // seconds.
                    audioPlayer.startPlay(recordPath, AudioPlayer2.URL_TYPE.LOCAL);
                    recordProgress.setVisibility(View.VISIBLE);
                    recordProgress.setMaxProgress(audioLength);
                    startRecordImage.setBackgroundResource(R.drawable.pause_audio_bg);
                    startRecordImage.setTag(3);
                } else if (tag == 3) {
                    audioPlayer.stopPlayer();
                    startRecordImage.setBackgroundResource(R.drawable.start_play_audio_bg);
                    recordProgress.setVisibility(View.GONE);
                    startRecordImage.setTag(2);
                }
            }
            return true;
        }
    };

    // 录制结束
    private void finishRecording() {
        try {
            recording = false;
            long timelong = recordStopTime - recordStartTime;
            // Recordings under 2000 ms are discarded: the path is cleared, so confirming reports
            // "" and 0, and the tag stays 1 for another try.
            if (timelong < 2000) {
                recordPath = "";
                audioLength = 0;
                recordTimeText.setText("按住开始讲话");
                startRecordImage.setBackgroundResource(R.drawable.record_audio_bg);
                leftRecordImage.setVisibility(View.INVISIBLE);
                rightRecordImage.setVisibility(View.INVISIBLE);

                audioBeat.stopRecorder();
                shortRecordFlag = true;
                Toast.makeText(getContext(), R.string.time_samll, Toast.LENGTH_SHORT).show();
            } else {
                // Truncates to whole seconds, so 3500 ms gives 3.
                audioLength = (int) timelong / 1000;
                recordTimeText.setText(toTimeStr(timelong));
                // State 2 makes the next release start playback instead of recording.
                startRecordImage.setTag(2);
                int tag = (Integer) startRecordImage.getTag();
                startRecordImage.setBackgroundResource(R.drawable.start_play_audio_bg);
                leftRecordImage.setVisibility(View.INVISIBLE);
                rightRecordImage.setVisibility(View.INVISIBLE);
                audioBeat.stopRecorder();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 开始录音
    private void beginRecording() {
        try {
            recording = true;
            startRecordImage.setTag(1);

            // The file name is the current time to the second plus ".mp3", placed in the
            // per-account directory.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            String audioName = sdf.format(new Date()) + ".mp3";
            String soundPath = creatSoundPath();
            // The path is stored before the recorder starts, so getPath and playback use the same
            // file the recorder writes.
            this.recordPath = soundPath + "/" + audioName;
            // 调用现有框架录音方法
            audioBeat.startRecorder(soundPath, audioName);

            shortRecordFlag = false;
            leftRecordImage.setVisibility(View.VISIBLE);
            rightRecordImage.setVisibility(View.VISIBLE);

            // One background thread sends message 1 every second for as long as recording is true.
            // The loop ends after finishRecording clears the flag.
            ScheduledExecutorService executorService = new ScheduledThreadPoolExecutor(1);
            executorService.execute(new Runnable() {

                @Override
                public void run() {
                    while (recording) {
                        try {
                            Thread.sleep(1000);
                            uiHandler.sendEmptyMessage(1);
                        } catch (Exception e) {
                        }
                    }
                }
            });

            // shutdown accepts no new tasks but lets the loop already submitted run to the end,
            // after which the thread exits.
            executorService.shutdown();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Built without a Looper, so it runs on the thread that created the dialog. Message 1 redraws
     * the elapsed time from recordStartTime, and ticks that arrive after recording stops are
     * ignored so they don't overwrite the final length.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        if (recording) {
                            int timelong = (int) (System.currentTimeMillis() - recordStartTime);
                            recordTimeText.setText(toTimeStr(timelong));
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public String creatSoundPath() {
        // The trimmed account name from preferences names a subdirectory under the external
        // directory, which is created if it is missing.
        String account = PreferencesUtils.getSharePreStr(getContext(), "account_username").trim();
        String dir = Tools.getExternDir(getContext(), 0) + "/" + account;
        File dirFile = new File(dir);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
        }
        // Returned without a trailing separator; beginRecording adds "/" before the file name.
        return dir;
    }

    public int getAudioLong() {
        return audioLength;
    }

    public String getPath() {
        return recordPath;
    }

    @Override
    public void onClick(View v) {
        try {
            int id = v.getId();
            if (id == R.id.cancle_textview) {
                dismiss();
                // Playback is stopped as well, so audio does not keep playing after cancel.
                audioPlayer.stopPlayer();
            } else if (id == R.id.add_task_textview) {
                if (recordFinishListener != null) {
                    // Passes the current values, which are "" and 0 if no recording was kept.
                    recordFinishListener.recordFinish(recordPath, audioLength);
                }
                dismiss();
            } else if (id == R.id.start_record_img) {
                int tag = Integer.reverse((Integer) startRecordImage.getTag());
                if (tag == 1) {

                } else if (tag == 2) {
                    audioPlayer.startPlay(recordPath, AudioPlayer2.URL_TYPE.LOCAL);
                    recordProgress.setVisibility(View.VISIBLE);
                    recordProgress.setMaxProgress(audioLength);
                    startRecordImage.setBackgroundResource(R.drawable.pause_audio_bg);
                    startRecordImage.setTag(3);
                } else if (tag == 3) {
                    audioPlayer.pausePlayer();
                    startRecordImage.setBackgroundResource(R.drawable.start_play_audio_bg);
                    recordProgress.setVisibility(View.GONE);
                    startRecordImage.setTag(2);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setOnDismissListener(@Nullable final OnDismissListener listener) {
        // Wraps the caller's listener so playback is stopped on every dismissal before the caller
        // is told. A null listener is allowed.
        super.setOnDismissListener(new OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                if (audioPlayer != null)
                    audioPlayer.stopPlayer();
                if (listener != null)
                    listener.onDismiss(dialog);
            }
        });
    }

    public void setRecordFinishListener(RecordFinishListener recordFinishListener) {
        this.recordFinishListener = recordFinishListener;
    }

    /**
     * Receives the clip path and its length in whole seconds when the user confirms.
     */
    public interface RecordFinishListener {
        public void recordFinish(String audioPath, int audioLong);
    }
}
