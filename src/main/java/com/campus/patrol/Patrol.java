/*
 * Activity that shows the patrol screen in one of two layouts picked by the "type" extra: 12 is
 * the check screen and 13 is the statistics screen with three swipeable pie charts. onCreate reads
 * the stored account values and wires the views, and onResume then decides what to show. For type
 * 12 it checks connectivity and the upload setting to choose an online, data-saving or offline
 * layout, and otherwise it requests today's task statistics. Parsed per-type counts go into
 * parallel lists that buildPieView and showTypePage read by the same page index. EventBus
 * registration spans onCreate to onDestroy, so upload-setting changes re-run the mode choice.
 */
package com.campus.patrol;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.campus.activity.BaseActivity;
import com.campus.activity.DateUtil;
import com.campus.application.MyApplication;
import com.mx.garrano.Interceptor.IUploadPatrolEvent;
import com.mx.garrano.R;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.http.NetworkControl;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.StringUtils;
import com.mx.garrano.view.CyclicGraphView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 巡检功能主界面 type = 12 显示巡检操作界面 type = 13 显示巡检统计管理界面
 */
public class Patrol extends BaseActivity implements View.OnClickListener {

	/**
	 * Default heading, overwritten in onCreate by the "title" extra, which is null when the intent
	 * carries none.
	 */
	private String title = "巡检";

	/**
	 * 12 selects the check screen and 13 the statistics screen; onCreate falls back to 12 when the
	 * extra is absent, and the value is also sent to the server and passed on as the "role" extra.
	 */
	int patrolType = 0;

	/**
	 * Both values are read from shared preferences in onCreate and sent with every today-task
	 * request.
	 */
	private String userName = "";
	private String encodeKey = "";

	
	private int offlineFlag = 0;

	/**
	 * Index (0 to 2) of the statistics page on show; indicator clicks set it, and it is forwarded
	 * as "checktypeindex" when opening task lists.
	 */
	int selectedIndex = 0;

	private ViewFlipper viewFlipper;

	private GestureDetector gestureDetector;

	/**
	 * One entry per element of the reply's "percent" array; three pie pages are always built, so
	 * indexes 0 to 2 must exist.
	 */
	private ArrayList<PatrolData> patrolDataList = new ArrayList<PatrolData>();
	private ArrayList<String> typeTitles = new ArrayList<String>();

	/**
	 * Filled in buildPieView call order, so index i holds the count text for page i, which
	 * showTypePage reads back.
	 */
	private ArrayList<String> checkedNums = new ArrayList<String>();
	private ArrayList<String> noCheckNums = new ArrayList<String>();
	private ArrayList<String> problemNums = new ArrayList<String>();
	/**
	 * Scratch lists cleared and refilled on each buildPieView call.
	 */
	private ArrayList<String> checkNames = new ArrayList<String>();
	private ArrayList<Integer> checkValues = new ArrayList<Integer>();

	private LinearLayout checkedLayout, noCheckLayout, problemLayout;

	/**
	 * Filled only in the type 13 branch of initViews; the slots stay null on the check screen.
	 */
	private RelativeLayout[] pieViews = new RelativeLayout[3];
	private ImageView[] pageIndicators = new ImageView[3];

	/**
	 * Set once a statistics reply has been parsed and drawn.
	 */
	boolean dataLoaded = false;
	

