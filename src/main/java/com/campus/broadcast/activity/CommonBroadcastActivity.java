/*
 * Lists the frequently used broadcast tasks of one task type, taken from the "Type" intent extra,
 * and lets the user run, schedule, delete or add them. loadTaskList passes taskDataList to the
 * app's network interface and then shows the first group's mCTList. An IBroadTaskEvent posted
 * through EventBus selects a task and opens a popup of actions. Each action is confirmed by a
 * dialog and sent through controlTask, and the local item's status is updated from the command
 * that succeeded. For scheduling, SetTaskExeTimeActivity is opened, and the chosen time comes back
 * as a tasksetexetime event that re-uploads the selected task.
 */
package com.campus.broadcast.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.activity.DateUtil;
import com.campus.application.MyApplication;
import com.campus.broadcast.BroadUtil;
import com.campus.broadcast.adapter.CommonBroadAdapter;
import com.campus.broadcast.interceptor.IBroadBack2HomeEvent;
import com.campus.broadcast.interceptor.IBroadTaskEvent;
import com.campus.conmon.AddTaskDataStuct;
import com.campus.conmon.AddTaskInterface;
import com.campus.conmon.AppData;
import com.campus.conmon.CampusApplication;
import com.campus.conmon.GetInterFace;
import com.campus.conmon.GetNetData;
import com.campus.conmon.TaskData;
import com.campus.conmon.TaskItem;
import com.campus.conmon.UpdataTaskToServer;
import com.campus.empty.CommonEmptyHelper;
import com.campus.http.NetworkControl;
import com.campus.view.dialog.AlertDialog;
import com.mx.garrano.R;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.view.Loading;
import com.mx.garrano.view.RTPullListView;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

