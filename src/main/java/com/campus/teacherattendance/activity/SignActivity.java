/*
 * Teacher attendance screen that loads the server time, attendance periods, check-in devices and
 * sign records for a date, then lets the teacher sign by being near one of the listed Bluetooth LE
 * devices. onCreate calls loadAttendance, whose callback applies the server time, starts
 * ClockTickTask (which posts message 1 each second to advance currentTime), validates the data,
 * may show the face panel, and fills the list through updateRecords. Tapping a record sets
 * signPending and runs checkBluetooth, which starts a five-second ScanThread. leScanCallback
 * matches advertised MACs against visitorMachines and posts message 7, and the handler then calls
 * doSign or starts face collection. Flags such as scanning, signing, signPending and deviceFound
 * are shared between the scan thread, the network callbacks and the handler.
 */
package com.campus.teacherattendance.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.campus.conmon.AsyncTask;
import com.campus.face.FaceCollectActivity;
import com.campus.face.FaceInfoHelp;
import com.campus.face.bean.FaceInfoBean;
import com.campus.face.bean.IFaceEvent;
import com.campus.hscroll.HorizontalListView;
import com.campus.http.okgo.OKGoEvent;
import com.campus.safetrain.SafeTrainOperator;
import com.campus.teacherattendance.Constant;
import com.campus.teacherattendance.SelectDateHelp;
import com.campus.teacherattendance.SignHelp;
import com.campus.teacherattendance.SignUtil;
import com.campus.teacherattendance.adapter.SignRecordAdapter;
import com.campus.teacherattendance.adapter.SignTopAdapter;
import com.campus.teacherattendance.bean.ApproveNum;
import com.campus.teacherattendance.bean.SignDuration;
import com.campus.teacherattendance.bean.SignRecord;
import com.campus.teacherattendance.bean.SignStatus;
import com.campus.teacherattendance.bean.SignTopBean;
import com.campus.teacherattendance.bean.VisitorMachine;
import com.campus.teacherattendance.interceptor.OpenBluetoothListener;
import com.campus.teacherattendance.interceptor.SelectDateListener;
import com.campus.teacherattendance.interceptor.SignListener;
import com.campus.teacherattendance.net.AttendanceOperator;
import com.campus.teacherattendance.net.TeacherAttendanceOperator;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.R;
import com.mx.garrano.http.NetworkControl;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.utils.Utils;
import com.mx.garrano.view.ListViewInScrollView;
import com.mx.garrano.view.Loading;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 教师考勤
 *
 */
public class SignActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback,View.OnClickListener{
	private String title="";
	private ScrollView scrollView;
	private TextView leaveRecordView;//请假记录
	private TextView nameView;
	
	private LinearLayout selectTimeLayout;
	private RelativeLayout selectTimeContainer;
	private TextView dateView;
	private ListViewInScrollView recordListView;
	private SignRecordAdapter recordAdapter;
	private SignUtil signUtil;
	private SignHelp signHelper;
	/**
	 * A single clock task is kept. applyServerTime and timeCallback create a new one only when
	 * this is null.
	 */
	private ClockTickTask tickTask;
	private SignRecord currentRecord;
	//加载
	private Loading loadingDialog;
	//缺省页
	private RelativeLayout emptyLayout;
	private ImageView emptyImage;
	private TextView emptyText;
	private Button reloadButton;
	private RelativeLayout relatedLayout;//设备介绍中心
	
