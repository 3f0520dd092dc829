/*
 * Runs the press-and-hold audio recorder and playback button for a task. The record image's tag
 * acts as a state machine: 1 means ready to record, 2 means a recording exists and a release plays
 * it, and 3 means it is playing and a release stops it. Pressing in state 1 starts AudioBeat
 * recording. Releasing either finishes the recording or toggles playback. Results are written into
 * the shared TaskInfoString: the file path in mTaskContentString, the length in seconds in
 * mTaskLenInt, and mContenTypInt set to 1. A background thread posts a message every second to
 * timerHandler, which refreshes the elapsed-time label while recording is true.
 */
package com.campus.broadcast.interceptor;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.broadcast.view.AudioBeat;
import com.campus.broadcast.view.RoundProgress;
import com.campus.conmon.TaskInfoString;
import com.mx.garrano.R;
import com.mx.garrano.audiorecoder.AudioPlayer2;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tools;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public class TaskAudioAddHelp {
    private Context context;
    private View rootView;
    private RoundProgress roundProgress;
    private AudioBeat audioBeat;
    private ImageView startRecordImage;
    private ImageView leftRecordImage;
    private ImageView rightRecordImage;
    private TextView recordLengthText;
    private AudioPlayer2 audioPlayer;
    /**
     * Wall-clock milliseconds at press and at release. Their difference is the recording length
     * that finishRecording checks.
     */
    private long startTime = 0;
    private long endTime = 0;
    /**
     * Read by the timer thread's loop and by timerHandler. Setting it to false ends the loop and
     * stops label updates.
     */
    private boolean recording = false;
    private TaskInfoString taskInfo;
    /**
     * After a valid recording, its control layout is hidden and its reset button is shown.
     */
    private View controlView;

    public TaskAudioAddHelp(Context context, View rootView, TaskInfoString taskInfo, View controlView) {
        this.context = context;
        this.rootView = rootView;
        this.taskInfo = taskInfo;
        this.controlView = controlView;
        initViews();
    }

    /**
     * Pads to two digits. For example, 7 gives "07" and 12 gives "12", while 0 or any negative
     * value gives "00".
     */
    private String formatTwoDigits(int time) {
        String result = "00";
        if (time > 9) {
            result = "" + time;
        } else if (time > 0) {
            result = "0" + time;
        }
        return result;
    }

    /**
     * Splits milliseconds into hours, minutes and seconds and leaves out the hour part when it is
     * zero. For example, 65000 gives "01:05", and 3725000 gives 3725 s, which is 1 h, 2 min and 5
     * s, shown as "01:02:05".
     */
    private String formatDuration(long milli) {
        int time = (int) (milli / 1000);
        int minu = time / 60;
        int second = time % 60;
        int hour = minu / 60;
        minu = minu % 60;
        String sec = formatTwoDigits(second);
        String min = formatTwoDigits(minu) + ":";
        String hor = formatTwoDigits(hour);
        return ((hor.equals("00")) ? "" : (hor + ":")) + min + sec;
    }

    /**
     * The record image starts in state 1. The cancel link and its divider stay hidden until
     * finishRecording shows them.
     */
    private void initViews() {
        roundProgress = (RoundProgress) rootView.findViewById(R.id.round_press);
        startRecordImage = (ImageView) rootView.findViewById(R.id.start_record_img);
        leftRecordImage = (ImageView) rootView.findViewById(R.id.left_record_img);
        rightRecordImage = (ImageView) rootView.findViewById(R.id.right_record_img);
        recordLengthText = (TextView) rootView.findViewById(R.id.record_longs_textview);
        startRecordImage.setOnTouchListener(touchListener);
        startRecordImage.setTag(1);
        audioBeat = new AudioBeat(leftRecordImage, rightRecordImage);
        audioPlayer = new AudioPlayer2(context);
        // The playback callbacks move the progress ring. playEnd puts the tag back to 2, so the
        // next release replays the same file.
        audioPlayer.setOnPlaySeekTime(new AudioPlayer2.OnPlaySeekTime() {
            @Override
            public void changeTime(int time) {
                try {
                    roundProgress.setProgress(time);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void playEnd() {
                try {
                    roundProgress.setProgress(0);
                    roundProgress.setVisibility(View.GONE);
                    startRecordImage.setTag(2);
                    startRecordImage.setBackgroundResource(R.drawable.start_play_audio_bg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        rootView.findViewById(R.id.cancle_textview).setOnClickListener(cancelClickListener);
        rootView.findViewById(R.id.tv_audio_divider).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.cancle_textview).setVisibility(View.INVISIBLE);
    }

    /**
     * Clears the recorded path and sets the length to -1 in the task info, then restores the idle
     * view.
     */
    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            taskInfo.mTaskContentString = "";
            taskInfo.mTaskLenInt = -1;
            resetView();
        }
    };
    /**
     * A press does something only in state 1, where it starts recording. Releasing, sliding
     * outside or cancelling the gesture all count as the end of the press. Returning true consumes
     * the press, so the view keeps receiving the matching release.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if ((Integer) startRecordImage.getTag() == 1) {
                    startTime = System.currentTimeMillis();
                    startRecording();
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_OUTSIDE || event.getAction() == MotionEvent.ACTION_CANCEL) {
                // Playback uses the saved path, and the ring's maximum is set to mTaskLenInt, the
                // length in whole seconds.
                int opt = (Integer) startRecordImage.getTag();
                if (opt == 1) {
                    endTime = System.currentTimeMillis();
                    finishRecording();
                } else if (opt == 2) {
                    audioPlayer.startPlay(taskInfo.mTaskContentString, AudioPlayer2.URL_TYPE.LOCAL);
                    roundProgress.setVisibility(View.VISIBLE);
                    roundProgress.setMaxProgress(taskInfo.mTaskLenInt);
                    startRecordImage.setBackgroundResource(R.drawable.pause_audio_bg);
                    startRecordImage.setTag(3);
                } else if (opt == 3) {
                    audioPlayer.stopPlayer();
                    startRecordImage.setBackgroundResource(R.drawable.start_play_audio_bg);
                    roundProgress.setVisibility(View.GONE);
                    startRecordImage.setTag(2);
                }
            }
            return true;
        }
    };

    /**
     * Stops the recorder and checks the press length. Under 2000 ms the recording is dropped: for
     * example, 1500 ms shows a toast and resets. Otherwise the length is kept, the view switches
     * to state 2, and the cancel link and reset button are shown.
     */
    private void finishRecording() {
        try {
            this.recording = false;
            audioBeat.stopRecorder();
            long longs = endTime - startTime;
            if (longs < 2000) {
                Toast.makeText(context, R.string.time_samll, Toast.LENGTH_SHORT).show();
                // Removes queued label updates so none arrive after the reset.
                timerHandler.removeMessages(1);
                resetView();
            } else {
                // The cast applies to longs before the division, so whole seconds are truncated:
                // 2999 ms becomes 2.
                taskInfo.mTaskLenInt = (int) longs / 1000;
                recordLengthText.setText(formatDuration(longs));
                startRecordImage.setTag(2);
                int opt = (Integer) startRecordImage.getTag();
                startRecordImage.setBackgroundResource(R.drawable.start_play_audio_bg);
                leftRecordImage.setVisibility(View.INVISIBLE);
                rightRecordImage.setVisibility(View.INVISIBLE);
                rootView.findViewById(R.id.tv_audio_divider).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.cancle_textview).setVisibility(View.VISIBLE);
                controlView.findViewById(R.id.btn_control_layout).setVisibility(View.GONE);
                controlView.findViewById(R.id.img_btn_reset).setVisibility(View.VISIBLE);
                taskInfo.mContenTypInt = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Message 1 comes from the timer thread roughly once a second. It changes the label only while
     * recording is true, so late messages do nothing.
     */
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        if (recording) {
                            int vtime = (int) (System.currentTimeMillis() - startTime);
                            recordLengthText.setText(formatDuration(vtime));
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Names the file from the current time, for example "20240131080509.mp3", inside the per-user
     * directory. The full path is stored in the task info before recording starts, so playback and
     * cancel can use it.
     */
    private void startRecording() {
        try {
            this.recording = true;
            startRecordImage.setTag(1);
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            String filename = dateFormat.format(new Date()) + ".mp3";
            String path = creatSoundPath();
            String spath = path + "/" + filename;
            this.taskInfo.mTaskContentString = spath;
            audioBeat.startRecorder(path, filename);
            leftRecordImage.setVisibility(View.VISIBLE);
            rightRecordImage.setVisibility(View.VISIBLE);
            // A single-thread executor runs the loop that posts message 1 every second. shutdown
            // lets this queued loop keep running until recording turns false, after which the
            // thread ends.
            ScheduledExecutorService timeService = new ScheduledThreadPoolExecutor(1);
            timeService.execute(new Runnable() {
                @Override
                public void run() {
                    while (recording) {
                        try {
                            Thread.sleep(1000);
                            timerHandler.sendEmptyMessage(1);
                        } catch (Exception e) {
                        }
                    }
                }
            });
            timeService.shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The directory is the external directory from Tools, plus the trimmed "account_username"
     * preference. Missing folders are created with mkdirs.
     */
    public String creatSoundPath() {
        String username = PreferencesUtils.getSharePreStr(context, "account_username").trim();
        String path = Tools.getExternDir(context, 0) + "/" + username;
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
        } else {
        }
        return path;
    }

    /**
     * Returns to state 1 with the idle label and clears the times and the recording flag. The path
     * and length stored in the task info are cleared only by the cancel link, and controlView is
     * not restored here.
     */
    public void resetView() {
        audioPlayer.stopPlayer();
        startRecordImage.setBackgroundResource(R.drawable.record_audio_bg);
        startRecordImage.setTag(1);
        recordLengthText.setText("按住开始讲话");
        startTime = 0;
        endTime = 0;
        recording = false;
        leftRecordImage.setVisibility(View.INVISIBLE);
        rightRecordImage.setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.tv_audio_divider).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.cancle_textview).setVisibility(View.INVISIBLE);
    }

}
