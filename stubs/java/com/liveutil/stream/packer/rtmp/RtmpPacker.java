// Stand-in for the RTMP push SDK (com.liveutil): live push, no push server here.
// Keeps the audio parameters that the FLV/RTMP packing of the encoded audio needs.
package com.liveutil.stream.packer.rtmp;

public class RtmpPacker {

    private int sampleRate;
    private int channelConfig;
    private boolean aac;

    public void initAudioParams(int sampleRate, int channelConfig, boolean aac) {
        this.sampleRate = sampleRate;
        this.channelConfig = channelConfig;
        this.aac = aac;
    }
}