	//top
	private HorizontalListView topListView;
	private SignTopAdapter topAdapter;
	private BluetoothAdapter bluetoothAdapter;
	/**
	 * Lookup used by bytesToHex. Index v in 0..15 gives that value's uppercase hex digit.
	 */
	static final char[] HEX_CHARS
    	= {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
	
	private final int permissionRequestCode=11;
	private String currentDate="";//当前的时间
	private String selectedDate="";//选择的最终时间
	/**
	 * Incremented before each ClockTickTask is built. A task keeps ticking only while its own
	 * generation equals this value, so raising it stops any older task.
	 */
	private int taskGeneration=0;
	private ArrayList<VisitorMachine> visitorMachines=new ArrayList<>();//要打卡的设备
	
	private SelectDateHelp dateHelper;//时间选择帮助类
	
	//面部识别
	private LinearLayout faceInfoLayout;
	private FaceInfoHelp faceInfoHelper;
	
	private SignStatus currentStatus;//当前签到的状态
	/**
	 * Set from the server or the device clock, then moved forward by 1000 ms on each message 1.
	 */
	private long currentTime=0;//当前系统时间  单位为 ms
	private long startTime=0;
	private boolean resumed=false;
	private boolean hasVisitorList=false;//是否已经加载过设备列表
	private boolean dataLoaded=false;//数据是否已经加载过
	private boolean signPending=false;//是否已点击打卡待执行
	private boolean signing=false;//打卡进行中
	private boolean scanning=false;//正在扫描考勤设备
	private boolean deviceFound=false;//蓝牙是否已发现设备
	private boolean isToday=true;//是否是当天
	private boolean isInitialDate=true;//是否是初始的时间
	/**
	 * ScanThread stops once this reaches 5. Message 7 sets it to 15 so the loop ends at its next
	 * check.
	 */
	private int scanCountdown=0;//扫描倒计时
	private ArrayList<SignRecord> records=new ArrayList<>();//打卡记录
	private ArrayList<SignDuration> durations=new ArrayList<>();//当前时段
	/**
	 * -1 means no record can be signed now. doSign refuses -1 and any index past the end of
	 * records.
	 */
	private int signIndex=-1;//当前要考勤的索引
	private long signTime=0;//要考勤的时间
	private FaceInfoBean faceInfo=new FaceInfoBean();//面部信息
	private boolean faceAudited=false;//面部信息是否已通过
	/**
	 * Read from the first device in visitorMachines. The sign request sends faceCheckType+1.
	 */
	private int faceCheckType=0;//是否需要face_check
	private int signPosition=-1;//点击打卡的记录位置
	/**
	 * An empty value asks for every part, because containsType treats empty as matching any type.
	 * A past date asks only for "partlist,attendlist".
	 */
	private String requiredParts="";//需要哪部分接口的数据
	/**
	 * Only the value 1 lets checkBluetooth open the system prompt to turn on Bluetooth.
	 */
	private int requestSource=0;//打卡请求来源 1:点击打卡
	private List<SignTopBean> topItems=Constant.getSignTopList();//头部
	private boolean isWorkday=true;//当天是否是工作日
	//考勤签到接口回调
	private AsyEvent attendanceCallback=new AsyEvent() {
		
		@Override
		public void onSuccess(Object result) {
			// While a scan runs, the same dialog shows the discovering text, so it is left open.
			if(null!=loadingDialog && !scanning){
				loadingDialog.close(null);
			}
			// nettype names the parts present in the map. An empty nettype means a full response.
			Map<String,Object> map=(Map<String, Object>) result;
			String nettype=(String) map.get("nettype");
			if(containsType(nettype,"currentdate")){//如果有时间
				applyServerTime(map);
			}
			if(map.containsKey("workday")){
				isWorkday=(boolean) map.get("workday");
				signHelper.setWorkday(isWorkday);
			}
			// Hides any earlier empty page before validateResponse may show a new one.
			showEmptyState(-1);
			if(!validateResponse(map)){
				return;
			}
			if(containsType(nettype,"visitorlist")){//如果有设备列表
				//面部信息的处理
				faceInfo=(FaceInfoBean) map.get("face");
				hasVisitorList=true;//只有加载了签到设备列表，才可以发现蓝牙设备
				// When the face panel is shown, records stay unpainted and no scan starts until a
				// later load.
				if(handleFaceCheck()){//如果面部处理了，就可以直接返回了 
					return;
				}
			}
			if(containsType(nettype,"attendlist")){//如果有打卡记录
				ArrayList<SignRecord> newrecords=(ArrayList<SignRecord>) map.get("records");
				records.clear();
				records.addAll(newrecords);
				updateRecords();
			}
			// Only a full load (empty nettype) starts the Bluetooth check and scan. A past-date
			// reload never scans.
			if("".equals(nettype)){//必须两个一起访问完成 才可以
				//ble蓝牙
				registerBluetoothReceiver();
			}
		}
		
		@Override
		public void onStart() {
			if(null!=loadingDialog && !loadingDialog.isShowing()){
				loadingDialog.showTitle("加载中...");
			}
		}
		
		@Override
		public void onFailure(Object msg) {
			if(null!=loadingDialog && !scanning){
				loadingDialog.close(null);
			}
			showEmptyState(3);
			// Only a full load falls back to the device clock. A partial reload keeps the date
			// already shown.
			if("".equals(requiredParts)){
				currentTime=System.currentTimeMillis();
				currentDate=Utils.formatDate(currentTime, "yyyy.MM.dd");
				dateHelper.setCurDate(currentDate);
				//换成2017-04-12的形式显示
				String txt=currentDate.replace(".", "-");
				dateView.setText(txt);
			}
		}
	};
	
	/**
	 * The "time" value is a millisecond string. If it cannot be parsed, the clock is advanced
	 * locally instead. The finally block updates the date label and the ticking on both paths.
	 */
	private void applyServerTime(Map<String, Object> map) {
		try{
			currentTime=Long.valueOf((String) map.get("time"));
			currentDate=Utils.formatDate(currentTime, "yyyy.MM.dd");
			dateHelper.setCurDate(currentDate);
		}catch(Exception e){
			advanceTimeWithoutServer();
			currentDate=Utils.formatDate(currentTime, "yyyy.MM.dd");
			dateHelper.setCurDate(currentDate);
		}finally{
			String txt=currentDate.replace(".", "-");
			dateView.setText(txt);
			// With a task already running, one message 1 is posted, which adds 1000 ms to
			// currentTime at once.
			if(tickTask!=null){
				handler.sendEmptyMessage(1);
			}else{
				taskGeneration++;
				tickTask=new ClockTickTask(taskGeneration);
				tickTask.execute(new String[]{""});
			}
			//如果是当天，而且是初始时间，就采用系统时间
			if(isToday && isInitialDate && "".equals(selectedDate)){
				selectedDate=currentDate;
			}
		}
	}

	/**
	 * Used when the server time cannot be had. The first time the device clock is taken; after
	 * that, if no tick task is advancing the clock, the last known time is pushed forward by the
	 * elapsed wall time since startTime. startTime is set once in onCreate, so this adds the full
	 * time since the page opened, not since the last sync. Example: a last time of 1000000 ms with
	 * 60000 ms elapsed since startTime gives 1060000 ms.
	 */
	private void advanceTimeWithoutServer() {
		if(currentTime==0){
			currentTime=System.currentTimeMillis();
		}else if(tickTask==null){
			currentTime=currentTime+System.currentTimeMillis()-startTime;
		}
	}

	/**
	 * Example: "partlist,attendlist" contains "attendlist", so that check is true, while
	 * "visitorlist" is not found. An empty nettype matches every type.
	 */
	private boolean containsType(String nettype,String txt){
		return "".equals(nettype) || nettype.contains(txt);
	}
	
	/**
	 * The checks are keyed by requiredParts (what was asked for), not by what came back. Returns
	 * false after showing empty state 1 or 2, which stops the caller.
	 */
	private boolean validateResponse(Map<String, Object> map) {
		if(containsType(requiredParts,"partlist")){//时段信息
			ArrayList<SignDuration> newdurations=(ArrayList<SignDuration>) map.get("durations");
			//如果为空，就提示暂未设置考勤时间
			durations.clear();
			durations.addAll(newdurations);
			if(durations==null || durations.size()==0){
				showEmptyState(1);
				return false;
			}
		}
		if(containsType(requiredParts,"visitorlist")){//签到设备信息
			// Replaces the device list with the response list. handleFaceCheck and findDeviceIndex
			// read it later.
			visitorMachines=(ArrayList<VisitorMachine>) map.get("ids");
			if(visitorMachines == null || visitorMachines.size()==0){
				// Kept for the device-intro link that empty state 2 shows.
				try{
					webUrl=(String) map.get("url");
				}catch(Exception e){
					webUrl="";
				}
				showEmptyState(2);
				return false;
			}
		}
		return true;
	}

	//记录改变后，开始进行显示和状态处理
	private void updateRecords(){
		recordAdapter.setWorkday(isWorkday);
		signUtil.setDurationsAndRecords(durations, records);
		//刚开始判断状态
		signUtil.dealRecords();
		if(isToday){
			//根据以前的打卡记录，判断应该打开第几个考勤
			signIndex=signUtil.getSignIndex(currentTime);
			//最终判断
			signIndex=signUtil.checkSignIndex(currentTime,signIndex);
			recordAdapter.setSignIndex(signIndex);
		}else{
			signIndex=-1;
			recordAdapter.setSignIndex(-1);
		}
		try{
			// Both dates use the zero-padded yyyy.MM.dd form, so string order matches date order.
			// A selected date later than today hides the status column.
			if(currentDate.compareTo(selectedDate)<0){//说明要考勤的一定不是今天的，肯定是之前的时间
				recordAdapter.setShowStatus(false);//设置为不显示状态
			}else{
				recordAdapter.setShowStatus(true);
			}
		}catch(Exception e){
			//吃掉
		}
		
		recordAdapter.notifyDataSetChanged();
		signHelper.setTime(currentTime);
		signHelper.setLastView();
		if(isToday){
			// Message 6 scrolls the list so the current record is in view.
			handler.sendEmptyMessage(6);//滚动到下面
		}
		//还原原始的东西
		setFaceLayoutVisible(false);
		dataLoaded=true;
	}
	
	/**
	 * -1 hides the page. 0 means offline, 1 no periods, 2 no devices, and any other code means no
	 * data. Only code 2 shows the device-intro link.
	 */
	private void showEmptyState(int state) {
		if(state==-1){
			emptyLayout.setVisibility(View.GONE);
		}else{
			if(state==0){//网络连接不好
				emptyImage.setImageResource(R.drawable.no_network);
				emptyText.setText("网络似乎有点问题");
				reloadButton.setVisibility(View.VISIBLE);
				relatedLayout.setVisibility(View.GONE);
			}else if(state==1){//无考勤时间
				emptyImage.setImageResource(R.drawable.no_time);
				emptyText.setText("请联系管理员设置考勤时间");
				reloadButton.setVisibility(View.VISIBLE);
				relatedLayout.setVisibility(View.GONE);
			}else if(state==2){//没有考勤设备
				emptyImage.setImageResource(R.drawable.no_device);
				emptyText.setText("暂未发现考勤设备");
				reloadButton.setVisibility(View.VISIBLE);
				relatedLayout.setVisibility(View.VISIBLE);
			}else{
				//没有考勤数据
				emptyImage.setImageResource(R.drawable.no_leaverecord);
				emptyText.setText("暂未发现考勤数据");
				reloadButton.setVisibility(View.VISIBLE);
				relatedLayout.setVisibility(View.GONE);
			}
			emptyLayout.setVisibility(View.VISIBLE);
		}
	}
	
	private void initViews(){
		//中间
		scrollView=(ScrollView) findViewById(R.id.scrollview);
		leaveRecordView=(TextView) findViewById(R.id.tv_save_modify);
		leaveRecordView.setText("请假记录");
		leaveRecordView.setOnClickListener(this);
		// The leave-record entry is wired but stays hidden.
		leaveRecordView.setVisibility(View.GONE);
		//top
		topListView=(HorizontalListView) findViewById(R.id.hlv_top);
		topAdapter=new SignTopAdapter(this,topItems);
		topListView.setAdapter(topAdapter);
		nameView=(TextView) findViewById(R.id.tv_name);
		nameView.setText(PreferencesUtils.getSharePreStr(this, "USERNAME"));//显示用户名称
		//底部
		selectTimeLayout=(LinearLayout) findViewById(R.id.layout_entry_select_time);
		selectTimeContainer=(RelativeLayout) findViewById(R.id.rl_entry_select_time);
		dateView=(TextView) findViewById(R.id.tv_entry_selcet_time);
		dateView.setText(Utils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd"));
		recordListView=(ListViewInScrollView) findViewById(R.id.lv_entry);
		recordAdapter=new SignRecordAdapter(this,records);
		selectTimeContainer.setOnClickListener(this);
		recordListView.setAdapter(recordAdapter);
		//缺省页
		emptyLayout=(RelativeLayout) findViewById(R.id.rl_empty);
		emptyLayout.setVisibility(View.GONE);
		emptyImage=(ImageView) findViewById(R.id.iv_img);
		emptyText=(TextView) findViewById(R.id.tv_des1);
		reloadButton=(Button) findViewById(R.id.btn_reload);
		relatedLayout=(RelativeLayout) findViewById(R.id.rl_related);
		//点击事件
		relatedLayout.setOnClickListener(this);
		reloadButton.setOnClickListener(this);
			
		// Signing is only allowed when the date shown equals the date of currentTime in yyyy-MM-dd
		// form.
		recordAdapter.setSignListener(new SignListener() {
			
			@Override
			public void sign(int position) {
				//首先判断签到时间，是否是在当前时间范围内
				String curTxt= Utils.formatDate(currentTime, "yyyy-MM-dd");
				String txt=dateView.getText().toString();
				if(!txt.equals(curTxt)){
					Toast.makeText(SignActivity.this,"现在不能打卡",Toast.LENGTH_SHORT).show();
				}else{
					signPosition=position;
					currentRecord=records.get(position);
					//本地要记录一下正在打卡，打卡成功或失败 请忽略
					signPending=true;
					signTime=currentTime;
					// The status (normal, late or early) is fixed at tap time using signTime.
					currentStatus=signUtil.getSignStatus(currentRecord,signTime);
					//判断蓝牙是否打开
					requestSource=1;
					// checkBluetooth starts a scan. Because signPending is now true, message 7
					// will go on to doSign or face collection.
					registerBluetoothReceiver();
				}
			}
		});
		
		//面部信息显示
		faceInfoLayout=(LinearLayout) findViewById(R.id.ll_info);
		faceInfoLayout.setVisibility(View.GONE);
		faceInfoHelper=new FaceInfoHelp(this, faceInfoLayout);
		faceInfoHelper.setType(1);
		
		// signUtil must already exist. onCreate builds it before initViews.
		signHelper=new SignHelp(recordListView, recordAdapter,signUtil);
		signHelper.setOpenBluetoothListener(new OpenBluetoothListener() {
			@Override
			public void open() {
				Intent intent=new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				// Request code 9 is handled in onActivityResult.
				startActivityForResult(intent, 9);
			}
		});
	}
	//设置标题
	private void initTitle(String title){
		findViewById(R.id.left_back_layout).setOnClickListener(this);
		((TextView)findViewById(R.id.content_info)).setText(title);
	}
	
	//下载成功后，蓝牙，定位
	private void loadAttendance(String date){
		// Any tap still waiting on a scan is dropped whenever data reloads.
		signPending=false;//进入页面加载数据后，就取消待打卡状态
		if(!NetworkControl.getNetworkState(this)){
			if("".equals(requiredParts)){
				currentTime=System.currentTimeMillis();
				currentDate=Utils.formatDate(currentTime, "yyyy.MM.dd");
				dateHelper.setCurDate(currentDate);
				String txt=currentDate.replace(".", "-");
				dateView.setText(txt);
			}
			showEmptyState(0);
		}else{
			new AttendanceOperator(SignActivity.this, attendanceCallback).getData(date, requiredParts);
		}
	}
	//蓝牙返回 
	private int findDeviceIndex(String strDeviceMac){
		if(visitorMachines==null || visitorMachines.size()==0){
			return -1;
		}
		for(int i=0;i<visitorMachines.size();i++){
			VisitorMachine machine=visitorMachines.get(i);
			if(strDeviceMac.equals(machine.getCode())){
				return i;
			}
		}
		return -1;
	}
	
	/**日历选择回调*/
	private SelectDateListener  selectListener=new SelectDateListener() {
		
		@Override
		public void selectFinish(String date, boolean isToday) {
			SignActivity.this.isToday=isToday;
			selectedDate=date;
			//再次请求
			//如果是 今天，并且面部识别的话，就进行面部识别操作
			if(SignActivity.this.isToday){
				if(faceCheckType==1){//需要面部操作
					setFaceLayoutVisible(true);
					faceInfoHelper.setFaceInfoView(faceInfo);
				}else{
					setFaceLayoutVisible(false);
				}
			}
			if(SignActivity.this.isToday){
				requiredParts="";
			}else{
				requiredParts="partlist,attendlist";
			}
			loadAttendance(selectedDate);
		}
	};
	
	/**
	 * The face panel replaces the record list only while the face is not audited. Otherwise the
	 * list is always shown.
	 */
	private void setFaceLayoutVisible(boolean visible) {
		if(visible && !faceAudited){
			recordListView.setVisibility(View.GONE);
			faceInfoLayout.setVisibility(View.VISIBLE);
		}else{
			faceInfoLayout.setVisibility(View.GONE);
			recordListView.setVisibility(View.VISIBLE);
		}
		
	}

	/**
	 * Each byte gives two uppercase digits. Example: byte 0x3C gives v=60, so v>>>4=3 gives '3'
	 * and v&0x0F=12 gives 'C', producing "3C".
	 */
	private static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_CHARS[v >>> 4];
            hexChars[j * 2 + 1] = HEX_CHARS[v & 0x0F];
        }
        return new String(hexChars);
    }
	
