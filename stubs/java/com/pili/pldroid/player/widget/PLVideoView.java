// Stand-in for the PLDroid player (com.pili.pldroid.player): plays through Android's own MediaPlayer.
// A FrameLayout holding a SurfaceView that the MediaPlayer draws into (see PlayerEngine).
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnInfoListener;

public class PLVideoView extends FrameLayout {

    private final PlayerEngine engine = new PlayerEngine();
    private int displayAspectRatio;

    public PLVideoView(Context context) {
        this(context, null);
    }

    public PLVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PLVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        SurfaceView surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                engine.setSurface(holder.getSurface());
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                engine.setSurface(null);
            }
        });
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAVOptions(AVOptions options) {
        engine.setAVOptions(options);
    }

    /** Kept for the caller; the surface always fills the view. */
    public void setDisplayAspectRatio(int ratio) {
        // PLDroid fits, crops or stretches the picture by this ratio, while this stub stores the
        // value and never reads it.
        displayAspectRatio = ratio;
    }

    public void setOnErrorListener(PLOnErrorListener listener) {
        engine.setOnErrorListener(listener);
    }

    public void setOnInfoListener(PLOnInfoListener listener) {
        engine.setOnInfoListener(listener);
    }

    public void setVideoPath(String path) {
        engine.setVideoPath(path);
    }

    public void start() {
        engine.start();
    }

    public void pause() {
        engine.pause();
    }

    public boolean isPlaying() {
        return engine.isPlaying();
    }

    public void stopPlayback() {
        engine.stopPlayback();
    }
}
