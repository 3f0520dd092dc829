package com.mx.garrano.mediarecorder;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * 分段录制视频: 相机预览, 每次startRecord到stopRecord录一段(MP4),
 * startEncoding把各段合成一个视频并生成缩略图; 子类实现合成
 */
public abstract class MediaRecorderBase implements SurfaceHolder.Callback {

	/** 录制出错 */
	public interface OnErrorListener {
		void onVideoError(int what, int extra);

		void onAudioError(int what, String message);
	}

	/** 合成进度 */
	public interface OnEncodeListener {
		void onEncodeStart();

		void onEncodeProgress(int progress);

		void onEncodeComplete();

		void onEncodeError();
	}

	/** 预览已就绪 */
	public interface OnPreparedListener {
		void onPrepared();
	}

	/** 相机打开失败 */
	public static final int MEDIA_ERROR_CAMERA_PREVIEW = 101;
	/** 录制启动失败 */
	public static final int MEDIA_ERROR_CAMERA_RECORD = 102;

	/**
	 * Passed to setVideoSize. A size the camera cannot record makes prepare or start fail, which
	 * is reported as MEDIA_ERROR_CAMERA_RECORD.
	 */
	protected static final int VIDEO_WIDTH = 640;
	protected static final int VIDEO_HEIGHT = 480;

	protected Camera camera;
	protected MediaRecorder mediaRecorder;
	protected SurfaceHolder surfaceHolder;
	protected MediaObject mediaObject;
	protected OnErrorListener onErrorListener;
	protected OnEncodeListener onEncodeListener;
	protected OnPreparedListener onPreparedListener;
	/** 视频码率(kbps), 0为默认 */
	protected int videoBitRate = 0;
	protected boolean prepared;
	protected boolean surfaceCreated;
	protected volatile boolean recording;
	protected final Handler mainHandler = new Handler(Looper.getMainLooper());

	public void setOnErrorListener(OnErrorListener l) {
		onErrorListener = l;
	}

	public void setOnEncodeListener(OnEncodeListener l) {
		onEncodeListener = l;
	}

	public void setOnPreparedListener(OnPreparedListener l) {
		onPreparedListener = l;
	}

	public void setSurfaceHolder(SurfaceHolder holder) {
		if (holder != null) {
			holder.addCallback(this);
			surfaceHolder = holder;
		}
	}

	/**
	 * 设置输出目录, 返回这次录制的视频对象
	 */
	public MediaObject setOutputDirectory(String key, String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		mediaObject = new MediaObject(key, path);
		return mediaObject;
	}

	/**
	 * 打开相机开始预览(界面的Surface就绪后)
	 */
	public void prepare() {
		// prepare and surfaceCreated can come in either order; preview starts once both have
		// happened.
		prepared = true;
		if (surfaceCreated) {
			startPreview();
		}
	}

