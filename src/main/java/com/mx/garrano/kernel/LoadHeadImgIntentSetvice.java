/*
 * Service that, for each queued intent, asks the shared ImageLoader to load the image at the "url"
 * extra; no listener is passed, so the result is not used here.
 */
package com.mx.garrano.kernel;

import android.app.IntentService;
import android.content.Intent;

import com.nostra13.universalimageloader.core.ImageLoader;

public class LoadHeadImgIntentSetvice extends IntentService {
    public LoadHeadImgIntentSetvice() {
        super("LoadHeadImgIntentSetvice");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String url = intent.getStringExtra("url");

        ImageLoader.getInstance().loadImage(url,null);
    }
}
