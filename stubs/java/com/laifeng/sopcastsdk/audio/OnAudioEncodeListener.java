// Stand-in for the SopCast live SDK (com.laifeng.sopcastsdk): the parts its first-commit classes use.
// Receives each encoded audio buffer from AudioEncoder.
package com.laifeng.sopcastsdk.audio;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

public interface OnAudioEncodeListener {
    void onAudioEncode(ByteBuffer buffer, MediaCodec.BufferInfo info);
}