public class CommonBroadcastActivity extends BaseActivity implements
		View.OnClickListener {
	private ListView listView;
	private RTPullListView refreshView;
	private CommonBroadAdapter adapter;
	/**
	 * Receives the server's task groups. Only element 0 is used; its mCTList becomes taskItems.
	 */
	private ArrayList<TaskData> taskDataList = new ArrayList<TaskData>();
	/**
	 * Reassigned to the first group's mCTList after each successful load, so it is not a fixed
	 * list owned by this activity.
	 */
	private ArrayList<TaskItem> taskItems = new ArrayList<TaskItem>();
	private PopupWindow actionPopup;
	/**
	 * Set by a showcontrol event. The popup, the control commands and tasksetexetime all act on
	 * this item and expect it to be non-null.
	 */
	private TaskItem selectTaskItem;
	private Loading loading;
	/**
	 * Kept so the asynchronous result handler knows which command succeeded. A forced resend
	 * overwrites it with "S".
	 */
	private String lastCommand = "";
	/**
	 * The task category read from the intent. It is sent with every list, control, add and upload
	 * request and forwarded to the opened screens.
	 */
	private int type = 0;

	private CommonEmptyHelper emptyHelper;
	private ImageView addImg;

	private void initViews() {
		addImg = ((ImageView) findViewById(R.id.pwd_set));
		addImg.setImageResource(R.drawable.btn_title_add);
		addImg.setVisibility(View.VISIBLE);
		addImg.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.lv_collection);
		refreshView = (RTPullListView) findViewById(R.id.refresh_view);
		refreshView.setRefreshListener(refreshListener);
		adapter = new CommonBroadAdapter(this, taskItems);
		listView.setAdapter(adapter);
		emptyHelper = new CommonEmptyHelper(refreshView, listView);
		// The first load starts here, which is why onCreate must set loading and type before
		// calling initViews.
		loadTaskList();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions are offset by one from taskItems and position 0 is ignored. For
				// example, position 3 opens taskItems.get(2).
				if (position >= 1) {
					TaskItem taskItem = taskItems.get(position - 1);
					openTaskInfo(taskItem);
				}
			}
		});
	}

	/**
	 * Starts TaskInfoAddActivity with the task's fields packed into a Bundle. The start time is an
	 * empty string, the origin is marked "ADD", and the ISAUTO flag is false.
	 */
	private void openAddTask(AddTaskDataStuct item, boolean isEdit) {
		try {
			Intent intent = new Intent(CommonBroadcastActivity.this,
					TaskInfoAddActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString(AppData.TASK_NAME, item.mTNameString);
			bundle.putInt(AppData.TASK_TYPE, 1);
			bundle.putInt(AppData.TASK_SATUS, 0);
			bundle.putInt("Type", type);
			bundle.putString(AppData.TASK_EXECUTOR, item.mPubNameString);
			bundle.putInt(AppData.TASK_LEVEL, item.mTLevelInt);
			bundle.putString(AppData.TASK_START_TIMER, "");
			bundle.putInt(AppData.TASK_EXE_LEN, item.mTlen);
			bundle.putString(AppData.TASK_AREA, item.mTAreaString);
			bundle.putString(AppData.TASK_CONTENT, item.mTContentString);
			bundle.putString("TTT_ID", item.mTUuidString);
			bundle.putInt(AppData.TASK_CONTENT_TYPE, item.mTTypeInt);
			bundle.putString(AppData.TASK_EXE_TIMES, item.mExcueCount);
			bundle.putString(AppData.TASK_RES_ID, item.mResIdString);
			bundle.putString(AppData.TASK_ACTIVITY_FROM, "ADD");
			bundle.putBoolean(AppData.TASK_EDIT_LOG, isEdit);
			bundle.putBoolean("ISAUTO", false);
			bundle.putInt("broad_desc", 0);
			intent.putExtras(bundle);
			startActivity(intent);
		} catch (Exception e) {
		}
	}

	/**
	 * Opens the task detail screen with today's date as TASK_DATA. The item's mPstarttime is
	 * cleared before it is serialized, which also changes the item held in taskItems.
	 */
	private void openTaskInfo(TaskItem info) {
		try {
			int taskDesc = 0;
			Intent intent = null;
			intent = new Intent(CommonBroadcastActivity.this,
					TaskInfoActivity.class);
			Bundle bundle = new Bundle();
			info.mPstarttime = "";
			bundle.putSerializable("task", info);
			bundle.putString("TTT_ID", info.mId);
			bundle.putString(AppData.TASK_ACTIVITY_FROM, "FIRST");
			bundle.putString(AppData.TASK_DATA, getCurrentDate());
			bundle.putInt("broad_desc", taskDesc);
			bundle.putInt(AppData.TASK_SATUS, 0);
			bundle.putInt("Type", type);
			intent.putExtras(bundle);
			CommonBroadcastActivity.this.startActivity(intent);
		} catch (Exception e) {
		}
	}

	/**
	 * Sends a one-letter command for selectTaskItem with today's date. On success, the local
	 * status is updated to match. When the result is not OK and other equals "2", the server's
	 * message is shown with an option to resend as a forced "S". Any other failure just shows the
	 * message as a toast.
	 */
	private void sendControlCommand(final String command, final String sendType) {
		this.lastCommand = command;
		((MyApplication) getApplication())
				.getNetInterFace()
				.controlTask(type, command, sendType, selectTaskItem.mId,
						getCurrentDate(), new GetInterFace.HttpInterface() {

							@Override
							public void onResult(GetNetData.GETDATA_STATE state, String obj,
									String other) {
								try {
									loading.close(null);
									if (state == GetNetData.GETDATA_STATE.OK) {
										if (actionPopup != null) {
											actionPopup.dismiss();
										}
										Toast.makeText(
												CommonBroadcastActivity.this,
												DateUtil.getString(
														CommonBroadcastActivity.this,
														R.string.load_over_now),
												Toast.LENGTH_SHORT).show();
										// The status mapping on success is C or H to "8", R or P
										// to "0", and S to "0" only when the TASK_DESC intent
										// extra is 0 (or missing). D removes the item from the
										// list instead.
										if ("C".equals(lastCommand)
												|| "H".equals(lastCommand)) {
											selectTaskItem.mExecstatus = "8";
										}
										if ("R".equals(lastCommand)
												|| "P".equals(lastCommand)) {
											selectTaskItem.mExecstatus = "0";
										}
										if (getIntent().getIntExtra(
												BroadcastTaskActivity.TASK_DESC,
												0) == 0
												&& "S".equals(lastCommand)) {
											selectTaskItem.mExecstatus = "0";
										}
										if ("D".equals(lastCommand)) {
											taskItems.remove(selectTaskItem);
											adapter.notifyDataSetChanged();
										}
									} else if ("2".equals(other)) {
										new AlertDialog(
												CommonBroadcastActivity.this)
												.builder()
												.setTitle("提示")
												.setMsg(obj
														+ DateUtil.getString(
																CommonBroadcastActivity.this,
																R.string.click_force))
												.setPositiveButton(
														"确定",
														new View.OnClickListener() {
															@Override
															public void onClick(
																	View v) {
																// The forced resend always sends "S", whatever the
																// original command was, and it goes through this
																// same method again.
																sendControlCommand(
																		"S",
																		"FORCE");
															}
														})
												.setNegativeButton("取消", null)
												.show();
									} else {
										Toast.makeText(
												CommonBroadcastActivity.this, obj,
												Toast.LENGTH_SHORT).show();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onStart() {
								loading.showTitle("指令发送中...");

							}
						});

	}

	private View.OnClickListener retryListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Both refresh and retry empty the group list before reloading, so results are not
			// appended to old groups.
			taskDataList.clear();
			loadTaskList();
		}
	};
	private RTPullListView.RefreshListener refreshListener = new RTPullListView.RefreshListener() {
		@Override
		public void onRefresh(RTPullListView view) {
			taskDataList.clear();
			loadTaskList();
		}
	};

	/**
	 * The loading dialog and the refresh animation are closed before the result is checked, so
	 * they end on every outcome, including exceptions thrown later in the try block.
	 */
	private void loadTaskList() {
		MyApplication.getInstance()
				.getNetInterFace()
				.getTaskList(type, taskDataList, "", "", -1,
						new GetInterFace.HttpInterface() {

							@Override
							public void onResult(GetNetData.GETDATA_STATE state,
									String obj, String other) {
								loading.close(null);
								refreshView.finishRefresh();
								try {
									if (state == GetNetData.GETDATA_STATE.OK) {
										if (taskDataList.size() > 0) {
											taskItems = taskDataList.get(0).mCTList;
											emptyHelper.showContentView();
										} else {
											// When there is no group, taskItems is emptied in
											// place. That list may still be the mCTList from an
											// earlier load.
											taskItems.clear();
											Toast.makeText(
													CommonBroadcastActivity.this,
													"暂无相关任务",
													Toast.LENGTH_SHORT).show();
											emptyHelper.showEmptyView("暂无相关任务");
										}
										adapter.setData(taskItems);
										adapter.notifyDataSetChanged();
									} else {
										if (obj != null && obj.length() > 0) {
											Toast.makeText(
													CommonBroadcastActivity.this,
													obj,
													Toast.LENGTH_SHORT).show();
										} else {
											Toast.makeText(
													CommonBroadcastActivity.this,
													"获取任务失败", Toast.LENGTH_SHORT)
													.show();
										}
										// The failure view type is 0 when the device has no
										// network and 1 when it does. The exception path below
										// also uses 1.
										if (!(NetworkControl
												.getNetworkState(CommonBroadcastActivity.this))) {
											emptyHelper
													.showFailView(
															0,
															retryListener);
										} else {
											emptyHelper
													.showFailView(
															1,
															retryListener);
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
									Toast.makeText(CommonBroadcastActivity.this,
											"获取任务失败", Toast.LENGTH_SHORT).show();
									emptyHelper.showFailView(
											1,
											retryListener);
								}
							}

							@Override
							public void onStart() {
								loading.showTitle("正在加载...");

							}
						});
	}

	private void initTitle() {
		findViewById(R.id.left_back_layout).setOnClickListener(this);
		((TextView) findViewById(R.id.content_info)).setText("常用任务");
	}

	/**
	 * Creates a new full-screen popup each time, anchored to the bottom of R.id.root. All four
	 * buttons route to this activity's onClick. The reportResButton is relabelled as the delete
	 * action.
	 */
	private void showPopupWindow() {
		LayoutInflater mLayoutInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View actionView = mLayoutInflater.inflate(
				R.layout.broad_bottom_popupwindow_new, null);
		actionPopup = new PopupWindow(actionView,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		actionPopup.setOutsideTouchable(true);
		actionPopup.showAtLocation((View) findViewById(R.id.root), Gravity.BOTTOM, 0,
				0);
		((TextView) actionView.findViewById(R.id.tv_taskdes)).setText("任务:"
				+ selectTaskItem.mTaskname);
		Button setButton = (Button) actionView.findViewById(R.id.reportResButton);
		setButton.setText("删除");
		setButton.setVisibility(View.VISIBLE);
		Button reportButton = (Button) actionView.findViewById(R.id.reportButton);
		reportButton.setText("立即播报");
		reportButton.setOnClickListener(this);
		Button sendButton = (Button) actionView.findViewById(R.id.sendButton);
		sendButton.setText("定时播报");
		sendButton.setOnClickListener(this);
		setButton.setOnClickListener(this);
		actionView.findViewById(R.id.cancleButton).setOnClickListener(this);
	}

	/**
	 * Uploads a copy of the selected task under a new random UUID, using the start time set by the
	 * tasksetexetime event. mTimelong and mRestype must be decimal integer strings, or
	 * Integer.valueOf throws NumberFormatException. The callback acts only on state 0, where it
	 * closes the popup and shows a toast.
	 */
	private void sendTaskToServer() {
		UpdataTaskToServer ut = new UpdataTaskToServer(CommonBroadcastActivity.this,
				new AddTaskInterface() {

					@Override
					public void sendRelut(int state) {
						if (state == 0) {
							if (actionPopup != null) {
								actionPopup.dismiss();
							}
							Toast.makeText(CommonBroadcastActivity.this, "操作成功",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
		ut.setInfoType(1);
		ut.setType(type);
		ut.sendTaskToServer(randomUuid(), selectTaskItem.mTaskname,
				selectTaskItem.mTaskcontent, selectTaskItem.mOutputid,
				selectTaskItem.mTasktype,
				Integer.valueOf(selectTaskItem.mTimelong),
				selectTaskItem.mPstarttime,
				Integer.valueOf(selectTaskItem.mRestype), selectTaskItem.mResid,
				selectTaskItem.mExectimes, selectTaskItem.volume, false, true);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The Back key is handled here before it reaches onKeyDown. When the popup is showing,
		// Back closes the popup instead of finishing the activity.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && actionPopup != null
				&& actionPopup.isShowing()) {
			actionPopup.dismiss();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && actionPopup != null
				&& actionPopup.isShowing()) {
			actionPopup.dismiss();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Opens the add screen with a blank task and the edit flag set to true.
	 */
	private void addTask() {
		AddTaskDataStuct dataStuct = buildAddTaskData();
		openAddTask(dataStuct, true);
	}

	@SuppressLint("SimpleDateFormat")
	private String getCurrentDate() {
		// Gives the day as eight digits: four for the year, then two each for the month and day.
		return new SimpleDateFormat("yyyyMMdd").format(System
				.currentTimeMillis());
	}

	private String randomUuid() {
		// A UUID's 36-character text form without its four dashes, which leaves 32 hex characters.
		UUID uuid = UUID.randomUUID();
		return uuid.toString().replaceAll("-", "");
	}

	@SuppressLint("SimpleDateFormat")
	private AddTaskDataStuct buildAddTaskData() {
		SimpleDateFormat timestampFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		AddTaskDataStuct dataStuct = new AddTaskDataStuct();
		dataStuct.mTsendTimeString = timestampFormat.format(new Date());
		dataStuct.mTContentString = "";
		dataStuct.mTTypeInt = -1;
		dataStuct.mUpTaskTypeString = DateUtil.getString(
				CommonBroadcastActivity.this, R.string.notify);
		dataStuct.mTUuidString = randomUuid();
		dataStuct.mResIdString = randomUuid();
		dataStuct.mExcueCount = "1";
		new SimpleDateFormat("HHmmss");
		String name = "";
		String username = PreferencesUtils.getSharePreStr(
				CommonBroadcastActivity.this, "USERNAME");
		dataStuct.mTNameString = name;
		dataStuct.mPubNameString = username;
		return dataStuct;
	}

	/**
	 * The confirmation message comes from BroadUtil.getTipMsgByCommand(command, 0). Confirming
	 * closes the action popup before the command is sent.
	 */
	public void controlTaskDialog(final String command, final String sendType) {
		new AlertDialog(CommonBroadcastActivity.this)
				.builder()
				.setTitle("提示")
				.setMsg(BroadUtil.getTipMsgByCommand(command, 0))
				.setPositiveButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (actionPopup != null) {
							actionPopup.dismiss();
						}
						sendControlCommand(command, sendType);
					}
				}).setNegativeButton("取消", null).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pwd_set:
			addTask();
			break;
		case R.id.left_back_layout:
		case R.id.back_btn:
		case R.id.content_info:
			finish();
			break;
		case R.id.reportButton:
			// When DEVICE_STATUS is "2", the offline dialog is shown and no immediate-play command
			// is sent.
			if ("2".equals(CampusApplication.DEVICE_STATUS)) {
				Tools.showDeviceOfflineDialog(CommonBroadcastActivity.this);
			} else {
				controlTaskDialog("S", "taskControl");
			}
			break;
		case R.id.reportResButton:// 删除
			controlTaskDialog("D", "taskControl");
			break;
		case R.id.sendButton:
			// The chosen time does not come back as an activity result. It arrives later as an
			// IBroadTaskEvent with the tasksetexetime status.
			Intent it = new Intent(CommonBroadcastActivity.this,
					SetTaskExeTimeActivity.class);
			startActivity(it);
			break;
		case R.id.cancleButton:
			if (actionPopup != null) {
				actionPopup.dismiss();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mycollection);
		initTitle();
		loading = new Loading(this, R.style.alertdialog_theme);
		// type must be read before initViews, because the first list request uses it.
		type = getIntent().getIntExtra("Type", 0);
		initViews();
		// Registration is paired with the unregister call in onDestroy. Without it, the
		// onEventMainThread handlers below would not run.
		EventBus.getDefault().register(this);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Finishes this screen when a back-to-home event with the flag set is posted.
	 */
	public void onEventMainThread(IBroadBack2HomeEvent event) {
		if (event != null && event.isBroadBackHome()) {
			this.finish();
		}
	}

	/**
	 * An update event reloads the list from scratch. A showcontrol event with type 1 selects the
	 * item and opens the popup. A tasksetexetime event stores the date on the current selection
	 * and uploads it, so a showcontrol event must come first.
	 */
	public void onEventMainThread(IBroadTaskEvent event) {
		if (event.getStatus() == IBroadTaskEvent.Status.update) {
			taskDataList.clear();
			loadTaskList();
		} else if (event.getStatus() == IBroadTaskEvent.Status.showcontrol) {
			if (event.getType() == 1) {
				selectTaskItem = event.getItem();
				showPopupWindow();
			}
		} else if (event.getStatus() == IBroadTaskEvent.Status.tasksetexetime) {
			selectTaskItem.mPstarttime = event.getDate();
			sendTaskToServer();
		}
	}
}
