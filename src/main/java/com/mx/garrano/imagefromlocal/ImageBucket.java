package com.mx.garrano.imagefromlocal;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册(一个文件夹中的图片)
 */
public class ImageBucket {
	/**
	 * AlbumHelper increments count with each add to imageList, so the two stay equal.
	 */
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList = new ArrayList<ImageItem>();
}
