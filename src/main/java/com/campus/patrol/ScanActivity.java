/*
 * Portrait QR scanner: it opens the camera through CameraManager, puts a CameraPreview in a
 * container, sizes a square crop frame and animates a scan line across it. dealCode takes a
 * scanned string, beeps or vibrates, and routes it: http(s) links open in WebviewActivity, decoded
 * strings containing "LOGIN_" go to a PC login request, and 32-character codes go either to
 * SetCorrespondingActivity or, when a patrol uuid was passed in, to a setSafetyPoint network call.
 * The camera is released in onPause and reopened in onResume whenever the reference is null.
 * computeCropRect maps the on-screen crop frame into camera coordinates.
 */
package com.campus.patrol;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.WebviewActivity;
import com.campus.application.MyApplication;
import com.campus.patrol.scan.CameraManager;
import com.campus.patrol.scan.CameraPreview;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.R;
import com.mx.garrano.asynctask.PCLoginOperator;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tool;

import java.io.IOException;
import java.lang.reflect.Field;

/**
 * 扫描二维码
 */
public class ScanActivity extends Activity implements View.OnClickListener{

    /**
     * Replaced by a new instance in onResume after a release.
     */
    CameraManager cameraManager;

    private CameraPreview cameraPreview;
    private FrameLayout previewContainer;
    private RelativeLayout captureContainer;
    private RelativeLayout cropView;
    private ImageView scanLine;
    private ImageView maskTop;

    /**
     * Stays null until computeCropRect has run.
     */
    Rect scanRect = null;

    boolean isProcessing = false;
    /**
     * Cleared by releaseCamera.
     */
    boolean previewing = true;
    /**
     * Intent extra "uuid"; a null or empty value sends valid codes to SetCorrespondingActivity
     * instead of the patrol request.
     */
    private String patrolUuid = "";
    private String encodeStr = "";
    private String username = "";

    /**
     * Holds the raw scan first and the decoded string after dealCode's decoding step;
     * requestSafetyPoint sends this field.
     */
    String code = "";			//扫描到的信息
    String scanResult = "";
    int pointType = 1;
    private int fromSource = 0;
    int role = 12;

    // 闪光灯
    private ImageView flashButton;
    private TextView lightDesText;
    /**
     * Even values mean the button offers "开灯" and odd values "关灯"; onPause resets it to 0.
     */
    int torchToggleCount = 0;

    // 扫描震动、音效
    private boolean vibrate;
    private boolean playSound;
    private MediaPlayer beepPlayer; // 产生提示音

    Camera camera;
    private int scanLineHeight = 0;
    Handler handler;

    @Override
    public void onCreate(Bundle icycle)
    {
        super.onCreate(icycle);

        setContentView(R.layout.zbar_scan_capture);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        findViews();
        findViewById(R.id.iv_scan_back).setOnClickListener(this);
        findViewById(R.id.tv_back).setOnClickListener(this);
        lightDesText = (TextView) findViewById(R.id.tv_lightdes);
        flashButton = (ImageView)findViewById(R.id.btn_flash);
        // Sent with every setSafetyPoint request, together with username.
        encodeStr = PreferencesUtils.getSharePreStr(this, "EncodeStr");
        username = PreferencesUtils.getSharePreStr(this, "account_username");
        try {
            fromSource = this.getIntent().getIntExtra("from", 0);
            role = this.getIntent().getIntExtra("from", 12);
            patrolUuid = this.getIntent().getStringExtra("uuid");
        } catch (Exception e) {
        }
        // Runs before the flash listener is set, and creates the first camera and preview so that
        // the first onResume skips reopening.
        initCamera();
        flashButton.setOnClickListener(new FlashClickListener(this)); // 闪光灯按钮点击事件
    }

    /**
     * Chooses by parity: a count of 0 shows light_on with "开灯", a count of 1 shows light_off with
     * "关灯".
     */
    final void updateTorchUi() {
        if (torchToggleCount % 2 == 0) {
            flashButton.setImageResource(R.drawable.light_on);
            lightDesText.setText("开灯");
        } else {
            flashButton.setImageResource(R.drawable.light_off);
            lightDesText.setText("关灯");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only after releaseCamera has cleared the reference. Trace: onCreate opens the camera,
        // the first onResume skips this, onPause releases it, and the next onResume rebuilds the
        // manager and preview.
        if (camera == null) {
            try {
                cameraManager = new CameraManager(this);
                cameraManager.openDriver();
                camera = cameraManager.getCamera();
                // Removes the preview bound to the released camera before a new one is added.
                previewContainer.removeAllViews(); // 移除旧的预览view
                cameraPreview = new CameraPreview(this,
                        camera, previewCallback, autoFocusCallback);
                previewContainer.addView(cameraPreview);
            } catch (Exception e) {
            }
        }
        // determine whether the status is ringtone
        playSound = false;
        // 获取音频服务
        AudioManager audioService = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playSound = false;
        }
        // Builds a player only when sound is enabled and none exists yet.
        initBeep();
        vibrate = true;
    }


