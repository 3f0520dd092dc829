/*
 * Shows one day's broadcast tasks in an expandable list and lets the user change the day, open a
 * task, add a task, and send single or batch control commands. onCreate builds the views and asks
 * SafeTrainOperator for the system time. Its callback calls getUiData, which works out dateString
 * from selectedTime and dayOffset and fetches that day's list through BroadUtil. The result goes
 * through broadTaskCallback and handler into refreshTaskList. EventBus events from the list
 * adapter pick the detail screen, the add dialog, a reload, or the bottom control popup; after
 * every command, getUiData reloads the day.
 */
package com.campus.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.adapter.BroadAdapter;
import com.campus.conmon.AddTaskDataStuct;
import com.campus.conmon.AppData;
import com.campus.conmon.CampusApplication;
import com.campus.conmon.GetInterFace;
import com.campus.conmon.TaskData;
import com.campus.conmon.TaskItem;
import com.campus.conmon.Utils;
import com.campus.guangbo.BroadUtil;
import com.campus.guangbo.IBroadBack2HomeEvent;
import com.campus.guangbo.adapter.BroadTaskAdapter;
import com.campus.guangbo.model.TaskEntity;
import com.campus.progress.CashProgress;
import com.campus.safetrain.SafeTrainOperator;
import com.campus.wheel.widget.PullToRefreshView;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.Interceptor.IBroadTaskEvent;
import com.mx.garrano.R;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.view.Loading;
import com.mx.garrano.view.MoveImageView;
import com.mx.garrano.view.RTPullListView;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

/**
 * 广播任务Activity
 */
