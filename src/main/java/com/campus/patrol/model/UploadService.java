/*
 * Service that uploads a batch of PatrolPoint objects in parallel and reports the outcome.
 * onStartCommand reads the user's patrol duration from preferences and takes the points from the
 * "tasks" extra, or loads them from the database when the extra is absent or unreadable.
 * uploadTasks submits each point to a pool of five threads. Completion arrives as
 * IUploadPatrolEvent posts on EventBus. Once as many success or fail events have arrived as there
 * were tasks, it counts failed records in the database, posts a final event, shows a notification
 * and stops itself. The static task list and upload map are exposed to other code through getTasks
 * and getMap.
 */
package com.campus.patrol.model;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.mx.garrano.Interceptor.IUploadPatrolEvent;
import com.mx.garrano.StudyApplication;
import com.mx.garrano.asynctask.UploadPatrolDataThread;
import com.mx.garrano.control.NotificationControl;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.model.StudyMessage;
import com.mx.garrano.utils.PreferencesUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public class UploadService extends Service {

	/**
	 * 等待执行UI显示 任务列表
	 */
	private static ArrayList<PatrolPoint> tasks = new ArrayList<>();

	//定时任务线程池
	private ScheduledExecutorService executor;
									
	/**
	 * 总共要执行的任务数
	 */
	private int taskCount = 20;
	/**
	 * Incremented for every success or fail event and compared with taskCount to detect the end of
	 * the batch.
	 */
	private int finishedCount = 0;
	private ArrayList<Future<String>> futures = new ArrayList<Future<String>>();
	

	private boolean loadedFromDb = false; //　是否从数据库加载

	/**
	 * Loaded per user in onStartCommand and passed to both the record query and the failure count.
	 */
	private long patrolDuration = 0; //巡检周期

	/**
	 * 上传标记map
	 */
	private static Map<String, String> uploadMap;

	/**
	 * 上报多个巡检点数据
	 */
	@SuppressLint("NewApi")
	private void uploadTasks(){
		// With nothing to upload, the pool is shut down and the service stops without setting the
		// uploading flag.
		if(null == tasks || tasks.size() == 0){
			this.executor.shutdown();
			stopSelf();
		} else {
			StudyApplication.mIsUploading = true;
			// Replaces the default of 20 with the real batch size, so the end check can match;
			// with 3 tasks, the third success or fail event makes finishedCount equal 3.
			this.taskCount = tasks.size();
			for(int i = 0; i < tasks.size(); i++){
				// Each point becomes its own task; with five pool threads, at most five uploads
				// run at once.
				Future<String> taskFuture = this.executor.submit(new UploadPatrolDataThread(getApplicationContext(), tasks.get(i)));
				futures.add(taskFuture);
			}
		}
	}

	/**
	 * Creates the map lazily for callers that reach it before onCreate; onCreate also replaces it
	 * with a fresh map each time the service is created.
	 */
	public static Map<String, String> getMap() {
		if(null == uploadMap){
			uploadMap = new HashMap <String, String>();
		}
		return uploadMap;
	}

	public static ArrayList<PatrolPoint> getTasks() {
		return tasks;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		EventBus.getDefault().register(this);

		// Pool size 5 caps the number of concurrent uploads.
		this.executor = new ScheduledThreadPoolExecutor(5);
		uploadMap = new HashMap <String, String>();
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		this.executor.shutdown();
		super.onDestroy();
	}

	/**
	 * 上报巡检记录 完成或失败
	 */
	public void onEvent(IUploadPatrolEvent event){
	    // Only success and fail count toward completion, so the finish events this service posts
	    // itself, which it also receives, are ignored here.
	    if(event.getStatus() == IUploadPatrolEvent.mStatus.success
                || event.getStatus() == IUploadPatrolEvent.mStatus.fail){
            finishedCount++;
            if(event.getStatus() == IUploadPatrolEvent.mStatus.fail){
                // A database error while marking the failure is swallowed, so the event is still
                // counted and the batch can still finish.
                try {
					// 3: 上传失败
					DBManager.Instance(getApplicationContext()).getPatrolDb()
							.updatePatrolRecordUploadstatus(event.getTask().getUuid(), 3);
                }catch (Exception e){
                }
		    }
			// Runs once, when the count exactly reaches the batch size.
			if(finishedCount == taskCount){// 任务结束
			    StudyApplication.mIsUploading = false;
				if(null != uploadMap){
					uploadMap.clear();
				}
				// 计算上传失败的巡检记录 通知Activity 并停止Service
				int failCount = DBManager.Instance(getApplicationContext()).getPatrolDb().getRecordCount(3, patrolDuration);
				// The failure count comes from the database with status 3 and the patrol duration,
				// not from the fail events seen in this run.
				StudyMessage message = new StudyMessage();
				if(failCount > 0){
					// Type -2 marks a failed batch and -1 a fully successful one; the matching
					// finish status is posted for listeners as well.
					message.setMessageType(-2);
					message.setTextContent("有巡检任务上报失败");
					EventBus.getDefault().post(new IUploadPatrolEvent(IUploadPatrolEvent.mStatus.finishwithfail));
				} else {
					message.setMessageType(-1);
					message.setTextContent("巡检任务上报成功");
					EventBus.getDefault().post(new IUploadPatrolEvent(IUploadPatrolEvent.mStatus.finishallsuccess));
				}
				message.setToName("巡检上报结果");
				NotificationControl.getInstance(getApplicationContext()).sendNotify(message);
                // The executor is not shut down here; stopSelf ends the service, and only the
                // pool is shut down in onDestroy.
                stopSelf();
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The duration preference key is the stored account username with "patrolduration"
		// appended.
		String username = PreferencesUtils.getSharePreStr(getApplicationContext(), "account_username");
		this.patrolDuration = PreferencesUtils.getSharePreLong(getApplicationContext(), username + "patrolduration");
		try {
			// An extra that is not an ArrayList, or a null intent, throws, and the catch falls
			// back to the database just as a missing extra does.
			tasks = (ArrayList<PatrolPoint>)intent.getSerializableExtra("tasks");
			if(null == tasks){// 尝试从数据查询记录
				loadedFromDb = true;
				tasks = new ArrayList<PatrolPoint>();
				DBManager.Instance(this.getApplicationContext()).getPatrolDb().queryAllRecords(tasks, patrolDuration);
			}
		} catch (Exception e) {
			loadedFromDb = true;
			tasks = new ArrayList<PatrolPoint>();
			DBManager.Instance(this.getApplicationContext()).getPatrolDb().queryAllRecords(tasks, patrolDuration);
		}
		// Runs whichever source filled tasks; an empty result leads straight to shutdown in
		// uploadTasks.
		uploadTasks();

		// Returns the platform's default start mode for the service.
		return super.onStartCommand(intent, flags, startId);
	}
}
