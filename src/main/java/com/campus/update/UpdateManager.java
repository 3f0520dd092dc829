package com.campus.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.campus.conmon.PreferencesUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 应用升级:登录时服务器给出的升级标志(Upgradeflag=1)和安装包地址(APP_UP_URL)决定是否有新版本;
 * 下载安装包并报告进度,下载完成后调起安装
 */
public class UpdateManager {

	/**
	 * 检查、下载过程的回调(都在主线程)
	 */
	public interface UpdateCallback {
		/**
		 * Called directly on the thread that called checkUpdate. The download callbacks are posted
		 * to the main looper.
		 */
		void checkUpdateCompleted(Boolean hasUpdate, CharSequence updateInfo);

		void downloadProgressChanged(int progress);

		void downloadCanceled();

		void downloadCompleted(Boolean sucess, CharSequence errorMsg);
	}

	private static final String APK_NAME = "update.apk";
	private Context context;
	private UpdateCallback callback;
	/**
	 * Lets the download thread hand progress and results to the main thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	private File apkFile;

	public UpdateManager(Context context, UpdateCallback updateCallback) {
		this.context = context;
		this.callback = updateCallback;
		// The external files dir is null when shared storage is unavailable, so fall back to
		// internal storage.
		File dir = context.getExternalFilesDir(null);
		if (dir == null) {
			dir = context.getFilesDir();
		}
		apkFile = new File(dir, APK_NAME);
	}

	private String getApkUrl() {
		return PreferencesUtils.getSharePreStr(context, "APP_UP_URL");
	}

	/**
	 * 检查是否有新版本
	 */
	public void checkUpdate() {
		// An update needs both the flag "1" and a non-empty package URL.
		boolean hasUpdate = "1".equals(PreferencesUtils.getSharePreStr(context, "Upgradeflag"))
				&& !TextUtils.isEmpty(getApkUrl());
		String info = PreferencesUtils.getSharePreStr(context, "upgradedesc");
		if (callback != null) {
			// A missing description is passed on as an empty string.
			callback.checkUpdateCompleted(hasUpdate, info == null ? "" : info);
		}
	}

	/**
	 * 在后台线程下载安装包
	 */
	public void downloadPackage() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(getApkUrl()).openConnection();
					conn.setConnectTimeout(30 * 1000);
					conn.setReadTimeout(60 * 1000);
					// Any status other than 200 ends the download as failed, with the code as the
					// message.
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						postCompleted(false, "HTTP " + conn.getResponseCode());
						return;
					}
					// This is -1 when the server sends no length, and progress is then never
					// reported.
					long length = conn.getContentLength();
					InputStream is = conn.getInputStream();
					// Overwrites any earlier update.apk.
					FileOutputStream fos = new FileOutputStream(apkFile);
					byte[] buffer = new byte[8192];
					long count = 0;
					int lastProgress = -1;
					int len;
					while ((len = is.read(buffer)) != -1) {
						fos.write(buffer, 0, len);
						count += len;
						if (length > 0) {
							// Long arithmetic keeps count * 100 from overflowing. For example,
							// 4096 of 8192 bytes gives 50.
							final int progress = (int) (count * 100 / length);
							// Posts only when the whole percent changes, so at most 101 progress
							// posts reach the main thread.
							if (progress != lastProgress) {
								lastProgress = progress;
								handler.post(new Runnable() {
									@Override
									public void run() {
										if (callback != null) {
											callback.downloadProgressChanged(progress);
										}
									}
								});
							}
						}
					}
					fos.close();
					is.close();
					postCompleted(true, "");
				} catch (Exception e) {
					e.printStackTrace();
					// Errors reach the callback with their message, or with empty text when there
					// is none.
					postCompleted(false, e.getMessage() == null ? "" : e.getMessage());
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}).start();
	}

	private void postCompleted(final boolean success, final CharSequence msg) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.downloadCompleted(success, msg);
				}
			}
		});
	}

	/**
	 * 调起系统安装下载好的安装包
	 */
	public void update() {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			// A failure to start the installer is only logged; no callback is made.
			e.printStackTrace();
		}
	}
}
