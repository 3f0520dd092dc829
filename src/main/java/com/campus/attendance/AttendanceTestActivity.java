/*
 * Shows one class's attendance for a chosen date and period, lets the user set each person's
 * status, and uploads the whole list. On create it reads the class, period and role from the
 * intent, builds the views, then fetches the class and period lists. That reply picks a class and
 * period and starts the attendance fetch, whose reply fills personList, the counters and the
 * two-part list behind the adapter. Status taps, leave-note results, popup choices, date picks and
 * the search box all change the shared lists and the absent, truant, pending-leave and unconfirmed
 * counters, then redraw the summary. Saving compares current statuses with those first loaded
 * before posting every person.
 */
package com.campus.attendance;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.activity.DateUtil;
import com.campus.application.MyApplication;
import com.campus.conmon.HttpGetNetData;
import com.campus.conmon.Utils;
import com.campus.patrol.PatrolData;
import com.campus.view.CustomDialog;
import com.github.mikephil.charting.charts.PieChart;
import com.mx.garrano.R;
import com.mx.garrano.utils.HanZiToPinYin;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.ScreenUtils;
import com.mx.garrano.utils.StringUtils;
import com.mx.garrano.utils.Tools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class AttendanceTestActivity extends BaseActivity implements
		View.OnClickListener {
	private PieChart pieChart;
	private AttendanceListAdapter adapter;
	private AttendancePopupWindow popupWindow;
	private InputMethodManager inputMethodManager;
	private String pageTitle = "考勤";
	private String defaultTitle = "考勤情况";
	/**
	 * Only 0 lets the class-list reply be parsed, and only 0 lets the date and period selectors
	 * and the keyboard hiding act; it comes from the "type" intent extra.
	 */
	private int pageType = 0;
	private int classSearchType = 2;
	private int roleType = 1;
	private String userName = "";
	private String token = "";
	private String date = "";
	private int lastIndex = 0;
	private int selectionCount = 0;
	private RelativeLayout pieViewLayout;
	private RelativeLayout dateSelectLayout;
	private RelativeLayout periodSelectLayout;
	private LinearLayout patrolRateLayout;
	private TextView summaryText;
	private TextView leaveText;
	private TextView submitAbsenceText;
	private TextView dateText;
	private TextView periodText;
	private TextView patrolRateText;
	private ListView unconfirmList;
	/**
	 * Person lists and counters below are rebuilt by each attendance reply and changed in place by
	 * taps, leave-note results and searches. Keep them in step, because refreshSummary derives its
	 * numbers from them.
	 */
	private ArrayList<PatrolData> patrolDataList = new ArrayList<PatrolData>();
	private ArrayList<String> nameList = new ArrayList<String>();
	private ArrayList<Double> rateList = new ArrayList<Double>();
	private ImageView saveButton;
	private ArrayList<AbsencePersonMessage> unconfirmedList = new ArrayList<AbsencePersonMessage>();
	private ArrayList<AbsencePersonMessage> personList = new ArrayList<AbsencePersonMessage>();
	private ArrayList<AbsencePersonMessage> clockedList = new ArrayList<AbsencePersonMessage>();
	private ArrayList<AbsencePersonMessage> unclockedList = new ArrayList<AbsencePersonMessage>();
	private ArrayList<AttendanceClassData> classDataList = new ArrayList<AttendanceClassData>();
	private ArrayList<PeriodItem> periodList = new ArrayList<PeriodItem>();
	private ArrayList<String> periodNames = new ArrayList<String>();
	private ArrayList<String> periodCodes = new ArrayList<String>();
	private ArrayList<String> cycleNames = new ArrayList<String>();
	private ArrayList<String> cycleCodes = new ArrayList<String>();
	private ArrayList<String> monthCodes = new ArrayList<String>();
	private ArrayList<String> monthNames = new ArrayList<String>();
	private ArrayList<String> classNames = new ArrayList<String>();
	private ArrayList<String> classCodes = new ArrayList<String>();
	private String classId = "";
	private String className = "";
	private String periodCode = "";
	private String periodName = "";
	private String pickedDate = "";
	private String currentDate = "";
	private String currentDateLong = "";
	private String cycleCode = "";
	private String cycleName = "";
	private String monthCode = "";
	private String monthName = "";
	/**
	 * True unless the last attendance reply sent isopen as the string "false". When it is false,
	 * statuses are read-only and the save button is hidden.
	 */
	private boolean isOpen = false;
	private int totalCount = 0;
	/**
	 * Number of people whose status is not 0 (at school); the summary shows totalCount minus this
	 * as the number present.
	 */
	private int absentCount = 0;
	private int absenceCount;
	/**
	 * Number of people marked status 1; when attendance is open, type-2 rows with no clock-in time
	 * are not counted.
	 */
	private int truantCount;
	private int periodIndex = 0;
	private int classIndex = 0;
	private int cycleIndex = 0;
	/**
	 * -1 means no month is chosen, which is the day-cycle state set by handler message 2.
	 */
	private int monthIndex = -1;
	private int pendingIndex = 0;
	/**
	 * Set only by the picker's done button, so onDatePicked ignores any other call.
	 */
	private boolean datePicked = false;
	/**
	 * Status a person had before their last button tap. onActivityResult uses it to roll back the
	 * tap and its counter changes when the leave-note screen returns without result code 1.
	 */
	private int previousStatus = 0;
	private int fromType = 1;
	private String noCommentCode = "nocomenum";
	private TextView unconfirmLineText;
	/**
	 * Leaves (status 2 or 3) whose suretype is "1". While this is above 0, refreshSummary shows
	 * the notice text instead of the leave and truancy line.
	 */
	private int pendingLeaveCount = 0;
	/**
	 * Lets showPopup read the anchor width once, so later popups keep the first width.
	 */
	private boolean firstMeasure = true;
	private int popupWidth;
	private String unconfirmedNames = "";
	/**
	 * Rows in clockedList still awaiting a choice. It is recounted by classifyPerson over the rows
	 * now shown, so a search filter lowers it.
	 */
	private int unconfirmedCount = 0;
	/**
	 * Statuses exactly as loaded, in personList order, taken before any row is marked -1.
	 * confirmSubmit compares against it to find people whose status changed.
	 */
	private ArrayList<Integer> statusList = new ArrayList<Integer>();
	protected String lastSelectedPeriodName;
	/**
	 * Person whose leave-note screen was opened last; onActivityResult writes the outcome into
	 * this object.
	 */
	private AbsencePersonMessage selectedPerson;
	/**
	 * Shared by all rows. getView reassigns it on every bind, so it points at the row bound most
	 * recently.
	 */
	private AttendanceViewHolder holder;
	private DatePickerDialog.OnDateSetListener dateSetListener;
	private JSONObject attendListJson;
	/**
	 * Applies selections sent with an Integer index in obj. 0 is a period, 1 a class, 2 a cycle, 3
	 * a month and 4 an adapter refresh; any other code restores the window alpha that showPopup
	 * dimmed. A selection only refetches attendance when the index really changes.
	 */
	private Handler messageHandler = new Handler() {
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (((Integer) msg.obj).intValue() != periodIndex) {
					periodIndex = ((Integer) msg.obj).intValue();
					periodCode = periodCodes.get(periodIndex);
					periodName = periodNames.get(periodIndex);
					periodText.setText("时段:" + periodName);
					requestAttendList();
				}
				break;
			case 1:
				// Also reapplies when the index is unchanged but the code at that index no longer
				// matches classId, as after the class list has been reloaded.
				if (((Integer) msg.obj).intValue() != classIndex
						|| classId.equals(classCodes.get(classIndex)) == false) {
					classIndex = ((Integer) msg.obj).intValue();
					classId = classCodes.get(classIndex);
					className = classNames.get(classIndex);
					patrolRateText.setText(className);
					// Other subscribers learn about the new class code through the EventBus
					// default instance before the attendance list is refetched.
					EventBus.getDefault().post(
							new IAttendanceSelectEvent(
									IAttendanceSelectEvent.eSelectType.select_class,
									classId));
					requestAttendList();
				}
				break;
			case 2:
				if (((Integer) msg.obj).intValue() != cycleIndex) {
					cycleIndex = ((Integer) msg.obj).intValue();
					cycleCode = cycleCodes.get(cycleIndex);
					cycleName = cycleNames.get(cycleIndex);
					dateText.setText("周期:" + cycleName);
					// Index 1 switches to month mode and picks the last month in the list; index 0
					// goes back to day mode with date reset to the server's current date.
					if (cycleIndex == 1) {
						monthIndex = monthNames.size() - 1;
						monthCode = monthCodes.get(monthIndex);
						monthName = monthNames.get(monthIndex);
						periodText.setText("月份:" + monthName);
						date = monthCode;
					} else if (cycleIndex == 0) {
						monthIndex = -1;
						date = currentDate;
						periodText.setText("时间:" + date);
					}
					requestAttendList();
				}
				break;
			case 3:
				if (((Integer) msg.obj).intValue() != monthIndex) {
					monthIndex = ((Integer) msg.obj).intValue();
					monthCode = monthCodes.get(monthIndex);
					monthName = monthNames.get(monthIndex);
					periodText.setText("月份:" + monthName);
					date = monthCode;
					requestAttendList();
				}
				break;
			case 4:
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				break;
			default:
				WindowManager.LayoutParams params = getWindow()
						.getAttributes();
				params.alpha = 1f;
				getWindow().setAttributes(params);
				break;
			}
		}
	};

	/**
	 * Returns the index of the last element equal to targetStr, because the loop does not stop at
	 * the first hit. Returns -1 for a null or empty target or no match, e.g. "b" in [a, b, b]
	 * gives 2.
	 */
	private int findIndex(ArrayList<String> sourceList, String targetStr) {
		int retIndex = -1;
		if (targetStr != null) {
			if (targetStr.length() == 0) {
				return retIndex;
			} else {
				for (int i = 0; i < sourceList.size(); i++) {
					if (targetStr.equals(sourceList.get(i))) {
						retIndex = i;
					}
				}
			}
		}
		return retIndex;
	}

	/**
	 * Asks the server for the classes and periods for this user, role and classSearchType. Only
	 * pageType 0 goes on to parse the reply, which in turn requests the attendance list.
	 */
	private void loadClassList() {
		MyApplication share = (MyApplication) getApplication();
		share.getNetInterFace().getAttendClass(token, userName, 0,
				classSearchType, roleType,
				new HttpGetNetData.HttpGetInterFace() {
					@Override
					public void onStart() {
					}

					@Override
					public void onResult(String result) {
						if (pageType == 0) {
							parseClassAndPeriodData(result);
						}
					}
				});
	}

	/**
	 * Looks up selectedPerson by id in clockedList and returns the last matching index, or -1 when
	 * nobody is selected, the list is empty or the person is not in the unconfirmed block.
	 */
	private int findSelectedIndex() {
		int retIndex = -1;
		if (selectedPerson == null || clockedList.size() == 0) {
			return retIndex;
		} else {
			for (int i = 0; i < clockedList.size(); i++) {
				if (selectedPerson.getId().equals(clockedList.get(i).getId())) {
					retIndex = i;
				}
			}
			return retIndex;
		}
	}

	/**
	 * Splits personList[index] into the two halves the adapter shows: clockedList (the "未确认"
	 * block, listed first) and unclockedList. When attendance is closed, everyone goes to
	 * unclockedList. Otherwise a person goes to clockedList when sureType is 1, or when type is 2
	 * with an empty attendance time. Each clockedList entry with sureType 1 or status -1 adds one
	 * to unconfirmedCount, so callers must clear both lists and reset the count before a
	 * full pass.
	 */
	private void classifyPerson(int index) {
		String attendtime;
		if (!isOpen) {
			unclockedList.add(personList.get(index));
			return;
		}
		if (personList.get(index).getSureType() == 1) {
			clockedList.add(personList.get(index));
			unconfirmedCount++;
		} else {
			attendtime = personList.get(index).getAttendancetime();
			if (personList.get(index).getType() == 2 && "".equals(attendtime)) {
				// parseAttendanceList marks these rows -1; a row the user has already set keeps
				// its choice and is not counted again.
				clockedList.add(personList.get(index));
				if (personList.get(index).getAttendanceStatus() == -1) {
					unconfirmedCount++;
				}
			} else {
				unclockedList.add(personList.get(index));
			}
		}
	}

	@SuppressLint({ "NewApi", "NewApi" })
	private void showPopup(final View anchorView) {
		try {
			int[] location = new int[2];
			anchorView.getLocationOnScreen(location);
			// measure(0, 0) passes UNSPECIFIED specs; the width actually used is getWidth, the
			// laid-out size, read on the first call only.
			anchorView.measure(0, 0);
			if (firstMeasure) {
				popupWidth = anchorView.getWidth();
				firstMeasure = false;
			}
			int popupY = location[1] + anchorView.getHeight();
			int popupX = location[0] + popupWidth - 10;
			popupWindow.setWidth(popupWidth);
			popupWindow.showAsDropDown(anchorView);
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.alpha = 0.5f;
			getWindow().setAttributes(params);
		} catch (Exception e) {
		}
	}

	/**
	 * One period from the class-list reply. searchType 1 marks the default period, and startTime
	 * and endTime are joined with the date for the leave-note screen.
	 */
	class PeriodItem {
		private String periodCode = "";
		private String periodName = "";
		private int searchType = 0;
		private String startTime = "";
		private String endTime = "";

		public PeriodItem() {
			periodCode = "";
			periodName = "";
			searchType = 0;
			startTime = "";
			endTime = "";
		}
	}

	/**
	 * Formats the picked day as yyyy-MM-dd and refetches only if it differs from the current date.
	 * DatePicker months are zero-based, so month index 2 becomes "03", and day 7 becomes "07".
	 */
	private void onDatePicked(DatePicker dp, TextView dateDes) {
		if (datePicked) {
			String month;
			int year = dp.getYear();
			int nowMonth = dp.getMonth();
			int day = dp.getDayOfMonth();
			String dayStr;
			if (nowMonth + 1 < 10) {
				month = "0" + (nowMonth + 1);
			} else {
				month = "" + (nowMonth + 1);
			}
			if (day < 10) {
				dayStr = "0" + day;
			} else {
				dayStr = "" + day;
			}
			pickedDate = year + "-" + month + "-" + dayStr;
			dateDes.setText("日期:" + pickedDate);
			datePicked = false;
			if (!pickedDate.equals(date)) {
				date = pickedDate;
				requestAttendList();
			}
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			if (getWindow().peekDecorView() != null) {
				try {
					inputMethodManager.hideSoftInputFromWindow(
							findViewById(R.id.search_edit1).getWindowToken(),
							0);
				} catch (Exception e) {
				}
			} else {
				finish();
			}
			break;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Rebuilds the class and period lists from the reply. Only a JSON boolean false in "ret"
	 * counts as failure. An empty reply shows the network error toast, and any parse error is
	 * swallowed, so nothing further loads.
	 */
	private void parseClassAndPeriodData(final String result) {
		try {
			if (result.length() <= 0) {
				Toast.makeText(
						this,
						DateUtil.getString(AttendanceTestActivity.this,
								R.string.net_work_erro), Toast.LENGTH_SHORT)
						.show();
				return;
			} else {
				JSONObject json = new JSONObject(result);
				if (json.get("ret").equals(false)) {
					Toast.makeText(AttendanceTestActivity.this,
							json.getString("msg"), Toast.LENGTH_SHORT).show();
				} else {
					JSONArray classArr;
					JSONArray periodArr;
					int defaultClassIndex;
					int defaultPeriodIndex;
					String defaultPeriodCode;
					periodCodes.clear();
					periodNames.clear();
					periodList.clear();
					classDataList.clear();
					classNames.clear();
					classCodes.clear();
					currentDate = json.getString("curdate");
					currentDateLong = json.getString("curdatelong");
					classArr = json.getJSONArray("classlist");
					defaultClassIndex = -1;
					String defaultClassCode = "";
					// The default class is the last entry with searchType 1; className is set from
					// it here and replaced below if an intent-supplied classId is found.
					for (int i = 0; i < classArr.length(); i++) {
						JSONObject itemJson = classArr.getJSONObject(i);
						AttendanceClassData classData = new AttendanceClassData();
						classData.setId(itemJson.getString("code"));
						classData.setName(itemJson.getString("name"));
						classData.setType(itemJson.getInt("searchType"));
						if (itemJson.getInt("searchType") == 1) {
							defaultClassCode = itemJson.getString("code");
							className = itemJson.getString("name");
							defaultClassIndex = i;
						}
						classDataList.add(classData);
						classNames.add(itemJson.getString("name"));
						classCodes.add(itemJson.getString("code"));
					}
					if (classCodes.size() > 0) {
						// An empty or null classId from the intent takes the default. A classId
						// not present in the new list also falls back to the default, so a stale
						// id is never requested.
						if (classId == null || classId.length() == 0) {
							classId = defaultClassCode;
							classIndex = defaultClassIndex;
						} else {
							classIndex = findIndex(classCodes, classId);
							if (classIndex == -1) {
								classId = defaultClassCode;
								classIndex = defaultClassIndex;
							}
							className = classNames.get(classIndex);
						}
					}
					periodArr = json.getJSONArray("periodlist");
					defaultPeriodCode = "";
					defaultPeriodIndex = -1;
					// Same default rule as classes: the last period with searchType 1 wins unless
					// periodCode from the intent matches one of the codes.
					for (int i = 0; i < periodArr.length(); i++) {
						JSONObject itemJson = periodArr.getJSONObject(i);
						PeriodItem period = new PeriodItem();
						period.periodCode = itemJson.getString("code");
						period.periodName = itemJson.getString("name");
						period.searchType = itemJson.getInt("searchType");
						period.startTime = itemJson.getString("starttime");
						period.endTime = itemJson.getString("endtime");
						if (itemJson.getInt("searchType") == 1) {
							defaultPeriodCode = itemJson.getString("code");
							periodName = itemJson.getString("name");
							defaultPeriodIndex = i;
						}
						periodNames.add(period.periodName);
						periodCodes.add(period.periodCode);
						periodList.add(period);
					}
					if (periodCodes.size() > 0) {
						if (periodCode == null || periodCode.length() == 0) {
							periodCode = defaultPeriodCode;
							periodIndex = defaultPeriodIndex;
						} else {
							periodIndex = findIndex(periodCodes, periodCode);
							if (periodIndex == -1) {
								periodCode = defaultPeriodCode;
								periodIndex = defaultPeriodIndex;
							}
							periodName = periodNames.get(periodIndex);
						}
					}
					patrolRateText.setText(className);
					// The class selector is shown only when there is more than one class to choose
					// from.
					if (classDataList.size() > 1) {
						patrolRateLayout.setVisibility(View.VISIBLE);
					}
					dateText.setText("日期:" + currentDate);
					// Every class-list reply resets the query date to the server's current date
					// before the first attendance request.
					date = currentDate;
					periodText.setText("时段:" + periodName);
					requestAttendList();
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Shows the section header only when there are unconfirmed rows. While scrolling, it reads
	 * "已打卡" once the first visible row is past the clockedList block, and a red "未确认" otherwise.
	 */
	private void updateScrollHint() {
		if (clockedList.size() == 0) {
			unconfirmLineText.setVisibility(View.GONE);
		} else {
			unconfirmLineText.setVisibility(View.VISIBLE);
		}
		unconfirmList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (clockedList != null) {
					if (unconfirmList.getFirstVisiblePosition() >= clockedList
							.size()) {
						unconfirmLineText.setText("已打卡");
					} else {
						unconfirmLineText.setText(Html
								.fromHtml("<html><body><font color=\"red\">未确认"
										+ "</font></body></html>"));
					}
				}
			}
		});
	}

	/**
	 * Rebuilds everything from an attendance reply: it clears the person lists, zeroes the
	 * counters, parses each user, splits them with classifyPerson, then refreshes the summary,
	 * sets a new adapter and the scroll header. As with the class list, only a boolean false "ret"
	 * counts as failure, and parse errors are swallowed.
	 */
	private void parseAttendanceList(final String result) {
		try {
			if (result.length() <= 0) {
				Toast.makeText(
						this,
						DateUtil.getString(AttendanceTestActivity.this,
								R.string.net_work_erro), Toast.LENGTH_SHORT)
						.show();
				return;
			} else {
				attendListJson = new JSONObject(result);
				if (attendListJson.get("ret").equals(false)) {
					Toast.makeText(AttendanceTestActivity.this,
							attendListJson.getString("msg"), Toast.LENGTH_SHORT)
							.show();
					return;
				} else {
					JSONArray list;
					unconfirmedList.clear();
					clockedList.clear();
					personList.clear();
					unclockedList.clear();
					statusList.clear();
					absentCount = 0;
					absenceCount = 0;
					truantCount = 0;
					pendingLeaveCount = 0;
					unconfirmedCount = 0;
					if ("false".equals(attendListJson.getString("isopen"))) {
						isOpen = false;
					} else {
						isOpen = true;
						findViewById(R.id.btn_attendance_save).setVisibility(
								View.VISIBLE);
					}
					list = attendListJson.getJSONArray("userlist");
					for (int i = 0; i < list.length(); i++) {
						JSONObject jsonItem = list.getJSONObject(i);
						AbsencePersonMessage message = new AbsencePersonMessage();
						message.setAbsenceId(jsonItem.getString("askleaveid"));
						message.setImageUrl(jsonItem.getString("headphoto"));
						message.setId(jsonItem.getString("usercode"));
						message.setName(jsonItem.getString("username"));
						message.setPhone(jsonItem.getString("phone"));
						// statusid is parsed with 0 as the fallback, so a non-numeric value reads
						// as at school and is not counted as absent.
						message.setAttendanceStatus(StringUtils.convert2Int(
								jsonItem.getString("statusid"), 0));
						if (StringUtils.convert2Int(
								jsonItem.getString("statusid"), 0) != 0) {
							absentCount++;
						}
						// Only leaves (status 2 or 3) can be waiting for confirmation. sureType is
						// set to 1 when suretype is "1" and counted in pendingLeaveCount; other
						// statuses are forced to 0.
						if (message.getAttendanceStatus() == 2
								|| message.getAttendanceStatus() == 3) {
							if ("1".equals(jsonItem.getString("suretype"))) {
								pendingLeaveCount++;
								message.setSureType(1);
							}
						} else {
							message.setSureType(0);
						}
						// A missing or non-numeric "type" falls back to 1, which the list draws
						// with no clock-in row.
						try {
							message.setType(Integer.valueOf(Utils.isNull(
									jsonItem, "type")));
						} catch (Exception e) {
							message.setType(1);
						}
						message.setAttendancetime(Utils.isNull(jsonItem,
								"attendancetime"));
						// While open, a status-1 person of type 2 with no clock-in time is not yet
						// counted as truant; they are among those marked -1 below.
						if (isOpen) {
							if (StringUtils.convert2Int(
									jsonItem.getString("statusid"), 0) == 1
									&& (message.getType() != 2 || message
											.getAttendancetime().length() != 0)) {
								truantCount++;
							}
						} else {
							if (StringUtils.convert2Int(
									jsonItem.getString("statusid"), 0) == 1) {
								truantCount++;
							}
						}
						if (message.getAttendanceStatus() == 0)
							unconfirmedList.add(message);
						personList.add(message);
						// Recorded before the -1 marking, so statusList keeps the server's value
						// and confirmSubmit reports anyone whose final choice differs from it.
						statusList.add(Integer.valueOf(message
								.getAttendanceStatus()));
						// -1 means no choice yet: updateBtnBackground highlights no button, and
						// classifyPerson counts the row as unconfirmed. It applies only when open,
						// to type-2 rows with no clock-in time that are not pending leaves.
						if (isOpen && message.getSureType() != 1
								&& message.getType() == 2
								&& "".equals(message.getAttendancetime())) {
							message.setAttendanceStatus(-1);
						}
					}
					totalCount = personList.size();
					for (int i = 0; i < personList.size(); i++) {
						classifyPerson(i);
					}
					refreshSummary();
					adapter = new AttendanceListAdapter(clockedList);
					unconfirmList.setAdapter(adapter);
					updateScrollHint();
					findViewById(R.id.rl_bottom_confirm).setVisibility(
							View.VISIBLE);
					findViewById(R.id.root).setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Fetches attendance for the current classId, date and periodCode. onStart zeroes the totals
	 * so they are never stale while the reply is awaited; the reply goes to parseAttendanceList.
	 */
	private void requestAttendList() {
		try {
			MyApplication share = (MyApplication) getApplication();
			share.getNetInterFace().getAttendList(token, 0, classId, date,
					periodCode, new HttpGetNetData.HttpGetInterFace() {
						@Override
						public void onStart() {
							totalCount = 0;
							absentCount = 0;
						}

						@Override
						public void onResult(String result) {
							parseAttendanceList(result);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lists clockedList first and then unclockedList, read from the activity's fields each time,
	 * so clearing and refilling them and notifying is enough to refresh the view.
	 */
	class AttendanceListAdapter extends BaseAdapter {
		private ArrayList<AbsencePersonMessage> personList;

		public AttendanceListAdapter(ArrayList<AbsencePersonMessage> personList) {
			this.personList = personList;
		}

		@Override
		public int getCount() {
			// For example, 3 clocked and 20 other people give 23 rows; position 3 maps to
			// unclockedList index 0 in getItem.
			return clockedList.size() + unclockedList.size();
		}

		@Override
		public Object getItem(int position) {
			if (position < clockedList.size()) {
				return clockedList.get(position);
			} else {
				return unclockedList.get(position - clockedList.size());
			}
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			int pos = position;
			if (convertView == null) {
				holder = new AttendanceViewHolder();
				convertView = View.inflate(AttendanceTestActivity.this,
						R.layout.attendance_sort_item, null);
				holder.headPhotoView = (ImageView) convertView
						.findViewById(R.id.set_head_photo);
				holder.nameText = (TextView) convertView
						.findViewById(R.id.set_name);
				holder.phoneText = (TextView) convertView
						.findViewById(R.id.set_phone);
				holder.statusButtons[0] = (TextView) convertView
						.findViewById(R.id.btn_at_school);
				holder.statusButtons[1] = (TextView) convertView
						.findViewById(R.id.btn_absence);
				holder.statusButtons[2] = (TextView) convertView
						.findViewById(R.id.btn_affair);
				holder.statusButtons[3] = (TextView) convertView
						.findViewById(R.id.btn_sick);
				holder.entryLayout = (RelativeLayout) convertView
						.findViewById(R.id.rl_entry);
				holder.entryTimeText = (TextView) convertView
						.findViewById(R.id.tv_entry_time);
				holder.confirmTitleText = (TextView) convertView
						.findViewById(R.id.tv_confirm_title);
				holder.timeIcon = (ImageView) convertView
						.findViewById(R.id.iv_time);
				convertView.setTag(holder);
			} else {
				holder = (AttendanceViewHolder) convertView.getTag();
			}
			final AbsencePersonMessage person = (AbsencePersonMessage) getItem(position);
			// Photos load with rounded corners and caching; a loading, empty or failed URL shows
			// the default head image.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.head_boy_circle)
					.showImageForEmptyUri(R.drawable.head_boy_circle)
					.showImageOnFail(R.drawable.head_boy_circle)
					.cacheInMemory(true).cacheOnDisc(true)
					.displayer(new RoundedBitmapDisplayer(90)).build();
			ImageLoader.getInstance().displayImage(person.getImageUrl(),
					holder.headPhotoView, options);
			holder.nameText.setText(person.getName());
			holder.phoneText.setText(person.getPhone());
			// The highlight follows the stored status; status -1 leaves all four buttons
			// unselected.
			updateBtnBackground(holder.statusButtons,
					person.getAttendanceStatus());
			// Picks the clock-in line. Leaves awaiting confirmation show "待确认"; other leaves with
			// no time and all type-1 rows hide the line; other rows show either "未打卡" or the
			// recorded time.
			boolean isClockSubmit = false, hadClock = false, isRecevieClock = false;
			int attentanceStatus = person.getAttendanceStatus();
			if (attentanceStatus != 2 && attentanceStatus != 3) {
				isClockSubmit = false;
			} else {
				isRecevieClock = true;
				if (person.getSureType() == 1) {
					isClockSubmit = true;
				} else {
					isClockSubmit = false;
				}
			}
			hadClock = "".equals(person.getAttendancetime()) ? false : true;
			int type = person.getType();
			// 待确认
			if (isRecevieClock && isClockSubmit) {
				holder.entryTimeText.setText("待确认");
				holder.entryTimeText.setTextColor(Color.RED);
				holder.timeIcon.setVisibility(View.INVISIBLE);
				holder.entryLayout.setVisibility(View.VISIBLE);
			} else if (isRecevieClock && !isClockSubmit && !hadClock) {
				holder.entryLayout.setVisibility(View.GONE);
			} else if (type == 1) {
				holder.entryLayout.setVisibility(View.GONE);
				// 未打卡
			} else if (!hadClock) {
				holder.entryTimeText.setText("未打卡");
				holder.entryTimeText.setTextColor(Color.RED);
				holder.timeIcon.setImageResource(R.drawable.attendance_no_checkin);
				holder.timeIcon.setVisibility(View.VISIBLE);
				holder.entryLayout.setVisibility(View.VISIBLE);
				// 有打卡时间的
			} else {
				holder.entryTimeText.setText(person.getAttendancetime());
				holder.entryTimeText.setTextColor(Color.rgb(101, 174, 66));
				holder.timeIcon.setImageResource(R.drawable.attendance_entry_time);
				holder.timeIcon.setVisibility(View.VISIBLE);
				holder.entryLayout.setVisibility(View.VISIBLE);
			}
			// The top block's label comes from unconfirmLineText, so row 0 never shows its own
			// title. The first unclockedList row shows "已打卡" only when the top block is not empty.
			int unconfirmCount = clockedList.size();
			if (pos == 0) {
				holder.confirmTitleText.setVisibility(View.GONE);
				holder.confirmTitleText.setText("未确认");
			} else if (pos == unconfirmCount && unconfirmCount > 0) {
				holder.confirmTitleText.setVisibility(View.VISIBLE);
				holder.confirmTitleText.setText("已打卡");
			} else {
				holder.confirmTitleText.setVisibility(View.GONE);
			}
			// When closed, only the button for the current status responds, and only leaves (2 or
			// 3) open the note in read-only mode. Rows are marked -1 only when open, so the index
			// here is a loaded status.
			if (!isOpen) {
				for (TextView button : holder.statusButtons) {
					button.setClickable(false);
				}
				holder.statusButtons[person.getAttendanceStatus()]
						.setClickable(true);
				holder.statusButtons[person.getAttendanceStatus()]
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (person.getAttendanceStatus() == 2
										|| person.getAttendanceStatus() == 3) {
									selectedPerson = person;
									Intent intent = new Intent();
									intent.setClass(AttendanceTestActivity.this,
											LeaveArticleActivity.class);
									intent.putExtra("title", "查看请假条");
									intent.putExtra("from", 0);
									intent.putExtra("personMessage", person);
									intent.putExtra("searchdate", date);
									intent.putExtra("period", periodCode);
									intent.putExtra("classcode", classId);
									startActivity(intent);
								}
							}
						});
			} else {
				// When open, each tap updates the counters from the old and new status before
				// storing it. For example, status 0 tapped to 1 raises absentCount and truantCount
				// by one each, so "实到" drops by one.
				for (int i = 0; i < holder.statusButtons.length; i++) {
					holder.statusButtons[i]
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if (pageType == 0) {
										try {
											inputMethodManager
													.hideSoftInputFromWindow(
															findViewById(
																	R.id.search_edit1)
																	.getWindowToken(),
															0);
										} catch (Exception e) {
										}
									}
									for (int i = 0; i < holder.statusButtons.length; i++) {
										if (v.getId() == holder.statusButtons[i]
												.getId()) {
											updateBtnBackground(
													holder.statusButtons, i);
											if (person.getAttendanceStatus() == 0
													&& i != 0) {
												absentCount++;
											} else if (person
													.getAttendanceStatus() != 0
													&& i == 0) {
												absentCount--;
											}
											if (i == 1
													&& person
															.getAttendanceStatus() != 1) {
												truantCount++;
											} else if (i != 1
													&& person
															.getAttendanceStatus() == 1) {
												truantCount--;
											}
											// Only a row in the top block that still holds -1
											// lowers the unconfirmed count, so tapping the same
											// row twice counts once.
											if (pos < clockedList.size()
													&& person
															.getAttendanceStatus() == -1) {
												unconfirmedCount--;
											}
											summaryText.setText("应到"
													+ totalCount
													+ "人,实到"
													+ (totalCount - absentCount)
													+ "人");
											previousStatus = person
													.getAttendanceStatus();
											// Buttons 0 and 1 take effect at once and clear any
											// pending leave. Buttons 2 and 3 store the status and
											// open the leave-note editor for a result, which
											// onActivityResult either keeps or rolls back.
											if (i == 0 || i == 1) {
												if (person
														.getAttendanceStatus() == 2
														|| person
																.getAttendanceStatus() == 3) {
													pendingLeaveCount--;
												}
												person.setAttendanceStatus(i);
												refreshSummary();
												continue;
											} else {
												selectedPerson = person;
												person.setAttendanceStatus(i);
												Intent intent = new Intent();
												intent.setClass(
														AttendanceTestActivity.this,
														LeaveArticleActivity.class);
												intent.putExtra("title",
														"编辑请假条");
												intent.putExtra("from", 1);
												intent.putExtra(
														"personMessage", person);
												intent.putExtra("searchdate",
														date);
												intent.putExtra("period",
														periodCode);
												intent.putExtra("classcode",
														classId);
												// Passes the chosen period's bounds as "date start"
												// and "date end" strings, taken from periodList at
												// periodIndex.
												intent.putExtra(
														"periodstarttime",
														date
																+ " "
																+ periodList
																		.get(periodIndex).startTime);
												intent.putExtra(
														"periodendtime",
														date
																+ " "
																+ periodList
																		.get(periodIndex).endTime);
												startActivityForResult(intent,
														0);
												continue;
											}
										}
									}
									AttendanceListAdapter.this.notifyDataSetChanged();
								}
							});
				}
			}
			return convertView;
		}
	}

	/**
	 * Views of one list row. statusButtons holds the four status buttons in index order, and that
	 * index is the status value stored on the person.
	 */
	class AttendanceViewHolder {
		ImageView headPhotoView;
		TextView[] statusButtons = new TextView[4];
		TextView nameText;
		TextView phoneText;
		RelativeLayout entryLayout;
		TextView entryTimeText;
		TextView confirmTitleText;
		ImageView timeIcon;
	}

	/**
	 * Plain notice dialog with one button that only closes it.
	 */
	private void showAlert(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提醒");
		builder.setMessage(msg);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * Scans all of personList, not just the rows the search filter shows, so a hidden unconfirmed
	 * person still blocks saving. Always false when attendance is closed.
	 */
	private boolean hasUnconfirmedPerson() {
		for (AbsencePersonMessage person : personList) {
			if (isOpen && (person.getSureType() == 1 || person.getAttendanceStatus() == -1)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * With nothing unconfirmed it shows the save button and sets the header to "已打卡"; otherwise it
	 * shows how many remain.
	 */
	private void updateUnconfirmedText() {
		if (unconfirmedCount == 0) {
			findViewById(R.id.btn_attendance_save).setVisibility(View.VISIBLE);
			unconfirmLineText.setText("已打卡");
			submitAbsenceText.setVisibility(View.GONE);
		} else {
			submitAbsenceText.setText("未确认" + unconfirmedCount + "人");
			submitAbsenceText.setVisibility(View.VISIBLE);
		}
	}

	private void initTitleBar(String title) {
		findViewById(R.id.left_back_layout).setOnClickListener(this);
		findViewById(R.id.back_btn).setOnClickListener(this);
		((TextView) findViewById(R.id.content_info)).setText(title);
	}

	/**
	 * Leave is derived as absent minus truant minus unconfirmed; for example 5 absent, 2 truant
	 * and 1 unconfirmed show "请假2人,旷课2人". When closed, saving is hidden; while leaves await
	 * confirmation, only the notice is shown.
	 */
	private void refreshSummary() {
		if (!isOpen) {
			findViewById(R.id.btn_attendance_save).setVisibility(View.GONE);
			summaryText.setText("应到" + totalCount + "人,实到"
					+ (totalCount - absentCount) + "人");
			leaveText.setText("请假" + (absentCount - truantCount - unconfirmedCount)
					+ "人,旷课" + truantCount + "人");
			leaveText.setVisibility(View.VISIBLE);
			submitAbsenceText.setVisibility(View.GONE);
		} else if (pendingLeaveCount > 0) {
			summaryText.setText("应到"
					+ totalCount
					+ "人,实到"
					+ (totalCount - absentCount)
					+ "人,"
					+ "有"
					+ pendingLeaveCount
					+ "人"
					+ "的"
					+ "请假状态未确认"
					+ "。"
					+ "请先到请假管理里确认!");
			leaveText.setVisibility(View.GONE);
		} else {
			summaryText.setText("应到" + totalCount + "人,实到"
					+ (totalCount - absentCount) + "人");
			leaveText.setText("请假" + (absentCount - truantCount - unconfirmedCount)
					+ "人,旷课" + truantCount + "人");
			leaveText.setVisibility(View.VISIBLE);
			updateUnconfirmedText();
		}
	}

	private void initViews() {
		try {
			dateSelectLayout = (RelativeLayout) findViewById(R.id.layout_select1);
			periodSelectLayout = (RelativeLayout) findViewById(R.id.layout_select2);
			dateSelectLayout.setOnClickListener(this);
			periodSelectLayout.setOnClickListener(this);
			patrolRateLayout = (LinearLayout) findViewById(R.id.patrol_rate_change);
			findViewById(R.id.iv_patrol).setVisibility(View.GONE);
			patrolRateText = (TextView) patrolRateLayout
					.findViewById(R.id.tv_patrol_ratetext);
			TextView tvContentInfo = ((TextView) findViewById(R.id.content_info));
			// Measures the title at its natural width so the class label can be limited to half of
			// the space left beside it, less 20dp. For example, a 1080px screen, a 300px title and
			// 20dp of 60px give (1080 - 300) / 2 - 60 = 330px.
			int w = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			tvContentInfo.measure(w, h);
			int tvContextWidth = tvContentInfo.getMeasuredWidth();
			int screen_width = ScreenUtils.getScreenWidth(this);
			patrolRateText
					.setMaxWidth((screen_width - tvContextWidth) / 2
							- PreferencesUtils.dip2px(
									AttendanceTestActivity.this, 20));
			patrolRateLayout.setOnClickListener(this);
			patrolRateText.setOnClickListener(this);
			summaryText = (TextView) findViewById(R.id.tv_attendance_set);
			leaveText = (TextView) findViewById(R.id.tv_attendance_leave);
			submitAbsenceText = (TextView) findViewById(R.id.tv_submit_absence);
			dateText = (TextView) dateSelectLayout
					.findViewById(R.id.tv_selcet1);
			periodText = (TextView) periodSelectLayout
					.findViewById(R.id.tv_selcet2);
			pieViewLayout = (RelativeLayout) findViewById(R.id.attendance_count_pieview);
			unconfirmList = (ListView) findViewById(R.id.attendance_unconfirm_list);
			unconfirmLineText = ((TextView) findViewById(R.id.unconfirm_line));
			saveButton = (ImageView) findViewById(R.id.btn_attendance_save);
			saveButton.setOnClickListener(this);
			pieChart = ((PieChart) findViewById(R.id.chart1));
			findViewById(R.id.btn_attendance_save).setVisibility(View.VISIBLE);
			// Placeholder until the class-list reply sets the period text.
			periodText.setText("状态:全部");
			findViewById(R.id.search).setVisibility(View.VISIBLE);
			findViewById(R.id.clear_input).setOnClickListener(this);
			EditText searchInput = (EditText) findViewById(R.id.search_edit1);
			searchInput.addTextChangedListener(searchWatcher);
			// The network chain starts here, after all views exist, because the replies write into
			// these views.
			loadClassList();
		} catch (Exception e) {
		}
	}

	// 保存按钮点击,确认上报
	private void confirmSubmit() {
		// Collects names whose status differs from the loaded value. With none it submits at once;
		// otherwise a dialog lists the first name, or the first two followed by "...", with the
		// due, present and absent totals.
		ArrayList<String> personList = new ArrayList<String>();
		for (int i = 0; i < this.personList.size(); i++) {
			if (statusList.get(i).intValue() != this.personList.get(i)
					.getAttendanceStatus()) {
				personList.add(this.personList.get(i).getName());
			}
		}
		if (personList.size() == 0) {
			submitAttendance();
		} else {
			if (personList.size() == 1) {
				unconfirmedNames = personList.get(0);
			} else {
				unconfirmedNames = personList.get(0) + "," + personList.get(1)
						+ "...";
			}
			CustomDialog.Builder builder = new CustomDialog.Builder(this);
			builder.setTitle("考勤情况");
			builder.setDue(String.valueOf(totalCount));
			builder.setActual(String.valueOf(totalCount - absentCount));
			builder.setAbsence(String.valueOf(absentCount));
			builder.setNotification(unconfirmedNames);
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.setPositiveButton("确认上报",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							submitAttendance();
						}
					});
			builder.create().show();
		}
	}

	/**
	 * Posts every person's id, status and leave id as one JSON array for the current class. On a
	 * successful reply it shows a toast and closes the activity; an empty or false reply shows a
	 * toast and stays.
	 */
	private void submitAttendance() {
		try {
			JSONArray contentArr = new JSONArray();
			for (int i = 0; i < personList.size(); i++) {
				JSONObject attendResult = new JSONObject();
				attendResult.put("studentcode", personList.get(i).getId());
				attendResult.put("statusid", personList.get(i)
						.getAttendanceStatus());
				attendResult.put("askLeaveId", personList.get(i).getAbsenceId());
				contentArr.put(attendResult);
			}
			List<NameValuePair> params = new ArrayList<NameValuePair>(
					1);
			params.add(new BasicNameValuePair("usercode", userName));
			params.add(new BasicNameValuePair("token", token));
			params.add(new BasicNameValuePair("searchtype", "0"));
			params.add(new BasicNameValuePair("classcode", classId));
			params.add(new BasicNameValuePair("content", contentArr.toString()));
			params.add(new BasicNameValuePair("basetoken", Tools.getBasetoken()));
			MyApplication share = (MyApplication) getApplication();
			share.getNetInterFace().saveAttendRecords(params,
					new HttpGetNetData.HttpGetInterFace() {
						@Override
						public void onStart() {
						}

						@Override
						public void onResult(final String result) {
							try {
								if (result.length() <= 0) {
									Toast.makeText(
											AttendanceTestActivity.this,
											DateUtil.getString(
													AttendanceTestActivity.this,
													R.string.net_work_erro),
											Toast.LENGTH_SHORT).show();
									return;
								} else {
									JSONObject json = new JSONObject(result);
									if (json.get("ret").equals(false)) {
										Toast.makeText(
												AttendanceTestActivity.this,
												json.getString("msg"),
												Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(
												AttendanceTestActivity.this,
												"批量保存成功", Toast.LENGTH_SHORT)
												.show();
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (selectedPerson != null) {
			switch (resultCode) {
			case 1:
				String absenceID = data.getStringExtra("uuid");
				int leavestatus = data.getIntExtra("statusid", 2);
				selectedPerson.setAbsenceId(absenceID);
				selectedPerson.setAttendanceStatus(leavestatus);
				selectedPerson.setSureType(0);
				refreshSummary();
				adapter.notifyDataSetChanged();
				break;
			default:
				selectedPerson.setAttendanceStatus(previousStatus);
				if (previousStatus == 0) {
					absentCount--;
				}
				if (previousStatus == 1) {
					truantCount++;
				}
				// A person who was -1 counts again as unconfirmed only if they are still found in
				// clockedList.
				if (previousStatus == -1) {
					int index = findSelectedIndex();
					if (index != -1) {
						unconfirmedCount++;
					}
				}
				refreshSummary();
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}

	@Override
	@SuppressLint("ShowToast")
	public void onClick(final View v) {
		try {
			// Tapping anything except the search field or its clear button hides the keyboard.
			if (pageType == 0 && v.getId() != R.id.search_edit1
					&& v.getId() != R.id.clear_input) {
				inputMethodManager.hideSoftInputFromWindow(
						findViewById(R.id.search_edit1).getWindowToken(), 0);
			}
		} catch (Exception e1) {
		}
		switch (v.getId()) {
		case R.id.left_back_layout:
		case R.id.back_btn:
		case R.id.content_info:
			finish();
			break;
		case R.id.layout_select1:
			if (pageType == 0) {
				setDate(dateText);
				break;
			}
			break;
		case R.id.layout_select2:
			if (pageType == 0) {
				popupWindow = new AttendancePopupWindow(this, periodNames,
						periodCodes, messageHandler, 0, periodCode);
				showPopup(findViewById(R.id.layout_select2));
				break;
			}
			break;
		case R.id.clear_input:
			((EditText) findViewById(R.id.search_edit1)).setText("");
			break;
		case R.id.btn_attendance_save:
			// Both checks are needed: unconfirmedCount covers only the rows the filter shows,
			// while hasUnconfirmedPerson scans everyone.
			if (unconfirmedCount == 0 && !hasUnconfirmedPerson()) {
				confirmSubmit();
			} else {
				showAlert("有学生考勤状态未确认，请确认后提交");
			}
			break;
		case R.id.img_refreash:
			requestAttendList();
			break;
		}
	}

	private TextWatcher searchWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		// Rebuilds the two list parts through classifyPerson and recounts unconfirmed rows from
		// scratch. Blank text, after trimming, shows everyone. Otherwise a person is kept when the
		// untrimmed text is in their name or either pinyin form of it.
		@Override
		public void afterTextChanged(Editable s) {
			if (s.toString().trim().length() != 0) {
				findViewById(R.id.clear_input).setVisibility(View.VISIBLE);
				clockedList.clear();
				unclockedList.clear();
				unconfirmedCount = 0;
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				for (int i = 0; i < personList.size(); i++) {
					AbsencePersonMessage absencePerson = personList.get(i);
					if (absencePerson.getName().contains(s)
							|| HanZiToPinYin.converterToSpellEx(
									absencePerson.getName()).contains(s)
							|| HanZiToPinYin.converterToSpell(
									absencePerson.getName()).contains(s)) {
						classifyPerson(i);
					}
				}
			} else {
				findViewById(R.id.clear_input).setVisibility(View.INVISIBLE);
				clockedList.clear();
				unclockedList.clear();
				unconfirmedCount = 0;
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				for (int i = 0; i < personList.size(); i++) {
					classifyPerson(i);
				}
			}
			// The refresh goes through the handler's message 4 rather than a direct call.
			messageHandler.sendEmptyMessage(4);
		}
	};

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, as Android requires window features to be requested
		// before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		try {
			setContentView(R.layout.activity_attendance_sort);
			try {
				// Either value may be null; parseClassAndPeriodData then uses the default class or
				// period.
				classId = getIntent().getStringExtra("classId");
				periodCode = getIntent().getStringExtra("selectedPeriodCode");
				pageType = getIntent().getIntExtra("type", 0);
				userName = PreferencesUtils.getSharePreStr(this,
						"account_username");
				token = PreferencesUtils.getSharePreStr(this, "TOKEN");
				pageTitle = getIntent().getStringExtra("title");
				roleType = getIntent().getIntExtra("roletype", 1);
				fromType = getIntent().getIntExtra("from", 1);
			} catch (Exception e) {
			}
			initTitleBar(pageTitle);
			initViews();
			inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void onResume() {
		super.onResume();
	}

	public void setDate(final TextView dateDes) {

		// Needs date at least ten characters in "yyyy-MM-dd" form; a shorter date, such as
		// the empty string before the class list has loaded or a month code from the month cycle,
		// opens no picker.
		if (date == null || date.length() < 10) {
			return;
		}
		// Reads year, month and day from fixed positions 0-4, 5-7 and 8-10, with fallbacks 2017, 2
		// and 1. The month is lowered by one because the picker is zero-based.
		int pickerYear = StringUtils.convert2Int(date.substring(0, 4), 2017);
		int pickerMonth = StringUtils.convert2Int(date.substring(5, 7), 2) - 1;
		int pickerDay = StringUtils.convert2Int(date.substring(8, 10), 1);
		DatePickerDialog dialog = new DatePickerDialog(this, dateSetListener,
				pickerYear, pickerMonth, pickerDay);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		// Button index -1 is DialogInterface.BUTTON_POSITIVE. Only this button sets datePicked, so
		// closing the dialog any other way changes nothing.
		dialog.setButton(-1, "完成", new DialogInterface.OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(DialogInterface dialog, int which) {
				datePicked = true;
				onDatePicked(
						((DatePickerDialog) dialog).getDatePicker(),
						dateDes);
			}
		});
		dialog.show();
	}

	/**
	 * Resets all four buttons, with the outer two using the left and right end drawables, then
	 * highlights the one at index in white text. An index of -1 leaves none selected.
	 */
	public void updateBtnBackground(final TextView[] btns, int index) {
		for (int i = 0; i < btns.length; i++) {
			if (i == 0) {
				btns[i].setBackgroundResource(R.drawable.settingbtn_bgl);
			} else if (i == 3) {
				btns[i].setBackgroundResource(R.drawable.settingbtn_bgr);
			} else {
				btns[i].setBackgroundResource(R.drawable.settingbtn_bg);
			}
			btns[i].setTextColor(Color.BLACK);
		}
		if (index != -1) {
			if (index == 0) {
				btns[index].setBackgroundResource(R.drawable.settingbtn_bgl_select);
			} else if (index == 3) {
				btns[index].setBackgroundResource(R.drawable.settingbtn_bgr_select);
			} else {
				btns[index].setBackgroundResource(R.drawable.settingbtn_bg_select);
			}
			btns[index].setTextColor(Color.WHITE);
		}
	}
}