	//处理面部信息
	private boolean handleFaceCheck(){
		boolean hasface=false;
		faceCheckType=visitorMachines.get(0).getFacecheck();
		faceAudited=faceInfoHelper.isAudited(faceInfo);//是否通过
		if(faceCheckType==1 && !faceAudited){//需要面部识别的老师、而且当前状态不是已通过审核的
			hasface=true;
			setFaceLayoutVisible(true);
			faceInfoHelper.setFaceInfoView(faceInfo);
		}else{
			setFaceLayoutVisible(false);
		}
		return hasface;
	}
	
	//获取系统时间
	private AsyEvent timeCallback=new AsyEvent() {
			
		@Override
		public void onSuccess(Object result) {
			String newDate="";
			try{
				if(null!=loadingDialog && !scanning){
					loadingDialog.close(null);
				}
				String txt=(String) result;
				long time=Long.valueOf(Utils.isNull(new JSONObject(txt), "systime"));
				currentTime=time;
				newDate=Utils.formatDate(currentTime, "yyyy.MM.dd");
				dateHelper.setCurDate(newDate);
			}catch(Exception e){
				advanceTimeWithoutServer();
				newDate=Utils.formatDate(currentTime, "yyyy.MM.dd");
				dateHelper.setCurDate(newDate);
				// This return still runs the finally block, so the label, ticking and rollover
				// check happen on the error path too.
				return;
			}finally{
				String txt=newDate.replace(".", "-");
				dateView.setText(txt);
				if(tickTask!=null){
					handler.sendEmptyMessage(1);
				}else{
					taskGeneration++;
					tickTask=new ClockTickTask(taskGeneration);
					tickTask.execute(new String[]{""});
				}
				//如果是当天，而且是初始时间，就采用系统时间
				if(isToday && isInitialDate && "".equals(selectedDate)){
					selectedDate=newDate;
				}
				//决定是否要重新加载页面
				boolean reload=isDateChanged(newDate);//当天的时间是不是变化了
				currentDate=newDate;
				if(reload){
					loadAttendance("");
				}
			}
		}
		
		// A rollover only counts while today is being viewed. A past date never triggers a reload.
		private boolean isDateChanged(String newDate) {
			return isToday && !currentDate.equals(newDate);
		}

		@Override
		public void onStart() {
			if(null!=loadingDialog && !loadingDialog.isShowing() && !resumed){
				loadingDialog.showTitle("加载中...");
			}
		}
		
		@Override
		public void onFailure(Object msg) {
			if(null!=loadingDialog && !scanning){
				loadingDialog.close(null);
			}
			// No server time, so the last known time is moved forward locally. A new day then
			// triggers a full reload.
			advanceTimeWithoutServer();
			String newDate=Utils.formatDate(currentTime, "yyyy.MM.dd");
			boolean reload=isDateChanged(newDate);;//当天的时间是不是变化了
			if(reload){
				loadAttendance("");
			}else{
				currentDate=newDate;
				String txt=currentDate.replace(".", "-");
				dateView.setText(txt);
				if(tickTask!=null){
					handler.sendEmptyMessage(1);
				}else{
					taskGeneration++;
					tickTask=new ClockTickTask(taskGeneration);
					tickTask.execute(new String[]{""});
				}
				//如果是当天，而且是初始时间，就采用系统时间
				if(isToday && isInitialDate && "".equals(selectedDate)){
					selectedDate=currentDate;
				}
			}
		}
	};
	
