package com.mx.garrano.http;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 功能:下载文件到本地, 下载进度通过Handler发出(what=1, data中"progress"为百分比)
 */
public class HttpDownloader {
	private Handler handler;
	private volatile boolean stop = false;

	public HttpDownloader(Handler handler) {
		this.handler = handler;
	}

	/**
	 * @return 0下载文件成功,-1下载文件时出错或被停止
	 */
	public int downFile(String urlStr, String path, String fileName) {
		// The stop flag is reset on every call, so a stopDownLoad made before downFile starts has
		// no effect.
		stop = false;
		HttpURLConnection conn = null;
		InputStream in = null;
		FileOutputStream out = null;
		File file = new File(path, fileName);
		try {
			File dir = new File(path);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			conn = (HttpURLConnection) new URL(urlStr).openConnection();
			conn.setConnectTimeout(15 * 1000);
			conn.setReadTimeout(30 * 1000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return -1;
			}
			// getContentLength is -1 when the length is unknown. No progress is sent then until
			// the final 100.
			long total = conn.getContentLength();
			in = conn.getInputStream();
			out = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			long done = 0;
			int lastProgress = -1;
			int len;
			while ((len = in.read(buffer)) != -1) {
				// stop is checked only after each read returns, so a read that blocks delays
				// stopping by up to the 30 s read timeout.
				if (stop) {
					out.close();
					out = null;
					file.delete();
					return -1;
				}
				out.write(buffer, 0, len);
				done += len;
				if (total > 0) {
					// Computed in long to avoid overflow, e.g. 2048 of 8192 bytes gives 25. A
					// message is sent only when the percentage changes.
					int progress = (int) (done * 100 / total);
					if (progress != lastProgress) {
						lastProgress = progress;
						sendProgress(progress);
					}
				}
			}
			out.flush();
			sendProgress(100);
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			if (out != null) {
				try {
					out.close();
				} catch (IOException e1) {
				}
				out = null;
			}
			// A partly written file is deleted on any error.
			file.delete();
			return -1;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 停止当前的下载, 已下载的部分被删除
	 */
	public void stopDownLoad() {
		stop = true;
	}

	private void sendProgress(int progress) {
		if (handler == null) {
			return;
		}
		Message msg = handler.obtainMessage(1);
		Bundle data = new Bundle();
		data.putInt("progress", progress);
		msg.setData(data);
		handler.sendMessage(msg);
	}
}
