/*
 * Plays one audio clip at a time from a URL and animates a speaker icon while the clip loads and
 * plays. Each play request runs a PlayerLoader on a new single-thread executor. The loader
 * resolves RES addresses, then creates, prepares and starts a MediaPlayer away from the calling
 * thread. VoiceTicker posts frame numbers 1 to 3 each second to playbackHandler, which picks icon
 * drawables by iconStyle and the current state. loadId works as a generation counter under the
 * instance lock: every loader takes a new id and stopPlayer raises it, so a loader with an
 * out-of-date id releases its own player instead of installing it.
 */
package com.campus.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.campus.application.MyApplication;
import com.campus.conmon.GetInterFace;
import com.campus.http.NetworkControl;
import com.mx.garrano.R;
import com.mx.garrano.utils.PreferencesUtils;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * Audio播放器
 * 
 */
public class AudioPlayer {
    /**
     * Tells PlayerLoader how to treat the url: only RES is rewritten before parsing, while LOCAL
     * and HTTP are parsed as given.
     */
    public enum URL_TYPE {
        LOCAL, RES, HTTP
    }

    /**
     * PRAPARED covers loading, and the handler draws the setIconFrame frames for it; PLAYING draws
     * the frames chosen by iconStyle.
     */
    private enum PlayState {
        IDLE, PLAYING, STOPING, PRAPARED
    }

    private View iconView;

    private Context context;
    MediaPlayer mediaPlayer = null;
    private PlayState state = PlayState.IDLE;
    /**
     * Only the three-argument constructor sets this, so getInstance returns the last player built
     * that way, or null.
     */
    public static AudioPlayer audioPlayer = null;
    /**
     * -1 means no task, and startPlayTaskAduio compares against it to decide between play and
     * stop.
     */
    private int currentTaskId = -1;
    private URL_TYPE urlType = URL_TYPE.LOCAL;
    /**
     * 0, 1 and 2 pick a drawable family; any other value uses the gray voice drawables.
     */
    private int iconStyle = 0;
    /**
     * Used only for RES urls: 0 resolves through GetInterFace, and any other value builds a device
     * address.
     */
    private int resourceSource = 0;
    /**
     * Raised by each new PlayerLoader and by stopPlayer, and always read and written under the
     * AudioPlayer lock.
     */
    private int loadId = 0;
    /**
     * True only after start() succeeded on mediaPlayer, so stop() is never called on a player that
     * was never started.
     */
    private boolean started = false;
    private final VoiceTicker ticker = new VoiceTicker();
    public AudioPlayer(Context context, View iconView, int iconStyle) {
        this.iconView = iconView;
        this.context = context;
        this.iconStyle = iconStyle;
        audioPlayer = this;
    }

