/*
 * Shows the broadcast tasks of one day in an expandable list, grouped by time period, and lets the
 * user add, control or batch-handle them. onCreate sets up the views and asks for the server time
 * through timeCallback. That callback sets serverTime and connectType (0 normal, 1 direct), then
 * getUiData derives currentDate and getTaskList loads the day through taskCallback, which fills
 * taskList and calls refreshList. EventBus events pick a task into node and open the control
 * popup; confirmControl then sendControl send a command and reload the day. currentDate,
 * connectType, node, pendingCommand and reportMode are shared by these steps, so node must be set
 * before any control button is handled.
 */
package com.campus.broadcast.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.activity.DateUtil;
import com.campus.broadcast.BroadUtil;
import com.campus.broadcast.Constant;
import com.campus.broadcast.adapter.BroadTaskAdapter;
import com.campus.guangbo.model.TaskEntity;
import com.campus.broadcast.interceptor.IBroadBack2HomeEvent;
import com.campus.broadcast.interceptor.IBroadTaskEvent;
import com.campus.broadcast.interceptor.IBroadTaskEvent.Status;
import com.campus.broadcast.view.MoveImageView;
import com.campus.conmon.AddTaskDataStuct;
import com.campus.conmon.AppData;
import com.campus.conmon.CampusApplication;
import com.campus.conmon.GetInterFace;
import com.campus.conmon.GetInterFace.HttpInterface;
import com.campus.conmon.GetNetData;
import com.campus.conmon.TaskData;
import com.campus.conmon.TaskItem;
import com.campus.conmon.Utils;
import com.campus.empty.CommonEmptyHelper;
import com.campus.http.NetworkControl;
import com.campus.view.CustomDatePicker;
import com.campus.view.CustomDatePicker.ResultHandler;
import com.campus.view.dialog.AlertDialog;
import com.campus.wheel.widget.PullToRefreshView;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.R;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.view.Loading;
import com.mx.garrano.view.RTPullListView;
import com.mx.garrano.view.RTPullListView.RefreshListener;

import de.greenrobot.event.EventBus;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 广播主界面
 */
