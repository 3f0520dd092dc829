/*
 * Glide bitmap transformation that center-crops the source to a square and paints it as a circle
 * on an ARGB_8888 bitmap, reusing one from Glide's pool when one is available.
 */
package com.mx.garrano.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class CircleTransform extends BitmapTransformation {
    @Override public String getId() {
        // Glide folds this id into its cache keys, so every instance counts as the same
        // transformation.
        return "circle";
    }

    public CircleTransform(Context context) {
        super(context);
    }

    public CircleTransform(BitmapPool pool) {
        super(pool);
    }

    @Override protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        if (toTransform == null) {
            return null;
        }
        // Crops the largest centred square; for a 300x200 source, size = 200, x = 50 and y = 0.
        // The output size depends only on the source, not on outWidth and outHeight.
        int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
        int x = (toTransform.getWidth() - size) / 2;
        int y = (toTransform.getHeight() - size) / 2;
        Bitmap squared = Bitmap.createBitmap(toTransform, x, y, size, size);
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // CLAMP would repeat edge pixels, but the circle of radius size/2 never reaches past the
        // square, so only cropped pixels show.
        paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);

        return result;
    }
}
