package com.campus.hscroll;

import android.graphics.Bitmap;

/**
 * 横向图片列表中的一张图片:路径、缩略图、时间、是否选中
 */
public class ItemData {
	private String imgPath;
	private Bitmap bitmap;
	private long date;
	private boolean check;

	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	@Override
	public String toString() {
		// Returns only the path, or null when none is set, so text built from this item shows just
		// the path.
		return imgPath;
	}
}
