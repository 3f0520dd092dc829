/*
 * Abstract base for a live-video player screen. initStrategy picks a concrete strategy from the
 * launch Intent, sets its context and calls getDeviceType to copy connection details.
 * iniPlayerView must then run in an Activity that contains the player layout: it shows the
 * matching view and routes surface callbacks to abstract lifecycle methods. deviceType is static,
 * so all instances share it, and getM_PlayView, iniPlayerView and surfaceClick all branch on it.
 * showFalieDialog offers a retry that either restarts the player or reloads the saved path.
 */
package com.campus.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import com.campus.aihuavideo.LivePlayerHelp;
import com.campus.camera.abxplayer.AbxMonitor;
import com.campus.camera.abxplayer.AbxPlayer;
import com.campus.conmon.CameraData;
import com.campus.hscroll.ItemData;
import com.campus.view.dialog.AlertDialog;
import com.mx.garrano.R;
import com.mx.garrano.view.Loading;
import com.pili.pldroid.player.widget.PLVideoTextureView;

import java.util.ArrayList;

import org.jivesoftware.smack.util.StringUtils;

public abstract class ICameraStrategy {

	/**
	 * Written by both initStrategy and getDeviceType. 400 uses AbxMonitor; 0, 300 and 500 use the
	 * PLVideoTextureView from LivePlayerHelp; any other value uses the plain SurfaceView.
	 */
	static int deviceType =0;

	public static String VIDEO_SCREAN_BROAD = "video_screan_broad";

	protected LivePlayerHelp livePlayerHelp;
	private AlertDialog dialog;
	protected Context mContext;
	private boolean isReady = false;
	
	protected int selPos = 0;
	/**
	 * These defaults are replaced by getDeviceType with the Intent's extras, which are null when
	 * absent.
	 */
	private String ip = "192.168.1.99";
	private String port = "37777";
	protected String strUser = "admin";
	protected String strPassword = "admin";
	protected int channelId = 0;
	private String channelPath = "";
	protected String mac = "";
	protected String videodeviceid;

	private String softwareVersion;
	private ArrayList<CameraData> cameraList = new ArrayList<CameraData>();
	private String videoDeviceType;
	private boolean isSwitching = false;
	private String resolution, stream;
	private ArrayList<ItemData> itemList = new ArrayList<ItemData>();
	
	private boolean isEnabled = true;
	private int retryCount = 0;
	private ArrayList<String> pathList = new ArrayList<String>();
	private String pendingPath = "";
	private String currentPath="";
	protected Loading mLoading;
	private SurfaceHolder surfaceHolder;
	
	protected AbxMonitor monitor;
	protected PLVideoTextureView plVideoView;
	protected SurfaceView m_PlayView;
	
	//视频的宽的高度
	protected int mScreenWidth;
	//视频高度
	protected int mScreenHeight; 
	//非全屏是的视频高度
	protected int mNormalHeight; 
	
	
	/**
	 * Returns null for a null Intent. With devicestype absent (0), a channel string starting with
	 * "rtsp" gives 600, one starting with "rtmp" or "http" gives 500, and anything else leaves 0;
	 * the 400 case and the default both build an AbxPlayer.
	 */
	public static ICameraStrategy initStrategy(Intent intent,Context context){
		ICameraStrategy strategy=null;
		if(intent==null){
			return strategy;
		}
		deviceType = intent.getIntExtra("devicestype", 0);
		if(deviceType==0){
			String path = intent.getStringExtra("chanel");
			if(path!=null && path.startsWith("rtsp")){
				deviceType=600;
			}else if((path!=null && path.startsWith("rtmp")) || (path!=null && path.startsWith("http"))){
				deviceType=500;
			}
		}

		switch (deviceType) {
		case 400:
			strategy = new AbxPlayer();
			// mContext must be set before getDeviceType, which builds mLoading from it.
			strategy.mContext=context;
			strategy.getDeviceType(intent);			
			break;
		default:
			strategy = new AbxPlayer();
			strategy.mContext=context;
			strategy.getDeviceType(intent);			
			break;
		}
		
		return strategy;
		
		
	}
	
