/*
 * Drives a record screen on a native media recorder: resume creates or re-prepares the recorder on
 * the preview surface, and the record button toggles between startRecording and stopRecording.
 * Once a clip is finished, the same button posts a VideoEvent with the clip path and closes the
 * activity. Stopping either discards a clip that is too short or was cut off by pause, preparing a
 * fresh output, or starts encoding, whose callbacks show a loading dialog and pass the path to the
 * listener. A Handler carries timer ticks, the automatic stop and view resets.
 */
package com.campus.video;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.view.dialog.AlertDialog;
import com.mx.garrano.R;
import com.mx.garrano.mediarecorder.MediaObject;
import com.mx.garrano.mediarecorder.VCamera;
import com.mx.garrano.mediarecorder.full.MediaRecorderBase;
import com.mx.garrano.mediarecorder.full.MediaRecorderNative;
import com.mx.garrano.utils.Utils;
import com.yixia.videoeditor.adapter.UtilityAdapter;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.Formatter;
import java.util.Locale;

/**
 * description: 视频录制助手
 * <p>
 */
public class RecordHelp extends BaseHelp implements MediaRecorderBase.OnEncodeListener,
		MediaRecorderBase.OnErrorListener, MediaRecorderBase.OnPreparedListener {

	/**
	 * recording is true from a successful startRecording until stopRecording; recordFinished is
	 * true from the stop until a reset, and turns the record button into its upload action.
	 */
	private boolean recording = false;
	private boolean recordFinished = false;
	/**
	 * Set by pause so that a recording cut short by leaving the screen is discarded rather than
	 * encoded; cleared on the next start.
	 */
	private boolean paused;

	private volatile boolean recorderReleased;
	private ReocrdListener recordListener;
	SurfaceView previewView;
	/* 计时相关 */
	private RelativeLayout timeLayout;
	private TextView timeText;

	/** 最大录制时间 */
	private int maxDuration = 10 * 1000;

	private RelativeLayout bottomLayout;
	private ImageView leftButton;
	private ImageView recordButton;

	private MediaObject mediaObject;
	private MediaRecorderBase recorder;

	private boolean encodeStarted;

	/** 最短录制时间 */
	private int minDuration = 1 * 1000;

	/**
	 * Shared buffer behind formatTime; it is emptied before each format so the result holds only
	 * the latest text.
	 */
	private StringBuilder timeBuilder = new StringBuilder();
	private Formatter timeFormatter = new Formatter(timeBuilder, Locale.getDefault());

	/** 将秒转为时间格式 */
	private String formatTime(int seconds) {

		// For example 75 seconds gives 1 minute and 15 seconds, shown as 01:15; minutes are not
		// capped at 59.
		int remainSeconds = seconds % 60;
		int minutes = seconds / 60;
		timeBuilder.setLength(0);
		return timeFormatter.format("%02d:%02d", minutes, remainSeconds).toString();
	}

	/**
	 * Codes: 0 resets the views, -1 and -2 show a notice and then reset, 1 is the automatic stop
	 * at maxDuration, and 11 refreshes the timer.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 重置界面
				resetViews();
				break;

			case -1:// 视频时长不够
				Toast.makeText(context, "视频录制时间不能少于1秒,请重新录制！", Toast.LENGTH_SHORT).show();
				resetViews();
				break;

			case -2:// 相机不可用
				Toast.makeText(context, "相机不可用，调取相机失败！", Toast.LENGTH_SHORT).show();
				resetViews();
				break;

			case 1:// 停止录像
				if (recording) {
					stopRecording();
				}
				break;
			case 11:// 刷新录制计时
				// Reads the recorded milliseconds and re-posts itself every 50 ms only while
				// recording, so the chain ends once stopRecording clears the flag and removes
				// pending 11 messages.
				int duration = mediaObject.getDuration();
				int seconds = duration / 1000;
				String text = formatTime(seconds);
				timeText.setText(text);
				if (recording) {
					handler.sendEmptyMessageDelayed(11, 50);
				}
				break;
			default:
				break;
			}
		}
	};

	private void resetViews() {
		timeText.setText("00:00");
		recordFinished = false;
		recording = false;
		leftButton.setImageResource(R.drawable.video_ic_cancel);
		leftButton.setVisibility(View.VISIBLE);
		recordButton.setImageResource(R.drawable.video_ic_start_record);
		previewView.setVisibility(View.VISIBLE);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// After a finished recording the button acts as upload: the clip path goes out on the
			// default EventBus and the context is closed as an Activity, with any failure of that
			// cast ignored.
			if (recordFinished) {
				EventBus.getDefault().post(new VideoEvent(mediaObject.getOutputTempVideoPath()));
				try {
					((Activity)context).finish();
				} catch (Exception e) {
				}
			} else {
				if (!recording) {
					// 开始录制
					if (recorder != null) {
						// The timer tick is sent at once so the display starts updating; -2 is
						// reached only when no recorder exists yet, as before resume has run.
						startRecording();
						paused = false;
						handler.sendEmptyMessage(11);
						return;
					}
					handler.sendEmptyMessage(-2);
				} else {
					stopRecording();
				}
			}
		}
	};

	/** 开始录制视频 */
	private void startRecording() {
		// The view changes below happen only when there is no recorder or startRecord returns a
		// non-null result.
		if (recorder == null || recorder.startRecord() != null) {
			if (recordListener != null) {
				recordListener.start();
			}
			leftButton.setVisibility(View.GONE);
			recording = true;
			recordFinished = false;
			recordButton.setImageResource(R.drawable.video_ic_stop_record);
			if (handler != null) {
				// Schedules the automatic stop after maxDuration ms; stopRecording removes it if
				// the user stops first.
				handler.sendEmptyMessageDelayed(1, maxDuration);
			}
		}
	}

	/** 停止录制 */
	private void stopRecording() {
		recording = false;
		recordFinished = true;
		if (recorder != null) {
			recorder.stopRecord();
			recorder.stopPreview();
		}
		// Pending stop and timer messages are removed so neither fires after this stop.
		handler.removeMessages(1);
		handler.removeMessages(11);
		finishRecording();
		leftButton.setImageResource(R.drawable.video_ic_record_again);
		leftButton.setVisibility(View.VISIBLE);
		recordButton.setImageResource(R.drawable.video_ic_upload);
	}

	/** 录制结束：时长不足或已暂停则重置，否则开始编码 */
	private void finishRecording() {
		// Example: with minDuration 1000, a clip of 800 ms, or any clip stopped through pause,
		// fails; it is deleted and a new output prepared, and the too-short notice (-1) is shown
		// only when not paused.
		boolean fail = paused || (mediaObject != null && mediaObject.getDuration() < minDuration);
		if (fail && recordFinished) {
			mediaObject.delete();
			createOutputFile();
			recorder.prepare();
			handler.sendEmptyMessage(0);
			if (!paused) {
				handler.sendEmptyMessage(-1);
			}
		} else {
			if (!encodeStarted) {
				// 开始编码
				recorder.startEncoding();
			}
		}
	}

	private void createRecorder() {
		recorder = new MediaRecorderNative();
		recorder.setOnErrorListener(this);
		recorder.setOnEncodeListener(this);
		// Below API 19 the video bit rate is set to 1536; on newer versions the recorder keeps its
		// own setting.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
			recorder.setVideoBitRate(1536);
		}
		// The output is created before prepare, and the preview surface is attached so the camera
		// draws into previewView.
		createOutputFile();
		recorder.setSurfaceHolder(previewView.getHolder());
		recorder.prepare();
	}

	/** 创建录制目录文件 */
	private void createOutputFile() {
		File dir = new File(VCamera.getVideoCachePath());
		if (!Utils.checkFile(dir)) {
			dir.mkdirs();
		}
		// The current time in milliseconds is both the key and the suffix of the output path,
		// giving each attempt its own location.
		String key = String.valueOf(System.currentTimeMillis());
		mediaObject = recorder.setOutputDirectory(key, VCamera.getVideoCachePath() + key);
	}

	/** 返回 */
	public void backPressed() {
		try {
			// Any recorded content prompts a confirmation before deleting it and closing;
			// otherwise the files are deleted and the screen closes at once. Exceptions here are
			// ignored.
			if (mediaObject != null && mediaObject.getDuration() > 1) {
				new AlertDialog(context).builder().setMsg("确认要放弃这段视频吗？").setNegativeButton("确定", new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// 删除所有录制的文件
						mediaObject.delete();
						((Activity)context).finish();
					}
				}).setPositiveButton("取消", null).setCancelable(false).show();
			} else {
				if (mediaObject != null) {
					// 删除所有录制的文件
					mediaObject.delete();
				}
				((Activity)context).finish();
			}
		} catch (Exception e) {
		}
	}

	/** 隐藏录制界面 */
	public void gone() {
		previewView.setVisibility(View.GONE);
	}

	@Override
	public void initView() {
		// 录制预览界面
		previewView = get(R.id.record_preview);
		// 计时相关
		timeLayout = get(R.id.rl_time);
		timeText = get(R.id.tv_time);
		bottomLayout = get(R.id.rl_bottom);
		// 返回/重录、录制相关
		leftButton = get(R.id.iv_left);
		recordButton = get(R.id.iv_record);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Before a recording finishes this button acts as back; afterwards it discards the
				// clip, tells the listener, and prepares a fresh output for a retake.
				if (!recordFinished) {
					backPressed();
				} else {
					if (recordListener != null) {
						recordListener.cancel();
					}
					recordFinished = false;
					mediaObject.delete();
					createOutputFile();
					recorder.prepare();
					handler.sendEmptyMessage(0);
					resetViews();
				}
			}
		});
		recordButton.setOnClickListener(clickListener);
	}

	@Override
	public void onAudioError(int what, String message) {
	}

	@Override
	public void onEncodeComplete() {
		// Hands the encoded temp path to the listener, which in the activity hides the preview and
		// plays the clip.
		closeLoading();
		if (recordListener != null) {
			recordListener.stop(mediaObject.getOutputTempVideoPath());
		}
	}

	@Override
	public void onEncodeError() {
		closeLoading();
		Toast.makeText(context, "视频转码失败,请重新录制", Toast.LENGTH_SHORT).show();
		// Discards the clip and returns to the idle state with a fresh output, as a retake does.
		mediaObject.delete();
		createOutputFile();
		recorder.prepare();
		handler.sendEmptyMessage(0);
		recording = false;
		paused = false;
		recordFinished = false;
		resetViews();
	}

	@Override
	public void onEncodeProgress(int progress) {
	}

	@Override
	public void onEncodeStart() {
		showLoading(false, "视频处理中……");
	}

	@Override
	public void onPrepared() {
	}

	@Override
	public void onVideoError(int what, int extra) {
	}

	/** 暂停 */
	public void pause() {
		// Setting paused first makes the stopRecording below discard the clip in finishRecording
		// instead of encoding it.
		paused = true;
		if (recording) {
			stopRecording();
		}
		// The filter parser is freed here and set up again in resume, which also frees it first.
		UtilityAdapter.freeFilterParser();
		if (!recorderReleased && recorder != null) {
			recorder.release();
		}
		recorderReleased = false;
	}

	@Override
	protected void recycle() {
		super.recycle();
		// Only the -1 message is removed; other pending messages stay queued.
		handler.removeMessages(-1);
	}

	/** 恢复录制预览 */
	public void resume() {
		UtilityAdapter.freeFilterParser();
		UtilityAdapter.initFilterParser();
		// The recorder is built on the first resume and only re-prepared afterwards.
		if (recorder == null) {
			createRecorder();
		} else {
			recorder.prepare();
		}
	}

	/** 设置录制最大时长 */
	public void setMaxLength(int length) {
		this.maxDuration = length;
	}

	/** 设置录制监听器 */
	public void setRecordListener(ReocrdListener recordListener) {
		this.recordListener = recordListener;
	}

	/** 录制监听器 */
	public interface ReocrdListener {
		/** 录制开始 */
		public void start();

		/** 录制停止 */
		public void stop(String path);

		/** 录制取消 */
		public void cancel();
	}
}
