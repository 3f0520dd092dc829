/*
 * Turns menu entries into drawables and screen launches for the Activity given at construction.
 * The two icon methods map a numeric business code to one of two icon sets, and the background
 * method cycles nine tile backgrounds by position. A click goes through menuItemOnClick, which
 * either opens a second-level menu or passes the entry to intent2Business. intent2Business parses
 * the code and starts the matching screen, sometimes through the start helpers below. Several
 * branches read the stored account name, user type or token from preferences and put them into
 * extras or URLs.
 */
package com.mx.garrano.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.campus.activity.BroadcastTaskActivity;
import com.campus.activity.DevicesContolActivity;
import com.campus.activity.ResDirActivity;
import com.campus.activity.ResourceExplorerActivity;
import com.campus.activity.SafePwdActivtiy;
import com.campus.activity.WebviewActivity;
import com.campus.attendance.Attendance;
import com.campus.attendance.LeaveManngerActivity;
import com.campus.attendanceforteacher.SignActivity;
import com.campus.clazzcircle.ClazzCircleActivity;
import com.campus.clazzcircle.EventsActivity;
import com.campus.conmon.Constants;
import com.campus.guangbo.BroadCenterActivity;
import com.campus.guangbo.BroadUtil;
import com.campus.guangbo.BroadcastCallActivity;
import com.campus.guangbo.CommonBroadcastActivity;
import com.campus.homework.ViewHomeworkActivity;
import com.campus.patrol.Patrol;
import com.campus.safetrain.SafeAlertActivity;
import com.campus.safetrain.SafefyTrainActivity;
import com.campus.safetrain.lan.LANSafeTrainActivity;
import com.mx.garrano.R;
import com.mx.garrano.activity.EarlyWarnHistoryListActivity;
import com.mx.garrano.activity.MenuItemLevel2Activity;
import com.mx.garrano.books.Books;
import com.mx.garrano.books.ChineseActivity;
import com.mx.garrano.books.Cultures;
import com.mx.garrano.books.EnglishActivity;
import com.mx.garrano.books.MathActivity;
import com.mx.garrano.model.MenuItemPowerModel;
import com.mx.garrano.news.News;
import com.mx.garrano.notify.adjust.ViewNotificationActivity;
import com.mx.garrano.utils.PreferencesUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Holds no state beyond the host Activity, so one instance can serve every tile of a menu as long
 * as that Activity is alive.
 */
public class MenuItemControl {

	/**
	 * Used as the launch context for nearly every screen, and as the Context for preference reads
	 * and toasts.
	 */
	private Activity activity;
	
	public MenuItemControl(Activity activity) {
		super();
		this.activity = activity;
	}

	/**
	 * Picks a background by position modulo 9, so backgrounds repeat every nine tiles: index 10
	 * gives 10 % 9 = 1 and shotcut_menu_item2. A negative index yields a negative remainder,
	 * matches no case and keeps the launcher icon.
	 */
	public int setMenuItemBg(int index) {
		int res = R.drawable.ic_launcher;
		switch (index % 9) {

		case 0:
			res = R.drawable.shotcut_menu_item1;
			break;
		case 1:
			res = R.drawable.shotcut_menu_item2;
			break;
		case 2:
			res = R.drawable.shotcut_menu_item3;
			break;
		case 3:
			res = R.drawable.shotcut_menu_item4;
			break;
		case 4:
			res = R.drawable.shotcut_menu_item5;
			break;
		case 5:
			res = R.drawable.shotcut_menu_item6;
			break;
		case 6:
			res = R.drawable.shotcut_menu_item7;
			break;
		case 7:
			res = R.drawable.shotcut_menu_item8;
			break;
		case 8:
			res = R.drawable.shotcut_menu_item9;
			break;
		}
		return res;
	}
	