	/**
	 * Puts the pending-approval count on the second header item, at index 1. Other outcomes leave
	 * it unchanged.
	 */
	private OKGoEvent approveCallback=new OKGoEvent() {

		@Override
		public void onStart(Object o) {
			
		}

		@Override
		public void onSuccess(Object o) {
			ApproveNum item=(ApproveNum) o;
			SignTopBean topBean=topItems.get(1);
			topBean.setNum(item.getNum());
			topAdapter.notifyDataSetChanged();
		}

		@Override
		public void onFailure(Object o) {
			
		}

		@Override
		public void onNetError(Object o) {
			
		}
	};
	//定时器更新  打卡
	private Handler handler=new Handler(){
		
		@Override
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1://当前时间显示
				// Each tick adds exactly one second. Extra ticks posted by resyncs also add one
				// second each.
				currentTime += 1000l;
				signHelper.setTime(currentTime);
				break;
			case 2://正在发现考勤终端
				if(null!=loadingDialog && !loadingDialog.isShowing()){
					loadingDialog.showTitle("发现中...");
				}
				signHelper.setReFind(false);
				break;
			case 3://找到了 开始打卡
				if(null!=loadingDialog ){
					loadingDialog.close(null);
				}
				signHelper.setDes("");
				signHelper.setSignImg(currentTime);
				break;
			case 5://没找到
				if(null!=loadingDialog ){
					loadingDialog.close(null);
				}
				signHelper.setDes("未发现考勤终端，请靠近设备重试");
				signHelper.setReFind(true);//显示重新发现
				signHelper.setSignImg(currentTime);
				break;
			case 6:
				try{
					scrollView.post(new Runnable() {
						
						@Override
						public void run() {
							if(signIndex>0){
								// Scrolls 80 dp per row. Example: signIndex 3 scrolls to the pixel
								// value of 240 dp. Index 0 needs no scroll.
								int des=signIndex * PreferencesUtils.dip2px(SignActivity.this, 80);
								scrollView.smoothScrollTo(0, des);
							}
						}
					});
				}catch(Exception e){
			
				}
				break;
			case 7:
				// The scan callback can fire many times per scan. Only the first pass stops the
				// scan, because the adapter is then nulled. checkBluetooth fetches it again before
				// the next scan.
				deviceFound=true;
				scanCountdown=15;//发现设备，提前结束扫描
				if(null!=bluetoothAdapter){
					bluetoothAdapter.stopLeScan(leScanCallback);
					scanning=false;
					handler.sendEmptyMessage(3);
					bluetoothAdapter=null;
				}
				signHelper.setBluetooth(true);
				signHelper.setSignImg(currentTime);
				signHelper.setDes("");
				//扫描到后 需要执行 签到
				if(signPending && !signing){//需要打卡 
					//如果是当天，并且面部识别的话，就进行面部识别操作
					if(faceCheckType==1 && faceInfoHelper.isAudited(faceInfo)){//需要面部识别
						if(!faceCollectTriggered){
							faceCollectTriggered=true;
							startFaceCollect();
						}
					}else{
						doSign();
					}
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	@SuppressLint("NewApi")
	private class ScanThread extends Thread{
		@Override
		public void run() {
			if(bluetoothAdapter==null){
				return;
			}
			if(!hasVisitorList){
				//未更新过签到设备 需要先更新 签到设备的状态
				handler.sendEmptyMessage(4);
				return ;
			}
			deviceFound=false;//是否已发现
			foundDeviceIndex=-1;
			//开始发现
			handler.sendEmptyMessage(2);
			
			scanning=true;
			try{
				// Stops any scan still running before a new one starts.
				bluetoothAdapter.stopLeScan(leScanCallback);
			}catch(Exception e){}
			faceCollectTriggered=false;
			bluetoothAdapter.startLeScan(leScanCallback);
			scanCountdown=0;
			// Sleeps in one-second steps. Message 7 can end the wait early by raising
			// scanCountdown.
			while(scanCountdown<5){//蓝牙搜索时间5
				try{
					Thread.sleep(1000);
					scanCountdown++;
				}catch(Exception e){}
			}
			try{
				bluetoothAdapter.stopLeScan(leScanCallback);
			}catch(Exception e){}
			scanning=false;
			if(!deviceFound){
				handler.sendEmptyMessage(5);//没找到，提示刷新
			}else{
				handler.sendEmptyMessage(3);//找到了
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 9 with RESULT_OK starts a scan. Any other result or request code shows the
		// prompt to turn Bluetooth on.
		if(requestCode==9 && resultCode==Activity.RESULT_OK){
			//可以开启蓝牙了，就执行扫描
			try{
				signHelper.setBluetooth(true);
				signHelper.setDes("");
				signHelper.setSignImg(currentTime);
				if(null!=bluetoothAdapter && bluetoothAdapter.isDiscovering()){
					Toast.makeText(SignActivity.this, "正在发现设备...", Toast.LENGTH_SHORT).show();
				}else{
					new ScanThread().start();
				}
			}catch(Exception e){
				
			}
		}else{
			signHelper.setBluetooth(false);
			signHelper.setSignImg(-1);
			signHelper.setDes("请打开蓝牙");
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.left_back_layout://左上角返回按钮
			finish();
			break;
		case R.id.back_btn://左上角返回按钮
			finish();
			break;
		case R.id.content_info:
			finish();
			break;
		case R.id.tv_save_modify://请假记录
			Intent intent=new Intent(this,LeaveRecordActivity.class);
			intent.putExtra("title", "请假记录");
			intent.putExtra("roletype", 0);
			startActivity(intent);
			break;
		case R.id.rl_entry_select_time://时间选择
			dateHelper.showSelect();
			break;
		case R.id.btn_reload:
			//重新加载
			loadAttendance(selectedDate);
			break;
		case R.id.rl_related://考勤设备介绍
			Intent intent2=new Intent(this,WebviewActivity.class);
			intent2.putExtra("title", "考勤设备介绍");
			intent2.putExtra("url", webUrl);
			startActivity(intent2);
			break;
		}
	}
	private String webUrl="";//教师签到设备
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: signUtil comes before initViews because SignHelp takes it, and dateHelper
		// must exist before loadAttendance because the callbacks call setCurDate on it.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_teacher_sign);
		EventBus.getDefault().register(this);
		title=getIntent().getStringExtra("title");
		loadingDialog=new Loading(this,R.style.alertdialog_theme);
		initTitle(title);
		signUtil=new SignUtil();
		initViews();
		currentDate=Utils.formatDate(System.currentTimeMillis(), "yyyy.MM.dd");
		// Base for advanceTimeWithoutServer. It is set only here.
		startTime=System.currentTimeMillis();
		dateHelper=new SelectDateHelp(this, dateView, currentDate);
		dateHelper.setType(1);
		dateHelper.setSelectListener(selectListener);
		loadAttendance("");//第一次加载
	}
	
	@Override
	@SuppressLint("NewApi")	
	protected void onDestroy() {
		super.onDestroy();
		try{if(tickTask!=null){
			tickTask.cancel(true);
		}
		if(null!=bluetoothAdapter){
			bluetoothAdapter.stopLeScan(leScanCallback);
		}}catch(Exception e){
			
		}
		try{
			unregisterReceiver(bluetoothStateReceiver);
		}catch(Exception e){
			
		}
		// Removes the handler message codes 1 to 7 so none run after the page is gone.
		for(int i=1;i<8;i++){
			try{handler.removeMessages(i);}catch(Exception e){break;}
		}
		EventBus.getDefault().unregister(this);
	}
	
	/**
	 * Delivered through EventBus, which was registered in onCreate. Type 0 is a new face image,
	 * which resets the face to unaudited and shows the panel again. Type 1 continues to signing.
	 */
	public void onEventMainThread(IFaceEvent event) {
		if(event!=null && event.getType()==0){//图片
			faceInfo.setFaceimg(event.getMsg());
			faceInfo.setChecktype(0);//刚开始陌生人
			faceAudited=false;
			setFaceLayoutVisible(true);
			faceInfoHelper.setFaceInfoView(faceInfo);
		}else if(event!=null && event.getType()==1){
			doSign();
		}
	}
	//点击打卡事件 执行打卡操作
	private void doSign(){
		if(!dataLoaded){
			Toast.makeText(SignActivity.this, "请稍等，数据加载中...", Toast.LENGTH_SHORT).show();
		}else if(signing){
			Toast.makeText(SignActivity.this, "正在打卡", Toast.LENGTH_SHORT).show();
		}else if(signIndex==-1 || signIndex>records.size()-1){
			Toast.makeText(SignActivity.this, "不能打卡", Toast.LENGTH_SHORT).show();
			//出现的原因有，外部给了整点，但本地系统时间没动，导致中途有一个时间差没有带出来,如果是外部给的时间晚一点，就会出现这种情况
		}else{
			//信息一致性 判断
			String txt= Utils.formatDate(signTime, "yyyy.MM.dd");
			// Catches a tap made before midnight and confirmed after a resync to the next day.
			if(!currentDate.equals(txt)){
				Toast.makeText(SignActivity.this,"不能打卡",Toast.LENGTH_SHORT).show();
				return;
			}
			// Status 3 on a workday needs confirmation. Every other status is sent directly.
			if(currentStatus.getStatus()==3 && isWorkday){//现在是 上班日的早退
				confirmEarlyLeave();//确定是否要早退？
			}else{
				//上传到服务器
				new AttendanceOperator(SignActivity.this, signCallback).sign(currentRecord,signTime,currentStatus.getStatus(), faceCheckType+1,getAttendanceOffset());
			}
		}
	}
	
	/**
	 * Only a record of type 1 that has a previous record gets an offset: signTime minus that
	 * record's time. Example: previous 1000000 ms and signTime 1300000 ms give 300000. Otherwise
	 * the offset is 0.
	 */
	private long getAttendanceOffset() {
		long attendoffset=0;//打卡偏移 显示正常打卡时间，加-减多少分钟
		if(currentRecord.getType()==1 && signPosition>0){//打卡的情况
			try{
				SignRecord before=records.get(signPosition-1);
				long beforetime=before.getAttendancetime();
				attendoffset= beforetime>0? signTime-beforetime : 0;
			}catch(Exception e){
				
			}
		}
		return attendoffset;
	}



	/**
	 * The dialog text depends on the status. Confirming sends the same request as doSign. Cancel
	 * sends nothing.
	 */
	private void confirmEarlyLeave() {
		////状态：1正常打卡2迟到打卡3早退打卡
		String message="";
		boolean bLate=currentStatus.getStatus() == 2;
		if(bLate){
			message="确定要迟到打卡吗？";
		}else{
			message="确定要早退打卡吗？";
		}
		new AlertDialog.Builder(this)
		.setTitle("提示")
		.setMessage(message)
		.setPositiveButton("确定",new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				new AttendanceOperator(SignActivity.this, signCallback).sign(currentRecord,signTime,currentStatus.getStatus(), faceCheckType+1,getAttendanceOffset());
			}
		})
		.setNegativeButton("取消",null)
		.create().show();
	}
	
	/**
	 * onStart sets signing and clears signPending, so repeated scan results cannot submit again.
	 * On success the next index is advanced locally instead of reloading.
	 */
	private AsyEvent signCallback=new AsyEvent() {
		
		@Override
		public void onSuccess(Object result) {
			signing=false;
			if(loadingDialog!=null){
				loadingDialog.close(null);
			}
			try{
				Toast.makeText(SignActivity.this, "打卡成功", Toast.LENGTH_SHORT).show();
			}catch(Exception e){}
			if(isToday){
				signIndex++;
				signIndex=signUtil.checkSignIndex(currentTime, signIndex);
				recordAdapter.setSignIndex(signIndex);
				recordAdapter.notifyDataSetChanged();
				signHelper.setTime(currentTime);
				signHelper.setLastView();
			}
			
			//如果是今天，就不用刷新页面 而是在列表中显示完成签到后的数据即可
			if(isToday){
				handler.sendEmptyMessage(6);//滚动到下面
			}
			
		}
		
		@Override
		public void onStart() {
			if(null!=loadingDialog){
				loadingDialog.showTitle("打卡中...");
			}
			signing=true;
			signPending=false;
		}
		
		@Override
		public void onFailure(Object msg) {
			signing=false;
			if(loadingDialog!=null){
				loadingDialog.close(null);
			}
			if(msg!=null && !"".equals((String)msg)){
				Toast.makeText(SignActivity.this, (String)msg, Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(SignActivity.this, "打卡失败", Toast.LENGTH_SHORT).show();
			}
		}
	};

	// 启动面部采集页面
	private void startFaceCollect() {
		
		// The "from" value 1 is read by FaceCollectActivity.
		Intent intent=new Intent(this, FaceCollectActivity.class);
		intent.putExtra("from", 1);
		startActivity(intent);
	}
	
	/**
	 * The receiver only tracks later on and off changes. The scan itself is started by
	 * checkBluetooth.
	 */
	private void registerBluetoothReceiver(){
		checkBluetooth();
		registerReceiver(bluetoothStateReceiver, createReceiverFilter());
	}
	
	private IntentFilter createReceiverFilter(){
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		return intentFilter;
	}
	//如果安卓版本小于4.3，无法使用蓝牙签到
	private void checkBluetooth(){
		int version=android.os.Build.VERSION.SDK_INT;
		if(version<18){//无法使用蓝牙签到
			signHelper.setDes("该设备系统版本太低，无法进行考勤打卡");
			signHelper.setBluetooth(false);
			signHelper.setSignImg(-1);
		}else{//获取蓝牙适配器
			bluetoothAdapter=BluetoothAdapter.getDefaultAdapter();
			if(bluetoothAdapter==null){
				signHelper.setDes("该设备不支持蓝牙");
				signHelper.setBluetooth(false);
				signHelper.setSignImg(-1);
			}else if(!bluetoothAdapter.isEnabled()) {
				signHelper.setDes("请打开蓝牙");
				signHelper.setBluetooth(false);
				signHelper.setSignImg(-1);
				// Clearing the pending tap means a scan after Bluetooth is turned on will find the
				// device without signing, so the teacher taps again.
				signPending=false;//结束
				if(requestSource==1){
					Intent intent=new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(intent, 9);
				}
			}else{
				signHelper.setDes("");
				signHelper.setBluetooth(true);
				signHelper.setSignImg(currentTime);
				// isDiscovering covers classic discovery. The scanning flag covers this page's own
				// LE scan.
				if(bluetoothAdapter.isDiscovering()){
					Toast.makeText(this, "正在发现设备,请稍等", Toast.LENGTH_SHORT).show();
				}else{
					//是否正在搜索
					if(scanning){
						Toast.makeText(SignActivity.this, "正在发现智能考勤终端...", Toast.LENGTH_SHORT).show();
					}else{
						new ScanThread().start();
					}
				}
			}
		}
	}
	
	/**
	 * Only updates the sign button and hint. Turning Bluetooth on here does not start a scan.
	 */
	private BroadcastReceiver bluetoothStateReceiver=new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			switch(action){
			case BluetoothAdapter.ACTION_STATE_CHANGED:
				int state=intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
				switch(state){
				case BluetoothAdapter.STATE_ON:
					try{
						signHelper.setDes("");
						signHelper.setBluetooth(true);
						signHelper.setSignImg(currentTime);
					}catch(Exception e){}
					break;
				case BluetoothAdapter.STATE_OFF:
					try{
						signHelper.setDes("请打开蓝牙");
						signHelper.setBluetooth(false);
						signHelper.setSignImg(-1);
					}catch(Exception e){}
					break;
				}
				break;
			}
		}
	};
	