@SuppressLint("InlinedApi")
public class BroadcastTaskActivity extends com.campus.activity.BaseActivity
		implements View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener {

	/**
	 * Bundle key. Both openAddTaskActivity and openTaskInfo put the value 1 under it.
	 */
	public static String TASK_DESC = "broad_desc";
	MoveImageView addButton;
	private PopupWindow batchPopup;
	/**
	 * Filled by loadExecutedTasks or loadPendingTasks. It is the same list instance handed to
	 * popupAdapter, so clearing and refilling it followed by notifyDataSetChanged updates the
	 * batch popup.
	 */
	private ArrayList<TaskData> filteredTasks = new ArrayList<TaskData>();
	/**
	 * True until the first result arrives. The first load expands groups whose time range contains
	 * the current time; later loads restore the groups the adapter reports as expanded.
	 */
	private boolean firstLoad = true;
	/**
	 * dayOffset 7 means the day of selectedTime. The shown date is selectedTime minus (7 -
	 * dayOffset) days, and the arrows keep it between 0 and 37. commandType is 0 or 1 and chooses
	 * the confirm text in confirmCommand.
	 */
	private int commandType, dayOffset = 7;
	private ArrayList<String> expandedGroupIds = new ArrayList<String>();
	TaskEntity lessonTask;
	Loading loadingDialog;
	private BroadAdapter popupAdapter;
	PopupWindow taskPopup;
	String dateString = "";
	String dateKey;
	/**
	 * Set once, on the first getUiData, to the current time in milliseconds; every later date is
	 * an offset from it.
	 */
	long selectedTime = 0;
	PopupWindow bottomPopup;
	private GetInterFace taskApi;
	private ExpandableListView taskListView;
	private TextView editButton;
	private ImageView leftArrow, rightArrow;
	RTPullListView refreshView;
	BroadTaskAdapter taskAdapter;
	ArrayList<TaskData> taskList = new ArrayList<TaskData>();
	boolean isBusy = false;
	/**
	 * Fired when SafeTrainOperator returns the system time, and it starts the first load of the
	 * task list.
	 */
	private AsyEvent sysTimeCallback = new AsyEvent() {

		public final void onEvent(int event, Object obj) {
			getUiData();
		}
	};
	CashProgress progressBar;
	int spareIntB, spareIntC, spareIntD, spareIntE;
	int taskType = 0;// 广播类型 0：定时广播

	/**
	 * Closes the loading dialog and hands the event code and result to handler, so the list update
	 * runs on the thread that created handler.
	 */
	private AsyEvent broadTaskCallback = new AsyEvent() {
		public final void onEvent(int event, final Object obj) {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			handler.sendMessage(handler.obtainMessage(event, obj));
		}
	};

	/**
	 * Pull-to-refresh reloads the list for the current dateString; loading more does nothing.
	 */
	private RTPullListView.RefreshListener refreshListener = new RTPullListView.RefreshListener() {

		@Override
		public void refresh() {
			getTaskList();
		}

		@Override
		public void loadMore() {

		}
	};

	/**
	 * Compares HHmmss numbers with the start exclusive and the end inclusive. For start
	 * "08:00:00", end "08:45:00" and a current time of 08:30:15, 80000 < 83015 <= 84500, so the
	 * result is true. Any parse failure gives false.
	 */
	private boolean isInCurrentTimeRange(TaskData taskData) {
		String startStr = taskData.mStartTimeString.replace(":", "");
		String endStr = taskData.mEndTimeString.replace(":", "");
		try {
			Calendar calendar = Calendar.getInstance();
			String nowStr = String.format("%02d%02d%02d",
					calendar.get(Calendar.HOUR_OF_DAY),
					calendar.get(Calendar.MINUTE),
					calendar.get(Calendar.SECOND));
			if (Long.valueOf(nowStr) <= Long.valueOf(endStr)
					&& Long.valueOf(nowStr) > Long.valueOf(startStr))
				return true;
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Routes adapter events: detail opens TaskInfoActivity, addtask opens the add-type dialog,
	 * update reloads, and showcontrol opens the control popup for the item.
	 */
	public void onEventMainThread(IBroadTaskEvent data) {
		// 查看详细任务信息
		if (data.getStatus() == IBroadTaskEvent.Status.indetail) {
			openTaskInfo(data.getItem());
		} else if (data.getStatus() == IBroadTaskEvent.Status.addtask) {// 新增临时广播
			// A device status of "2" shows the offline dialog instead of the action; the same
			// check guards every command entry point.
			if ("2".equals(CampusApplication.DEVICE_STATUS)) {
				Tools.showDeviceOfflineDialog(this);
				return;
			}
			showAddTypeDialog(data.getItem());
		} else if (data.getStatus() == IBroadTaskEvent.Status.update) {
			getUiData();
		} else if (data.getStatus() == IBroadTaskEvent.Status.showcontrol) {
			if ("2".equals(CampusApplication.DEVICE_STATUS)) {
				Tools.showDeviceOfflineDialog(this);
				return;
			}
			// Must be set before showBottomPopup, which reads selectedTask to label the buttons
			// and pick the pending command.
			selectedTask = data.getItem();
			showBottomPopup();
		} else if (data.getStatus() == IBroadTaskEvent.Status.tasksetexetime) {
		}
	}

	/**
	 * Closes this screen when a back-to-home broadcast event asks for it.
	 */
	public void onEventMainThread(IBroadBack2HomeEvent event) {
		if (event.isBroadBackHome()) {
			finish();
		}
	}

	/**
	 * Command that the sendButton sends through confirmCommand, "C" or "R" as chosen in
	 * showBottomPopup.
	 */
	private String pendingCommand = "";

	int screenWidth = 0;
	int screenHeight = 0;
	TaskItem selectedTask;

	/**
	 * Full-screen popup with three actions: reportButton always sends "S", sendButton sends
	 * pendingCommand, and reportResButton sends "D". The labels, their visibility, pendingCommand
	 * and commandType all follow selectedTask.mExecstatus.
	 */
	private void showBottomPopup() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.broad_bottom_popupwindow, null);
		bottomPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		bottomPopup.setOutsideTouchable(true);
		bottomPopup.showAtLocation(findViewById(R.id.root), Gravity.BOTTOM, 0,
				0);
		Button resourceReportbutton = (Button) view
				.findViewById(R.id.reportResButton);
		resourceReportbutton.setText("删除广播");
		resourceReportbutton.setVisibility(View.VISIBLE);
		Button viewBtnReport = (Button) view.findViewById(R.id.reportButton);
		viewBtnReport.setText("立即播报");
		viewBtnReport.setOnClickListener(this);
		Button viewBtnSend = (Button) view.findViewById(R.id.sendButton);
		viewBtnSend.setText("定时播报");
		viewBtnSend.setOnClickListener(this);
		resourceReportbutton.setOnClickListener(this);
		view.findViewById(R.id.cancleButton).setOnClickListener(this);
		// A tap anywhere on the popup outside its buttons dismisses it.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (bottomPopup != null && bottomPopup.isShowing()) {
					bottomPopup.dismiss();
				}
			}
		});
		String username = com.campus.conmon.PreferencesUtils.getSharePreStr(this,
				"USER_NAME");
		// Status "0": the delete button stays only for the user who published the task, and only
		// if the exec type is not 3.
		if ("0".equals(selectedTask.mExecstatus)) {// 管理员未推送
			viewBtnReport.setText("立即播报");
			viewBtnSend.setText("取消播报");
			if (!selectedTask.mPublicerid.equals(username)
					|| Integer.valueOf(selectedTask.mExectype) == 3) {// 临时广播
				resourceReportbutton.setVisibility(View.GONE);
			}
			pendingCommand = "C";
			commandType = 0;
		} else {// 管理员已经推送
			viewBtnReport.setText("重新播报");
			commandType = 1;
			if ("20".equals(selectedTask.mExecstatus)) {// 未执行
				viewBtnSend.setText("取消播报");
				pendingCommand = "C";
			} else {
				viewBtnSend.setVisibility(View.GONE);
			}
			resourceReportbutton.setVisibility(View.GONE);
			// A finished task (status "8") whose start time on the shown day is still ahead offers
			// "R" instead, with commandType 0.
			if ("8".equals(selectedTask.mExecstatus) && isRepublishAllowed()) {// 结束的任务，且没有过重播时间
				viewBtnReport.setText("立即播报");
				viewBtnSend.setText("恢复播报");
				viewBtnSend.setVisibility(View.VISIBLE);
				pendingCommand = "R";
				commandType = 0;
			}
		}
	}

	/**
	 * True only when the date key plus the task's start time, read as a number, is greater than
	 * Utils.getTimeNow() read as a number, so both must use the same yyyyMMddHHmmss-style digit
	 * layout. An empty or unparsable key gives false.
	 */
	private boolean isRepublishAllowed() {
		try {
			String now = Utils.getTimeNow();
			if (Long.valueOf(buildStartTimeKey()) > Long.valueOf(now)) {
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Parses mPstarttime as HH:mm:ss and appends HHmmss to getDateKey(); for example, "08:05:00"
	 * adds "080500". On a parse error it returns an empty string.
	 */
	private String buildStartTimeKey() {
		String result = "";
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
		try {
			Date parsedDate = formatter.parse(selectedTask.mPstarttime);
			result = getDateKey()
					+ String.format("%02d", parsedDate.getHours())
					+ String.format("%02d", parsedDate.getMinutes())
					+ String.format("%02d", parsedDate.getSeconds());
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Turns dateString from yyyy-MM-dd into yyyyMMdd.
	 */
	private String getDateKey() {
		return dateString.replace("-", "");
	}

	/**
	 * The commandType parameter shadows the field; the tip text is built from the command letter
	 * and this.commandType. Only the positive button sends the command.
	 */
	private void confirmCommand(final String commandType,
			final String commandOEMString) {

		new AlertDialog.Builder(this)
				.setTitle(DateUtil.getString(this, R.string.tip))
				.setMessage(BroadUtil.getTipMsgByCommand(commandType, this.commandType))
				.setPositiveButton(DateUtil.getString(this, R.string.enter),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								controlSingleTask(commandType, commandOEMString);
							}
						})
				.setNegativeButton(DateUtil.getString(this, R.string.chanel),
						null).show();
	}

	/**
	 * Sends the command for selectedTask on the shown day. The callback dismisses the control
	 * popup and reloads whatever event comes back.
	 */
	final void controlSingleTask(String commandType, String commandOEMString) {
		taskApi.controlTask(taskType, commandType, commandOEMString,
				selectedTask.mId, getDateKey(), new AsyEvent() {

					public void onEvent(int event, Object obj) {
						if (bottomPopup != null && bottomPopup.isShowing())
							bottomPopup.dismiss();
						getUiData();
					}
				});
	}

	/**
	 * Also stores dateKey, which controlBatchTasks later reuses.
	 */
	public void getTaskList() {
		dateKey = dateString.replace("-", "");
		BroadUtil broad = new BroadUtil(this, broadTaskCallback, taskType);
		broad.getTaskList(dateKey, 1);
	}

	private void setWeekTime(String timeString) {
		try {
			String timeNums = Utils.getWeekTime(this, timeString);
			((TextView) findViewById(R.id.long_time)).setText(timeNums);

		} catch (Exception e) {
		}
	}

	/**
	 * With dayOffset 5, the date is 2 days before selectedTime; with 10, it is 3 days after. The
	 * 7L makes the day arithmetic long, so 30 days of milliseconds does not overflow int.
	 */
	public void getUiData() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		if (selectedTime == 0) {
			selectedTime = new Date().getTime();
		}
		dateString = formatter.format(selectedTime - (7L - dayOffset)
				* 24L * 3600L * 1000L);// 时间差
		setWeekTime(dateString);
		getTaskList();
	}

	/**
	 * Appends the lesson mode name (with a "课程" suffix unless its id is "10" or empty) and the
	 * weather mode name to the date label. Any exception leaves the label unchanged.
	 */
	final void appendLessonInfo() {
		try {
			TextView textLessonMode = (TextView) findViewById(R.id.long_time);
			String lessonInfoString = lessonTask.getLessonmodelname();
			String lessonidString = lessonTask.getLessonmodelid();
			if (!"10".equals(lessonidString) && !"".equals(lessonidString)) {
				lessonInfoString = lessonInfoString + "课程";
			}
			lessonInfoString = textLessonMode.getText().toString() + "\t"
					+ lessonInfoString + "\t"
					+ lessonTask.getWeathermodelname()
					+ "模式";
			textLessonMode.setText(lessonInfoString);
		} catch (Exception ex) {
		}
	}

	/**
	 * Every result ends the pull refresh, but only an ArrayList payload replaces taskList.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			if (refreshView != null) {
				refreshView.setVisibility(View.VISIBLE);
				refreshView.refreshFinished();
			}
			if (msg.obj instanceof ArrayList) {
				taskList = (ArrayList<TaskData>) msg.obj;
				refreshTaskList();
			}
		}
	};

	/**
	 * Shows a toast when the day has no tasks, then expands groups as firstLoad dictates.
	 */
	final synchronized void refreshTaskList() {
		taskAdapter.setList(taskList);
		taskAdapter.notifyDataSetChanged();
		if (taskList.size() == 0) {
			Toast.makeText(this, "没有广播任务", Toast.LENGTH_SHORT).show();
		}
		if (firstLoad) {
			for (int i = 0; i < taskList.size(); i++) {
				if (isInCurrentTimeRange(taskList.get(i))) {
					taskListView.expandGroup(i);
				}
			}
			firstLoad = false;
		} else {
			// Matches groups by schid rather than by position, because group indices can shift
			// between loads.
			expandedGroupIds = taskAdapter.getExpandGroupIds();
			for (int i = 0; i < taskList.size(); i++) {
				if (expandedGroupIds.contains(taskList.get(i).schid)) {
					taskListView.expandGroup(i);
				}
			}
		}
	}

	/**
	 * Wires the list, the day arrows, the back and edit buttons, the draggable add button and
	 * pull-to-refresh. Any exception is only printed.
	 */
	private void initViews() {

		try {
			taskListView = (ExpandableListView) findViewById(R.id.expand);
			taskAdapter = new BroadTaskAdapter(this, taskList);
			taskListView.setGroupIndicator(null);
			taskListView.setAdapter(taskAdapter);
			// Returning false keeps the list's default expand and collapse on group taps.
			taskListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

				@Override
				public boolean onGroupClick(ExpandableListView parent, View v,
						int groupPosition, long id) {
					return false;
				}
			});
			leftArrow = (ImageView) findViewById(R.id.iv_left);
			rightArrow = (ImageView) findViewById(R.id.iv_right);
			leftArrow.setOnClickListener(this);
			rightArrow.setOnClickListener(this);

			findViewById(R.id.back_btn).setOnClickListener(this);
			findViewById(R.id.left_back_layout).setOnClickListener(this);
			((TextView) findViewById(R.id.content_info))
					.setText(getResources().getText(R.string.broadtask));
			editButton = (TextView) findViewById(R.id.tv_save_place);
			editButton.setText("编辑");
			editButton.setOnClickListener(this);
			editButton.setVisibility(View.VISIBLE);

			DisplayMetrics dm = getResources().getDisplayMetrics();
			screenWidth = dm.widthPixels;
			// The add button may be dragged within the screen height minus the status bar and
			// 90dp.
			screenHeight = dm.heightPixels - com.mx.garrano.utils.Utils.getStatusBarHeight(this) -
					PreferencesUtils.dip2px(this, 90.0f);
			addButton = (MoveImageView) findViewById(R.id.btn_add);
			addButton.setZone(screenWidth, screenHeight);
			addButton.setClickAction(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if ("2".equals(CampusApplication.DEVICE_STATUS)) {
						Tools.showDeviceOfflineDialog(BroadcastTaskActivity.this);
						return;
					}
					showAddTypeDialog(null);
				}
			});

			refreshView = (RTPullListView) findViewById(R.id.refresh_view);
			refreshView.setRefreshListener(refreshListener);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Item 0 of task_type_add turns automatic computation on. With no item, the new task starts at
	 * the current time; otherwise it starts at the item's start time.
	 */
	private void showAddTypeDialog(final TaskItem item1) {
		new AlertDialog.Builder(this)
				.setItems(getResources().getStringArray(R.array.task_type_add),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								boolean isAutoCp = arg1 == 0 ? true : false;
								if (item1 == null) {
									addTaskAtTime(Utils.getTimeNow(), isAutoCp);
									return;
								}
								addTaskAtTime(item1.mPstarttime, isAutoCp);
							}

						}).setNegativeButton(DateUtil.getString(this, R.string.chanel), null)
				.show();
	}

	/**
	 * A random UUID as 32 hex characters with no dashes.
	 */
	private String generateUuid() {
		return UUID.randomUUID().toString().replaceAll("-", "");
	}

	/**
	 * Default data for a new task: an empty content, content type -1, one execution, separate task
	 * and resource UUIDs, and the name "<true name>-<notify text>".
	 */
	private AddTaskDataStuct buildAddTaskData() {
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		AddTaskDataStuct stuctTask = new AddTaskDataStuct();

		stuctTask.mTsendTimeString = sdf.format(new java.util.Date());

		stuctTask.mTContentString = "";
		stuctTask.mTTypeInt = -1;
		stuctTask.mUpTaskTypeString = DateUtil.getString(this,R.string.notify);
		stuctTask.mTUuidString = generateUuid();
		stuctTask.mResIdString = generateUuid();
		stuctTask.mExcueCount = "1";

		final SimpleDateFormat timeformat = new SimpleDateFormat("HHmmss");

		// 任务名称
		String userName = com.campus.conmon.PreferencesUtils.getSharePreStr(this, "TRUENAME");
		stuctTask.mTNameString = userName + "-" + DateUtil.getString(this,R.string.notify);
		stuctTask.mPubNameString = userName;

		return stuctTask;
	}

	/**
	 * Passes the defaults to TaskInfoAddActivity as task type 1, status 0, origin "ADD", together
	 * with the current taskType. A failure is only logged.
	 */
	private void openAddTaskActivity(AddTaskDataStuct item,
			boolean isInEditLog, String startTime, boolean isAutoCompute) {
		try {
			Intent intent = new Intent(this, TaskInfoAddActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString(AppData.TASK_NAME, item.mTNameString);
			bundle.putInt(AppData.TASK_TYPE, 1);
			bundle.putInt(AppData.TASK_SATUS, 0);
			bundle.putInt("Type", taskType);
			bundle.putString(AppData.TASK_EXECUTOR, item.mPubNameString);
			bundle.putInt(AppData.TASK_LEVEL, item.mTLevelInt);
			bundle.putString(AppData.TASK_START_TIMER, startTime);
			bundle.putInt(AppData.TASK_EXE_LEN, item.mTlen);
			bundle.putString(AppData.TASK_AREA, item.mTAreaString);
			bundle.putString(AppData.TASK_CONTENT, item.mTContentString);
			bundle.putString("TTT_ID", item.mTUuidString);
			bundle.putInt(AppData.TASK_CONTENT_TYPE, item.mTTypeInt);
			bundle.putString(AppData.TASK_EXE_TIMES, item.mExcueCount);
			bundle.putString(AppData.TASK_RES_ID, item.mResIdString);
			bundle.putString(AppData.TASK_ACTIVITY_FROM, "ADD");
			bundle.putBoolean(AppData.TASK_EDIT_LOG, isInEditLog);
			bundle.putBoolean("ISAUTO", isAutoCompute);

			bundle.putInt(TASK_DESC, 1);
			intent.putExtras(bundle);
			startActivity(intent);
		} catch (Exception e) {
			Log.i("showTaskInfoActivity", e.getMessage());
		}
	}

	private void addTaskAtTime(String time, boolean isAutoCompute) {
		AddTaskDataStuct taskItem = buildAddTaskData();
		openAddTaskActivity(taskItem, true, time, isAutoCompute);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Rewrites mPstarttime on the passed item to HH:mm:ss before serializing it. The status must
	 * parse as an int, or the catch skips opening the screen.
	 */
	private void openTaskInfo(TaskItem taskItem) {
		try {
			Intent intent = new Intent(this, TaskInfoActivity.class);
			Bundle bundle = new Bundle();
			taskItem.mPstarttime = formatStartTime(taskItem.mPstarttime);
			bundle.putSerializable("task", taskItem);
			bundle.putString(AppData.TASK_ACTIVITY_FROM, "FIRST");
			bundle.putString("TTT_ID", taskItem.mId);
			bundle.putString(AppData.TASK_DATA, getDateKey());
			bundle.putInt(TASK_DESC, 1);
			bundle.putInt("Type", taskType);
			bundle.putInt(AppData.TASK_SATUS,Integer.valueOf(taskItem.mExecstatus));
			intent.putExtras(bundle);
			startActivity(intent);
		} catch (Exception e) {
			Log.i("showTaskInfoActivity", e.getMessage());
		}
	}

	/**
	 * A value without ':' keeps its last six digits, so one ending in "083000" becomes "08:30:00".
	 * A value with ':' that is longer than 8 characters keeps its last 8.
	 */
	private String formatStartTime(String timeString) {
		String targetTime = timeString;
		if (!targetTime.contains(":")) {
			targetTime = targetTime.substring(targetTime.length() - 6,targetTime.length());
			targetTime = targetTime.substring(0, 2) + ":"
					+ targetTime.substring(2, 4) + ":"
					+ targetTime.substring(4, 6);
		} else if (targetTime.length() > 8) {
			targetTime = targetTime.substring(targetTime.length() - 8,targetTime.length());
		}
		return targetTime;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Balances the EventBus registration made in onCreate.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	/**
	 * Consumes touches unless the list is empty and the task type is 0.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			if(taskList.size() == 0 && taskType == 0){
				return false;
			}else{
				return true;
			}
		}
	};

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Menu under the edit button, 10dp from the right edge, offering batch recover or cancel. It
	 * dims the window to 0.3 alpha, and its dismiss listener restores 1.
	 */
	private void showBatchPopup() {
		View contentView = LayoutInflater.from(this).inflate(R.layout.broad_operation_batch, null);
		batchPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		batchPopup.setFocusable(true);
		batchPopup.setTouchable(true);
		batchPopup.setOutsideTouchable(true);
		batchPopup.setBackgroundDrawable(new ColorDrawable(0));
		batchPopup.setAnimationStyle(android.R.style.Animation_InputMethod);
		batchPopup.update();
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.alpha=0.3f;
		getWindow().setAttributes(params);
		contentView.findViewById(R.id.tv_recover_btn).setOnClickListener(this);
		contentView.findViewById(R.id.tv_cancel_btn).setOnClickListener(this);
		int[] location = new int[2];
		editButton.getLocationOnScreen(location);
		editButton.measure(0, 0);

		int yPos = location[1] + editButton.getHeight();
		int xPos = PreferencesUtils.dip2px(this, 10.0f);
		batchPopup.showAtLocation(findViewById(R.id.root), Gravity.RIGHT| Gravity.TOP, xPos, yPos);
		batchPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams params = getWindow().getAttributes();
				params.alpha=1f;
				getWindow().setAttributes(params);
			}
		});
	}

	/**
	 * For dayOffset1 up to 7, compares Utils.getTimeHour() with the time without colons, so
	 * "09:00:00" becomes 90000; a parse error gives false. Later days always pass.
	 */
	private boolean isStartAfterNow(int dayOffset1, String timeStr) {
		if (dayOffset1 <= 7) {
			try {
				String hourKey = Utils.getTimeHour();
				timeStr = timeStr.replaceAll(":", "");
				if (Long.valueOf(hourKey) < Long.valueOf(timeStr)) {
					return true;
				}
			} catch (Exception e) {
			}
			return false;
		}
		return true;
	}

	/**
	 * Only from the current day onward (dayOffset >= 7). Keeps groups that have not ended and
	 * their children with state 8 whose start is still ahead. Each kept group is a new TaskData
	 * carrying only the name and time range.
	 */
	private void loadExecutedTasks() {
		try {
			filteredTasks.clear();
			if (dayOffset >= 7) {
				for (int i = 0; i < taskList.size(); i++) {
					TaskData taskData = taskList.get(i);
					if (isStartAfterNow(dayOffset, taskData.mEndTimeString)) {
						TaskData eachData = null;
						for (int j = 0; j < taskData.mCTList.size(); j++) {
							if (Integer.valueOf(taskData.getStateType(j)) == 8) {// 任务执行完毕
								if (isStartAfterNow(dayOffset,
										taskData.mCTList.get(j).mPstarttime)) {
									if (eachData == null) {
										eachData = new TaskData();
										eachData.mEndTimeString = taskData.mEndTimeString;
										eachData.mStartTimeString = taskData.mStartTimeString;
										eachData.mTnameString = taskData.mTnameString;
									}
									eachData.addTask(taskData.geTaskItem(j));
								}
							}
						}
						if (eachData != null) {
							filteredTasks.add(eachData);
						}
					}
				}
			}
			popupAdapter.notifyDataSetChanged();
		} catch (Exception e) {
		}
	}

	/**
	 * From dayOffset 2 onward. Keeps children with state 0 in groups that have not ended, with no
	 * per-child time check.
	 */
	private void loadPendingTasks() {
		try {
			filteredTasks.clear();
			if (dayOffset >= 2) {
				for (int i = 0; i < taskList.size(); i++) {
					TaskData taskData = taskList.get(i);
					if (isStartAfterNow(dayOffset, taskData.mEndTimeString)) {
						TaskData eachData = null;
						for (int j = 0; j < taskData.mCTList.size(); j++) {
							if (Integer.valueOf(taskData.getStateType(j)) == 0) {// 任务未执行
								if (eachData == null) {
									eachData = new TaskData();
									eachData.mEndTimeString = taskData.mEndTimeString;
									eachData.mStartTimeString = taskData.mStartTimeString;
									eachData.mTnameString = taskData.mTnameString;
								}
								eachData.addTask(taskData.geTaskItem(j));
							}
						}
						if (eachData != null) {
							filteredTasks.add(eachData);
						}
					}
				}
			}
			popupAdapter.notifyDataSetChanged();
		} catch (Exception e) {
		}
	}

	/**
	 * The button text decides the batch command later in dispatchBatchCommand. This must run
	 * before the load methods, because they call notifyDataSetChanged on the popupAdapter created
	 * here.
	 */
	private void setupPopupContent(View contentView, int type) {
		try {
			Button button = (Button) contentView.findViewById(R.id.btn_ok);
			button.setOnClickListener(this);
			if (type == 0) {
				button.setText(DateUtil.getString(this,R.string.reset_broad));
			}
			if (type == 1) {
				button.setText(DateUtil.getString(this,R.string.chanel_broad));
			}

			TextView timeTextBroad = (TextView) findViewById(R.id.long_time);
			((TextView) contentView.findViewById(R.id.data_txt_show))
					.setText(timeTextBroad.getText().toString());
			contentView.findViewById(R.id.btn_chenal).setOnClickListener(this);

			final ExpandableListView myExpandableListView = (ExpandableListView) contentView
					.findViewById(R.id.expand);
			myExpandableListView.setGroupIndicator(null);
			popupAdapter = new BroadAdapter(this, filteredTasks);
			myExpandableListView.setAdapter(popupAdapter);
		} catch (Exception e) {
		}
	}

	/**
	 * Bottom sheet that outside taps do not close. The window is dimmed while it shows. Returns
	 * null if building it fails.
	 */
	private View createPopupWindow(int layoutId) {
		View contentView = null;
		try {
			contentView = LayoutInflater.from(this).inflate(layoutId, null);
			taskPopup = new PopupWindow(contentView,
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			taskPopup.setFocusable(true);
			taskPopup.setTouchable(true);
			taskPopup.setOutsideTouchable(false);
			taskPopup.setBackgroundDrawable(new ColorDrawable(0));
			taskPopup.setAnimationStyle(android.R.style.Animation_InputMethod);
			taskPopup.update();
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.alpha = 0.3f;
			getWindow().setAttributes(params);
			taskPopup.showAtLocation(findViewById(R.id.root), Gravity.BOTTOM, 0, 0);
			taskPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					WindowManager.LayoutParams params = getWindow().getAttributes();
					params.alpha = 1f;
					getWindow().setAttributes(params);
				}
			});
		} catch (Exception e) {
			contentView = null;
		}
		return contentView;
	}

	/**
	 * Type 0 lists finished tasks to recover and type 1 lists pending tasks to cancel. The
	 * empty-state tip is hidden once anything matches.
	 */
	public void showPopupWindow(int type) {
		View contentView = createPopupWindow(R.layout.campus_broadcast_extern);
		setupPopupContent(contentView, type);
		if (type == 0) {
			loadExecutedTasks();
		}
		if (type == 1) {
			loadPendingTasks();
		}
		if (filteredTasks.size() > 0) {
			contentView.findViewById(R.id.task_contol_showtip).setVisibility(View.GONE);
		}
	}

	/**
	 * Single click handler for the activity, the popups and the menu. Any exception is printed,
	 * not rethrown.
	 */
	@Override
	public void onClick(View view) {
		try {
			switch (view.getId()) {
				case R.id.back_btn:
				case R.id.left_back_layout:
					finish();
					break;
				case R.id.tv_save_place:
					if ("2".equals(CampusApplication.DEVICE_STATUS)) {
						Tools.showDeviceOfflineDialog(BroadcastTaskActivity.this);
						return;
					}
					showBatchPopup();
					break;
				case R.id.tv_cancel_btn:
					if(batchPopup != null)
						batchPopup.dismiss();
					showPopupWindow(1);
					break;
				case R.id.tv_recover_btn:
					if(batchPopup != null)
						batchPopup.dismiss();
					showPopupWindow(0);
					break;
				case R.id.iv_left:
					if (!isBusy) {
						addButton.setIsMoved(false);
						dayOffset--;
						// Offset 0 is the earliest day, 7 days before selectedTime, so the left
						// arrow hides there.
						if (dayOffset == 0) {
							findViewById(R.id.iv_left).setVisibility(View.INVISIBLE);
						}
						findViewById(R.id.iv_right).setVisibility(View.VISIBLE);
						getUiData();
					}
					break;
				case R.id.iv_right:
					if (!isBusy) {
						addButton.setIsMoved(false);
						dayOffset++;
						// Offset 37 is the latest day, 30 days after selectedTime, so the right
						// arrow hides there.
						if (dayOffset == 37) {
							findViewById(R.id.iv_right).setVisibility(View.INVISIBLE);
						}
						findViewById(R.id.iv_left).setVisibility(View.VISIBLE);
						getUiData();
					}
					break;
				case R.id.btn_ok:
					// An empty selection only closes the popup. Otherwise the first character of
					// the id string is dropped before sending.
					String text1 = popupAdapter.getTaskSelectId();
					if (text1.length() <= 0) {
						taskPopup.dismiss();
						return;
					}
					text1 = text1.substring(1, text1.length());
					dispatchBatchCommand(((Button) view).getText().toString(), text1);
					break;
				case R.id.cancleButton:
					if (bottomPopup != null)
						bottomPopup.dismiss();
					break;
				case R.id.reportButton:
					confirmCommand("S", "taskControl");
					break;
				case R.id.sendButton:
					confirmCommand(pendingCommand, "taskControl");
					break;
				case R.id.reportResButton:
					confirmCommand("D", "taskControl");
					break;
				case R.id.btn_chenal:
					taskPopup.dismiss();
					break;
				default:
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Back first closes an open control popup and consumes the key.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (((event.getKeyCode() == KeyEvent.KEYCODE_BACK))
				&& (bottomPopup != null && bottomPopup.isShowing())) {
			bottomPopup.dismiss();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Uses the dateKey stored by the last getTaskList. The callback closes the batch popup and
	 * reloads whatever event comes back.
	 */
	private void controlBatchTasks(String command, String taskIds) {
		try {
			taskApi.controlBatchTask(taskType, command, "taskBatchControl",
					taskIds, dateKey, new AsyEvent() {
				public void onEvent(int event, Object obj) {
					if (taskPopup != null)
						taskPopup.dismiss();
					getUiData();
				}
			});
		} catch (Exception e) {
		}
	}

	/**
	 * The button label picks the command: the reset text sends "R", and anything else sends "C".
	 */
	private void dispatchBatchCommand(String label, String ids) {
		try {
			if (label.equals(DateUtil.getString(this,R.string.reset_broad))) {
				controlBatchTasks("R", ids);
			} else {
				controlBatchTasks("C", ids);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Reloads the day currently shown.
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		getUiData();
	}

	/**
	 * taskApi and loadingDialog are created before anything can call back into them. The first
	 * list load waits for the system-time callback, and EventBus registration comes last.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.campus_broad_activity);
		taskApi = new GetInterFace(this);
		loadingDialog = new Loading(BroadcastTaskActivity.this, R.style.alertdialog_theme);
		initViews();

		Utils.showDevceTip(this);
		new SafeTrainOperator(this, sysTimeCallback).getSysTme();
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
