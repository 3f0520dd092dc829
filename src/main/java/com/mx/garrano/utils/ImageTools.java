package com.mx.garrano.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * 图片处理: 圆角/圆形, 缩放, 压缩, 网络图片读取
 */
public class ImageTools {
	/** 压缩后图片的最大边长 */
	private static final int MAX_SIDE = 1280;
	/** 压缩后图片的最大字节数 */
	private static final int MAX_BYTES = 200 * 1024;

	/**
	 * 圆角图片
	 * @param bitmap 原图
	 * @param pixels 圆角半径(像素)
	 * @param type 0按原图大小; 1先从中间截取正方形(头像)
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels, int type) {
		if (bitmap == null) {
			return null;
		}
		Rect src;
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// Type 1 crops the centred square: a 300x200 bitmap uses x 50 to 250 as its source.
		if (type == 1) {
			int side = Math.min(width, height);
			int left = (width - side) / 2;
			int top = (height - side) / 2;
			src = new Rect(left, top, left + side, top + side);
			width = side;
			height = side;
		} else {
			src = new Rect(0, 0, width, height);
		}
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		RectF rectF = new RectF(0, 0, width, height);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		// The rounded rectangle is only a mask, so its colour does not show.
		canvas.drawRoundRect(rectF, pixels, pixels, paint);
		// SRC_IN keeps source pixels only where the mask was drawn, leaving the corners
		// transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, src, new Rect(0, 0, width, height), paint);
		return output;
	}

	/**
	 * 圆形图片: 从中间截取正方形并缩放到size*size, 再裁成圆形
	 */
	public static Bitmap bitmap2Round(Bitmap bitmap, int size) {
		if (bitmap == null) {
			return null;
		}
		if (size <= 0) {
			// Without a positive size, the circle takes the shorter side of the bitmap.
			size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int side = Math.min(width, height);
		int left = (width - side) / 2;
		int top = (height - side) / 2;
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, new Rect(left, top, left + side, top + side), new Rect(0, 0, size, size), paint);
		return output;
	}