    /**
     * 初始化声音
     */
    private void initBeep() {
        // On IOException the player is dropped, and playBeepAndVibrate then skips the sound.
        if (playSound && beepPlayer == null) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            beepPlayer = new MediaPlayer();
            beepPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            beepPlayer.setOnCompletionListener(beepCompletionListener);
            AssetFileDescriptor file = getResources().openRawResourceFd(
                    R.raw.beep);
            try {
                beepPlayer.setDataSource(file.getFileDescriptor(),
                        file.getStartOffset(), file.getLength());
                // The descriptor is closed once setDataSource has run.
                file.close();
                beepPlayer.setVolume(0.1f, 0.1f);
                beepPlayer.prepare();
            } catch (IOException e) {
                beepPlayer = null;
            }
        }
    }

    private void playBeepAndVibrate() {
        if (playSound && beepPlayer != null) {
            beepPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            // Vibrates for 200 ms on each handled code.
            vibrator.vibrate(200);
        }
    }

    private final MediaPlayer.OnCompletionListener beepCompletionListener = new BeepCompletionListener(this);

    private void findViews() {
        previewContainer = (FrameLayout)findViewById(R.id.capture_preview);
        captureContainer = (RelativeLayout)findViewById(R.id.capture_container);
        cropView = (RelativeLayout)findViewById(R.id.capture_crop_view);
        scanLine = (ImageView)findViewById(R.id.capture_scan_line);
        maskTop = (ImageView)findViewById(R.id.capture_mask_top);
    }

    /**
     * Opens the camera, sizes the overlay and starts the scan line. A failed open only shows a
     * toast; the method then continues with whatever getCamera returns.
     */
    private void initCamera(){
        this.handler = new Handler();
        cameraManager = new CameraManager(this);
        try {
            cameraManager.openDriver();
        } catch (IOException | RuntimeException ioe) {
            Toast.makeText(this, "摄像头启动失败", Toast.LENGTH_SHORT).show();
        }

        Display display = getWindowManager().getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)maskTop.getLayoutParams();
        // The top mask gets a twelfth of the screen width, e.g. 90 px on a 1080 px wide screen.
        lp.height = screenWidth / 12;
        scanLineHeight = lp.height;
        maskTop.setLayoutParams(lp);

        lp = (RelativeLayout.LayoutParams)cropView.getLayoutParams();
        // Square side is three quarters of the width, capped at half the height: 1080x1920 gives
        // 810 (cap 960), 1080x1400 gives 700.
        int edgeLength = screenWidth * 3 / 4;
        if (edgeLength > screenHeight / 2) {
            edgeLength = screenHeight / 2;
        }
        lp.height = edgeLength;
        lp.width = edgeLength;
        cropView.setLayoutParams(lp);
        camera = cameraManager.getCamera();
        cameraPreview = new CameraPreview(this, camera, previewCallback, autoFocusCallback);
        previewContainer.addView(cameraPreview);

        // Moves the line from the top to 90% of its parent's height over 5 s, then back, repeating
        // without end.
        TranslateAnimation mAnimation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_PARENT, 0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.90f);
        mAnimation.setDuration(5000);
        mAnimation.setRepeatCount(-1);
        mAnimation.setRepeatMode(Animation.REVERSE);
        scanLine.startAnimation(mAnimation);
    }

    @Override
    public void onPause() {
        super.onPause();
        releaseCamera();
        // Resets the counter and the button so the next session starts in the "开灯" state.
        torchToggleCount = 0;
        updateTorchUi();
    }

    /**
     * Clears the frame callback and the surface callback before release, so no callback reaches a
     * released camera. Nulling the reference lets onResume reopen it, and makes the call in
     * onDestroy do nothing after onPause.
     */
    final void releaseCamera() {
        if(camera != null) {
            previewing = false;
            camera.setPreviewCallback(null);
            cameraPreview.getHolder().removeCallback(cameraPreview);
            camera.release();
            camera = null;
        }
    }

    final void computeCropRect() {
        // Width comes from the resolution's y and height from its x, matching the portrait lock.
        int cameraWidth = cameraManager.getCameraResolution().y;
        int cameraHeight = cameraManager.getCameraResolution().x;

        int []location = new int[2];
        cropView.getLocationInWindow(location);
        int cropLeft = location[0];
        // getLocationInWindow counts from the top of the window, so the status bar height is taken
        // off.
        int cropTop = location[1] - getStatusBarHeight();

        int cropWidth = cropView.getWidth();
        int cropHeight = cropView.getHeight();

        int captureWindowWidth = captureContainer.getWidth();
        int captureWindowHeight = captureContainer.getHeight();
        // Multiplies before dividing to keep integer precision. E.g. camera x 1920, y 1080 with a
        // 720x1280 container: a left of 90 maps to 90*1080/720 = 135 and a width of 540 maps to
        // 810. The views must be laid out first, because a zero container size throws
        // ArithmeticException.
        int x = cropLeft * cameraWidth / captureWindowWidth;
        int y = cropTop  * cameraHeight / captureWindowHeight;

        int width = cropWidth * cameraWidth / captureWindowWidth;
        int height = cropHeight * cameraHeight / captureWindowHeight;

        scanRect = new Rect(x, y, x + width, y + height);
    }

    /**
     * Checks run in order: the URL test sees the raw text, and the login and length tests see the
     * decoded text. Any exception shows "无效的检查点" and closes the screen.
     */
    protected void dealCode(String code){
        playBeepAndVibrate();
        this.code = code;
        try {

            if (this.code.startsWith("http://")
                    || this.code.startsWith("https://")) {
                Intent intent = new Intent(this,
                        WebviewActivity.class);
                intent.putExtra("title", "");
                intent.putExtra("url", this.code);
                startActivity(intent);
                finish();
                return;
            }
            this.code = Tool.julongInspectionDecoding(this.code);
            if (this.code.contains("LOGIN_")) { // 是web登录二维码
                new PCLoginOperator(this, pcLoginCallback).pcLogin(this.code, 1);
                return;
            } else if (this.code.length() != 32) {
                Toast.makeText(this, "无效的检查点", Toast.LENGTH_SHORT).show();
                this.finish();
                return;
            }
            if (patrolUuid == null || patrolUuid.equals("")) { // 放到普通安全检查里
                Intent intent = new Intent(this, SetCorrespondingActivity.class);
                intent.putExtra("result", this.code);
                intent.putExtra("from", 0);
                // A fromSource of 1 sends role 0; any other value sends the role field.
                if (fromSource == 1) {
                    intent.putExtra("role", 0);
                } else {
                    intent.putExtra("role", role);
                }
                startActivity(intent);
                finish();
            } else { // 放到巡检任务里
                requestSafetyPoint();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "无效的检查点", Toast.LENGTH_SHORT).show();
            this.finish();
            return;
        }
    }

    /**
     * Reads the status bar height through reflection on the platform's internal dimension class;
     * any failure returns 0, which leaves cropTop unadjusted.
     */
    private int getStatusBarHeight(){
        int statusBarHeight1 = 0;
        //获取status_bar_height资源的ID
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight1 = getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight1;
    }

    /**
     * Sends the decoded code and the patrol uuid with the stored credentials; SafetyPointCallback
     * gets the result, and exceptions are dropped.
     */
    final void requestSafetyPoint() {
        try {
            ((MyApplication)getApplication()).getNetInterFace().setSafetyPoint(username, encodeStr, code, 1, pointType,
                    patrolUuid, 1,role, 2, "", -1.0, -1.0, new SafetyPointCallback(this));
        } catch (Exception e) {
        }
    }

    /**
     * These callbacks are built at construction with a reference to this activity, before onCreate
     * runs.
     */
    Runnable autoFocusRunnable = new AutoFocusRunnable(this);

    Camera.PreviewCallback previewCallback = new PreviewFrameCallback(this);

    Camera.AutoFocusCallback autoFocusCallback = new AutoFocusListener(this);

    private AsyEvent pcLoginCallback = new PcLoginCallback(this);

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases again in case onPause didn't leave the camera reference null.
        releaseCamera();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
            case R.id.iv_scan_back:
                finish();
                break;
        }
    }
}
