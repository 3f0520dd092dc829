/*
 * Plays a camera video stream through a strategy object chosen from the launching intent, and
 * shows a grid of saved snapshot images beside it. In the mode started from the early-warning
 * pop-up screen, it also shows a list of tasks. Setup reads intent extras into fields and parses a
 * JSON camera list. It then prepares the strategy, sizes the player view and loads the images, and
 * a message one second later starts playback. A side pop-up lists cameras for switching. An edit
 * mode lets the user select snapshots to delete, compress and forward, report as a hidden danger,
 * or upload and attach to an alarm. The selection state is kept in three places that must change
 * together: selectedCount, selectedImagePaths and each item's check flag. onStop destroys the
 * player, a later onResume restarts it, and onNewIntent repeats the same setup on the existing
 * strategy.
 */
package com.campus.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.ImagePagerActivity;
import com.campus.activity.WebviewActivity;
import com.campus.adapter.VideoAdapter;
import com.campus.aihuavideo.PicHelp;
import com.campus.aihuavideo.TaskAdapter;
import com.campus.aihuavideo.networkutils.RequestUtils;
import com.campus.broadcast.BroadInterFace;
import com.campus.broadcast.BroadProc;
import com.campus.broadcast.bottom.BroadMainDialog;
import com.campus.conmon.CameraData;
import com.campus.conmon.Constants;
import com.campus.conmon.PreferencesUtils;
import com.campus.conmon.SafeTarinSatus;
import com.campus.conmon.SafeTrainStruct;
import com.campus.conmon.Utils;
import com.campus.danger.DangerEditActivity;
import com.campus.hscroll.ItemData;
import com.campus.safetrain.ConductorNoStartActivity;
import com.campus.safetrain.ExecutorNoStartActivity;
import com.campus.safetrain.SafeTrainOperator;
import com.campus.safetrain.SafeTrainStartActivity;
import com.campus.safetrain.SafefyTrainActivity;
import com.campus.view.dialog.ActionSheetDialog;
import com.campus.view.dialog.SheetItem;
import com.mx.garrano.R;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.Interceptor.IClusterEvent;
import com.mx.garrano.activity.EarlyWarnHistoryInfoActivity;
import com.mx.garrano.activity.EarlyWarnHistoryListActivity;
import com.mx.garrano.activity.EarlyWarningPopActivity;
import com.mx.garrano.activity.MainTabActivity;
import com.mx.garrano.asynctask.EarlyWarnOperator;
import com.mx.garrano.asynctask.GetCluster;
import com.mx.garrano.asynctask.friends.UploadFile;
import com.mx.garrano.model.EarlyWarnTask;
import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.notify.NotifiPopUpWindow;
import com.mx.garrano.utils.NoDoubleClickUtil;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.view.Loading;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 视频播放页面
 *
 */
