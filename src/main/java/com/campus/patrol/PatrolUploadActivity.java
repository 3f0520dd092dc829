/*
 * Shows the locally stored patrol records waiting for upload, lets the user switch the
 * automatic-upload setting, refresh patrol tasks from the server, and drive uploads through
 * UploadService. On creation it reads the settings row and the records (filtered by a per-user
 * duration preference) from the database. It then either merges the records with the task list of
 * the running service or starts the service with them. From then on, upload progress arrives as
 * IUploadPatrolEvent posts on EventBus, and onEventMainThread updates each record's status, the
 * database and the adapter. The task refresh reports through a callback that forwards to a
 * Handler, which retries a failure twice before giving up.
 */
package com.campus.patrol;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.http.NetworkControl;
import com.campus.patrol.adapter.PatrolUploadAdapter;
import com.campus.patrol.model.PatrolPoint;
import com.campus.patrol.model.UploadService;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.Interceptor.IUploadPatrolEvent;
import com.mx.garrano.R;
import com.mx.garrano.StudyApplication;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.model.StudySetting;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Utils;
import com.mx.garrano.view.Loading;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 巡检上报列表以及上报设置
 */
public class PatrolUploadActivity extends BaseActivity implements View.OnClickListener {
    private ListView listView;
    private PatrolUploadAdapter adapter;

    /**
     * The one list that backs the adapter and is handed to UploadService intents; it is refilled
     * in place and its entries may be swapped for the service's own objects, so code that holds
     * its elements can go stale.
     */
    private ArrayList<PatrolPoint> recordList = new ArrayList<PatrolPoint>();
    /**
     * Settings row read from the local database in initViews; the toggle changes it in place and
     * then writes the whole row back.
     */
    private com.mx.garrano.model.StudySetting setting;

    // 上报设置
    private RelativeLayout uploadSetLayout;
    private ImageView uploadSetIcon;
    private TextView setDesText1;
    private TextView setDesText2;
    private RelativeLayout updateTaskLayout;// 更新巡检任务
    Loading loading;

    /**
     * Snapshot of the service's task list taken in syncWithUploadService; only findUploadingTask
     * reads it.
     */
    private ArrayList<PatrolPoint> uploadingTasks = new ArrayList<PatrolPoint>();
    /**
     * Passed to Utils.isServiceWork to test whether the upload service is running, so it has to
     * match UploadService's class name.
     */
    private String serviceClassName = "com.campus.patrol.model.UploadService";
    private String username = "";	// 用户名
    /**
     * Intent extra "from", 1 when absent; only 0 lets initViews start the service and lets
     * syncWithUploadService queue records the service doesn't hold.
     */
    private int from = 0;
    private int patrolUploadSet = 0;

    /**
     * Retries made for the current task refresh; reset to 0 on success and after giving up.
     */
    private int retryCount = 0;

