/*
 * Runs the screen for composing and sending a notice. The user picks recipients, an optional
 * signature and an optional template, types text, attaches up to four pictures and one voice clip,
 * and then submits. Recipient choices come back through onActivityResult into receiverGroups,
 * memberRousters or publisher, and updateRecipientLabel joins them into comma-separated
 * receiverJids and receiverNames. Signatures and templates are fetched over the network and listed
 * in a bottom popup backed by SelectTypeAdapter; the tv_save_modify click applies the shared
 * selectedIndex. sendMessage fills the shared StudyMessage and hands it to SendNewNotifyAsyn, and
 * the outcome returns as EventBus events that clear the sending flag.
 */
package com.mx.garrano.notify.adjust;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.activity.DateUtil;
import com.campus.activity.ImagePagerActivity;
import com.campus.application.MyApplication;
import com.campus.conmon.AsyncTask;
import com.campus.conmon.HttpGetNetData;
import com.campus.conmon.Utils;
import com.campus.view.ProgressWindow;
import com.mx.garrano.Interceptor.IPitcureSelEvent;
import com.mx.garrano.Interceptor.ISubmitEvent;
import com.mx.garrano.Interceptor.NotifySendEvent;
import com.mx.garrano.R;
import com.mx.garrano.StudyApplication;
import com.mx.garrano.activity.SendPitcureActivity;
import com.mx.garrano.asynctask.SendNewNotifyAsyn;
import com.mx.garrano.audiorecoder.HomeworkAudioPlayer;
import com.mx.garrano.kernel.KernerHouse;
import com.mx.garrano.model.StudyCluster;
import com.mx.garrano.model.StudyGroup;
import com.mx.garrano.model.StudyMessage;
import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.notify.NotifyPicsAdd;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.view.RecordDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles clicks for its own views in one onClick that switches on the view id. It is also the
 * listener for views inside the two popups.
 */
public class NotifySendActivity extends BaseActivity implements OnClickListener {

	/**
	 * True from pressing the record button until stopRecoder runs. The timer thread in
	 * recoderAudio loops only while this holds.
	 */
	private boolean recording;
	private HomeworkAudioPlayer audioPlayer;// 播放录音
	private RecordDialog recordDialog;
	private String imgPaths;
	private DisplayImageOptions imageOptions;// 圆形图片设置
	private RecordTimerHandler timerHandler;
	private TextView voiceTimeLabel;
	private HorizontalScrollView picScroll;
	private LinearLayout picLayout;
	private ImageView addPicView;
	private int pictureAreaWidth;
	private String senderId;
	private ProgressWindow progressWindow;
	private ImageView addBtn;
	private TextView mouldSelectText;
	private TextView typeSelectText;
	private TextView typeLine;
	private TextView typeDesText;
	private TextView saveModifyText;
	private RelativeLayout typeSelectLayout;
	private RelativeLayout mouldSelectLayout;
	private ImageView picAddBtn;
	private ImageView voiceAddBtn;
	private EditText contentEdit;
	/**
	 * Four fixed picture slots, filled from index 0 upward; picCount tells how many hold pictures.
	 */
	private ImageView[] picViews = new ImageView[4];
	private ImageView recordBtn;
	private TextView voiceTimeText;
	private RelativeLayout recordingLayout;
	private TextView voiceDesText;
	private ImageView[] headViews = new ImageView[3];
	/**
	 * Picture paths in slot order. They are handed to the pager, and the pager's result replaces
	 * them.
	 */
	private List<String> picList = new ArrayList<String>();
	/**
	 * Members chosen on the selection screen. Whenever receiverGroups is non-empty it takes
	 * precedence over this list.
	 */
	private List<StudyRouster> memberRousters = new ArrayList<StudyRouster>();
	private List<StudyRouster> pendingRousters = new ArrayList<StudyRouster>();
	private StudyMessage message;
	private StudyCluster cluster;
	private List<StudyCluster> clusters = new ArrayList<StudyCluster>();
	private List<StudyGroup> receiverGroups = new ArrayList<StudyGroup>();
	/**
	 * Recipient kind returned by the selection screen. 0 means nothing is chosen and 4 means a
	 * single publisher; 1, 3, 5 and 7 pick the account type and level in sendMessage.
	 */
	private int sendType = 0;
	/**
	 * Comma-joined ids of the chosen recipients. An empty value blocks both signature loading and
	 * sending.
	 */
	private String receiverJids = "";
	private String mouldTitle = "";
	private String mouldContent = "";
	private String username = "";
	private String token = "";
	private String typeName = "";
	private String signatureId = "";
	private String signatureType = "";
	private String messageTitle = "";
	/**
	 * Templates are fetched again on each template click until one popup has been shown; after
	 * that the cached lists are reused.
	 */
	private boolean needMouldLoad = true;
	/**
	 * Lets the adapter recompute selectedIndex from the current choice exactly once after each
	 * popup is built.
	 */
	private boolean needSelectRefresh = true;
	/**
	 * Guards against double submission. It is set on the send click and cleared on every failure
	 * path and on success.
	 */
	private boolean sending = false;

