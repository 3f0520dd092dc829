/*
 * Drives a leave-request form. It reads a launch mode and period bounds from the Intent, sets
 * which fields can be edited in that mode, and may fetch a saved request from the server. The user
 * then picks a person, a leave type, start and end times, text and a recorded voice note before
 * saving. All edits gather in the shared AbsencePersonMessage, which the handler, date pickers and
 * recorder update and the save methods read. Person choices return as LeaveHandler messages,
 * saving runs on a worker thread, and progress and outcome arrive as ISubmitEvent posts on
 * EventBus, registered in onCreate and unregistered in onDestroy.
 */
package com.campus.attendanceforteacher;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.activity.DateUtil;
import com.campus.activity.SelectDate;
import com.campus.application.MyApplication;
import com.campus.attendance.AbsencePersonMessage;
import com.campus.view.ProgressWindow;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mx.garrano.Interceptor.ISubmitEvent;
import com.mx.garrano.R;
import com.mx.garrano.StudyApplication;
import com.mx.garrano.audiorecoder.HomeworkAudioPlayer;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.StringUtils;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.view.RecordDialog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements both listener types, so one onClick switch serves buttons and popup controls while
 * onTouch opens the date pickers on the first press.
 */
public class LeaveArticleActivity extends BaseActivity implements
		OnClickListener, OnTouchListener {
	private TextView saveButton;
	private Button affairButton;
	private Button sickButton;
	/**
	 * Lower bound for the start picker when the Intent carries limitstarttime; otherwise
	 * periodStartDate is the bound.
	 */
	private Date limitStartDate;
	/**
	 * Bounds of the current period parsed from the Intent; periodEndDate also decides whether
	 * saving first asks for confirmation.
	 */
	private Date periodStartDate;
	private Date periodEndDate;
	private SelectLeaveAdapter leaveAdapter;
	private int roleType;
	/**
	 * Set from the Intent only when roleType is 0, after remapping; otherwise it keeps the int
	 * default 0, which matters because several branches test roleType and userType together.
	 */
	private int userType;
	private TextView voiceDesView;
	EditText personEdit;
	String pendingText;
	PopupWindow popupWindow;
	private EditText contentEdit;
	private LayoutInflater inflater;
	HomeworkAudioPlayer audioPlayer;
	TextView startTimeView;
	private SelectPersonWindow selectPersonWindow;
	/**
	 * Shared record of the request being edited; UI actions and both save methods read or write
	 * it, so it must be non-null before initViews runs.
	 */
	AbsencePersonMessage personMessage;
	private TextView voiceTimeView;
	Button addVoiceButton;
	/**
	 * True between recoderAudio and stopRecoder; stopRecoder does nothing unless it is set.
	 */
	private boolean isRecording;
	RecordDialog recordDialog;
	/**
	 * Millisecond stamps whose difference gives the recording length; the delete action zeroes
	 * both.
	 */
	long recordStartTime;
	long recordEndTime;
	LeaveHandler messageHandler;
	TextView endTimeView;
	ProgressWindow progressWindow;
	private HttpUtils httpUtils = new HttpUtils();
	String pendingInfo = "";
	private int stateNone = 0;
	private int stateDefault = 1;
	private int stateZero = 0;
	private int audioDuration = 0;
	private String token = "";
	private String username = "";
	private String extraInfo = "";
	String remark = "";
	/**
	 * Launch mode from the from extra; initViews, the person chooser and the save checks branch on
	 * values 0 to 6.
	 */
	int fromType = 1;
	private String title;
	/**
	 * Leave type, 2 or 3 as set by the affair and sick buttons; changeLeaveTypeBack copies it into
	 * personMessage.
	 */
	private int attendanceStatus = 2;
	private String personId = "";
	private String absenceId = "";
	private String classCode = "";
	private String searchDate = "";
	private String period = "";
	/**
	 * Read from the server detail; when false the detail view hides the controls that add or
	 * delete a voice note.
	 */
	private boolean isOpen = false;

	String audioPath = "";
	private String periodStartTime = "";
	private String periodEndTime = "";
	/**
	 * When non-empty it raises the start picker's minimum and suppresses the confirmation dialog
	 * on save.
	 */
	private String limitStartTimeText = "";

	/**
	 * Pattern for parsing and showing every time in the start and end views.
	 */
	DateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Compact pattern for picker bounds and file names: a time formatted this way and read with
	 * Long.valueOf gives a number whose order matches the time order.
	 */
	SimpleDateFormat timeFormat = new SimpleDateFormat("yyyyMMddHHmmss");
	/**
	 * Both flags are cleared just before the out-of-period confirmation dialog is shown.
	 */
	boolean skipTimeCheck = true;// 是否不用验证结束日期
	boolean skipStartCheck = true;// 是否不用验证开始日期
	ArrayList<String> relatedUserIds = new ArrayList<>();
	/**
	 * Names backing the person popup; the adapter holds this same list, and its size decides
	 * whether a tap on the person field opens the popup or reloads related users.
	 */
	ArrayList<String> selectedUsers = new ArrayList<>();

	/**
	 * Reads settings and Intent extras before building views, because initViews branches on
	 * fromType and reads personMessage; the progress window, message handler and EventBus
	 * registration come after.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_leave_article);
		inflater = getLayoutInflater();
		inflater.inflate(R.layout.record_dialog, null);
		audioPlayer = new HomeworkAudioPlayer(this, null, 0, false);

		username = PreferencesUtils.getSharePreStr(this, "account_username");
		token = PreferencesUtils.getSharePreStr(this, "EncodeStr");
		DisplayMetrics localDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay()
				.getMetrics(localDisplayMetrics);

		// Scales base sizes from a 720x1280 reference to this screen: a 1080x1920 display stores
		// 30*1080/720 = 45 and 40*1920/1280 = 60 in the WhellView preferences.
		int whellK_w = 30 * localDisplayMetrics.widthPixels / 720;
		int whellK_h = 40 * localDisplayMetrics.heightPixels / 1280;

		getSharedPreferences("WhellView", 0).edit().putInt("W_K", whellK_w)
				.commit();
		getSharedPreferences("WhellView", 0).edit().putInt("W_W_K", whellK_h)
				.commit();
		// Any missing extra or unparseable time jumps to the empty catch, leaving the remaining
		// fields at their defaults.
		try {
			 title = getIntent().getStringExtra("title");
			 fromType = getIntent().getIntExtra("from", 1);
			 // Modes 2, 3 and 5 start with a blank message and need limitstarttime; a parse
			 // failure here also skips the period times.
			 if(fromType == 2 || fromType == 3 || fromType == 5){
				 personMessage = new AbsencePersonMessage();
				 limitStartTimeText = getIntent().getStringExtra("limitstarttime");
				 limitStartDate = dateTimeFormat.parse(limitStartTimeText);
			 }else{
				 // Other modes edit an existing person, so the serialized message supplies status,
				 // id and absence id.
				 personMessage = (AbsencePersonMessage) getIntent()
						 .getSerializableExtra("personMessage");
				 attendanceStatus = personMessage.getAttendanceStatus();
				 personId = personMessage.getId();
				 absenceId = personMessage.getAbsenceId();
			 }

			 searchDate = getIntent().getStringExtra("searchdate");
			 period = getIntent().getStringExtra("period");
			 periodStartTime = getIntent().getStringExtra("periodstarttime");
			 periodEndTime = getIntent().getStringExtra("periodendtime");
			 periodStartDate = dateTimeFormat.parse(periodStartTime);
			 periodEndDate = dateTimeFormat.parse(periodEndTime);
			 // Read again in its own try so a missing limit in the other modes does not abort the
			 // rest of the setup.
			 try{
				 limitStartTimeText = getIntent().getStringExtra("limitstarttime");
				 limitStartDate = dateTimeFormat.parse(limitStartTimeText);
			 }catch(Exception e){}
			 roleType = getIntent().getIntExtra("roletype", 1);
			 // Remaps the usertype extra: 70 becomes 0, 0 becomes 1, and any other value is kept.
			 if (roleType == 0) {
				 userType = getIntent().getIntExtra("usertype", 1);
				 if(userType==70)
					 userType = 0;
				 else if(userType==0)
					 userType = 1;
			 }
			 classCode = getIntent().getStringExtra("classcode");
		} catch (Exception e) {
		}
		setTitleText(title);
		initViews();

		progressWindow = new ProgressWindow(this);
		addVoiceButton = (Button) findViewById(R.id.add_feedback_voice);
		messageHandler = new LeaveHandler();
		findViewById(R.id.delet_feedback_voice).setOnClickListener(this);
		findViewById(R.id.tv_save_modify).setOnClickListener(this);
		// The voice button uses the separate touchListener, not this activity's onTouch.
		addVoiceButton.setOnTouchListener(touchListener);
		// Registration lets onEventMainThread receive the ISubmitEvent posts made while saving.
		EventBus.getDefault().register(this);
		initMedia();
	}

	/**
	 * Builds the recording dialog from a fresh record_dialog view and its record image;
	 * recoderAudio and stopRecoder rely on it.
	 */
	public void initMedia() {
		recordDialog = new RecordDialog(LeaveArticleActivity.this,
				R.style.dialog);
		View localView2 = getLayoutInflater().inflate(R.layout.record_dialog,
				null);
		ImageView localImageView = (ImageView) localView2
				.findViewById(R.id.record);
		recordDialog.init(localView2, localImageView);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Also routes the back area to onClick, which stops playback and closes the screen.
	 */
	private void setTitleText(String text) {
		findViewById(R.id.left_back_layout).setOnClickListener(this);
		((TextView) findViewById(R.id.content_info)).setText(text);
	}

	/**
	 * Sets controls by fromType: 0 is read-only and loads the saved request; 1 and 4 fix the
	 * person and either prefill the period times or load the request when absenceId is set; 2 and
	 * 5 let the user pick a person; 3 applies to the signed-in user; 6 fills auditor fields from
	 * personMessage. Any other mode leaves the controls unwired.
	 */
	private void initViews() {
		personEdit = (EditText) findViewById(R.id.et_leave_person);
		contentEdit = (EditText) findViewById(R.id.textcontent);
		startTimeView = (TextView) findViewById(R.id.tv_start_time);
		endTimeView = (TextView) findViewById(R.id.tv_end_time);
		voiceDesView = (TextView) findViewById(R.id.tv_voice_des);
		affairButton = (Button) findViewById(R.id.btn_leave_affair);
		sickButton = (Button) findViewById(R.id.btn_leave_sick);
		saveButton = (TextView) findViewById(R.id.tv_save_modify);
		voiceTimeView = (TextView) findViewById(R.id.feedback_voicetime);
		// Runs first so the leave-type buttons reflect the status taken from the Intent.
		changeLeaveTypeBack(attendanceStatus);
		if (fromType == 0) {
			findViewById(R.id.btn_choose_person).setVisibility(View.GONE);
			findViewById(R.id.btn_choose_starttime).setVisibility(View.GONE);
			findViewById(R.id.btn_choose_endtime).setVisibility(View.GONE);
			personEdit.setEnabled(false);
			affairButton.setClickable(false);
			sickButton.setClickable(false);
			findViewById(R.id.start_time).setClickable(false);
			findViewById(R.id.end_time).setClickable(false);
			contentEdit.setEnabled(false);
			loadLeaveDetail();

		} else if (fromType == 1 || fromType == 4) {
			personEdit.setEnabled(false);
			affairButton.setOnClickListener(this);
			sickButton.setOnClickListener(this);
			saveButton.setOnClickListener(this);
			saveButton.setVisibility(View.VISIBLE);
			// No absence id means a new request, so the period bounds become the default times.
			if (absenceId == null || absenceId.equals("")) {
				startTimeView.setText(periodStartTime);
				endTimeView.setText(periodEndTime);
				findViewById(R.id.layout_leave_article)
						.setVisibility(View.VISIBLE);
			} else {
				loadLeaveDetail();
			}
			// Modes 1 and 4 need a personMessage from the Intent; its name fills the fixed person
			// field.
			personEdit.setText(personMessage.getName());
			findViewById(R.id.btn_choose_person).setVisibility(View.GONE);

			findViewById(R.id.btn_choose_starttime).setOnTouchListener(this);
			findViewById(R.id.btn_choose_endtime).setOnTouchListener(this);
			findViewById(R.id.start_time).setOnTouchListener(this);
			findViewById(R.id.end_time).setOnTouchListener(this);
		} else if (fromType == 2 || fromType == 5) {
			// TYPE_NULL with no focus keeps the keyboard away, so a tap opens the person chooser
			// instead.
			personEdit.setInputType(InputType.TYPE_NULL);
			personEdit.setFocusable(false);
			affairButton.setOnClickListener(this);
			sickButton.setOnClickListener(this);
			saveButton.setOnClickListener(this);
			saveButton.setVisibility(View.VISIBLE);
			startTimeView.setText(periodStartTime);
			endTimeView.setText(periodEndTime);
			personEdit.setOnClickListener(this);
			findViewById(R.id.btn_choose_person).setOnClickListener(this);
			findViewById(R.id.btn_choose_starttime).setOnTouchListener(this);
			findViewById(R.id.btn_choose_endtime).setOnTouchListener(this);
			findViewById(R.id.start_time).setOnTouchListener(this);
			findViewById(R.id.end_time).setOnTouchListener(this);
			findViewById(R.id.layout_leave_article).setVisibility(View.VISIBLE);
			// Mode 5 preloads related users with type 0; a later tap retries with type 1 if the
			// list is still empty.
			if (fromType == 5)
				loadRelatedUsers(0);
		} else if (fromType == 3) {
			// In this mode the signed-in user is the leave person.
			personMessage.setId(username);
			personId = username;
			affairButton.setOnClickListener(this);
			sickButton.setOnClickListener(this);
			saveButton.setOnClickListener(this);
			saveButton.setVisibility(View.VISIBLE);
			startTimeView.setText(periodStartTime);
			endTimeView.setText(periodEndTime);
			// userType 0 hides the person row; userType 1 turns it into an auditor picker.
			if (roleType == 0 && userType == 0)
			{
				findViewById(R.id.auditor_des).setVisibility(View.GONE);
				findViewById(R.id.layout_leave_person).setVisibility(View.GONE);
			} else if (roleType == 0 && userType == 1)
			{
				personEdit.setFocusable(false);
				findViewById(R.id.btn_choose_person).setOnClickListener(this);
				TextView des = (TextView) findViewById(R.id.auditor_des);
				des.setText("审核人:");
				personEdit.setOnClickListener(this);
				findViewById(R.id.btn_choose_person).setOnClickListener(this);
			}
			findViewById(R.id.btn_choose_starttime).setOnTouchListener(this);
			findViewById(R.id.btn_choose_endtime).setOnTouchListener(this);
			findViewById(R.id.start_time).setOnTouchListener(this);
			findViewById(R.id.end_time).setOnTouchListener(this);

			findViewById(R.id.layout_leave_article).setVisibility(View.VISIBLE);

		} else if (fromType == 6) {

			personEdit.setFocusable(false);
			TextView des = (TextView) findViewById(R.id.auditor_des);
			des.setText("审核人:");
			affairButton.setOnClickListener(this);
			sickButton.setOnClickListener(this);
			saveButton.setOnClickListener(this);
			saveButton.setVisibility(View.VISIBLE);

			// Mode 6 shows data already held in personMessage instead of loading it from the
			// server.
			FillAuditFields();
			personEdit.setOnClickListener(this);
			findViewById(R.id.btn_choose_person).setOnClickListener(this);
			findViewById(R.id.btn_choose_starttime).setOnTouchListener(this);
			findViewById(R.id.btn_choose_endtime).setOnTouchListener(this);
			findViewById(R.id.start_time).setOnTouchListener(this);
			findViewById(R.id.end_time).setOnTouchListener(this);

		}
	}

	/**
	 * Copies auditor, text and times from personMessage into the views; a positive audio length
	 * shows the play and delete controls and hides the add button, otherwise only the add button
	 * shows.
	 */
	private void FillAuditFields() {
		personEdit.setText(personMessage.getAuditorName());
		contentEdit.setText(personMessage.getTextContent());
		startTimeView.setText(personMessage.getStartTime());
		endTimeView.setText(personMessage.getEndTime());
		if(personMessage.getAudioLong()>0){
			// For example, an audio length of 12 shows 12 followed by the play hint.
			voiceTimeView.setText(personMessage.getAudioLong() + "秒 点击播放");
			audioPath = personMessage.getAudioContent();
			findViewById(R.id.play_feedback_voice).setVisibility(View.VISIBLE);
			findViewById(R.id.delet_feedback_voice).setVisibility(View.VISIBLE);
			findViewById(R.id.add_feedback_voice).setVisibility(View.GONE);
			ImageView play_feedback_audio_bg_imge = (ImageView) findViewById(R.id.feedback_audio_bg_imge);
			findViewById(R.id.play_feedback_voice).setOnClickListener(
					new PlayFeedbackListener(this, play_feedback_audio_bg_imge));
		}else{
			findViewById(R.id.add_feedback_voice).setVisibility(View.VISIBLE);
			voiceDesView.setVisibility(View.GONE);
		}
		findViewById(R.id.layout_leave_article).setVisibility(View.VISIBLE);
	}

	/**
	 * Requests one saved leave entry through the application's network interface; the reply goes
	 * to a LeaveDetailCallback built with this activity, and failures are swallowed.
	 */
	private void loadLeaveDetail() {
		try {
			// A null period becomes empty in mode 1 only.
			if (fromType == 1 && period == null)
				period = "";
			// Without a search date it uses the first ten characters of now in dateTimeFormat,
			// which is the yyyy-MM-dd part.
			if (searchDate == null || searchDate.equals(""))
				searchDate = dateTimeFormat.format(new Date()).toString()
						.substring(0, 10);
			((MyApplication) this.getApplication()).getNetInterFace()
					.getAskLeaveDetail(token, personId, searchDate, period,
							absenceId, new LeaveDetailCallback(this));
		} catch (Exception e) {

		}
	}

	/**
	 * Fills the form from a JSON reply: an empty reply shows a network error, ret false shows the
	 * server msg, and otherwise the first askleave entry supplies person, reason, times and voice
	 * note. Any JSON error is swallowed, leaving the form partly filled.
	 */
	protected void parseLeaveDetail(String info) {
		try {

			if (info.length() <= 0) {
				Toast.makeText(this,
						DateUtil.getString(this, R.string.net_work_erro),
						Toast.LENGTH_SHORT).show();
			} else {
				JSONObject json = new JSONObject(info);
				if (json.get("ret").equals(false)) {
					Toast.makeText(this, json.getString("msg"),
							Toast.LENGTH_SHORT).show();
				} else {
					// Only the exact text false closes the form; any other isopen value opens it.
					if (json.getString("isopen").equals("false")) {
						isOpen = false;
					} else {
						isOpen = true;
					}

					JSONArray array = json.getJSONArray("askleave");
					json = array.getJSONObject(0);
					personEdit.setText(json.getString("studentname"));
					contentEdit.setText(json.getString("reason"));

					// Server times are used only when personMessage lacks a start or end, with
					// :00:00 appended as minutes and seconds; both the views and personMessage
					// receive them.
					if (personMessage.getStartTime().equals("")
							|| personMessage.getEndTime().equals("")) {
						startTimeView.setText(json.getString("starttime") + ":00:00");
						endTimeView.setText(json.getString("endtime") + ":00:00");
						personMessage.setStartTime(json.getString("starttime") + ":00:00");
						personMessage.setEndTime(json.getString("endtime") + ":00:00");
					} else {
						startTimeView.setText(personMessage.getStartTime());
						endTimeView.setText(personMessage.getEndTime());
					}
					personMessage.setTextContent(json.getString("reason"));

					// An empty or 0 datalength means no voice note; isOpen then chooses between
					// the add button and the descriptive text.
					if (json.getString("datalength").equals("")
							|| json.getString("datalength").equals("0")) {
						if (isOpen) {
							findViewById(R.id.add_feedback_voice).setVisibility(View.VISIBLE);
							voiceDesView.setVisibility(View.GONE);
						} else {
							findViewById(R.id.add_feedback_voice).setVisibility(View.GONE);
							voiceDesView.setVisibility(View.VISIBLE);
						}

					} else {
						voiceTimeView.setText(json.getString("datalength")+ "秒 点击播放");
						audioPath = json.getString("filepath");
						personMessage.setAudioContent(audioPath);
						// A non-numeric datalength throws here, so the rest of the voice setup is
						// skipped.
						personMessage.setAudioLong(Integer.valueOf(json.getString("datalength")));
						findViewById(R.id.play_feedback_voice).setVisibility(View.VISIBLE);
						if (isOpen) {
							findViewById(R.id.delet_feedback_voice).setVisibility(View.VISIBLE);
						}
						findViewById(R.id.add_feedback_voice).setVisibility(View.GONE);
						ImageView play_feedback_audio_bg_imge = (ImageView) findViewById(R.id.feedback_audio_bg_imge);
						findViewById(R.id.play_feedback_voice).setOnClickListener(
								new PlayRemoteFeedbackListener(this,
								play_feedback_audio_bg_imge));
					}
					findViewById(R.id.layout_leave_article).setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.left_back_layout:
		case R.id.back_btn:
		case R.id.content_info:
			audioPlayer.stopPlayer();
			hideSoftinput(view);
			finish();
			break;
		case R.id.et_leave_person:
		case R.id.btn_choose_person: {
			// Mode 5 chooses from related users: more than one opens the popup, none reloads them
			// with type 1, and exactly one does nothing.
			if (fromType == 5) {
				if (selectedUsers.size()>1) {
					showPopupWindow();
				} else {
					if (selectedUsers.size() == 0)

						loadRelatedUsers(1);
				}
			} else {
				// Other modes open SelectPersonWindow with messageHandler, and LeaveHandler
				// handles the choice as a what 0 message.
				selectPersonWindow = new SelectPersonWindow(this,
						messageHandler, roleType, userType);
				selectPersonWindow.showAtLocation(findViewById(R.id.root),
						Gravity.LEFT | Gravity.TOP, 0, 0);
			}

		}
			break;

		case R.id.btn_leave_affair:
			attendanceStatus = 2;
			changeLeaveTypeBack(attendanceStatus);
			break;

		case R.id.btn_leave_sick:
			attendanceStatus = 3;
			changeLeaveTypeBack(attendanceStatus);
			break;

		// Clears the stored note, so the save check treats the request as having no audio, and
		// resets the recording stamps.
		case R.id.delet_feedback_voice:
			addVoiceButton.setText(R.string.enter_start_recoder);
			findViewById(R.id.play_feedback_voice).setVisibility(View.GONE);
			findViewById(R.id.delet_feedback_voice).setVisibility(View.GONE);
			addVoiceButton.setVisibility(View.VISIBLE);
			audioPlayer.stopPlayer();
			personMessage.setAudioContent("");
			personMessage.setAudioLong(0);
			recordStartTime = 0;
			recordEndTime = 0;
			break;
		// Validates before submitting: an auditor is required for roleType 0 and userType 1
		// outside mode 5, then a person id, then text or audio. Each failure shows a toast and
		// stops.
		case R.id.tv_save_modify: {

			String textContent = contentEdit.getText().toString().trim();
			if (roleType == 0 && userType == 1 && fromType != 5) {
				if (personMessage.getAuditorCode() == null
						|| personMessage.getAuditorCode().equals("")) {
					Toast.makeText(this, "请选择审核人员", Toast.LENGTH_SHORT).show();
					break;
				}
			}
			if(personMessage.getId()==null||personMessage.getId().equals("")){
				Toast.makeText(this, "请选择请假人员", Toast.LENGTH_SHORT).show();
				break;
			}

			// getAudioContent must not be null here; it is empty when no note exists.
			if (textContent.length() <= 0
					&& personMessage.getAudioContent().length() == 0) {
				Toast.makeText(this, "语音说明和请假说明不能都为空",
						Toast.LENGTH_SHORT).show();
				break;
			}
			// The shown texts become the saved times before the order check.
			personMessage.setStartTime(startTimeView.getText().toString());
			personMessage.setEndTime(endTimeView.getText().toString());

			// The end must be strictly later, so equal start and end show the error; a parse
			// failure is only printed and saving goes on.
			try {
				if (dateTimeFormat.parse(endTimeView.getText().toString())
						.getTime() <= dateTimeFormat.parse(
						startTimeView.getText().toString()).getTime()) {
					Toast.makeText(this, R.string.end_date_select_error,
							Toast.LENGTH_SHORT).show();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();

			}

			try {
				// A start at or after the period end, with no limit start, asks for confirmation
				// first, and ConfirmSaveListener receives the trimmed text.
				if (
						dateTimeFormat.parse(startTimeView.getText().toString())
								.getTime() >= periodEndDate.getTime() &&
								(limitStartTimeText == null || limitStartTimeText.equals(""))
						) {
					skipTimeCheck = false;
					skipStartCheck = false;
					if (absenceId == null)
						absenceId = "";

					new AlertDialog.Builder(this)
							.setTitle("提示")
							.setMessage("您选择的请假时间不包含当前时段,确认要保存吗?")
							.setPositiveButton("确定", new ConfirmSaveListener(this, textContent))
							.setNegativeButton("取消", null).show();
				} else {
					// Otherwise it shows progress with a type 1 event and runs SaveRunnable on a
					// new thread, keeping that work off the UI thread.
					if (textContent.length() != 0
							|| personMessage.getAudioContent().length() != 0) {
						EventBus.getDefault().post(
								new ISubmitEvent(getResources().getString(
										R.string.submitting), 1));
						new Thread(new SaveRunnable(this,
								textContent)).start();
					}
				}
			} catch (Exception e) {

			}
		}
			break;
		// Back controls inside the person popup; popupWindow exists only after showPopupWindow has
		// run.
		case R.id.leave_back_layout:
		case R.id.leave_back_btn:
		case R.id.leave_content_info: {
			popupWindow.dismiss();
		}
			break;
		}
	}

	/**
	 * Sends the request held in personMessage through the application's network interface; the
	 * reply goes to SaveLeaveCallback and exceptions are swallowed.
	 */
	protected void saveAskleave() {
		// In mode 5 the person comes from the popup, so the id is taken from personMessage.
		if (fromType == 5) {
			personId = personMessage.getId();
		}
		try {
			// roleType 0 with userType 0 sends an empty class code.
			if (userType == 0 && roleType == 0)
				classCode = "";
			((MyApplication) this.getApplication())
					.getNetInterFace()
					.saveAskLeave(token, username, classCode,
							userType, // 所选人员的身份
							personId, // 所选请假人员
							personMessage.getAttendanceStatus(), // 请假类型,2是事假,3是病假
							personMessage.getStartTime().trim(),
							personMessage.getEndTime().trim(),
							personMessage.getTextContent(), remark,
							personMessage.getAudioLong(),// duration为整型，传时长
							absenceId, new SaveLeaveCallback(this), true);
		} catch (Exception e) {
		}

	}

	/**
	 * Sends the same message fields as saveAskleave but with a fixed user type of 0 and without
	 * the mode 5 and class code adjustments; replies go to SaveAttendCallback.
	 */
	protected void saveSigAttend() {
		try {
			((MyApplication) this.getApplication())
					.getNetInterFace()
					.saveSigAttend(token, username, classCode, 0,
							personId, personMessage.getAttendanceStatus(),
							personMessage.getStartTime().trim(),
							personMessage.getEndTime().trim(),
							personMessage.getTextContent(), remark,
							personMessage.getAudioLong(),// duration为整型，传时长
							absenceId, new SaveAttendCallback(this));
		} catch (Exception e) {
		}
	}

	/**
	 * Opens a date picker on ACTION_DOWN for the start or end views and returns true for every
	 * event, so these views get no click handling.
	 */
	@SuppressLint("NewApi")
	@Override
	public boolean onTouch(View view, MotionEvent arg1) {
		if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
			if (view.getId() == R.id.start_time
					|| view.getId() == R.id.btn_choose_starttime) {
				try {
					String time = startTimeView.getText().toString();
					// Converts the shown time into the compact pattern the picker takes.
					time = timeFormat.format(dateTimeFormat.parse(time));
					// SelectDate.minTime and mark are static, so they are set just before each
					// picker is built.
					if (limitStartTimeText != null
							&& !limitStartTimeText.equals(""))
						SelectDate.minTime = Long.valueOf(timeFormat
								.format(limitStartDate));
					else
						SelectDate.minTime = Long.valueOf(timeFormat
								.format(periodStartDate));
					SelectDate.mark = 1;
					SelectDate selectDate = new SelectDate(
							LeaveArticleActivity.this, time);
					selectDate.setInterface(new StartDateSelectedListener(this));
					selectDate
							.setOnDismissListener(new StartDateDismissListener(
									this));
					// Dims the activity window to half opacity while the picker shows; the dismiss
					// listener receives this activity.
					WindowManager.LayoutParams params = getWindow()
							.getAttributes();
					params.alpha = 0.5f;
					LeaveArticleActivity.this.getWindow().setAttributes(params);
					selectDate.showAtLocation(
							findViewById(R.id.dateselect_root),
							Gravity.BOTTOM, 0, 0);

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (view.getId() == R.id.end_time
					|| view.getId() == R.id.btn_choose_endtime) {
				try {
					String time = endTimeView.getText().toString();
					time = timeFormat.format(dateTimeFormat.parse(time));
					// The end minimum is the current start when a limit exists, else the later of
					// start and period start; a start before the period start gives the period
					// start as the minimum.
					if (limitStartTimeText != null
							&& !limitStartTimeText.equals(""))
						SelectDate.minTime = Long.valueOf(timeFormat
								.format(dateTimeFormat.parse(startTimeView
										.getText().toString())));
					else {
						if (dateTimeFormat.parse(
								startTimeView.getText().toString()).getTime() >= periodStartDate
								.getTime())
							SelectDate.minTime = Long.valueOf(timeFormat
									.format(dateTimeFormat.parse(startTimeView
											.getText().toString())));
						else
							SelectDate.minTime = Long.valueOf(timeFormat
									.format(periodStartDate));
					}
					SelectDate.mark = 2;
					SelectDate selectDate = new SelectDate(
							LeaveArticleActivity.this, time);
					selectDate.setInterface(new EndDateSelectedListener(this));
					selectDate
							.setOnDismissListener(new EndDateDismissListener(
									this));
					WindowManager.LayoutParams params = getWindow()
							.getAttributes();
					params.alpha = 0.5f;
					LeaveArticleActivity.this.getWindow().setAttributes(params);
					selectDate.showAtLocation(
							findViewById(R.id.dateselect_root),
							Gravity.BOTTOM, 0, 0);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}

	/**
	 * Highlights the affair button for 2 and the sick button for any other value, then stores the
	 * value in personMessage when one exists.
	 */
	private void changeLeaveTypeBack(int type) {
		if (type == 2) {
			affairButton.setTextColor(Color.WHITE);
			sickButton.setTextColor(Color.BLACK);
			affairButton
					.setBackgroundResource(R.drawable.settingbtn_bgl_select);
			sickButton.setBackgroundResource(R.drawable.settingbtn_bgr);
		} else {
			affairButton.setTextColor(Color.BLACK);
			sickButton.setTextColor(Color.WHITE);
			affairButton.setBackgroundResource(R.drawable.settingbtn_bgl);
			sickButton.setBackgroundResource(R.drawable.settingbtn_bgr_select);
		}
		if(personMessage!=null)
			personMessage.setAttendanceStatus(type);
	}

	public void hideSoftinput(View view) {
		InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (manager.isActive() == true) {
			manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Changes the button label, marks recording and stops playback, then starts the dialog writing
	 * to a file named by the current time in the compact pattern plus .mp3, inside
	 * creatSoundPath's folder.
	 */
	public void recoderAudio() {
		try {
			addVoiceButton.setText(R.string.end_recoder);
			isRecording = true;
			stopPlayer();
			InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (manager.isActive() == true) {
				contentEdit.requestFocus();
			}
			String name = timeFormat.format(new Date()) + ".mp3";// 语音文件名(语音存储在本地)
			String audioDir = creatSoundPath();// 语音存储路径
			recordDialog.start(audioDir, name);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds a per-user folder from Tools.getExternDir and the trimmed username, creating it with
	 * any parent folders when missing.
	 */
	public String creatSoundPath() {

		String name = PreferencesUtils.getSharePreStr(this,
				"account_username").trim();
		String audioDir = (Tools.getExternDir(this, 0)
				+ "/" + name);
		File dir = new File(audioDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		boolean isExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (isExist) {
		}
		return audioDir;
	}

	public void stopPlayer() {
		if (audioPlayer != null) {
			audioPlayer.stop();
		}
	}

	/**
	 * Waits 500 ms on the calling thread before stopping, then keeps the recording only if it
	 * lasted at least 2000 ms.
	 */
	public void stopRecoder() {
		try {
			Thread.sleep(500);
			ImageView audioBg = (ImageView) findViewById(R.id.feedback_audio_bg_imge);
			if (isRecording) {
				isRecording = false;

				if (recordDialog != null) {
					recordDialog.stop();
					// For example, stamps 1000 and 4500 give 3500 ms; the cast then integer
					// division stores 3 seconds.
					final long audioLong = recordEndTime - recordStartTime;
					if ((recordEndTime - recordStartTime) < 2000) {
						addVoiceButton.setText(R.string.enter_start_recoder);
						Toast.makeText(this, R.string.time_samll,
								Toast.LENGTH_SHORT).show();
					} else
					{
						// Creates a message for the signed-in user if none exists yet.
						if (personMessage == null) {
							personMessage = new AbsencePersonMessage();
							personId = username;
							personMessage.setAbsenceId(personId);
							personMessage.setAttendanceStatus(attendanceStatus);
						}
						personMessage.setAudioContent(recordDialog.getPath());
						personMessage.setAudioLong((int) audioLong / 1000);
						// Only the first kept recording swaps the add button for play and delete;
						// later ones just update the path and label.
						if (findViewById(R.id.play_feedback_voice).getVisibility() == View.GONE) {
							findViewById(R.id.play_feedback_voice)
									.setVisibility(View.VISIBLE);
							findViewById(R.id.delet_feedback_voice)
									.setVisibility(View.VISIBLE);
							addVoiceButton.setVisibility(View.GONE);
						}
						String time = formatDuration(audioLong);
						voiceTimeView.setText(time
								+ " "
								+ getResources().getString(
								R.string.listen_frist));
						findViewById(R.id.play_feedback_voice)
								.setOnClickListener(
										new PlayRecordedListener(this, audioBg));
					}
				}
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Splits milliseconds into hours, minutes and seconds and joins only the non-zero parts with
	 * their unit strings: 3725000 ms gives 1 hour, 2 minutes and 5 seconds, and anything under one
	 * second gives an empty string.
	 */
	private String formatDuration(long duration) {
		int sencond = (int) (duration / 1000);
		int minute = sencond / 60;
		int second = sencond % 60;
		int hour = minute / 60;
		int minute2 = minute % 60;
		StringBuffer sb = new StringBuffer();
		sb.append(hour > 0 ? hour + getResources().getString(R.string.hour)
				: "");
		sb.append(minute2 > 0 ? minute2
				+ getResources().getString(R.string.minute) : "");
		sb.append(second > 0 ? second
				+ getResources().getString(R.string.second) : "");
		return sb.toString();
	}

	/**
	 * Created during field initialization, before onCreate, and attached to the voice button.
	 */
	private OnTouchListener touchListener = new ActivityTouchListener(this);

	/**
	 * Types 0 and 1 both show the progress window titled with the event text; any other type ends
	 * the submission, mapping successful to the success string and anything else to the failure
	 * string, and closes the screen only on success.
	 */
	public void onEventMainThread(ISubmitEvent submitEvent) {
		if (submitEvent.getType() == 0) {
			if (progressWindow != null) {
				progressWindow.showAtLocation(findViewById(R.id.root),
						Gravity.TOP, 0, 0);
				progressWindow.setTitle(submitEvent.getContent());
			}
		} else if (submitEvent.getType() == 1) {
			if (progressWindow != null) {
				progressWindow.showAtLocation(findViewById(R.id.root),
						Gravity.TOP, 0, 0);
				progressWindow.setTitle(submitEvent.getContent());
			}

		} else {
			String info = submitEvent.getContent();
			if (info.equals("successful"))
				info = getResources().getString(R.string.submit_successful);
			else
				info = getResources().getString(R.string.submit_faile);
			if (progressWindow != null) {
				progressWindow.setTitle(info);
				progressWindow.dismiss();

			}

			if (submitEvent.getContent().equals("successful"))
				finish();
		}

	}

	/**
	 * Posts the file synchronously, so it must not run on the UI thread. An empty path returns
	 * empty; ret true returns the url and stores the reported duration in audioDuration,
	 * defaulting to 0; bad JSON returns empty; any other outcome returns null.
	 */
	public String uploadAudio(String path, String fileType) throws IOException {
		String url = null;
		if (path.length() == 0) {
			url = "";
		} else {
			RequestParams requestParams = new RequestParams();
			requestParams.addBodyParameter("format", "amr-mp3");
			requestParams.addBodyParameter("file", new File(path));
			requestParams.addBodyParameter("token",
					PreferencesUtils.getSharePreStr(this, "EncodeStr"));
			requestParams.addBodyParameter("basetoken", Tools.getBasetoken());

			String result = httpUtils.sendSync(HttpRequest.HttpMethod.POST,
					StudyApplication.UPLOAD_FILE_STRING, requestParams).readString();
			if (result != null) {
				JSONObject json = null;
				try {
					json = new JSONObject(result);
					String ret = PreferencesUtils.isNull(json, "ret");
					if (ret != null && ret.equals("true")) {
						url = PreferencesUtils.isNull(json, "url");
						try {
							PreferencesUtils.isNull(json, "duration");
							audioDuration = StringUtils.convert2Int(
									PreferencesUtils.isNull(json, "duration"),
									0);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					url = "";
					e.printStackTrace();
				}

			}
		}
		return url;
	}
	/**
	 * Shows a full-width list of selectedUsers at the bottom of the root; its title and back
	 * controls route to onClick, which dismisses it. Each call creates a new window and replaces
	 * popupWindow.
	 */
	public void showPopupWindow() {
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupWindow_view = layoutInflater.inflate(
				R.layout.leave_type_select, null);
		initUserList(popupWindow_view);
		TextView title = (TextView) popupWindow_view
				.findViewById(R.id.leave_content_info);
		popupWindow_view.findViewById(R.id.leave_content_info)
				.setOnClickListener(this);
		popupWindow_view.findViewById(R.id.leave_back_layout).setOnClickListener(this);
		popupWindow_view.findViewById(R.id.leave_back_btn).setOnClickListener(this);
		title.setText("请选择请假人");
		getSystemService(Context.WINDOW_SERVICE);
		popupWindow = new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0xffffffff);
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
		popupWindow.update();
		popupWindow.showAtLocation(findViewById(R.id.root),
				Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Any lookup error is swallowed, leaving the list without an adapter.
	 */
	private void initUserList(View view) {
		try {
			ListView userList = (ListView) view
					.findViewById(R.id.leave_list_users);
			leaveAdapter = new SelectLeaveAdapter(selectedUsers);
			userList.setAdapter(leaveAdapter);
			userList.setOnItemClickListener(new UserItemClickListener(this));

		} catch (Exception e) {
		}

	}
	/**
	 * Keeps the row's text view in the row's tag so recycled rows skip findViewById.
	 */
	public class Holder {
		TextView typeNameView;
	}
	/**
	 * Created in onCreate on the UI thread; handles record button colors for what 1 and 2, person
	 * or auditor choices for what 0, and submit failure for what 5.
	 */
	class LeaveHandler extends Handler {
		private LeaveHandler() {
		}

		@Override
		public void handleMessage(Message paramMessage) {
			if (paramMessage.what == 1) {
				Button localButton = addVoiceButton;
				new Color();
				Integer localInteger = Integer.valueOf(Color
						.parseColor("#D8D9D6"));
				localButton.setBackgroundColor(localInteger.intValue());

			} else if (paramMessage.what == 2) {
				Button localButton = addVoiceButton;
				new Color();
				Integer localInteger = Integer.valueOf(Color
						.parseColor("#E1E2DE"));
				localButton.setBackgroundColor(localInteger.intValue());
			} else if (paramMessage.what == 0) {
				// The choice fills the auditor when roleType is 0 and userType 1, or in mode 6,
				// and then sets classCode to the member id; otherwise it fills the leave person
				// and takes classCode from classid. A missing bundle key throws on toString.
				if((roleType==0&&userType==1)||fromType==6){
					personMessage.setAuditorCode(paramMessage.getData().get("memberid").toString());
					personMessage.setAuditorName(paramMessage.getData().get("memberName").toString());
					personMessage.setAttendanceStatus(attendanceStatus);
					classCode =paramMessage.getData().get("memberid").toString();
					personEdit.setText(personMessage.getAuditorName());


				}
				else{
					 personId =paramMessage.getData().get("memberid").toString();
					personMessage.setId(paramMessage.getData().get("memberid").toString());
					personMessage.setName(paramMessage.getData().get("memberName").toString());
					personMessage.setAttendanceStatus(attendanceStatus);
					classCode =paramMessage.getData().get("classid").toString();
					personEdit.setText(personMessage.getName());

				}
				personEdit.setFocusable(false);
			} else if (paramMessage.what == 5) {
				if (progressWindow != null) {
					progressWindow.dismiss();
				}
				Toast.makeText(LeaveArticleActivity.this, "提交失败",
						Toast.LENGTH_SHORT).show();
			}
			super.handleMessage(paramMessage);
		}
	}
	/**
	 * The type goes to RelatedUsersCallback: 0 when mode 5 loads, 1 when a tap finds no users.
	 */
	private void loadRelatedUsers(int type) {
		try {
			((MyApplication) this.getApplication())
					.getNetInterFace().getRelateDuser(token, username,
					new RelatedUsersCallback(this, type));
		} catch (Exception e) {

		}
	}
	/**
	 * Keeps the given list without copying it, so it follows later changes to selectedUsers.
	 */
	public class SelectLeaveAdapter extends BaseAdapter {
		private ArrayList<String> users;
		public SelectLeaveAdapter(ArrayList<String> users) {
			this.users = users;
		}


		public int getCount() {
			return users.size();
		}
		public Object getItem(int arg0) {
			return users.get(arg0);
		}
		/**
		 * Positions serve as item ids.
		 */
		public long getItemId(int arg0) {
			return arg0;
		}

		public View getView(int pos, View view, ViewGroup viewGroup) {
			Holder holder = null;
			if (view == null) {
				holder = new Holder();
				view = View.inflate(LeaveArticleActivity.this,
						R.layout.homework_type_item, null);
				holder.typeNameView = (TextView) view
						.findViewById(R.id.type_name);
				view.setTag(holder);
			} else {
				holder = (Holder) view.getTag();
			}
			holder.typeNameView.setText(users.get(pos));
			// Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so the text is 14 dp.
			holder.typeNameView.setTextSize(1,14);
			View radio=view.findViewById(R.id.type_radio_sel);
			// Hides the radio control that the shared row layout contains.
			radio.setVisibility(View.GONE);
			return view;
		}
	}
}
