package com.campus.video.compressor;

import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * 用 MediaCodec 把视频解码、缩小后重新编码为 H.264,声音轨原样写入新的 MP4
 */
class VideoTranscoder {

	/**
	 * Quality sets the size divider (1, 2, 3) and bits per output pixel (4, 3, 2). Any other value
	 * behaves like LOW.
	 */
	static final int QUALITY_HIGH = 1;
	static final int QUALITY_MEDIUM = 2;
	static final int QUALITY_LOW = 3;

	private static final String OUTPUT_MIME = "video/avc";
	/**
	 * Waits 10 ms on each codec dequeue.
	 */
	private static final long TIMEOUT_US = 10000;

	interface ProgressListener {
		void onProgress(float percent);
	}

	private MediaExtractor extractor;
	private MediaCodec decoder;
	private MediaCodec encoder;
	private MediaMuxer muxer;
	private boolean muxerStarted = false;
	private int videoTrackOut = -1;
	private int audioTrackOut = -1;
	private MediaFormat audioFormat;
	private int srcWidth, srcHeight, outWidth, outHeight;
	private long durationUs;
	private ProgressListener progressListener;

	/**
	 * @return true 压缩成功,destPath 为新文件
	 */
	boolean convertVideo(String srcPath, String destPath, int quality, ProgressListener listener) {
		progressListener = listener;
		boolean ok = false;
		// Any Throwable counts as failure. The codecs are released either way.
		try {
			ok = transcode(srcPath, destPath, quality);
		} catch (Throwable e) {
			e.printStackTrace();
			ok = false;
		} finally {
			release();
		}
		if (!ok) {
			// Removes a partial file, so on failure no output is left at destPath.
			new File(destPath).delete();
		}
		return ok;
	}

	private boolean transcode(String srcPath, String destPath, int quality) throws Exception {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		int rotation = 0;
		try {
			// Rotation is taken from metadata and set as a muxer hint, since frames are encoded
			// without being rotated.
			retriever.setDataSource(srcPath);
			String r = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
			if (r != null) {
				rotation = Integer.parseInt(r);
			}
		} finally {
			retriever.release();
		}

		extractor = new MediaExtractor();
		extractor.setDataSource(srcPath);
		int videoTrack = -1;
		int audioTrack = -1;
		MediaFormat videoFormat = null;
		for (int i = 0; i < extractor.getTrackCount(); i++) {
			MediaFormat format = extractor.getTrackFormat(i);
			String mime = format.getString(MediaFormat.KEY_MIME);
			if (mime == null) {
				continue;
			}
			// The first video and the first audio track are used; later ones are ignored.
			if (videoTrack < 0 && mime.startsWith("video/")) {
				videoTrack = i;
				videoFormat = format;
			} else if (audioTrack < 0 && mime.startsWith("audio/")) {
				audioTrack = i;
				audioFormat = format;
			}
		}
		// Without a video track, fail before any codec or muxer is created.
		if (videoTrack < 0) {
			return false;
		}
		srcWidth = videoFormat.getInteger(MediaFormat.KEY_WIDTH);
		srcHeight = videoFormat.getInteger(MediaFormat.KEY_HEIGHT);
		// Without a duration, no progress is reported.
		durationUs = videoFormat.containsKey(MediaFormat.KEY_DURATION) ? videoFormat.getLong(MediaFormat.KEY_DURATION) : 0;
		int divider = quality == QUALITY_HIGH ? 1 : (quality == QUALITY_MEDIUM ? 2 : 3);
		// 编码器要求宽高为16的倍数
		outWidth = Math.max(16, (srcWidth / divider) / 16 * 16);
		outHeight = Math.max(16, (srcHeight / divider) / 16 * 16);
		// For example, 960x528 at MEDIUM gives 960*528*3 = 1,520,640 bit/s.
		int bitrate = outWidth * outHeight * (quality == QUALITY_HIGH ? 4 : (quality == QUALITY_MEDIUM ? 3 : 2));

		muxer = new MediaMuxer(destPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
		// Must be set before the muxer starts.
		muxer.setOrientationHint(rotation);

		extractor.selectTrack(videoTrack);
		// 解码输出为可按平面读取的YUV
		videoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
		decoder = MediaCodec.createDecoderByType(videoFormat.getString(MediaFormat.KEY_MIME));
		decoder.configure(videoFormat, null, null, 0);
		decoder.start();

		MediaFormat outFormat = MediaFormat.createVideoFormat(OUTPUT_MIME, outWidth, outHeight);
		outFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
		outFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
		// Frame rate and the 2 s key-frame interval are encoder settings; sample times come from
		// the decoded frames.
		outFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 25);
		outFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 2);
		encoder = MediaCodec.createEncoderByType(OUTPUT_MIME);
		encoder.configure(outFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
		encoder.start();

		// The muxer starts inside drainEncoder once the encoder reports its format, so audio can
		// only be copied after the video pass.
		if (!transcodeVideo()) {
			return false;
		}
		if (audioTrack >= 0) {
			// Switch the extractor to the audio track and rewind, since the video pass read to the
			// end.
			extractor.unselectTrack(videoTrack);
			extractor.selectTrack(audioTrack);
			extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
			copyAudio();
		}
		muxer.stop();
		// Cleared so release() does not stop the muxer a second time.
		muxerStarted = false;
		return true;
	}

