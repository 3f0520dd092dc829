/*
 * Shows a pull-to-refresh list of broadcast tasks for the task type passed in the "Type" extra,
 * and lets the user delete, play now or schedule a chosen task. The list is requested through the
 * application's network interface into taskDatas, while the adapter displays taskItems. A
 * showcontrol event stores the chosen item and opens a bottom popup. Delete and play-now go
 * through a confirmation dialog to controlTask2; schedule opens SetTaskExeTimeActivity, and a
 * later tasksetexetime event writes the start time into the stored item and sends it with
 * sendTaskToServer. The activity stays registered on EventBus from onCreate until onDestroy.
 */
package com.campus.guangbo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.campus.activity.BaseActivity;
import com.campus.activity.DateUtil;
import com.campus.activity.TaskInfoActivity;
import com.campus.activity.TaskInfoAddActivity;
import com.campus.application.MyApplication;
import com.campus.conmon.AddTaskDataStuct;
import com.campus.conmon.AppData;
import com.campus.conmon.CampusApplication;
import com.campus.conmon.PreferencesUtils;
import com.campus.conmon.TaskData;
import com.campus.conmon.TaskItem;
import com.campus.conmon.UpdataTaskToServer;
import com.campus.guangbo.adapter.CommonBroadAdapter;
import com.mx.garrano.Interceptor.IBroadTaskEvent;
import com.mx.garrano.R;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.view.Loading;
import com.mx.garrano.view.RTPullListView;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

/**
 * 常用广播
 * 
 *
 */
public class CommonBroadcastActivity extends BaseActivity implements View.OnClickListener{

