/*
 * Logs in to a video server through the DPSDK client, pulls one camera's live stream and renders
 * it on a SurfaceView through the play library. The constructor creates the SDK. Callers then set
 * the connection settings and the view, call login, which picks a free play port and builds the
 * media callback, and then call startPlayer, which opens that port and requests the stream whose
 * data the callback pushes into it. The SDK value and the login flag are static, so every instance
 * shares them. destoryNetPlayer stops play, logs out and destroys the SDK, in that order.
 */
package com.campus.dhnetplayer;

import android.view.SurfaceView;

import com.company.PlaySDK.IPlaySDK;
import com.dh.DpsdkCore.Get_RealStream_Info_t;
import com.dh.DpsdkCore.IDpsdkCore;
import com.dh.DpsdkCore.Login_Info_t;
import com.dh.DpsdkCore.Return_Value_Info_t;
import com.dh.DpsdkCore.fDPSDKDevStatusCallback;
import com.dh.DpsdkCore.fMediaDataCallback;

public class DHNetPlayer {


	/**
	 * Connection settings read by login and startPlayer; the initial values are only defaults, and
	 * startPlayer overwrites cameraId with the camera it is asked to play.
	 */
	public static class NetInfo {


		public String serverIp ="192.168.1.80";// ip地址
		public String port ="9000";
		public String username ="admin";// 用户名
		public String password ="admin";// 密码
		public String cameraId = "100010$1$0$0";

	}

	private int playPort =0;
	private NetInfo netInfo;
	
	private SurfaceView playerView;


	static IDpsdkCore dpsdkCore = new IDpsdkCore();
	/**
	 * Only ever 0 or 1 here: login sets 1 on success, and login or logoutIfLoggedIn set it back to
	 * 0, so it marks an open session rather than holding an SDK handle.
	 */
	static long loginHandle = 0;
	static int createResult = 0;
	/**
	 * Passed to DPSDK_Create in the constructor; its nReturnValue is then the first argument of
	 * every later DPSDK call in this class.
	 */
	static Return_Value_Info_t returnValueInfo = new Return_Value_Info_t();
	private fMediaDataCallback mediaDataCallback;

	private int dGroupLength = 0;
	private String dGroupStr = "";

	
	public DHNetPlayer() {

		//init
		createResult = IDpsdkCore.DPSDK_Create(1, returnValueInfo);
	
	}

	/**
	 * Falls back to 9000 when the text is null, empty or not an integer, e.g. "abc" gives 9000 and
	 * "9100" gives 9100.
	 */
	private int parsePort(String port) {
		
		try{
			if (null != port && port.length() > 0) { return Integer.valueOf(port); }
		}catch(Exception e){
			
		}
		
		return 9000;
	}

	
	/**
	 * 注销上次登录
	 */
	private void logoutIfLoggedIn() {
		if (loginHandle != 0) {
			int logoutRet = IDpsdkCore.DPSDK_Logout(returnValueInfo.nReturnValue, 10000);
			if (logoutRet == 0) {
				loginHandle = 0;
			}
		}
	}
	/**
	 * Fails when there is no view; otherwise it opens the port with a 102400-byte buffer and
	 * closes it again if play to the view cannot start, so a false result leaves no stream open.
	 */
	private boolean openAndPlay() {
		int bOpenStream = 0;
		int bPlayResult = 0;

		if (null == playerView) {
			return false;
		}
		bOpenStream = IPlaySDK.PLAYOpenStream(playPort, null, 0, 1024 * 100);
		if (bOpenStream == 0) {
			return false;
		}

		bPlayResult = IPlaySDK.PLAYPlay(playPort, playerView);
		if (bPlayResult == 0) {
			IPlaySDK.PLAYCloseStream(playPort);
			return false;
		}

		return true;
	}


	/**
	 * The camera stream is closed first (30000 ms timeout), then the play port is stopped and
	 * closed; the separate try blocks let the port still be released when the first step throws,
	 * e.g. when netInfo was never set.
	 */
	public void StopRealPlay() {
		try {
			IDpsdkCore.DPSDK_CloseRealStreamByCameraId(returnValueInfo.nReturnValue, netInfo.cameraId.getBytes(), 30000);

		} catch (Exception e) {

		}
		try {
			IPlaySDK.PLAYStopSoundShare(playPort);
			IPlaySDK.PLAYStop(playPort);
			IPlaySDK.PLAYCloseStream(playPort);
		} catch (Exception e) {
			e.printStackTrace();
		}


	}

	public void destoryNetPlayer() {
		try {// 销毁sdk
		
			StopRealPlay();
			logoutIfLoggedIn();// 注销用户

			IDpsdkCore.DPSDK_Destroy(returnValueInfo.nReturnValue);
		} catch (Exception e) {

		}
	}
	
