/*
 * Shows and edits class attendance in one of two modes chosen by the "type" extra: pageType 0 lets
 * a teacher mark each student present, absent or on leave for one date and period and submit the
 * whole class, while pageType 1 shows statistics as a pie chart plus either a leave list or a
 * per-class list. onCreate reads the extras, and initViews wires the views and calls
 * requestAttendClasses, whose reply goes to parseDayJson or parseMonthJson. Those choose a class,
 * period, cycle and date, then call requestAttendData, which picks one of three server calls and
 * passes the reply to the matching parser that rebuilds the lists and adapters. Popup selections
 * come back as Handler messages that update the indices and request again. The student lists,
 * originalStatuses, absentCount, totalDue and editIndex are shared between the row listeners,
 * onActivityResult and the submit path.
 */
package com.campus.attendance;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.activity.DateUtil;
import com.campus.application.MyApplication;
import com.campus.conmon.HttpGetNetData.HttpGetInterFace;
import com.campus.conmon.Utils;
import com.campus.patrol.PatrolData;
import com.campus.view.CustomDialog;
import com.github.mikephil.charting.charts.PieChart;
import com.mx.garrano.R;
import com.mx.garrano.activity.ChatActivity;
import com.mx.garrano.audiorecoder.HomeworkAudioPlayer;
import com.mx.garrano.utils.HanZiToPinYin;
import com.mx.garrano.utils.ListUtils;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.ScreenUtils;
import com.mx.garrano.utils.StringUtils;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.view.PieChartView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class AttendanceSetActivity extends BaseActivity implements OnClickListener {

	private String pageTitle = "考勤";
	/**
	 * Selects the mode: 0 is the daily marking page and 1 is the statistics page. It decides which
	 * parser requestAttendClasses uses and which request requestAttendData sends.
	 */
	private int pageType = 0;
	/**
	 * Passed to getAttendClass; onCreate raises it to 4 when pageType is 1.
	 */
	private int queryType = 2;
	/**
	 * Read from the "roletype" extra. Role 0 hides the call icon in leave rows, and roles 1 and 2
	 * choose between the class and overview count requests on the statistics page.
	 */
	private int roleType = 1;
	private String userName = "";
	private String token = "";
	/**
	 * A date of the form yyyy-MM-dd in the daily cycle, or a month code in the monthly cycle.
	 * setDate slices characters 0-4, 5-7 and 8-10, so a daily value must be at least ten
	 * characters long.
	 */
	private String searchDate = "";

	private LinearLayout patrolRateLayout;
	private ImageView saveButton;
	private TextView patrolRateText;

	private HomeworkAudioPlayer audioPlayer;
	private Handler messageHandler;
	private AttendancePopupWindow popupWindow;
	private SetListAdapter setAdapter;
	private LeaveListAdapter countAdapter;
	private ListView popupListView;
	/**
	 * Set once from the first anchor's width in showPopupBelow, guarded by firstLayout, and reused
	 * for every later dropdown.
	 */
	private int popupWidth;

	private ArrayList<PatrolData> patrolList = new ArrayList<>();
	private ArrayList<String> leaveTypeNames = new ArrayList<>();
	/**
	 * Index 0 holds the attendance percentage and index 1 the absence percentage; refreshPieChart
	 * reads both, so each count parser clears the list and then adds exactly two values.
	 */
	private ArrayList<Double> ratioValues = new ArrayList<>();

	/**
	 * The rows currently shown on the marking page: all students, or those matching the search
	 * text. It holds the same objects as allStudents, so a status set through a visible row also
	 * changes the matching allStudents entry.
	 */
	private ArrayList<AbsencePersonMessage> visibleStudents = new ArrayList<>();
	/**
	 * Every student of the loaded class in server order. Submission and change detection walk this
	 * list, not the filtered one.
	 */
	private ArrayList<AbsencePersonMessage> allStudents = new ArrayList<>();
	/**
	 * Rows for LeaveListAdapter on the single-class statistics page, rebuilt by
	 * parseClassCountJson.
	 */
	private ArrayList<AbsencePersonMessage> leaveStudents = new ArrayList<>();
	private ArrayList<AttendanceClassData> classDataList = new ArrayList<>();

	/**
	 * periodList, periodNames and periodCodes are filled together in parseDayJson, so one
	 * periodIndex addresses the same period in all three.
	 */
	private ArrayList<PeriodData> periodList = new ArrayList<>();
	private ArrayList<String> periodNames = new ArrayList<>();
	private ArrayList<String> periodCodes = new ArrayList<>();
	/**
	 * Cycle choices from "searchlist". circleIndex indexes these lists, and 0 means daily and 1
	 * means monthly in the handler.
	 */
	private ArrayList<String> searchNames = new ArrayList<>();
	private ArrayList<String> searchCodes = new ArrayList<>();
	/**
	 * Month choices from "monthlist", indexed by monthIndex. A month code becomes searchDate in
	 * the monthly cycle.
	 */
	private ArrayList<String> monthCodes = new ArrayList<>();
	private ArrayList<String> monthNames = new ArrayList<>();
	/**
	 * Parallel class lists indexed by classIndex. The class popup and the handler's case 1 read
	 * both.
	 */
	private ArrayList<String> classNames = new ArrayList<>();
	private ArrayList<String> classCodes = new ArrayList<>();

	private ListView setListView;
	private ListView countListView;
	private TextView select1Text;
	private TextView select2Text;
	private TextView statusHintText;
	private RelativeLayout select1Layout;
	private RelativeLayout select2Layout;
	private RelativeLayout pieViewLayout;
	private double comeRate;

	private PieChart pieChart;
	private ImageView noPercentImage;
	private InputMethodManager inputMethodManager;

	private String classId = "";
	private String className = "";
	private String periodCode = "";
	private String periodName = "";
	private String pickedDate = "";
	private String serverDate = "";
	private String serverDateLong = "";
	private String searchCode = "";
	private String searchName = "";
	private String monthCode = "";
	private String monthName = "";
	/**
	 * Mirrors the server's "isopen" flag. When false, the status buttons become read-only and only
	 * an existing leave can be opened for viewing.
	 */
	private boolean attendanceOpen = false;

	/**
	 * totalDue is the number of loaded students, and absentCount is the number whose status is not
	 * 0. The hint shows totalDue minus absentCount as present, for example 30 and 3 give 27.
	 */
	private int totalDue = 0;
	private int absentCount = 0;
	private int periodIndex = 0;
	private int classIndex = 0;
	/**
	 * 0 for the daily cycle and 1 for the monthly cycle. requestAttendData sends circleIndex + 1
	 * as the count type.
	 */
	private int circleIndex = 0;
	/**
	 * -1 while no month is chosen. On the statistics page a click on the second selector then
	 * opens the date picker instead of the month popup.
	 */
	private int monthIndex = -1;
	/**
	 * Highlighted row of the status filter popup. When it is 0, a tap on a class row in the
	 * overview opens class statistics; any other value opens the status list.
	 */
	private int statusIndex = 0;
	/**
	 * Set only by the picker's positive button, so onDatePicked acts only when the user confirms
	 * with that button.
	 */
	private boolean pickingDate = false;
	/**
	 * Position of the row being edited or expanded: an index into visibleStudents on the marking
	 * page, or into leaveStudents for the expanded leave row. -1 means none.
	 */
	private int editIndex = -1;
	/**
	 * Status a student had before a leave button was tapped, so onActivityResult can put it back
	 * if the leave editor is cancelled.
	 */
	private int previousStatus = 0;
	/**
	 * 1 for a normal launch, 0 when this activity was opened from the overview list with the
	 * class, date, cycle and month passed in as extras.
	 */
	private int fromSource = 1;
	private int statusFilter = 0;
	/**
	 * Sort direction for getLeaderAttendCount: 1 pairs with the ascending arrow and 2 with the
	 * descending arrow. sortField names the column the server sorts by.
	 */
	private int sortOrder = 2;
	private String sortField = "nocomenum";
	private ArrayList<String> statusFilterNames = new ArrayList<String>();
	/**
	 * Number of leaves still awaiting confirmation (sure type 1). While it is above zero,
	 * parseAttendListJson keeps the save button hidden.
	 */
	private int unconfirmedCount = 0;

	private boolean firstLayout = true;
	private DatePickerDialog.OnDateSetListener dateSetListener;
	private String notificationText = "";
	/**
	 * Status of each allStudents entry as loaded, at the same index. confirmSubmit compares
	 * against it to list the students whose status changed.
	 */
	private ArrayList<Integer> originalStatuses = new ArrayList<>();

	/**
	 * Caches the views of one leave row so that a recycled convertView skips the findViewById
	 * calls.
	 */
	class LeaveItemHolder {
		LinearLayout moreLayout;
		LinearLayout leavePlayVoice;
		LinearLayout feedbackPlayVoice;
		ImageView headPhoto;
		ImageView phoneIcon;
		ImageView messageIcon;
		ImageView arrowRight;
		ImageView arrowDown;
		ImageView leaveAudioBg;
		ImageView feedbackAudioBg;
		TextView nameText;
		TextView phoneText;
		TextView leaveStatusText;
		TextView feedbackNoteText;
		TextView leaveNoteText;
		TextView leaveVoiceTime;
		TextView feedbackVoiceTime;
		TextView voiceDesc;
		TextView feedbackVoiceDesc;
	}

	/**
	 * Lists leaveStudents on the class statistics page. The item click listener set in onCreate
	 * toggles editIndex, and getView expands only that row.
	 */
	class LeaveListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return leaveStudents.size();
		}

		@Override
		public Object getItem(int position) {
			return leaveStudents.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			String statusText, sureLabel;
			final AbsencePersonMessage message;
			LeaveItemHolder holder;
			if (convertView == null) {
				holder = new LeaveItemHolder();
				convertView = View.inflate(AttendanceSetActivity.this,
						R.layout.student_leavedetail_item, null);
				holder.headPhoto = (ImageView) convertView.findViewById(R.id.leave_head_photo);
				holder.nameText = (TextView) convertView.findViewById(R.id.leave_name);
				holder.phoneText = (TextView) convertView.findViewById(R.id.tv_phone);
				holder.leaveStatusText = (TextView) convertView.findViewById(R.id.tv_leave_status);
				holder.leaveNoteText = (TextView) convertView.findViewById(R.id.tv_leave_note);
				holder.moreLayout = (LinearLayout) convertView.findViewById(R.id.layout_more);
				holder.feedbackNoteText = (TextView) convertView.findViewById(R.id.tv_feedback_note);
				holder.leavePlayVoice = (LinearLayout) convertView.findViewById(R.id.leave_play_voice);
				holder.feedbackPlayVoice = (LinearLayout) convertView.findViewById(R.id.feedback_play_voice);
				holder.voiceDesc = (TextView) convertView.findViewById(R.id.tv_voice);
				holder.feedbackVoiceDesc = (TextView) convertView.findViewById(R.id.tv_feedbackvoice_des);
				holder.arrowRight = (ImageView) convertView.findViewById(R.id.iv_arrowr);
				holder.arrowDown = (ImageView) convertView.findViewById(R.id.iv_arrowd);
				holder.phoneIcon = (ImageView) convertView.findViewById(R.id.iv_phone);
				holder.messageIcon = (ImageView) convertView.findViewById(R.id.iv_message);
				holder.leaveVoiceTime = (TextView) convertView.findViewById(R.id.leave_voicetime);
				holder.feedbackVoiceTime = (TextView) convertView.findViewById(R.id.feedback_voicetime);
				holder.leaveAudioBg = (ImageView) convertView.findViewById(R.id.leave_audio_bg_imge);
				holder.feedbackAudioBg = (ImageView) convertView.findViewById(R.id.feedback_audio_bg_imge);
				convertView.setTag(holder);
			} else {
				holder = (LeaveItemHolder) convertView.getTag();
			}

			// Role 0 gets no call action; the other roles see the phone icon.
			if (roleType == 0) {
				holder.phoneIcon.setVisibility(View.GONE);
			} else {
				holder.phoneIcon.setVisibility(View.VISIBLE);
			}
			message = leaveStudents.get(position);
			holder.nameText.setText(message.getName());
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.head_boy_circle)
					.showImageForEmptyUri(R.drawable.head_boy_circle)
					.showImageOnFail(R.drawable.head_boy_circle).cacheInMemory(true)
					.cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(90)).build();
			String headPhoto = message.getImageUrl();
			ImageLoader.getInstance().displayImage(headPhoto, holder.headPhoto, options);

			// Status 2 is personal leave and 3 is sick leave, and both can expand to show details.
			// Any other status is shown as truancy with the arrow hidden, because such rows never
			// expand.
			if (message.getAttendanceStatus() == 2) {
				statusText = "事假";
				holder.arrowRight.setVisibility(View.VISIBLE);
			} else if (message.getAttendanceStatus() == 3) {
				statusText = "病假";
				holder.arrowRight.setVisibility(View.VISIBLE);
			} else {
				statusText = "旷课";
				holder.arrowRight.setVisibility(View.INVISIBLE);
			}

			message.getStartTime();
			message.getEndTime();
			holder.phoneText.setText(message.getPhone());

			// Sure type 1 marks a leave that is not yet confirmed, and it is shown in red in
			// brackets after the status.
			if (message.getSureType() == 1) {
				sureLabel = "待确认";
			} else {
				sureLabel = "";
			}

			// The feedback block appears only when the sure type is neither 1 nor 0 and there is
			// either feedback audio or feedback text. For example, sure type 2 with a feedback
			// reason shows it, and sure type 0 hides it.
			if (message.getSureType() != 1
					&& (!"".equals(message.getFeedbackAudioContent()) || !""
							.equals(message.getFeedbackTextContent()))
					&& message.getSureType() != 0) {
				convertView.findViewById(R.id.more_line).setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.layout_feedback_note).setVisibility(View.VISIBLE);
			} else {
				convertView.findViewById(R.id.more_line).setVisibility(View.GONE);
				convertView.findViewById(R.id.layout_feedback_note).setVisibility(View.GONE);
			}

			// Three renderings: truancy alone in red, a leave name in plain text, or a leave name
			// followed by the red pending mark.
			if ("".equals(sureLabel)) {
				if ("旷课".equals(statusText)) {
					holder.leaveStatusText.setText(Html.fromHtml("<html><body><p><font color=\"red\">"
							+ statusText + "</font></p></body></html>"));
				} else {
					holder.leaveStatusText.setText(statusText);
				}
			} else {
				String descText = "<html><body><p>" + statusText + "(<font color=\"red\">"
						+ sureLabel + "</font>)</p></body></html>";
				holder.leaveStatusText.setText(Html.fromHtml(descText));
			}

			// Falls back to a placeholder text when the reason is null or empty, and the feedback
			// text is handled the same way.
			if (message.getTextContent() != null && message.getTextContent().length() > 0) {
				holder.leaveNoteText.setText(message.getTextContent());
			} else {
				holder.leaveNoteText.setText("无");
			}

			if (message.getFeedbackTextContent() != null
					&& message.getFeedbackTextContent().length() > 0) {
				holder.feedbackNoteText.setText(message.getFeedbackTextContent());
			} else {
				holder.feedbackNoteText.setText("无");
			}

			// A voice length of 0 means there is no recording, so the play control is replaced by
			// its description text. The same check applies to the feedback voice below.
			if (message.getAudioLong() == 0) {
				holder.leavePlayVoice.setVisibility(View.GONE);
				holder.voiceDesc.setVisibility(View.VISIBLE);
			} else {
				holder.leavePlayVoice.setVisibility(View.VISIBLE);
				holder.voiceDesc.setVisibility(View.GONE);
			}

			if (message.getFeedbackAudioLong() == 0) {
				holder.feedbackPlayVoice.setVisibility(View.GONE);
				holder.feedbackVoiceDesc.setVisibility(View.VISIBLE);
			} else {
				holder.feedbackPlayVoice.setVisibility(View.VISIBLE);
				holder.feedbackVoiceDesc.setVisibility(View.GONE);
			}

			holder.leaveVoiceTime.setText(message.getAudioLong() + "秒" + "  " + "点击播放");
			holder.feedbackVoiceTime.setText(message.getFeedbackAudioLong() + "秒" + "  " + "点击播放");
			holder.leaveAudioBg.setTag(message.getAudioContent());
			holder.feedbackAudioBg.setTag(message.getFeedbackAudioContent());
			holder.leaveAudioBg.setBackgroundResource(R.drawable.sf_task_audio_strength3);
			holder.feedbackAudioBg.setBackgroundResource(R.drawable.sf_task_audio_strength3);

			// Only leave rows can expand, and only the one at editIndex. Truancy rows stay
			// collapsed with the arrow invisible, so the row keeps its layout space.
			if (!"旷课".equals(statusText)) {
				if (editIndex == position) {
					holder.moreLayout.setVisibility(View.VISIBLE);
					holder.arrowDown.setVisibility(View.VISIBLE);
					holder.arrowRight.setVisibility(View.GONE);
				} else {
					holder.moreLayout.setVisibility(View.GONE);
					holder.arrowDown.setVisibility(View.GONE);
					holder.arrowRight.setVisibility(View.VISIBLE);
				}
			} else {
				holder.moreLayout.setVisibility(View.GONE);
				holder.arrowDown.setVisibility(View.GONE);
				holder.arrowRight.setVisibility(View.INVISIBLE);
			}

			// Asks for confirmation and then starts ACTION_CALL to the student's phone number;
			// Android requires the call-phone permission for this action.
			holder.phoneIcon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(AttendanceSetActivity.this)
							.setTitle("提示")
							.setMessage("确认要给  " + message.getName() + "  打电话吗？")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											Intent dlIntent = new Intent(
													Intent.ACTION_CALL, Uri.parse("tel:"
															+ message.getPhone()));
											startActivity(dlIntent);
										}
									}).setNegativeButton("取消", null).show();
				}
			});

			// Opens ChatActivity for this student, passing the student id under the key "ID".
			holder.messageIcon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("ID", message.getId());
					intent.setClass(AttendanceSetActivity.this, ChatActivity.class);
					startActivity(intent);
				}
			});

			final ImageView leaveAudioBg = holder.leaveAudioBg;
			holder.leavePlayVoice.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Plays the leave recording and animates the row's indicator. The feedback
					// handler below does the same with the feedback recording.
					audioPlayer.startPlayTaskAduio(message.getAudioContent(), leaveAudioBg,
							message.getAudioContent());
				}
			});
			final ImageView feedbackAudioBg = holder.feedbackAudioBg;
			holder.feedbackPlayVoice.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					audioPlayer.startPlayTaskAduio(message.getFeedbackAudioContent(),
							feedbackAudioBg, message.getFeedbackAudioContent());
				}
			});

			return convertView;
		}
	}

	@SuppressLint("NewApi")
	private void showPopupBelow(View v) {
		try {
			int[] location = new int[2];
			v.getLocationOnScreen(location);
			v.measure(0, 0);
			// The width is measured only on the first call. Later anchors, such as the other
			// selector, get the first anchor's width.
			if (firstLayout) {
				popupWidth = v.getWidth();
				firstLayout = false;
			}
			int yPosition = location[1] + v.getHeight();
			int xPosition = location[0] + popupWidth - 10;
			popupWindow.setWidth(popupWidth);
			popupWindow.showAsDropDown(v);
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.alpha = 0.5f;
			getWindow().setAttributes(lp);
		} catch (Exception e) {
		}
	}

	/**
	 * One period from "periodlist". Its start and end times are joined to searchDate when the
	 * leave editor opens, and searchType 1 marks the server's default period.
	 */
	class PeriodData {
		private String code;
		private String name;
		private int searchType;
		private String startTime;
		private String endTime;

		public PeriodData() {
			code = "";
			name = "";
			searchType = 0;
			startTime = "";
			endTime = "";
		}
	}

	/**
	 * statusButtons are ordered by status value: 0 present, 1 absent, 2 personal leave, 3 sick
	 * leave. A student's status is therefore used directly as the array index.
	 */
	class SetItemHolder {
		ImageView headPhoto;
		ImageView timeIcon;
		TextView nameText;
		TextView phoneText;
		TextView entryTimeText;
		TextView[] statusButtons = new TextView[4];
		RelativeLayout entryLayout;
	}

	/**
	 * Lists visibleStudents on the marking page. Each row shows four status buttons and a check-in
	 * line, and when attendance is open it edits the student's status in place.
	 */
	class SetListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return visibleStudents.size();
		}

		@Override
		public Object getItem(int position) {
			return visibleStudents.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, android.view.ViewGroup parent) {

			final SetItemHolder rowHolder;
			if (convertView == null) {
				rowHolder = new SetItemHolder();
				convertView = View.inflate(AttendanceSetActivity.this,
						R.layout.attendance_set_item, null);
				rowHolder.headPhoto = (ImageView) convertView.findViewById(R.id.set_head_photo);
				rowHolder.nameText = (TextView) convertView.findViewById(R.id.set_name);
				rowHolder.phoneText = (TextView) convertView.findViewById(R.id.set_phone);
				rowHolder.statusButtons[0] = (TextView) convertView.findViewById(R.id.btn_at_school);
				rowHolder.statusButtons[1] = (TextView) convertView.findViewById(R.id.btn_absence);
				rowHolder.statusButtons[2] = (TextView) convertView.findViewById(R.id.btn_affair);
				rowHolder.statusButtons[3] = (TextView) convertView.findViewById(R.id.btn_sick);
				rowHolder.entryLayout = (RelativeLayout) convertView.findViewById(R.id.rl_entry);
				rowHolder.entryTimeText = (TextView) convertView.findViewById(R.id.tv_entry_time);
				rowHolder.timeIcon = (ImageView) convertView.findViewById(R.id.iv_time);
				convertView.setTag(rowHolder);
			} else {
				rowHolder = (SetItemHolder) convertView.getTag();
			}

			final AbsencePersonMessage person = visibleStudents.get(position);
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.head_boy_circle)
					.showImageForEmptyUri(R.drawable.head_boy_circle)
					.showImageOnFail(R.drawable.head_boy_circle).cacheInMemory(true)
					.cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(90)).build();
			String photoUrl = person.getImageUrl();
			ImageLoader.getInstance().displayImage(photoUrl, rowHolder.headPhoto, options);
			rowHolder.nameText.setText(person.getName());
			rowHolder.phoneText.setText(person.getPhone());
			// A status outside 0 to 3 would index past the four buttons and throw.
			updateBtnBackground(rowHolder.statusButtons, person.getAttendanceStatus());

			// A leave (status 2 or 3) is confirmed unless its sure type is 1
			int isLeave;
			int leaveConfirmed;
			int attendanceStatus = person.getAttendanceStatus();
			if (attendanceStatus != 2 && attendanceStatus != 3) {
				leaveConfirmed = 0;
				isLeave = 0;
			} else if (person.getSureType() == 1) {
				leaveConfirmed = 0;
				isLeave = 1;
			} else {
				leaveConfirmed = 1;
				isLeave = 1;
			}

			// A student counts as checked in when the attendance time text is not empty.
			int hasCheckIn;
			if ("".equals(person.getAttendancetime())) {
				hasCheckIn = 0;
			} else {
				hasCheckIn = 1;
			}

			int type = person.getType();

			// Picks the check-in line in order: an unconfirmed leave shows the pending mark, a
			// confirmed leave without check-in hides the line, type 1 hides it, no check-in shows
			// the red unchecked mark, and otherwise the time is shown in green. For example,
			// status 0, type 0 and a non-empty time reach the last branch. Type falls back to 1
			// when the server value cannot be parsed.
			if (isLeave != 0 && leaveConfirmed == 0) {
				rowHolder.entryTimeText.setText("待确认");
				rowHolder.entryTimeText.setTextColor(Color.RED);
				rowHolder.timeIcon.setVisibility(View.INVISIBLE);
				rowHolder.entryLayout.setVisibility(View.VISIBLE);
			} else if (isLeave != 0 && leaveConfirmed != 0 && hasCheckIn == 0) {
				rowHolder.entryLayout.setVisibility(View.GONE);
			} else if (type == 1) {
				rowHolder.entryLayout.setVisibility(View.GONE);
			} else if (hasCheckIn == 0) {
				rowHolder.entryTimeText.setText("未打卡");
				rowHolder.entryTimeText.setTextColor(Color.RED);
				rowHolder.timeIcon.setImageResource(R.drawable.attendance_no_checkin);
				rowHolder.timeIcon.setVisibility(View.VISIBLE);
				rowHolder.entryLayout.setVisibility(View.VISIBLE);
			} else {
				rowHolder.entryTimeText.setText(person.getAttendancetime());
				rowHolder.entryTimeText.setTextColor(Color.rgb(101, 174, 66));
				rowHolder.timeIcon.setImageResource(R.drawable.attendance_entry_time);
				rowHolder.timeIcon.setVisibility(View.VISIBLE);
				rowHolder.entryLayout.setVisibility(View.VISIBLE);
			}

			if (attendanceOpen) {
				// In open mode every button gets a handler. It finds the tapped button by
				// comparing view ids, because the loop index is not captured.
				for (int j = 0; j < rowHolder.statusButtons.length; j++) {
					TextView btn = rowHolder.statusButtons[j];
					btn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (pageType == 0) {
								inputMethodManager.hideSoftInputFromWindow(
										findViewById(R.id.search_edit1).getWindowToken(), 0);
							}
							for (int k = 0; k < rowHolder.statusButtons.length; k++) {
								if (v.getId() == rowHolder.statusButtons[k].getId()) {
									updateBtnBackground(rowHolder.statusButtons, k);
									// The count changes only when a student crosses between
									// present and not present; switching between two absence kinds
									// leaves it alone. Example: with 30 due and 2 absent, marking
									// a present student absent gives 3 and a hint of 27.
									if (person.getAttendanceStatus() == 0 && k != 0) {
										absentCount++;
									} else if (person.getAttendanceStatus() != 0 && k == 0) {
										absentCount--;
									}
									statusHintText.setText("提示:应到" + totalDue + "人,实到"
											+ ((totalDue - absentCount)) + "人");
									// Saved before the status changes so that a cancelled leave
									// edit can restore it.
									previousStatus = person.getAttendanceStatus();
									// Present and absent are applied at once. A leave is applied
									// in advance, and then the editor opens with request code 0;
									// onActivityResult keeps or rolls back the change.
									if (k == 0 || k == 1) {
										person.setAttendanceStatus(k);
									} else {
										editIndex = position;
										person.setAttendanceStatus(k);
										Intent intent = new Intent();
										intent.setClass(AttendanceSetActivity.this,
												LeaveArticleActivity.class);
										intent.putExtra("title", "编辑请假条");
										intent.putExtra("from", 1);
										intent.putExtra("personMessage", person);
										intent.putExtra("searchdate", searchDate);
										intent.putExtra("period", periodCode);
										intent.putExtra("classcode", classId);
										// periodIndex must point into periodList here; the period
										// times become full start and end stamps by being appended
										// to searchDate.
										intent.putExtra(
												"periodstarttime",
												searchDate
														+ " "
														+ periodList.get(periodIndex).startTime);
										intent.putExtra(
												"periodendtime",
												searchDate
														+ " "
														+ periodList.get(periodIndex).endTime);
										audioPlayer.stopPlayer();
										startActivityForResult(intent, 0);
									}
								}
							}
						}
					});
				}
			} else {
				// Read-only mode: all buttons are disabled except the one for the current status,
				// which can only open an existing leave note for viewing.
				for (TextView btn : rowHolder.statusButtons) {
					btn.setClickable(false);
				}
				rowHolder.statusButtons[person.getAttendanceStatus()].setClickable(true);
				rowHolder.statusButtons[person.getAttendanceStatus()]
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								if (person.getAttendanceStatus() == 2
										|| person.getAttendanceStatus() == 3) {
									editIndex = position;
									Intent intent = new Intent();
									intent.setClass(AttendanceSetActivity.this,
											LeaveArticleActivity.class);
									intent.putExtra("title", "查看请假条");
									intent.putExtra("from", 0);
									intent.putExtra("personMessage", person);
									intent.putExtra("searchdate", searchDate);
									intent.putExtra("period", periodCode);
									intent.putExtra("classcode", classId);
									audioPlayer.stopPlayer();
									startActivity(intent);
								}
							}
						});
			}
			return convertView;
		}
	}

	private void confirmSubmit() {
		// Checks the whole class before submitting. If no status changed it submits at once;
		// otherwise a dialog shows the due, present and absent counts and up to two changed names,
		// and submits only on confirmation.
		if (ListUtils.isEmpty(allStudents)) {
			Tools.toast(this, "暂无考勤数据需要上报", "", Toast.LENGTH_SHORT);
			return;
		}
		ArrayList<String> changedStudents = new ArrayList<String>();
		for (int i = 0; i < allStudents.size(); i++) {
			// The Integer from originalStatuses is unboxed because the other side is an int, so
			// the statuses are compared by value.
			if (originalStatuses.get(i) != allStudents.get(i).getAttendanceStatus()) {
				changedStudents.add(allStudents.get(i).getName());
			}
		}

		if (changedStudents.size() == 0) {
			submitAttendance();
		} else {
			// One changed name is shown alone. With more, the first two are joined and an ellipsis
			// is added, for example A, B and C give "A,B...".
			if (changedStudents.size() == 1) {
				notificationText = changedStudents.get(0);
			} else {
				notificationText = changedStudents.get(0) + ","
						+ changedStudents.get(1) + "...";
			}

			CustomDialog.Builder builder = new CustomDialog.Builder(this);
			builder.setTitle("考勤情况");
			builder.setDue(String.valueOf(totalDue));
			builder.setActual(String.valueOf(totalDue - absentCount));
			builder.setAbsence(String.valueOf(absentCount));
			builder.setNotification(notificationText);
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.setPositiveButton("确认上报", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					submitAttendance();
				}
			});
			builder.create().show();
		}
	}

	private void submitAttendance() {
		// The submitting flag blocks a second upload while one is in flight. Every result path and
		// every exception clears it so the user can retry.
		if (submitting) {
			Tools.toast(this, "正在上报请稍等", "", Toast.LENGTH_SHORT);
		} else {
			submitting = true;
			try {
				JSONArray records = new JSONArray();
				// Sends every student in allStudents, so the search filter never limits what is
				// uploaded. Each record holds the student code, the status and the leave id.
				for (int i = 0; i < allStudents.size(); i++) {
					JSONObject record = new JSONObject();
					record.put("studentcode", allStudents.get(i).getId());
					record.put("statusid", allStudents.get(i).getAttendanceStatus());
					record.put("askLeaveId", allStudents.get(i).getAbsenceId());
					records.put(record);
				}
				// The 1 is only an initial capacity; the list grows to hold all six parameters.
				List params = new ArrayList(1);
				params.add(new BasicNameValuePair("usercode", userName));
				params.add(new BasicNameValuePair("token", token));
				params.add(new BasicNameValuePair("searchtype", "0"));
				params.add(new BasicNameValuePair("classcode", classId));
				params.add(new BasicNameValuePair("content", records.toString()));
				params.add(new BasicNameValuePair("basetoken", Tools.getBasetoken()));
				((MyApplication) getApplication()).getNetInterFace().saveAttendRecords(params,
						new HttpGetInterFace() {
							@Override
							public void onStart() {
							}

							@Override
							public void onResult(String result) {
								try {
									submitting = false;
									// An empty reply means a network failure. "ret" false shows
									// the server's message. Anything else counts as success, which
									// closes the page and stops audio.
									if (result.length() <= 0) {
										Toast.makeText(AttendanceSetActivity.this,
												DateUtil.getString(AttendanceSetActivity.this,
														R.string.net_work_erro),
												Toast.LENGTH_SHORT).show();
									} else {
										JSONObject obj = new JSONObject(result);
										// equals(false) compares against a boxed Boolean, so only
										// a JSON boolean false matches, not a string.
										if (obj.get("ret").equals(false)) {
											Toast.makeText(AttendanceSetActivity.this,
													obj.getString("msg"), Toast.LENGTH_SHORT)
													.show();
										} else {
											Toast.makeText(AttendanceSetActivity.this, "批量保存成功",
													Toast.LENGTH_SHORT).show();
											finish();
											audioPlayer.stopPlayer();
										}
									}
								} catch (Exception e) {
									submitting = false;
								}
							}
						});
			} catch (Exception e) {
				submitting = false;
			}
		}
	}

	/**
	 * Returns the index of the last element equal to value, or -1 for a null or empty value or
	 * when nothing matches. For example, [a, b, a] with a gives 2.
	 */
	private int findIndex(ArrayList<String> list, String value) {
		int index = -1;
		if (value == null || value.length() == 0) {
			return index;
		}
		for (int i = 0; i < list.size(); i++) {
			if (value.equals(list.get(i))) {
				index = i;
			}
		}
		return index;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String id;
		int status;
		switch (resultCode) {
		case 1:
			id = data.getStringExtra("uuid");
			status = data.getIntExtra("statusid", 2);
			visibleStudents.get(editIndex).setAbsenceId(id);
			visibleStudents.get(editIndex).setAttendanceStatus(status);
			setAdapter.notifyDataSetChanged();
			break;
		default:
			visibleStudents.get(editIndex).setAttendanceStatus(previousStatus);
			// The click added one absence only if the student had been present, so the rollback
			// subtracts only in that case. Example: present, then sick (2 to 3), then cancel gives
			// 2 again.
			if (previousStatus == 0) {
				absentCount--;
			}
			statusHintText.setText("提示:应到" + totalDue + "人,实到" + ((totalDue - absentCount))
					+ "人");
			setAdapter.notifyDataSetChanged();
			break;
		}
	}

	@SuppressLint("NewApi")
	private void initViews() {
		try {
			select1Layout = (RelativeLayout) findViewById(R.id.layout_select1);
			select2Layout = (RelativeLayout) findViewById(R.id.layout_select2);
			select1Layout.setOnClickListener(this);
			select2Layout.setOnClickListener(this);
			patrolRateLayout = (LinearLayout) findViewById(R.id.patrol_rate_change);
			patrolRateText = (TextView) patrolRateLayout.findViewById(R.id.tv_patrol_ratetext);
			TextView t = (TextView) findViewById(R.id.content_info);
			// Measures the title with no constraints so that its natural width is known before
			// layout has run.
			int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			t.measure(w, h);
			int width = t.getMeasuredWidth();
			// Limits the class label to half of the width left beside the title, minus 40dp.
			// Example: 1080px screen, 300px title and 40dp equal to 120px give (1080-300)/2-120,
			// which is 270px.
			patrolRateText.setMaxWidth((ScreenUtils.getScreenWidth(this) - width) / 2
					- PreferencesUtils.dip2px(this, 40));
			patrolRateLayout.setOnClickListener(this);
			patrolRateText.setOnClickListener(this);
			statusHintText = (TextView) findViewById(R.id.tv_attendance_set);
			select1Text = (TextView) select1Layout.findViewById(R.id.tv_selcet1);
			select2Text = (TextView) select2Layout.findViewById(R.id.tv_selcet2);
			pieViewLayout = (RelativeLayout) findViewById(R.id.attendance_count_pieview);
			setListView = (ListView) findViewById(R.id.attendance_set_list);
			countListView = (ListView) findViewById(R.id.attendance_count_list);
			saveButton = (ImageView) findViewById(R.id.btn_attendance_save);
			saveButton.setOnClickListener(this);
			pieChart = (PieChart) findViewById(R.id.chart1);

			// The statistics page hides the marking section, and the overview launch also hides
			// the summary totals. The marking page hides the statistics and, at first, the save
			// button, and shows the search box.
			if (pageType == 1) {
				findViewById(R.id.attendance_set).setVisibility(View.GONE);
				if (fromSource == 1 && roleType == 2) {
					findViewById(R.id.count_total_des).setVisibility(View.GONE);
				}
				select1Text.setText("周期:按月");
			} else {
				findViewById(R.id.attendance_count).setVisibility(View.GONE);
				findViewById(R.id.btn_attendance_save).setVisibility(View.GONE);
				select2Text.setText("状态:全部");
				findViewById(R.id.rl_search).setVisibility(View.VISIBLE);
				findViewById(R.id.clear_input).setOnClickListener(this);
				((EditText) findViewById(R.id.search_edit1)).addTextChangedListener(searchWatcher);
			}
			// The list positions 0 to 3 are sent as statusFilter, so this order must match the
			// server's filter codes. The first two characters of each entry become the header
			// label.
			statusFilterNames.add("缺勤(包括旷课、事假、病假)");
			statusFilterNames.add("旷课");
			statusFilterNames.add("事假");
			statusFilterNames.add("病假");
			audioPlayer = new HomeworkAudioPlayer(this, null, 0, true);
			requestAttendClasses();
		} catch (Exception e) {

		}
	}

	/**
	 * Rebuilds visibleStudents from allStudents whenever the search text changes. The list is
	 * refreshed through handler message 4.
	 */
	private TextWatcher searchWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// The empty check trims the text, but the match uses the raw text against the name and
			// both pinyin forms. An empty entry restores the full list and hides the clear button.
			if (s.toString().trim().length() != 0) {
				findViewById(R.id.clear_input).setVisibility(View.VISIBLE);
				// The list is cleared and the adapter notified before it is refilled, so the view
				// never holds a count larger than the list.
				visibleStudents.clear();
				if (setAdapter != null) {
					setAdapter.notifyDataSetChanged();
				}
				for (int i = 0; i < allStudents.size(); i++) {
					AbsencePersonMessage person = allStudents.get(i);
					if (person.getName().contains(s)
							|| HanZiToPinYin.converterToSpellEx(person.getName()).contains(s)
							|| HanZiToPinYin.converterToSpell(person.getName()).contains(s)) {
						visibleStudents.add(person);
					}
				}
			} else {
				findViewById(R.id.clear_input).setVisibility(View.INVISIBLE);
				visibleStudents.clear();
				if (setAdapter != null) {
					setAdapter.notifyDataSetChanged();
				}
				visibleStudents.addAll(allStudents);
			}
			messageHandler.sendEmptyMessage(4);
		}

	};
	private boolean submitting = false;

	/**
	 * Parses the class, cycle and month lists for the statistics page. It keeps a preset class
	 * when the server still lists it and otherwise falls back to the class the server marks as
	 * default, sets the selector labels, and then loads the counts.
	 */
	protected void parseMonthJson(String jsonStr) {
		try {
			if (jsonStr.length() <= 0) {
				Toast.makeText(this, DateUtil.getString(this, R.string.net_work_erro),
						Toast.LENGTH_SHORT).show();
			} else {
				JSONObject obj = new JSONObject(jsonStr);
				if (obj.get("ret").equals(false)) {
					Toast.makeText(this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
				} else {
					searchNames.clear();
					searchCodes.clear();
					monthCodes.clear();
					monthNames.clear();
					classDataList.clear();
					classNames.clear();
					serverDate = obj.getString("curdate");
					serverDateLong = obj.getString("curdatelong");

					JSONArray classArr = obj.getJSONArray("classlist");
					// This local shadows the field. Writes to the field go through
					// this.classIndex.
					int classIndex = -1;
					String classCode = "";
					for (int i = 0; i < classArr.length(); i++) {
						JSONObject classObj = classArr.getJSONObject(i);
						AttendanceClassData data = new AttendanceClassData();
						data.setId(classObj.getString("code"));
						data.setName(classObj.getString("name"));
						data.setType(classObj.getInt("searchType"));
						// A default class is taken only when no class was preset by the launch
						// extras.
						if (classObj.getInt("searchType") == 1
								&& (classId == null || "".equals(classId))) {
							classCode = classObj.getString("code");
							className = classObj.getString("name");
							classIndex = i;
						}
						classDataList.add(data);
						classNames.add(classObj.getString("name"));
						classCodes.add(classObj.getString("code"));
					}

					// A preset class that is missing from the new list is replaced by the default
					// class. If there is no default either, the index stays -1 and the name lookup
					// throws into the catch.
					if (classCodes.size() > 0) {
						if (classId != null && classId.length() != 0) {
							this.classIndex = findIndex(classCodes, classId);
							if (this.classIndex == -1) {
								classId = classCode;
								this.classIndex = classIndex;
							}
							className = classNames.get(this.classIndex);
						} else {
							classId = classCode;
						}
					}

					JSONArray searchArr = obj.getJSONArray("searchlist");
					for (int i = 0; i < searchArr.length(); i++) {
						JSONObject searchObj = searchArr.getJSONObject(i);
						searchNames.add(searchObj.getString("name"));
						searchCodes.add(searchObj.getString("code"));
					}

					JSONArray monthArr = obj.getJSONArray("monthlist");
					for (int i = 0; i < monthArr.length(); i++) {
						JSONObject monthObj = monthArr.getJSONObject(i);
						monthNames.add(monthObj.getString("name"));
						monthCodes.add(monthObj.getString("code"));
					}

					// The school-wide overview never offers a class switch. Other views show it
					// only when there is more than one class.
					if (pageType == 1 && roleType == 2 && fromSource == 1) {
						patrolRateLayout.setVisibility(View.GONE);
					} else {
						if (classDataList.size() > 1) {
							patrolRateText.setText(className);
							patrolRateLayout.setVisibility(View.VISIBLE);
						}
					}

					// circleIndex must be valid for searchCodes, and in the monthly cycle
					// monthIndex must be valid for monthNames. Both come from the intent when
					// fromSource is 0.
					searchCode = searchCodes.get(circleIndex);
					select1Text.setText("周期:" + searchNames.get(circleIndex));

					// A normal launch always starts on the server's current date. An overview
					// launch keeps the date it was passed.
					if (fromSource == 1) {
						searchDate = serverDate;
					}
					if (circleIndex == 0) {
						select2Text.setText("时间:" + searchDate);
					} else {
						select2Text.setText("月份:" + monthNames.get(monthIndex));
						monthCode = monthCodes.get(monthIndex);
					}

					requestAttendData();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses classes and periods for the marking page. It keeps a preset class and period when
	 * they are still listed and otherwise uses the server's defaults, resets the date to the
	 * server date, and loads the student list.
	 */
	private void parseDayJson(String jsonStr) {
		try {
			if (jsonStr.length() <= 0) {
				Toast.makeText(this, DateUtil.getString(this, R.string.net_work_erro),
						Toast.LENGTH_SHORT).show();
			} else {
				JSONObject obj = new JSONObject(jsonStr);
				if (obj.get("ret").equals(false)) {
					Toast.makeText(this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
				} else {
					periodNames.clear();
					periodCodes.clear();
					periodList.clear();
					classDataList.clear();
					classNames.clear();
					classCodes.clear();
					serverDate = obj.getString("curdate");
					serverDateLong = obj.getString("curdatelong");
					JSONArray classArr = obj.getJSONArray("classlist");
					int classIndex = -1;
					String classCode = "";
					for (int i = 0; i < classArr.length(); i++) {
						JSONObject classObj = classArr.getJSONObject(i);
						AttendanceClassData data = new AttendanceClassData();
						data.setId(classObj.getString("code"));
						data.setName(classObj.getString("name"));
						data.setType(classObj.getInt("searchType"));
						// Each entry with searchType 1 overwrites the previous one, so the last
						// default in the list wins. The period loop below works the same way.
						if (classObj.getInt("searchType") == 1) {
							classCode = classObj.getString("code");
							className = classObj.getString("name");
							classIndex = i;
						}
						classDataList.add(data);
						classNames.add(classObj.getString("name"));
						classCodes.add(classObj.getString("code"));
					}

					if (classCodes.size() > 0) {
						if (classId != null && classId.length() != 0) {
							this.classIndex = findIndex(classCodes, classId);
							if (this.classIndex == -1) {
								classId = classCode;
								this.classIndex = classIndex;
							}
							className = classNames.get(this.classIndex);
						} else {
							classId = classCode;
							this.classIndex = classIndex;
						}
					}

					JSONArray periodArr = obj.getJSONArray("periodlist");
					String defaultPeriodCode = "";
					int defaultPeriodIndex = -1;
					for (int i = 0; i < periodArr.length(); i++) {
						JSONObject periodObj = periodArr.getJSONObject(i);
						PeriodData period = new PeriodData();
						period.code = periodObj.getString("code");
						period.name = periodObj.getString("name");
						period.searchType = periodObj.getInt("searchType");
						period.startTime = periodObj.getString("starttime");
						period.endTime = periodObj.getString("endtime");
						if (periodObj.getInt("searchType") == 1) {
							defaultPeriodCode = periodObj.getString("code");
							periodName = periodObj.getString("name");
							defaultPeriodIndex = i;
						}
						periodNames.add(period.name);
						periodCodes.add(period.code);
						periodList.add(period);
					}

					// The period preset comes from "selectedPeriodCode". If it is unknown, the
					// default period's code and index are used.
					if (periodCodes.size() > 0) {
						if (periodCode != null && periodCode.length() != 0) {
							periodIndex = findIndex(periodCodes, periodCode);
							if (periodIndex == -1) {
								periodCode = defaultPeriodCode;
								periodIndex = defaultPeriodIndex;
							}
							periodName = periodNames.get(periodIndex);
						} else {
							periodCode = defaultPeriodCode;
							periodIndex = defaultPeriodIndex;
						}
					}

					// The first selector shows the date and the second the period. searchDate is
					// reset here, so a reload always returns to the server date.
					patrolRateText.setText(className);
					if (classDataList.size() > 1) {
						patrolRateLayout.setVisibility(View.VISIBLE);
					}
					select1Text.setText("日期:" + serverDate);
					searchDate = serverDate;
					select2Text.setText("时段:" + periodName);

					requestAttendData();

				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Rebuilds the marking list from "userlist". It resets the counts and original statuses,
	 * counts absences and unconfirmed leaves, and decides whether saving is allowed before it
	 * installs a new adapter.
	 */
	private void parseAttendListJson(String jsonStr) {
		try {
			if (jsonStr.length() <= 0) {
				Toast.makeText(this, DateUtil.getString(this, R.string.net_work_erro),
						Toast.LENGTH_SHORT).show();
			} else {
				JSONObject obj = new JSONObject(jsonStr);
				if (obj.get("ret").equals(false)) {
					Toast.makeText(this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
				} else {
					visibleStudents.clear();
					allStudents.clear();
					originalStatuses.clear();
					absentCount = 0;
					unconfirmedCount = 0;
					// Only the exact text "false" closes attendance; any other value opens it.
					if ("false".equals(obj.getString("isopen"))) {
						attendanceOpen = false;
						findViewById(R.id.btn_attendance_save).setVisibility(View.GONE);
					} else {
						attendanceOpen = true;
						findViewById(R.id.btn_attendance_save).setVisibility(View.VISIBLE);
					}

					JSONArray userArr = obj.getJSONArray("userlist");
					for (int i = 0; i < userArr.length(); i++) {
						JSONObject userObj = userArr.getJSONObject(i);
						AbsencePersonMessage message1 = new AbsencePersonMessage();
						message1.setAbsenceId(userObj.getString("askleaveid"));
						message1.setImageUrl(userObj.getString("headphoto"));
						message1.setId(userObj.getString("usercode"));
						message1.setName(userObj.getString("username"));
						message1.setPhone(userObj.getString("phone"));
						// A status that is not numeric becomes 0, so such a student is counted as
						// present.
						message1.setAttendanceStatus(StringUtils.convert2Int(
								userObj.getString("statusid"), 0));

						if (StringUtils.convert2Int(userObj.getString("statusid"), 0) != 0) {
							absentCount++;
						}
						if (message1.getAttendanceStatus() == 2
								|| message1.getAttendanceStatus() == 3) {
							// Only a leave with the text "1" as its sure type is counted as
							// unconfirmed and marked as such.
							if ("1".equals(userObj.getString("suretype"))) {
								unconfirmedCount++;
								message1.setSureType(1);
							}
						}
						// A missing or non-numeric type falls back to 1, which hides the check-in
						// line for that row.
						try {
							message1.setType(Integer.valueOf(Utils
									.isNull(userObj, "type")));
						} catch (Exception e) {
							message1.setType(1);
						}
						message1.setAttendancetime(Utils
								.isNull(userObj, "attendancetime"));
						visibleStudents.add(message1);
						allStudents.add(message1);
						// Recorded in the same order as allStudents, so confirmSubmit can pair the
						// lists by index.
						originalStatuses.add(message1.getAttendanceStatus());
					}

					totalDue = allStudents.size();

					// Example: 30 students with 3 non-zero statuses and 1 unconfirmed leave show
					// 27 present plus the note to confirm first, and the save button stays hidden.
					if (!attendanceOpen) {
						findViewById(R.id.btn_attendance_save).setVisibility(View.GONE);
						statusHintText.setText("提示:应到" + totalDue + "人,实到"
								+ ((totalDue - absentCount)) + "人");
					} else {
						if (unconfirmedCount > 0) {
							findViewById(R.id.btn_attendance_save).setVisibility(View.GONE);
							statusHintText.setText("提示:应到" + totalDue + "人,实到"
									+ ((totalDue - absentCount)) + "人," + "有"
									+ unconfirmedCount + "人的请假状态未确认。请先到请假管理里确认!");
						} else {
							findViewById(R.id.btn_attendance_save)
									.setVisibility(View.VISIBLE);
							statusHintText.setText("提示:应到" + totalDue + "人,实到"
									+ ((totalDue - absentCount)) + "人");
						}
					}

					setAdapter = new SetListAdapter();
					setListView.setAdapter(setAdapter);
					findViewById(R.id.attendance_set).setVisibility(View.VISIBLE);
					findViewById(R.id.root).setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Fills the single-class statistics from the first "classcount" entry: the summary labels, the
	 * two pie percentages and the leave rows. When "ret" is false it shows the generic network
	 * error instead of the server message.
	 */
	private void parseClassCountJson(String jsonStr) {
		try {
			if (jsonStr.length() <= 0) {
				Toast.makeText(this, DateUtil.getString(this, R.string.net_work_erro),
						Toast.LENGTH_SHORT).show();
			} else {
				JSONObject obj = new JSONObject(jsonStr);
				if (obj.get("ret").equals(false)) {
					Toast.makeText(this, DateUtil.getString(this, R.string.net_work_erro),
							Toast.LENGTH_SHORT).show();
				} else {
					leaveTypeNames.clear();
					ratioValues.clear();
					leaveStudents.clear();
					// Two chart labels, attendance and absence, matching the two entries in
					// ratioValues.
					leaveTypeNames.add("出勤");
					leaveTypeNames.add("缺勤");

					AttendanceClassData data = new AttendanceClassData();
					JSONArray countArr = obj.getJSONArray("classcount");
					// Only the first entry is used. An empty array throws, and the swallowed
					// exception leaves the previous screen in place.
					JSONObject countObj = countArr.getJSONObject(0);
					data.setId(countObj.getString("code"));
					data.setName(countObj.getString("name"));
					data.setAbsenceNum(countObj.getInt("absentnum"));
					data.setAttendanceDay(countObj.getInt("attendday"));
					data.setAttendanceNum(countObj.getInt("total"));
					data.setAffairLeaveNum(countObj.getInt("leavenum"));
					data.setSickLeaveNum(countObj.getInt("sickleavenum"));
					data.setAlwaysAtNum(countObj.getInt("fullcomenum"));
					data.setTotalNum(countObj.getInt("studenttotalnum"));
					// Both rates must be numeric text; otherwise parseDouble throws and the rest
					// of the screen is not updated.
					ratioValues.add(Double.parseDouble(countObj.getString("comerate")));
					ratioValues.add(Double.parseDouble(countObj.getString("nocomerate")));
					refreshPieChart();
					((TextView) findViewById(R.id.tv_classmeb_num)).setText("班级人数:"
							+ data.getTotalNum() + "人");
					((TextView) findViewById(R.id.tv_attendanceday_num)).setText("考勤天数:"
							+ data.getAttendanceDay() + "天");
					((TextView) findViewById(R.id.tv_attendance_num)).setText("考勤次数:"
							+ data.getAttendanceNum() + "次");
					((TextView) findViewById(R.id.tv_classmeb_num)).setText("班级人数:"
							+ data.getTotalNum() + "人");
					((TextView) findViewById(R.id.affair_leave_num)).setText("事假"
							+ data.getAffairLeaveNum() + "人次");
					((TextView) findViewById(R.id.sick_leave_num)).setText("病假"
							+ data.getSickLeaveNum() + "人次");
					((TextView) findViewById(R.id.absence_num)).setText("旷课" + data.getAbsenceNum()
							+ "人次");
					((TextView) findViewById(R.id.at_school_num)).setText("全勤"
							+ data.getAlwaysAtNum() + "人");

					JSONArray userArr = obj.getJSONArray("userlist");
					for (int j = 0; j < userArr.length(); j++) {
						JSONObject userObj = userArr.getJSONObject(j);
						AbsencePersonMessage message1 = new AbsencePersonMessage();
						message1.setAbsenceId(userObj.getString("askleaveid"));
						// An empty voice length becomes 0, which hides the play control in the
						// row. The feedback length below is handled the same way.
						if ("".equals(userObj.getString("datalength"))) {
							message1.setAudioLong(0);
						} else {
							message1.setAudioLong(StringUtils.convert2Int(
									userObj.getString("datalength"), 0));
						}
						message1.setEndTime((userObj.getString("endtime")));
						if ("".equals(userObj.getString("feedbackdatalength"))) {
							message1.setFeedbackAudioLong(0);
						} else {
							message1.setFeedbackAudioLong(StringUtils.convert2Int(
									userObj.getString("feedbackdatalength"), 0));
						}
						message1.setFeedbackAudioContent(userObj.getString("feedbackfilepath"));
						message1.setFeedbackTextContent(userObj.getString("feedbackreason"));
						message1.setAudioContent(userObj.getString("filepath"));
						message1.setImageUrl(userObj.getString("headphoto"));
						message1.setCanEdit(userObj.getBoolean("isedit"));
						message1.setPhone(userObj.getString("phone"));
						message1.setTextContent(userObj.getString("reason"));
						message1.setAuditorCode(userObj.getString("shusercode"));
						message1.setAuditorName(userObj.getString("shusername"));
						message1.setStartTime((userObj.getString("starttime")));
						message1.setEndTime((userObj.getString("endtime")));
						// The status is read from the key "statuid" in this reply.
						message1.setAttendanceStatus(StringUtils.convert2Int(
								userObj.getString("statuid"), 0));
						message1.setSureTime(userObj.getString("suretime"));
						// An empty sure type becomes 0, which keeps the feedback block hidden in
						// the row.
						if (!"".equals(userObj.getString("suretype"))) {
							message1.setSureType(StringUtils.convert2Int(
									userObj.getString("suretype"), 0));
						} else {
							message1.setSureType(0);
						}
						message1.setId(userObj.getString("usercode"));
						message1.setName(userObj.getString("username"));
						leaveStudents.add(message1);
					}

					countAdapter = new LeaveListAdapter();
					countListView.setAdapter(countAdapter);
					findViewById(R.id.attendance_count).setVisibility(View.VISIBLE);
					findViewById(R.id.root).setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Fills the school-wide overview from the first "peroidcount" entry and the class rows from
	 * "classlist". The absence slice is derived as 100 minus the attendance rate, for example 92.5
	 * gives 7.5. It also enables the filter and sort headers.
	 */
	private void parseLeaderCountJson(String jsonStr) {
		try {
			if (jsonStr.length() <= 0) {
				Toast.makeText(this, DateUtil.getString(this, R.string.net_work_erro),
						Toast.LENGTH_SHORT).show();
			} else {
				JSONObject obj = new JSONObject(jsonStr);
				if (obj.get("ret").equals(false)) {
					Toast.makeText(this, DateUtil.getString(this, R.string.net_work_erro),
							Toast.LENGTH_SHORT).show();
				} else {
					leaveTypeNames.clear();
					ratioValues.clear();
					classDataList.clear();
					leaveTypeNames.add("出勤");
					leaveTypeNames.add("缺勤");

					JSONArray countArr = obj.getJSONArray("peroidcount");
					int comeNum = countArr.getJSONObject(0).getInt("comenum");
					int sickLeaveCount = countArr.getJSONObject(0).getInt("sickleavenum");
					int affairLeaveCount = countArr.getJSONObject(0).getInt("leavenum");
					int absenceCount = countArr.getJSONObject(0).getInt("absentnum");
					comeRate = Double.parseDouble(countArr.getJSONObject(0).getString("comerate"));
					ratioValues.add(comeRate);
					ratioValues.add(100 - comeRate);
					refreshPieChart();
					findViewById(R.id.count_total_des).setVisibility(View.GONE);
					((TextView) findViewById(R.id.affair_leave_num)).setText("事假" + affairLeaveCount
							+ "人");
					((TextView) findViewById(R.id.sick_leave_num)).setText("病假" + sickLeaveCount
							+ "人");
					((TextView) findViewById(R.id.absence_num)).setText("旷课" + absenceCount + "人");
					((TextView) findViewById(R.id.at_school_num)).setText("到校" + comeNum + "人");

					JSONArray classArr = obj.getJSONArray("classlist");
					for (int i = 0; i < classArr.length(); i++) {
						JSONObject classObj = classArr.getJSONObject(i);
						AttendanceClassData data = new AttendanceClassData();
						data.setName(classObj.getString("name"));
						data.setId(classObj.getString("code"));
						data.setAbsenceNum(StringUtils.convert2Int(
								classObj.getString("nocomenum"), 0));
						data.setTotalNum(StringUtils.convert2Int(classObj.getString("total"), 0));
						data.setComeNum(StringUtils.convert2Int(classObj.getString("comenum"), 0));
						data.setComerate(classObj.getString("comerate"));
						data.setAttendanceNum(classObj.getInt("attendnum"));
						classDataList.add(data);
					}

					findViewById(R.id.list_title).setVisibility(View.VISIBLE);
					// Each load installs a new ClassAdapter over classDataList, which has just
					// been refilled.
					ClassAdapter adapter = new ClassAdapter(this, classDataList, 1);
					countListView.setAdapter(adapter);
					findViewById(R.id.attendance_count).setVisibility(View.VISIBLE);
					// The header listeners are set again on every load; each set replaces the
					// previous listener.
					findViewById(R.id.leave_status_select).setOnClickListener(this);
					findViewById(R.id.sort_select).setOnClickListener(this);
					findViewById(R.id.num_sort_select).setOnClickListener(this);
					findViewById(R.id.root).setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Draws the attendance pie from ratioValues, or a placeholder image when the attendance rate
	 * is 0.
	 */
	private void refreshPieChart() {
		// The Double is unboxed against 0, so a rate of 0.0 selects the placeholder branch.
		if (ratioValues.get(0) == 0) {
			try {
				// Any earlier placeholder is removed first so repeated zero results do not stack
				// images.
				pieViewLayout.removeView(noPercentImage);
			} catch (Exception e) {
			}
			noPercentImage = new ImageView(this);
			noPercentImage.setImageResource(R.drawable.attendance_no_percent_image);
			pieChart.setVisibility(View.GONE);
			pieViewLayout.addView(noPercentImage);
		} else {
			// A second child is taken to be the placeholder next to the chart and is removed
			// before the chart is shown.
			if (pieViewLayout.getChildCount() == 2) {
				pieViewLayout.removeView(noPercentImage);
			}
			pieChart.setVisibility(View.VISIBLE);
			ArrayList<Integer> ratios = new ArrayList<Integer>();
			ratios.clear();
			// The casts truncate, and a 0 slice is placed between the two values. Example: 92.5
			// and 7.5 give [92, 0, 7] with "92%" in the centre.
			ratios.add((int) ratioValues.get(0).doubleValue());
			ratios.add(0);
			ratios.add((int) ratioValues.get(1).doubleValue());
			String centerTitle = ratios.get(0) + "%\n出勤";
			new PieChartView().excute(pieChart, ratios, centerTitle).setDrawingCacheEnabled(true);
		}
	}

	private void setTitleText(String title) {
		findViewById(R.id.left_back_layout).setOnClickListener(this);
		TextView contentText = (TextView) findViewById(R.id.content_info);

		contentText.setText(title);
	}

	/**
	 * Fetches the classes and the period or cycle lists. The reply goes to the day or month parser
	 * by pageType, and each parser then calls requestAttendData.
	 */
	private void requestAttendClasses() {
		((MyApplication) getApplication()).getNetInterFace().getAttendClass(token, userName, 0,
				queryType, roleType, new HttpGetInterFace() {
					@Override
					public void onStart() {
					}

					@Override
					public void onResult(String result) {
						if (pageType == 0) {
							parseDayJson(result);
						} else {
							parseMonthJson(result);
						}
					}
				});
	}

	/**
	 * Loads the data for the current selection in one of three ways: class counts for role 1 or
	 * for an overview launch, the school overview with filter and sort for role 2 on a normal
	 * launch, and the student list for the marking page. circleIndex + 1 turns the cycle into the
	 * count type 1 or 2.
	 */
	private void requestAttendData() {
		try {
			if (pageType == 1 && roleType == 1) {
				((MyApplication) getApplication()).getNetInterFace().getAttendCount(token,
						classId, 0, circleIndex + 1, searchDate, new HttpGetInterFace() {
							@Override
							public void onStart() {

							}

							@Override
							public void onResult(String result) {
								parseClassCountJson(result);
							}

						});
			} else if (pageType == 1 && roleType == 2) {
				if (fromSource == 0) {
					((MyApplication) getApplication()).getNetInterFace().getAttendCount(token,
							classId, 0, circleIndex + 1, searchDate, new HttpGetInterFace() {
								@Override
								public void onStart() {

								}

								@Override
								public void onResult(String result) {
									parseClassCountJson(result);
								}
							});
				} else {
					((MyApplication) getApplication()).getNetInterFace().getLeaderAttendCount(
							token, userName, searchDate, circleIndex + 1, statusFilter, sortOrder,
							sortField, new HttpGetInterFace() {
								@Override
								public void onStart() {

								}

								@Override
								public void onResult(String result) {
									parseLeaderCountJson(result);
								}
							});
				}
			} else {
				((MyApplication) getApplication()).getNetInterFace().getAttendList(token, 0,
						classId, searchDate, periodCode, new HttpGetInterFace() {
							@Override
							public void onStart() {
								// Resetting the counts and clearing the search box fires
								// searchWatcher. The visible list is refilled from the old
								// allStudents until the new reply replaces it.
								totalDue = 0;
								absentCount = 0;
								((EditText) findViewById(R.id.search_edit1)).setText("");
							}

							@Override
							public void onResult(String result) {
								parseAttendListJson(result);
							}
						});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Rows of the status filter popup, with the currently chosen status highlighted. A new row
	 * view is inflated on every call.
	 */
	class StatusFilterAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return statusFilterNames.size();
		}

		@Override
		public Object getItem(int position) {
			return statusFilterNames.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = View.inflate(AttendanceSetActivity.this, R.layout.bottom_poplist_item, null);
			TextView tv = (TextView) v.findViewById(R.id.tv_bottom_poplist);
			tv.setText(statusFilterNames.get(position));
			if (statusIndex == position) {
				tv.setTextColor(Color.parseColor("#FF9C00"));
			} else {
				tv.setTextColor(Color.parseColor("#000000"));
			}

			return v;
		}
	}

	/**
	 * Resets the four buttons to their unselected shapes (left end, middle, right end) with black
	 * text, then gives the selected one its selected shape and white text. selectedIndex must be 0
	 * to 3.
	 */
	public void updateBtnBackground(TextView[] buttons, int selectedIndex) {
		for (int i = 0; i < buttons.length; i++) {
			if (i == 0) {
				buttons[i].setBackgroundResource(R.drawable.settingbtn_bgl);
			} else if (i == 3) {
				buttons[i].setBackgroundResource(R.drawable.settingbtn_bgr);
			} else {
				buttons[i].setBackgroundResource(R.drawable.settingbtn_bg);
			}
			buttons[i].setTextColor(Color.BLACK);
		}
		if (selectedIndex == 0) {
			buttons[selectedIndex].setBackgroundResource(R.drawable.settingbtn_bgl_select);
		} else if (selectedIndex == 3) {
			buttons[selectedIndex].setBackgroundResource(R.drawable.settingbtn_bgr_select);
		} else {
			buttons[selectedIndex].setBackgroundResource(R.drawable.settingbtn_bg_select);
		}
		buttons[selectedIndex].setTextColor(Color.WHITE);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		switch (event.getKeyCode()) {
		case 4:
			if (getWindow().peekDecorView() != null) {
				inputMethodManager.hideSoftInputFromWindow(findViewById(R.id.search_edit1)
						.getWindowToken(), 0);
			} else {
				finish();
				audioPlayer.stopPlayer();
			}
			break;
		default:
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; Android rejects window features requested after the
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		try {
			setContentView(R.layout.activity_attendance_set);
			try {
				classId = getIntent().getStringExtra("classId");
				periodCode = getIntent().getStringExtra("selectedPeriodCode");
				pageType = getIntent().getIntExtra("type", 0);
				userName = PreferencesUtils.getSharePreStr(this, "account_username");
				token = PreferencesUtils.getSharePreStr(this, "TOKEN");
				pageTitle = getIntent().getStringExtra("title");
				roleType = getIntent().getIntExtra("roletype", 1);
				fromSource = getIntent().getIntExtra("from", 1);
			} catch (Exception e) {

			}
			if (pageType == 1) {
				queryType = 4;
			}
			// An overview launch passes its own class, date, cycle, month and class index. These
			// replace the "classId" extra read above.
			if (fromSource == 0) {
				classId = getIntent().getStringExtra("selectedClassId");
				className = getIntent().getStringExtra("selectedClassName");
				searchDate = getIntent().getStringExtra("searchdate");
				circleIndex = getIntent().getIntExtra("circleindex", 0);
				monthIndex = getIntent().getIntExtra("monthindex", 0);
				classIndex = getIntent().getIntExtra("classindex", 0);
			}

			setTitleText(pageTitle);
			initViews();
			inputMethodManager = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// what: 0 period, 1 class, 2 cycle, 3 month, 4 refresh list; other values restore the window alpha
			messageHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					WindowManager.LayoutParams lp;
					switch (msg.what) {
					case 0:
						// Each case re-requests only when the chosen index differs from the
						// current one, so picking the same entry again does nothing.
						if (((Integer) msg.obj).intValue() != periodIndex) {
							periodIndex = ((Integer) msg.obj).intValue();
							periodCode = periodCodes.get(periodIndex);
							periodName = periodNames.get(periodIndex);
							select2Text.setText("时段:" + periodName);
							requestAttendData();
						}
						break;
					case 1:
						// Also reacts when classId no longer matches the code at classIndex, for
						// example when the index came from an intent. It then posts the class
						// change on EventBus and reloads.
						if (((Integer) msg.obj).intValue() != classIndex
								|| !classId.equals(classCodes.get(classIndex))) {
							classIndex = ((Integer) msg.obj).intValue();
							classId = classCodes.get(classIndex);
							className = classNames.get(classIndex);
							patrolRateText.setText(className);
							EventBus.getDefault().post(
									new IAttendanceSelectEvent(
											IAttendanceSelectEvent.eSelectType.select_class, classId));
							requestAttendData();
						}
						break;
					case 2:
						if (((Integer) msg.obj).intValue() != circleIndex) {
							circleIndex = ((Integer) msg.obj).intValue();
							searchCode = searchCodes.get(circleIndex);
							searchName = searchNames.get(circleIndex);
							select1Text.setText("周期:" + searchName);
							// Switching to monthly selects the last month in the list. Switching
							// back to daily clears monthIndex and returns to the server date.
							if (circleIndex == 1) {
								monthIndex = monthNames.size() - 1;
								monthCode = monthCodes.get(monthIndex);
								monthName = monthNames.get(monthIndex);
								select2Text.setText("月份:" + monthName);
								searchDate = monthCode;
							} else if (circleIndex == 0) {
								monthIndex = -1;
								searchDate = serverDate;
								select2Text.setText("时间:" + searchDate);
							}
							requestAttendData();
						}
						break;
					case 3:
						if (((Integer) msg.obj).intValue() != monthIndex) {
							monthIndex = ((Integer) msg.obj).intValue();
							monthCode = monthCodes.get(monthIndex);
							monthName = monthNames.get(monthIndex);
							select2Text.setText("月份:" + monthName);
							searchDate = monthCode;
							requestAttendData();
						}
						break;
					case 4:
						if (setAdapter != null) {
							setAdapter.notifyDataSetChanged();
						}
						break;
					default:
						lp = getWindow().getAttributes();
						lp.alpha = 1f;
						getWindow().setAttributes(lp);
						break;
					}
				}
			};
			// School overview: a class row opens either this page again as that class's
			// statistics, when the filter is 0, or the Attendance list for the chosen status with
			// the cycle's date or month.
			if (pageType == 1 && roleType == 2 && fromSource == 1) {
				countListView.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
						Intent intent = new Intent();
						if (statusIndex == 0) {
							intent.setClass(AttendanceSetActivity.this,
									AttendanceSetActivity.class);
							intent.putExtra("title", "考勤统计");
							intent.putExtra("type", 1);
							intent.putExtra("from", 0);
							intent.putExtra("roletype", 2);
							intent.putExtra("selectedClassId", classDataList
									.get(position).getId());
							intent.putExtra("selectedClassName", classDataList.get(position)
									.getName());
							intent.putExtra("circleindex", circleIndex);
							intent.putExtra("classindex", classIndex);
							intent.putExtra("searchdate", searchDate);
							intent.putExtra("monthindex", monthIndex);
						} else {
							intent.setClass(AttendanceSetActivity.this, Attendance.class);
							intent.putExtra("title", classDataList.get(position).getName());
							intent.putExtra("type", 1);
							intent.putExtra("from", 0);
							intent.putExtra("stateindex", statusIndex);
							intent.putExtra("selectedClassId", classDataList
									.get(position).getId());
							intent.putExtra("selectedClassName", classDataList.get(position)
									.getName());
							intent.putExtra("selectedPeriodCode", periodCode);
							intent.putExtra("selectedPeriodName", periodName);
							// In the monthly cycle the month code and name are sent, and
							// monthIndex must be valid at that point.
							intent.putExtra("counttype", circleIndex + 1);
							if (circleIndex == 0) {
								intent.putExtra("searchdate", searchDate);
							} else {
								intent.putExtra("searchdate", monthCodes.get(monthIndex));
								intent.putExtra("monthname", monthNames.get(monthIndex));
							}
						}
						audioPlayer.stopPlayer();
						startActivity(intent);
					}
				});
			} else if (fromSource == 0
					|| (fromSource == 1 && pageType == 1 && roleType == 1)) {
				countListView.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
						if (editIndex == position
								&& view.findViewById(R.id.layout_more).getVisibility() == View.VISIBLE) {
							editIndex = -1;
						} else {
							editIndex = position;
						}
						countAdapter.notifyDataSetChanged();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		if (pageType == 0 && v.getId() != R.id.search_edit1 && v.getId() != R.id.clear_input) {
			inputMethodManager.hideSoftInputFromWindow(
					findViewById(R.id.search_edit1).getWindowToken(), 0);

		}
		switch (v.getId()) {
		case R.id.left_back_layout:
		case R.id.back_btn:
		case R.id.content_info:
			finish();
			break;
		case R.id.layout_select1:
			// On the marking page the first selector picks a date; on the statistics page it opens
			// the cycle popup, which reports back as handler message 2.
			if (pageType == 0) {
				setDate(select1Text);
			} else {
				popupWindow = new AttendancePopupWindow(this, searchNames, searchCodes,
						messageHandler, 2, searchCode);
				showPopupBelow(findViewById(R.id.layout_select1));
			}
			break;
		case R.id.layout_select2:
			if (pageType == 0) {
				popupWindow = new AttendancePopupWindow(this, periodNames, periodCodes,
						messageHandler, 0, periodCode);
				showPopupBelow(findViewById(R.id.layout_select2));
			} else {
				// A monthIndex of -1 means the daily cycle, so the second selector opens the date
				// picker instead of the month popup.
				if (monthIndex == -1) {
					setDate(select2Text);
					return;
				}
				popupWindow = new AttendancePopupWindow(this, monthNames, monthCodes,
						messageHandler, 3, monthCode);
				showPopupBelow(findViewById(R.id.layout_select2));
			}
			break;
		case R.id.patrol_rate_change:
		case R.id.tv_patrol_ratetext:
			popupWindow = new AttendancePopupWindow(this, classNames, classCodes, messageHandler,
					1, classId);
			// The class popup is shown here directly, so it does not take the stored popupWidth;
			// the window is dimmed by hand.
			popupWindow.showAsDropDown(findViewById(R.id.patrol_rate_change));
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.alpha = 0.5f;
			getWindow().setAttributes(lp);
			break;
		case R.id.clear_input:
			((EditText) findViewById(R.id.search_edit1)).setText("");
			break;
		case R.id.btn_attendance_save:
			confirmSubmit();
			break;
		case R.id.num_sort_select:
			// If neither count arrow is visible, sortOrder is first set to 1 so the toggle below
			// gives 2. The first tap therefore sorts descending, and later taps alternate. The
			// rate arrows are hidden because only one column is sorted.
			if (findViewById(R.id.iv_num_sort_desc).getVisibility() == View.GONE
					&& findViewById(R.id.iv_num_sort_asc).getVisibility() == View.GONE) {
				sortOrder = 1;
			}
			findViewById(R.id.iv_sort_desc).setVisibility(View.GONE);
			findViewById(R.id.iv_sort_asc).setVisibility(View.GONE);
			sortField = "attendnum";
			if (sortOrder == 2) {
				sortOrder = 1;
				findViewById(R.id.iv_num_sort_desc).setVisibility(View.GONE);
				findViewById(R.id.iv_num_sort_asc).setVisibility(View.VISIBLE);
			} else if (sortOrder == 1) {
				sortOrder = 2;
				findViewById(R.id.iv_num_sort_asc).setVisibility(View.GONE);
				findViewById(R.id.iv_num_sort_desc).setVisibility(View.VISIBLE);
			}
			requestAttendData();
			break;

		case R.id.leave_status_select:
			// Opens a full-screen status filter list. A tap on the background dismisses it, and
			// choosing an item resets sorting to descending by absence count before reloading.
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View popView = layoutInflater.inflate(R.layout.attendance_bottom_popupwindow, null);
			final PopupWindow popup = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			popup.setOutsideTouchable(true);
			popupListView = (ListView) popView.findViewById(R.id.poplistview);
			StatusFilterAdapter adapter = new StatusFilterAdapter();
			popupListView.setAdapter(adapter);
			popup.setFocusable(true);
			popView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popup.dismiss();
				}
			});

			popup.showAtLocation((View) findViewById(R.id.root), Gravity.BOTTOM, 0, 0);
			popupListView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					findViewById(R.id.iv_num_sort_asc).setVisibility(View.GONE);
					findViewById(R.id.iv_num_sort_desc).setVisibility(View.GONE);
					findViewById(R.id.iv_sort_asc).setVisibility(View.GONE);
					findViewById(R.id.iv_sort_desc).setVisibility(View.GONE);
					sortOrder = 2;
					statusIndex = position;
					statusFilter = position;
					sortField = "nocomenum";
					((TextView) findViewById(R.id.tv_leave_status)).setText(statusFilterNames.get(
							position).substring(0, 2));
					requestAttendData();
					popup.dismiss();
				}
			});
			break;
		case R.id.sort_select:
			// Same toggle as the count column, applied to the attendance rate: the first tap sorts
			// descending and later taps alternate.
			if (findViewById(R.id.iv_sort_desc).getVisibility() == View.GONE
					&& findViewById(R.id.iv_sort_asc).getVisibility() == View.GONE) {
				sortOrder = 1;
			}

			findViewById(R.id.iv_num_sort_asc).setVisibility(View.GONE);
			findViewById(R.id.iv_num_sort_desc).setVisibility(View.GONE);
			sortField = "comerate";
			if (sortOrder == 2) {
				sortOrder = 1;
				findViewById(R.id.iv_sort_desc).setVisibility(View.GONE);
				findViewById(R.id.iv_sort_asc).setVisibility(View.VISIBLE);
			} else if (sortOrder == 1) {
				sortOrder = 2;
				findViewById(R.id.iv_sort_asc).setVisibility(View.GONE);
				findViewById(R.id.iv_sort_desc).setVisibility(View.VISIBLE);
			}
			requestAttendData();
			break;

		// Reloads with the current selection without changing any state.
		case R.id.img_refreash:
			requestAttendData();
			break;
		default:

			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Opens a date picker set to searchDate. The month is read from characters 5-7 and reduced by
	 * 1 because the picker counts months from 0, so 03 becomes 2. Non-numeric parts fall back to
	 * the default values given here.
	 */
	public void setDate(final TextView textView) {

		int year = StringUtils.convert2Int(searchDate.substring(0, 4), 2017);
		int month = StringUtils.convert2Int(searchDate.substring(5, 7), 2) - 1;
		int day = StringUtils.convert2Int(searchDate.substring(8, 10), 1);

		DatePickerDialog dpd = new DatePickerDialog(this, dateSetListener, year, month, day);
		dpd.setCancelable(true);
		dpd.setCanceledOnTouchOutside(true);
		// The positive button is replaced so that confirming sets pickingDate and reads the picker
		// directly.
		dpd.setButton(DialogInterface.BUTTON_POSITIVE, "完成",
				new DialogInterface.OnClickListener() {
					@SuppressLint("NewApi")
					@Override
					public void onClick(DialogInterface dialog, int which) {
						pickingDate = true;
						onDatePicked(((DatePickerDialog) dialog).getDatePicker(),
								textView);
					}
				});
		dpd.show();

	}

	/**
	 * Builds a zero-padded date from the picker, for example month index 2 and day 5 give "03" and
	 * "05". It updates the label and reloads only when the date differs from searchDate.
	 */
	private void onDatePicked(DatePicker picker, TextView textView) {
		if (pickingDate) {
			int year = picker.getYear();
			int month = picker.getMonth();
			int day = picker.getDayOfMonth();
			String strMonth;
			String strDay;

			if (month + 1 < 10) {
				month++;
				strMonth = "0" + month;
			} else {
				month++;
				strMonth = "" + month;
			}
			if (day < 10) {
				strDay = "0" + day;
			} else {
				strDay = "" + day;
			}
			pickedDate = year + "-" + strMonth + "-" + strDay;
			textView.setText("日期" + ":" + pickedDate);
			pickingDate = false;
			if (!pickedDate.equals(searchDate)) {
				searchDate = pickedDate;
				requestAttendData();
			}
		}
	}

}