	/**
	 * Returns the home-grid icon for a business code. Codes with no case, such as 0, 17, 19 or
	 * anything above 33 except 40, keep the launcher icon as a fallback.
	 */
	public int setMenuItemIcon(int busicode){
		int res = R.drawable.ic_launcher;
		switch (busicode) {
		case 1:
			res=R.drawable.index2_broadcast_task;
			break;
		case 2:
			res=R.drawable.index2_broadcast;
			break;
		case 3:
			res=R.drawable.index2_emergency;
			break;
		case 4:
			res=R.drawable.index2_safe_knowledge;
			break;
		case 5:
			res=R.drawable.index2_common_broadcast;
			break;
		case 6:
			res=R.drawable.index2_device_control;
			break;
		case 7:
			res=R.drawable.index2_cloudeye;
			break;
		case 8:
			res=R.drawable.index2_activity;
			break;
		case 9:
			res=R.drawable.index2_hidedanger;
			break;
		case 10:
			res=R.drawable.index2_safe_classroom;
			break;
		case 11:
			res=R.drawable.index2_culture_classroom;
			break;
		case 12:
			res=R.drawable.index2_daily_inspection;
			break;
		case 13:
			res=R.drawable.index2_inspection_condition;
			break;
		case 14:
			res=R.drawable.index2_class_attendance;
			break;
		case 15:
			res=R.drawable.index2_school_attendance;
			break;
		case 16:
			res=R.drawable.index2_my_attendance;
			break;
		case 18:
			res=R.drawable.index2_safe_statistics;
			break;
		case 20:
			res=R.drawable.index2_notification;
			break;
		case 21:
			res=R.drawable.index2_news;
			break;
		case 22:
			res=R.drawable.index2_school_broadcast;
			break;
		case 23:
			res=R.drawable.index2_broadcast_resource;
			break;
		case 24:
			res=R.drawable.index2_class_circle;
			break;
		case 25:
			res=R.drawable.index2_safe_center;
			break;
		case 26:
			res=R.drawable.index2_homework;
			break;
		case 27:
			res=R.drawable.index_per_day_safe;
			break;
		case 28:
			res=R.drawable.index2_warning;
			break;
		case 29:
			res=R.drawable.index2_alarm_data_center;
			break;
		case 30:
			res=R.drawable.index2_study_centr;
			break;

			case 31:
				res=R.drawable.index2_chinese;
				break;
			case 32:
				res=R.drawable.index2_math;
				break;
			case 33:
				res=R.drawable.index2_english;
				break;
			case 40:
				res=R.drawable.index2_visitor;
				break;
		}
		return res;
		
	}
	
	/**
	 * Same code set as setMenuItemIcon but drawn from the app-list icon set, so a code added to
	 * one map usually needs adding to the other to avoid the launcher fallback.
	 */
	public int setMenuItemIconForApp(int busicode){
		int res = R.drawable.ic_launcher;
		switch (busicode) {
		case 1:
			res=R.drawable.recommend;
			break;
		case 2:
			res=R.drawable.notification;
			break;
		case 3:
			res=R.drawable.schedule;
			break;
		case 4:
			res=R.drawable.app_safe_knowledge;
			break;
		case 5:
			res=R.drawable.c_task;
			break;
		case 6:
			res =R.drawable.c_devices_control;
			break;
		case 7:
			res =R.drawable.c_camera;
			break;
		case 8:
			res=R.drawable.app_activity;
			break;
		case 9:
			res=R.drawable.app_danger_find;
			break;
		case 10:
			res=R.drawable.safe_lesson;
			break;
		case 11:
			res=R.drawable.culture_lesson;
			break;
		case 12:
			res=R.drawable.patrol;
			break;
		case 13:
			res=R.drawable.patrol1;
			break;
		case 14:
			res=R.drawable.app_class_attendance;
			break;
		case 15:
			res=R.drawable.app_school_attendance;
			break;
		case 16:
			res=R.drawable.app_my_attendance;
			break;
		case 18:
			res=R.drawable.safe_count;
			break;
		case 20:
			res=R.drawable.app_notification;
			break;
		case 21:
			res=R.drawable.index12n;
			break;
		case 22:
			res=R.drawable.app_broadcast;
			break;
		case 23:
			res=R.drawable.safe_knows;
			break;
		case 24:
			res=R.drawable.app_class_circle;
			break;
		case 25:
			res=R.drawable.app_safe_center;
			break;
		case 26:
			res=R.drawable.app_homework;
			break;
		case 27:
			res=R.drawable.app_per_day_safe;
			break;
		case 28:
			res=R.drawable.app_warning;
			break;
		case 29:
			res=R.drawable.app_alarm_data_center;
			break;
		case 30:
			res=R.drawable.app_study_centre;
			break;
		case 31:
			res=R.drawable.app_chinese;
			break;
		case 32:
			res=R.drawable.app_math;
			break;
		case 33:
			res=R.drawable.app_english;
			break;
			case 40:
				res=R.drawable.app_visitor;
				break;
		}
		return res;
		
	}

