/*
 * Runs a camera preview and grabs one frame on request, showing it as a rotated still. On upload
 * it crops a centered square, saves it as a JPEG and uploads it, then posts a CaptureFaceEvent
 * with the returned string and closes. The surface callbacks open, restart and release the camera.
 * The take-photo press sets captureRequested, and the next onPreviewFrame stops the preview and
 * turns the NV21 frame into previewBitmap. The rotation, the crop and the preview share
 * cameraFacing, displayRotation and previewOrientation, and must see the same angle. Closing posts
 * a type 2 IFaceEvent.
 */
package com.campus.face;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.ABaseActivity;
import com.campus.face.bean.CaptureFaceEvent;
import com.campus.face.bean.IFaceEvent;
import com.campus.face.util.ImageUtils;
import com.campus.face.util.Util;
import com.campus.http.okgo.CommonParse;
import com.campus.http.okgo.OKGoEvent;
import com.campus.http.okgo.OKGoUtil;
import com.mx.garrano.R;
import com.mx.garrano.StudyApplication;
import com.mx.garrano.utils.FileUtil;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.view.Loading;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Frames reach onPreviewFrame because updateOnScreenState and restartPreview register this
 * activity as the camera's preview callback.
 */
public class FaceCaptureActivity extends ABaseActivity implements Camera.PreviewCallback, View.OnClickListener {

    public static final String SEARCH_AGENT_TAG = "search_agent_tag";
    public static final String AGENT_TAG = "agent_tag";
    private int displayMode = 0;
    /** 摄像头方向 */
    private int cameraFacing = 0;
    /** 摄像头分辨率宽度 */
    private int previewWidth = 640;
    /** 摄像头分辨率高度 */
    private int previewHeight = 480;
    /** 摄像头状态 */
    private boolean focusing = false;
    private boolean previewing = false;
    /** 摄像头preview是否处于暂时暂停状态 */
    private boolean previewPaused = false;
    private boolean restarting = false;
    /**
     * Set by releaseCamera and also by stopPreview, so it marks any stopped preview. While it is
     * set, the orientation listener ignores turns and a long press does not autofocus.
     */
    private boolean cameraReleased = false;
    private boolean cameraReady = false;
    private int displayOrientation;
    /**
     * Screen rotation as returned by Util. It is kept in step by the orientation listener and
     * tested with % 180 when flipping front-camera frames.
     */
    private int displayRotation;
    /**
     * Angle used both to rotate a captured frame and to pick the crop axes. It is reset from
     * displayOrientation whenever the camera is oriented, then updated by the orientation listener
     * while the preview runs.
     */
    private int previewOrientation;
    private SurfaceView surfaceView;
    private ImageView faceImageView;
    // 按钮
    private Button switchButton;
    private Button recollectButton;
    private Button uploadButton;
    private ImageView locationView;

    /**
     * Last captured frame, decoded and rotated. It is shown in faceImageView and cropped on
     * upload.
     */
    private Bitmap previewBitmap;
    /**
     * JPEG written for the current upload. The upload failure callbacks delete it.
     */
    private String photoPath;
    private Loading loading;
    private TextView tipView;
    private Toast toast;

    /** 是否请求捕获图片 */
    private boolean captureRequested = false;
    /**
     * Raw NV21 bytes of the captured frame. Cleared to null on retake.
     */
    private byte[] previewData;

    private Camera camera;
    private SurfaceCallback surfaceCallback = new SurfaceCallback();
    private OrientationEventListener orientationListener;
    private long touchDownTime;
    /**
     * Set by the take-photo press and cleared by retake, so it means a still is held, not that an
     * upload finished. The surface callback and onPreviewFrame show the still while it is set.
     */
    boolean uploadDone = false;
    private String tag = "";

    /**
     * 摄像头展现，状态监听动作
     */
    private class SurfaceCallback implements SurfaceHolder.Callback {

        // 创建时触发
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Opens the camera only when none is held, so a surface recreated after onPause
            // reopens it here.
            updateOnScreenState();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // With no surface there is nothing to draw on, so the preview is left alone.
            if (holder.getSurface() == null) {
                return;
            }
            // Stopping first lets restartPreview reapply the display orientation before starting
            // again. restartPreview opens the camera if it had been released.
            stopPreview();
            restartPreview();

