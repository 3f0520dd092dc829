/*
 * Wraps Glide loads of a URL into an ImageView with a rounded or circular transform, using one
 * resource as both placeholder and error image. It also crops an existing bitmap directly and
 * clears Glide's memory cache.
 */
package com.mx.garrano.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class GlidLoadUtils {

    /**
     * Returns without loading when the context is an Activity that is finishing or destroyed,
     * because Glide rejects a destroyed Activity. Any other context always loads.
     */
    public static void loadRoundIcon(Context context, String url, ImageView imageView, int loadingIcon) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            boolean isFinish = activity.isFinishing() || activity.isDestroyed();

            if (isFinish) {
                return;
            }
        }
        Glide.with(context)
                .load(url)
                .placeholder(loadingIcon)
                .error(loadingIcon)
                .transform(new RoundConerTransform(context))
                .into(imageView);
    }

    /**
     * Uses the same Activity guard as loadRoundIcon. Any exception from starting the load is also
     * swallowed, leaving the view as it was.
     */
    public static void loadCircleIcon(Context context, String url, ImageView imageView, int loadingIcon) {

        boolean isFinish = false;
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            isFinish = activity.isFinishing() || activity.isDestroyed();

        }
        if (!isFinish) {
            try {
                Glide.with(context)
                        .load(url)
                        .placeholder(loadingIcon)
                        .error(loadingIcon)
                        .transform(new CircleTransform(context))
                        .into(imageView);
            } catch (Exception e) {
            }
        }

    }

    /**
     * Passes the bitmap's width to ImageTools.bitmap2Round and sets the returned bitmap directly,
     * without going through Glide.
     */
    public static void loadCircleIconAsBmp(Context context, Bitmap mBmp, ImageView imageView) {

        int w = mBmp.getWidth();
        mBmp = ImageTools.bitmap2Round(mBmp, w);
        imageView.setImageBitmap(mBmp);
    }

    /**
     * Glide requires clearMemory to be called on the main thread.
     */
    public static void clearCache(Context context) {
        Glide.get(context).clearMemory();
    }
}