	Loading loading;
	/**
	 * Null until the first showControlPopup and replaced on each later call, which is why the Back
	 * key handler and the cancel button check it for null.
	 */
	PopupWindow popupWindow;
	/** 保存创建时任务的具体信息 **/
	TaskItem item;
	/**
	 * Target list for getTaskList; it is cleared before each reload triggered by an update event
	 * so old entries are not kept alongside the new ones.
	 */
	ArrayList<TaskData> taskDatas = new ArrayList<TaskData>();
	/**
	 * Backing list handed to CommonBroadAdapter in initViews.
	 */
	ArrayList<TaskItem> taskItems = new ArrayList<TaskItem>();
	RTPullListView refreshView;
	CommonBroadAdapter adapter;
	private ListView listView;
	private ImageView addButton;
	/** 任务类型 **/
	private int type = 0;
	/**
	 * Holds the control code ("D" or "S") of the last controlTask2 call, not that call's command
	 * argument.
	 */
	String command = "";
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		//取消标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Comes after requestWindowFeature because Android requires window features to be
		// requested before content is added.
		setContentView(R.layout.activity_mycollection);
		initTitle();
		loading = new Loading(this, R.style.alertdialog_theme);
		Intent intent = getIntent();
		// Defaults to 0 when the extra is absent. It is passed to every server call here and
		// forwarded to the add and detail screens.
		type = intent.getIntExtra("Type", 0);
		initViews();
		// Registered last, so the event handlers only run once the views and list exist; the
		// matching unregister is in onDestroy.
		EventBus.getDefault().register(this);
	}

	/**
	 *  初始化控件信息
	 */
	private void initViews(){
		addButton = (ImageView)findViewById(R.id.pwd_set);
		addButton.setImageResource(R.drawable.btn_title_add);
		addButton.setVisibility(View.VISIBLE);
		addButton.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.lv_collection);
		
		refreshView = (RTPullListView) findViewById(R.id.refresh_view);
		refreshView.setRefreshListener(refreshListener);
		adapter = new CommonBroadAdapter(this, taskItems);
		listView.setAdapter(adapter);
		// Runs after the adapter is attached, so the first load has a list view to fill.
		loadTaskList();
		listView.setOnItemClickListener(new BroadItemClickListener(this));
		
	}
	
	/**
	 * 加载任务列表
	 */
	final void loadTaskList(){
		MyApplication myapp = (MyApplication) getApplication();
		// Passes type, the taskDatas list, two empty strings and -1; the result is delivered later
		// to TaskListCallback rather than returned here.
		myapp.getNetInterFace().getTaskList(type, taskDatas, "", "", -1, new TaskListCallback(this));
	}
	
	/**
	 * Field initializers run at construction, before onCreate, so this listener already exists
	 * when initViews registers it.
	 */
	private RTPullListView.RefreshListener refreshListener = new BroadRefreshListener(this);
	
	/**
	 * 初始化标题
	 */
	private void initTitle(){
		findViewById(R.id.left_back_layout).setOnClickListener(this);
		((TextView)findViewById(R.id.content_info)).setText("常用任务");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	public void onEventMainThread(IBroadTaskEvent ev){
		// Update reloads the list from scratch. Showcontrol stores the event's item and opens the
		// popup. Tasksetexetime stamps the start time on the item and resends it.
		if(ev.getStatus() == IBroadTaskEvent.Status.update){
			//删除或者添加操作更新
			taskDatas.clear();
			loadTaskList();
		}else if(ev.getStatus() == IBroadTaskEvent.Status.showcontrol){
			// A device status of "2" shows the offline dialog instead; in that case item keeps its
			// previous value and no popup appears.
			if ("2".equals(CampusApplication.DEVICE_STATUS)) {
				Tools.showDeviceOfflineDialog(this);
			}else {
				item = ev.getItem();
				showControlPopup();
			}
		}else if(ev.getStatus() == IBroadTaskEvent.Status.tasksetexetime){
			// Expects item to have been set by an earlier showcontrol event; a null item here
			// throws NullPointerException.
			item.mPstarttime = ev.getDate();
			sendTaskToServer();
		}
	}
	
	public void onEventMainThread(IBroadBack2HomeEvent ev){
		// Finishes only when the event's flag is true; an event built with false is ignored.
		if(ev.isBroadBackHome()){
			CommonBroadcastActivity.this.finish();
		}
	}
	
	/**
	 * Inflates a new popup on every call, relabels the three generic layout buttons as delete,
	 * play now and schedule, and routes them and cancel to onClick.
	 */
	private void showControlPopup(){
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popUpView = inflater.inflate(R.layout.broad_bottom_popupwindow, null); // 引入弹窗布局
		// Fills the whole screen, so taps outside the buttons land on popUpView and reach
		// PopupDismissListener.
		popupWindow = new PopupWindow(popUpView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setOutsideTouchable(true);
		// 设置菜单显示的位置
		popupWindow.showAtLocation(findViewById(R.id.root), Gravity.BOTTOM, 0, 0);

		Button reportResButton = (Button)popUpView.findViewById(R.id.reportResButton);
		reportResButton.setText("删除广播");
		reportResButton.setVisibility(View.VISIBLE);

		Button reportButton = (Button)popUpView.findViewById(R.id.reportButton);
		reportButton.setText("立即播报");
		reportButton.setOnClickListener(this);
		
		Button sendButton = (Button)popUpView.findViewById(R.id.sendButton);
		sendButton.setText("定时播报");
		sendButton.setOnClickListener(this);
		
		reportResButton.setOnClickListener(this);

		View cancleButton = popUpView.findViewById(R.id.cancleButton);
		cancleButton.setOnClickListener(this);

		popUpView.setOnClickListener(new PopupDismissListener(this));
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = false;
		// While the popup is showing, Back only closes it and consumes the event, so the activity
		// is not finished.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			result = true;
		} else {
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		// The popup buttons map to control codes: reportResButton sends "D" and reportButton sends
		// "S", both through a confirmation dialog.
		switch (v.getId()) {
		case R.id.cancleButton:
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			break;
		case R.id.left_back_layout:
		case R.id.back_btn:
		case R.id.content_info:
			finish();
			break;
		case R.id.pwd_set:
			showAddTask();
			break;
		case R.id.reportResButton:
			controlTaskDialog("D", "taskControl");
			break;
		case R.id.reportButton :
			controlTaskDialog("S", "taskControl");
			break;
		case R.id.sendButton:
			Intent intent = new Intent(CommonBroadcastActivity.this,SetTaskExeTimeActivity.class);
			startActivity(intent);
			break;
		}
	}
	
	/**
	 * Resubmits the stored item as a new task under a freshly generated id, with info type 1 and
	 * the current type. Integer.valueOf throws NumberFormatException if mTimelong or mRestype is
	 * not a decimal integer.
	 */
	private void sendTaskToServer() {
		UpdataTaskToServer upTaskToServer = new UpdataTaskToServer(
				CommonBroadcastActivity.this, new SendTaskCallback(this));
		upTaskToServer.setInfoType(1);
		upTaskToServer.setType(type);
		upTaskToServer.sendTaskToServer(generateUuid(),
				item.mTaskname, item.mTaskcontent, item.mOutputid,
				item.mTasktype, Integer.valueOf(item.mTimelong),
				item.mPstarttime, Integer.valueOf(item.mRestype),
				item.mResid, item.mExectimes, false, true);
	}

	/**
	 * 添加任务
	 */
	private void showAddTask(){
		// Starts a fresh task template and opens the add screen with editing enabled (true).
		AddTaskDataStuct mAddTaskDataStuct = buildAddTaskData();
		showTaskAddActivity(mAddTaskDataStuct, true);
	}
	
	/**
	 * Copies the template's fields into a Bundle for TaskInfoAddActivity, marks the origin as
	 * "ADD" and passes fromEvent as the editable flag. Any exception is only logged, so the screen
	 * silently fails to open.
	 */
	private void showTaskAddActivity(AddTaskDataStuct mAddTaskDataStuct, boolean fromEvent) {

		try {
			Intent intent = new Intent(CommonBroadcastActivity.this, TaskInfoAddActivity.class);

			Bundle mBundle = new Bundle();
			mBundle.putString(AppData.TASK_NAME, mAddTaskDataStuct.mTNameString);
			// Fixed values: task type 1 and status 0; the start time is left empty for the add
			// screen.
			mBundle.putInt(AppData.TASK_TYPE, 1);
			mBundle.putInt(AppData.TASK_SATUS, 0);
			mBundle.putInt("Type", type);
			// 发布人
			mBundle.putString(AppData.TASK_EXECUTOR, mAddTaskDataStuct.mPubNameString);
			mBundle.putInt(AppData.TASK_LEVEL, mAddTaskDataStuct.mTLevelInt);
			mBundle.putString(AppData.TASK_START_TIMER, "");
			mBundle.putInt(AppData.TASK_EXE_LEN, mAddTaskDataStuct.mTlen);
			// 位置
			mBundle.putString(AppData.TASK_AREA, mAddTaskDataStuct.mTAreaString);
			mBundle.putString(AppData.TASK_CONTENT, mAddTaskDataStuct.mTContentString);
			// key
			mBundle.putString("TTT_ID", mAddTaskDataStuct.mTUuidString);

			mBundle.putInt(AppData.TASK_CONTENT_TYPE, mAddTaskDataStuct.mTTypeInt);
			mBundle.putString(AppData.TASK_EXE_TIMES, mAddTaskDataStuct.mExcueCount);
			mBundle.putString(AppData.TASK_RES_ID, mAddTaskDataStuct.mResIdString);
			mBundle.putString(AppData.TASK_ACTIVITY_FROM, "ADD");
			// 是否可编辑
			mBundle.putBoolean(AppData.TASK_EDIT_LOG, fromEvent);
			mBundle.putBoolean("ISAUTO", false);
			//广播详情
			mBundle.putInt("broad_desc", 0);
			intent.putExtras(mBundle);
			startActivity(intent);
		} catch (Exception e) {
			Log.i("showTaskInfoActivity", e.getMessage());
		}

	}
	
	/**
	 * Clears mPstarttime on the caller's item before serializing it, then passes the item id,
	 * origin "FIRST" and today's date in yyyyMMdd form.
	 */
	final void showTaskInfoActivity(TaskItem item){
		try {
			Intent intent = new Intent(CommonBroadcastActivity.this,
					TaskInfoActivity.class);
			Bundle mBundle = new Bundle();
			item.mPstarttime = "";
			mBundle.putSerializable("task", item);
			mBundle.putString("TTT_ID", item.mId);
			mBundle.putString(AppData.TASK_ACTIVITY_FROM, "FIRST");
			mBundle.putString(AppData.TASK_DATA, getCurrentDate());
			//广播详情
			mBundle.putInt("broad_desc", 0);
			mBundle.putInt(AppData.TASK_SATUS, 0);
			mBundle.putInt("Type", type);
			intent.putExtras(mBundle);
			startActivity(intent);
		} catch (Exception e) {
			Log.i("showTaskInfoActivity", e.getMessage());
		}
	}
	
	/**
	 * 获得当前日期 格式(20150909)
	 */
	private String getCurrentDate(){
		// Formats the current instant in the default time zone as eight digits: four-digit year,
		// then two-digit month and day.
		SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");
		String dateT = sf.format(new Date().getTime());
		return dateT;
	}
	
	/**
	 * 生成UUID
	 */
	private String generateUuid(){
		// A random UUID is 36 characters; removing its four hyphens leaves 32 hex digits.
		String uuid = UUID.randomUUID().toString().replaceAll("-", "");
		return uuid;
	}
	
	/**
	 * Builds the add-screen defaults: the send time is now, the content is empty, the content type
	 * is -1 and the run count is "1". The name is the stored TRUENAME plus "-" plus the notify
	 * string, and the task id and resource id are separate random UUIDs.
	 */
	private AddTaskDataStuct buildAddTaskData(){
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		AddTaskDataStuct mAddTaskDataStuct = new AddTaskDataStuct();
		mAddTaskDataStuct.mTsendTimeString = simpleDateFormat.format(new Date());
		mAddTaskDataStuct.mTContentString = "";
		mAddTaskDataStuct.mTTypeInt = -1;
		mAddTaskDataStuct.mUpTaskTypeString = DateUtil.getString(this, R.string.notify);
		mAddTaskDataStuct.mTUuidString = generateUuid();
		mAddTaskDataStuct.mResIdString = generateUuid();
		mAddTaskDataStuct.mExcueCount = "1";
		SimpleDateFormat mDateFormat = new SimpleDateFormat("HHmmss");
		String hostName = PreferencesUtils.getSharePreStr(this, "TRUENAME");
		mAddTaskDataStuct.mTNameString = hostName + "-" + DateUtil.getString(this, R.string.notify);
		mAddTaskDataStuct.mPubNameString = hostName;
		return mAddTaskDataStuct;
	}
	
	/**
	 * 确定控制任务对话框
	 */
	public void controlTaskDialog(final String control, final String command) {
		// The message text comes from BroadUtil.getTipMsgByCommand for the control code; only the
		// confirm button acts, through ControlConfirmListener, and cancel just closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示")
				.setMessage( BroadUtil.getTipMsgByCommand(control, 0))
				.setPositiveButton("确定", new ControlConfirmListener(this, control, command))
				.setNegativeButton("取消", null).show();
	}
	
	/**
	 * 控制操作 调用接口
	 * @param control
	 * @param command
	 */
	final void controlTask2(final String control, final String command) {
		// Uses item.mId and today's date, so a showcontrol event must already have set item; the
		// reply goes to ControlTaskCallback.
		this.command = control;
		MyApplication myapp = (MyApplication) getApplication();
		myapp.getNetInterFace().controlTask(type, control, command, item.mId,
				getCurrentDate(), new ControlTaskCallback(this));
	}
	
}
