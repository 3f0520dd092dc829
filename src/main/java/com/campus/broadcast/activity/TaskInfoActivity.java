/*
 * Shows one broadcast task's details and lets the user run, pause, resume, cancel, delete or
 * modify it by sending single-letter commands to the server. The task arrives in one of two ways.
 * It either comes in the launching intent's extras, or, when FROM_FLAG equals FROM_HOME, it is
 * fetched asynchronously through BroadUtil, whose callback fills the fields and calls setupViews
 * again. refreshView redraws the screen: it derives startDateTime, fills the text views, chooses
 * the resource layout and calls updateButtons, which sets button labels, visibility, cancelCommand
 * and mode from the numeric status. Clicks go through a confirmation dialog to controlTask, whose
 * result updates status, redraws the buttons and posts an IBroadTaskEvent on EventBus; this
 * activity also receives those events.
 */
package com.campus.broadcast.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.activity.DateUtil;
import com.campus.application.MyApplication;
import com.campus.broadcast.BroadUtil;
import com.campus.broadcast.ChannelHelp;
import com.campus.broadcast.bean.ZoneGroup;
import com.campus.broadcast.bean.ZoneItem;
import com.campus.broadcast.interceptor.IBroadTaskEvent;
import com.campus.conmon.AddTaskInterface;
import com.campus.conmon.AppData;
import com.campus.conmon.CampusApplication;
import com.campus.conmon.Constants;
import com.campus.conmon.GetInterFace;
import com.campus.conmon.GetNetData;
import com.campus.conmon.TaskItem;
import com.campus.conmon.UpdataTaskToServer;
import com.campus.conmon.Utils;
import com.campus.http.okgo.OKGoEvent;
import com.campus.player.AudioPlayer;
import com.campus.progress.CashProgress;
import com.campus.view.ReadMoreTextView;
import com.campus.view.dialog.AlertDialog;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.R;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tools;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class TaskInfoActivity extends BaseActivity implements View.OnClickListener {
	public static final String TASK_ID = "taskid";
	public static final String DATE = "date";
	public static final String FROM_FLAG = "FROM_FLAG";
	/**
	 * Value compared with the FROM_FLAG extra in loadIntentData; a match selects the fetch-by-id
	 * path instead of reading a serialized task.
	 */
	public static final String FROM_HOME = "FROM_HOME";
	/**
	 * Only RESTART_ADD_TASK is ever assigned, in updateButtons when status is nonzero; onClick
	 * reads it for the exec button.
	 */
	private enum TaskState {
		TASK_NULL, RESTART_ADD_TASK, COMMON_TASK
	};

	private TaskState taskState = TaskState.TASK_NULL;
	private Button execButton, cancelButton;
	/**
	 * Command sent by the cancel button; updateButtons sets it to C, H, P or R depending on status
	 * and resource type.
	 */
	private String cancelCommand = "C";
	private TextView modifyView;
	private Button deleteButton;
	/**
	 * Last command sent, kept so the asynchronous result in controlTask can pick the new status
	 * and decide whether to finish.
	 */
	private String command = "";
	private TextView titleView;
	private TextView publisherView;
	private TextView statusView;
	private TextView execCountView;
	/**
	 * 1 on the home path, otherwise the "broad_desc" extra; 0 switches onCreate to the alternate
	 * control bar and skips the offline check for cancel, delete and modify.
	 */
	private int from;
	private String outputId = "";
	/**
	 * Eight-character yyyyMMdd string; refreshView and computeStartDateTime cut it by position, so
	 * a shorter value leaves the date prefix empty.
	 */
	private String date = "";
	/**
	 * When this is "ADD", the control bar is hidden and startDateTime is never computed.
	 */
	private String fromActivity = "";
	private TaskItem taskItem;
	private String taskId;
	private CashProgress progress;
	private AudioPlayer audioPlayer;
	/**
	 * Fourteen digits, date plus HHmmss, compared as a number with Utils.getTimeNow() in
	 * isStartTimeInFuture; stays empty until computeStartDateTime succeeds.
	 */
	private String startDateTime = "";
	// 获取分区列表完成后执行的操作
	private OKGoEvent channelCallback = new OKGoEvent() {
		@Override
		public void onStart(Object tag) {
		}

		@Override
		public void onFailure(Object tag) {
		}

		@Override
		public void onSuccess(Object tag) {
			// 将区域列表中的数据全都变为未选中的 可以进行再次选择
			for (ZoneGroup item : Constants.mTerminalDatas) {
				for (ZoneItem channelItem : item.zoneItemsList) {
					channelItem.is_check = false;
				}
			}
			refreshView();
		}

		@Override
		public void onNetError(Object tag) {

		}
	};
	/**
	 * Execution status code; updateButtons branches on 0, 8 and 20, and refreshView maps it to a
	 * status string.
	 */
	private int status = 0;
	/**
	 * The "Type" extra, default 0; forwarded to the audio player, the link-status lookup,
	 * controlTask and UpdataTaskToServer.
	 */
	private int type = 0;

	/**
	 * Receives the task fetched by id on the home path; it fills the same fields that
	 * loadIntentData reads from extras.
	 */
	private AsyEvent taskInfoCallback = new AsyEvent() {

		@Override
		public void onStart() {

		}

		@Override
		public void onSuccess(Object obj) {
			try {
				taskItem = (TaskItem) obj;
				// Keeps the unformatted start time, which onClick forwards to the modify screen as
				// realStartTime.
				realStartTime = taskItem.mPstarttime;
				taskItem.mPstarttime = formatTime(taskItem.mPstarttime);
				try {
					// An unparseable task type falls back to 5, and "5" is written back so that
					// later Integer.valueOf calls on mTasktype succeed.
					taskType = Integer.valueOf(taskItem.mTasktype);
				} catch (Exception e) {
					taskType = 5;
					taskItem.mTasktype = "5";
				}
				outputId = taskItem.mOutputid;
				// If either parse here throws, the outer catch leaves the remaining fields at
				// their old values, but the views are still revealed and drawn.
				execTimes = Integer.valueOf(taskItem.mExectimes);
				status = Integer.valueOf(taskItem.mExecstatus);
			} catch (Exception e) {
			}
			// Reveals the containers that loadIntentData hid while the fetch was pending.
			findViewById(R.id.sv_info).setVisibility(View.VISIBLE);
			findViewById(R.id.control_task).setVisibility(View.VISIBLE);
			setupViews();

		}

		@Override
		public void onFailure(Object reason) {
			PreferencesUtils.showMsg(TaskInfoActivity.this, "获取详情失败");
		}
	};
	/**
	 * Reduces a start time to HH:mm:ss. A value without a colon has its last six characters split
	 * into pairs: one ending in 083000 becomes 08:30:00. A value with a colon that is longer than
	 * eight characters keeps its last eight. A colon-free value shorter than six characters
	 * throws, which the caller's try catches.
	 */
	private String formatTime(String timeStr) {
		if (!timeStr.contains(":") ){
			String realTime = timeStr.substring(timeStr.length() - 6,timeStr.length());
			timeStr = realTime.substring(0,2)+":"+realTime.substring(2,4)+":"+realTime.substring(4,6);
		} else {
			if (timeStr.length() > 8){
				timeStr = timeStr.substring(timeStr.length()-8,timeStr.length());
			} 
		}
		return timeStr;
	}

	/**
	 * Must run before setupViews, because the views read taskItem, status, from and type.
	 */
	private void loadIntentData() {
		try {
			if (FROM_HOME.equals(getIntent().getStringExtra(FROM_FLAG))) {
				taskId = getIntent().getStringExtra(TASK_ID);
				date = getIntent().getStringExtra(DATE);
				from = 1;
				// Asynchronous; the result lands in taskInfoCallback, so taskItem is still null
				// when onCreate calls setupViews on this path.
				new BroadUtil(TaskInfoActivity.this, taskInfoCallback).getTaskInfo(taskId);
				// Hidden until taskInfoCallback makes them visible again, so that a half-filled
				// screen is not shown.
				findViewById(R.id.sv_info).setVisibility(View.INVISIBLE);
				findViewById(R.id.control_task).setVisibility(View.INVISIBLE);
			} else {
				Bundle b = getIntent().getExtras();
				if (null != b) {
					// A task passed in the "task" extra as a Serializable; date, id and status
					// come from separate extras.
					taskItem = (TaskItem) b.getSerializable("task");
					realStartTime = b.getString("realStartTime");
					date = b.getString(AppData.TASK_DATA);
					taskId = b.getString("TTT_ID");
					from = b.getInt("broad_desc");
					try {
						taskType = Integer.valueOf(taskItem.mTasktype);
					} catch (Exception e) {
						taskType = 5;
						taskItem.mTasktype = "5";
					}
					outputId = taskItem.mOutputid;
					// If this parse throws, fromActivity, status and type keep their defaults,
					// because the exception skips to the outer catch.
					execTimes = Integer.valueOf(taskItem.mExectimes);
					fromActivity = b.getString(AppData.TASK_ACTIVITY_FROM);
					status = b.getInt(AppData.TASK_SATUS);
					type = b.getInt("Type", 0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 给按钮绑定点击事件
	 */

	private void bindClick(int btn) {
		// Registers this activity as the listener; all clicks are dispatched by view id in
		// onClick.
		findViewById(btn).setOnClickListener(this);
	}
	private String realStartTime = "";
	private int taskType;
	private int execTimes;
	/**
	 * Passed to BroadUtil.getTipMsgByCommand to pick the confirmation text; updateButtons sets it
	 * to 1 for nonzero status, except in the resumable status-8 case.
	 */
	private int mode = 0;
	/**
	 * 通过命令和状态改变按钮状态是重新开始播报还是取消播报或是删除任务
	 * 同时设置任务未开始时候的状态显示
	 */

	private void updateButtons(int status, String publisherId, int restype) {
		try {
			// Makes all three buttons visible first, so that each branch below only has to hide
			// what it does not want.
			execButton.setVisibility(View.VISIBLE);
			cancelButton.setVisibility(View.VISIBLE);
			deleteButton.setVisibility(View.VISIBLE);
			// A TASK_DESC extra of 0 selects this layout, which has no time, publisher or status
			// rows; a missing extra counts as 1 here.
			if (getIntent().getIntExtra(BroadcastTaskActivity.TASK_DESC, 1) == 0) {
				findViewById(R.id.rl_time).setVisibility(View.GONE);
				// For resource types other than 0 and 2, the cancel button toggles: status 0 sends
				// H and status 8 sends P. Any other status keeps the previous label and command.
				if (restype != 0 && restype != 2) {
					if (status == 0) {
						cancelButton.setText("暂停播报");
						cancelCommand = "H";
					}
					if (status == 8) {
						cancelButton.setText("恢复播报");
						cancelCommand = "P";
					}
				} else {
					cancelButton.setText("取消播报");
					cancelCommand = "C";
				}
				findViewById(R.id.rl_add_name).setVisibility(View.GONE);
				findViewById(R.id.rl_status).setVisibility(View.GONE);
			} else {
				findViewById(R.id.rl_time).setVisibility(View.VISIBLE);
				String username = PreferencesUtils.getSharePreStr(TaskInfoActivity.this, "USERNAME");
				// For any nonzero status, the exec button restarts the task, labelled by whether
				// startDateTime is still ahead of the current time.
				if (status != 0) {
					if (isStartTimeInFuture()) {
						execButton.setText("立即播报");
					} else {
						execButton.setText("重新播报");
					}
					mode = 1;
					taskState = TaskState.RESTART_ADD_TASK;
					// Status 20 leaves only the cancel button, sending C; other nonzero statuses
					// show only the exec button.
					if (status == 20) {
						execButton.setText("暂停播报");
						execButton.setVisibility(View.GONE);
						cancelButton.setText("取消播报");
						cancelButton.setVisibility(View.VISIBLE);
						cancelCommand = "C";
					} else {
						cancelButton.setVisibility(View.GONE);
						execButton.setVisibility(View.VISIBLE);
					}
					deleteButton.setVisibility(View.GONE);
					// A status-8 task whose start is still in the future gets both buttons: cancel
					// sends R, and mode 0 selects the non-restart dialog text.
					if (status == 8) {
						if (isStartTimeInFuture()) {
							cancelButton.setText("恢复播报");
							cancelButton.setVisibility(View.VISIBLE);
							execButton.setText("立即播报");
							execButton.setVisibility(View.VISIBLE);
							cancelCommand = "R";
							mode = 0;
						}
					}
				} else {
					execButton.setText("立即播报");
					cancelButton.setText("取消播报");
					deleteButton.setText("删除任务");
					mode = 0;
					// Delete stays visible only for the publisher whose id equals the saved
					// USERNAME, and only when the execution type is not 3; if mExectype does not
					// parse, the catch skips the cancelCommand reset below.
					if(!publisherId.equals(username) || Integer.valueOf(taskItem.mExectype) == 3) {
						deleteButton.setVisibility(View.GONE);
					}
					
					cancelCommand = "C";
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Types 1 to 4 map to distinct labels; 5 and any unknown value share one label.
	 */
	private void setTaskTypeText(int task_type) {
		try {
			TextView typeView = (TextView) findViewById(R.id.task_type_text);
			switch (task_type) {
			case 1:
				typeView.setText(DateUtil.getString(TaskInfoActivity.this, R.string.tzgg));
				break;
			case 2:
				typeView.setText(DateUtil.getString(TaskInfoActivity.this, R.string.aqjy));
				break;
			case 3:
				typeView.setText(DateUtil.getString(TaskInfoActivity.this, R.string.xywh));
				break;
			case 4:
				typeView.setText(DateUtil.getString(TaskInfoActivity.this, R.string.zxls));
				break;
			case 5:
				typeView.setText(DateUtil.getString(TaskInfoActivity.this, R.string.qtgg));
				break;
			default:
				typeView.setText(DateUtil.getString(TaskInfoActivity.this, R.string.qtgg));
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the header text and makes the back area close the screen through onClick.
	 */
	private void showContent(String title) {
		findViewById(R.id.left_back_layout).setOnClickListener(this);
		TextView tv = ((TextView) findViewById(R.id.content_info));
		tv.setText(title);
	}

	/**
	 * Both strings are parsed as long and compared numerically, which is only meaningful if
	 * Utils.getTimeNow uses the same 14-digit layout. An empty or non-numeric startDateTime
	 * throws, and the result is false.
	 */
	private boolean isStartTimeInFuture() {
		try {
			String timeNow = Utils.getTimeNow();
			long startTime = Long.valueOf(startDateTime);
			long currentTime = Long.valueOf(timeNow);
			if (startTime > currentTime) {
				return true;
			}
			return false;
		} catch (Exception e) {

		}
		return false;

	}

	/**
	 * 根据分区id返回分区名称
	 */
	private String getAreaName(String id) {
		return new ChannelHelp(this).getAreaNameById(id);
	}

	/**
	 * Shows the raw mExectimes string followed by the count suffix, not the parsed execTimes.
	 */
	private void showExecTimes() {
		execCountView.setText(taskItem.mExectimes+"次");
	}

	/**
	 * Runs from onCreate and again from taskInfoCallback; each run creates a new AudioPlayer.
	 */
	private void setupViews() {
		try {
			audioPlayer = new AudioPlayer(this, (findViewById(R.id.audio_dong_bg)), 1);
			audioPlayer.setResFrom(type);
			Button stop_pre_button = (Button) findViewById(R.id.stop_pre_now);
			stop_pre_button.setBackgroundDrawable(null);
			stop_pre_button.setOnClickListener(this);
			// The modify button is shown only when TASK_DESC is 1, the execution type is not 3,
			// the status is 0 and the publisher name matches the saved USERNAME. updateButtons
			// compares the publisher id instead.
			if (getIntent().getIntExtra(BroadcastTaskActivity.TASK_DESC, 1) == 1
				&& Integer.valueOf(taskItem.mExectype) != 3
				&& 0 == status
				&& taskItem.mPublicername.equals(PreferencesUtils.getSharePreStr(TaskInfoActivity.this, "USERNAME"))) {
				stop_pre_button.setText("修改");
				stop_pre_button.setVisibility(View.VISIBLE);
			} else {
				stop_pre_button.setVisibility(View.GONE);
			}
			findViewById(R.id.chanel_now).setOnClickListener(this);
			findViewById(R.id.exe_now).setOnClickListener(this);
			findViewById(R.id.delete_now).setOnClickListener(this);
			refreshView();
			bindClick(R.id.tast_content_info);
			bindClick(R.id.task_area);
			bindClick(R.id.task_start_time);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Expects at least twelve characters, yyyyMMddHHmm: the first eight become date and the next
	 * four become HH:mm with seconds fixed at 00, so a value with 0830 at positions 8 to 11 gives
	 * 08:30:00.
	 */
	private void parseStartTime(String timeString){
		date = timeString.substring(0,4)+timeString.substring(4,6)+timeString.substring(6,8);
		taskItem.mPstarttime = timeString.substring(8,10)+":"+timeString.substring(10,12)+":00";
	}

	/**
	 * Skipped for ADD. An empty or "all" output id shows the all-zones label; any other id is
	 * resolved through ChannelHelp.
	 */
	private void showArea() {
		try {
			ReadMoreTextView assginArea = (ReadMoreTextView) findViewById(R.id.task_area);
			if (!"ADD".equals(fromActivity)) {
				if (null != taskItem.mOutputid && taskItem.mOutputid.length() > 0 && !"all".equals(taskItem.mOutputid)) {
					assginArea.setText(getAreaName(taskItem.mOutputid));
					assginArea.refresh();
				} else {
					assginArea.setText("全部分区");
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * True only for the eight-character colon form (08:30:00) or the six-digit form (083000); a
	 * value like 08:30 is rejected.
	 */
	private boolean isValidStartTime(){
		boolean isVaild = false;
		String startTime = taskItem.mPstarttime;
		if (startTime.length()>5){
		if (startTime.contains(":") && startTime.length()==8 || !startTime.contains(":") && startTime.length()==6){	
		isVaild = true;
			}
		}
		return isVaild;
	}
	/**
	 * Called after the task data or the zone list changes; the outer catch stops the redraw at the
	 * first failing step.
	 */
	private void refreshView() {
		try {
			if ("ADD".equals(fromActivity)) {
				findViewById(R.id.control_task).setVisibility(View.GONE);
			} else {
				// Must run before the buttons are updated, because updateButtons relies on
				// isStartTimeInFuture, which reads startDateTime.
				computeStartDateTime();
			}
			titleView.setText(taskItem.mTaskname);
			TextView startView = (TextView) findViewById(R.id.task_start_time);
			String startDateStr = "";
			try {
				// The date prefix is added only for a well-formed start time; if date is shorter
				// than eight characters, the substring throws and the prefix stays empty.
				if (isValidStartTime()){
					startDateStr = date.substring(0, 4) + "-" + date.substring(4, 6)
							+ "-" + date.substring(6, 8) + " ";
				}
			} catch (Exception e) {
			}
			// For tasks being added, a start time of five characters or fewer becomes the run-now
			// label, and a start time of fourteen or more is split by parseStartTime.
			if ("ADD".equals(fromActivity)) {
				if (taskItem.mPstarttime.length() <= 5) {
					taskItem.mPstarttime = DateUtil.getString(TaskInfoActivity.this, R.string.exe_now);
				}else if(taskItem.mPstarttime.length()>=14) {
					parseStartTime(taskItem.mPstarttime);
				}
				startView.setText(startDateStr + taskItem.mPstarttime + "   (" + taskItem.mTimelong + DateUtil.getString(TaskInfoActivity.this, R.string.second)
						+ ")");
			}
			publisherView.setText(taskItem.mPublicername);
			startView.setText(startDateStr + taskItem.mPstarttime);
			((TextView) findViewById(R.id.tv_length)).setText((taskItem.mTimelong + DateUtil.getString(TaskInfoActivity.this, R.string.second)));
			String statusString = "";
			// A server error message takes precedence over the status-code mapping; any unlisted
			// code falls back to error_n.
			if (!TextUtils.isEmpty(taskItem.mExeErrorMsgString)) {
				statusString = taskItem.mExeErrorMsgString;
			} else if (status == 0) {
				statusString += DateUtil.getString(TaskInfoActivity.this, R.string.error_0);
			} else if (status == 1) {
				statusString += DateUtil.getString(TaskInfoActivity.this, R.string.error_1);
			} else if (status == 2) {
				statusString += DateUtil.getString(TaskInfoActivity.this, R.string.error_2);
			} else if (status == 7) {
				statusString += DateUtil.getString(TaskInfoActivity.this, R.string.error_7);
			} else if (status == 8) {
				statusString += DateUtil.getString(TaskInfoActivity.this, R.string.error_8);
			} else if (status == 9) {
				statusString += DateUtil.getString(TaskInfoActivity.this, R.string.error_9);
			} else if (status == 10) {
				statusString += DateUtil.getString(TaskInfoActivity.this, R.string.error_10);
			} else if (status == 20) {
				statusString += DateUtil.getString(TaskInfoActivity.this, R.string.error_20);
			} else if (status == 21) {
				statusString += DateUtil.getString(TaskInfoActivity.this, R.string.error_21);
			} else if (status == 22) {
				statusString += DateUtil.getString(TaskInfoActivity.this, R.string.error_22);
			} else if (status == 400) {
				statusString += DateUtil.getString(TaskInfoActivity.this, R.string.error_400);
			} else if (status == 401) {
				statusString += DateUtil.getString(TaskInfoActivity.this, R.string.error_401);
			} else if (status == 402) {
				statusString += DateUtil.getString(TaskInfoActivity.this, R.string.error_402);
			} else if (status == 403) {
				statusString += DateUtil.getString(TaskInfoActivity.this, R.string.error_403);
			} else if (status == 404) {
				statusString += DateUtil.getString(TaskInfoActivity.this, R.string.error_404);
			} else {
				statusString += DateUtil.getString(TaskInfoActivity.this, R.string.error_n);
			}
			statusView.setText(statusString);
			statusView.setTextColor(getResources().getColor(R.color.color_title));
			
			// On the TASK_DESC 0 layout, a non-null error message replaces the status text even
			// when it is empty.
			if (getIntent().getIntExtra(BroadcastTaskActivity.TASK_DESC, 1) == 0
				&& null != taskItem.mExeErrorMsgString) {
				statusView.setText(taskItem.mExeErrorMsgString);
			}
			
			showArea();
			EditText content = (EditText) findViewById(R.id.tast_content_info);
			content.setText(taskItem.mTaskcontent);
			try {
				setTaskTypeText(Integer.valueOf(taskItem.mTasktype));
			} catch (Exception e) {
				setTaskTypeText(5);
			}
			// The resource type is parsed again here; if it does not parse, updateButtons is given
			// 0.
			showRestypeLayout();
			try {
				updateButtons(status, taskItem.mPublicerid, Integer.valueOf(taskItem.mRestype));
			} catch (Exception e) {
				updateButtons(status, taskItem.mPublicerid, 0);
			}
			showExecTimes(); // 显示任务播报的次数
			showVolume(); // 显示任务播报音量
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * -1 shows the default-device-volume label; any other value is shown as the number itself.
	 */
	private void showVolume() {
		TextView volumeView = (TextView) findViewById(R.id.tv_volume);
		if (taskItem.volume == -1) {
			volumeView.setText("默认设备音量");
		} else {
			volumeView.setText(taskItem.volume + "");
		}
	}
	/**
	 * Parses mPstarttime as HH:mm:ss and appends it to date, so 08:30:00 becomes date followed by
	 * 083000. If the parse fails, startDateTime keeps its previous value.
	 */
	private void computeStartDateTime(){
		SimpleDateFormat ft = new SimpleDateFormat("HH:mm:ss");
		try {
			Date pstarttime = ft.parse(taskItem.mPstarttime);
			startDateTime = date + String.format("%02d", pstarttime.getHours())
					+ String.format("%02d", pstarttime.getMinutes())
					+ String.format("%02d", pstarttime.getSeconds());
		} catch (Exception e) {
		}
	}

	/**
	 * 根据资源类型显示文字、音频或调频布局
	 */
	private void showRestypeLayout() {
		// Resource type 0 shows text, 2 shows the FM frequency with an MHZ suffix, and anything
		// else shows the audio block; if the type does not parse, the layouts are left unchanged.
		try {
			RelativeLayout audioBgLayout = (RelativeLayout) findViewById(R.id.audio_bg);
			EditText contentView = (EditText) findViewById(R.id.tast_content_info);
			RelativeLayout fmLayout = (RelativeLayout) findViewById(R.id.rl_fm_container);
			audioBgLayout.setOnClickListener(this);
			if (Integer.valueOf(taskItem.mRestype) == 0) {
				findViewById(R.id.b_c).setVisibility(View.VISIBLE);
				audioBgLayout.setVisibility(View.GONE);
				fmLayout.setVisibility(View.GONE);
				contentView.setVisibility(View.VISIBLE);
			} else if (Integer.valueOf(taskItem.mRestype) == 2) {
				audioBgLayout.setVisibility(View.GONE);
				contentView.setVisibility(View.GONE);
				findViewById(R.id.b_c).setVisibility(View.GONE);
				fmLayout.setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.task_fm_turn)).setText(taskItem.mTaskcontent + "MHZ");
			} else {
				findViewById(R.id.b_c).setVisibility(View.VISIBLE);
				audioBgLayout.setVisibility(View.VISIBLE);
				contentView.setVisibility(View.GONE);
				fmLayout.setVisibility(View.GONE);
				((TextView) findViewById(R.id.time_len_audio)).setText(taskItem.mTimelong + " " + DateUtil.getString(TaskInfoActivity.this, R.string.second));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * An empty resource id, or the literal string "null", shows a dialog instead of starting
	 * playback.
	 */
	private void playResource() {
		String localAudioPath = taskItem.mResid;
		if (!"null".equals(localAudioPath) && localAudioPath.length() > 0) {
			audioPlayer.setURLTYPE(AudioPlayer.URL_TYPE.RES);
			audioPlayer.startPlaytFile(localAudioPath, AudioPlayer.URL_TYPE.RES);
		} else {
			new AlertDialog(this)
				.builder()
				.setTitle("提示")
				.setMsg(DateUtil.getString(this, R.string.res_no))
				.setPositiveButton("确定", null).show();
		}
	}

	/**
	 * 通过按钮状态判断是否需要改变中断状态
	 */

	private void markRestartStatus() {
		// Runs after a successful command: if the exec button still reads the restart label,
		// status is forced to 20, so the redraw that follows leaves only the cancel button.
		try {
			if (execButton.getVisibility() == View.VISIBLE && "重新播报".equals(execButton.getText().toString())) {
				status = 20;
			}
		} catch (Exception e) {

		}
	}
	
	/**
	 * 将修改后的任务重新提交到服务器
	 */
	
	private void sendTaskUpdate(){
		// Result 0 posts an update event, which this activity also receives; onEventMainThread
		// then redraws if the ids match.
		UpdataTaskToServer taskToServer = new UpdataTaskToServer(this,new AddTaskInterface() {
			@Override
			public void sendRelut(int result) {
				if (result == 0) {
					Toast.makeText(TaskInfoActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
					EventBus.getDefault().post(new IBroadTaskEvent(taskItem, IBroadTaskEvent.Status.update));
				}
			}
		});
		taskToServer.setInfoType(1);
		taskToServer.setType(type);
		// Each submission gets a freshly generated id and carries the task's current fields,
		// including the start time set by the event handler.
		taskToServer.sendTaskToServer(
				generateUuid(),	taskItem.mTaskname,
				taskItem.mTaskcontent,
				taskItem.mOutputid,
				taskItem.mTasktype,
				Integer.valueOf(taskItem.mTimelong),
				taskItem.mPstarttime, 
				Integer.valueOf(taskItem.mRestype),
				taskItem.mResid,
				taskItem.mExectimes,
				taskItem.volume, false, true);
	}
	/**
	 * Random UUID with the hyphens removed, giving 32 hex characters.
	 */
	private String generateUuid(){
		return UUID.randomUUID().toString().replaceAll("-","");
	}
	
	/**
	 * The type parameter shadows the field: the first argument passed on is the activity's type
	 * field, and the parameter is sent as the control type.
	 */
	public void controlTask(final String commandString, final String type,final String  taskId) {
		command = commandString;
		((MyApplication) getApplication()).getNetInterFace().controlTask(this.type, 
				commandString, 
				type, taskId, date,
				new GetInterFace.HttpInterface() {

					@Override
					public void onStart() {
						// The progress dialog is created here and cleared on the first result, so
						// a later result, or one that arrives without onStart, returns early.
						progress = new CashProgress(TaskInfoActivity.this);
						progress.showProgress(DateUtil.getString(TaskInfoActivity.this, R.string.commit_now));
					}

					@Override
					public void onResult(GetNetData.GETDATA_STATE state, String result, String code) {
						try {
						if (null != progress) {
							progress.chanelProgress();
							progress = null;
						}else{
							return ;
						}
						if (state == GetNetData.GETDATA_STATE.OK) {
							Toast.makeText(TaskInfoActivity.this, DateUtil.getString(TaskInfoActivity.this, R.string.load_over_now),
									Toast.LENGTH_SHORT).show();
							// C and H move status to 8, R and P to 0, and S to 0 only when
							// TASK_DESC is missing or 0 (the default is 0 here).
							if ("C".equals(command) || "H".equals(command)) {
								status = 8;
							}
							if ("R".equals(command) || "P".equals(command)) {
								status = 0;
							}
							if (getIntent().getIntExtra(BroadcastTaskActivity.TASK_DESC, 0) == 0
								&& "S".equals(command)) {
								status = 0;
							}
							markRestartStatus();
							try {
								updateButtons(status, taskItem.mPublicerid,Integer.valueOf(taskItem.mRestype));
							} catch (Exception e) {
								updateButtons(status, taskItem.mPublicerid, 0);
							}
							EventBus.getDefault().post(new IBroadTaskEvent(taskItem, IBroadTaskEvent.Status.update));
							// C and D close the screen after the update event has been posted.
							if ("C".equals(command)
								|| "D".equals(command)) {
								finish();
							}
						} else if("2".equals(code)) {
							new AlertDialog(TaskInfoActivity.this)
								.builder()
								.setTitle("提示")
								.setMsg(result + DateUtil.getString(TaskInfoActivity.this, R.string.click_force))
								.setPositiveButton("确定", new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									controlTask("S","FORCE",TaskInfoActivity.this.taskId);
								}
							}).setNegativeButton("取消", null).show();
						} else {
							Toast.makeText(TaskInfoActivity.this, result, Toast.LENGTH_SHORT).show();
						}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 交互弹窗，确认执行取消播报、或是将任务删除等操作
	 */

	public void controlTaskDialog(final String commandString, final String  type,final String taskId) {
		// Every control action passes through this confirmation dialog; the message depends on the
		// command and the current mode.
		new AlertDialog(this).builder().setTitle("提示")
			.setMsg(BroadUtil.getTipMsgByCommand(commandString, mode))
			.setPositiveButton("确定", new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				controlTask(commandString, type, taskId);
			}
		}).setNegativeButton("取消", null).show();

	}

	/* (非 Javadoc) onClick.
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View) 
	 */

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.left_back_layout:
		case R.id.back_btn:
		case R.id.content_info:
			audioPlayer.stop();
			finish();
			break;
		case R.id.exe_now:
		case R.id.btn_exe_now:
			
			// A DEVICE_STATUS of "2" blocks the exec button whatever the value of from, while
			// cancel, delete and the title-bar modify action are blocked only when from is not 0.
			if ("2".equals(CampusApplication.DEVICE_STATUS)) {
				Tools.showDeviceOfflineDialog(this);
			} else {
				// Status 20 makes the exec button send H; in every other case it sends S.
				if (status == 20) {
					controlTaskDialog("H","taskControl",taskId);
				} else {
					if(taskState == TaskState.RESTART_ADD_TASK){
						controlTaskDialog("S","taskControl",taskId);
					} else {
						controlTaskDialog("S","taskControl",taskId);
					}
				}
			}
			break;
		case R.id.chanel_now:
			if ("2".equals(CampusApplication.DEVICE_STATUS) && from != 0) {
				Tools.showDeviceOfflineDialog(this);
			} else {
				controlTaskDialog(cancelCommand,"taskControl",taskId);
			}
			break;
		case R.id.delete_now:
		case R.id.btn_delete_now:
			
			if ("2".equals(CampusApplication.DEVICE_STATUS) && from != 0) {
				Tools.showDeviceOfflineDialog(this);
			} else {
				controlTaskDialog("D","taskControl",taskId);
			}
			break;
		case R.id.btn_chanel_now:
			// Opens the execution-time screen without any task extras.
			Intent intent4 = new Intent(this, SetTaskExeTimeActivity.class);
			startActivity(intent4);
			break;
		case R.id.audio_bg:
			playResource();
			break;
		case R.id.stop_pre_now:
			if (audioPlayer != null) {
				audioPlayer.stop();
			}
			if ("2".equals(CampusApplication.DEVICE_STATUS)) {
				Tools.showDeviceOfflineDialog(this);
			} else {
				// Unlike the title-bar modify action below, this also passes realStartTime.
				Intent intent = new Intent(this, BroadModifyActivity.class);
				intent.putExtra("task", taskItem);
				intent.putExtra("from", from);
				intent.putExtra("Type", type);
				intent.putExtra("mDataString", date);
				intent.putExtra("realStartTime", realStartTime);
				startActivity(intent);
			}
			break;
		case R.id.tv_broadcast_modify:
			if (audioPlayer != null) {
				audioPlayer.stop();
			}
			if ("2".equals(CampusApplication.DEVICE_STATUS) && from != 0) {
				Tools.showDeviceOfflineDialog(this);
			} else {
				Intent intent2 = new Intent(this, BroadModifyActivity.class);
				intent2.putExtra("task", taskItem);
				intent2.putExtra("from", from);
				intent2.putExtra("mDataString", date);
				intent2.putExtra("Type", type);
				startActivity(intent2);
			}

			break;
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		try {
			setContentView(R.layout.activity_taskinfo);
			execButton = (Button) findViewById(R.id.exe_now);
			cancelButton = (Button) findViewById(R.id.chanel_now);
			deleteButton = (Button) findViewById(R.id.delete_now);
			titleView = (TextView) findViewById(R.id.tv_task_title);
			publisherView = (TextView) findViewById(R.id.tv_add_name);
			statusView = (TextView) findViewById(R.id.tv_status);
			execCountView = (TextView) findViewById(R.id.task_bobao_nums);
			modifyView = (TextView) findViewById(R.id.tv_broadcast_modify);
			modifyView.setOnClickListener(this);
			// Fills taskItem, status, from and type, which the zone setup, layout choice and
			// setupViews below depend on.
			loadIntentData();
			// With no zone data loaded, the zone list is fetched using the link status for this
			// type, and channelCallback redraws once it arrives. Otherwise the local data is
			// rebuilt and the selections are cleared right away.
			if (Constants.mListHanHuaDatas.size() <= 0) {
				new ChannelHelp(this).setLinkStatus(new BroadUtil(this).getLinkStatus(type)).getOutputId(channelCallback);
			} else {
				new ChannelHelp(this).dealData();
				for (ZoneGroup group : Constants.mTerminalDatas) {
					for (ZoneItem item : group.zoneItemsList) {
						item.is_check = false;
					}
				}
			}
			
			showContent(DateUtil.getString(this, R.string.task_info));
			// from 0 swaps the middle control area for the alternate button bar and the title-bar
			// modify action.
			if (from == 0) {
				modifyView.setVisibility(View.VISIBLE);
				findViewById(R.id.middle_layout).setVisibility(View.GONE);
				findViewById(R.id.ll_control_commontask).setVisibility(View.VISIBLE);
				findViewById(R.id.btn_exe_now).setOnClickListener(this);
				findViewById(R.id.btn_chanel_now).setOnClickListener(this);
				findViewById(R.id.btn_delete_now).setOnClickListener(this);
			}
			setupViews();
			// Registered last, so any exception thrown earlier skips the registration.
			EventBus.getDefault().register(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/* (非 Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Stops playback when the screen leaves the foreground.
		if (null != audioPlayer) {
			audioPlayer.stop();
		}
	}

	/* (非 Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		try {
			if (null != audioPlayer) {
				audioPlayer.stop();
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Delivered on the main thread by EventBus. A tasksetexetime event stores the new start time
	 * and resubmits the whole task. An update event replaces taskItem and redraws only when the
	 * ids match, including the events this activity posts itself.
	 */
	public void onEventMainThread(IBroadTaskEvent broadTaskEvent){
		if (broadTaskEvent.getStatus() == IBroadTaskEvent.Status.tasksetexetime){
			taskItem.mPstarttime = broadTaskEvent.getDate();
			sendTaskUpdate();
		} else if(broadTaskEvent.getStatus() == IBroadTaskEvent.Status.update){
			try {
				TaskItem item = broadTaskEvent.getItem();
				if (taskItem.mId.equals(item.mId)) {
					taskItem = item;
					refreshView();
				}
			} catch (Exception e) {
			}
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Stops playback on back and then lets the default handling finish the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				audioPlayer.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
