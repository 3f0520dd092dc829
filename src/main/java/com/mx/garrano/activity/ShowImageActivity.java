/*
 * Shows the full-size image of a chat message. It uses a local copy when ACache maps the image URL
 * to a file, and downloads the image otherwise. downLoadFile saves under the external dir plus the
 * sender JID and, on success, stores the path in the cache for 7 days. It then calls
 * loadLocalImage(1), so a file missing right after a download ends with an error instead of
 * another download. A layout listener gives DragImageView the visible area below the status bar.
 */
package com.mx.garrano.activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.lidroid.xutils.BitmapUtils;
import com.lzy.okgo.OkGo;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.R;
import com.mx.garrano.asynctask.file.DownloadFile;
import com.mx.garrano.mediarecorder.DeviceUtils;
import com.mx.garrano.model.StudyMessage;
import com.mx.garrano.utils.ACache;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.view.DragImageView;

import java.io.File;

public class ShowImageActivity extends BaseActivity {

	private int screenWidth;
	private int screenHeight;
	private DragImageView imageView;
	private ProgressBar progressBar;
	private ACache cache;
	private ViewTreeObserver viewTreeObserver;
	/**
	 * Status bar height; it stays 0 until the first layout, which the listener uses as its guard.
	 */
	private int decorTop;
	private StudyMessage message;

	public void downLoadFile() {
		String url = message.getImgContent();
		String imageDir = Tools.getExternDir(this, 1) + "/" + message.getFromJID();
		File imageFile = new File(imageDir);
		if (!imageFile.exists()) {
			imageFile.mkdirs();
		}
		// The file name is the text after the last '/'; for example, ".../a/b.jpg" gives "b.jpg",
		// and a URL with no slash is used whole.
		String savePath = url.substring(url.lastIndexOf("/") + 1, url.length());
		final String localPath = imageDir + "/" + savePath;
		BitmapUtils bitmapUtils = new BitmapUtils(this);
		// Clears the BitmapUtils cache for this path, so a file downloaded again is not shown from
		// an old cached entry.
		bitmapUtils.clearCache(localPath);
		try {
			new DownloadFile(new AsyEvent() {
				@Override
				public void onFailure(Object result) {
					Toast.makeText(ShowImageActivity.this,
							ShowImageActivity.this.getResources().getString(R.string.pic_download_error), Toast.LENGTH_SHORT)
							.show();
					progressBar.setVisibility(View.GONE);
					finish();
				}

				@Override
				public void onStart() {
					progressBar.setVisibility(View.VISIBLE);
				}

				@Override
				public void onSuccess(Object result) {
					// 缓存7天
					cache.put(message.getImgContent(), localPath, 604800);
					progressBar.setVisibility(View.GONE);
					loadLocalImage(1);
				}
			}).down(url, imageDir, savePath);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the OkGo requests tagged with this activity when the activity is destroyed.
		OkGo.getInstance().cancelTag(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_show_image);

		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		imageView = (DragImageView) findViewById(R.id.image_view);
		imageView.setmActivity(this);
		screenWidth = DeviceUtils.getScreenWidth(this);
		screenHeight = DeviceUtils.getScreenHeight(this);
		message = (StudyMessage) getIntent().getSerializableExtra("message");
		String url = message.getImgContent();
		// An empty URL shows a toast and returns before the cache or the layout listener is set
		// up.
		if (TextUtils.isEmpty(url)) {
			Tools.toast(this, "图片地址为空", "", 0);
			this.finish();
			return;
		}

		cache = ACache.get(this);
		String path = cache.getAsString(url);
		if (!TextUtils.isEmpty(path)) {
			loadLocalImage(0);

		} else {
			downLoadFile();
		}

		// 布局完成后取状态栏高度，设置图片可拖动的屏幕区域
		viewTreeObserver = imageView.getViewTreeObserver();
		viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (decorTop == 0) {
					Rect rect = new Rect();
					ShowImageActivity.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
					decorTop = rect.top;
					// The drag area's height leaves out the status bar; for example, a 1920 px
					// screen with a 72 px top gives 1848.
					imageView.setScreen_H(screenHeight - decorTop);
					imageView.setScreen_W(screenWidth);
				}
			}
		});
	}

	/**
	 * 0 means the cache entry may point to a deleted file, so the entry is removed and the image
	 * downloaded again. 1 means a download just finished, so a missing file shows an error and
	 * closes the screen instead of looping.
	 */
	public void loadLocalImage(int isReloadOnErr) {
		String localpath = cache.getAsString(message.getImgContent());
		if (Tools.fileIsExists(localpath)) {
			BitmapUtils bitmapUtils = new BitmapUtils(this);
			bitmapUtils.display(imageView, localpath);
		} else {
			if (isReloadOnErr == 0) {
				cache.remove(message.getImgContent());
				downLoadFile();
			} else {
				Tools.toast(this, "查看大图失败", "", 0);
				finish();
			}
		}
	}
}
