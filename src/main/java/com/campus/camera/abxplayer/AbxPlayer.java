/*
 * Plays live video from one camera channel through an AbxCamera session, as an ICameraStrategy.
 * init() builds the camera, registers this object for its callbacks and attaches the monitor view.
 * start() first asks the server whether the device is offline, and only the success callback
 * connects, logs in and starts the stream. Session result codes and the first decoded frame arrive
 * as listener callbacks and become messages on messageHandler. Those messages drive the loading
 * overlay, error dialogs and a watchdog thread that reconnects while no frame appears. frameShown,
 * waitSeconds and watchdogThread are shared between that handler and the watchdog thread.
 */
package com.campus.camera.abxplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.camera.CaptureListener;
import com.campus.camera.ICameraStrategy;
import com.campus.camera.PlayerOperator;
import com.campus.camera.abxplayer.utils.IRegisterIOTCListener;
import com.campus.camera.abxplayer.utils.PlayManager;
import com.campus.conmon.Utils;
import com.campus.http.okgo.OKGoEvent;
import com.mx.garrano.R;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * Reads fields of ICameraStrategy such as monitor, mContext, strUser, strPassword, mac and
 * channelId, so they must hold the current device before init() and start() run.
 */
public class AbxPlayer extends ICameraStrategy implements IRegisterIOTCListener {
    /**
     * Current session. init() and changeChannel() replace it, destroy() sets it to null, and
     * receiveSessionInfo compares it by identity to drop callbacks from a replaced session.
     */
    AbxCamera camera;
    ScheduledExecutorService scheduler = new ScheduledThreadPoolExecutor(1);
    /**
     * Set by message 10 once a frame for the current channel shows, cleared by messages 1 to 6 and
     * 8, and polled by the watchdog thread.
     */
    private boolean frameShown;
    /**
     * Looked up in init(); stop(), onConfigurationChanged and most offlineCallback handlers
     * dereference it without a check, so init() has to run first.
     */
    View playerContainer;
    /**
     * Message 9 starts a new watchdog only while this is null; stopWatchdog() and the thread
     * itself clear it.
     */
    private Thread watchdogThread;

    /**
     * Seconds counted by the watchdog since it started or was last reset; a repeated message 9
     * sets it back to 0.
     */
    int waitSeconds = 0;

