// Stand-in for xUtils 2 (com.lidroid.xutils): decodes an image file (null when missing or unreadable).
package com.lidroid.xutils.bitmap.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapDecoder {

    private BitmapDecoder() {
    }

    public static Bitmap decodeFile(String fileName) {
        try {
            return BitmapFactory.decodeFile(fileName);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }
}
