/*
 * Opens a chat attachment: a file already saved under external storage `/xuexin/file` is opened
 * directly, and otherwise the user can download-then-open it or open its URL in a browser.
 * `onCreate` reads the `file_url` and `file_name` extras and uses `isInDirectory` so that only
 * names resolving inside that directory count as present. `DownFile` runs the download through
 * `AsyPro` and sends `progressHandler` messages 2, 1 and 0 to show progress, update the percentage
 * and hide it. `notifyMessage` carries the URL that both action buttons read; a successful
 * download overwrites that value with the file name before saving the record.
 */
package com.mx.garrano.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.campus.activity.BaseActivity;
import com.campus.thread.AsyPro;
import com.campus.thread.ProInterface;
import com.mx.garrano.R;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.http.HttpDownloader;
import com.mx.garrano.model.StudyMessage;

import java.io.File;
import java.io.IOException;

/**
 * 文件下载
 */
public class ImFileDownLoad extends BaseActivity implements View.OnClickListener{

	private String fileUrl;
	private String fileName;
	private boolean fileExists;
	private TextView fileNameText;
	private Button downButton;
	private Button openWithOtherButton;
	private Button openWithBrowserButton;
	ProgressBar progressBar;
	TextView loadingText;
	private AsyPro asyncTask;
	/**
	 * Holds the download URL from the intent, which the browser and download buttons read; after a
	 * successful download, its notify URL is replaced with the file name.
	 */
	private StudyMessage notifyMessage = new StudyMessage();
	/**
	 * Handler codes are 2 to show the spinner and text, 1 to set the percentage from the
	 * `progress` bundle int, and 0 to hide both. It is passed to `HttpDownloader` below so that
	 * downloader can post to it.
	 */
	private Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				progressBar.setVisibility(View.GONE);
				loadingText.setVisibility(View.GONE);
				break;
			case 1:
				int progress = msg.getData().getInt("progress");
				loadingText.setText(progress + "%");
				break;
			case 2:
				progressBar.setVisibility(View.VISIBLE);
				loadingText.setVisibility(View.VISIBLE);
				break;
			}
		}
	};
	HttpDownloader downloader = new HttpDownloader(progressHandler);

	/**
	 * Resolves both paths canonically so that `..` segments and symlinks are followed before the
	 * comparison. A null name or an `IOException` counts as outside.
	 */
	private boolean isInDirectory(String directory, String name) {
		if (name == null) {
			return false;
		}
		try {
			String base = new File(directory).getCanonicalPath();
			String target = new File(directory, name).getCanonicalPath();
			// The appended separator stops a sibling folder from matching by prefix. For example,
			// with the base at `.../xuexin/file`, the name `../file2/a` resolves to
			// `.../xuexin/file2/a`: it starts with the bare base but not with `base + "/"`, so the
			// check returns false.
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	private void createDirectory(String dic) {
		File file = new File(dic);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	public class DownFile {
		private String url;
		private String saveDirectory;
		private String downloadFileName;

		public DownFile(String url, String downloadFileName) {
			this.url = url;
			// Each `DownFile` targets the same fixed directory and creates it if it is missing
			// before any download is attempted.
			saveDirectory = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/xuexin/file";
			createDirectory(saveDirectory);
			this.downloadFileName = downloadFileName;
		}

		/**
		 * Returns whatever `downFile` returns; 0 is treated as success by `onProcing`. It returns
		 * -1 without contacting the server when the name escapes the directory, and also when the
		 * downloader throws.
		 */
		private int downloadFile(String url, String directory, String fileName) {
			int result = 0;
			if (!isInDirectory(directory, fileName)) {
				return -1;
			}
			try {
				result = downloader.downFile(url, directory, fileName);
			} catch (Exception e) {
				e.printStackTrace();
				result = -1;
			}
			return result;
		}

		public void downNow() {
			asyncTask = new AsyPro();
			asyncTask.setProcInterface(new ProInterface() {

				@Override
				public void onPost(String result) {
					// Only the exact string `"success"` from `onProcing` opens the file and saves
					// the notify record. Progress is hidden afterwards in either case.
					if ("success".equals(result)) {
						Uri uri = Uri.fromFile(new File(saveDirectory + "/"
								+ downloadFileName));
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.addCategory(Intent.CATEGORY_DEFAULT);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setDataAndType(uri, "application/*");
						startActivity(intent);
						// Stores the local file name in the shared `notifyMessage` before
						// inserting it into the notify database.
						notifyMessage.setNotifyUrl(downloadFileName);
						DBManager.Instance(ImFileDownLoad.this)
								.getNotifyMessageDb()
								.insertOneNotifyMessage(notifyMessage);
					}
					progressHandler.sendEmptyMessage(0);
				}

				@Override
				public void onProc() {
					// Sent from `onProc` before the download runs, so the spinner is visible while
					// it is in progress.
					progressHandler.sendEmptyMessage(2);
				}

				@Override
				public String onProcing(Object value) {
					if (downloadFile(url, saveDirectory, downloadFileName) == 0) {
						return "success";
					} else {
						return "false";
					}
				}

			});
			asyncTask.execute("");
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.back:
			finish();
			break;
		// This button is visible only when `onCreate` found the file inside the directory, so
		// `fileName` has already passed `isInDirectory`.
		case R.id.down_btn:
			Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/xuexin/file/" + fileName));
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(uri, "application/*");
			startActivity(intent);
			break;
		case R.id.open_with_other_application:
			DownFile downFile = new DownFile(notifyMessage.getNotifyUrl(), fileName);
			downFile.downNow();
			break;
		case R.id.open_with_browser:
			Intent intent2 = new Intent();
			intent2.setAction("android.intent.action.VIEW");
			Uri content_url = Uri.parse(notifyMessage.getNotifyUrl());
			intent2.setData(content_url);
			startActivity(intent2);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_im_file_download);

		// `getExtras()` is dereferenced directly, so the starting intent must carry extras.
		fileUrl = getIntent().getExtras().getString("file_url");
		fileName = getIntent().getExtras().getString("file_name");

		notifyMessage.setNotifyUrl(fileUrl);

		String fileDirectory = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/xuexin/file";
		// The existence check runs only when the name resolves inside the directory, so a name
		// such as `../x` counts as absent.
		if (isInDirectory(fileDirectory, fileName)
				&& new File(fileDirectory, fileName).exists()) {
			fileExists = true;
		} else {
			fileExists = false;
		}

		fileNameText = (TextView) findViewById(R.id.file_name);
		downButton = (Button) findViewById(R.id.down_btn);
		openWithOtherButton = (Button) findViewById(R.id.open_with_other_application);
		openWithBrowserButton = (Button) findViewById(R.id.open_with_browser);
		progressBar = (ProgressBar) findViewById(R.id.loading);
		loadingText = (TextView) findViewById(R.id.loadingText);

		findViewById(R.id.back).setOnClickListener(this);		
		downButton.setOnClickListener(this);
		openWithOtherButton.setOnClickListener(this);
		openWithBrowserButton.setOnClickListener(this);

		fileNameText.setText(fileName);

		// Exactly one mode is shown: Open for a file already saved, or Download-and-open plus
		// Browser for a missing one.
		if (fileExists) {
			downButton.setVisibility(View.VISIBLE);
			openWithOtherButton.setVisibility(View.GONE);
			openWithBrowserButton.setVisibility(View.GONE);
		} else {
			downButton.setVisibility(View.GONE);
			openWithOtherButton.setVisibility(View.VISIBLE);
			openWithBrowserButton.setVisibility(View.VISIBLE);
		}
	}
}
