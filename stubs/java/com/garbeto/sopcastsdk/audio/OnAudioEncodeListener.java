// Stand-in for the SopCast live SDK (com.garbeto.sopcastsdk): the parts its first-commit classes use.
// Receives each encoded audio buffer from AudioEncoder.
package com.garbeto.sopcastsdk.audio;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

public interface OnAudioEncodeListener {
    void onAudioEncode(ByteBuffer buffer, MediaCodec.BufferInfo info);
}
