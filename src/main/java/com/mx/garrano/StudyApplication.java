package com.mx.garrano;

import android.app.Application;

import com.campus.conmon.Constants;

public class StudyApplication extends Application {

	public static String XMPP_HOST = "";
	public static String HOST = "";
	public static String HTTP_HOST = "";
	public static String HTTP_HOST_BS = "";
	/**
	 * These run once at class load while HTTP_HOST_BS is still empty, so they stay bare paths
	 * until reset() is called.
	 */
	public static String UPLOAD_FILE_STRING = HTTP_HOST_BS + "/do.php?q=addfile";
	public static String UPLOAD_LOG_STRING = HTTP_HOST_BS + "/servlet/CommonUploadServlet";
	public static String ADD_USER_STRING = HTTP_HOST_BS + "/add_user_friends.action";
	public static String DELETE_USER_STRING = HTTP_HOST_BS + "/del_user_friends.action";
	public static String GET_ROUSTER_STRING = HTTP_HOST_BS + "/user_friends.action";
	public static String MODIFY_PERSON_STRING = HTTP_HOST_BS + "/modify_userinfo.action";
	public static String SEARCH_USER_STRING = HTTP_HOST_BS + "/search_user.action";
	public static String GET_PUBLIC_STRING = HTTP_HOST_BS + "/get_public_roster.action";
	public static String PUBLIC_USER_STRING = HTTP_HOST_BS + "/get_pubsub.action";
	public static String GET_USER_INFO = HTTP_HOST_BS + "/get_userinfo.action";
	public static String GET_PUSUB_STRING = HTTP_HOST_BS + "/get_new_pubsub.action";
	public static String GET_NOTIFY_URL = HTTP_HOST_BS + "/get_messageadd.action";
	public static String GET_PUBSUB_INFO = HTTP_HOST_BS + "/get_pubsubinfo.action";
	public static String MODIFY_PUBSUB_STRING = HTTP_HOST_BS + "/modify_pubsubinfo.action";
	public static String GET_PUBSUB_MEMBER = HTTP_HOST_BS + "/get_new_pubsub_member.action";
	/**
	 * Decided once at class load from Constants.HOST; reset() always overwrites it with the fixed
	 * address.
	 */
	public static String CHAGE_PASSWORD = "http://192.168.1.96/".equals(Constants.HOST) ? Constants.HOST + "web/getPassword.action" : "https://account.example/web/getPassword.action";
	public static String GET_NEWS_PIC = HTTP_HOST_BS + "/main.action";
	public static String IP_DEVICES_INFO = HTTP_HOST_BS + "/api/device/device_detail.action";

	/**
	 * Standard XMPP client port.
	 */
	public static final int PORT = 5222;
	public static final String BUSI_PIC = "/study/busipic";
	public static final String COUNT_PIC = "/study/countpic";
	public static final String ROUSTER_ID = "wdhy";
	public static final String PUBSUB_ID = "psub";
	//当前用户帐号，密码
	public static final String ACCOUNT_USERNAME_KEY = "account_username";
	public static final String ACCOUNT_PASSWORD_KEY = "account_password";
	public static final String ACCOUNT_LOGIN_KEY = "account_login";

	public static final String CAMPUS_BUSINESS_KEY = "campus_business";

	// 退出类型
	public static final String QUIT_TYPE = "quittype";

	public static final String SHOW_WELCOME = "welcome";

	/**
	 * Mutable process-wide flags, lost if the process restarts.
	 */
	public static boolean mInitSuccessful = false;
	public static boolean mIsNetConnect = true;
	public static boolean mIsUiShow = false;
	public static boolean mIsUploading = false;
	public static boolean mIsChangingAccount = false;//是否改变用户
	public static String LAN_RUNNING_PLANID = "";


	/**
	 * Recomputes every address from the server URLs; call it before any endpoint field is used.
	 */
	public static void reset(String url, String bs_url) {
		HOST = url.replace("http://", "").replace("https://", "").replaceAll(":.*$", "").replaceAll("/.*$", "");
		;
		XMPP_HOST = HOST;

		// Always https, whatever scheme url had.
		HTTP_HOST = "https://" + HOST;
		HTTP_HOST_BS = bs_url;

		// Built from url, not bs_url, and appended directly, so url needs a trailing slash.
		UPLOAD_FILE_STRING = url + "do.php?q=addfile";
		// Unlike the fields below, this inserts a slash after HTTP_HOST_BS.
		UPLOAD_LOG_STRING = HTTP_HOST_BS + "/servlet/CommonUploadServlet";
		ADD_USER_STRING = HTTP_HOST_BS + "add_user_friends.action";
		DELETE_USER_STRING = HTTP_HOST_BS + "del_user_friends.action";
		GET_ROUSTER_STRING = HTTP_HOST_BS + "user_friends.action";
		MODIFY_PERSON_STRING = HTTP_HOST_BS + "modify_userinfo.action";
		SEARCH_USER_STRING = HTTP_HOST_BS + "search_user.action";
		GET_PUBLIC_STRING = HTTP_HOST_BS + "get_public_roster.action";
		PUBLIC_USER_STRING = HTTP_HOST_BS + "get_pubsub.action";
		GET_USER_INFO = HTTP_HOST_BS + "get_userinfo.action";
		GET_PUSUB_STRING = HTTP_HOST_BS + "get_new_pubsub.action";
		GET_NOTIFY_URL = HTTP_HOST_BS + "get_messageadd.action";
		GET_PUBSUB_INFO = HTTP_HOST_BS + "get_pubsubinfo.action";
		MODIFY_PUBSUB_STRING = HTTP_HOST_BS + "modify_pubsubinfo.action";
		GET_PUBSUB_MEMBER = HTTP_HOST_BS + "get_new_pubsub_member.action";
		CHAGE_PASSWORD = "https://account.example/web/getPassword.action";
		GET_NEWS_PIC = HTTP_HOST_BS + "main.action";
		IP_DEVICES_INFO = HTTP_HOST_BS + "api/device/device_detail.action";
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

}
