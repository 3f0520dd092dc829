/*
 * Gathers string keys and flag values as public statics, together with a few mutable static fields
 * holding device status that any code in the process can read or overwrite.
 */
package com.campus.conmon;

public class CampusApplication {
	public final static String FILE_INFO = "CAMPUS_INFO";
	public final static String FILE_USER_NAME = "USER_NAME_KEY";
	public final static String FILE_USER_PWD = "USER_PWD_KEY";
	public final static String FILE_USER_AUTO = "USER_AUTO_LOGIN";
	public final static String FILE_S = "study";
	/**
	 * The stored value is spelled differently from the constant name, so data written under it
	 * matches only this exact string.
	 */
	public final static String FILE_USER_PWD_CHECK = "USER_PWD__CECHK_KEY";// 密码保存
	public final static String USER_CODE = "USER_CODE";
	public final static String USER_HEADPHOTO = "USER_HEADPHOTO";
	public final static String USERNAME = "USERNAME";
	public final static String ORGID = "ORGID";
	public final static String ORGNAME = "ORGNAME";
	public final static String MOBILE_NUM = "MOBILE_NUM";
	public final static String ROLE_NAME = "ROLE_NAME";
	/**
	 * These two values are lower-case, unlike most of their neighbours; string matching is
	 * case-sensitive, so the value as written is what must match.
	 */
	public final static String USERTYPE = "usertype";
	public final static String ADMINTYPE = "admintype";

	public final static String AREA_NAME = "AREA_NAME";
	public final static String SCHOOLID = "SCHOOLID";
	public final static String MSG_SWITCH = "MSG_SWITCH";
	public final static String DEVICE_STATE = "DEVICE_STATE";
	/**
	 * These three are not final: they start as an empty description, status "0" and false, and
	 * hold process-wide state shared by every reader.
	 */
	public static String DEVICE_STATUS_DESC = "";
	public static String DEVICE_STATUS = "0";
	public static boolean hasSendControl = false;// 是否已发送设备控制命令
	public final static String NUMBER = "NUMBER";
	public final static String DEVICE_IP = "DEVICE_IP";
	/**
	 * ISAGENT and DEFAULT_ADMINTYPE are values to compare against, not key names like the
	 * surrounding entries.
	 */
	public final static String ISAGENT = "1";
	public final static String DEFAULT_ADMINTYPE = "0";
	public final static String AGENTTYPE = "AGENTTYPE";
	public final static String CITY_CODE = "CITY_CODE";
	public final static String PHONE_ID = "PHONE_ID";
	public final static String TOKEN = "TOKEN";
	public final static String DEVICE_ID = "DEVICE_ID";
	public final static String DEVICENAME = "DEVICENAME";
	public final static String DEVICECODE = "DEVICECODE";
	public final static String DEVICETYPE = "DEVICETYPE";

	/**
	 * From here through SIGNATURE the fields are not final, so assigning one changes the key that
	 * every later caller uses.
	 */
	public static String SMSTYPE = "SMSTYPE";// 短信发送类型
	public static String PASSWORDTYPE = "PASSWORDTYPE";// 密码发送类型
	public static String PHONECLIENT = "PHONECLIENT";
	public static String PHONEIMGPATH = "PHONEIMGPATH";
	public static String PHONEIMGPATH_CURRENT = "PHONEIMGPATH_CURRENT";
	public static String SIGNATURE = "SIGNATURE";
	public final static String AREACODE = "AREACODE";
	/**
	 * The value of SYSTEM_PLANT_TIMER differs from its name, and SETTING_START_TIMER's value reads
	 * SETTING_TASK_TIMER, so compare by value and not by name.
	 */
	public final static String SYSTEM_PLANT_TIMER = "SYSTEM_PLANT_TIMTER";
	public final static String SETTING_START_TIMER = "SETTING_TASK_TIMER";
	public final static String SETTING_END_TIMER = "SETTING_END_TIMER";
	public final static String SCREEN_WIDTH = "SCREEN_WIDTH";
	public final static String SCREEN_HEIGHT = "SCREEN_HEIGHT";
	public final static String BMSG_CHANGE = "BMSG_CHANGE";
	public final static String LOCK_SWITCH = "LOCK_SWITCH";
	public final static String LOCK = "LOCK";
	public final static String CONFLICT_STATE = "conflict_state";
	public final static String longitude = "longitude";// 经度
	public final static String latitude = "latitude";// 纬度
	public final static String RES_BROADCAST = "res_broadcast";
	public final static String HVERSION = "HVERSION";
	public final static String SVERSION = "SVERSION";
	public final static String APP_VERSION = "APP_VERSION";
	public final static String APP_UP_URL = "APP_UP_URL";

	public final static String Upgradeflag = "Upgradeflag";
	public final static String Upgradetype = "Upgradetype";
	public final static String UPGRADEDESC = "upgradedesc";

	public static String SHARE_LOGO_URL = "SHARELOGOURL";
	public static String MQTTTCP = "MQTTTCP";
	public static String PHONELOGO = "PHONELOGO";
	public static String PHONELOGOFILE = "PHONELOGOFILE";// 文件路径
	public static final String DEVICE_SID = "DEVICE_SID"; // SID
	public static final String DEVICE_BOUND_STATE = "deviceboundstate";
	public static final String DEVICES_SIM_CARD="Simcard";//SIM 卡类型
	public static final String DEVICES_SIM_SINGNAL_STRENGTH="sim_gingnal_strength";//信号强弱
	
	/**
	 * These are integer defaults, not keys, so they are compared as numbers.
	 */
	public static final int DEFAULT_REALROLETYPE = 40;
	public static final int DEFAULT_REALUSERTYPE = 60;
	/**
	 * The value begins with a space, so it matches only entries stored with that leading space.
	 */
	public static final String DEVICES_RUNSTATUS = " Deivces_Runstatus"; //设备运行状态


}
