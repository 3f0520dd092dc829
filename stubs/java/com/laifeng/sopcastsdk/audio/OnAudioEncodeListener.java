// Stand-in for the SopCast live SDK (com.laifeng.sopcastsdk): the parts its classes in the app's source use.
// Receives each encoded audio buffer from AudioEncoder.
package com.laifeng.sopcastsdk.audio;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

public interface OnAudioEncodeListener {
    void onAudioEncode(ByteBuffer buffer, MediaCodec.BufferInfo info);
}
