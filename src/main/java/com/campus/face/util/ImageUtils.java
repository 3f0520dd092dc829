package com.campus.face.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;

/**
 * 人脸采集用的图片处理：旋转和按矩形裁剪。
 */
public class ImageUtils {

    /** 按角度旋转图片，角度为 0 或图片为空时原样返回 */
    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        if (degrees == 0 || bitmap == null) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        // Rotates about the centre. createBitmap fits the output to the rotated bounds, so 90 or
        // 270 degrees swaps width and height.
        matrix.setRotate(degrees, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // The input is recycled whenever a new bitmap comes back, so callers must not touch the
        // bitmap they passed in.
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    /** 按矩形裁剪，矩形超出图片的部分截去 */
    public static Bitmap cropBitmap(Bitmap bitmap, Rect rect) {
        if (bitmap == null || rect == null) {
            return bitmap;
        }
        // Clamps the rectangle to the image. For a 100x80 image, rect (-10,20,120,60) becomes
        // (0,20,100,60), a 100x40 crop.
        int left = Math.max(0, rect.left);
        int top = Math.max(0, rect.top);
        int right = Math.min(bitmap.getWidth(), rect.right);
        int bottom = Math.min(bitmap.getHeight(), rect.bottom);
        // If no part of the rectangle lies inside the image, the whole image comes back uncropped.
        // This method never recycles its input.
        if (right <= left || bottom <= top) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
    }
}
