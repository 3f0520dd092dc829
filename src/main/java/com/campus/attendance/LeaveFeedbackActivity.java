/*
 * Form for answering a leave request with a text note, a voice recording, or both, and returning
 * the result to the caller. Holding the record button starts RecordDialog; releasing stops it and
 * keeps only recordings of at least two seconds, setting the local path and duration. Submit
 * validates the inputs, posts a submitting event that onEventMainThread shows as a progress
 * window, then runs one background task. That task uploads the audio through uploadAudio and then
 * sends the feedback in saveSureAskLeave. Upload failures reach the main thread as handler message
 * 5; a successful save deletes the local recording and returns result code 1 with the submitted
 * values. audioPath, audioUrl and audioSeconds are shared between the UI code and that task.
 */
package com.campus.attendance;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.activity.DateUtil;
import com.campus.application.MyApplication;
import com.campus.conmon.HttpGetNetData;
import com.campus.http.okgo.OKGoUtil;
import com.campus.view.ProgressWindow;
import com.mx.garrano.Interceptor.ISubmitEvent;
import com.mx.garrano.R;
import com.mx.garrano.StudyApplication;
import com.mx.garrano.audiorecoder.HomeworkAudioPlayer;
import com.mx.garrano.model.StudyMessage;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.RegularTools;
import com.mx.garrano.utils.StringUtils;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.utils.Utils;
import com.mx.garrano.view.RecordDialog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请假反馈表单
 */
