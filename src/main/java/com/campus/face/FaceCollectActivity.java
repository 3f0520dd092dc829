/*
 * Shows a camera preview, looks for faces in its frames on a background thread and, once the same
 * face has been seen often enough, pauses the preview and keeps a compressed JPEG of that frame.
 * onPreviewFrame starts one FaceDetectThread at a time, gated by the detecting flag. The thread
 * tracks faces by id across frames and posts its results, or the capture, back to the UI thread.
 * resultHandler then branches on mode: mode 0 waits for the upload button, which chains register,
 * image upload and saving face info before posting an EventBus event and finishing. Any other mode
 * verifies the face and posts the image data and tag. The flags captured, previewPaused,
 * detecting, verifying and uploading are shared between the UI thread and the detection thread and
 * decide which step may run next.
 */
package com.campus.face;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.media.FaceDetector;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.face.bean.IFaceEvent;
import com.campus.face.util.FaceResult;
import com.campus.face.util.ImageUtils;
import com.campus.face.util.Util;
import com.campus.face.view.FaceOverlayView;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.IdentityVerifier;
import com.iflytek.cloud.InitListener;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.R;
import com.mx.garrano.utils.FileUtil;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.view.Loading;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * 使用安卓原生的人脸检测（android.media.FaceDetector）从相机预览中检测人脸。
 *
 *
 * 功能如下：
 * 1.同一张脸连续检测到两次后，停止预览并压缩保存当前图片。
 * 2.采集模式下，点击上传先注册人脸，再上传图片并存储人脸信息，成功后结束本页面。
 * 3.识别模式下，调用讯飞验证器验证人脸，成功后通过EventBus回传图片数据和标签。
 */
public class FaceCollectActivity extends BaseActivity implements Camera.PreviewCallback, View.OnClickListener {

