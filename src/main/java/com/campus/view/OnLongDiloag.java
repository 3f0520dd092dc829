/*
 * Builds and shows a long-press dialog for one item of a FriendModel post, with a type-specific
 * first action, a cancel action and a forward action. The type code picks the content: 1 is text,
 * 2 is the image at index in the image list, 6 is video and 22 is a shared link. Text is copied
 * inline. Image and video saves run on a one-thread executor, which reports back through the
 * static handler; the handler then shows a toast and sends a media-scan broadcast. Forwarding
 * packs the content into a StudyMessage and opens SelectForwardMemberActivity.
 */
package com.campus.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.clazzcircle.FriendModel;
import com.mx.garrano.R;
import com.mx.garrano.activity.SelectForwardMemberActivity;
import com.mx.garrano.asynctask.file.DownloadFile;
import com.mx.garrano.model.StudyMessage;
import com.mx.garrano.utils.Tool;
import com.mx.garrano.utils.Tools;

import java.io.File;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * 长按事件dialog
 */
public class OnLongDiloag {
	/**
	 * Every onLongDiloag call overwrites this, and the handler reads it later, so result toasts
	 * and scan broadcasts use the context of the most recent dialog.
	 */
	private static Context context;

	/**
	 * Receives results from the download workers through these what codes: 0 means image saved and
	 * 1 means video saved, with obj holding the file name in both cases; 2 means the image already
	 * exists and 3 means the video already exists. Any other code is ignored.
	 */
	static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: {
				String fileName = (String) msg.obj;
				String pathTOast = "图片已成功保存至:" + Tools.getImageDir() + fileName;
				Toast.makeText(context, pathTOast, 0).show();
				// Asks the media scanner to index the new file so gallery apps can see it; the
				// path is rebuilt from the same directory and file name the worker used.
				Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				Uri uri = Uri.fromFile(new File(Tools.getImageDir() + fileName));
				intent.setData(uri);
				context.sendBroadcast(intent);
			}
				break;
			case 1: {
				String fileNameVideo = (String) msg.obj;
				String path = "视频已成功保存至:" + Tools.getVideoDir() + fileNameVideo;
				Toast.makeText(context, path, 0).show();
				Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				Uri uri = Uri.fromFile(new File(Tools.getVideoDir() + fileNameVideo));
				intent.setData(uri);
				context.sendBroadcast(intent);
			}
				break;
			case 2: {
				Toast.makeText(context, "该图片已经存在", 0).show();
			}
				break;
			case 3: {
				Toast.makeText(context, "该视频已经存在", 0).show();
			}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Returns a dialog that is already showing. index is read only for type 2 and must be a valid
	 * position in the friend's image list, or the list lookup throws when an action is clicked.
	 */
	public static Dialog onLongDiloag(final Context context, final int type,final int index, final FriendModel friend) {
		OnLongDiloag.context = context;
		View inflate = LayoutInflater.from(OnLongDiloag.context).inflate(R.layout.item_long_click, null);
		final Dialog dialog = new Dialog(OnLongDiloag.context, R.style.alertdialog_theme);
		dialog.setContentView(inflate);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		TextView title = (TextView) inflate.findViewById(R.id.title);
		TextView canCel = (TextView) inflate.findViewById(R.id.textView1);
		TextView Cancel = (TextView) inflate.findViewById(R.id.textView2);
		TextView ForWard = (TextView) inflate.findViewById(R.id.textView_forward);
		LinearLayout llForward = (LinearLayout) inflate.findViewById(R.id.forward);
		TextView tvLine = (TextView) inflate.findViewById(R.id.split_line);
		llForward.setVisibility(View.VISIBLE);
		// Stays empty for type 22, whose first action and divider are hidden, leaving only forward
		// and cancel.
		String text = "";
		if (type == 1) {
			text = "复制";
			title.setText("文字");
		} else if (type == 2) {
			text = "下载";
			title.setText("图片");
		} else if (type == 6) {
			text = "下载";
			title.setText("视频");
		} else if(type == 22){
			title.setText("链接");
			canCel.setVisibility(View.GONE);
			tvLine.setVisibility(View.GONE);
		}
		canCel.setText(text);
		Cancel.setText("取消");
		ForWard.setText("转发");
		canCel.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				final DownloadFile downloadFile = new DownloadFile();
				if (type == 1) {
					ClipboardManager cb = (ClipboardManager) OnLongDiloag.context.getSystemService(Context.CLIPBOARD_SERVICE);
					cb.setText(friend.getContent());
					Toast.makeText(OnLongDiloag.context, "已复制", 0).show();
				} else if (type == 2) {
					// Each click creates a new one-thread executor; calling shutdown right after
					// execute lets the queued task finish and then lets the thread end.
					ScheduledExecutorService scheduledExecutorService = new ScheduledThreadPoolExecutor(1);
					scheduledExecutorService.execute(new Runnable() {
						@Override
						public void run() {
							// The local name is the image URL passed through
							// Tool.julongXMPPEncoding, plus .jpg. Saving the same image again
							// finds the file and reports code 2 without downloading; otherwise
							// code 0 is sent once downFile2Local returns.
							String fileName = Tool.julongXMPPEncoding(friend.getImgcontentList().get(index)) + ".jpg";
							String imageDir = Tools.getImageDir();
							Boolean fileIsExists = Tools.fileIsExists(imageDir + fileName);

							Message message = handler.obtainMessage();
							message.obj = fileName;
							if (fileIsExists) {
								message.what = 2;
							} else {
								downloadFile.downFile2Local(friend.getImgcontentList().get(index), imageDir, fileName);
								message.what = 0;
							}
							handler.sendMessage(message);
						}
					});
					scheduledExecutorService.shutdown();
				} else if (type == 6) {
					ScheduledExecutorService scheduledExecutorService = new ScheduledThreadPoolExecutor(1);
					scheduledExecutorService.execute(new Runnable() {
						@Override
						public void run() {
							// Follows the image scheme: the name comes from the video URL plus
							// .mp4, an existing file gives code 3, and otherwise the file is
							// downloaded and code 1 is sent.
							String fileNameVideo = Tool.julongXMPPEncoding(friend.getVideocontent()) + ".mp4";
							String fileDir = Tools.getVideoDir();

							Boolean fileIsExists = Tools.fileIsExists(fileDir + fileNameVideo);
							Message message = handler.obtainMessage();
							message.obj = fileNameVideo;
							if (fileIsExists) {
								message.what = 3;
							} else {
								downloadFile.downFile2Local(friend.getVideocontent(), fileDir, fileNameVideo);
								message.what = 1;
							}
							handler.sendMessage(message);
						}
					});
					scheduledExecutorService.shutdown();
				}
				// Dismisses right away; any download keeps running in the background.
				dialog.dismiss();
			}
		});

		Cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		ForWard.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The message type equals the dialog type; for any type not listed below, a
				// StudyMessage with no fields set is forwarded.
				StudyMessage forwardMessage = new StudyMessage();
				if (type == 1) {
					forwardMessage.setMessageType(type);
					forwardMessage.setTextContent(friend.getContent());
				} else if (type == 2) {
					forwardMessage.setMessageType(type);
					forwardMessage.setImgContent(friend.getImgcontentList().get(index));
				}  else if (type == 6) {
					forwardMessage.setMessageType(type);
					// For video, the thumbnail URL goes in the image field and the video URL in
					// the audio field.
					forwardMessage.setImgContent(friend.getVideoimgurl());
					forwardMessage.setAudioContent(friend.getVideocontent());
				} else if(type == 22) {
					forwardMessage.setMessageType(type);
					// Link shares use account type 2 and reuse the share content as both text and
					// title.
					forwardMessage.setAccountType(2);
					forwardMessage.setTextContent(friend.getShareContent());
					forwardMessage.setNotifyUrl(friend.getShareContenturl());
					forwardMessage.setImgContent(friend.getShareImgurl());
					forwardMessage.setMessageTitle(friend.getShareContent());
				}
				Intent intent = new Intent();
				intent.setClass(OnLongDiloag.context, SelectForwardMemberActivity.class);
				intent.putExtra("mess", forwardMessage);
				OnLongDiloag.context.startActivity(intent);
				dialog.dismiss();
			}
		});
		Window window = dialog.getWindow();
		window.getAttributes().width = LayoutParams.FILL_PARENT;
		dialog.show();
		return dialog;
	}

}
