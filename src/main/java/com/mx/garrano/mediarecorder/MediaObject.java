package com.mx.garrano.mediarecorder;

import java.io.File;
import java.io.Serializable;
import java.util.LinkedList;

/**
 * 一次录制的视频: 由一段或多段(按下到松开为一段)组成, 编码后合成输出文件和缩略图
 * 文件都放在输出目录中: key.mp4(输出), key.jpg(缩略图), key.obj(本对象的JSON), 各段为key_序号.mp4
 */
public class MediaObject implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 输出目录 */
	private String mOutputDirectory;
	/** 文件名(不含扩展名) */
	private String mKey;
	/** 录制的各段 */
	private LinkedList<MediaPart> mMediaList = new LinkedList<MediaPart>();

	public MediaObject(String key, String path) {
		this.mKey = key;
		this.mOutputDirectory = path;
	}

	public String getOutputDirectory() {
		return mOutputDirectory;
	}

	public String getKey() {
		return mKey;
	}

	/** 合成后的视频 */
	public String getOutputTempVideoPath() {
		return mOutputDirectory + File.separator + mKey + ".mp4";
	}

	/** 视频的缩略图 */
	public String getOutputVideoThumbPath() {
		return mOutputDirectory + File.separator + mKey + ".jpg";
	}

	/** 保存本对象的文件 */
	public String getObjectFilePath() {
		return mOutputDirectory + File.separator + mKey + ".obj";
	}

	public LinkedList<MediaPart> getMediaParts() {
		return mMediaList;
	}

	/** 最后一段, 没有时返回null */
	public MediaPart getCurrentPart() {
		if (mMediaList != null && mMediaList.size() > 0) {
			return mMediaList.get(mMediaList.size() - 1);
		}
		return null;
	}

	/**
	 * 新建一段, 开始计时
	 */
	public MediaPart buildMediaPart() {
		MediaPart part = new MediaPart();
		// Files are named key_0.mp4, key_1.mp4 and so on. Removing the last part lets the next
		// part reuse its index and file name.
		part.index = mMediaList.size();
		part.mediaPath = mOutputDirectory + File.separator + mKey + "_" + part.index + ".mp4";
		// The sum of the earlier parts, e.g. parts of 1500 ms and 2500 ms give a startTime of
		// 4000.
		part.startTime = getDuration();
		part.recordStartTime = System.currentTimeMillis();
		part.recording = true;
		mMediaList.add(part);
		return part;
	}

	/**
	 * 总时长(毫秒), 正在录制的一段算到现在
	 */
	public int getDuration() {
		int duration = 0;
		if (mMediaList != null) {
			for (MediaPart part : mMediaList) {
				duration += part.getDuration();
			}
		}
		return duration;
	}

	/**
	 * 删除输出目录和其中的所有文件
	 */
	public void delete() {
		if (mMediaList != null) {
			mMediaList.clear();
		}
		if (mOutputDirectory != null) {
			File dir = new File(mOutputDirectory);
			File[] files = dir.listFiles();
			if (files != null) {
				for (File f : files) {
					f.delete();
				}
			}
			// File.delete removes only an empty directory and only files are deleted above, so a
			// directory holding subdirectories remains.
			dir.delete();
		}
	}

	/**
	 * 录制的一段
	 */
	public static class MediaPart implements Serializable {
		private static final long serialVersionUID = 1L;
		public int index;
		public String mediaPath;
		/** 在整个视频中的开始和结束时间(毫秒) */
		public int startTime;
		public int endTime;
		/** 时长(毫秒), 录制结束后设定 */
		public int duration;
		/**
		 * Transient: after deserializing, recording is false and getDuration returns the saved
		 * duration.
		 */
		public transient long recordStartTime;
		public transient boolean recording;

		public int getDuration() {
			if (recording && recordStartTime > 0) {
				return (int) (System.currentTimeMillis() - recordStartTime);
			}
			return duration;
		}

		/** 录制结束 */
		public void stop() {
			// Does nothing for a part that is not recording, so calling it twice keeps the first
			// duration.
			if (recording) {
				// Wall-clock time, e.g. started at 10000 and stopped at 13200 gives 3200 ms, and
				// endTime = startTime + 3200.
				duration = (int) (System.currentTimeMillis() - recordStartTime);
				endTime = startTime + duration;
				recording = false;
			}
		}

		public void delete() {
			if (mediaPath != null) {
				new File(mediaPath).delete();
			}
		}
	}
}