            // When a still is held, the preview just restarted is hidden again so the captured
            // frame stays on screen.
            if (uploadDone) {
                surfaceView.setVisibility(View.GONE);
                faceImageView.setVisibility(View.VISIBLE);
                if (previewBitmap != null) {
                    faceImageView.setImageBitmap(previewBitmap);
                }
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Releasing here means no camera is held without a surface to draw on.
            releaseCamera();
        }

    }

    /**
     * Opens and configures the camera only when none is held. It checks permission, picks a
     * camera, sets NV21 and a preview size, and orients the display. It then starts the preview
     * with this activity as the frame callback. Failures before the start toast and return.
     */
    private void updateOnScreenState() {
        if (camera == null) {
            if (!hasCameraPermission()) {
                showToast("摄像头权限未打开，请打开后再试");
                restarting = false;
                return;
            }
            // Camera.open takes a camera id and cameraFacing is passed as one. With a single
            // camera only id 0, the value of CAMERA_FACING_BACK, exists, so the facing is forced
            // to it.
            if (android.hardware.Camera.getNumberOfCameras() == 1) {
                cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
            }
            frameCount = 0;
            try {
                camera = Camera.open(cameraFacing);
                if (Camera.CameraInfo.CAMERA_FACING_FRONT == cameraFacing) {
                    showToast("前置摄像头已开启");
                } else {
                    showToast("后置摄像头已开启");
                }
            } catch (Exception e) {
                e.printStackTrace();
                releaseCamera();
                showToast("摄像头启动失败");
                restarting = false;
                return;
            }
            try {
                Camera.Parameters parameters = camera.getParameters();
                // NV21 is the format convertFrameToBitmap hands to YuvImage, so the frame bytes
                // and the decoder agree.
                parameters.setPreviewFormat(ImageFormat.NV21);
                parameters.setPreviewSize(previewWidth, previewHeight);
                camera.setParameters(parameters);
            } catch (Exception e) {
                showToast("摄像头打开失败，请确认摄像头是否被禁止");
                // The camera is released here, like the failure path just above.
                releaseCamera();
                return;
            }
            surfaceView.setVisibility(View.VISIBLE);
            // The current previewWidth and previewHeight are replaced by the supported size Util
            // picks for their ratio. The bitmap conversion and the crop then use that size.
            setPreviewSize(previewWidth, previewHeight);
            updateDisplayOrientation();

            // 设置监听
            camera.setPreviewCallback(this);
            // Any still from an earlier capture is hidden once the live preview is back.
            faceImageView.setVisibility(View.GONE);
            try {
                camera.setPreviewDisplay(surfaceView.getHolder());
                camera.startPreview();
                previewing = false;
                restarting = false;
                cameraReleased = false;
            } catch (IOException e) {
                e.printStackTrace();
                restarting = false;
            }
        }
    }

    /**
     * 手动拍照后调整按钮文字和状态
     */
    private void updateButtons(int state) {
        // State 1 is the live preview: the take-photo label, no upload button, and the switch
        // button shown only with more than one camera. Any other state is the captured still: the
        // retake label and upload button shown, the switch button and tip hidden.
        if (state == 1) {
            tipView.setVisibility(View.VISIBLE);
            recollectButton.setVisibility(View.VISIBLE);
            recollectButton.setText("拍照");
            uploadButton.setVisibility(View.GONE);
            if (android.hardware.Camera.getNumberOfCameras() == 1) {
                switchButton.setVisibility(View.GONE);
            } else {
                switchButton.setVisibility(View.VISIBLE);
            }

        } else {
            tipView.setText(getResources().getText(R.string.face_capture_des));
            recollectButton.setVisibility(View.VISIBLE);
            tipView.setVisibility(View.INVISIBLE);
            recollectButton.setText("重拍");
            uploadButton.setVisibility(View.VISIBLE);
            switchButton.setVisibility(View.GONE);
        }
    }

    // 适配预览分辨率
    private void setPreviewSize(int surfaceWidth, int surfaceHeight) {
        // Reads, adjusts and writes back the parameters so the chosen size takes effect on the
        // open camera. camera must be non-null here.
        Camera.Parameters parameters = camera.getParameters();
        chooseOptimalSize(parameters, surfaceWidth, surfaceHeight);
        camera.setParameters(parameters);

    }