	/**
	 * 缩放到指定宽高
	 */
	public static Bitmap getAnotherSizeBitmap(Bitmap bitmap, int width, int height) {
		if (bitmap == null || width <= 0 || height <= 0) {
			// Invalid sizes return the same bitmap instead of a scaled copy.
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * 读取网络图片的数据, 失败返回null
	 */
	public static byte[] getImage(String path) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(path).openConnection();
			// The connect timeout is 10 s and the read timeout 20 s.
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(20 * 1000);
			conn.setRequestMethod("GET");
			// Any status other than 200 gives null.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			return out.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 读出输入流的全部数据并关闭输入流
	 */
	public static byte[] readStream(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			// The stream is closed in finally, so it is closed even when reading fails.
			in.close();
		}
		return out.toByteArray();
	}

	/**
	 * 读取网络图片, width/height大于0时缩放到该大小, 失败返回null
	 */
	public static Bitmap netPicToBmp(String path, int width, int height) {
		byte[] data = getImage(path);
		if (data == null || data.length == 0) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		// Scaling happens only when both sizes are positive, and the aspect ratio is not kept.
		if (bitmap != null && width > 0 && height > 0) {
			bitmap = getAnotherSizeBitmap(bitmap, width, height);
		}
		return bitmap;
	}

	/**
	 * 按屏幕宽度等比缩放显示图片, margin为左右留出的总宽度(像素)
	 */
	public static void equalScalingAccording2ScreenWidth(Context context, Bitmap bitmap, ImageView imageView, int margin) {
		if (bitmap == null || imageView == null) {
			return;
		}
		int width = ScreenUtils.getScreenWidth(context) - margin;
		// Height keeps the bitmap's aspect ratio: screen 1080, margin 40 and bitmap 800x600 give
		// 1040x780.
		int height = (int) ((float) width * bitmap.getHeight() / bitmap.getWidth());
		ViewGroup.LayoutParams params = imageView.getLayoutParams();
		// Without layout params only the image is set, and the view keeps its current size.
		if (params != null) {
			params.width = width;
			params.height = height;
			imageView.setLayoutParams(params);
		}
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setImageBitmap(bitmap);
	}

	/**
	 * 读取本地图片并按采样缩小, 最大边不超过MAX_SIDE
	 */
	private static Bitmap decodeSampled(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		// The sample doubles until the longer side is at most twice MAX_SIDE. For 6000 px, sample
		// 2 leaves 3000, still above 2560, so it stops at 4 with 1500.
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE * 2) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}
		int max = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (max > MAX_SIDE) {
			float scale = (float) MAX_SIDE / max;
			// The longer side is scaled exactly to MAX_SIDE, so 1500x1000 becomes 1280x853.
			// Math.max keeps a very thin image from scaling to zero width or height.
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
					Math.max(1, (int) (bitmap.getHeight() * scale)), true);
		}
		return bitmap;
	}

	/**
	 * JPEG压缩, 逐步降低质量直到不超过maxBytes
	 */
	private static byte[] compressToBytes(Bitmap bitmap, int maxBytes) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 90;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		// Quality starts at 90 and drops by 10 down to 10, so the result can stay above maxBytes.
		while (out.size() > maxBytes && quality > 10) {
			out.reset();
			quality -= 10;
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		return out.toByteArray();
	}

	/**
	 * 压缩本地图片, 返回{"byteArray": byte[], "imgSize": "宽x高"}, 失败返回null
	 */
	public static HashMap<String, Object> compressImage2ByteArray(String path) {
		try {
			Bitmap bitmap = decodeSampled(path);
			if (bitmap == null) {
				return null;
			}
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("byteArray", compressToBytes(bitmap, MAX_BYTES));
			// The size reported is that of the scaled bitmap, not the source file.
			map.put("imgSize", bitmap.getWidth() + "x" + bitmap.getHeight());
			return map;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 把图片压缩后保存到目录dir中, 返回新文件的路径, 失败返回""
	 */
	public static String saveCompressBitmp(String dir, String srcPath) {
		try {
			Bitmap bitmap = decodeSampled(srcPath);
			if (bitmap == null) {
				return "";
			}
			File folder = new File(dir);
			if (!folder.exists()) {
				folder.mkdirs();
			}
			// The file is named by the current time in milliseconds.
			File file = new File(folder, System.currentTimeMillis() + ".jpg");
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(compressToBytes(bitmap, MAX_BYTES));
			fos.close();
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 在照片右下角加上拍摄时间, 保存为新文件并返回路径; 失败时返回原路径
	 */
	public static String addDate2Img(Context context, String path) {
		try {
			Bitmap src = decodeSampled(path);
			if (src == null) {
				return path;
			}
			// Canvas needs a mutable bitmap and a decoded one may be immutable, so the drawing
			// goes on a copy.
			Bitmap bitmap = src.copy(Bitmap.Config.ARGB_8888, true);
			Canvas canvas = new Canvas(bitmap);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.YELLOW);
			// Text height is one thirtieth of the longer side: 1280 px gives about 42.7 px.
			float textSize = Math.max(bitmap.getWidth(), bitmap.getHeight()) / 30f;
			paint.setTextSize(textSize);
			paint.setShadowLayer(2f, 1f, 1f, Color.BLACK);
			// The stamp is the time of this call, not a time read from the photo.
			String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			float textWidth = paint.measureText(date);
			// The text is right-aligned by its measured width, with half a text size of margin to
			// the right and bottom edges.
			canvas.drawText(date, bitmap.getWidth() - textWidth - textSize / 2, bitmap.getHeight() - textSize / 2, paint);
			File file = new File(Tools.getExternDir(context, 1), System.currentTimeMillis() + ".jpg");
			if (file.getParentFile() != null && !file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			FileOutputStream fos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.close();
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			// On any failure the original path is returned, so the caller falls back to the
			// unstamped image.
			return path;
		}
	}
}
