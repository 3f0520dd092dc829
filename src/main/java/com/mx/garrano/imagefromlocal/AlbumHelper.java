package com.mx.garrano.imagefromlocal;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 相册助手: 从媒体库读取本机图片, 按相册(文件夹)分组
 */
public class AlbumHelper {
	/**
	 * Process-wide singleton. The cached lists persist between callers until a refresh.
	 */
	private static AlbumHelper instance;

	private ContentResolver contentResolver;
	private final LinkedHashMap<String, ImageBucket> bucketList = new LinkedHashMap<String, ImageBucket>();
	private final List<ImageItem> allImages = new ArrayList<ImageItem>();
	private boolean hasBuildImagesBucketList = false;

	private AlbumHelper() {
	}

	public static synchronized AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	/**
	 * Only the first call sets the resolver; later contexts are ignored.
	 */
	public void init(Context context) {
		if (contentResolver == null) {
			contentResolver = context.getContentResolver();
		}
	}

	/**
	 * 读取媒体库中的图片(不存在的文件跳过)
	 */
	private void buildImagesBucketList() {
		// Both lists are cleared first, so a failed query leaves them empty rather than stale.
		bucketList.clear();
		allImages.clear();
		if (contentResolver == null) {
			// Returning before the flag is set means the next getImagesBucketList call queries
			// again.
			return;
		}
		String[] columns = new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
				MediaStore.Images.Media.DATE_ADDED };
		Cursor cur = null;
		try {
			cur = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
					MediaStore.Images.Media.DATE_ADDED + " DESC");
			if (cur == null) {
				// Also skips setting hasBuildImagesBucketList, so the next call retries the query.
				return;
			}
			int idColumn = cur.getColumnIndex(MediaStore.Images.Media._ID);
			int bucketIdColumn = cur.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
			int dataColumn = cur.getColumnIndex(MediaStore.Images.Media.DATA);
			int bucketNameColumn = cur.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
			int dateColumn = cur.getColumnIndex(MediaStore.Images.Media.DATE_ADDED);
			while (cur.moveToNext()) {
				String path = cur.getString(dataColumn);
				// Rows whose file no longer exists on storage are dropped.
				if (path == null || !new File(path).exists()) {
					continue;
				}
				String bucketId = cur.getString(bucketIdColumn);
				String bucketName = cur.getString(bucketNameColumn);
				ImageItem item = new ImageItem();
				item.imageId = cur.getString(idColumn);
				item.imagePath = path;
				item.dateAdded = cur.getLong(dateColumn);
				if (bucketId == null) {
					// If the media store has no bucket id, the parent folder path is used as the
					// key.
					bucketId = new File(path).getParent();
				}
				// LinkedHashMap keeps buckets in first-seen order. Rows arrive newest first, so
				// the album holding the newest image comes first.
				ImageBucket bucket = bucketList.get(bucketId);
				if (bucket == null) {
					bucket = new ImageBucket();
					bucket.bucketName = bucketName != null ? bucketName : new File(path).getParentFile().getName();
					bucketList.put(bucketId, bucket);
				}
				bucket.imageList.add(item);
				bucket.count++;
				allImages.add(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		// Newest first by dateAdded. Collections.sort is stable, so equal dates keep the query
		// order.
		Collections.sort(allImages, new Comparator<ImageItem>() {
			@Override
			public int compare(ImageItem a, ImageItem b) {
				return Long.compare(b.dateAdded, a.dateAdded);
			}
		});
		// Also set when an exception cut the loop short, so a partial result stays cached until
		// refresh is true.
		hasBuildImagesBucketList = true;
	}

	/**
	 * 相册列表; 同时把所有图片(最新的在前)加到allItems中
	 * @param refresh 是否重新读取媒体库
	 */
	public List<ImageBucket> getImagesBucketList(boolean refresh, List<ImageItem> allItems) {
		if (refresh || !hasBuildImagesBucketList) {
			buildImagesBucketList();
		}
		if (allItems != null) {
			// allItems is appended to, not cleared; passing a non-empty list adds duplicates.
			allItems.addAll(allImages);
		}
		// Each call returns a new list, but the ImageBucket objects in it are shared.
		return new ArrayList<ImageBucket>(bucketList.values());
	}
}
