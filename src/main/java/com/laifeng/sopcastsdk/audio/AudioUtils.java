/*
 * Static helpers that turn an AudioConfiguration into AudioRecord settings. A channel count of
 * exactly 2 selects stereo, and anything else selects mono. checkMicSupport builds a recorder with
 * the minimum buffer size and attempts one read to test whether the microphone works.
 */
package com.laifeng.sopcastsdk.audio;

import android.annotation.TargetApi;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;

import com.laifeng.sopcastsdk.configuration.AudioConfiguration;

public class AudioUtils {

    public static boolean checkMicSupport(AudioConfiguration configuration) {
        boolean ret = false;
        int bufferSize = getRecordBufferSize(configuration);
        // getMinBufferSize returns a negative error code for an unsupported rate, channel mask or
        // encoding. In that case the check fails without opening a recorder.
        if (bufferSize < 0) {
            return ret;
        }
        byte[] data = new byte[bufferSize];
        AudioRecord audioRecord = getAudioRecord(configuration);
        try {
            audioRecord.startRecording();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any non-negative count, even 0, counts as support. A failed startRecording is only
        // logged, so this read decides the result.
        int readSize = audioRecord.read(data, 0, bufferSize);
        if (readSize >= 0) {
            ret = true;
        }
        try {
            // Reached on every path past the size check, so the probe releases the recorder even
            // when the read failed.
            audioRecord.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static int getRecordBufferSize(AudioConfiguration configuration) {
        int frequency = configuration.frequency;
        int channelCount;
        // Only exactly 2 selects stereo; 1, 0 or any other count falls back to mono.
        if (configuration.channelCount == 2) {
            channelCount = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
        } else {
            channelCount = AudioFormat.CHANNEL_CONFIGURATION_MONO;
        }
        int encoding = configuration.encoding;
        return AudioRecord.getMinBufferSize(frequency, channelCount, encoding);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static AudioRecord getAudioRecord(AudioConfiguration configuration) {
        int frequency = configuration.frequency;
        int encoding = configuration.encoding;
        int channelCount;
        if (configuration.channelCount == 2) {
            channelCount = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
        } else {
            channelCount = AudioFormat.CHANNEL_CONFIGURATION_MONO;
        }
        // When aec is set, the VOICE_COMMUNICATION source is used; otherwise the plain MIC source
        // is used.
        int audioSource = configuration.aec?MediaRecorder.AudioSource.VOICE_COMMUNICATION:MediaRecorder.AudioSource.MIC;
        int minRecordBufferSize = getRecordBufferSize(configuration);
        // Uses the minimum buffer size. Unlike checkMicSupport, this method passes a negative
        // error code from getRecordBufferSize straight to the constructor.
        return new AudioRecord(audioSource, frequency, channelCount, encoding, minRecordBufferSize);
    }
}
