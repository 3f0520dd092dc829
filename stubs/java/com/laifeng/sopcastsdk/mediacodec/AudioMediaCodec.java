// Stand-in for the SopCast live SDK (com.laifeng.sopcastsdk): the parts its classes in the app's source use.
// Creates and configures Android's own AAC encoder (MediaCodec) for an AudioConfiguration.
package com.laifeng.sopcastsdk.mediacodec;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaFormat;

import com.laifeng.sopcastsdk.configuration.AudioConfiguration;

public class AudioMediaCodec {

    /** A configured, not yet started encoder, or null when the device has none. */
    public static MediaCodec getAudioMediaCodec(AudioConfiguration configuration) {
        MediaFormat format = MediaFormat.createAudioFormat(configuration.mime,
                configuration.frequency, configuration.channelCount);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, configuration.aacProfile);
        format.setInteger(MediaFormat.KEY_BIT_RATE, configuration.maxBps * 1024);
        int channelConfig = configuration.channelCount == 2
                ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
        int inputSize = AudioRecord.getMinBufferSize(configuration.frequency, channelConfig,
                configuration.encoding);
        if (inputSize > 0) {
            format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, inputSize);
        }
        MediaCodec codec = null;
        try {
            codec = MediaCodec.createEncoderByType(configuration.mime);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        } catch (Exception e) {
            e.printStackTrace();
            if (codec != null) {
                codec.release();
                codec = null;
            }
        }
        return codec;
    }
}
