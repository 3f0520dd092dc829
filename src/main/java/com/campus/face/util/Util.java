package com.campus.face.util;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.view.Surface;

import java.util.List;

/**
 * 相机预览的方向和尺寸计算。
 */
public class Util {

    /** 屏幕当前的旋转角度：0、90、180 或 270 */
    public static int getDisplayRotation(Activity activity) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_0:
                return 0;
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
        }
        // Any other value falls back to 0.
        return 0;
    }

    /** 预览画面要转的角度，使之与屏幕方向一致（前置摄像头做镜像补偿） */
    public static int getDisplayOrientation(int degrees, int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // The front camera mirrors its preview, so the angles are added and then turned the
            // other way. With orientation 270 and display 0: 270, then (360-270)%360 = 90.
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;
        } else {
            // Back camera with orientation 90: display 0 gives 90, and display 270 gives
            // (90-270+360)%360 = 180.
            result = (info.orientation - degrees + 360) % 360;
        }
        return result;
    }

    /** 把方向传感器的角度（0-359）归到最近的屏幕旋转角度 */
    public static int convert2DisplayRotation(int orientation) {
        // Each boundary goes to the lower bucket: 45 gives 0, 46 gives 90, 315 gives 270. Anything
        // above 315, or negative, gives 0.
        if (orientation > 45 && orientation <= 135) {
            return 90;
        } else if (orientation > 135 && orientation <= 225) {
            return 180;
        } else if (orientation > 225 && orientation <= 315) {
            return 270;
        }
        return 0;
    }

    /** 从支持的预览尺寸中选出宽高比与 ratio 最接近、且不超过屏幕的那个 */
    public static Camera.Size getOptimalPreviewSize(Context context, List<Camera.Size> sizes, float ratio) {
        // Returns null only for a null or empty list.
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        int maxSide = Math.max(screenWidth, screenHeight);
        // 预览尺寸总是横向的，比较时宽高比都取长边比短边
        float target = ratio >= 1f ? ratio : 1f / ratio;
        Camera.Size optimal = null;
        float minDiff = Float.MAX_VALUE;
        for (Camera.Size size : sizes) {
            // Skips any size whose long side exceeds the screen's long side.
            if (Math.max(size.width, size.height) > maxSide) {
                continue;
            }
            float sizeRatio = (float) Math.max(size.width, size.height) / Math.min(size.width, size.height);
            float diff = Math.abs(sizeRatio - target);
            // The closest ratio wins, and a tie goes to the larger area. With target 16/9 (about
            // 1.778), 1280x720 (diff 0) beats 800x600 (ratio 1.333).
            if (optimal == null || diff < minDiff
                    || (diff == minDiff && size.width * size.height > optimal.width * optimal.height)) {
                optimal = size;
                minDiff = diff;
            }
        }
        // If every size is larger than the screen, the first listed size is used whatever its
        // ratio.
        if (optimal == null) {
            optimal = sizes.get(0);
        }
        return optimal;
    }
}
