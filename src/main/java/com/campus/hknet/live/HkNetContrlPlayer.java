/*
 * Drives live video from a camera server. login() runs on a worker thread, fetches a line list
 * (except for device type "9600"), logs in, and reports each step as a message code to a Handler
 * tied to the constructing thread's Looper. A successful login leads to initLiveControl, which
 * builds a LiveControl whose events feed the same handler. startLive then resolves a play URL on
 * another worker thread and starts playback on the SurfaceView. An optional ProcessCallBack sees
 * every code before the built-in handling.
 */
package com.campus.hknet.live;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceView;

import com.campus.activity.DateUtil;
import com.campus.hknet.data.TempData;
import com.campus.hknet.util.UIUtil;
import com.hik.mcrsdk.rtsp.LiveInfo;
import com.hik.mcrsdk.rtsp.RtspClient;
import com.hikvision.vmsnetsdk.LineInfo;
import com.hikvision.vmsnetsdk.RealPlayURL;
import com.hikvision.vmsnetsdk.ServInfo;
import com.hikvision.vmsnetsdk.VMSNetSDK;
import com.mx.garrano.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * 实况控制
 */
public class HkNetContrlPlayer {

	// 视频流类型
	private int streamType = 0;

	/**
	 * Created only after login succeeds; stop, capture and surfaceChanged check it for null, while
	 * startLive's task assumes it exists.
	 */
	private LiveControl liveControl; // 视频实时控制

	// 传递的参数变量
	private Context context;
	private SurfaceView surfaceView;
	
	private String serverAddress;
	private String userName;
	private String password;
	private String cameraIndexCode;
	private String deviceType;

	// 数据变量
	private RealPlayURL realPlayUrl;
	private ServInfo servInfo;
	private ArrayList<LineInfo> lineList = new ArrayList<LineInfo>();
	/**
	 * Index into lineList of the line used to log in; stays -1 for device type "9600", which skips
	 * the line list.
	 */
	private int lineIndex = -1;

	private String deviceId = "";
	/** 寻呼Token串 */
	private String playToken = null;

	// 事件处理
	private MessageHandler handler = new MessageHandler();
	private ProcessCallBack processCallBack;

	/**
	 * streamType "1" (after trim) selects 1 and any other value selects 0. Any exception, such as
	 * trim() on a null streamType, is swallowed, so iniNetSdk may not run and servInfo stays null.
	 * Must run on a thread with a Looper, because the handler field is a no-argument Handler.
	 */
	public HkNetContrlPlayer(Context context, SurfaceView surfaceView,
			String serverAddress, String userName, String password,
			String cameraIndexCode, String streamType, String deviceType) {
		try {
			this.context = context;
			this.serverAddress = serverAddress;
			this.userName = userName;
			this.password = password;
			this.cameraIndexCode = cameraIndexCode;
			this.deviceType = deviceType;
			this.surfaceView = surfaceView;
			if ("1".equals(streamType.trim()))
				this.streamType = 1;
			else
				this.streamType = 0;
			iniNetSdk();
		} catch (Exception e) {
		}
	}

	// 流连接处理handler
	private final class MessageHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// The callback sees every code, including ones the switch ignores, before any toast or
			// stop.
			if (processCallBack != null)
				processCallBack.processMsg(msg.what);

