// Stand-in for xUtils 2 (com.lidroid.xutils): shows images from a URL or a file path, loaded by Universal Image Loader.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

public class BitmapUtils {

    public BitmapUtils(Context context) {
        // The app may have set up the loader with its own configuration already.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
    }

    public <T extends View> void display(final T container, String uri) {
        display(container, uri, new BitmapLoadCallBack<T>() {
            @Override
            public void onLoadCompleted(T view, String u, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                if (view instanceof ImageView) ((ImageView) view).setImageBitmap(bitmap);
                else view.setBackground(new BitmapDrawable(view.getResources(), bitmap));
            }

            @Override
            public void onLoadFailed(T view, String u, android.graphics.drawable.Drawable drawable) {
            }
        });
    }

    public <T extends View> void display(final T container, final String uri, final BitmapLoadCallBack<T> callBack) {
        if (uri == null || uri.length() == 0) {
            callBack.onLoadFailed(container, uri, null);
            return;
        }
        ImageLoader.getInstance().loadImage(toLoaderUri(uri), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // This always reports BitmapLoadFrom.URI, even when the image came from a cache;
                // xUtils reports MEMORY_CACHE or DISK_CACHE in that case.
                callBack.onLoadCompleted(container, uri, loadedImage, new BitmapDisplayConfig(), BitmapLoadFrom.URI);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                callBack.onLoadFailed(container, uri, null);
            }
        });
    }

    /** Forgets the cached image of this uri, so the next display loads it anew. */
    public void clearCache(String uri) {
        String key = toLoaderUri(uri);
        ImageLoader loader = ImageLoader.getInstance();
        MemoryCacheUtils.removeFromCache(key, loader.getMemoryCache());
        DiskCacheUtils.removeFromCache(key, loader.getDiskCache());
    }

    // Universal Image Loader takes local files as file:// URIs.
    private static String toLoaderUri(String uri) {
        return uri != null && uri.startsWith("/") ? "file://" + uri : uri;
    }
}
