/*
 * Reads and cycles a per-user face photo compression level kept in ACache under the user code plus
 * "_face_size". getCompressFaceSize maps the stored code to a FileUtil size, and modifyFaceSize
 * advances that level one step per call.
 */
package com.campus.face;

import android.content.Context;
import android.text.TextUtils;

import com.mx.garrano.utils.ACache;
import com.mx.garrano.utils.FileUtil;
import com.mx.garrano.utils.PreferencesUtils;

public class FaceDataUtil {
	// 人脸照片压缩大小 0最大、2最小
	public static final String FACE_SIZE = "face_size";
	/**
	 * 当前设置的人脸照片压缩大小：最大
	 */
	public static final String FACE_SIZE_MAX = "0";

	/**
	 * 当前设置的人脸照片压缩大小：中
	 */
	public static final String FACE_SIZE_MEDIUM = "1";

	/**
	 * 当前设置的人脸照片压缩大小：最小
	 */
	public static final String FACE_SIZE_MIN = "2";

	/**
	 * Empty, "0" or any unknown code gives the high size, "1" gives medium and "2" low.
	 */
	public static int getCompressFaceSize(Context c) {
		int compressSize = FileUtil.COMPRESS_HEIGHT_SIZE;
		String uid = PreferencesUtils.getSharePreStr(c,
				"USER_CODE");
		String faceSize = ACache.get(c).getAsString(
				uid + "_" + FACE_SIZE);
		if (!TextUtils.isEmpty(faceSize)
				&& !faceSize.equals(FACE_SIZE_MAX)) {
			if (faceSize.equals(FACE_SIZE_MEDIUM)) {
				compressSize = FileUtil.COMPRESS_MEDIUM_SIZE;
			} else if (faceSize.equals(FACE_SIZE_MIN)) {
				compressSize = FileUtil.COMPRESS_LOW_SIZE;
			}

		}
		return compressSize;
	}
	/**
	 * 修改信息 压缩质量
	 * @param c
	 */
	public static void modifyFaceSize(Context c) {
		String faceSize = FACE_SIZE_MEDIUM;
		int compressSize = getCompressFaceSize(c);
		// Cycles high to medium, medium to low and low back to high. For example, a stored "1"
		// reads as medium and is overwritten with "2".
		if (compressSize == FileUtil.COMPRESS_HEIGHT_SIZE) {
			faceSize = FACE_SIZE_MEDIUM;
		} else if (compressSize == FileUtil.COMPRESS_MEDIUM_SIZE) {
			faceSize = FACE_SIZE_MIN;
		} else if (compressSize == FileUtil.COMPRESS_LOW_SIZE) {
			faceSize = FACE_SIZE_MAX;
		}
		String uid = PreferencesUtils.getSharePreStr(c,
				"USER_CODE");
		ACache.get(c).put(uid + "_" + FACE_SIZE, faceSize);
	
	}
}