	protected void startPreview() {
		// An already open camera is kept, so a second call neither reopens it nor calls onPrepared
		// again.
		if (camera != null) {
			return;
		}
		try {
			if (Camera.getNumberOfCameras() <= 0) {
				throw new RuntimeException("no camera");
			}
			camera = Camera.open();
			if (camera == null) {
				throw new RuntimeException("no camera");
			}
			// Rotates the preview for a portrait screen; setOrientationHint(90) tags the recording
			// the same way.
			camera.setDisplayOrientation(90);
			if (surfaceHolder != null) {
				camera.setPreviewDisplay(surfaceHolder);
			}
			camera.startPreview();
			if (onPreparedListener != null) {
				onPreparedListener.onPrepared();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Releases a half-opened camera so that a later prepare can open it again.
			releaseCamera();
			if (onErrorListener != null) {
				onErrorListener.onVideoError(MEDIA_ERROR_CAMERA_PREVIEW, 0);
			}
		}
	}

	/**
	 * 开始录制新的一段, 失败返回null
	 */
	public MediaObject.MediaPart startRecord() {
		if (mediaObject == null || camera == null || recording) {
			return null;
		}
		// The part is added before the recorder is set up. On failure it is removed and its file
		// deleted, so durations and validParts ignore it.
		MediaObject.MediaPart part = mediaObject.buildMediaPart();
		try {
			// MediaRecorder.setCamera needs an unlocked camera; releaseRecorder locks it again.
			camera.unlock();
			mediaRecorder = new MediaRecorder();
			mediaRecorder.setCamera(camera);
			// MediaRecorder requires this order: sources, output format, encoders, then size, bit
			// rate and output file, then prepare and start.
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mediaRecorder.setVideoSize(VIDEO_WIDTH, VIDEO_HEIGHT);
			if (videoBitRate > 0) {
				// kbps to bps, e.g. 800 becomes 800000.
				mediaRecorder.setVideoEncodingBitRate(videoBitRate * 1000);
			}
			mediaRecorder.setOrientationHint(90);
			mediaRecorder.setOutputFile(part.mediaPath);
			if (surfaceHolder != null) {
				mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
			}
			mediaRecorder.prepare();
			mediaRecorder.start();
			// Set only after start succeeds, so a failed start never leaves recording true.
			recording = true;
			return part;
		} catch (Exception e) {
			e.printStackTrace();
			part.stop();
			mediaObject.getMediaParts().remove(part);
			part.delete();
			releaseRecorder();
			if (onErrorListener != null) {
				onErrorListener.onVideoError(MEDIA_ERROR_CAMERA_RECORD, 0);
			}
			return null;
		}
	}

	/**
	 * 结束当前一段
	 */
	public void stopRecord() {
		if (mediaObject != null) {
			// The part's timer is stopped first, so it keeps its duration even if
			// mediaRecorder.stop throws below. Its file may then be empty, and validParts skips
			// it.
			MediaObject.MediaPart part = mediaObject.getCurrentPart();
			if (part != null) {
				part.stop();
			}
		}
		if (mediaRecorder != null) {
			try {
				mediaRecorder.stop();
			} catch (RuntimeException e) {
				// 录制时间太短时没有数据
				e.printStackTrace();
			}
		}
		releaseRecorder();
		recording = false;
	}

	protected void releaseRecorder() {
		if (mediaRecorder != null) {
			try {
				mediaRecorder.reset();
				mediaRecorder.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mediaRecorder = null;
		}
		if (camera != null) {
			try {
				// The camera is locked again after recording so this process can control preview
				// and release it.
				camera.lock();
			} catch (Exception e) {
			}
		}
	}

	/** 停止预览, 释放相机 */
	public void stopPreview() {
		releaseCamera();
	}

	protected void releaseCamera() {
		if (camera != null) {
			try {
				camera.stopPreview();
				camera.setPreviewCallback(null);
				camera.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
			camera = null;
		}
	}

	/** 释放所有资源 */
	public void release() {
		// Order matters: end the current part, then free the recorder, then the camera.
		if (recording) {
			stopRecord();
		}
		releaseRecorder();
		releaseCamera();
		prepared = false;
	}

	/**
	 * 在后台合成视频和缩略图, 结果通过OnEncodeListener在主线程回调
	 */
	public void startEncoding() {
		if (mediaObject == null) {
			return;
		}
		// Captures the current object, so a setOutputDirectory call during encoding does not
		// change what is encoded.
		final MediaObject object = mediaObject;
		// Posted before the thread starts, so onEncodeStart always comes before the other events.
		postEncode(0);
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean ok = false;
				try {
					ok = concatParts(object);
					// Progress 50 is posted even when concatParts returned false.
					postEncode(1);
					if (ok) {
						saveThumbnail(object);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ok = false;
				}
				// 2 (complete) only if concatParts returned true. saveThumbnail swallows its own
				// errors, so a missing thumbnail still counts as complete.
				postEncode(ok ? 2 : 3);
			}
		}).start();
	}

	/** 0开始, 1进度, 2完成, 3出错 */
	private void postEncode(final int state) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// The listener is read when the message runs on the main thread; if it was cleared
				// by then, the event is dropped.
				if (onEncodeListener == null) {
					return;
				}
				switch (state) {
				case 0:
					onEncodeListener.onEncodeStart();
					break;
				case 1:
					onEncodeListener.onEncodeProgress(50);
					break;
				case 2:
					onEncodeListener.onEncodeProgress(100);
					onEncodeListener.onEncodeComplete();
					break;
				default:
					onEncodeListener.onEncodeError();
					break;
				}
			}
		});
	}

	/**
	 * 把各段合成为mediaObject.getOutputTempVideoPath()
	 */
	protected abstract boolean concatParts(MediaObject object) throws Exception;

	/** 取视频第一帧作为缩略图 */
	protected void saveThumbnail(MediaObject object) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(object.getOutputTempVideoPath());
			// The time is in microseconds; 0 gives the sync frame nearest the start.
			Bitmap bitmap = retriever.getFrameAtTime(0);
			if (bitmap != null) {
				FileOutputStream fos = new FileOutputStream(object.getOutputVideoThumbPath());
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
				fos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
			}
		}
	}

	/** 有效的(文件存在且不为空)各段 */
	protected static java.util.ArrayList<MediaObject.MediaPart> validParts(MediaObject object) {
		java.util.ArrayList<MediaObject.MediaPart> parts = new java.util.ArrayList<MediaObject.MediaPart>();
		List<MediaObject.MediaPart> all = object.getMediaParts();
		if (all != null) {
			for (MediaObject.MediaPart part : all) {
				File f = new File(part.mediaPath);
				// Parts whose file is missing or zero length are skipped, e.g. one whose stop
				// failed because the press was too short.
				if (f.exists() && f.length() > 0) {
					parts.add(part);
				}
			}
		}
		return parts;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceHolder = holder;
		surfaceCreated = true;
		// The camera is not reopened while a recording is in progress.
		if (prepared && !recording) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		surfaceHolder = holder;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceCreated = false;
		// While recording, the camera is kept when the surface goes away; release must be called
		// later to free it.
		if (!recording) {
			releaseCamera();
		}
	}
}
