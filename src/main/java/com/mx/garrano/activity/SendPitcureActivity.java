/*
 * Lets the user pick a gallery image or take a camera shot, saves a compressed JPEG copy in a
 * folder named after the recipient, and previews it. When the user presses the button, it either
 * sends the copy as a chat image or passes its path to other screens through EventBus. onCreate
 * reads the intent extras, prepares the folder and starts the gallery (request 2) or
 * CameraActivity (request 1). onActivityResult turns the returned path into picPath through
 * saveCompressBitmp, which writes into imageDir, so creatImagePath must run before any result
 * arrives. btnSend uses method and the intent extras to choose a send mode or an event type, then
 * closes the screen.
 */
package com.mx.garrano.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.conmon.SafeTrainStruct;
import com.campus.pattern.UnlockGesturePasswordActivity;
import com.campus.safetrain.Utils;
import com.lidroid.xutils.BitmapUtils;
import com.mx.garrano.Interceptor.IPitcureSelEvent;
import com.mx.garrano.R;
import com.mx.garrano.StudyApplication;
import com.mx.garrano.asynctask.EncodeSendMessageThread;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.kernel.KernerHouse;
import com.mx.garrano.model.StudyMessage;
import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tools;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

/**
 * 发送图片
 */
public class SendPitcureActivity extends Activity implements View.OnClickListener {
	/**
	 * Bitmap from the last saveCompressBitmp call; recycleBitmap releases it.
	 */
	private Bitmap bitmap;

	private TextView contentInfo;

	/**
	 * Folder for compressed copies, set by creatImagePath as the external dir plus "/" plus toJid.
	 */
	private String imageDir;

	private ImageView imageView;

	/**
	 * Path returned by the camera. onDestroy deletes this file; the compressed copy at picPath
	 * stays.
	 */
	private String localPath;

	/**
	 * Absolute path of the compressed JPEG, or an empty string when writing failed; this path is
	 * what gets sent or posted.
	 */
	private String picPath;
	private String toJid;

	/**
	 * The "methods" extra; it picks both the button label and the branch btnSend takes.
	 */
	private String method;

	/**
	 * The "type" extra: 0 opens the gallery, and any other value opens the camera.
	 */
	private int type;
	private int from = 0;
	/**
	 * Plan data from the "data" extra, attached to the message for accountType 11.
	 */
	private SafeTrainStruct trainData;

	/**
	 * The "level" extra, copied into the message; level 3 selects send mode 1.
	 */
	private int level;