public class VideoPlayActivity extends FragmentActivity implements OnClickListener ,
		CaptureListener {
	/**
	 * Package-visible static, so its value is shared by every instance and can be set from outside
	 * this class. The values 0, 100, 200, 300, 400, 500 and 600 make camera switching go through
	 * the string id in switchCameraByIndex, and 200 also re-runs beforePlay on resume.
	 */
	static int playMode = 0;
	SurfaceView playView;// 播放控件
	private SurfaceHolder surfaceHolder;// 播放用的surLayout容器
	PopupWindow switchPopup; // 切换摄像头
	/**
	 * Compared with the parsed integer id in switchChannelByIndex; it starts at 0, so picking a
	 * camera whose id parses to 0 is treated as the current one and only closes the pop-up.
	 */
	private int currentChannelId; // 当前切换摄像头的id
	/**
	 * Starts empty, so the first pick of any camera with a non-empty id counts as a change in
	 * switchCameraByIndex.
	 */
	private String currentCameraId = ""; // 当前摄像头设备ID
	private String cameraName; // 摄像头名称
	private String deviceName; // 解码器名称
	private int screenWidth;// 当前宽
	private int screenHeight;// 当前高
	/**
	 * Player height computed in initPlayerView from the resolution extra; it is also the pop-up
	 * height in portrait.
	 */
	private int normalHeight; // 正常状态下高度
	/**
	 * Replaced on each camera switch and used as the default area when the broadcast dialog opens.
	 */
	private String outputCode; // 当前解码器的编号
	/**
	 * Intent action this screen registers for; receiving any broadcast with it finishes the
	 * activity.
	 */
	public static String VIDEO_SCREAN_BROAD = "video_screan_broad";
	/**
	 * The value "safetrain" hides the start-safe button, unless the user type has already hidden
	 * it.
	 */
	private String fromFlag = "";
	private Button searchButton;
	private Button interInfoButton;
	private SafeTrainStruct safeTrainData;
	private TextView taskCountText;
	private TextView taskLineView;
	private ListView taskListView;
	private TextView picCountText;
	private TextView picLineView;
	private Button sendImagesButton;
	private Button selectAllButton;
	private Button deleteImageButton;
	private Loading loading;
	/**
	 * Task mode is on only when this equals EarlyWarningPopActivity.class.toString(), which is the
	 * text "class " followed by the class's full name.
	 */
	private String taskFlag;
	private String cameraId;
	private String alarmInfoId;
	private ArrayList<EarlyWarnTask> taskList; // 隐患任务列表
	private PicHelp picHelper; // 本地图
	private GridView gridView;
	/**
	 * Chooses what a grid tap does: toggle a selection (true) or open the image pager (false).
	 */
	private boolean isEditMode = false; // 编辑状态
	private ArrayList<ItemData> imageItems = new ArrayList<ItemData>(); // 文件夹中的图片
	/**
	 * onCreate already schedules playback through delayRefresh, so the first onResume skips
	 * startPlayer and only clears this flag.
	 */
	private boolean firstResume = true; // 是否首次 onResume
	/**
	 * Must match the number of checked items; sending is allowed for 1 to 4, and
	 * updateButtonStates colours the buttons from it.
	 */
	private int selectedCount = 0; // 选中图片的数量
	private ArrayList<String> selectedImagePaths = new ArrayList<String>(); // 选中的图片
	private BroadProc broadReceiver;
	private ActionSheetDialog actionSheet;
	private String cameraListJson;
	private ArrayList<CameraData> cameraDataList = new ArrayList<CameraData>();
	// 广播信息
	private BroadMainDialog broadDialog;
	/**
	 * Built once in onCreate from the intent; every playback, surface, snapshot and orientation
	 * call is passed on to it.
	 */
	private  ICameraStrategy cameraStrategy;
	/**
	 * Expected as "width*height", or empty when the extra is missing.
	 */
	private String resolution;

	// 空实现
	private void prepareView() {

	}

	/**
	 * Runs before initPlayerView in onCreate and onNewIntent, and again on resume when playMode is
	 * 200.
	 */
	private void beforePlay() {
		
		 cameraStrategy.before();

	}

	/**
	 * 开启播放
	 * 
	 */
	private void startPlayer() {
		// init is always called before start, both on the delayed first start and on every later
		// resume.
		cameraStrategy.init();
		cameraStrategy.start();

	}

	/**
	 * 如果是隐患任务，初始化隐患任务状态
	 */
	@SuppressWarnings("unchecked")
	private void initTaskMode() {
		// Read again on every call, so an intent passed to onNewIntent can turn task mode on.
		taskFlag = getIntent().getStringExtra("taskFlag");
		if (EarlyWarningPopActivity.class.toString().equals(taskFlag)) {
			cameraId = getIntent().getStringExtra("cameraId");
			alarmInfoId = getIntent().getStringExtra("alarminfoid");
			interInfoButton = (Button) findViewById(R.id.btn_inter_info);
			interInfoButton.setVisibility(View.VISIBLE);
			interInfoButton.setBackgroundColor(0x00000000);
			interInfoButton.setOnClickListener( this );
			searchButton = (Button) findViewById(R.id.camera_search);
			searchButton.setBackgroundColor(0x00000000);
			searchButton.setText("历史");
			searchButton.setVisibility(View.VISIBLE);
			searchButton.setOnClickListener( this);
			// The loading dialog exists only in task mode. The callbacks that use it are reached
			// from the task list and the upload option, and both of those appear only in task
			// mode.
			loading = new Loading(this, R.style.alertdialog_theme);
			// Unchecked cast of the serializable extra; a missing list leaves the tab views unset,
			// so switchTab must not run.
			taskList = (ArrayList<EarlyWarnTask>) getIntent().getSerializableExtra(
					"taskList");
			if (taskList != null) {
				picCountText = (TextView) findViewById(R.id.pic_count);
				picLineView = (TextView) findViewById(R.id.pic_line);
				taskCountText = (TextView) findViewById(R.id.task_count);
				taskLineView = (TextView) findViewById(R.id.task_line);
				taskListView = (ListView) findViewById(R.id.lv_task);

				// The task tab is shown only when there is at least one task, though the list view
				// is still set up for an empty list.
				if (taskList.size() > 0) {
					taskCountText.setVisibility(View.VISIBLE);
				}

				// Must come after the findViewById calls above, because switchTab uses every one
				// of those views.
				switchTab(0);
				final TaskAdapter adapter = new TaskAdapter(this, taskList);
				taskListView.setAdapter(adapter);
				adapter.setShowExecTask(true);
				adapter.setOnClick2ExecTaskListener( new TaskAdapter.OnClick2ExecTaskListener() {
					@Override
					public void onclick2ExecTask(String yaTitle, String taskId,
							String taskType, String yaCode) {
						// Task type "3" first looks up the safe-train plan status and stores the
						// title and code in safeTrainData for safeStatusCallback; any other type
						// starts the alarm task through alarmExecCallback.
						if ("3".equals(taskType)) {
							safeTrainData = new SafeTrainStruct();
							safeTrainData.setYaCode(yaCode);
							safeTrainData.setYaTitle(yaTitle);
							loadSafeStatus( yaCode);
						} else {
							new EarlyWarnOperator(VideoPlayActivity.this,
									alarmExecCallback).alarmTaskExec(
									alarmInfoId, taskId, taskType);
						}
					}

				});
				picCountText.setOnClickListener( new OnClickListener() {
					@Override
					public void onClick(View v) {
						switchTab(0);
					}
				});

				taskCountText.setOnClickListener( new OnClickListener() {
					@Override
					public void onClick(View v) {
						switchTab(1);
					}
				});
			}
		}

	}

	/**
	 * Position 0 shows the screenshot grid and 1 shows the task list. It uses the tab views set in
	 * initTaskMode, so it is only called in task mode.
	 */
	private void switchTab(int position) {
		findViewById(R.id.relativelayout).setVisibility(View.VISIBLE);
		if (position == 0) { // 截图
			// The edit menu appears only when there are snapshots to edit.
			if (imageItems != null && imageItems.size() > 0) {
				findViewById(R.id.menu).setVisibility(View.VISIBLE);
			}
			picLineView.setVisibility(View.VISIBLE);
			// The screenshot label is highlighted only when the task tab is visible too; with a
			// single tab, it stays black.
			if (taskCountText.getVisibility() == View.VISIBLE) {
				picCountText.setTextColor(Color.parseColor("#3BA2FF"));
			} else {
				picCountText.setTextColor(Color.parseColor("#000000"));
			}
			taskLineView.setVisibility(View.INVISIBLE);
			taskCountText.setTextColor(Color.parseColor("#000000"));
			gridView.setVisibility(View.VISIBLE);
			taskListView.setVisibility(View.GONE);
		} else { // 任务
			// If the menu reads back_txt, the grid is in edit mode, so it is closed first;
			// otherwise the selection UI would stay on while the grid is hidden.
			TextView forwardTextView = (TextView) findViewById(R.id.menu);
			if (getResources().getString(R.string.back_txt).equals(
					forwardTextView.getText().toString().trim())) { // 编辑状态退出到正常状态
				finishEdit( forwardTextView);
			}
			findViewById(R.id.menu).setVisibility(View.GONE);
			picLineView.setVisibility(View.INVISIBLE);
			picCountText.setTextColor(Color.parseColor("#000000"));
			taskLineView.setVisibility(View.VISIBLE);
			taskCountText.setTextColor(Color.parseColor("#3BA2FF"));
			gridView.setVisibility(View.GONE);
			taskListView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 填充当前摄像头列表
	 */
	private void fillCameraList(View popView) {
		try {
			ListView switchChennelList = (ListView) popView
					.findViewById(R.id.camera_listview);
			VideoAdapter adapter = new VideoAdapter(this,
					cameraDataList);
			// Highlights the row of the camera that is playing now.
			adapter.setSelPos(cameraStrategy.selPos);
			switchChennelList.setAdapter(adapter);

			// Scrolls so the current camera is the fourth visible row; for example, selPos 5 gives
			// setSelection(2), and any selPos below 3 leaves the list at the top.
			if ((cameraStrategy.selPos - 3) >= 0) {
				// 设置ListView默认选中当前播放的频道
				switchChennelList.setSelection(cameraStrategy.selPos - 3);
			}

			switchChennelList.setOnItemClickListener( new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					try {
						// These modes identify cameras by their string id; every other mode uses
						// the integer channel id.
						if (playMode == 0 || playMode == 100 || playMode == 200
								|| playMode == 300 || playMode == 400
								|| playMode == 500 || playMode == 600) {
							switchCameraByIndex( position);
						} else {
							switchChannelByIndex( position);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 编辑状态退出到正常状态
	 */
	private void finishEdit( TextView forwardTextView) {
		// Restores the edit label, recounts the snapshots in the tab title, swaps the edit bar
		// back for the bottom bar and turns off the adapter's menu state.
		forwardTextView.setText(R.string.edit);
		((TextView) findViewById(R.id.pic_count)).setText( getResources()
				.getString(R.string.screenshot) + "(" + imageItems.size() + ")");
		findViewById(R.id.bottom_layout).setVisibility(View.VISIBLE);
		findViewById(R.id.chenal_layout).setVisibility(View.GONE);
		isEditMode = false;
		picHelper.setISMENUSTATE(false);
		picHelper.notifyChange();
	}

	private AsyEvent safeStatusCallback = new AsyEvent() {

		@Override
		public void onFailure(Object arg) {
			try {
				loading.close(null);
				// A non-string argument throws a ClassCastException, which is swallowed, and the
				// generic failure toast below is shown instead.
				String error = (String) arg;
				if (error != null && error.length() > 0) {
					Toast.makeText(VideoPlayActivity.this, error,
							Toast.LENGTH_SHORT).show();
					return;
				}
			} catch (Exception e) {
			}
			Toast.makeText(VideoPlayActivity.this, "预案状态获取失败",
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onStart() {
			loading.showTitle("正在加载...");
		}

		@Override
		public void onSuccess(Object obj) {
			try {
				loading.close(null);
				SafeTarinSatus safeStatus = (SafeTarinSatus) obj;
				// Copies the role, execution code, group id and run flag onto the plan data passed
				// to the next screen.
				safeTrainData.setMyRole(safeStatus.getRole());
				safeTrainData.setYazxCode(safeStatus.getYaExeCode());
				safeTrainData.setClusterId(safeStatus.getGroupId());
				safeTrainData.setYaRunType(safeStatus.getYaFlag());
				Intent intent = new Intent();
				// Role "0" opens the plan in a web view. The URL adds the user code and org id
				// read from preferences, and the user name is URL-encoded twice into the %s slot.
				// If building the URL throws, the code falls through to the native screens below.
				if ("0".equals(safeStatus.getRole())) {
					try{
						intent.setClass(VideoPlayActivity.this, WebviewActivity.class);
						intent.putExtra("title", safeTrainData.getYaTitle());
						String web=Constants.SAFE_TRAIN_WEB+"/yaAllView.action?action=pcView&listvo.yaCode="+safeTrainData.getYaCode();
						intent.putExtra("url", String.format(web+"&userCode="+PreferencesUtils.getSharePreStr(VideoPlayActivity.this, "USER_CODE")+"&userName=%s&yaOrgCode="+PreferencesUtils.getSharePreStr(VideoPlayActivity.this, "ORGID"),URLEncoder.encode(URLEncoder.encode(PreferencesUtils.getSharePreStr(VideoPlayActivity.this, "USERNAME"), "UTF-8"), "UTF-8")));
						startActivity(intent);
						return;
					}
					catch(Exception e)
					{
						
					}
				
				}
				// Run flag "2" opens the started-plan screen with the full status; otherwise role
				// "1" opens the conductor screen and any other role opens the executor screen.
				if ("2".equals(safeStatus.getYaFlag())) {
					intent.setClass(VideoPlayActivity.this,
							SafeTrainStartActivity.class);
					intent.putExtra("status", safeStatus);
				} else {
					if ("1".equals(safeTrainData.getMyRole())) {
						intent.setClass(VideoPlayActivity.this,
								ConductorNoStartActivity.class);
					} else {
						intent.setClass(VideoPlayActivity.this,
								ExecutorNoStartActivity.class);
					}
				}
				intent.putExtra("data", safeTrainData);
				startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(VideoPlayActivity.this, "预案状态获取失败",
						Toast.LENGTH_SHORT).show();
			}
		}

	};

	private void loadSafeStatus(String yaCode) {
		new SafeTrainOperator(VideoPlayActivity.this,
				safeStatusCallback).getSafeStauts(yaCode);
	}

	/**
	 * A null failure argument gets a generic retry message; otherwise the argument's text is shown
	 * as the message.
	 */
	private AsyEvent alarmExecCallback = new AsyEvent() {

		@Override
		public void onFailure(Object obj) {
			if (obj == null) {
				Toast.makeText(VideoPlayActivity.this, "启动失败，请重试！",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(VideoPlayActivity.this, obj.toString(),
						Toast.LENGTH_SHORT).show();
			}
			loading.close( null);
		}

		@Override
		public void onStart() {
			loading.showTitle( "启动中……");
		}

		@Override
		public void onSuccess(Object obj) {
			Toast.makeText(VideoPlayActivity.this, "启动成功！",
					Toast.LENGTH_SHORT).show();
			loading.close( null);
		}

	};

	/**
	 * 按图片路径倒序比较
	 * 
	 */
	public class TimeComparator implements Comparator<ItemData> {
		/**
		 * Reverse lexicographic order of full paths; for example, ".../b.jpg" sorts before
		 * ".../a.jpg".
		 */
		public int compare(ItemData o1, ItemData o2) {
			return o2.getImgPath().compareTo(o1.getImgPath());
		}
	}

	/**
	 * Scans a folder recursively and adds each non-empty file whose path ends in fileType. With
	 * flag false, it stops at the first file it meets in each folder. Each call, nested ones
	 * included, appends to imageItems, rewrites the count label and re-sorts.
	 */
	private void loadImages(String path, String fileType, boolean flag) {
		try {
			File files = new File(path);
			File[] currentFiles = files.listFiles();
			for (int i = 0; i < currentFiles.length; i++) {
				if (currentFiles[i].isFile()) { // 是文件
					// Empty files are skipped, so a snapshot that is still 0 bytes is not listed.
					if (currentFiles[i].length() > 0) {
						// Compares the last fileType.length() characters, so "jpg" matches "a.jpg"
						// and also a name like "xjpg". A path shorter than the suffix throws here,
						// and the outer catch handles it.
						String subFileName = currentFiles[i].getPath()
								.substring(
										currentFiles[i].getPath().length()
												- fileType.length());
						if (subFileName.equals(fileType)) {
							ItemData itemData = new ItemData();
							itemData.setImgPath(currentFiles[i].getPath());
							itemData.setCheck(false);
							itemData.setDate(currentFiles[i].lastModified());// 将文件时间赋值
							imageItems.add(itemData);
						}
					}
					if (!flag) {
						break;
					}
				} else {// 不是文件的话，也就是说是文件夹
					if (currentFiles[i].isDirectory()) {
						// Skips any folder whose path contains "/.", which includes hidden folders
						// and everything below them.
						if (currentFiles[i].getPath().indexOf("/.") == -1) {
							loadImages( currentFiles[i].getPath(),
									fileType, flag);
						}
					}
				}
			}
			((TextView) findViewById(R.id.pic_count))
					.setText(getResources()
							.getString(R.string.screenshot)
							+ "("
							+ imageItems.size() + ")");
			if (imageItems.size() > 0) {
				int padding = Utils.dip2px(this, 10);
				gridView.setPadding(padding, padding, padding, padding);
				findViewById(R.id.relativelayout).setVisibility(
						View.VISIBLE);
				findViewById(R.id.menu).setVisibility(View.VISIBLE);
				Collections
						.sort( imageItems, new TimeComparator()); // 按路径逆序排列
			} else {
				gridView.setPadding(0, 0, 0, 0);
				// Outside task mode the whole panel is hidden; in task mode only the edit menu is
				// hidden, so the task tab stays usable.
				if (!EarlyWarningPopActivity.class.toString().equals(
						taskFlag)) {
					findViewById(R.id.relativelayout).setVisibility(
							View.GONE);
				} else {
					findViewById(R.id.menu).setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			// A missing folder makes listFiles return null, and the resulting exception lands here
			// with the same empty-state layout.
			gridView.setPadding(0, 0, 0, 0);
			if (!EarlyWarningPopActivity.class.toString().equals( taskFlag)) {
				findViewById(R.id.relativelayout).setVisibility(
						View.GONE);
			} else {
				findViewById(R.id.menu).setVisibility(View.GONE);
			}
			e.printStackTrace();
		}
	}

	// 延时一秒后通知重新开始播放
	private void delayRefresh() {
		// A one-thread pool runs a task that sleeps one second and then posts to refreshHandler,
		// which starts the player on the main thread. shutdown still lets the task that is already
		// queued run.
		ScheduledExecutorService scheduledThreadPool = new ScheduledThreadPoolExecutor(1);
		scheduledThreadPool.execute(new Runnable() {
			public void run() {
				try {
					Thread.sleep(1000);
					// If onDestroy has already set refreshHandler to null, this throws inside the
					// try and the error is only printed.
					refreshHandler.sendEmptyMessage(4);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		scheduledThreadPool.shutdown();
	}

	/**
	 * 根据选中的position获取CameraId
	 */
	private void switchCameraByIndex(int position) {

		try {
			// Matches on the string id. A different camera closes the pop-up, shows the progress
			// spinner, stores the new id, output code and list position on the strategy, and then
			// asks it to change channel.
			CameraData camera = cameraDataList.get(position);
			String chnId = camera.getId();
			if (!chnId.equals(currentCameraId)) {
				switchPopup.dismiss();
				findViewById(R.id.refreash_progress).setVisibility(
						View.VISIBLE);
				currentCameraId = chnId;
				outputCode = camera.getOutputcode();
				// A non-numeric id throws here; the catch below handles it, but the pop-up,
				// spinner and currentCameraId have already been changed.
				cameraStrategy.channelId = Integer.parseInt(currentCameraId);
				cameraStrategy.selPos = position;
				setContentInfo( camera.getName());
				this.changeChannel();
			} else
				switchPopup.dismiss(); // 关闭弹框
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void bindClickListeners(String cameraName) {
		// 正常状态下左上角返回事件
		findViewById(R.id.left_back_layout).setOnClickListener( this);
		setContentInfo( cameraName);
		findViewById(R.id.send_pic).setOnClickListener( this);
		findViewById(R.id.send_broad).setOnClickListener( this);
		findViewById(R.id.back).setOnClickListener( this);
		findViewById(R.id.start_safe).setOnClickListener( this);
		findViewById(R.id.menu).setOnClickListener( this);
		sendImagesButton = (Button) findViewById(R.id.send_imgs_btn);
		sendImagesButton.setOnClickListener( this);
		selectAllButton = (Button) findViewById(R.id.selectall);
		selectAllButton.setOnClickListener( this);
		findViewById(R.id.invert_select).setOnClickListener( this);
		deleteImageButton = (Button) findViewById(R.id.delect_image);
		deleteImageButton.setOnClickListener( this);

		findViewById(R.id.delet_voice).setOnClickListener( this);
		findViewById(R.id.send_voice).setOnClickListener( this);

	}

	private void registerBroadReceiver() {
		try {
			// Any broadcast that matches the action closes this screen. onDestroy and onNewIntent
			// unregister it, and onNewIntent then registers a new one.
			broadReceiver = new BroadProc();
			broadReceiver.setOnProc( new BroadInterFace() {

				@Override
				public void proc(String paras, Intent intent) {
					finish();
				}

				@Override
				public void proc() {

				}
			});
			registerReceiver(broadReceiver, new IntentFilter(
					VIDEO_SCREAN_BROAD));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据选中的position获取CameraId
	 */
	private void switchChannelByIndex(int position) {
		try {
			CameraData camera = cameraDataList.get(position);
			// Same flow as switchCameraByIndex but keyed on the integer id; a non-numeric id
			// throws and is only printed.
			int chnId = Integer.valueOf(camera.getId());
			if (chnId != currentChannelId) {
				switchPopup.dismiss();
				findViewById(R.id.refreash_progress).setVisibility(
						View.VISIBLE);
				currentChannelId = chnId; // 赋值当前CameraId
				// 解码器的编号
				outputCode = camera.getOutputcode();
				cameraStrategy.selPos = position;
				setContentInfo( camera.getName());
				this.changeChannel();
			} else {
				switchPopup.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setContentInfo( String cameraName) {
		// A null name leaves the current title unchanged.
		if (cameraName != null) {
			((TextView) findViewById(R.id.content_info)).setText(cameraName);
		}
	}

	@Override
	public void onConfigurationChanged( Configuration newConfig) { // 切换窗口
	
		super.onConfigurationChanged(newConfig);
		// Orientation layout changes are left to the strategy.
		cameraStrategy.onConfigurationChanged(newConfig);
		

	}

	@Override
	protected void onCreate( Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature( Window.FEATURE_NO_TITLE);
		setContentView(R.layout.campus_aihua_video);
		// The strategy must exist before readIntentExtras, beforePlay and initPlayerView, because
		// all three call it.
		cameraStrategy =  ICameraStrategy.initStrategy(getIntent(), this);
		EventBus.getDefault().register(this);
		readIntentExtras();
		beforePlay();
		initPlayerView();
		// 设置沉浸式状态栏的颜色
		findViewById(R.id.statusbar_padding).setBackgroundColor( Color.parseColor("#303540"));
		initTaskMode(); // 初始化隐患任务模式
		// Playback starts one second after setup, and firstResume stops the first onResume from
		// starting it a second time.
		delayRefresh();
		registerBroadReceiver();
	}

	@Override
	protected void onDestroy() {
		// Drops the handler so that a pending delayRefresh task cannot restart the player after
		// teardown; its post then fails inside a try instead.
		refreshHandler = null;
		unregisterBroadReceiver();
		try{
			cameraStrategy.destroy();
		}catch(Exception e){
			
		}
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * greenrobot EventBus delivers UpdateEvent posts to this method on the main thread; errors
	 * thrown by the strategy's update are ignored.
	 */
	public void onEventMainThread(RequestUtils.UpdateEvent event) {
		if (event != null) {
			try{
				cameraStrategy.upDate();
			}catch(Exception e){
				
			}
			
		}
	}

	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event) {
		// In landscape, Back only rotates to portrait and consumes the key; in portrait it falls
		// through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) // 监听实体键
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else
			return super.onKeyDown(keyCode, event);

		return true;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		try {
			// Tears down the old stream, receiver and camera list before the new intent's extras
			// are read; otherwise parseCameraList would append to the old list.
			destroyPlayer(); // 销毁接口中的监听等全局变量
			unregisterBroadReceiver();
			cameraDataList.clear(); // 监控列表
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Replaces the stored intent so that getIntent() in readIntentExtras and initTaskMode
		// returns the new one. The strategy and the EventBus registration from onCreate are kept
		// as they are.
		setIntent(intent);
		if (imageItems != null && imageItems.size() > 0) {
			imageItems.clear();
		}
		readIntentExtras();
		beforePlay();
		initPlayerView();
		initTaskMode(); // 初始化隐患任务模式
		delayRefresh();
		registerBroadReceiver();
	}

	@Override
	protected void onResume() {
		try {
			super.onResume();
			// Every resume after the first restarts the stream that onStop destroyed.
			if (!firstResume) {
				if (playMode == 200) {
					beforePlay();
					prepareView();
				}
				startPlayer();
			} else {
				firstResume = false;
			}
			// Drops any selection made before leaving, without changing the edit-mode label.
			clearSelection(); // 当前页面重新回到前台后清空选中的图片
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onStop() {
		try {
			// Stopping always destroys the stream, so a hidden screen does not keep playing.
			this.destroyPlayer();
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onStop();

	}

	private void readIntentExtras() {
		Intent intent = getIntent();
		if (intent != null) {
			String userType = com.mx.garrano.utils.PreferencesUtils.getSharePreStr(getApplicationContext(), "usertype");
			fromFlag = intent.getStringExtra("fromFlag");
			// User type "30" hides both the safe-train and broadcast buttons.
			if ("30".equals(userType)) {
				findViewById(R.id.start_safe).setVisibility(View.GONE);
				findViewById(R.id.send_broad).setVisibility(View.GONE);
			} else {
				if ("safetrain".equals(fromFlag)) {
					findViewById(R.id.start_safe).setVisibility(View.GONE);
				}
			}
			cameraStrategy.getDeviceType(getIntent());
			cameraName = intent.getStringExtra("cameraname");
			deviceName = intent.getStringExtra("device");
			outputCode = intent.getStringExtra("outputcode");
			cameraListJson = intent.getStringExtra("camerlist");
			// A missing or empty resolution becomes "", which initPlayerView treats as the default
			// aspect ratio.
			resolution=StringUtils.isNullOrEmpty( intent.getStringExtra("resolution"))?"":intent.getStringExtra("resolution");
			parseCameraList();
		}
	}

	/**
	 * Appends one CameraData per JSON element to cameraDataList. A null or malformed string
	 * throws, and the list keeps whatever was added before the error.
	 */
	private void parseCameraList() {
		try {
			JSONArray cameras=new JSONArray( cameraListJson);
			for (int i = 0; i < cameras.length(); i++) {
				JSONObject obj = cameras.getJSONObject(i);
				CameraData data = new CameraData();
				String cid = Utils.isNull( obj,"id");
				// Falls back to the "channelid" key when the "id" value is null or empty.
				if (cid == null || cid.length() <= 0 || "".equals(cid)) {
					cid = Utils.isNull( obj,"channelid");
				}
				data.setId( cid);
				data.setName( Utils.isNull( obj, "name"));
				data.setOutputcode( Utils.isNull( obj, "outputcode"));
				cameraDataList.add( data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private int getTileLayoutHeight() {
		// Measured height of the title bar; it is 0 until the first layout pass has run.
		return findViewById(R.id.tile_layout).getMeasuredHeight();
	}

	@SuppressLint("InflateParams")
	private void initPlayerView() {
		try {
			Window window = getWindow();
			// Keeps the display awake while video is on screen.
			window.setFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			cameraStrategy.iniPlayerView();
			playView =  (SurfaceView) cameraStrategy.getM_PlayView();
			bindSurfaceClick();
			bindResizeButton();
			prepareView();
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			screenWidth = dm.widthPixels;
			screenHeight = dm.heightPixels;
			cameraStrategy.setmScreenHeight( screenHeight);
			cameraStrategy.setmScreenWidth( screenWidth);
			
			// Height comes from the resolution ratio applied to the screen width minus 20. For
			// example, width 1060 with "1280*720" gives 720*1060/1280 = 596 in integer division.
			// Without a resolution it uses 288/352, giving 867.
			int width = screenWidth - 20;
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) playView
					.getLayoutParams();
			// The value needs a "*" and at least two parts; "1280" alone, or a non-numeric part,
			// falls back to 288/352. A width part of 0 throws an ArithmeticException, which only
			// the outer catch handles, so the rest of the setup is skipped.
			if (resolution.trim().length() > 0&&resolution.split("\\*").length>1) {
				String[] whs = resolution.split("\\*");
				try {
					normalHeight = params.height = Integer.valueOf(whs[1])
							* width
							/ Integer.valueOf(whs[0]);
				} catch (NumberFormatException e) {
					normalHeight = params.height = width * 288 / 352;
				}
			} else {
				normalHeight = params.height = width * 288 / 352;
			}
			cameraStrategy.setmNormalHeight( normalHeight);
			gridView = (GridView) findViewById(R.id.gridview);
			picHelper = new PicHelp( this, gridView);
			gridView.setOnItemClickListener( new AdapterView.OnItemClickListener() { // 条目点击事件
				@SuppressLint("NewApi")
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// In edit mode a tap flips the item's check flag and updates the count, the
					// path list and the row's check icon together.
					if (isEditMode) { // 编辑状态
						ItemData data = imageItems.get(position);
						if (data.isCheck()) { // 已经被选中
							data.setCheck(false);
							selectedCount--;
							updateButtonStates(); // 更新视频截图等按钮状态
							selectedImagePaths.remove(data.getImgPath());
							((ImageView) view
									.findViewById(R.id.delet))
									.setImageResource(R.drawable.main_blue_white_uncheck);

						} else { // 未被选中
							data.setCheck(true);
							selectedImagePaths.add(data.getImgPath());
							selectedCount++;
							// Above four selected images, the send button is greyed, matching the
							// 1–4 limit enforced in onClick.
							if (selectedCount > 4) {
								sendImagesButton
										.setTextColor(Color
												.parseColor("#ACA9A3"));
							}
							updateButtonStates(); // 更新视频截图等按钮状态
							((ImageView) view
									.findViewById(R.id.delet))
									.setImageResource(R.drawable.main_blue_white_check);
						}
					} else { // 正常状态
						// In normal mode a tap opens the pager at the tapped position, with every
						// snapshot path in grid order.
						ArrayList<String> list = new ArrayList<String>();
						Intent intent = new Intent(
								VideoPlayActivity.this,
								ImagePagerActivity.class);
						Bundle data = new Bundle();
						data.putInt("img_position", Integer.valueOf(position));
						for (int i = 0; i < imageItems.size(); i++) {
							list.add(imageItems.get(i).getImgPath());
						}
						data.putStringArrayList("imgs",
								list);
						data.putInt("type", 0);
						intent.putExtras(data);
						startActivityForResult(intent,
								2);
					}
				}
			});
			// Scans the whole video folder recursively (flag true) for jpg files before the
			// adapter receives the list.
			loadImages(Utils.getVideoDir(this),
					"jpg", true); // 加载沙盒中video下的图片
			picHelper.setData(imageItems);
			bindClickListeners( cameraName);
			surfaceHolder = playView.getHolder();
			// Surface lifecycle events are passed straight on to the strategy.
			surfaceHolder.addCallback( new SurfaceHolder.Callback() {

				@Override
				public void surfaceChanged(SurfaceHolder arg0, int arg1,
						int arg2, int arg3) {
					onSurfaceChanged();
				}

				@Override
				public void surfaceCreated( SurfaceHolder arg0) {
					onSurfaceCreated();

				}

				@Override
				public void surfaceDestroyed(SurfaceHolder arg0) {
					onSurfaceDestroyed();

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 最大化或者缩小
	 */
	private OnClickListener resizeClickListener = new OnClickListener() {

		@Override
		public void onClick( View v) {
			ImageView resizeIv = (ImageView) VideoPlayActivity.this
					.findViewById(R.id.iv_resize);
			// 0 is the value of SCREEN_ORIENTATION_LANDSCAPE, so a landscape request switches back
			// to portrait and restores the bottom bar.
			if ( getRequestedOrientation() == 0) { // 窗口已横屏 则变竖屏
				setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				findViewById(R.id.bottom_layout).setVisibility(
						View.VISIBLE);
				resizeIv.setImageResource(R.drawable.monitor_resize1);
			} else {
				findViewById(R.id.bottom_layout).setVisibility(View.GONE);
				setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				resizeIv.setImageResource(R.drawable.monitor_resize2);
			}
		}
	};

	private void bindResizeButton() {
		findViewById(R.id.iv_resize).setOnClickListener( resizeClickListener);
	}
	
	private void bindSurfaceClick() {
		// The strategy attaches the listener to its surface, so tapping the video opens the camera
		// switch pop-up.
		cameraStrategy.surfaceClick( popupClickListener);
	}

	private OnClickListener popupClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			showPopupWindow();
		}
	};

	private void unregisterBroadReceiver() {
		// The reference is not cleared, so the null check protects only the case where no receiver
		// was ever registered.
		if (broadReceiver != null) {
			unregisterReceiver(broadReceiver);
		}

	}

	/**
	 * Positions follow the order of the sheet items built in onClick; position 2 exists only in
	 * task mode.
	 */
	private void onActionSheetItem(int pos) {
		if (pos == 0) { // 上报隐患
			startDangerEdit();
		} else if (pos == 1) { // 发送多媒体
			sendToNotify();
		} else if (pos == 2) { // 上报资料库
			uploadSelectedImages();
		}
	}
	
	private void startDangerEdit() {
		// Stops the stream before opening the danger editor with the selected paths, then leaves
		// edit mode and clears the selection.
		this.destroyPlayer();
		Intent intent = new Intent();
		intent.setClass(this, DangerEditActivity.class);
		intent.putStringArrayListExtra("imagPaths", selectedImagePaths);
		intent.putExtra("from", 4);
		startActivity(intent);
		toggleEditMode(); // 退出编辑状态
		clearSelection(); // 清空所有状态
	}

	private void sendToNotify() {
		compressAndNotify();
		toggleEditMode(); // 退出编辑状态
		clearSelection(); // 清空所有状态
	}

	/**
	 * what 0 shows the upload progress for image number obj, 1 switches to the reporting title,
	 * and -1 closes the loading dialog with a failure message.
	 */
	Handler uploadHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				loading.showTitle( "第" + msg.obj.toString() + "上传中……");
				break;
			case 1:
				loading.showTitle( "资料上报中……");
				break;
			case -1:
				loading.close( "图片上传失败，请重试");
				break;
			}
		};
	};

	/**
	 * 上传选中的图片
	 */
	private void uploadSelectedImages() {
		if (selectedImagePaths == null || selectedImagePaths.size() == 0) {
			Toast.makeText(VideoPlayActivity.this, "请先选择图片再上报资料库",
					Toast.LENGTH_SHORT).show();
			return;
		}
		// Shows "uploading 1" before any upload starts; uploadCallback advances the number as each
		// result comes in.
		Message message = uploadHandler.obtainMessage();
		message.what = 0;
		message.obj = 1;
		uploadHandler.sendMessage(message);
		// 上传所有选中的图片
		for (int i = 0; i < selectedImagePaths.size(); i++) {
			// Starts one upload for each selected path, all at the same time; uploadCallback
			// counts the results to tell when the last one is done.
			new UploadFile(this,
					uploadCallback).asyUploadImg(selectedImagePaths.get(i),
					true);
		}
	}

	/**
	 * One counter set is shared by all uploads, and it is reset once the successes plus failures
	 * reach the number of selected paths.
	 */
	private AsyEvent uploadCallback = new AsyEvent() {
		private int failCount; // 失败的总次数
		private int sccCount; // 成功的总次数
		private String imgPaths = "";

		{
			failCount = 0;
			sccCount = 0;
		}

		@Override
		public void onFailure(Object arg) {
			failCount++;
			// Shows the number of the next image still pending. For 3 images, the first result
			// shows 2, and after the third nothing is shown because 4 > 3.
			if ((failCount + sccCount + 1) <= selectedImagePaths.size()) {
				Message message = uploadHandler.obtainMessage();
				message.what = 0;
				message.obj = failCount + sccCount + 1;
				uploadHandler.sendMessage(message);
			}
			// On the last result after a failure, the loading dialog is closed with the failure
			// message and the counters are reset for the next batch.
			if (failCount + sccCount == selectedImagePaths.size()) {
				uploadHandler.sendEmptyMessage(-1);
				sccCount = 0;
				failCount = 0;
				imgPaths = "";
			}
		}

		@Override
		public void onStart() {

		}

		@Override
		public void onSuccess(Object arg) {
			sccCount++;
			String path = arg.toString();
			// 所有的次数等于图片的总数时刷新当前列表
			if ((failCount + sccCount + 1) <= selectedImagePaths.size()) {
				Message message = uploadHandler.obtainMessage();
				message.what = 0;
				message.obj = failCount + sccCount + 1;
				uploadHandler.sendMessage(message);
			}
			// Keeps the part of the server reply before the first ";" and adds it with a leading
			// comma, which is stripped later, so ",a,b" becomes "a,b".
			path = path.split(";")[0];
			imgPaths += "," + path;
			if (failCount + sccCount == selectedImagePaths.size()) {
				// The alarm is reported only when every upload succeeded; any failure closes the
				// loading dialog with the failure message instead.
				if (failCount == 0) {
					if (imgPaths.length() > 0) {
						imgPaths = imgPaths.substring(1);
					}
					new EarlyWarnOperator(VideoPlayActivity.this,
							reportCallback).reportAlarmImg(alarmInfoId,
							imgPaths);
				} else {
					uploadHandler.sendEmptyMessage(-1);
				}
				sccCount = 0;
				failCount = 0;
				imgPaths = "";
			}
		}
	};

	private AsyEvent reportCallback = new AsyEvent() {

		@Override
		public void onFailure(Object obj) {
			loading.close( null);
			Toast.makeText(VideoPlayActivity.this, "资料上报失败，请重试",
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onStart() {
			// Changes the loading title when reporting starts; onSuccess then leaves edit mode and
			// clears the selection.
			uploadHandler.sendEmptyMessage(1);
		}

		@Override
		public void onSuccess(Object obj) {
			loading.close( null);
			toggleEditMode(); // 退出编辑状态
			clearSelection(); // 清空所有状态
			Toast.makeText(VideoPlayActivity.this, "资料上报成功",
					Toast.LENGTH_SHORT).show();

		}

	};

	/**
	 * 清空所有状态
	 */
	private void clearSelection() {
		// Resets all three selection records together, then redraws the grid.
		selectedImagePaths.clear();
		selectedCount = 0;
		for (int i = 0; i < imageItems.size(); i++) {
			imageItems.get(i).setCheck(false);
		}
		picHelper.notifyChange();
	}

	/**
	 * 重新开始播放并刷新播放控件
	 */
	Handler refreshHandler = new Handler() {
		// Any message restarts the player whatever its what value, then redraws the surface.
		public void handleMessage(android.os.Message msg) {
			startPlayer();
			playView.invalidate();
		};
	};

	/**
	 * 切换编辑模式
	 */
	private void toggleEditMode() {
		TextView forwardTextView = (TextView) findViewById(R.id.menu);
		// Edit mode is read from the menu label: "edit" means normal mode, so the grid enters edit
		// mode; any other text closes edit mode.
		if (forwardTextView.getText().toString().trim()
				.equals(getResources().getString(R.string.edit))) { // 现在是非编辑模式，切换为编辑模式
			RelativeLayout rl = (RelativeLayout) findViewById(R.id.bottom_relativelayout);
			rl.setVisibility(View.GONE);
			forwardTextView.setText(R.string.back_txt);
			findViewById(R.id.bottom_layout)
					.setVisibility(View.GONE);
			findViewById(R.id.chenal_layout).setVisibility(
					View.VISIBLE);
			isEditMode = true;
			picHelper.setISMENUSTATE(true);
			picHelper.notifyChange();
		} else { // 现在是编辑模式，切换为非编辑模式就是关闭编辑模式
			finishEdit( forwardTextView);
		}
	}

	/**
	 * 根据当前状态更新视频截图等按钮状态
	 */
	private void updateButtonStates() {
		// Send is active only for 1–4 selections, delete for at least one. The select-all button
		// reads "cancel" only when every item is selected and the list is not empty.
		if (selectedCount > 0 && selectedCount <= 4) {
			sendImagesButton.setTextColor(Color.parseColor("#3BA2FF"));
		} else {
			sendImagesButton.setTextColor(Color.parseColor("#ACA9A3"));
		}
		if (selectedCount > 0) {
			deleteImageButton.setTextColor(Color.parseColor("#3BA2FF"));
		} else {
			deleteImageButton.setTextColor(Color.parseColor("#ACA9A3"));
		}
		if (selectedCount == imageItems.size() && imageItems.size() != 0) {
			selectAllButton.setText(R.string.chanel);
		} else {
			selectAllButton.setText(R.string.sel_all_pic);
		}
	}

	private void compressAndNotify() {
		String tempPath = "";
		String imgPath = "";
		// Compresses each checked image to a new file and joins the new paths with ";".
		for (int i = 0; i < imageItems.size(); i++) {
			ItemData data = imageItems.get(i);
			if (data.isCheck()) { // 被选中
				imgPath = saveCompressBitmp(data.getImgPath());
				tempPath += ";" + imgPath;
			}
		}
		// Strips the leading ";"; for example, ";x;y" becomes "x;y". If the only selected image
		// fails to compress, the string is just ";" (length 1), and no pop-up is shown.
		if (tempPath.length() > 1) {
			tempPath = tempPath.substring(1, tempPath.length());
			ArrayList<StudyRouster> selectedItems = new ArrayList<StudyRouster>();
			// Starts a background cluster refresh, then opens the notify pop-up with an empty
			// recipient list and the compressed paths, placed upward from the title bar by its
			// height plus 30.
			new GetCluster(this, IClusterEvent.eClusterStatus.update).asyExcue(false);
			NotifiPopUpWindow notifiPop = new NotifiPopUpWindow(
					this, selectedItems, 1,
					tempPath);
			notifiPop.showAsDropDown( findViewById(R.id.tile_layout),
					0,
					-(findViewById(R.id.tile_layout).getHeight() + 30));
		}
	}

	/**
	 * 删除选中的图片
	 */
	private void deleteSelectedImages() {
		try {
			// Walks backwards so that removing an item does not shift the indexes that are still
			// to be visited. Each removed item's file is deleted and its path is dropped from the
			// selection.
			for (int i = imageItems.size() - 1; i >= 0; i--) {
				ItemData data = imageItems.get(i);
				if (data.isCheck()) {
					imageItems.remove(i);
					deleteImageFile(data.getImgPath());
					selectedImagePaths.remove(data.getImgPath());
				}
			}
			selectedCount = 0;
			updateButtonStates(); // 更新视频截图等按钮状态
			// When no snapshots remain, edit mode ends and either the panel (normal mode) or only
			// the menu (task mode) is hidden.
			if (imageItems.size() == 0) {
				gridView.setPadding(0, 0, 0, 0);
				TextView forwardTextView = (TextView) findViewById(R.id.menu);
				if (!EarlyWarningPopActivity.class.toString().equals(
						taskFlag)) {
					findViewById(R.id.relativelayout)
							.setVisibility(View.GONE);
				} else {
					forwardTextView.setVisibility(View.GONE);
				}
				forwardTextView.setText(R.string.edit);
				((TextView) findViewById(R.id.pic_count))
						.setText(getResources().getString(
								R.string.screenshot)
								+ "(" + imageItems.size() + ")");
				findViewById(R.id.bottom_layout).setVisibility(
						View.VISIBLE);
				findViewById(R.id.chenal_layout).setVisibility(
						View.GONE);
				isEditMode = false;
				picHelper.setISMENUSTATE(false);
			} else {
				((TextView) findViewById(R.id.pic_count))
						.setText(getResources().getString(
								R.string.screenshot)
								+ "("
								+ imageItems.size()
								+ ")");
			}
			picHelper.notifyChange();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 删除文件
	private void deleteImageFile(String filePath) {
		try {
			File file = new File(filePath);
			if (file.exists()) {
				file.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showBroadDialog() {
		broadDialog = new BroadMainDialog();
		// Opens the broadcast dialog with the current camera's output code as the default area.
		broadDialog.setDefaultArea( outputCode);
		broadDialog.show( getSupportFragmentManager());
	}

	private void startSafeTrain() {
		Intent intent = new Intent(this, SafefyTrainActivity.class);
		startActivity(intent);
	}

	/**
	 * 添加
	 */
	public void addItem(String imgPath) {
		// A new snapshot goes to the front of the list and gets the current time. The panel and
		// menu are shown in case the list was empty before.
		try {
			ItemData data = new ItemData();
			data.setCheck(false);
			data.setImgPath(imgPath);
			data.setDate(System.currentTimeMillis());
			imageItems.add(0, data);
			picHelper.setData(imageItems);
			if (imageItems.size() > 0) {
				int padding = Utils.dip2px(this, 10);
				gridView.setPadding(padding, padding, padding, padding);
				findViewById(R.id.relativelayout).setVisibility(
						View.VISIBLE);
				findViewById(R.id.menu).setVisibility(View.VISIBLE);
			}
			((TextView) findViewById(R.id.pic_count))
					.setText(getResources()
							.getString(R.string.screenshot)
							+ "("
							+ imageItems.size() + ")");
			picHelper.addImage(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void finish(String path) {
		addItem( path);
	}

	@Override
	public void onClick( View v) {
		// Always 0, so invert-select covers every item.
		int startPos = 0;
		switch (v.getId()) {
		case R.id.left_back_layout:
		case R.id.back_btn: 
		case R.id.content_info: 
			destroyPlayer();
			finish(); 
			break;
	
		case R.id.send_pic:
			// In task mode the screenshot tab is brought forward first so the new snapshot is
			// visible.
			if (EarlyWarningPopActivity.class.toString().equals( taskFlag)) { // 隐患任务模式
				switchTab(0);
			}
			takePicture();
			break;
		case R.id.menu:
			toggleEditMode();
			break;
		case R.id.start_safe:
			startSafeTrain();
			break;
		case R.id.send_broad:
			if (!NoDoubleClickUtil.isFastDoubleClick(R.id.send_broad)) {
				showBroadDialog();
			}
			break;
		case R.id.selectall: // 全选
			selectedImagePaths.clear();
			// If not all are selected, checks the rest and counts them. If all are selected,
			// unchecks all, lowering the count once per item. The path list is then rebuilt from
			// the flags.
			if (selectedCount != imageItems.size()) { // 不是全部状态
				for (int i = 0; i < imageItems.size(); i++) {
					if (!imageItems.get(i).isCheck()) {
						imageItems.get(i).setCheck(true);
						selectedCount++;
					}
				}
			} else { // 是全部状态
				for (int i = 0; i < imageItems.size(); i++) {
					imageItems.get(i).setCheck(false);
					selectedCount--;
				}
			}
			for (int i = 0; i < imageItems.size(); i++) { // 记录选择行
				if (imageItems.get(i).isCheck()) {
					selectedImagePaths.add(imageItems.get(i)
							.getImgPath());
				}
			}
			updateButtonStates(); // 根据当前状态更新视频截图等按钮状态
			picHelper.notifyChange(); // 通知图片加载工具更新状态
			break;
		case R.id.invert_select:
			selectedImagePaths.clear();
			// Flips every flag and adjusts the count one step at a time, adding only the newly
			// checked paths after the clear.
			for (int i = 0+startPos; i < imageItems.size(); i++) {
				if (imageItems.get(i).isCheck()) {
					imageItems.get( i).setCheck( false);
					selectedCount--;
				} else {
					imageItems.get( i).setCheck( true);
					selectedImagePaths.add(imageItems.get(i)
							.getImgPath());
					selectedCount++;
				}
			}
			updateButtonStates(); // 根据当前状态更新视频截图等按钮状态
			picHelper.notifyChange(); // 通知图片加载工具更新状态
			break;
		case R.id.delect_image: // 删除视频截图
			if (selectedCount > 0) {
				deleteSelectedImages();
			} else {
				Toast.makeText(VideoPlayActivity.this, R.string.select_video_pic, Toast.LENGTH_SHORT).show();;
			}
			break;
		case R.id.send_imgs_btn: // 发送图片
			// Sending needs 1 to 4 selected images, and an open action sheet blocks a second one.
			if (selectedCount == 0) {
				Toast.makeText( this,R.string.select_video_pic, Toast.LENGTH_SHORT).show();
				return;
			} else if (selectedCount > 4) {
				Toast.makeText(this, R.string.most_four_pics,Toast.LENGTH_SHORT).show();
				return;
			}
			if (actionSheet != null && actionSheet.isShowing()) {
				return;
			}
			ArrayList<SheetItem> sheetItems = new ArrayList<SheetItem>();
			sheetItems.add(new SheetItem("上报隐患",SheetItem.SheetItemColor.Black));
			sheetItems.add( new SheetItem("发送多媒体", SheetItem.SheetItemColor.Black));
			// Upload to the material library is offered only in task mode, where an alarm id
			// exists to report against.
			if (EarlyWarningPopActivity.class.toString().equals(taskFlag)) {
				sheetItems.add( new SheetItem("上报资料库", SheetItem.SheetItemColor.Black));
			}
			actionSheet = new ActionSheetDialog(this).builder()
					.setCancelable( true).setCanceledOnTouchOutside( true)
					.setCancelTextColor( 1)
					.setSheetItems( sheetItems, new ActionSheetDialog.OnItemClickListener() {
								@Override
								public void onClick( int pos) {
									onActionSheetItem( pos);
								}
							});
			actionSheet.show();
			break;
		case R.id.btn_inter_info: 
			Intent intent = new Intent( this,EarlyWarnHistoryInfoActivity.class);
			intent.putExtra("alarminfoid", alarmInfoId);
			// Opens alarm details with a fixed position of -1 and a fixed status of "-100".
			intent.putExtra("position", -1);
			intent.putExtra("status", "-100");
			startActivity(intent);
			break;
		case R.id.camera_search:
			intent = new Intent( this,EarlyWarnHistoryListActivity.class);
			intent.putExtra("cameraId", cameraId);
			startActivity(intent);
			break;
		case R.id.stop_pre_now:
			showPopupWindow();
			break;
		}
	}

	public void showPopupWindow() {
		try {
			LayoutInflater mLayoutInflater = (LayoutInflater) this
					.getSystemService( Context.LAYOUT_INFLATER_SERVICE);
			View popView = mLayoutInflater.inflate(R.layout.campus_switch_video,
					null);
			// A new full-size pop-up is built on every call, then resized to half of
			// MainTabActivity.gScreenWidth.
			switchPopup = new PopupWindow(popView,
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			TextView dataShowTxt = (TextView) popView
					.findViewById(R.id.data_txt_show);
			dataShowTxt.setText( deviceName);
			switchPopup.setFocusable( true);
			switchPopup.setOutsideTouchable( true);
			switchPopup.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.pop_bg));
			switchPopup.setWidth( MainTabActivity.gScreenWidth/2); // 设置宽度为屏幕宽度的一半
			switchPopup
					.setAnimationStyle( android.R.style.Animation_Translucent); // 设置动画效果
			switchPopup.update();
			// In landscape the height is the screenWidth measured in initPlayerView, and the
			// pop-up is pinned top-right of the player view.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				switchPopup.setHeight( screenWidth); // 设置高度为全屏高
			
				if (playMode == 0 || playMode == 300 || playMode == 500){
					switchPopup .showAtLocation( cameraStrategy.getM_PlayView(),Gravity.TOP | Gravity.RIGHT, 0, 0);
				}
				else
					switchPopup
					.showAtLocation( cameraStrategy.getM_PlayView(),Gravity.TOP | Gravity.RIGHT, 0, 0);	
			} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				switchPopup.setHeight( normalHeight); // 设置高度为正常状态下的高
				int statusBarHeight = 0;
				// Before KitKat the status bar height is read from the top of the visible frame
				// and added to the title bar height as the vertical offset; from KitKat on, only
				// the title bar height is used.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
					Rect frame = new Rect();
					getWindow().getDecorView()
							.getWindowVisibleDisplayFrame( frame);
					statusBarHeight = frame.top;
				}
				switchPopup .showAtLocation(cameraStrategy.getM_PlayView(), Gravity.TOP | Gravity.RIGHT, 0,
						(statusBarHeight + getTileLayoutHeight()));
			}
			fillCameraList( popView);
			popView.setOnClickListener( new OnClickListener() {
						@Override
						public void onClick(View v) {
							switchPopup.dismiss(); // 隐藏弹框
						}
					});
			// Hides rl_change while the pop-up is open; the dismiss listener shows it again.
			findViewById(R.id.rl_change).setVisibility(View.INVISIBLE); // 隐藏大头针和刷新头
			switchPopup .setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							findViewById(R.id.rl_change).setVisibility(
									View.VISIBLE); // 显示大头针和刷新头
						}

					});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 拍照
	 */
	private void takePicture() {
		cameraStrategy.getPic( this);
	}

	// 切换频道
	private void changeChannel() {
		cameraStrategy.changeChannel();
	}

	// 销毁频道
	private void destroyPlayer() {
		cameraStrategy.destroy();
	}

	private void onSurfaceCreated() {
		cameraStrategy.surfaceCreated();
	}

	private void onSurfaceChanged() {
		cameraStrategy.surfaceChanged();
	}

	private void onSurfaceDestroyed() {
		cameraStrategy.surfaceDestroyed();
	}

	/**
	 * 压缩图片
	 */
	public String saveCompressBitmp( String path) {
		Bitmap bitmap = null;
		FileOutputStream out = null;
		File file = null;
		String filePath = "";
		try {
			// The output is named with the current milliseconds in the notify folder under the
			// external directory.
			String fileName = System.currentTimeMillis() + ".jpg";
			String folderPath = Tools.getExternDir( this, 1)
					+ "/notify/";
			Utils.isFolderExists( folderPath);
			file = new File(folderPath, fileName);
			file.createNewFile();
			out = new FileOutputStream(file);
			// Loads the image through Tools with 800 and 480 and writes it as JPEG at quality 40.
			bitmap = Tools.getCompressBitmap(path, 800, 480);
			bitmap.compress( Bitmap.CompressFormat.JPEG, 40, out);
			out.flush();
			out.close();
		} catch (FileNotFoundException e) {
			// Either I/O failure returns "", and compressAndNotify then adds an empty segment to
			// its joined path string.
			return filePath;
		} catch (IOException e) {
			return filePath;
		}
		filePath = file.getAbsolutePath();
		return filePath;
	}

}