	private int netMode = 0; //0 wifi模式或2G 3G 全量下载模式 1接通网络但是设置了省流量模式 2网络未连通模式

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because window features cannot be requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 在判断网络前进行view 的显示 提供给发生广播时更新view
		try {
			setContentView(R.layout.activity_patrol);
			try{
				patrolType = this.getIntent().getIntExtra("type", 12);
				userName = PreferencesUtils.getSharePreStr(this,
						"account_username");
				encodeKey = PreferencesUtils.getSharePreStr(this,
						"EncodeStr");
				title = this.getIntent().getStringExtra("title");
			}catch(Exception e){
				
			}
			// Network mode only matters on the check screen; the statistics screen always loads
			// over the network.
			if(patrolType == 12)
				netMode = getNetworkMode();
			// Needed for onEventMainThread to receive upload events; onDestroy unregisters.
			EventBus.getDefault().register(this);
			showTitle(title);
			initViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取今日任务统计
	 */
	private void loadTodayTask() {
		try {
			MyApplication application = (MyApplication) getApplication();
			// The role is sent as text, for example "13", and the reply goes to a
			// TodayTaskCallback that holds this activity.
			application.getNetInterFace().getTodayTask(userName, encodeKey,
					patrolType + "", new TodayTaskCallback(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 处理当天完成百分比的结果
	 * 
	 * @param str
	 */
	private void handlePercentResult(String str) {
		try {
			Log.i("mannger", str);
			// An empty reply is treated as a network failure.
			if (str.length() <= 0) {
				Toast.makeText(this,
						DateUtil.getString(this, R.string.net_work_erro),
						Toast.LENGTH_SHORT).show();
			} else {
				JSONObject jsonObject = new JSONObject(str);
				// Only a Boolean false in "ret" counts as failure; a missing "ret" throws and is
				// swallowed by the outer catch, leaving the screen as it was.
				if (jsonObject.get("ret").equals(false)) {
					Toast.makeText(this,
							DateUtil.getString(this, R.string.net_work_erro),
							Toast.LENGTH_SHORT).show();
				} else {
					JSONArray dataArray = jsonObject.getJSONArray("percent");
					// Count lists are cleared so that buildPieView can append the fresh counts at
					// indexes 0 to 2.
					if (patrolDataList.size() > 0) {
						patrolDataList.clear();
						checkedNums.clear();
						noCheckNums.clear();
						problemNums.clear();
					}
					for (int i = 0; i < dataArray.length(); i++) {
						JSONObject object = dataArray.getJSONObject(i);
						String title = object.getString("title");
						typeTitles.add(title);
						PatrolData patrolData = new PatrolData();
						patrolData.setCheck(object.getString("check"));
						patrolData.setNocheck(object.getString("nocheck"));
						// The server's key is "questiong", so the lookup must match that spelling.
						patrolData.setQuestion(object.getString("questiong"));
						patrolData.setMessage("message");
						patrolDataList.add(patrolData);

					}
					// Exactly three pages are rebuilt; with fewer than three array entries,
					// patrolDataList.get throws and the rest of the update is skipped.
					for (int i = 0; i < 3; i++) {
						RelativeLayout layout = pieViews[i];
						layout.removeAllViews();
						buildPieView(i);
					}

					// Returns the flipper to the page the user had open before the refresh.
					showTypePage(selectedIndex);
					viewFlipper.setDisplayedChild(selectedIndex);
					dataLoaded = true;
				}
			}

		} catch (Exception e) {
		}
	}

	/**
	 * 创建饼状图
	 */
	private void buildPieView(int index) {
		// Each PatrolData field is "label_count"; for example "Checked_5" yields the label
		// "Checked", the value 5 and the count text "5".
		View pieView = null;
		if (checkNames.size() > 0) {
			checkNames.clear();
			checkValues.clear();
		}
		PatrolData data = patrolDataList.get(index);
		String[] checks = data.getCheck().split("_");//已巡
		checkNames.add(checks[0]);
		checkValues.add(StringUtils.convert2Int(checks[1], 0));
		checkedNums.add(checks[1]);

		String[] notChecks = data.getNocheck().split("_");//未巡
		checkNames.add(notChecks[0]);
		checkValues.add(StringUtils.convert2Int(notChecks[1], 0));
		noCheckNums.add(notChecks[1]);

		String[] bads = data.getQuestion().split("_");//有问题
		checkNames.add(bads[0]);
		checkValues.add(StringUtils.convert2Int(bads[1], 0));
		problemNums.add(bads[1]);

		// When both checked and unchecked counts are "0", the ring chart would have nothing to
		// draw, so a placeholder image is used; the problem count does not affect this choice.
		if (checks[1].equals("0") && notChecks[1].equals("0")) {
			pieView = new ImageView(this);
			((ImageView) pieView)
					.setBackgroundResource(R.drawable.no_percent_image);
		} else {
			// The chart plots only checked against unchecked; the third label is empty and the
			// problem count is not drawn. A non-numeric count makes parseDouble throw into the
			// caller's catch.
			String[] xValue = new String[] { checks[0], notChecks[0], "" };

			double[] yValue = new double[] {
					Double.parseDouble(checks[1]),
					Double.parseDouble(notChecks[1]) };

			ArrayList<double[]> yValues = new ArrayList<double[]>();
			ArrayList<String[]> xValues = new ArrayList<String[]>();
			yValues.add(yValue);
			xValues.add(xValue);

			CyclicGraphView graphView = new CyclicGraphView(this, yValues,
					xValues);
			pieView = graphView.excute();
		}

		// The caller has already emptied this container, so each page holds one chart.
		pieViews[index].addView(pieView);

	}

	/**
	 * 显示今日巡检统计情况
	 * 
	 * @param index
	 */
	private void showTypePage(int index) {
		((TextView) findViewById(R.id.title_type1)).setText(typeTitles.get(index));
		((TextView) findViewById(R.id.checkednum)).setText(checkedNums
				.get(index));
		((TextView) findViewById(R.id.nochecknum)).setText(noCheckNums
				.get(index));
		((TextView) findViewById(R.id.problemnum)).setText(problemNums
				.get(index));

		// The index must be 0 to 2 and must already be filled in every count list; all indicators
		// are reset before the chosen one is highlighted.
		viewFlipper.setDisplayedChild(index);
		for (ImageView tmp : pageIndicators) {
			tmp.setBackgroundResource(R.drawable.icon_page_slide1);
		}
		pageIndicators[index].setBackgroundResource(R.drawable.icon_page_slide2);
		findViewById(R.id.relativelayout_patrol).setVisibility(View.VISIBLE);
	}
	/**
	 * 显示今日、本周、本月的巡检统计
	 * 
	 * @param str
	 */
	private void showTodayData(String str) {
		// The "day", "week" and "month" fields use "label_count", and only the text after the
		// first underscore is shown, so "day_7" displays "7".
		try {
			if (str.length() <= 0) {
				Toast.makeText(this,
						DateUtil.getString(this, R.string.net_work_erro),
						Toast.LENGTH_SHORT).show();
			} else {
				JSONObject jsonObject = new JSONObject(str);
				if (jsonObject.get("ret").equals(false)) {
					// On a failure reply the server's own "message" is shown instead of the
					// generic network error.
					Toast.makeText(this, jsonObject.getString("message") ,
							Toast.LENGTH_SHORT).show();
				} else {
					//今日、本周、本月统计
					Log.i("todaydata", str);
					String title = jsonObject.getString("title");
					String today = jsonObject.getString("day");
					String week = jsonObject.getString("week");
					String month = jsonObject.getString("month");
					((TextView) findViewById(R.id.daynum)).setText(today.split("_")[1]);
					((TextView) findViewById(R.id.weeknum)).setText(week.split("_")[1]);
					((TextView) findViewById(R.id.monthnum)).setText(month.split("_")[1]);
					findViewById(R.id.relativelayout_patrol).setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
			
		}
	}

	/**
	 * 显示当前巡检模式
	 */
	private void setupModeView(){
		// Only the data-saving mode (1) makes the mode label clickable; onClick then opens the
		// upload screen.
		if(netMode == 1)
		{
			((TextView) findViewById(R.id.tv_model)).setText("省流量巡检模式");
			findViewById(R.id.tv_model).setFocusable(true);
			findViewById(R.id.tv_model).setOnClickListener(this);
		}else
			((TextView) findViewById(R.id.tv_model)).setText("");
		
		// Forces the check layout, because applyNetworkMode can reach here after the offline
		// layout was shown.
		findViewById(R.id.layout_patrol_check).setVisibility(View.VISIBLE);
		findViewById(R.id.layout_patrol_manage).setVisibility(View.GONE);
		findViewById(R.id.relativelayout_patrol).setVisibility(
				View.VISIBLE);
	}
	
	
	@SuppressLint("NewApi")
	private void initViews() {
		try{
		findViewById(R.id.btn_patrol_task).setOnClickListener(this);
		findViewById(R.id.btn_patrol_record).setOnClickListener(this);

		// NFC only changes the prompt text; it is shown when the device has an adapter at all,
		// whether or not NFC is switched on.
		NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		if (nfcAdapter != null && patrolType == 12)
			((TextView) findViewById(R.id.tv_nfc_prompt)).setText("您可通过NFC进行巡检");

		if (patrolType == 12) {
			findViewById(R.id.pwd_set).setVisibility(View.VISIBLE);
			findViewById(R.id.pwd_set).setOnClickListener(this);
		} else {
			findViewById(R.id.pwd_set).setVisibility(View.GONE);
		}
		// Gesture detection, the flipper, pie containers, indicators and count rows exist only on
		// the statistics screen; other code guards on gestureDetector being null.
		if (patrolType == 13) {
			findViewById(R.id.layout_patrol_check).setVisibility(View.GONE);
			findViewById(R.id.layout_patrol_manage).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.tv_save_modify)).setText("统计");
			findViewById(R.id.tv_save_modify).setOnClickListener(this);
			findViewById(R.id.tv_save_modify).setVisibility(View.VISIBLE);
			
			gestureDetector = new GestureDetector(this, gestureListener);
			viewFlipper = (ViewFlipper) findViewById(R.id.viewflipper);

			pieViews[0] = (RelativeLayout) findViewById(R.id.pieview1);
			pieViews[1] = (RelativeLayout) findViewById(R.id.pieview2);
			pieViews[2] = (RelativeLayout) findViewById(R.id.pieview3);

			pageIndicators[0] = (ImageView) findViewById(R.id.type_checked1);
			pageIndicators[1] = (ImageView) findViewById(R.id.type_checked2);
			pageIndicators[2] = (ImageView) findViewById(R.id.type_checked3);

			checkedLayout = (LinearLayout) findViewById(R.id.layout_checked);
			noCheckLayout = (LinearLayout) findViewById(R.id.layout_nocheck);
			problemLayout = (LinearLayout) findViewById(R.id.layout_problem);

			checkedLayout.setOnClickListener(this);
			noCheckLayout.setOnClickListener(this);
			problemLayout.setOnClickListener(this);
			
			for (ImageView tmp : pageIndicators)
				tmp.setOnClickListener(this);
			
			if (nfcAdapter != null)
				Toast.makeText(this, "您可通过NFC进行巡检", Toast.LENGTH_SHORT).show();

			
		}
		// These rows and the scan button are wired for both types.
		findViewById(R.id.layout_day).setOnClickListener(this);
		findViewById(R.id.layout_week).setOnClickListener(this);
		findViewById(R.id.layout_month).setOnClickListener(this);
		findViewById(R.id.btn_saoma).setOnClickListener(this);
		}catch(Exception e){
			
		}
	}

	private void showTitle(String titleString) {
		findViewById(R.id.left_back_layout).setOnClickListener(this);
		((TextView)findViewById(R.id.content_info)).setText(titleString);
	}

	@Override
	public void onClick(View v) {
		// Back IDs finish the screen; the other cases open PatrolTaskActivity, where "type" 0
		// lists tasks and 1 lists records, and "checktypeindex" 0, 1 and 2 mean day, week and
		// month.
		switch (v.getId()) {
		
		case R.id.content_info:
			finish();
			break;
		case R.id.back_btn:
			finish();
			break;
		case R.id.left_back_layout:
			finish();
			break;

		case R.id.layout_day://日例行工作
		{
			Intent intent = new Intent(this, PatrolTaskActivity.class);
			intent.putExtra("type", 0);
			intent.putExtra("checktypeindex",  0);
			intent.putExtra("role", patrolType);
			startActivity(intent);
			break;
		}
		case R.id.layout_week://周例行工作
		{
			Intent intent = new Intent(this, PatrolTaskActivity.class);
			intent.putExtra("type", 0);
			intent.putExtra("checktypeindex",  1);
			intent.putExtra("role", patrolType);
			startActivity(intent);
			break;
		}
		case R.id.layout_month://月例行工作
		{
			Intent intent = new Intent(this, PatrolTaskActivity.class);
			intent.putExtra("type", 0);
			intent.putExtra("checktypeindex",  2);
			intent.putExtra("role", patrolType);
			startActivity(intent);
			break;
		}
		case R.id.tv_model:
			if (patrolType == 12) {
				if(netMode == 1)//省流量模式
					startActivity(new Intent(this, PatrolUploadActivity.class));
			}
			break;
		case R.id.btn_saoma:
			startActivity(new Intent(this, ScanActivity.class));
			break;
		case R.id.type_checked1:
			selectedIndex = 0;
			showTypePage(selectedIndex);
			break;
		case R.id.type_checked2:
			selectedIndex = 1;
			showTypePage(selectedIndex);
			break;
		case R.id.type_checked3:
			selectedIndex = 2;
			showTypePage(selectedIndex);
			break;
		case R.id.layout_checked://跳转到已巡检tab
		{
			Intent intent = new Intent(this, PatrolTaskActivity.class);
			intent.putExtra("type", 0);
			intent.putExtra("checktypeindex",  selectedIndex);
			// "checkcontentindex" picks the tab: 0 unchecked, 1 checked, 2 problems; the problem
			// tab is opened in record mode (type 1).
			intent.putExtra("checkcontentindex",  1);
			intent.putExtra("role", patrolType);
			startActivity(intent);
			break;
		}
		case R.id.layout_nocheck://跳转到未巡检tab
		{
			Intent intent = new Intent(this, PatrolTaskActivity.class);
			intent.putExtra("type", 0);
			intent.putExtra("checktypeindex",  selectedIndex);
			intent.putExtra("checkcontentindex",  0);
			intent.putExtra("role", patrolType);
			startActivity(intent);
			
			break;
		}
		case R.id.layout_problem://跳转到有问题tab
		{
			Intent intent = new Intent(this, PatrolTaskActivity.class);
			intent.putExtra("type", 1);
			intent.putExtra("checktypeindex",  selectedIndex);
			intent.putExtra("checkcontentindex",  2);
			intent.putExtra("role", patrolType);
			startActivity(intent);
			break;
		}
		case R.id.btn_patrol_task:
		{
			Intent intent = new Intent(this, PatrolTaskActivity.class);
			intent.putExtra("type", 0);
			intent.putExtra("role", patrolType);
			startActivity(intent);
			break;
		}
		case R.id.btn_patrol_record:
		{
			Intent intent = new Intent(this, PatrolTaskActivity.class);
			intent.putExtra("role", patrolType);
			intent.putExtra("type", 1);
			startActivity(intent);
			break;
		}
		case R.id.pwd_set:
			startActivity(new Intent(this, PatrolUploadActivity.class));
			break;
		case R.id.img_refreash:
			loadTodayTask();
			break;
		case R.id.tv_save_modify:
			startActivity(new Intent(this, PatrolCountActivity.class));
		default:
			break;
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, so the mode is rechecked and statistics reload after
		// visiting other screens.
		if (patrolType == 12 && !NetworkControl.getNetworkState(this)) {//断网
			showOfflineMode();
		} else if (patrolType == 12) {
			netMode = getNetworkMode();
			applyNetworkMode();
		} else {
			loadTodayTask();
		}
	}

	/**
	 * Created during construction, before onCreate; initViews attaches it to a detector only for
	 * type 13.
	 */
	private GestureDetector.OnGestureListener gestureListener = new PatrolGestureListener(
			this);

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without a detector (check screen) touches are not consumed.
		if (gestureDetector != null)
			return this.gestureDetector.onTouchEvent(event);
		return false;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The role is saved and restored; onRestoreInstanceState runs after onCreate, so it
		// replaces the value read from the intent.
		outState.putInt("type", patrolType);
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		patrolType = savedInstanceState.getInt("type");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * EventBus delivers methods named onEventMainThread on the UI thread, so views can be changed
	 * here; only a "setchanged" status on the check screen triggers a recheck.
	 */
	public void onEventMainThread(IUploadPatrolEvent event) {
		if (patrolType == 12 && event.getStatus() == IUploadPatrolEvent.mStatus.setchanged) {
			netMode = getNetworkMode();
			applyNetworkMode();
		}
			
	}
	
	
	
	/**
	 * Mode 2 shows the offline layout; modes 0 and 1 restore the online views and reload today's
	 * tasks.
	 */
	private void applyNetworkMode() {
		if (netMode == 2) {
			showOfflineMode();
		} else {
			findViewById(R.id.pwd_set).setVisibility(View.VISIBLE);
			findViewById(R.id.pwd_set).setOnClickListener(this);
			((TextView) findViewById(R.id.tv_nonet_des)).setVisibility(View.GONE);
			findViewById(R.id.layout_type_detail).setVisibility(View.VISIBLE);
			setupModeView();
			loadTodayTask();
		}
	}
	
	private void showOfflineMode(){
		findViewById(R.id.pwd_set).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.tv_model)).setText("离线模式");
		// The explanatory text depends on whether data-saving upload is on (non-zero) or off (0).
		if(getUploadSetting()==0)//关闭
			((TextView) findViewById(R.id.tv_nonet_des)).setText(
					R.string.closemodel_des);
		else
			((TextView) findViewById(R.id.tv_nonet_des)).setText(
					R.string.openmodel_des);
		((TextView) findViewById(R.id.tv_nonet_des)).setVisibility(View.VISIBLE);
		findViewById(R.id.layout_type_detail).setVisibility(View.GONE);
		findViewById(R.id.layout_patrol_check).setVisibility(View.VISIBLE);
		findViewById(R.id.layout_patrol_manage).setVisibility(View.GONE);
		findViewById(R.id.relativelayout_patrol).setVisibility(
				View.VISIBLE);
	}
	/**
	 * No connection gives 2; Wi-Fi gives 0; mobile data gives the upload setting, so mobile data
	 * with data-saving on gives 1.
	 */
	private int getNetworkMode(){
		int mode = 0;
		if(!NetworkControl.getNetworkState(this))
			return 2;
		else if(!NetworkControl.isWifi(this))
			mode = getUploadSetting();
		
		
		return mode;
	}
	/**
	 * 获取巡检上传设置
	 */
	private int getUploadSetting() {
		int mode = 0;
		try{
			 // Any non-zero stored setting maps to 1; an exception reading the settings leaves the
			 // result at 0.
			 if(DBManager.Instance(this).getMySettingDb().queryIsLocalDb().getPatrolUploadSet() != 0)//设置了省流量模式
				 mode = 1;
		}catch(Exception e){
			
		}
		return mode;
	}
	
}