	/**
	 * Written by the scan callback with the match from findDeviceIndex.
	 */
	private int foundDeviceIndex=-1;//找到设备的索引
	private boolean faceCollectTriggered=false;//本次扫描是否已启动面部采集
	
	@SuppressLint("NewApi")
	private BluetoothAdapter.LeScanCallback leScanCallback=new BluetoothAdapter.LeScanCallback() {
		
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            ////先判断此信号 是不是我们的 智能考勤机  是的话，就继续进行下一步处理
            String name=device.getName();
            String mac=device.getAddress();
            String serverUUIDString=bytesToHex(scanRecord);
            if(Tools.isOurBLEDevice(name, mac, serverUUIDString)){ 
            	foundDeviceIndex=findDeviceIndex(mac.toUpperCase());
        		if(foundDeviceIndex>-1){
        			handler.sendEmptyMessage(7);
        		}
            }
        }
	};
	
	//权限返回
	@SuppressLint("Override")
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Scans only when request 11 granted coarse location as its first permission. Otherwise it
		// shows the permission hint.
		if(requestCode==permissionRequestCode && Manifest.permission.ACCESS_COARSE_LOCATION.equals(permissions[0]) && grantResults[0]==PackageManager.PERMISSION_GRANTED){
			checkBluetooth();
		}else{
			signHelper.setBluetooth(false);
			signHelper.setSignImg(-1);
			signHelper.setDes("请给予蓝牙权限");
		}
	}
	
	@SuppressLint("NewApi") @Override
	protected void onResume() {
		super.onResume();
		// The first resume follows onCreate's own load, so it only sets the flag. Later resumes on
		// today resync the clock through timeCallback.
		if(!resumed){
			resumed=true;
		}else{
			if(isToday){
				isInitialDate=false;
				new SafeTrainOperator(SignActivity.this, timeCallback).getSysTme();
			}
		}
		// The approval count is refreshed on every resume.
		new TeacherAttendanceOperator(this, approveCallback).getNeedApproveNum();
	}
	
	//每秒发送一次时间更新，直到被新的任务替换
	class ClockTickTask extends AsyncTask<String, Integer, Boolean>{
		int generation=0;
		public ClockTickTask(int generation) {
			this.generation=generation;
		}
		@Override
		protected Boolean doInBackground(String... params) {
			try{
				Thread.sleep(1000);
		        while(generation==taskGeneration){
		        	handler.sendEmptyMessage(1);
					Thread.sleep(1000);
		        }
			}catch(Exception e){
				e.printStackTrace();
			}
			return true;
		}
	}
}
