package com.mx.garrano.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * 文件工具: 删除/查找/写入文件, 图片压缩
 */
public class FileUtil {
	/** 压缩后图片的最大大小(KB): 高 */
	public static final int COMPRESS_HEIGHT_SIZE = 200;
	/** 压缩后图片的最大大小(KB): 中 */
	public static final int COMPRESS_MEDIUM_SIZE = 100;
	/** 压缩后图片的最大大小(KB): 低 */
	public static final int COMPRESS_LOW_SIZE = 50;

	/**
	 * 删除文件或目录(含其中的文件)
	 */
	public static boolean deleteFile(File file) {
		if (file == null || !file.exists()) {
			return false;
		}
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					// Children go first because File.delete fails on a non-empty directory. Only
					// the result for the top file is returned.
					deleteFile(child);
				}
			}
		}
		return file.delete();
	}

	public static boolean deleteFile(String path) {
		if (path == null || path.length() == 0) {
			return false;
		}
		return deleteFile(new File(path));
	}

	public static boolean isFileExist(String path) {
		return path != null && path.length() > 0 && new File(path).isFile();
	}

	/**
	 * 目录dir中名字以suffix结尾的文件, 按修改时间从旧到新排列
	 */
	public static List<File> FindFile(File dir, String suffix) {
		List<File> list = new ArrayList<File>();
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return list;
		}
		for (File f : files) {
			if (f.isFile() && (suffix == null || f.getName().endsWith(suffix))) {
				list.add(f);
			}
		}
		// Files are sorted oldest first by modification time. A null suffix keeps every file.
		File[] sorted = list.toArray(new File[0]);
		Arrays.sort(sorted, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.compare(a.lastModified(), b.lastModified());
			}
		});
		return new ArrayList<File>(Arrays.asList(sorted));
	}

	/**
	 * 写文本文件(UTF-8), append为true时追加到文件末尾
	 */
	public static void write(String path, String content, boolean append) throws IOException {
		File file = new File(path);
		if (file.getParentFile() != null && !file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(file, append), "UTF-8");
		try {
			writer.write(content);
		} finally {
			writer.close();
		}
	}

	/**
	 * 文件名(路径最后一个/之后的部分)
	 */
	public static String getFileName(String path) {
		if (path == null) {
			return "";
		}
		int index = path.lastIndexOf('/');
		return index < 0 ? path : path.substring(index + 1);
	}

	/**
	 * 从下载地址中取文件名: 地址参数filename优先, 否则取路径的最后一段
	 */
	public static String getFileNameFromUrl(String url) {
		if (url == null) {
			return "";
		}
		String name = null;
		int q = url.indexOf('?');
		if (q >= 0) {
			for (String pair : url.substring(q + 1).split("&")) {
				if (pair.toLowerCase().startsWith("filename=")) {
					name = pair.substring("filename=".length());
					break;
				}
			}
		}
		if (name == null || name.length() == 0) {
			name = getFileName(q >= 0 ? url.substring(0, q) : url);
		}
		// If decoding fails, the undecoded name is returned.
		try {
			name = URLDecoder.decode(name, "UTF-8");
		} catch (Exception e) {
		}
		return name;
	}

	/**
	 * 由Uri取本地文件路径, 取不到时返回null
	 */
	public static String getFilePathByUri(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		String scheme = uri.getScheme();
		// A missing scheme is treated as a plain file path.
		if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
			return uri.getPath();
		}
		if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			Cursor cursor = null;
			try {
				cursor = context.getContentResolver().query(uri,
						new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
					if (index >= 0) {
						return cursor.getString(index);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return null;
	}

	/**
	 * 文件大小的显示文字
	 */
	public static String FormetFileSize(long size) {
		DecimalFormat df = new DecimalFormat("0.00");
		// Sizes from 1 KB up get two decimals: 1536 gives "1.50KB", while 1023 gives "1023B".
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format((double) size / 1024) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format((double) size / 1024 / 1024) + "MB";
		} else {
			return df.format((double) size / 1024 / 1024 / 1024) + "GB";
		}
	}

	/**
	 * 按目标宽高采样读取本地图片
	 */
	public static Bitmap compressImageFromFile(String path, float width, float height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int w = options.outWidth;
		int h = options.outHeight;
		int sample = 1;
		// Only the longer side is compared with its target: 4000x3000 with width 1000 gives sample
		// 4. The decoder rounds the sample down to a power of two, so 3 acts as 2.
		if (w > h && w > width && width > 0) {
			sample = (int) (w / width);
		} else if (w <= h && h > height && height > 0) {
			sample = (int) (h / height);
		}
		if (sample <= 0) {
			sample = 1;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		// RGB_565 uses 2 bytes per pixel instead of 4 and drops transparency.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * JPEG压缩到不超过maxKb(KB)
	 */
	public static byte[] compressBmpToBytes(Bitmap bitmap, int maxKb) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int options = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
		// Integer division makes the limit whole kilobytes. With maxKb 50, up to 52,223 bytes are
		// accepted.
		while (baos.size() / 1024 > maxKb && options > 10) {
			baos.reset();
			options -= 10;
			bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
		}
		// Quality stops at 10, so the result can still exceed maxKb.
		return baos.toByteArray();
	}

	/**
	 * JPEG压缩到不超过maxKb(KB)后写入文件
	 */
	public static void compressBmpToFile(Bitmap bitmap, File file, int maxKb) {
		// Failures are printed and swallowed, so callers cannot tell whether the file was written.
		try {
			if (file.getParentFile() != null && !file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			OutputStream fos = new FileOutputStream(file);
			fos.write(compressBmpToBytes(bitmap, maxKb));
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
