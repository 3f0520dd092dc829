/*
 * Records a short video while the record button is held and returns the encoded file to the
 * caller. Touching down starts MediaRecorderNative and queues an auto-stop after RECORD_TIME_MAX.
 * Lifting the finger stops recording, and handleRecordEnd then either drops the take (cancelled,
 * or shorter than RECORD_TIME_MIN) and prepares a fresh output, or starts encoding. The handler
 * drives the UI by message code: 11 polls progress, 1 stops, 0 resets, and -1 and -2 show errors.
 * onResume and onPause create, re-prepare and release the recorder.
 */
package com.mx.garrano.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.mx.garrano.R;
import com.mx.garrano.mediarecorder.DeviceUtils;
import com.mx.garrano.mediarecorder.MediaObject;
import com.mx.garrano.mediarecorder.MediaRecorderBase;
import com.mx.garrano.mediarecorder.MediaRecorderNative;
import com.mx.garrano.mediarecorder.VCamera;
import com.mx.garrano.utils.Utils;
import com.mx.garrano.view.MyProgressBar;
import com.yixia.videoeditor.adapter.UtilityAdapter;

import java.io.File;

public class ChatVideoActivity extends BaseActivity implements View.OnClickListener,
		MediaRecorderBase.OnErrorListener, MediaRecorderBase.OnEncodeListener,
		MediaRecorderBase.OnPreparedListener {
	private MyProgressBar progressBar;
	/**
	 * Cleared before stopping, so the progress loop stops rescheduling itself and a late auto-stop
	 * does nothing.
	 */
	private volatile boolean isRecording;

	private MediaRecorderBase recorder;
	private MediaObject mediaObject;
	/**
	 * When true, the next onPause skips releasing the recorder. onPause then resets it, so the
	 * skip applies to one pause only.
	 */
	private volatile boolean skipRelease;
	/** 录制最大时间 */
	public static final int RECORD_TIME_MAX = 10000;
	/** 录制最小时间 */
	public static final int RECORD_TIME_MIN = 1000;
	@ViewInject(R.id.title_back)
	TextView backButton;
	// 摄像头布局
	@ViewInject(R.id.camera_layout)
	RelativeLayout cameraLayout;
	@ViewInject(R.id.record_preview)
	SurfaceView previewSurface;
	@ViewInject(R.id.tv_pushup_cancel)
	TextView cancelText;

	@ViewInject(R.id.surface_pre_img)
	RelativeLayout previewImageLayout; // 预览图片界面
	@ViewInject(R.id.bottom_layout)
	RelativeLayout bottomLayout; // 底部Bar布局
	@ViewInject(R.id.record_controller)
	ImageView recordButton; // 录制控制器
	@ViewInject(R.id.rl_progressbar)
	RelativeLayout progressLayout; // 进度控制器
	/**
	 * Screen width in pixels; every size set in initViews is derived from it.
	 */
	private int screenWidth;
	private boolean initialized;
	/**
	 * Set by a swipe-up release and by every pause, and cleared on each touch-down.
	 * handleRecordEnd reads it to decide whether the take is dropped.
	 */
	private boolean cancelled;
	private boolean skipEncode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		initialized = false;
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_media_recorder);
		ViewUtils.inject(this);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		initViews();
		initialized = true;
	}

	private void initViews() {
		progressBar = (MyProgressBar) findViewById(R.id.my_progressbar);
		progressBar.setMaxValue(RECORD_TIME_MAX);

		screenWidth = DeviceUtils.getScreenWidth(this);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cameraLayout
				.getLayoutParams();
		params.width = screenWidth;
		// The camera area is 3:4 portrait at full width, so a 1080 px wide screen gives 1440 px of
		// height.
		params.height = screenWidth * 4 / 3;
		cameraLayout.setLayoutParams(params);

		// SurfaceView
		SurfaceView preview = (SurfaceView) findViewById(R.id.record_preview);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) preview.getLayoutParams();
		lp.width = screenWidth;
		lp.height = screenWidth * 4 / 3;
		preview.setLayoutParams(lp);

		// 预览图片界面
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) previewImageLayout
				.getLayoutParams();
		// The preview image and progress panels are square at full width.
		layoutParams.width = screenWidth;
		layoutParams.height = screenWidth;
		previewImageLayout.setLayoutParams(layoutParams);

		// 进度控制面板
		RelativeLayout.LayoutParams relParams = (RelativeLayout.LayoutParams) progressLayout
				.getLayoutParams();
		relParams.width = screenWidth;
		relParams.height = screenWidth;
		progressLayout.setLayoutParams(relParams);

		RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) bottomLayout
				.getLayoutParams();
		// Places the bottom bar one screen width down, just below the square panels.
		lp1.topMargin = screenWidth;

		// 录制按钮
		recordButton.setOnTouchListener(recordTouchListener);
		backButton.setOnClickListener(this);
	}


	private void startRecording() {
		// If startRecord returns null, recording is not marked as started and no auto-stop is
		// queued. The touch listener already rules out a null recorder.
		if (recorder != null && recorder.startRecord() == null)
			return;
		isRecording = true;
		if (handler != null) {
			// Message 1 stops the take after 10 s even if the finger is still down.
			handler.sendEmptyMessageDelayed(1, RECORD_TIME_MAX);
		}
	}

	private void stopRecording() {
		// Cleared first so the progress (11) and auto-stop (1) handlers see it, and then both
		// messages are removed from the queue.
		isRecording = false;
		if (recorder != null) {
			recorder.stopRecord();
			recorder.stopPreview();
		}
		handler.removeMessages(1);
		handler.removeMessages(11);

		handleRecordEnd();
	}


	private void handleRecordEnd() {
		// 取消或录制过短时丢弃视频并重新准备，否则开始转码
		boolean result = cancelled
				|| (!isFinishing() && mediaObject != null && mediaObject
						.getDuration() < RECORD_TIME_MIN);
		// A take is dropped when it is cancelled, or when it lasted under 1000 ms and the activity
		// is not finishing. A 600 ms take, for example, is deleted, a new output is prepared and
		// the recorder re-prepared, 0 resets the UI and -1 shows the too-short toast. A cancelled
		// take gets no toast.
		if (result) {
			mediaObject.delete();

			prepareOutput();
			recorder.prepare();
			handler.sendEmptyMessage(0);
			if (!cancelled) {
				handler.sendEmptyMessage(-1);
			}
		} else if (!skipEncode) {
			// The encoder reports back through onEncodeStart, onEncodeComplete and onEncodeError.
			recorder.startEncoding();
		}
	}

	private void initRecorder() {
		recorder = new MediaRecorderNative();
		recorder.setOnErrorListener(this);
		recorder.setOnEncodeListener(this);

		// Must run after the recorder exists, because prepareOutput calls it, and before prepare.
		prepareOutput();

		recorder.setSurfaceHolder(previewSurface.getHolder());
		recorder.prepare();
	}

	private void prepareOutput() {
		File f = new File(VCamera.getVideoCachePath());
		if (!Utils.checkFile(f))
			f.mkdirs();
		// Each take gets a new MediaObject in a directory named after the current millisecond
		// time, so it has its own path.
		String key = String.valueOf(System.currentTimeMillis());
		String path = VCamera.getVideoCachePath() + key;
		mediaObject = recorder.setOutputDirectory(key, path);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Frees the filter parser and initializes it again so each resume starts with a fresh one;
		// onPause frees it again.
		UtilityAdapter.freeFilterParser();
		UtilityAdapter.initFilterParser();
		// The first resume builds the recorder; later resumes re-prepare the one that onPause
		// released.
		if (recorder == null) {
			initRecorder();
		} else {
			recorder.prepare();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Set before stopping, so a take interrupted by a pause is always dropped rather than
		// encoded.
		cancelled = true;
		if (isRecording) {
			stopRecording();
		}
		UtilityAdapter.freeFilterParser();
		if (!skipRelease && recorder != null)
			recorder.release();
		skipRelease = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();


		// Removes queued reset and too-short messages so they do not touch views after destroy.
		handler.removeMessages(0);
		handler.removeMessages(-1);
	}



	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -2:
				Toast.makeText(ChatVideoActivity.this,
						"相机不可用，调取相机失败！", Toast.LENGTH_SHORT).show();
				break;
			case -1:
				Toast.makeText(ChatVideoActivity.this, "视频录制时间不能少于1秒,请重新录制！",
						Toast.LENGTH_SHORT).show();
				break;
			case 11:
				// The bar follows the recorded duration, polled every 50 ms and only while
				// recording.
				progressBar.setProgress(mediaObject.getDuration());
				if (isRecording) {
					handler.sendEmptyMessageDelayed(11, 50);
				}
				break;
			case 1:
				// This guard covers an auto-stop that arrives after the user has already released.
				if (isRecording) {
					stopRecording();
				}
				break;
			case 0:
				progressBar.setProgress(0);
				previewImageLayout.setVisibility(View.VISIBLE);
				break;
			}
		}
	};


	@Override
	public void onVideoError(int what, int extra) {

	}

	@Override
	public void onAudioError(int what, String message) {

	}

	@Override
	public void onPrepared() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	private View.OnTouchListener recordTouchListener = new View.OnTouchListener() {

		// Y position of the touch-down, compared on move and release to detect the swipe-up
		// cancel.
		int startY = 0;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Without a recorder the touch is not consumed and the camera-unavailable toast (-2)
			// is shown.
			if (recorder == null) {
				handler.sendEmptyMessage(-2);
				return false;
			}
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startY = (int) event.getY();
				previewImageLayout.setVisibility(View.GONE);
				startRecording();
				// Cleared after starting so a cancel left over from a pause does not drop the new
				// take. Message 11 then starts the progress polling.
				cancelled = false;
				handler.sendEmptyMessage(11);
				break;

			case MotionEvent.ACTION_UP:
				if (isRecording) {
					int endY = (int) event.getY();
					// Upward travel of more than 80 px cancels; for example, down at y=500 and up
					// at y=400 gives 100.
					if (startY - endY > 80)
						cancelled = true;
					stopRecording();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				int endY = (int) event.getY();
				// While the finger is within 80 px of the start, the hint reads "swipe up to
				// cancel" in green.
				if (startY - endY <= 80) {
					cancelText.setText("↑上滑取消");
					cancelText.setTextColor(Color.rgb(15, 211, 144));
				}
				break;
			}
			// Returning true keeps the move and up events of this gesture coming to this listener.
			return true;
		}
	};

	@Override
	public void onEncodeStart() {
		showProgress("", "视频处理中……");

	}

	@Override
	public void onEncodeProgress(int progress) {

	}

	@Override
	public void onEncodeComplete() {
		hideProgress();
		Intent intent = new Intent();
		// Duration is passed as a string, and both paths come from the encoded MediaObject.
		intent.putExtra("videoPath", mediaObject.getOutputTempVideoPath());
		intent.putExtra("videoLong", mediaObject.getDuration() + "");
		intent.putExtra("videoImgUrl", mediaObject.getOutputVideoThumbPath());
		setResult(600, intent);
		finish();
	}

	@Override
	public void onEncodeError() {
		hideProgress();
		Toast.makeText(this, "视频转码失败,请重新录制", Toast.LENGTH_SHORT).show();
		// After a failed encode the take is deleted and the recorder is re-armed with a new
		// output, as for a too-short take.
		mediaObject.delete();
		prepareOutput();
		recorder.prepare();
		handler.sendEmptyMessage(0);
	}

	/**
	 * 点击返回键调用
	 */
	@Override
	public void onBackPressed() {
		// A take longer than 1 ms asks for confirmation first. The confirm label is on the
		// negative button and deletes the take before finishing; the other button only dismisses
		// the dialog, which back or an outside touch cannot close.
		if (mediaObject != null && mediaObject.getDuration() > 1) {
			new AlertDialog.Builder(this).setTitle("提示")
					.setMessage("确认要放弃这段视频吗？")
					.setNegativeButton("确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									mediaObject.delete();

									finish();
								}

							}).setPositiveButton("取消", null).setCancelable(false)
					.show();
		} else {
			// When there is no take worth keeping, any output is deleted and the screen closes at
			// once.
			if (mediaObject != null)
				mediaObject.delete();
			finish();
		}
	}
}