    /**
     * Binds the monitor to channel 0 of the current camera, and its handler dismisses mLoading
     * when the monitor sends message 1. The no-argument Handler needs a looper on the calling
     * thread.
     */
    private void attachMonitor() {
        monitor.attachCamera(camera, 0, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    mLoading.dismiss();
                }
            }
        });
    }

    /**
     * Clearing the field here makes the thread's own check at exit fail, so it leaves alone any
     * watchdog started later.
     */
    private void stopWatchdog() {
        if (watchdogThread != null) {
            watchdogThread.interrupt();
            watchdogThread = null;
        }
    }

    @Override
    public void stop() {
        // Runs first so the watchdog cannot call reconnect() on a session that is being torn down.
        stopWatchdog();
        if (monitor != null) {
            monitor.deattachCamera();

        }
        // The listener is removed before the stream stops, so no more session codes reach
        // messageHandler; camera is kept so a later start() can reconnect it.
        if (camera != null) {
            camera.unregisterIOTCListener(this);
            camera.stopShow(0);
            camera.stopListening(0);
            camera.stopSpeaking(0);
            camera.stop(0);
            camera.disconnect();
        }

        // Hides the spinner and shows the "playback stopped" text.
        playerContainer.findViewById(R.id.pb_loading1).setVisibility(View.GONE);
        ((TextView) (playerContainer.findViewById(R.id.tv_des1))).setText("播放已停止");
    }


    /**
     * Called from the watchdog thread. It rebuilds the connection with the same UID, credentials
     * and channelId, skipping the offline check that start() makes and keeping the listener, so
     * session codes keep reaching messageHandler. Exceptions are swallowed; the watchdog tries
     * again after its next window.
     */
    private void reconnect( ){
        try {
            if (camera != null) {
                camera.stopSpeaking(0);
                camera.stopListening(0);
                camera.stopShow(0);
                camera.stop(0);
                camera.disconnect();
                //断开后重新连接并播放

                camera.connect(camera.getUID());

                camera.start(0, strUser, strPassword, channelId);
                camera.startShow(0, true, channelId);

            }
        }catch (Exception e){

        }
    }

    /**
     * Full teardown, including the listener and the monitor detach, and then start(). The listener
     * is registered again and the monitor reattached before start().
     */
    private void restartCamera( ){
        // Unlike reconnect(), playback resumes through start(), so the offline check runs again
        // and offlineCallback does the connect.
        try {
            if (monitor != null) {
                monitor.deattachCamera();
            }

            if (camera != null) {
                camera.unregisterIOTCListener(this);
                camera.stopShow(0);
                camera.stopListening(0);
                camera.stopSpeaking(0);
                camera.stop(0);
                camera.disconnect();
                camera.registerIOTCListener(this);
                if (monitor != null) {
                    attachMonitor();
                }
            }
            start();
        } catch (Exception e) {

        }
    }


    /**
     * Paints the monitor surface black so the last frame does not stay behind the overlay text; if
     * no canvas can be locked, the exception is swallowed and the screen stays as it is.
     */
    private void clearScreen() {
        try {
            Canvas canvas;
            canvas = monitor.getHolder().lockCanvas();
            canvas.drawColor(Color.BLACK);
            monitor.getHolder().unlockCanvasAndPost(canvas);
        } catch (Exception e) {
        }
    }

    /**
     * Handles session result codes forwarded by receiveSessionInfo and code 10 posted by
     * receiveFrameData; codes not listed, such as 7, are ignored. It is bound to the looper of the
     * thread that constructs this object, so its view changes run there.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every case except 9 and 10 shows the overlay and clears frameShown, so the next
            // matching frame hides the overlay again through message 10.
            switch (msg.what) {
                case 1:
                    ((Activity) mContext).findViewById(R.id.ll_loading1).setVisibility(View.VISIBLE);
                    frameShown = false;
                    break;
                case 2:
                    ((Activity) mContext).findViewById(R.id.ll_loading1).setVisibility(View.VISIBLE);
                    frameShown = false;
                    break;
                case 3:
                    //播放失败
                    ((Activity) mContext).findViewById(R.id.ll_loading1).setVisibility(View.VISIBLE);
                    showFalieDialog(0);

                    frameShown=false;
                    break;
                case 4:
                    Toast.makeText(mContext,"连接已断开",Toast.LENGTH_SHORT).show();
                    ((Activity) mContext).findViewById(R.id.ll_loading1).setVisibility(View.VISIBLE);
                    frameShown=false;
                    break;
                case 5:
                    Toast.makeText(mContext, "密码错误", Toast.LENGTH_SHORT).show();
                    ((Activity) mContext).findViewById(R.id.ll_loading1).setVisibility(View.VISIBLE);
                    frameShown = false;
                    break;
                case 6:
                    // Also closes the mLoading dialog, which otherwise only the monitor's message
                    // 1 closes.
                    mLoading.dismiss();
                    ((Activity) mContext).findViewById(R.id.ll_loading1).setVisibility(View.VISIBLE);
                    showFalieDialog(2);
                    frameShown=false;
                    break;

                case 8:
                    ((Activity) mContext).findViewById(R.id.ll_loading1).setVisibility(View.VISIBLE);
                    showFalieDialog(0);
                    frameShown=false;

                    break;
                case 9:
                    // 超过15秒仍未出画面则重连
                    if (watchdogThread == null) {
                        waitSeconds = 0;
                        watchdogThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The loop runs only while frameShown is false. It ends once
                                // message 10 sets it on the main thread, or when the thread is
                                // interrupted. If no frame arrives, it calls reconnect() each time
                                // the 15 second limit passes and then starts the count again.
                                while (!frameShown) {
                                    try {
                                        Thread.sleep(1000);
                                        waitSeconds += 1;
                                        // waitSeconds starts at 0 and rises by 1 after each
                                        // one-second sleep, so the test first passes at 16, about
                                        // 16 seconds without a frame; after reconnect() the count
                                        // returns to 0 and another 16 seconds pass before the next
                                        // try.
                                        if (!frameShown && waitSeconds > 15) {
                                            reconnect();
                                            waitSeconds = 0;
                                            //重启视频
                                        }
                                    } catch (InterruptedException e) {
                                        // The interrupt comes from stopWatchdog(); leaving the
                                        // loop ends the thread.
                                        e.printStackTrace();
                                        break;
                                    }
                                }
                                // Clears the field only if it still names this thread, so a
                                // watchdog started after this one was replaced is not lost.
                                if (watchdogThread == Thread.currentThread()) {
                                    watchdogThread = null;
                                }
                            }
                        });
                        watchdogThread.start();
                    } else {
                        waitSeconds = 0;
                    }

                    break;
                case 10:
                    // Several 10s can be queued before frameShown flips; the guard keeps the later
                    // ones from touching the view.
                    if (!frameShown) {
                        ((Activity) mContext).findViewById(R.id.ll_loading1).setVisibility(View.INVISIBLE);
                        frameShown = true;
                    }
                    break;
            }
        }
    };

    /**
     * The method leaves channelId as it is, so the new channel must already be stored there; the
     * new camera reuses user, mac and password. PlayManager.uninit() runs only when an old camera
     * was released, before PlayManager.init() runs again.
     */
    @Override
    public void changeChannel() {
        ((Activity) (mContext)).findViewById(R.id.refreash_progress).setVisibility(View.GONE);
        if (monitor != null) {
            monitor.deattachCamera();
        }

        if (camera != null) {
            camera.unregisterIOTCListener(this);
            camera.stopListening(0);
            camera.stopSpeaking(0);
            camera.stopShow(0);
            camera.stop(0);
            camera.disconnect();
            camera = null;
            PlayManager.uninit();
        }

        camera = new AbxCamera(strUser, mac, strPassword);
        camera.registerIOTCListener(this);
        attachMonitor();
        PlayManager.init();
        start();
    }

    /**
     * The watchdog stops first, then the camera is released and set to null; PlayManager.uninit()
     * runs even when there was no camera. init() must run again before start() can play.
     */
    @Override
    public void destroy() {
        stopWatchdog();
        if (monitor != null) {
            monitor.deattachCamera();

        }

        if (camera != null) {
            camera.unregisterIOTCListener(this);
            camera.stopListening(0);
            camera.stopSpeaking(0);
            camera.stopShow(0);
            camera.stop(0);
            camera.disconnect();
            camera = null;
        }

        PlayManager.uninit();
    }

    @Override
    public void getPic(CaptureListener captureListener) {
        try {

            // If the folder is missing, nothing is saved and no message shows; any exception, such
            // as from a camera set to null by destroy(), shows the "capture failed" toast.
            String path = Utils.getVideoDir(mContext);
            if (Utils.isFoldersExists(path)) {
                // The name is the current time in milliseconds, such as 1700000000000.jpg, and it
                // is appended to path with no separator added.
                String fileName = System.currentTimeMillis() + ".jpg";
                Bitmap bitmap = camera.Snapshot(0);
                boolean success = livePlayerHelp.captureMedia(path, fileName, bitmap);
                if (success) {
                    captureListener.finish(path + fileName);
                } else {
                    Toast.makeText(mContext, "抓图失败", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            Toast.makeText(mContext, "抓图失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Prepares a fresh camera but does not connect; start() does that after the offline check. Any
     * earlier camera is released first so its callbacks stop reaching this listener.
     */
    @Override
    public void init() {
        monitor.setmNormalHeight(mNormalHeight);
        playerContainer = ((Activity) mContext).findViewById(R.id.fl_player_container);
        if (camera != null) {
            camera.unregisterIOTCListener(this);
            camera.stopListening(0);
            camera.stopSpeaking(0);
            camera.stopShow(0);
            camera.stop(0);
            camera.disconnect();
            camera = null;
            PlayManager.uninit();
        }

        camera = new AbxCamera(strUser, mac, strPassword);
        camera.registerIOTCListener(this);
        attachMonitor();
        PlayManager.init();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The orientation comes from the activity's current resources rather than newConfig; any
        // orientation other than landscape or portrait changes nothing.
        Activity activity = (Activity) mContext;
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏全屏
            activity.findViewById(R.id.statusbar_padding).setBackgroundColor(Color.parseColor("#000000"));
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.getWindow().getDecorView().invalidate();
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) m_PlayView.getLayoutParams();
            LinearLayout.LayoutParams playerContainerParams = (LinearLayout.LayoutParams) playerContainer.getLayoutParams();
            FrameLayout.LayoutParams loadingParams = (FrameLayout.LayoutParams) playerContainer.findViewById(R.id.ll_loading1).getLayoutParams();
            playerContainerParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
            playerContainerParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            lp.height = LinearLayout.LayoutParams.MATCH_PARENT;
            lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
            // The overlay takes mScreenWidth as its height and mScreenHeight as its width, the two
            // screen sizes swapped, and its bounds are then set directly to cover the screen.
            loadingParams.height = mScreenWidth;
            loadingParams.width = mScreenHeight;
            LinearLayout loadingItem = (LinearLayout) playerContainer.findViewById(R.id.ll_loading1);
            loadingItem.setBottom(mScreenHeight);
            loadingItem.setRight(mScreenWidth);
            loadingItem.setTop(0);
            loadingItem.setLeft(0);
            // Hides the surrounding layouts so the video fills the screen; the portrait branch
            // shows them again.
            activity.findViewById(R.id.ll_container).setVisibility(View.GONE);
            activity.findViewById(R.id.tile_layout).setVisibility(View.GONE);
            activity.findViewById(R.id.bottom_layout).setVisibility(View.GONE);
        } else if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            activity.findViewById(R.id.statusbar_padding).setBackgroundColor(Color.parseColor("#FFFFFF"));
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            // Fullscreen is removed by rewriting the window attributes with that bit masked off,
            // and the no-limits flag is cleared as well.
            params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.getWindow().setAttributes(params);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) m_PlayView.getLayoutParams();
            lp.height = mNormalHeight;
            lp.width = mScreenWidth;
            m_PlayView.setLayoutParams(lp);

            LinearLayout.LayoutParams playerContainerParams = (LinearLayout.LayoutParams) playerContainer.getLayoutParams();
            FrameLayout.LayoutParams loadingParams = (FrameLayout.LayoutParams) playerContainer.findViewById(R.id.ll_loading1).getLayoutParams();
            playerContainerParams.height = mNormalHeight;
            playerContainerParams.width = mScreenWidth;
            loadingParams.height = mNormalHeight;
            loadingParams.width = mScreenWidth;
            activity.findViewById(R.id.ll_container).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.tile_layout).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.bottom_layout).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void receiveChannelInfo(PlayManager playManager, int channel, int resultCode) {
    }

    @Override
    public void receiveFrameData(PlayManager playManager, int channel, Bitmap bitmap) {
        // May run off the main thread, so it only posts message 10 instead of touching views.
        // Frames are ignored once one has shown or while PlayManager.preChannelId differs from
        // channelId.
        if (!frameShown && PlayManager.preChannelId == channelId) {
            Message msg = new Message();
            msg.what = 10;
            messageHandler.sendMessage(msg);
        }
    }

    @Override
    public void receiveFrameInfo(PlayManager playManager, int channel, long bitRate,
                                 int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {

    }

    @Override
    public void receiveIOCtrlData(PlayManager playManager, int channel, int avIOCtrlMsgType, byte[] data) {

    }

    @Override
    public void receiveSessionInfo(PlayManager playManager, int resultCode) {
        // Only codes from the current camera are forwarded, so callbacks from a replaced session
        // are dropped; resultCode becomes the message code.
        if (playManager == camera) {
            int type = resultCode;
            Bundle bundle = new Bundle();
            Message msg = messageHandler.obtainMessage();
            msg.what = type;
            msg.setData(bundle);
            messageHandler.sendMessage(msg);
        }

    }

    @Override
    public void before() {
    }


    @Override
    public void restart() {
        restartCamera();
    }

    @Override
    public void surfaceChanged() {

    }

    @Override
    public void surfaceCreated() {

    }

    @Override
    public void surfaceDestroyed() {

    }

    @Override
    public void setData(String liveUrl, String playBackUrl, String replayBackUrl, String pictureUrl) {

    }

    @Override
    public void setPlayView(View mediaPlayer) {
        // The passed view is not used; only the monitor is made visible.
        monitor.setVisibility(View.VISIBLE);
    }

    @Override
    public void upDate() {
        livePlayerHelp.Loading(3);
    }

    @Override
    public void start() {
        // Playback begins only after the server answers, through offlineCallback, for the device
        // given by videodeviceid and channelId.
        new PlayerOperator(mContext, offlineCallback).getIsOffline(videodeviceid, channelId);
    }

    /**
     * onNetError and onFailure hide the spinner, show their message and clear the surface so the
     * text replaces the old picture.
     */
    private OKGoEvent offlineCallback = new OKGoEvent() {
        @Override
        public void onNetError(Object t) {
            playerContainer.findViewById(R.id.ll_loading1).setVisibility(View.VISIBLE);
            playerContainer.findViewById(R.id.pb_loading1).setVisibility(View.GONE);
            ((TextView) (playerContainer.findViewById(R.id.tv_des1))).setText("网络有点问题，请检查");
            clearScreen();
        }

        @Override
        public void onFailure(Object t) {
            playerContainer.findViewById(R.id.ll_loading1).setVisibility(View.VISIBLE);
            playerContainer.findViewById(R.id.pb_loading1).setVisibility(View.GONE);
            ((TextView) (playerContainer.findViewById(R.id.tv_des1))).setText("设备不在线");
            clearScreen();
        }

        @Override
        public void onSuccess(Object t) {
            // If the first connect and login leave no session, both are tried once more; startShow
            // runs either way.
            camera.connect(camera.getUID());

            camera.start(0, strUser, strPassword, channelId);
            if (!camera.isSessionConnected()) {
                camera.connect(camera.getUID());
                camera.start(0, strUser, strPassword, channelId);
            }
            camera.startShow(0, true, channelId);
            if (playerContainer != null) {
                playerContainer.findViewById(R.id.pb_loading1).setVisibility(View.VISIBLE);
                ((TextView) (playerContainer.findViewById(R.id.tv_des1))).setText("加载中.....");
            }
        }

        @Override
        public void onStart(Object t) {
            // Runs when the check begins, so the old picture is cleared and the loading text shows
            // while waiting.
            clearScreen();
            playerContainer.findViewById(R.id.ll_loading1).setVisibility(View.VISIBLE);
            playerContainer.findViewById(R.id.pb_loading1).setVisibility(View.VISIBLE);
            ((TextView) (playerContainer.findViewById(R.id.tv_des1))).setText("加载中...");
        }
    };


}
