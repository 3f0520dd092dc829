/*
 * Settings screen for clearing message data and caches and for uploading logs. Every row click
 * goes through onClick. The four destructive actions first pass showConfirmDialog, whose type
 * number picks the action. The log upload reports its progress through a loading dialog and a
 * toast. The image cache size counts three places: the image disk cache plus the busipic and
 * countpic download folders, whose paths are set in onCreate before the first size is shown.
 */
package com.mx.garrano.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.campus.activity.BaseActivity;
import com.campus.http.okgo.OKGoEvent;
import com.mx.garrano.Interceptor.IMessageEvent;
import com.mx.garrano.R;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.utils.DiskCacheUtils;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.utils.Utils;
import com.mx.garrano.view.Loading;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.File;

/**
 * 辅助功能
 */
public class AssistantActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Created in onCreate; shown while logs upload and closed by showUploadError.
	 */
	private Loading loadingDialog;

	private TextView cacheImgSizeView, cacheVideoSizeView;

	/**
	 * Set in onCreate under the download path; used for both sizing and deletion.
	 */
	private String busiPicPath = "";
	private String countPicPath = "";

	private void uploadLogs(){
		CrashHandler.getInstance().uploadLog(new OKGoEvent() {
			@Override
			public void onStart(Object result) {
				// Skips showing when the dialog is missing or already up, so repeated starts don't
				// stack.
				if (loadingDialog == null || loadingDialog.isShowing())
					return;
				loadingDialog.showTitle("日志上传中...");
			}

			@Override
			public void onSuccess(Object result) {
				// Success also goes through showUploadError, which just closes the dialog and
				// toasts the given text.
				showUploadError("日志上传成功");
			}

			@Override
			public void onFailure(Object result) {
				showUploadError(result);
			}

			@Override
			public void onNetError(Object result) {
				showUploadError("请检查您的网络");
			}
		});
	}

	private void showUploadError(final Object result){
		// Posts to the UI thread, so the callbacks may arrive on any thread; nothing is shown if
		// the dialog was never created.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(loadingDialog!=null){
					loadingDialog.close(null);
					// Passes the outcome, with a fallback failure text, to Tools.toast.
					Tools.toast(AssistantActivity.this,result,"日志上传失败",Toast.LENGTH_SHORT);
				}
			}
		});
	}

	/**
	 * 弹出框提醒框
	 * 
	 * @param content
	 * @param type
	 *            1、清空消息列表 2、清空本地所有聊天记录 3、清理图片缓存 4、清理视频缓存
	 */
	private void showConfirmDialog(String content, final int type) {
		new AlertDialog.Builder(this).setTitle("提示").setMessage(content)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Type 1 marks messages through updateShowType(1, 1) instead of deleting
						// them, while type 2 deletes all rows; both post on_clear so listeners
						// refresh.
						if(type == 1){
							DBManager.Instance(getApplicationContext())
									.getNotifyMessageDb()
									.updateShowType(1, 1);
							EventBus.getDefault().post(new IMessageEvent(IMessageEvent.eMsgExecution.on_clear));
						}else if(type == 2){
							DBManager.Instance(getApplicationContext())
									.getNotifyMessageDb()
									.deleteAllMessage();
							EventBus.getDefault().post(new IMessageEvent(IMessageEvent.eMsgExecution.on_clear));
						}else if(type == 3){
							// The size label is recomputed after clearing, so it reflects what
							// remains.
							clearCaches();
							cacheImgSizeView.setText(getCacheSizeText());
						}else if(type == 4){
							DiskCacheUtils.clearDiskCache(getApplicationContext(), DiskCacheUtils.CACHE_FILE_TYPE_VIDEO);
							cacheVideoSizeView.setText(DiskCacheUtils.getDiskCacheSize(getApplicationContext(),DiskCacheUtils.CACHE_FILE_TYPE_VIDEO));
						}
					}
				}).setNegativeButton("取消", null).create().show();
	}

	/**
	 * 获取缓存大小
     */
	private String getCacheSizeText(){
		// Sums the three byte counts before formatting; for example, 2 MB of cache and 1 MB in
		// each folder are formatted as a single 4 MB total.
		long cache = DiskCacheUtils.getCacheSize(this, DiskCacheUtils.CACHE_FILE_TYPE_IMG);
		long busiFile = DiskCacheUtils.getFileSize(new File(busiPicPath));
		long countFile = DiskCacheUtils.getFileSize(new File(countPicPath));
		return DiskCacheUtils.FormetFileSize(cache + busiFile + countFile);
	}

	/**
	 * 清除本地图片缓存
	 */
	private void clearCaches(){
		// Clears ImageLoader's disc cache, this app's image cache, both download folders and
		// Glide's memory cache, covering the three places getCacheSizeText measures plus memory.
		ImageLoader.getInstance().clearDiscCache();//清除对应缓存的图片
		DiskCacheUtils.clearDiskCache(getApplicationContext(),DiskCacheUtils.CACHE_FILE_TYPE_IMG);
		Utils.deleteDir(busiPicPath);
		Utils.deleteDir(countPicPath);
		Glide.get(this).clearMemory();//清除内存缓存
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_clear_chatlist:
				this.showConfirmDialog("是否确认清空消息列表？", 1);
				break;
			case R.id.rl_clear_allchat:
				this.showConfirmDialog("是否确认清空本地所有聊天记录？", 2);
				break;
			case R.id.rl_clear_cacheimg:
				this.showConfirmDialog("是否确认清理本地缓存的所有图片？", 3);
				break;
			case R.id.rl_clear_cachevideo:
				this.showConfirmDialog("是否确认清理本地缓存的所有视频？", 4);
				break;
			case R.id.rl_upload_log:
				uploadLogs();
				break;
			case R.id.left_back_layout:
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_assistant);
		loadingDialog = new Loading(this, R.style.alertdialog_theme);
		((TextView)findViewById(R.id.content_info)).setText("辅助功能");
		RelativeLayout clearChatsLayout = (RelativeLayout) findViewById(R.id.rl_clear_chatlist);
		RelativeLayout clearAllchatLayout = (RelativeLayout) findViewById(R.id.rl_clear_allchat);
		findViewById(R.id.left_back_layout).setOnClickListener(this);
		clearChatsLayout.setOnClickListener(this);
		clearAllchatLayout.setOnClickListener(this);
		((RelativeLayout)findViewById(R.id.rl_clear_cacheimg)).setOnClickListener(this);
		((RelativeLayout)findViewById(R.id.rl_clear_cachevideo)).setOnClickListener(this);
		((RelativeLayout)findViewById(R.id.rl_upload_log)).setOnClickListener(this);
		cacheImgSizeView = (TextView) findViewById(R.id.tv_cacheimg_size);
		cacheVideoSizeView = (TextView) findViewById(R.id.tv_cachevideo_size);
		// Both paths must be set before getCacheSizeText runs below.
		busiPicPath = Utils.getDownloadPath
				(AssistantActivity.this) + "/study/busipic";
		countPicPath = Utils.getDownloadPath
				(AssistantActivity.this) + "/study/countpic";
		cacheImgSizeView.setText(getCacheSizeText());
		cacheVideoSizeView.setText(DiskCacheUtils.getDiskCacheSize(this, DiskCacheUtils.CACHE_FILE_TYPE_VIDEO));
	}
}
