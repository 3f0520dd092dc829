package com.campus.scan;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.DisplayMetrics;

import java.util.List;

/**
 * 相机参数：按屏幕选择预览尺寸，设置预览尺寸和对焦方式。
 * 预览画面竖屏显示（CameraPreview 旋转 90 度），所以 getCameraResolution 的 x 是预览的长边。
 */
@SuppressWarnings("deprecation")
public final class CameraConfigurationManager {

  private final Context context;
  private Point screenResolution;
  private Point cameraResolution;

  public CameraConfigurationManager(Context context) {
    this.context = context;
  }

  /**
   * 读取屏幕尺寸和相机支持的预览尺寸，选出最接近屏幕的一个
   */
  public void initFromCameraParameters(Camera camera) {
    Camera.Parameters parameters = camera.getParameters();
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    // 相机横向出图，屏幕按横屏的宽高比较
    screenResolution = new Point(Math.max(metrics.widthPixels, metrics.heightPixels),
        Math.min(metrics.widthPixels, metrics.heightPixels));
    cameraResolution = findBestPreviewSize(parameters, screenResolution);
  }

  /**
   * 设置预览尺寸；safeMode 时只设置预览尺寸，不设置对焦方式
   */
  public void setDesiredCameraParameters(Camera camera, boolean safeMode) {
    Camera.Parameters parameters = camera.getParameters();
    if (parameters == null) {
      return;
    }
    if (!safeMode) {
      List<String> focusModes = parameters.getSupportedFocusModes();
      if (focusModes != null) {
        // Auto focus is preferred over continuous focus; if neither is supported, the focus mode
        // stays as it is.
        if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
          parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
          parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
      }
    }
    // Stays null until initFromCameraParameters has run.
    if (cameraResolution != null) {
      parameters.setPreviewSize(cameraResolution.x, cameraResolution.y);
    }
    camera.setParameters(parameters);
  }

  public Point getCameraResolution() {
    return cameraResolution;
  }

  /**
   * 宽高比最接近屏幕的尺寸里取面积最大的；相机不报支持的尺寸时用当前预览尺寸
   */
  private static Point findBestPreviewSize(Camera.Parameters parameters, Point screen) {
    Camera.Size current = parameters.getPreviewSize();
    // If the camera reports neither sizes nor a current size, the screen size is used.
    Point best = current == null ? new Point(screen.x, screen.y) : new Point(current.width, current.height);
    List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
    if (sizes == null || sizes.isEmpty()) {
      return best;
    }
    double screenRatio = (double) screen.x / screen.y;
    double bestDiff = Double.MAX_VALUE;
    int bestArea = 0;
    for (Camera.Size size : sizes) {
      // Sizes are compared in landscape form but stored as the camera reports them.
      int width = Math.max(size.width, size.height);
      int height = Math.min(size.width, size.height);
      double diff = Math.abs((double) width / height - screenRatio);
      int area = width * height;
      // Ratios within 0.01 count as equal, and the larger area wins. For a 1920x1080 screen (ratio
      // 1.778), 1280x720 and 1920x1080 tie and 1920x1080 is taken.
      if (diff < bestDiff - 0.01 || (Math.abs(diff - bestDiff) <= 0.01 && area > bestArea)) {
        bestDiff = diff;
        bestArea = area;
        best = new Point(size.width, size.height);
      }
    }
    return best;
  }
}
