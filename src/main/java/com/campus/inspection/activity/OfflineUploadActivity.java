/*
 * Lists offline inspection records in two lists, records waiting to upload and failed ones, and
 * drives UploadService to send them. reloadRecords rebuilds both lists from the local database and
 * refreshes their adapters. Between reloads, onEventMainThread receives IUploadInspectionEvent
 * posts and changes the in-memory lists and their status codes in place. The service is started
 * only when Utils.isServiceWork reports it is not running, and most entry points first call
 * updateUploadingToFail. EventBus registration in onCreate is paired with unregistration in
 * onDestroy.
 */
package com.campus.inspection.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.campus.activity.BaseActivity;
import com.campus.baseadapter.AdapterClickActionListener;
import com.campus.baseadapter.CommonAdapter;
import com.campus.inspection.AdapterHelp;
import com.campus.inspection.UploadService;
import com.campus.inspection.bean.InspectionRecordBean;
import com.campus.scan.ScanActivity;
import com.campus.view.dialog.ActionSheetDialog;
import com.campus.view.dialog.AlertDialog;
import com.campus.view.dialog.SheetItem;
import com.mx.garrano.Interceptor.IUploadInspectionEvent;
import com.mx.garrano.R;
import com.mx.garrano.StudyApplication;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.model.StudySetting;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Utils;
import com.mx.garrano.view.ListViewInScrollView;
import com.mx.garrano.view.Loading;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 离线巡检记录上传
 */
public class OfflineUploadActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, AdapterClickActionListener {

	/**
	 * Filled by queryLoadRecords; the upload adapter is built over this list, so it is cleared and
	 * refilled in place rather than reassigned.
	 */
	private ArrayList<InspectionRecordBean> uploadRecords = new ArrayList<InspectionRecordBean>();
	/**
	 * Filled by queryFailRecords, then reordered so that status 3 records come first.
	 */
	private ArrayList<InspectionRecordBean> failRecords = new ArrayList<InspectionRecordBean>();
	/**
	 * Snapshot taken from UploadService.getTasks in syncTasksStatus; findRecordInTasks checks it
	 * for null.
	 */
	private ArrayList<InspectionRecordBean> runningTasks = new ArrayList<InspectionRecordBean>();

	private ListViewInScrollView uploadListView;
	private ListViewInScrollView failListView;

	private CommonAdapter uploadAdapter;
	private CommonAdapter failAdapter;

	private TextView setDesText;
	private StudySetting studySetting;

	private RelativeLayout updateTaskLayout;

	private Loading loading;