    private AsyEvent patrolTaskCallback = new PatrolTaskEventCallback(this);
    Handler handler = new PatrolUploadHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_patrol_upload);
        // Registration makes onEventMainThread receive IUploadPatrolEvent posts; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);

        from = this.getIntent().getIntExtra("from",1);
        // The account name prefixes the "patrolduration" preference key, so each account keeps its
        // own record window.
        username = PreferencesUtils.getSharePreStr(this, "account_username");
        initViews();
    }

    private void initViews() {
        ((TextView) findViewById(R.id.content_info)).setText("上报记录列表");
        findViewById(R.id.left_back_layout).setOnClickListener(this);

        listView = (ListView) findViewById(R.id.lv_upload);
        // Read before the icon, updateSetDes and the toggle handler, all of which depend on its
        // upload flag.
        setting = DBManager.Instance(this).getMySettingDb()
                .queryIsLocalDb();
        patrolUploadSet = setting.getPatrolUploadSet();
        uploadSetLayout = (RelativeLayout) findViewById(R.id.layout_uploadset);
        uploadSetIcon = (ImageView) findViewById(R.id.iv_uploadset);
        if (patrolUploadSet == 0) {
            uploadSetIcon.setImageResource(R.drawable.campus_closeed_sel);
        } else {
            uploadSetIcon.setImageResource(R.drawable.campus_open_sel);
        }
        uploadSetLayout.setOnClickListener(this);
        setDesText1 = (TextView) findViewById(R.id.tv_setdes1);
        setDesText2 = (TextView) findViewById(R.id.tv_setdes2);
        // Needs setDesText2 to be bound first.
        refreshSetDesText();

        updateTaskLayout = (RelativeLayout) findViewById(R.id.rl_updatetask);
        updateTaskLayout.setOnClickListener(this);
        loading = new Loading(this, R.style.alertdialog_theme);

        // Records must be loaded before updateSetDes, which may hand recordList to the service,
        // and before the service check, since both branches below read recordList.
        loadRecords();// 加载上报记录
        updateSetDes();
        // 如果服务 不是正在进行则开启上报任务
        if (Utils.isServiceWork(this, serviceClassName)) {
            syncWithUploadService();	// 同步服务所维持的列表信息
        } else {
            if(recordList.size() > 0 && from == 0) {	// 服务没启动且 from 为 0 时才启动上报任务
                Intent intent = new Intent(PatrolUploadActivity.this, UploadService.class);
                intent.putExtra("tasks", recordList);
                startService(intent);
            }
        }
        // The adapter wraps the same recordList instance, which is why loadRecords clears and
        // refills the list instead of replacing it.
        adapter = new PatrolUploadAdapter(this, recordList);
        listView.setAdapter(adapter);
        listView.setCacheColorHint(0);
        listView.setSelector(new ColorDrawable(0));
    }

    /**
     * Fills the set_des text with a number of hours taken from the stored duration in
     * milliseconds, using integer division: 172800000 gives 48, 5400000 gives 1, and a missing or
     * non-positive value gives 24.
     */
    final void refreshSetDesText() {
        String desString = getResources().getString(R.string.set_des);
        long duration = PreferencesUtils.getSharePreLong(this, username+"patrolduration");
        if(duration > 0) {
            desString = String.format(desString, duration/60/60/1000);
        } else {
            desString = String.format(desString, 24);
        }
        setDesText2.setText(desString);
    }

    /**
     * Re-reads the flag so it reflects a toggle made just before; both description lines are shown
     * only when the flag is non-zero.
     */
    public void updateSetDes() {
        patrolUploadSet = setting.getPatrolUploadSet();
        if (patrolUploadSet == 0) {
            setDesText1.setVisibility(View.GONE);
            setDesText2.setVisibility(View.GONE);
        } else {
            setDesText1.setVisibility(View.VISIBLE);
            setDesText2.setVisibility(View.VISIBLE);
        }
        // Runs on every call, so both startup and each toggle may start an upload.
        startUploadIfIdle();
    }

    /**
     * For each record, a service task with the same uuid replaces the list entry so the list shows
     * the service's live status objects. When no task matches, from is 0 and the status isn't 2,
     * the record is set to 5 and an add event is posted, which onEventMainThread uses to start the
     * service.
     */
    private void syncWithUploadService() {
        // The service is asked through its class, so this works without a binding.
        uploadingTasks = UploadService.getTasks(); // 获取上报任务列表
        for (int i = 0; i < recordList.size(); i++) {
            PatrolPoint record = recordList.get(i);
            PatrolPoint uploadingTask = findUploadingTask(record);
            if(uploadingTask == null) {
                if(from == 0 && record.getUploadStatus() != 2) {
                    record.setUploadStatus(5);
                    EventBus.getDefault().post(new IUploadPatrolEvent(record, IUploadPatrolEvent.mStatus.add));
                }
            } else {
                recordList.set(i, uploadingTask);
            }
        }
    }

    /**
     * Empties and refills recordList from the patrol table, passing the per-user duration to the
     * query.
     */
    private void loadRecords() {
        recordList.clear();
        long duration = PreferencesUtils.getSharePreLong(this, username+"patrolduration");
        DBManager.Instance(getApplicationContext())
                .getPatrolDb().queryAllRecords(recordList, duration);
    }

    /**
     * Linear search by uuid; returns null for a null record or when no task matches.
     */
    private PatrolPoint findUploadingTask(PatrolPoint record) {
        if(record == null) return null;
        for (int i=0;i<uploadingTasks.size();i++) {
            if(record.getUuid().equals(uploadingTasks.get(i).getUuid())) {
                return uploadingTasks.get(i);
            }
        }
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Handles each upload event by its status. Records are found by uuid through indexOfRecord;
     * when a record isn't in the list the index is -1, the list call throws and the empty catch
     * leaves the list as it was.
     */
    public void onEventMainThread(IUploadPatrolEvent event) {
        PatrolPoint uploadingTask = event.getTask();
        if (event.getStatus() == IUploadPatrolEvent.mStatus.add) {	// 添加上报任务
            // Only when the service isn't running is a one-task intent built; if the service is
            // running, this branch just refreshes the list.
            if(!Utils.isServiceWork(this, serviceClassName)) { // 判断服务是否没启动 则启动
                Intent intent = new Intent(PatrolUploadActivity.this, UploadService.class);
                ArrayList<PatrolPoint> tasks = new ArrayList<PatrolPoint>();
                uploadingTask.setUploadStatus(5);
                tasks.add(uploadingTask);
                intent.putExtra("tasks", tasks);
                startService(intent);
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if (event.getStatus() == IUploadPatrolEvent.mStatus.success) {	// 某条上报任务成功
            try {
                // The int index picks the remove(int) overload, so a -1 index throws instead of
                // removing an object.
                recordList.remove(indexOfRecord(uploadingTask));
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
            }
        } else if (event.getStatus() == IUploadPatrolEvent.mStatus.start ||
                event.getStatus() == IUploadPatrolEvent.mStatus.fail ) {
            try {
                if(event.getStatus() == IUploadPatrolEvent.mStatus.fail) {
                    // The database write comes before the lookup, so status 3 is saved even for a
                    // record missing from the list.
                    DBManager.Instance(this).getPatrolDb().updatePatrolRecordUploadstatus(uploadingTask.getUuid(), 3);
                    int index = indexOfRecord(uploadingTask);
                    recordList.get(index).setUploadStatus(3);
                } else {
                    int index = indexOfRecord(uploadingTask);
                    // A start event sets status 0 in memory only; nothing is written to the
                    // database.
                    recordList.get(index).setUploadStatus(0);
                }
            } catch (Exception e) {
            }
            // Outside the try, so the list redraws even when the lookup failed.
            adapter.notifyDataSetChanged();
        } else if (event.getStatus() == IUploadPatrolEvent.mStatus.pause) {
            try {
                int index = indexOfRecord(uploadingTask);
                PatrolPoint point = recordList.get(index);
                point.setUploadStatus(2);
                adapter.notifyDataSetChanged();
                // Runs after the list update, so a record missing from the list gets no database
                // write either.
                DBManager.Instance(this).getPatrolDb().updatePatrolRecordUploadstatus(point.getUuid(), 2);
            } catch (Exception e) {
            }
        } else if (event.getStatus() == IUploadPatrolEvent.mStatus.cancelall) {
            // Memory only: every listed record gets status 2 and the database is left untouched.
            for (PatrolPoint record : recordList) {
                record.setUploadStatus(2);
            }
            adapter.notifyDataSetChanged();
        } else if(event.getStatus() == IUploadPatrolEvent.mStatus.refresh) { // 刷新数据源
            try {
                // Posted by PatrolUploadHandler after a successful task refresh; it re-reads the
                // database and then merges the result with the service's tasks again.
                loadRecords();// 加载上报记录
                syncWithUploadService();
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
            }
        } else if (event.getStatus() == IUploadPatrolEvent.mStatus.joinin) {	// 加入上报
            try {
                int index = indexOfRecord(uploadingTask);
                PatrolPoint point = recordList.get(index);
                point.setUploadStatus(5);
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
            }
        } else if (event.getStatus() == IUploadPatrolEvent.mStatus.finishwithfail) {// 完成 有部分失败
            ((TextView)findViewById(R.id.tv_patrol_set)).setText("一键上报");
            findViewById(R.id.tv_patrol_set).setOnClickListener(this);
            findViewById(R.id.tv_patrol_set).setVisibility(View.VISIBLE);
        } else if (event.getStatus() == IUploadPatrolEvent.mStatus.finishallsuccess) {	// 完成上报成功
            findViewById(R.id.tv_patrol_set).setVisibility(View.GONE);
        }
    }

    /**
     * Starts the service with the whole list only when all three checks pass: the application's
     * mIsUploading flag is off, Utils.isInsertPatrolRecord returns false and the service isn't
     * running.
     */
    private void startUploadIfIdle() {
        if (!StudyApplication.mIsUploading && !Utils.isInsertPatrolRecord(this, setting) && !Utils.isServiceWork(this, serviceClassName)) {
            Intent intent = new Intent(PatrolUploadActivity.this, UploadService.class);
            intent.putExtra("tasks", recordList);
            startService(intent);
        }
    }

    /**
     * Returns the index of the first record whose uuid equals obj's, or -1 for a null obj or no
     * match.
     */
    private int indexOfRecord(PatrolPoint obj) {
        if (obj == null) return -1;
        for (int i = 0; i < recordList.size(); i++) {
            if (recordList.get(i).getUuid().equals(obj.getUuid()))
                return i;
        }
        return -1;
    }

    /**
     * Builds the long-press menu for one record: status 0 or 5 labels the first item "取消上报", any
     * other status "开始上报", and the second item only closes the dialog.
     */
    public void showDialog(final PatrolPoint task) {
        LayoutInflater mInflater = PatrolUploadActivity.this.getLayoutInflater();
        View view = mInflater.inflate(R.layout.item_long_click, null);
        final Dialog dialog = new Dialog(PatrolUploadActivity.this,
                R.style.alertdialog_theme);
        dialog.setContentView(view);
        dialog.setCancelable(true); // 按返回键可以隐藏
        dialog.setCanceledOnTouchOutside(true); // 点击其他地方dialog消失
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView tv1 = (TextView) view.findViewById(R.id.textView1);
        TextView tv2 = (TextView) view.findViewById(R.id.textView2);
        title.setText(task.getName());
        title.setSingleLine(true);
        int uploadStatus = task.getUploadStatus();
        if (uploadStatus == 0 || uploadStatus == 5) {
            tv1.setText("取消上报");
        } else {
            tv1.setText("开始上报");
        }
        tv2.setText("取消");
        tv2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The status is captured now, so the action taken matches the label shown even if the
        // record changes while the dialog is open.
        tv1.setOnClickListener(new CancelClickListener(this, uploadStatus, task, dialog));
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_back_layout:
                finish();
                break;
            case R.id.layout_uploadset:
                // Reads the flag from the settings object, not the cached field, so taps keep
                // alternating between 0 and 1.
                patrolUploadSet = setting.getPatrolUploadSet();
                if (patrolUploadSet == 0) {
                    uploadSetIcon.setImageResource(R.drawable.campus_open_sel);
                    setting.setPatrolUploadSet(1);
                } else {
                    uploadSetIcon.setImageResource(R.drawable.campus_closeed_sel);
                    setting.setPatrolUploadSet(0);
                }
                // Runs before the database write, so the screen and a possible upload start follow
                // the new value even if saving fails.
                updateSetDes();
                DBManager.Instance(this).getMySettingDb()
                        .updateMySetting(setting);
                break;
            case R.id.rl_updatetask:// 更新巡检任务
                // Without a network the request is never sent and the loading dialog is never
                // opened.
                boolean isNetwork = NetworkControl.getNetworkState(PatrolUploadActivity.this);
                if (!isNetwork) {
                    Toast.makeText(PatrolUploadActivity.this, "没有可用网络",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // A new PatrolOperator for each request; all of them report to the same callback,
                // and through it to retryCount.
                new PatrolOperator(this, patrolTaskCallback).getPatrolTask();
                break;
            case R.id.tv_patrol_set:
                // Same check as the add event: a running service is left alone.
                if(!Utils.isServiceWork(this, serviceClassName)) { // 判断服务是否没启动 则启动
                    Intent intent = new Intent(PatrolUploadActivity.this, UploadService.class);
                    intent.putExtra("tasks", recordList);
                    startService(intent);
                }
                break;
        }
    }

    /**
     * 更新巡检任务（getPatrolTask 在后台线程回调），结果交给 handler 回到主线程：1 成功，2 失败
     */
    private static class PatrolTaskEventCallback implements AsyEvent {
        private final PatrolUploadActivity activity;

        PatrolTaskEventCallback(PatrolUploadActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onStart() {
            // Opens the loading dialog that PatrolUploadHandler closes on success or after the
            // last failed attempt.
            activity.loading.showTitle("正在更新巡检任务...");
        }

        @Override
        public void onSuccess(Object objects) {
            // The result object is ignored; only the message code reaches the handler.
            activity.handler.sendEmptyMessage(1);
        }

        @Override
        public void onFailure(Object objects) {
            activity.handler.sendEmptyMessage(2);
        }
    }

    /**
     * 更新巡检任务的结果：成功时刷新周期说明和上报列表；失败时重试两次，仍失败则提示
     */
    private static class PatrolUploadHandler extends Handler {
        private final PatrolUploadActivity activity;

        PatrolUploadHandler(PatrolUploadActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                activity.retryCount = 0;
                activity.loading.close(null);
                activity.refreshSetDesText();
                // Handled by this activity's onEventMainThread, which reloads and re-merges the
                // records.
                EventBus.getDefault().post(new IUploadPatrolEvent(IUploadPatrolEvent.mStatus.refresh));
                Toast.makeText(activity, "巡检任务更新成功", Toast.LENGTH_SHORT).show();
            } else if (msg.what == 2) {
                // Trace: first failure 0 to 1 and a retry, second 1 to 2 and a retry, third
                // failure gives up with the count reset, so three attempts in all.
                if (activity.retryCount < 2) {
                    activity.retryCount++;
                    new PatrolOperator(activity, activity.patrolTaskCallback).getPatrolTask();
                } else {
                    activity.retryCount = 0;
                    activity.loading.close("巡检任务更新失败");
                }
            }
        }
    }

    /**
     * 长按菜单的第一项：上报中或排队中的取消上报（暂停），否则重新加入上报
     */
    private static class CancelClickListener implements View.OnClickListener {
        private final PatrolUploadActivity activity;
        private final int uploadStatus;
        private final PatrolPoint task;
        private final Dialog dialog;

        CancelClickListener(PatrolUploadActivity activity, int uploadStatus, PatrolPoint task, Dialog dialog) {
            this.activity = activity;
            this.uploadStatus = uploadStatus;
            this.task = task;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
            // Status 0 or 5 posts pause, which sets status 2 in the list and the database; any
            // other status is set to 5 and posted as add.
            if (uploadStatus == 0 || uploadStatus == 5) {
                EventBus.getDefault().post(new IUploadPatrolEvent(task, IUploadPatrolEvent.mStatus.pause));
            } else {
                task.setUploadStatus(5);
                EventBus.getDefault().post(new IUploadPatrolEvent(task, IUploadPatrolEvent.mStatus.add));
            }
        }
    }
}
