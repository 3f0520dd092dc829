package com.mx.garrano.imagefromlocal;

import java.io.Serializable;

/**
 * 相册中的一张图片
 */
public class ImageItem implements Serializable {
	private static final long serialVersionUID = 1L;
	public String imageId;
	public String imagePath;
	/** 拍摄或加入相册的时间(秒) */
	public long dateAdded;
	/**
	 * Items are the same objects across AlbumHelper results, so this flag carries over between
	 * them.
	 */
	public boolean isSelected = false;
}
