/*
 * Shows, edits and submits a leave-of-absence record for a person. onCreate reads the mode
 * (fromType), period times, role and person from Intent extras, and initViews then sets up the
 * form for that mode; it may fetch an existing record or the list of related users. The user picks
 * the leave type and the start and end times, and may hold a button to record a voice note through
 * RecordDialog. Saving validates the form, then posts an ISubmitEvent to show the progress window.
 * Upload and submit run on a one-thread executor, and a JSON reply with "ret" true sets a result
 * code and finishes the activity. personMessage holds the form, and messageHandler carries results
 * from pickers and worker threads back to the UI.
 */
package com.campus.attendance;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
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
import com.campus.conmon.HttpGetNetData;
import com.campus.http.okgo.OKGoUtil;
import com.campus.view.ProgressWindow;
import com.mx.garrano.Interceptor.ISubmitEvent;
import com.mx.garrano.R;
import com.mx.garrano.StudyApplication;
import com.mx.garrano.audiorecoder.HomeworkAudioPlayer;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.StringUtils;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.utils.Utils;
import com.mx.garrano.view.RecordDialog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONObject;

public class LeaveArticleActivity extends BaseActivity implements
		View.OnClickListener, View.OnTouchListener {
	/**
	 * Sent with saveAskleave; a successful saveSigAttend overwrites it with the reply's "uuid"
	 * when fromType is 1 and resultFlag is true.
	 */
	private String uuid = "";
	private int pendingFlag = 0;
	private int defaultFlag = 1;
	private int unusedCounter = 0;
	/**
	 * Filled from the "duration" field of a successful upload reply, with 0 passed to convert2Int
	 * as the fallback.
	 */
	private int audioDuration = 0;
	private EditText personEdit;
	private Button recordButton;
	private TextView saveButton;
	private TextView startTimeView;
	private TextView endTimeView;
	private TextView voiceDesView;
	private Button affairButton;
	private Button sickButton;

	/**
	 * token and username are read from shared preferences in onCreate and sent with every network
	 * call.
	 */
	private String token = "";
	private String username = "";
	private String unusedNote = "";
	/**
	 * Audio reference sent to the server: either audio content that already starts with "http", or
	 * the URL returned by uploadAudio.
	 */
	private String audioUrl = "";
	/**
	 * Press time as text, set on each ACTION_DOWN of the record button.
	 */
	private String recordStartTag;

	private int fromType = 1; // 0:详情，查看； 1: 修改或新建指定学生的考勤； 2: 新建是可以指定考勤学生
	/**
	 * 2 means the affair button is selected and 3 means sick; updateLeaveTypeButtons styles any
	 * value other than 2 as sick.
	 */
	private int attendanceStatus = 2;
	/**
	 * roleType defaults to 1 when the extra is missing; userType is only read when roleType is 0,
	 * and then an extra of 70 becomes 0.
	 */
	private int roleType;
	private int userType;
	/**
	 * Id of the person the leave is for; mode 3 sets it to the logged-in username and mode 5
	 * copies it from personMessage at save time.
	 */
	private String personId = "";
	/**
	 * Empty or null means a new record, so modes 1 and 4 prefill the period times instead of
	 * loading detail; saveSigAttend sends it as the record id.
	 */
	private String absenceId = "";
	private String classCode = "";
	private String searchDate = "";
	private String periodName = "";
	private String title;
	private boolean recording;

	/**
	 * Set from "isopen" in the detail reply; decides whether recording and deleting voice are
	 * offered.
	 */
	private boolean openFlag = false;
	private String filePath = "";

	/**
	 * Text in dateTimeFormat taken from the Intent; onCreate parses these into the matching Date
	 * fields below.
	 */
	private String periodStartText = "";
	private String periodEndText = "";
	private String limitStartText = "";

	private Date periodStartDate;
	private Date periodEndDate;
	/**
	 * When limitStartText is non-empty, the start picker's minimum comes from this date instead of
	 * periodStartDate.
	 */
	private Date limitStartDate;

	/**
	 * Format used for display, for the Intent extras and for the times sent to the server.
	 */
	private DateFormat dateTimeFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	/**
	 * Format used by SelectDate and for voice file names: the display text is reformatted to 14
	 * digits, which Long.valueOf turns into a number that orders the same way as the time.
	 */
	private SimpleDateFormat compactDateFormat = new SimpleDateFormat(
			"yyyyMMddHHmmss");

	/**
	 * Wall-clock press and release times; their difference is the recorded length checked in
	 * stopRecoder.
	 */
	private long recordStartMillis;
	private long recordEndMillis;

	// 声音
	private TextView voiceTimeView;
	private HomeworkAudioPlayer audioPlayer;

	private LayoutInflater inflater;
	private PopupWindow personPopup;
	private RecordDialog recordDialog;
	private SelectPersonWindow personWindow;
	/**
	 * Parallel lists filled by loadRelatedUsers: index i of personIds is the id of the name at
	 * index i of personNames.
	 */
	private ArrayList<String> personIds = new ArrayList<String>();
	private ArrayList<String> personNames = new ArrayList<String>();
	private SelectLeaveAdapter leaveAdapter;
	/**
	 * The form model: new in modes 2, 3 and 5, otherwise the Serializable "personMessage" extra;
	 * save reads everything from it.
	 */
	private AbsencePersonMessage personMessage;
	private MessageHandler messageHandler;
	private ProgressWindow progressWindow;
	private EditText contentEdit;
	/**
	 * When false, a successful saveSigAttend returns result code 2 with no uuid instead of code 1.
	 */
	private boolean resultFlag = true;
	/**
	 * Read on the worker thread of the non-dialog save path before anything is sent.
	 */
	private boolean submitAllowed = true;

	/**
	 * Created on the main thread in onCreate, so it runs messages on the main looper; workers and
	 * pickers use it to touch views.
	 */
	private class MessageHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// what 1 and 2 set the pressed and released colors of the record button.
			if (msg.what == 1) {
				// 按下button的样式
				recordButton
						.setBackgroundColor(Color.parseColor("#D8D9D6"));
			} else if (msg.what == 2) {
				recordButton
						.setBackgroundColor(Color.parseColor("#E1E2DE"));
			} else if (msg.what == 0) {
				// For role 0 with user type 1 the picked member is stored as the auditor and
				// personId stays unchanged; otherwise the member becomes the leave person.
				if (roleType == 0 && userType == 1) {
					personMessage.setAuditorCode(msg.getData().get("memberid")
							.toString());
					personMessage.setAuditorName(msg.getData()
							.get("memberName").toString());
					personMessage.setAttendanceStatus(attendanceStatus);
					classCode = msg.getData().get("classid").toString();
					personEdit.setText(personMessage.getAuditorName());
				} else {
					personId = msg.getData().get("memberid").toString();
					personMessage.setId(msg.getData().get("memberid")
							.toString());
					personMessage.setName(msg.getData().get("memberName")
							.toString());
					personMessage.setAttendanceStatus(attendanceStatus);
					classCode = msg.getData().get("classid").toString();
					personEdit.setText(personMessage.getName());
				}
				// Once a member is picked the field stops taking focus, so tapping it does not
				// open the keyboard.
				personEdit.setFocusable(false);
			} else if (msg.what == 5) {
				if (progressWindow != null)
					progressWindow.dismiss();
				Toast.makeText(LeaveArticleActivity.this, "提交失败",
						Toast.LENGTH_SHORT).show();
			}
			super.handleMessage(msg);
		}

	}

	/**
	 * View holder cached in each row's tag so getView does not look up the name view again.
	 */
	public class Holder {
		TextView nameView;
	}

	/**
	 * Lists person names in the picker popup; it keeps the list it is given, not a copy, so
	 * refilling personNames changes what it shows.
	 */
	public class SelectLeaveAdapter extends BaseAdapter {
		private ArrayList<String> items;

		public SelectLeaveAdapter(ArrayList<String> items) {
			this.items = items;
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

		/**
		 * Inflates a row only when no recycled view is passed in; otherwise it reuses the Holder
		 * stored in the tag.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder h;
			if (convertView == null) {
				h = new Holder();
				convertView = View.inflate(LeaveArticleActivity.this,
						R.layout.homework_type_item, null);
				h.nameView = (TextView) convertView
						.findViewById(R.id.type_name);
				convertView.setTag(h);
			} else {
				h = (Holder) convertView.getTag();
			}
			h.nameView.setText(items.get(position));
			h.nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			// The row layout also has a radio; it is hidden on every bind because these rows are
			// plain names.
			convertView.findViewById(R.id.type_radio_sel).setVisibility(
					View.GONE);
			return convertView;
		}

	}

	/**
	 * Press-and-hold recording: ACTION_DOWN starts it and UP, OUTSIDE or CANCEL stops it.
	 */
	private View.OnTouchListener recordTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// The start time is taken before recoderAudio so the measured length includes
				// recorder start-up.
				recordStartMillis = System.currentTimeMillis();
				recoderAudio();
				recordStartTag = recordStartMillis + "";
				recordButton.setBackgroundResource(R.drawable.record_audio_nomal_bg);
			} else if (event.getAction() == MotionEvent.ACTION_UP
					|| event.getAction() == MotionEvent.ACTION_OUTSIDE
					|| event.getAction() == MotionEvent.ACTION_CANCEL) {
				// The end time is taken before stopRecoder, which sleeps 500 ms, so that pause is
				// not counted in the length.
				recordEndMillis = System.currentTimeMillis();
				recordButton
						.setBackgroundResource(R.drawable.campus_audio_txt_normal);
				stopRecoder();
			}
			// Returning false leaves the event unconsumed, so the Button's own touch handling
			// still runs.
			return false;
		}
	};

	/**
	 * Splits milliseconds into hours, minutes and seconds and leaves out zero parts: 3725000 ms
	 * gives 3725 s, which is 62 min 5 s, then 1 h 2 min 5 s. Anything under one second returns an
	 * empty string.
	 */
	private String formatDuration(long durationMillis) {
		int totalSeconds = (int) (durationMillis / 1000);
		int minutes = totalSeconds / 60;
		int seconds = totalSeconds % 60;
		int hours = minutes / 60;
		minutes = minutes % 60;
		return (hours > 0 ? hours + getResources()
				.getString(R.string.hour) : "")
				+ (minutes > 0 ? minutes
						+ getResources().getString(R.string.minute) : "")
				+ (seconds > 0 ? seconds
						+ getResources().getString(R.string.second) : "");
	}

	/**
	 * Needs fromType, personMessage and the period texts from onCreate. It runs before
	 * recordButton and messageHandler are assigned. Mode 0 is read-only, and mode 4 shares the
	 * mode 1 path.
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

		// Styles the type buttons from the status read from the Intent, and writes that status
		// into personMessage when it exists.
		updateLeaveTypeButtons(attendanceStatus);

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
			// Read-only mode still fetches the record so its fields and voice note can be shown.
			loadLeaveDetail();
		} else if (fromType == 1 || fromType == 4) {
			personEdit.setEnabled(false);
			affairButton.setOnClickListener(this);
			sickButton.setOnClickListener(this);
			saveButton.setOnClickListener(this);
			saveButton.setVisibility(View.VISIBLE);
			if (absenceId == null || "".equals(absenceId)) {
				startTimeView.setText(periodStartText);
				endTimeView.setText(periodEndText);
				findViewById(R.id.layout_leave_article).setVisibility(
						View.VISIBLE);
			} else {
				loadLeaveDetail();
			}
			// In modes 1 and 4 the person is fixed by the passed personMessage, so the chooser is
			// hidden.
			personEdit.setText(personMessage.getName());
			findViewById(R.id.btn_choose_person).setVisibility(View.GONE);
			findViewById(R.id.btn_choose_starttime).setOnTouchListener(this);
			findViewById(R.id.btn_choose_endtime).setOnTouchListener(this);
			findViewById(R.id.start_time).setOnTouchListener(this);
			findViewById(R.id.end_time).setOnTouchListener(this);
		} else if (fromType == 2) {
			personEdit.setInputType(InputType.TYPE_NULL);
			personEdit.setFocusable(false);
			affairButton.setOnClickListener(this);
			sickButton.setOnClickListener(this);
			saveButton.setOnClickListener(this);
			saveButton.setVisibility(View.VISIBLE);
			startTimeView.setText(periodStartText);
			endTimeView.setText(periodEndText);
			personEdit.setOnClickListener(this);
			findViewById(R.id.btn_choose_person).setOnClickListener(this);
			findViewById(R.id.btn_choose_starttime).setOnTouchListener(this);
			findViewById(R.id.btn_choose_endtime).setOnTouchListener(this);
			findViewById(R.id.start_time).setOnTouchListener(this);
			findViewById(R.id.end_time).setOnTouchListener(this);
			findViewById(R.id.layout_leave_article).setVisibility(View.VISIBLE);
		} else if (fromType == 3) {
			// Mode 3 is a request by the logged-in user, whose username serves as the person id.
			personMessage.setId(username);
			personId = username;
			affairButton.setOnClickListener(this);
			sickButton.setOnClickListener(this);
			saveButton.setOnClickListener(this);
			saveButton.setVisibility(View.VISIBLE);
			startTimeView.setText(periodStartText);
			endTimeView.setText(periodEndText);
			// For role 0 with user type 0 the person row is hidden; with user type 1 the same
			// field picks an auditor, which save then requires.
			if (roleType == 0 && userType == 0) {
				findViewById(R.id.auditor_des).setVisibility(View.GONE);
				findViewById(R.id.layout_leave_person).setVisibility(View.GONE);
			} else if (roleType == 0 && userType == 1) {
				personEdit.setFocusable(false);
				((TextView) findViewById(R.id.auditor_des)).setText("审核人:");
				findViewById(R.id.btn_choose_person).setOnClickListener(this);
				personEdit.setOnClickListener(this);
				findViewById(R.id.btn_choose_person).setOnClickListener(this);
			}
			findViewById(R.id.btn_choose_starttime).setOnTouchListener(this);
			findViewById(R.id.btn_choose_endtime).setOnTouchListener(this);
			findViewById(R.id.start_time).setOnTouchListener(this);
			findViewById(R.id.end_time).setOnTouchListener(this);
			findViewById(R.id.layout_leave_article).setVisibility(View.VISIBLE);
		} else if (fromType == 5) {
			personEdit.setInputType(InputType.TYPE_NULL);
			personEdit.setFocusable(false);
			affairButton.setOnClickListener(this);
			sickButton.setOnClickListener(this);
			saveButton.setOnClickListener(this);
			saveButton.setVisibility(View.VISIBLE);
			startTimeView.setText(periodStartText);
			endTimeView.setText(periodEndText);
			personEdit.setOnClickListener(this);
			findViewById(R.id.btn_choose_person).setOnClickListener(this);
			findViewById(R.id.btn_choose_starttime).setOnTouchListener(this);
			findViewById(R.id.btn_choose_endtime).setOnTouchListener(this);
			findViewById(R.id.start_time).setOnTouchListener(this);
			findViewById(R.id.end_time).setOnTouchListener(this);
			findViewById(R.id.layout_leave_article).setVisibility(View.VISIBLE);
			// Tag 0 fills the person field automatically when exactly one related user comes back.
			loadRelatedUsers(0);
		}
	}

	/**
	 * Type 2 highlights the left (affair) button and any other type highlights the right (sick)
	 * one; the type is also stored in personMessage.
	 */
	private void updateLeaveTypeButtons(int type) {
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
			sickButton
					.setBackgroundResource(R.drawable.settingbtn_bgr_select);
		}
		if (personMessage != null) {
			personMessage.setAttendanceStatus(type);
		}
	}

	/**
	 * The popup's item click takes the name and id at the same position from the parallel lists,
	 * so both lists must stay in step.
	 */
	private void setupPersonList(View view) {
		try {
			ListView personList = (ListView) view
					.findViewById(R.id.leave_list_users);
			leaveAdapter = new SelectLeaveAdapter(personNames);
			personList.setAdapter(leaveAdapter);
			personList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// personPopup is assigned after this method returns in showPopupWindow, but
					// clicks only come once the popup is shown.
					personPopup.dismiss();
					personMessage.setName(personNames.get(position));
					personMessage.setId(personIds.get(position));
					personEdit.setText(personMessage.getName());
				}
			});
		} catch (Exception e) {
		}
	}

	/**
	 * The back area is routed to onClick, which stops playback and finishes.
	 */
	private void setTitleBar(String title) {
		findViewById(R.id.left_back_layout).setOnClickListener(this);
		TextView textTitle = (TextView) findViewById(R.id.content_info);
		textTitle.setText(title);
	}

	/**
	 * Fetches one leave record by person, date, period and absenceId; parseLeaveDetail handles the
	 * reply.
	 */
	private void loadLeaveDetail() {
		try {
			if (fromType == 1 && periodName == null) {
				periodName = "";
			}
			// With no search date it uses today: the first 10 characters of the yyyy-MM-dd
			// HH:mm:ss text are the date part.
			if ("".equals(searchDate))
				searchDate = dateTimeFormat.format(new Date()).toString()
						.substring(0, 10);
			((MyApplication) getApplication()).getNetInterFace()
					.getAskLeaveDetail(token, personId, searchDate, periodName,
							absenceId, new HttpGetNetData.HttpGetInterFace() {
								@Override
								public void onStart() {
								}

								@Override
								public void onResult(String data) {
									parseLeaveDetail(data);
								}
							});
		} catch (Exception e) {
		}
	}

	/**
	 * Loads the users related to this account into the parallel lists. Tag 1 opens the picker
	 * afterwards; tag 0 auto-selects when exactly one user returns.
	 */
	private void loadRelatedUsers(final int tag) {
		try {
			((MyApplication) getApplication()).getNetInterFace()
					.getRelateDuser(token, username, new HttpGetNetData.HttpGetInterFace() {
						@Override
						public void onStart() {
						}

						@Override
						public void onResult(String data) {
							try {
								// An empty reply is treated as a network error.
								if (data.length() <= 0) {
									Toast.makeText(
											LeaveArticleActivity.this,
											DateUtil
													.getString(
															LeaveArticleActivity.this,
															R.string.net_work_erro),
											Toast.LENGTH_SHORT).show();
								} else {
									JSONObject object = new JSONObject(data);
									// A "ret" of false shows the server's "msg"; the duration 0 is
									// Toast.LENGTH_SHORT.
									if (object.get("ret").equals(false)) {
										Toast.makeText(
												LeaveArticleActivity.this,
												object.getString("msg"), 0)
												.show();
									} else {
										// Both lists are cleared first so that repeated loads do
										// not duplicate entries.
										personIds.clear();
										personNames.clear();
										JSONArray datas = object
												.getJSONArray("userlist");
										for (int index = 0; index < datas
												.length(); index++) {
											JSONObject obj = datas
													.getJSONObject(index);
											personIds.add(obj.getString("jid"));
											personNames.add(obj
													.getString("nickname"));
										}
										if (personNames.size() == 0) {
											Toast.makeText(
													LeaveArticleActivity.this,
													"无关联用户",
													Toast.LENGTH_SHORT).show();
										}
										// With tag 1 the popup opens even if the list is empty,
										// after the no-users toast.
										if (tag == 1) {
											showPopupWindow();
										} else if (personNames.size() == 1) {
											personMessage.setName(personNames
													.get(0));
											personMessage.setId(personIds
													.get(0));
											personEdit.setText(personMessage
													.getName());
										}
									}
								}
							} catch (Exception e) {
							}
						}
					});
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_back_layout:
		case R.id.back_btn:
		case R.id.content_info:
			// Playback is stopped and the keyboard hidden before leaving, so neither outlives the
			// screen.
			audioPlayer.stopPlayer();
			hideSoftinput(v);
			finish();
			break;
		case R.id.leave_back_layout:
		case R.id.leave_back_btn:
		case R.id.leave_content_info:
			// Back controls inside the person popup only close the popup.
			personPopup.dismiss();
			break;
		case R.id.et_leave_person:
		case R.id.btn_choose_person:
			// Mode 5 picks from related users: more than one opens the popup, none triggers a load
			// that opens it, and exactly one needs no action because it was filled in already.
			if (fromType == 5) {
				if (personNames.size() > 1) {
					showPopupWindow();
				} else if (personNames.size() == 0) {
					loadRelatedUsers(1);
				}
			} else {
				// Other modes use SelectPersonWindow, which reports the choice to messageHandler
				// as what 0.
				personWindow = new SelectPersonWindow(LeaveArticleActivity.this, messageHandler, roleType, userType);
				personWindow.showAtLocation(
						(View) LeaveArticleActivity.this.findViewById(R.id.root),
						Gravity.TOP | Gravity.LEFT, 0, 0);
			}
			break;
		case R.id.btn_leave_affair:
			attendanceStatus = 2;
			updateLeaveTypeButtons(attendanceStatus);
			break;
		case R.id.btn_leave_sick:
			attendanceStatus = 3;
			updateLeaveTypeButtons(attendanceStatus);
			break;
		// Removing the voice note clears the audio path and length, so a later save needs text
		// instead.
		case R.id.delet_feedback_voice:
			recordButton.setText(R.string.enter_start_recoder);
			findViewById(R.id.play_feedback_voice).setVisibility(View.GONE);
			findViewById(R.id.delet_feedback_voice).setVisibility(View.GONE);
			recordButton.setVisibility(View.VISIBLE);
			audioPlayer.stopPlayer();
			personMessage.setAudioContent("");
			personMessage.setAudioLong(0);
			recordStartMillis = 0;
			recordEndMillis = 0;
			break;
		// Checks run in this order and each failure stops with a toast: auditor (role 0, user type
		// 1, not mode 5), leave person, text or voice, end after start.
		case R.id.tv_save_modify:
			final String contentText = contentEdit.getText().toString().trim();
			if (roleType == 0 && userType == 1 && fromType != 5) {
				if (personMessage.getAuditorCode() == null
						|| "".equals(personMessage.getAuditorCode())) {
					Toast.makeText(this, "请选择审核人员", Toast.LENGTH_SHORT)
							.show();
					break;
				}
			}
			if (personMessage.getId() == null || "".equals(personMessage.getId())) {
				Toast.makeText(this, "请选择请假人员", Toast.LENGTH_SHORT).show();
				break;
			}
			if (contentText.length() <= 0
					&& personMessage.getAudioContent().length() == 0) {
				Toast.makeText(this, "语音说明和请假说明不能都为空",
						Toast.LENGTH_SHORT).show();
				break;
			}
			personMessage.setStartTime(startTimeView.getText().toString());
			personMessage.setEndTime(endTimeView.getText().toString());
			
			try {
				// The end must be strictly later than the start, so equal times are rejected; if
				// either text fails to parse, the check is skipped.
				Date fromTimeDate = dateTimeFormat.parse(endTimeView.getText().toString());
				Date toTimeDate = dateTimeFormat.parse(startTimeView.getText().toString());
				if(fromTimeDate.getTime()<=toTimeDate.getTime())
				{
					Toast.makeText(this, R.string.end_date_select_error, Toast.LENGTH_SHORT).show();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				
				// 请假开始时间不在当前时段内时，先确认再保存
				boolean partMark = false;
				// The dialog appears when the start is at or after the period end and no limit
				// start was given; for example, a start equal to the period end asks for
				// confirmation.
				Date startTime = dateTimeFormat.parse(startTimeView.getText().toString());
				if(startTime.getTime() >= periodEndDate.getTime() && (limitStartText==null||"".equals(limitStartText))){
					partMark = true;
				}
				
				if(partMark){
						
						// Clearing absenceId and resultFlag here means a later saveSigAttend sends
						// an empty id and returns result code 2 without a uuid, even if the user
						// cancels the dialog. submitAllowed stays false until "确定" is pressed or a
						// later save takes the non-dialog path.
						resultFlag = false;
						submitAllowed = false;
						absenceId = "";
						
						new AlertDialog.Builder(LeaveArticleActivity.this)
						.setTitle("提示")
						.setMessage("您选择的请假时间不包含当前时段,确认要保存吗?")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Confirming reopens submission; the worker below submits
										// without checking the flag again.
										submitAllowed = true;
										if (contentText.length() == 0 &&
												personMessage.getAudioContent().length() == 0) {
											return;
										}
										EventBus.getDefault().post(
												new ISubmitEvent(
														getResources()
																.getString(R.string.submitting),
														1));
										// The upload and request run off the main thread; shutdown
										// right after execute lets the queued task finish and then
										// ends the thread.
										ScheduledExecutorService exec = new ScheduledThreadPoolExecutor(
												1);
										exec.execute(new Runnable() {
											@Override
											public void run() {
												if (contentText.length() > 0) {
													personMessage.setTextContent(contentText);
												}
												// Audio content starting with "http" is already a
												// server URL from the loaded record and is reused; a
												// local path is uploaded first.
												if (personMessage
														.getAudioContent()
														.startsWith("http")) {
													audioUrl = personMessage
															.getAudioContent();
												} else if (personMessage
														.getAudioContent()
														.length() != 0) {
													try {
														File file = new File(
																personMessage
																		.getAudioContent());
														audioUrl = uploadAudio(
																file.getPath(),
																String.valueOf(personMessage
																		.getAudioLong()));
														// uploadAudio signals failure with null, an empty
														// string or "null"; any of these stops the save and
														// reports through what 5.
														if (audioUrl == null
																|| "".equals(audioUrl)
																|| "null"
																		.equals(audioUrl)) {
															messageHandler
																	.sendEmptyMessage(5);
															return;
														}
													} catch (Exception e) {
														e.printStackTrace();
														messageHandler
																.sendEmptyMessage(5);
														return;
													}
												}
												// Modes 3 and 5 save a leave request; the other
												// modes save an attendance record.
												if (fromType == 3
														|| fromType == 5) {
													saveAskleave();
												} else {
													saveSigAttend();
												}
											}
										});
										exec.shutdown();
									}
								}).setNegativeButton("取消",null).show();
					
				} else {
					
					// Taking this path reopens submission, even if an earlier dialog was
					// cancelled.
					submitAllowed = true;
					// With neither text nor voice nothing is sent; the earlier check normally
					// rules this out.
					if (contentText.length() != 0
							|| personMessage.getAudioContent().length() != 0) {
						EventBus.getDefault().post(
								new ISubmitEvent(getResources().getString(
										R.string.submitting), 1));
						ScheduledExecutorService exec = new ScheduledThreadPoolExecutor(
								1);
						exec.execute(new Runnable() {
							@Override
							public void run() {
								if (contentText.length() > 0) {
									personMessage.setTextContent(contentText);
								}
								if (personMessage.getAudioContent().startsWith(
										"http")) {
									audioUrl = personMessage.getAudioContent();
								} else if (personMessage.getAudioContent()
										.length() != 0) {
									try {
										File file = new File(personMessage
												.getAudioContent());
										audioUrl = uploadAudio(file.getPath(),
												String.valueOf(personMessage
														.getAudioLong()));
										if (audioUrl == null
												|| "".equals(audioUrl)
												|| "null".equals(audioUrl)) {
											messageHandler.sendEmptyMessage(5);
											return;
										}
									} catch (Exception e) {
										e.printStackTrace();
										messageHandler.sendEmptyMessage(5);
										return;
									}
								}
								// The non-dialog path checks submitAllowed, which is set to true
								// before this branch submits, even after a cancelled dialog.
								if(submitAllowed){
									if (fromType == 3 || fromType == 5) {
										saveAskleave();
									} else {
										saveSigAttend();
									}
								}
							}
						});
						exec.shutdown();
					}
				}
			} catch (Exception e) {
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Order matters: the Intent fields must be read before initViews, and the record button,
	 * handler and EventBus registration come after it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_leave_article);
		inflater = getLayoutInflater();
		inflater.inflate(R.layout.record_dialog, null);
		// Player used for both the loaded and the freshly recorded voice note.
		audioPlayer = new HomeworkAudioPlayer(this, null, 0, false);
		username = PreferencesUtils.getSharePreStr(this, "account_username");
		token = PreferencesUtils.getSharePreStr(this, "TOKEN");

		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// Scales a picker text size from the screen against a 720x1280 base: a 1080-pixel width
		// gives 45 and a 1920-pixel height gives 60.
		int wheelSizeFromWidth = metric.widthPixels * 30 / 720;
		int wheelSizeFromHeight = metric.heightPixels * 40 / 1280;
		getSharedPreferences("WhellView", MODE_PRIVATE).edit()
				.putInt("W_K", wheelSizeFromWidth).commit();
		getSharedPreferences("WhellView", MODE_PRIVATE).edit()
				.putInt("W_W_K", wheelSizeFromHeight).commit();

		// Everything after a failing step is skipped: in modes 2, 3 and 5 a missing
		// "limitstarttime" fails the parse, so the period extras and role are never read.
		try {
			title = getIntent().getStringExtra("title");
			fromType = getIntent().getIntExtra("from", 1);
			if (fromType == 2 || fromType == 3 || fromType == 5) {
				personMessage = new AbsencePersonMessage();
				limitStartText = getIntent().getStringExtra("limitstarttime");
				limitStartDate = dateTimeFormat.parse(limitStartText);
			} else {
				personMessage = (AbsencePersonMessage) getIntent()
						.getSerializableExtra("personMessage");
				// Modes other than 2, 3 and 5 need the "personMessage" extra, since its status, id
				// and absenceId fill the form.
				attendanceStatus = personMessage.getAttendanceStatus();
				personId = personMessage.getId();
				absenceId = personMessage.getAbsenceId();
			}
			searchDate = getIntent().getStringExtra("searchdate");
			periodName = getIntent().getStringExtra("period");
			periodStartText = getIntent().getStringExtra("periodstarttime");
			periodEndText = getIntent().getStringExtra("periodendtime");
			periodStartDate = dateTimeFormat.parse(periodStartText);
			periodEndDate = dateTimeFormat.parse(periodEndText);
			
			// Read again so that modes 1 and 4 can also use a limit start, and a missing one there
			// is ignored.
			try {
				limitStartText = getIntent().getStringExtra("limitstarttime");
				limitStartDate = dateTimeFormat.parse(limitStartText);
			} catch (Exception e) {
			}
			
			roleType = getIntent().getIntExtra("roletype", 1);
			if (roleType == 0) {
				userType = getIntent().getIntExtra("usertype", 1);
				// User type 70 maps to 0, 1 stays 1, and any other value is kept as read.
				if (userType == 70) {
					userType = 0;
				} else if (userType == 1) {
					userType = 1;
				}
			}
			classCode = getIntent().getStringExtra("classcode");
		} catch (Exception e) {
		}
		setTitleBar(title);
		initViews();

		progressWindow = new ProgressWindow(this);
		recordButton = (Button) findViewById(R.id.add_feedback_voice);
		messageHandler = new MessageHandler();
		voiceTimeView = (TextView) findViewById(R.id.feedback_voicetime);
		findViewById(R.id.delet_feedback_voice).setOnClickListener(this);
		findViewById(R.id.tv_save_modify).setOnClickListener(this);
		recordButton.setOnTouchListener(recordTouchListener);
		EventBus.getDefault().register(this);
		initMedia();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the registration made in onCreate so events stop reaching a finished
		// activity.
		EventBus.getDefault().unregister(this);
	}

	/**
	 * EventBus subscriber that runs on the main thread. Types 0 and 1 show the progress window
	 * titled with the event text; any other type ends a submit, and "successful" also closes the
	 * screen.
	 */
	public void onEventMainThread(ISubmitEvent isubmitevent) {
		if (isubmitevent.getType() == 0) {
			if (progressWindow != null) {
				progressWindow.showAtLocation((View) findViewById(R.id.root),
						Gravity.TOP, 0, 0);
				progressWindow.setTitle(isubmitevent.getContent());
			}
		} else if (isubmitevent.getType() == 1) {
			if (progressWindow != null) {
				progressWindow.showAtLocation((View) findViewById(R.id.root),
						Gravity.TOP, 0, 0);
				progressWindow.setTitle(isubmitevent.getContent());
			}
		} else {
			String result = LeaveArticleActivity.this.getResources().getString(
					R.string.submit_faile);
			if ("successful".equals(isubmitevent.getContent()))
				result = LeaveArticleActivity.this.getResources().getString(
						R.string.submit_successful);
			if (progressWindow != null) {
				progressWindow.setTitle(result);
				progressWindow.dismiss();
			}
			if ("successful".equals(isubmitevent.getContent())) {
				finish();
			}
		}
	}

	/**
	 * Opens a SelectDate popup on ACTION_DOWN for the start or end controls, and returns true so
	 * these views consume every touch.
	 */
	@SuppressLint("NewApi")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (v.getId() == R.id.start_time
					|| v.getId() == R.id.btn_choose_starttime) {
				try {
					String startTimeS = startTimeView.getText().toString();
					// The displayed text is turned into compact digits because SelectDate takes
					// and returns that form.
					startTimeS = compactDateFormat.format(dateTimeFormat
							.parse(startTimeS));
					SelectDate selectDate1 = new SelectDate(
							LeaveArticleActivity.this, startTimeS);
					// The start cannot be set earlier than the limit start when one exists,
					// otherwise earlier than the period start.
					if (limitStartText != null && !"".equals(limitStartText)) {
						selectDate1.setMinTime(Long.valueOf(compactDateFormat
								.format(limitStartDate)));
					} else {
						selectDate1.setMinTime(Long.valueOf(compactDateFormat
								.format(periodStartDate)));
					}
					selectDate1.setMark(1);
					selectDate1.setInterface(new SelectDate.DateSelect() {
						@Override
						public void onDateFinish(String time) {
							try {
								startTimeView.setText(dateTimeFormat
										.format(compactDateFormat.parse(time)));
							} catch (ParseException e) {
								e.printStackTrace();
							}
						}
					});
					selectDate1.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							final WindowManager.LayoutParams ps = LeaveArticleActivity.this
									.getWindow().getAttributes();
							ps.alpha = 1f;
							LeaveArticleActivity.this.getWindow()
									.setAttributes(ps);
						}
					});
					// The window is dimmed to half opacity while the picker is open; both dismiss
					// listeners restore full opacity.
					WindowManager.LayoutParams lp = getWindow()
							.getAttributes();
					lp.alpha = 0.5f;
					getWindow().setAttributes(lp);
					selectDate1.showAtLocation(
							(View) findViewById(R.id.dateselect_root), Gravity.BOTTOM,
							0, 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (v.getId() == R.id.end_time
					|| v.getId() == R.id.btn_choose_endtime) {
				try {
					String endTimeS = endTimeView.getText().toString();
					endTimeS = compactDateFormat.format(dateTimeFormat
							.parse(endTimeS));
					SelectDate selectDate2 = new SelectDate(
							LeaveArticleActivity.this, endTimeS);
					// With a limit start the end minimum is the current start. Otherwise it is the
					// later of the start and the period start.
					if (limitStartText != null && !"".equals(limitStartText)) {
						selectDate2
								.setMinTime(Long
										.valueOf(compactDateFormat.format(dateTimeFormat
												.parse(startTimeView.getText()
														.toString()))));
					} else {
						Date startTime = dateTimeFormat.parse(startTimeView.getText().toString());
						if(startTime.getTime()>=periodStartDate.getTime()){
							selectDate2.setMinTime(Long.valueOf(
									compactDateFormat.format(dateTimeFormat.parse(startTimeView.getText().toString()))));
						}else{
							selectDate2.setMinTime(Long.valueOf(
									compactDateFormat.format(periodStartDate)));
						}
					}
					selectDate2.setMark(2);
					selectDate2.setInterface(new SelectDate.DateSelect() {
						@Override
						public void onDateFinish(String time) {
							try {
								endTimeView.setText(dateTimeFormat
										.format(compactDateFormat.parse(time)));
								final WindowManager.LayoutParams lp = LeaveArticleActivity.this
										.getWindow().getAttributes();
								lp.alpha = 1f;
								LeaveArticleActivity.this.getWindow()
										.setAttributes(lp);
							} catch (ParseException e) {
								e.printStackTrace();
							}
						}
					});
					selectDate2.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							final WindowManager.LayoutParams ps = LeaveArticleActivity.this
									.getWindow().getAttributes();
							ps.alpha = 1f;
							LeaveArticleActivity.this.getWindow()
									.setAttributes(ps);
						}
					});
					WindowManager.LayoutParams lp2 = getWindow()
							.getAttributes();
					lp2.alpha = 0.5f;
					getWindow().setAttributes(lp2);
					selectDate2.showAtLocation(
							(View) findViewById(R.id.dateselect_root), Gravity.BOTTOM,
							0, 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
		return true;
	}

	/**
	 * Fills the form from the first entry of the "askleave" array. Any "isopen" value except the
	 * string "false" allows recording, and any exception leaves the form as it is.
	 */
	protected void parseLeaveDetail(String data) {
		try {
			if (data.length() <= 0) {
				Toast.makeText(LeaveArticleActivity.this,
						DateUtil.getString(this, R.string.net_work_erro),
						Toast.LENGTH_SHORT).show();
			} else {
				JSONObject object = new JSONObject(data);
				if (object.get("ret").equals(false)) {
					Toast.makeText(LeaveArticleActivity.this,
							object.getString("msg"), 0).show();
				} else {
					if ("false".equals(object.getString("isopen"))) {
						openFlag = false;
					} else {
						openFlag = true;
					}
					JSONArray jsonArray = object.getJSONArray("askleave");
					JSONObject jsonObject = jsonArray.getJSONObject(0);

					personEdit.setText(jsonObject.getString("studentname"));
					contentEdit.setText(jsonObject.getString("reason"));

					// 已有时间时优先显示，否则使用接口返回的时间
					if (!"".equals(personMessage.getStartTime())
							&& !"".equals(personMessage.getEndTime())) {
						startTimeView.setText(personMessage.getStartTime());
						endTimeView.setText(personMessage.getEndTime());
					} else {
						startTimeView.setText(jsonObject.getString("starttime")
								+ ":00:00");
						endTimeView.setText(jsonObject.getString("endtime")
								+ ":00:00");
						personMessage.setStartTime(jsonObject
								.getString("starttime") + ":00:00");
						personMessage.setEndTime(jsonObject
								.getString("endtime") + ":00:00");
					}
					personMessage.setTextContent(jsonObject.getString("reason"));
					// A "datalength" that is neither empty nor "0" means a stored voice note,
					// which is shown for playback instead of the record button.
					if (!"".equals(jsonObject.getString("datalength"))
							&& !"0".equals(jsonObject.getString("datalength"))) {
						voiceTimeView.setText(jsonObject
								.getString("datalength") + "秒 点击播放");
						filePath = jsonObject.getString("filepath");
						personMessage.setAudioContent(filePath);
						personMessage.setAudioLong(Integer.valueOf(jsonObject
								.getString("datalength")));
						findViewById(R.id.play_feedback_voice).setVisibility(
								View.VISIBLE);
						// Deleting the stored note is only offered when recording is open.
						if (openFlag)
							findViewById(R.id.delet_feedback_voice)
									.setVisibility(View.VISIBLE);
						findViewById(R.id.add_feedback_voice).setVisibility(
								View.GONE);
						final ImageView audioBgView = (ImageView) findViewById(R.id.feedback_audio_bg_imge);
						findViewById(R.id.play_feedback_voice)
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										audioPlayer.startPlayTaskAduio(
												filePath, audioBgView, filePath);
									}
								});
					} else {
						if (openFlag) { // 开放录音权限
							findViewById(R.id.add_feedback_voice)
									.setVisibility(View.VISIBLE);
							voiceDesView.setVisibility(View.GONE);
						} else { // 没有录音权限
							findViewById(R.id.add_feedback_voice)
									.setVisibility(View.GONE);
							voiceDesView.setVisibility(View.VISIBLE);
						}
					}
					findViewById(R.id.layout_leave_article).setVisibility(
							View.VISIBLE);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Must run before the first recording, since recoderAudio and stopRecoder both go through
	 * recordDialog.
	 */
	public void initMedia() {
		recordDialog = new RecordDialog(LeaveArticleActivity.this,
				R.style.dialog);
		LayoutInflater inflater2 = getLayoutInflater();
		View dialogLayout = inflater2.inflate(R.layout.record_dialog, null);
		ImageView view = (ImageView) dialogLayout.findViewById(R.id.record);
		recordDialog.init(dialogLayout, view);
	}

	/**
	 * Stops any playback, then records into the account's sound folder under a name made of the
	 * current time in compact digits plus ".mp3".
	 */
	public void recoderAudio() {
		try {
			recordButton.setText(R.string.end_recoder);
			recording = true;
			stopPlayer();
			InputMethodManager immLeft = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// While an input method is active, focus moves to the reason field.
			if (immLeft.isActive()) {
				contentEdit.requestFocus();
			}
			String fileName = compactDateFormat.format(new Date()) + ".mp3";
			String recoderPath = creatSoundPath();
			recordDialog.start(recoderPath, fileName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the save worker thread. Mode 5 takes personId from the picked user, and role 0 with
	 * user type 0 sends an empty class code.
	 */
	protected void saveAskleave() {
		if(fromType == 5){
			personId = personMessage.getId();
		}
		try {
			if (userType == 0 && roleType == 0) {
				classCode = "";
			}
			((MyApplication) getApplication())
					.getNetInterFace()
					.saveAskLeave(token, username, classCode, userType, personId,
							personMessage.getAttendanceStatus(),
							personMessage.getStartTime().trim(),
							personMessage.getEndTime().trim(),
							personMessage.getTextContent(), audioUrl,
							personMessage.getAudioLong(), uuid,
							new HttpGetNetData.HttpGetInterFace() {

								@Override
								public void onStart() {
								}

								@Override
								public void onResult(String data) {
									try {
										if (progressWindow != null)
											progressWindow.dismiss();
										if (data.length() <= 0) {
											Toast.makeText(
													LeaveArticleActivity.this,
													DateUtil.getString(
															LeaveArticleActivity.this,
															R.string.net_work_erro),
													Toast.LENGTH_SHORT).show();
										} else {
											JSONObject object = new JSONObject(
													data);
											if (object.get("ret")
													.equals(false)) {
												Toast.makeText(
														LeaveArticleActivity.this,
														object.getString("msg"),
														Toast.LENGTH_SHORT)
														.show();
											} else {
												// After a successful save the local voice file is
												// removed; failures there are ignored.
												try {
													Utils.deleteDir(personMessage
															.getAudioContent());
												} catch (Exception e) {
												}
												Toast.makeText(
														LeaveArticleActivity.this,
														"保存成功",
														Toast.LENGTH_SHORT)
														.show();
												// Result code 2 tells the caller a leave request was
												// saved.
												Intent intent = new Intent();
												LeaveArticleActivity.this
														.setResult(
																2,
																intent);
												finish();
											}
										}
									} catch (Exception e) {
									}
								}
							}, true);
		} catch (Exception e) {
		}
	}

	/**
	 * Sends userType as 0 and absenceId as the record id; which result code is returned depends on
	 * fromType and resultFlag.
	 */
	protected void saveSigAttend() {
		try {
			((MyApplication) getApplication())
					.getNetInterFace()
					.saveSigAttend(token, username, classCode, 0, personId,
							personMessage.getAttendanceStatus(),
							personMessage.getStartTime().trim(),
							personMessage.getEndTime().trim(),
							personMessage.getTextContent(), audioUrl,
							personMessage.getAudioLong(), absenceId,
							new HttpGetNetData.HttpGetInterFace() {
								@Override
								public void onStart() {
								}

								@Override
								public void onResult(String data) {
									try {
										if (progressWindow != null)
											progressWindow.dismiss();
										if (data.length() <= 0) {
											Toast.makeText(
													LeaveArticleActivity.this,
													DateUtil.getString(
															LeaveArticleActivity.this,
															R.string.net_work_erro),
													Toast.LENGTH_SHORT).show();
										} else {
											JSONObject object = new JSONObject(
													data);
											if (object.get("ret")
													.equals(false)) {
												Toast.makeText(
														LeaveArticleActivity.this,
														object.getString("msg"),
														Toast.LENGTH_SHORT)
														.show();

											} else {
												try {
													Utils.deleteDir(personMessage
															.getAudioContent());
												} catch (Exception e) {
												}
												Toast.makeText(
														LeaveArticleActivity.this,
														"保存成功",
														Toast.LENGTH_SHORT)
														.show();
												// Only mode 1 with resultFlag still true returns
												// code 1 with the new uuid and the status; every
												// other success returns code 2.
												if (fromType == 1
														&& resultFlag)
												{
													uuid = object
															.getString("uuid");
													Intent intent = new Intent();
													intent.putExtra("uuid",
															uuid);
													intent.putExtra(
															"statusid",
															personMessage
																	.getAttendanceStatus());
													LeaveArticleActivity.this
															.setResult(
																	1,
																	intent);
												} else {
													Intent intent = new Intent();
													LeaveArticleActivity.this
															.setResult(
																	2,
																	intent);
												}
												finish();
											}
										}
									} catch (Exception e) {
									}
								}
							});
		} catch (Exception e) {
		}
	}
	

	public void hideSoftinput(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Builds the account's sound folder under Tools.getExternDir, creating it when missing, and
	 * returns that path.
	 */
	public String creatSoundPath() {
		String acount = PreferencesUtils.getSharePreStr(this,
				"account_username");
		acount = acount.trim();
		String soundpath = Tools.getExternDir(this, 0) + "/" + acount;
		File file = new File(soundpath);
		if (!file.exists()) {
			file.mkdirs();
		}
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
		}
		return soundpath;
	}

	/**
	 * Builds a new popup on each call; being focusable with a background lets outside taps and
	 * Back close it.
	 */
	public void showPopupWindow() {
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupWindow = layoutInflater.inflate(
				R.layout.leave_type_select, null);
		setupPersonList(popupWindow);
		TextView title = (TextView) popupWindow
				.findViewById(R.id.leave_content_info);
		popupWindow.findViewById(R.id.leave_content_info)
				.setOnClickListener(this);
		popupWindow.findViewById(R.id.leave_back_layout).setOnClickListener(
				this);
		popupWindow.findViewById(R.id.leave_back_btn).setOnClickListener(this);
		title.setText("请选择请假人");
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		personPopup = new PopupWindow(popupWindow,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		personPopup.setFocusable(true);
		ColorDrawable cd = new ColorDrawable(Color.WHITE);
		personPopup.setBackgroundDrawable(cd);
		personPopup
				.setAnimationStyle(android.R.style.Animation_InputMethod);
		personPopup.update();
		personPopup.showAtLocation((View) findViewById(R.id.root),
				Gravity.BOTTOM, 0, 0);
	}

	public void stopPlayer() {
		if (audioPlayer != null) {
			audioPlayer.stop();
		}
	}

	/**
	 * Sleeps 500 ms on the calling thread before stopping. The recording flag makes a second stop
	 * event a no-op, and recordings under 2000 ms are rejected with a toast.
	 */
	public void stopRecoder() {
		try {
			Thread.sleep(500);
			final ImageView audioBgView = (ImageView) findViewById(R.id.feedback_audio_bg_imge);
			if (recording) {
				recording = false;
				if (recordDialog != null) {
					recordDialog.stop();

					long duration = recordEndMillis - recordStartMillis;
					if ((recordEndMillis - recordStartMillis) < 2000) {
						recordButton.setText(R.string.enter_start_recoder);
						Toast.makeText(LeaveArticleActivity.this,
								R.string.time_samll, Toast.LENGTH_SHORT)
								.show();
					} else {
						// Creates a model for the logged-in user when none exists yet.
						if (personMessage == null) {
							personMessage = new AbsencePersonMessage();
							personId = username;
							personMessage.setAbsenceId(personId);
							personMessage.setAttendanceStatus(attendanceStatus);
						}
						personMessage.setAudioContent(recordDialog.getPath());
						// The length is stored in whole seconds, truncated: 2999 ms is stored as
						// 2.
						personMessage.setAudioLong((int) duration / 1000);
						// The record button is swapped for the play and delete controls only when
						// they are not already visible.
						if (findViewById(R.id.play_feedback_voice)
								.getVisibility() == View.GONE) {
							findViewById(R.id.play_feedback_voice)
									.setVisibility(View.VISIBLE);
							findViewById(R.id.delet_feedback_voice)
									.setVisibility(View.VISIBLE);
							recordButton.setVisibility(View.GONE);
						}
						voiceTimeView.setText(formatDuration(duration) + " "
								+ getResources().getString(R.string.listen_frist));
						findViewById(R.id.play_feedback_voice)
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										audioPlayer
												.startPlayTaskAduio(recordDialog
														.getPath(), audioBgView,
														recordDialog.getPath());
									}
								});
					}
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Uploads the file at the given path. It returns "" for an empty path or an exception, null
	 * for an empty reply or a "ret" other than "true", and otherwise the reply's "url". Callers
	 * treat null, "" and "null" as failure.
	 */
	public String uploadAudio(String url, String voicetime) {
		String tempsoundUrl = null;
		if (url.length() == 0) {
			tempsoundUrl = "";
			return tempsoundUrl;
		}
		Map<String, String> params2 = new HashMap<String, String>();
		// Upload parameters: the audio format plus the stored token and the base token.
		params2.put("format", "amr-mp3");
		params2.put("token", PreferencesUtils.getSharePreStr(this,
				"TOKEN"));
		params2.put("basetoken", Tools.getBasetoken());
		try {
			OKGoUtil downloadFileUtil = new OKGoUtil();
			String msg = downloadFileUtil.uploadFile(
					StudyApplication.UPLOAD_FILE_STRING, params2, this, url,
					url);
			if (TextUtils.isEmpty(msg))
				return tempsoundUrl;
			JSONObject json = new JSONObject(msg);
			String ret = PreferencesUtils.isNull(json, "ret");
			if (ret != null && "true".equals(ret)) {
				tempsoundUrl = PreferencesUtils.isNull(json, "url");
				try {
					PreferencesUtils.isNull(json, "duration");
					audioDuration = StringUtils.convert2Int(PreferencesUtils
							.isNull(json, "duration"), 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				tempsoundUrl = null;
			}
		} catch (Exception e) {
			tempsoundUrl = "";
			e.printStackTrace();
		}
		return tempsoundUrl;
	}

}