	private View voiceBottomView;
	private ImageView voiceCloseBtn;
	private PopupWindow voicePopup;
	private LayoutInflater layoutInflater;
	/**
	 * Signature names, ids and types stay aligned by index; tv_save_modify reads all three at
	 * selectedIndex.
	 */
	private ArrayList<String> signatureNames = new ArrayList<String>();
	private ArrayList<String> signatureIds = new ArrayList<String>();
	private ArrayList<String> signatureTypes = new ArrayList<String>();
	/**
	 * Template titles and contents share indexes in the same way.
	 */
	private ArrayList<String> mouldTitles = new ArrayList<String>();
	private ArrayList<String> mouldContents = new ArrayList<String>();
	/**
	 * Intent extra "from". 0 lets the user choose recipients, 1 fixes a cluster as the recipient,
	 * and any other value fixes the pubRouster publisher.
	 */
	private int fromSource = 0;
	/**
	 * Index of the checked popup row, or -1 for none. The adapter writes it and tv_save_modify
	 * reads it.
	 */
	private int selectedIndex = -1;
	/**
	 * 0 for the signature popup and 1 for the template popup. showPopupWindow sets it before the
	 * list adapter is built.
	 */
	private int selectType;
	private PopupWindow selectPopup;
	private SelectTypeAdapter selectTypeAdapter;
	private StudyRouster publisher;
	private String receiverNames = "";
	private StudyRouster pubRouster;
	/**
	 * Millisecond timestamps set by recordTouchListener; their difference is the recorded length.
	 */
	private long recordEndTime;
	private long recordStartTime;
	// 监听按下和抬起事件用来录音
	private OnTouchListener recordTouchListener = new OnTouchListener() {

		// Returning true keeps this view receiving the rest of the gesture, so the release that
		// stops recording is delivered here.
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// Stamped before recoderAudio starts, because the timer handler measures elapsed
				// time from this value.
				recordStartTime = System.currentTimeMillis();
				recoderAudio();
			} else if (event.getAction() == MotionEvent.ACTION_UP
					|| event.getAction() == MotionEvent.ACTION_OUTSIDE
					|| event.getAction() == MotionEvent.ACTION_CANCEL) {
				// Stamped before stopRecoder, which uses end minus start to reject clips shorter
				// than two seconds.
				recordEndTime = System.currentTimeMillis();
				recordBtn.setImageResource(R.drawable.btn_record_up);
				stopRecoder();
			}
			return true;
		}
	};
	/**
	 * Number of pictures attached, from 0 to 4. It is also the index of the next free slot in
	 * picViews.
	 */
	int picCount = 0;

	/**
	 * Splits milliseconds into hours, minutes and seconds and leaves out zero parts. For example,
	 * 125000 ms gives 125 s, which is 2 min 5 s, so the result is "2" + minute string + "5" +
	 * second string. Anything under one second yields an empty string.
	 */
	private String formatDuration(long duration) {
		/* 把这个时长，从毫秒单位变成是秒的单位 */
		int audioSec = (int) (duration / 1000);
		int audioMin = audioSec / 60;
		audioSec = audioSec % 60;
		int audioHour = audioMin / 60;
		audioMin = audioMin % 60;
		return (audioHour > 0 ? audioHour + getResources().getString(R.string.hour)
				: "")
				+ (audioMin > 0 ? audioMin + getResources().getString(R.string.minute)
						: "")
				+ (audioSec > 0 ? audioSec + getResources().getString(R.string.second)
						: "");
	}

	/**
	 * onClick compares each slot's index with picCount to decide whether a tap opens the pager or
	 * the selector.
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

		headViews[0] = (ImageView) findViewById(R.id.iv_head1);
		headViews[1] = (ImageView) findViewById(R.id.iv_head2);
		headViews[2] = (ImageView) findViewById(R.id.iv_head3);
	}

	/**
	 * Opens the pager at the tapped picture with the full path list under request code 2; a result
	 * code of 2 carries back the paths that remain.
	 */
	private void openPicPager(int position) {
		Intent intent = new Intent(this, ImagePagerActivity.class);
		Bundle b = new Bundle();
		b.putInt("img_position", position);
		b.putStringArrayList("imgs", (ArrayList<String>) picList);
		b.putInt("type", 1);
		intent.putExtras(b);
		this.startActivityForResult(intent, 2);
	}

	@SuppressWarnings("unchecked")
	private void setupSelectList(View root) {
		try {
			ListView lv = (ListView) root.findViewById(R.id.list_users);
			if (selectType == 1) {
				selectTypeAdapter = new SelectTypeAdapter(mouldContents);
			} else {
				selectTypeAdapter = new SelectTypeAdapter(signatureNames);
			}
			lv.setAdapter(selectTypeAdapter);

		} catch (Exception e) {
		}
	}

	/**
	 * Appends the path to the message's semicolon-joined image content; at picCount 0 it replaces
	 * the content instead. For example, after "a;b", adding c gives "a;b;c" and loads c into slot
	 * 2.
	 */
	private void addPic(String path) {
		if (picCount != 0) {
			message.setImgContent(message.getImgContent() + ";" + path);
		} else {
			message.setImgContent(path);
		}
		// Tag 1 marks that pictures exist. The result for request 100 with code 101 sets it back
		// to 0.
		picAddBtn.setTag(1);
		// picCount is checked before it is incremented, so 3 means this call adds the fourth and
		// final picture and the add button hides.
		if (picCount == 3) {
			picAddBtn.setVisibility(View.GONE);
		} else {
			picAddBtn.setVisibility(View.VISIBLE);
		}
		// A call made when all four slots are full still extends the image content but fills no
		// slot.
		if (picCount < 4) {
			new AddImageAsyn(path, picViews[picCount]).execute("");
			picViews[picCount].setVisibility(View.VISIBLE);
			picCount++;
		}
	}

	//更新接收人文本
	private void resetRecipients(List<StudyGroup> list) {
			// Clears the joined strings and title first, so a selection that matches no branch in
			// updateRecipientLabel leaves them empty.
			receiverJids = "";
			receiverNames = "";
			messageTitle = "";
		updateRecipientLabel();
	}

	// 新建一个添加图片按钮
	private void addPicAddButton() {
		// Inflates a picture cell with its delete mark hidden and the add image shown, then
		// appends it after the existing cells. Tapping it opens the album or camera choice.
		View v = layoutInflater.inflate(R.layout.pic_item, null);
		addPicView = (ImageView) v.findViewById(R.id.pic_);
		// These are the params of the freshly inflated view; the width and height are changed on
		// this object and then reapplied with setLayoutParams.
		LayoutParams lp = addPicView.getLayoutParams();
		v.findViewById(R.id.delet).setVisibility(View.GONE);
		addPicView.setImageResource(R.drawable.button_add);
		picLayout.addView(v, picLayout.getChildCount());
		lp.width = (pictureAreaWidth - 120) / 3;
		lp.height = LayoutParams.MATCH_PARENT;
		addPicView.setLayoutParams(lp);
		addPicView.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				showDialog();
			}
		});
	}

	private void updateRecipientLabel() {
		// The order decides precedence: a publisher type wins, then groups, then members. Group
		// ids and names are joined with commas in list order.
		if (sendType == 4) {
			receiverJids = publisher.getJid();
			receiverNames = publisher.getNickName();
		} else if (receiverGroups != null && receiverGroups.size() > 0) {
			StringBuilder sb = new StringBuilder();
			StringBuilder sn = new StringBuilder();
			for (int i = 0; i < receiverGroups.size(); i++) {
				if (i == 0) {
					sb.append(receiverGroups.get(0).getGroupId());
					sn.append(receiverGroups.get(0).getName());
				} else {
					sb.append(",").append(receiverGroups.get(i).getGroupId());
					sn.append(",").append(receiverGroups.get(i).getName());
				}
			}
			receiverJids = sb.toString();
			receiverNames = sn.toString();
		} else if (memberRousters != null && memberRousters.size() > 0) {
			receiverNames = "";
			StringBuilder sb = new StringBuilder();
			StringBuilder sn = new StringBuilder();
			for (int i = 0; i < memberRousters.size(); i++) {
				if (i == 0) {
					sb.append(memberRousters.get(0).getJid());
					sn.append(memberRousters.get(0).getNickName());
				} else if (!sb.toString().contains(
						memberRousters.get(i).getJid())) {
					sb.append(",").append(memberRousters.get(i).getJid());
					sn.append(",").append(memberRousters.get(i).getNickName());
				}
			}
			receiverJids = sb.toString();
			receiverNames = sn.toString();
		}
		// When no names were built, the label falls back to the prompt text.
		if (receiverNames != null && !"".equals(receiverNames)) {
			((TextView) findViewById(R.id.tv_limit_select))
					.setText(receiverNames);
		} else {
			((TextView) findViewById(R.id.tv_limit_select)).setText("点击选择接收人");
		}
	}

	private void loadSignatures() {
		try {
			// Every branch below overwrites the initial 4. Groups present send sendType, the
			// publisher case sends 4, and a member list sends 2.
			int signType = 4;
			if (receiverGroups != null && receiverGroups.size() > 0) {
				signType = sendType;
			} else if (sendType == 4) {
				signType = 4;
			} else {
				signType = 2;
			}
			((MyApplication) getApplication())
					.getNetInterFace()
					.getMySign(
							username,
							token,
							signType,
							receiverJids,
							new HttpGetNetData.HttpGetInterFace() {

								@Override
								public void onStart() {

								}

								@Override
								public void onResult(String result) {
									try {
										if (result.length() > 0) {
											JSONObject obj = new JSONObject(
													result);
											// A "ret" of Boolean false means the server refused.
											// In that case the lists keep their previous contents.
											if (obj.get("ret").equals(false)) {
												Toast.makeText(
														NotifySendActivity.this,
														"获取发送名义失败",
														Toast.LENGTH_SHORT)
														.show();
											} else {
												// The lists are rebuilt from scratch on each
												// successful response, so signatures are refetched
												// on every click.
												signatureNames.clear();
												signatureIds.clear();
												signatureTypes.clear();
												JSONArray list = obj
														.getJSONArray("signaturelist");
												for (int i = 0; i < list
														.length(); i++) {
													JSONObject json = list
															.getJSONObject(i);
													signatureIds
															.add(json
																	.getString("uuid"));
													signatureTypes
															.add(json
																	.getString("totype"));
													// totype decides the prefix shown in the name. Each
													// prefix is four characters long, which is why
													// tv_save_modify removes them with substring(4).
													// Entries with any other totype are dropped from all
													// three lists, so names, ids and types stay aligned
													// by index.
													if ("1".equals(json
															.getString("totype"))) {
														signatureNames
																.add("[部门]"
																		+ json.getString("content"));
													} else if ("2".equals(json
															.getString("totype"))) {
														signatureNames
																.add("[个人]"
																		+ json.getString("content"));
													} else if ("3".equals(json
															.getString("totype"))) {
														signatureNames
																.add("[班级]"
																		+ json.getString("content"));
													} else if ("8".equals(json
															.getString("totype"))
															|| "9".equals(json
																	.getString("totype"))) {
														signatureNames
																.add("[单位]"
																		+ json.getString("content"));
													} else {
														signatureIds.remove(signatureIds.size() - 1);
														signatureTypes.remove(signatureTypes.size() - 1);
													}
												}
												// The popup opens only when there is at least one
												// name and no selection popup is already open. An
												// empty list shows a toast instead.
												boolean showPop = signatureNames
														.size() < 1 ? false
														: true;
												if (selectPopup != null
														&& selectPopup
																.isShowing()) {
													showPop = false;
												}
												if (showPop) {
													showPopupWindow(0);
												} else if (signatureNames
														.size() == 0) {
													Toast.makeText(
															NotifySendActivity.this,
															"暂无发送名义",
															Toast.LENGTH_SHORT)
															.show();
												}
											}
										} else {
											// An empty response string is treated as a network
											// error.
											Toast.makeText(
													NotifySendActivity.this,
													DateUtil.getString(
															NotifySendActivity.this,
															R.string.net_work_erro),
													Toast.LENGTH_SHORT).show();
										}
									} catch (Exception e) {
									}
								}
							});
		} catch (Exception e) {
		}
	}

	/**
	 * Requests category 2 templates and rebuilds the title and content lists from "categorylist".
	 */
	private void loadMouldTemplates() {
		try {
			((MyApplication) getApplication()).getNetInterFace()
					.getHomeworkTemplate(username, token, 2,
							new HttpGetNetData.HttpGetInterFace() {

								@Override
								public void onStart() {
								}

								@Override
								public void onResult(String result) {
									try {
										if (result.length() > 0) {
											JSONObject obj = new JSONObject(
													result);
											if (obj.get("ret").equals(false)) {
												Toast.makeText(
														NotifySendActivity.this,
														"获取通知模板失败",
														Toast.LENGTH_SHORT)
														.show();
											} else {
												mouldTitles.clear();
												mouldContents.clear();
												JSONArray list = obj
														.getJSONArray("categorylist");
												for (int i = 0; i < list
														.length(); i++) {
													JSONObject json = list
															.getJSONObject(i);
													mouldTitles.add(json
															.getString("title"));
													mouldContents.add(json
															.getString("content"));
												}
												boolean showPop = mouldTitles
														.size() < 1 ? false
														: true;
												if (selectPopup != null
														&& selectPopup
																.isShowing()) {
													showPop = false;
												}
												if (showPop) {
													// Cleared only when a popup is actually shown, so an
													// empty or failed result is retried on the next
													// click.
													needMouldLoad = false;
													showPopupWindow(1);
												} else if (mouldTitles.size() == 0) {
													Toast.makeText(
															NotifySendActivity.this,
															"暂无通知模板",
															Toast.LENGTH_SHORT)
															.show();
												}
											}
										} else {
											Toast.makeText(
													NotifySendActivity.this,
													DateUtil.getString(
															NotifySendActivity.this,
															R.string.net_work_erro),
													Toast.LENGTH_SHORT).show();
										}
									} catch (Exception e) {
									}
								}
							});
		} catch (Exception e) {
		}
	}

	private void openPicSelector() {
		Intent intent = new Intent(NotifySendActivity.this, NotifyPicsAdd.class);
		// Passes the remaining capacity. For example, one picture attached gives 3. Request 1 with
		// result 1 comes back to launch the camera screen.
		intent.putExtra("count", 4 - picCount);
		this.startActivityForResult(intent, 1);
	}

	/**
	 * Message 9 arrives about every 100 ms from the recording thread. Elapsed time is recomputed
	 * from recordStartTime and shown as zero-padded minutes and seconds. For example, 75300 ms
	 * gives 75 s, so the label reads "01分15秒".
	 */
	private class RecordTimerHandler extends Handler {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				break;
			case 2:
				break;
			case 9:
				// Elapsed milliseconds are cast to int before being divided into minutes and
				// seconds.
				int passlygTime = (int) (System.currentTimeMillis() - recordStartTime);
				int seconds = passlygTime / 1000;
				int minuts = seconds / 60;
				seconds = seconds % 60;
				String minuStr = "";
				String secondStr = "";
				if (minuts < 10) {
					minuStr = "0" + minuts;
				} else {
					minuStr = "" + minuts;
				}
				if (seconds < 10) {
					secondStr = "0" + seconds;
				} else {
					secondStr = "" + seconds;
				}
				voiceTimeText.setText(minuStr + "分" + secondStr + "秒");
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	/***
	 * @Description:创建保存音频文件夹，以用户名为名称
	 * @return
	 */
	public String creatSoundPath() {
		String name = PreferencesUtils.getSharePreStr(this,
				"account_username").trim();
		String soundPath = Tools.getExternDir(this, 0) + "/" + name;
		File soundFile = new File(soundPath);
		if (!soundFile.exists()) {
			soundFile.mkdirs();
		}
		String sdcardPath = Environment.getExternalStorageState();
		if (sdcardPath.equals(Environment.MEDIA_MOUNTED)) {

		}
		return soundPath;
	}

	/**
	 * @category获取压缩后的图片
	 * @param file
	 *            文件路径
	 * @return 压缩后的图片
	 */
	public Bitmap getSmallBitmp(String file) {
		Bitmap smallBitmap = null;
		try {
			int len = 200;
			BitmapFactory.Options opts = new BitmapFactory.Options();// 获取缩放比例
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file, opts);
			opts.inJustDecodeBounds = false;
			int ratio = 0;
			if (opts.outHeight > opts.outWidth) {
				ratio = opts.outHeight / len;
			} else {
				ratio = opts.outWidth / len;
			}
			if (ratio <= 0) {
				ratio = 1;
			}
			opts.inSampleSize = ratio;
			opts.inPurgeable = true;
			// RGB_565 stores two bytes per pixel instead of four, which halves the memory used by
			// the decoded bitmap.
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			opts.inInputShareable = true;
			opts.inSampleSize = ratio;
			smallBitmap = BitmapFactory.decodeFile(file, opts);
		} catch (Exception ex) {
			smallBitmap = BitmapFactory.decodeFile(file);
		}
		return smallBitmap;
	}

	/**
	 * Hides the keyboard using the given view's window token, and only while the input method
	 * reports itself active.
	 */
	public void hideSoftinput(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * @category初始化media
	 */
	public void initMedia() {
		recordDialog = new RecordDialog(NotifySendActivity.this,
				R.style.dialog);
		View dialogRecord = getLayoutInflater().inflate(
				R.layout.record_dialog, null);
		ImageView audio_bg_imge = (ImageView) dialogRecord
				.findViewById(R.id.record);
		recordDialog.init(dialogRecord, audio_bg_imge);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 100 with result 101 clears all picture content and resets the add button's tag
		// to 0.
		if (requestCode == 100 && resultCode == 101) {
			message.setImgContent("");
			picAddBtn.setImageResource(R.drawable.add_pic);
			picAddBtn.setTag(0);
		} else if (requestCode == 100 && resultCode == 102) {
			showDialog();
		} else if (resultCode == 99) { // 接收人选择的结果
			// A different recipient type clears the chosen signature's name, id, type and label;
			// the same type keeps them.
			if (sendType != data.getIntExtra("mType", -1)) {
				typeName = "";
				signatureId = "";
				signatureType = "";
				typeSelectText.setText(typeName);
			}
			// Falls back to -1 when the extra is missing. The group, member and publisher fields
			// are replaced before the early-return check below.
			sendType = data.getIntExtra("mType", -1);
			receiverGroups = (List<StudyGroup>) data
					.getSerializableExtra("addGroups");
			memberRousters = (List<StudyRouster>) data
					.getSerializableExtra("addMembers");
			publisher = (StudyRouster) data.getSerializableExtra("addPub");
			// With no type chosen, or a publisher type without a publisher, the label and joined
			// strings are left unchanged.
			if (sendType == 0 || (sendType == 4 && publisher == null)) {
				return;
			}
			resetRecipients(receiverGroups);
		} else if (requestCode == 1 && resultCode == 1) {
			// 拍照
			Intent camera = new Intent();
			camera.putExtra("type", 1);
			camera.putExtra("ID", senderId);
			camera.putExtra("messageType", 0);
			camera.putExtra("methods", "add");
			camera.putExtra("title", message.getFromName());
			camera.setClass(this, SendPitcureActivity.class);
			startActivity(camera);
		} else if (requestCode == 2 && resultCode == 2) {
			// The pager returns the paths that remain. An equal count means nothing was deleted,
			// so nothing is rebuilt.
			List<String> p = data.getStringArrayListExtra("path");
			if (picList.size() == p.size()) {
				return;
			}
			// Rebuilds from scratch. Slots from index p.size() up to 3 are hidden, and each
			// remaining path is re-added from slot 0. For example, removing one of four pictures
			// hides slot 3 and reloads slots 0 to 2, leaving picCount at 3.
			picCount = 0;
			message.setImgContent("");
			picList.clear();
			if (p.size() == 0) {
				for (int i = 0; i < 4; i++) {
					picViews[i].setImageResource(R.drawable.add_pic);
					picViews[i].setVisibility(View.GONE);
				}
				picAddBtn.setVisibility(View.VISIBLE);
			} else {
				for (int i = 3; i > p.size() - 1; i--) {
					picViews[i].setImageResource(R.drawable.add_pic);
					picViews[i].setVisibility(View.GONE);
				}
				for (int i = 0; i < p.size(); i++) {
					picList.add(p.get(i));
					addPic(p.get(i));
				}
			}
		}
		// Reached on every path except the two early returns above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// A tap on a filled slot opens the pager at that index. A tap on the first empty slot
		// (index equal to picCount) opens the selector. Later empty slots do nothing.
		case R.id.pic1:
			hideSoftinput(v);
			if (picCount > 0) {
				openPicPager(0);
			} else if (picCount == 0) {
				openPicSelector();
			}
			break;
		case R.id.pic2:
			hideSoftinput(v);
			if (picCount > 1) {
				openPicPager(1);
			} else if (picCount == 1) {
				openPicSelector();
			}
			break;
		case R.id.pic3:
			hideSoftinput(v);
			if (picCount > 2) {
				openPicPager(2);
			} else if (picCount == 2) {
				openPicSelector();
			}
			break;
		case R.id.pic4:
			hideSoftinput(v);
			if (picCount > 3) {
				openPicPager(3);
			} else if (picCount == 3) {
				openPicSelector();
			}
			break;
		case R.id.mould_select:
		case R.id.tv_mould_select:
			hideSoftinput(v);
			// Starting at -1 lets the adapter derive the checked row from the current template.
			selectedIndex = -1;
			if (needMouldLoad) {
				loadMouldTemplates();
			} else if (selectPopup == null || !selectPopup.isShowing()) {
				showPopupWindow(1);
			}
			break;
		case R.id.type_select:
		case R.id.tv_type_select:
			hideSoftinput(v);
			selectedIndex = -1;
			// Signatures depend on the chosen recipients, so they cannot be loaded until a type
			// and recipient ids exist.
			if (sendType == 0 || "".equals(receiverJids)) {
				Toast.makeText(this, "请先选择接收人", Toast.LENGTH_SHORT).show();
			} else {
				loadSignatures();
			}
			break;
		case R.id.iv_picadd:
			hideSoftinput(v);
			openPicSelector();
			break;
		case R.id.iv_add:
		case R.id.limit_select:
		case R.id.tv_limit_select:
			hideSoftinput(v);
			// Passes the current choice to the selection screen, along with "num" as a count of
			// people. For groups this is the sum of roster sizes; for example, groups of 30 and 25
			// give 55.
			Intent intent = new Intent();
			intent.setClass(this, SelectNotifyMemberActivity.class);
			intent.putExtra("type", sendType);
			intent.putExtra("from", 1);
			if (sendType == 4) {
				intent.putExtra("addPub", publisher);
				intent.putExtra("num", 1);
			} else if (receiverGroups != null && receiverGroups.size() > 0) {
				// For types 7 and 5, the member list is emptied and passed with num 0 instead of
				// the groups.
				if (sendType == 7 || sendType == 5) {
					memberRousters.clear();
					intent.putExtra("addRousters", (Serializable) memberRousters);
					intent.putExtra("num", memberRousters.size());
				} else {
					intent.putExtra("addGroups", (Serializable) receiverGroups);
					int num = 0;
					for (int j = 0; j < receiverGroups.size(); j++) {
						num += receiverGroups.get(j).getRousterList().size();
					}
					intent.putExtra("num", num);
				}
			} else if (memberRousters != null && memberRousters.size() > 0) {
				intent.putExtra("addRousters", (Serializable) memberRousters);
				intent.putExtra("num", memberRousters.size());
			}
			startActivityForResult(intent, 10);
			break;
		case R.id.send_btn:
			// The flag stays set until sendMessage fails a check or an event reports the result.
			if (!sending) {
				sending = true;
				hideSoftinput(v);
				sendMessage();
			}
			break;
		case R.id.iv_bottom_close:
			voicePopup.dismiss();
			break;
		case R.id.delet_voice:
			hideSoftinput(v);
			// Removes the voice clip from the message and returns the record popup to its idle
			// state with both timestamps cleared.
			findViewById(R.id.play_voice).setVisibility(View.GONE);
			findViewById(R.id.delet_voice).setVisibility(View.GONE);
			// 停止播放录音
			audioPlayer.stopPlayer();
			message.setAudioContent("");
			message.setAudioLong(0);
			recordingLayout.setVisibility(View.GONE);
			voiceTimeText.setText("00分00秒");
			voiceDesText.setVisibility(View.VISIBLE);
			recordEndTime = 0;
			recordStartTime = 0;
			break;
		case R.id.iv_voiceadd:
			hideSoftinput(v);
			WindowManager.LayoutParams winParams = getWindow()
					.getAttributes();
			// Dims the window to half opacity while the voice popup shows; the dismiss listener
			// set in onCreate restores full opacity.
			winParams.alpha = 0.5f;
			getWindow().setAttributes(winParams);
			voicePopup.showAtLocation((View) findViewById(R.id.tv_root), Gravity.BOTTOM, 0, 0);
			break;
		case R.id.take_pic:
			hideSoftinput(v);
			// The camera screen opens only while fewer than four pictures are attached.
			if (picCount < 4) {
				Intent camera = new Intent();
				camera.putExtra("type", 1);
				camera.putExtra("ID", senderId);
				camera.putExtra("messageType", 0);
				camera.putExtra("methods", "add");
				camera.putExtra("title", message.getFromName());
				camera.setClass(this, SendPitcureActivity.class);
				startActivity(camera);
			} else {
				Toast.makeText(this, R.string.select_most_four_pics,
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.back:
			audioPlayer.stopPlayer();
			hideSoftinput(v);
			finish();
			break;
		case R.id.left_back_layout:
			selectPopup.dismiss();
			break;
		case R.id.tv_save_modify:
			// With -1, the signature is cleared; otherwise the name, id and type are all read at
			// the same index.
			if (selectType == 0) {
				if (selectedIndex == -1) {
					typeName = "";
					signatureId = "";
					signatureType = "";
				} else {
					typeName = signatureNames.get(selectedIndex).substring(4);
					signatureId = signatureIds.get(selectedIndex);
					signatureType = signatureTypes.get(selectedIndex);
				}
				((TextView) findViewById(R.id.tv_type_select))
						.setText(typeName);
			} else if (selectType == 1) {
				// Applying a template writes its content into the text field and replaces whatever
				// was typed.
				if (selectedIndex == -1) {
					mouldTitle = "";
					mouldContent = "";
				} else {
					mouldTitle = mouldTitles.get(selectedIndex);
					mouldContent = mouldContents.get(selectedIndex);
				}
				((TextView) findViewById(R.id.tv_mould_select))
						.setText(mouldTitle);
				contentEdit.setText(mouldContent);
			}
			// The popup is dismissed whether or not anything was selected.
			selectPopup.dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_notify_send);

		message = new StudyMessage();
		layoutInflater = getLayoutInflater();
		// 创建底部弹出窗口备用，用时调用show显示即可
		voiceBottomView = layoutInflater.inflate(
				R.layout.notify_voice_bottom_window, null);
		voicePopup = new PopupWindow(voiceBottomView,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		// A semi-transparent background is set so the focusable popup can be dismissed by touching
		// outside it.
		ColorDrawable dw = new ColorDrawable(0x30000000);  
		voicePopup.setBackgroundDrawable(dw);  
		voicePopup.setOutsideTouchable(true);
		voiceCloseBtn = (ImageView) voiceBottomView.findViewById(R.id.iv_bottom_close);
		this.recordBtn = (ImageView) voiceBottomView.findViewById(R.id.record);
		this.voiceDesText = (TextView) voiceBottomView.findViewById(R.id.tv_voice_des);
		this.voiceTimeText = (TextView) voiceBottomView.findViewById(R.id.tv_voice_time);
		this.recordingLayout = (RelativeLayout) voiceBottomView.findViewById(R.id.layout_recording);
		voiceCloseBtn.setOnClickListener(this);
		this.recordBtn = (ImageView) voiceBottomView.findViewById(R.id.record);

		username = PreferencesUtils.getSharePreStr(this,
				"account_username");
		token = PreferencesUtils.getSharePreStr(this,
				"TOKEN");

		audioPlayer = new HomeworkAudioPlayer(NotifySendActivity.this, null, 0,
				false);
		message = new StudyMessage();

		fromSource = getIntent().getIntExtra("from", 0);
		initPicViews();
		this.picScroll = (HorizontalScrollView) findViewById(R.id.pic_horizontal);
		this.picLayout = (LinearLayout) findViewById(R.id.pic_layout);
		addPicAddButton();
		this.contentEdit = (EditText) findViewById(R.id.textcontent);
		addBtn = (ImageView) findViewById(R.id.iv_add);
		addBtn.setOnClickListener(this);
		picAddBtn = (ImageView) findViewById(R.id.iv_picadd);
		voiceAddBtn = (ImageView) findViewById(R.id.iv_voiceadd);
		voiceAddBtn.setOnClickListener(this);
		picAddBtn.setOnClickListener(this);
		mouldSelectLayout = (RelativeLayout) findViewById(R.id.mould_select);
		mouldSelectText = (TextView) findViewById(R.id.tv_mould_select);
		mouldSelectText.setOnClickListener(this);
		typeSelectLayout = (RelativeLayout) findViewById(R.id.type_select);
		typeSelectText = (TextView) findViewById(R.id.tv_type_select);
		typeLine = (TextView) findViewById(R.id.type_line);
		typeDesText = (TextView) findViewById(R.id.type_des);
		typeDesText.setText("署名");
		typeSelectText.setHint("点击选择署名");
		typeLine.setVisibility(View.VISIBLE);
		typeSelectLayout.setVisibility(View.VISIBLE);

		// In this mode the user chooses recipients, so the label and the signature text are made
		// clickable.
		if (fromSource == 0) {
			findViewById(R.id.arrow1).setVisibility(View.VISIBLE);
			findViewById(R.id.iv_add).setVisibility(View.GONE);
			((TextView) findViewById(R.id.tv_limit_select)).setText("");
			findViewById(R.id.tv_limit_select).setVisibility(View.VISIBLE);
			findViewById(R.id.tv_limit_select).setOnClickListener(this);
			typeSelectText.setOnClickListener(this);
		} else if (fromSource == 1) {
			findViewById(R.id.arrow1).setVisibility(View.GONE);
			findViewById(R.id.arrow3).setVisibility(View.GONE);
			cluster = (StudyCluster) getIntent().getSerializableExtra(
					"cluster");
			((TextView) findViewById(R.id.tv_limit_select)).setText(cluster
					.getName());
			findViewById(R.id.tv_limit_select).setVisibility(View.VISIBLE);
			// 隐藏通知署名
			findViewById(R.id.type_select).setVisibility(View.GONE);
			findViewById(R.id.type_line).setVisibility(View.GONE);
			typeName = cluster.getName();
			typeSelectText.setText(cluster.getName());
			receiverJids = cluster.getId();
		} else {
			pubRouster = (StudyRouster) getIntent().getSerializableExtra(
					"pubRouster");
			findViewById(R.id.arrow1).setVisibility(View.GONE);
			((TextView) findViewById(R.id.tv_limit_select)).setText(pubRouster
					.getNickName());
			findViewById(R.id.tv_limit_select).setVisibility(View.VISIBLE);
			receiverJids = pubRouster.getJid();
			sendType = 4;
			typeSelectText.setOnClickListener(this);
		}
		// Loads any image content already on the message into the slots, splitting it on
		// semicolons.
		if (message.getImgContent().length() > 0) {
			imgPaths = message.getImgContent();
			String[] iS = imgPaths.split(";");
			for (int i = 0; i < iS.length; i++) {
				picList.add(iS[i]);
				addPic(iS[i]);
			}
		}

		timerHandler = new RecordTimerHandler();
		this.voiceTimeLabel = (TextView) findViewById(R.id.voicetime);
		findViewById(R.id.delet_voice).setOnClickListener(this);
		findViewById(R.id.send_btn).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		recordBtn.setOnTouchListener(recordTouchListener);
		progressWindow = new ProgressWindow(this);
		// Subscribes the three onEventMainThread handlers below; onDestroy unregisters them.
		EventBus.getDefault().register(this);
		voicePopup.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();  
                lp.alpha = 1f;  
                getWindow().setAttributes(lp);  
			}
		});
		// Round display options with a default head image used while loading, for an empty uri and
		// on failure.
		imageOptions = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.showImageOnLoading(R.drawable.head_boy_circle)
				.showImageForEmptyUri(R.drawable.head_boy_circle)
				.showImageOnFail(R.drawable.head_boy_circle).cacheInMemory(true)
				.cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(90))
				.build();
		initMedia();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	// 接收图片订阅 EventBus
	public void onEventMainThread(IPitcureSelEvent event) {
		imgPaths = event.getPath();
		String[] iS = imgPaths.split(";");
		for (int i = 0; i < iS.length; i++) {
			if (iS[i].length() > 0) {
				picList.add(iS[i]);
				addPic(iS[i]);
			}
		}
	}

	// 接受发布类消息的EventBus
	public void onEventMainThread(final ISubmitEvent event) {
		int type = event.getType();
		if (type == 0) {
			if (progressWindow != null) {
				progressWindow.showAtLocation((View) findViewById(R.id.root),
						Gravity.TOP, 0, 0);
				progressWindow.setTitle(event.getContent());
			}
		} else if (type == 1) {
			if (progressWindow != null) {
				progressWindow.setTitle(event.getContent());
			}
		} else {
			String title = "";
			if ("successful".equals(event.getContent())) {
				title = getResources().getString(R.string.submit_successful);
			} else {
				title = getResources().getString(R.string.submit_faile);
				sending = false;
			}
			if (progressWindow != null) {
				progressWindow.setTitle(title);
				progressWindow.dismiss();
			}
		}
	}

	// 接收发送新通给事件总线
	public void onEventMainThread(NotifySendEvent event) {
		NotifySendEvent.eMsgType type = event.getType();
		if (type.equals(NotifySendEvent.eMsgType.on_send_fail)) {
			if (progressWindow != null) {
				progressWindow.dismiss();
			}
			sending = false;
			Toast.makeText(this, "通知发送失败，请重试", Toast.LENGTH_SHORT).show();
		} else if (type.equals(NotifySendEvent.eMsgType.on_send_succeful)) {
			if (progressWindow != null) {
				progressWindow.dismiss();
			}
			Toast.makeText(this, "通知发送成功", Toast.LENGTH_SHORT).show();
			setResult(2);
			finish();
			sending = false;
		} else if (type.equals(NotifySendEvent.eMsgType.on_send_start)) {
			if (progressWindow != null) {
				progressWindow.showAtLocation((View) findViewById(R.id.root),
						Gravity.TOP, 0, 0);
				progressWindow.setTitle("正在提交...");
			}
		}
	}

	/**
	 *  录音
	 */
	public void recoderAudio() {
		try {
			recording = true;
			stopPlayer();
			recordBtn.setImageResource(R.drawable.btn_record_down);
			voiceTimeText.setText("00分00秒");
			voiceDesText.setVisibility(View.GONE);
			recordingLayout.setVisibility(View.VISIBLE);
			if (((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).isActive()) {
				contentEdit.requestFocus();
			}
			// 录音
			SimpleDateFormat sFormat = new SimpleDateFormat("yyyyMMddHHmmss");
			String fileName = sFormat.format(new Date()) + ".mp3";
			String path = creatSoundPath();
			String fullPath = path + "/" + fileName;
			recordDialog.start(path, fileName);
			// A single worker posts message 9 every 100 ms until recording turns false. shutdown
			// lets this one queued task finish and then releases the thread.
			ScheduledExecutorService exs = new ScheduledThreadPoolExecutor(1);
			exs.execute(new Runnable() {
				public void run() {
					while (recording) {
						try {
							Thread.sleep(100);
							timerHandler.sendEmptyMessage(9);
						} catch (Exception e) {
						}
					}

				}
			});
			exs.shutdown();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checks run in order: network, recipients, a non-empty audio file, then content. Each early
	 * exit clears sending so the button works again.
	 */
	public void sendMessage() {
		String currentUserJid = PreferencesUtils.getSharePreStr(
				this, "account_username").trim();
		if (!StudyApplication.mIsNetConnect) {
			PreferencesUtils.showMsg(
					this,
					getResources().getString(R.string.net_connect_failed));
			sending = false;
			return;
		}
		if ("".equals(receiverJids)) {
			PreferencesUtils.showMsg(this, "请选择接收人");
			sending = false;
			return;
		}
		message.setToJid(receiverJids);
		// An audio path whose file has zero length means the recording produced nothing, so the
		// user is told to enable the recorder.
		if (message.getAudioContent().length() > 0) {
			File f = new File(message.getAudioContent());
			if (f.length() == 0) {
				PreferencesUtils.showMsg(this,
						getResources().getString(R.string.open_recoder));
				sending = false;
				return;
			}
		}
		// Without a signature, the title is the stored "USERNAME" value followed by "通知";
		// otherwise it is the signature name followed by "通知".
		if ("".equals(typeName)) {
			message.setSignature("");
			messageTitle = PreferencesUtils.getSharePreStr(this,
					"USERNAME") + "通知";
		} else {
			message.setSignature(typeName);
			messageTitle = typeName + "通知";
		}
		message.setNotifyClassify("001");
		String etStr = contentEdit.getText().toString().trim();
		// At least one of pictures, audio or trimmed text is required.
		if (!"".equals(message.getImgContent())
				|| message.getAudioContent().length() > 0
				|| etStr.length() > 0) {
			if (recording) {
			}
			message.setMessageType(8);
			if (sendType == 7) {
				message.setAccountType(3);
				message.setLevel(6);
			} else if (sendType == 5) {
				message.setAccountType(2);
				message.setLevel(2);
			} else if (sendType == 4 && fromSource == 0) {
				if (publisher.getLevel() == 1) {
					message.setLevel(1);
				} else {
					message.setLevel(4);
				}
				message.setAccountType(4);
			} else if (sendType == 3) {
				if (receiverGroups != null && receiverGroups.size() > 0) {
					message.setAccountType(3);
					message.setLevel(6);
				} else {
					message.setAccountType(2);
					message.setLevel(2);
				}
			} else if (sendType == 1) {
				if (receiverGroups != null && receiverGroups.size() > 0) {
					message.setAccountType(1);
					message.setLevel(5);
				} else {
					message.setAccountType(2);
					message.setLevel(2);
				}
			}
			message.setFromJID(currentUserJid);
			// The source mode is applied after sendType. A fixed cluster overrides the account
			// type and level with its own values, and a fixed publisher uses account type 4 with
			// pubRouster's level.
			if (fromSource == 0) {
				message.setSignatureid(signatureId);
				message.setSignaturetype(signatureType);
			} else if (fromSource == 1) {
				message.setSignatureid(cluster.getId());
				message.setSignaturetype("" + cluster.getToType());
				message.setAccountType(cluster.getToType());
				message.setLevel(4);
			} else {
				message.setSignatureid(signatureId);
				message.setSignaturetype(signatureType);
				message.setAccountType(4);
				message.setLevel(pubRouster.getLevel());
			}
			message.setMessageTitle(messageTitle);
			message.setTextContent(etStr);
			// Sender image and name are filled only when the local profile is available.
			StudyRouster p = KernerHouse.instance().getMyInfo(this);
			if (p != null) {
				message.setFromImageURL(p.getHeadUrl());
				message.setFromName(p.getNickName());
			}
			new SendNewNotifyAsyn(NotifySendActivity.this, message)
					.execute("");
		} else {
			PreferencesUtils.showMsg(this,
					getResources().getString(R.string.input_content));
			sending = false;
		}
	}

	/**
	 * Item 0 opens the album picker (type 0), item 1 opens the camera (type 1), and item 2 only
	 * closes the dialog.
	 */
	public void showDialog() {
		String[] str = {
				getResources().getString(R.string.select_local_pic),
				getResources().getString(R.string.take_photo),
				getResources().getString(R.string.dialog_downfailed_btnnext) };
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.select_pic).setItems(str,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								// 打开相册
								case 0:
									Intent pa = new Intent();
									pa.putExtra("type", 0);
									pa.putExtra("ID", senderId);
									pa.putExtra("methods", "add");
									pa.putExtra("messageType", 0);
									pa.putExtra("title",
											message.getFromName());
									pa.setClass(NotifySendActivity.this,
											SendPitcureActivity.class);
									startActivity(pa);
									break;
								case 1:
									// 拍照
									Intent camera = new Intent();
									camera.putExtra("type", 1);
									camera.putExtra("ID", senderId);
									camera.putExtra("messageType", 0);
									camera.putExtra("methods", "add");
									camera.putExtra("title",
											message.getFromName());
									camera.setClass(
											NotifySendActivity.this,
											SendPitcureActivity.class);
									startActivity(camera);
									break;
								default:
									break;
								}
							}
						}).create();
		dialog.show();
	}

	/**
	 * Builds a new popup each time. selectType is set before setupSelectList so the adapter gets
	 * the right list, and needSelectRefresh lets the first row drawn derive selectedIndex from the
	 * current signature or template.
	 */
	public void showPopupWindow(int type) {
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(
				R.layout.homework_type_select, null);
		TextView cTView = (TextView) contentView
				.findViewById(R.id.content_info);
		saveModifyText = (TextView) contentView
				.findViewById(R.id.tv_save_modify);
		saveModifyText.setText("选择");
		saveModifyText.setTextSize(18);
		saveModifyText.setOnClickListener(this);
		saveModifyText.setVisibility(View.VISIBLE);
		contentView.findViewById(R.id.left_back_layout).setOnClickListener(this);
		selectType = type;
		if (selectType == 0) {
			cTView.setText("选择发送名义");
		} else if (selectType == 1) {
			cTView.setText("选择通知模板");
		}
		needSelectRefresh = true;
		setupSelectList(contentView);
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		selectPopup = new PopupWindow(contentView,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		// Focusable, so the popup takes key and touch input while it is open. left_back_layout
		// closes it and tv_save_modify applies the choice.
		selectPopup.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(Color.WHITE);
		selectPopup.setBackgroundDrawable(dw);
		selectPopup.setAnimationStyle(android.R.style.Animation_InputMethod);
		selectPopup.update();
		selectPopup.showAtLocation((View) findViewById(R.id.root),
				Gravity.BOTTOM, 0, 0);
	}

	public void stopPlayer() {
		if (audioPlayer != null) {
			audioPlayer.stop();
		}
	}

	/**
	 * Acts only while recording. Clearing the flag ends the timer loop. Clips under 2000 ms are
	 * discarded with a toast, and the popup stays open.
	 */
	public void stopRecoder() {
		try {
			final ImageView audio_bg_imge = (ImageView) findViewById(R.id.audio_bg_imge);
			if (recording) {
				recording = false;
				if (recordDialog != null) {
					recordDialog.stop();
					
					// The length comes from the touch timestamps rather than from the recorder.
					long audioLong = recordEndTime - recordStartTime;
					if (recordEndTime - recordStartTime < 2000) {
						recordingLayout.setVisibility(View.GONE);
						voiceDesText.setVisibility(View.VISIBLE);
						Toast.makeText(this, R.string.time_samll,
								Toast.LENGTH_SHORT).show();
					} else {
						message.setAudioContent(recordDialog.getPath());
						// Stores whole seconds. For example, 5400 ms gives 5.
						message.setAudioLong((int) (0 + audioLong) / 1000);
						if (findViewById(R.id.play_voice).getVisibility() == View.GONE) {
							findViewById(R.id.play_voice).setVisibility(
									View.VISIBLE);
							findViewById(R.id.delet_voice).setVisibility(
									View.VISIBLE);
						}
						voiceTimeLabel
								.setText(formatDuration(audioLong)
										+ " "
										+ getResources().getString(
												R.string.listen_frist));
						// Playback reads the recorder's current path at tap time.
						findViewById(R.id.play_voice).setOnClickListener(
								new OnClickListener() {
									public void onClick(View arg0) {
										audioPlayer.startPlayTaskAduio(
												recordDialog.getPath(),
												audio_bg_imge,
												recordDialog.getPath());
									}

								});
						voicePopup.dismiss();
					}
				}
			}
		} catch (Exception r) {
		}
	}

	/**
	 * Caches a row's label and radio button in the row's tag so reused rows skip view lookups.
	 */
	public class Holder {
		TextView typeNameView;
		RadioButton selectRadio;
	}

	/**
	 * Holds the caller's list by reference, so it shows whatever that list contains when it is
	 * drawn.
	 */
	public class SelectTypeAdapter extends BaseAdapter {

		private ArrayList<String> items;

		public SelectTypeAdapter(ArrayList<String> item) {
			items = item;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = View.inflate(NotifySendActivity.this,
						R.layout.homework_type_item, null);
				holder.typeNameView = (TextView) convertView
						.findViewById(R.id.type_name);
				holder.selectRadio = (RadioButton) convertView
						.findViewById(R.id.type_radio_sel);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.typeNameView.setText(items.get(position));
			holder.typeNameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			// Runs once per popup. If several entries match, the last one wins; no match leaves
			// selectedIndex as it was.
			if (selectType == 0 && needSelectRefresh) {
				for (int i = 0; i < signatureIds.size(); i++) {
					if (signatureId.equals(signatureIds.get(i))) {
						selectedIndex = i;
					}
				}
				needSelectRefresh = false;
			} else if (selectType == 1 && needSelectRefresh) {
				for (int i = 0; i < mouldContents.size(); i++) {
					if (mouldContent.equals(mouldContents.get(i))) {
						selectedIndex = i;
					}
				}
				needSelectRefresh = false;
			}
			if (selectedIndex == position) {
				holder.selectRadio.setChecked(true);
			} else {
				holder.selectRadio.setChecked(false);
			}
			final Holder finalHolder = holder;
			convertView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Tapping a checked row clears the choice to -1; tapping any other row selects
					// it. Redrawing the list unchecks every other row, so at most one stays
					// checked.
					if (finalHolder.selectRadio.isChecked()) {
						selectedIndex = -1;
						finalHolder.selectRadio.setChecked(false);
					} else {
						selectedIndex = position;
						finalHolder.selectRadio.setChecked(true);
					}
					selectTypeAdapter.notifyDataSetChanged();
				}
			});
			return convertView;
		}
	}

	// 根据路径加载缩略图并显示到对应的图片控件
	public class AddImageAsyn extends AsyncTask<String, Integer, Bitmap> {
		String imagePath;
		ImageView imageView;

		public AddImageAsyn(String path, ImageView view) {
			imagePath = path;
			imageView = view;
		}

		protected Bitmap doInBackground(String... params) {
			return Utils.getImage(imagePath, 100, 100);
		}

		protected void onPostExecute(Bitmap result) {
			if (result != null) {
				imageView.setImageBitmap(result);
			}
			super.onPostExecute(result);
		}

		protected void onPreExecute() {
			imageView.setImageResource(R.drawable.add_pic);
			super.onPreExecute();
		}

	}

}
