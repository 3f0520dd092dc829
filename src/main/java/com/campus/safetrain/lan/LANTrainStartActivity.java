/*
 * Runs the conductor's screen for one LAN training plan: it shows an elapsed-time clock, lists the
 * plan's tasks, lets tasks be started or stopped and lets the whole plan be stopped. The plan
 * arrives in the launching intent. handleIntent seeds the clock from the plan's server times,
 * starts a RefreshTask that posts a tick to uiHandler each second, and asks LANSafeTrainOperator
 * for the task list. Requests go out through sendRequest, whose type picks the command and the
 * AsyEvent callback, and replies update the shared tasks list that LANTrainTaskAdapter draws.
 * EventBus events drive task control, status updates and stopping, while running gates the ticks
 * and the updates.
 */
package com.campus.safetrain.lan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.activity.ContactsActivity;
import com.campus.activity.DateUtil;
import com.campus.broadcast.view.CallBottomView;
import com.campus.conmon.AsyncTask;
import com.campus.conmon.SafeTrainStruct;
import com.campus.conmon.TaskItem;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.Interceptor.ISafeTrainEvent;
import com.mx.garrano.Interceptor.ISafeTrainTaskEvent;
import com.mx.garrano.R;
import com.mx.garrano.StudyApplication;
import com.mx.garrano.kernel.KernerHouse;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Utils;
import com.mx.garrano.view.Loading;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 局域网 培训开始页面。
 */