	/**
	 * 回收已压缩的位图
	 */
	private void recycleBitmap() {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	/**
	 * 发送
	 */
	public void btnSend() {
		// Only "send" needs the network; the other methods just post the path and close.
		if ("send".equals(method)) {
			if (!StudyApplication.mIsNetConnect) {
				PreferencesUtils.showMsg(SendPitcureActivity.this, getResources().getString(R.string.net_error));
			} else {
				// A messageType of 0 builds a full message with recipient name, level and sender
				// profile. Any other value builds a bare level-2 message sent in mode 0.
				int sendType = this.getIntent().getIntExtra("messageType", 0);
				String username_ureal = PreferencesUtils.getSharePreStr(SendPitcureActivity.this, "account_username")
						.trim();
				if (sendType == 0) {
					StudyMessage sendMessage = new StudyMessage();
					sendMessage.setImgContent(picPath);
					sendMessage.setToName(getIntent().getStringExtra("title"));
					sendMessage.setFromJID(username_ureal);
					sendMessage.setToJid(toJid);
					sendMessage.setMessageType(2);
					sendMessage.setLevel(level);
					// Sender avatar and nickname are set only when the local profile lookup
					// returns a value.
					StudyRouster myInfo = KernerHouse.instance().getMyInfo(this);
					if (myInfo != null) {
						sendMessage.setFromImageURL(myInfo.getHeadUrl());
						sendMessage.setFromName(myInfo.getNickName());
					}
					// Mode choice: level 3 gives mode 1; otherwise accountType 11 gives mode 3
					// after the plan is attached, and anything else gives mode 2. For example,
					// level 2 with accountType 11 takes mode 3.
					if (level == 3) {
						new EncodeSendMessageThread(this, sendMessage, 1)
								.excueThread();
					} else {
						//安全培训计划账号，附加计划信息后发送
						if (getIntent().getIntExtra("accountType", 0) == 11) {
							Utils.addPlan2Msg(sendMessage, trainData);
							new EncodeSendMessageThread(this, sendMessage, 3)
									.excueThread();
						} else {
							new EncodeSendMessageThread(this, sendMessage, 2)
									.excueThread();
						}
					}
				} else {
					StudyMessage sendMessage = new StudyMessage();
					sendMessage.setImgContent(picPath);
					sendMessage.setFromJID(username_ureal);
					sendMessage.setToJid(toJid);
					sendMessage.setMessageType(2);
					sendMessage.setLevel(2);
					new EncodeSendMessageThread(SendPitcureActivity.this, sendMessage,
							0).excueThread();
				}
				finish();
			}
		} else if ("aliVcard".equals(method)) {
			// aliVcard posts the event with picture type 1 and aliIdCard with type 2. Other
			// methods post it without setting a type, so receivers can tell the cases apart.
			IPitcureSelEvent pitcureSelEvent = new IPitcureSelEvent(picPath);
			pitcureSelEvent.setmPicType(1);
			EventBus.getDefault().post(pitcureSelEvent);
			finish();
		} else if ("aliIdCard".equals(method)) {
			IPitcureSelEvent pitcureSelEvent = new IPitcureSelEvent(picPath);
			pitcureSelEvent.setmPicType(2);
			EventBus.getDefault().post(pitcureSelEvent);
			finish();
		} else {
			EventBus.getDefault().post(new IPitcureSelEvent(picPath));
			finish();
		}
	}

	/**
	 * 创建SD卡路径
	 * 
	 * @return SD卡是否可用
	 */
	public boolean creatImagePath() {
		boolean flag = true;
		// One subfolder per recipient, created before the storage check.
		imageDir = Tools.getExternDir(SendPitcureActivity.this, 1) + "/" + toJid;
		File imageFile = new File(imageDir);
		if (!imageFile.exists()) {
			imageFile.mkdirs();
		}
		// Returns false and shows a toast when external storage is not mounted; onCreate then
		// finishes.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(SendPitcureActivity.this, getResources().getString(R.string.SD_not_find), 0).show();
			flag = false;
		}
		return flag;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancel from either the camera or the gallery closes this screen.
		if (resultCode == Activity.RESULT_CANCELED) {
			finish();
		} else {

			// The camera returns a file path in the "path" extra; an empty path closes the screen.
			if (requestCode == 1) {
				if (resultCode == Activity.RESULT_OK) {

					localPath = data.getStringExtra("path");

					if (localPath != null && localPath.length() > 0) {
						// The preview shows the compressed copy, not the original file.
						picPath = saveCompressBitmp(localPath);
						BitmapUtils utils = new BitmapUtils(SendPitcureActivity.this);
						utils.display(imageView, picPath);
					} else {
						finish();
					}

				}
			} else if (requestCode == 2) {
				if (resultCode == Activity.RESULT_OK) {
					if (data != null) {
						// The gallery returns a content Uri, which is resolved to a file path
						// through the MediaStore DATA column.
						Uri uri = data.getData();
						String[] proj = { MediaStore.Images.Media.DATA };
						Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
						boolean noError = true;
						// This local picPath hides the field; the field is assigned through
						// this.picPath below.
						String picPath = "";
						if (cursor != null) {
							if (cursor.moveToFirst()) {
								int column_index = cursor.getColumnIndex(proj[0]);
								if (column_index >= 0) {
									picPath = cursor.getString(column_index);
								}
							}
							cursor.close();
							if (picPath != null && picPath.length() > 0) {
								noError = true;
							} else {
								noError = false;
							}
						} else {
							noError = false;
						}
						// If the cursor is null, has no row or column, or yields an empty string,
						// the Uri's own path component is used instead.
						if (!noError) {
							picPath = data.getData().getPath();
						}

						if (picPath == null || picPath.length() == 0) {
							finish();
						}

						// Exceptions from compressing or displaying are caught here, so the
						// activity stays open without a preview.
						try {
							this.picPath = saveCompressBitmp(picPath);
							BitmapUtils utils = new BitmapUtils(SendPitcureActivity.this);
							utils.display(imageView, this.picPath);
						} catch (Exception e) {
							e.getMessage();
						}
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.left_back_layout) {
			finish();
		} else if (v.getId() == R.id.send) {
			btnSend();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_send_pitcure);

		// The "ID" extra is the recipient; it names the image folder and is the last fallback for
		// the title.
		toJid = getIntent().getStringExtra("ID");
		method = getIntent().getStringExtra("methods");
		from = getIntent().getIntExtra("from", 0);

		findViewById(R.id.left_back_layout).setOnClickListener(this);
		Button btn = ((Button) findViewById(R.id.send));
		btn.setOnClickListener(this);

		if ("send".equals(method)) {
			btn.setText(this.getResources().getString(R.string.send));
		} else if ("aliVcard".equals(method)) {
			btn.setText(this.getResources().getString(R.string.select_pic));
		} else if ("aliIdCard".equals(method)) {
			btn.setText(this.getResources().getString(R.string.select_pic));
		} else {
			btn.setText(this.getResources().getString(R.string.add));
		}
		level = getIntent().getIntExtra("level", 0);
		contentInfo = (TextView) findViewById(R.id.content_info);
		imageView = (ImageView) findViewById(R.id.image_view);
		// The title prefers the nickname stored in the roster DB, then the "title" extra, then the
		// raw toJid.
		StudyRouster rous = DBManager.Instance(SendPitcureActivity.this).getRousterDb().queryByJid("", toJid);
		if (rous != null) {
			contentInfo.setText(rous.getNickName());
		} else if (this.getIntent().getStringExtra("title") != null) {
			contentInfo.setText(this.getIntent().getStringExtra("title"));
		} else {
			contentInfo.setText(toJid);
		}
		if (!creatImagePath()) {
			finish();
		}
		type = this.getIntent().getIntExtra("type", 0);
		try {
			// The cast sits inside try, so a "data" extra of the wrong type leaves trainData null.
			trainData = (SafeTrainStruct) this.getIntent().getSerializableExtra("data");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Type 0 starts the gallery with request 2. Any other type recycles the old bitmap and
		// starts CameraActivity with request 1, passing from as 1 when it is nonzero.
		if (type == 0) {
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent, 2);
		} else {
			recycleBitmap();
			Intent intent = new Intent();
			intent.setClass(SendPitcureActivity.this, CameraActivity.class);
			intent.putExtra("ID", toJid);
			if (from != 0) {
				intent.putExtra("from", 1);
			}
			startActivityForResult(intent, 1);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only camera files are stored in localPath, so gallery originals are never deleted here.
		if (localPath != null && localPath.length() > 0) {
			Tools.deleteFile(localPath);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Sets the shared isOnScreen flag each time this screen comes to the foreground.
		UnlockGesturePasswordActivity.isOnScreen = true;
	}

	/**
	 * 保存压缩后的图片到SD卡
	 * 
	 * @param overWriteName
	 *            源图片路径
	 * @return 返回文件绝对路径
	 */
	public String saveCompressBitmp(String overWriteName) {
		Locale locale = Locale.CHINA;
		// The file name is a timestamp running from year to second, in 14 digits, plus ".jpg".
		CharSequence s = DateFormat.format("yyyyMMddhhmmss", Calendar.getInstance(locale));
		String fileName = "";

		fileName = s + ".jpg";

		File file = new File(imageDir, fileName);
		String filePath = "";
		try {
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);

			bitmap = Tools.getCompressBitmap(overWriteName, 800, 480);

			// The image is written as JPEG at quality 50.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			return filePath;
		} catch (IOException e) {
			return filePath;
		}
		// The absolute path is returned only after the stream has been flushed and closed.
		filePath = file.getAbsolutePath();
		return filePath;
	}
}