	private boolean transcodeVideo() {
		MediaCodec.BufferInfo decInfo = new MediaCodec.BufferInfo();
		MediaCodec.BufferInfo encInfo = new MediaCodec.BufferInfo();
		boolean inputDone = false;
		boolean decodeDone = false;
		boolean encodeDone = false;
		// Feeding, decoding and draining share one loop, so neither codec stalls on full buffers.
		while (!encodeDone) {
			if (!inputDone) {
				int inIndex = decoder.dequeueInputBuffer(TIMEOUT_US);
				if (inIndex >= 0) {
					ByteBuffer inBuf = decoder.getInputBuffer(inIndex);
					int size = extractor.readSampleData(inBuf, 0);
					if (size < 0) {
						// An empty buffer flagged end-of-stream tells the decoder that input is
						// over.
						decoder.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
						inputDone = true;
					} else {
						decoder.queueInputBuffer(inIndex, 0, size, extractor.getSampleTime(), 0);
						extractor.advance();
					}
				}
			}
			if (!decodeDone) {
				int outIndex = decoder.dequeueOutputBuffer(decInfo, TIMEOUT_US);
				if (outIndex >= 0) {
					boolean eos = (decInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
					if (decInfo.size > 0) {
						Image image = decoder.getOutputImage(outIndex);
						if (image == null) {
							return false;
						}
						if (!queueFrame(image, decInfo.presentationTimeUs, encInfo)) {
							return false;
						}
						image.close();
					}
					decoder.releaseOutputBuffer(outIndex, false);
					// Passes end-of-stream on to the encoder, draining while waiting so it can
					// free an input buffer.
					if (eos) {
						int encIndex;
						while ((encIndex = encoder.dequeueInputBuffer(TIMEOUT_US)) < 0) {
							drainEncoder(encInfo);
						}
						encoder.queueInputBuffer(encIndex, 0, 0, decInfo.presentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
						decodeDone = true;
					}
				}
			}
			encodeDone = drainEncoder(encInfo);
		}
		// Succeeds only if the encoder reported a format and the muxer started.
		return muxerStarted;
	}

	/**
	 * 把解码出的一帧缩放后写入编码器
	 */
	private boolean queueFrame(Image src, long ptsUs, MediaCodec.BufferInfo encInfo) {
		int encIndex;
		// Draining while waiting frees encoder input buffers; without it, this loop could wait
		// forever.
		while ((encIndex = encoder.dequeueInputBuffer(TIMEOUT_US)) < 0) {
			drainEncoder(encInfo);
		}
		Image dst = encoder.getInputImage(encIndex);
		if (dst == null) {
			return false;
		}
		// The smaller of the track size and the image size keeps reads inside the decoded frame.
		int width = Math.min(srcWidth, src.getWidth());
		int height = Math.min(srcHeight, src.getHeight());
		Image.Plane[] srcPlanes = src.getPlanes();
		Image.Plane[] dstPlanes = dst.getPlanes();
		// Plane 0 is Y at full size; planes 1 and 2 are U and V at half width and height (4:2:0).
		for (int p = 0; p < 3; p++) {
			int shift = p == 0 ? 0 : 1;
			scalePlane(srcPlanes[p], width >> shift, height >> shift, dstPlanes[p], outWidth >> shift, outHeight >> shift);
		}
		// Bytes in one 4:2:0 frame; for example, 960x528 gives 760,320.
		int size = outWidth * outHeight * 3 / 2;
		encoder.queueInputBuffer(encIndex, 0, size, ptsUs, 0);
		if (progressListener != null && durationUs > 0) {
			// Frame time over track duration, capped at 100.
			progressListener.onProgress(Math.min(100f, ptsUs * 100f / durationUs));
		}
		return true;
	}

	private void scalePlane(Image.Plane src, int srcW, int srcH, Image.Plane dst, int dstW, int dstH) {
		ByteBuffer sb = src.getBuffer();
		ByteBuffer db = dst.getBuffer();
		int sRow = src.getRowStride(), sPix = src.getPixelStride();
		int dRow = dst.getRowStride(), dPix = dst.getPixelStride();
		int sLimit = sb.limit(), dLimit = db.limit();
		for (int y = 0; y < dstH; y++) {
			// Nearest neighbour: each output pixel takes the source pixel at the proportional
			// position. For example, with srcW 1920 and dstW 960, x 10 reads source x 20.
			int sy = y * srcH / dstH;
			int sBase = sy * sRow;
			int dBase = y * dRow;
			for (int x = 0; x < dstW; x++) {
				int sPos = sBase + (x * srcW / dstW) * sPix;
				int dPos = dBase + x * dPix;
				// Offsets past either buffer's limit are skipped rather than written.
				if (sPos < sLimit && dPos < dLimit) {
					db.put(dPos, sb.get(sPos));
				}
			}
		}
	}

	/**
	 * 取出编码结果写入文件
	 *
	 * @return true 编码已结束
	 */
	private boolean drainEncoder(MediaCodec.BufferInfo info) {
		while (true) {
			// A timeout of 0 returns at once when nothing is ready.
			int index = encoder.dequeueOutputBuffer(info, 0);
			if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
				return false;
			} else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
				// Every track must be added before start, so the audio track is added here too.
				videoTrackOut = muxer.addTrack(encoder.getOutputFormat());
				if (audioFormat != null) {
					audioTrackOut = muxer.addTrack(audioFormat);
				}
				muxer.start();
				muxerStarted = true;
			} else if (index >= 0) {
				ByteBuffer out = encoder.getOutputBuffer(index);
				if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
					// Codec config data is already carried by the output format, so it is not
					// written as a sample.
					info.size = 0;
				}
				// Samples that arrive before the muxer has started are dropped.
				if (info.size > 0 && muxerStarted) {
					out.position(info.offset);
					out.limit(info.offset + info.size);
					muxer.writeSampleData(videoTrackOut, out, info);
				}
				encoder.releaseOutputBuffer(index, false);
				if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
					return true;
				}
			}
		}
	}

	/**
	 * 声音轨不重新编码,直接写入
	 */
	private void copyAudio() {
		// audioTrackOut stays -1 unless drainEncoder added the audio format.
		if (audioTrackOut < 0) {
			return;
		}
		int maxSize = audioFormat.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)
				? audioFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) : 256 * 1024;
		ByteBuffer buffer = ByteBuffer.allocate(maxSize);
		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		while (true) {
			int size = extractor.readSampleData(buffer, 0);
			if (size < 0) {
				break;
			}
			// Only sync samples are marked as key frames.
			int flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
					? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
			info.set(0, size, extractor.getSampleTime(), flags);
			muxer.writeSampleData(audioTrackOut, buffer, info);
			extractor.advance();
		}
	}

	private void release() {
		// Each release is in its own try, so one failure does not keep the rest from being freed.
		try {
			if (decoder != null) {
				decoder.stop();
				decoder.release();
			}
		} catch (Exception e) {
		}
		try {
			if (encoder != null) {
				encoder.stop();
				encoder.release();
			}
		} catch (Exception e) {
		}
		try {
			if (muxer != null) {
				// Stopping a muxer that never started would throw, so stop is skipped.
				if (muxerStarted) {
					muxer.stop();
				}
				muxer.release();
			}
		} catch (Exception e) {
		}
		if (extractor != null) {
			extractor.release();
		}
		decoder = null;
		encoder = null;
		muxer = null;
		extractor = null;
	}
}
