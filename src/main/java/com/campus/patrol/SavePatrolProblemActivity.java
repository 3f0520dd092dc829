/*
 * Lets a patrol user record a problem at a point: text, up to three pictures, one press-and-hold
 * voice clip, an optional problem category, a norm choice and a danger flag, and then submit it.
 * With no "uuid" extra it asks PatrolOperator for the norms of the point, and safetyEvent fills
 * the norm lists, picks the first norm and loads its categories; with a "uuid" extra it loads the
 * categories directly. Pictures arrive through EventBus picture events or the image pager result,
 * and are stored as a semicolon-joined string in message. They are shown in picViews, indexed by
 * picCount. Submitting either forwards the data to SetCorrespondingActivity in offline mode, or
 * uploads the pictures and audio on a worker thread and then calls saveProblem, which may also
 * file a safety report.
 */
package com.campus.patrol;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.activity.ImagePagerActivity;
import com.campus.application.MyApplication;
import com.campus.conmon.Utils;
import com.campus.view.ProgressWindow;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.Interceptor.IPitcureSelEvent;
import com.mx.garrano.Interceptor.ISubmitEvent;
import com.mx.garrano.R;
import com.mx.garrano.StudyApplication;
import com.mx.garrano.activity.SendPitcureActivity;
import com.mx.garrano.audiorecoder.HomeworkAudioPlayer;
import com.mx.garrano.http.HttpBase;
import com.mx.garrano.model.StudyMessage;
import com.mx.garrano.notify.NotifyPicsAdd;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.StringUtils;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.view.RecordDialog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SavePatrolProblemActivity extends BaseActivity implements View.OnClickListener {

	private ImageView addImageView;
	/**
	 * Four slots are allocated, but initPicViews fills indexes 0 to 2, and every index used below
	 * stays within that range.
	 */
	private ImageView[] picViews = new ImageView[4];
	/**
	 * Picture paths in display order, handed to the image pager; onActivityResult rebuilds this
	 * list from the pager's returned list.
	 */
	private List<String> picPaths = new ArrayList<String>();
	private HttpUtils httpUtils = new HttpUtils();
	ImageView recordView;
	private Button saveButton;
	/**
	 * Point id from the "pointid" extra; saveProblem replaces it with the "areaid" extra before
	 * filing a safety report.
	 */
	private String pointId = "";
	/**
	 * Id of the current norm. Null or empty at start means norms are fetched by point, and the
	 * norm popup and safetyEvent overwrite it.
	 */
	private String uuid = "";
	private EditText contentEdit;
	private LinearLayout picLayout;
	private ImageView voiceAddView;
	private TextView voiceDescText;
	private TextView voicePopupTimeText;
	private View voicePopupView;
	private PopupWindow voicePopup;
	private ImageView voiceCloseView;
	private TextView voiceTimeView;
	private RelativeLayout voiceRecordingLayout;
	private ImageView addPicItemView;
	private HorizontalScrollView picScrollView;
	/**
	 * 1 when the danger box is set; it decides whether a safety report follows the saved problem.
	 */
	int dangerChecked = 0;
	private int saveStatus = 1;
	/**
	 * Click parity decides the danger state. onCreate already sets dangerChecked to 1, so the
	 * first click (count 1, odd) keeps it checked, and the second click (count 2) clears it.
	 */
	private int dangerClickCount = 0;
	private LayoutInflater inflater;
	private String encodeToken = "";
	private String userCode = "";
	/**
	 * Comma-joined URLs of the pictures uploaded by the submit thread, read later by saveProblem.
	 */
	String imageUrls = "";
	/**
	 * Result of uploadAudio; saveProblem parses it as JSON with "path" and "duration" when
	 * building audio records.
	 */
	String audioUrl = "";
	private int voiceDuration = 0;
	/**
	 * True while the record button is held; the timer thread in recoderAudio loops on it.
	 */
	boolean recording;
	/**
	 * Wall-clock milliseconds taken on touch down and up; their difference is the clip length.
	 */
	long recordStartTime;
	long recordEndTime;
	HomeworkAudioPlayer audioPlayer;
	StudyMessage message;
	UiHandler uiHandler;
	RecordDialog recordDialog;
	private int screenWidth;
	/**
	 * Problem categories split from the server's or the intent's comma-separated "question" value.
	 */
	ArrayList<String> questionList = new ArrayList<String>();
	ArrayList<String> typeNames = new ArrayList<String>();
	/**
	 * Category text picked in popup mode 0; empty means none is chosen, and submit is refused
	 * while categories exist.
	 */
	String selectedType = "";
	/**
	 * Text sent to the server, rebuilt on each submit from the category and the typed text.
	 */
	private String submitContent = "";
	ProgressWindow progressWindow;
	/**
	 * Row index reported by the list adapter; -1 until a row is tapped. Both popup modes write to
	 * it.
	 */
	int selectedIndex = -1;
	private PopupWindow typePopup;
	/**
	 * 0 while the category popup is open, 1 for the norm popup; btn_ok branches on it.
	 */
	private int popupMode = 0;
	/**
	 * normNames, normIds, checkTypes and checkNums are parallel lists filled from the same
	 * response rows, so one index selects matching entries.
	 */
	ArrayList<String> normNames = new ArrayList<String>();
	ArrayList<String> normIds = new ArrayList<String>();
	ArrayList<String> checkTypes = new ArrayList<String>();
	ArrayList<String> checkNums = new ArrayList<String>();
	private String checkType = "";
	private String checkNum = "";
	private String typeId = "";
	ScrollView scrollView;
	/**
	 * Value of the "from" extra; 1 makes the completion handler set AidLessonActivity.isSubmit.
	 */
	int fromSource = 0;
	/**
	 * Guards against opening a second type popup from repeated taps in onClick.
	 */
	boolean popupShowing = false;
	/**
	 * From the "offlineCheck" extra; switches category loading and submission to the offline
	 * paths.
	 */
	private boolean offlineCheck = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_patrol_abnormal);
		TextView textView = (TextView) findViewById(R.id.content_info);
		textView.setText("异常情况记录");
		findViewById(R.id.left_back_layout).setOnClickListener(this);
		TextView modify = (TextView) findViewById(R.id.tv_save_modify);
		modify.setText("提交");
		findViewById(R.id.tv_save_modify).setOnClickListener(this);
		dangerChecked = 1;
		message = new StudyMessage();
		inflater = getLayoutInflater();
		scrollView = (ScrollView) findViewById(R.id.scrollview);
		voicePopupView = inflater.inflate(R.layout.notify_voice_bottom_window, null);
		// A focusable popup with a translucent background, so a touch outside it dismisses it.
		voicePopup = new PopupWindow(voicePopupView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				true);
		ColorDrawable dw = new ColorDrawable(0x30000000);
		voicePopup.setBackgroundDrawable(dw);
		voicePopup.setOutsideTouchable(true);
		voiceCloseView = (ImageView) voicePopupView.findViewById(R.id.iv_bottom_close);
		recordView = (ImageView) voicePopupView.findViewById(R.id.record);
		voiceDescText = (TextView) voicePopupView.findViewById(R.id.tv_voice_des);
		voicePopupTimeText = (TextView) voicePopupView.findViewById(R.id.tv_voice_time);
		voiceRecordingLayout = (RelativeLayout) voicePopupView.findViewById(R.id.layout_recording);
		voiceCloseView.setOnClickListener(this);
		recordView = (ImageView) voicePopupView.findViewById(R.id.record);
		audioPlayer = new HomeworkAudioPlayer(this, null, 1, false);
		userCode = PreferencesUtils.getSharePreStr(this, "account_username");
		encodeToken = PreferencesUtils.getSharePreStr(this, "EncodeStr");
		offlineCheck = getIntent().getBooleanExtra("offlineCheck", false);
		// Missing string extras come back as null, so uuid, pointId and typeId can be null here;
		// the uuid null case is handled below.
		try {
			fromSource = getIntent().getIntExtra("from", 0);
			pointId = getIntent().getStringExtra("pointid");
			uuid = getIntent().getStringExtra("uuid");
			typeId = getIntent().getStringExtra("typeid");
		} catch (Exception ex) {
		}
		// initPicViews must run before initAddButton, because it sets screenWidth, which
		// initAddButton uses to size the add image.
		initPicViews();
		picScrollView = (HorizontalScrollView) findViewById(R.id.pic_horizontal);
		picLayout = (LinearLayout) findViewById(R.id.pic_layout);
		initAddButton();
		progressWindow = new ProgressWindow(this);
		contentEdit = (EditText) findViewById(R.id.textcontent);
		voiceAddView = (ImageView) findViewById(R.id.iv_voiceadd);
		voiceAddView.setOnClickListener(this);
		uiHandler = new UiHandler();
		voiceTimeView = (TextView) findViewById(R.id.voicetime);
		findViewById(R.id.delet_voice).setOnClickListener(this);
		findViewById(R.id.iv_check_danger).setOnClickListener(this);
		findViewById(R.id.left_back_layout).setOnClickListener(this);
		recordView.setOnTouchListener(recordTouchListener);
		// Undoes the 0.5 window alpha set when the voice popup is opened from iv_voiceadd.
		voicePopup.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
		// Subscribes the onEventMainThread handlers for picture selection and submit progress;
		// onDestroy unsubscribes them.
		EventBus.getDefault().register(this);
		// Without a norm id, the norms of the point are fetched first and safetyEvent then calls
		// loadSafetyProblem; otherwise the categories load now.
		if (uuid == null || uuid.length() == 0) {
			new PatrolOperator(this, safetyEvent).getSafetyNormByPoint(pointId, typeId);
		} else {
			loadSafetyProblem();
		}
		initMedia();
	}

	public void initMedia() {
		recordDialog = new RecordDialog(this, R.style.dialog);
		View v = getLayoutInflater().inflate(R.layout.record_dialog, null);
		ImageView iv = (ImageView) v.findViewById(R.id.record);
		recordDialog.init(v, iv);
	}

	/**
	 * Fills questionList for the current uuid: in offline mode from the "question" extra,
	 * otherwise from the getSafetyNormProblem response. The category row is shown when at least
	 * one entry exists; every error is swallowed.
	 */
	private void loadSafetyProblem() {
		try {
			if (offlineCheck) {
				findViewById(R.id.tv_save_modify).setVisibility(View.VISIBLE);
				questionList.clear();
				String question = getIntent().getStringExtra("question");
				if (question != null && question.length() != 0) {
					// Unlike the online branch, empty items are kept. For example "a,,b" splits
					// into "a", "" and "b", giving three entries. When the extra is null or empty,
					// the list stays cleared and the row's visibility is left unchanged.
					String[] ques = question.split(",");
					for (int i = 0; i < ques.length; i++) {
						questionList.add(ques[i]);
					}
					if (questionList.size() >= 1) {
						findViewById(R.id.type_select).setVisibility(View.VISIBLE);
						findViewById(R.id.tv_type_select).setOnClickListener(this);
						findViewById(R.id.selcet_arrowr).setOnClickListener(this);
					} else {
						findViewById(R.id.type_select).setVisibility(View.GONE);
					}
				}
			} else {
				((MyApplication) getApplication()).getNetInterFace().getSafetyNormProblem(encodeToken, uuid, new RequestCallBack<String>() {
					@Override
					public void onLoading(long total, long current, boolean isUploading) {
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						try {
							JSONObject json = new JSONObject(result);
							String success = json.getString("success");
							// The server's "success" field is compared as text, ignoring case; any
							// other value leaves the list and the row untouched.
							if (success.equalsIgnoreCase("true")) {
								questionList.clear();
								String question = json.getString("question");
								// Each non-empty comma-separated item becomes one selectable problem
								// type; an empty "question" value leaves the list empty and hides
								// the selector.
								String[] ques = question.split(",");
								for (int i = 0; i < ques.length; i++) {
									if (ques[i].length() > 0) {
										questionList.add(ques[i]);
									}
								}
								if (questionList.size() >= 1) {
									findViewById(R.id.type_select).setVisibility(View.VISIBLE);
									findViewById(R.id.tv_type_select).setOnClickListener(SavePatrolProblemActivity.this);
									findViewById(R.id.selcet_arrowr).setOnClickListener(SavePatrolProblemActivity.this);
								} else {
									findViewById(R.id.type_select).setVisibility(View.GONE);
								}
							}
						} catch (Exception e) {
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
			}
		} catch (Exception e2) {
		}
	}

	/**
	 * Sizes the three picture slots as squares and makes them clickable.
	 */
	private void initPicViews() {
		picViews[0] = (ImageView) findViewById(R.id.pic1);
		picViews[1] = (ImageView) findViewById(R.id.pic2);
		picViews[2] = (ImageView) findViewById(R.id.pic3);
		// The display width is in pixels, while the margin is converted from dp. For example,
		// width 1080 at density 3 gives margin 180 and a slot width of (1080 - 180) / 3 = 300.
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		LayoutParams lp = picViews[0].getLayoutParams();
		float density = getResources().getDisplayMetrics().density;
		// 60dp of horizontal margins, rest split between three pictures
		int margin = (int) (density * 60.0f + 0.5f);
		int width = (screenWidth - margin) / 3;
		lp.width = width;
		lp.height = width;
		picViews[0].setLayoutParams(lp);
		LayoutParams lp1 = picViews[1].getLayoutParams();
		lp1.width = width;
		lp1.height = width;
		picViews[1].setLayoutParams(lp1);
		LayoutParams lp2 = picViews[2].getLayoutParams();
		lp2.width = width;
		lp2.height = width;
		picViews[2].setLayoutParams(lp2);
		picViews[0].setOnClickListener(this);
		picViews[1].setOnClickListener(this);
		picViews[2].setOnClickListener(this);
	}

	/**
	 * Appends an add-picture item as the last child of picLayout. Its click listener does nothing.
	 */
	private void initAddButton() {
		View itemView = inflater.inflate(R.layout.pic_item, null);
		addPicItemView = (ImageView) itemView.findViewById(R.id.pic_);
		LayoutParams lp = addPicItemView.getLayoutParams();
		itemView.findViewById(R.id.delet).setVisibility(View.GONE);
		addPicItemView.setImageResource(R.drawable.button_add);
		picLayout.addView(itemView, picLayout.getChildCount());
		// Here the 120 is raw pixels, not dp; a screen width of 1080 gives a width of 320. A
		// height of -1 equals MATCH_PARENT.
		lp.width = (screenWidth - 120) / 3;
		lp.height = -1;
		addPicItemView.setLayoutParams(lp);
		addPicItemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 100 with result 101 clears the image content and resets addImageView; result 102
		// opens the picture source dialog.
		if (requestCode == 100 && resultCode == 101) {
			message.setImgContent("");
			addImageView.setImageResource(R.drawable.add_pic);
			addImageView.setTag(0);
		} else if (requestCode == 100 && resultCode == 102) {
			showDialog();
		} else if (requestCode == 1 && resultCode == 1) {
			Intent intent = new Intent();
			intent.putExtra("type", 1);
			intent.putExtra("ID", "patrol");
			intent.putExtra("messageType", 0);
			intent.putExtra("methods", "add");
			intent.putExtra("from", 1);
			intent.putExtra("title", message.getFromName());
			intent.setClass(this, SendPitcureActivity.class);
			startActivity(intent);
		} else if (requestCode == 2 && resultCode == 2) {
			List<String> paths = data.getStringArrayListExtra("path");
			picCount = 0;
			picPaths.clear();
			message.setImgContent("");
			// With no pictures left, slot 0 becomes the add prompt and the other two slots are
			// hidden.
			if (paths.size() == 0) {
				picViews[0].setImageResource(R.drawable.add_pics);
				picViews[0].setVisibility(View.VISIBLE);
				for (int i = 1; i < 3; i++) {
					picViews[i].setImageResource(R.drawable.add_pic);
					picViews[i].setVisibility(View.GONE);
				}
			} else {
				// Hides slots from index 2 down to the returned count. With 1 path, slots 2 and 1
				// are hidden, and addPic then shows slot 0 and puts the add prompt back in slot 1.
				// With 3 paths, nothing is hidden.
				for (int i = 2; i > paths.size() - 1; i--) {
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
		// Taps anywhere except the text box close the soft keyboard; failures are ignored.
		if (v.getId() != R.id.textcontent) {
			try {
				hideSoftinput(v);
			} catch (Exception ex) {
			}
		}
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_ok: {
			// In norm mode, choosing the norm already in use just closes the popup. A different
			// norm takes the matching entries from the parallel lists, clears the chosen category
			// and reloads the categories for that norm.
			if (popupMode == 1) {
				if (selectedIndex == -1) {
					Toast.makeText(SavePatrolProblemActivity.this, "请选择内容分类", Toast.LENGTH_SHORT).show();
				} else {
					if (uuid.equals(normIds.get(selectedIndex))) {
						popupShowing = false;
						typePopup.dismiss();
					} else {
						uuid = normIds.get(selectedIndex);
						checkType = checkTypes.get(selectedIndex);
						checkNum = checkNums.get(selectedIndex);
						TextView tv = (TextView) findViewById(R.id.tv_norm_select);
						tv.setText(normNames.get(selectedIndex));
						popupShowing = false;
						typePopup.dismiss();
						selectedType = "";
						TextView tvType = (TextView) findViewById(R.id.tv_type_select);
						tvType.setText("请选择问题分类");
						loadSafetyProblem();
					}
				}
			} else {
				// In category mode, a row must have been tapped, because the adapter callback is
				// what sets selectedType.
				if (!selectedType.equals("")) {
					TextView tv = (TextView) findViewById(R.id.tv_type_select);
					tv.setText(selectedType);
					popupShowing = false;
					typePopup.dismiss();
				} else {
					Toast.makeText(SavePatrolProblemActivity.this, "请选择问题分类", Toast.LENGTH_SHORT).show();
				}
			}
		}
			break;
		case R.id.btn_chenal: {
			popupShowing = false;
			typePopup.dismiss();
		}
			break;
		// A filled slot opens the pager at its index, and the first empty slot opens the picker.
		// For example, with picCount 1, pic1 opens the pager at 0, pic2 opens the picker and pic3
		// does nothing.
		case R.id.pic1:
			if (picCount > 0) {
				openImagePager(0);
			} else if (picCount == 0) {
				openPicPicker();
			}
			break;
		case R.id.pic2:
			if (picCount > 1) {
				openImagePager(1);
			} else if (picCount == 1) {
				openPicPicker();
			}
			break;
		case R.id.pic3:
			if (picCount > 2) {
				openImagePager(2);
			} else if (picCount == 2) {
				openPicPicker();
			}
			break;
		// Drops the recorded clip: playback stops, the audio content and length are cleared, and
		// the popup returns to its idle look with zero time.
		case R.id.delet_voice:
			findViewById(R.id.play_voice).setVisibility(View.GONE);
			findViewById(R.id.delet_voice).setVisibility(View.GONE);
			audioPlayer.stopPlayer();
			message.setAudioContent("");
			message.setAudioLong(0);
			voiceRecordingLayout.setVisibility(View.GONE);
			voicePopupTimeText.setText("00分00秒");
			voiceDescText.setVisibility(View.VISIBLE);
			recordStartTime = 0;
			recordEndTime = 0;
			break;
		case R.id.tv_type_select:
		case R.id.selcet_arrowr:
			// The guard blocks a second open while showPopupWindow runs, and showPopupWindow
			// clears it again.
			if (!popupShowing) {
				popupShowing = true;
				popupMode = 0;
				showPopupWindow(0);
			}
			break;
		case R.id.iv_voiceadd:
			// Dims the activity behind the voice popup; the popup's dismiss listener restores full
			// alpha.
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.alpha = 0.5f;
			getWindow().setAttributes(lp);
			voicePopup.showAtLocation(findViewById(R.id.tv_root), Gravity.BOTTOM, 0, 0);
			break;
		case R.id.add_pic:
			// The limit is three pictures, counted by picCount; "type" 0 is used here and "type" 1
			// in take_pic below.
			if (picCount < 3) {
				intent = new Intent();
				intent.putExtra("type", 0);
				intent.putExtra("ID", "patrol");
				intent.putExtra("methods", "add");
				intent.putExtra("messageType", 0);
				intent.putExtra("title", message.getFromName());
				intent.putExtra("from", 1);
				intent.setClass(this, SendPitcureActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(this, R.string.select_most_four_pics, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.take_pic:
			if (picCount < 3) {
				intent = new Intent();
				intent.putExtra("type", 1);
				intent.putExtra("ID", "patrol");
				intent.putExtra("messageType", 0);
				intent.putExtra("methods", "add");
				intent.putExtra("from", 1);
				intent.putExtra("title", message.getFromName());
				intent.setClass(this, SendPitcureActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(this, R.string.select_most_four_pics, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.left_back_layout:
			// Stops any playing clip before leaving, so playback does not continue after the
			// screen closes.
			audioPlayer.stopPlayer();
			hideSoftinput(v);
			finish();
			break;
		case R.id.tv_norm_select:
		case R.id.selcet_arrowr1:
			if (!popupShowing) {
				popupShowing = true;
				popupMode = 1;
				showPopupWindow(1);
			}
			break;
		case R.id.iv_check_danger:
			dangerClickCount++;
			if (dangerClickCount % 2 == 0) {
				findViewById(R.id.iv_check_danger).setBackgroundResource(R.drawable.check_btn_check);
				dangerChecked = 0;
			} else {
				findViewById(R.id.iv_check_danger).setBackgroundResource(R.drawable.check_btn_checked);
				dangerChecked = 1;
			}
			break;
		case R.id.tv_save_modify: {
			String text = contentEdit.getText().toString().trim();
			if (message == null) {
				PreferencesUtils.showMsg(SavePatrolProblemActivity.this, getResources().getString(R.string.input_content));
			} else {
				// A problem needs at least one of image content, audio content or non-blank text;
				// otherwise a prompt is shown and nothing is sent.
				if ((message.getImgContent() == null || message.getImgContent().length() == 0) && message.getAudioContent().length() == 0 && text.length() <= 0) {
					PreferencesUtils.showMsg(SavePatrolProblemActivity.this, getResources().getString(R.string.input_content));
				} else {
					if (text.length() > 0) {
						message.setTextContent(text);
					}
					submitContent = "";
					// When categories exist but none is chosen, message 9 shows a prompt and the
					// submit stops here.
					if (selectedType.equals("") && questionList.size() >= 1) {
						uiHandler.sendEmptyMessage(9);
					} else {
						// Without categories the typed text is sent as is. With a category X and
						// text T, the content becomes "问题分类:X;补充说明:T", or just "问题分类:X" when no
						// text was typed.
						if (questionList.size() == 0) {
							submitContent = message.getTextContent();
						} else {
							if (text.length() > 0) {
								submitContent = "问题分类:" + selectedType + ";补充说明:" + message.getTextContent();
							} else {
								submitContent = "问题分类:" + selectedType;
							}
						}
						if (offlineCheck) {
							Intent in = new Intent(SavePatrolProblemActivity.this, SetCorrespondingActivity.class);
							// The question id is a random UUID with its dashes removed, giving 32
							// hex characters.
							in.putExtra("questionid", UUID.randomUUID().toString().replace("-", ""));
							in.putExtra("risksstatus", dangerChecked);
							in.putExtra("content", submitContent);
							in.putExtra("pic", message.getImgContent());
							in.putExtra("voice", message.getAudioContent());
							in.putExtra("voicelength", message.getAudioLong());
							startActivity(in);
							finish();
						} else {
							if (recording) {
							}
							// The uploads are blocking network calls, so they run on a worker
							// thread. Pictures go first, then audio, and saveProblem runs last so
							// that it reads the filled imageUrls and audioUrl. Messages 1 and 2
							// bracket each upload.
							Thread thread = new Thread(new Runnable() {
								@Override
								public void run() {
									if (message.getImgContent() != null && message.getImgContent().length() > 0) {
										uiHandler.sendEmptyMessage(1);
										StringBuilder sb = new StringBuilder();
										// Image content is semicolon-separated, and each non-empty
										// path is uploaded in turn. For example, "a;b" with both
										// uploads returning URLs u1 and u2 gives "u1,u2" after the
										// trailing comma is cut.
										String[] imgs = message.getImgContent().split(";");
										for (int j = 0; j < imgs.length; j++) {
											if (imgs[j].length() > 0) {
												String url = uploadImage(imgs[j]);
												if (url != null && url.length() > 0) {
													sb.append(url + ",");
												}
											}
										}
										// When no image upload returns a non-empty URL, imageUrls
										// is left empty and the audio upload and saveProblem
										// still run.
										imageUrls = sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "";
										uiHandler.sendEmptyMessage(2);
									}
									if (message.getAudioContent().length() > 0) {
										try {
											uiHandler.sendEmptyMessage(1);
											// If the upload throws IOException, audioUrl keeps its
											// earlier value and saveProblem still runs.
											audioUrl = uploadAudio(message.getAudioContent(), uuid);
											uiHandler.sendEmptyMessage(2);
										} catch (IOException e) {
											e.printStackTrace();
										}
									}
									saveProblem();
								}
							});
							thread.start();
							if (dangerChecked == 1) {
							}
						}
					}
				}
			}
		}
			break;

		// Closes the voice popup, then falls through to default, which does nothing.
		case R.id.iv_bottom_close:
			voicePopup.dismiss();
		default:
			break;
		}
	}

	/**
	 * Handles the norms-by-point response. On success, "content" holds a JSON string whose "rows"
	 * array supplies the norms. Row 0 becomes the current norm and its label, all rows fill the
	 * parallel lists, and categories are then loaded. An empty array throws at row 0 and is
	 * caught, which leaves the lists cleared.
	 */
	private AsyEvent safetyEvent = new AsyEvent() {
		@Override
		public void OnWebSuccess(String operate, Object data) {
			if (operate.equals(NetMessageTool.NET1_GET_NORM_BY_POINT)) {
				String result = (String) data;
				try {
					JSONObject json = new JSONObject(result);
					String success = json.getString("success");
					if (success.equalsIgnoreCase("true")) {
						JSONObject content = new JSONObject(json.getString("content"));
						JSONArray rows = new JSONArray(content.getString("rows"));
						normNames.clear();
						normIds.clear();
						checkTypes.clear();
						checkNums.clear();
						uuid = rows.getJSONObject(0).getString("uid");
						checkType = rows.getJSONObject(0).getString("checktype");
						checkNum = rows.getJSONObject(0).getString("checknum");
						TextView tv = (TextView) findViewById(R.id.tv_norm_select);
						tv.setText(rows.getJSONObject(0).getString("name"));
						for (int i = 0; i < rows.length(); i++) {
							normNames.add(rows.getJSONObject(i).getString("name"));
							normIds.add(rows.getJSONObject(i).getString("uid"));
							checkTypes.add(rows.getJSONObject(i).getString("checktype"));
							checkNums.add(rows.getJSONObject(i).getString("checknum"));
						}
						loadSafetyProblem();
					}
				} catch (JSONException e) {
				}
			}
		}

		@Override
		public void OnWebFaile(String operate, String data) {
		}

	};

	/**
	 * Main-thread handler for submit outcomes. Code 2 completes the submission, 5 opens a fresh
	 * progress window, 6 and 7 change its title, and 3 and 4 show a final title and dismiss it.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				if (fromSource == 1) {
					AidLessonActivity.isSubmit = true;
				}
				// In offline mode, the stored record for the "areaid" extra is copied into a
				// report bean together with the current selections. The screen closes only when
				// the DAO update reports at least one changed row.
				if (offlineCheck) {
					ArrayList<OfflinePatrolBean> lesstionlist = new ArrayList<OfflinePatrolBean>();
					String areaid = getIntent().getStringExtra("areaid");
					lesstionlist.add(DBSchool.getInstance().getOfflineInfoById(areaid));
					String imgs = lesstionlist.get(0).getPicpath();
					String audio = lesstionlist.get(0).getAudiopath();
					int audioLength = lesstionlist.get(0).getAudiolength();
					int crisksStatus = lesstionlist.get(0).getCrisksstatus();
					String ppath = lesstionlist.get(0).getPpath();
					String content = lesstionlist.get(0).getContent();
					String systemid = lesstionlist.get(0).getSystemid();
					String codeid = lesstionlist.get(0).getSystemcodeitemid();
					String checkdate = lesstionlist.get(0).getCheckdate();
					String correctionuserid = lesstionlist.get(0).getCorrectionuserid();
					final String cortime = lesstionlist.get(0).getCortime();
					int reportstatus = lesstionlist.get(0).getReportstatus();
					int topstatus = lesstionlist.get(0).getTopstatus();
					OfflinePatrolReportBean bean = new OfflinePatrolReportBean(areaid, pointId, userCode, "1", uuid, checkType, checkNum, typeId, dangerChecked, imgs, audio, audioLength, crisksStatus, ppath, content, "10001", "1", checkdate, correctionuserid, cortime, systemid, codeid,
							reportstatus, topstatus, System.currentTimeMillis() + "", 0, "2");
					if (((MyApplication) getApplication()).getNetInterFace().getOfflineDaoUtil().updateOfflinePatrolReport(bean) > 0) {
						finish();
					}
				} else {
					// Danger reports go through SyncSaveSafetyReport, and the screen closes only
					// when the server answers "success" with "true"; a non-danger submit closes at
					// once.
					if (dangerChecked == 1) {
						((MyApplication) getApplication()).getNetInterFace().SyncSaveSafetyReport(null, new RequestCallBack<String>() {
							@Override
							public void onFailure(HttpException arg0, String arg1) {
							}

							@Override
							public void onLoading(long total, long current, boolean isUploading) {

							}

							@Override
							public void onSuccess(ResponseInfo<String> arg0) {
								try {
									String msg = arg0.result;
									JSONObject json = new JSONObject(msg);
									String status = json.getString("success");
									if (status.equalsIgnoreCase("true")) {
										LogUtils.i(arg0.result);
										Toast.makeText(SavePatrolProblemActivity.this, "上报成功", Toast.LENGTH_SHORT).show();
										finish();
									}
								} catch (Exception e) {
								}
							}
						});
					} else {
						Toast.makeText(SavePatrolProblemActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
						finish();
					}
				}
				break;
			case 5:
				progressWindow = new ProgressWindow(SavePatrolProblemActivity.this);
				progressWindow.showAtLocation(findViewById(R.id.root), Gravity.TOP, 0, 0);
				progressWindow.setTitle("数据提交中...");
				break;
			case 6:
				progressWindow.setTitle("正在提交图片");
				break;
			case 7:
				progressWindow.setTitle("正在提交语音");
				break;
			case 3:
				progressWindow.setTitle("提交失败...");
				progressWindow.dismiss();
				break;
			case 4:
				progressWindow.setTitle("提交超时...");
				progressWindow.dismiss();
				break;
			default:
				break;
			}
		}
	};

	AsyEvent resultEvent = new AsyEvent() {
		@Override
		public void OnWebSuccess(String operate, Object data) {
		}

		@Override
		public void OnWebFaile(String operate, String data) {
		}
	};

	/**
	 * Sends the problem fields, the uploaded URLs and the clip length through saveSafetyProblem.
	 * It is called from the submit thread after uploads, so imageUrls and audioUrl are already
	 * set. The response's "content" is the new question id, which the follow-up steps use. Network
	 * failures are ignored.
	 */
	final void saveProblem() {
		try {
			((MyApplication) getApplication()).getNetInterFace().saveSafetyProblem(pointId, uuid, dangerChecked, saveStatus, "", submitContent, imageUrls, audioUrl, message.getAudioLong(), new RequestCallBack<String>() {
				@Override
				public void onLoading(long total, long current, boolean isUploading) {
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String result = responseInfo.result;
					try {
						JSONObject json = new JSONObject(result);
						String success = json.getString("success");
						final String data = json.getString("content");
						String msg = json.getString("msg");
						if (success.equalsIgnoreCase("true")) {
							// Offline mode with a returned id rewrites the stored offline record
							// and closes on a successful update; with an empty id it shows the
							// server's "msg" and closes.
							if (offlineCheck) {
								if (!data.equals("")) {
									ArrayList<OfflinePatrolBean> lesstionlist = new ArrayList<OfflinePatrolBean>();
									String areaid = getIntent().getStringExtra("areaid");
									lesstionlist.add(DBSchool.getInstance().getOfflineInfoById(areaid));
									String imgs = lesstionlist.get(0).getPicpath();
									String audio = lesstionlist.get(0).getAudiopath();
									int audioLength = lesstionlist.get(0).getAudiolength();
									int crisksStatus = lesstionlist.get(0).getCrisksstatus();
									String ppath = lesstionlist.get(0).getPpath();
									String content = lesstionlist.get(0).getContent();
									String systemid = lesstionlist.get(0).getSystemid();
									String codeid = lesstionlist.get(0).getSystemcodeitemid();
									String checkdate = lesstionlist.get(0).getCheckdate();
									String correctionuserid = lesstionlist.get(0).getCorrectionuserid();
									final String cortime = lesstionlist.get(0).getCortime();
									int reportstatus = lesstionlist.get(0).getReportstatus();
									int topstatus = lesstionlist.get(0).getTopstatus();
									OfflinePatrolReportBean bean = new OfflinePatrolReportBean(areaid, pointId, userCode, "1", uuid, checkType, checkNum, typeId, dangerChecked, imgs, audio, audioLength, crisksStatus, ppath, content, "10001", "1", checkdate, correctionuserid, cortime, systemid,
											codeid, reportstatus, topstatus, System.currentTimeMillis() + "", 0, "2");
									if (((MyApplication) getApplication()).getNetInterFace().getOfflineDaoUtil().updateOfflinePatrolReport(bean) > 0) {
										finish();
									}
								} else {
									Toast.makeText(SavePatrolProblemActivity.this, msg, Toast.LENGTH_SHORT).show();
									finish();
								}
							} else {
								if (dangerChecked == 1) {
									ArrayList<QuestionImageBean> imagesList = new ArrayList<QuestionImageBean>();
									ArrayList<QuestionAudioBean> audioList = new ArrayList<QuestionAudioBean>();
									// The item JSON is built before pointId is switched to the
									// area id below, so the JSON carries the original point id
									// while the report bean gets the area id.
									String cheackItemString = buildProblemJson(data);
									pointId = getIntent().getStringExtra("areaid");
									if (!imageUrls.equals("")) {
										// Each comma-separated URL gets a fresh 32-character id,
										// linked to the returned question id.
										String[] strings = imageUrls.split(",");
										for (int i = 0; i < strings.length; i++) {
											imagesList.add(new QuestionImageBean(UUID.randomUUID().toString().replace("-", ""), data, strings[i]));
										}
									}
									if (audioUrl != null && !audioUrl.equals("")) {
										try {
											// audioUrl is expected to be JSON with "path" and
											// "duration"; if parsing fails, no audio record is
											// added.
											JSONObject audjson = new JSONObject(audioUrl);
											audioList.add(new QuestionAudioBean(UUID.randomUUID().toString().replace("-", ""), data, audjson.getString("path"), audjson.getInt("duration")));
										} catch (Exception e) {
										}
									}
									((MyApplication) getApplication()).getNetInterFace().SyncSaveSafetyReport(new SafetyReportBean(FunctionUtils.getUserIdByCode(SavePatrolProblemActivity.this, userCode), pointId, userCode, 1, cheackItemString, typeId, 1, 1, System.currentTimeMillis()), new RequestCallBack<String>() {
										@Override
										public void onLoading(long total, long current, boolean isUploading) {

										}

										@Override
										public void onStart() {
										}

										@Override
										public void onSuccess(ResponseInfo<String> responseInfo) {
											try {
												if (responseInfo.statusCode == 200) {
													String msg = responseInfo.result;
													JSONObject json = new JSONObject(msg);
													String status = json.getString("success");
													if (status.equalsIgnoreCase("true")) {
														LogUtils.i(responseInfo.result);
														handler.postDelayed(new Runnable() {
															@Override
															public void run() {
																Intent in = new Intent(SavePatrolProblemActivity.this, RiskReportActivity.class);
																in.putExtra("areaid", data);
																startActivity(in);
																finish();
															}
														}, 1000);
													}
												}
											} catch (Exception e) {
											}
										}

										@Override
										public void onFailure(HttpException arg0, String arg1) {
										}
									});
								} else {
									Toast.makeText(SavePatrolProblemActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
									// The one-second delay keeps the success toast visible before
									// the screen closes.
									handler.postDelayed(new Runnable() {
										@Override
										public void run() {
											finish();
										}
									}, 1000);
								}
							}
						} else {
							// A server answer without "success" set to "true" leaves the screen
							// open so the user can submit again.
							Toast.makeText(SavePatrolProblemActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
					}
				}

				@Override
				public void onFailure(HttpException arg0, String arg1) {
				}
			});
		} catch (Exception e2) {
		}
	}

	/**
	 * Returns a one-element JSON array string with the point, norm, user, question id, check type,
	 * check number, type id and danger flag, for example
	 * [{"pointid":…,"status":1,…,"risksstatus":1}]; it returns "" if building fails.
	 */
	private String buildProblemJson(String data) {
		JSONArray checkJsonList = new JSONArray();
		JSONObject obj = new JSONObject();
		try {
			obj.put("pointid", pointId);
			obj.put("normid", uuid);
			obj.put("usercode", userCode);
			obj.put("status", 1);
			obj.put("questionuuid", data);
			obj.put("checktype", checkType);
			obj.put("checknum", checkNum);
			obj.put("typeid", typeId);
			obj.put("risksstatus", dangerChecked);
			checkJsonList.put(obj);
			return checkJsonList.toString();
		} catch (Exception e) {
			return "";
		}
	}

	private void openImagePager(int position) {
		Intent intent = new Intent(this, ImagePagerActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("img_position", position);
		// The cast holds because picPaths is created as an ArrayList; the result comes back to
		// onActivityResult as request 2.
		bundle.putStringArrayList("imgs", (ArrayList<String>) picPaths);
		bundle.putInt("type", 1);
		intent.putExtras(bundle);
		startActivityForResult(intent, 2);
	}

	private void openPicPicker() {
		Intent intent = new Intent(this, NotifyPicsAdd.class);
		// Asks the picker for the remaining free slots; with picCount 1 it requests 2 pictures.
		int number = 3 - picCount;
		intent.putExtra("count", number);
		startActivityForResult(intent, 1);
	}

	public void hideSoftinput(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The window token of the tapped view identifies the window whose keyboard is hidden.
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Starts a clip and its on-screen timer. recording must be set before the thread starts, or
	 * the loop would end at once. The clip is named by the current time as yyyyMMddHHmmss plus
	 * ".mp3" inside the account folder, and the thread posts message 10 every second until
	 * stopRecoder clears the flag.
	 */
	public void recoderAudio() {
		try {
			recording = true;
			stopPlayer();
			recordView.setImageResource(R.drawable.btn_record_down);
			voicePopupTimeText.setText("00分00秒");
			voiceDescText.setVisibility(View.GONE);
			voiceRecordingLayout.setVisibility(View.VISIBLE);
			InputMethodManager imm = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
			if (imm.isActive()) {
				contentEdit.requestFocus();
			}
			String str = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".mp3";
			String path = creatSoundPath();
			String voicePath = path + "/" + str;
			recordDialog.start(path, str);
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					while (recording) {
						uiHandler.sendEmptyMessage(10);
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			});
			thread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the per-account folder under Tools.getExternDir and creates it if missing; the same
	 * path is returned whether or not external storage is mounted.
	 */
	public String creatSoundPath() {
		String path = "";
		String account = PreferencesUtils.getSharePreStr(this, "account_username").trim();
		String filePath = Tools.getExternDir(this, 0) + "/" + account;
		File file = new File(filePath);
		if (!file.exists()) {
			file.mkdirs();
		}
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			path = filePath;
		} else {
			path = filePath;
		}
		return path;
	}

	public void stopPlayer() {
		if (audioPlayer != null) {
			audioPlayer.stop();
		}
	}

	/**
	 * Ends a clip started by recoderAudio. Clearing recording stops the timer thread. Clips under
	 * 2000 ms are discarded with a prompt and the popup stays open. Longer clips are kept in whole
	 * seconds (5700 ms gives 5), a play toggle is wired to them and the popup closes.
	 */
	public void stopRecoder() {
		try {
			final ImageView audioBgImage = (ImageView) findViewById(R.id.audio_bg_imge);
			if (recording) {
				recording = false;
				if (recordDialog != null) {
					recordDialog.stop();
					// recordEndTime is set by the touch listener before this method runs, so the
					// difference is the time the button was held.
					long audioLagth = recordEndTime - recordStartTime;
					if (recordEndTime - recordStartTime < 2000) {
						voiceRecordingLayout.setVisibility(View.GONE);
						voiceDescText.setVisibility(View.VISIBLE);
						Toast.makeText(SavePatrolProblemActivity.this, R.string.time_samll, Toast.LENGTH_SHORT).show();
					} else {
						message.setAudioContent(recordDialog.getPath());
						message.setAudioLong((int) audioLagth / 1000);
						if (findViewById(R.id.play_voice).getVisibility() == View.GONE) {
							findViewById(R.id.play_voice).setVisibility(View.VISIBLE);
							findViewById(R.id.delet_voice).setVisibility(View.VISIBLE);
						}
						this.voiceTimeView.setText(formatDuration(audioLagth) + " " + getResources().getString(R.string.listen_frist));
						findViewById(R.id.play_voice).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									// The selected state of the background image tracks whether
									// the clip is playing, so each tap alternates between starting
									// and stopping.
									if (audioBgImage.isSelected()) {
										audioPlayer.stopPlayer();
										audioBgImage.setSelected(false);
									} else {
										audioPlayer.startPlayer(recordDialog.getPath(), audioBgImage, null);
										audioBgImage.setSelected(true);
									}
								} catch (Exception e) {
								}
							}
						});
						voicePopup.dismiss();
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Splits milliseconds into hours, minutes and seconds and omits zero parts. For example,
	 * 3725000 ms is 3725 s, which is 1 hour, 2 minutes and 5 seconds; anything under one second
	 * gives "".
	 */
	private String formatDuration(long milliseconds) {
		int seconds = (int) (milliseconds / 1000);
		int min = seconds / 60;
		seconds = seconds % 60;
		int hour = min / 60;
		min = min % 60;
		String duration = hour > 0 ? hour + getResources().getString(R.string.hour) : "";
		duration = duration + (min > 0 ? min + getResources().getString(R.string.minute) : "");
		duration = duration + (seconds > 0 ? seconds + getResources().getString(R.string.second) : "");
		return duration;
	}

	/**
	 * Offers three choices: pick from local pictures (type 0), take a photo (type 1), or clear the
	 * current image.
	 */
	public void showDialog() {
		String[] imageItems = new String[] { getResources().getString(R.string.select_local_pic), getResources().getString(R.string.take_photo), getResources().getString(R.string.dialog_downfailed_btnnext) };
		new AlertDialog.Builder(this).setTitle(R.string.select_pic).setItems(imageItems, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					Intent intent = new Intent();
					intent.putExtra("type", 0);
					intent.putExtra("ID", "patrol");
					intent.putExtra("methods", "add");
					intent.putExtra("messageType", 0);
					intent.putExtra("title", message.getFromName());
					intent.putExtra("from", 1);
					intent.setClass(SavePatrolProblemActivity.this, SendPitcureActivity.class);
					startActivity(intent);
					break;
				case 1:
					Intent intent1 = new Intent();
					intent1.putExtra("type", 1);
					intent1.putExtra("ID", "patrol");
					intent1.putExtra("messageType", 0);
					intent1.putExtra("methods", "add");
					intent1.putExtra("from", 1);
					intent1.putExtra("title", message.getFromName());
					intent1.setClass(SavePatrolProblemActivity.this, SendPitcureActivity.class);
					startActivity(intent1);
					break;
				case 2:
					message.setImgContent("");
					addImageView.setImageResource(R.drawable.add_pic);
					addImageView.setTag(0);
					break;
				}
			}
		}).show();
	}

	/**
	 * Decodes bounds first, then scales by the longer side divided by 200, truncated and at least
	 * 1. For example, 3000x4000 gives a sample size of 20. Any exception falls back to a full
	 * decode.
	 */
	public Bitmap getSmallBitmp(String filePath) {
		Bitmap bitmap;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, options);
			options.inJustDecodeBounds = false;
			int h = options.outHeight;
			int w = options.outWidth;
			int inSimpleSize = 0;
			if (h > w) {
				inSimpleSize = (int) (h / 200f);
			} else {
				inSimpleSize = (int) (w / 200f);
			}
			if (inSimpleSize <= 0) {
				inSimpleSize = 1;
			}
			options.inSampleSize = inSimpleSize;
			options.inPurgeable = true;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inInputShareable = true;
			bitmap = BitmapFactory.decodeFile(filePath, options);
		} catch (Exception e) {
			bitmap = BitmapFactory.decodeFile(filePath);
		}

		return bitmap;
	}

	/**
	 * Number of filled picture slots, from 0 to 3; slot clicks and the add limits depend on it.
	 */
	int picCount = 0;

	/**
	 * The path is appended to the semicolon-joined image content even when all three slots are
	 * full, but only the first three paths are shown. After filling a slot, the next slot shows
	 * the add prompt while one remains.
	 */
	private void addPic(String path) {
		if (picCount != 0) {
			message.setImgContent(message.getImgContent() + ";" + path);
		} else {
			message.setImgContent(path);
		}
		if (picCount < 3) {
			new AddImageAsyn(path, picViews[picCount]).execute("");
			picViews[picCount].setVisibility(View.VISIBLE);
			if (picCount < 2) {
				picViews[picCount + 1].setImageResource(R.drawable.add_pics);
				picViews[picCount + 1].setVisibility(View.VISIBLE);
			}
			picCount++;
		}
	}

	/**
	 * Loads one picture off the main thread: a placeholder is shown first, then a 200x200 image
	 * from Utils.getImage replaces it when one is decoded.
	 */
	public class AddImageAsyn extends AsyncTask<String, Integer, Bitmap> {
		String imagePath;
		ImageView imageView;

		public AddImageAsyn(String imagePath, ImageView imageView) {
			this.imagePath = imagePath;
			this.imageView = imageView;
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
			Log.i("we", imageView.toString());
			imageView.setImageResource(R.drawable.add_pic);
			super.onPreExecute();
		}

		@Override
		protected Bitmap doInBackground(String... arg0) {
			return Utils.getImage(imagePath, 200, 200);
		}
	}

	String pickedPaths;

	/**
	 * EventBus 2 delivers onEventMainThread methods on the main thread. The event's path string is
	 * semicolon-separated, and each non-empty path is added to picPaths and a slot.
	 */
	@SuppressLint("NewApi")
	public void onEventMainThread(IPitcureSelEvent event) {
		pickedPaths = event.getPath();
		Log.i("time1---------------", new Date().toGMTString());
		String[] paths = pickedPaths.split(";");
		for (int i = 0; i < paths.length; i++) {
			if (paths[i].length() > 0) {
				picPaths.add(paths[i]);
				addPic(paths[i]);
			}
		}
	}

	/**
	 * Type 0 shows the progress window, type 1 updates its title, and any other type is final.
	 * Content "successful" shows the success text and closes the screen; any other content shows
	 * the failure text.
	 */
	public void onEventMainThread(ISubmitEvent event) {
		if (event.getType() == 0) {
			if (progressWindow != null) {
				progressWindow.showAtLocation(findViewById(R.id.root), Gravity.TOP, 0, 0);
				progressWindow.setTitle(event.getContent());
			}
		} else if (event.getType() == 1) {
			if (progressWindow != null) {
				progressWindow.setTitle(event.getContent());
			}
		} else {
			String result = event.getContent();
			if (result.equals("successful")) {
				result = getResources().getString(R.string.submit_successful);
			} else {
				result = getResources().getString(R.string.submit_faile);
			}
			if (progressWindow != null) {
				progressWindow.setTitle(result);
				progressWindow.dismiss();
			}
			if (event.getContent().equals("successful")) {
				finish();
			}
		}
	}

	/**
	 * Blocking upload through HttpBase, so it must stay off the main thread, where Android rejects
	 * network calls. It returns "url" when "ret" is "true", null when the response is null or not
	 * successful, and "" for an empty path or a parse error.
	 */
	public String uploadImage(String path) {
		String url = null;
		if (path.length() == 0) {
			return "";
		}
		HttpBase httpBase = new HttpBase(this);
		String response = httpBase.uploadFile(path, StudyApplication.UPLOAD_FILE_STRING);
		try {
			if (response != null) {
				JSONObject json = new JSONObject(response);
				String result = PreferencesUtils.isNull(json, "ret");
				if (result != null && result.equals("true")) {
					url = PreferencesUtils.isNull(json, "url");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		} catch (Throwable e) {
			return "";
		}
		return url;
	}

	/**
	 * Synchronous multipart POST of the clip with format, token and base token. It returns "url"
	 * on success and also reads "duration" into voiceDuration, defaulting to 0. IOException from
	 * the request reaches the caller, and parse errors return "".
	 */
	public String uploadAudio(String path, String qid) throws IOException {
		String url = null;
		if (path.length() == 0) {
			return "";
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("format", "amr-mp3");
		params.addBodyParameter("file", new File(path));
		params.addBodyParameter("token", PreferencesUtils.getSharePreStr(this, "EncodeStr"));
		params.addBodyParameter("basetoken", Tools.getBasetoken());
		String response = httpUtils.sendSync(HttpRequest.HttpMethod.POST, StudyApplication.UPLOAD_FILE_STRING, params).readString();
		try {
			if (response != null) {
				JSONObject json = new JSONObject(response);
				String result = PreferencesUtils.isNull(json, "ret");
				if (result != null && result.equals("true")) {
					url = PreferencesUtils.isNull(json, "url");
				} else {
					return url;
				}
				try {
					PreferencesUtils.isNull(json, "duration");
					voiceDuration = StringUtils.convert2Int(PreferencesUtils.isNull(json, "duration"), 0);
				} catch (Throwable e) {
					return url;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		} catch (Throwable e) {
			return "";
		}
		return url;
	}

	/**
	 * Wires the popup buttons back to onClick and fills the list. In category mode the adapter
	 * callback records both the index and the category text; in norm mode it records only the
	 * index.
	 */
	private void initTypeList(int type, View view) {
		try {
			view.findViewById(R.id.btn_ok).setOnClickListener(this);
			view.findViewById(R.id.btn_chenal).setOnClickListener(this);
			ListView listView = (ListView) view.findViewById(R.id.list_users);
			if (type == 0) {
				listView.setAdapter(new TypeAdapter(this, type, questionList, new RetInterface() {
					@Override
					public void value(int value) {
						selectedIndex = value;
						selectedType = questionList.get(value);
					}
				}));
			} else if (type == 1) {
				listView.setAdapter(new TypeAdapter(this, type, normNames, new RetInterface() {
					@Override
					public void value(int value) {
						selectedIndex = value;
					}
				}));
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Builds a new full-screen focusable popup on each call, titled for categories (0) or norms
	 * (1). popupShowing is cleared once it is shown, so the guard in onClick covers only this
	 * call.
	 */
	public void showPopupWindow(int type) {
		View view = LayoutInflater.from(this).inflate(R.layout.abnormal_type_select, null);
		if (type == 0) {
			TextView textView = (TextView) view.findViewById(R.id.data_txt_show);
			textView.setText("选择问题分类");
		} else if (type == 1) {
			TextView textView = (TextView) view.findViewById(R.id.data_txt_show);
			textView.setText("选择内容分类");
		}
		initTypeList(type, view);
		typePopup = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		typePopup.setFocusable(true);
		typePopup.setAnimationStyle(android.R.style.Animation_InputMethod);
		typePopup.update();
		typePopup.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
		typePopup.showAtLocation(findViewById(R.id.tv_root), Gravity.TOP, 0, 0);
		popupShowing = false;
	}

	/**
	 * Returning true claims the touch, so the up event reaches this listener. Each timestamp is
	 * stored before its method runs, because stopRecoder reads both times.
	 */
	private View.OnTouchListener recordTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				recordStartTime = new Date().getTime();
				recoderAudio();
				break;
			case MotionEvent.ACTION_UP:
				recordEndTime = new Date().getTime();
				stopRecoder();
				break;
			case MotionEvent.ACTION_CANCEL:
				break;
			}
			return true;
		}
	};

	// 1/2: upload started/finished, 9: no problem type chosen, 10: recording timer tick
	class UiHandler extends Handler {
		private UiHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (saveButton != null) {
					saveButton.setBackgroundColor(Color.parseColor("#D8D9D6"));
				}
			} else if (msg.what == 2) {
				if (saveButton != null) {
					saveButton.setBackgroundColor(Color.parseColor("#E1E2DE"));
				}
			} else if (msg.what == 9) {
				Toast.makeText(SavePatrolProblemActivity.this, "请选择问题分类", Toast.LENGTH_SHORT).show();
			} else if (msg.what == 10) {
				Date date = new Date();
				// The cast to int applies to the long difference before dividing. For example,
				// 75400 ms gives 75 s, shown as "01分15秒".
				int seconds = (int) (date.getTime() - recordStartTime) / 1000;
				int min = seconds / 60;
				int sec = seconds % 60;
				String minStr = "";
				String secStr = "";
				if (min < 10) {
					minStr = "0" + min;
				} else {
					minStr = "" + min;
				}
				if (sec < 10) {
					secStr = "0" + sec;
				} else {
					secStr = "" + sec;
				}
				voicePopupTimeText.setText(minStr + "分" + secStr + "秒");
			}
			super.handleMessage(msg);
		}
	}

}