	/**
	 * Entries with children open the second-level menu, keyed by the parent code and name. Code
	 * "22" is exempt and always goes straight to its business screen even when it has children; an
	 * entry with no children always does.
	 */
	public void menuItemOnClick(MenuItemPowerModel model) {
		if(model.getChildCount()>0&&!"22".equals(model.getBusicode())){
			Intent intent = new Intent(activity,MenuItemLevel2Activity.class);
			intent.putExtra("pbusicode", model.getBusicode());
			intent.putExtra("pbusiname", model.getBusiname());
			activity.startActivity(intent);
		}else{
			intent2Business(model);
		}
	}
	
	/**
	 * The busicode string must parse as an int; a non-numeric or null code makes Integer.parseInt
	 * throw NumberFormatException before any screen starts. Codes with no case, including 9, 17,
	 * 19 and 30, reach default and start nothing, even though the icon maps give some of them
	 * icons.
	 */
	public void intent2Business(MenuItemPowerModel model){
		switch (Integer.parseInt(model.getBusicode())) {
		case 1://广播点播
			// Tag 1 sends startBroad down its task branch, with 1 passed as the task extra.
			startBroad(activity,1);
			break;
		case 2://呼叫广播
			startCallBreaod(activity);
			break;  
		case 3://应急教育
			startSafetrain(activity);
			break;
		case 4://安全常识
			Intent intent54 = new Intent();
			intent54.setClass(activity, ResourceExplorerActivity.class);
			activity.startActivity(intent54);
			break;
		case 5://普通广播
			// Tag 0 is the one value that makes startBroad open the common broadcast screen
			// instead of the task screen.
			startBroad(activity, 0);
			break;
		case 6://设施控制
			startDevicesControl(activity);
			break;
		case 7://云眼
			startCamera();
			break;
		case 8://校园活动
			Intent intent911 = new Intent(activity,EventsActivity.class);
			activity.startActivity(intent911); 
			break;
		case 10://安全课堂
			Intent intent1 = new Intent();
			intent1.setClass(activity, Books.class);
			activity.startActivity(intent1);
			break;
		case 11://文化课堂
			Intent intent2 = new Intent();
			intent2.setClass(activity, Cultures.class);
			intent2.putExtra("classifyId", "");
			intent2.putExtra("section", "");
			activity.startActivity(intent2);
			break;
		case 12://日常巡查
			Intent intent4 = new Intent();
			intent4.setClass(activity, Patrol.class);
			// Cases 12 and 13 share the Patrol screen and differ only in the type extra, which
			// carries the code itself.
			intent4.putExtra("type", 12);
			intent4.putExtra("title", model.getBusiname());
			activity.startActivity(intent4);
			break;
		case 13://巡查情况
			Intent intent5 = new Intent();
			intent5.setClass(activity, Patrol.class);
			intent5.putExtra("type", 13);
			intent5.putExtra("title", model.getBusiname());
			activity.startActivity(intent5);
			break;
		case 14://班级考勤
			Intent intent6 = new Intent();
			intent6.setClass(activity, Attendance.class);
			// Cases 14 and 15 share the Attendance screen and title and differ only in the role
			// extra, again set to the code.
			intent6.putExtra("title", "今日考勤");
			intent6.putExtra("role", 14);
			activity.startActivity(intent6);
			break;
		case 15://校园考勤
			Intent intent7 = new Intent();
			intent7.setClass(activity, Attendance.class);
			intent7.putExtra("title", "今日考勤");
			intent7.putExtra("role", 15);
			activity.startActivity(intent7);
			break;
		case 16://我的考勤、	教师考勤
			// The branch depends on the stored user type rather than the menu entry: a stored
			// value of "40" opens the sign-in screen, and any other value, including a missing
			// one, opens the leave screen.
			if("40".equals(PreferencesUtils.getSharePreStr(activity, "realusertype"))){
				Intent intent20 = new Intent();
				intent20.setClass(activity, SignActivity.class);
				intent20.putExtra("title", "教师考勤");
				intent20.putExtra("roletype", 0);
				activity.startActivity(intent20);
			}else{
				Intent intent8 = new Intent();
				intent8.setClass(activity, LeaveManngerActivity.class);
				intent8.putExtra("title", "我的考勤");
				intent8.putExtra("roletype", 0);
				activity.startActivity(intent8);
			}
			break;
		case 18:
			Intent intent10 = new Intent();
			intent10.setClass(activity, WebviewActivity.class);
			intent10.putExtra("title", model.getBusiname());
			// The page is chosen by the URL extra, built from the business base URL plus the
			// stored account name as the user code.
			intent10.putExtra("url", Constants.BUSINESS_URL+"safety/safetyPhoneLogin.action?userCode=" + PreferencesUtils.getSharePreStr(activity, "account_username"));
			activity.startActivity(intent10);
			break;
		case 20:
			Intent intent200 = new Intent();
			intent200.setClass(activity, ViewNotificationActivity.class);
			activity.startActivity(intent200);
			break;
		case 21://学校通知
			Intent intent55 = new Intent();
			intent55.setClass(activity, News.class);
			intent55.putExtra("schoolcode", "");
			activity.startActivity(intent55);
			break;
		// Code 22 and code 2001 launch the same broadcast-centre screen with the same title.
		case 22:
			Intent intent121 = new Intent();
			intent121.setClass(activity, BroadCenterActivity.class);
			intent121.putExtra("title", "广播中心");
			activity.startActivity(intent121);
			break;
		case 23:
			Intent intent123 = new Intent(activity,ResDirActivity.class);
			// showResList is a static field, so this assignment applies to the class as a whole
			// and stays false for later launches until some other code sets it again.
			ResDirActivity.showResList = false;
			intent123.putExtra("title", model.getBusiname());
			activity.startActivity(intent123);
			break;
		case 24:
			Intent intent14 = new Intent(activity, ClazzCircleActivity.class);
			activity.startActivity(intent14);
			break;
		case 25:
			// Code 25 opens the second-level menu unconditionally here, so it shows sub-entries
			// even if menuItemOnClick routed it here because it had no children.
			Intent intents = new Intent(activity,MenuItemLevel2Activity.class);
			intents.putExtra("pbusicode", model.getBusicode());
			intents.putExtra("pbusiname", model.getBusiname());
			activity.startActivity(intents);
			break;
		case 26:
			Intent intent15 = new Intent();
			intent15.setClass(activity, ViewHomeworkActivity.class);
			intent15.putExtra("title", model.getBusiname());
			intent15.putExtra("roletype", PreferencesUtils.getSharePreStr(activity, "realusertype"));
			activity.startActivity(intent15);
			break;
		case 27:
			Intent intentpers = new Intent();
			intentpers.setClass(activity, WebviewActivity.class);
			intentpers.putExtra("title", model.getBusiname());
			// Like cases 29 and 40, the URL carries the stored account name and the stored
			// EncodeStr value as query parameters, so both must be in preferences before the page
			// is opened.
			intentpers.putExtra("url", Constants.BUSINESS_URL+"/web/todaySafety.action?usercode="
					+ PreferencesUtils.getSharePreStr(activity, "account_username")+"&token="+PreferencesUtils.getSharePreStr(activity, "EncodeStr"));
			activity.startActivity(intentpers);
			break;
		case 28:
			Intent intentwar = new Intent();
			intentwar.setClass(activity, EarlyWarnHistoryListActivity.class);
			intentwar.putExtra("title", model.getBusiname());
			activity.startActivity(intentwar);
			break;
		case 29:
			Intent intentalarm = new Intent();
			intentalarm.setClass(activity, WebviewActivity.class);
			intentalarm.putExtra("title", model.getBusiname());
			intentalarm.putExtra("url",
					Constants.BUSINESS_URL+"/groupAlarmPage.action?usercode="
							+ PreferencesUtils.getSharePreStr(activity, "account_username")+"&token="+PreferencesUtils.getSharePreStr(activity, "EncodeStr"));
			activity.startActivity(intentalarm);
			break;
		case 31:
			Intent intent45 = new Intent();
			intent45.setClass(activity, ChineseActivity.class);
			Log.d("robin","语文subject111=====>"+model.getBusidesc());
			// The subject screens for codes 31 to 33 receive the entry's description, not its
			// name, as the subject extra.
			intent45.putExtra("subject", model.getBusidesc());
			activity.startActivity(intent45);
			break;
		case 32:
			Intent intent46 = new Intent(activity, MathActivity.class);
			intent46.putExtra("subject", model.getBusidesc());
			Log.d("robin","数学subject222=====>"+model.getBusidesc());
			activity.startActivity(intent46);
			break;
		case 33:
			Intent intent47 = new Intent();
			intent47.setClass(activity, EnglishActivity.class);
			intent47.putExtra("subject", model.getBusidesc());
			activity.startActivity(intent47);
			break;
			case 40:
				Intent intentvisiter = new Intent();
				intentvisiter.setClass(activity, WebviewActivity.class);
				intentvisiter.putExtra("title", model.getBusiname());
				intentvisiter.putExtra("url", Constants.BUSINESS_URL+"web/getVisitorList.action?usercode="
						+ PreferencesUtils.getSharePreStr(activity, "account_username")+"&token="+PreferencesUtils.getSharePreStr(activity, "EncodeStr"));
				activity.startActivity(intentvisiter);
				break;
		// Codes 1000, 2000 and 2001 have no icon in either map, so any tile using them shows the
		// launcher fallback icon.
		case 1000:
			Intent intent1000 = new Intent();
			intent1000.setClass(activity, SafeAlertActivity.class);
			intent1000.putExtra("title", "定位测试");
			activity.startActivity(intent1000);
			break;
		case 2000:
			Intent intent2000 = new Intent();
			intent2000.setClass(activity, LANSafeTrainActivity.class);
			intent2000.putExtra("title", "预案列表");
			activity.startActivity(intent2000);
			break;
		case 2001:
			Intent intent2001 = new Intent();
			intent2001.setClass(activity, BroadCenterActivity.class);
			intent2001.putExtra("title", "广播中心");
			activity.startActivity(intent2001);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Failures while starting the call screen are only printed; the user sees nothing.
	 */
	public void startCallBreaod(Context context) {
		try {
			Intent intent = new Intent(context, BroadcastCallActivity.class);
			context.startActivity(intent);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * With no network, the LAN plan list opens through the stored activity rather than the passed
	 * context, and the method returns before the online screen is tried. That branch sits outside
	 * the try, so its exceptions reach the caller.
	 */
	public void startSafetrain(Context context) {
		// 无网络时打开局域网预案列表
		if(!BroadUtil.isNetOK()){
			Intent intent = new Intent();
			intent.setClass(activity, LANSafeTrainActivity.class);
			intent.putExtra("title", "预案列表");
			activity.startActivity(intent);
			return;
		}
		try {
			Intent intent = new Intent(context, SafefyTrainActivity.class);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Total memory in megabytes minus 900 gives the margin; a negative margin means less than 900
	 * MB. For example, 786432 kB becomes 768 MB, the margin is -132, and the low-configuration
	 * toast shows.
	 */
	public void startCamera(){
		try {
			long memory=getTotalMemory();
			long time=memory-900;
			// The release check compares the platform API level against Android 4.0.0
			// (ICE_CREAM_SANDWICH). The toast only warns; the camera screen opens either way.
			if(time<0||Build.VERSION.SDK_INT<Build.VERSION_CODES.ICE_CREAM_SANDWICH){
				Toast.makeText(activity, R.string.configuration_low_toast,
						Toast.LENGTH_LONG).show();
			}
			// Any exception thrown earlier in the try, including one from getTotalMemory, skips
			// this launch and is only printed.
			Intent intent = new Intent(activity,SafePwdActivtiy.class);
			activity.startActivity(intent);

		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 获取总内存
	 */
	private long getTotalMemory() {
		// Stays 0 when reading the file fails, which makes startCamera treat the device as low on
		// memory.
		long initial_memory = 0;
		try {
			FileReader fileReader = new FileReader("/proc/meminfo");
			BufferedReader bufReader = new BufferedReader(fileReader, 8192);
			// Only the first line is read; the parse assumes it has the form "MemTotal: <n> kB",
			// with the value in the second whitespace-separated token.
			String content = bufReader.readLine();
			String[] arrayOfString = content.split("\\s+");
			for (String str : arrayOfString) {
				// Logs each token under a tag equal to the whole first line.
				Log.i(content, str + "\t");
			}
			// For "MemTotal: 2048000 kB", token 1 is 2048000, and the return below gives 2048000 /
			// 1024 = 2000 MB. Values beyond int range, or a line without a second token, throw an
			// unchecked exception that escapes this method.
			initial_memory = Integer.valueOf(arrayOfString[1]).intValue();
			bufReader.close();
		} catch (IOException e) {
		}
		return initial_memory / 1024;
	}
	
	/**
	 * tag 0 opens the common broadcast screen; any other tag opens the task screen and is
	 * forwarded as the TASK_DESC extra.
	 */
	public void startBroad(Context context, int tag) {
		try {
			if(tag == 0){
				Intent intent = new Intent(context, CommonBroadcastActivity.class);
				context.startActivity(intent);
			}else{
				Intent intent = new Intent(context, BroadcastTaskActivity.class);
				intent.putExtra(BroadcastTaskActivity.TASK_DESC, tag);
				context.startActivity(intent);
			}
			
		} catch (Exception e) {

			e.printStackTrace();
		}
	}
	
	/**
	 * Unlike the other start helpers, a launch failure here is also shown to the user as a short
	 * toast with the exception message.
	 */
	public void startDevicesControl(Context context){
		try {
			
			Intent intent = new Intent(context, DevicesContolActivity.class);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	};
	


}
