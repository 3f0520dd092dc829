package com.campus.publishlive.ui;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.liveutil.camera.CameraListener;
import com.liveutil.configuration.CameraConfiguration;
import com.liveutil.configuration.VideoConfiguration;
import com.liveutil.stream.packer.rtmp.RtmpPacker;
import com.liveutil.stream.sender.rtmp.RtmpSender;

/**
 * 直播推流视图:摄像头预览,推流开始/停止,码率调整和闪光灯。
 * 推流本身由 RtmpPacker 打包、RtmpSender 发送;noVideo 为 true 时只推声音(不打开摄像头)。
 */
public class CameraLivingView extends FrameLayout {

	/** 启动推流失败的原因 */
	public static final int NO_ERROR = 0;
	public static final int CAMERA_ERROR = 1;
	public static final int SENDER_ERROR = 2;
	public static final int PACKER_ERROR = 3;

	/** 只推声音,不打开摄像头(所有实例共用) */
	public static boolean noVideo = false;

	public interface LivingStartListener {
		void startError(int error);

		void startSuccess();
	}

	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	private Camera camera;
	private CameraConfiguration cameraConfiguration;
	private VideoConfiguration videoConfiguration;
	private RtmpPacker packer;
	private RtmpSender sender;
	private LivingStartListener livingStartListener;
	private CameraListener cameraOpenListener;
	private boolean living = false;
	private boolean paused = false;
	private boolean torchOn = false;
	private int videoBps = 0;

	public CameraLivingView(Context context) {
		super(context);
	}

	public CameraLivingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 建立预览界面,界面就绪后打开摄像头
	 */
	public void init() {
		// init() only builds the view once; later calls keep the existing surface and its
		// callback.
		if (surfaceView != null) {
			return;
		}
		surfaceView = new SurfaceView(getContext());
		addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				surfaceHolder = holder;
				// While paused the camera stays closed; resume() opens it if the surface still
				// exists.
				if (!paused) {
					openCamera();
				}
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				// The holder is cleared before release so that resume() does not open the camera
				// onto a destroyed surface.
				surfaceHolder = null;
				releaseCamera();
			}
		});
	}

	public void setCameraConfiguration(CameraConfiguration configuration) {
		this.cameraConfiguration = configuration;
	}

	public void setVideoConfiguration(VideoConfiguration configuration) {
		this.videoConfiguration = configuration;
		if (configuration != null) {
			// The bit rate starts at the configured maximum.
			videoBps = configuration.maxBps;
		}
	}

	public void setPacker(RtmpPacker packer) {
		this.packer = packer;
	}

	public void setSender(RtmpSender sender) {
		this.sender = sender;
		// The sender only gets the preview size if the camera configuration was set first, so
		// setCameraConfiguration must come before setSender.
		if (sender != null && cameraConfiguration != null) {
			sender.setVideoParams(cameraConfiguration.width, cameraConfiguration.height);
		}
	}

	public void setLivingStartListener(LivingStartListener listener) {
		this.livingStartListener = listener;
	}

	public void setCameraOpenListener(CameraListener listener) {
		this.cameraOpenListener = listener;
	}

	private void openCamera() {
		// In audio-only mode no camera is opened, and start() skips the camera check.
		if (noVideo) {
			return;
		}
		if (camera != null) {
			return;
		}
		try {
			// Uses the back camera unless the configuration asks for the front one.
			int facing = (cameraConfiguration != null && cameraConfiguration.facing == CameraConfiguration.Facing.FRONT)
					? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
			int id = -1;
			Camera.CameraInfo info = new Camera.CameraInfo();
			for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
				Camera.getCameraInfo(i, info);
				if (info.facing == facing) {
					id = i;
					break;
				}
			}
			// If no camera has the wanted facing, the default camera is opened.
			camera = id >= 0 ? Camera.open(id) : Camera.open();
			if (camera == null) {
				throw new RuntimeException("no camera");
			}
			if (cameraConfiguration != null) {
				Camera.Parameters parameters = camera.getParameters();
				parameters.setPreviewSize(cameraConfiguration.width, cameraConfiguration.height);
				camera.setParameters(parameters);
				// Portrait turns the preview by 90 degrees; other orientations keep the sensor's
				// orientation.
				if (cameraConfiguration.orientation == CameraConfiguration.Orientation.PORTRAIT) {
					camera.setDisplayOrientation(90);
				}
			}
			if (surfaceHolder != null) {
				camera.setPreviewDisplay(surfaceHolder);
			}
			camera.startPreview();
			if (cameraOpenListener != null) {
				cameraOpenListener.onOpenSuccess();
			}
		} catch (Exception e) {
			// After a failure the camera is null, so a later start() reports CAMERA_ERROR.
			releaseCamera();
			if (cameraOpenListener != null) {
				cameraOpenListener.onOpenFail(CAMERA_ERROR);
			}
		}
	}

	private void releaseCamera() {
		if (camera != null) {
			// A failing stopPreview is ignored so that release() still runs.
			try {
				camera.stopPreview();
			} catch (Exception e) {
			}
			camera.release();
			camera = null;
			// A released camera has its torch off, so the flag is reset to match.
			torchOn = false;
		}
	}

	/**
	 * 开始推流(连接成功后调用)
	 */
	public void start() {
		int error = NO_ERROR;
		// The parts are checked in this order, and only the first missing one is reported.
		if (sender == null) {
			error = SENDER_ERROR;
		} else if (packer == null) {
			error = PACKER_ERROR;
		} else if (!noVideo && camera == null) {
			error = CAMERA_ERROR;
		}
		if (error != NO_ERROR) {
			if (livingStartListener != null) {
				livingStartListener.startError(error);
			}
			return;
		}
		living = true;
		if (livingStartListener != null) {
			livingStartListener.startSuccess();
		}
	}

	public void stop() {
		// The sender is only stopped if streaming was started.
		if (living && sender != null) {
			sender.stop();
		}
		living = false;
	}

	public void pause() {
		paused = true;
		releaseCamera();
	}

	public void resume() {
		paused = false;
		if (surfaceHolder != null) {
			openCamera();
		}
	}

	public void release() {
		stop();
		releaseCamera();
	}

	/**
	 * 调整视频码率(kbps),超出配置范围时不调整
	 */
	public boolean setVideoBps(int bps) {
		// Accepted only while streaming. The range is inclusive, and without a video configuration
		// any value is accepted.
		if (!living) {
			return false;
		}
		if (videoConfiguration != null && (bps < videoConfiguration.minBps || bps > videoConfiguration.maxBps)) {
			return false;
		}
		videoBps = bps;
		return true;
	}

	/**
	 * 开关闪光灯
	 */
	public void switchTorch() {
		if (camera == null) {
			return;
		}
		try {
			Camera.Parameters parameters = camera.getParameters();
			// The flag is flipped before the call and flipped back if it fails, so it keeps
			// matching the camera.
			torchOn = !torchOn;
			parameters.setFlashMode(torchOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
			camera.setParameters(parameters);
		} catch (Exception e) {
			torchOn = !torchOn;
		}
	}
}
