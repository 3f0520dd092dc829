package com.mx.garrano.mediarecorder.full;

import com.mx.garrano.mediarecorder.MediaObject;

/**
 * 录制实现, 合成方式与com.mx.garrano.mediarecorder.MediaRecorderNative相同
 */
public class MediaRecorderNative extends MediaRecorderBase {
	/**
	 * Concatenation is delegated so that this recorder and the non-full one produce output the
	 * same way.
	 */
	private final com.mx.garrano.mediarecorder.MediaRecorderNative concat = new com.mx.garrano.mediarecorder.MediaRecorderNative();

	@Override
	protected boolean concatParts(MediaObject object) throws Exception {
		return concat.concatPartsOf(object);
	}
}