	/**
	 * Returns -1 for a null Intent, otherwise the resolved type; it re-reads devicestype, so the
	 * URL inference from initStrategy is repeated below.
	 */
	public  int getDeviceType(Intent intent){
		if(intent==null){
			return -1;
		}
		stream = intent.getStringExtra("stream");
		resolution = intent.getStringExtra("resolution");
		if (StringUtils.isNullOrEmpty(resolution)) {
			resolution = "";
		} else {
			resolution = intent.getStringExtra("resolution");
		}
		ip = intent.getStringExtra("ip");
		port = intent.getStringExtra("port");
		strUser = intent.getStringExtra("user");
		strPassword = intent.getStringExtra("password");
		mac = intent.getStringExtra("mac");
		videodeviceid = intent.getStringExtra("videodeviceid");
		videoDeviceType = intent.getStringExtra("videodevicetype");
		deviceType = intent.getIntExtra("devicestype", 0);
		selPos = intent.getIntExtra("selpos", 0);

		softwareVersion = intent.getStringExtra("sversion");
		mac = intent.getStringExtra("mac");
		// these device types pass the channel as a string
		if (deviceType == 0 || deviceType == 100
				|| deviceType == 200
				|| deviceType == 300) {
			channelPath = intent.getStringExtra("chanel");
		} else {
			channelId = intent.getIntExtra("chanel", 0);
		}
		
		if (deviceType == 0) {// infer the type from the channel URL
			String str = channelPath;
			if(str!=null && str.startsWith("rtsp")){
				deviceType=600;
			}else if((str!=null && str.startsWith("rtmp")) || (str!=null && str.startsWith("http"))){
				deviceType=500;
			}
		} 
		mLoading = new Loading(mContext, R.style.alertdialog_theme);
		return deviceType;
	}
	
	/**
	 * Returns null until iniPlayerView has assigned the view for the current type.
	 */
	public  View getM_PlayView(){
		View view;
		switch (deviceType) {
		case 0:	
		case 300:	
		case 500:
			view = plVideoView;
			break;
		case 400:	
			view =monitor;
			break;
		default:
			view=m_PlayView;
			break;
		}
		return view;
		
	}
	
