// Stand-in for the SopCast live SDK (com.laifeng.sopcastsdk): the parts its classes in the app's source use.
// Audio capture and AAC encoding settings (44.1 kHz mono 16-bit PCM, AAC-LC 32-64 kbps).
package com.laifeng.sopcastsdk.configuration;

import android.media.AudioFormat;
import android.media.MediaCodecInfo;

public final class AudioConfiguration {

    public final int frequency = 44100;
    public final int channelCount = 1;
    public final int encoding = AudioFormat.ENCODING_PCM_16BIT;
    public final boolean aec = false;
    public final String mime = "audio/mp4a-latm";
    public final int aacProfile = MediaCodecInfo.CodecProfileLevel.AACObjectLC;
    public final int minBps = 32;
    public final int maxBps = 64;
}
