// Stand-in for the PLDroid player (com.pili.pldroid.player): plays through Android's own MediaPlayer.
// A FrameLayout holding a TextureView that the MediaPlayer draws into (see PlayerEngine);
// getTextureView().getBitmap() gives the current picture.
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnInfoListener;

public class PLVideoTextureView extends FrameLayout {

    private final PlayerEngine engine = new PlayerEngine();
    private final TextureView textureView;
    private Surface surface;
    private int displayAspectRatio;

    public PLVideoTextureView(Context context) {
        this(context, null);
    }

    public PLVideoTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PLVideoTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                surface = new Surface(texture);
                engine.setSurface(surface);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                engine.setSurface(null);
                if (surface != null) {
                    surface.release();
                    surface = null;
                }
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture texture) {
            }
        });
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public TextureView getTextureView() {
        return textureView;
    }

    public void setAVOptions(AVOptions options) {
        engine.setAVOptions(options);
    }

    /** Kept for the caller; the texture always fills the view. */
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