    private Loading loading;//加载动效
    public static final String AGENT_TAG = "agent_tag";
    public static final String SEARCH_AGENT_TAG = "search_agent_tag";
    /**
     * Set when the camera could not be used or was released in onPause, so that onResume restarts
     * the preview once the surface is valid.
     */
    private boolean pendingRestart;
    private Toast toast;
    /**
     * Time of the last ACTION_DOWN on the overlay, used to tell a long press (over 500 ms) from a
     * tap.
     */
    private long touchDownTime;
    private TextView tipView;
    private Button recollectButton;//重新识别
    private Button uploadButton;//直接上传
    private IdentityVerifier verifier;//讯飞验证器
    private OrientationEventListener orientationListener;
    /**
     * Allocated at capture time and not read anywhere else in this class.
     */
    private byte[] previewBuffer;
    /**
     * JPEG bytes of the captured frame, written by the detection thread at capture and read by the
     * verify, register and upload steps.
     */
    private byte[] faceImageData;
    private SurfaceView surfaceView;
    private FaceOverlayView overlayView;
    private Camera camera;
    /**
     * Display rotation in degrees, refreshed by the orientation listener and by
     * updateCameraOrientation, and read by the detection thread.
     */
    private int displayRotation;
    private int displayOrientation;
    /**
     * Rotation that the detection thread applies to each frame before running FaceDetector; the
     * orientation listener may change it while the preview runs.
     */
    private int previewOrientation;
    private int previewWidth;
    private int previewHeight;
    private Handler uiHandler;
    private int detectWidth;
    private int detectHeight;
    private FaceDetector faceDetector;
    /**
     * Per-frame detection results, one slot per face; size 3 matches the FaceDetector face limit
     * used throughout.
     */
    private FaceResult[] faceResults;
    /**
     * Last position, size and time of the face seen in each slot, used to give a face in the next
     * frame the same id when it lies close to one seen under 1000 ms ago.
     */
    private FaceResult[] trackedFaces;
    /**
     * Starts as 1, the front-facing camera id; openCamera switches to the back camera when the
     * device has only one camera.
     */
    private int cameraId = 1;
    /**
     * Requested preview size; the NV21 frames decoded in the detection thread are assumed to have
     * exactly this size.
     */
    private int targetWidth = 640;//图片宽度和高度
    private int targetHeight = 480;
    /**
     * True from the moment a frame is handed to a detection thread until its results are posted
     * back, or until pausePreview or resumePreview clears it; frames that arrive meanwhile are
     * dropped.
     */
    private boolean detecting = false;
    private FaceDetectThread detectThread = null;
    /**
     * Next unused face id; it grows only when a face matches no recently tracked face.
     */
    private int nextFaceId = 0;
    /**
     * Sightings per face id: the first sighting stores 0, the second 1 and the third reaches 2,
     * which triggers capture; counts above 2 are not stored.
     */
    private HashMap<Integer, Integer> faceCounts = new HashMap<>();
    /**
     * Set before verification is requested so that a second capture cannot start another request;
     * verifyCallback clears it on failure and resumePreview clears it too.
     */
    private boolean verifying = false;
    private boolean finished = false;
    private String tag = "";
    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
            // The surface can be reported changed with no surface behind it, in which case there
            // is nothing to restart.
            if (surfaceHolder.getSurface() == null) {
                return;
            }
            // Stops and restarts the preview so that orientation and the preview display are
            // applied again for the new surface size.
            pausePreview();
            resumePreview();
            float aspect = (float) previewHeight / previewWidth;
            // With a 640x480 preview the aspect is 0.75, so the detector is built for 320x240; the
            // detection thread later rebuilds it for each rotated frame.
            faceDetector = new FaceDetector(detectWidth, (int) (detectWidth * aspect), 3);
        }

        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            // The camera is opened only once the surface exists, because openCamera binds the
            // preview to this holder.
            openCamera();
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            // Releasing here keeps the camera from drawing into a surface that no longer exists;
            // openCamera runs again on the next surfaceCreated.
            releaseCamera();
        }
    };
    /**
     * 0 is collect mode, which waits for the user to upload; any other value, taken from the
     * "from" intent extra, verifies the face automatically.
     */
    private int mode = 0;
    /**
     * Set by the detection thread once a face has been seen often enough; while true, new
     * detection threads skip their work.
     */
    private boolean captured = false;
    private boolean switchingCamera = false;
    private boolean uploading = false;
    /**
     * True whenever the preview is stopped or the camera released; detection threads and the
     * orientation listener skip their work while it is set.
     */
    private boolean previewPaused = false;
    private Handler resultHandler = new Handler() {
        // Runs on the UI thread: code 0 starts verification, 1 reports an upload failure, 2
        // carries the uploaded image path into saving face info, and 3 reports a successful
        // capture.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    try {
                        if (mode != 0) {//非采集模式时进行人脸验证
                            // In collect mode nothing happens here; the captured bytes stay in
                            // faceImageData until the user presses upload.
                            new FaceOperator(FaceCollectActivity.this, verifyCallback).verify(verifier, faceImageData);//人脸验证
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 1://失败
                    if (loading != null) loading.close(null);
                    showToast("图片上传失败");
                    break;
                case 2://下一步
                    // Needs both the path just uploaded (msg.obj) and imageUrl, which
                    // registerCallback stored before the upload began.
                    new FaceOperator(FaceCollectActivity.this, saveFaceCallback).saveFaceInfo((String) msg.obj, imageUrl);//存储人脸信息
                    break;
                case 3://识别成功
                    showTip("识别成功！");
                    // Only collect mode offers retry and upload buttons; verify mode goes straight
                    // on to verification.
                    if (mode == 0) {
                        recollectButton.setVisibility(View.VISIBLE);
                        uploadButton.setVisibility(View.VISIBLE);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Last step of the upload chain: on success the page posts an event with the server message
     * and closes; on failure it clears uploading so the button works again.
     */
    private AsyEvent saveFaceCallback = new AsyEvent() {      //存储人脸回调

        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(Object o) {
            if (loading != null)
                loading.close(null);
            showToast("上传成功，等待审核");

            //使用EventBus发送上传结果
            EventBus.getDefault().post(new IFaceEvent(0).setMsg((String) o));
            finish();
        }

        @Override
        public void onFailure(Object o) {
            uploading = false;
            if (loading != null) loading.close(null);
            showToast((String) o);
        }
    };
    /**
     * Result of verifying the captured face; on success the image bytes and the tag from the
     * intent go to subscribers with event type 1.
     */
    private AsyEvent verifyCallback = new AsyEvent() {       //人脸验证回调
        @Override
        public void onStart() {
            if (loading != null) loading.showTitle("验证中...");
        }

        @Override
        public void onSuccess(Object o) {
            if (loading != null)
                loading.close(null);
            showToast("验证成功");
            //使用EventBus发送人脸图片数据和标签
            EventBus.getDefault().post(new IFaceEvent(1).setImgData(faceImageData).setTag(tag));
            finish();
        }

        @Override
        public void onFailure(Object o) {
            // Clearing verifying and showing the retry button lets the user restart the preview
            // and capture again.
            verifying = false;
            recollectButton.setVisibility(View.VISIBLE);
            if (loading != null)
                loading.close(null);
            String errorMsg = null;
            // The failure object is not known to be a String, so a failed cast leaves errorMsg
            // null and the generic message is shown.
            try {
                errorMsg = (String) o;
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(errorMsg)) {
                errorMsg = "验证失败";
            }
            showToast(errorMsg);
        }
    };
    private String imageUrl = "";
    /**
     * First step of the upload chain; its success result is kept as imageUrl and then the image
     * itself is uploaded.
     */
    private AsyEvent registerCallback = new AsyEvent() {        //人脸注册回调
        @Override
        public void onStart() {
            if (loading != null) loading.showTitle("上传中...");
        }

        @Override
        public void onSuccess(Object o) {
            // Kept until resultHandler case 2 passes it on to saveFaceInfo.
            imageUrl = (String) o;
            uploadFaceImage();
        }

        @Override
        public void onFailure(Object o) {
            uploading = false;
            if (loading != null)
                loading.close(null);
            showToast((String) o);
        }
    };
    /**
     * startTime is set when the first frame after openCamera arrives; endTime and frameCount are
     * updated on the UI thread after each detection to compute fps.
     */
    long startTime, endTime;
    int frameCount = 0;
    double fps;

    /**
     * Builds the title bar, buttons, preview surface and overlay; it must run before any camera
     * callback, since those use the views and result arrays created here.
     */
    private void updateScreenState() {
        findViewById(R.id.left_back_layout).setOnClickListener(this);
        ImageView switchCamera = (ImageView) findViewById(R.id.iv_search);
        switchCamera.setImageResource(R.drawable.btn_title_changeca);
        switchCamera.setVisibility(View.VISIBLE);
        switchCamera.setOnClickListener(this);
        // Read here so the orientation listener only reacts to a real change from the current
        // rotation.
        displayRotation = Util.getDisplayRotation(this);
        TextView title = (TextView) findViewById(R.id.content_info);
        if (mode == 0) {
            title.setText("人脸采集");
        } else {
            title.setText("人脸识别");
        }

        tipView = (TextView) findViewById(R.id.tv_tip);
        recollectButton = (Button) findViewById(R.id.btn_recollect);
        recollectButton.setOnClickListener(this);
        uploadButton = (Button) findViewById(R.id.btn_upload);
        uploadButton.setOnClickListener(this);
        recollectButton.setVisibility(View.INVISIBLE);
        uploadButton.setVisibility(View.INVISIBLE);

        uiHandler = new Handler();
        // Each slot gets its own FaceResult because the detection thread updates them in place
        // rather than replacing them.
        faceResults = new FaceResult[3];
        trackedFaces = new FaceResult[3];
        for (int i = 0; i < 3; ++i) {
            faceResults[i] = new FaceResult();
            trackedFaces[i] = new FaceResult();
        }
        surfaceView = (SurfaceView) findViewById(R.id.sfv_preview);
        RelativeLayout rlFace = (RelativeLayout) findView(R.id.rl_face);
        overlayView = new FaceOverlayView(this);
        rlFace.addView(overlayView);
        surfaceView.getHolder().addCallback(surfaceCallback);
        // Push buffers is the surface type the legacy Camera preview needs on older Android
        // versions.
        surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        overlayView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchDownTime = System.currentTimeMillis();
                        break;

                    case MotionEvent.ACTION_UP:
                        long currentTime = System.currentTimeMillis();
                        // A press held over 500 ms triggers autofocus and consumes the event;
                        // shorter touches fall through and are not consumed.
                        if (currentTime - touchDownTime > 500) {
                            if (camera != null) {
                                camera.autoFocus(null);
                            }
                            return true;
                        }
                        break;
                }
                return false;
            }
        });
        adjustPreviewLayout();
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        // Updates only the rotation used for detection and the overlay; the camera display
        // orientation is set again in updateCameraOrientation when the preview restarts.
        orientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int i) {
                if (i == OrientationEventListener.ORIENTATION_UNKNOWN) {
                    return;
                }
                // 屏幕方向或camera方向改变
                if (previewPaused) {
                    // While paused, the stored rotation is left alone so a captured frame is not
                    // rotated differently from the frame that was detected.
                    return;
                }
                int rotation = Util.convert2DisplayRotation(i);
                if (rotation != displayRotation) {
                    displayRotation = rotation;
                    previewOrientation = Util.getDisplayOrientation(displayRotation, cameraId);
                    if (overlayView != null) {
                        overlayView.setOrientation(displayRotation);
                    }
                }
            }
        };
    }

    /**
     * Needs an open camera; reads its parameters, adjusts them and writes them back in one step.
     */
    private void applyPreviewSize(int width, int height) {
        Camera.Parameters parameters = camera.getParameters();
        setupParameters(parameters, width, height);
        camera.setParameters(parameters);
    }

    private void setupParameters(Camera.Parameters parameters, int width, int height) {
        Util.getOptimalPreviewSize(this, parameters.getSupportedPreviewSizes(), (float) width / height);
        // The preview is always set to targetWidth x targetHeight (640x480) and detection to
        // 320x240, a factor of 2 that the detection thread relies on when scaling coordinates.
        previewWidth = targetWidth;//预览的宽度
        previewHeight = targetHeight;
        detectWidth = 320;//检测的宽度
        detectHeight = 240;
        parameters.setPreviewSize(previewWidth, previewHeight);
        overlayView.setPreviewWidth(previewWidth);//设置蒙层/边框的宽度
        overlayView.setPreviewHeight(previewHeight);
    }

    private void showTip(String showMsg) {
        tipView.setText(showMsg);
    }

    /**
     * Order matters: open, set NV21 format and size, set orientation and frame callback, bind the
     * surface, then start the preview. Each failure path resets switchingCamera so the next switch
     * request is not blocked.
     */
    private void openCamera() {
        if (camera != null) {
            // Returns early when a camera is already open, so surfaceCreated and resumePreview can
            // both call this safely.
            return;
        }

        if (!hasCameraPermission()) {
            // insufficient permissions
            showToast("摄像头权限未打开，请打开后再试");
            // Leaves pendingRestart set so onResume tries again after the user may have granted
            // the permission.
            pendingRestart = true;
            switchingCamera = false;
            return;
        }

        if (Camera.getNumberOfCameras() == 1) {//如果只有1个摄像头 ，那就是后置摄像头
            cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
        }
        // Resetting the count makes the next frame restart the fps timer.
        frameCount = 0;//帧数
        try {
            camera = Camera.open(cameraId);
            if (Camera.CameraInfo.CAMERA_FACING_FRONT == cameraId) {
                showToast("前置摄像头已开启");
                overlayView.setFront(true);//设置是否是前置摄像头
            } else {
                showToast("后置摄像头已开启");
                overlayView.setFront(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            releaseCamera();//释放相机
            showToast("摄像头启动失败");
            switchingCamera = false;//是否切换摄像头
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            // NV21 must match the format the detection thread gives to YuvImage when it decodes
            // each frame.
            parameters.setPreviewFormat(ImageFormat.NV21);
            parameters.setPreviewSize(targetWidth, targetHeight);//图片宽度和高度
            camera.setParameters(parameters);
        } catch (Exception e) {
            showToast("摄像头打开失败，请确认摄像头是否被禁止");
            camera.release();
            camera = null;
            return;
        }
        applyPreviewSize(targetWidth, targetHeight);//设置预览的尺寸
        updateCameraOrientation();//根据摄像头方向，更新UI
        camera.setPreviewCallback(this);//相机数据回调
        try {
            camera.setPreviewDisplay(surfaceView.getHolder());//设置surfaceHolder
            camera.startPreview();//开启相机预览
            // The preview starts fresh, so no capture or pause state from a previous camera
            // carries over.
            captured = false;
            switchingCamera = false;
            previewPaused = false;
        } catch (IOException e) {
            e.printStackTrace();
            switchingCamera = false;
        }
    }

    private void showToast(String text) {
        toast.setText(text);
        toast.show();
    }

    private void releaseCamera() {
        if (camera != null) {
            // The callback is removed before stopping so that no further frames reach
            // onPreviewFrame for a released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
            captured = false;
            // Marks the preview paused so the orientation listener and any detection thread
            // started later leave the shared state alone.
            previewPaused = true;
        }
    }

    private boolean hasCameraPermission() {
        // Checks the camera permission for this process's own pid and uid, which is how a runtime
        // grant is seen.
        return checkPermission(
                Manifest.permission.CAMERA,  //camera权限
                android.os.Process.myPid(),     //pid
                android.os.Process.myUid()      //Uid,创建进程的标识
        ) == PackageManager.PERMISSION_GRANTED;
    }

    private void updateCameraOrientation() {
        displayRotation = Util.getDisplayRotation(this);
        // Depends on cameraId, so it has to run again after every camera switch.
        displayOrientation = Util.getDisplayOrientation(displayRotation, cameraId);
        camera.setDisplayOrientation(displayOrientation);
        // Resets the detection rotation to match the display orientation just given to the camera.
        previewOrientation = displayOrientation;
        if (overlayView != null) {
            overlayView.setDisplayOrientation(displayOrientation);
        }
    }

    private void adjustPreviewLayout() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int windowWidth = displayMetrics.widthPixels;
        // Sizes the surface to the portrait shape of the 640x480 frame; on a screen 1080 pixels
        // wide the height is 640*1080/480 = 1440.
        int windowHeight = (int) ((float) (targetWidth * windowWidth) / targetHeight);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
        params.width = windowWidth;
        params.height = windowHeight;
        surfaceView.setLayoutParams(params);
        overlayView.getLayoutParams().width = windowWidth;
        overlayView.getLayoutParams().height = windowHeight;
    }

    /**
     * Blocks the calling thread until the previous detection thread ends, so at most one thread
     * writes faceResults and trackedFaces at a time.
     */
    private void waitForDetectThread() {
        if (detectThread != null && detectThread.isAlive()) {
            try {
                detectThread.join();
                detectThread = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void pausePreview() {
        try {
            // Throws when no camera is open; the exception is caught and printed so callers need
            // no null check.
            camera.stopPreview();
            previewPaused = true;
            captured = false;
            // Clearing detecting lets the next frame start a new detection once the preview runs
            // again.
            detecting = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Restarts detection after a capture, a retry press or a return from the background, opening
     * the camera if it was released and resetting the tip text and buttons.
     */
    private void resumePreview() {
        try {
            if (camera != null) {
                updateCameraOrientation();
                camera.startPreview();
            } else {
                openCamera();
            }
            captured = false;
            previewPaused = false;
            verifying = false;
            detecting = false;
            // The callback is set again because stopping the preview does not clear it, and
            // opening a camera here might not have succeeded; any exception is swallowed so the UI
            // reset below still happens.
            camera.setPreviewCallback(this);
        } catch (Exception e) {
        }
        tipView.setText(getResources().getText(R.string.face_collect_des));
        recollectButton.setVisibility(View.INVISIBLE);
        uploadButton.setVisibility(View.INVISIBLE);
    }

    private void uploadFaceImage() {
        // A one-thread executor runs the network upload off the UI thread; shutdown right after
        // submitting lets the queued task finish and then ends the thread.
        ScheduledExecutorService executorService = new ScheduledThreadPoolExecutor(1);
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                String path = Tools.uploadImage(FaceCollectActivity.this, "face.jpg", faceImageData);
                // A null or empty path counts as failure and sends code 1; otherwise code 2
                // carries the path to the save step.
                if (path == null || path.length() == 0) {
                    uploading = false;
                    resultHandler.sendEmptyMessage(1);
                } else {
                    Message msg = resultHandler.obtainMessage();
                    msg.what = 2;
                    msg.obj = path;
                    resultHandler.sendMessage(msg);
                }
            }
        });
        executorService.shutdown();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_back_layout://顶部返回
                finish();
                break;

            case R.id.btn_recollect://点击重新验证，重新调用相机进行人脸拍照
                resumePreview();
                break;

            case R.id.btn_upload:
                //点击上传按钮，先注册人脸，再上传图片并存储人脸信息
                if (uploading) {
                    showToast("正在上传，请稍等");
                    return;
                } else {
                    uploading = true;
                }
                new FaceOperator(this, registerCallback).registerFace(verifier, faceImageData);
                break;

            case R.id.iv_search: {
                //触发摄像头切换
                int number = Camera.getNumberOfCameras();//获取摄像头个数
                // Switching needs at least two cameras; a single one was already forced to the
                // back camera in openCamera.
                if (number == 1) {
                    showToast("只有后置摄像头，不能切换");
                    return;
                }
                switchingCamera = true;
                // The old camera must be released before another can be opened.
                releaseCamera();//释放摄像头

                if (Camera.CameraInfo.CAMERA_FACING_FRONT == cameraId) {
                    cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
                } else {
                    cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;//后置摄像头，切换为前置摄像头
                }
                openCamera();//打开摄像头
                showTip(getResources().getString(R.string.face_collect_des));
                captured = false;
                previewPaused = false;
                verifying = false;
                // In verify mode the buttons stay as they are; in collect mode they are hidden
                // until a new face is captured.
                if (mode == 0) {
                    recollectButton.setVisibility(View.INVISIBLE);
                    uploadButton.setVisibility(View.INVISIBLE);
                }
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_face_collect);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//屏幕保持常亮

        // The mode and tag must be read before updateScreenState, which uses the mode to choose
        // the title.
        mode = getIntent().getIntExtra("from", 0);
        tag = getIntent().getStringExtra("tag");
        loading = new Loading(this, R.style.alertdialog_theme_outnoclose);
        updateScreenState();
        // The verifier is created after the views so that its init-failure toast can use the toast
        // built in updateScreenState.
        verifier = IdentityVerifier.createVerifier(this, new InitListener() {
            @Override
            public void onInit(int errorCode) {
                if (errorCode != ErrorCode.SUCCESS) {
                    showToast("引擎初始化失败，错误码：" + errorCode);
                }
            }
        });//初始化验证器
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Tells subscribers with event type 2 that the page is going away, whatever the result
        // was.
        EventBus.getDefault().post(new IFaceEvent(2));

        try {
            // Dropping pending messages keeps handler work such as verification or saving from
            // running after the page is gone; errors in this cleanup are ignored.
            resultHandler.removeMessages(0);
            resultHandler.removeMessages(1);
            resultHandler.removeMessages(2);
            resultHandler.removeMessages(3);

            surfaceView.getHolder().removeCallback(surfaceCallback);
            surfaceView.getHolder().getSurface().release();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (orientationListener != null) {
            orientationListener.enable();
        }
        // If the surface is not valid yet, surfaceCreated will open the camera instead, so only a
        // valid surface restarts here.
        if (pendingRestart && surfaceView.getHolder().getSurface().isValid()) {
            pendingRestart = false;
            resumePreview();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The camera is released whenever the page leaves the foreground so other apps can use it;
        // pendingRestart asks onResume to bring it back.
        releaseCamera();//释放摄像头
        detecting = false;
        if (orientationListener != null) {
            orientationListener.disable();
        }
        pendingRestart = true;
    }

    @Override
    public void onPreviewFrame(byte[] bytes, Camera camera) {
        if (!detecting) {
            if (frameCount==0){
                  startTime = System.currentTimeMillis();
            }
            detecting = true;//开启检测标识修改
            // Because detecting is cleared only after the previous thread posts its results, that
            // thread is usually already done and the join returns at once.
            waitForDetectThread();//等待前一帧检测完成
            detectThread = new FaceDetectThread(uiHandler, this);
            // The frame array is handed to the thread as is and read there after a 200 ms pause.
            detectThread.setImageData(bytes);//当前帧的数据
            detectThread.start();
        }
    }

    /**
     * Decodes one NV21 frame, finds up to three faces in a scaled-down copy, maps them back to
     * preview coordinates, gives each one an id by matching recent positions, and either triggers
     * capture or posts the faces to the overlay.
     */
    private class FaceDetectThread extends Thread {

        private byte[] imageData = null;
        private Context context;
        private Handler handler;

        public FaceDetectThread(Handler handler, Context context) {
            this.context = context;
            this.handler = handler;
        }

        public void setImageData(byte[] imageData) {
            this.imageData = imageData;
        }

        @Override
        public void run() {

            // Nothing is done for a paused or already captured preview; detecting then stays set
            // until pausePreview or resumePreview clears it.
            if (!previewPaused && !captured) {//相机没有暂停
                try {
                    // The 200 ms pause limits detection to roughly a few frames per second.
                    sleep(200);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //图片一些参数
                float aspect = (float) previewHeight / previewWidth;
                int imageWidth = detectWidth;
                int imageHeight = (int) (detectWidth * aspect);

                Bitmap croppedBitmap = Bitmap.createBitmap(previewWidth, previewHeight, Bitmap.Config.RGB_565);

                // The NV21 frame is turned into a JPEG at quality 100 and decoded back, giving a
                // full-size RGB_565 bitmap that is kept for the capture.
                YuvImage yuvImage = new YuvImage(imageData, ImageFormat.NV21, croppedBitmap.getWidth(), croppedBitmap.getHeight(), null);
                Rect rect = new Rect(0, 0, croppedBitmap.getWidth(), croppedBitmap.getHeight());
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

                if (!yuvImage.compressToJpeg(rect, 100, byteArrayOutputStream)) {
                    Log.e("CreateBitmap", "compressToJpeg failed");
                }

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                croppedBitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(byteArrayOutputStream.toByteArray()),
                        null, options);

                // FaceDetector works on the smaller copy; with a 640x480 preview this is 320x240,
                // so both ratios below start at 2.
                Bitmap bitmap = Bitmap.createScaledBitmap(croppedBitmap, imageWidth, imageHeight, false);

                float widthRatio = (float) previewWidth / detectWidth;//预览图尺寸宽度和检测图尺寸宽度的比值
                float heightRatio = (float) previewHeight / imageHeight;
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(cameraId, cameraInfo);

                int orientation = previewOrientation;
                // front-facing camera at display rotation 0 or 180: turn the orientation by another 180 degrees
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    // For the front camera at display rotation 0 or 180 the frame is turned
                    // another 180 degrees, so 270 becomes 450 and then 90.
                    if (displayRotation % 180 == 0) {
                        orientation = orientation + 180;
                        if (orientation > 360) {
                            orientation = orientation - 360;
                        }
                    }
                }
                switch (orientation) {
                    case 0:
                        break;
                    case 90:
                        bitmap = ImageUtils.rotate(bitmap, 90);
                        // After rotating by 90 the image is taller than wide, so the preview
                        // height maps onto its width and the preview width onto its height.
                        widthRatio = (float) previewHeight / bitmap.getWidth();
                        heightRatio = (float) previewWidth / bitmap.getHeight();
                        break;
                    case 180:
                        bitmap = ImageUtils.rotate(bitmap, 180);
                        break;
                    case 270:
                        bitmap = ImageUtils.rotate(bitmap, 270);
                        // With 640x480 and a 320 detection width, both ratios are 480/240 = 2 and
                        // 640/320 = 2.
                        widthRatio = (float) previewHeight / imageHeight;
                        heightRatio = (float) previewWidth / detectWidth;
                        break;
                    default:
                        break;
                }

                // Built for each frame because rotation can swap the bitmap's width and height;
                // FaceDetector needs its size to match the bitmap.
                faceDetector = new FaceDetector(
                        bitmap.getWidth(), bitmap.getHeight(),
                        3);
                FaceDetector.Face[] fullResults = new FaceDetector.Face[3
                        ];
                faceDetector.findFaces(bitmap, fullResults);
                for (int i = 0; i < 3; ++i) {
                    if (fullResults[i] == null) {
                        faceResults[i].clear();
                    } else {
                        PointF mid = new PointF();
                        fullResults[i].getMidPoint(mid);

                        mid.x *= widthRatio;
                        mid.y *= heightRatio;

                        // Eye distance is scaled by the width ratio only; with a ratio of 2, a 25
                        // pixel distance in the detector becomes 50 in preview units.
                        float eyesDis = fullResults[i].eyesDistance() * widthRatio;
                        float confidence = fullResults[i].confidence();
                        float pose = fullResults[i].pose(FaceDetector.Face.EULER_Y);
                        int id = nextFaceId;

                        // The face box extends 1.2 eye distances to each side, 0.55 above and 1.85
                        // below the eye midpoint; an eye distance of 50 gives a 120x120 box.
                        Rect rect1 = new Rect(
                                (int) (mid.x - eyesDis * 1.20f),
                                (int) (mid.y - eyesDis * 0.55f),
                                (int) (mid.x + eyesDis * 1.20f),
                                (int) (mid.y + eyesDis * 1.85f)
                        );

                        int width = rect1.width();
                        int height = rect1.height();
                        //大小判断，人脸尺寸太小，无效
                        if (width * height <= 100 ) {
                            continue;
                        }

                        for (int j = 0; j < 3
                                ; ++j) {
                            float dist = trackedFaces[j].eyesDistance();
                            PointF point = new PointF();
                            trackedFaces[j].getMidPoint(point);

                            // The matching area is wider than the drawn box, 1.5 eye distances
                            // each side and from 1.15 above to 1.85 below, so small movement
                            // between frames keeps the same id.
                            RectF trackedArea = new RectF(
                                    point.x - dist * 1.50f,
                                    point.y - dist * 1.15f,
                                    point.x + dist * 1.50f,
                                    point.y + dist * 1.85f);
                            //与1秒内跟踪到的人脸位置重合，视为同一张脸
                            if (trackedArea.contains(mid.x, mid.y)) {
                                if (System.currentTimeMillis() - trackedFaces[j].getTime() < 1000) {
                                    id = trackedFaces[j].getId();
                                    break;
                                }
                            }
                        }
                        // Only a face that matched no tracked face uses up the new id.
                        if (id == nextFaceId) {
                            nextFaceId++;
                        }
                        faceResults[i].setFace(id, mid, eyesDis,
                                confidence, pose, System.currentTimeMillis());

                        // check if the face is stable
                        trackedFaces[i].set(faceResults[i].getId(),
                                faceResults[i].getMidEye(),
                                faceResults[i].eyesDistance(),
                                faceResults[i].getConfidence(),
                                faceResults[i].getPose(),
                                faceResults[i].getTime());

                        if (faceCounts.get(id) == null) {
                            faceCounts.put(id, 0);
                        } else {
                            int count = faceCounts.get(id) + 1;//同一张脸的检测次数
                            if (count <= 2) {
                                faceCounts.put(id, count);
                            }

                            // Reached on the third sighting of one id; because counts above 2 are
                            // not stored, an id that already captured computes 3 afterwards and
                            // does not capture again.
                            if (count == 2) {//同一张脸，检测两次，算是通过，人脸验证开启
                                captured = true;
                                previewBuffer = new byte[imageData.length];
                                faceImageData = new byte[imageData.length];

                                // The full-size frame is rotated the same way as the detection
                                // image, so the saved picture matches what was analysed.
                                Bitmap imageBitmap = ImageUtils.rotate(croppedBitmap, orientation);

                                int quality = FaceDataUtil.getCompressFaceSize(FaceCollectActivity.this);
                                faceImageData = FileUtil.compressBmpToBytes(imageBitmap, quality);
                                // View changes, pausing the preview and starting verification must
                                // happen on the UI thread, so they are posted to it.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        overlayView.setVisibility(View.GONE);
                                        try {
                                            pausePreview();
                                            resultHandler.sendEmptyMessage(3);//成功，显示提示文件
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        // verifying keeps a second capture from sending another
                                        // verify message before the first result is back.
                                        if (!verifying && !finished) {
                                            verifying = true;
                                            resultHandler.sendEmptyMessage(0);
                                        }
                                    }
                                });
                                // Returning skips the normal result post, so detecting stays set
                                // until pausePreview clears it in the posted task.
                                return;
                            }
                        }
                    }
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        overlayView.setFaces(faceResults);
                        overlayView.setVisibility(View.VISIBLE);
                        endTime = System.currentTimeMillis();
                        frameCount++;
                        // Average rate since the first frame after openCamera: 30 finished
                        // detections over 6 seconds gives 5 fps.
                        double totalTime = (endTime-startTime)/1000.0;
                        if (totalTime!=0){
                            fps = frameCount/totalTime;
                        }

                        overlayView.setFPS(fps);
                        // Resetting well before Integer.MAX_VALUE keeps frameCount from
                        // overflowing during long sessions.
                        if (frameCount==Integer.MAX_VALUE-1000){
                            frameCount=0;
                        }
                        // Cleared last, on the UI thread, so the next frame can start a detection
                        // only after the overlay has been updated.
                        detecting = false;
                    }
                });
            }
        }
    }
}
