/*
 * Composes a multimedia message from text, up to four pictures and one recorded voice clip, then
 * hands it to EncodeSendMessageThread. The StudyMessage from the "notifymessage" extra is the
 * shared state. addPic appends picture paths to its image content as a ";"-separated list,
 * stopRecoder stores the audio path and length, and sendMessage fills in sender, text, level and
 * title before dispatching. Pictures come back through onActivityResult and IPitcureSelEvent
 * posts, and send progress and outcome arrive as IChatEvent posts. Recording is driven by pressing
 * and releasing a button inside a bottom popup, while a background loop ticks the elapsed-time
 * label through UiHandler.
 */
package com.mx.garrano.notify;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.activity.ImagePagerActivity;
import com.campus.conmon.AsyncTask;
import com.campus.conmon.Utils;
import com.campus.view.ProgressWindow;
import com.mx.garrano.Interceptor.IChatEvent;
import com.mx.garrano.Interceptor.IChatEvent.eMsgType;
import com.mx.garrano.Interceptor.IPitcureSelEvent;
import com.mx.garrano.R;
import com.mx.garrano.StudyApplication;
import com.mx.garrano.activity.SendPitcureActivity;
import com.mx.garrano.asynctask.EncodeSendMessageThread;
import com.mx.garrano.audiorecoder.HomeworkAudioPlayer;
import com.mx.garrano.kernel.KernerHouse;
import com.mx.garrano.model.StudyMessage;
import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.view.RecordDialog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public class MoreFormatActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * Four thumbnail slots filled in order; picCount is the index of the next free slot, so no
	 * more than four pictures are ever displayed.
	 */
	private ImageView[] picViews = new ImageView[4];

	/**
	 * Read from the "level" extra with a default of 3, and copied into the message by sendMessage.
	 */
	private int level;
	private StudyMessage message;
	private HorizontalScrollView picScrollView;
	private LinearLayout picLayout;
	private ImageView picAddView;
	/**
	 * The last ";"-joined path string taken from the incoming message or a picture event;
	 * sendMessage treats null as "no pictures".
	 */
	private String picPathsString;
	/**
	 * Paths in slot order; the image pager receives this list, and its result is compared against
	 * the size of this list.
	 */
	private List<String> picPaths = new ArrayList<String>();
	private Button highlightButton;
	private EditText contentEdit;
	private ImageView picAddButton;
	private TextView voiceTimeView;
	private TextView contentInfoView;
	private ImageView voiceAddButton;

	private UiHandler uiHandler;
	private String toJid;

	private ProgressWindow progressWindow;
	private int msgType;
	private int screenWidth;
	private LayoutInflater inflater;
	private View voicePopupView;
	private PopupWindow voicePopup;
	private ImageView closeVoiceButton;
	private ImageView recordButtonView;
	private TextView voiceDesView;
	private TextView voiceTimeText;
	private RelativeLayout recordingLayout;
	private HomeworkAudioPlayer audioPlayer;
	private RecordDialog recordDialog;
	/**
	 * From the "from" extra; when 0, sendMessage finishes the screen right after dispatch instead
	 * of waiting for the success event.
	 */
	private int source;

	/**
	 * Set on touch down and cleared in stopRecoder; it is also the loop condition of the timer
	 * thread started in recoderAudio, so clearing it ends the ticks.
	 */
	private boolean recording;
	/**
	 * Millisecond timestamps taken on touch down and up; their difference decides whether a clip
	 * is kept and how long it is reported to be.
	 */
	private long recordStartTime;
	private long recordEndTime;

	/**
	 * Truncates to whole seconds, then splits them into hours, minutes and seconds and appends
	 * only the nonzero parts with their unit strings. Example: 3,725,400 ms gives 3725 s, which is
	 * minute 62 and second 5, then hour 1 and minute 2, so the result is "1", "2" and "5" each
	 * followed by its unit; anything under one second yields an empty string.
	 */
	private String formatDuration(long recordTime) {
		int time = (int) (recordTime / 1000);
		int minute = time / 60;
		int second = time % 60;

		int hour = minute / 60;
		minute = minute % 60;

		return (hour > 0 ? hour + getResources().getString(R.string.hour) : "")
				+ (minute > 0 ? minute + getResources().getString(R.string.minute)
						: "")
				+ (second > 0 ? second + getResources().getString(R.string.second)
						: "");
	}

	/**
	 * Routes all four slot clicks to onClick, where a filled slot opens the pager and the next
	 * free slot opens the picker.
	 */
	private void initPicViews() {
		picViews[0] = (ImageView) findViewById(R.id.pic1);
		picViews[1] = (ImageView) findViewById(R.id.pic2);
		picViews[2] = (ImageView) findViewById(R.id.pic3);
		picViews[3] = (ImageView) findViewById(R.id.pic4);

		picViews[0].setOnClickListener(this);
		picViews[1].setOnClickListener(this);
		picViews[2].setOnClickListener(this);
		picViews[3].setOnClickListener(this);
	}

	/**
	 * Request code 2 makes onActivityResult read back the remaining paths; the cast holds because
	 * picPaths is created as an ArrayList.
	 */
	private void openImagePager(int position) {
		Intent intent = new Intent(this, ImagePagerActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("img_position", position);
		bundle.putStringArrayList("imgs",
				(ArrayList<String>) picPaths);
		bundle.putInt("type", 1);
		intent.putExtras(bundle);
		startActivityForResult(intent, 2);
	}
	
	/**
	 * Number of filled slots; it also decides in addPic whether the path replaces the image
	 * content or is joined with ";".
	 */
	private int picCount=0;
	/**
	 * The first picture replaces the image content and later ones are joined to it, so adding
	 * "b.jpg" after "a.jpg" gives "a.jpg;b.jpg". The add button is hidden when this call fills the
	 * fourth slot, which is when picCount is 3 before the increment.
	 */
	private void addPic(String picPath) {
		if (picCount != 0) {
			String newpicPath = message.getImgContent() + ";" + picPath;
			message.setImgContent(newpicPath);
		} else {
			message.setImgContent(picPath);
		}
		picAddButton.setTag(1);
		if (picCount == 3) {
			picAddButton.setVisibility(View.GONE);
		}else {
			picAddButton.setVisibility(View.VISIBLE);
		}

		// Keeps the array index in range; a fifth call still appends its path to the image content
		// above but fills no slot.
		if (picCount < 4) {
			// The decode runs off the main thread, and the slot shows a placeholder until the
			// bitmap arrives.
			AddImageAsyn aAsyn = new AddImageAsyn(picPath, picViews[picCount]);
			aAsyn.execute("");
			picViews[picCount].setVisibility(View.VISIBLE);
			picCount++;
		}
	}

	/**
	 * Created in onCreate, so it handles messages on the main thread; what 9 comes from the
	 * recording timer loop.
	 */
	private class UiHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				highlightButton.setBackgroundColor(Color.parseColor("#D8D9D6"));
			} else if (msg.what == 2) {
				highlightButton.setBackgroundColor(Color.parseColor("#E1E2DE"));
			} else if (msg.what == 9) {
				// Elapsed time is shown as two-digit minutes and seconds; for example, 75,300 ms
				// gives 75 s, which is minute 1 and second 15, shown as "01分15秒".
				long intervalTime = System.currentTimeMillis()
						- recordStartTime;
				int second = (int) intervalTime / 1000;
				int minute = second / 60;
				second = second % 60;
				String minueteString = minute < 10 ? "0" + minute : "" + minute;
				String secondString = second < 10 ? "0" + second : "" + second;
				voiceTimeText.setText(minueteString + "分" + secondString + "秒");
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Appends a pic_item tile at the end of picLayout with its delete icon hidden, and tapping it
	 * opens the picture source dialog.
	 */
	private void addAddButton() {
		View addView = inflater.inflate(R.layout.pic_item, null);
		picAddView = (ImageView) addView.findViewById(R.id.pic_);
		LayoutParams params = picAddView.getLayoutParams();

		addView.findViewById(R.id.delet).setVisibility(View.GONE);
		picAddView.setImageResource(R.drawable.button_add);
		picLayout.addView(addView, picLayout.getChildCount());
		// Tile width is a third of screenWidth less 120; a screenWidth of 720 would give 200.
		params.width = (screenWidth - 120) / 3;
		params.height = LayoutParams.MATCH_PARENT;
		picAddView.setLayoutParams(params);
		picAddView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 选择照片
				showDialog();
			}
		});
	}

	/**
	 * Passes the remaining capacity to the picker; with one picture shown, 4 - 1 allows three
	 * more. Request code 1 is matched in onActivityResult.
	 */
	private void startPicPicker() {
		Intent picsAdd = new Intent(this, NotifyPicsAdd.class);
		picsAdd.putExtra("count",4-picCount);
		startActivityForResult(picsAdd, 1);
	}

	/**
	 * 获取存放音频文件的目录
	 * 
	 */
	public String creatSoundPath() {
		// Builds a per-account folder under the external directory from Tools and creates it with
		// any missing parents; the account name comes trimmed from preferences.
		String sharePreferenceName = PreferencesUtils.getSharePreStr(this,
				"account_username");
		String username = sharePreferenceName.trim();
		String path = Tools.getExternDir(this, 0) + "/" + username;
		File dirFile = new File(path);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}

		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
		}
		return path;
	}

	/**
	 * Decodes in two passes: the first reads only the dimensions, and the second picks a sample
	 * size so the longer side lands near 200 px. For 3000 by 2000 the ratios are 15 and 10, so the
	 * sample is 15 and the result is about 200 by 133. Images under 200 px give 0, which becomes
	 * 1. Any exception falls back to a full-size decode.
	 */
	public Bitmap getSmallBitmp(String filePath) {
		Bitmap bitmap;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, opts);
			opts.inJustDecodeBounds = false;
			int height = (int) ((float) opts.outHeight / 200);
			int width = (int) ((float) opts.outWidth / 200);
			int sample = width > height ? width : height;
			opts.inSampleSize = sample > 0 ? sample : 1;
			opts.inPurgeable = true;
			// RGB_565 uses two bytes per pixel and drops alpha, halving memory compared with
			// ARGB_8888.
			opts.inPreferredConfig = Config.RGB_565;
			opts.inInputShareable = true;
			bitmap = BitmapFactory.decodeFile(filePath, opts);
		} catch (Exception e) {
			bitmap = BitmapFactory.decodeFile(filePath);
		}
		return bitmap;
	}

	/**
	 * Hides the keyboard attached to the given view's window, but only when the input method
	 * manager reports itself active.
	 */
	public void hideSoftinput(View view) {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(INPUT_METHOD_SERVICE);
		boolean isOpen = imm.isActive();
		if (isOpen) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Prepares the RecordDialog that recoderAudio starts and stopRecoder stops, so it must run
	 * before any recording; onCreate calls it as its last step.
	 */
	public void initMedia() {
		recordDialog = new RecordDialog(this, R.style.dialog);

		View view = getLayoutInflater().inflate(R.layout.record_dialog, null);

		ImageView imageView = (ImageView) view.findViewById(R.id.record);

		recordDialog.init(view, imageView);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if ((requestCode == 100) && (resultCode == 101)) // 清除图片
		{
			message.setImgContent("");
			picAddButton.setImageResource(R.drawable.add_pic);
			picAddButton.setTag(0);
		} else if ((requestCode == 100) && (resultCode == 102)) // 添加图片
		{
			showDialog();
		} else if ((requestCode == 1) && (resultCode == 1)) {
			Intent picintent = new Intent();
			picintent.putExtra("type", 1);
			picintent.putExtra("ID", toJid);
			picintent.putExtra("messageType", 0);
			picintent.putExtra("methods", "add");
			picintent.putExtra("title", message.getFromName());
			picintent.setClass(this, SendPitcureActivity.class);
			startActivity(picintent);
		} else if ((requestCode == 2) && (resultCode == 2)) {
			List<String> paths = data.getStringArrayListExtra("path");
			if (picPaths.size()==paths.size()) {
				// This early return also skips the super call at the end of the method.
				return;
			}
			// Rebuilds from scratch: clears the count, the content and the list, hides the slots
			// beyond the new count, then re-adds the survivors. With four pictures and one
			// deleted, three paths come back, so the loop hides slot 3 and slots 0 to 2 are
			// decoded again.
			picCount = 0;
			message.setImgContent("");
			picPaths.clear();
			if (paths.size() == 0) {
				for (int i = 0; i < 4; i++) {
					picViews[i].setImageResource(R.drawable.add_pic);
					picViews[i].setVisibility(View.GONE);
				}
			} else {
				for (int i = 3; i > paths.size() - 1; i--) {
					picViews[i].setImageResource(R.drawable.add_pic);
					picViews[i].setVisibility(View.GONE);
				}
				for (int i = 0; i < paths.size(); i++) {
					picPaths.add(paths.get(i));
					addPic(paths.get(i));
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_save_modify:
			// sending is cleared by the send-fail and send-success events, or when sendMessage
			// returns early. This blocks repeated taps until the result arrives.
			if (!sending) {
				sending = true;
				hideSoftinput(v);
				sendMessage();
			}
			break;
		// The same rule applies to each slot: if the slot is filled, it opens the pager at that
		// index; if it is the next free slot, it opens the picker; any later slot does nothing.
		case R.id.pic1:
			hideSoftinput(v);
			if (picCount > 0) {
				openImagePager(0);
			} else if(picCount==0){
				startPicPicker();
			}
			break;
		case R.id.pic2:
			hideSoftinput(v);
			if (picCount > 1) {
				openImagePager(1);
			} else if(picCount==1){
				startPicPicker();
			}
			break;

		case R.id.pic3:
			hideSoftinput(v);
			if (picCount > 2) {
				openImagePager(2);
			} else if(picCount==2){
				startPicPicker();
			}
			break;

		case R.id.pic4:
			hideSoftinput(v);
			if (picCount > 3) {
				openImagePager(3);
			} else if(picCount==3){
				startPicPicker();
			}
			break;
		// Stops playback, clears the audio from the message, resets the popup to its idle state
		// and zeroes both timestamps, so sendMessage no longer sees a clip.
		case R.id.delet_voice:
			hideSoftinput(v);
			findViewById(R.id.play_voice).setVisibility(View.GONE);

			findViewById(R.id.delet_voice).setVisibility(View.GONE);

			audioPlayer.stopPlayer();
			

			message.setAudioContent("");
			message.setAudioLong(0);
			recordingLayout.setVisibility(View.GONE);
			voiceTimeText.setText("00分00秒");
			voiceDesView.setVisibility(View.VISIBLE);
			recordEndTime = 0;
			recordStartTime = 0;
			break;
		case R.id.left_back_layout:
			audioPlayer.stopPlayer();
			hideSoftinput(v);
			finish();
			break;
		case R.id.iv_picadd:
			hideSoftinput(v);
			startPicPicker();
			break;
		case R.id.iv_voiceadd:
			hideSoftinput(v);
			// Dims the window to half opacity while the popup is shown; the dismiss listener set
			// in onCreate restores full opacity.
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.alpha = 0.5f;
			getWindow().setAttributes(params);
			voicePopup.showAtLocation((View) findViewById(R.id.tv_root), Gravity.BOTTOM, 0,
					0);
			break;
		case R.id.take_pic:
			// Enforces the same four-picture cap as the slots, showing a toast instead of opening
			// the camera screen.
			if (picCount < 4) {
				Intent picintent = new Intent();
				picintent.putExtra("type", 1);
				picintent.putExtra("ID", toJid);
				picintent.putExtra("messageType", 0);
				picintent.putExtra("methods", "add");
				picintent.putExtra("title", message.getFromName());
				picintent.setClass(this, SendPitcureActivity.class);
				startActivity(picintent);
			}else {
				Toast.makeText(this, R.string.select_most_four_pics, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.iv_bottom_close:
			voicePopup.dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_moreformat);
		((TextView) findViewById(R.id.tv_save_modify)).setText("发送");
		findViewById(R.id.tv_save_modify).setOnClickListener(this);
		findViewById(R.id.tv_save_modify).setVisibility(View.VISIBLE);
		// This placeholder is replaced by the "notifymessage" extra below, which later lines
		// dereference without a null check, so that extra must be present.
		message = new StudyMessage();
		inflater = this.getLayoutInflater();

		inflater.inflate(R.layout.record_dialog, null);

		inflater = this.getLayoutInflater();
		voicePopupView = inflater
				.inflate(R.layout.notify_voice_bottom_window, null);

		voicePopup = new PopupWindow(voicePopupView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		// 点击外部关闭
		ColorDrawable dw = new ColorDrawable(0x30000000);
		voicePopup.setBackgroundDrawable(dw);
		voicePopup.setOutsideTouchable(true);

		closeVoiceButton = (ImageView) voicePopupView
				.findViewById(R.id.iv_bottom_close);
		recordButtonView = (ImageView) voicePopupView
				.findViewById(R.id.record);
		voiceDesView = (TextView) voicePopupView.findViewById(R.id.tv_voice_des);
		voiceTimeText = (TextView) voicePopupView.findViewById(R.id.tv_voice_time);
		recordingLayout = (RelativeLayout) voicePopupView
				.findViewById(R.id.layout_recording);

		closeVoiceButton.setOnClickListener(this);
		recordButtonView = (ImageView) voicePopupView
				.findViewById(R.id.record);

		// Used to play back the recorded clip and to stop playback before a new recording or when
		// leaving the screen.
		audioPlayer = new HomeworkAudioPlayer(this, null, 0, false);
		message = (StudyMessage) this.getIntent().getSerializableExtra(
				"notifymessage");
		msgType = this.getIntent().getIntExtra("type", 0);
		level = this.getIntent().getIntExtra("level", 3);
		source = this.getIntent().getIntExtra("from", 0);
		toJid = message.getToJid();
		contentInfoView = (TextView) findViewById(R.id.content_info);
		contentInfoView.setText("发送多媒体");
		initPicViews();
		picScrollView = (HorizontalScrollView) findViewById(R.id.pic_horizontal);
		picLayout = (LinearLayout) findViewById(R.id.pic_layout);
		addAddButton();
		// 添加图片按钮
		picAddButton = (ImageView) findViewById(R.id.iv_picadd);
		voiceAddButton = (ImageView) findViewById(R.id.iv_voiceadd);
		// 语音
		voiceAddButton.setOnClickListener(this);
		// 图片
		picAddButton.setOnClickListener(this);
		contentEdit = (EditText) findViewById(R.id.textcontent);
		contentEdit.requestFocus();
		picAddButton.setOnClickListener(this);
		// Preloads pictures that the incoming message already carries; getImgContent must not be
		// null. Because picCount starts at 0, addPic rebuilds the same ";"-joined content while it
		// fills the slots.
		if (message.getImgContent().length() > 0) {
			picPathsString = message.getImgContent();
			String paths[] = picPathsString.split(";");
			for (int i = 0; i < paths.length; i++) {
				picPaths.add(paths[i]);
				addPic(paths[i]);
			}
		}

		uiHandler = new UiHandler();
		voiceTimeView = (TextView) findViewById(R.id.voicetime);
		findViewById(R.id.delet_voice).setOnClickListener(this);
		recordButtonView.setOnTouchListener(recordTouchListener);
		findViewById(R.id.tv_save_modify).setOnClickListener(this);
		findViewById(R.id.left_back_layout).setOnClickListener(this);
		progressWindow = new ProgressWindow(this);
		// Paired with unregister in onDestroy; EventBus delivers the posted events to the
		// onEventMainThread methods on the main thread.
		EventBus.getDefault().register(this);
		voicePopup
				.setOnDismissListener(new PopupWindow.OnDismissListener() {
					// 在dismiss中恢复透明度
					@Override
					public void onDismiss() {
						WindowManager.LayoutParams params = getWindow()
								.getAttributes();
						params.alpha = 1.0f;
						getWindow().setAttributes(params);
					}
				});
		initMedia();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * A failed send dismisses the progress window, clears sending so the send button works again,
	 * and shows a toast. A successful send does the same and also finishes the screen. A send
	 * start shows the progress window at the top of the root view.
	 */
	public void onEventMainThread(IChatEvent iChatEvent) {
		if (iChatEvent.getType() == eMsgType.on_send_fail) {
			if (progressWindow != null) {
				progressWindow.dismiss();
			}
			sending = false;
			Toast.makeText(this, "发送多媒体失败", Toast.LENGTH_SHORT)
					.show();
		} else if (iChatEvent.getType() == eMsgType.on_send_succeful) {
			if (progressWindow != null) {
				progressWindow.dismiss();
			}
			sending = false;
			Toast.makeText(this, "发送成功", Toast.LENGTH_SHORT).show();
			finish();
		} else if (iChatEvent.getType() == eMsgType.on_send_start) {
			if (progressWindow != null) {
				progressWindow.showAtLocation((View) findViewById(R.id.root),
						Gravity.TOP, 0, 0);
				progressWindow.setTitle("正在提交...");
			}
		}
	}

	/**
	 * Adds pictures after the ones already shown rather than replacing them, and skips empty
	 * pieces such as the one a trailing ";" would leave. It also stores the raw string that
	 * sendMessage uses to tell whether pictures are present.
	 */
	public void onEventMainThread(IPitcureSelEvent iPitcureSelEvent) {
		picPathsString = iPitcureSelEvent.getPath();
		String[] paths = picPathsString.split(";");
		for (int i = 0; i < paths.length; i++) {
			if (paths[i].length() > 0) {
				picPaths.add(paths[i]);
				addPic(paths[i]);
			}
		}
	}

	/**
	 * Stops any playback, switches the popup to the recording view, names the file from the
	 * current time in yyyyMMddHHmmss format with an .mp3 suffix inside the account folder, and
	 * starts RecordDialog. A single-thread executor then posts what 9 roughly every 100 ms until
	 * recording becomes false.
	 */
	public void recoderAudio() {
		try {
			recording = true;
			stopPlayer();
			recordButtonView.setImageResource(R.drawable.btn_record_down);
			voiceTimeText.setText("00分00秒");
			voiceDesView.setVisibility(View.GONE);
			recordingLayout.setVisibility(View.VISIBLE);
			InputMethodManager imm = (InputMethodManager) this
					.getSystemService(INPUT_METHOD_SERVICE);
			boolean isOpen = imm.isActive();
			if (isOpen) {
				contentEdit.requestFocus();
			}
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
			String fileName = dateFormat.format(new Date()) + ".mp3";
			String path = creatSoundPath();
			String filePath = path + "/" + fileName;
			recordDialog.start(path,fileName);
			ScheduledExecutorService scheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(
					1);
			scheduledThreadPoolExecutor.execute(new Runnable() {

				@Override
				public void run() {
					while (recording) {
						try {
							Thread.sleep(100);
							uiHandler.sendEmptyMessage(9);
						} catch (Exception e) {
						}
					}

				}
			});
			// shutdown lets the submitted loop keep running and ends the executor's thread once
			// the loop exits.
			scheduledThreadPoolExecutor.shutdown();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Guards the send button against repeated taps until a result event or an early return in
	 * sendMessage clears it.
	 */
	private boolean sending = false;
	/**
	 * Recording starts on touch down and stops on up, outside or cancel. The start time is taken
	 * before recoderAudio so the timer counts from the press. Returning true consumes the down
	 * event, so the rest of the gesture is delivered here.
	 */
	private OnTouchListener recordTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// 开始录音
				recordStartTime = System.currentTimeMillis();
				recoderAudio();
			} else if (event.getAction() == MotionEvent.ACTION_UP
					|| event.getAction() == MotionEvent.ACTION_OUTSIDE
					|| event.getAction() == MotionEvent.ACTION_CANCEL) {
				// 结束录音
				recordEndTime = System.currentTimeMillis();
				recordButtonView.setImageResource(R.drawable.btn_record_up);
				stopRecoder();

			}
			return true;
		}
	};

	/**
	 * Checks run in order: network, then a nonempty recorded file, then at least some content.
	 * Each early exit clears sending so the user can retry. The message is then stamped with type
	 * 4, the level, a title, the trimmed text and the sender identity before dispatch.
	 */
	public void sendMessage() {

		String sharePreferenceName = PreferencesUtils.getSharePreStr(this,
				"account_username");
		String jid = sharePreferenceName.trim();

		if (!StudyApplication.mIsNetConnect) {
			PreferencesUtils.showMsg(this, getResources().getString(R.string.net_connect_failed));
			sending = false;
			return;
		}
		if ((message.getAudioContent().length() > 0)
				&& (new File(message.getAudioContent()).length() == 0)) {
			PreferencesUtils.showMsg(this, getResources().getString(R.string.open_recoder));
			sending = false;
			return;
		}

		message.setFromJID(jid);
		
		String textContend = contentEdit.getText().toString().trim();
		// Pictures count as present only if picPathsString was ever set, whether from the incoming
		// message or a picture event.
		if ((picPathsString == null)
				&& (message.getAudioContent().length() == 0)
				&& textContend.length() <= 0) {
			PreferencesUtils.showMsg(this, getResources().getString(R.string.input_content));
			sending = false;
			return;
		}
		if (recording) {
		}
		message.setMessageType(4);

		message.setLevel(level);
		message.setMessageTitle("多媒体消息");
		message.setTextContent(textContend);
		// Avatar and nickname are filled in only when KernerHouse returns the user's own info.
		StudyRouster studyRouster = KernerHouse.instance().getMyInfo(this);
		if (studyRouster != null) {
			message.setFromImageURL(studyRouster.getHeadUrl());
			message.setFromName(studyRouster.getNickName());
		}
		EncodeSendMessageThread thread = new EncodeSendMessageThread(
				MoreFormatActivity.this, message, msgType);
		thread.excueThread();
		if (source == 0) {
			finish();
		}
	}

	/**
	 * Runs the same network, audio and content checks as sendMessage but leaves sending alone. It
	 * uses the message's stored text rather than the edit box, sends type 8, uses level 1 unless
	 * the activity level is 4, and takes the title from the heading text.
	 */
	public void sendMessageTest() {

		String sharePreferenceName = PreferencesUtils.getSharePreStr(this,
				"account_username");
		String jid = sharePreferenceName.trim();

		if (!StudyApplication.mIsNetConnect) {
			PreferencesUtils.showMsg(this, getResources().getString(R.string.net_connect_failed));
			return;
		}
		if ((message.getAudioContent().length() > 0)
				&& (new File(message.getAudioContent()).length() == 0)) {
			PreferencesUtils.showMsg(this, getResources().getString(R.string.open_recoder));
			return;
		}

		message.setFromJID(jid);
		String title = contentInfoView.getText().toString();

		if ((picPathsString == null)
				&& (message.getAudioContent().length() == 0)
				&& message.getTextContent().length() <= 0) {
			PreferencesUtils.showMsg(this, getResources().getString(R.string.input_content));
			return;
		}
		if (recording) {
		}
		message.setMessageType(8);

		message.setLevel(1);
		if (level == 4) {
			message.setLevel(4);
		}
		message.setMessageTitle(title);
		StudyRouster studyRouster = KernerHouse.instance().getMyInfo(this);
		if (studyRouster != null) {
			message.setFromImageURL(studyRouster.getHeadUrl());
			message.setFromName(studyRouster.getNickName());
		}
		EncodeSendMessageThread thread = new EncodeSendMessageThread(
				MoreFormatActivity.this, message, msgType);
		thread.excueThread();

	}

	/**
	 * Offers three choices: the first opens SendPitcureActivity with type 0 and the second with
	 * type 1. The third choice reaches the default case and only closes the dialog.
	 */
	public void showDialog() {
		String[] items = new String[] {
				getResources().getString(R.string.select_local_pic),
				getResources().getString(R.string.take_photo),
				getResources().getString(R.string.dialog_downfailed_btnnext) };
		new AlertDialog.Builder(this)
				.setTitle(R.string.select_pic)
				.setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							Intent picintent = new Intent();
							picintent.putExtra("type", 0);
							picintent.putExtra("ID", toJid);
							picintent.putExtra("methods", "add");
							picintent.putExtra("messageType", 0);
							picintent.putExtra("title", message.getFromName());
							picintent.setClass(MoreFormatActivity.this, SendPitcureActivity.class);
							startActivity(picintent);
							break;
						case 1:
							Intent picintent1 = new Intent();
							picintent1.putExtra("type", 1);
							picintent1.putExtra("ID", toJid);
							picintent1.putExtra("messageType", 0);
							picintent1.putExtra("methods", "add");
							picintent1.putExtra("title", message.getFromName());
							picintent1.setClass(MoreFormatActivity.this, SendPitcureActivity.class);
							startActivity(picintent1);
							break;
						default:
							break;
						}

					}
				}).show();
	}

	public void stopPlayer() {
		if (audioPlayer != null) {
			audioPlayer.stop();
		}
	}

	/**
	 * Shows a placeholder before the work starts, asks Utils.getImage for a 200 by 200 bitmap in
	 * the background, and sets the result only if it is non-null, so a failed decode leaves the
	 * placeholder in place. The execute argument is not read.
	 */
	public class AddImageAsyn extends AsyncTask<String, Integer, Bitmap> {

		String path;
		ImageView imageView;

		public AddImageAsyn(String path, ImageView imageView) {
			this.path = path;
			this.imageView = imageView;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			return Utils.getImage(path, 200, 200);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if (result != null) {
				imageView.setImageBitmap(result);
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			imageView.setImageResource(R.drawable.add_pic);
			super.onPreExecute();
		}
	}

	/**
	 * 
	 * @function:停止录音
	 */
	public void stopRecoder() {
		try {
			// Acts only while recording, so a second release or cancel in the same gesture does
			// nothing. Clips under 2000 ms are discarded with a toast and the popup returns to
			// idle. Longer clips are saved to the message, and the playback and delete controls
			// are shown. Exceptions are swallowed.
			ImageView iv_bg_image = (ImageView) findViewById(R.id.audio_bg_imge);
			if (recording) {
				recording = false;
				if (recordDialog != null) {
					recordDialog.stop();
					long interval = recordEndTime - recordStartTime;
					if (recordEndTime - recordStartTime < 2000) {
						recordingLayout.setVisibility(View.GONE);
						voiceDesView.setVisibility(View.VISIBLE);
						Toast.makeText(this, R.string.time_samll, Toast.LENGTH_SHORT).show();
					}else {
						message.setAudioContent(recordDialog.getPath());
						// The cast applies before the division, so 12,400 ms gives 12 seconds.
						message.setAudioLong((int) interval / 1000);
						if (findViewById(R.id.play_voice).getVisibility() == View.GONE) {
							findViewById(R.id.play_voice).setVisibility(
									View.VISIBLE);
							findViewById(R.id.delet_voice).setVisibility(
									View.VISIBLE);
						}
						voiceTimeView.setText(formatDuration(interval) + " "
								+ getResources().getString(R.string.listen_frist));
						// The replay listener reads the path from recordDialog at click time, so
						// it always plays the latest saved clip.
						findViewById(R.id.play_voice).setOnClickListener(
								new OnClickListener() {

									@Override
									public void onClick(View arg0) {
										audioPlayer.startPlayTaskAduio(
												recordDialog.getPath(),
												iv_bg_image,
												recordDialog.getPath());
									}
								});
						// Dismissing the popup also restores window opacity through the listener
						// set in onCreate.
						voicePopup.dismiss();
					}

				}
			}
		} catch (Exception e) {
		}
	}
}
