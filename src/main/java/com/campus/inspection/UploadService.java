/*
 * Uploads inspection records in the background, from a list passed in the start intent or, failing
 * that, from records queried in the database. onStartCommand loads the list, and submitTasks hands
 * each record to a five-thread pool and announces it as joined. Each upload reports back through
 * EventBus to onEvent. When the finished count reaches the pending count, the shared map is
 * cleared, a finish event and a notification are posted, and the service stops, sometimes after a
 * message or dialog. Add and pause events change the pending count while uploads run. Other code
 * reaches the static task list and map through getTasks and getMap.
 */
package com.campus.inspection;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.campus.conmon.PreferencesUtils;
import com.campus.inspection.activity.OfflineUploadActivity;
import com.campus.inspection.bean.InspectionRecordBean;
import com.campus.view.dialog.AlertDialog;
import com.mx.garrano.Interceptor.IUploadInspectionEvent;
import com.mx.garrano.Interceptor.IUploadInspectionEvent.mStatus;
import com.mx.garrano.StudyApplication;
import com.mx.garrano.asynctask.UploadInspectionDataThread;
import com.mx.garrano.control.NotificationControl;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.model.StudyMessage;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public class UploadService extends Service {

	/**
	 * Number of uploads the service waits for before it reports completion. submitTasks resets it
	 * to the task count, an add event raises it and a pause event lowers it.
	 */
	private int pendingCount = 20;
	private ScheduledExecutorService executor;
	private int finishedCount = 0;
	/**
	 * Kept in submission order, so entry i belongs to tasks entry i for the records submitted in
	 * submitTasks; the pause handler relies on this pairing.
	 */
	private ArrayList<Future<String>> futures = new ArrayList<Future<String>>();
	/**
	 * Static, so it is shared beyond this instance; onCreate replaces it with a fresh map and
	 * getMap creates one if none exists.
	 */
	private static Map<String, String> uploadMap;
	private static ArrayList<InspectionRecordBean> tasks = new ArrayList<InspectionRecordBean>();
	private boolean loadedFromDb = false;

	/**
	 * Finds a task by linear scan on uuid, not by object identity; a null task or an unmatched
	 * uuid gives -1.
	 */
	private int indexOfTask(InspectionRecordBean task) {
		if (task != null) {
			for (int i = 0; i < tasks.size(); i++) {
				if (tasks.get(i).getUuid().equals(task.getUuid())) {
					return i;
				}
			}
			return -1;
		} else {
			return -1;
		}

	}

	@SuppressLint("NewApi")
	private void submitTasks() {
		// With nothing to upload the pool is shut down and the service ends; on the normal
		// completion path the pool is shut down in onDestroy.
		if (tasks == null || tasks.size() == 0) {
			executor.shutdown();
			stopSelf();
		} else {
			StudyApplication.mIsUploading = true;
			// The count starts from the task list here, so a count left over from an earlier start
			// is overwritten.
			pendingCount = tasks.size();
			for (int i = 0; i < tasks.size(); i++) {
				Future future = executor
						.submit(new UploadInspectionDataThread(
								getApplicationContext(), tasks.get(i)));
				EventBus.getDefault().post(
						new IUploadInspectionEvent(tasks.get(i),
								mStatus.joinin));
				futures.add(future);
			}
		}

	}

	// 上报失败标记
	private boolean hasFailure = false;

	public static Map<String, String> getMap() {
		if (uploadMap == null) {
			uploadMap = new HashMap<String, String>();
		}
		return uploadMap;

	}

	public static ArrayList<InspectionRecordBean> getTasks() {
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
		// Five worker threads; any further uploads wait in the pool's queue.
		executor = new ScheduledThreadPoolExecutor(5);
		uploadMap = new HashMap<String, String>();
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		executor.shutdown();
		super.onDestroy();
	}

	/**
	 * Read per account in onStartCommand and passed to the database query that selects records to
	 * load.
	 */
	private long patrolduration = 0L;

	/**
	 * eventBus接受上传标记
	 */
	public void onEvent(IUploadInspectionEvent event) {
		// Only success and fail are terminal, so only they advance the finished count.
		if (event.getStatus() == mStatus.success
				|| event.getStatus() == mStatus.fail) {

			if (event.getStatus() == mStatus.fail) {
				hasFailure = true;
			}
			finishedCount++;
			// Example: with three tasks where two succeed and one fails, the third event makes
			// finishedCount 3 equal pendingCount 3, and hasFailure selects message type -2 and a
			// finishwithfail event.
			if (finishedCount == pendingCount) {
				StudyApplication.mIsUploading = false;
				if (uploadMap != null) {
					uploadMap.clear();
				}

				final StudyMessage localmessage = new StudyMessage();
				if (hasFailure) {

					localmessage.setMessageType(-2);
					localmessage.setTextContent("有巡检任务上报失败");
					EventBus.getDefault().post(
							new IUploadInspectionEvent(
									IUploadInspectionEvent.mStatus.finishwithfail));
				} else {

					localmessage.setMessageType(-1);
					localmessage.setTextContent("巡检任务上报成功");
					EventBus.getDefault().post(
							new IUploadInspectionEvent(
									IUploadInspectionEvent.mStatus.finishallsuccess));
				}

				localmessage.setToName("巡检上报结果");

				NotificationControl.getInstance(getApplicationContext())
						.sendNotify(localmessage);

				// In the background, or with the upload screen on top, the service stops at once;
				// otherwise the result is shown on the main thread first.
				if (Utils.isAppOnForeground(getApplicationContext())) {

					if (Utils.isTopActivity(getApplicationContext(),
							OfflineUploadActivity.class.getName())) {

						hasFailure = false;
						stopSelf();

					} else {

						// Copied because hasFailure is reset below before the posted runnable
						// runs.
						final boolean inner = hasFailure;

						new Handler(Looper.getMainLooper())
								.post(new Runnable() {
									@Override
									public void run() {

										if (inner) {
											// On API 18 and above, a dialog appears, and its
											// confirm opens the upload screen and then stops the
											// service; older versions show the message text and
											// stop.
											if (Build.VERSION.SDK_INT >= 18) {
												Tools.showTipDialog(
														getApplicationContext(),
														"存在上报失败的巡检记录",
														new AlertDialog.AlertDialogListener() {

															@Override
															public void onConfirm() {
																Intent i = new Intent(
																		getApplicationContext(),
																		OfflineUploadActivity.class);
																// Needed because the activity is started from a
																// service context, not an activity.
																i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
																startActivity(i);
																stopSelf();
															}
														});
											} else {

												PreferencesUtils
														.showMsg(
																getApplicationContext(),
																localmessage
																		.getTextContent());
												stopSelf();

											}

										} else {

											PreferencesUtils
													.showMsg(
															getApplicationContext(),
															localmessage
																	.getTextContent());
											stopSelf();

										}

									}
								});

					}

					hasFailure = false;
				} else {

					hasFailure = false;
					stopSelf();
				}

			}
		}

		else if (event.getStatus() == mStatus.add) {
			// A record added mid-run joins the list and the pool, so completion also waits for it.
			tasks.add(event.getTask());
			pendingCount++;
			executor.submit(new UploadInspectionDataThread(
					getApplicationContext(), event.getTask()));

		}

		else if (event.getStatus() == mStatus.pause) {
			try {
				// Cancels with interruption, then marks the record with status 2 in memory and in
				// the database. A task not found gives index -1, which throws and lands in the
				// catch.
				futures.get(indexOfTask(event.getTask())).cancel(true);
				InspectionRecordBean record = tasks
						.get(indexOfTask(event.getTask()));
				record.setUploadstatus(2);
				DBManager.Instance(getApplicationContext()).getInspectionDb()
						.updatePatrolRecordUploadstatus(record.getUuid(), 2);
				pendingCount--;
				// Example: with four pending and three finished, pausing the fourth drops pending
				// to 3, which matches finished, so the service stops without the finish event or
				// notification.
				if (pendingCount == 0 || finishedCount == pendingCount) {
					StudyApplication.mIsUploading = false;
					if (uploadMap != null) {
						uploadMap.clear();
					}
					stopSelf();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// The account name prefixes the preference key under which the patrol duration is stored.
		String session = com.mx.garrano.utils.PreferencesUtils.getSharePreStr(
				getApplicationContext(), "account_username");
		patrolduration = com.mx.garrano.utils.PreferencesUtils.getSharePreLong(
				getApplicationContext(), session
						+ "patrolduration");
		try {
			// A null intent throws here and, like a missing extra, falls back to the database
			// query.
			tasks = (ArrayList<InspectionRecordBean>) intent
					.getSerializableExtra("tasks");
			if (tasks == null) {
				loadedFromDb = true;
				tasks = DBManager.Instance(getApplicationContext())
						.getInspectionDb()
						.queryNeedLoadRecords(patrolduration);
			}

		} catch (Exception e) {
			loadedFromDb = true;
			tasks = DBManager.Instance(getApplicationContext()).getInspectionDb().queryNeedLoadRecords(patrolduration);
		}

		submitTasks();

		return super.onStartCommand(intent, flags, startId);
	}

}
