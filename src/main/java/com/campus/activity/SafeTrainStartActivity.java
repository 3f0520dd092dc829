/*
 * Shows the state of one safety plan and lets the user start or stop it. onCreate sets up the
 * header, requests the plan's status through the application's network interface and then binds
 * the views. A TrainStatusCallback parses the server reply into the shared SafeTarinSatus object,
 * starts an elapsed-time clock when the plan's flag is "2", redraws the controls and broadcasts
 * the new flag. controlTrain turns the current flag into a control request; the reply goes through
 * the same callback. TickTask and tickHandler share the volatile running flag and elapsedMillis to
 * advance the clock once a second until the flag is cleared.
 */
package com.campus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.application.MyApplication;
import com.campus.conmon.AsyncTask;
import com.campus.conmon.Constants;
import com.campus.conmon.HttpGetNetData;
import com.campus.conmon.PreferencesUtils;
import com.campus.conmon.SafeTarinSatus;
import com.campus.conmon.SafeTrainStruct;
import com.campus.progress.CashProgress;
import com.campus.safetrain.Utils;
import com.mx.garrano.R;

import java.net.URLEncoder;

import org.json.JSONObject;

public class SafeTrainStartActivity extends BaseActivity implements OnClickListener {
    MyApplication app;
    private WebView statusWebView;
    private ImageView trainControl;
    private SafeTrainStruct trainStruct;

    public static final String SAFE_TRAIN_CODE_KEY = "safetraincoderkey";
    private CashProgress progress;
    public static String SAFE_IDX_POS = "safe_idx_pos";
    private SafeTarinSatus status = new SafeTarinSatus();
    private Button trainTaskButton, myTaskButton;
    private TextView trainNameView;
    private TextView warnView;
    private RelativeLayout warnLayout;
    /**
     * Milliseconds since the current execution began. The server reply seeds it, and each handler
     * tick adds 1000.
     */
    private long elapsedMillis = 0;
    /**
     * Volatile because TickTask reads it on a background thread while the UI thread writes it in
     * the callback and onDestroy.
     */
    private volatile boolean running = false;
    private Handler tickHandler;
    /**
     * Slot 0 is minute tens, 1 is minute units, 2 is second tens and 3 is second units, filled in
     * that order by initViews.
     */
    private ImageView[] digitViews = new ImageView[4];
    /**
     * Indexed by digit value, so digitDrawables[7] is the image for 7.
     */
    private int[] digitDrawables = new int[]{R.drawable.time_zero, R.drawable.time_one, R.drawable.time_two,
            R.drawable.time_three, R.drawable.time_four, R.drawable.time_five, R.drawable.time_six,
            R.drawable.time_seven, R.drawable.time_eight, R.drawable.time_nine};

    /**
     * Must run after loadTrainStatus because it reads trainStruct for the title. Any exception
     * here is swallowed, leaving later fields null.
     */
    private void initViews() {
        try {
            warnView = (TextView) findViewById(R.id.tv_warn);
            warnLayout = (RelativeLayout) findViewById(R.id.rl_warn);
            digitViews[0] = (ImageView) findViewById(R.id.iv_min1);
            digitViews[1] = (ImageView) findViewById(R.id.iv_min0);
            digitViews[2] = (ImageView) findViewById(R.id.iv_sec1);
            digitViews[3] = (ImageView) findViewById(R.id.iv_sec0);

            trainControl = (ImageView) findViewById(R.id.train_control);
            trainControl.setOnClickListener(this);
            statusWebView = (WebView) findViewById(R.id.tarin_status_webview);
            WebSettings settings = statusWebView.getSettings();
            settings.setJavaScriptEnabled(true);
            statusWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            trainTaskButton = (Button) findViewById(R.id.train_task);
            trainTaskButton.setOnClickListener(this);
            myTaskButton = (Button) findViewById(R.id.my_task);
            myTaskButton.setOnClickListener(this);
            trainNameView = (TextView) findViewById(R.id.safetrain_name);
            trainNameView.setText(trainStruct.getYaTitle());
        } catch (Exception e) {
        }
    }

