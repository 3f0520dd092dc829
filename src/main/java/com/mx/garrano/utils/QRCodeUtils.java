/*
 * Renders text as a QR code with ZXing and saves it as a JPEG. createQRImage encodes the text with
 * UTF-8 and error correction level H, paints each matrix cell into a pixel array and builds a
 * bitmap from it. When a logo is given, overlayBitmap draws it centered on top before the bitmap
 * is compressed to the file path. The result says whether compression succeeded; encoding and I/O
 * errors are printed and give false.
 */
package com.mx.garrano.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;

/**
 * 利用Google zxing类库生成二维码的帮助类
 * 
 */
public class QRCodeUtils {
	/**
	 * 在二维码中间加入图片
	 *
	 * @param scBitmap
	 * @param logoBitmap
	 * @return
	 */
	private static Bitmap overlayBitmap(final Bitmap scBitmap,final Bitmap logoBitmap) {
		Bitmap resultBitmap = null;
		// A null QR bitmap, or one with zero width or height, gives null. A null logo, or one with
		// zero width or height, returns the QR bitmap itself.
		if (scBitmap == null) {
		} else if (logoBitmap == null) {
			resultBitmap = scBitmap;
		} else {
			int wid = scBitmap.getWidth();
			int hig = scBitmap.getHeight();
			int imgW = logoBitmap.getWidth();
			int imgH = logoBitmap.getHeight();

			if (wid == 0 || hig == 0) {
			} else if (imgW == 0 || imgH == 0) {
				resultBitmap = scBitmap;
			} else {
				// The scale makes the logo span one eighth of the QR width. For example, a 400px
				// code with a 100px logo gives 400 / 8 / 100 = 0.5, so the logo is drawn 50px
				// wide. The same factor applies vertically, which keeps the aspect ratio, and the
				// scaling pivots on the center.
				float scaleW = wid * 1.f / 8 / imgW;
				resultBitmap = Bitmap.createBitmap(wid, hig, Bitmap.Config.ARGB_8888);
				try {
					Canvas canvas = new Canvas(resultBitmap);
					canvas.drawBitmap(scBitmap, 0, 0, null);
					canvas.scale(scaleW, scaleW, wid / 2, hig / 2);
					canvas.drawBitmap(logoBitmap, (wid - imgW) / 2, (hig - imgH) / 2, null);
					canvas.save(Canvas.ALL_SAVE_FLAG);
					canvas.restore();
				} catch (Exception e) {
					resultBitmap = null;
					e.getStackTrace();
				}
			}
		}
		return resultBitmap;
	}
	public static boolean createQRImage(String content, int widthPix, int heightPix, Bitmap logoBitmap, String filePath)
	{
		boolean isCreateFileSuccess = false;
		try  {
			// Null or empty content returns false before any encoding is done or any file is
			// opened.
			if (content == null || "".equals(content))  {
				return false;
			}
			// 配置参数
			Map<EncodeHintType, Object> hints = new Hashtable<>();
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			// 容错级别
			hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);

			// 图像数据转换，使用了矩阵转换
			BitMatrix bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, widthPix, heightPix, hints);
			// Row-major buffer with one int per pixel at index y * widthPix + x. This matches the
			// stride passed to setPixels, and the matrix is read only within the requested size.
			int[] pixels = new int[widthPix * heightPix];
			// 下面这里按照二维码的算法，逐个生成二维码的图片，
			// 两个for循环是图片横列扫描的结果
			for (int y = 0; y < heightPix; y++)  {
				for (int x = 0; x < widthPix; x++)  {
					if (bitMatrix.get(x, y))  {
						pixels[y * widthPix + x] = 0xff000000;
					} else  {
						pixels[y * widthPix + x] = 0xffefeff4;
					}
				}
			}
			// 生成二维码图片的格式，使用ARGB_8888
			Bitmap bitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);

			if (logoBitmap != null)  {
				bitmap = overlayBitmap(bitmap, logoBitmap);
			}

			if ( bitmap != null) {
				// Quality 100 is the highest JPEG quality setting. JPEG stores no alpha, so the
				// saved image is opaque.
				isCreateFileSuccess = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(filePath));
			}

		} catch (WriterException e)  {
			e.printStackTrace();
		} catch (IOException e) {
		e.printStackTrace();
	}
		return isCreateFileSuccess;
	}
}
