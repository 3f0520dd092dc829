/*
 * Feeds raw audio byte arrays into a MediaCodec built by AudioMediaCodec and hands each encoded
 * output buffer, with its BufferInfo, to an OnAudioEncodeListener. start must run before encode;
 * until then the codec is null and encode does nothing. encode and stop synchronize on the
 * encoder, so the codec cannot be released while a chunk is being processed.
 */
package com.laifeng.sopcastsdk.audio;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.os.Build;

import com.laifeng.sopcastsdk.configuration.AudioConfiguration;
import com.laifeng.sopcastsdk.mediacodec.AudioMediaCodec;

import java.nio.ByteBuffer;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class AudioEncoder {
    private MediaCodec mediaCodec;
    /**
     * One BufferInfo is reused for every dequeue, so listeners see its values change on the next
     * dequeue.
     */
    MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

    private AudioConfiguration configuration;

    private OnAudioEncodeListener listener;

    public AudioEncoder(AudioConfiguration configuration) {
        this.configuration = configuration;
    }

    public void setOnAudioEncodeListener(OnAudioEncodeListener listener)
    {
        this.listener = listener;
    }

    void start() {
        mediaCodec = AudioMediaCodec.getAudioMediaCodec(configuration);
        mediaCodec.start();
    }

    public synchronized void stop() {
        if (mediaCodec != null) {
            mediaCodec.stop();
            mediaCodec.release();
            mediaCodec = null;
        }
    }

    synchronized void encode(byte[] data) {
        if (mediaCodec != null) {
            ByteBuffer[] inputBuffers = mediaCodec.getInputBuffers();
            ByteBuffer[] outputBuffers = mediaCodec.getOutputBuffers();
            // Waits up to 12000 µs (12 ms) for a free input buffer. If none frees up, this chunk
            // is skipped and only pending output is drained.
            int inputBufferIndex = mediaCodec.dequeueInputBuffer(12000);
            if (inputBufferIndex >= 0) {
                ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
                inputBuffer.clear();
                inputBuffer.put(data);
                // The presentation time is always 0. data must fit the buffer's capacity, or put
                // throws.
                mediaCodec.queueInputBuffer(inputBufferIndex, 0, data.length, 0, 0);
            }

            int outputBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, 12000);
            while (outputBufferIndex >= 0) {
                ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];
                if (listener != null)
                {
                    // The buffer stays valid only until releaseOutputBuffer, so the listener must
                    // copy what it needs.
                    listener.onAudioEncode(outputBuffer, bufferInfo);
                }
                mediaCodec.releaseOutputBuffer(outputBufferIndex, false);
                // Later dequeues use a timeout of 0, so the loop ends as soon as no output is
                // ready (a negative index).
                outputBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, 0);
            }
        }
    }
}
