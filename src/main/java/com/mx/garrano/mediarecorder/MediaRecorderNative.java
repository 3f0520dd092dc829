package com.mx.garrano.mediarecorder;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 录制实现: 各段是相同格式的MP4, 合成时按顺序把各段的音视频数据写入一个MP4(不重新编码)
 */
public class MediaRecorderNative extends MediaRecorderBase {

	@Override
	protected boolean concatParts(MediaObject object) throws Exception {
		return concatPartsOf(object);
	}

	/**
	 * 合成各段, 也供mediarecorder.full的录制使用
	 */
	public boolean concatPartsOf(MediaObject object) throws Exception {
		ArrayList<MediaObject.MediaPart> parts = validParts(object);
		// With nothing to join, false is returned and the output file is left alone.
		if (parts.isEmpty()) {
			return false;
		}
		File output = new File(object.getOutputTempVideoPath());
		// A single part is moved, not remuxed, so its file becomes the output and is not deleted.
		if (parts.size() == 1) {
			output.delete();
			return new File(parts.get(0).mediaPath).renameTo(output);
		}
		MediaMuxer muxer = new MediaMuxer(output.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		retriever.setDataSource(parts.get(0).mediaPath);
		// The rotation is taken from the first part only.
		String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
		retriever.release();
		if (rotation != null) {
			muxer.setOrientationHint(Integer.parseInt(rotation));
		}
		Map<String, Integer> muxerTracks = new HashMap<String, Integer>();
		// 用第一段的格式建立输出的轨道
		MediaExtractor first = new MediaExtractor();
		first.setDataSource(parts.get(0).mediaPath);
		for (int i = 0; i < first.getTrackCount(); i++) {
			MediaFormat format = first.getTrackFormat(i);
			String mime = format.getString(MediaFormat.KEY_MIME);
			// Only one video and one audio track are kept. Tracks of any other type are dropped.
			String kind = mime.startsWith("video/") ? "video" : mime.startsWith("audio/") ? "audio" : null;
			if (kind != null && !muxerTracks.containsKey(kind)) {
				muxerTracks.put(kind, muxer.addTrack(format));
			}
		}
		first.release();
		muxer.start();
		ByteBuffer buffer = ByteBuffer.allocate(1024 * 1024);
		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		long offsetUs = 0;
		try {
			for (MediaObject.MediaPart part : parts) {
				long partEndUs = 0;
				// Each kind is read with its own extractor, so samples are written track after
				// track, not interleaved.
				for (String kind : muxerTracks.keySet()) {
					MediaExtractor extractor = new MediaExtractor();
					extractor.setDataSource(part.mediaPath);
					int track = -1;
					for (int i = 0; i < extractor.getTrackCount(); i++) {
						String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
						if (mime.startsWith(kind + "/")) {
							track = i;
							break;
						}
					}
					if (track >= 0) {
						extractor.selectTrack(track);
						int size;
						while ((size = extractor.readSampleData(buffer, 0)) >= 0) {
							info.offset = 0;
							info.size = size;
							// Each part's times are shifted by the parts before it. If the first
							// part's last sample starts at 2,000,000 µs, the second part starts at
							// 2,001,000.
							info.presentationTimeUs = offsetUs + extractor.getSampleTime();
							info.flags = extractor.getSampleFlags();
							muxer.writeSampleData(muxerTracks.get(kind), buffer, info);
							partEndUs = Math.max(partEndUs, extractor.getSampleTime());
							extractor.advance();
						}
					}
					extractor.release();
				}
				// partEndUs is the latest sample start across both tracks. The extra 1000 µs keeps
				// the next part's times above it.
				offsetUs += partEndUs + 1000;
			}
		} finally {
			// The muxer is closed even when writing fails. The parts are deleted only after a run
			// that did not throw.
			muxer.stop();
			muxer.release();
		}
		for (MediaObject.MediaPart part : parts) {
			part.delete();
		}
		return output.exists() && output.length() > 0;
	}
}
