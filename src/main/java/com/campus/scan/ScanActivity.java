/*
 * Portrait QR and barcode scanner screen. It opens the camera through CameraManager and shows
 * frames in a CameraPreview. Each preview frame is rotated to portrait on a worker thread, and
 * ZBarDecoder reads only the region under the on-screen crop view. On the first non-empty result
 * while scanning is enabled, the camera is released and the text goes to resultHandler, which runs
 * dealCode on the main thread. dealCode routes the code by its content and by the caller's
 * fromType extra, then usually finishes the activity. scanEnabled is shared by the focus loop, the
 * decoder and releaseCamera.
 */
package com.campus.scan;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.WebviewActivity;
import com.campus.guide.activity.SetGuidePointActivity;
import com.campus.guide.activity.SignResultActivity;
import com.campus.http.NetworkControl;
import com.campus.inspection.activity.OfflineResultActivity;
import com.campus.inspection.activity.PointDetailActivity;
import com.campus.meeting.activity.ScanResultActivity;
import com.campus.meeting.activity.SetMeetPointActivity;
import com.campus.view.dialog.AlertDialog;
import com.dtr.zbar.build.ZBarDecoder;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.R;
import com.mx.garrano.activity.LoginFromScanActivity;
import com.mx.garrano.asynctask.PCLoginOperator;
import com.mx.garrano.mediarecorder.DeviceUtils;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tool;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public class ScanActivity extends Activity implements View.OnClickListener {
	/**
	 * Open camera; null after releaseCamera, which onResume takes as the signal to build a new
	 * one.
	 */
	private Camera camera;
	private FrameLayout previewLayout;
	private CameraPreview preview;
	private CameraManager cameraManager;
	/**
	 * Crop area in rotated-frame pixels, recomputed by updateCropRect before every decode and null
	 * until the first frame.
	 */
	private Rect cropRect = null;
	private RelativeLayout containerLayout;
	private RelativeLayout cropView;
	private ImageView scanLine;
	private ImageView maskTop;
	private Handler handler;
	/**
	 * Cleared by releaseCamera and by the first decode hit so later frames and queued focus runs
	 * do nothing; set again when onResume reopens the camera.
	 */
	private boolean scanEnabled = true;
	/**
	 * Text after Tool.julongInspectionDecoding for non-URL content; the dialog and login callbacks
	 * read it after dealCode has returned.
	 */
	private String resultCode = "";
	/**
	 * Caller's ScanConstant source value from the intent; 0 (shortcut) when the extra is absent.
	 */
	private int fromType = 0;
	/**
	 * Flash button taps since the last pause; only its parity matters.
	 */
	private int flashCount = 0;
	private ZBarDecoder decoder = new ZBarDecoder();
	/**
	 * When true, unusable codes open ResultActivity with the raw text instead of a toast.
	 */
	private boolean showResult = false;

	private boolean playBeep;
	private boolean shouldVibrate;
	private MediaPlayer beepPlayer;

	/**
	 * Rewinds after each beep so the next start() plays from the beginning.
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.seekTo(0);
		}
	};

	private ImageView flashImageView;

	private TextView tv_FlashStateDes;
	/**
	 * One autofocus pass; autoFocusCallback reposts it a second later, so focusing repeats until
	 * scanEnabled is false.
	 */
	private Runnable doAutoFocus = new Runnable() {
		public void run() {
			if (scanEnabled)
				camera.autoFocus(autoFocusCallback);
		}
	};

	/**
	 * fromType and showResult are read before initScanner starts the preview, so dealCode already
	 * sees them on the first result.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.zbar_scan_capture);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		initViews();
		findViewById(R.id.scan_back).setOnClickListener(this);
		tv_FlashStateDes = (TextView) findViewById(R.id.tv_lightdes);
		flashImageView = (ImageView) findViewById(R.id.btn_flash);
		fromType = getIntent().getIntExtra(ScanConstant.FROM, 0);
		showResult = getIntent().getBooleanExtra(ScanConstant.MAY_SHOWRESULT, false);
		initScanner();
		flashImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cameraManager.flashHandler();
				// Each tap toggles the torch in CameraManager and bumps the counter that the label
				// follows.
				flashCount++;
				updateFlashState();
			}
		});
	}

	/**
	 * Even count, including 0 after a pause, shows the turn-on icon and label; odd shows turn-off,
	 * so three taps leave the turn-off state.
	 */
	private void updateFlashState() {
		if (flashCount % 2 == 0) {
			flashImageView.setImageResource(R.drawable.light_on);
			tv_FlashStateDes.setText("开灯");
		} else {
			flashImageView.setImageResource(R.drawable.light_off);
			tv_FlashStateDes.setText("关灯");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.scan_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		releaseCamera();
		// Drops a pending result and the queued focus run so neither fires on a destroyed
		// activity.
		resultHandler.removeMessages(1);
		handler.removeCallbacks(doAutoFocus);
	}

	@Override
	public void onPause() {
		super.onPause();
		// releaseCamera also clears scanEnabled; the counter reset puts the flash button back to
		// its turn-on state.
		releaseCamera();
		flashCount = 0;
		updateFlashState();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// camera is null only after a pause released it, so the first resume after onCreate skips
		// this block and later resumes build a new manager and preview.
		if (camera == null) {
			try {
				cameraManager = new CameraManager(this);
				cameraManager.openDriver();
				camera = cameraManager.getCamera();
				scanEnabled = true;
				// Removes the preview tied to the released camera before adding the new one.
				previewLayout.removeAllViews();
				preview = new CameraPreview(this, camera, previewCallback, autoFocusCallback);
				previewLayout.addView(preview);
			} catch (Exception e) {
			}
		}
		playBeep = false;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		prepareBeep();
		shouldVibrate = true;
	}

	/**
	 * Builds the beep player once and only while playBeep is set; after an IOException it stays
	 * null and playBeepAndVibrate plays no sound.
	 */
	private void prepareBeep() {
		if (playBeep && beepPlayer == null) {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			beepPlayer = new MediaPlayer();
			beepPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			beepPlayer.setOnCompletionListener(beepListener);
			AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
			try {
				beepPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
				file.close();
				// A tenth of full volume on both channels.
				beepPlayer.setVolume(0.1f, 0.1f);
				beepPlayer.prepare();
			} catch (IOException e) {
				beepPlayer = null;
			}
		}
	}

	/**
	 * Runs on each handled code; shouldVibrate is set on every resume, so a 200 ms vibration
	 * follows.
	 */
	private void playBeepAndVibrate() {
		if (playBeep && beepPlayer != null) {
			beepPlayer.start();
		}
		if (shouldVibrate) {
			Vibrator vibra = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibra.vibrate(200);
		}
	}

	private void initViews() {
		previewLayout = (FrameLayout) findViewById(R.id.capture_preview);
		containerLayout = (RelativeLayout) findViewById(R.id.capture_container);
		cropView = (RelativeLayout) findViewById(R.id.capture_crop_view);
		scanLine = (ImageView) findViewById(R.id.capture_scan_line);
		maskTop = (ImageView) findViewById(R.id.capture_mask_top);
	}

	/**
	 * A failure to open the camera only shows a toast, and the method continues with whatever
	 * getCamera returns.
	 */
	private void initScanner() {
		handler = new Handler();
		cameraManager = new CameraManager(this);
		try {
			cameraManager.openDriver();
		} catch (IOException e) {
			Toast.makeText(this, "摄像头启动失败", Toast.LENGTH_SHORT).show();
		} catch (RuntimeException re) {
			Toast.makeText(this, "摄像头启动失败", Toast.LENGTH_SHORT).show();
		}
		int width = DeviceUtils.getScreenWidth(this);
		int height = DeviceUtils.getScreenHeight(this);
		RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) cropView.getLayoutParams();
		// Square crop box whose side is min(3/4 of screen width, half of screen height); on a
		// 1080x1920 screen that is min(810, 960), so both sides are 810.
		width = width * 3 / 4;
		height = height / 2;
		if (width > height) {
			width = height;
		} else {
			height = width;
		}
		params.height = height;
		params.width = width;
		cropView.setLayoutParams(params);
		camera = cameraManager.getCamera();

		preview = new CameraPreview(this, camera, previewCallback, autoFocusCallback);
		previewLayout.addView(preview);
		// Moves the scan line from the top of its parent to 90% of its height over 2 s, then back,
		// without end.
		TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,
				Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0.9f);
		translateAnimation.setDuration(2000);
		translateAnimation.setRepeatCount(Animation.INFINITE);
		translateAnimation.setRepeatMode(Animation.REVERSE);
		scanLine.startAnimation(translateAnimation);
	}

	/**
	 * Repeated calls from onPause, onDestroy and decodeFrame do nothing once camera is null;
	 * scanEnabled is cleared first so the focus loop and decoder stop before release.
	 */
	private void releaseCamera() {
		if (camera != null) {
			scanEnabled = false;
			camera.setPreviewCallback(null);
			preview.getHolder().removeCallback(preview);
			preview = null;
			camera.release();
			camera = null;
		}
	}

	/**
	 * Camera resolution x and y are swapped because frames are rotated to portrait. Camera
	 * 1920x1080 (width 1080, height 1920) with a 1080x1920 container and an 810-pixel crop at
	 * 135,400 gives Rect(135, 400, 945, 1210).
	 */
	private void updateCropRect() {
		int cameraWidth = cameraManager.getCameraResolution().y;
		int cameraHeight = cameraManager.getCameraResolution().x;
		int[] location = new int[2];
		cropView.getLocationInWindow(location);
		int cropLeft = location[0];
		// Window location includes the status bar, so its height is subtracted to bring the top
		// into the container's space.
		int cropTop = location[1] - getStatusBarHeight();
		int cropWidth = cropView.getWidth();
		int cropHeight = cropView.getHeight();

		int containerWidth = containerLayout.getWidth();
		int containerHeight = containerLayout.getHeight();

		// Multiplying before dividing means integer truncation happens once per value.
		int x = cropLeft * cameraWidth / containerWidth;
		int y = cropTop * cameraHeight / containerHeight;

		int width = cropWidth * cameraWidth / containerWidth;
		int height = cropHeight * cameraHeight / containerHeight;

		cropRect = new Rect(x, y, width + x, height + y);
	}

	/**
	 * Each frame gets a fresh single-thread executor for rotation and decoding off the UI thread;
	 * shutdown lets the queued task finish and then ends the thread.
	 */
	Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {

		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			Camera.Size size = camera.getParameters().getPreviewSize();
			// Only the first width*height bytes (the luminance plane) are written below; the rest
			// of the array stays zero.
			byte[] rotatedData = new byte[data.length];
			
			ScheduledExecutorService service = new ScheduledThreadPoolExecutor(1);
			service.execute(new Runnable() {
				@Override
				public void run() {
					// Rotate the frame by 90 degrees into portrait orientation
					for (int y = 0; y < size.height; y++) {
						for (int x = 0; x < size.width; x++) {
							// Pixel (x, y) moves to row x, column height-1-y, a clockwise turn;
							// with width 4 and height 2, (0,0) lands at index 1 and (3,1) at index
							// 6.
							rotatedData[x * size.height + size.height - y - 1] = data[x + y * size.width];
						}
					}
					// Swaps the Size fields so decodeFrame gets the rotated dimensions.
					int tmp = size.width;
					size.width = size.height;
					size.height = tmp;
					updateCropRect();
					decodeFrame(rotatedData, size.width, size.height);
				}
			});
			service.shutdown();
		}
	};

	/**
	 * The crop top is shifted up by 50 dp before decoding. A hit releases the camera and passes
	 * the text through resultHandler, so dealCode runs on the main thread.
	 */
	private void decodeFrame(byte[] data, int width, int height) {
		String result = decoder.decodeCrop(data, width, height, cropRect.left, cropRect.top - PreferencesUtils.dip2px(ScanActivity.this, 50), cropRect.width(),
				cropRect.height());
		// Only the first hit counts; frames still decoding on other threads are ignored once
		// scanEnabled is false.
		if (!TextUtils.isEmpty(result) && scanEnabled) {
			scanEnabled = false;
			camera.setPreviewCallback(null);
			camera.stopPreview();
			releaseCamera();
			Message message = resultHandler.obtainMessage(1, result);
			resultHandler.sendMessage(message);
		}
		// After a hit camera is null, so the buffer goes back only while scanning continues.
		if (camera != null) {
			camera.addCallbackBuffer(data);
		}
	}

	/**
	 * Created with the activity on the main thread; message 1 carries the decoded text to
	 * dealCode.
	 */
	private Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				dealCode((String) msg.obj);
				break;
			default:
				break;
			}
		}
	};

	// Mimic continuous auto-focusing
	Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
		// Whatever the outcome, queues the next pass after 1000 ms.
		public void onAutoFocus(boolean success, Camera camera) {
			handler.postDelayed(doAutoFocus, 1000);
		}
	};

	/**
	 * Non-URL content is decoded, then tried in order: source mismatch, LOGIN_, GUIDE_, MEETING_,
	 * length not 32, inspection set, offline handling, inspection start, else point detail. Order
	 * matters; a 32-character code containing GUIDE_ is handled as a guide code. The offline
	 * branch is empty because handleNoNetwork finishes by itself. Any exception shows the invalid
	 * message and finishes.
	 */
	protected void dealCode(String content) {
		playBeepAndVibrate();
		rawCode = content;
		resultCode = content;

		try {
			if (!resultCode.startsWith("http://") && !resultCode.startsWith("https://")) {
				resultCode = Tool.julongInspectionDecoding(resultCode);
				if (isInvalidCode(resultCode)) {
					finish();
				} else if (resultCode.contains("LOGIN_")) { // 与pc端登陆
					// The activity stays open here; loginEvent finishes it when the request
					// reports back.
					new PCLoginOperator(this, loginEvent).pcLogin(resultCode, 1);
				} else if (resultCode.contains("GUIDE_")) {// 路单签到
					handleGuideCode();
					finish();
				} else if (resultCode.contains("MEETING_")) {// 会议签到
					handleMeetingCode();
					finish();
				} else if (checkInspectionCodeLength()) {// 巡检code
					finish();
				} else if (finishWithCodeFrom4()) { // 用户中心页面巡检设备绑定
					finish();
				} else if (handleNoNetwork()) {// 无网络，进入离线界面

				} else if (finishWithCodeFrom2()) {
					finish();
				} else { // 有网
					// Reached only online, with a 32-character code and a caller other than
					// offline, set or start inspection.
					PointDetailActivity.startActivity(this, "", resultCode, 1, 1, 1);
					finish();
				}
			} else { // 网址
				// URLs skip decoding; meeting and guide callers reject them, and inspection
				// callers accept only a URL exactly 32 characters long.
				if (isInvalidCode(resultCode)) {
					finish();
				} else {
					Intent intent = new Intent(this, WebviewActivity.class);
					intent.putExtra("title", "");
					intent.putExtra("url", resultCode);
					startActivity(intent);
					finish();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			showResultOrInvalid();
			finish();
		}
	}

	/**
	 * Returns true when it takes over finishing. With no network and a non-offline caller, a
	 * dialog offers offline results (confirm) or just finishes (cancel). An offline-mode caller
	 * goes straight to offline results whatever the network state.
	 */
	private boolean handleNoNetwork() {
		if (!NetworkControl.getNetworkState(this) && fromType != ScanConstant.FROM_INSPECTION_OFFLINE) {
			showConfirmDialog("当前无网络，是否进入离线巡检模式？", new ConfirmCallback() {

				@Override
				public void onConfirm() {
					Intent intent = new Intent(ScanActivity.this, OfflineResultActivity.class);
					intent.putExtra("code", resultCode);
					intent.putExtra("from", ScanConstant.FROM_INSPECTION_OFFLINE);
					startActivity(intent);
					finish();
				}

				@Override
				public void onCancel() {
					finish();
				}
			});
			return true;
		}
		if (fromType == ScanConstant.FROM_INSPECTION_OFFLINE) {
			Intent intent = new Intent(this, OfflineResultActivity.class);
			intent.putExtra("code", resultCode);
			intent.putExtra("from", ScanConstant.FROM_INSPECTION_OFFLINE);
			startActivity(intent);
			finish();
			return true;
		}
		return false;
	}

	/**
	 * Sign and set callers get the code back through setResult with their own fromType as result
	 * code; dealCode finishes afterwards.
	 */
	private void handleMeetingCode() {

		if (fromType == ScanConstant.FROM_SHORTCUT) {
			ScanResultActivity.startActivity(this, resultCode);
		} else if (fromType == ScanConstant.FROM_MEETING_SIGN) {
			Intent intent = new Intent();
			intent.putExtra("code", resultCode);
			this.setResult(fromType, intent);
		} else if (fromType == ScanConstant.FROM_MEETING_SET) {
			Intent intent = new Intent();
			intent.putExtra("code", resultCode);
			this.setResult(fromType, intent);
		} else if (fromType == ScanConstant.FROM_MEETING_SET_NEEDSELECTROOM) {
			SetMeetPointActivity.startActivity(this, resultCode);
		} else {
			showResultOrInvalid();
		}
	}

	private void handleGuideCode() {
		if (fromType == ScanConstant.FROM_SHORTCUT) {
			com.campus.guide.activity.ScanResultActivity.startActivity(this, resultCode);
		} else if (fromType == ScanConstant.FROM_GUIDE_SIGN) {
			SignResultActivity.startActivity(this, resultCode);
		} else if (fromType == ScanConstant.FROM_GUIDE_SET) {
			SetGuidePointActivity.startActivity(this, resultCode);
		} else {
			showResultOrInvalid();
		}
	}

	/**
	 * A code with no LOGIN_, GUIDE_ or MEETING_ marker must be exactly 32 characters to continue
	 * as an inspection code.
	 */
	private boolean checkInspectionCodeLength() {
		if (resultCode.length() != 32) {
			showResultOrInvalid();
			return true;
		}
		return false;
	}

	/**
	 * && binds tighter than ||, so each source group is tested on its own; shortcut and unknown
	 * callers accept any code.
	 */
	private boolean isInvalidCode(String code) {
		if (ScanConstant.isFromMeeting(fromType) && !code.contains("MEETING_") || ScanConstant.isFromGuide(fromType) && !code.contains("GUIDE_") || ScanConstant.isFromInspection(fromType) && code.length() != 32) {// 与扫码来源不符的code
			showResultOrInvalid();
			return true;
		}
		return false;
	}

	/**
	 * Start-inspection callers get the code through setResult with result code
	 * FROM_INSPECTION_START; dealCode then finishes.
	 */
	private boolean finishWithCodeFrom2() {
		if (fromType == ScanConstant.FROM_INSPECTION_START) {
			Intent intent = new Intent();
			intent.putExtra("code", resultCode);
			setResult(ScanConstant.FROM_INSPECTION_START, intent);
			return true;
		}
		return false;
	}

	/**
	 * Inspection-set callers also get result code FROM_INSPECTION_START.
	 */
	private boolean finishWithCodeFrom4() {
		if (fromType == ScanConstant.FROM_INSPECTION_SET) {
			Intent intent = new Intent();
			intent.putExtra("code", resultCode);
			setResult(ScanConstant.FROM_INSPECTION_START, intent);
			return true;
		}
		return false;
	}

	/**
	 * Shows rawCode, the text before decoding.
	 */
	private void showResultOrInvalid() {
		if (showResult)
			ResultActivity.startActivity(this, rawCode);
		else
			Toast.makeText(ScanActivity.this, "无效的二维码", Toast.LENGTH_SHORT).show();
	}

	private AlertDialog dialog;
	/**
	 * Scanned text as received, stored by dealCode before any decoding.
	 */
	private String rawCode = "";

	/**
	 * One AlertDialog is reused; builder() runs again on every call before show.
	 */
	private void showConfirmDialog(String msg, final ConfirmCallback callback) {

		if (dialog == null)
			dialog = new AlertDialog(this);

		dialog.builder().setTitle("提示").setMsg(msg).setNegativeButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.onCancel();
			}
		}).setPositiveButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.onConfirm();
			}
		}).setCancelable(true);
		dialog.show();
	}

	/**
	 * Outcome of the PC login request started in dealCode; success opens LoginFromScanActivity
	 * with the decoded code, and both outcomes finish the activity.
	 */
	private AsyEvent loginEvent = new AsyEvent() {

		@Override
		public void onSuccess(Object obj) {
			Intent intent = new Intent(ScanActivity.this, LoginFromScanActivity.class);
			intent.putExtra("code", resultCode);
			startActivity(intent);
			finish();
		}

		@Override
		public void onStart() {
		}

		@Override
		public void onFailure(Object obj) {
			try {
				// A non-String payload throws ClassCastException here and falls back to the
				// generic failure toast.
				String result = (String) obj;
				Toast.makeText(ScanActivity.this, result, Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				Toast.makeText(ScanActivity.this, "扫码失败！", Toast.LENGTH_SHORT).show();
			}
			finish();
		}
	};

	/**
	 * Reads the internal status_bar_height resource id by reflection and converts it to pixels;
	 * any failure returns 0, and updateCropRect then uses the raw window top.
	 */
	private int getStatusBarHeight() {
		int statusBarHeight = 0;
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = getResources().getDimensionPixelSize(x);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return statusBarHeight;
	}

	/**
	 * Package-private so ScanResultHelp can reuse it with its own dialog.
	 */
	interface ConfirmCallback {
		public void onConfirm();

		public void onCancel();
	}

}
