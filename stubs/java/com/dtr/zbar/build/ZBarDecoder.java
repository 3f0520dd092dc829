// Stand-in for the ZBar decoder build (com.dtr.zbar.build): hands decoding on to ZXing core.
// The data is a camera preview frame whose first width*height bytes are the luminance (Y) plane
// (NV21/YUV420 as Android delivers it); the crop rectangle is clipped to the frame.
package com.dtr.zbar.build;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

public class ZBarDecoder {

    private final MultiFormatReader reader = new MultiFormatReader();

    public ZBarDecoder() {
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        reader.setHints(hints);
    }

    /** The text of the first code found in the crop, or null when there is none. */
    public synchronized String decodeCrop(byte[] data, int width, int height, int cropX, int cropY,
            int cropWidth, int cropHeight) {
        if (data == null || width <= 0 || height <= 0 || data.length < width * height) {
            return null;
        }
        int left = Math.max(0, Math.min(cropX, width - 1));
        int top = Math.max(0, Math.min(cropY, height - 1));
        int right = Math.min(width, Math.max(left + 1, cropX + cropWidth));
        int bottom = Math.min(height, Math.max(top + 1, cropY + cropHeight));
        LuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, left, top,
                right - left, bottom - top, false);
        Result result = decode(new BinaryBitmap(new HybridBinarizer(source)));
        if (result == null) {
            result = decode(new BinaryBitmap(new GlobalHistogramBinarizer(source)));
        }
        return result == null ? null : result.getText();
    }

    private Result decode(BinaryBitmap bitmap) {
        try {
            return reader.decodeWithState(bitmap);
        } catch (NotFoundException e) {
            return null;
        } finally {
            reader.reset();
        }
    }
}