    /**
     * Leaves iconStyle at 0 and does not register itself as the static instance.
     */
    public AudioPlayer(Context context, View iconView) {
        this.iconView = iconView;
        this.context = context;
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds this object, so icon
     * changes run on that thread.
     */
    Handler playbackHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Code 100 means loading failed: the toast depends on whether the network is
            // reachable, and the icon then returns to frame 3.
            if (msg.what == 100) {
                if (!NetworkControl.getNetworkState(MyApplication.getInstance())) {
                    Toast.makeText(context, context.getString(R.string.net_connect_failed), 0).show();
                } else {
                    Toast.makeText(context, "播放链接存在问题！", 0).show();
				}
                if (iconStyle == 0) {
                    iconView.setBackgroundResource(R.drawable.sf_task_audio_strength3);
                } else if (iconStyle == 1) {
                    iconView.setBackgroundResource(R.drawable.ic_taskdetail_voice_3);
                } else if (iconStyle == 2) {
                    iconView.setBackgroundResource(R.drawable.ic_filelist_listen_3);
                } else {
                    iconView.setBackgroundResource(R.drawable.voice_gray_sound3);
                }
                super.handleMessage(msg);
            }
            // Code 4 resets the icon; codes 1 to 3 are animation frames, drawn only while loading
            // or playing.
            if (msg.what == 4) {
                if (iconView != null) {
                    if (iconStyle == 0) {
                        iconView.setBackgroundResource(R.drawable.sf_task_audio_strength3);
                    } else if (iconStyle == 1) {
                        iconView.setBackgroundResource(R.drawable.ic_taskdetail_voice_3);
                    } else if (iconStyle == 2) {
                        iconView.setBackgroundResource(R.drawable.ic_filelist_listen_3);
                    } else {
                        iconView.setBackgroundResource(R.drawable.voice_gray_sound3);
                    }
                }
            } else {
                if (state == PlayState.PLAYING) {
                    switch (msg.what) {
                        case 1:
                            if (iconStyle == 0) {
                                iconView.setBackgroundResource(R.drawable.sf_task_audio_strength1);
                            } else if (iconStyle == 1) {
                                iconView.setBackgroundResource(R.drawable.ic_taskdetail_voice_1);
                            } else if (iconStyle == 2) {
                                iconView.setBackgroundResource(R.drawable.ic_filelist_listen_1);
                            } else {
                                iconView.setBackgroundResource(R.drawable.voice_gray_sound1);
                            }
                            break;
                        case 2:
                            if (iconStyle == 0) {
                                iconView.setBackgroundResource(R.drawable.sf_task_audio_strength2);
                            } else if (iconStyle == 1) {
                                iconView.setBackgroundResource(R.drawable.ic_taskdetail_voice_2);
                            } else if (iconStyle == 2) {
                                iconView.setBackgroundResource(R.drawable.ic_filelist_listen_2);
                            } else {
                                iconView.setBackgroundResource(R.drawable.voice_gray_sound2);
                            }
                            break;
                        case 3:
                            if (iconStyle == 0) {
                                iconView.setBackgroundResource(R.drawable.sf_task_audio_strength3);
                            } else if (iconStyle == 1) {
                                iconView.setBackgroundResource(R.drawable.ic_taskdetail_voice_3);
                            } else if (iconStyle == 2) {
                                iconView.setBackgroundResource(R.drawable.ic_filelist_listen_3);
                            } else {
                                iconView.setBackgroundResource(R.drawable.voice_gray_sound3);
                            }
                            break;
                        default:
                            break;
                    }
                }
                if (state == PlayState.PRAPARED) {
                    setIconFrame(msg.what);
                }
            }
            super.handleMessage(msg);
        }

    };

    /**
     * Goes through the handler so the view change runs on the handler's thread whichever thread
     * calls stopPlayer.
     */
    private void resetIcon() {
        Message msg = new Message();
        msg.what = 4;
        playbackHandler.sendMessage(msg);
    }

    private void setIconFrame(int state) {
        switch (state) {
            case 1:
                iconView.setBackgroundResource(R.drawable.f_f);
                break;
            case 2:
                iconView.setBackgroundResource(R.drawable.f_s);
                break;
            case 3:
                iconView.setBackgroundResource(R.drawable.f_t);
                break;
            default:
                break;
        }
    }

    class PlayerLoader implements Runnable {
        String url = "";

        int id;

        /**
         * The id is taken under the lock so that concurrent loaders and stopPlayer never leave two
         * loads with the same value.
         */
        public PlayerLoader(String url) {
            this.url = url;
            synchronized (AudioPlayer.this) {
                id = ++loadId;
            }
        }

        @Override
        public void run() {
            MediaPlayer player = null;
            try {
                // Removing the ticker before posting it keeps only one ticker chain running.
                state = PlayState.PRAPARED;
                playbackHandler.removeCallbacks(ticker);
                playbackHandler.post(ticker);
                if (urlType == URL_TYPE.RES) {
                    if (resourceSource == 0) {
                        url = new GetInterFace(context).getPlayUrl(url);
                    } else {
                        // Built from the device_udp_ip preference, the fixed port 23021 and a
                        // resid query.
                        url = PreferencesUtils.getSharePreHttpStr(context, "device_udp_ip") + ":" + 23021 + "/getmusic"
                                + "?" + "resid=" + url;
                    }
                   
                }
                Uri uri = Uri.parse(url);
                player = new MediaPlayer();
                // First check: if stopPlayer or a newer loader has run since this one was made,
                // the new player is dropped. Otherwise a previously started player is stopped and
                // this one is installed, so stopPlayer can reach it during prepare.
                synchronized (AudioPlayer.this) {
                    if (id != loadId) {
                        player.release();
                        return;
                    }
                    if (started) {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        started = false;
                    }
                    mediaPlayer = player;
                }
                player.setDataSource(context, uri);
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer arg0) {
                        stopPlayer();
                    }
                });
                // prepare blocks until the source is ready, which is why loading runs on the
                // executor thread.
                player.prepare();
                // Second check after the slow prepare: a stop made during preparation has already
                // cleared mediaPlayer and raised loadId, so this player is released without
                // starting.
                synchronized (AudioPlayer.this) {
                    if (id != loadId) {
                        player.release();
                        return;
                    }
                    player.start();
                    started = true;
                    state = PlayState.PLAYING;
                }
            } catch (Exception e) {
                // Releases this player and clears the field if it still points here; only the
                // current load posts error 100, so replaced loads fail silently.
                synchronized (AudioPlayer.this) {
                    if (player != null) {
                        player.release();
                    }
                    if (mediaPlayer == player) {
                        mediaPlayer = null;
                    }
                    if (id == loadId) {
                        state = PlayState.IDLE;
                        Message msg = new Message();
                        msg.what = 100;
                        playbackHandler.sendMessage(msg);
                    }
                }
            }
        }
    }

    private void startPreparing(String url) {
        // A new one-thread executor is made for each request, and shutdown lets the queued loader
        // finish before the thread ends.
        ScheduledExecutorService executor = new ScheduledThreadPoolExecutor(1);
        executor.execute(new PlayerLoader(url));
        executor.shutdown();
    }

    private void play(String url) {
        startPreparing(url);
    }

    public static AudioPlayer getInstance() {
        return audioPlayer != null? audioPlayer: null;
    }

    /**
     * Cycles the frame 1, 2, 3, 1 once a second while loading or playing; the chain ends on its
     * own once the state leaves those two values.
     */
    class VoiceTicker implements Runnable {
        int frame = 1;

        @Override
        public void run() {
            Message msg = new Message();
            try {
                if ((state == PlayState.PLAYING) || (state == PlayState.PRAPARED)) {
                    msg.what = frame;
                    playbackHandler.sendMessage(msg);
                    frame++;
                    if (frame >= 4) {
                        frame = 1;
                    }
                    playbackHandler.postDelayed(this, 1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True only for RES urls that are resolved through GetInterFace, meaning resourceSource is 0.
     */
    public boolean isNeedDeal(){
        if(this.urlType == URL_TYPE.RES && resourceSource == 0){
            return true;
        }
        return false;
    }

    public void setResFrom(int res){
        this.resourceSource = res;
    }

    public void setURLTYPE(URL_TYPE type) {
        this.urlType = type;
    }

    public void setView(View v) {
        this.iconView = v;
    }

    /**
     * 播放任务音频，同一任务再次调用时停止播放
     * 
     * @param url
     */
    public void startPlayTaskAduio(String url, View listIcon, int taskId) {
        // The same task id acts as a stop toggle. A new id stops current playback, returns the old
        // icon to frame 3, switches to listIcon and starts loading.
        try {
            if (taskId != currentTaskId) {
                stopPlayer();
                if (this.iconView != null) {
                    if (iconStyle == 0) {
                        iconView.setBackgroundResource(R.drawable.sf_task_audio_strength3);
                    } else if (iconStyle == 1) {
                        iconView.setBackgroundResource(R.drawable.ic_taskdetail_voice_3);
                    } else if (iconStyle == 2) {
                        iconView.setBackgroundResource(R.drawable.ic_filelist_listen_3);
                    } else {
                        iconView.setBackgroundResource(R.drawable.voice_gray_sound3);
                    }
                }
                currentTaskId = taskId;
                this.iconView = listIcon;
                play(url);
            } else {
                stopPlayer();
            }
        } catch (Exception e) {

        }
    }

    /**
     * 播放音频，正在播放时则停止
     * 
     * @param path
     */
    public void startPlaytFile(String path) {
        try {
            // Any installed player, loading or playing, is stopped; otherwise playback starts.
            // mediaPlayer stays null until a loader installs it, so a quick second call starts
            // another load that replaces the first through loadId.
            if (mediaPlayer != null) {
                stopPlayer();
            } else {
                play(path);
            }
        } catch (Exception e) {
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    /**
     * 按指定地址类型播放音频，正在播放时则停止
     * 
     * @param path
     */
    public void startPlaytFile(String path, URL_TYPE urlType) {
        // urlType is stored before the toggle, so it also holds for later calls that do not pass a
        // type.
        this.urlType = urlType;
        try {
            if (mediaPlayer != null) {
                stopPlayer();
            } else {
                play(path);
            }
        } catch (Exception e) {
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    public void stop() {
        try {
            stopPlayer();
        } catch (Exception e) {
        }
    }

    /**
     * Raising loadId cancels any loader still preparing. The player is released here only when it
     * has started; a player that has not started is released by its loader at the second check.
     * Resetting currentTaskId lets the same task play again later.
     */
    public void stopPlayer() {
        try {
            synchronized (this) {
                if (mediaPlayer != null) {
                    loadId++;
                    if (started) {
                        try {
                            mediaPlayer.stop();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                        mediaPlayer.release();
                    }
                    started = false;
                    mediaPlayer = null;
                    state = PlayState.IDLE;
                    currentTaskId = -1;
                    resetIcon();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
