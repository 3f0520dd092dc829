/*
 * Runs the screen for one started plan: an elapsed-time counter, a header chosen by role, and four
 * tabs that switch between task, message and live fragments. onCreate registers with EventBus and
 * calls initFromIntent, which reads the intent extras, starts the one-second ticker and asks
 * SafeTrainOperator for the task list. Server replies arrive in AsyEvent callbacks. These close
 * the loading dialog by sending message 2 to timerHandler, then update trainTasks and myTasks.
 * Both lists are passed to the fragments' constructors. EventBus events for the same plan update
 * these lists, the badges or the stopped state while the activity lives.
 */
package com.campus.safetrain;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.DateUtil;
import com.campus.conmon.AsyncTask;
import com.campus.conmon.SafeTarinSatus;
import com.campus.conmon.SafeTrainStruct;
import com.campus.conmon.SafeTrainTaskStruct;
import com.campus.safetrain.model.IRefreshNumEvent;
import com.campus.safetrain.model.ISafeTrainLiveEvent;
import com.campus.safetrain.model.SafeTrainLiveData;
import com.campus.view.dialog.AlertDialog;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.Interceptor.IChatEvent;
import com.mx.garrano.Interceptor.ISafeTrainEvent;
import com.mx.garrano.Interceptor.ISafeTrainTaskEvent;
import com.mx.garrano.R;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.kernel.KernerHouse;
import com.mx.garrano.mediarecorder.DeviceUtils;
import com.mx.garrano.model.StudyMessage;
import com.mx.garrano.utils.AppUtils;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Utils;
import com.mx.garrano.view.BadgeView;
import com.mx.garrano.view.Loading;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class SafeTrainStartActivity extends FragmentActivity implements
		View.OnClickListener {
	/**
	 * Replaced by the "status" extra in initFromIntent; when that leaves it null, running stays
	 * false and no ticker is started.
	 */
	SafeTarinSatus status = new SafeTarinSatus();;
	SafeTrainStruct train;

	ImageView stopButton;
	TextView timeText, executorTimeText;
	/**
	 * Overwritten from train.getMyRole(); any value other than "1" gets the executor header in
	 * initViews and the executor time view in showElapsed.
	 */
	String role = "1"; // 1-指挥人员 2-执行人员
	/**
	 * Indexes both categoryNames and the children of categoryLayout: 0 plan tasks, 1 my tasks, 2
	 * messages, 3 live.
	 */
	int selectedIndex = 0; // 选择的界面
	private int screenWidth; // 屏幕宽度

	
	int fromSource = 0; // 来源 0-从列表页面进入 其他-消息通知进入
	private ArrayList<String> categoryNames = new ArrayList<String>(); // 分类名称
	FragmentManager fragmentManager;
	private TrainTaskFragment trainTaskFragment; // 预案任务
	private MyTaskFragment myTaskFragment; // 我的任务
	private MessageFragment messageFragment; // 消息
	private LiveFragment liveFragment; // 直播
	
	/**
	 * Gates the ticker loop and the task events from ISafeTrainTaskEvent; cleared when the plan
	 * stops, on a new intent and in onDestroy.
	 */
	private boolean running = false; // 是否开始执行
	private long elapsedTime = 0; // 开始到结束经过的时间
	/**
	 * baseElapsed and localStartTime hold the elapsed value and local clock at start, so the time
	 * can be recomputed from the device clock when the server time cannot be read.
	 */
	private long baseElapsed = 0;
	private long localStartTime = 0; // 开始时间
	private long serverStartTime = 0; // 服务器开始的时间

	// 执行人员界面的当前任务、下一任务
	TextView currentTaskText, nextTaskText;
	LinearLayout categoryLayout; // 分类标签容器

	private ArrayList<SafeTrainTaskStruct> trainTasks = new ArrayList<SafeTrainTaskStruct>(); // 预案任务
	private ArrayList<SafeTrainTaskStruct> myTasks = new ArrayList<SafeTrainTaskStruct>(); // 我的任务
	/**
	 * Set only by updateCurrentIndex, which leaves it unchanged when no task matches;
	 * refreshCurrentTaskText bounds-checks it before use.
	 */
	int currentTaskIndex = -1; // 当前任务索引 从0开始 -1没任务

	private AlertDialog stopDialog; // 预案停止提示
	private BadgeView msgBadge; // 消息消息提示
	private ImageView moreButton;
	private Loading loading;
	private TrainTickTask refreshTask; // 计时任务
	private boolean backToList = true; // 销毁时是否重新打开 SafefyTrainActivity
	/**
	 * Incremented each time a ticker is started; a ticker whose serial no longer matches leaves
	 * its loop, so only the newest one keeps posting ticks.
	 */
	private int taskSerial = 0;  // 定时任务 序列

	/**
	 * Background loop that sends message 1 to timerHandler once a second while running is true and
	 * its serial is still current; the time itself is added on the main thread.
	 */
	class TrainTickTask extends
			AsyncTask<String, Boolean, Boolean> {
		int serial = 0;
		public TrainTickTask(int ji) {
			serial = ji;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			if (!running) {
				return false;
			}
			try {
				// initFromIntent already sends one tick straight away, so the loop waits a second
				// before its own first message.
				Thread.sleep(1000);
				while (true && running && serial == taskSerial) {
					timerHandler.sendEmptyMessage(1); // 自增时间
					Thread.sleep(1000);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}

	}

	/**
	 * Created as a field, so it runs on the thread that builds the activity; message 1 adds a
	 * second, 99 undoes the dimming from showPopupWindow (the handler is passed to
	 * TrainPopupWindow), and 2 closes the loading dialog.
	 */
	Handler timerHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Example: 3,725,000 ms becomes 3,726,000 and is shown as 01:02:06.
				elapsedTime += 1000;
				showElapsed(elapsedTime);
				break;
			case 99: // 关闭遮罩层
				WindowManager.LayoutParams ps = getWindow().getAttributes();
				ps.alpha = 1f;
				getWindow().setAttributes(ps);
				break;
			case 2: // 关闭loading
				if(loading != null){
					loading.close(null);
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Called with the reply to loadTrainTasks; on success it derives myTasks, the current index
	 * and the executor header from trainTasks before building the tabs.
	 */
	AsyEvent taskListCallback = new AsyEvent() {

		@Override
		public void onStart() {
			loading.showTitle("正在加载...");
		}

		@Override
		public void onSuccess(Object t) {
			// 任务列表 任务数据、状态等
			timerHandler.sendEmptyMessage(2);
			
			// myTasks is rebuilt in place from every trainTasks entry of type 1, so both lists
			// hold the same task objects.
			myTasks.clear();
			for (int i = 0; i < trainTasks.size(); i++) {
				SafeTrainTaskStruct s = trainTasks.get(i);
				if (s.getType() == 1) {
					myTasks.add(s);
				}
			}

			updateCurrentIndex();

			// 角色为执行人员更新任务
			if ("2".equals(role)) {
				refreshCurrentTaskText();
			}

			// On a plan update with tabs already present, the visible list fragment handles the
			// data instead and the tabs and badge are not rebuilt.
			if (dealEmptyTasks(2)) {
				return;
			}

			buildCategoryTabs();
			// The unread count for this plan's cluster id comes from the local message database;
			// the -1 argument is passed through as given.
			int unReadCount = DBManager.Instance(getApplicationContext())
					.getNotifyMessageDb().queryNotifyMessageNotReadCount(
					train.getClusterId(), -1);
			if (unReadCount > 0) {
				setMsgNoReadTip(true);
			}
		}

		@Override
		public void onFailure(Object t) {
			// handleFailure returns 1 when the server sent a message and 0 for the generic network
			// error; that code is forwarded as the empty-list type.
			int emptyHandle = handleFailure(t);
			dealEmptyTasks(emptyHandle);
		}
	};

	/**
	 * Casts the failure payload to String. A null or empty string, or a payload of another type
	 * (the ClassCastException is swallowed), falls through to the generic network-error toast and
	 * returns 0.
	 */
	private int handleFailure(Object t) {
		try {
			timerHandler.sendEmptyMessage(2);
			String tips = (String) t;
			if (tips != null && tips.length() > 0) {
				Toast.makeText(this, tips, Toast.LENGTH_SHORT).show();
				return 1;
			}
		} catch (Exception e) {
		}
		Toast.makeText(this, DateUtil.getString(this, R.string.net_work_erro),
				Toast.LENGTH_SHORT).show();
		return 0;
	}

	/**
	 * 预案更新后已有分类标签时，交给当前任务列表处理空数据
	 * 
	 * @param type
	 * @return 是否已处理
	 */
	private boolean dealEmptyTasks(int type) {
		// More than one child means buildCategoryTabs has already added the tabs; only tab 0 or 1
		// gets the dealEmpty call, but true is returned for any selected tab.
		if (trainUpdated && categoryLayout.getChildCount() > 1) {
			if (selectedIndex == 0 && trainTaskFragment != null) {
				trainTaskFragment.dealEmpty(type);
			} else if (selectedIndex == 1 && myTaskFragment != null) {
				myTaskFragment.dealEmpty(type);
			}
			return true;
		}
		return false;
	}

	/**
	 * On success the plan is marked run type "4" and a trainstop event is posted; this activity is
	 * registered too, so its own ISafeTrainEvent handler then disables the fragments and shows the
	 * stop dialog.
	 */
	AsyEvent stopCallback = new AsyEvent() {

		@Override
		public void onStart() {
			loading.showTitle("请求处理中...");
		}

		@Override
		public void onSuccess(Object t) {
			// 停止预案 更新指挥人员显示
			timerHandler.sendEmptyMessage(2);
			stopButton.setVisibility(View.INVISIBLE); // 隐藏停止按钮
			running = false;
			train.setYaRunType("4");
			EventBus.getDefault().post(
					new ISafeTrainEvent(train,
							ISafeTrainEvent.mStatus.trainstop));
		}

		@Override
		public void onFailure(Object t) {
			handleFailure(t);
		}
	};

	/**
	 * trainTasks is handed to the operator together with the plan and execution codes;
	 * taskListCallback reads that same list on success.
	 */
	private void loadTrainTasks() {
		new SafeTrainOperator(this, taskListCallback).getTrainTask(
				status.getYaCode(), status.getYaExeCode(), trainTasks);
	}

	/**
	 * Set by a trainupdate event and cleared in onNewIntent; while true, a finished task load goes
	 * through dealEmptyTasks instead of rebuilding the tabs.
	 */
	private boolean trainUpdated = false;

	/**
	 * Handles receipt and feedback replies; type 1 keeps the plan-task fragment untouched and
	 * updates only My Tasks.
	 */
	AsyEvent receiptCallback = new AsyEvent() {

		@Override
		public void onStart() {
			loading.showTitle("正在处理...");
		}

		@Override
		public void onSuccess(Object t) {
			try {
				// A payload that is not a SafeTrainTaskStruct throws here and is silently ignored.
				timerHandler.sendEmptyMessage(2);
				// 我的任务确认 反馈完成后更新该任务的状态
				SafeTrainTaskStruct task = (SafeTrainTaskStruct) t;
				applyTaskUpdate(task, 1);
			} catch (Exception e) {
			}
		}

		@Override
		public void onFailure(Object t) {
			handleFailure(t);
		}
	};

	/**
	 * Handles replies to start, close and resume requests from saveTask; type 0 updates both task
	 * fragments.
	 */
	AsyEvent taskControlCallback = new AsyEvent() {

		@Override
		public void onStart() {
			loading.showTitle("请求处理中...");

		}

		@Override
		public void onSuccess(Object t) {
			try {
				timerHandler.sendEmptyMessage(2);
				// 任务启动、闭环、恢复
				SafeTrainTaskStruct task = (SafeTrainTaskStruct) t;
				applyTaskUpdate(task, 0);
			} catch (Exception e) {
			}
		}

		@Override
		public void onFailure(Object t) {
			handleFailure(t);
		}
	};

	/**
	 * 根据type值更新任务 0--预案任务、我的任务控制操作返回及其他更新 1--我的任务签收更新
	 * 2--全部任务更新 3--我的任务反馈更新
	 * 
	 * @param task
	 * @param type
	 */
	void applyTaskUpdate(SafeTrainTaskStruct task, int type) {
		// Other running tasks are reset first, so both fragments see consistent flags. Type 1
		// skips the plan-task fragment, and the My Tasks tip is recalculated last.
		resetOtherTaskFlags(task); // 重置其他任务的状态
		// 更新预案任务
		if (type != 1 && trainTaskFragment != null)
			trainTaskFragment.setValue(task, type);
		if (myTaskFragment != null)
			myTaskFragment.setValue(task, type);
		setMyTaskNoFeedback(); // 显示我的任务是否有未读
	}

	private void initTitle(String name) {
		findViewById(R.id.left_back_layout).setOnClickListener(this);

		TextView content = (TextView) findViewById(R.id.content_info);
		content.setMaxEms(10);
		content.setText(name);
	}

	/**
	 * Ignored while the message tab is visible; types 1 and 2 refresh the message badge from the
	 * database count.
	 */
	public void onEventMainThread(IRefreshNumEvent event) {
		if (event != null) {
			if ((messageFragment != null && !messageFragment.isHidden()))
				return;
			if (event.getType() == 1 || event.getType() == 2) {
				setMsgNoReadTip(true);
			}
		}
	}

	/**
	 * trainupdate reloads the task list. trainstop for this plan's code stops the timer and
	 * disables the header and all four fragments. A stop dialog that is already showing is not
	 * opened again.
	 */
	public void onEventMainThread(ISafeTrainEvent event) {
		if (event != null
				&& event.getStatus() == ISafeTrainEvent.mStatus.trainupdate) {
			// 预案更新
			trainUpdated = true;
			loadTrainTasks();
		} else {
			SafeTrainStruct train1 = event.getData();
			if (train1 == null || "".equals(train1.getYaCode())) {
				return;
			}
			String yaCode = train1.getYaCode();
			if (event.getStatus() == ISafeTrainEvent.mStatus.trainstop) {
				if (yaCode.equals(train.getYaCode())) {
					// 预案停止
					running = false;
					showTrainEnded();
					if (trainTaskFragment != null) {
						trainTaskFragment.setBtnsEnabled(false);
					}
					if (myTaskFragment != null) {
						myTaskFragment.setBtnsEnabled(false);
					}
					if (messageFragment != null) {
						messageFragment.setBtnsEnabled(false, 0L, "");
					}
					if (liveFragment != null) {
						liveFragment.setBtnEnabled(false);
						liveFragment.clearData(true);
					}
				}
				if (stopDialog != null && stopDialog.isShowing()) {
					return;
				}
				// The dialog cannot be cancelled; its only button closes the plan-task fragment's
				// overlay, if that fragment exists.
				stopDialog = new AlertDialog(this).builder().setCancelable(false).setMsg("预案已停止").setPositiveButton("确定", new View.OnClickListener() {

							@Override
							public void onClick(View view) {
								if (trainTaskFragment != null) {
									trainTaskFragment.closeBroadDialog(); // 关闭遮罩
								}
							}
						});
				stopDialog.show();
			}
		}
	}

	/**
	 * Nothing changes while the message tab is visible or for message type 101. Otherwise a single
	 * message, or any message in a batch, addressed to this plan's cluster id refreshes the badge.
	 */
	public void onEventMainThread(IChatEvent event) {
		if (messageFragment != null && !messageFragment.isHidden()) {
			return;
		}
	    // 其他安全预案消息 不更新
		if(event.getMessage() != null && event.getMessage().getMessageType() == 101){
			return;
		}
		if (event.getType() == IChatEvent.eMsgType.on_receive) {
			List<StudyMessage> messagesList = event.getMessagesList();
			if (messagesList == null) {
				// 单条消息
				if (event.getMessage().getToJid().trim().equals(train.getClusterId())) {
					setMsgNoReadTip(true);
				}
			} else {
				// 批量消息
				if (messagesList.size() <= 0) {
					return;
				}
				for (int i = 0; i < messagesList.size(); i++) {
					if (messagesList.get(i).getToJid().equals(train.getClusterId())) {
						setMsgNoReadTip(true);
						break;
					}
				}

			}
		}

	}

	/**
	 * Reloads the live tab only when both the plan code and execution code match and the event is
	 * not a quality change.
	 */
	public void onEventMainThread(ISafeTrainLiveEvent event) {
		if (event != null && event.getData() != null) {
			SafeTrainLiveData data = event.getData();
			if (train.getYaCode().equals(data.getYaCode()) && train.getYazxCode().equals(data.getYaExeCode()) && liveFragment != null
					&& event.getStatus() != ISafeTrainLiveEvent.mStatus.changequality) {				
				liveFragment.reloadData();
			}
		}
	}

	/**
	 * The two control statuses start server requests. update, feedback and any other status patch
	 * the local task lists, but only while the plan is running.
	 */
	public void onEventMainThread(ISafeTrainTaskEvent event) {
		SafeTrainTaskStruct task = event.getData();
		// 各种控制
		if (event.getStatus() == ISafeTrainTaskEvent.Status.mytaskcontrol) {
			handleMyTaskControl(task);
		} else if (event.getStatus() == ISafeTrainTaskEvent.Status.traintaskcontrol) {
			saveTask(task);
		}

		// 任务控制 更新
		else if (event.getStatus() == ISafeTrainTaskEvent.Status.update) {
			if(running){
				applyTaskUpdate(task, 2);	
				// A full update can move the running task, so the executor header is recomputed
				// after the lists change.
				if ("2".equals(role)) {
					updateCurrentIndex();
					refreshCurrentTaskText();
				}
			}
			
		}
		// 我的任务反馈更新
		else if (event.getStatus() == ISafeTrainTaskEvent.Status.feedback) {
			if(running){
				applyTaskUpdate(task, 3);
			}
		}
		// 其他更新
		else {
			if(running){
				applyTaskUpdate(task, 0);
			}
		}
	}

	/**
	 * 预案任务控制：执行中的任务提交为4，否则提交为2
	 * 
	 * @param task
	 */
	private void saveTask(SafeTrainTaskStruct task) {
		// Example: a task with flag "2" is submitted with "4"; any other flag, including null, is
		// submitted with "2".
		String flag = "2".equals(task.getYagcFlag()) ? "4" : "2";
		new SafeTrainOperator(this, taskControlCallback).saveSafeTask(task, flag);
	}

	/**
	 * 查找当前执行的任务位置
	 */
	private void updateCurrentIndex() {
		// The first task with flag "2" wins; otherwise the last task with flag "4" is kept.
		// Example: flags 4,4,1 give index 1, and 4,2,4 give 1.
		for (int i = 0; i < trainTasks.size(); i++) {
			SafeTrainTaskStruct task = trainTasks.get(i);
			if ("2".equals(task.getYagcFlag())) {
				currentTaskIndex = i;
				break;
			} else if ("4".equals(task.getYagcFlag())) {
				currentTaskIndex = i; // 停止 可能就是最后一条
			}
		}
	}

	/**
	 * 处理我的任务签收
	 * 
	 * @param task
	 */
	void handleMyTaskControl(SafeTrainTaskStruct task) {
		// 签收方式为1时直接签收，否则输入反馈内容
		int receiptType = task.getYagcReceiptType();
		// Receipt type 1 is confirmed at once with empty content; every other type first asks for
		// feedback text.
		if (receiptType == 1) {
			new SafeTrainOperator(this, receiptCallback).setTaskReceipt(task, "");
		} else {
			showFeedbackDialog(task);
		}

	}

	/**
	 * 刷新 任务显示文档texts
	 */
	private void refreshCurrentTaskText() {
		// Example with three tasks and index 2: the current title is the last task's and the next
		// line is blank.
		if (currentTaskIndex == -1 || currentTaskIndex >= trainTasks.size()) {
			currentTaskText.setText("当前预案已执行结束");
			nextTaskText.setText("");
		} else {
			SafeTrainTaskStruct curTask = trainTasks.get(currentTaskIndex);
			currentTaskText.setText(curTask.getYagcTitle());
			if (currentTaskIndex < trainTasks.size() - 1) {
				SafeTrainTaskStruct nextTask = trainTasks.get(currentTaskIndex + 1);
				nextTaskText.setText(nextTask.getYagcTitle());
			} else {
				nextTaskText.setText("");
			}
		}
	}

	/**
	 * 反馈内容
	 * 
	 * @param task
	 */
	private void showFeedbackDialog(final SafeTrainTaskStruct task) {
		// The dialog is the screen width minus 80 dp, and the confirm button sends the receipt
		// only when the input is non-empty. The keyboard is requested after 500 ms, once the
		// dialog is on screen.
		final Dialog dialog = new Dialog(this, R.style.alertdialog_theme);

		View view = View.inflate(this, R.layout.safetrain_feedback_dialog, null);
		dialog.setContentView(view);

		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = DeviceUtils.getScreenWidth(SafeTrainStartActivity.this) - PreferencesUtils.dip2px(SafeTrainStartActivity.this, 80);
		dialogWindow.setAttributes(lp);
		dialog.setCanceledOnTouchOutside(true);

		final EditText input = (EditText) view.findViewById(R.id.dialog_input);

		view.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		view.findViewById(R.id.dialog_sure).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String content = input.getText().toString();
				// Only zero length is rejected; text made of spaces is sent as it is.
				if (content.length() == 0) {
					PreferencesUtils.showMsg(SafeTrainStartActivity.this, "您未输入内容");
				} else {
					new SafeTrainOperator(SafeTrainStartActivity.this, receiptCallback).setTaskReceipt(task, content);
					dialog.dismiss();
				}

			}
		});
		dialog.show();

		final ScheduledThreadPoolExecutor exec = new ScheduledThreadPoolExecutor(1);
		exec.schedule(new Runnable() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(input, 0);
			}
		}, 500, TimeUnit.MILLISECONDS);
	}

	/**
	 * The order matters: showSelectedFragment, setMsgNoReadTip (child 2) and setMyTaskNoReadTip
	 * (child 1) all address tabs by these positions.
	 */
	private void initCategories() {
		categoryNames.clear();
		categoryNames.add("预案任务");
		categoryNames.add("我的任务");
		categoryNames.add("实时动态");
		categoryNames.add("现场直播");
	}

	/**
	 * Fragments are created once and kept until onNewIntent nulls them. The message fragment is
	 * not created here but on the first visit to tab 2.
	 */
	private void addFragments(FragmentTransaction fm) {
		if (trainTaskFragment == null) {
			trainTaskFragment = new TrainTaskFragment(role, trainTasks, train);
			fm.add(R.id.content, trainTaskFragment);
		}
		if (myTaskFragment == null) {
			myTaskFragment = new MyTaskFragment(myTasks);
			fm.add(R.id.content, myTaskFragment);
		}
		if (liveFragment == null) {
			liveFragment = new LiveFragment(role, status.getYaCode(), status.getYaExeCode());
			fm.add(R.id.content, liveFragment);
		}

	}

	/**
	 * 重置其他任务状态为未执行 以便更新后界面处理（开始标记改变）
	 * 
	 * @param task
	 */
	private void resetOtherTaskFlags(SafeTrainTaskStruct task) {
		// Applies only when the incoming task has type "2" and flag "2". Every other task with
		// type "2" and flag "2" but a different code is changed in place to flag "4", and errors
		// such as a null code are logged.
		try {
			// 是预案更新（此时2是启动）
			if ("2".equals(task.getYagcType()) && "2".equals(task.getYagcFlag())) {
				for (int i = 0; i < trainTasks.size(); i++) {
					SafeTrainTaskStruct task1 = trainTasks.get(i);
					// 其他执行中任务 该为未执行 任务编号不同
					boolean otherRunning = "2".equals(task1.getYagcType()) && "2".equals(task1.getYagcFlag())
							&& !task1.getYagcCode().equals(task.getYagcCode());
					if (otherRunning) {
						task1.setYagcFlag("4");
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each tab is screenWidth divided by the tab count, and its underline is capped at 66 dp.
	 * Example: 1080 px over 4 tabs is 270 px, so at density 3 the underline is 198 px.
	 */
	private void buildCategoryTabs() {
		categoryLayout.removeAllViews();
		initCategories();
		final int color = AppUtils.getTopSectionColor(this);
		for (int i = 0; i < categoryNames.size(); i++) {
			View view = getLayoutInflater().inflate(R.layout.safe_train_task_classify_item, null);
			final TextView name = (TextView) view.findViewById(R.id.name);
			final TextView line = (TextView) view.findViewById(R.id.line);
			RelativeLayout layout_classify = (RelativeLayout) view.findViewById(R.id.layout_classify);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout_classify.getLayoutParams();
			params.width = screenWidth / categoryNames.size();

			if ((screenWidth / categoryNames.size()) > PreferencesUtils.dip2px(this, 66)) {
				line.getLayoutParams().width = PreferencesUtils.dip2px(this, 66);
			} else {
				line.getLayoutParams().width = screenWidth / categoryNames.size();
			}

			if (i == selectedIndex) {
				name.setTextColor(color);
				line.setBackgroundColor(color);
			} else {
				name.setTextColor(getResources().getColor(R.color.color_title));
				line.setBackgroundColor(Color.parseColor("#ffffff"));
			}
			final int index = i;
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						// 当前Fragment无需处理
						if (categoryNames.get(index).equals(categoryNames.get(selectedIndex))) {
							return;
						}
						View current = categoryLayout.getChildAt(selectedIndex);
						TextView currentName = (TextView) current.findViewById(R.id.name);
						TextView currentLine = (TextView) current.findViewById(R.id.line);
						currentName.setTextColor(getResources().getColor(R.color.color_title));
						currentLine.setBackgroundColor(Color.parseColor("#ffffff"));

						selectedIndex = index;
						name.setTextColor(color);
						line.setBackgroundColor(color);

						showSelectedFragment(selectedIndex);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});
			name.setText(categoryNames.get(i));
			categoryLayout.addView(view, categoryLayout.getChildCount());
		}
		// The tabs must exist first, because the My Tasks tip is looked up as child 1 of
		// categoryLayout.
		setMyTaskNoFeedback();
		showSelectedFragment(selectedIndex);

	}

	/**
	 * 显示Fragment
	 */
	private void showSelectedFragment(int selectedIndex) {
		// Adds any missing fragments, hides all of them and shows only the one for the index, in a
		// single transaction. The message fragment is built on its first visit with the cluster
		// id, title, start time and plan.
		FragmentTransaction ft = fragmentManager.beginTransaction();
		addFragments(ft);
		hideFragments(ft);
		switch (selectedIndex) {
		case 0:
			ft.show(trainTaskFragment);
			break;
		case 1:
			ft.show(myTaskFragment);
			break;
		case 2:
			if (messageFragment == null) {
				messageFragment = new MessageFragment();
				Bundle b = new Bundle();
				b.putString("ID", train.getClusterId());
				b.putString("name", train.getYaTitle());
				b.putLong("yaStartTime", status.getYaExeBdate());
				b.putSerializable("data", train);
				messageFragment.setArguments(b);
				ft.add(R.id.content, messageFragment);
			} else {
				messageFragment.isBack = false;
				ft.show(messageFragment);
			}

			break;
		case 3:
			// Case 3 falls through to default, which only breaks.
			liveFragment.reloadData();
			ft.show(liveFragment);
		default:
			break;
		}
		ft.commit();
		// isBack is set to false whenever the message tab is shown and to true whenever another
		// tab is chosen.
		if (messageFragment != null && selectedIndex != 2) {
			messageFragment.isBack = true;
		}
	}

	/**
	 * 隐藏Fragment
	 * 
	 * @param ft
	 */
	private void hideFragments(FragmentTransaction ft) {
		if (trainTaskFragment != null) {
			ft.hide(trainTaskFragment);
		}
		if (myTaskFragment != null) {
			ft.hide(myTaskFragment);
		}
		if (messageFragment != null) {
			ft.hide(messageFragment);
		}
		if (liveFragment != null) {
			ft.hide(liveFragment);
		}
	}

	/**
	 * 查看我的任务是否有未反馈数据
	 */
	public void setMyTaskNoFeedback() {
		// checkTaskNoRead turns the tip on itself, so this method only turns it off when no task
		// qualifies.
		boolean noRead = false; // 是否有未读
		for (int i = 0; i < myTasks.size(); i++) {
			SafeTrainTaskStruct task = myTasks.get(i);
			if (checkTaskNoRead(task)) {
				noRead = true;
				break;
			}
		}
		if (!noRead) {
			setMyTaskNoReadTip(false);
		}
	}

	/**
	 * 判断任务是否未读
	 * 
	 * @param task
	 * @return
	 */
	boolean checkTaskNoRead(SafeTrainTaskStruct task) {
		// A task counts as waiting when a receipt is required, it is not yet receipted and its
		// flag is "2" or "4". Receipt type 0 or receipt status 1 return false at once.
		boolean noRead = false;
		if (task.getYagcReceiptType() == 0 || task.getYaGcReceiptStatus() == 1) {
			// 不等待签收 或 已签收
			return false;
		}
		noRead = "2".equals(task.getYagcFlag()) || "4".equals(task.getYagcFlag()) ? true : false;
		if (noRead) {
			// 有未读
			setMyTaskNoReadTip(true);
		}
		return noRead;
	}

	private void initViews() {
		moreButton = (ImageView) findViewById(R.id.pwd_set);
		moreButton.setImageResource(R.drawable.train_more);
		moreButton.setVisibility(View.VISIBLE);
		moreButton.setOnClickListener(this);

		if ("1".equals(role)) {
			// 指挥人员
			timeText = (TextView) findViewById(R.id.tv_time);
			stopButton = (ImageView) findViewById(R.id.iv_stop);
			stopButton.setVisibility(View.VISIBLE);
			stopButton.setOnClickListener(this);

			findViewById(R.id.ll_executorstarted).setVisibility(View.GONE);
			findViewById(R.id.rl_conductorstarted).setVisibility(View.VISIBLE);
		} else {
			// 执行人员
			executorTimeText = (TextView) findViewById(R.id.tv_etime);
			currentTaskText = (TextView) findViewById(R.id.tv_current_task);
			nextTaskText = (TextView) findViewById(R.id.tv_next_task);
			Drawable drawable = getResources().getDrawable(R.drawable.train_task_current);
			// setCompoundDrawables draws only within the bounds already set, so they are fixed
			// here at 41 by 35 px.
			drawable.setBounds(0, 0, 41, 35);
			currentTaskText.setCompoundDrawables(drawable, null, null, null);

			findViewById(R.id.rl_conductorstarted).setVisibility(View.GONE);
			findViewById(R.id.ll_executorstarted).setVisibility(View.VISIBLE);
		}

	}

	private void showTrainEnded() {
		if ("1".equals(role)) {
			stopButton.setVisibility(View.INVISIBLE);
		} else {
			currentTaskText.setText("当前预案已结束");
			nextTaskText.setText("");
		}
	}

	/**
	 * Hours are not capped at 24. Example: 3,725,000 ms gives 1 h, 2 min, 5 s and shows
	 * "01:02:05"; 100 hours shows "100".
	 */
	private void showElapsed(long t) {
		long hour = t / 3600000;
		long minute = (t % 3600000) / 60000;
		long seconds = (t % 60000) / 1000;
		String hourStr = hour < 10 ? ("0" + hour) : ("" + hour);
		String minuteStr = minute < 10 ? ("0" + minute) : ("" + minute);
		String secondsStr = seconds < 10 ? ("0" + seconds) : ("" + seconds);
		if ("1".equals(role)) {
			timeText.setText(hourStr + ":" + minuteStr + ":" + secondsStr);
		} else {
			executorTimeText.setText(hourStr + ":" + minuteStr + ":" + secondsStr);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_back_layout:
		case R.id.back_btn:
		case R.id.content_info:
			finish();
			break;
		// 停止预案
		case R.id.iv_stop:
			// Asks the server to set the plan to "4"; the UI changes only in stopCallback on
			// success.
			new SafeTrainOperator(this, stopCallback).safeTarinContrl(status.getYaCode(), status.getYaExeCode(), "4");
			break;
		case R.id.pwd_set:
			showPopupWindow();
			break;
		default:
			break;
		}
	}

	/**
	 * The popup opens 2 dp from the right edge, just below the more button. The window is dimmed
	 * to half alpha until the popup sends message 99.
	 */
	private void showPopupWindow() {
		// 创建一个PopuWidow对象
		TrainPopupWindow popuWinwow = new TrainPopupWindow(SafeTrainStartActivity.this, train, timerHandler, 1, role);

		int[] location = new int[2];
		moreButton.getLocationOnScreen(location);

		moreButton.measure(0, 0);
		int y = location[1] + moreButton.getHeight();
		int x = PreferencesUtils.dip2px(SafeTrainStartActivity.this, 2);

		popuWinwow.showAtLocation((View) findViewById(R.id.root), Gravity.TOP | Gravity.RIGHT, x, y);

		WindowManager.LayoutParams ps = SafeTrainStartActivity.this.getWindow().getAttributes();
		ps.alpha = 0.5f;
		SafeTrainStartActivity.this.getWindow().setAttributes(ps);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must come before setContentView, otherwise the platform rejects it.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题
		setContentView(R.layout.activity_safetrain_start);


		Utils.initSystemBar(this, Color.parseColor("#3BA2FF"));

		loading = new Loading(this, R.style.alertdialog_theme);
		categoryLayout = (LinearLayout) findViewById(R.id.category_layout_select);
		screenWidth = DeviceUtils.getScreenWidth(this);
		// Registered before initFromIntent, so events that arrive while tasks load are already
		// delivered.
		EventBus.getDefault().register(this);
		fragmentManager = getSupportFragmentManager();

		initFromIntent(getIntent());

	}

	/**
	 * 获取传值
	 * 
	 * @param intent
	 */
	private void initFromIntent(Intent intent) {
		// Errors while reading the extras are swallowed; the rest of the start-up still runs with
		// whatever fields were set.
		try {
			this.train = (SafeTrainStruct) intent.getSerializableExtra("data"); // 预案
			this.status = (SafeTarinSatus) intent.getSerializableExtra("status"); // 预案状态
			fromSource = intent.getIntExtra("from", 0);
			if (fromSource != 0) {
				// 从消息过来的 进入后显示消息页
				selectedIndex = 2;
			}
			String title = train.getYaTitle();
			role = train.getMyRole();
			initTitle(title);
		} catch (Exception e) {
		}
		if (status != null) {
			this.running = true;
			// Example: started at 10:00:00 with server time 10:05:30 gives 330,000 ms; the
			// immediate message 1 then adds a second and shows 00:05:31.
			this.elapsedTime = status.getYaSystemDate() - status.getYaExeBdate();
			this.baseElapsed = this.elapsedTime;
			this.localStartTime = System.currentTimeMillis();
			this.serverStartTime = status.getYaExeBdate();
			this.taskSerial++;
			refreshTask = new TrainTickTask(this.taskSerial);
			refreshTask.execute("");
			timerHandler.sendEmptyMessage(1);
		}
		initViews();
		loadTrainTasks();

	}

	/**
	 * Unregisters from EventBus, clears the chat id and stops the ticker loop. Since backToList is
	 * true, the plan list activity is then opened with type -1.
	 */
	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		KernerHouse.instance().setChatFromJid("");
		running = false;
		if(backToList) {
			Intent intent = new Intent(this, SafefyTrainActivity.class);
			intent.putExtra("type", -1);
			startActivity(intent);
		}
		super.onDestroy();

	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Pending ticks are removed and the old ticker is stopped before initFromIntent starts a
		// new one; the new serial makes the old loop exit even after running is set to true again.
		timerHandler.removeMessages(1);
		running = false;
		if (refreshTask != null) {
			refreshTask.cancel(true);
		}
		trainUpdated = false;
		// Nulling the fragments and the badge makes the next build create fresh ones, attached to
		// the rebuilt tabs.
		trainTaskFragment = null;
		myTaskFragment = null;
		messageFragment = null;
		liveFragment = null;
		msgBadge = null;
		try {
			FrameLayout content = (FrameLayout) findViewById(R.id.content);
			content.removeAllViews();
		} catch (Exception e) {
		}
		initFromIntent(intent);

		super.onNewIntent(intent);

	}

	/**
	 * 校准时间
	 */
	AsyEvent sysTimeCallback = new AsyEvent() {

		@Override
		public void onStart() {
		}

		// Uses the server's "systime" minus the plan start. A failed parse or a failed request
		// falls back to the device clock. Example: base 330,000 ms and 60,000 ms of local time
		// since start give 390,000 ms.
		@Override
		public void onSuccess(Object t) {
			try {
				// 正在执行中值更新
				String rest = (String) t;
				JSONObject json = new JSONObject(rest);
				long sysTime = Long.valueOf(Utils.isNull(json, "systime"));
				if (running && refreshTask != null) {
					elapsedTime = sysTime - serverStartTime;
				}
			} catch (Exception e) {

				if (running && refreshTask != null) {
					elapsedTime = baseElapsed + System.currentTimeMillis() - localStartTime;
				}
			}

		}

		@Override
		public void onFailure(Object t) {
			if (running && refreshTask != null) {
				elapsedTime = baseElapsed + System.currentTimeMillis() - localStartTime;
			}
		}
	};

	/**
	 * Marks this plan's cluster id as active until onStop clears it, recalibrates the counter
	 * while it runs, and reloads the live tab when it is selected.
	 */
	@Override
	protected void onResume() {
		KernerHouse.instance().setYaJid(train.getClusterId());
		// 正在执行中值更新
		if (running && refreshTask != null) {
			new SafeTrainOperator(this, sysTimeCallback).getSysTme();
		}
		if (liveFragment != null && selectedIndex == 3) {
			// 视频直播界面
			try {
				liveFragment.reloadData();
			} catch (Exception e) {
			}
		}
		super.onResume();
	}

	@Override
	protected void onStop() {
		KernerHouse.instance().setYaJid("");
		super.onStop();
	}

	/**
	 * The badge hangs on tab 2 and is created on first use; nothing happens before the tabs exist.
	 * With true, a count of 0 hides it, 1 to 99 shows the number, and 150 shows "99+". With false,
	 * it is always hidden.
	 */
	public void setMsgNoReadTip(boolean b) {
		View child1 = categoryLayout.getChildAt(2);
		if (child1 != null) {
			if (msgBadge == null) {
				msgBadge = new BadgeView(this, child1);
				msgBadge.setTextSize(12);
				msgBadge.setBadgePosition(2);
			}
			int count = DBManager.Instance(getApplicationContext()).getNotifyMessageDb()
					.queryNotifyMessageNotReadCount(train.getClusterId(), -1);
			if (b) {
				if (count < 1) {
					msgBadge.hide();
				} else if (count < 100) {
					msgBadge.setText(count + "");
					msgBadge.show();
				} else {
					msgBadge.setText("99+");
					msgBadge.show();
				}
			} else {
				msgBadge.hide();
			}
		}

	}

	/**
	 * Shows or hides the tip view inside tab 1; nothing happens before the tabs are built.
	 */
	public void setMyTaskNoReadTip(boolean b) {
		View child1 = categoryLayout.getChildAt(1);
		if (child1 != null) {
			View view = child1.findViewById(R.id.tv_noread_tip);
			if (b) {
				view.setVisibility(View.VISIBLE);
			} else {
				view.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Selecting from outside rebuilds every tab so that the highlight, tips and visible fragment
	 * all follow the new index.
	 */
	public void setSelectFragment(int index){
		selectedIndex = index;
		buildCategoryTabs();
	}
	
}
