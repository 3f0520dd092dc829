/*
 * Runs a Bluetooth LE attendance screen where a user signs in against attendance devices. The flow
 * is: load attendance data through AttendanceOperator, set a clock from server time plus local
 * time elapsed since, compute the signable record with SignUtil, scan for devices for five seconds
 * on a background thread, then post the result to the sign call. ScanThread and RefreshTask run
 * off the main thread and report back only through numbered messages to handler, while the UI code
 * reads the flags and indexes they write. onCreate must build the views and selectDateHelp before
 * loadAttendance runs, and EventBus registration in onCreate is paired with unregistration in
 * onDestroy.
 */
package com.campus.ble;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.activity.WebviewActivity;
import com.campus.attendanceforteacher.AttendanceHistoryActivity;
import com.campus.attendanceforteacher.SignHelp;
import com.campus.attendanceforteacher.SignRecordAdapter;
import com.campus.attendanceforteacher.SignUtil;
import com.campus.attendanceforteacher.bean.SignDuration;
import com.campus.attendanceforteacher.bean.SignRecord;
import com.campus.attendanceforteacher.bean.SignStatus;
import com.campus.face.FaceCollectActivity;
import com.campus.face.FaceInfoBean;
import com.campus.face.FaceInfoHelp;
import com.campus.face.IFaceEvent;
import com.campus.safetrain.SafeTrainOperator;
import com.mx.garrano.R;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.http.NetworkControl;
import com.mx.garrano.utils.Utils;
import com.mx.garrano.view.ListViewInScrollView;
import com.mx.garrano.view.Loading;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

/**
 * 智能签到界面
 */
