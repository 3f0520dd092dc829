/*
 * Shows leave requests, and for some users daily check-in records, under a row of tabs with date,
 * status and class filters. onCreate reads the intent and preferences; initViews builds the tabs
 * and calls getAttendClass, whose reply parseAttendInfo turns into filter lists, the server date
 * and a start time before it triggers the first workRateDetail fetch. workRateDetail picks one of
 * three requests from roleType, type and tabMode; parseJson fills leaveList and the adapter for
 * the tab, while parseEntryList fills list and entryAdapter. Every filter change resets pageIndex
 * to 1 and selectedLeave to -1 before refetching, and handledLeave carries the acted-on row across
 * the feedback screen's result.
 */
package com.campus.attendance;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.activity.DateUtil;
import com.campus.application.MyApplication;
import com.campus.conmon.HttpGetNetData.HttpGetInterFace;
import com.mx.garrano.R;
import com.mx.garrano.audiorecoder.HomeworkAudioPlayer;
import com.mx.garrano.mediarecorder.DeviceUtils;
import com.mx.garrano.utils.AppUtils;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.ScreenUtils;
import com.mx.garrano.utils.StringUtils;
import com.mx.garrano.view.Loading;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class LeaveManngerActivity extends BaseActivity implements OnClickListener {

	/**
	 * Set from the "title" intent extra and shown in the header by initTitle.
	 */
	private String title = "";
	/**
	 * Set from the "roletype" intent extra, default 1. A value of 0 takes the getMyAskLeaveLists
	 * or getSafecardRecord requests and hides the phone buttons; any other value queries by
	 * classId and reads a class list. Only the value 1 gets the approver wording in
	 * refreshEmptyView and on the add button.
	 */
	private int roleType = 1;
	/**
	 * Account name from the "account_username" preference; it is sent with every request and
	 * compared with each row's auditor code to decide who sees approve and reject.
	 */
	private String accountName = "";
	/**
	 * Session token from the "TOKEN" preference, sent with every request.
	 */
	private String token = "";
	/**
	 * Date filter sent with the leave list request, in yyyy-MM-dd form; empty matches the "全部"
	 * choice. workRateDetail empties it for the pending tab, so initTabs restores it from
	 * selectedText when the records tab is shown again.
	 */
	private String userDate = "";
	/**
	 * Screen width in pixels, split evenly across the tabs by initTabs.
	 */
	private int screenWidth = 0;
	/**
	 * When the check-in tab is added it comes first, so position 0 then means check-in rather than
	 * pending; category and the tab views in categorroylLayout share these indexes.
	 */
	private ArrayList<String> categoryName = new ArrayList<String>(); // 页签名称
	/**
	 * Index of the selected tab within categoryName; updateTabMode maps it to tabMode.
	 */
	private int category = 0;
	/**
	 * Progress dialog opened in a request's onStart and closed in its onResult.
	 */
	private Loading mLoading;
	/**
	 * Rows of whichever leave tab is showing, read by both adapters; parseJson clears it only when
	 * pageIndex is 1, so later pages are appended.
	 */
	private ArrayList<AbsencePersonMessage> leaveList = new ArrayList<AbsencePersonMessage>();
	private ArrayList<AbsencePersonMessage> history = new ArrayList<AbsencePersonMessage>();
	/**
	 * Class entries with code, name and searchType from "classlist"; its size decides whether the
	 * class selector appears.
	 */
	private ArrayList<AttendanceClassData> classList = new ArrayList<AttendanceClassData>();

	private ArrayList<StatusItem> itemList = new ArrayList<StatusItem>();

	/**
	 * layoutClass, the class selector, is set visible only after parseAttendInfo finds more than
	 * one class for a non-zero roleType.
	 */
	private LinearLayout layoutClass, categorroylLayout;
	private RelativeLayout layoutSelectDate, layoutSelectStatus;
	private TextView tvclassname;
	private Handler mHandler;
	/**
	 * Recreated on every status or class tap with the matching lists, the current code and
	 * mHandler, through which the selection comes back.
	 */
	private AttendancePopupWindow popupWindow;
	private TextView tvselctdate, tvselectstatus;
	private Button iv_leave_add;
	private ListView lv_leave;
	/**
	 * After parseJson only one of the two adapters is non-null: tabMode 0 uses
	 * LeaveManagerAdapter, the other leave tabs use LeaveRecordAdapter2.
	 */
	private LeaveManagerAdapter leaveManagerAdapter;
	private LeaveRecordAdapter2 leaveRecordAdapter;

	/**
	 * Footer holding the load-more button; it is hidden with GONE plus a negative top padding of
	 * footerPadding and shown when a full page arrives.
	 */
	private View loadmoreView;
	private Button loadMoreButton;
	private RelativeLayout layout_nomessage;
	private TextView tvdes, tvnomessage;

	/**
	 * Status names, filled from "statuslist" in the same order as the codes in sureTypeList, so
	 * statusIndex picks a matching pair from both lists.
	 */
	private ArrayList<String> showContent = new ArrayList<String>();
	/**
	 * The selected code is parsed to an int for pageCategory in workRateDetail.
	 */
	private ArrayList<String> sureTypeList = new ArrayList<String>();
	/** 班级的名称与编号 */
	private ArrayList<String> listClassName = new ArrayList<String>();
	/**
	 * Parallel to listClassName: the code at classIndex is the classId sent with class queries.
	 */
	private ArrayList<String> listClassCode = new ArrayList<String>();

	/**
	 * Class code from the "classId" intent extra; parseAttendInfo keeps it when the fetched list
	 * contains it and otherwise replaces it with the class whose searchType is 1.
	 */
	private String classId = "";
	private String className = "";
	/**
	 * Code of the chosen status; when it is "1", onActivityResult removes a handled row instead of
	 * updating it.
	 */
	private String statusCode = "";
	private String statusName = "";
	/**
	 * Last date picked on the records tab, or empty after "全部".
	 */
	private String selectedText = "";
	/**
	 * Server date from "curdate", used as the picker's starting date; the pickers read year, month
	 * and day from characters 0-4, 5-7 and 8-10, so it must be in yyyy-MM-dd form.
	 */
	private String currentDate = "";
	/**
	 * Millisecond time from "starttimelong", passed formatted as the leave form's earliest start;
	 * while it is empty the add button shows a wait message instead of opening the form.
	 */
	private String startTimeLong = "";
	/**
	 * Positions in the status and class lists; mHandler refetches only when a new selection
	 * differs from these.
	 */
	private int statusIndex = 0;
	private int classIndex = 0;

	/**
	 * Set by the "完成" and "全部" buttons just before applySpecificDate runs. That method does
	 * nothing while this is false, so "返回" leaves the filter alone.
	 */
	private boolean selectDate = false;
	/**
	 * Status filter sent to the server: 1 on the pending tab, otherwise the selected status code
	 * as an int.
	 */
	private int pageCategory = -1;
	/**
	 * Position of the expanded row, -1 when none; it is cleared by each filter change, by each
	 * successful leave list reply and when its row is deleted.
	 */
	private int selectedLeave = -1;
	/**
	 * Position of the row whose approve or reject button opened the feedback screen;
	 * onActivityResult applies the returned outcome to this row.
	 */
	private int handledLeave = -1;

	private HomeworkAudioPlayer audioPlayer;

	/**
	 * Page size for the class query only; getAttendClass raises it to 6 for roleType 0.
	 */
	private int pageSize = 5;

	private int rowStart = 0;
	/**
	 * Server "usertype" read for roleType 0 and forwarded to the leave form when type is not 80.
	 */
	private int usertype = 0;

	private OnDateSetListener dateSetListener;

	/**
	 * Formats the limit and period times handed to the leave form.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Set by the "全部" button so that applySpecificDate clears the date instead of reading the
	 * picker.
	 */
	private boolean isDateAll = false;
	/**
	 * True when setDate had no date and filled userDate with currentDate. It forces a reload even
	 * if the picked day equals that default, because the change check alone would then skip it.
	 */
	private boolean usedDefaultDate = false;
	/**
	 * 1-based page of the leave list; page 1 clears leaveList, and the load-more button increments
	 * it.
	 */
	private int pageIndex = 1;
	/**
	 * Rows requested per page; a reply with exactly this many rows shows the load-more footer.
	 */
	private int requestpagesize = 10;
	private int allCount = 0;
	/**
	 * True once the class and status reply has succeeded; until then a tab tap only warns and
	 * re-requests getAttendClass.
	 */
	private boolean hasSelected = false;
	/**
	 * isInit makes showPopupWindow capture the status selector's width into wm once and reuse it
	 * as the popup width.
	 */
	private boolean isInit = true;
	private int wm;
	/**
	 * Parsed from the "usertype" preference, 40 when missing or not a number. Values 70 and 80,
	 * together with roleType 0 and a non-empty "NUMBER" preference, add the check-in tab; 80 also
	 * changes the form's "from" code.
	 */
	private int type = 40;

	private LinearLayout layout_entry_select_time;
	private RelativeLayout rl_entry_select_time;
	private TextView tv_entry_selcet_time;
	private ListView lv_entry;
	/**
	 * Check-in rows shown by entryAdapter; the request's onStart clears them, so each reply
	 * replaces the last one.
	 */
	private ArrayList<EntryData> list = new ArrayList<EntryData>();
	private EntryAdapter entryAdapter;
	/**
	 * Date of the check-in query; it is filled from currentDate the first time the check-in picker
	 * opens.
	 */
	private String entryDate = "";
	/**
	 * Holds the date just built from the check-in picker so it can be compared with entryDate.
	 */
	private String tempText = "";
	/**
	 * Check-in counterpart of selectDate, read by rightApplySpecificDate.
	 */
	private boolean selectDate2 = false;
	/**
	 * Turns each check-in's millisecond time into a time of day in the device's default zone.
	 */
	private SimpleDateFormat timeformatSdf = new SimpleDateFormat("HH:mm:ss");

	/**
	 * Unlike category, this counts the pending tab as 0 even when the check-in tab sits in front
	 * of it.
	 */
	private int tabMode = 0; // 0:待确认,1:请假记录,2:打卡记录
	/**
	 * 50dp in pixels; used as a negative top padding to collapse the load-more footer.
	 */
	private int footerPadding = 0;

	/**
	 * Requests the class list, status list, server date and start time; parseAttendInfo handles
	 * the reply and starts the first list fetch. It runs from initViews, and again from a tab tap
	 * while hasSelected is still false.
	 */
	private void getAttendClass() {
		// roleType 0 asks for a page of 6 instead of 5.
		if (roleType == 0) {
			pageSize = 6;
		}
		((MyApplication) getApplication()).getNetInterFace().getAttendClass(token, accountName, rowStart, pageSize,
				roleType, new HttpGetInterFace() {

					@Override
					public void onStart() {
					}

					@Override
					public void onResult(String result) {
						parseAttendInfo(result);
					}

				});
	}

	/**
	 * Deletes the leave at position on the server. On success it removes the row from leaveList
	 * and refreshes both adapters, because whichever one parseJson left non-null is the one bound
	 * to the list. If the deleted row was expanded, the expansion is cleared.
	 */
	private void updateAttendAskLeaveStatus(final int position) {
		try {
			((MyApplication) getApplication()).getNetInterFace().deleteAskLeave(token, accountName,
					leaveList.get(position).getAbsenceId(),
					new HttpGetInterFace() {

						@Override
						public void onStart() {
							// Shows the dialog only if it is not already showing.
							if (mLoading != null && !mLoading.isShowing()) {
								mLoading.showTitle("删除中...");
							}
						}

						@Override
						public void onResult(String result) {
							try {
								if (mLoading != null && mLoading.isShowing()) {
									mLoading.close(null);
								}
								// An empty reply is treated as a network error.
								if (result.length() > 0) {
									JSONObject jsonObject = new JSONObject(
											result);
									// Only a JSON boolean false counts as failure; the server's
									// "msg" is then shown as a toast.
									if (jsonObject.get("ret").equals(false)) {
										Toast.makeText(
												LeaveManngerActivity.this,
												jsonObject.getString("msg"),
												Toast.LENGTH_SHORT).show();
									} else {
										leaveList.remove(position);
										if (selectedLeave == position) {
											selectedLeave = -1;
										}
										if (leaveManagerAdapter != null) {
											leaveManagerAdapter
													.notifyDataSetChanged();
										}
										if (leaveRecordAdapter != null) {
											leaveRecordAdapter
													.notifyDataSetChanged();
										}
										refreshEmptyView();
									}

								} else {
									Toast.makeText(
											LeaveManngerActivity.this,
											DateUtil.getString(
													LeaveManngerActivity.this,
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
	 * Fetches one page for the current tab after updateTabMode has derived tabMode from category.
	 * page and size go only to the two leave list requests; the check-in request sends entryDate
	 * alone and replaces list wholesale.
	 */
	private void workRateDetail(int page, int size) {
		updateTabMode();
		try {
			// The pending tab clears the date filter and sends status 1; other tabs parse the
			// selected status code. If sureTypeList is still empty, get throws and the outer catch
			// drops the request.
			if (tabMode == 0) {
				userDate = "";
				pageCategory = 1;
			} else {
				pageCategory = StringUtils.convert2Int(
						sureTypeList.get(statusIndex), 0);
			}
			// Stops any playing clip before the rows it belongs to are replaced.
			if (audioPlayer != null) {
				audioPlayer.stopPlayer();
			}
			// Check-in branch, reachable only when updateTabMode produced tabMode 2.
			if (roleType == 0 && (type == 70 || type == 80) && tabMode == 2) {
				((MyApplication) getApplication()).getNetInterFace().getSafecardRecord(token, accountName, entryDate,
						new HttpGetInterFace() {

							@Override
							public void onStart() {
								if (mLoading != null) {
									mLoading.showTitle("正在加载...");
								}
								list.clear();
								entryAdapter.notifyDataSetChanged();
							}

							@Override
							public void onResult(String result) {
								if (mLoading != null) {
									mLoading.close(null);
								}
								parseEntryList(result);
							}
						});
			} else if (roleType == 0) {
				((MyApplication) getApplication()).getNetInterFace().getMyAskLeaveLists(
						token,
						accountName,
						pageCategory, userDate, page, size,
						new HttpGetInterFace() {

							@Override
							public void onStart() {
								if (mLoading != null) {
									mLoading.showTitle("正在加载...");
								}
							}

							@Override
							public void onResult(String result) {
								if (mLoading != null) {
									mLoading.close(null);
								}
								parseJson(result);
							}
						});
			} else {
				((MyApplication) getApplication()).getNetInterFace().getAskLeaveLists(
						token,
						classId,
						0,
						userDate,
						pageCategory, accountName, "", page,
						size, new HttpGetInterFace() {

							@Override
							public void onStart() {
								if (mLoading != null) {
									mLoading.showTitle("正在加载...");
								}
							}

							@Override
							public void onResult(String result) {
								if (mLoading != null) {
									mLoading.close(null);
								}
								parseJson(result);
							}
						});
			}

		} catch (Exception e) {
		}
	}

	/**
	 * 显示下拉框
	 * 
	 * @param view
	 */
	@SuppressLint("NewApi")
	private void showPopupWindow(View view) {
		// Drops the status popup below view at the width captured on the first call and dims the
		// window to half opacity; mHandler's default branch sets the opacity back to 1.
		try {
			int[] location = new int[2];
			view.getLocationOnScreen(location);
			view.measure(0, 0);
			if (isInit) {
				wm = view.getWidth();
				isInit = false;
			}
			int height = location[1] + view.getHeight();
			int x = location[0] + wm - 10;
			popupWindow.setWidth(wm);
			popupWindow.showAsDropDown(view);
			// 页面背景为灰
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.alpha = 0.5f;
			getWindow().setAttributes(params);
		} catch (Exception e) {
		}

	}

	/**
	 * Formats the check-in picker's date as yyyy-MM-dd and reloads only when it differs from
	 * entryDate. The picker's month is zero-based, so month 2 becomes "-03", and a day of 7
	 * becomes "-07".
	 */
	private void rightApplySpecificDate(DatePicker datePicker, TextView tv1) {
		// Does nothing unless "完成" set selectDate2.
		if (selectDate2) {
			int year = datePicker.getYear();
			int month = datePicker.getMonth();
			int day = datePicker.getDayOfMonth();
			String date = null;
			if (month + 1 < 10) {
				date = year + "-0" + (month + 1);
			} else {
				date = year + "-" + (month + 1);
			}
			if (day < 10)
				date += "-0" + day;
			else
				date += "-" + day;
			tempText = date;
			tv1.setText("日期:" + tempText);
			selectDate2 = false;
			// Picking the same day again sends no request.
			if (!tempText.equals(entryDate)) {
				entryDate = tempText;
				selectedLeave = -1;
				pageIndex = 1;
				workRateDetail(pageIndex, requestpagesize);
			}
		}
	}

	@SuppressLint("NewApi")
	private void rightSetDate(final TextView tv) {
		if ("".equals(entryDate)) {
			entryDate = currentDate;
		}

		// Reads the yyyy-MM-dd string by position; the month is shifted to the picker's zero-based
		// form, so "07" becomes 6. A string shorter than 10 characters makes substring throw.
		int year = StringUtils.convert2Int(entryDate.substring(0, 4), 2017);
		int month = StringUtils.convert2Int(entryDate.substring(5, 7), 2) - 1;
		int day = StringUtils.convert2Int(entryDate.substring(8, 10), 1);

		final DatePickerDialog dialog = new DatePickerDialog(this,
				dateSetListener, year, month, day);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		// Both buttons hand the picker to rightApplySpecificDate; "返回" clears selectDate2 first,
		// so it only closes the dialog.
		dialog.setButton(DatePickerDialog.BUTTON_POSITIVE, "完成",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						selectDate2 = true;
						rightApplySpecificDate(dialog.getDatePicker(), tv);
					}
				});
		dialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, "返回",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						selectDate2 = false;
						rightApplySpecificDate(dialog.getDatePicker(), tv);
					}
				});
		dialog.show();
	}

	/**
	 * Handles the filter reply. On success it clears and refills the status lists and, for
	 * non-zero roles, the class lists; records curdate and starttimelong; resets the labels; and
	 * starts the first page fetch through workRateDetail. A failed or empty reply leaves
	 * hasSelected false, which keeps tab switching blocked.
	 */
	private void parseAttendInfo(String result) {
		try {
			if (result.length() > 0) {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.get("ret").equals(false)) {
					hasSelected = false;
					Toast.makeText(
							LeaveManngerActivity.this,
							jsonObject.getString("msg"), Toast.LENGTH_SHORT)
							.show();
				} else {
					// The lists are cleared first so that a repeated call from a tab tap does not
					// duplicate entries.
					sureTypeList.clear();
					showContent.clear();
					itemList.clear();
					classList.clear();
					listClassName.clear();
					listClassCode.clear();
					hasSelected = true;
					currentDate = jsonObject.getString("curdate");
					startTimeLong = jsonObject.getString("starttimelong");
					if (roleType == 0) {
						usertype = jsonObject.getInt("usertype");
					} else {
						JSONArray jsonArray = jsonObject
								.getJSONArray("classlist");
						int defaultIndex = -1;
						String defaultCode = "";
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject object = jsonArray.getJSONObject(i);
							AttendanceClassData data = new AttendanceClassData();
							data.setId(object.getString("code"));
							data.setName(object.getString("name"));
							data.setType(object.getInt("searchType"));
							// The class with searchType 1 is the default; if several have it, the
							// last one wins.
							if (object.getInt("searchType") == 1) {
								defaultCode = object.getString("code");
								className = object.getString("name");
								defaultIndex = i;
							}
							classList.add(data);
							listClassName.add(object.getString("name"));
							listClassCode.add(object.getString("code"));
						}
						if (listClassCode.size() > 0) {
							// A classId from the intent is kept when getClassIndex finds it. For
							// example, if it matches the third entry, classIndex becomes 2 and
							// className is taken from that entry; otherwise the default class
							// replaces it.
							if (classId != null && classId.length() != 0) {
								classIndex = getClassIndex();
								if (classIndex == -1) {
									classId = defaultCode;
									classIndex = defaultIndex;
								}
								className = listClassName.get(classIndex);
							} else {
								classId = defaultCode;
								classIndex = defaultIndex;
							}
						}
					}

					// Statuses are read for every role.
					JSONArray jsonArray = jsonObject.getJSONArray("statuslist");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object = jsonArray.getJSONObject(i);
						StatusItem item = new StatusItem();
						item.statusCode = object.getString("code");
						item.statusName = object.getString("name");
						showContent.add(item.statusName);
						sureTypeList.add(item.statusCode);
						itemList.add(item);
					}
					// The first status is the initial filter; an empty statuslist throws here, and
					// the catch skips the fetch.
					statusCode = sureTypeList.get(0);
					statusName = showContent.get(0);

					// The class selector appears only when there is more than one class to choose
					// from.
					if (roleType != 0 && classList.size() > 1) {
						tvclassname.setText(className);
						layoutClass.setVisibility(View.VISIBLE);
					}
					tvselctdate.setText("日期:全部");
					tv_entry_selcet_time.setText("日期:全部");
					tvselectstatus.setText("状态:" + statusName);
					workRateDetail(pageIndex, requestpagesize);
				}
			} else {
				hasSelected = false;
				Toast.makeText(LeaveManngerActivity.this,
						DateUtil.getString(this, R.string.net_work_erro),
						Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Returns the position of classId in listClassCode, or -1 when classId is empty or absent;
	 * with duplicate codes the last match is returned.
	 */
	private int getClassIndex() {
		int code = -1;
		if (classId == null || classId.length() == 0) {
			return code;
		} else {
			for (int i = 0; i < listClassCode.size(); i++) {
				String str = listClassCode.get(i);
				if (classId.equals(str)) {
					code = i;
				}
			}
			return code;
		}
	}

	/**
	 * Applies the leave picker's result. "全部" clears the date and reloads; otherwise the date is
	 * formatted as in rightApplySpecificDate, and a reload happens when it differs from userDate
	 * or when usedDefaultDate is set. For example, opening the picker with no filter sets userDate
	 * to currentDate; choosing that same day would fail the difference check, so usedDefaultDate
	 * makes it reload with that day as the filter.
	 */
	private void applySpecificDate(DatePicker datePicker, TextView tv) {
		if (selectDate) {
			// In this branch the picker's own value is ignored.
			if (isDateAll) {
				tv.setText("日期:全部");
				selectDate = false;
				isDateAll = false;
				selectedText = "";
				userDate = "";
				selectedLeave = -1;
				pageIndex = 1;
				workRateDetail(pageIndex, requestpagesize);
			} else {
				int year = datePicker.getYear();
				int month = datePicker.getMonth();
				int day = datePicker.getDayOfMonth();
				String date = null;
				if (month + 1 < 10) {
					date = year + "-0" + (month + 1);
				} else {
					date = year + "-" + (month + 1);
				}
				if (day < 10)
					date += "-0" + day;
				else
					date += "-" + day;
				selectedText = date;
				tv.setText("日期:" + selectedText);
				selectDate = false;
				if (usedDefaultDate) {
					userDate = selectedText;
					usedDefaultDate = false;
					selectedLeave = -1;
					pageIndex = 1;
					workRateDetail(pageIndex, requestpagesize);
				} else if (!selectedText.equals(userDate)) {
					userDate = selectedText;
					usedDefaultDate = false;
					selectedLeave = -1;
					pageIndex = 1;
					workRateDetail(pageIndex, requestpagesize);
				}
			}
		}

	}

	/**
	 * Appends each check-in record from the "msg" array to list, formatting "timelong" with
	 * timeformatSdf, then refreshes entryAdapter. Every outcome, including a parse exception, ends
	 * in refreshEmptyView so the empty message matches list.
	 */
	private void parseEntryList(String result) {
		try {
			if (result.length() > 0) {
				JSONObject jsonObject = new JSONObject(result);

				if (jsonObject.get("ret").equals(false)) {
					Toast.makeText(LeaveManngerActivity.this,
							jsonObject.getString("msg"), Toast.LENGTH_SHORT)
							.show();
					refreshEmptyView();
				} else {
					JSONArray jsonArray = jsonObject.getJSONArray("msg");
					for (int i = 0; i < jsonArray.length(); i++) {
						EntryData item = new EntryData();
						JSONObject object = jsonArray.getJSONObject(i);
						item.setType(object.getInt("type"));
						long timelong = object.getLong("timelong");
						item.setDate(timeformatSdf.format(new Date(timelong)));
						item.setUsername(PreferencesUtils.isNull(object,
								"username"));
						item.setUsercode(PreferencesUtils.isNull(object, "usercode"));
						list.add(item);
					}
					entryAdapter.notifyDataSetChanged();

					refreshEmptyView();
				}

			} else {
				Toast.makeText(LeaveManngerActivity.this,
						DateUtil.getString(this, R.string.net_work_erro),
						Toast.LENGTH_SHORT).show();
				refreshEmptyView();
			}

		} catch (Exception e) {
			refreshEmptyView();
		}

	}

	// 根据页签与打卡权限确定当前的列表模式
	private void updateTabMode() {
		// With the check-in tab present (roleType 0, type 70 or 80, non-empty "NUMBER"),
		// categories 0, 1 and 2 map to tabModes 2, 0 and 1, and category 0 also swaps in the
		// check-in date bar and list here; otherwise tabMode equals category.
		if (roleType == 0 && (type == 70 || type == 80) && !"".equals(PreferencesUtils.getSharePreStr
				(LeaveManngerActivity.this, "NUMBER"))) {
			if (category == 0) {
				tabMode = 2;
				findViewById(R.id.layout_select).setVisibility(View.GONE);
				layout_entry_select_time.setVisibility(View.VISIBLE);
				lv_leave.setVisibility(View.GONE);
				lv_entry.setVisibility(View.VISIBLE);
			} else if (category == 1) {
				tabMode = 0;
			} else {
				tabMode = 1;
			}
		} else {
			tabMode = category;
		}
	}

	/**
	 * Wires the back handler and shows the given title text.
	 */
	private void initTitle(String txt) {
		findViewById(R.id.left_back_layout).setOnClickListener(this);
		((TextView) findViewById(R.id.content_info)).setText(txt);
	}

	/**
	 * Shows either the empty message or the list for the current tab: tabMode 2 checks list, and
	 * every other mode checks leaveList. The text depends on whether roleType is 1 and whether the
	 * pending tab is showing.
	 */
	private void refreshEmptyView() {
		if (tabMode == 2) {
			if (list.size() == 0) {
				tvdes.setText("没有检测到您的打卡记录！");
				tvnomessage.setText("");
				lv_entry.setVisibility(View.GONE);
				layout_nomessage.setVisibility(View.VISIBLE);
			} else {
				layout_nomessage.setVisibility(View.GONE);
				lv_entry.setVisibility(View.VISIBLE);
			}
			return;
		}
		if (leaveList == null || leaveList.size() == 0) {
			lv_leave.setVisibility(View.GONE);
			if (roleType == 1) {
				if (tabMode == 0) {
					tvdes.setText("没有需要待确认的请假申请！");
					tvnomessage.setText("需要您审批的才会出现在这里哦！");
				} else {
					tvdes.setText("暂时没有任何请假记录！");
					tvnomessage.setText("");
				}
			} else {
				if (tabMode == 0) {
					tvdes.setText("没有需要待确认的记录！");
					tvnomessage.setText("");
				} else {
					tvdes.setText("您还没有任何请假记录！");
					tvnomessage.setText("");
				}
			}

			layout_nomessage.setVisibility(View.VISIBLE);
		} else {
			lv_leave.setVisibility(View.VISIBLE);
			layout_nomessage.setVisibility(View.GONE);
		}

	}

	/**
	 * Binds views, builds the tab names and tabs, starts getAttendClass and installs the row and
	 * load-more handlers. categoryName must be complete before initTabs, which sizes and indexes
	 * the tabs from it, and footerPadding must already be set for the footer to start collapsed.
	 */
	private void initViews() {
		layoutSelectDate = (RelativeLayout) findViewById(R.id.layout_select_time);
		layoutSelectStatus = (RelativeLayout) findViewById(R.id.layout_select_status);
		layoutSelectDate.setOnClickListener(this);
		layoutSelectStatus.setOnClickListener(this);

		// The filter bar starts hidden because the first tab is either pending or check-in, and
		// neither uses it.
		findViewById(R.id.layout_select).setVisibility(View.GONE);
		layoutClass = (LinearLayout) findViewById(R.id.patrol_rate_change);
		tvclassname = (TextView) layoutClass
				.findViewById(R.id.tv_patrol_ratetext);
		TextView contentInfo = (TextView) findViewById(R.id.content_info);
		int measureSpec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		contentInfo.measure(measureSpec, measureSpec);
		int measuredWidth = contentInfo.getMeasuredWidth();
		// Caps the class name at half the room left beside the title, less 40dp. For example, on a
		// 1080 px screen with a 300 px title and 40dp equal to 120 px: (1080 - 300) / 2 - 120 =
		// 270 px.
		tvclassname.setMaxWidth(((ScreenUtils.getScreenWidth(this) - measuredWidth) / 2)
				- PreferencesUtils.dip2px(this, 40.0F));
		layoutClass.setOnClickListener(this);
		tvclassname.setOnClickListener(this);
		tvselctdate = (TextView) layoutSelectDate
				.findViewById(R.id.tv_selcet_time);
		tvselectstatus = (TextView) layoutSelectStatus
				.findViewById(R.id.tv_selcet_status);
		lv_leave = (ListView) findViewById(R.id.lv_leave);
		loadmoreView = View.inflate(this, R.layout.loadmore_resource, null);
		loadmoreView.setVisibility(View.GONE);
		loadmoreView.setPadding(0, -footerPadding, 0, 0);
		lv_leave.addFooterView(loadmoreView);
		loadMoreButton = (Button) loadmoreView.findViewById(R.id.loadMoreButton);
		screenWidth = DeviceUtils.getScreenWidth(this);
		// The check-in tab goes first, and is added only for roleType 0 with type 70 or 80 and a
		// stored "NUMBER".
		if ((type == 70 || type == 80) && roleType == 0) {
			if (!"".equals(PreferencesUtils.getSharePreStr(LeaveManngerActivity.this, "NUMBER"))) {
				categoryName.add("打卡记录");
			}
		}
		categoryName.add("待确认");
		categoryName.add("请假记录");

		layout_entry_select_time = (LinearLayout) findViewById(R.id.layout_entry_select_time);
		rl_entry_select_time = (RelativeLayout) findViewById(R.id.rl_entry_select_time);
		tv_entry_selcet_time = (TextView) findViewById(R.id.tv_entry_selcet_time);
		lv_entry = (ListView) findViewById(R.id.lv_entry);
		entryAdapter = new EntryAdapter(this, list);

		rl_entry_select_time.setOnClickListener(this);
		lv_entry.setAdapter(entryAdapter);

		categorroylLayout = (LinearLayout) findViewById(R.id.category_layout_attendance);
		iv_leave_add = (Button) findViewById(R.id.iv_leave_add);
		iv_leave_add.setOnClickListener(this);
		if (roleType == 1) {
			iv_leave_add.setText("请假登记");
		} else {
			iv_leave_add.setText("我要请假");
		}

		layout_nomessage = (RelativeLayout) findViewById(R.id.layout_nomessage);
		tvdes = (TextView) findViewById(R.id.tv_nomessage_des);
		tvnomessage = (TextView) findViewById(R.id.tv_nomessage);

		initTabs();

		// Fetches the filters; the first list request follows from the reply.
		getAttendClass();
		// 播放语音
		audioPlayer = new HomeworkAudioPlayer(LeaveManngerActivity.this, null,
				0, true);

		// Tapping a row expands it; tapping the row that is already expanded, whose detail layout
		// is visible, collapses it. The pending adapter's detail view is layout_leave_note, and
		// the records adapter's is layout_more.
		lv_leave.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (leaveManagerAdapter != null) {
					if (selectedLeave == position
							&& view.findViewById(R.id.layout_leave_note)
									.getVisibility() == View.VISIBLE) {
						selectedLeave = -1;
					} else {
						selectedLeave = position;
					}
					leaveManagerAdapter.notifyDataSetChanged();
				} else {
					if (selectedLeave == position
							&& view.findViewById(R.id.layout_more)
									.getVisibility() == View.VISIBLE) {
						selectedLeave = -1;
					} else {
						selectedLeave = position;
					}
					leaveRecordAdapter.notifyDataSetChanged();
				}

			}
		});
		// Asks for the next page; parseJson appends because pageIndex is above 1.
		loadMoreButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pageIndex = pageIndex + 1;
				workRateDetail(pageIndex, requestpagesize);
			}
		});
	}

	/**
	 * Adds one tab view per name, each screenWidth / count wide (1080 px over 3 tabs gives 360
	 * px), and highlights the one at category. A tap on another tab recolors the old tab, found by
	 * index in categorroylLayout, highlights the new one, resets paging and refetches.
	 */
	private void initTabs() {
		final int color = AppUtils.getTopSectionColor(LeaveManngerActivity.this);
		for (int i = 0; i < categoryName.size(); i++) {
			View view = getLayoutInflater().inflate(
					R.layout.patrol_category_item, null);
			final TextView tvcategory = (TextView) view.findViewById(R.id.name);
			final TextView tvline = (TextView) view.findViewById(R.id.line);
			tvcategory.setWidth(screenWidth / categoryName.size());
			tvline.setWidth(screenWidth / categoryName.size());
			if (i == category) {
				tvcategory.setTextColor(color);
				tvline.setBackgroundColor(color);
			} else {
				tvcategory.setTextColor(Color.parseColor("#999999"));
				tvline.setBackgroundColor(Color.parseColor("#ffffff"));
			}
			final int j = i;
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// Tabs are compared by name, so a tap on the current tab does nothing.
						if (!categoryName.get(j).equals(
								categoryName.get(category))) {
							// Switching is refused until parseAttendInfo has succeeded, and the
							// filter request is retried.
							if (!hasSelected) {
								Toast.makeText(LeaveManngerActivity.this,
										"请稍后，筛选条件未获取不允许切换",
										Toast.LENGTH_SHORT).show();
								getAttendClass();
							} else {
								View contentView = categorroylLayout
										.getChildAt(category);
								TextView contentTv = (TextView) contentView
										.findViewById(R.id.name);
								TextView lineTv = (TextView) contentView
										.findViewById(R.id.line);
								contentTv
										.setTextColor(Color.parseColor("#999999"));
								lineTv.setBackgroundColor(Color
										.parseColor("#ffffff"));
								category = j;
								selectedLeave = -1;
								// 点击之后
								tvcategory.setTextColor(color);
								tvline.setBackgroundColor(color);

								updateTabMode();
								// The records tab shows the filter bar and brings back the date
								// that the pending tab cleared.
								if (tabMode == 1 && hasSelected) {
									userDate = selectedText;
									findViewById(R.id.layout_select).setVisibility(View.VISIBLE);
									layout_entry_select_time.setVisibility(View.GONE);
									lv_leave.setVisibility(View.VISIBLE);
									lv_entry.setVisibility(View.GONE);
								} else if (tabMode == 0) {
									findViewById(R.id.layout_select).setVisibility(View.GONE);
									layout_entry_select_time.setVisibility(View.GONE);
									lv_leave.setVisibility(View.VISIBLE);
									lv_entry.setVisibility(View.GONE);
								} else if (category == 2) {
									findViewById(R.id.layout_select).setVisibility(View.GONE);
									layout_entry_select_time.setVisibility(View.VISIBLE);
									lv_leave.setVisibility(View.GONE);
									lv_entry.setVisibility(View.VISIBLE);
								}
								pageIndex = 1;
								workRateDetail(pageIndex, requestpagesize);
							}

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			tvcategory.setText(categoryName.get(i));
			categorroylLayout.addView(view, categorroylLayout.getChildCount());
		}
	}

	/**
	 * Dispatches on resultCode alone, not requestCode. Code 1 carries the approve or reject
	 * outcome for handledLeave; code 2 reloads the list from page 1.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case 1:
			boolean flag = data.getBooleanExtra("flag", false);
			// This relies on handledLeave, which the approve and reject buttons set to their own
			// row, so the returned feedback is applied to the row that was handled.
			if (flag && handledLeave != -1) {
				// On a records tab not filtered to status "1", the row stays and takes the
				// returned feedback audio, text, auditor and sure type. On the pending tab, or
				// under the "1" filter, the row no longer fits the list and is removed.
				if (tabMode != 0 && !"1".equals(statusCode)) {
					try {
						leaveList.get(handledLeave).setFeedbackAudioLong(
								data.getIntExtra("audioLong", 0));
						leaveList.get(handledLeave).setFeedbackAudioContent(
								data.getStringExtra("audioUrl"));
						leaveList.get(handledLeave).setFeedbackTextContent(
								data.getStringExtra("reason"));
						leaveList.get(handledLeave).setAuditorCode(accountName);
						leaveList.get(handledLeave).setSureType(
								data.getIntExtra("suretype", 0));
					} catch (Exception e) {

					}
				} else {
					leaveList.remove(handledLeave);
					selectedLeave = -1;
				}
				// One adapter is null after parseJson, so each notify is guarded separately.
				try {
					leaveManagerAdapter.notifyDataSetChanged();
				} catch (Exception e) {

				}

				try {
					leaveRecordAdapter.notifyDataSetChanged();
				} catch (Exception e) {

				}
				refreshEmptyView();
			}

			break;
		case 2:
			selectedLeave = -1;
			pageIndex = 1;
			workRateDetail(pageIndex, requestpagesize);
			break;
		default:
			break;
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.left_back_layout:
		case R.id.back_btn:
		case R.id.content_info:
			// Audio is stopped before the screen closes.
			audioPlayer.stopPlayer();
			finish();
			break;
		case R.id.layout_select_time: {
			setDate(tvselctdate);
		}
			break;
		case R.id.layout_select_status:
			popupWindow = new AttendancePopupWindow(this, showContent,
					sureTypeList, mHandler, 0, statusCode);
			showPopupWindow(findViewById(R.id.layout_select_status));
			break;
		case R.id.rl_entry_select_time:
			rightSetDate(tv_entry_selcet_time);
			break;
		case R.id.iv_leave_add: {
			Intent intent = new Intent();
			intent.setClass(this, LeaveArticleActivity.class);
			intent.putExtra("roletype", roleType);
			if (roleType == 0) {

				// The "from" extra is 5 for type 80, 3 together with usertype for other roleType 0
				// users, and 2 for other roles.
				if (type == 80) {
					intent.putExtra("from", 5);
				} else {
					intent.putExtra("usertype", usertype);
					intent.putExtra("from", 3);
				}
				intent.putExtra("title", "我要请假");

			} else {
				intent.putExtra("from", 2);
				intent.putExtra("title", "请假登记");
			}
			intent.putExtra("searchdate", currentDate);
			Calendar time = Calendar.getInstance();
			// Blocks until parseAttendInfo has stored starttimelong, since it is parsed as a long
			// below.
			if ("".equals(startTimeLong)) {
				Toast.makeText(LeaveManngerActivity.this, "请稍等，正在获取数据。", Toast.LENGTH_SHORT).show();
				return;
			}
			// The form gets the earliest allowed start from the server and a default period from
			// now to one hour later.
			intent.putExtra("limitstarttime", sdf.format(Long.valueOf(startTimeLong)));
			intent.putExtra("periodstarttime", sdf.format(time.getTime()));
			time.add(Calendar.HOUR, 1);
			intent.putExtra("periodendtime", sdf.format(time.getTime()));
			// Request code 2; a result code of 2 reloads the list.
			startActivityForResult(intent, 2);
		}
			break;
		case R.id.patrol_rate_change:
		case R.id.tv_patrol_ratetext: {
			// The class popup anchors to its view at the popup's own width and dims the page the
			// same way as the status popup.
			popupWindow = new AttendancePopupWindow(this, listClassName,
					listClassCode, mHandler, 1, classId);
			popupWindow.showAsDropDown(findViewById(R.id.patrol_rate_change));
			// 页面背景为灰
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.alpha = 0.5f;
			getWindow().setAttributes(params);
		}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, as Android requires for window features.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		try {
			setContentView(R.layout.activity_leave_mannger);

			try {
				classId = getIntent().getStringExtra("classId");
				roleType = getIntent().getIntExtra("roletype", 1);
				accountName = PreferencesUtils.getSharePreStr(this,
						"account_username");
				token = PreferencesUtils.getSharePreStr(this, "TOKEN");

				title = getIntent().getStringExtra("title");
			} catch (Exception e) {

			}
			try {
				// A missing or non-numeric "usertype" preference throws here and falls back to 40.
				type = Integer.valueOf(PreferencesUtils
						.getSharePreStr(LeaveManngerActivity.this, "usertype"));
			} catch (Exception e) {
				type = 40;
			}
			mLoading = new Loading(this, R.style.alertdialog_theme);
			// Needed before initViews, which collapses the footer with it.
			footerPadding = PreferencesUtils.dip2px(LeaveManngerActivity.this,
					50.0F);
			initTitle(title);
			initViews();
			// Created after initViews; the popups that use it are built only when the user taps a
			// selector.
			mHandler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
					case 0: // 状态
						// Status pick: reloads only for a different index, after updating the
						// code, name and label.
						if (((Integer) msg.obj).intValue() != statusIndex) {
							selectedLeave = -1;
							pageIndex = 1;
							statusIndex = ((Integer) msg.obj).intValue();
							statusCode = sureTypeList.get(statusIndex);
							statusName = showContent.get(statusIndex);
							tvselectstatus.setText("状态:" + statusName);
							workRateDetail(pageIndex, requestpagesize);
						}
						break;
					case 1: // 班级
						// Class pick: besides reloading, it posts the new classId on the default
						// EventBus as a select_class event for any subscribers.
						if (((Integer) msg.obj).intValue() != classIndex) {
							selectedLeave = -1;
							pageIndex = 1;
							classIndex = ((Integer) msg.obj).intValue();
							classId = listClassCode.get(classIndex);
							className = listClassName.get(classIndex);

							tvclassname.setText(className);
							EventBus.getDefault().post(
									new IAttendanceSelectEvent(
											IAttendanceSelectEvent.eSelectType.select_class, classId));
							workRateDetail(pageIndex, requestpagesize);
						}
						break;
					// Any other message restores full opacity after a popup dimmed the page.
					default:
						// 页面背景为白色
						WindowManager.LayoutParams params = getWindow()
								.getAttributes();
						params.alpha = 1f;
						getWindow().setAttributes(params);
						break;
					}
				}
			};
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Parses a leave list page into leaveList and binds it to the adapter for tabMode. On page 1
	 * the list is cleared first; error replies, empty replies and exceptions still end in
	 * refreshEmptyView.
	 */
	protected void parseJson(String result) {
		try {
			if (result.length() > 0) {
				JSONObject jsonObject = new JSONObject(result);

				if (jsonObject.get("ret").equals(false)) {
					Toast.makeText(LeaveManngerActivity.this,
							jsonObject.getString("msg"), Toast.LENGTH_SHORT)
							.show();
					refreshEmptyView();
				} else {
					if (pageIndex == 1) {
						leaveList.clear();
						if (leaveManagerAdapter != null) {
							leaveManagerAdapter.notifyDataSetChanged();
						}
						if (leaveRecordAdapter != null) {
							leaveRecordAdapter.notifyDataSetChanged();
						}
					}

					// The adapter of the other mode is dropped, so switching back builds a fresh
					// one and sets it on lv_leave.
					if (tabMode == 0) {
						leaveRecordAdapter = null;
					} else {
						leaveManagerAdapter = null;
					}

					// selectedLeave is cleared for every successful reply, appended pages
					// included, so no row stays expanded after loading more.
					allCount = jsonObject.getInt("totalrow");
					selectedLeave = -1;
					JSONArray jsonArray = jsonObject.getJSONArray("userlist");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object = jsonArray.getJSONObject(i);
						AbsencePersonMessage message = new AbsencePersonMessage();
						message.setAbsenceId(object.getString("askleaveid"));
						// Empty audio length fields become 0, which hides the voice player in the
						// adapters.
						if ("".equals(object.getString("datalength"))) {
							message.setAudioLong(0);
						} else {
							message.setAudioLong(StringUtils.convert2Int(
									object.getString("datalength"), 0));
						}
						message.setEndTime(object.getString("endtime"));
						if ("".equals(object.getString("feedbackdatalength"))) {
							message.setFeedbackAudioLong(0);
						} else {
							message.setFeedbackAudioLong(StringUtils.convert2Int(
									object.getString("feedbackdatalength"), 0));
						}
						message.setFeedbackAudioContent(object.getString("feedbackfilepath"));
						message.setFeedbackTextContent(object.getString("feedbackreason"));
						message.setAudioContent(object.getString("filepath"));
						message.setImageUrl(object.getString("headphoto"));
						message.setCanEdit(object.getBoolean("isedit"));
						message.setPhone(object.getString("phone"));
						message.setTextContent(object.getString("reason"));
						message.setAuditorCode(object.getString("shusercode"));
						message.setAuditorName(object.getString("shusername"));
						message.setStartTime(object.getString("starttime"));
						message.setEndTime(object.getString("endtime"));
						message.setAttendanceStatus(StringUtils.convert2Int(
								object.getString("statuid"), 0));
						message.setSureTime(object.getString("suretime"));
						message.setSureType(StringUtils.convert2Int(
								object.getString("suretype"), 0));
						message.setId(object.getString("usercode"));
						message.setName(object.getString("username"));
						leaveList.add(message);
					}

					if (leaveList.size() == 0) {
						selectedLeave = -1;
						loadmoreView.setVisibility(View.GONE);
						loadmoreView.setPadding(0, -footerPadding, 0, 0);
					}

					// The footer shows when the page is full: 10 rows show it, 7 hide it. A last
					// page holding exactly 10 rows leaves it up; the next tap then returns no rows
					// and hides it.
					if (jsonArray.length() == requestpagesize) {
						loadmoreView.setVisibility(View.VISIBLE);
						loadmoreView.setPadding(0, 0, 0, 0);
					} else {
						loadmoreView.setVisibility(View.GONE);
						loadmoreView.setPadding(0, -footerPadding, 0, 0);
					}

					// A mode's adapter is created and set on lv_leave the first time its page
					// arrives; after that it is only notified.
					if (tabMode == 0) {
						if (leaveManagerAdapter == null) {
							leaveManagerAdapter = new LeaveManagerAdapter();
							lv_leave.setAdapter(leaveManagerAdapter);
						} else {
							leaveManagerAdapter.notifyDataSetChanged();
						}

					} else {
						if (leaveRecordAdapter == null) {
							leaveRecordAdapter = new LeaveRecordAdapter2();
							lv_leave.setAdapter(leaveRecordAdapter);
						} else {
							leaveRecordAdapter.notifyDataSetChanged();
						}

					}

					refreshEmptyView();
				}

			} else {
				Toast.makeText(LeaveManngerActivity.this,
						DateUtil.getString(this, R.string.net_work_erro),
						Toast.LENGTH_SHORT).show();
				refreshEmptyView();
			}

		} catch (Exception e) {
			refreshEmptyView();
		}

	}

	@SuppressLint("NewApi")
	public void setDate(final TextView tv) {
		// 显示上次选择的时间
		if ("".equals(userDate)) {
			usedDefaultDate = true;
			userDate = currentDate;
		}

		int year = StringUtils.convert2Int(userDate.substring(0, 4), 2017);
		int month = StringUtils.convert2Int(userDate.substring(5, 7), 2) - 1;
		int day = StringUtils.convert2Int(userDate.substring(8, 10), 1);

		final DatePickerDialog dialog = new DatePickerDialog(
				LeaveManngerActivity.this, dateSetListener, year, month, day);

		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setButton(DatePickerDialog.BUTTON_POSITIVE, "完成",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						selectDate = true;
						applySpecificDate(dialog.getDatePicker(), tv);
					}
				});
		// "全部" clears the date filter.
		dialog.setButton(DatePickerDialog.BUTTON_NEUTRAL, "全部",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						selectDate = true;
						isDateAll = true;
						applySpecificDate(dialog.getDatePicker(), tv);
					}

				});
		dialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, "返回",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						selectDate = false;
						applySpecificDate(dialog.getDatePicker(), tv);
					}
				});
		dialog.show();
	}

	/**
	 * View references for one leave_record_item row, kept as the row's tag so that recycled rows
	 * skip findViewById.
	 */
	class LeaveRecordHolder { // 请假记录内部类
		LinearLayout moreLayout;
		ImageView phoneButton;
		ImageView editButton;
		ImageView deleteButton;
		ImageView arrowRight;
		ImageView arrowDown;
		TextView noteText;
		TextView feedbackNoteText;
		TextView typeText;
		TextView timeText;
		TextView statusText;
		ImageView headPhoto;
		TextView nameText;
		LinearLayout leaveVoiceLayout;
		LinearLayout feedbackVoiceLayout;
		TextView leaveVoiceTime;
		TextView feedbackVoiceTime;
		ImageView leaveAudioBg;
		ImageView feedbackAudioBg;
		TextView voiceText;
		TextView feedbackVoiceDesc;
		Button agreeButton;
		Button disagreeButton;
	}

	/**
	 * Adapter for the records tabs. Each row shows status, auditor, audio and text from both the
	 * request and the feedback, plus approve and reject for the auditor of a pending request.
	 */
	class LeaveRecordAdapter2 extends BaseAdapter {

		@Override
		public int getCount() {
			return leaveList.size();
		}

		@Override
		public Object getItem(int position) {

			return leaveList.get(position);

		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Visibility and text are set afresh on every call because ListView recycles row
			// views.
			LeaveRecordHolder holder = null;
			if (convertView == null) {
				holder = new LeaveRecordHolder();
				convertView = View.inflate(LeaveManngerActivity.this,
						R.layout.leave_record_item, null);
				holder.headPhoto = (ImageView) convertView
						.findViewById(R.id.leave_head_photo);
				holder.nameText = (TextView) convertView
						.findViewById(R.id.leave_name);
				holder.typeText = (TextView) convertView
						.findViewById(R.id.tv_levae_type);
				holder.timeText = (TextView) convertView
						.findViewById(R.id.tv_leave_time);
				holder.statusText = (TextView) convertView
						.findViewById(R.id.leave_status);
				holder.noteText = (TextView) convertView
						.findViewById(R.id.tv_leave_note);
				holder.moreLayout = (LinearLayout) convertView
						.findViewById(R.id.layout_more);
				holder.feedbackNoteText = (TextView) convertView
						.findViewById(R.id.tv_feedback_note);
				holder.leaveVoiceLayout = (LinearLayout) convertView
						.findViewById(R.id.leave_play_voice);
				holder.feedbackVoiceLayout = (LinearLayout) convertView
						.findViewById(R.id.feedback_play_voice);
				holder.voiceText = (TextView) convertView
						.findViewById(R.id.tv_voice);
				holder.feedbackVoiceDesc = (TextView) convertView
						.findViewById(R.id.tv_feedbackvoice_des);
				holder.phoneButton = (ImageView) convertView
						.findViewById(R.id.iv_phone);
				holder.editButton = (ImageView) convertView
						.findViewById(R.id.iv_edit);
				holder.deleteButton = (ImageView) convertView
						.findViewById(R.id.iv_delete);
				holder.arrowRight = (ImageView) convertView
						.findViewById(R.id.iv_arrowr);
				holder.arrowDown = (ImageView) convertView
						.findViewById(R.id.iv_arrowd);
				holder.leaveVoiceTime = (TextView) convertView
						.findViewById(R.id.leave_voicetime);
				holder.feedbackVoiceTime = (TextView) convertView
						.findViewById(R.id.feedback_voicetime);
				holder.leaveAudioBg = (ImageView) convertView
						.findViewById(R.id.leave_audio_bg_imge);
				holder.feedbackAudioBg = (ImageView) convertView
						.findViewById(R.id.feedback_audio_bg_imge);
				holder.agreeButton = (Button) convertView
						.findViewById(R.id.btn_leave_agree);
				holder.disagreeButton = (Button) convertView
						.findViewById(R.id.btn_leave_notagree);

				convertView.setTag(holder);
			} else {
				holder = (LeaveRecordHolder) convertView.getTag();
			}

			// No phone button for roleType 0.
			if (roleType == 0) {
				holder.phoneButton.setVisibility(View.GONE);
			} else {
				holder.phoneButton.setVisibility(View.VISIBLE);
			}

			final AbsencePersonMessage message = leaveList.get(position);
			holder.nameText.setText(message.getName());
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.head_boy_circle)
					.showImageForEmptyUri(R.drawable.head_boy_circle)
					.showImageOnFail(R.drawable.head_boy_circle)
					.cacheInMemory(true).cacheOnDisc(true)
					.displayer(new RoundedBitmapDisplayer(90)).build();
			ImageLoader.getInstance().displayImage(message.getImageUrl(),
					holder.headPhoto, options);

			// Status 2 reads as personal leave; every other value reads as sick leave.
			if (message.getAttendanceStatus() == 2) {
				holder.typeText.setText("事假");
			} else {
				holder.typeText.setText("病假");
			}
			if (message.isCanEdit()) {
				holder.editButton.setVisibility(View.VISIBLE);
				holder.deleteButton.setVisibility(View.VISIBLE);
			} else {
				holder.editButton.setVisibility(View.GONE);
				holder.deleteButton.setVisibility(View.GONE);
			}

			// Times are expected as yyyy-MM-dd HH:mm:ss; characters 5 to 16 keep month, day, hour
			// and minute.
			String starttime = message.getStartTime();
			String endtime = message.getEndTime();
			holder.timeText.setText("日期:" + starttime.substring(5, 16) + "至"
					+ endtime.substring(5, 16));

			String statusMessage = "";

			// sureType 1 is pending, 2 is rejected, and any other value is approved.
			if (message.getSureType() == 1) { // =1待确认
				statusMessage = "待确认";
			} else {
				if (message.getSureType() == 2) { // =2驳回
					statusMessage = "驳回";
				} else { // =3同意
					statusMessage = "批准";
				}
			}
			// The feedback block is hidden for pending requests and when there is neither feedback
			// audio nor feedback text.
			boolean flag = false;
			if (message.getSureType() == 1) {
				flag = true;// 不显示
			} else {
				if ("".equals(message.getFeedbackAudioContent())
						&& "".equals(message.getFeedbackTextContent())) {
					flag = true;
				} else {
					flag = false;
				}
			}
			if (flag) {
				convertView.findViewById(R.id.more_line).setVisibility(
						View.GONE);
				convertView.findViewById(R.id.layout_feedback_note)
						.setVisibility(View.GONE);

			} else {
				convertView.findViewById(R.id.more_line).setVisibility(
						View.VISIBLE);
				convertView.findViewById(R.id.layout_feedback_note)
						.setVisibility(View.VISIBLE);

			}

			if ("".equals(message.getAuditorName())) {
				holder.statusText.setText("状态:" + statusMessage);
			} else {
				holder.statusText.setText("状态:" + statusMessage + "("
						+ message.getAuditorName() + ")");
			}

			// A zero audio length swaps the player for the text placeholder; the same holds for
			// the feedback audio below.
			if (message.getAudioLong() == 0) {
				holder.leaveVoiceLayout.setVisibility(View.GONE);
				holder.voiceText.setVisibility(View.VISIBLE);
			} else {
				holder.leaveVoiceLayout.setVisibility(View.VISIBLE);
				holder.voiceText.setVisibility(View.GONE);
			}

			if (message.getFeedbackAudioLong() == 0) {
				holder.feedbackVoiceLayout.setVisibility(View.GONE);
				holder.feedbackVoiceDesc.setVisibility(View.VISIBLE);
			} else {
				holder.feedbackVoiceLayout.setVisibility(View.VISIBLE);
				holder.feedbackVoiceDesc.setVisibility(View.GONE);
			}

			holder.leaveVoiceTime.setText(message.getAudioLong() + "秒  点击播放");
			holder.feedbackVoiceTime.setText(message.getFeedbackAudioLong()
					+ "秒  点击播放");

			if (message.getTextContent() != null
					&& message.getTextContent().length() > 0) {
				holder.noteText.setText(message.getTextContent());
			} else {
				holder.noteText.setText("无");
			}

			if (message.getFeedbackTextContent() != null
					&& message.getFeedbackTextContent().length() > 0) {
				holder.feedbackNoteText.setText(message
						.getFeedbackTextContent());
			} else {
				holder.feedbackNoteText.setText("无");
			}

			// Audio URLs are stored on the icons as tags, and each icon is reset to its resting
			// image because rows are reused.
			holder.leaveAudioBg.setTag(message.getAudioContent());
			holder.feedbackAudioBg.setTag(message.getFeedbackAudioContent());

			holder.leaveAudioBg
					.setBackgroundResource(R.drawable.sf_task_audio_strength3);
			holder.feedbackAudioBg
					.setBackgroundResource(R.drawable.sf_task_audio_strength3);

			// Only the row at selectedLeave is expanded.
			if (selectedLeave == position) {

				holder.moreLayout.setVisibility(View.VISIBLE);
				holder.arrowDown.setVisibility(View.VISIBLE);
				holder.arrowRight.setVisibility(View.GONE);
			} else {
				holder.moreLayout.setVisibility(View.GONE);
				holder.arrowDown.setVisibility(View.GONE);
				holder.arrowRight.setVisibility(View.VISIBLE);
			}

			// Approve and reject appear only on a pending request whose auditor code is the
			// current account.
			if (message.getSureType() == 1
					&& accountName.equals(message.getAuditorCode())) {
				convertView.findViewById(R.id.leave_more).setVisibility(
						View.VISIBLE);
			} else {
				convertView.findViewById(R.id.leave_more).setVisibility(
						View.GONE);
			}
			// Unfocusable buttons let the row itself still receive ListView item clicks.
			holder.agreeButton.setFocusable(false);
			holder.disagreeButton.setFocusable(false);
			// Approve opens the feedback screen with suretype 3 and reject with suretype 2, both
			// with request code 0. Each sets handledLeave to this position first so that
			// onActivityResult knows which row to change.
			holder.agreeButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					handledLeave = position;
					Intent intent = new Intent();
					intent.setClass(LeaveManngerActivity.this,
							LeaveFeedbackActivity.class);
					intent.putExtra("askleaveid", message.getAbsenceId());
					intent.putExtra("suretype", 3);
					startActivityForResult(intent, 0);
				}
			});

			holder.disagreeButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(LeaveManngerActivity.this,
							LeaveFeedbackActivity.class);
					intent.putExtra("askleaveid", message.getAbsenceId());
					intent.putExtra("suretype", 2);
					handledLeave = position;
					startActivityForResult(intent, 0);
				}
			});

			// Dials through ACTION_CALL after confirmation; this places the call directly and
			// needs the CALL_PHONE permission.
			holder.phoneButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 提示是否确认打电话
					new AlertDialog.Builder(LeaveManngerActivity.this)
							.setTitle("提示")
							.setMessage(
									"确认要给  " + message.getName() + "  打电话吗？")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										public void onClick(DialogInterface d,
												int w) {
											Intent dial_intent = new Intent(
													"android.intent.action.CALL",
													Uri.parse("tel:"
															+ message
																	.getPhone()));
											startActivity(dial_intent);
										}
									}).setNegativeButton("取消", null).show();
				}
			});
			// Edit opens the leave form with the row's message, the current date filter and
			// classId; a result code of 2 from it reloads the list.
			holder.editButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent();
					intent.setClass(LeaveManngerActivity.this,
							LeaveArticleActivity.class);
					intent.putExtra("title", "编辑请假条");
					intent.putExtra("from", 4);
					intent.putExtra("personMessage", message);
					intent.putExtra("searchdate", userDate);
					intent.putExtra("classcode", classId);
					Calendar time1 = Calendar.getInstance();
					intent.putExtra("limitstarttime", sdf.format(Long.valueOf(startTimeLong)));
					intent.putExtra("periodstarttime", sdf.format(time1.getTime()));
					time1.add(Calendar.HOUR, 1);
					intent.putExtra("periodendtime", sdf.format(time1.getTime()));
					startActivityForResult(intent, 2);

				}
			});
			// Delete asks for confirmation before calling updateAttendAskLeaveStatus with this
			// row's position.
			holder.deleteButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 是否删除确认
					new AlertDialog.Builder(LeaveManngerActivity.this)
							.setTitle("提示").setMessage("确认要删除该条请假吗？")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {

										public void onClick(
												DialogInterface dialog,
												int which) {
											updateAttendAskLeaveStatus(position);
										}
									}).setNegativeButton("取消", null).show();

				}
			});

			// Captured so the click handler passes this row's icon to the player.
			final ImageView audioBg = holder.leaveAudioBg;
			holder.leaveVoiceLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					audioPlayer.startPlayTaskAduio(message.getAudioContent(),
							audioBg, message.getAudioContent());

				}
			});

			final ImageView audioBg1 = holder.feedbackAudioBg;
			holder.feedbackVoiceLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					audioPlayer.startPlayTaskAduio(
							message.getFeedbackAudioContent(), audioBg1,
							message.getFeedbackAudioContent());

				}
			});

			return convertView;
		}

	}

	/**
	 * View references for one leave_mannger_item row on the pending tab.
	 */
	class LeaveManagerHolder {
		LinearLayout moreLayout;
		ImageView phoneButton;
		ImageView editButton;
		ImageView deleteButton;
		ImageView arrowRight;
		ImageView arrowDown;
		RelativeLayout noteLayout;
		TextView noteText;
		TextView typeText;
		TextView timeText;
		ImageView headPhoto;
		TextView nameText;
		TextView voiceTime;
		ImageView audioBg;
		LinearLayout voiceLayout;
		TextView voiceText;
		Button agreeButton;
		Button disagreeButton;
	}

	/**
	 * Adapter for the pending tab. Rows show type, time, note and voice, and the note area is
	 * expanded for selectedLeave.
	 */
	class LeaveManagerAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return leaveList.size();
		}

		@Override
		public Object getItem(int position) {

			return leaveList.get(position);

		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			LeaveManagerHolder holder = null;
			if (convertView == null) {
				holder = new LeaveManagerHolder();
				convertView = View.inflate(LeaveManngerActivity.this,
						R.layout.leave_mannger_item, null);
				holder.headPhoto = (ImageView) convertView
						.findViewById(R.id.count_head_photo);
				holder.phoneButton = (ImageView) convertView
						.findViewById(R.id.iv_phone);
				holder.editButton = (ImageView) convertView
						.findViewById(R.id.iv_edit);

				holder.deleteButton = (ImageView) convertView
						.findViewById(R.id.iv_delete);

				holder.arrowRight = (ImageView) convertView
						.findViewById(R.id.iv_arrowr);
				holder.arrowDown = (ImageView) convertView
						.findViewById(R.id.iv_arrowd);
				holder.nameText = (TextView) convertView
						.findViewById(R.id.leave_name);
				holder.typeText = (TextView) convertView
						.findViewById(R.id.tv_levae_type);
				holder.timeText = (TextView) convertView
						.findViewById(R.id.tv_leave_time);
				holder.noteText = (TextView) convertView
						.findViewById(R.id.tv_leave_note);

				holder.moreLayout = (LinearLayout) convertView
						.findViewById(R.id.leave_more);
				holder.noteLayout = (RelativeLayout) convertView
						.findViewById(R.id.layout_leave_note);
				holder.voiceLayout = (LinearLayout) convertView
						.findViewById(R.id.leave_play_voice);
				holder.voiceText = (TextView) convertView
						.findViewById(R.id.tv_voice);
				holder.agreeButton = (Button) convertView
						.findViewById(R.id.btn_leave_agree);
				holder.disagreeButton = (Button) convertView
						.findViewById(R.id.btn_leave_notagree);
				holder.voiceTime = (TextView) convertView
						.findViewById(R.id.leave_voicetime);
				holder.audioBg = (ImageView) convertView
						.findViewById(R.id.leave_audio_bg_imge);

				convertView.setTag(holder);
			} else {
				holder = (LeaveManagerHolder) convertView.getTag();
			}

			// For roleType 0 the approve area and the phone button are hidden.
			if (roleType == 0) {
				holder.moreLayout.setVisibility(View.GONE);
				holder.phoneButton.setVisibility(View.GONE);
			} else {
				holder.moreLayout.setVisibility(View.VISIBLE);
				holder.phoneButton.setVisibility(View.VISIBLE);
			}

			final AbsencePersonMessage message = leaveList.get(position);
			holder.nameText.setText(message.getName());
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.head_boy_circle)
					.showImageForEmptyUri(R.drawable.head_boy_circle)
					.showImageOnFail(R.drawable.head_boy_circle)
					.cacheInMemory(true).cacheOnDisc(true)
					.displayer(new RoundedBitmapDisplayer(90)).build();
			ImageLoader.getInstance().displayImage(message.getImageUrl(),
					holder.headPhoto, options);

			if (message.getAttendanceStatus() == 2) {
				holder.typeText.setText("事假");
			} else {
				holder.typeText.setText("病假");
			}

			String starttime = message.getStartTime();
			String endtime = message.getEndTime();
			holder.timeText.setText("日期:" + starttime.substring(5, 16) + "至"
					+ endtime.substring(5, 16));

			if (message.getTextContent() != null
					&& message.getTextContent().length() > 0) {
				holder.noteText.setText(message.getTextContent());
			} else {
				holder.noteText.setText("无");
			}

			if (message.getAudioLong() == 0) {
				holder.voiceLayout.setVisibility(View.GONE);
				holder.voiceText.setVisibility(View.VISIBLE);
			} else {
				holder.voiceLayout.setVisibility(View.VISIBLE);
				holder.voiceText.setVisibility(View.GONE);
			}

			holder.voiceTime.setText(message.getAudioLong() + "秒  点击播放");
			holder.audioBg.setTag(message.getAudioContent());
			// Expansion here reveals the note layout, which the visibility test in lv_leave's item
			// click handler checks.
			if (selectedLeave == position) {
				holder.noteLayout.setVisibility(View.VISIBLE);
				holder.arrowRight.setVisibility(View.GONE);
				holder.arrowDown.setVisibility(View.VISIBLE);
			} else {
				holder.noteLayout.setVisibility(View.GONE);
				holder.arrowDown.setVisibility(View.GONE);
				holder.arrowRight.setVisibility(View.VISIBLE);
			}

			// Edit and delete show only when the server's "isedit" flag was true.
			if (message.isCanEdit()) {
				holder.editButton.setVisibility(View.VISIBLE);
				holder.deleteButton.setVisibility(View.VISIBLE);
			} else {
				holder.editButton.setVisibility(View.GONE);
				holder.deleteButton.setVisibility(View.GONE);
			}

			final ImageView audioBg = holder.audioBg;
			holder.voiceLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					audioPlayer.startPlayTaskAduio(message.getAudioContent(),
							audioBg, message.getAudioContent());

				}
			});
			holder.editButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent();
					intent.setClass(LeaveManngerActivity.this,
							LeaveArticleActivity.class);
					intent.putExtra("title", "编辑请假条");
					intent.putExtra("from", 4);
					intent.putExtra("personMessage", message);

					intent.putExtra("searchdate", userDate);
					intent.putExtra("classcode", classId);
					Calendar time2 = Calendar.getInstance();
					intent.putExtra("limitstarttime", sdf.format(Long.valueOf(startTimeLong)));
					intent.putExtra("periodstarttime", sdf.format(time2.getTime()));
					time2.add(Calendar.HOUR, 1);
					intent.putExtra("periodendtime", sdf.format(time2.getTime()));
					startActivityForResult(intent, 2);

				}
			});
			holder.deleteButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 是否删除确认
					new AlertDialog.Builder(LeaveManngerActivity.this)
							.setTitle("提示").setMessage("确认要删除该条请假吗？")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {

										public void onClick(
												DialogInterface dialog,
												int which) {
											updateAttendAskLeaveStatus(position);
										}
									}).setNegativeButton("取消", null).show();

				}
			});

			holder.phoneButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 提示是否确认打电话
					new AlertDialog.Builder(LeaveManngerActivity.this)
							.setTitle("提示")
							.setMessage(
									"确认要给  " + message.getName() + "  打电话吗？")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										public void onClick(DialogInterface d,
												int w) {
											Intent dial_intent = new Intent(
													"android.intent.action.CALL",
													Uri.parse("tel:"
															+ message
																	.getPhone()));
											startActivity(dial_intent);
										}
									}).setNegativeButton("取消", null).show();
				}
			});
			// Same feedback flow as in the records adapter: handledLeave is set before the screen
			// opens.
			holder.agreeButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					handledLeave = position;
					Intent intent = new Intent();
					intent.setClass(LeaveManngerActivity.this,
							LeaveFeedbackActivity.class);
					intent.putExtra("askleaveid", message.getAbsenceId());
					intent.putExtra("suretype", 3);
					startActivityForResult(intent, 0);
				}
			});

			holder.disagreeButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(LeaveManngerActivity.this,
							LeaveFeedbackActivity.class);
					intent.putExtra("askleaveid", message.getAbsenceId());
					intent.putExtra("suretype", 2);
					handledLeave = position;
					startActivityForResult(intent, 0);
				}
			});

			// Buttons are made unfocusable so row taps still reach the item click handler.
			holder.agreeButton.setFocusable(false);
			holder.disagreeButton.setFocusable(false);
			return convertView;
		}

	}

	/**
	 * 状态筛选项
	 */
	class StatusItem {
		/**
		 * Code and display name of one status filter option, filled from "statuslist".
		 */
		private String statusCode = "";
		private String statusName = "";

		public StatusItem() {
			statusCode = "";
			statusName = "";
		}
	}
}