public class LANTrainStartActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * True from handleIntent until stopTrain or onDestroy; once it is false the tick loop exits
     * and task update events are ignored.
     */
    private boolean running = false;
    /**
     * Lets onResume skip the resume that directly follows onCreate, because handleIntent has just
     * seeded the clock.
     */
    private boolean firstResume = true;

    private SafeTrainStruct plan;
    private SafeTrainStruct startPlan;
    private int fromSource = 0;
    /**
     * Milliseconds shown on the clock; each tick adds 1000, and server syncs overwrite it.
     */
    private long elapsed = 0;
    /**
     * Together with clockStart, holds the elapsed value and wall time at the last sync, so a
     * fallback can rebuild the clock as baseElapsed plus the time passed since clockStart.
     */
    private long baseElapsed = 0;
    private long clockStart = 0;
    private long planStartMs = 0;
    /**
     * Generation counter. Each handleIntent bumps it, and a RefreshTask keeps ticking only while
     * its runId still equals it, so an older loop ends after a new intent instead of adding a
     * second tick per second.
     */
    private int refreshSeq = 0;
    private String schoolId = "";
    private String deviceId = "";

    private Loading loading;
    private RefreshTask refreshTask;

    private ImageView contactsButton;
    private TextView hourView;
    private TextView hourSeparator;
    private TextView minuteView;
    private TextView secondView;
    private ImageView stopView;
    private ListView taskList;
    private CallBottomView callBottom;
    private LANTrainTaskAdapter taskAdapter;

    private ArrayList<TaskItem> allTasks = new ArrayList<TaskItem>();
    /**
     * Shared by reference with taskAdapter, so edits made here appear after notifyDataSetChanged.
     */
    private ArrayList<TaskItem> tasks = new ArrayList<TaskItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_lan_train_start);
        Utils.initSystemBar(this, Color.parseColor("#3BA2FF"));

        loading = new Loading(this, R.style.alertdialog_theme);
        // Organisation and device ids are read once and sent with the control and time requests.
        schoolId = PreferencesUtils.getSharePreStr(LANTrainStartActivity.this, "ORGID");
        deviceId = PreferencesUtils.getSharePreStr(LANTrainStartActivity.this, "DEVICE_ID");

        handleIntent(getIntent());
        // Events are only delivered after this registration, so none arrive before the plan and
        // views are set up.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy()
    {
        EventBus.getDefault().unregister(this);
        KernerHouse.instance().setChatFromJid("");
        // Clearing running ends the RefreshTask loop at its next check, after at most one second
        // of sleep.
        running = false;
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // A new intent reruns the full setup, including a fresh RefreshTask; the refreshSeq bump
        // stops the previous one.
        handleIntent(intent);
    }

    private void handleIntent(Intent intent)
    {
        try
        {
            // from defaults to 1. Any failure while reading the extras or setting the title is
            // swallowed, leaving plan as it was before.
            fromSource = intent.getIntExtra("from", 1);
            plan = (SafeTrainStruct) intent.getSerializableExtra("data");
            setTitleText(plan.getYaTitle());
        }
        catch (Exception e)
        {
        }

        initViews();

        running = true;
        // Source 0 always takes its start from the plan's times. Other sources do so only when the
        // plan carries a start time; otherwise the clock starts from zero now.
        if (fromSource == 0)
        {
            loadElapsed(1);
        }
        else
        {
            if (plan.getExecuteBGdate() != 0)
            {
                loadElapsed(1);
            }
            else
            {
                resetTimer();
            }
        }

        refreshSeq++;
        refreshTask = new RefreshTask(refreshSeq);
        refreshTask.execute(new String[]{""});

        // An immediate tick shows the clock at once, so the first display is the seeded value plus
        // one second.
        uiHandler.sendEmptyMessage(1);
        sendRequest(0, "", "solutionTaskQuery");
    }

    /**
     * Starts the clock at zero, with the current time as both the sync point and the plan start.
     */
    private void resetTimer()
    {
        elapsed = 0;
        baseElapsed = elapsed;
        clockStart = System.currentTimeMillis();
        planStartMs = System.currentTimeMillis();
    }

    /**
     * Mode 0 reads startPlan and any other mode reads plan. Elapsed is the server's current time
     * minus the plan start: curdatelong 1,000,000 and executeBGdate 940,000 give 60,000 ms. Any
     * failure, such as a null source, falls back to resetTimer.
     */
    private void loadElapsed(int mode)
    {
        SafeTrainStruct source = mode == 0 ? startPlan : plan;
        try
        {
            elapsed = source.getCurdatelong() - source.getExecuteBGdate();
            baseElapsed = elapsed;
            clockStart = System.currentTimeMillis();
            planStartMs = source.getExecuteBGdate();
        }
        catch (Exception e)
        {
            resetTimer();
        }
    }

    @Override
    public void onClick(View view)
    {
        // The back controls close the screen and the contacts icon opens ContactsActivity with the
        // plan. The stop icon only sends the stop request; the screen stops when controlCallback's
        // event comes back.
        switch (view.getId())
        {
            case R.id.left_back_layout:
            case R.id.back_btn:
            case R.id.content_info:
                finish();
                break;
            case R.id.pwd_set:
                Intent member = new Intent(this, ContactsActivity.class);
                member.putExtra("from", 1);
                member.putExtra("safetraincoderkey", plan);
                startActivity(member);
                break;
            case R.id.iv_stop:
                sendRequest(1, "", "solutionControl");
                break;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Each resume after the first asks the device for the plan start time, so
        // planStartCallback can replace the ticked value with a fresh difference.
        if (running && refreshTask != null)
        {
            if (firstResume)
            {
                firstResume = false;
                return;
            }
            sendRequest(5, "", "planStartTime");
        }
    }

    /**
     * Maps type to a command: 0 queries the plan's tasks, 1 stops the plan with operator D, 2 to 4
     * control one task, and 5 asks for the plan start time. Each call builds its own
     * LANSafeTrainOperator and attaches the callback that handles that command's reply. The last
     * sendCommand argument is 1 only for task control.
     */
    private void sendRequest(int type, String taskId, String funCode)
    {
        JSONObject obj = new JSONObject();
        LANSafeTrainOperator operator = new LANSafeTrainOperator(LANTrainStartActivity.this);
        if (type == 0)
        {
            try
            {
                obj.put("planid", plan.getYaCode());
                obj.put("type", 0);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            operator.setEvent(taskQueryCallback);
            operator.sendCommand("solutionTaskQuery", funCode, obj, 0);
        }
        else if (type == 1)
        {
            try
            {
                obj.put("schoolid", schoolId);
                obj.put("deviceid", deviceId);
                obj.put("planid", plan.getYaCode());
                obj.put("operator", "D");
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            operator.setEvent(controlCallback);
            operator.sendCommand("solutionControl", funCode, obj, 0);
        }
        else if (type == 2 || type == 3 || type == 4)
        {
            try
            {
                obj.put("schoolid", schoolId);
                obj.put("taskid", taskId);
                // Type 2 sends operator C with today's date. Types 3 and 4 both send S and differ
                // only in the funCode the caller passes, which is FORCE for 4.
                if (type == 2)
                {
                    obj.put("operator", "C");
                    obj.put("taskdate", todayDate());
                }
                else if (type == 3)
                {
                    obj.put("operator", "S");
                }
                else if (type == 4)
                {
                    obj.put("operator", "S");
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            operator.setEvent(taskControlCallback);
            operator.sendCommand("taskControl", funCode, obj, 1);
        }
        else if (type == 5)
        {
            try
            {
                obj.put("schoolid", schoolId);
                obj.put("deviceid", deviceId);
                obj.put("planid", plan.getYaCode());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            operator.setEvent(planStartCallback);
            operator.sendCommand("planStartTime", funCode, obj, 0);
        }
    }

    public void onEventMainThread(ISafeTrainEvent data)
    {
        // This local plan shadows the field; this.plan is the screen's own plan.
        SafeTrainStruct plan = data.getData();
        // An event without a usable plan code can still stop everything, but no other status acts
        // on it.
        if (plan == null || "".equals(plan.getYaCode()))
        {
            if (data.getStatus() == ISafeTrainEvent.mStatus.allstop)
            {
                stopTrain();
            }
            return;
        }

        String type = plan.getYaCode();
        // trainstop stops this screen only when it names this plan, and it also clears the
        // app-wide running plan id. controlCallback posts this event, so a successful stop request
        // reaches stopTrain through here.
        if (data.getStatus() == ISafeTrainEvent.mStatus.trainstop)
        {
            if (type.equals(this.plan.getYaCode()))
            {
                StudyApplication.LAN_RUNNING_PLANID = "";
                stopTrain();
            }
        }
        else if (data.getStatus() == ISafeTrainEvent.mStatus.allstop)
        {
            stopTrain();
        }
        else if (data.getStatus() == ISafeTrainEvent.mStatus.isrunning && this.plan.getYaCode().equals(plan.getYaCode()))
        {
            // isrunning for this plan resyncs the clock from the event's server times; a zero
            // current time leaves the clock alone.
            if (plan.getCurdatelong() != 0)
            {
                elapsed = plan.getCurdatelong() - plan.getExecuteBGdate();
                baseElapsed = elapsed;
                clockStart = System.currentTimeMillis();
                planStartMs = plan.getExecuteBGdate();
            }
        }
    }

    public void onEventMainThread(ISafeTrainTaskEvent data)
    {
        // traintaskcontrol is posted when a task's state icon is tapped in the adapter.
        if (data.getStatus() == ISafeTrainTaskEvent.Status.traintaskcontrol)
        {
            controlTask(data.getItem());
        }
        else if (data.getStatus() == ISafeTrainTaskEvent.Status.update)
        {
            if (running)
            {
                updateTaskStatus(data.getItem());
            }
        }
        else if (data.getStatus() == ISafeTrainTaskEvent.Status.norunning)
        {
            // norunning turns every task in state 20 back to 1.
            if (running)
            {
                try
                {
                    resetPendingStatus();
                    taskAdapter.notifyDataSetChanged();
                }
                catch (Exception e)
                {
                }
            }
        }
        else if (data.getStatus() == ISafeTrainTaskEvent.Status.lanupdate)
        {
            if (running)
            {
                // lanupdate first clears state 20 everywhere, then copies each reported state onto
                // the matching task. Reported tasks that are not in the list are skipped.
                try
                {
                    ArrayList<TaskItem> items = data.getItems();
                    resetPendingStatus();
                    for (TaskItem item : items)
                    {
                        int index = indexOfTask(item);
                        if (index != -1)
                        {
                            tasks.get(index).mExecstatus = item.mExecstatus;
                        }
                    }
                    taskAdapter.notifyDataSetChanged();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A task in state 20 gets type 2 (operator C); any other state gets type 3 (operator S). On
     * success, taskControlCallback flips it to 1 or 20 respectively.
     */
    private void controlTask(TaskItem data)
    {
        int type = 3;
        if ("20".equals(data.mExecstatus))
        {
            type = 2;
        }
        sendRequest(type, data.mId, "taskControl");
    }

    /**
     * Handles the plan stop reply: it sets the plan's run type to 4, clears the app-wide running
     * plan id and posts trainstop, which this activity receives and answers with stopTrain.
     */
    private AsyEvent controlCallback = new AsyEvent()
    {
        @Override
        public void onSuccess(Object obj)
        {
            uiHandler.sendEmptyMessage(2);
            plan.setYaRunType("4");
            StudyApplication.LAN_RUNNING_PLANID = "";
            EventBus.getDefault().post(new ISafeTrainEvent(plan, ISafeTrainEvent.mStatus.trainstop));
        }

        @Override
        public void onStart()
        {
            loading.showTitle("请求处理中...");
        }

        @Override
        public void onFailure(Object msg)
        {
            showError(msg);
        }
    };

    private AsyEvent taskControlCallback = new AsyEvent()
    {
        @Override
        public void onSuccess(Object obj)
        {
            try
            {
                uiHandler.sendEmptyMessage(2);
                JSONObject result = (JSONObject) obj;
                String resultFlag = Utils.isNull(result, "resultFlag");
                String resultInfo = Utils.isNull(result, "resultInfo");
                String taskId = Utils.isNull(result, "taskid");
                String operator = Utils.isNull(result, "operator");

                // resultFlag 0 means the command took effect. An echoed operator C sets the task
                // to 1 and anything else sets it to 20, while updateTaskStatus keeps every other
                // task out of 20. resultFlag 2 asks the user whether to force the command; other
                // flags change no task.
                if ("0".equals(resultFlag))
                {
                    TaskItem item = new TaskItem();
                    item.mId = taskId;
                    if ("C".equals(operator))
                    {
                        item.mExecstatus = "1";
                    }
                    else
                    {
                        item.mExecstatus = "20";
                    }
                    updateTaskStatus(item);
                }
                else if ("2".equals(resultFlag))
                {
                    showForceDialog(resultInfo, taskId);
                }
            }
            catch (Exception e)
            {
            }
        }

        @Override
        public void onStart()
        {
            loading.showTitle("请求处理中...");
        }

        @Override
        public void onFailure(Object msg)
        {
            showError(msg);
        }
    };

    private AsyEvent taskQueryCallback = new AsyEvent()
    {
        @Override
        public void onSuccess(Object obj)
        {
            uiHandler.sendEmptyMessage(2);
            try
            {
                JSONObject result = (JSONObject) obj;
                LANSafeTrainOperator operator = new LANSafeTrainOperator(LANTrainStartActivity.this);
                // The parser gets the very list the adapter was built on. notifyDataSetChanged
                // sits in finally, so the list redraws even when parsing throws.
                operator.parseLANTask(tasks, result);
            }
            catch (Exception e)
            {
            }
            finally
            {
                taskAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onStart()
        {
            loading.showTitle("正在加载...");
        }

        @Override
        public void onFailure(Object msg)
        {
            showError(msg);
        }
    };

    private AsyEvent planStartCallback = new AsyEvent()
    {
        @Override
        public void onSuccess(Object obj)
        {
            try
            {
                JSONObject result = (JSONObject) obj;
                // The device's current time minus the plan start. If the reply lacks either long,
                // or the request fails, elapsed is rebuilt from the last sync: with baseElapsed
                // 60,000 and clockStart 10 s ago it becomes 70,000. No loading dialog is shown or
                // closed for this request.
                elapsed = result.getLong("deviceCurrentTimeLong") - result.getLong("planStartTimeLong");
            }
            catch (Exception e)
            {
                elapsed = baseElapsed + System.currentTimeMillis() - clockStart;
            }
        }

        @Override
        public void onStart()
        {
        }

        @Override
        public void onFailure(Object msg)
        {
            elapsed = baseElapsed + System.currentTimeMillis() - clockStart;
        }
    };

    private void showError(Object msg)
    {
        try
        {
            uiHandler.sendEmptyMessage(2);
            // A message that is not a String throws on the cast and lands in the catch, which
            // shows the generic network error, as does a null or empty message.
            String content = (String) msg;
            if (content != null && content.length() > 0)
            {
                Toast.makeText(LANTrainStartActivity.this, content, Toast.LENGTH_SHORT).show();
            }
            else
            {
                Toast.makeText(LANTrainStartActivity.this, DateUtil.getString(LANTrainStartActivity.this, R.string.net_work_erro), Toast.LENGTH_SHORT).show();
            }
        }
        catch (Exception e)
        {
            Toast.makeText(LANTrainStartActivity.this, DateUtil.getString(LANTrainStartActivity.this, R.string.net_work_erro), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Takes the looper of the thread that builds the activity, so ticks posted from RefreshTask's
     * background thread run on the main thread. 1 is a clock tick, 2 closes the loading dialog and
     * 99 restores full window opacity.
     */
    private Handler uiHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 1:
                    elapsed += 1000;
                    showElapsed(elapsed);
                    break;
                case 2:
                    if (loading != null)
                    {
                        loading.close(null);
                    }
                    break;
                case 99:
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 1f;
                    getWindow().setAttributes(lp);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void setTitleText(String title)
    {
        // content_info both shows the title and closes the screen through onClick.
        findViewById(R.id.left_back_layout).setOnClickListener(this);
        TextView info = (TextView) findViewById(R.id.content_info);
        info.setMaxEms(10);
        info.setText(title);
    }

    private void showForceDialog(String content, final String taskId)
    {
        new AlertDialog.Builder(LANTrainStartActivity.this)
                .setTitle(DateUtil.getString(LANTrainStartActivity.this, R.string.c_tip))
                .setMessage(content + DateUtil.getString(LANTrainStartActivity.this, R.string.click_force))
                .setPositiveButton(DateUtil.getString(LANTrainStartActivity.this, R.string.enter),
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // Confirming resends the task with operator S and funCode FORCE;
                                // cancelling sends nothing.
                                sendRequest(4, taskId, "FORCE");
                            }
                        })
                .setNegativeButton("取消", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                    }
                }).show();
    }

    private void initViews()
    {
        contactsButton = (ImageView) findViewById(R.id.pwd_set);
        contactsButton.setImageResource(R.drawable.lan_train_contacts);
        contactsButton.setVisibility(View.VISIBLE);
        contactsButton.setOnClickListener(this);
        hourView = (TextView) findViewById(R.id.tv_timehour);
        hourSeparator = (TextView) findViewById(R.id.tv_timediv1);
        minuteView = (TextView) findViewById(R.id.tv_timemin);
        secondView = (TextView) findViewById(R.id.tv_timesec);
        stopView = (ImageView) findViewById(R.id.iv_stop);
        stopView.setVisibility(View.VISIBLE);
        stopView.setOnClickListener(this);
        // Conductor controls are shown and executor controls hidden.
        findViewById(R.id.ll_executorstarted).setVisibility(View.GONE);
        findViewById(R.id.ll_conductorstarted).setVisibility(View.VISIBLE);
        callBottom = (CallBottomView) findViewById(R.id.callbottom);
        callBottom.setLinkStatus(true);

        taskList = (ListView) findViewById(R.id.lv_task);
        // The adapter wraps tasks itself, not a copy.
        taskAdapter = new LANTrainTaskAdapter(LANTrainStartActivity.this, tasks);
        taskList.setAdapter(taskAdapter);
    }

    private void showElapsed(long time)
    {
        // Example: 3,725,000 ms gives hour 1, minute 125,000 / 60,000 = 2 and second 5,000 / 1,000
        // = 5, shown as 1:02:05. Under an hour, the hour field and its separator are hidden.
        long hour = time / 3600000;
        long minute = (time % 3600000) / 60000;
        long second = (time % 60000) / 1000;
        String minuteText = minute < 10 ? "0" + minute : "" + minute;
        String secondText = second < 10 ? "0" + second : "" + second;
        if (hour == 0)
        {
            hourView.setVisibility(View.GONE);
            hourSeparator.setVisibility(View.GONE);
        }
        else
        {
            hourView.setText("" + hour);
            hourView.setVisibility(View.VISIBLE);
            hourSeparator.setVisibility(View.VISIBLE);
        }
        minuteView.setText(minuteText);
        secondView.setText(secondText);
    }

    /**
     * Background ticker whose runId is the refreshSeq value at the time it was created.
     */
    class RefreshTask extends AsyncTask
    {
        int runId = 0;

        public RefreshTask(int runId)
        {
            this.runId = runId;
        }

        @Override
        protected Object doInBackground(Object[] params)
        {
            return tickLoop((String[]) params);
        }

        protected Boolean tickLoop(String... params)
        {
            if (!running)
            {
                return false;
            }
            try
            {
                // This first sleep follows the immediate tick that handleIntent already sent, so
                // ticks stay about one second apart.
                Thread.sleep(1000);
                // Ends when the plan stops, when the screen is destroyed or when a newer
                // RefreshTask has bumped refreshSeq.
                while (running && runId == refreshSeq)
                {
                    uiHandler.sendEmptyMessage(1);
                    Thread.sleep(1000);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return true;
        }
    }

    private void updateTaskStatus(TaskItem item)
    {
        // Only a task found in the list for this plan is changed. Before the change, every task in
        // state 20 drops to 1: if A is 20 and B is set to 20, A becomes 1 and only B is 20.
        int index = indexOfTask(item);
        if (index != -1)
        {
            resetPendingStatus();
            tasks.get(index).mExecstatus = item.mExecstatus;
            taskAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A match needs both the task id and the task's planid to equal this screen's plan code. The
     * loop does not break, so the last match wins; the result is -1 for an empty list, a null item
     * or no match.
     */
    private int indexOfTask(TaskItem item)
    {
        int index = -1;
        if (tasks == null || tasks.size() == 0 || item == null)
        {
            return index;
        }
        for (int i = 0; i < tasks.size(); i++)
        {
            if (tasks.get(i).mId.equals(item.mId) && tasks.get(i).planid.equals(plan.getYaCode()))
            {
                index = i;
            }
        }
        return index;
    }

    private void stopTrain()
    {
        running = false;
        // INVISIBLE keeps the stop icon's space in the layout. The adapter flag hides every task's
        // state icon on the next redraw.
        stopView.setVisibility(View.INVISIBLE);
        if (taskAdapter != null)
        {
            taskAdapter.setTranStoped(true);
        }
        taskAdapter.notifyDataSetChanged();
        callBottom.setEnabled(false);
    }

    /**
     * Formats the current time as yyyy-MM-dd in the default time zone; it is sent as taskdate with
     * operator C.
     */
    private String todayDate()
    {
        String ymd = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(ymd);
        return sdf.format(System.currentTimeMillis());
    }

    /**
     * Turns every task in state 20 into state 1 and leaves other states as they are.
     */
    private void resetPendingStatus()
    {
        for (int i = 0; i < tasks.size(); i++)
        {
            TaskItem task = tasks.get(i);
            if ("20".equals(task.mExecstatus))
            {
                task.mExecstatus = "1";
            }
        }
    }
}