@SuppressLint("NewApi")
public class SignActivity extends BaseActivity implements
		ActivityCompat.OnRequestPermissionsResultCallback, View.OnClickListener {

	/**
	 * Upper-case hex digits, indexed by a 4-bit value in bytesToHex.
	 */
	static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

	ScrollView scrollView;

	SignRecordAdapter recordAdapter;

	SignUtil signUtil;// 签到工具类

	SignHelp signHelp;// 签到help

	SignRecord currentRecord;

	SignStatus signStatus;

	private LinearLayout faceInfoLayout;
	// 人脸信息
	FaceInfoHelp faceInfoHelp;

	SelectDateHelp selectDateHelp;

	private RelativeLayout emptyLayout;

	private ImageView emptyImage;

	private TextView emptyText;

	private Button reloadButton;

	private RelativeLayout relatedLayout;// 相关说明

	BluetoothAdapter bluetoothAdapter;

	private LinearLayout selectTimeLayout;

	private RelativeLayout entrySelectTimeLayout;

	TextView selectTimeText;

	private ListViewInScrollView entryListView;

	RefreshTask refreshTask;

	Loading loadingDialog;

	private TextView saveModifyText;

	/**
	 * Filled from the "title" intent extra, which getStringExtra returns as null when the extra is
	 * absent.
	 */
	private String title = "";

	/**
	 * Matched in onRequestPermissionsResult, where the parameter of the same name hides this
	 * field, so that code reads it as this.requestCode.
	 */
	private final int requestCode = 11;

	/**
	 * Replaced wholesale by checkResponse with the server list, so it can become null;
	 * findVisitorIndex guards against that and checkFaceAudit reads element 0.
	 */
	private ArrayList<VisitorMachine> visitors = new ArrayList<VisitorMachine>();

	/**
	 * Kept in fixed-width yyyy.MM.dd form, so plain string comparison in refreshView orders dates
	 * chronologically.
	 */
	String currentDate = "";

	/**
	 * Empty until the first load with attendance enabled; an empty value compares lower than any
	 * currentDate, so status stays shown.
	 */
	String firstDate = "";

	/**
	 * Generation counter: a RefreshTask keeps looping only while its expectedCount still equals
	 * this value, so incrementing it retires older tasks.
	 */
	int refreshCount = 0;

	long currentTime = 0;// 当前时间

	/**
	 * Paired with currentTime: currentTime + (now - baseTime) estimates the present moment without
	 * asking the server again.
	 */
	long baseTime = 0;// 最近一次确定当前时间时的本机时间

	private boolean resumed = false;

	boolean locationReady = false;

	private boolean dataLoaded = false;

	boolean scanRequested = false;

	boolean signing = false; // 是否正在签到

	boolean scanning = false; // 是否正在扫描

	boolean deviceFound = false; // 是否找到设备

	boolean attendanceEnabled = true;// 是否启用了考勤

	boolean initialLoad = true;// 是否首次加载

	int scanSeconds = 0; // 已搜索秒数

	ArrayList<SignRecord> records = new ArrayList<SignRecord>();

	private ArrayList<SignDuration> durations = new ArrayList<SignDuration>();

	/**
	 * -1 means no record can be signed; trySign also rejects any value past the end of records.
	 */
	int signIndex = -1;// 签到位置

	long signTime = 0;// 签到记录的时间

	FaceInfoBean faceInfo = new FaceInfoBean();// 人脸照片信息

	private boolean faceAudited = false;// 是否已审核

	/**
	 * Sent to the server as faceCheck + 1, so 0 becomes 1 and 1 becomes 2.
	 */
	int faceCheck = 0;// 是否需要审核 1-需要 0-不需要

	int lastRecordIndex = -1;// 最新的签到记录

	String queryType = "";// 查询类型

	int bluetoothPrompt = 0;// 打开蓝牙提示 1-请打开开启 0-不需要

	private AsyEvent attendanceEvent = new AttendanceCallback(this);

	private String helpUrl = "";// 设备介绍url

	private AsyEvent sysTimeEvent = new SysTimeCallback(this);

	AsyEvent signEvent = new SignResultCallback(this);

	private BroadcastReceiver stateReceiver = new StateChangeReceiver(this);

	@SuppressLint("NewApi")
	BluetoothAdapter.LeScanCallback leScanCallback = new LeScanCallbackImpl(this);

	int foundIndex = -1;// 找到的设备的位置
	
	boolean scanStopped = false;
	
	/**
	 * Receives message codes 1 to 7, all of which onDestroy removes.
	 */
	Handler handler = new SignHandler(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ble_sign);
		// Needed for onEventMainThread to receive IFaceEvent posts; onDestroy unregisters.
		de.greenrobot.event.EventBus.getDefault().register(this);
		title = getIntent().getStringExtra("title");
		loadingDialog = new Loading(this, R.style.alertdialog_theme);
		initTitle(title);
		signUtil = new SignUtil();
		initViews();
		// Device time is used as a provisional clock until server time arrives.
		currentDate = Utils.formatDate(new Date().getTime(), "yyyy.MM.dd");
		baseTime = new Date().getTime();
		// Must exist before loadAttendance, whose offline branch calls setCurDate on it.
		selectDateHelp = new SelectDateHelp(this, selectTimeText, currentDate);
		selectDateHelp.setSelectListener(new SelectDateListener2(this));
		loadAttendance("");
	}

	/**
	 * @param type
	 *            请求类型
	 */
	private void loadAttendance(String type) {
		// Online, the request goes out with queryType. Offline with an empty queryType, the clock
		// is reset to device time and the no-network state (0) is shown; offline with any
		// queryType, only that state is shown.
		if (NetworkControl.getNetworkState(this)) {
			new AttendanceOperator(this, attendanceEvent).getData(type,
					queryType);
		} else {
			if ("".equals(queryType)) {
				currentTime = new Date().getTime();
				baseTime = currentTime;
				currentDate = Utils.formatDate(currentTime, "yyyy.MM.dd");
				selectDateHelp.setCurDate(currentDate);
				selectTimeText.setText(currentDate);
			}
			showEmptyState(0);
		}
	}

	/**
	 * An empty filter matches every section; otherwise it is a substring test. With queryType ""
	 * both checks in checkResponse run, and with "partlist" only the durations check runs.
	 */
	final boolean matchesFilter(String str_a, String str_b)
	{
		return "".equals(str_a) || str_a.contains(str_b);
	}
	
	/**
	 * 获取系统时钟后，加载考勤数据
	 */
	@SuppressLint("SimpleDateFormat")
	private void applyServerTime(Map<String, Object> obj)
	{
		try
		{
			// Expects "time" as a string of epoch milliseconds; a missing key, a non-string value
			// or bad digits all throw and fall to the catch branch.
			currentTime = Long.valueOf(
					(String) obj.get("time")).longValue();
			baseTime = new Date().getTime();
			currentDate = Utils.formatDate(
					currentTime,
					"yyyy.MM.dd");
			selectDateHelp.setCurDate(currentDate);
		}
		catch (Exception e)
		{
			// Without a prior server time there is nothing to advance, so device time is used as
			// is.
			if (currentTime == 0)
			{
				currentTime = new Date()
						.getTime();
			}
			else
			{
				// Moves the last known time forward by the local time elapsed since it was last
				// set. For example, with currentTime 1000000, baseTime 900000 and now
				// 960000, the result is 1060000.
				currentTime = currentTime
						+ (new Date()
								.getTime() - baseTime);
			}
			baseTime = new Date().getTime();
			currentDate = Utils.formatDate(
					currentTime,
					"yyyy.MM.dd");
			selectDateHelp.setCurDate(currentDate);
		}
		finally
		{
			selectTimeText
					.setText(currentDate);
			// An existing task only gets a single message 1; otherwise a new generation is started
			// so the once-per-second refresh loop begins.
			if (refreshTask != null) {
				handler.sendEmptyMessage(1);
			}else{
				refreshCount = refreshCount + 1;
				refreshTask = new RefreshTask(refreshCount);
				refreshTask.execute(new String[] { "" });
			}
			// 记录首次加载时的日期
			if (attendanceEnabled
					&& initialLoad
					&& "".equals(firstDate)) {
				firstDate = currentDate;
			}
		}
	}

	/**
	 * 刷新列表数据
	 */
	final void refreshView()
	{
		// SignUtil must receive the current lists before dealRecords and getSignIndex, or the
		// index would refer to stale data.
		signUtil.setDurationsAndRecords(durations,
				records);
		signUtil.dealRecords();
		if (attendanceEnabled)
		{
			signIndex = signUtil
					.getSignIndex(currentTime);
			// The raw index from getSignIndex is passed through checkSignIndex with the same
			// currentTime before the adapter sees it.
			signIndex = signUtil.checkSignIndex(
					currentTime, signIndex);
			recordAdapter
					.setSignIndex(signIndex);
		}
		else
		{
			signIndex = -1;
			recordAdapter.setSignIndex(-1);
		}
		try
		{
			// Dates earlier than the first loaded date hide record status; equal or later dates
			// show it.
			if (currentDate.compareTo(firstDate) < 0)
			{
				recordAdapter.setShowStatus(false);
			}
			else
			{
				recordAdapter.setShowStatus(true);
			}
		}
		catch (Exception err)
		{
		}
		recordAdapter.notifyDataSetChanged();
		signHelp.setTime(currentTime);
		signHelp.setLastView();
		if (attendanceEnabled)
		{
			// The handler receives message 6 only when attendance is enabled.
			handler.sendEmptyMessage(6);
		}
		setFaceViewVisible(false);
		// Unblocks trySign, which refuses to sign until this is true.
		dataLoaded = true;
	}

	/**
	 * @param img_index
	 *            -1-隐藏 0-无网络 1-未设置考勤时间 2-无考勤设备 其他-无考勤数据
	 */
	private void showEmptyState(int img_index) {
		// -1 hides the panel. Every other value shows it with the reload button; values 0, 1 and 2
		// pick their own image and text, and any other value falls to the no-data case.
		if (img_index == -1) {
			emptyLayout.setVisibility(View.GONE);
		} else {
			if (img_index == 0) {
				emptyImage.setImageResource(R.drawable.no_network);
				emptyText.setText("网络不给力，请检查网络设置");
				reloadButton.setVisibility(View.VISIBLE); // 可重试, 且设为可见
				relatedLayout.setVisibility(View.GONE);// 不显示相关说明
			} else if (img_index == 1) {
				emptyImage.setImageResource(R.drawable.no_time);
				emptyText.setText("请联系管理员设置考勤时间");
				reloadButton.setVisibility(View.VISIBLE); // 可重试, 且设为可见
				relatedLayout.setVisibility(View.GONE);// 不显示相关说明
			} else if (img_index == 2) {
				emptyImage.setImageResource(R.drawable.no_device);
				emptyText.setText("暂未发现考勤设备");
				reloadButton.setVisibility(View.VISIBLE); // 可重试, 且设为可见
				// Only the no-device state exposes the related-info row, whose click opens
				// helpUrl.
				relatedLayout.setVisibility(View.VISIBLE);// 显示相关说明
			} else {
				emptyImage.setImageResource(R.drawable.no_leaverecord);
				emptyText.setText("暂未发现考勤数据");
				reloadButton.setVisibility(View.VISIBLE); // 可重试, 且设为可见
				relatedLayout.setVisibility(View.GONE);// 不显示相关说明
			}
			emptyLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 检查数据是否完整
	 */
	@SuppressWarnings("unchecked")
	private boolean checkResponse(Map<String, Object> obj) {
		if (matchesFilter(queryType, "partlist")) {
			// 获取签到数据
			ArrayList<SignDuration> temp = (ArrayList<SignDuration>) obj
					.get("durations");
			// Cleared before refilling so an absent "durations" entry leaves the list empty, which
			// yields state 1 and false.
			durations.clear();
			if (temp != null) {
				durations.addAll(temp);
			}
			if (durations == null || durations.size() == 0) {
				showEmptyState(1);
				return false;
			}
		}
		if (matchesFilter(queryType, "visitorlist"))
		{
			visitors = (ArrayList<VisitorMachine>) obj.get("ids");
			if (visitors == null || visitors.size() == 0) {
				// A non-string "url" fails the cast and leaves helpUrl empty for the help page.
				try {
					helpUrl = (String) obj.get("url");
				} catch (Exception e) {
					helpUrl = "";
				}
				showEmptyState(2);
				return false;
			}
		}
		return true;
	}

	/**
	 * 获取审核状态，展示人脸信息
	 */
	final boolean checkFaceAudit() {
		boolean flag = false;
		// 是否需要人脸审核
		faceCheck = visitors.get(0).getFacecheck();

		faceAudited = faceInfoHelp.isAudited(faceInfo);
		// 拍摄人脸
		if (faceCheck == 1 && !faceAudited) {
			setFaceViewVisible(true);
			faceInfoHelp.setFaceInfoView(faceInfo);
			flag = true;
		} else {
			setFaceViewVisible(false);
		}
		return flag;
	}

	/**
	 * 是否启用考勤且日期与当前日期不同
	 * 
	 * @param date
	 */
	private boolean isDateChanged(String date) {
		return attendanceEnabled && !currentDate.equals(date);
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitle(String title) {
		findViewById(R.id.left_back_layout).setOnClickListener(this);
		TextView text = (TextView) findViewById(R.id.content_info);
		text.setText(title);
	}

	/**
	 * 初始化布局
	 */
	private void initViews() {
		scrollView = (ScrollView) findViewById(R.id.scrollview);

		saveModifyText = (TextView) findViewById(R.id.tv_save_modify);
		saveModifyText.setText("请假记录");
		saveModifyText.setOnClickListener(this);
		saveModifyText.setVisibility(View.VISIBLE);

		selectTimeLayout = (LinearLayout) findViewById(R.id.layout_entry_select_time);
		entrySelectTimeLayout = (RelativeLayout) findViewById(R.id.rl_entry_select_time);
		selectTimeText = (TextView) findViewById(R.id.tv_entry_selcet_time);
		entryListView = (ListViewInScrollView) findViewById(R.id.lv_entry);
		// The adapter holds the same records list that is passed to signUtil and indexed in
		// trySign, so notifyDataSetChanged reflects changes made in place.
		recordAdapter = new SignRecordAdapter(this, records);
		entrySelectTimeLayout.setOnClickListener(this);
		entryListView.setAdapter(recordAdapter);

		emptyLayout = (RelativeLayout) findViewById(R.id.rl_empty);
		emptyLayout.setVisibility(View.GONE);
		emptyImage = (ImageView) findViewById(R.id.iv_img);
		emptyText = (TextView) findViewById(R.id.tv_des1);
		reloadButton = (Button) findViewById(R.id.btn_reload);
		relatedLayout = (RelativeLayout) findViewById(R.id.rl_related);
		relatedLayout.setOnClickListener(this);
		reloadButton.setOnClickListener(this);

		recordAdapter.setSignListener(new SignRecordListener(this));

		faceInfoLayout = (LinearLayout) findViewById(R.id.ll_info);
		faceInfoLayout.setVisibility(View.GONE);
		faceInfoHelp = new FaceInfoHelp(this, faceInfoLayout);
		// 考勤
		faceInfoHelp.setType(1);

		// SignHelp shares the list view, adapter and SignUtil, so refreshView updates reach it
		// through setTime and setLastView.
		signHelp = new SignHelp(entryListView, recordAdapter, signUtil);
		signHelp.setOpenBluetoothListener(new OpenBluetoothListener2(this));
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.left_back_layout:
		case R.id.back_btn:
		case R.id.content_info:
			this.finish();
			break;
		case R.id.tv_save_modify:
			Intent intent = new Intent(this, AttendanceHistoryActivity.class);
			intent.putExtra("title", "请假记录");
			intent.putExtra("roletype", 0);
			startActivity(intent);
			break;
		case R.id.rl_entry_select_time:
			selectDateHelp.showSelect();
			break;
		case R.id.btn_reload:
			// Reload passes firstDate as the request type, which is empty until a first load
			// succeeds.
			loadAttendance(firstDate);
			break;
		case R.id.rl_related:
			Intent intent_help = new Intent(this, WebviewActivity.class);
			intent_help.putExtra("title", "考勤设备介绍");
			intent_help.putExtra("url", helpUrl);
			intent_help.putExtra("canShare", true);
			startActivity(intent_help);
			break;
		default:
			break;
		}
	}

	/**
	 * 人脸拍摄界面
	 */
	final void openFaceCollect() {
		Intent intent = new Intent(this, FaceCollectActivity.class);
		intent.putExtra("from", 1);
		startActivity(intent);
	}

	/**
	 * 尝试签到
	 */
	final void trySign() {
		// Guards are checked in order: data loaded, no sign in progress, valid index, and signTime
		// on the same day as currentDate. Only then does status 3 go to a confirm dialog while any
		// other status signs directly.
		if (!dataLoaded) {
			Toast.makeText(this, "请稍等，数据加载中...", Toast.LENGTH_SHORT).show();
		} else if (signing) {
			Toast.makeText(this, "正在打卡", Toast.LENGTH_SHORT).show();
		} else if (signIndex == -1 || signIndex > records.size() - 1) {
			Toast.makeText(this, "不能打卡", Toast.LENGTH_SHORT).show();
		} else {
			if (!currentDate.equals(Utils.formatDate(signTime, "yyyy.MM.dd")))// 不允许，打卡不是在当天
			{
				Toast.makeText(this, "不能打卡", Toast.LENGTH_SHORT).show();
			} else {
				if (signStatus.getStatus() == 3) {
					showLeaveConfirm();
				} else {
					// 签到
					AttendanceOperator op = new AttendanceOperator(this,
							signEvent);
					// The sign request carries the current record, its time, its status, the face
					// flag plus one, and the interval from computeSignDuration.
					op.sign(currentRecord, signTime, signStatus.getStatus(),
							faceCheck + 1, computeSignDuration());
				}
			}
		}
	}

	/**
	 * 计算签到用的时间
	 */
	final long computeSignDuration() {
		long time = 0;
		// Only type-1 records get an interval. Example: lastRecordIndex 3 and record 2 attendance
		// time 28800000, with signTime 30600000, gives 1800000 ms. An index of 0 or less, a
		// non-positive previous time or an out-of-range index gives 0.
		if (currentRecord.getType() == 1) {
			// 类型为1时，计算与上一条记录打卡时间的间隔
			if (lastRecordIndex <= 0) {
				return 0;
			}
			try {
				long sign_time = records.get(lastRecordIndex - 1)
						.getAttendancetime();
				if (sign_time > 0) {
					time = signTime - sign_time;
				}
			} catch (Exception e) {
			}
		}
		return time;
	}

	/**
	 * 签到确认框
	 */
	private void showLeaveConfirm() {
		String message = "";
		// Status 2 asks to confirm a late sign and any other status an early-leave sign;
		// confirming runs SignConfirmListener.
		if (signStatus.getStatus() == 2) {
			message = "确定要迟到打卡吗？";
		} else {
			message = "确定要早退打卡吗？";
		}
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle("提示")
				.setMessage(message)
				.setPositiveButton("确定", new SignConfirmListener(this))
				.setNegativeButton("取消", null).create();
		dialog.show();
	}

	/**
	 * 开始扫描
	 */
	final void startScan() {
		// 判断蓝牙
		checkBluetooth();
		// Listens for adapter state changes after the check; onDestroy unregisters inside a try
		// because registration may never have happened.
		registerReceiver(stateReceiver, buildScanFilter());
	}

	/**
	 * 创建过滤器
	 */
	private IntentFilter buildScanFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		return filter;
	}

	/**
	 * 显示/隐藏拍摄人脸视图
	 * false-隐藏 true-显示
	 */
	private void setFaceViewVisible(boolean tag) {
		// The list and face panel are mutually exclusive, and an audited face never shows the
		// panel even when true is passed.
		if (tag && !faceAudited) {
			entryListView.setVisibility(View.GONE);
			faceInfoLayout.setVisibility(View.VISIBLE);
		} else {
			faceInfoLayout.setVisibility(View.GONE);
			entryListView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 返回对应的位置
	 * 
	 * @param mac
	 */
	final int findVisitorIndex(String mac) {
		// Linear search for the first visitor whose code equals mac, giving -1 for none or an
		// empty list; mac itself must not be null.
		int index = -1;
		if (visitors == null || visitors.size() == 0) {
			index = -1;
		} else {
			for (int i = 0; i < visitors.size(); i++) {
				if (mac.equals(visitors.get(i).getCode())) {
					index = i;
					break;
				}
			}
		}
		return index;
	}

	/**
	 * byte数组转字符串
	 * 
	 * @param bytes
	 */
	@SuppressWarnings("unused")
	private static String bytesToHex(byte[] bytes) {
		// Each byte becomes two characters, high nibble first. For example, byte -1 masks to 255
		// and gives "FF", and 0x1A gives "1A".
		char[] hexChars = new char[bytes.length * 2];
		for (int j = 0; j < bytes.length; j++) {
			int v = bytes[j] & 0xFF;
			hexChars[j * 2] = HEX_DIGITS[v >>> 4];
			hexChars[j * 2 + 1] = HEX_DIGITS[v & 0x0F];
		}
		return new String(hexChars);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 9 is the enable-Bluetooth request started in checkBluetooth. On success a scan
		// starts unless classic discovery is running; any other request or result marks Bluetooth
		// as unavailable.
		if (requestCode == 9 && resultCode == RESULT_OK) {
			try {
				signHelp.setBluetooth(true);
				signHelp.setDes("");
				signHelp.setSignImg(currentTime);
				if (bluetoothAdapter != null && bluetoothAdapter.isDiscovering()) {
					Toast.makeText(this, "正在发现设备...", Toast.LENGTH_SHORT).show();
				} else {
					// 开始扫描
					ScanThread scan = new ScanThread();
					scan.start();
				}
			} catch (Exception err) {
			}
		} else {
			signHelp.setBluetooth(false);
			signHelp.setSignImg(-1);
			signHelp.setDes("请打开蓝牙");
		}
	}

	/**
	 * 权限请求结果
	 */
	@SuppressLint("Override")
	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		// Only a granted coarse-location permission in the first slot retries checkBluetooth;
		// everything else shows the permission prompt text.
		if (requestCode == this.requestCode
				&& Manifest.permission.ACCESS_COARSE_LOCATION.equals(permissions[0])
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			checkBluetooth();
		} else {
			signHelp.setBluetooth(false);
			signHelp.setSignImg(-1);
			signHelp.setDes("请给予蓝牙权限");
		}
	}

	/**
	 * 检查蓝牙
	 */
	private void checkBluetooth() {
		// startLeScan, which ScanThread uses, requires API 18.
		if (Build.VERSION.SDK_INT < 18) {
			signHelp.setDes("该设备系统版本太低，无法进行考勤打卡");
			signHelp.setBluetooth(false);
			signHelp.setSignImg(-1);
			return;
		}
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (bluetoothAdapter == null) {
			signHelp.setDes("该设备不支持蓝牙");
			signHelp.setBluetooth(false);
			signHelp.setSignImg(-1);
		} else if (!bluetoothAdapter.isEnabled()) {
			// 蓝牙未开启
			signHelp.setDes("请打开蓝牙");
			signHelp.setBluetooth(false);
			signHelp.setSignImg(-1);
			// The system enable dialog is launched only when bluetoothPrompt is 1, and its result
			// returns through onActivityResult with code 9.
			if (bluetoothPrompt == 1) {
				Intent enabler = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enabler, 9);
			}
		} else {
			signHelp.setDes("");
			signHelp.setBluetooth(true);
			signHelp.setSignImg(currentTime);
			// A new scan is started only when neither classic discovery nor a scan of this screen
			// is running, so two LE scans never overlap from here.
			if (bluetoothAdapter.isDiscovering()) {
				Toast.makeText(this, "正在发现设备,请稍等", Toast.LENGTH_SHORT)
						.show();
			} else if (scanning) {
				Toast.makeText(this, "正在发现智能考勤终端...", Toast.LENGTH_SHORT)
						.show();
			} else {
				// 开始扫描
				ScanThread scan = new ScanThread();
				scan.start();
			}
		}
	}

	@Override
	@SuppressLint("NewApi")
	protected void onResume() {
		super.onResume();
		// The first resume follows onCreate, which already started a load, so it is skipped. Later
		// resumes fetch server time again and end initialLoad so firstDate stays fixed.
		if (!resumed)
		{
			resumed = true;
			return;
		}
		if (attendanceEnabled)
		{
			initialLoad = false;
			SafeTrainOperator so = new SafeTrainOperator(this,
					sysTimeEvent);
			so.getSysTme();
		}
	}

	/**
	 * Background loop that sends message 1 once a second, after a first one-second wait, until
	 * refreshCount moves past its generation or an interrupt ends the sleep.
	 */
	class RefreshTask extends AsyncTask {

		int expectedCount = 0;

		public RefreshTask(int current_count) {
			expectedCount = current_count;
		}

		protected Boolean waitAndRefresh(String... Params) {
			boolean flag = true;
			try {
				Thread.sleep(1000);
				// Reads refreshCount, which the main thread increments, to decide when this
				// generation stops.
				while (expectedCount == refreshCount) {
					handler.sendEmptyMessage(1);
					Thread.sleep(1000);
				}
			} catch (Exception err) {
				err.printStackTrace();
			}
			return flag;
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return waitAndRefresh((String[]) params);
		}
	}

	private class ScanThread extends Thread {
		@Override
		public void run() {
			if (bluetoothAdapter == null)
				return;
			// Without location readiness, only message 4 is sent and no scan runs.
			if (!locationReady) {
				handler.sendEmptyMessage(4);
				return;
			} else {
				deviceFound = false;
				foundIndex = -1;
				// The found flags are reset and message 2 is sent before scanning, so results from
				// an earlier scan are not reused.
				handler.sendEmptyMessage(2);
				scanning = true;
				try {
					// Any scan still running on this callback is stopped before a new one starts.
					bluetoothAdapter.stopLeScan(leScanCallback);
				} catch (Exception err) {
				}
				scanStopped = false;
				bluetoothAdapter.startLeScan(leScanCallback);
				// 扫描5秒，未扫描到则提示信息
				scanSeconds = 0;
				while (scanSeconds < 5) {
					try {
						Thread.sleep(1000);
						scanSeconds = scanSeconds + 1;
					} catch (Exception err) {
					}
				}
				try {
					bluetoothAdapter.stopLeScan(leScanCallback);
				} catch (Exception err) {
				}
				scanning = false;
				// deviceFound, reset above and written during the scan, picks message 5 (none
				// found) or message 3.
				if (!deviceFound) {
					// 提示信息 无考勤设备
					handler.sendEmptyMessage(5);
				} else {
					// 已找到设备
					handler.sendEmptyMessage(3);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if (refreshTask != null) {
				// cancel(true) interrupts the task's sleep, which throws and ends its loop.
				refreshTask.cancel(true);
			}
			if (bluetoothAdapter != null) {
				bluetoothAdapter.stopLeScan(leScanCallback);
			}
		} catch (Exception err) {
		}
		try {
			unregisterReceiver(stateReceiver);
		} catch (Exception err) {
		}
		// Clears every message code the handler uses, 1 through 7, so none are handled after
		// destruction.
		for (int i = 1; i < 8; i++) {
			try {
				handler.removeMessages(i);
			} catch (Exception err) {
				break;
			}
		}
		EventBus.getDefault().unregister(this);
	}

	/**
	 * 接受人脸事件通知，刷新数据
	 * 
	 * @param event
	 */
	public void onEventMainThread(IFaceEvent event)
	{
		// Type 0 carries a new photo path, so the face is marked unaudited and the panel shown
		// again; type 1 retries signing, and any other type or null is ignored.
		if (event != null && event.getType() == 0)
		{
			// 刷新人脸照片
			String path = event.getMsg();
			faceInfo.setFaceimg(path);
			faceInfo.setChecktype(0);
			faceAudited = false;
			setFaceViewVisible(true);
			faceInfoHelp.setFaceInfoView(faceInfo);
		}
		else if (event != null && event.getType() == 1)
		{
			// 尝试签到
			trySign();
		}
	}
}