    // 适配预览分辨率
    private void chooseOptimalSize(Camera.Parameters parameters, int surfaceWidth, int surfaceHeight) {
        // Only the ratio of the two arguments matters. For example, 640 and 480 give about 1.333,
        // and whatever size Util returns for it becomes the new previewWidth and previewHeight.
        float surfaceRatio = (float) surfaceWidth / (float) surfaceHeight;
        // 从列表中选取合适的分辨率
        Camera.Size optimalSize = Util.getOptimalPreviewSize(this, parameters.getSupportedPreviewSizes(), surfaceRatio);
        parameters.setPreviewSize(optimalSize.width, optimalSize.height);
        previewWidth = optimalSize.width;
        previewHeight = optimalSize.height;
    }

    @Override
    public int setLayoutId() {
        return R.layout.activity_face_capture;
    }

    @Override
    public void initView() {
        findViewById(R.id.left_back_layout).setOnClickListener(this);
        ((TextView) findViewById(R.id.content_info)).setText("上传人脸照片");
        tipView = (TextView) findViewById(R.id.tv_tip);
        switchButton = (Button) findView(R.id.btn_switch);
        switchButton.setOnClickListener(this);
        recollectButton = (Button) findViewById(R.id.btn_recollect);
        recollectButton.setOnClickListener(this);
        uploadButton = (Button) findViewById(R.id.btn_upload);
        uploadButton.setOnClickListener(this);
        // The recollect button doubles as take-photo and retake. It and the upload button stay
        // hidden until updateButtons sets a state.
        recollectButton.setVisibility(View.INVISIBLE);
        uploadButton.setVisibility(View.INVISIBLE);

        surfaceView = (SurfaceView) findViewById(R.id.sfv_preview);
        faceImageView = (ImageView) findView(R.id.iv_face);
        // Registering the callback here means the camera opens only once the surface exists.
        surfaceView.getHolder().addCallback(surfaceCallback);
        surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        locationView = (ImageView) findViewById(R.id.iv_face_location);

        // 长按触发自动对焦
        locationView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // A press held longer than 500 ms, from ACTION_DOWN to ACTION_UP, starts
                    // autofocus and consumes the up event. Shorter presses are reported as
                    // unhandled.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            touchDownTime = System.currentTimeMillis();
                            break;
                        case MotionEvent.ACTION_UP:
                            if (System.currentTimeMillis() - touchDownTime > 500) {
                                // Autofocus runs only while the camera is open and previewing.
                                if (camera != null && !cameraReleased) {
                                    // A null callback means the focus result is not reported.
                                    camera.autoFocus(null);
                                }
                                return true;
                            }

                            break;
                        default:
                            break;
                    }
                    return false;
                }
            });

        // Views are sized from the initial 640 by 480, before any camera size is chosen.
        adjustPreviewLayout();

        // A single Toast is reused, so each message updates the same toast instead of creating
        // another.
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        orientationListener = new OrientationEventListener(this) {

            @Override
            public void onOrientationChanged(int orientation) {
                // An unknown orientation, reported when the device lies close to flat, is skipped.
                if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
                    return;
                }

                // While the preview is stopped, including after a capture, turns are ignored. This
                // keeps the angle that rotated the still the same one the crop later uses.
                if (cameraReleased) {
                    return;
                }

                // Only a change of display rotation updates previewOrientation. The camera's
                // display orientation is not touched here, so this angle only affects captured
                // frames.
                int displayRotationNew = Util.convert2DisplayRotation(orientation);
                if (displayRotationNew == displayRotation) {
                    return;
                }

                displayRotation = displayRotationNew;
                previewOrientation = Util.getDisplayOrientation(displayRotation, cameraFacing);
            }
        };
    }

    @Override
    public void getData() {

    }

    @Override
    public void success(Object result) {
    }

    @Override
    public void fail(int requesCode, Object result) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_back_layout:
                finish();
                break;
            // switch 按钮
            case R.id.btn_switch:
                // restarting is raised before the release and cleared inside updateOnScreenState.
                restarting = true;
                // The current camera is released before the other facing is opened.
                releaseCamera();
                if (Camera.CameraInfo.CAMERA_FACING_FRONT == cameraFacing) {
                    cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
                } else {
                    cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
                }
                updateOnScreenState();
                previewing = false;
                cameraReleased = false;
                break;
            // 重拍按钮
            case R.id.btn_recollect:
                // A visible upload button means a still is held, so this press is a retake;
                // otherwise it is the take-photo press.
                if (uploadButton.getVisibility() == View.VISIBLE) {
                    if (previewData != null) {
                        previewData = null;
                    }
                    // Clearing uploadDone first makes restartPreview return the buttons to the
                    // preview state. It also stops the surface callback from hiding the preview.
                    uploadDone = false;
                    restartPreview();
                    updateButtons(1);
                } else {
                    // 拍照按钮
                    uploadDone = true;
                    // uploadDone is set with captureRequested, so the next frame is both stored
                    // and shown as a still. The capture itself happens in onPreviewFrame.
                    captureRequested = true;
                    updateButtons(2);
                }
                break;
            // 上传按钮
            case R.id.btn_upload:
                // The crop works from previewBitmap, built when the frame was captured.
                cropAndSaveFace(previewData);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置屏幕长亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        loading = new Loading(this, R.style.alertdialog_theme_outnoclose);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Type 2 tells a registered CheckUtils to drop its listener and unregister.
        EventBus.getDefault().post(new IFaceEvent(2));
        // Pending handler messages are removed, the surface is released and the still is recycled.
        // Any exception in this teardown is ignored.
        try {
            handler.removeMessages(0);
            handler.removeMessages(1);
            handler.removeMessages(2);
            handler.removeMessages(3);
            surfaceView.getHolder().removeCallback(surfaceCallback);
            surfaceView.getHolder().getSurface().release();
            if (previewBitmap != null) {
                previewBitmap.recycle();
            }
        } catch (Exception e) {

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != orientationListener) {
            orientationListener.enable();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The camera is released on pause. It is opened again through the surface callbacks, not
        // in onResume.
        releaseCamera();
        focusing = false;

        if (null != orientationListener) {
            orientationListener.disable();
        }
    }

    /**
     * Clears the frame callback before stopping, so no frame arrives for a released camera.
     * Nulling camera lets updateOnScreenState open a new one.
     */
    private void releaseCamera() {
        if (null != camera) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
            previewing = false;
            cameraReleased = true;
        }
    }

    private void showToast(String text) {
        toast.setText(text);
        toast.show();
    }

    /**
     * Checks the camera grant for this process; without it the preview is never opened.
     */
    private boolean hasCameraPermission() {
        int pm = checkPermission(android.Manifest.permission.CAMERA, android.os.Process.myPid(),
            android.os.Process.myUid());
        return pm == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Orientation comes from the current screen rotation and camera facing via Util.
     * previewOrientation restarts from this value each time the preview is oriented.
     */
    private void updateDisplayOrientation() {
        displayRotation = Util.getDisplayRotation(this);
        displayOrientation = Util.getDisplayOrientation(displayRotation, cameraFacing);
        camera.setDisplayOrientation(displayOrientation);
        previewOrientation = displayOrientation;
    }

    private void adjustPreviewLayout() {
    	DisplayMetrics wm = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(wm);
    	int w = wm.widthPixels;
    	// Height follows the preview ratio across the screen width. For example, 1080 pixels wide
    	// at 640 by 480 gives 640 × 1080 / 480 = 1440, a 3:4 portrait box.
    	int h = (int) ((float) (previewWidth * w) / (float) previewHeight);
        LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams) surfaceView.getLayoutParams();
        layout.width = w;
        layout.height = h;
        surfaceView.setLayoutParams(layout);

        // The still view gets the same size, so switching between preview and still keeps the
        // layout.
        LinearLayout.LayoutParams imgLayout = (LinearLayout.LayoutParams) faceImageView.getLayoutParams();
        imgLayout.width = w;
        imgLayout.height = h;
        faceImageView.setLayoutParams(imgLayout);
    }

    /**
     * 停止preview
     */
    private void stopPreview() {
        // Also marks cameraReleased, which freezes the orientation listener while stopped.
        // Exceptions are printed and ignored.
        try {
            camera.stopPreview();
            cameraReleased = true;
            previewing = false;
            focusing = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 
     * restart preview
     */
    private void restartPreview() {
        // With a camera held, it is re-oriented and restarted. Without one, updateOnScreenState
        // opens it from scratch.
        try {
            if (null != camera) {
                updateDisplayOrientation();
                faceImageView.setVisibility(View.GONE);
                surfaceView.setVisibility(View.VISIBLE);
                camera.startPreview();
            } else {
                updateOnScreenState();
            }
            previewing = false;
            cameraReleased = false;
            previewPaused = false;
            focusing = false;
            // The frame callback is attached again because releaseCamera clears it. Any exception
            // in this block is swallowed.
            camera.setPreviewCallback(this);
        } catch (Exception e) {
        }
        // With no still held, the buttons return to the preview state.
        if (!uploadDone) {
            updateButtons(1);
        }
    }

    /**
     * Cuts a centered square from the rotated previewBitmap, writes it as a timestamped JPEG and
     * uploads it. A missing file or an exception toasts and stops before upload.
     */
    private void cropAndSaveFace(byte[] previewData) {
        // 切割出需要的图片
        int textureViewWidth = this.previewWidth;
        int textureViewHeight = this.previewHeight;
        Rect rect;
        int o = previewOrientation;

        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraFacing, cameraInfo);
        // 前置摄像头需要调整180度
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && (displayRotation % 180 == 0)) {
            if (previewOrientation + 180 > 360) {
                o = previewOrientation - 180;
            } else {
                o = previewOrientation + 180;
            }
        }
        // The square side is 960 at most, otherwise the frame height; at 640 by 480 it is 480.
        int size = 960;
        if (textureViewHeight <= size) {
            size = textureViewHeight;
        }
        int x = 0;
        int y = 0;
        x = (textureViewWidth - size) / 2;
        x = x < 0 ? 0 : x;
        y = (textureViewHeight - size) / 2;
        y = y < 0 ? 0 : y;
        // Worked at 640 by 480: x = 80 and y = 0. For 90 or 270 the still is 480 wide and 640
        // tall, and the rect is (0, 80, 480, 560). Otherwise the values swap and the rect is (80,
        // 0, 560, 480), so it is the centered square either way.
        if (o != 90 && o != 270) {
            int temp = x;
            x = y;
            y = temp;
        }
        rect = new Rect(y, x, y + size, x + size);
        // 裁剪后的图片
        Bitmap faceBitmap = ImageUtils.cropBitmap(previewBitmap, rect);
        // 保存图片到sdcard
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        photoPath = Tools.getExternDir(FaceCaptureActivity.this, 1) + "/"
            + formatter.format(new Date()) + ".jpg";
        try {
            FileUtil.compressBmpToFile(faceBitmap, new File(photoPath), 200);
            // A missing file after compression counts as a failed capture, and nothing is
            // uploaded.
            if (!new File(photoPath).exists()) {
                showToast("抓图失败，请重试");
                return;
            }
            uploadImage(photoPath);
        } catch (Exception e) {
            e.printStackTrace();
            showToast("抓图失败，请重试");
        }
    }

    /**
     * 人脸数据上传失败
     */
    private static final int UPLOAD_RESULT_FAIL = 1;
    /**
     * Only UPLOAD_RESULT_FAIL is acted on: it closes the dialog and toasts. Other codes fall
     * through.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPLOAD_RESULT_FAIL:
                    if (null != loading) {
                        loading.close(null);
                    }
                    showToast("图片上传失败");
                    break;
                default:
                    break;
            }

            super.handleMessage(msg);
        }
    };

    /**
     * 上传图片
     * 
     * @param path 裁剪后的图片存储地址
     */
    private void uploadImage(String path) {
        String[] filePath = { path };
        OKGoUtil mUtil = new OKGoUtil();
        // CommonParse is given uploadCallback, and onNext below takes the upload result.
        mUtil.uploadImgs(StudyApplication.UPLOAD_FILE_STRING, filePath, new CommonParse(uploadCallback) {
            @Override
            public void onNext(Object obj) {
                try {
                    /** 删除人脸照片 */
                    FileUtil.deleteFile(path);
                    // The local file is already deleted at this point. A non-String result throws
                    // and is reported as a failed upload.
                    String faceSrc = (String) obj;
                    // Posts the returned string with type 0, then closes this screen.
                    EventBus.getDefault().post(new CaptureFaceEvent(0, faceSrc));
                    FaceCaptureActivity.this.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("截图上传失败");
                }
            }
        });
    }

    private OKGoEvent uploadCallback = new OKGoEvent() {
        @Override
        public void onFailure(Object o) {
            // Failure and network error both close the dialog, toast and delete the saved JPEG, so
            // a failed upload leaves no file behind.
            if (null != loading) {
                loading.close(null);
            }
            showToast("截图上传失败");
            FileUtil.deleteFile(photoPath);
        }

        @Override
        public void onNetError(Object o) {
            if (null != loading) {
                loading.close(null);
            }
            showToast("截图上传失败");
            FileUtil.deleteFile(photoPath);
        }

        @Override
        public void onSuccess(Object o) {

        }

        @Override
        public void onStart(Object o) {
            if (null != loading) {
                loading.showTitle("上传中");
            }
        }
    };
    int frameCount = 0;
    long lastFrameTime;

    @Override
    public void onPreviewFrame(byte[] data, Camera c) {

        // Frames are ignored until captureRequested is set. The first frame after that is kept and
        // the flag cleared, so only one frame is taken.
        if (frameCount == 0) {
            lastFrameTime = System.currentTimeMillis();
        }

        if (captureRequested) {
            captureRequested = false;
            // Stopping the preview freezes the frame source and, through cameraReleased, the
            // orientation used for rotation and crop.
            stopPreview();
            // The callback's array is kept by reference, not copied.
            previewData = data;
            // uploadDone is true on the take-photo path, so the still is decoded and shown right
            // away.
            if (uploadDone) {
                faceImageView.setVisibility(View.VISIBLE);
                convertFrameToBitmap();
                if (null != previewBitmap) {
                    faceImageView.setImageBitmap(previewBitmap);
                }
            }
            return;
        }
    }

    /**
     * 预览帧转为图片并进行旋转处理
     */
    private void convertFrameToBitmap() {
        // This bitmap only supplies the frame size to YuvImage and is then replaced by the decoded
        // one.
        previewBitmap = Bitmap.createBitmap(previewWidth, previewHeight, Bitmap.Config.RGB_565);
        // The NV21 bytes must match previewWidth by previewHeight, the size set on the camera when
        // the frame was produced.
        YuvImage image = new YuvImage(previewData, ImageFormat.NV21, previewBitmap.getWidth(), previewBitmap.getHeight(),
            null);
        Rect rect = new Rect(0, 0, previewBitmap.getWidth(), previewBitmap.getHeight());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // The frame goes through an in-memory JPEG at quality 100, since YuvImage only offers
            // JPEG output. A failed compress is only logged and leaves the decode below with
            // nothing to read.
            if (!image.compressToJpeg(rect, 100, out)) {
                Log.e("CreateBitmap", "compressToJpeg failed");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.outWidth = previewWidth;
        options.outHeight = previewHeight;
        previewBitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(out.toByteArray()), null, options);

        // A failed decode leaves previewBitmap null, which onPreviewFrame checks before showing
        // it.
        if (previewBitmap == null) {
            showToast("抓图失败，请重试");
            return;
        }

        int o = previewOrientation;

        // 调整90/180/270度
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraFacing, cameraInfo);

        // Same front-camera flip as in the crop: 90 becomes 270, 270 becomes 90, and 180 becomes
        // 360, which matches no case below and leaves the still unrotated.
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && (displayRotation % 180 == 0)) {
            if (previewOrientation + 180 > 360) {
                o = previewOrientation - 180;
            } else {
                o = previewOrientation + 180;
            }
        }

        // Only 90, 180 and 270 rotate; 0 and any other value keep the decoded orientation.
        switch (o) {
            case 90:
                previewBitmap = ImageUtils.rotate(previewBitmap, 90);
                break;
            case 180:
                previewBitmap = ImageUtils.rotate(previewBitmap, 180);
                break;
            case 270:
                previewBitmap = ImageUtils.rotate(previewBitmap, 270);
                break;
            default:
                break;
        }
    }

}
