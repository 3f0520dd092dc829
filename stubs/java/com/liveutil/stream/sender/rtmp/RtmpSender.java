// Stand-in for the RTMP push SDK (com.liveutil): live push, no push server here.
// connect() tells onConnecting and then onPublishFail: no RTMP server accepts the push here.
// Listener calls come on the main thread, as the callers update views in them.
package com.liveutil.stream.sender.rtmp;

import android.os.Handler;
import android.os.Looper;

public class RtmpSender {

    public interface OnSenderListener {
        void onConnecting();

        void onConnected();

        void onDisConnected();

        void onPublishFail();

        void onNetGood();

        void onNetBad();
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnSenderListener listener;
    private String address;
    private int videoWidth;
    private int videoHeight;
    private int videoQuality;
    private int sampleRate;
    private int channelConfig;
    private boolean aac;
    private boolean connecting;

    public void setSenderListener(OnSenderListener listener) {
        this.listener = listener;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setVideoParams(int width, int height) {
        videoWidth = width;
        videoHeight = height;
    }

    public void setVideoQuality(int quality) {
        videoQuality = quality;
    }

    public void setAudioParams(int sampleRate, int channelConfig, boolean aac) {
        this.sampleRate = sampleRate;
        this.channelConfig = channelConfig;
        this.aac = aac;
    }

    public void connect() {
        connecting = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!connecting) {
                    return;
                }
                OnSenderListener l = listener;
                if (l != null) {
                    l.onConnecting();
                }
                connecting = false;
                if (l != null) {
                    l.onPublishFail();
                }
            }
        });
    }

    public void stop() {
        connecting = false;
    }
}
