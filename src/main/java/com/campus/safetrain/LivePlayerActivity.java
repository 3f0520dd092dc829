/*
 * Plays a live stream picked from a channel list passed in the launching intent, and lets the user
 * switch channels, retry after failures and leave when the live or its plan stops. onCreate checks
 * the intent, wires the views and player listeners, then calls requestPlayUrl. That either plays
 * the channel's stored path at once or first resolves a url on a one-thread executor and comes
 * back on the UI thread. Player listeners only post message codes; messageHandler runs them on the
 * main thread to drive the loading overlay, restarts and live-status checks. Status replies and
 * EventBus events end the session through showEndDialog or the stop dialog, while the destroyed
 * and switchingChannel flags and a channel identity check drop late callbacks.
 */
package com.campus.safetrain;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.campus.aihuavideo.networkutils.RequestUtils;
import com.campus.http.okgo.OKGoEvent;
import com.campus.live.LiveOperator;
import com.campus.live.bean.LiveStatusEvent;
import com.campus.safetrain.adapter.SelectChannelAdapter;
import com.campus.safetrain.model.ISafeTrainLiveEvent;
import com.campus.safetrain.model.LiveChannel;
import com.campus.safetrain.model.SafeTrainLiveData;
import com.campus.view.dialog.AlertDialog;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.Interceptor.ISafeTrainEvent;
import com.mx.garrano.R;
import com.mx.garrano.utils.AnimationUtil;
import com.mx.garrano.utils.PreferencesUtils;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.widget.PLVideoView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public class LivePlayerActivity extends Activity implements View.OnClickListener {

	/** 自动隐藏控制栏 */
    private static final int VIEW_DID_LOAD = 2;
    /** 直播播放错误 */
    private static final int LIVE_PLAYER_ERROR = 3;
    /** 隐藏缓冲视图 */
    private static final int LIVE_HIDE_CACHE = 4;
    /** 开始播放当前频道 */
    private static final int LIVE_RECEIVER = 5;
    /** 网络可用时显示缓冲并检查直播状态 */
    private static final int SHOW_PLAYER_COMPLETED = 6;
    /** 关闭页面 */
    private static final int SHOW_PLAYER_ERROR = 7;
    /** 判断直播是否已开始 */
    private static final int CHECK_LIVE_STATUS = 8;
    
    /**
     * showRetryDialog builds a retry dialog only while none of these three is showing, and
     * showEndDialog builds endDialog at most once per activity.
     */
    private AlertDialog retryDialog, trainStopDialog, endDialog;

    //布局
    private RelativeLayout topLayout;
    /** 频道切换按钮视图 */
    private RelativeLayout channelLayout;
    /** 频道切换图标 */
    private ImageView channelIcon;
    /** 频道名 */
    private TextView channelName;
    /** 返回按钮 */
    private ImageView backButton;
    /** 缓冲视图 */
    private LinearLayout loadingLayout;
    /** 频道列表 */
    private ListView channelList;
    /** 缓冲框 */
    private ProgressBar loadingProgress;
    /** 缓冲文字 */
    private TextView loadingText;

    private PLVideoView videoView;
    
    //video
    /** 频道列表 */
	private ArrayList<LiveChannel> channels = new ArrayList<LiveChannel>();
	private LiveChannel currentChannel;
	/**
	 * Index into channels of the playing channel, read from the intent; onCreate finishes the
	 * activity when it is outside the list.
	 */
	private int position = -1;
	private SelectChannelAdapter channelAdapter;
	/**
	 * Whether the top bar is shown; showOrHideControl picks show or hide from it.
	 */
	private boolean controlVisible;
	private int topHeight;
	/**
	 * Counts IO errors since the last channel start; LIVE_RECEIVER resets it to 0.
	 */
	private int retryCount = 0;
    private boolean autoStart = true;
    /** 是否正在加载 */
    private boolean loading = false;
    /** 是否正在切换频道 */
    private boolean switchingChannel = false;
    /** 当前登录账号 */
    private String username = "";
    /** 来源 */
    private int   fromSource = 0;//0安全预案，1电大直播
    
    /** 消息处理器 */
    private Handler messageHandler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
    		case LIVE_PLAYER_ERROR://直播停止
    			try {
	    			// Acts only while loading or while the spinner shows, so a failure after the
	    			// first frame raises no dialog here; the stream is still stopped below in
	    			// either case.
	    			if(loading || loadingProgress.getVisibility()==View.VISIBLE){
	    				loading = false;
		    			loadingLayout.setVisibility(View.VISIBLE);
		    			loadingText.setText("播放失败");
		    			loadingProgress.setVisibility(View.GONE);
		    			// No dialog once onDestroy has set destroyed.
		    			if (!destroyed) {
		    				showRetryDialog(1);
						}
	    			}
	    			try {
	    				if(videoView != null){
	    					videoView.stopPlayback();
	    				}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
    			break;
    		case LIVE_HIDE_CACHE:
    			try{
    				// Posted when the first frame renders or buffering ends, so the overlay is
    				// hidden in both cases.
    				if(loading || loadingLayout.getVisibility()==View.VISIBLE) {
    					loading = false;
    					loadingLayout.setVisibility(View.GONE);
    				}
    			}catch (Exception e) {
					e.printStackTrace();
				}
				
    			break;
    		case LIVE_RECEIVER:
    			try{
    				retryCount = 0;
    				// Plays whatever path startPlayback last stored on currentChannel, not a path
    				// carried by the message; clearing switchingChannel lets the error listener
    				// act again.
    				videoView.setVideoPath(currentChannel.getRtmppath());
					videoView.start();
					switchingChannel = false;
    			}catch (Exception e) {
    				e.printStackTrace();
				}
    			break;
    		case SHOW_PLAYER_COMPLETED:
    			// Reached for the first two IO errors: with a network it shows buffering and
    			// checks the live status after 1000 ms; without one it goes straight to the
    			// failure path.
    			if(isNetworkAvailable(LivePlayerActivity.this)){
    				loadingLayout.setVisibility(View.VISIBLE);
    				loadingText.setText("缓冲中...");
    				loadingProgress.setVisibility(View.VISIBLE);
    				messageHandler.sendEmptyMessageDelayed(CHECK_LIVE_STATUS, 1000);
    			}else{
    				messageHandler.sendEmptyMessage(LIVE_PLAYER_ERROR);
    			}
    			break;
    		case SHOW_PLAYER_ERROR:
    			finish();
    			break;
			// Each check builds a new operator: source 1 asks by channel id, any other source by
			// plan code, execution code and channel id, and the callbacks below either restart the
			// stream or end the session.
			case CHECK_LIVE_STATUS:
				//判断当前直播是否已经结束
				if (fromSource == 1) {
					//电大
					new LiveOperator(LivePlayerActivity.this, liveCallback).isLiving(currentChannel.getChannelid());
				} else {
					//安全预案
					new SafeTrainOperator(LivePlayerActivity.this, safeTrainCallback).isLiving(
							currentChannel.getYaCode(),
							currentChannel.getYaExeCode(),
							currentChannel.getChannelid());
				}
				break;
    		// Auto-hide timer posted 3000 ms after the bar is shown; it leaves the bar up while
    		// the channel list is open.
    		case VIEW_DID_LOAD:
    			try {
					if(channelList.getVisibility() != View.VISIBLE){
						hideControlBar();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
    			break;
    		default:
    			break;
    		}
    	}
    };
    
    //安全预案直播状态检查回调
    private AsyEvent safeTrainCallback = new AsyEvent() {

		@Override
		public void onStart() {
			
		}

		@Override
		public void onSuccess(Object data) {
			// data is read as a Boolean live flag: false ends the session, true restarts the
			// stored path.
			if (!(Boolean)data) {//直播已停止
				showEndDialog();
			} else {
				//直播还是正常的
				resumePlayback();
			}
		}

		@Override
		public void onFailure(Object data) {
			// A failed check is handled as still live, so playback restarts.
			resumePlayback();
		}
	};
	
	//电大直播状态检查回调
	private OKGoEvent liveCallback = new OKGoEvent() {
		
		@Override
		public void onStart(Object data) {
			
		}
		
		@Override
		public void onSuccess(Object data) {
			// Replies for another channel id are ignored, e.g. when the user switched channels
			// before the reply came back.
			HashMap<String, String> result = (HashMap<String, String>) data;
			String channelId = currentChannel.getChannelid();
			if (channelId.equals(result.get("id"))) {
				//获取电大直播状态
				String status = result.get("status");
				if ("1".equals(status)) {
					resumePlayback();
				} else {
					// This activity also receives the posted event, but showEndDialog builds its
					// dialog only once, so the prompt is not doubled.
					EventBus.getDefault().post(new LiveStatusEvent(currentChannel.getChannelid(), "2"));
					showEndDialog();
				}
			}
		}
		
		@Override
		public void onNetError(Object data) {
			// A network error or failure restarts playback as if the live were still on.
			resumePlayback();
		}
		
		@Override
		public void onFailure(Object data) {
			resumePlayback();
		}
	};
	
	/**
	 * Shared by the end and stop dialogs; their confirm button just closes the screen.
	 */
	private View.OnClickListener finishClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
		}
	};
    
    /**
     * Set first in onDestroy; the error listener, the url reply and the failure handler check it
     * so work arriving after close is dropped.
     */
    private boolean destroyed = false;
    
	/***
     * 实例化UI变量
     */
	private void initViews(){
    	backButton = (ImageView)findViewById(R.id.iv_back);
    	channelLayout = (RelativeLayout)findViewById(R.id.rl_channel);
    	channelIcon = (ImageView)findViewById(R.id.iv_channel);
    	channelName = (TextView)findViewById(R.id.tv_channel);
    	loadingLayout = (LinearLayout)findViewById(R.id.ll_loading);
    	channelList = (ListView)findViewById(R.id.lv_channel);
    	topLayout = (RelativeLayout)findViewById(R.id.rl_top);
    	loadingProgress = (ProgressBar)findViewById(R.id.pb_loading);
		loadingText = (TextView)findViewById(R.id.tv_des);
    	// currentChannel must already be set; onCreate assigns it before calling initViews.
    	channelName.setText(currentChannel.getName());
    	// Flag 0 shows the initial loading text and sets loading to true.
    	Loading(0);
    	videoView.setOnErrorListener(new PLOnErrorListener() {
			
			@Override
			public boolean onError(int errorCode) {
				// Errors while destroyed or during a channel switch are ignored.
				if (destroyed || switchingChannel) {
					return false;
				}
				// IO errors get two re-buffers: from 0 the first error makes retryCount 1 and the
				// second 2, both re-check the live; the third makes 3 and shows the failure
				// dialog.
				if (errorCode == PLOnErrorListener.ERROR_CODE_IO_ERROR) {
					retryCount++;
					if(retryCount < 3) {
 		    			messageHandler.sendEmptyMessage(SHOW_PLAYER_COMPLETED);
 		    		} else {
 		    			messageHandler.sendEmptyMessage(LIVE_PLAYER_ERROR);
 		    		}
				} else {
					messageHandler.sendEmptyMessage(LIVE_PLAYER_ERROR);
				}
				return false;
			}
		});
    	videoView.setOnInfoListener(new PLOnInfoListener() {
			
			@Override
			public void onInfo(int arg0, int arg1) {
				switch (arg0) {
				case PLOnInfoListener.MEDIA_INFO_VIDEO_RENDERING_START://开始渲染
					messageHandler.sendEmptyMessage(LIVE_HIDE_CACHE);
					break;
					
				case PLOnInfoListener.MEDIA_INFO_BUFFERING_END://缓冲结束
					messageHandler.sendEmptyMessage(LIVE_HIDE_CACHE);
					break;

				default:
					break;
				}
			}
		});
    }
    
    
	/**
	 * type 0 plays as soon as the url is known; any other type goes through setPath, so
	 * LIVE_RECEIVER starts it after 100 ms.
	 */
	private void requestPlayUrl(final int type) {
		if ("9300".equals(currentChannel.getLiveType())) {//9300类型需先请求播放地址
			// Channel fields are copied into finals before the background task, and channel is
			// kept to compare with currentChannel when the reply arrives.
			final String channelId = currentChannel.getChannelid();
			final LiveChannel channel = currentChannel;
			// Without a stored mac, the text before the first underscore of the channel id is
			// used, e.g. "A1_7" gives "A1".
			final String mac = TextUtils.isEmpty(currentChannel.getMac()) ? channelId.split("_")[0] : currentChannel.getMac();
			final String username = this.username;
			final String 
						tempIp = currentChannel.getIp(),
						tempPort = currentChannel.getPort();
			// setPath(null) shows the loading text and stops the current stream without queuing a
			// start.
			setPath(null);
			final String url = "http://" + tempIp + ":" + tempPort + "/api/do.php";
			
			// shutdown right after execute still lets the queued task run; the one-thread pool
			// ends after it.
			ScheduledExecutorService executorService = new ScheduledThreadPoolExecutor(1);
			executorService.execute(new Runnable() {
				
					@Override
				public void run() {
						RequestUtils.getInstence(channelId, mac, username, tempIp,
			    				tempPort, url, new RequestUtils.RtmpCallBackInterface() {
			    					
			    					@Override
			    					public void onStart() {
			    					}
			    					
			    					@Override
			    					public void onResult(boolean result, final String rtmpUrl) {
			    						// A false result or a null url counts as a connection
			    						// failure; the dialog's retry calls requestPlayUrl(0).
			    						if (rtmpUrl == null || !result) {
			    							//返回空说明连接失败
			    							runOnUiThread(new Runnable() {
			    								
			    								@Override
			    								public void run() {
			    									// Drops the reply if the screen closed or another
			    									// channel has been picked since.
			    									if (destroyed || channel != currentChannel) {
			    										return;
			    									}
			    									loading = false;
					    			    			loadingLayout.setVisibility(View.VISIBLE);
					    			    			loadingText.setText("连接失败");
					    			    			loadingProgress.setVisibility(View.GONE);
					    			    			showRetryDialog(0);
			    								}
			    							});
			    							
			    							return;
			    						}
			    						runOnUiThread(new Runnable() {
			    							
			    							@Override
			    							public void run() {
			    								//设置当前的播放地址，设置好这个播放地址解析出来的rtmp的rtmpurl
			    								if (destroyed || channel != currentChannel) {
			    									return;
			    								}
			    								startPlayback(type, rtmpUrl);
			    							}
			    						});
			    					}
			    				}).getCheckUrlUdp();
					}
				});
			executorService.shutdown();
		} else {
			startPlayback(type, currentChannel.getRtmppath());
		}
	}

	/**
	 * Stores the url on the channel, so later restarts and LIVE_RECEIVER reuse it; type 0 starts
	 * directly and marks loading, other types use setPath.
	 */
	private void startPlayback(int type, String rtmpUrl) {
		currentChannel.setRtmppath(rtmpUrl);
		if(type == 0) {
			videoView.setVideoPath(rtmpUrl);
			videoView.start();
			loading = true;
		}else{
			setPath(rtmpUrl);
		}
	}
	
	/**
	 * 设置频道切换视图
	 */
    private void setupChannelPanel(){
		backButton.setOnClickListener(this);
		// Source 1 shows the channel name but hides the arrow and removes the click, so the list
		// cannot be opened.
		if (fromSource == 1) {
			channelLayout.setVisibility(View.VISIBLE);
			//电大直播不允许切换频道
			channelLayout.findViewById(R.id.iv_channel).setVisibility(View.GONE);
			channelLayout.setOnClickListener(null);
		} else {
			// A single unnamed channel hides the button but keeps its space, since INVISIBLE still
			// takes part in layout.
			if(channels.size() == 1 && TextUtils.isEmpty(currentChannel.getName())){
				channelLayout.setVisibility(View.INVISIBLE);
				channelLayout.setOnClickListener(null);
			}else{
				channelLayout.setVisibility(View.VISIBLE);
				//当频道列表大于1时可以切换频道，否则不允许切换频道
				if(channels.size() == 1){
					channelLayout.findViewById(R.id.iv_channel).setVisibility(View.GONE);
					channelLayout.setOnClickListener(null);
				}else{
					channelLayout.findViewById(R.id.iv_channel).setVisibility(View.VISIBLE);
					channelLayout.setOnClickListener(this);
				}
			}
		}
	}
    
    /**
     * 显示重连
     */
    private void showRetryDialog(final int type){
    	// Checks all three dialogs so retries don't stack and the stop and end prompts are not
    	// covered.
    	if((retryDialog == null || !retryDialog.isShowing()) && (trainStopDialog == null || !trainStopDialog.isShowing()) && (endDialog == null || !endDialog.isShowing())){
    		String msg = type == 0 ? "连接失败，请重试":"播放失败，请重试";
    		retryDialog = new AlertDialog(this).builder().setTitle("提示").setMsg(msg)
    				.setNegativeButton("取消", null).setPositiveButton("确定", new View.OnClickListener() {
    					
    					@Override
    					public void onClick(View arg0) {
    						try {
    							// The retry repeats the request with the same type that failed.
    							requestPlayUrl(type);
    						} catch (Exception e) {
    							e.printStackTrace();
    						}
    					}
    				}).setCancelable(false);
    		retryDialog.show();
    	}
    }
    
    /**
	 * 设置频道列表
	 */
	private void setupChannelList(){
		// measureControlBar also queues the first 3000 ms auto-hide.
		measureControlBar();
		channelAdapter = new SelectChannelAdapter(this, channels);
		channelAdapter.setIndex(position);
		channelList.setAdapter(channelAdapter);
		channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping the playing channel does nothing; otherwise a pending start for the old
				// channel is dropped, errors are muted until LIVE_RECEIVER runs, and
				// requestPlayUrl(1) starts the new one.
				if (LivePlayerActivity.this.position != position) {
					messageHandler.removeMessages(LIVE_RECEIVER);
					hideControlBar();
					currentChannel = channels.get(position);
					LivePlayerActivity.this.position = position;
					channelName.setText(currentChannel.getName());
					switchingChannel = true;
					setPath(null);
					requestPlayUrl(1);
				}
			}
		});
	}
	
	/**
	 * Restarts the stored path without changing the overlay, retryCount or loading.
	 */
	private void resumePlayback() {
		try{
			videoView.setVideoPath(currentChannel.getRtmppath());
			videoView.start();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void showEndDialog() {
		// A showing retry dialog is dismissed so only the end prompt remains.
		if (endDialog == null) {
			if (retryDialog != null) {
				retryDialog.dismiss();
			}
			endDialog = new AlertDialog(this).builder().setTitle("提示").setMsg("直播已结束，退出当前直播！")
					.setCancelable(false)
					.setPositiveButton("确定", finishClickListener);
			endDialog.show();
		}
	}
	
    /**
	 * 测量顶部布局
	 */
	private void measureControlBar(){
		try {
			// measure(0, 0) passes unspecified specs, giving the bar's natural height before
			// layout.
			topLayout.measure(0, 0);
			//获取顶部布局高度
			topHeight = topLayout.getMeasuredHeight();
			messageHandler.sendEmptyMessageDelayed(VIEW_DID_LOAD, 3000);
			channelList.setVisibility(View.GONE);
			controlVisible = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
	 * 显示控制栏
	 */
	private void showControlBar(){
		try {
			channelList.setVisibility(View.GONE);
			// Slides the bar in over 200 ms and queues the next auto-hide.
			AnimationUtil.with().topMoveToViewLocation(topLayout, 200);
			messageHandler.sendEmptyMessageDelayed(VIEW_DID_LOAD, 3000);
			controlVisible = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
	 * 显示或隐藏频道列表
	 */
	private void toggleChannelList(){
		try {
			if(channelList.getVisibility() == View.GONE){
				channelIcon.setImageResource(R.drawable.ic_arrow_up);
				showControlBar();
				RelativeLayout.LayoutParams  layoutParams = (RelativeLayout.LayoutParams )channelList.getLayoutParams();
				// Width is the saved screen height minus 28 dp, split in three; e.g. 1080 px with
				// 28 dp at 84 px gives (1080 - 84) / 3 = 332 px.
				layoutParams.width = (PreferencesUtils.getSharePreInt(LivePlayerActivity.this, "SCREEN_HEIGHT")-PreferencesUtils.dip2px(LivePlayerActivity.this, 28))/3;
				layoutParams.height = PreferencesUtils.getSharePreInt(LivePlayerActivity.this, "SCREEN_WIDTH");
				channelList.setLayoutParams(layoutParams);
				channelAdapter.setIndex(position);
				channelAdapter.notifyDataSetChanged();
				channelList.setVisibility(View.VISIBLE);
				// Auto-hide is cancelled while the list is open; closing the list queues it again.
				messageHandler.removeMessages(VIEW_DID_LOAD);
			}else{
				channelList.setVisibility(View.GONE);
				channelIcon.setImageResource(R.drawable.ic_arrow_down);
				messageHandler.sendEmptyMessageDelayed(VIEW_DID_LOAD, 3000);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
	 * 隐藏控制栏
	 */
	private void hideControlBar(){
		try {
			channelList.setVisibility(View.GONE);
			channelIcon.setImageResource(R.drawable.ic_arrow_down);
			AnimationUtil.with().moveToViewTop(topLayout, 200);
			controlVisible = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
	/**
	 * 判断当前网络是否可用连接
	 * @param context
	 * @return
	 */
	public static boolean isNetworkAvailable(Context context) {
		// A network that is connecting also counts as available; no active network returns false.
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Activity.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}
	
	/**
	 * 显示缓冲视图
	 * @param flag 0加载中，1缓冲中，其他为发送指令中...
	 */
	public void Loading(int flag){
    	// Always sets loading, which lets LIVE_PLAYER_ERROR and LIVE_HIDE_CACHE act on the
    	// overlay.
    	loading = true;
    	loadingLayout.setVisibility(View.VISIBLE);
    	String message = flag == 0 ? "加载中...":(flag == 1 ? "缓冲中...":"发送指令中...");
		loadingText.setText(message);
    	loadingProgress.setVisibility(View.VISIBLE);
    }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_channel:
			toggleChannelList();
			break;
		case R.id.iv_back:
			// Errors from stopping are ignored so the screen still closes.
			try {
				videoView.stopPlayback();
			} catch (Exception e) {
			}
			this.finish();
			break;
			
		default:
			break;
		}
	}
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_liveplayer);
		//保持屏幕常亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		EventBus.getDefault().register(this);
		position = getIntent().getIntExtra("position", -1);
		username = com.campus.conmon.PreferencesUtils.getSharePreStr(LivePlayerActivity.this, "account_username");
		channels = (ArrayList<LiveChannel>) getIntent()
				.getSerializableExtra("channels");
		// A missing list or a position outside it, e.g. 3 with three channels, finishes before any
		// view is touched.
		if (channels == null || channels.size() == 0 || position < 0 || channels.size()-1 < position) {
			finish();
			return;
		}
		//来源
		fromSource = getIntent().getIntExtra("from", 0);
		currentChannel = channels.get(position);
		AVOptions options = new AVOptions();

        options.setInteger("live-streaming", 1);

        options.setInteger("fast-open", 1);

        options.setInteger("open-retry-times", 5);

        // the unit of timeout is ms
        options.setInteger("timeout", 8 * 1000);
        
        options.setInteger("cache-buffer-duration", 100);
        
        options.setInteger("max-cache-buffer-duration", 500);
		
		// videoView must be found before initViews attaches listeners to it, and options are set
		// before requestPlayUrl(0) starts the first stream.
		try {
			videoView = (PLVideoView)findViewById(R.id.PLVideoView);
			initViews();
			setupChannelPanel();
    		setupChannelList();
    		
    		videoView.setDisplayAspectRatio(2);
            videoView.setAVOptions(options);
            
            requestPlayUrl(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// destroyed is set first so callbacks that run during teardown already skip their
			// work.
			destroyed = true;
			loading = false;
			loadingLayout.setVisibility(View.GONE);
			videoView.stopPlayback();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// Removing every message code stops delayed work such as the 3000 ms auto-hide or
				// the status check from running after close.
				EventBus.getDefault().unregister(LivePlayerActivity.this);
				messageHandler.removeMessages(VIEW_DID_LOAD);
				messageHandler.removeMessages(LIVE_PLAYER_ERROR);
				messageHandler.removeMessages(LIVE_HIDE_CACHE);
				messageHandler.removeMessages(LIVE_RECEIVER);
				messageHandler.removeMessages(SHOW_PLAYER_COMPLETED);
				messageHandler.removeMessages(SHOW_PLAYER_ERROR);
				messageHandler.removeMessages(CHECK_LIVE_STATUS);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	 /**
     * 显示发送指令中
     * @param event
     */
   public void onEventMainThread(RequestUtils.UpdateEvent event){
 	  try {
   		// Any non-null event switches the overlay to the sending-command text.
   		if(event != null){
				 Loading(3);
   		}
 	} catch (Exception e) {
 		e.printStackTrace();
 	}
   }
   
   /**
    * 直播状态变化通知
    * @param event
    */
  public void onEventMainThread(LiveStatusEvent event){
	  try {
    		// Only source 1 reacts, and only to status "2" for the playing channel id.
    		if(event != null && fromSource == 1){
    			if(event.getId().equals(currentChannel.getChannelid()) && "2".equals(event.getStatus())){
    				showEndDialog();
    			}
    		}
	} catch (Exception e) {
		e.printStackTrace();
	}
  }
	
	public void onEventMainThread(ISafeTrainLiveEvent event) {
		// Other sources match the plan code, execution code and channel id; only a livestop status
		// ends the session.
		if (event != null && event.getData() != null && fromSource != 1) {
			SafeTrainLiveData data = event.getData();
			if (currentChannel.getYaCode().equals(data.getYaCode())
					&& currentChannel.getYaExeCode().equals(data.getYaExeCode())
					&& currentChannel.getChannelid().equals(data.getChannelID())) {
				if (event.getStatus() == ISafeTrainLiveEvent.mStatus.livestop) {
					//直播停止
					showEndDialog();
				} else if (event.getStatus() == ISafeTrainLiveEvent.mStatus.changequality) {
				}
			}
		}
	}
	
	/**
	 * 预案停止通知
	 * @param event
	 */
  public void onEventMainThread(ISafeTrainEvent event) {
	  // A trainstop for the current execution code closes the retry and end dialogs and shows the
	  // stop dialog once.
	  if (fromSource != 1 && event != null && event.getStatus() == ISafeTrainEvent.mStatus.trainstop) {
		  try {
			if (event.getData().getYazxCode().equals(currentChannel.getYaExeCode())) {
				  if (retryDialog != null) {
						retryDialog.dismiss();
					}
					if (endDialog != null) {
	    				endDialog.dismiss();
	    			}
					if (trainStopDialog == null || !trainStopDialog.isShowing()) {
						trainStopDialog = new AlertDialog(this).builder().setTitle("提示").setMsg("预案已停止，退出当前直播！")
								.setCancelable(false)
								.setPositiveButton("确定", finishClickListener);
						trainStopDialog.show();
					}
			  }
		} catch (Exception e) {
			e.printStackTrace();
		}
	  }
  }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is consumed and finish runs 500 ms later through SHOW_PLAYER_ERROR; menu is
			// consumed with no action.
			messageHandler.sendEmptyMessageDelayed(SHOW_PLAYER_ERROR, 500);
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			// Each touch down toggles the top bar.
			case MotionEvent.ACTION_DOWN:
				showOrHideControl();
				break;
	
			default:
				break;
		}
		return super.onTouchEvent(event);
	}
    
    /**
     * 设置播放Path
     * @param path
     */
     public void setPath(String path){
    	try {
    		// A non-empty path shows the buffering text; null or empty shows loading.
    		if(path != null && !"".equals(path)){
    			Loading(1);
    		}else{
    			Loading(0);
    		}

    		videoView.stopPlayback();
	    	// A non-null path, even empty, queues LIVE_RECEIVER after 100 ms, which plays
	    	// currentChannel's stored path rather than this argument.
	    	if(path != null){
	    		messageHandler.sendEmptyMessageDelayed(LIVE_RECEIVER, 100);
	    	}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
     
     /**
      * 显示控制栏或隐藏控制栏
      */
     public void showOrHideControl() {
    	 if (!controlVisible) {
			showControlBar();
    	 } else {
    		hideControlBar();
    		// Hiding by touch also cancels a pending auto-hide.
    		messageHandler.removeMessages(VIEW_DID_LOAD);
    	}
    }
}
