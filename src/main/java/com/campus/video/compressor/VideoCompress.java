package com.campus.video.compressor;

import android.os.AsyncTask;

/**
 * 视频压缩:在后台把视频重新编码为较小的 H.264 MP4,结果经 CompressListener 在主线程告知
 */
public class VideoCompress {

	public interface CompressListener {
		void onStart();

		void onSuccess();

		void onFail();

		void onProgress(float percent);
	}

	/**
	 * 中等质量压缩:画面缩为一半,码率随之降低;声音原样保留
	 *
	 * @param srcPath  原视频
	 * @param destPath 压缩后保存的位置
	 */
	public static VideoCompressTask compressVideoMedium(String srcPath, String destPath, CompressListener listener) {
		VideoCompressTask task = new VideoCompressTask(listener, VideoTranscoder.QUALITY_MEDIUM);
		// The thread pool lets a compression run alongside other AsyncTasks instead of waiting on
		// the serial executor.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, srcPath, destPath);
		return task;
	}

	public static class VideoCompressTask extends AsyncTask<String, Float, Boolean> {
		private final CompressListener listener;
		private final int quality;

		public VideoCompressTask(CompressListener listener, int quality) {
			this.listener = listener;
			this.quality = quality;
		}

		@Override
		protected void onPreExecute() {
			if (listener != null) {
				listener.onStart();
			}
		}

		@Override
		protected Boolean doInBackground(String... paths) {
			// paths[0] is the source and paths[1] the destination, in the order
			// compressVideoMedium passes them.
			return new VideoTranscoder().convertVideo(paths[0], paths[1], quality, new VideoTranscoder.ProgressListener() {
				@Override
				public void onProgress(float percent) {
					// Progress is published from the worker thread and arrives in onProgressUpdate
					// on the main thread.
					publishProgress(percent);
				}
			});
		}

		@Override
		protected void onProgressUpdate(Float... values) {
			if (listener != null) {
				listener.onProgress(values[0]);
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (listener != null) {
				// convertVideo returns a primitive boolean, so result is never null.
				if (result) {
					listener.onSuccess();
				} else {
					listener.onFail();
				}
			}
		}
	}
}