public class BroadcastTaskActivity extends BaseActivity implements
		OnClickListener, PullToRefreshView.OnHeaderRefreshListener
{
	/*
	 * BroadTaskAdapter 的对象
	 */
	private BroadTaskAdapter taskAdapter;
	/*
	 * 列表的具体实现
	 */
	private ExpandableListView expandList;
	/*
	 * 加载框
	 */
	private Loading loading;
	/*
	 * 界面所需要的根数据
	 */
	private TaskEntity taskEntity;
	/*
	 * 总得任务列表
	 */
	private ArrayList<TaskData> taskList = new ArrayList<TaskData>();
	/*
	 * 过滤掉时间过了的任务列表
	 */
	private ArrayList<TaskData> filteredList = new ArrayList<TaskData>();
	/*
	 * 操控
	 * H 暂停        C 停止
	 * S 马上执行    R 恢复
	 * D 删除        P 续播  
	 */
	private String pendingCommand = "";
	/*
	 * 顶部布局
	 */
	private RelativeLayout topLayout;
	/*
	 * 时间选择器
	 */
	private CustomDatePicker datePicker;
	/*
	 * 时间日期
	 */
	private String currentDate = "";
	/*
	 * 服务器的时间
	 */
	private long serverTime = 0;
	/*
	 * 选择的日期与当前日期的比较结果
	 * 大于0表示选择了之后的日期
	 */
	private int timeDiff = 0;
	/*
	 * 接口
	 */
	private GetInterFace interFace;
	/*
	 * 选中的任务
	 */
	private TaskItem node;
	/*
	 * 传递给任务页面的标记键
	 */
	public static String TASK_DESC = "broad_desc";
	/*
	 * 当前模式的名称
	 */
	private String lessonName;
	/*
	 * 当前模式的id
	 */
	private String lessonModeId;
	/*
	 * 天气模式
	 * 当前模式的名称
	 */
	private String weatherModeName;
	/*
	 * 天气模式
	 * 当前模式的id
	 */
	private String weatherModeId;
	/*
	 * 空页面
	 */
	private CommonEmptyHelper emptyHelper;
	/*
	 * 上下拉刷新
	 */
	private RTPullListView refreshView;
	/*
	 * 是否正在拉取数据
	 */
	private boolean isLoading = false;
	/*
	 * 请求的日期
	 */
	private String queryDate;
	/*
	 * 连接的类型
	 * 0：正常模式       1：直连模式
	 */
	private int connectType;
	/*
	 * 天气模式显示的文字
	 */
	private TextView moduleView;
	/*
	 * 任务操作弹窗
	 */
	private PopupWindow bottomPopup;
	private boolean enabled = true;
	/**
	 * Edges of the add button computed on each ACTION_MOVE by dragListener and clamped to
	 * screenWidth and screenHeight before the button is laid out there.
	 */
	private int dragLeft;
	private int dragTop;
	private int dragRight;
	private int dragBottom;
	/*
	 * 可拖动区域的宽高
	 */
	private int screenWidth = 0;
	/**
	 * Set in initViews to the display height minus 90dp, so the add button cannot be dragged into
	 * the bottom 90dp of the screen.
	 */
	private int screenHeight = 0;
	/* 
	 * 更多按钮
	 */
	private ImageView moreButton;
	/*
	 * 添加按钮
	 */
	private MoveImageView addButton;
	/*
	 * 批量操作
	 */
	private PopupWindow batchPopup;
	private boolean isSynced = true;
	/**
	 * Used only in the date-change branch of onClick to parse currentDate plus " 00:00:00"; a
	 * local dateFormat with another pattern shadows it later in that same block.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/*
	 * 获取服务器时间的接口处理
	 */
	private AsyEvent timeCallback = new AsyEvent()
	{

		@Override
		public void onStart()
		{

		}

		// When the time request fails, direct-connect mode takes the time from BroadUtil and
		// switches connectType to 1; otherwise serverTime stays 0 and getUiData falls back to the
		// device clock. Either way the list is loaded.
		@Override
		public void onFailure(Object o)
		{
			if (Constant.isDirectConnect(BroadcastTaskActivity.this))
			{
				BroadUtil broadUtil = new BroadUtil(BroadcastTaskActivity.this);
				serverTime = broadUtil.getCurrentLong();
				connectType = 1;
			}
			getUiData();
		}

		// connectType is reset to 0 first, so a successful time call always leads to the normal
		// loading path.
		@Override
		public void onSuccess(Object o)
		{
			try
			{
				connectType = 0;
				String string = ((String) o);
				JSONObject jsonObject = new JSONObject(string);
				String dateMore = PreferencesUtils.isNull(jsonObject,
						"systime");
				long serverold = Long.valueOf(dateMore);
				serverTime = serverold;
			} catch (Exception e)
			{
				// A body that is not JSON or a systime that is not numeric lands here; connectType
				// stays 0 even in direct mode, unlike in onFailure.
				if (Constant
						.isDirectConnect(BroadcastTaskActivity.this))
				{
					BroadUtil broadUtil = new BroadUtil(
							BroadcastTaskActivity.this);
					serverTime = broadUtil.getCurrentLong();
				}
			} finally
			{
				// getUiData runs whether parsing worked or not, so the task list is always
				// requested once the time call answers.
				getUiData();
			}
		}
	};

	/*
	 * 任务列表的接口处理
	 */
	private AsyEvent taskCallback = new AsyEvent()
	{

		// Clears the shown list before the request so tasks of the previously shown day are not
		// displayed while loading; isLoading marks a request in flight.
		@Override
		public void onStart()
		{
			loading.showTitle("获取任务中...");
			taskList.clear();
			taskAdapter.notifyDataSetChanged();
			isLoading = true;
		}

		@Override
		public void onFailure(Object o)
		{
			loading.close(null);
			refreshView.finishRefresh();
			isLoading = false;
			/*
			 * 当有网请求失败时，用无网方式获取
			 */
			if (connectType == 0
					&& Constant.isDirectConnect(BroadcastTaskActivity.this))
			{
				// Only one fallback is made: connectType becomes 1, so a second failure does not
				// start another retry.
				connectType = 1;
				getTaskList();
			}
			// The fail view gets 1 when the device has a network and 0 when it has none; it is
			// shown even when the direct-mode retry was just started, and that retry's refreshList
			// replaces it on success.
			boolean hasNetwork = NetworkControl
					.getNetworkState(BroadcastTaskActivity.this);
			emptyHelper.showFailView(hasNetwork ? 1 : 0, retryListener);
		}

		// updateWeekText runs before updateModeInfo because updateModeInfo appends the lesson mode
		// to whatever tv_week already shows.
		@Override
		public void onSuccess(Object o)
		{
			loading.close(null);
			refreshView.finishRefresh();
			isLoading = false;
			TaskEntity entity = (TaskEntity) o;
			taskEntity = entity;
			updateWeekText(currentDate);
			updateModeInfo();
			// taskList now refers to the entity's list, and refreshList hands that list to the
			// adapter.
			taskList = taskEntity.getList();
			refreshList();
		}
	};
	/*
	 * 重新加载监听
	 */
	private OnClickListener retryListener = new OnClickListener()
	{

		/**
		 * 连接失败时的监听
		 * 再要求服务器返回数据
		 */
		@Override
		public void onClick(View v)
		{
			getTaskList();
		}

	};
	/*
	 * 上下拉刷新监听
	 */
	private RefreshListener refreshListener = new RefreshListener()
	{

		@Override
		public void onRefresh(RTPullListView listView)
		{
			addButton.setIsMoved(false); // 判断位移动后 点击失效
			getTaskList();
		}
	};
	/*
	 * 拖动
	 */
	private OnTouchListener dragListener = new OnTouchListener()
	{
		int lastX, lastY; // 记录移动的最后的位置    
		// Position at ACTION_DOWN, kept to tell a tap from a drag on ACTION_UP.
		int startX, startY;

		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			int ea = event.getAction();

			switch (ea)
			{
				case MotionEvent.ACTION_DOWN: // 按下    

					lastX = (int) event.getRawX();// 获取触摸事件触摸位置的原始X坐标
					lastY = (int) event.getRawY();

					startX = lastX;
					startY = lastY;
					break;
				case MotionEvent.ACTION_MOVE:

					// Delta since the previous event, not since the press, because lastX and lastY
					// are updated after each move.
					int dx = (int) event.getRawX() - lastX;
					int dy = (int) event.getRawY() - lastY;

					dragLeft = v.getLeft() + dx;
					dragBottom = v.getBottom() + dy;
					dragRight = v.getRight() + dx;
					dragTop = v.getTop() + dy;

					// 不可超出屏幕  

					if (dragLeft < 0)
					{
						// Clamping one edge moves the opposite edge by the view size so the button
						// keeps its width; e.g. left -20 with width 100 becomes 0 to 100.
						dragLeft = 0;
						dragRight = dragLeft + v.getWidth();
					}

					if (dragTop < 0)
					{
						dragTop = 0;
						dragBottom = dragTop + v.getHeight();
					}

					if (dragRight > screenWidth)
					{
						// With a 1080px zone and a 150px button, a right edge of 1100 clamps to
						// 1080 and the left edge to 930.
						dragRight = screenWidth;
						dragLeft = dragRight - v.getWidth();
					}

					if (dragBottom > screenHeight)
					{
						dragBottom = screenHeight;
						dragTop = dragBottom - v.getHeight();
					}

					// 设置位置

					v.layout(dragLeft, dragTop, dragRight, dragBottom);

					lastX = (int) event.getRawX();// 再次获取触摸位置的原始x、y坐标。
					lastY = (int) event.getRawY();

					v.postInvalidate();

					break;
				case MotionEvent.ACTION_UP:
					// Total movement since the press; under 10px on both axes counts as a tap and
					// opens the add page with no preset time. Example: down at (500,800), up at
					// (506,795) gives 6 and -5, so it is a tap.
					int orgx = (int) event.getRawX() - startX;
					int orgy = (int) event.getRawY() - startY;

					if (Math.abs(orgx) < 10 && Math.abs(orgy) < 10)
					{
						addTaskWithTime("", false);
					}
					break;
			}

			// Always consumes the event, so the button's own onTouchEvent is not called for
			// touches handled here.
			return true;
		}

	};
	/*
	 * 日期监听
	 */
	private Handler dateHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			super.handleMessage(msg);
			// Only what 99 is handled, which the date picker's ResultHandler posts with a
			// yyyy-MM-dd string.
			if (msg.what == 99)
			{

				String selectDate = ((String) msg.obj);

				/*
				 * 日期变化时重新获取任务
				 */
				timeDiff = selectDate.compareTo(currentDate);
				// compareTo on yyyy-MM-dd strings orders them like dates; choosing the day already
				// shown gives 0 and skips the reload.
				if (timeDiff != 0)
				{
					currentDate = selectDate;
					updateWeekText(currentDate);
					getTaskList();
				}
			}
		};
	};
	
	/*
	 * 播报提示类型 0：立即播报 1：重新播报
	 */
	private int reportMode = 0;
	
	  /*
	    * 更新模式信息
	    */
	private void updateModeInfo()
	{
		// Reads lesson and weather mode from taskEntity; any exception, such as taskEntity being
		// null, leaves both labels as they were.
		try
		{
			TextView tvWeek = (TextView) findViewById(R.id.tv_week);

			lessonName = taskEntity.getLessonmodelname();
			lessonModeId = taskEntity.getLessonmodelid();
			/*
			 * 如果存在课程
			 */
			if (!"10".equals(lessonModeId) && !"".equals(lessonModeId))
			{
				// The suffix is added for any id other than "10" and the empty string, including a
				// null id.
				lessonName += "课程";
			}

			weatherModeId = taskEntity.getWeathermodelid();
			weatherModeName = taskEntity.getWeathermodelname();

			// Appends to the text set by updateWeekText, so it must run after it; a second call
			// without updateWeekText would append the mode twice.
			tvWeek.setText(tvWeek.getText().toString() + "\t(" + lessonName
					+ ")");
			moduleView.setText(weatherModeName + "模式");
		} catch (Exception e)
		{
		}
	}

    /**
     * 过滤本日的任务
     * @param type
     *    1 可取消的        0 可恢复的
     */
	private void filterTasks(int type)
	{
		// Rebuilds filteredList from taskList: periods whose end time has passed are dropped, and
		// each kept period becomes a new TaskData with only the items matching type, so the
		// original groups are not changed. A period with no matching item is left out.
		filteredList.clear();
		for (int i = 0; i < taskList.size(); i++)
		{
			TaskData data = taskList.get(i);

			// On a later day isAfterNow is always true and on an earlier day always false, so
			// batch lists are empty for past days.
			if (!isAfterNow(data.mEndTimeString))
			{
				continue;
			}
			TaskData temp = null;
			for (int j = 0; j < data.mCTList.size(); j++)
			{
				TaskItem taskItem = data.mCTList.get(j);
				if (isTaskInRange(type,taskItem))
				{
					if (temp == null)
					{
						temp = new TaskData();
						temp.mEndTimeString = data.mEndTimeString;
						temp.mStartTimeString = data.mStartTimeString;
						temp.mTnameString = data.mTnameString;
					}
					temp.addTask(data.geTaskItem(j));
				}
			}

			if (temp != null)
			{
				filteredList.add(temp);
			}
		}
	}
	/*
	   * 添加任务
	   */
	private void startAddTask(AddTaskDataStuct mTaskData, boolean isAutomic,
			String mStartTimeStrings, boolean isAuto)
	{
		// Opens TaskInfoAddActivity with the fields of mTaskData as extras; TASK_TYPE 1,
		// TASK_SATUS 0 and source "ADD" are fixed, and connectType goes as "Type" so the add page
		// uses the same mode. An exception is swallowed and then nothing opens.
		try
		{
			Intent intent = new Intent(this, TaskInfoAddActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString(AppData.TASK_NAME, mTaskData.mTNameString);
			bundle.putInt(AppData.TASK_TYPE, 1);
			bundle.putInt(AppData.TASK_SATUS, 0);
			bundle.putInt("Type", connectType);
			bundle.putString(AppData.TASK_EXECUTOR, mTaskData.mPubNameString);
			bundle.putInt(AppData.TASK_LEVEL, mTaskData.mTLevelInt);
			bundle.putString(AppData.TASK_START_TIMER, mStartTimeStrings);
			bundle.putInt(AppData.TASK_EXE_LEN, mTaskData.mTlen);
			bundle.putString(AppData.TASK_AREA, mTaskData.mTAreaString);
			bundle.putString(AppData.TASK_CONTENT, mTaskData.mTContentString);
			bundle.putString("TTT_ID", mTaskData.mTUuidString);
			bundle.putInt(AppData.TASK_CONTENT_TYPE, mTaskData.mTTypeInt);
			bundle.putString(AppData.TASK_EXE_TIMES, mTaskData.mExcueCount);
			bundle.putString(AppData.TASK_RES_ID, mTaskData.mResIdString);
			bundle.putString(AppData.TASK_ACTIVITY_FROM, "ADD");
			bundle.putBoolean(AppData.TASK_EDIT_LOG, isAutomic);
			bundle.putBoolean("ISAUTO", isAuto);// 自由广播还是   时间广播
			bundle.putInt(TASK_DESC, 1);
			intent.putExtras(bundle);
			startActivity(intent);
		} catch (Exception e)
		{
		}
	}
	/*
	 * 开启任务信息
	 */
	private void startTaskInfo(TaskItem data)
	{
		try
		{
			Intent intent = new Intent(this, TaskInfoActivity.class);
			Bundle bundle = new Bundle();
			// The raw start time is saved before formatStartTime rewrites data.mPstarttime in
			// place, so the serialized task carries HH:mm:ss while realStartTime keeps the value
			// as received.
			bundle.putString("realStartTime", data.mPstarttime);
			data.mPstarttime = formatStartTime(data.mPstarttime);
			bundle.putSerializable("task", data);
			bundle.putString(AppData.TASK_ACTIVITY_FROM, "FIRST");
			bundle.putString("TTT_ID", data.mId);
			bundle.putString(AppData.TASK_DATA, getDateKey());
			bundle.putInt(TASK_DESC, 1);
			bundle.putInt("Type", connectType);
			// A non-numeric mExecstatus throws here, and the catch then skips opening the detail
			// page.
			bundle.putInt(AppData.TASK_SATUS,
					Integer.valueOf(data.mExecstatus));
			intent.putExtras(bundle);
			startActivity(intent);
		} catch (Exception e)
		{
		}
	}
	/*
	 * 更新星期幾
	 * String date 
	 * 时间戳转化成字符串
	 */
	private void updateWeekText(String date)
	{
		try
		{
			TextView txtWeek = (TextView) findViewById(R.id.tv_week);
			// The label comes from Utils.getWeekTime with the yyyy-MM-dd date and serverTime; a
			// failure leaves the old text.
			String time = Utils.getWeekTime(this, date,
					serverTime);
			txtWeek.setText(time);
		} catch (Exception e)
		{
		}
	}
	/*
	 * 操控
	 * String command       表示按钮的类型
	 * String api			接口
	 */
	private void confirmControl(final String command, final String api)
	{
		// The confirm text depends on the command and on reportMode, which showBottomPopup sets to
		// 0 for an immediate broadcast or 1 for a rebroadcast.
		String msg = BroadUtil.getTipMsgByCommand(command,reportMode);

		new AlertDialog(this).builder()
				.setTitle("提示")
				.setMsg(msg)
				.setPositiveButton(DateUtil.getString(this, R.string.enter),new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// The task popup is closed only on confirm; cancelling the dialog leaves
						// it open.
						if (bottomPopup != null)
						{
							bottomPopup.dismiss();
						}
						sendControl(command, api);
					}
				}).setNegativeButton("取消", null).show();
	}
	/*
	 * 从布局添加任务
	 */
	private void addTaskWithTime(String time, boolean isAuto)
	{
		// The add page opens with isAutomic true and the given time; both callers pass an empty
		// time and isAuto false.
		AddTaskDataStuct mData = buildAddTaskData();
		startAddTask(mData, true, time, isAuto);
	}
	
	  /**
	    * 判断任务是否在范围内
	    */
	private boolean isTaskInRange(int type ,TaskItem taskItem)
	{
		// type 0 picks cancelled tasks (status 8) and type 1 ready ones (status 0), each only
		// while its start time is still ahead; a non-numeric status throws up to the caller.
		if (type == 0)
			
		return  Integer.valueOf(taskItem.mExecstatus) == 8 && isAfterNow(taskItem.mPstarttime);
		else
		return  Integer.valueOf(taskItem.mExecstatus) == 0 && isAfterNow(taskItem.mPstarttime);
	}
	/**
	 * Reduces a start time to HH:mm:ss. Without colons the last six digits are split, e.g. a value
	 * ending in 083000 gives 08:30:00; with colons and more than 8 characters the last 8 are kept.
	 * A colon-free value shorter than six characters throws, which startTaskInfo's catch absorbs.
	 */
	private String formatStartTime(String st)
	{
		if (!st.contains(":"))
		{
			st = st.substring(st.length() - 6, st.length());
			st = st.substring(0, 2) + ":" + st.substring(2, 4) + ":"
					+ st.substring(4, 6);
		} else if (st.length() > 8)
		{
			st = st.substring(st.length() - 8, st.length());
		}
		return st;
	}

	/*
	 * 初始化
	 */
	private void initViews()
	{
		try
		{
			topLayout = (RelativeLayout) findViewById(R.id.rl_top);
			moduleView = (TextView) findViewById(R.id.tv_module);
			expandList = (ExpandableListView) findViewById(R.id.expand);
			taskAdapter = new BroadTaskAdapter(this, taskList);
			expandList.setGroupIndicator(null);
			expandList.setAdapter(taskAdapter);
			// Group clicks return true so tapping a header never collapses it; refreshList expands
			// every group.
			expandList.setOnGroupClickListener(new OnGroupClickListener()
			{
				@Override
				public boolean onGroupClick(ExpandableListView parent, View view,
						int groupPosition, long id)
				{
					return true;
				}
			});
			findViewById(R.id.back_btn).setOnClickListener(this);
			moreButton = (ImageView) findViewById(R.id.iv_more);
			moreButton.setOnClickListener(this);
			findViewById(R.id.tv_week).setOnClickListener(this);

			// 可拖动区域

			DisplayMetrics metrics = getResources().getDisplayMetrics();

			screenWidth = metrics.widthPixels;
			// The drag zone is the full display width and the display height less 90dp, given both
			// to MoveImageView.setZone and to dragListener through the fields.
			screenHeight = metrics.heightPixels
					- PreferencesUtils.dip2px(this, 90);
			addButton = (MoveImageView) findViewById(R.id.btn_add);
			addButton.setZone(screenWidth, screenHeight);
			// dragListener itself opens the add page on a short tap, in addition to the click
			// action set below.
			addButton.setOnTouchListener(dragListener);
			addButton.setClickAction(new MoveImageView.ClickAction()
			{

				@Override
				public void clickAction()
				{
					addTaskWithTime("", false);
				}
			});
			refreshView = (RTPullListView) findViewById(R.id.refresh_view);
			refreshView.setRefreshListener(refreshListener);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		// Created outside the try, so it exists even if a view lookup above failed; it is given
		// refreshView and expandList.
		emptyHelper = new CommonEmptyHelper(refreshView, expandList);
	}
	

	/*
	 * 任务控制
	 */
	private void sendControl(final String command, final String api)
	{
		// Sends the command for node on the shown day (getDateKey gives yyyyMMdd) in the current
		// connectType; node must have been set by a showcontrol event before this runs.
		interFace.controlTask(connectType, command, api, node.mId, getDateKey(),
				new HttpInterface()
				{
					@Override
					public void onResult(GetNetData.GETDATA_STATE state, String message, String status)
					{
						try
						{
							loading.close(null);
							// On OK the local status is updated before the reload: C and H set 8,
							// R and P set 0, and S sets 0 only when this activity was started
							// without a nonzero TASK_DESC; D removes node from taskList.
							if (state == GetNetData.GETDATA_STATE.OK)
							{
								if (bottomPopup != null)
								{
									bottomPopup.dismiss();
								}
								Toast.makeText(BroadcastTaskActivity.this,DateUtil.getString(BroadcastTaskActivity.this, R.string.load_over_now),
											Toast.LENGTH_SHORT).show();
								
								/*
								 * 设置成功是的状态及显示
								 */
								if ("C".equals(command) || "H".equals(command))
								{
									node.mExecstatus = "8";
								}
								if ("R".equals(command) || "P".equals(command))
								{
									node.mExecstatus = "0";
								}
								if (getIntent().getIntExtra(TASK_DESC, 0) == 0
										&& "S".equals(command))
								{
									node.mExecstatus = "0";
								}

								if ("D".equals(command))
								{
									taskList.remove(node);
								}
								getTaskList(); // the day shown, where the task was acted on
							} else if ("2".equals(status))
							{
								// A failed call with status "2" offers to resend as command S with
								// api FORCE once the user confirms.
								new AlertDialog(BroadcastTaskActivity.this)
										.builder()
										.setTitle(DateUtil.getString(BroadcastTaskActivity.this,R.string.c_tip))
										.setMsg(message + DateUtil.getString(BroadcastTaskActivity.this,R.string.click_force))
										.setPositiveButton("确定",
												new OnClickListener()
												{
													@Override
													public void onClick(View v)
													{
														sendControl("S", "FORCE");
													}
												}).setNegativeButton("取消", null)
										.show();
							} else
							{
								// Any other failure just shows the server message.
								Toast.makeText(BroadcastTaskActivity.this,
										message, Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e)
						{
							e.printStackTrace();
						}
					}

					@Override
					public void onStart()
					{
						loading.showTitle("指令发送中...");
					}
				});

	}
	
	/**
	 * 刷新列表
	 */
	private synchronized void refreshList()
	{
		// Hands taskList to the adapter, switches between empty and content view, and expands
		// group i for each of the taskList.size() entries.
		taskAdapter.setList(taskList);
		taskAdapter.notifyDataSetChanged();
		if (taskList.size() == 0)
		{
			emptyHelper.showEmptyView("暂无广播任务");
			Toast.makeText(this, "没有广播任务", Toast.LENGTH_SHORT).show();
		} else
		{
			emptyHelper.showContentView();
		}
		for (int i = 0; i < taskList.size(); i++)
		{
			expandList.expandGroup(i);
		}
	}
	
	private boolean isAfterNow(String dateString)
	{
		try
		{  
			boolean not = true;
			// When a future day is selected every task counts as not yet passed and on an earlier
			// day none does, so the clock comparison below is only made for today.
			int dayDiff = getDateKey().compareTo(new SimpleDateFormat("yyyyMMdd").format(new Date()));
			if (dayDiff > 0)
			{
				return not;
			}
			if (dayDiff < 0)
			{
				return false;
			}
			// now from Utils.getTimeHour is compared as a number with the last six digits of
			// dateString without colons; e.g. 08:30:00 becomes 083000, or 83000. Equal times and
			// any parse failure give false.
			String now = Utils.getTimeHour();


			String replace = dateString.replaceAll(":", "");
			if(replace.length()>6){
				replace = replace.substring(replace.length()-6);
			}

			if (Long.valueOf(now) < Long.valueOf(replace))
			{
				return true;
			}
		} catch (Exception e)
		{
		}
		return false;
	}
	
	
	private String randomUuid()
	{
		// Gives 32 hex characters: the UUID string without its four hyphens.
		return UUID.randomUUID().toString().replaceAll("-", "");
	}
	
	/*
	 * 任务数据
	 */
	private AddTaskDataStuct buildAddTaskData()
	{
		// Fills a blank notice task: send time now, empty content, type -1, new ids for task and
		// resource, one run, the stored USERNAME as publisher and "<user>-<notify text>" as name.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		AddTaskDataStuct mData = new AddTaskDataStuct();
		mData.mTsendTimeString = dateFormat.format(new Date());
		mData.mTContentString = "";
		mData.mTTypeInt = -1;
		mData.mUpTaskTypeString =DateUtil.getString(BroadcastTaskActivity.this,
									R.string.notify);
		mData.mTUuidString = randomUuid();
		mData.mResIdString = randomUuid(); 
		mData.mExcueCount = "1";
		
		SimpleDateFormat formatSimpleDate = new SimpleDateFormat("HHmmss");
		String userName = PreferencesUtils.getSharePreStr(this,"USERNAME");
		mData.mTNameString = userName + "-" +DateUtil.getString(BroadcastTaskActivity.this,R.string.notify);
		mData.mPubNameString = userName;
		return mData;
	}
	
	
	/*
	 * 批量操作
	 */
	private void showBatchPopup()
	{
		// A new popup is built on each call; the window is dimmed to alpha 0.3 and the dismiss
		// listener restores 1.0.
		View view = LayoutInflater.from(this).inflate(
				R.layout.broad_operation_batch_new, null);
		batchPopup = new PopupWindow(view,
				PreferencesUtils.dip2px(this, 138),
				PreferencesUtils.dip2px(this, 140));
		batchPopup.setFocusable(true);
		batchPopup.setTouchable(true);
		batchPopup.setOutsideTouchable(true);
		batchPopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
		batchPopup.setAnimationStyle(android.R.style.Animation_InputMethod);
		batchPopup.update();
		LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.3f;
		getWindow().setAttributes(lp);
		view.findViewById(R.id.tv_recover_btn).setOnClickListener(this);
		view.findViewById(R.id.tv_cancel_btn).setOnClickListener(this);
		view.findViewById(R.id.tv_date_change).setOnClickListener(this);
		int[] location = new int[2];
		moreButton.getLocationOnScreen(location);
		moreButton.measure(0, 0);
		int mHeight = moreButton.getHeight();
		// Shown just under the more button: its screen top plus its height less 15dp, and 6dp in
		// from the right edge.
		int showY = location[1] + mHeight - PreferencesUtils.dip2px(this, 15);
		int showX = PreferencesUtils.dip2px(this, 6);
		batchPopup.showAtLocation((View) findViewById(R.id.root), Gravity.RIGHT
				| Gravity.TOP, showX, showY);
		batchPopup.setOnDismissListener(new OnDismissListener()
		{
			@Override
			public void onDismiss()
			{
				LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1.0f;
				getWindow().setAttributes(lp);
			}
		});
	}
	/*
	 * 显示当前状态
	 */
	private void showBottomPopup()
	{
		// Builds the control popup for node and picks button labels, reportMode and pendingCommand
		// from its status.
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.broad_bottom_popupwindow_new, null);

		bottomPopup = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		bottomPopup.setOutsideTouchable(true);
		bottomPopup.showAtLocation((View) findViewById(R.id.root), Gravity.BOTTOM, 0,
				0);

		TextView tvTaskDes = (TextView) view.findViewById(R.id.tv_taskdes);
		tvTaskDes.setText("任务:" + node.mTaskname);

		// The delete button starts hidden and stays hidden in every branch below.
		Button reportBtn = (Button) view.findViewById(R.id.reportResButton);
		reportBtn.setText("删除广播");
		reportBtn.setVisibility(View.GONE);
		View divider2 = view.findViewById(R.id.tv_divider2);
		divider2.setVisibility(View.GONE);

		Button reportButton = (Button) view.findViewById(R.id.reportButton);
		reportButton.setText("立即播报");
		reportButton.setOnClickListener(this);

		Button sendButton = (Button) view.findViewById(R.id.sendButton);
		sendButton.setText("定时播报");
		sendButton.setOnClickListener(this);

		reportBtn.setOnClickListener(this);
		view.findViewById(R.id.cancleButton).setOnClickListener(this);

		/*
		 * 点击外部
		 */
		view.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				bottomPopup.dismiss();
			}
		});

		String userName = PreferencesUtils.getSharePreStr(this,"USERNAME");

		// Ready tasks offer an immediate broadcast and a cancel, so sendButton will send C.
		if ("0".equals(node.mExecstatus))
		{			// 准备状态
			reportButton.setText("立即播报");
			sendButton.setText("取消播报");
			if (!node.mPublicerid.equals(userName)
					|| Integer.valueOf(node.mExectype) == 3)
			{
				reportBtn.setVisibility(View.GONE);
			}
			pendingCommand = "C";
			reportMode = 0;
		} else
		{
			// For every other status reportMode is 0 while the start time is still ahead, else 1
			// for a rebroadcast.
			if (isTaskInFuture())
			{
				reportButton.setText("立即播报");
				reportMode = 0;
			} else
			{
				reportButton.setText("重新播报");
				reportMode = 1;
			}

			// While executing only sendButton shows and sends C; every other status hides
			// sendButton and shows reportButton.
			if ("20".equals(node.mExecstatus))
			{			// 执行状态
				sendButton.setText("取消播报");
				pendingCommand = "C";
				reportButton.setText("暂停播报");
				reportButton.setVisibility(View.GONE);
			} else
			{
				sendButton.setVisibility(View.GONE);
				reportButton.setVisibility(View.VISIBLE);
			}

			view.findViewById(R.id.tv_divider1).setVisibility(View.GONE);
			reportBtn.setVisibility(View.GONE);

			// A cancelled task with a future start shows both buttons again, immediate broadcast
			// and resume (R); once its start has passed only the rebroadcast button stays.
			if ("8".equals(node.mExecstatus))
			{			// 取消状态
				if (isTaskInFuture())
				{
					reportButton.setText("立即播报");
					sendButton.setText("恢复播报");
					sendButton.setVisibility(View.VISIBLE);
					reportButton.setVisibility(View.VISIBLE);
					view.findViewById(R.id.tv_divider1).setVisibility(View.VISIBLE);
					pendingCommand = "R";
					reportMode = 0;
				}
			}
		}
	}
	/**
	 * 任务开始时间是否晚于当前时间
	 */
	private boolean isTaskInFuture(){
		// Both sides are compared as numbers; any parse failure counts as not in the future.
		try{
			String now = Utils.getTimeNow();
			String startTimeHour = getStartDateTime();
			if(Long.valueOf(startTimeHour)>Long.valueOf(now)){
				return true;
			}
			
		}catch(Exception e){
			
		}
		return false;
	}
	
	/**
	 * 获取任务开始时间
	 * @return
	 */
	private String getStartDateTime(){

		// Parses node.mPstarttime as HH:mm:ss and puts the yyyyMMdd key in front, so 08:05:30
		// becomes the key followed by 080530; if parsing fails the raw start time is returned.
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		String start = null;
		try{
			Date startD = sdf.parse(node.mPstarttime);
			start = getDateKey()+String.format("%02d", startD.getHours())+String.format("%02d", startD.getMinutes())+String.format("%02d", startD.getSeconds());
		}catch(Exception e){
			start = node.mPstarttime;
		}
		return start;
	}
	/**
	 * 任务日期
	 * @return
	 */
	private String getDateKey(){

		// currentDate is yyyy-MM-dd, set by getUiData or the date picker; dropping the hyphens
		// gives yyyyMMdd.
		return currentDate.replace("-", "");
	}
	/**
	 * 拦截此事件后，必须return true
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Back while the control popup is showing closes it and is consumed instead of finishing
		// the activity.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& bottomPopup != null && bottomPopup.isShowing())
		{
			bottomPopup.dismiss();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	/*
	 * 获取任务列表
	 */
	public void getTaskList()
	{
		// queryDate is kept for intent2Operator, which passes it to the batch page.
		queryDate = currentDate.replace("-", "");
		new BroadUtil(this, taskCallback, connectType).getTaskList(queryDate, 1);
	}
	
	/*
	 * 获取UI数据
	 */
	public void getUiData()
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// serverTime 0 means neither the server nor direct mode gave a time, so the device clock
		// is used.
		if (serverTime == 0)
		{
			serverTime = System.currentTimeMillis();
		}
		// DateFormat.format(Object) accepts the long millisecond value directly.
		currentDate = sdf.format(serverTime);
		updateWeekText(currentDate);
		getTaskList();
	}

	public void intent2Operator(int type)
	{
		// filteredList is rebuilt first, then sent as the list extra with type, connectType and
		// queryDate.
		filterTasks(type);
		Intent intent = new Intent(this, BroadBathOperatorActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("Type", connectType);
		intent.putExtra("list", filteredList);
		intent.putExtra("date", queryDate);
		startActivity(intent);
	}
	/*
	 * 点击监听
	 */
	@Override
	public void onClick(View v)
	{
		try
		{
			switch (v.getId())
			{
				case R.id.back_btn:
					finish();
					break;
				// Sends H while the task is executing (20) and S otherwise.
				case R.id.reportButton:

					//操控
					if ("20".equals(node.mExecstatus))
					{
						confirmControl("H", "taskControl");
					} else
					{
						confirmControl("S", "taskControl");
					}
				
					break;
				case R.id.sendButton:
					// pendingCommand was set by showBottomPopup for the selected node.
					confirmControl(pendingCommand, "taskControl");

					break;
				case R.id.reportResButton:

					confirmControl("D", "taskControl");
					break;
				case R.id.cancleButton:
					if (bottomPopup != null)
					{
						bottomPopup.dismiss();
					}
					break;
				case R.id.tv_date_change:
				{
					if (batchPopup != null)
					{
						batchPopup.dismiss();
					}
					// The picker opens on the shown day, or on today when no day is set yet.
					Date date=null;
					if(TextUtils.isEmpty(currentDate)){
						 date = new Date(System.currentTimeMillis());
					} else {
						date = dateFormat.parse(currentDate+" 00:00:00");
					}
					
					Date now = new Date(System.currentTimeMillis());
					SimpleDateFormat dateFormat = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm", Locale.CHINA);
					String dateStr = dateFormat.format(date);
					// now is moved five years ahead for the end and then ten back, so the range
					// runs five years either side of today.
					now.setYear(now.getYear() + 5);
					String end = dateFormat.format(now);
					now.setYear(now.getYear() - 10);
					String begin = dateFormat.format(now);
					datePicker = new CustomDatePicker(this, new ResultHandler()
					{
						@Override
						public boolean handle(String time)
						{
							
							Message msg = dateHandler.obtainMessage();
							msg.what = 99;
							// The picker returns a date-time string; the first 10 characters keep
							// the "yyyy-MM-dd" part, which is then compared against currentDate as
							// a plain string.
							msg.obj = time.substring(0, 10);
							dateHandler.sendMessage(msg);
							return true;
						}
					}, begin, end);
					datePicker.showSpecificTime(false); // 不显示时和分
					datePicker.setIsLoop(true); // 允许循环滚动
					datePicker.setTitle("选择日期");
					datePicker.show(dateStr);
				}
					break;
				case R.id.tv_cancel_btn:
					if (batchPopup != null)
					{
						batchPopup.dismiss();
					}
					intent2Operator(1);
					break;
				case R.id.tv_recover_btn:
					if (batchPopup != null)
					{
						batchPopup.dismiss();
					}
					intent2Operator(0);
					break;
				case R.id.iv_more:
					showBatchPopup();
					break;
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/*
	 * 初始化
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must come before setContentView, as Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.campus_broad_activity_new);
		com.mx.garrano.utils.Utils.initSystemBar(BroadcastTaskActivity.this,Color.parseColor("#3B80FF"));
		interFace = new GetInterFace(this);
		loading = new Loading(this, R.style.alertdialog_theme);
		// initViews runs before the time request because the callbacks use taskAdapter,
		// refreshView and emptyHelper.
		initViews();
		BroadUtil broadUtil = new BroadUtil(this, timeCallback);
		broadUtil.getSysTme();
		// Paired with unregister in onDestroy; events reach the onEventMainThread methods below on
		// the main thread.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		EventBus.getDefault().unregister(this);
	}

	/****** EventBus 进 行 通 信 ***********/
	
	public void onEventMainThread(IBroadBack2HomeEvent event){
		
		// A back-home event closes this page.
		if(null!=event)
		{
			if(event.isBroadBackHome())
			{
				finish();
			}
		}
	}
	
	
	/*
	 * 页面跳转响应
	 */
	public void onEventMainThread(IBroadTaskEvent event)
	{
		// indetail opens the task detail, update reloads the shown day, and showcontrol sets node
		// and opens the popup only for type 0 when the device status is not "2".
		if (event.getStatus() == Status.indetail)
		{
			startTaskInfo(event.getItem());
		} else if (event.getStatus() == Status.addtask)
		{
			// 添加任务事件不做处理
		} else if (event.getStatus() == Status.update)
		{
			getTaskList(); // the day shown (a batch acts on it)
		} else if (event.getStatus() == Status.showcontrol)
		{ 				// 任务控制
			if (event.getType() == 0)
			{			// 正常模式

				if("2".equals(CampusApplication.DEVICE_STATUS)){//设备离线
					Tools.showDeviceOfflineDialog(BroadcastTaskActivity.this);
				}else{
					node = event.getItem();
					showBottomPopup();
				}
			}
		}
	}
	
	@Override
	public void onHeaderRefresh(PullToRefreshView view)
	{
		// Reuses the stored serverTime, so currentDate goes back to the server day rather than a
		// picked date.
		getUiData();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& bottomPopup != null && bottomPopup.isShowing())
		{
			bottomPopup.dismiss();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}
}