@SuppressLint({"ShowToast", "ShowToast"})
@SuppressWarnings("ALL")
public class LeaveFeedbackActivity extends BaseActivity implements
        View.OnClickListener {
    private int counter = 0;
    private LayoutInflater inflater;
    private HomeworkAudioPlayer audioPlayer;
    private StudyMessage message;
    private Button voiceButton;
    private MessageHandler handler;
    private EditText contentEdit;
    private TextView voiceTimeView;
    // Set when recording starts and cleared in stopRecoder, so a second release without a new
    // press does nothing.
    private boolean recording;
    private RecordDialog recordDialog;
    // Press and release times in milliseconds; their difference decides whether a recording is
    // kept and how long it is.
    private long startTime, endTime;

    // Whole seconds of audio, written when recording stops, by uploadAudio from the server's
    // reply, and again after upload.
    private int audioSeconds = 0;
    private String recordTimeToken;
    // audioPath is the kept local file, and an empty value means there is no recording; audioUrl
    // is the uploaded address, and a value starting with "http" means the upload is done.
    private String audioUrl = "", audioPath = "";
    // Read from the intent with 3 as the default, sent with the feedback and handed back in the
    // result.
    private int sureType = 0;
    private String askLeaveId = "";
    // Read from preferences in onCreate and sent with the feedback request.
    private String token = "", username = "";

    private ProgressWindow progressWindow;
    // Press starts recording and release, cancel or outside ends it; the end time is taken before
    // stopRecoder so the duration covers the hold.
    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                startTime = System.currentTimeMillis();
                recoderAudio();
                recordTimeToken = startTime + "";
                voiceButton.setBackgroundResource(R.drawable.record_audio_nomal_bg);

            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL
                    || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                endTime = System.currentTimeMillis();
                voiceButton.setBackgroundResource(R.drawable.campus_audio_txt_normal);
                stopRecoder();

            }
            // Returning false leaves the button's own touch handling in place.
            return false;
        }
    };
    private int unusedCounter = 0;
    private int unusedFlag = 1;

    // Created in onCreate on the main thread, so messages sent from the upload task are handled
    // there.
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 1) {
                voiceButton.setBackgroundColor(Color.parseColor("#D8D9D6"));
            } else if (msg.what == 2) {
                voiceButton.setBackgroundColor(Color.parseColor("#E1E2DE"));
            } else if (msg.what == 5) {
                // Message 5 is sent when the upload fails; it closes the progress window and shows
                // a failure toast.
                if (progressWindow != null)
                    progressWindow.dismiss();
                Toast.makeText(LeaveFeedbackActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
            }

            super.handleMessage(msg);
        }
    }

    // Builds text such as 2 minutes 5 seconds from milliseconds, leaving out zero parts: 125000
    // gives dur 125, second 5, minute 2, hour 0. For 3725000, hour is taken from 62 minutes before
    // minute is reduced to 2. Anything under 1000 ms gives an empty string.
    private String formatDuration(long duration) {
        int dur = (int) (duration / 1000);
        int secondPer = 60;

        int second = dur % secondPer;
        int minute = dur / secondPer;
        int hour = minute / secondPer;

        minute = minute % secondPer;

        return (hour > 0 ? hour + getResources().getString(R.string.hour) : "")
                + (minute > 0 ? minute + getResources().getString(R.string.minute) : "")
                + (second > 0 ? second + getResources().getString(R.string.second) : "");
    }

    // Each account gets its own subdirectory, named after the stored username, under the app's
    // external directory; it is created if missing.
    public String creatSoundPath() {
        String file_name = PreferencesUtils.getSharePreStr(this, "account_username")
                .trim();
        String mSoundUrl = Tools.getExternDir(this, 0) + "/" + file_name;
        File mTestSoundDir = new File(mSoundUrl);
        if (!mTestSoundDir.exists()) {
            mTestSoundDir.mkdirs();
        }

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

        }

        return mSoundUrl;
    }

    /**
     * 隐藏输入法
     */
    public void hideSoftinput(View v) {
        // Hides the keyboard attached to the window that holds the given view.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    // Must run before the first recording, since recoderAudio calls start on recordDialog;
    // onCreate calls it last.
    public void initMedia() {
        recordDialog = new RecordDialog(this,
                R.style.dialog);

        View dialog_view = getLayoutInflater().inflate(
                R.layout.record_dialog, null);
        ImageView imageView = (ImageView) dialog_view.findViewById(R.id.record);
        recordDialog.init(dialog_view, imageView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_back_layout:
                // Stops playback before leaving so audio does not go on after the screen closes.
                audioPlayer.stopPlayer();
                hideSoftinput(v);
                finish();
                break;
            // Deleting the recording brings back the record button and clears path, URL, duration
            // and times, so submit sees no recording and will not reuse an old upload.
            case R.id.delet_feedback_voice:
                voiceButton.setText(R.string.enter_start_recoder);

                findViewById(R.id.play_feedback_voice).setVisibility(View.GONE);
                findViewById(R.id.delet_feedback_voice).setVisibility(View.GONE);
                voiceButton.setVisibility(View.VISIBLE);
                audioPlayer.stopPlayer();
                audioSeconds = 0;
                audioPath = "";
                audioUrl = "";
                startTime = 0;
                endTime = 0;
                break;
            case R.id.tv_save_modify:   //提交
                // The trimmed text decides emptiness, while the emoji check runs on the raw text.
                final String content = contentEdit.getText().toString().trim();
                if (RegularTools.isEmoji(contentEdit.getText().toString())) {
                    Toast.makeText(this, "反馈说明中不能包含表情!", Toast.LENGTH_SHORT).show();
                    break;
                }
                // At least one of text or recording is required; a note made only of spaces counts
                // as empty.
                if (content.length() <= 0 && "".equals(audioPath)) {
                    Toast.makeText(this, "反馈说明和反馈录音不能都为空，请至少填写一项!", Toast.LENGTH_SHORT).show();
                    break;
                }

                if (recording) {
                }
                if (content.length() == 0 && "".equals(audioPath)) {
                    break;
                }
                // Type 1 is handled in onEventMainThread by showing the progress window with this
                // title.
                EventBus.getDefault().post(new ISubmitEvent(
                        getResources().getString(R.string.submitting), 1));
                //提交数据
                ScheduledExecutorService executorService = new ScheduledThreadPoolExecutor(1);
                // Upload and save run off the main thread, in order, on a single-thread executor.
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        // 语音上传
                        if ((audioUrl == null || !audioUrl.startsWith("http")) && audioPath.length() != 0) {
                            try {
                                // Upload is skipped when audioUrl already holds an http address
                                // from an earlier attempt, or when there is no local file.
                                File audioFile = new File(audioPath);
                                // uploadAudio returns null, an empty string or the text "null" on
                                // failure; each of these stops the task before anything is saved.
                                audioUrl = uploadAudio(audioFile.getPath(), audioSeconds + "");
                                if (audioUrl == null || "".equals(audioUrl) || "null".equals(audioUrl)) {
                                    handler.sendEmptyMessage(5);
                                    return;

                                } else {
                                    // Replaces any duration uploadAudio read from the server with
                                    // the locally measured one, e.g. 7400 ms held gives 7.
                                    audioSeconds = (int) (endTime - startTime) / 1000;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                handler.sendEmptyMessage(5);
                                return;
                            }
                        }
                        //反馈
                        saveSureAskLeave(content);
                    }
                });
                // shutdown lets the queued task finish and then lets the thread end.
                executorService.shutdown();
                break;
        }
    }

    /**
     * 场景：反馈
     *
     * @param reason
     */
    protected void saveSureAskLeave(final String reason) {
        // Sends token, username, request id, reason, audio URL, seconds and sureType through the
        // application's network interface; any exception while sending is swallowed.
        try {
            ((MyApplication) getApplication()).getNetInterFace().saveSureAskLeave(token, username, askLeaveId, reason, audioUrl, audioSeconds, sureType, new HttpGetNetData.HttpGetInterFace() {
                public void onStart() {
                }

                public void onResult(String result) {
                    try {
                        if (progressWindow != null)
                            progressWindow.dismiss();
                        // An empty reply is reported as a network error and the screen stays open.
                        if (result.length() <= 0) {
                            Toast.makeText(LeaveFeedbackActivity.this, DateUtil.getString(LeaveFeedbackActivity.this, R.string.net_work_erro),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            JSONObject json = new JSONObject(result);
                            // Only a JSON boolean false counts as a refusal and shows the server's
                            // msg; any other ret value takes the success path.
                            if (json.get("ret").equals(false))
                                Toast.makeText(LeaveFeedbackActivity.this, json.getString("msg"),
                                        Toast.LENGTH_SHORT).show();
                            else {
                                try {
                                    // The local recording is removed once the server has accepted
                                    // it.
                                    Utils.deleteDir(audioPath);
                                } catch (Exception e) {
                                }
                                Toast.makeText(LeaveFeedbackActivity.this, "反馈成功",
                                        Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent();
                                intent.putExtra("flag", true);
                                intent.putExtra("reason", reason);
                                intent.putExtra("audioUrl", audioUrl);
                                intent.putExtra("audioLong", audioSeconds);
                                intent.putExtra("suretype", sureType);
                                // Result code 1 tells the caller the feedback was saved, with the
                                // values it was saved with.
                                setResult(1, intent);
                                finish();
                            }
                        }

                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception e) {

        }
    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // Must come before setContentView for the no-title feature to take effect.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_leave_feedback);

        ((TextView) findViewById(R.id.content_info)).setText("反馈");
        findViewById(R.id.left_back_layout).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_save_modify)).setText("提交");
        findViewById(R.id.tv_save_modify).setVisibility(View.VISIBLE);
        message = new StudyMessage();
        inflater = getLayoutInflater();
        inflater.inflate(R.layout.record_dialog, null);
        audioPlayer = new HomeworkAudioPlayer(LeaveFeedbackActivity.this,
                null, 0, false);

        username = PreferencesUtils.getSharePreStr(this, "account_username");
        token = PreferencesUtils.getSharePreStr(this, "TOKEN");
        try {
            // Missing extras give sureType 3 and a null askLeaveId.
            sureType = getIntent().getIntExtra("suretype", 3);
            askLeaveId = getIntent().getStringExtra("askleaveid");
        } catch (Exception e) {
        }
        progressWindow = new ProgressWindow(this);
        contentEdit = (EditText) findViewById(R.id.textcontent);
        contentEdit.requestFocus();

        //录音
        voiceButton = (Button) findViewById(R.id.add_feedback_voice);
        // Built here so it is bound to the main thread before any submit can post to it.
        handler = new MessageHandler();
        voiceTimeView = (TextView) findViewById(R.id.feedback_voicetime);
        findViewById(R.id.delet_feedback_voice).setOnClickListener(this);
        findViewById(R.id.tv_save_modify).setOnClickListener(this);
        findViewById(R.id.left_back_layout).setOnClickListener(this);
        voiceButton.setOnTouchListener(touchListener);

        // Needed for onEventMainThread to receive the submitting event; onDestroy undoes it.
        EventBus.getDefault().register(this);
        initMedia();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering keeps the bus from holding or delivering to a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @SuppressWarnings("ResourceType")
    public void onEventMainThread(ISubmitEvent event) {
        String content;
        // Types 0 and 1 both show the progress window with the event's text as title.
        if (event.getType() == 0) {
            if (progressWindow != null) {
                progressWindow.showAtLocation((View) findViewById(R.id.root),
                        Gravity.TOP, 0, 0);
                progressWindow.setTitle(event.getContent());
            }
        } else if (event.getType() == 1) {
            if (progressWindow != null) {
                progressWindow.showAtLocation((View) findViewById(R.id.root),
                        Gravity.TOP, 0, 0);
                progressWindow.setTitle(event.getContent());
            }
        } else {
            // Any other type ends a submit: "successful" closes the screen, and anything else
            // shows a failure toast and leaves it open.
            if ("successful".equals(event.getContent())) {
                content = getResources().getString(R.string.submit_successful);
            } else {
                content = getResources().getString(R.string.submit_faile);
                Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
            }
            if (progressWindow != null) {
                progressWindow.setTitle(content);
                progressWindow.dismiss();
            }

            if ("successful".equals(event.getContent())) {
                finish();
            }
        }

    }

    public void recoderAudio() {
        try {
            // Marks recording and stops any playback before a new file is started.
            voiceButton.setText(R.string.end_recoder);
            recording = true;
            stopPlayer();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                contentEdit.requestFocus();
            }
            // Files are named by the current time to the second, e.g. 20240101093000.mp3 in the
            // account's sound folder.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
            Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
            String str = formatter.format(curDate);
            String filename = str + ".mp3";
            String audiofile = creatSoundPath();
            recordDialog.start(audiofile, filename);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopPlayer() {
        if (audioPlayer != null) {
            audioPlayer.stop();
        }
    }

    public void stopRecoder() {
        try {
            // Blocks the calling thread for half a second before stopping; endTime was taken
            // earlier, so the pause is not counted in the duration.
            Thread.sleep(500);
            final ImageView imageView = (ImageView) findViewById(R.id.feedback_audio_bg_imge);
            if (recording) {
                recording = false;
                if (recordDialog != null) {
                    recordDialog.stop();
                    long duration = 0;
                    duration = endTime - startTime;
                    // Recordings under two seconds, e.g. 1800 ms, are rejected with a toast and
                    // audioPath is left as it was.
                    if (endTime - startTime < 2000) {
                        voiceButton.setText(R.string.enter_start_recoder);
                        Toast.makeText(LeaveFeedbackActivity.this, R.string.time_samll,
                                Toast.LENGTH_SHORT).show();
                    } else {

                        // The path is taken from the dialog only for a kept recording, which makes
                        // submit treat the audio as present.
                        audioPath = recordDialog.getPath();

                        // Truncated to whole seconds: 3500 ms gives 3.
                        audioSeconds = (int) (duration) / 1000;
                        // Swaps the record button for play and delete controls only when they are
                        // not already shown.
                        if (findViewById(R.id.play_feedback_voice).getVisibility() == View.GONE) {
                            findViewById(R.id.play_feedback_voice).setVisibility(
                                    View.VISIBLE);
                            findViewById(R.id.delet_feedback_voice).setVisibility(
                                    View.VISIBLE);
                            voiceButton.setVisibility(View.GONE);
                        }
                        voiceTimeView.setText(formatDuration(duration) + " "
                                + getResources().getString(R.string.listen_frist));
                        (findViewById(R.id.play_feedback_voice))
                                .setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Plays the dialog's current file, animating the feedback
                                        // image view during playback.
                                        audioPlayer.startPlayTaskAduio(recordDialog.getPath(),
                                                imageView, recordDialog.getPath());
                                    }
                                });

                    }

                }

            }
        } catch (Exception e) {

        }

    }

    /**
     * 语音上传
     *
     * @param audioPath 音频文件的地址
     * @return 上传后音频文件的地址
     */
    public String uploadAudio(String audioPath, String audioTime) {
        String netWoekUrl = null;
        // An empty path returns an empty string without a request.
        if (audioPath.length() == 0) {

            netWoekUrl = "";
        } else {
            Map<String, String> maps = new HashMap<String, String>();
            // Upload parameters: format, the stored token and a base token.
            maps.put("format", "amr-mp3");
            String token = PreferencesUtils.getSharePreStr(this,
                    "TOKEN");
            maps.put("token", token);
            maps.put("basetoken", Tools.getBasetoken());
            try {
                OKGoUtil util = new OKGoUtil();
                // uploadFile returns the response text directly, so this call runs on the
                // background submit thread.
                String response = util.uploadFile(StudyApplication.UPLOAD_FILE_STRING, maps, this,
                        audioPath, audioPath);
                // An empty response returns null, which the caller treats as failure.
                if (TextUtils.isEmpty(response)) {
                    return netWoekUrl;
                }
                JSONObject obj = new JSONObject(response);
                String ret = PreferencesUtils.isNull(obj, "ret");
                // Only a ret of "true" yields a URL; any other ret leaves the result null.
                if (ret != null && "true".equals(ret)) {
                    netWoekUrl = PreferencesUtils.isNull(obj, "url");
                    try {
                        PreferencesUtils.isNull(obj, "duration");
                        // Takes the server's duration, with 0 if it cannot be converted, though
                        // the caller overwrites audioSeconds after a successful upload.
                        audioSeconds = StringUtils.convert2Int(
                                PreferencesUtils.isNull(obj, "duration"), 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            } catch (JSONException e) {
                // Unparseable JSON gives an empty string, which the caller also treats as failure.
                netWoekUrl = "";
                e.printStackTrace();
            }
        }
        return netWoekUrl;
    }

}