    /**
     * Splits the millisecond count into days, hours, minutes and seconds, shows a warning once at
     * least an hour has passed, and draws mm:ss as four digit images. For example, 3,725,000 ms
     * gives 1 hour, 2 minutes and 5 seconds, so the warning is shown and the digits read 0,2,0,5.
     */
    private void updateElapsed(long elapsedMillis) {
        long days = elapsedMillis / (1000 * 60 * 60 * 24);
        long hours = (elapsedMillis % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
        long minutes = (elapsedMillis % (1000 * 60 * 60)) / (1000 * 60);
        long seconds = (elapsedMillis % (1000 * 60)) / 1000;
        String min_str = minutes + "";
        if (minutes < 10) {
            min_str = "0" + minutes;
        }
        String sec_str = seconds + "";
        if (seconds < 10) {
            sec_str = "0" + seconds;
        }
        // The day text appears only when hours is also above zero. 90,000,000 ms gives 1 day and 1
        // hour.
        if (hours > 0) {
            if (days > 0) {
                warnView.setText("预案已启动" + days + "天" + hours + "小时，建议停止!");
            } else {
                warnView.setText("预案已启动" + hours + "小时，建议停止!");
            }
            warnLayout.setVisibility(View.VISIBLE);
        } else {
            warnLayout.setVisibility(View.INVISIBLE);
        }
        // Seconds and minutes are always 0–59, so tens and units stay within 0–9. For example, 47
        // seconds draws 4 then 7.
        digitViews[3].setImageResource(digitDrawables[((int) seconds) % 10]);
        digitViews[2].setImageResource(digitDrawables[((int) seconds) / 10]);
        digitViews[1].setImageResource(digitDrawables[((int) minutes) % 10]);
        digitViews[0].setImageResource(digitDrawables[((int) minutes) / 10]);
    }

    /**
     * Reuses the two right-hand header buttons as text buttons. stop_pre_now opens the plan info
     * page and btn_r2 opens contacts, both through onClick.
     */
    private void initHeader(String title) {
        findViewById(R.id.left_back_layout).setOnClickListener(this);
        TextView top_title = (TextView) findViewById(R.id.content_info);
        top_title.setText(title);

        Button btn = (Button) findViewById(R.id.stop_pre_now);
        // Clearing the background leaves only the label text visible.
        btn.setBackgroundDrawable(null);
        btn.setText(DateUtil.getString(this, R.string.info));

        btn.setOnClickListener(this);
        btn.setVisibility(View.VISIBLE);
        Button btn_r2 = (Button) findViewById(R.id.btn_r2);
        btn_r2.setBackgroundDrawable(null);
        btn_r2.setText(DateUtil.getString(this, R.string.contacts));
        btn_r2.setOnClickListener(this);
        btn_r2.setVisibility(View.VISIBLE);
    }

    /**
     * The control request is sent only when the user confirms in the dialog. The reply uses
     * callback type 1, so userCode and userFlag keep their earlier values.
     */
    private void showControlConfirm(final String flag, final String exeCode) {
        Utils.showStartDialog(this, new OnClickListener() {
            @Override
            public void onClick(View v) {
                app.getNetInterFace().safeTarinContrl(status.getYaCode(), exeCode, flag,
                        new TrainStatusCallback(1));
            }
        });
    }

    /**
     * Reads the plan passed under SAFE_TRAIN_CODE_KEY and asks the server for its status. Type 0
     * means the reply also fills in the user fields. A missing extra throws and is only logged.
     */
    private void loadTrainStatus() {
        try {
            trainStruct = (SafeTrainStruct) this.getIntent().getSerializableExtra(SAFE_TRAIN_CODE_KEY);
            app = (MyApplication) getApplication();
            app.getNetInterFace().getSafeStauts(trainStruct.getYaCode(), new TrainStatusCallback(0));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing unless the last reply had bol true. Flag "2" shows the stop icon and loads the
     * execution record page. Any other flag shows the start icon and an inline "not started"
     * message.
     */
    private void refreshTrainViews() {
        try {
            if (status.getBol()) {
                if ("2".equals(status.getYaFlag())) {
                    trainControl.setImageResource(R.drawable.safe_train_stop);
                    String webUrl = Constants.SAFE_TRAIN_WEB + "/listRecord.action?action=RecordView&revo.yazxCode="
                            + status.getYaExeCode();
                    statusWebView.loadUrl(webUrl);
                } else {
                    // not started
                    trainControl.setImageResource(R.drawable.safe_train_start);
                    statusWebView.loadDataWithBaseURL(
                            null,
                            "<div style=\"text-align:center; vertical-align:middle; line-height:24px;color:7a7a7a\">"
                                    + DateUtil.getString(this, R.string.no_train_start) + "</div>", "text/html", "utf-8",
                            null);
                    trainTaskButton.setEnabled(false);
                    myTaskButton.setEnabled(false);
                    warnLayout.setVisibility(View.INVISIBLE);
                }

                // Runs after the branch above, so a user with userFlag true gets both task buttons
                // enabled even when the plan is not started.
                if (!status.getUserFlag()) {
                    trainTaskButton.setEnabled(false);
                    myTaskButton.setEnabled(false);
                    trainTaskButton.setBackgroundResource(R.drawable.campus_sharp_disable_btn);
                    myTaskButton.setBackgroundResource(R.drawable.campus_sharp_disable_btn);
                } else {
                    trainTaskButton.setEnabled(true);
                    myTaskButton.setEnabled(true);
                    trainTaskButton.setBackgroundResource(R.drawable.campus_sharp_ok_btn);
                    myTaskButton.setBackgroundResource(R.drawable.campus_sharp_recoder_btn);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * The user name is URL-encoded twice and placed into the %s slot by String.format. The user
     * code and org id are appended as stored. On any exception nothing is opened.
     */
    private void openTrainInfo() {
        try {
            Intent intent = new Intent(this, WebviewActivity.class);
            intent.putExtra("title", DateUtil.getString(this, R.string.train_info));
            String baseUrl = Constants.SAFE_TRAIN_WEB + "/yaAllView.action?action=pcView&listvo.yaCode="
                    + status.getYaCode();
            String str = baseUrl + "&userCode=" + PreferencesUtils.getSharePreStr(this, "USER_CODE")
                    + "&userName=%s" + "&yaOrgCode=" + PreferencesUtils.getSharePreStr(this, "ORGID");
            intent.putExtra(
                    "url",
                    String.format(
                            str,
                            URLEncoder.encode(
                                    URLEncoder.encode(PreferencesUtils.getSharePreStr(this, "USERNAME"), "UTF-8"),
                                    "UTF-8")

                    ));
            startActivity(intent);
        } catch (Exception e) {

        }
    }

    /**
     * Passes the same plan object on, so the contacts screen receives the extra under the same
     * key.
     */
    private void openContacts() {
        try {
            Intent intent = new Intent(this, ContactsActivity.class);
            intent.putExtra(SAFE_TRAIN_CODE_KEY, trainStruct);
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Uses yaCode and yaExeCode from the most recent status reply. Before any reply arrives these
     * are whatever SafeTarinSatus holds by default.
     */
    private void openTrainTask() {
        try {
            Intent intent = new Intent(this, SafeTrainTaskActivity.class);
            intent.putExtra("safe_type", 0);// 应急预案页面只打开单个应急预案的任务列表页面
            intent.putExtra("safe_train_id", status.getYaCode());
            intent.putExtra("safe_exe_id", status.getYaExeCode());
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Type 1 opens the task list for the current user. It is allowed only while the flag is "2";
     * otherwise a toast says the plan is not started.
     */
    private void openMyTask() {
        try {
            if ("2".equals(status.getYaFlag())) {
                Intent intent = new Intent(this, SafeTrainTaskActivity.class);
                intent.putExtra("safe_type", 1);
                intent.putExtra("safe_train_id", status.getYaCode());
                intent.putExtra("safe_exe_id", status.getYaExeCode());
                startActivity(intent);
            } else {
                Toast.makeText(this, DateUtil.getString(this, R.string.no_train_start), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * type 0 is the first status query and 1 is a control reply. Only type 0 overwrites userCode
     * and userFlag.
     */
    class TrainStatusCallback implements HttpGetNetData.HttpGetInterFace {
        private int type;

        public TrainStatusCallback(int type) {
            this.type = type;
        }

        @Override
        public void onStart() {
            // A new progress dialog is created per request, and onResult dismisses it and drops
            // the reference.
            progress = new CashProgress(SafeTrainStartActivity.this);
            progress.showProgress(DateUtil.getString(SafeTrainStartActivity.this, R.string.get_request));
        }

        @Override
        public void onResult(String json) {
            try {
                progress.chanelProgress();
                progress = null;
                // Expects data.resultInfo and data.solutionTaskList. If either key is missing,
                // getJSONObject or getString throws, and the catch skips the refresh, toast and
                // broadcast.
                JSONObject serverStruct = new JSONObject(json);
                JSONObject serverData = serverStruct.getJSONObject("data");
                String resultInfo = serverData.getString("resultInfo");
                JSONObject task = serverData.getJSONObject("solutionTaskList");
                status.setBol(com.campus.conmon.Utils.getBoolean(task, "bol"));
                if (status.getBol()) {
                    if (type == 0) {
                        status.setUserCode(com.campus.conmon.Utils.isNull(task, "userCode"));
                        status.setUserFlag(com.campus.conmon.Utils.getBoolean(task, "userFlag"));
                    }
                    status.setYaCode(com.campus.conmon.Utils.isNull(task, "yaCode"));
                    status.setYaExeCode(com.campus.conmon.Utils.isNull(task, "yaExeCode"));
                    status.setYaFlag(com.campus.conmon.Utils.isNull(task, "yaFlag"));
                    status.setMsg(com.campus.conmon.Utils.isNull(serverStruct, "msg"));

                    // With no execution code, both dates are zeroed, so the clock starts from 0.
                    if ("".equals(status.getYaExeCode())) {
                        status.setYaExeBdate(0);
                        status.setYaSystemDate(0);
                    } else {
                        status.setYaExeBdate(com.mx.garrano.utils.PreferencesUtils.isLong(task, "yaExeBdate"));
                        status.setYaSystemDate(com.mx.garrano.utils.PreferencesUtils.isLong(task, "yaSystemDate"));
                    }

                    if ("2".equals(status.getYaFlag())) {
                        running = true;
                        // The server's current time minus the execution start. For example,
                        // 1,000,000 minus 400,000 is 600,000 ms, shown as 10:00.
                        elapsedMillis = status.getYaSystemDate() - status.getYaExeBdate();
                        AsyncTask<String, Long, Boolean> task1 = new TickTask();
                        task1.execute("");
                        // The immediate tick adds 1000 ms and draws before the background task
                        // sends its first tick a second later.
                        tickHandler.sendEmptyMessage(1);
                    } else {
                        running = false;
                    }
                }
                refreshTrainViews();
                Toast.makeText(SafeTrainStartActivity.this, resultInfo, Toast.LENGTH_SHORT).show();

                // Tells the list screen which row changed, using the index it was launched with
                // (-1 if absent) and the new flag.
                Intent intent = new Intent(SafefyTrainActivity.SafefyTrainActivity_Broad);
                intent.putExtra(SafefyTrainActivity.SAFE_IDX, getIntent().getIntExtra(SafefyTrainActivity.SAFE_IDX, -1));
                intent.putExtra(SafefyTrainActivity.sAFE_SATUS, status.getYaFlag());
                sendBroadcast(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Chooses the request from the current flag. "2" sends "4" with the running execution code,
     * "1" or "4" sends "2" with an empty code, and "3" sends "2" with the existing code. Only "2"
     * requests go through the confirmation dialog; any other result, including an empty flag, is
     * sent at once.
     */
    private void controlTrain() {
        try {
            if (!status.getUserFlag()) {
                Toast.makeText(this, DateUtil.getString(this, R.string.no_rain_start_admin), Toast.LENGTH_SHORT).show();
            } else {
                String flag = "";
                String exeCode = "";
                if ("2".equals(status.getYaFlag())) {
                    flag = "4";
                    exeCode = status.getYaExeCode();
                }

                if ("1".equals(status.getYaFlag()) || "4".equals(status.getYaFlag())) {
                    flag = "2";
                    exeCode = "";
                }

                if ("3".equals(status.getYaFlag())) {
                    flag = "2";
                    exeCode = status.getYaExeCode();
                }

                if ("2".equals(flag)) {
                    showControlConfirm(flag, exeCode);
                } else {
                    app.getNetInterFace().safeTarinContrl(status.getYaCode(), exeCode, flag, new TrainStatusCallback(1));
                }
            }
        } catch (Exception e) {

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The three back targets blank the web page and drop the WebView before finishing.
            case R.id.left_back_layout:
            case R.id.back_btn:
            case R.id.content_info:
                statusWebView.loadUrl("about:blank");
                statusWebView = null;
                finish();
                break;
            case R.id.train_control:
                controlTrain();
                break;
            case R.id.train_task:
                openTrainTask();
                break;
            case R.id.my_task:
                openMyTask();
                break;
            case R.id.stop_pre_now:
                openTrainInfo();
                break;
            case R.id.btn_r2:
                openContacts();
                break;
            default:
                break;
        }
    }

    /**
     * The layout must be set before initHeader and initViews look up views. loadTrainStatus comes
     * before initViews so trainStruct exists for the title.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        try {
            this.setContentView(R.layout.campus_safe_start_activity);
            initHeader(DateUtil.getString(this, R.string.train_contol));
            loadTrainStatus();
            initViews();
            // Created on the main thread, so ticks sent from TickTask's background thread are
            // handled on the UI thread where views can change. What 1 means one second has passed.
            tickHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 1:
                            elapsedMillis += 1000;
                            updateElapsed(elapsedMillis);
                            break;
                        default:
                            break;
                    }
                    super.handleMessage(msg);
                }
            };
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Posts a tick to the handler once a second while the plan is running
    class TickTask extends AsyncTask<String, Long, Boolean> {

        /**
         * Returns false at once if the plan is not running. Otherwise it sleeps a second and posts
         * a tick on each pass, re-checking running after the sleep so no tick follows a stop. It
         * returns true once running turns false.
         */
        private Boolean waitWhileRunning(String... args) {
            if (!running)
                return false;
            while (running)
                try {
                    Thread.sleep(1000);
                    if (running) {
                        tickHandler.sendEmptyMessage(1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            return true;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            return waitWhileRunning(params);
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing running lets any TickTask loop end within about a second.
        running = false;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Blanks and drops the WebView on back. The superclass call then handles the key as usual,
        // which normally finishes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            statusWebView.loadUrl("about:blank");
            statusWebView = null;
        }
        return super.onKeyDown(keyCode, event);
    }

}
