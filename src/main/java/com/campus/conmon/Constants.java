/*
 * Holds server addresses as mutable statics built from BUSINESS_URL and RES_HOST, plus fixed names
 * and two shared lists. Both bases start empty, so the built URLs are bare paths until resetUrl
 * rebuilds all of them and passes the platform and business addresses on to
 * StudyApplication.reset.
 */
package com.campus.conmon;

import com.campus.broadcast.bean.ZoneGroup;
import com.mx.garrano.StudyApplication;

import java.util.ArrayList;

public class Constants {
	public static String HOST = "https://platform.example/";
	public static String BUSINESS_URL = "";
	/**
	 * Static initializers run in declaration order, so this reads BUSINESS_URL as empty and starts
	 * as just "HttpIServiceMgr".
	 */
	public static String SERVICE_URL = BUSINESS_URL+"HttpIServiceMgr";
	public static String RES_HOST = "";
	public static boolean isCampusNet = false; // 是否是校园网登陆
	public static boolean showIntroduce = false;
	public static boolean isDebug = false;
	public static final String FILE_PATH = "study";

	public static final String C_FILE_PATH = "Study";
	public static String DEVICES_INFO_URL = BUSINESS_URL +"regphone.action?phone.system=android";
	public static String SAFE_TARIN_HOST = BUSINESS_URL;
	public static String SAFE_TRAIN_URL = SAFE_TARIN_HOST
			+ "HttpIServiceMgr?data=";
	public static String SAFE_TRAIN_WEB = SAFE_TARIN_HOST + "yuanWebInterface";
	public static String FILE_URL = RES_HOST
			+ "servlet/RrmUploadServlet";
	/**
	 * These static lists are shared by the whole process, and resetUrl leaves them untouched.
	 */
	public static ArrayList<HanHuaData> mListHanHuaDatas=new ArrayList<HanHuaData>();


	/** 存放分组终端 */
	public static ArrayList<ZoneGroup> mTerminalDatas = new ArrayList<ZoneGroup>();
	public static final String DEVICE_UDP_IP="device_udp_ip";
	public static final String DEVICE_TOKEN="device_udp_token";
	public static final String DEVICE_UDP_LINK_STATE="device_udp_link_state";
	public static final String DEVICE_UDP_CURR_TASKS="deviceUDPCurrTasks";
	public static final String DEVICE_UDP_INFO="device.udp.info.action";
	/**
	 * A fragment with a leading colon and a trailing slash, so it sits between a host and a path
	 * when concatenated.
	 */
	public static final String DEVICE_UDP_PORT=":23021/";
	public static final String BROAD_STATUS = "BROAD_STATUS";// 偏好:广播是否正在进行
	public static final String CALL_PHONE_DEVICE = "CALL_PHONE_DEVICE";// 偏好:电话广播已接通设备


	public static final String STUDYSERVICE_CLASSNAME = "com.mx.garrano.service.StudyService";
	public static final String BOOTRECEIVER = "com.mx.garrano.BootReceiver";
	public static final String PACKAGE_NAME = "com.mx.garrano";
	public static final String GUARDSERVICE_CLASSNAME = "com.mx.garrano.Service1";
	public static final String PLATFORM_HOST = "platform_host"; // 需要设置的平台地址
	public final static boolean SUPPORT_OFFLINE_CHECK = true;
	/**
	 * Each base is assigned before the URLs built from it. For example, businessUrl "B/" makes
	 * SERVICE_URL "B/HttpIServiceMgr" and SAFE_TRAIN_URL "B/HttpIServiceMgr?data=". HOST is not
	 * changed here, and platformUrl is only passed on.
	 */
	public static void resetUrl(String platformUrl, String businessUrl,
			String resUrl) {
		RES_HOST = resUrl;
		FILE_URL = RES_HOST + "servlet/RrmUploadServlet";

		BUSINESS_URL = businessUrl;// 业务平台地址
		SERVICE_URL = BUSINESS_URL+"HttpIServiceMgr";
		DEVICES_INFO_URL = BUSINESS_URL +"regphone.action?phone.system=android";
		SAFE_TARIN_HOST = BUSINESS_URL;
		SAFE_TRAIN_URL = SAFE_TARIN_HOST
				+ "HttpIServiceMgr?data=";
		SAFE_TRAIN_WEB = SAFE_TARIN_HOST + "yuanWebInterface";
		StudyApplication.reset(platformUrl, businessUrl);
	}
}