	/**
	 * Call after getDeviceType. For types outside 0, 300, 400 and 500, surfaceHolder comes from
	 * m_PlayView.
	 */
	public void iniPlayerView(){
		// All three views are looked up for every type; the 400 case also needs the layout,
		// because LivePlayerHelp is built on it.
		m_PlayView = (SurfaceView)((Activity)mContext).findViewById(R.id.view_PlayWindow);
		monitor = (AbxMonitor)((Activity)mContext).findViewById(R.id.monitor);
		RelativeLayout layout = (RelativeLayout)((Activity)mContext).findViewById(R.id.layout_rtmp_video);
		switch (deviceType) {
		case 0:	
		case 500:	
			m_PlayView.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
			livePlayerHelp=new LivePlayerHelp(mContext,layout);
			livePlayerHelp.initPlayerView(resolution);
			plVideoView = livePlayerHelp.getVideoView();
			// Types 0 and 500 both play the channel URL, kept in currentPath for a retry.
			currentPath = channelPath;
			livePlayerHelp.setPath(currentPath);
			surfaceHolder = m_PlayView.getHolder();
			break;
		case 300:
			m_PlayView.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
			livePlayerHelp=new LivePlayerHelp(mContext,layout);
			livePlayerHelp.initPlayerView(resolution);
			plVideoView = livePlayerHelp.getVideoView();
			livePlayerHelp.Loading(0);
			surfaceHolder = m_PlayView.getHolder();
			break;
		case 400:	
			livePlayerHelp=new LivePlayerHelp(mContext,layout);
			m_PlayView.setVisibility(View.GONE);
			monitor.setVisibility(View.VISIBLE);
			layout.setVisibility(View.GONE);
			surfaceHolder = monitor.getHolder();
			break;
		default:
			surfaceHolder = m_PlayView.getHolder();
			break;
		}
		// setPlayView runs before the surface callback is added, so subclasses get the container
		// before any surface event.
		setPlayView(((Activity)mContext).findViewById(R.id.fl_player_container));

		// Subclasses react to surface events through the abstract methods and never touch the
		// holder themselves.
		surfaceHolder.addCallback(new SurfaceHolder.Callback() {

			@Override
			public void surfaceDestroyed(SurfaceHolder arg0) {

				ICameraStrategy.this.surfaceDestroyed();

			}

			@Override
			public void surfaceCreated(SurfaceHolder arg0) {

				ICameraStrategy.this.surfaceCreated();


			}

			@Override
			public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2,
					int arg3) {

				ICameraStrategy.this.surfaceChanged();
			}
		});
	}


	

	abstract public void before();
	
	abstract public void onConfigurationChanged(Configuration newConfig);
	
	abstract public void changeChannel();
	
	abstract public void setData(String userName, String password, String ip, String prot);
	
	abstract public void getPic(CaptureListener listener);
	
	abstract public void stop();
	
	abstract public void surfaceChanged();
	
	abstract public void surfaceCreated();

	abstract public void surfaceDestroyed();
	
	abstract public void init();
	
	abstract public void start();
	
	abstract public void destroy();
	
	abstract public void setPlayView(View view);
	
	abstract public void upDate();
	
	abstract public void restart();
	
	public void setmScreenWidth(int mScreenWidth) {
		this.mScreenWidth = mScreenWidth;
	}
	public void setmScreenHeight(int mScreenHeight) {
		this.mScreenHeight = mScreenHeight;
	}
	
	public void setmNormalHeight(int mNormalHeight) {
		this.mNormalHeight = mNormalHeight;
	}
	/**
	 * Attaches the listener to whichever view the current type shows; type 400 also attaches it to
	 * the loading layout.
	 */
	public void surfaceClick(View.OnClickListener listener){
		switch (deviceType) {
		case 0:	
		case 300:	
		case 500:
			((Activity)mContext).findViewById(R.id.layout_rtmp_video).setOnClickListener(listener);
			break;
		case 400:	
		((Activity)mContext).findViewById(R.id.monitor).setOnClickListener(listener);
		((Activity)mContext).findViewById(R.id.ll_loading1).setOnClickListener(listener);
			break;
		default:
			((Activity)mContext).findViewById(R.id.view_PlayWindow).setOnClickListener(listener);
			break;
		}
	}
	/**
	 * Does nothing without livePlayerHelp or while a dialog is already showing, so retries never
	 * stack. Type 0 means connection failure, 1 playback failure and 2 timeout; any other type
	 * leaves the message empty.
	 */
	protected void showFalieDialog(final int type) {
	if(livePlayerHelp==null){
		return;
	}
	
		if (dialog != null && dialog.isShowing()) {
			return;
		}
		String message = "";
		if (type == 0) {
			message = "连接失败，是否重试";
		} else if (type == 1) {
			message = "播放失败，是否重试";
		} else if (type == 2) {
			message = "连接超时是否重试";
		}
		dialog = new AlertDialog(mContext).builder().setTitle("提示").setMsg(message)
				.setNegativeButton("取消", null)
				.setPositiveButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Confirming type 0 restarts the player only for device type 400; types 1
						// and 2 reload currentPath into livePlayerHelp.
						if (type == 0) {
							if (deviceType == 400) {
								ICameraStrategy.this.restart();
							}
						} else {
							livePlayerHelp.setPath(currentPath);
						}

					}
				}).setCancelable(false)
				.setNegativeButton("取消", new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						ICameraStrategy.this.stop();
					}
				});
		dialog.show();
	}
}
