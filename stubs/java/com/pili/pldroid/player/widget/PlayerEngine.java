// Stand-in for the PLDroid player (com.pili.pldroid.player): plays through Android's own MediaPlayer.
// Shared by PLVideoView and PLVideoTextureView: one android.media.MediaPlayer per path. A path
// that cannot be opened (setDataSource/prepare fails, or nothing is ready within the "timeout"
// option) is reported as ERROR_CODE_OPEN_FAILED; an error while playing as ERROR_CODE_IO_ERROR.
// Listeners are called on the main thread.
package com.pili.pldroid.player.widget;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnInfoListener;

class PlayerEngine {

    private static final int DEFAULT_TIMEOUT_MS = 10000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    private Surface surface;
    private String path;
    private boolean prepared;
    private boolean startWhenPrepared;
    private AVOptions options;
    private PLOnErrorListener onErrorListener;
    private PLOnInfoListener onInfoListener;
    private int generation;

    void setAVOptions(AVOptions options) {
        this.options = options;
    }

    void setOnErrorListener(PLOnErrorListener listener) {
        onErrorListener = listener;
    }

    void setOnInfoListener(PLOnInfoListener listener) {
        onInfoListener = listener;
    }

    void setSurface(Surface surface) {
        this.surface = surface;
        if (mediaPlayer != null) {
            try {
                mediaPlayer.setSurface(surface);
            } catch (Exception e) {
                // the player was released meanwhile
            }
        }
    }

    void setVideoPath(String path) {
        release();
        this.path = path;
        open();
    }

    void start() {
        if (mediaPlayer == null && path != null) {
            open();
        }
        if (prepared) {
            mediaPlayer.start();
        } else {
            startWhenPrepared = true;
        }
    }

    void pause() {
        startWhenPrepared = false;
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    void stopPlayback() {
        release();
        path = null;
    }

    private void open() {
        final int current = ++generation;
        prepared = false;
        MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (current != generation) {
                    return;
                }
                prepared = true;
                if (startWhenPrepared) {
                    mp.start();
                }
            }
        });
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (current == generation && onInfoListener != null) {
                    onInfoListener.onInfo(what, extra);
                }
                return true;
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (current == generation) {
                    fail(prepared ? PLOnErrorListener.ERROR_CODE_IO_ERROR
                            : PLOnErrorListener.ERROR_CODE_OPEN_FAILED);
                }
                return true;
            }
        });
        try {
            if (surface != null) {
                player.setSurface(surface);
            }
            player.setDataSource(path);
            player.prepareAsync();
        } catch (Exception e) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (current == generation) {
                        fail(PLOnErrorListener.ERROR_CODE_OPEN_FAILED);
                    }
                }
            });
            return;
        }
        int timeout = options == null ? DEFAULT_TIMEOUT_MS : options.getInteger("timeout", DEFAULT_TIMEOUT_MS);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (current == generation && !prepared) {
                    fail(PLOnErrorListener.ERROR_CODE_OPEN_FAILED);
                }
            }
        }, timeout);
    }

    private void fail(int errorCode) {
        release();
        if (onErrorListener != null) {
            onErrorListener.onError(errorCode);
        }
    }

    private void release() {
        generation++;
        prepared = false;
        startWhenPrepared = false;
        if (mediaPlayer != null) {
            MediaPlayer player = mediaPlayer;
            mediaPlayer = null;
            try {
                player.reset();
            } catch (Exception e) {
                // already in an error state
            }
            player.release();
        }
    }
}