	public void loadAllreg() {
		try {
			Return_Value_Info_t ret = new Return_Value_Info_t();
			fDPSDKDevStatusCallback fdpsdkDevStatusCallback = new fDPSDKDevStatusCallback() {
				@Override
				public void invoke(int nType, byte[] pRet, int nLen) {

				}
			};

			String text = "";
			int ret1 = IDpsdkCore.DPSDK_SetDPSDKDeviceStatusCallback(returnValueInfo.nReturnValue, fdpsdkDevStatusCallback);
			text = "DPSDK_SetDPSDKDeviceStatusCallback:" + ret1 + "\n";

			ret1 = IDpsdkCore.DPSDK_LoadDGroupInfo(returnValueInfo.nReturnValue, ret, 60000);
			text += "DpsdkLoadDGroupInfo : " + ret1 + "\n";
			if (ret1 == 0) {
				dGroupLength = ret.nReturnValue;
			}

			byte[] bt = new byte[dGroupLength + 1];
			ret1 = IDpsdkCore.DPSDK_GetDGroupStr(returnValueInfo.nReturnValue, bt,  dGroupLength, 60000);

			if (ret1 == 0) {
				dGroupStr = new String(bt, "utf-8");
			}
			System.out.println( dGroupStr);
		} catch (Exception e) {


			e.printStackTrace();
		}
	}





	


	/**
	 * Returns 0 only when DPSDK_Login succeeds and -1 otherwise, also when a swallowed exception
	 * such as a missing netInfo ends it early; any earlier session is logged out first.
	 */
	public int login() {

		int rs = -1;

		try {

			if (loginHandle != 0) {
				IDpsdkCore.DPSDK_Logout(returnValueInfo.nReturnValue, 10000);
				loginHandle = 0;
			}

			Login_Info_t stuLoginInfo = new Login_Info_t();
			stuLoginInfo.szIp = netInfo.serverIp.getBytes();
			stuLoginInfo.nPort =  parsePort(netInfo.port);
			stuLoginInfo.szUsername = netInfo.username.getBytes();
			stuLoginInfo.szPassword = netInfo.password.getBytes();
			stuLoginInfo.nProtocol = 2;

			int loginFlag = IDpsdkCore.DPSDK_Login(returnValueInfo.nReturnValue, stuLoginInfo,  10000);
			if (loginFlag == 0) {
				IDpsdkCore.DPSDK_SetCompressType(returnValueInfo.nReturnValue, 1);
				loginHandle = 1;

				// 获取播放库通道端口
				playPort = IPlaySDK.PLAYGetFreePort();
				rs=0;
				// Built only after playPort is set, because each data block it receives goes
				// straight into that port; startPlayer hands it to DPSDK_GetRealStream.
				mediaDataCallback = new fMediaDataCallback() {
					@Override
					public void invoke(int nRealHandle, int nDataType, int nStreamType, byte[] pDevInfo, int nPkgLenth,byte[] pBuffer, int nBufferLen) {

						int inputCount = IPlaySDK.PLAYInputData(playPort, pBuffer, nBufferLen);
						if (inputCount == 0) {
						}

					}
				};

			} else {

				loginHandle = 0;

			}

		} catch (Exception e) {


		}
		return rs;
	}



	public void setNetInfo(NetInfo netInfo) {
		this.netInfo = netInfo;

	}

	public void setPlayerView(SurfaceView playerView){
		
		try{
			this.playerView=playerView;
		}catch(Exception e){
			
		}
		
	}
	
	
	public int snapShot(String path) {
		
		int success=-1;
		
		
		try{
			
			success=IPlaySDK.PLAYCatchPicEx(playPort, path, 1);
			
			
			
		}catch(Exception e){
			
			
		}
		
		return success;
	}

	/**
	 * Needs login and setPlayerView first, since it uses playPort, mediaDataCallback and
	 * playerView; returns 0 only when a stream request succeeds.
	 */
	public int startPlayer(String cameraId) {

		int rs = -1;

		try {
			if (openAndPlay()) {

				Return_Value_Info_t realRet = new Return_Value_Info_t();
				netInfo.cameraId = cameraId;

				Get_RealStream_Info_t stuRealStreamInfo = new Get_RealStream_Info_t(); // 初始化

				System.arraycopy(cameraId.getBytes(), 0, stuRealStreamInfo.szCameraId, 0, cameraId.length());

				stuRealStreamInfo.nMediaType = 1;
				stuRealStreamInfo.nRight = 0;
				// 先取辅码流，失败再取主码流
				stuRealStreamInfo.nStreamType = 2;
				stuRealStreamInfo.nTransType = 1;

				// Each request waits up to 3000 ms; the retry changes only nStreamType, and rs
				// below reflects whichever attempt ran last.
				int result = IDpsdkCore.DPSDK_GetRealStream(returnValueInfo.nReturnValue, realRet, stuRealStreamInfo, mediaDataCallback, 3 * 1000); if (result != 0) {
					stuRealStreamInfo.nStreamType = 1;
					result = IDpsdkCore.DPSDK_GetRealStream(returnValueInfo.nReturnValue, realRet, stuRealStreamInfo, mediaDataCallback, 3 * 1000);
				}
				
				
				if(result==0){
					rs=0;
				}
			}
		} catch (Exception e) {

			
		}

		return rs;
	}
	/**
	 * Both surface hooks bind playPort to the current playerView again, so they rely on login
	 * having chosen a port already.
	 */
	public void surfaceCreated() {
		IPlaySDK.InitSurface(playPort, playerView);
	}
	public void surfaceChanged() {
		IPlaySDK.InitSurface(playPort, playerView);
	}

	public void surfaceDestroyed() {

	}



}
