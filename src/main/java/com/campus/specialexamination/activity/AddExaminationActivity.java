/*
 * Runs the screen for creating or editing an examination record, collecting title, check content,
 * check mode, start and end dates, responsible members, schools and a note into one
 * ExaminationBean that is checked and then submitted. onCreate reads an optional examId extra, and
 * initView wires the click targets, seeds both dates with today, and starts fetching the
 * check-content and check-mode lists, plus the record's detail when an id is present. Each field
 * is edited in a child screen or dialog, and onActivityResult routes the result back by request
 * code. Loading flags stop duplicate fetches and saves. A successful save posts an IExamEvent and
 * closes the screen, and EventBus registration from onCreate to onDestroy lets close events finish
 * it from outside.
 */
package com.campus.specialexamination.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.conmon.SchoolData;
import com.campus.http.okgo.OKGoEvent;
import com.campus.specialexamination.Constant;
import com.campus.specialexamination.ExamOperator;
import com.campus.specialexamination.ExaminationOperator;
import com.campus.specialexamination.bean.BaseBean;
import com.campus.specialexamination.bean.ExaminationBean;
import com.campus.specialexamination.interceptor.IExamEvent;
import com.campus.specialexamination.view.SelectTypeDialog;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.R;
import com.mx.garrano.activity.ChangeTextViewContents;
import com.mx.garrano.model.StudyGroup;
import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.StringUtils;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.view.Loading;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class AddExaminationActivity extends BaseActivity implements View.OnClickListener {

	private TextView typeView;
	private TextView modeView;
	private TextView titleView;
	private TextView startDateView; // 开始时间
	private TextView endDateView;// 结束时间
	private TextView memberView; // 总负责人
	private TextView schoolView;// 学校
	private TextView noteView;// 备注

	/**
	 * The single record that every picker writes into and that saveExamination submits; in edit
	 * mode the detail callback replaces it wholesale.
	 */
	private ExaminationBean examBean = new ExaminationBean();
	/**
	 * Individually chosen responsible people; formartMember only reads this list when
	 * selectedGroups is empty.
	 */
	private List<StudyRouster> members = new ArrayList<StudyRouster>();
	private List<StudyGroup> selectedGroups = new ArrayList<StudyGroup>();

	/**
	 * Comma-joined jids and nicknames built by formartMember or formartMembers, then copied into
	 * examBean.
	 */
	private String selectedMemberJids = "";
	private String selectedMemberNames = "";

	private String titleText = "";
	private String selectedSchoolJids = "";
	private String selectedSchoolNames = "";
	private String noteText = "";

	/**
	 * Set true just before the date dialog calls updateDate; updateDate ignores calls while it is
	 * false and resets it afterwards.
	 */
	private boolean isSeting;// 是否正在设置日期
	/**
	 * Dates are kept as yyyy-MM-dd so plain string compareTo orders them by date, e.g.
	 * "2021-01-09" sorts before "2021-01-10".
	 */
	private String startDate = ""; // 开始时间
	private String endDate = "";// 结束时间
	/**
	 * These lists are passed to ExaminationOperator and filled there; the callbacks then copy each
	 * item's name into contentList or modeList.
	 */
	private ArrayList<BaseBean> examContents = new ArrayList<BaseBean>();// 检查内容
	private ArrayList<BaseBean> examMode = new ArrayList<BaseBean>();// 检查方式
	private ArrayList<String> modeList = new ArrayList<String>();
	private ArrayList<String> contentList = new ArrayList<String>();
	private BaseBean seleContent;
	private boolean isSave;// 是否正在提交数据
	private boolean isContentLoading = false;// 是否正在加载数据
	/**
	 * Set when a tap finds the content list empty, so the success callback opens the list once the
	 * fetch finishes.
	 */
	private boolean isContentShow = false;// 是否显示检查内容编辑界面
	private boolean isModeLoad = false;// 是否正在加载检查方式
	private boolean isIntentContent = false;// 加载完成后是否显示检查方式选择框
	/**
	 * Positions of the current selections; modeIndex preselects the row in the mode dialog.
	 */
	private int contentIndex = 0;
	private int modeIndex = 0;
	private ArrayList<SchoolData> schoolList = new ArrayList<SchoolData>();
	private SelectTypeDialog dialogMode;// 检查方式设置项目
	private Loading loading;
	private String modifyId;
	/**
	 * Loaded in onCreate before initView; they are zero until then.
	 */
	private int color_title_color = 0;
	private int color_hint_color = 0;
	private String userType;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The member picker can return either result code 99 or 1. In both cases null extras
		// become empty lists, so the formatting code can iterate them without checks.
		if (requestCode == 10 && resultCode == 99) {
			selectedGroups = (List<StudyGroup>) data.getSerializableExtra("addGroups");
			members = (List<StudyRouster>) data.getSerializableExtra("addMembers");
			if (selectedGroups == null) {
				selectedGroups = new ArrayList<>();
			}
			if (members == null) {
				members = new ArrayList<>();
			}
			// Clears the joined strings, then rebuilds them and the member view from the new
			// lists.
			clearSelected();
		}

		if (requestCode == 10 && resultCode == 1) {
			selectedGroups = (List<StudyGroup>) data.getSerializableExtra("addGroups");
			members = (List<StudyRouster>) data.getSerializableExtra("addMembers");
			if (selectedGroups == null) {
				selectedGroups = new ArrayList<>();
			}
			if (members == null) {
				members = new ArrayList<>();
			}
			clearSelected();
		} else if (requestCode == 104 && resultCode == 104) {
			titleText = data.getStringExtra("content");
			// An empty title shows the placeholder in hint color and clears the bean's title, so
			// saveExamination reports the title as missing.
			if (titleText.length() == 0) {
				titleView.setText("请填写");
				titleView.setTextColor(color_hint_color);
				examBean.setTitle("");
			} else {
				titleView.setText(titleText);
				examBean.setTitle(titleText);
				titleView.setTextColor(color_title_color);
			}

		} else if (requestCode == 105 && resultCode == 105) {// 更新学校列表
			// The list may come from either school screen; refreshSchoolCode accepts null and
			// shows the placeholder.
			schoolList = (ArrayList<SchoolData>) data.getSerializableExtra("schoolList");
			refreshSchoolCode();
		} else if (requestCode == 105 && resultCode == 1) {// 更新学校列表
			schoolList = (ArrayList<SchoolData>) data.getSerializableExtra("schoolList");
			refreshSchoolCode();
		} else if (requestCode == 106 && resultCode == 106) {
			noteText = data.getStringExtra("content");
			if (noteText.length() == 0) {
				noteView.setText("请填写");
				examBean.setNote("");
				noteView.setTextColor(color_hint_color);
			} else {

				noteView.setText(noteText);
				examBean.setNote(noteText);
				noteView.setTextColor(color_title_color);
			}
		} else if (requestCode == 1000 && resultCode == RESULT_OK) {

			seleContent = (BaseBean) data.getSerializableExtra("seleContent");
			// No selection clears both name and id to "", which makes the check-content validation
			// in saveExamination fail.
			if (seleContent == null) {
				typeView.setText("请选择");
				typeView.setTextColor(color_hint_color);
				examBean.setCheckname("");
				examBean.setCheckid("");
			} else {

				typeView.setTextColor(color_title_color);
				typeView.setText(seleContent.getName());

				// 赋值给检查名和检查id
				examBean.setCheckname(seleContent.getName());
				examBean.setCheckid(seleContent.getId());
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn: // 返回上一页
			finish();
			break;
		case R.id.tv_school:// 选择学校
		case R.id.iv_school:
			Intent student = null;

			// 选择学校跳转
			if (schoolList.size() > 0) {
				student = new Intent(AddExaminationActivity.this, SchoolSelectedActivity.class);
				student.putExtra("schoolList", schoolList);
				

			} else {
				student = new Intent(AddExaminationActivity.this, SelectSchoolActivity.class);
			}
			startActivityForResult(student, 105);
			break;
		case R.id.tv_type: // 跳转到检查内容列表
		case R.id.iv_type:
			// Three cases: a fetch still running shows a wait toast; an empty list with no fetch
			// running starts a new fetch and flags isContentShow so the list opens on success;
			// otherwise the list opens at once.
			if (isContentLoading) {
				Toast.makeText(AddExaminationActivity.this, "正在获取检查内容,请稍等", Toast.LENGTH_SHORT).show();
			} else if (!isContentLoading && examContents.size() == 0) {
				isContentShow = true;
				new ExaminationOperator(this, mContentCallback).getExamType(examContents);// 点击时获取检查内容
				break;
			} else if (!isContentLoading && examContents.size() > 0) {
				openContentList();
			}
			break;
		case R.id.iv_member:
		case R.id.tv_member: // 跳转到总负责人选择页面
			Intent member = new Intent();
			// Chosen groups take precedence: their members are flattened and deduplicated by
			// forMembers before they are passed on. Otherwise the individual member list is sent.
			if ((selectedGroups != null && selectedGroups.size() > 0)
					|| (members != null && members.size() > 0)) {
				member.setClass(this, EditMemberActivity.class);
				if (selectedGroups != null && selectedGroups.size() > 0) {
					member.putExtra("addRousters", (Serializable) forMembers(selectedGroups));
				} else if (members != null && members.size() > 0) {
					member.putExtra("addRousters", (Serializable) members);
				}

			} else {
				member.setClass(this, SelectMembersActivity.class);
			}
			// Editing passes the orgType stored by Constant.getExamBean; a new exam passes "3"
			// only when userType is "30"; otherwise no orgType extra is sent.
			if (!TextUtils.isEmpty(modifyId)) {
				member.putExtra("orgType", Constant.getExamBean(this).getOrgtype());
			} else if ("30".equals(userType)) {
				member.putExtra("orgType", "3");
			}
			startActivityForResult(member, 10);
			break;
		case R.id.tv_save: // 保存数据

			saveExamination();

			break;
		case R.id.iv_mode:
		case R.id.tv_mode:
			// Uses the same three-way handling as check content, with isIntentContent making the
			// mode dialog open after a fresh fetch.
			if (isModeLoad) {
				Toast.makeText(AddExaminationActivity.this, "正在获取检查方式,请稍等", Toast.LENGTH_SHORT).show();
			} else if (!isModeLoad && examMode.size() == 0) {
				isIntentContent = true;
				new ExaminationOperator(this, mModeCallback).getExamWay(examMode);
				break;
			} else if (!isModeLoad && examMode.size() > 0) {
				showCheckModelDialog();
			}
			break;
		case R.id.iv_title:
		case R.id.tv_addtitle: // 跳转到主题编辑界面
			String str = titleView.getText().toString();
			// Strips the placeholder so the editor opens empty rather than showing the hint text
			// as content.
			if (!"请填写".equals(str)) {
				titleText = titleView.getText().toString();
			} else {
				titleText = "";
			}
			Intent intent1 = new Intent(AddExaminationActivity.this, ChangeTextViewContents.class);
			intent1.putExtra("type", 4);
			intent1.putExtra("contents", titleText);
			startActivityForResult(intent1, 104); // 将数据传递过去
			break;
		case R.id.iv_date:
		case R.id.tv_date: // 选择开始时间
			// Type 0 edits the start date and type 1 the end date.
			setDate(0);
			break;
		case R.id.iv_end:
		case R.id.tv_end: // 选择结束时间
			setDate(1);
			break;
		case R.id.iv_note:
		case R.id.tv_note: // 跳转到备注编辑界面
			String notestr = noteView.getText().toString();
			// Strips the placeholder as for the title, so the note editor opens with real content
			// only.
			if (!"请填写".equals(notestr)) {
				noteText = noteView.getText().toString();
			} else {
				noteText = "";
			}
			Intent intent2 = new Intent(AddExaminationActivity.this, ChangeTextViewContents.class);
			intent2.putExtra("type", 5);
			// 将备注的内容传递过
			intent2.putExtra("contents", noteText);
			startActivityForResult(intent2, 106);// 数据传递回来
		default:
			break;
		}
	}

	/**
	 * 初始化界面数据
	 */
	private void initView() {
		// 初始化头部
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.back_btn).setVisibility(View.VISIBLE);
		findViewById(R.id.tv_back).setVisibility(View.GONE);
		findViewById(R.id.tv_save).setOnClickListener(this);

		// A non-empty modifyId, taken from the examId extra, switches the screen into edit mode.
		if (!TextUtils.isEmpty(modifyId)) {
			TextView title = (TextView) findViewById(R.id.tv_title);
			title.setText("编辑检查");
		}

		modeView = (TextView) findViewById(R.id.tv_mode);
		titleView = (TextView) findViewById(R.id.tv_addtitle);
		titleView.setOnClickListener(this);
		findViewById(R.id.iv_title).setOnClickListener(this);
		typeView = (TextView) findViewById(R.id.tv_type); // 检查内容
		typeView.setOnClickListener(this);
		findViewById(R.id.iv_type).setOnClickListener(this);

		startDateView = (TextView) findViewById(R.id.tv_date); // 开始时间
		// Both dates default to today and go into examBean. The date views are not set here, so
		// their text stays as the layout defines until a date is picked or the detail loads.
		startDate = (String) DateFormat.format("yyyy-MM-dd", System.currentTimeMillis());
		examBean.setStartTime(startDate);
		startDateView.setOnClickListener(this);
		findViewById(R.id.iv_date).setOnClickListener(this);

		endDateView = (TextView) findViewById(R.id.tv_end); // 结束时间
		endDate = (String) DateFormat.format("yyyy-MM-dd", System.currentTimeMillis());
		examBean.setEndTime(endDate);
		endDateView.setOnClickListener(this);
		findViewById(R.id.iv_end).setOnClickListener(this);

		memberView = (TextView) findViewById(R.id.tv_member); // 总负责人
		memberView.setOnClickListener(this);
		findViewById(R.id.iv_member).setOnClickListener(this);

		schoolView = (TextView) findViewById(R.id.tv_school); // 学校
		noteView = (TextView) findViewById(R.id.tv_note); // 备注
		noteView.setOnClickListener(this);
		findViewById(R.id.iv_note).setOnClickListener(this);
		// This must run after schoolView and modeView are assigned, because it sets their text and
		// listeners.
		initUserType();
		// Both lists are fetched eagerly, so later taps usually find them ready. The results
		// arrive through mContentCallback and mModeCallback.
		new ExaminationOperator(this, mContentCallback).getExamType(examContents);
		new ExaminationOperator(this, mModeCallback).getExamWay(examMode);
		// The detail fetch starts last; its callback replaces examBean and refills every view.
		if (!TextUtils.isEmpty(modifyId)) { // 如果id存在则加载界面数据
			ExamOperator detailOperator = new ExamOperator(this, detailCallback);
			detailOperator.getExamDetail(modifyId);
		}
	}

	/**
	 * 详情回调
	 */
	private OKGoEvent detailCallback = new OKGoEvent() {

		@Override
		public void onStart(Object state) {
			// Shows the loading dialog only when it is not already showing, so an open dialog is
			// not shown twice.
			if (loading != null && !loading.isShowing()) {
				loading.showTitle(null);
			}

		}

		@Override
		public void onNetError(Object msg) {
			// showError closes the loading dialog and leaves the choice between the result and the
			// default message to Tools.toast.
			showError(0, msg, "请检查您的网络");
		}

		@Override
		public void onFailure(Object rlt) {
			showError(0, rlt, "获取详情失败");
		}

		@Override
		public void onSuccess(Object rlt) {
			if (loading != null) {
				loading.close(null);
			}
			// Any selections made before the reply arrive are discarded. An exception in
			// initDetail, such as a start time that is not numeric, is only printed and leaves the
			// form partly filled.
			examBean = (ExaminationBean) rlt;
			try {
				initDetail(examBean);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * 保存回调
	 */
	private AsyEvent saveCallback = new AsyEvent() {
		@Override
		public void onStart() {
			// isSave blocks further submits in saveExamination until success or failure clears it.
			isSave = true;
			if (loading != null) {
				loading.showTitle("保存中...");
			}
		}

		@Override
		public void onSuccess(Object t) {
			if (loading != null) {
				loading.close(null);
			}
			isSave = false;
			Toast.makeText(AddExaminationActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
			// Lets other screens refresh. This activity receives the event too, but
			// onEventMainThread ignores the update status.
			EventBus.getDefault().post(new IExamEvent(IExamEvent.IStatus.update));
			finish();
		}

		@Override
		public void onFailure(Object t) {
			if (loading != null) {
				loading.close(null);
			}
			isSave = false;
			// The failure payload is cast to String; a non-empty message is shown as is, otherwise
			// a generic save failure.
			if (t != null && !"".equals((String) t)) {
				Toast.makeText(AddExaminationActivity.this, (String) t, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(AddExaminationActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * 检查内容回调
	 */
	private AsyEvent mContentCallback = new AsyEvent() {

		@Override
		public void onStart() {
			isContentLoading = true;

		}

		@Override
		public void onSuccess(Object t) {
			isContentLoading = false;
			// Rebuilds the name list from the freshly filled examContents, then re-finds the index
			// of the bean's current check id.
			contentList.clear();
			for (int i = 0; i < examContents.size(); i++) {
				contentList.add(examContents.get(i).getName());
			}
			selectTypeIndex();
			// 选择新的index
			if (isContentShow) {
				openContentList();
			}

		}

		@Override
		public void onFailure(Object t) {
			isContentLoading = false;
			// Clearing isContentShow on failure keeps a later successful fetch from opening the
			// list unasked.
			isContentShow = false;
			if (t != null && !"".equals((String) t)) {
				Toast.makeText(AddExaminationActivity.this, (String) t, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(AddExaminationActivity.this, "获取检查内容失败", Toast.LENGTH_SHORT).show();
			}
		}

	};

	private AsyEvent mModeCallback = new AsyEvent() {

		@Override
		public void onStart() {
			isModeLoad = true;

		}

		@Override
		public void onSuccess(Object t) {
			isModeLoad = false;
			// Rebuilds the mode names and re-finds modeIndex from the bean's mode before the
			// dialog may open.
			modeList.clear();
			for (int i = 0; i < examMode.size(); i++) {
				modeList.add(examMode.get(i).getName());
			}
			selectModeIndex();
			if (isIntentContent) {
				showCheckModelDialog();
			}
		}

		@Override
		public void onFailure(Object t) {
			isIntentContent = false;
			isModeLoad = false;
			if (t != null && !"".equals((String) t)) {
				Toast.makeText(AddExaminationActivity.this, (String) t, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(AddExaminationActivity.this, "获取检查方式失败", Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * 获取数据失败
	 *
	 * @param flag
	 *            状态
	 * @param result
	 *            返回数据
	 * @param defaultMsg
	 *            默认msg
	 */
	private void showError(int flag, Object result, String defaultMsg) {
		// Closes the loading dialog first, so it does not stay over the error toast.
		if (loading != null) {
			loading.close(null);
		}
		Tools.toast(this, result, defaultMsg, 0);
	}

	/**
	 * 填充详情数据
	 */
	private void initDetail(final ExaminationBean examinationBean) {
		// Reads the examBean field, which onSuccess sets to the same object as the parameter just
		// before this call.
		typeView.setText(examBean.getCheckname());
		typeView.setTextColor(color_title_color);
		modeView.setText(examBean.getModename());
		modeView.setTextColor(color_title_color);
		if (!TextUtils.isEmpty(examBean.getNote())) {
			noteView.setText(examBean.getNote());
			noteView.setTextColor(color_title_color);
		}
		titleView.setText(examBean.getTitle());
		titleView.setTextColor(color_title_color);
		// The server sends times as millisecond longs. They are rewritten into examBean as
		// yyyy-MM-dd so that the string comparisons and setDate's fixed-offset parsing work.
		startDate = (String) DateFormat.format("yyyy-MM-dd", Long.parseLong(examBean.getStartTime()));
		endDate = (String) DateFormat.format("yyyy-MM-dd", Long.parseLong(examBean.getEndTime()));
		startDateView.setText(startDate);
		startDateView.setTextColor(color_title_color);
		endDateView.setText(endDate);
		endDateView.setTextColor(color_title_color);
		examBean.setStartTime(startDate);
		examBean.setEndTime(endDate);
		// Recomputes both indexes, because the content and mode lists may already have loaded
		// before the detail arrived.
		selectTypeIndex();
		selectModeIndex();
		memberView.setText(examBean.getMemberName().replace(",", " "));
		memberView.setTextColor(color_title_color);
		schoolView.setText(examBean.dealGroupDes());
		schoolView.setTextColor(color_title_color);
		// Rebuilds members from the stored codes and names, so the member picker opens with the
		// current responsible people.
		parseMemberCodes();
		// 编辑时不可修改学校和检查方式
		schoolView.setOnClickListener(null);
		findViewById(R.id.iv_school).setVisibility(View.INVISIBLE);
		modeView.setOnClickListener(null);
		findViewById(R.id.iv_mode).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.tv_member_des)).setText("总负责人");
		// Check content stays editable only while the record's status is 0.
		if (examinationBean.getStatus() != 0) {
			typeView.setOnClickListener(null);
			findViewById(R.id.iv_type).setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * 时间设置
	 */
	private void updateDate(String date, int type) {
		if (isSeting) {
			if (type == 0) {
				startDate = date;
				startDateView.setText(startDate.replace("-", "/"));
				startDateView.setTextColor(color_title_color);
				examBean.setStartTime(startDate);

				// A start date later than the end drags the end forward: start "2021-03-10" with
				// end "2021-03-05" sets the end to "2021-03-10". The views show slashes, but the
				// stored values keep hyphens.
				if (endDate.compareTo(startDate) < 0) {
					endDate = startDate;
					endDateView.setText(endDate.replace("-", "/"));
					endDateView.setTextColor(color_title_color);
					examBean.setEndTime(endDate);
				}

			} else { // 结束时间
				endDate = date;
				endDateView.setText(endDate.replace("-", "/"));
				endDateView.setTextColor(color_title_color);
				examBean.setEndTime(endDate);
			}
			// Reset so a later call without a confirmed dialog changes nothing.
			isSeting = false;
		}
	}

	/**
	 * 列表中是否已包含该成员
	 */
	private boolean containMembers(List<StudyRouster> list, StudyRouster roster) {
		boolean b = false;
		// An empty or null list returns false; otherwise members are matched by jid only.
		if (list == null || list.size() == 0) {
			return b;
		}
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getJid().equals(roster.getJid())) {
				return true;
			}
		}
		return b;
	}

	/**
	 * 获取members
	 */
	private List<StudyRouster> forMembers(List<StudyGroup> groups) {
		List<StudyRouster> rousterList = new ArrayList<>();
		if (groups != null && groups.size() > 0) {
			// Flattens all groups into one list, keeping the first occurrence of each jid in
			// order. The containMembers scan makes this quadratic in the member count.
			for (StudyGroup group : groups) {
				List<StudyRouster> list = group.getRousterList();
				for (StudyRouster roster : list) {
					boolean b = containMembers(rousterList, roster);
					if (!b) {
						rousterList.add(roster);
					}
				}
			}
		}
		return rousterList;
	}

	/**
	 * 根据userType 设置相应的编辑权限
	 */
	private void initUserType() {

		userType = PreferencesUtils.getSharePreStr(this, "usertype");
		String ORGNAME = PreferencesUtils.getSharePreStr(this, "ORGNAME");

		// Users of type "30" get clickable school and mode fields. Everyone else sees their own
		// organisation name and fixed mode text with the icons hidden; saveExamination later fills
		// in mode and school for them.
		if ("30".equals(userType)) {
			schoolView.setOnClickListener(this);
			findViewById(R.id.iv_school).setOnClickListener(this);
			modeView.setOnClickListener(this);
			findViewById(R.id.iv_mode).setOnClickListener(this);
		} else {
			schoolView.setText(ORGNAME);
			modeView.setText("学校自查");
			modeView.setTextColor(color_title_color);
			schoolView.setTextColor(color_title_color);
			findViewById(R.id.iv_school).setVisibility(View.GONE);
			findViewById(R.id.iv_mode).setVisibility(View.GONE);
		}
	}

	/**
	 * 检查方式选择器
	 */
	private void showCheckModelDialog() {
		// An empty mode list shows a toast instead of an empty dialog.
		if (modeList.size() < 1) {
			Toast.makeText(AddExaminationActivity.this, "当前无检查方式，请在平台上添加新的检查方式！", Toast.LENGTH_SHORT).show();
		} else {
			dialogMode = new SelectTypeDialog(this).setFirstAndData(modeIndex, modeList);
			dialogMode.setTitle("检查方式");
			dialogMode.setOnSelectListener(new SelectTypeDialog.OnSelectListener() {
				@Override
				public void onEnter(int items) {
					modeIndex = items;
					try {
						// The chosen mode's id is parsed as an int. convert2Int falls back to 10,
						// and the catch block also sets 10.
						examBean.setMode(
								StringUtils.convert2Int(examMode.get(items).getId(), 10));
					} catch (Exception e) {
						examBean.setMode(10);
					}

					modeView.setText(modeList.get(items));
					modeView.setTextColor(color_title_color);
				}
			});
			dialogMode.show();
		}
	}

	/**
	 * 保存考核项目数据
	 */
	private void saveExamination() {
		// Checks run in order and only the first failure is reported. Mode and dates are tested
		// through their view text against the placeholder, while title, content and members are
		// tested through examBean values equal to "". Schools are required only when creating as
		// userType "30".
		if (isSave) {
			Toast.makeText(AddExaminationActivity.this, "正在保存请稍等", Toast.LENGTH_SHORT).show();
		} else if ("请选择".equals(modeView.getText().toString())) {
			Toast.makeText(AddExaminationActivity.this, "请选择检查方式", Toast.LENGTH_SHORT).show();
		} else if ("".equals(examBean.getTitle())) {
			Toast.makeText(AddExaminationActivity.this, "请填写标题", Toast.LENGTH_SHORT).show();
		} else if ("".equals(examBean.getCheckid())) {
			Toast.makeText(AddExaminationActivity.this, "请选择检查内容", Toast.LENGTH_SHORT).show();
		} else if ("请选择".equals(startDateView.getText().toString())) {
			Toast.makeText(AddExaminationActivity.this, "请选择开始时间", Toast.LENGTH_SHORT).show();
		} else if ("请选择".equals(endDateView.getText().toString())) {
			Toast.makeText(AddExaminationActivity.this, "请选择结束时间", Toast.LENGTH_SHORT).show();
		} else if (examBean.getEndTime().compareTo(examBean.getStartTime()) < 0) {
			Toast.makeText(AddExaminationActivity.this, "时间选择有误，当前结束时间小于开始时间", Toast.LENGTH_SHORT).show();
		} else if ("".equals(examBean.getMemberCodes())) {
			Toast.makeText(AddExaminationActivity.this, "请选择总负责人", Toast.LENGTH_SHORT).show();
		} else if (modifyId == null && "".equals(examBean.getSchoolCodes())
				&& "30".equals(userType)) {
			Toast.makeText(AddExaminationActivity.this, "请选择检查对象", Toast.LENGTH_SHORT).show();
		} else {
			// For users other than "30", mode is forced to 20, and the school codes and school
			// list are replaced by the single ORGID from preferences.
			if (!"30".equals(userType)) {
				// 设置学校检查
				examBean.setMode(20);
				String orgid = PreferencesUtils.getSharePreStr(this, "ORGID");
				examBean.setSchoolCodes(orgid);
				SchoolData school = new SchoolData();
				school.setSchoolid(orgid);
				examBean.getSchoolList().clear();
				examBean.getSchoolList().add(school);
			}

			ExaminationOperator operator = new ExaminationOperator(this, saveCallback);
			operator.saveExamination(examBean);
		}
	}

	/**
	 * 清空数据
	 */
	private void clearSelected() {
		selectedMemberJids = "";
		selectedMemberNames = "";
		formartMember();

	}

	private void formartMember() {
		// Groups take precedence over individual members. For members, duplicates are found by
		// wrapping the joined jids in commas: with jids "a,b", checking "b" searches ",a,b," for
		// ",b," and skips it, while "ab" does not falsely match.
		if (selectedGroups != null && selectedGroups.size() > 0) {
			formartMembers(selectedGroups);
		} else if (members != null && members.size() > 0) {
			selectedMemberNames = "";
			StringBuilder jids = new StringBuilder();
			StringBuilder names = new StringBuilder();
			for (int i = 0; i < members.size(); i++) {
				if (i == 0) {
					jids.append(members.get(0).getJid());
					names.append(members.get(0).getNickName());
				} else {
					if (!("," + jids + ",").contains("," + members.get(i).getJid() + ",")) {
						jids.append(",").append(members.get(i).getJid());
						names.append(",").append(members.get(i).getNickName());
					}
				}
			}
			selectedMemberJids = jids.toString();
			selectedMemberNames = names.toString();
		}
		// Empty names bring back the placeholder in hint color.
		if (selectedMemberNames == null || "".equals(selectedMemberNames)) {
			memberView.setText("请选择");
			memberView.setTextColor(color_hint_color);
		} else {
			memberView.setText(selectedMemberNames.replace(",", " "));
			memberView.setTextColor(color_title_color);
		}
		// Written even when empty, so the save validation sees "" when nobody is chosen.
		examBean.setMemberCodes(selectedMemberJids);
		examBean.setMemberName(selectedMemberNames);
	}

	/**
	 * 格式化成员列表
	 * 
	 * @param groups
	 *            已选分组
	 */
	private void formartMembers(List<StudyGroup> groups) {
		StringBuilder jids = new StringBuilder();
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < groups.size(); i++) {
			StudyGroup groupModel = groups.get(i);
			for (int j = 0; j < groupModel.getRousterList().size(); j++) {
				StudyRouster rouster = groupModel.getRousterList().get(j);
				// The very first roster of the first group starts both strings without a comma;
				// every later roster is checked against the comma-wrapped jid list before it is
				// appended.
				if (i == 0 && j == 0) {
					jids.append(rouster.getJid());
					names.append(rouster.getNickName());
				} else {
					if (!("," + jids + ",").contains("," + rouster.getJid() + ",")) {
						jids.append(",").append(rouster.getJid());
						names.append(",").append(rouster.getNickName());
					}
				}

			}
		}
		selectedMemberJids = jids.toString();
		selectedMemberNames = names.toString();
	}

	/**
	 * 根据学校列表刷新学校编码和名称
	 */
	private void refreshSchoolCode() {
		selectedSchoolJids = "";
		selectedSchoolNames = "";

		// An empty or null list resets codes, description and list in examBean, so the school
		// check in saveExamination fails.
		if (schoolList == null || schoolList.size() == 0) {
			selectedSchoolJids = "";
			selectedSchoolNames = "请选择";
			schoolView.setText(selectedSchoolNames);
			schoolView.setTextColor(color_hint_color);
			examBean.setSchoolCodes(selectedSchoolJids);
			examBean.setSchoolDes("");
			examBean.setSchoolList(new ArrayList<SchoolData>());
		} else {
			// 刷新学校列表
			StringBuilder jids = new StringBuilder();
			StringBuilder names = new StringBuilder();
			for (int i = 0; i < schoolList.size(); i++) {
				SchoolData school = schoolList.get(i);
				if (i == 0) {
					jids.append(school.getSchoolid());
					names.append(school.getName());
				} else {
					jids.append(",").append(school.getSchoolid());
					names.append(",").append(school.getName());
				}
			}
			selectedSchoolJids = jids.toString();
			selectedSchoolNames = names.toString();
			// The view shows only a count, e.g. three schools give "3所", while the full
			// comma-joined names go into the bean's school description.
			schoolView.setText(schoolList.size() + "所");
			schoolView.setTextColor(color_title_color);
			examBean.setSchoolCodes(selectedSchoolJids);
			examBean.setSchoolDes(selectedSchoolNames);
			examBean.setSchoolList(schoolList);
		}
	}

	/**
	 * 打开内容选择界面
	 */
	private void openContentList() {
		Intent intent2 = new Intent();
		intent2.setClass(this, ExamContentListActivity.class);
		// The full content list is passed to the child screen; its choice returns on request code
		// 1000 as the "seleContent" extra.
		intent2.putExtra("examContentList", examContents);
		startActivityForResult(intent2, 1000);
	}



	/**
	 * 选择索引
	 */
	private void selectTypeIndex() {
		// The last entry whose id matches wins; with no match, contentIndex keeps its previous
		// value.
		if (!TextUtils.isEmpty(examBean.getCheckid()) && examContents != null
				&& examContents.size() >= 1) {
			for (int i = 0; i < examContents.size(); i++) {
				if (examBean.getCheckid().equals(examContents.get(i).getId())) {
					contentIndex = i;
				}
			}
		}
	}

	private void selectModeIndex() {
		// The int mode is turned into text before comparing, e.g. mode 20 matches an entry whose
		// id is "20". Mode 0 skips the search.
		if (examBean.getMode() != 0 && examMode != null && examMode.size() >= 1) {
			for (int i = 0; i < examMode.size(); i++) {
				String modeId = examBean.getMode() + "";
				if (modeId.equals(examMode.get(i).getId())) {
					modeIndex = i;
				}
			}
		}
	}

	/**
	 * 将负责人名称和编码解析为成员列表
	 */
	private void parseMemberCodes() {
		members.clear();
		// Names and codes are split in parallel and index i is read from both, so both must split
		// into the same count. Entries with an empty jid are dropped, e.g. an empty code string
		// splits to one empty entry and adds nobody.
		String[] names = examBean.getMemberName().split(",");
		String[] jids = examBean.getMemberCodes().split(",");
		for (int i = 0; i < names.length; i++) {
			StudyRouster rouster = new StudyRouster();
			rouster.setNickName(names[i]);
			rouster.setJid(jids[i]);
			if (!TextUtils.isEmpty(jids[i])) {
				members.add(rouster);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_examination_add);
		EventBus.getDefault().register(this);
		loading = new Loading(this, R.style.alertdialog_theme);
		// Read before initView, which branches on it; the colors are loaded first for the same
		// reason.
		modifyId = getIntent().getStringExtra("examId");
		color_title_color = getResources().getColor(R.color.color_title);
		color_hint_color = getResources().getColor(R.color.color_message);
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Finishes on either close status; other statuses, including the update posted after saving,
	 * are ignored.
	 */
	public void onEventMainThread(IExamEvent msg) {
		if (msg.getStatus() == IExamEvent.IStatus.close2modelmain
				|| msg.getStatus() == IExamEvent.IStatus.close2task) {
			finish();
		}
	}

	private String formatPickerDate(DatePicker pk) {
		int tempY = pk.getYear();
		int tempM = pk.getMonth();
		int tempD = pk.getDayOfMonth();
		// DatePicker months start at 0, so year 2021, month 2, day 5 gives "2021-03-05".
		return tempY + "-"
				+ ((tempM + 1 < 10) ? "0" + (tempM + 1) : "" + (tempM + 1))
				+ "-" + ((tempD < 10) ? "0" + tempD : "" + tempD);
	}

	@SuppressWarnings("deprecation")
	public void setDate(final int type) {
		String date = "";
		if (type == 0) {
			date = startDate;
		} else {
			date = endDate;
		}
		// Fixed offsets expect yyyy-MM-dd. convert2Int supplies the fallback shown when a part
		// does not parse, and the month is reduced by one for the picker.
		int year = StringUtils.convert2Int(date.substring(0, 4), 2017);
		int month = StringUtils.convert2Int(date.substring(5, 7), 2) - 1;
		int day = StringUtils.convert2Int(date.substring(8, 10), 1);
		// No date-set listener is given; the positive button reads the picker directly instead.
		final DatePickerDialog dialog = new DatePickerDialog(this, null, year, month, day);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		// The end picker cannot go before the start date. If the start date does not parse, no
		// minimum is set.
		if (type == 1) {
			try {
				long min = new SimpleDateFormat("yyyy-MM-dd").parse(startDate)
						.getTime();
				dialog.getDatePicker().setMinDate(min);
			} catch (Exception e) {

			}
		}
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, "完成", new DialogInterface.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// 处理选择日期后赋值的问题
				String newDate = formatPickerDate(dialog.getDatePicker());
				// A second guard rejects an end date before the start and keeps the dialog open so
				// the user can pick again.
				if (type == 1 && newDate.compareTo(startDate) < 0) {
					Toast.makeText(AddExaminationActivity.this, "结束时间小于开始时间",
							Toast.LENGTH_SHORT).show();
				} else {
					// Opens the isSeting gate just before updateDate, which consumes the value and
					// closes the gate again.
					isSeting = true;
					updateDate(newDate, type);
					dialog.dismiss();
				}
			}

		});
		dialog.show();
	}

}
