/*
 * Shows live video from a networked camera on a SurfaceView and records it to a file. play() first
 * logs in through loginDevice(), which runs the blocking login on a worker thread and hands the
 * result back on the UI thread to onLoginResult(). That method calls play() again, which then
 * opens the stream with StartRealPlay(). Incoming packets reach the play port through
 * TestRealDataCallBackEx, where they are decoded and drawn. The login handle, stream handle, play
 * port and record stream are static, so every instance and inner callback shares them. iniSdk()
 * must run before login, and destoryPlayer() stops the stream, logs out and cleans up the SDK.
 */
package com.campus.videoplayer;

import android.app.Activity;
import android.content.Context;
import android.view.SurfaceView;
import android.widget.Toast;

import com.company.CodecSDK.ICodecSDK;
import com.company.NetSDK.CB_fDisConnect;
import com.company.NetSDK.CB_fHaveReConnect;
import com.company.NetSDK.CB_fRealDataCallBackEx;
import com.company.NetSDK.CB_fSubDisConnect;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_DEVICEINFO;
import com.company.NetSDK.NET_PARAM;
import com.company.NetSDK.SDK_DEV_ENABLE_INFO;
import com.company.NetSDK.SDK_DEV_FUNC;
import com.company.PlaySDK.IPlaySDK;
import com.company.PlaySDK.IPlaySDKCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public class DaHuaPlayer {

	private Context context;

	/**
	 * Only onLoginResult sets this to true. play() uses it to choose between logging in and
	 * starting the stream.
	 */
	private boolean loggedIn;
	/**
	 * Set while the login call or PLAYOpenStream runs. While it is set, failure callbacks are
	 * suppressed.
	 */
	private boolean loading;
	private LoadingCallBack loadingCallBack;

	// 解码接口
	static ICodecSDK codecSdk = new ICodecSDK();
	// 播放端口
	static int playPort;

	// 录像文件输出流
	static FileOutputStream recordStream;

	// 设备信息
	static NET_DEVICEINFO deviceInfo;
	// 登陆句柄
	static long loginId = 0;
	// 预览句柄
	static long realPlayHandle = 0;
	// 是否支持多倍速播放
	static boolean playbackSpeedEnabled;

	// 实时预览回调
	TestRealDataCallBackEx realDataCallBack;
	// 视频数据回调
	TestVideoDataCallBack videoDataCallBack;

	// 要播放的设备的信息
	String deviceIp;
	String devicePort;
	String username;
	String password;
	SurfaceView surfaceView;
	// 通道id
	int channelId;

	/**
	 * Starts with a built-in default device address, credentials and channel 0. setCameraInfo
	 * replaces these, and the new values take effect at the next login or stream start.
	 */
	public DaHuaPlayer(Context context, SurfaceView surfaceView,
			LoadingCallBack loadingCallBack) {
		realDataCallBack = new TestRealDataCallBackEx();
		videoDataCallBack = new TestVideoDataCallBack();

		deviceIp = "192.168.1.99";
		devicePort = "37777";
		username = "admin";
		password = "admin";

		channelId = 0;

		this.context = context;
		loggedIn = false;
		loading = false;
		this.surfaceView = surfaceView;
		this.loadingCallBack = loadingCallBack;

	}

	// 打开摄像头预览
	private void play() {
		try {
			loadingCallBack.onLoadingStart();
			// On the first call this only logs in. A successful login calls play() again, and that
			// second call takes the else branch.
			if (!loggedIn) {
				loginDevice();
			} else {
				if (StartRealPlay(0)) {
					loadingCallBack.onLoadingSucc();

					// Fresh callback objects replace the ones created in the constructor before
					// the real-data callback is registered.
					realDataCallBack = new TestRealDataCallBackEx();
					videoDataCallBack = new TestVideoDataCallBack();

					// 设置实时数据回调
					if (realPlayHandle != 0) {
						// From here on, every packet the device sends for this stream goes through
						// TestRealDataCallBackEx into the play port.
						INetSDK.SetRealDataCallBackEx(realPlayHandle,
								realDataCallBack, 1);
						// createFile deletes any existing file and creates an empty one, so this
						// append-mode stream starts from an empty file on each play.
						if (createFile("/mnt/sdcard/NetSDK/", "RealData.h264")) {

							try {
								recordStream = new FileOutputStream(
										"/mnt/sdcard/NetSDK/RealData.h264", true);

							} catch (Exception e) {
								e.printStackTrace();
							}
							if (null != recordStream) {

							}
						}
					}
				} else {
					if (!loading) {
						loadingCallBack.onLoadingFail();
					}
				}
			}
		} catch (Exception e) {
			if (!loading) {
				loadingCallBack.onLoadingFail();
			}
		}
	}

	// 开始取流并播放
	public boolean StartRealPlay(int id) {
		// 取流
		boolean bret = false;

		// A zero handle means the stream request failed. bret then stays false, and play() reports
		// failure.
		realPlayHandle = INetSDK.RealPlayEx(loginId, channelId, 0);
		if (0 != realPlayHandle) {
			playPort = IPlaySDK.PLAYGetFreePort();
			loading = true;
			// The stream buffer is 1024 * 100 = 102400 bytes.
			bret = IPlaySDK.PLAYOpenStream(playPort, null, 0, 1024 * 100) == 0 ? false
					: true;
			loading = false;
			if (bret) {
				bret = IPlaySDK.PLAYPlay(playPort, surfaceView) == 0 ? false
						: true;
				if (bret) {
					bret = IPlaySDK.PLAYPlaySoundShare(playPort) == 0 ? false
							: true;

					// If audio cannot start, the port is stopped and closed. The method returns
					// false, so video is not left running without sound.
					if (!bret) {
						if (!loading) {
							loadingCallBack.onLoadingFail();

						}
						// 播放音频失败
						IPlaySDK.PLAYStop(playPort);
						IPlaySDK.PLAYCloseStream(playPort);
					}
				} else {
					if (!loading) {
						loadingCallBack.onLoadingFail();

					}
					// 播放失败
					IPlaySDK.PLAYCloseStream(playPort);
				}
			}
		}
		return bret;
	}

	// 停止播放
	public void StopRealPlay() {
		try {

			// The play port is stopped and closed before the network stream ends. Afterwards
			// realPlayHandle is reset to 0, so capture() and destoryPlayer() see no active stream.
			IPlaySDK.PLAYStop(playPort);
			IPlaySDK.PLAYStopSoundShare(playPort);
			IPlaySDK.PLAYCloseStream(playPort);

			INetSDK.StopRealPlayEx(realPlayHandle);
			if (recordStream != null) {
				recordStream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		realPlayHandle = 0;
	}

	/**
	 * Binds surfaceView to the current play port, so it is only meaningful after StartRealPlay has
	 * obtained a port.
	 */
	public void InitSurface() {
		IPlaySDK.InitSurface(playPort, surfaceView);
	}

	
	// 登陆结果处理，获取设备的一些功能
	private void onLoginResult(int nError) {
		// Success is judged by a non-zero loginId, not by nError.
		if (0 != loginId) { // 登陆成功
			// 查询是否支持多倍速
			SDK_DEV_ENABLE_INFO devInfo = new SDK_DEV_ENABLE_INFO();
			// The query waits up to 3000 ms. playbackSpeedEnabled is set only when the device
			// reports the speed-control function enabled, and nothing here ever resets it to
			// false.
			if (INetSDK.QuerySystemInfo(loginId, 0x1a, devInfo, 3000)) {
				if (0 != devInfo.IsFucEnable[SDK_DEV_FUNC.EN_PLAYBACK_SPEED_CTRL]) {
					playbackSpeedEnabled = true;
				}
			}

			INetSDK.SetConnectTime(500, 3);
			loggedIn = true;
			// Because loggedIn is now true, this call goes straight to StartRealPlay.
			play();
		} else{
			if (!loading) {
				loadingCallBack.onLoadingFail();
			}
		}
	}

	/**
	 * These connection callbacks are registered with the SDK in iniSdk and loginDevice, but they
	 * take no action.
	 */
	public class DeviceDisConnect implements CB_fDisConnect {
		@Override
		public void invoke(long hLoginID, String pchDVRIP, int nDVRPort) {

		}
	}

	public class DeviceReConnect implements CB_fHaveReConnect {
		@Override
		public void invoke(long hLoginID, String pchDVRIP, int nDVRPort) {

		}
	}

	public class DeviceSubDisConnect implements CB_fSubDisConnect {
		@Override
		public void invoke(int emInterfaceType, boolean bOnline,
				long hOperateHandle, long dwUser) {

		}
	}

	// 实时数据回调，将原始数据送入播放库
	public class TestRealDataCallBackEx implements CB_fRealDataCallBackEx {
		@Override
		public void invoke(long lRealHandle, int dwDataType, byte[] pBuffer,
				int dwBufSize, int param) {
			// Only data type 0 is fed to the decoder, and every other type is dropped. The whole
			// array length is passed rather than dwBufSize.
			if (0 == dwDataType) {

				// 输入视频数据流
				IPlaySDK.PLAYInputData(playPort, pBuffer, pBuffer.length);

			}
		}
	}

	
	// 回调视频数据
	public class TestVideoDataCallBack implements IPlaySDKCallBack.fDemuxCBFun {

		@Override
		public void invoke(int nPort, byte[] pHeader, int nHeaderLen,
				byte[] pDataFrame, int nDataLen, IPlaySDKCallBack.DEMUX_INFO pDemuxInfo,
				long dwUser) {
			try {
				// 写入录像文件
				if (null != recordStream) {
					// Writes the entire frame array to the open recording file.
					recordStream.write(pDataFrame);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Builds the path by plain concatenation, so filePath must end with a separator, for example
	 * "/mnt/sdcard/NetSDK/" + "RealData.h264". Returns false only when mkdirs or createNewFile
	 * returns false. If either throws, the error is printed and true is still returned.
	 */
	public static boolean createFile(String filePath, String fileName) {
		File dir = new File(filePath);
		if (!dir.exists()) {
			try {
				if (!dir.mkdirs()) {
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		File iDir = new File(filePath + fileName);
		if (iDir.exists()) {
			iDir.delete();
		}
		try {
			if (!iDir.createNewFile()) {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return true;
	}

	/**
	 * 截图
	 * @param file
	 *            保存目录
	 * @param fileName
	 *            文件名
	 **/
	public int capture(String file, String fileName) {
		// Stays -1 when no stream is active or the file cannot be created. Otherwise it holds
		// PLAYCatchPicEx's result.
		int nResultCode = -1;
		String strFileName = file + fileName;

		if (0 != realPlayHandle) {
			if (createFile(file, fileName)) {
				nResultCode = IPlaySDK.PLAYCatchPicEx(playPort, strFileName, 1);

				if (0 == nResultCode) {
					System.out.println("--" + nResultCode);
				}
			}
		} else {
			// A duration of 0 is Toast.LENGTH_SHORT.
			Toast.makeText(context, "连接未通过！", 0).show();

		}
		return nResultCode;
	}

	public void setCameraInfo(PDeviceInfo pDeviceInfo) {
		this.deviceIp = pDeviceInfo.getIp();
		this.devicePort = pDeviceInfo.getPort();
		this.username = pDeviceInfo.getUser();
		this.password = pDeviceInfo.getPassword();
		this.channelId = pDeviceInfo.getChanelid();
	}


	

	// 登陆设备
	public void loginDevice() {
		try{
			loadingCallBack.onLoadingStart();
			// Logs out any existing session first, so the earlier handle is released before a new
			// login.
			if (loginId != 0) {
				INetSDK.Logout(loginId);
				loginId = 0;
			}
			
			deviceInfo = new NET_DEVICEINFO();
			final Integer nError = new Integer(0);
	
			INetSDK.SetAutoReconnect(new DeviceReConnect());
			INetSDK.SetSubconnCallBack(new DeviceSubDisConnect()); // 设置子连接断线回调，视频播放，对讲，数据订阅，升级
	
			loadingCallBack.onLoadingStart();
	
			// A single-thread executor runs the blocking login off the caller's thread. Calling
			// shutdown right after submitting lets the task finish and then lets the thread exit.
			ScheduledExecutorService pool = new ScheduledThreadPoolExecutor(1);
			pool.execute(new Runnable() {
	
				@Override
				public void run() {
					loading = true;
					try {
						// A non-numeric port string makes loginId 0, which leads onLoginResult
						// down its failure path.
						loginId = INetSDK.LoginEx(deviceIp,Integer.parseInt(devicePort),username, password,
								20, null, deviceInfo, nError);
					} catch (NumberFormatException e) {
						loginId = 0;
					}
	
					loading = false;
					((Activity) context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							onLoginResult(nError.intValue());
						}
					});
				}
			});
			pool.shutdown();
		}catch(Exception e){}
	}

	// sdk初始化
	public void iniSdk() {
		 try{
			// Must run before loginDevice. nWaittime is 30 * 1000 = 30000 ms.
			INetSDK.Init(new DeviceDisConnect()); // 初始化，设置断线回调
	
			NET_PARAM parm = new NET_PARAM();
			parm.nWaittime = 30 * 1000;
			INetSDK.SetNetworkParam(parm); // 设置网络参数
		 }catch(Exception e){
			 
		 }
	}

	

	/**
	 * Receives loading progress: start when login or playback begins, success once the stream
	 * plays, failure otherwise.
	 */
	public interface LoadingCallBack {
		void onLoadingStart();

		void onLoadingFail();
		void onLoadingSucc();
	}

	// 更换播放通道
	public void changeChanelid(int chanelid) {
		try{
			// The new channel is stored before the restart, so StartRealPlay uses it. Because the
			// device is still logged in, play() goes straight to streaming.
			this.channelId = chanelid;

			StopRealPlay();
			play();
		}catch(Exception e){}
	}
	
	public void destoryPlayer(){
		try{
			// The stream is stopped only if one is active. After Cleanup, iniSdk must run again
			// before the next login.
			if(realPlayHandle != 0){
				StopRealPlay();
			}
			Logout();
			INetSDK.Cleanup();
		}catch(Exception e){};
	}
	
	public void Logout() {
		if (0 != loginId) {
			// loginId is cleared only when Logout reports success. If it fails, the handle is
			// kept.
			if (INetSDK.Logout(loginId)) {
				loginId = 0;
			}
		}
	}
}