			switch (msg.what) {
			case LiveControl.MSG_STREAM_FAILED:
				UIUtil.showToast(context,
						DateUtil.getString(context, R.string.stream_failed));
				break;

			// Codes 10007 to 10010 are matched as literals and only raise a toast.
			case 10010:
				UIUtil.showToast(context,
						DateUtil.getString(context, R.string.no_pic_author));
				break;

			case LiveControl.MSG_CONNECT_FAILED:
				UIUtil.showToast(context,
						DateUtil.getString(context, R.string.connect_failed));
				if (null != liveControl) {
					liveControl.stop();
				}
				break;

			case 10007:
				UIUtil.showToast(context,
						DateUtil.getString(context, R.string.ios_failed));
				break;

			case 10008:
				UIUtil.showToast(context,
						DateUtil.getString(context, R.string.sd_nouserd));
				break;

			case 10009:
				UIUtil.showToast(context,
						DateUtil.getString(context, R.string.sd_no_space));
				break;

			// Codes 0 to 6 are this class's own steps. LiveControl codes reach the same switch
			// through sendMessageWhat and are told apart only by value.
			case 0:
				// 获取到镜头列表
				onGetLineSuccess((List<Object>) msg.obj);
				break;

			case 1:
				// 获取镜头列表失败
				onGetLineFailed();
				break;

			case 2:
				// 加载流信息
				onLoadStart();
				break;
			case 3:
				// 关闭进度条
				dismissProgress();
				break;

			case 4:
				// 登录成功
				onLoginSuccess();
				break;
			case 5:
				// 登录失败
				onLoginFailed();
				break;
			case 6:
				// 重新连接
				resetLive();
				break;

			default:
				break;
			}
		}

		}

	private void resetLive() {
	}

	/**
	 * 给handler发消息
	 * 
	 * @param msgWhat
	 */
	private void sendMessageWhat(int msgWhat) {
		// LiveControl events raised on other threads are handled on the handler's thread.
		if (handler != null) {
			Message message = Message.obtain();
			message.what = msgWhat;
			handler.sendMessage(message);
		}
	}

	/**
	 * 线路登录
	 * 
	 * @param line
	 */
	private void loginWithLine(LineInfo line) {
		// Runs on the login worker thread. An exception is swallowed without sending 4 or 5, so no
		// login outcome reaches the handler.
		try {
			boolean loginRet = false;
			int count = 0;

			String mac = getMac();
			// Device type "9600" passes the bare host from parseHost and never reads line, which
			// is null on that path. Other types pass the chosen line's ID and a count of 0.
			if ("9600".equals(deviceType)) {
				loginRet = VMSNetSDK.getInstance().login(serverAddress,
						userName, password, mac, servInfo,
						parseHost(serverAddress));
			} else
				loginRet = VMSNetSDK.getInstance().login(serverAddress,
						userName, password, line.lineID, mac, count, servInfo);

			if (servInfo != null) {
			}

			// The same servInfo given to login is stored in TempData, where the non-9600 path of
			// getPlayUrl reads its session ID.
			if (loginRet) {
				TempData.getIns().setLoginData(servInfo);

				handler.sendEmptyMessage(4);
			} else {
				handler.sendEmptyMessage(5);
			}

		} catch (Exception e) {
		}
	}

	private static String parseHost(String serverAddress) {
		if (TextUtils.isEmpty(serverAddress)) {
			return null;
		}
		if (serverAddress.contains("http://")
				|| serverAddress.contains("https://")) {
			String[] parts = serverAddress.split("//");
			if (parts.length >= 2) {
				serverAddress = parts[1];
			}
		}
		if (serverAddress.contains(":")) {
			serverAddress = serverAddress.split(":")[0];
		} else if (!serverAddress.contains(":") && serverAddress.contains("/")) {
			serverAddress = serverAddress.split("/")[0];
		}
		return serverAddress;
	}

	/**
	 * 获取 MAC 地址
	 * 
	 * @return
	 */
	protected String getMac() {
		// MAC address of the current Wi-Fi connection, used for login; a null value becomes "".
		WifiManager wifi = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		String mac = info.getMacAddress();
		if (mac == null) {
			mac = "";
		}

		return mac;
	}

	/**
	 * 获取到镜头列表
	 * 
	 * @param list
	 */
	private void onGetLineSuccess(List<Object> list) {
		dismissProgress();
		if (list == null || list.isEmpty())
			return;
	}

	/**
	 * 获取镜头列表失败
	 */
	public void onGetLineFailed() {
		dismissProgress();
		UIUtil.showToast(context,UIUtil.getErrorDesc());
	}

	/**
	 * 获取播放地址
	 * 
	 * @param streamType
	 * @return
	 */
	private String getPlayUrl(int streamType) {
		// For "9600", returns null when realPlayUrl is null. Otherwise it returns url1, or url2
		// when streamType is 2 and url2 is non-empty.
		String ret = null;

		if ("9600".equals(deviceType)) {

			if (realPlayUrl != null) {
				// With token verification, a play token is fetched for the session and set on the
				// LiveInfo; otherwise the token is null.
				if (servInfo.isTokenVerify()) {
					playToken = VMSNetSDK.getInstance().getPlayToken(
							servInfo.getSessionID());
				}

				LiveInfo live = new LiveInfo();
				live.setMagIp(servInfo.getMagServer().getMagStreamSerAddr());
				live.setMagPort(servInfo.getMagServer().getMagStreamSerPort());
				live.setCameraIndexCode(cameraIndexCode);
				if (servInfo.isTokenVerify()) {
					live.setToken(playToken);
				} else {
					live.setToken(null);
				}

				live.setStreamType(streamType);
				live.setMcuNetID(servInfo.getAppNetId());
				live.setiPriority(servInfo.getUserAuthority());
				// Over the internet, a plain url1 and a transcoded url2 are built from the same
				// LiveInfo. On a private network url2 is "", so streamType 2 falls back to url1.
				if (servInfo.isInternet()) {
					live.setIsInternet(1);
					live.setbTranscode(false);
					realPlayUrl.setUrl1(RtspClient.getInstance()
							.generateLiveUrl(live));
					live.setbTranscode(true);
					realPlayUrl.setUrl2(RtspClient.getInstance()
							.generateLiveUrl(live));
				} else {
					live.setIsInternet(0);
					live.setbTranscode(false);
					realPlayUrl.setUrl1(RtspClient.getInstance()
							.generateLiveUrl(live));
					realPlayUrl.setUrl2("");
				}
				ret = realPlayUrl.getUrl1();

				if (streamType == 2) {
					if (realPlayUrl.getUrl2() != null
							&& realPlayUrl.getUrl2().length() > 0) {
						ret = realPlayUrl.getUrl2();
					}
				}
			}
		} else {
			// Non-9600 devices have the SDK fill realPlayUrl using the session ID stored in
			// TempData.
			ServInfo si = TempData.getIns().getLoginData();
			String sessionID = si.getSessionID();
			if (streamType == 2) {
				VMSNetSDK.getInstance().getRealPlayURL(serverAddress,
						sessionID, cameraIndexCode, streamType, realPlayUrl);
				ret = realPlayUrl == null ? "" : realPlayUrl.getUrl2();
			} else {
				VMSNetSDK.getInstance().getRealPlayURL(serverAddress,
						sessionID, cameraIndexCode, streamType, realPlayUrl);
				ret = realPlayUrl == null ? "" : realPlayUrl.getUrl1();
			}
		}
		return ret;
	}

	/**
	 * 开始加载
	 */
	private void onLoadStart() {
	}

	/**
	 * 关闭ProgressDialog
	 */
	private void dismissProgress() {
		UIUtil.cancelProgressDialog();
	}

	/**
	 * 登录失败
	 */
	public void onLoginFailed() {
		dismissProgress();
		UIUtil.showToast(context,UIUtil.getErrorDesc());
	}

	/**
	 * 登录成功
	 */
	public void onLoginSuccess() {
		// 获取播放地址,开始播放实况
		initLiveControl();
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	/**
	 * 初始化视频实况
	 */
	private void initLiveControl() {
		realPlayUrl = new RealPlayURL();
		liveControl = new LiveControl();
		// Each LiveControl event goes to the handler, so ProcessCallBack and the switch see it on
		// the handler's thread.
		liveControl.setLiveCallBack(new LiveCallBack() {

			@Override
			public void onMessageCallback(int msgWhat) {
				sendMessageWhat(msgWhat);
			}
		});

		startLive(cameraIndexCode);
	}

	/**
	 * 截图操作
	 */
	public boolean capture(String fileName, String path) {
		// Returns true only when a live control exists and its capture succeeds; with no live
		// control there is no toast.
		boolean flag = false;
		if (null != liveControl) {
			if (liveControl.capture(fileName, path)) {
				UIUtil.showToast(context,
						DateUtil.getString(context, R.string.pic_success));
				flag = true;
			} else {
				UIUtil.showToast(context,
						DateUtil.getString(context, R.string.pic_failed));
			}
		}
		return flag;
	}

	/**
	 * 通信接口初始化
	 */
	public void iniNetSdk() {
		try {
			servInfo = new ServInfo();
		} catch (Exception e) {
		}
	}

	/**
	 * 登录服务器，并获取镜头列表
	 */
	public void login() {
		// A new single-thread executor is created for each call; shutdown lets the queued task
		// finish and then ends the thread.
		ScheduledExecutorService service = new ScheduledThreadPoolExecutor(1);
		service.execute(new Runnable() {

			@Override
			public void run() {
				// 登录服务器
				handler.sendEmptyMessage(2);

				if ("9600".equals(deviceType)) {
					loginWithLine(null);
				} else {
					// The SDK fills lineList, and a failed call or an empty list sends 1. With two
					// or more lines index 1 is used (three lines pick lineList.get(1)); a single
					// line uses index 0.
					if (VMSNetSDK.getInstance().getLineList(
							serverAddress, lineList)
							&& lineList.size() > 0) {
						lineIndex = 0;
						if (lineList.size() > 1) {
							lineIndex = 1;
						}
						loginWithLine(lineList.get(lineIndex));
					} else {
						handler.sendEmptyMessage(1);
					}
				}
			}

		});
		service.shutdown();
	}

	/**
	 * 请求实况地址
	 */
	public void startLive(String cameraIndexCode) {
		// liveControl must already exist (it is set by initLiveControl), because the task
		// dereferences it.
		this.cameraIndexCode = cameraIndexCode;
		ScheduledExecutorService service = new ScheduledThreadPoolExecutor(1);
		service.execute(new Runnable() {

			@Override
			public void run() {
				// Each request gets a fresh RealPlayURL, so getPlayUrl never reads URLs from an
				// earlier request.
				realPlayUrl = new RealPlayURL();
				liveControl.setLiveParams(getPlayUrl(streamType), userName,
						password);

				// 2: 播放中
				if (LiveControl.LIVE_PLAY == liveControl.getLiveState()) {
					// After stopping, the state is read again; playback starts only if it is then
					// LIVE_STOP.
					liveControl.stop();
				}

				// 流不是开始状态才进行开始（0: 已停止）
				if (liveControl.getLiveState() == LiveControl.LIVE_STOP) {
					liveControl.startLive(surfaceView);
				}
			}
		});
		service.shutdown();
	}

	/**
	 * 停止方法
	 */
	public void stop() {
		if (liveControl != null)
			liveControl.stop();
	}

	/**
	 * 横竖屏处理
	 */
	public void surfaceChanged() {
		if (liveControl != null)
			liveControl.surfaceChanged();
	}

	/**
	 * 处理接口
	 */
	public interface ProcessCallBack {
		void processMsg(int msgWhat);
	}

	public void setProcessCallBack(ProcessCallBack processCallBack) {
		try {
			this.processCallBack = processCallBack;
		} catch (Exception e) {
		}
	}
}
