/*
 * Glide transformation that crops the source to its centered square and redraws it with rounded
 * corners into a pooled or newly made bitmap; getId supplies the string Glide uses in cache keys
 * for it.
 */
package com.mx.garrano.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class RoundConerTransform extends BitmapTransformation {

    public RoundConerTransform(Context context) {
        super(context);
    }

    public RoundConerTransform(BitmapPool pool) {
        super(pool);
    }

    @Override
    public String getId() {
        // Constant id, so every instance counts as the same transformation when results are
        // cached.
        return "round";
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        if (toTransform == null) return null;

        // Side of the square is the shorter edge, so the output size comes from the source alone
        // and outWidth/outHeight are not used.
        final int diameter = Math.min(toTransform.getWidth(), toTransform.getHeight());

        // Offsets center the crop, e.g. a 300x200 source gives diameter 200, x 50, y 0.
        final int x = (toTransform.getWidth() - diameter) / 2;
        final int y = (toTransform.getHeight() - diameter) / 2;

        final Bitmap squared = Bitmap.createBitmap(toTransform, x, y, diameter, diameter);

        Bitmap result = pool.get(diameter, diameter, Bitmap.Config.ARGB_8888);
        // When the pool has no bitmap of this size and config, a new one is allocated.
        if (result == null) {
            result = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
        }

        final Canvas canvas = new Canvas(result);
        final Paint paint = new Paint();

        final BitmapShader shader = new BitmapShader(squared, Shader.TileMode.CLAMP,
                Shader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);

        // Radius scales with size: diameter 200 gives corners of radius 20.
        final float r = diameter / 10f; // 圆角半径
        canvas.drawRoundRect(new RectF(0, 0, diameter, diameter), r, r, paint);

        return result;
    }
}