	/**
	 * Compared by Utils.isServiceWork against running services, so it must match UploadService's
	 * fully qualified name.
	 */
	private String uploadServiceClassName = "com.campus.inspection.UploadService";
	private String accountUsername = "";
	private int entryFrom = 0;// 为0时自动执行上传任务
	private ActionSheetDialog actionSheetDialog;
	private int patrolUploadSet = 0;
	private int pendingUploadCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_patrol_upload);
		EventBus.getDefault().register(this);
		// A missing "from" extra gives 1, so the automatic start in initViews and the status push
		// in syncTasksStatus happen only when the caller passes 0.
		entryFrom = getIntent().getIntExtra("from", 1);
		accountUsername = PreferencesUtils
				.getSharePreStr(this, "account_username");
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	private void initViews() {
		((TextView) findViewById(R.id.content_info)).setText("离线模式");
		findViewById(R.id.iv_patrol_scan).setVisibility(View.VISIBLE);
		findViewById(R.id.iv_patrol_scan).setOnClickListener(this);
		findViewById(R.id.patrol_set).setVisibility(View.VISIBLE);
		findViewById(R.id.patrol_set).setOnClickListener(this);
		findViewById(R.id.tv_titledivider).setVisibility(View.GONE);
		findViewById(R.id.left_back_layout).setOnClickListener(this);
		uploadListView = ((ListViewInScrollView) findViewById(R.id.lv_upload));
		failListView = ((ListViewInScrollView) findViewById(R.id.lv_upload_fail));
		// studySetting is kept because startUploadIfIdle passes it to Utils.isInsertPatrolRecord.
		studySetting = DBManager.Instance(this).getMySettingDb()
				.queryIsLocalDb();
		patrolUploadSet = studySetting.getPatrolUploadSet();
		setDesText = (TextView) findViewById(R.id.tv_setdes1);
		loadSetDes();
		updateTaskLayout = (RelativeLayout) findViewById(R.id.rl_updatetask);
		updateTaskLayout.setOnClickListener(this);
		loading = new Loading(this, R.style.alertdialog_theme);
		// Must run before syncTasksStatus, which swaps service task objects into uploadRecords by
		// position.
		reloadRecords();
		updateSetDes();
		// If the service is already running, this screen aligns its rows with the service's task
		// list instead of starting a second upload.
		if (Utils.isServiceWork(OfflineUploadActivity.this,
				uploadServiceClassName)) {
			syncTasksStatus();
		} else {
			if (uploadRecords.size() > 0 && entryFrom == 0) {
				Intent intent = new Intent(this, UploadService.class);
				intent.putExtra("tasks", uploadRecords);
				startService(intent);
			}
		}
	}

	private void confirmDelete(final String uuid) {
		try {
			// The record is deleted by uuid only after the user confirms, and the lists are then
			// rebuilt from the database.
			AlertDialog alertDialog = new AlertDialog(this).builder().setMsg("确定删除记录？");
			alertDialog.setNegativeButton("取消", null);
			alertDialog.setPositiveButton("确定", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DBManager.Instance(OfflineUploadActivity.this)
							.getInspectionDb().deletePatrolRecordbyUuid(uuid);
					reloadRecords();
				}
			});
			alertDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 加载上传时间提示
	 */
	private void loadSetDes() {
		String des_format = getResources().getString(R.string.set_des);
		long duration = PreferencesUtils.getSharePreLong(this,
				accountUsername + "patrolduration");
		// Converts milliseconds to hours, e.g. 7,200,000 / 60 / 60 / 1000 = 2; a missing or
		// non-positive value falls back to 24.
		if (duration > 0) {
			String string = String.format(des_format,
					duration / 60 / 60 / 1000);
		} else {
			String string = String.format(des_format, 24);
		}
	}

	/**
	 * Checks only uploadRecords, so a task found in neither list also counts as a failed record.
	 */
	private boolean isFailRecord(InspectionRecordBean record) {
		boolean isFailRecord = true;
		for (int i = 0; i < uploadRecords.size(); i++) {
			if (record.getUuid().equals(uploadRecords.get(i).getUuid())) {
				isFailRecord = false;
				break;
			}
		}
		return isFailRecord;
	}

	/**
	 * Returns -1 when not found; the onEventMainThread branches that use it sit inside try/catch,
	 * so a -1 ends that branch through the caught exception.
	 */
	private int indexInUploadRecords(InspectionRecordBean record) {
		int index = -1;
		if (record == null) {
			return index;
		}
		for (int i = 0; i < uploadRecords.size(); i++) {
			if (uploadRecords.get(i).getUuid().equals(record.getUuid())) {
				return i;
			}
		}
		return index;
	}

	/**
	 * Returns the service's own task object, not the list's copy, so syncTasksStatus can put it
	 * into the list.
	 */
	private InspectionRecordBean findRecordInTasks(InspectionRecordBean record) {
		InspectionRecordBean isFind = null;
		if (record == null) {
			return isFind;
		}
		if (runningTasks == null) {
			return isFind;
		}

		for (int i = 0; i < runningTasks.size(); i++) {
			if (record.getUuid().equals(runningTasks.get(i).getUuid())) {
				return runningTasks.get(i);
			}
		}
		return isFind;
	}

	private int indexInFailRecords(InspectionRecordBean record) {
		int index = -1;
		if (record == null) {
			return index;
		}
		for (int i = 0; i < failRecords.size(); i++) {
			if (failRecords.get(i).getUuid().equals(record.getUuid())) {
				return i;
			}
		}
		return index;
	}

	private void reloadRecords() {
		uploadRecords.clear();
		failRecords.clear();
		// Uses the same preference key as loadSetDes; the stored duration bounds what
		// queryLoadRecords returns.
		long duration = PreferencesUtils.getSharePreLong(this,
				accountUsername + "patrolduration");
		uploadRecords.addAll(DBManager.Instance(getApplicationContext())
				.getInspectionDb().queryLoadRecords(duration));
		failRecords.addAll(DBManager.Instance(getApplicationContext())
				.getInspectionDb().queryFailRecords());

		// 将未上传成功的记录放至列表顶部
		ArrayList<InspectionRecordBean> records = new ArrayList<InspectionRecordBean>();
		// Walking backwards lets items be removed without skipping any. The status 3 items come
		// out reversed: [A(3), B(1), C(3)] gives [C, A, B].
		for (int i = failRecords.size() - 1; i >= 0; i--) {
			if (failRecords.get(i).getUploadstatus() == 3) {
				records.add(failRecords.get(i));
				failRecords.remove(i);
			}
		}
		records.addAll(failRecords);
		failRecords.clear();
		failRecords.addAll(records);

		updateListVisibility();

		// Adapters and listeners are created once; later reloads only notify them, because the
		// lists keep the same identity.
		if (uploadAdapter == null) {
			uploadAdapter = new AdapterHelp(this)
					.getOffLUploadAdapter(uploadRecords);
			uploadListView.setAdapter(uploadAdapter);
			uploadListView.setCacheColorHint(0);
			uploadListView.setSelector(new ColorDrawable(0));
			uploadListView.setOnItemLongClickListener(this);
			uploadListView.setOnItemClickListener(this);
		} else {
			uploadAdapter.notifyDataSetChanged();
		}

		if (failAdapter == null) {
			failAdapter = new AdapterHelp(this).getOffLFailAdapter(failRecords,
					this);
			failListView.setAdapter(failAdapter);
			failListView.setCacheColorHint(0);
			failListView.setSelector(new ColorDrawable(0));
			failListView.setOnItemLongClickListener(this);
			failListView.setOnItemClickListener(this);
		} else {
			failAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 未在上传且上传服务未运行时启动上传
	 */
	private void startUploadIfIdle() {
		// Three guards must all pass: no upload flagged on the application,
		// Utils.isInsertPatrolRecord false for the current setting, and the service not running.
		// The whole uploadRecords list is then handed over.
		if (!StudyApplication.mIsUploading
				&& !Utils.isInsertPatrolRecord(this, studySetting)
				&& !Utils.isServiceWork(OfflineUploadActivity.this,
						uploadServiceClassName)) {
			Intent intent = new Intent(this, UploadService.class);
			// 更新上传中的记录为失败
			DBManager.Instance(this).getInspectionDb()
					.updateUploadingToFail();
			intent.putExtra("tasks", uploadRecords);
			startService(intent);
		}
	}

	private void showRecordMenu(final InspectionRecordBean bean) {
		ArrayList<SheetItem> items = new ArrayList<SheetItem>();
		// The retry item appears only for status 3, so index 0 means retry or delete depending on
		// the record, which is why the click handler checks again.
		if (isUploadFailed(bean)) {
			items.add(new SheetItem("重新上传"));
		}

		items.add(new SheetItem("删除"));
		actionSheetDialog = new ActionSheetDialog(this, 1).builder()
				.setCancelable(true).setCanceledOnTouchOutside(true)
				.setSheetItems(items, new ActionSheetDialog.OnItemClickListener() {
					@Override
					public void onClick(int which) {
						if (which == 0) {
							if (isUploadFailed(bean)) {
								retryUpload(bean);
							} else {
								deleteRecord(bean);
							}
						} else {
							deleteRecord(bean);
						}
					}
				});
		actionSheetDialog.show();
	}

	/**
	 * 更新上传记录视图显示
	 */
	private void updateListVisibility() {
		if (uploadRecords == null || uploadRecords.isEmpty()) {
			findViewById(R.id.ll_upload).setVisibility(View.GONE);
		} else {
			findViewById(R.id.ll_upload).setVisibility(View.VISIBLE);
		}
		if (failRecords == null || failRecords.isEmpty()) {
			findViewById(R.id.ll_fail).setVisibility(View.GONE);
		} else {
			findViewById(R.id.ll_fail).setVisibility(View.VISIBLE);
		}
		// The divider is shown only when both sections have rows.
		if (uploadRecords == null || uploadRecords.isEmpty()
				|| failRecords == null || failRecords.isEmpty()) {
			findViewById(R.id.v_diver).setVisibility(View.GONE);
		} else {
			findViewById(R.id.v_diver).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 删除记录
	 * 
	 * @param bean
	 */
	private void deleteRecord(final InspectionRecordBean bean) {
		DBManager.Instance(this).getInspectionDb()
				.deletePatrolRecordbyUuid(bean.getUuid());
		reloadRecords();
	}

	/**
	 * 重新上传
	 * 
	 * @param bean
	 */
	private void retryUpload(final InspectionRecordBean bean) {
		// Does nothing while the service runs. Otherwise it resets this record to status 0 in the
		// database, reloads the lists, and starts the service with just this one record.
		if (!Utils.isServiceWork(OfflineUploadActivity.this,
				uploadServiceClassName)) {
			DBManager.Instance(this)
					.getInspectionDb()
					.updatePatrolRecordUploadstatus(bean.getUuid(), 0);
			reloadRecords();
			final ArrayList<InspectionRecordBean> records = new ArrayList<InspectionRecordBean>();
			records.add(bean);
			// 执行上传任务
			Intent intent = new Intent(this, UploadService.class);
			// 更新上传中的记录为失败
			DBManager.Instance(this).getInspectionDb()
					.updateUploadingToFail();
			intent.putExtra("tasks", records);
			startService(intent);
		}
	}

	/**
	 * 传输失败
	 * 
	 * @param bean
	 * @return
	 */
	private boolean isUploadFailed(InspectionRecordBean bean) {
		boolean flag = false;
		// Status 3 is the same code reloadRecords moves to the top of the failed list.
		switch (bean.getUploadstatus()) {
		case 3:
			flag = true;
			break;
		default:
			break;
		}
		return flag;
	}

	@Override
	public void dealClick(int position, int id) {
		// Called back from the failed-list adapter, which received this activity as listener; a
		// tap on a failed row opens its action menu.
		switch (id) {
		case R.layout.inspection_list_upload_fail:
			InspectionRecordBean bean = (InspectionRecordBean) failAdapter
					.getItem(position);
			showRecordMenu(bean);
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.left_back_layout:
			finish();
			break;
		case R.id.rl_updatetask:
			// Manual start from the task bar, sending the full uploadRecords list; it is ignored
			// while the service runs.
			if (!Utils.isServiceWork(OfflineUploadActivity.this,
					uploadServiceClassName)) {
				Intent intents = new Intent(this, UploadService.class);
				// 更新上传中的记录为失败
				DBManager.Instance(this).getInspectionDb()
						.updateUploadingToFail();
				intents.putExtra("tasks", uploadRecords);
				startService(intents);
			}
			break;
		case R.id.patrol_set:
			startActivity(new Intent(this, OfflineSettingActivity.class));
			break;
		case R.id.iv_patrol_scan:
			intent = new Intent(this, ScanActivity.class);
			// The extra "from" = 3 is passed to ScanActivity.
			intent.putExtra("from", 3);
			startActivity(intent);
		default:
			break;
		}
	}

	/**
	 * Each branch edits the row object held by whichever list contains the task, then notifies
	 * that list's adapter. A missing row ends the branch inside its try/catch.
	 */
	public void onEventMainThread(IUploadInspectionEvent event) {
		InspectionRecordBean task = event.getTask();
		if (event.getStatus() == IUploadInspectionEvent.mStatus.add) {
			// For an add event, the service is started with only this task, at status 5, when the
			// service is idle; otherwise the list is just redrawn.
			if (!Utils.isServiceWork(OfflineUploadActivity.this,
					uploadServiceClassName)) {
				Intent intent = new Intent(this, UploadService.class);
				// 更新上传中的记录为失败
				DBManager.Instance(this).getInspectionDb()
						.updateUploadingToFail();
				ArrayList<InspectionRecordBean> tasks = new ArrayList<InspectionRecordBean>();
				task.setUploadstatus(5);
				tasks.add(task);
				intent.putExtra("tasks", tasks);
				startService(intent);
			}
			uploadAdapter.notifyDataSetChanged();
		} else if (event.getStatus() == IUploadInspectionEvent.mStatus.success) {
			try {
				// On success the row is removed from whichever list holds it, and the section
				// visibility is recomputed.
				if (isFailRecord(task)) {
					failRecords.remove(indexInFailRecords(task));
					failAdapter.notifyDataSetChanged();
				} else {
					uploadRecords.remove(indexInUploadRecords(task));
					uploadAdapter.notifyDataSetChanged();
				}
				updateListVisibility();
			} catch (Exception e) {
			}
		} else if (event.getStatus() == IUploadInspectionEvent.mStatus.start
				|| event.getStatus() == IUploadInspectionEvent.mStatus.fail) {
			try {
				if (event.getStatus() == IUploadInspectionEvent.mStatus.fail) {
					// On failure the row leaves uploadRecords when it is there, and the task is
					// inserted at the head of failRecords.
					if (!isFailRecord(task)) {
						uploadRecords.remove(indexInUploadRecords(task));
						uploadAdapter.notifyDataSetChanged();
					}
					failRecords.add(0, task);
					failAdapter.notifyDataSetChanged();
				} else {
					// On start the existing row is set to status 0.
					if (isFailRecord(task)) {
						InspectionRecordBean record = failRecords
								.get(indexInFailRecords(task));
						record.setUploadstatus(0);
						failAdapter.notifyDataSetChanged();
					} else {
						InspectionRecordBean record = uploadRecords
								.get(indexInUploadRecords(task));
						record.setUploadstatus(0);
						uploadAdapter.notifyDataSetChanged();
					}
				}
				updateListVisibility();
			} catch (Exception e) {

			}
		} else if (event.getStatus() == IUploadInspectionEvent.mStatus.pause) {
			try {
				InspectionRecordBean record;
				if (isFailRecord(task)) {
					record = failRecords.get(indexInFailRecords(task));
					record.setUploadstatus(2);
					failAdapter.notifyDataSetChanged();
				} else {
					record = uploadRecords.get(indexInUploadRecords(task));
					record.setUploadstatus(2);
					uploadAdapter.notifyDataSetChanged();
				}
				// A pause is written to the database as well as to memory, so it survives the next
				// reloadRecords.
				DBManager
						.Instance(this)
						.getPatrolDb()
						.updatePatrolRecordUploadstatus(
								record.getUuid(), 2);
			} catch (Exception e) {

			}
		} else if (event.getStatus() == IUploadInspectionEvent.mStatus.cancelall) {
			// Cancel-all turns only status 0 rows into 2; rows at other statuses keep theirs.
			for (InspectionRecordBean record : uploadRecords) {
				if (record.getUploadstatus() == 0) {
					record.setUploadstatus(2);
				}
			}
			for (InspectionRecordBean record : failRecords) {
				if (record.getUploadstatus() == 0) {
					record.setUploadstatus(2);
				}
			}
			uploadAdapter.notifyDataSetChanged();
			failAdapter.notifyDataSetChanged();
		} else if (event.getStatus() == IUploadInspectionEvent.mStatus.refresh) {
			try {
				// Reloads from the database first, then overlays the service's live task objects.
				reloadRecords();
				syncTasksStatus();
				uploadAdapter.notifyDataSetChanged();
				failAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (event.getStatus() == IUploadInspectionEvent.mStatus.joinin) {
			try {
				// On joinin the row is set to status 5.
				if (isFailRecord(task)) {
					InspectionRecordBean record = failRecords
							.get(indexInFailRecords(task));
					record.setUploadstatus(5);
					failAdapter.notifyDataSetChanged();
				} else {
					InspectionRecordBean record = uploadRecords
							.get(indexInUploadRecords(task));
					record.setUploadstatus(5);
					uploadAdapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
			}
		} else if (event.getStatus() == IUploadInspectionEvent.mStatus.finishwithfail) {
		} else if (event.getStatus() == IUploadInspectionEvent.mStatus.finishallsuccess) {
			// The finishwithfail branch above is empty; only full success hides the tv_patrol_set
			// view.
			findViewById(R.id.tv_patrol_set).setVisibility(View.GONE);
		}

	}

	/**
	 * 同步任务状态
	 */
	private void syncTasksStatus() {
		// For each upload row, a matching service task replaces the row by position. When none
		// matches, entryFrom is 0 and the status is not 2, the row is set to 5 and an add event is
		// posted, which onEventMainThread handles by starting the service if idle.
		runningTasks = UploadService.getTasks();
		for (int i = 0; i < uploadRecords.size(); i++) {
			InspectionRecordBean record = uploadRecords.get(i);
			InspectionRecordBean task = findRecordInTasks(record);
			if (task == null) {
				// 挂起或者新增
				if (entryFrom == 0
						&& record.getUploadstatus() != 2) {
					record.setUploadstatus(5);
					EventBus.getDefault().post(
							new IUploadInspectionEvent(record,
									IUploadInspectionEvent.mStatus.add));
				}
			} else {
				uploadRecords.set(i, task);
			}
		}

	}

	@Override
	public void onItemClick(AdapterView<?> container, View view, int position,
			long id) {
		InspectionRecordBean bean;
		// The list's view id picks the adapter, and the record's uuid is passed as "code" to
		// OfflineResultActivity.
		if (container.getId() == R.id.lv_upload) {
			bean = (InspectionRecordBean) uploadAdapter.getItem(position);
		} else {
			bean = (InspectionRecordBean) failAdapter.getItem(position);
		}
		Intent intent = new Intent(this, OfflineResultActivity.class);
		intent.putExtra("from", 1);
		intent.putExtra("fromOffline", 1);
		intent.putExtra("code", bean.getUuid());
		startActivity(intent);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Long-press delete applies only to the upload list; a long press on the failed list is
		// consumed with no action.
		if (parent.getId() == R.id.lv_upload) {
			InspectionRecordBean record = (InspectionRecordBean) uploadAdapter
					.getItem(position);
			confirmDelete(record.getUuid());
		}
		return true;
	}

	/**
	 * Public entry point that runs the guarded start in startUploadIfIdle.
	 */
	public void updateSetDes() {
		startUploadIfIdle();
	}
}
