/*
 * Collects the fields of a new examination on one form and submits them as the shared
 * ExaminationBean `exam`. Each row opens one of three things: an editor or picker activity whose
 * result arrives in onActivityResult, a date dialog, or a choice dialog of examination types or
 * modes. Every result updates both the row's TextView and `exam`. Type and mode lists are fetched
 * through ExaminationOperator when the form opens. Save validates `exam`, submits it and closes
 * the activity on success; an EventBus close event also closes it.
 */
package com.campus.specialexamination;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.conmon.SchoolData;
import com.campus.specialexamination.bean.BaseBean;
import com.campus.specialexamination.bean.ExaminationBean;
import com.campus.specialexamination.interceptor.IExamEvent;
import com.campus.specialexamination.view.SelectTypeDialog;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.R;
import com.mx.garrano.activity.ChangeTextViewContents;
import com.mx.garrano.model.StudyGroup;
import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.utils.StringUtils;
import com.mx.garrano.view.Loading;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class AddExaminationActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The bean that is submitted on save; every picker and dialog writes into it, and saveExam
	 * validates its fields.
	 */
	ExaminationBean exam = new ExaminationBean();

	TextView modeView;
	private TextView titleView;
	TextView typeView;
	private TextView dateView;
	private TextView endDateView;
	private TextView schoolView;
	private TextView memberView;
	private TextView noteView;
	private SelectTypeDialog modeDialog;
	private SelectTypeDialog typeDialog;
	
	/**
	 * Last member selection returned by SelectMemberActivity; it is sent back when the picker
	 * reopens, and groups take precedence over rousters.
	 */
	private List<StudyRouster> rousters = new ArrayList<>();
	private List<StudyGroup> groups = new ArrayList<StudyGroup>();
	private String memberCodes = "";
	private String memberNames = "";
	private String title = "";
	private String schoolCodes = "";
	private String schoolNames = "";
	private String note = "";
	/**
	 * Set by DateButtonListener right before applyDate and cleared inside it, so applyDate only
	 * acts on a date confirmed with the positive button.
	 */
	boolean isSelectDate = false;
	/**
	 * Dates are kept as zero-padded "yyyy-MM-dd" strings so that plain String.compareTo orders
	 * them by date.
	 */
	String dateTime = "";
	private String endDate = "";
	Loading loadingDialog;
	/**
	 * examTypes and examWays are the lists handed to ExaminationOperator, while types and list
	 * hold the labels from onSuccess; a dialog index selects the label from one and the value from
	 * the other, so both must be in the same order.
	 */
	ArrayList<BaseBean> examTypes = new ArrayList<BaseBean>();
	ArrayList<BaseBean> examWays = new ArrayList<BaseBean>();
	ArrayList<String> list = new ArrayList<String>();
	ArrayList<String> types = new ArrayList<String>();
	/**
	 * Each loading flag is true between a fetch's onReady and its onSuccess/onFail; each click
	 * flag remembers that a tap started a refetch, so the dialog opens once data arrives.
	 */
	boolean saving = false;
	boolean typeloading = false;
	boolean typeclick = false;
	boolean modeloading = false;
	boolean modeclick = false;
	/**
	 * Index preselected when the type or mode dialog is reopened; updated on every selection.
	 */
	int typecur = 0;
	int modecur = 0;
	private ArrayList<SchoolData> schools = new ArrayList<SchoolData>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_examination_add);
		EventBus.getDefault().register(this);
		loadingDialog = new Loading(this, R.style.alertdialog_theme);
		initViews();
	}

	private void initViews() {
		findViewById(R.id.tv_back).setOnClickListener(this);
		findViewById(R.id.tv_save).setOnClickListener(this);
		
		modeView = (TextView) findViewById(R.id.tv_mode);
		modeView.setOnClickListener(this);
		findViewById(R.id.iv_mode).setOnClickListener(this);
		
		titleView = (TextView) findViewById(R.id.tv_addtitle);
		titleView.setOnClickListener(this);
		findViewById(R.id.iv_title).setOnClickListener(this);
		
		typeView = (TextView) findViewById(R.id.tv_type);
		typeView.setOnClickListener(this);
		findViewById(R.id.iv_type).setOnClickListener(this);
		
		dateView = (TextView) findViewById(R.id.tv_date);
		// Start and end both default to today, so the end-before-start check in saveExam passes
		// until the user changes a date.
		dateTime = (String) DateFormat.format("yyyy-MM-dd",
				System.currentTimeMillis());
		exam.setStartTime(dateTime);
		dateView.setText(dateTime.replace("-", "/"));
		dateView.setOnClickListener(this);
		findViewById(R.id.iv_date).setOnClickListener(this);
		
		endDateView = (TextView) findViewById(R.id.tv_end);
		endDate = (String) DateFormat.format("yyyy-MM-dd",
				System.currentTimeMillis());
		exam.setEndTime(endDate);
		endDateView.setText(endDate.replace("-", "/"));
		endDateView.setOnClickListener(this);
		findViewById(R.id.iv_end).setOnClickListener(this);
		
		memberView = (TextView) findViewById(R.id.tv_member);
		memberView.setOnClickListener(this);
		findViewById(R.id.iv_member).setOnClickListener(this);
		
		schoolView = (TextView) findViewById(R.id.tv_school);
	    schoolView.setOnClickListener(this);
		findViewById(R.id.iv_school).setOnClickListener(this);
		
		noteView = (TextView) findViewById(R.id.tv_note);
		noteView.setOnClickListener(this);
		findViewById(R.id.iv_note).setOnClickListener(this);

		// Both lists are fetched at once on open, each with its own listener, so a later tap
		// usually finds data ready.
		new ExaminationOperator(this, examTypeListener).getExamType(examTypes);
		new ExaminationOperator(this, examWayListener).getExamWay(examWays);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.tv_save:
			saveExam();
			break;
		case R.id.tv_addtitle:
		case R.id.iv_title:
			// The placeholder text means no title has been set, so the editor opens empty instead
			// of showing the placeholder as content.
			if("点击添加标题".equals(titleView.getText().toString())){
				title = "";
			}else{
				title = titleView.getText().toString();
			}
			Intent t = new Intent(AddExaminationActivity.this,ChangeTextViewContents.class);
			// Type 4 selects the title editor; request code 104 is matched in onActivityResult,
			// which also expects result code 104.
			t.putExtra("type", 4);
			t.putExtra("contents", title);
			startActivityForResult(t, 104);
			break;
		case R.id.tv_note:
		case R.id.iv_note:
			if("添加备注".equals(noteView.getText().toString())){
				note = "";
			}else{
				note = noteView.getText().toString();
			}
			Intent n = new Intent(AddExaminationActivity.this,ChangeTextViewContents.class);
			n.putExtra("type", 5);
			n.putExtra("contents", note);
			startActivityForResult(n, 106);
			break;
		case R.id.tv_member:
		case R.id.iv_member:
			Intent intent = new Intent();
			intent.setClass(AddExaminationActivity.this,
					SelectMemberActivity.class);
			// Only one list is sent: groups if any were chosen, otherwise individual rousters,
			// otherwise nothing.
			if (groups != null && groups.size() > 0) {
				intent.putExtra("addGroups", (Serializable) groups);
			} else if (rousters != null && rousters.size() > 0) {
				intent.putExtra("addRousters", (Serializable) rousters);
			}
			startActivityForResult(intent, 10);
			break;
		case R.id.tv_school:
		case R.id.iv_school:
			Intent sk = new Intent(AddExaminationActivity.this,SelectSchoolActivity.class);
			// The current school selection is passed so the picker starts from it; the result
			// comes back under request code 105.
			sk.putExtra("schoolList", schools);
			startActivityForResult(sk, 105);
			break;
		case R.id.tv_mode:
		case R.id.iv_mode:
			// Three cases: a fetch in progress only shows a wait toast; an empty list triggers a
			// refetch that opens the dialog on success; otherwise the dialog opens at once.
			if(modeloading){
				Toast.makeText(this, "正在获取检查方式,请稍等", Toast.LENGTH_SHORT).show();
				return;
			}
			if(!modeloading && examWays.size()==0){
				modeclick = true;
				new ExaminationOperator(this, examWayListener).getExamWay(examWays);
			}else{
				showModeDialog();
			}
			break;
		case R.id.tv_type:
		case R.id.iv_type:
			if(typeloading){
				Toast.makeText(this, "正在获取检查分类,请稍等", Toast.LENGTH_SHORT).show();
				return;
			}
			if(!typeloading && examTypes.size()==0){
				typeclick = true;
				new ExaminationOperator(this, examTypeListener).getExamType(examTypes);
			}else{
				showTypeDialog();
			}
			break;
		case R.id.tv_date:
		case R.id.iv_date:
			setDate(0);
			break;
		case R.id.tv_end:
		case R.id.iv_end:
			setDate(1);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Builds a fresh dialog each time with typecur preselected; choosing index i stores label
	 * types[i] and code examTypes[i].getValue() in exam.
	 */
	final void showTypeDialog() {
		typeDialog = new SelectTypeDialog(AddExaminationActivity.this).setFirstAndData(typecur, types);
		typeDialog.setOnSelectListener(new SelectTypeDialog.OnSelectListener() {
			@Override
			public void onSelected(Object object, int index) {
				typeView.setText(types.get(index));
				exam.setTypeName(types.get(index));
				exam.setTypeCode(examTypes.get(index).getValue());
				typecur = index;
			}
		});
		typeDialog.show();
	}
	
	/**
	 * Same pattern as showTypeDialog, pairing labels from list with values from examWays by index.
	 */
	final void showModeDialog() {
		modeDialog = new SelectTypeDialog(AddExaminationActivity.this).setFirstAndData(modecur, list);
		modeDialog.setOnSelectListener(new SelectTypeDialog.OnSelectListener() {
			@Override
			public void onSelected(Object object, int index) {
				modeView.setText(list.get(index));
				exam.setModeName(list.get(index));
				exam.setModeId(examWays.get(index).getValue());
				modecur = index;
			}
		});
		modeDialog.show();
	}
	
	/**
	 * Checks run in order (dates, title, type code, member codes, school codes) and the first
	 * failure toasts and returns; a tap while saving only shows a wait message.
	 */
	private void saveExam(){
		if(saving){
			Toast.makeText(this, "正在保存请稍等", Toast.LENGTH_SHORT).show();
		}else{
			// Works as a date test because both strings share the padded format, e.g. "2017-03-09"
			// compares less than "2017-03-10".
			if (exam.getEndTime().compareTo(exam.getStartTime())<0) {
				Toast.makeText(this, "时间选择有误，当前结束时间小于开始时间", Toast.LENGTH_SHORT).show();
				return;
			}
			if("".equals(exam.getTitle())){
				Toast.makeText(this, "请填写标题", Toast.LENGTH_SHORT).show();
				return;
			}
			if("".equals(exam.getTypeCode())){
				Toast.makeText(this, "请选择检查分类", Toast.LENGTH_SHORT).show();
				return;
			}
			if("".equals(exam.getMemberCodes())){
				Toast.makeText(this, "请选择检查人员", Toast.LENGTH_SHORT).show();
				return;
			}
			if("".equals(exam.getSchoolCodes())){
				Toast.makeText(this, "请选择检查对象", Toast.LENGTH_SHORT).show();
				return;
			}
			new ExaminationOperator(this, saveListener).saveExamination(exam);
		}
	}

	/**
	 * 将序列化传来的人员清空，更新出TextView上信息
	 */
	private void resetMembers() {
		// The code and name strings are cleared first because updateMemberText appends to them.
		memberCodes = "";
		memberNames = "";
		updateMemberText();
	}

	/**
	 * For groups, the group ids are joined first and then replaced by collectGroupMembers with the
	 * de-duplicated member jids of all groups; otherwise rouster jids are joined, skipping
	 * repeats. The row shows the count of comma-separated codes, e.g. jids a, b, a give "a,b" and
	 * a count of 2.
	 */
	private void updateMemberText() {
		if (groups != null && groups.size() > 0) {
			for (int j = 0; j < groups.size(); j++) {
				if (j == 0) {
					memberCodes = groups.get(0).getGroupId();
					memberNames = groups.get(0).getName();
				} else {
					memberCodes = memberCodes + "," + groups.get(j).getGroupId();
					memberNames = memberNames + "," + groups.get(j).getName();
				}
			}
			collectGroupMembers();
		}else if (rousters != null && rousters.size() > 0) {
			memberNames = "";
			for (int j = 0; j < rousters.size(); j++) {
				if (j == 0) {
					memberCodes = rousters.get(0).getJid();
					memberNames = rousters.get(0).getNickName();
				} else {
					// Wrapping both sides in commas makes the test match whole codes only:
					// ",112,5," does not contain ",12,", so jid 12 is still added.
					if (!("," + memberCodes + ",").contains("," + rousters.get(j).getJid() + ",")) {
						memberCodes = memberCodes + "," + rousters.get(j).getJid();
						memberNames = memberNames + "\t" + rousters.get(j).getNickName();
					}
				}
			}
		}
		// An empty name string, e.g. from groups with no members, restores the placeholder; exam
		// then gets empty codes, which saveExam rejects.
		if (memberNames != null && !memberNames.equals("")) {
			memberView.setText(memberCodes.split(",").length+"个");
		} else {
			memberView.setText("点击选择检查人员");
		}
		exam.setMemberCodes(memberCodes);
		exam.setMemberName(memberNames);
	}
	
	/**
	 * 遍历添加到小组的人员组合成最终名单
	 */
	private void collectGroupMembers(){
		memberCodes = "";
		memberNames = "";
		for (int i = 0; i < groups.size(); i++) {
			StudyGroup group = groups.get(i);
			for (int j = 0; j < group.getRousterList().size(); j++) {
				StudyRouster rouster = (StudyRouster) group.getRousterList().get(j);
				if (memberCodes.length() == 0) {
					memberCodes = rouster.getJid();
					memberNames = rouster.getNickName();
				} else {
					if (!("," + memberCodes + ",").contains("," + rouster.getJid() + ",")) {
						memberCodes = memberCodes + "," + rouster.getJid();
						memberNames = memberNames + "\t" + rouster.getNickName();
					}
				}
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 99 replaces both groups and rousters; either may come back null, which
		// updateMemberText checks for.
		if (requestCode == 10 && resultCode == 99) {
			groups = (List<StudyGroup>) data.getSerializableExtra("addGroups");
			rousters = (List<StudyRouster>) data.getSerializableExtra("addMembers");
			resetMembers();
		}else if(requestCode == 104 && resultCode == 104){
			// An empty title restores the placeholder and clears exam's title, so saveExam will
			// ask for one.
			title = data.getStringExtra("content");
			if(title.length() == 0){
				titleView.setText("点击添加标题");
				exam.setTitle("");
			}else{
				titleView.setText(title);
				exam.setTitle(title);
			}
		}else if(requestCode == 105 && resultCode == 105){
			// The returned list replaces the current selection outright, including with an empty
			// list or null.
			schools = (ArrayList<SchoolData>) data.getSerializableExtra("schoolList");
			updateSchoolText();
		}else if(requestCode == 106 && resultCode == 106){
			note = data.getStringExtra("content");
			if(note.length() == 0){
				noteView.setText("添加备注");
				exam.setNote("");
			}else{
				noteView.setText(note);
				exam.setNote(note);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Joins school ids and names with commas and shows the count; a null or empty list resets the
	 * row to its placeholder and clears exam's school codes, so saveExam rejects it.
	 */
	private void updateSchoolText(){
		schoolCodes = "";
		schoolNames = "";
		if(schools != null && schools.size() != 0){
			for (int i = 0; i < schools.size(); i++) {
				SchoolData data = schools.get(i);
				if (i == 0) {
					schoolCodes = data.getSchoolid();
					schoolNames = data.getName();
				} else {
					schoolCodes = schoolCodes + "," + data.getSchoolid();
					schoolNames = schoolNames + "," + data.getName();
				}
			}
			schoolView.setText(schools.size()+"所");
			
			exam.setSchoolCodes(schoolCodes);
			exam.setSchoolDes(schoolNames);
			exam.setSchoolList(schools);
		}else{
			schoolCodes = "";
			schoolNames = "点击选择检查对象";
			schoolView.setText(schoolNames);
			exam.setSchoolCodes(schoolCodes);
			exam.setSchoolDes("");
			exam.setSchoolList(new ArrayList<SchoolData>());
		}
	}
	
	/**
	 * 设定日期，一种是起始时间，另一种是结束时间
	 * @param flag 0 为起始时间，1 为结束时间
	 */
	public void setDate(int flag) {
		// Reads the current value of the chosen field and slices year, month and day out of
		// "yyyy-MM-dd"; e.g. "2017-03-09" gives 2017, 2, 9 because DatePickerDialog months are
		// zero-based.
		String date = flag == 0 ? dateTime : endDate;
		int year = StringUtils.convert2Int(date.substring(0, 4), 2017);
		int month = StringUtils.convert2Int(date.substring(5, 7), 2) - 1;
		int day = StringUtils.convert2Int(date.substring(8, 10), 1);
		// No date-set listener is passed; the date is read instead by the positive button set
		// below.
		DatePickerDialog datePickerDialog = new DatePickerDialog(this, null,
				year, month, day);
		datePickerDialog.setCancelable(true);
		datePickerDialog.setCanceledOnTouchOutside(true);
		
		// For the end date, the picker's minimum is the start date parsed at local midnight; if
		// parsing fails the exception is swallowed and no minimum is set.
		if(flag == 1){
			try {
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				long date1 = formatter.parse(dateTime).getTime();//设置最小日期
				datePickerDialog.getDatePicker().setMinDate(date1);
			} catch (Exception e) {}
		}
		
		datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "完成",
				new DateButtonListener(datePickerDialog, flag));
		datePickerDialog.show();
	}

	/**
	 * Keeps the dialog and flag so the button handler can read the picker and know which field it
	 * edits.
	 */
	public class DateButtonListener implements DialogInterface.OnClickListener {
		DatePickerDialog dater;
		int flag;

		public DateButtonListener(DatePickerDialog dater, int flag) {
			this.dater = dater;
			this.flag = flag;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			isSelectDate = true;
			String str = formatDate(dater.getDatePicker());
			applyDate(str, flag);
		}
	}
	
	/**
	 * Flag 0 sets the start and pulls the end forward if it is now earlier, e.g. start 2017-05-10
	 * with end 2017-05-01 makes the end 2017-05-10; any other flag sets only the end.
	 */
	final void applyDate(String date, int flag) {
		if (isSelectDate) {
			if (flag == 0 ) {
				dateTime = date;
				dateView.setText(dateTime.replace("-", "/"));
				exam.setStartTime(dateTime);
				if(endDate.compareTo(dateTime) < 0){
					endDate = dateTime;
					endDateView.setText(endDate.replace("-", "/"));
					exam.setEndTime(endDate);
				}
			}else{
				endDate = date;
				endDateView.setText(endDate.replace("-", "/"));
				exam.setEndTime(endDate);
			}
			isSelectDate = false;
		}
	}

	/**
	 * Builds "yyyy-MM-dd" with zero padding and a one-based month, e.g. year 2017, month 2, day 9
	 * gives "2017-03-09".
	 */
	final String formatDate(DatePicker datePicker) {
		int year = datePicker.getYear();
		int month = datePicker.getMonth();
		int day = datePicker.getDayOfMonth();
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append(year).append("-");
		if (month + 1 < 10) {
			sBuffer.append("0").append(month + 1);
		} else {
			sBuffer.append(month + 1);
		}
		sBuffer.append("-");
		if (day < 10) {
			sBuffer.append("0").append(day);
		} else {
			sBuffer.append(day);
		}
		return sBuffer.toString();
	}
	
	/**
	 * onReady marks the mode fetch as running; onSuccess stores the returned labels in list,
	 * toasts if there are none, and opens the dialog only if a tap asked for it.
	 */
	private AsyEvent examWayListener = new AsyEvent(){
		@Override
		public void onFail(String arg0) {
			Toast.makeText(AddExaminationActivity.this, arg0, Toast.LENGTH_SHORT).show();
			modeloading = false;
		}

		@Override
		public void onSuccess(Object arg0, String arg1) {
			modeloading = false;
			list = (ArrayList<String>) arg0;
			if(list == null || list.size() == 0){
				Toast.makeText(AddExaminationActivity.this, "暂未设攻有检查方式，请添加后再试", Toast.LENGTH_SHORT).show();
				return;
			}
			if(modeclick){
				modeclick = false;
				showModeDialog();
			}
		}

		@Override
		public void onUpdate(Object arg0) {}

		@Override
		public void onReady() {
			modeloading = true;
		}
	};
	
	/**
	 * Mirrors examWayListener for examination types, storing the labels in types.
	 */
	private AsyEvent examTypeListener = new AsyEvent(){
		@Override
		public void onFail(String arg0) {
			Toast.makeText(AddExaminationActivity.this, arg0, Toast.LENGTH_SHORT).show();
			typeloading = false;
		}
		
		@Override
		public void onSuccess(Object arg0, String arg1) {
			typeloading = false;
			types = (ArrayList<String>) arg0;
			if(types == null || types.size() == 0){
				Toast.makeText(AddExaminationActivity.this, "暂未设攻有检查分类，请添加后再试", Toast.LENGTH_SHORT).show();
				return;
			}
			if(typeclick){
				typeclick = false;
				showTypeDialog();
			}
		}
		
		@Override
		public void onUpdate(Object arg0) {}
		
		@Override
		public void onReady() {
			typeloading = true;
		}
	};
	
	/**
	 * onReady sets saving and shows the loading dialog so saveExam refuses repeat taps; success
	 * finishes the activity, failure re-enables saving.
	 */
	private AsyEvent saveListener = new AsyEvent(){
		@Override
		public void onFail(String arg0) {
			Toast.makeText(AddExaminationActivity.this, arg0, Toast.LENGTH_SHORT).show();
			saving = false;
			loadingDialog.dismiss();
		}

		@Override
		public void onSuccess(Object arg0, String arg1) {
			Toast.makeText(AddExaminationActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
			saving = false;
			loadingDialog.dismiss();
			finish();
		}

		@Override
		public void onUpdate(Object arg0) {}

		@Override
		public void onReady() {
			saving = true;
			loadingDialog.show();
		}
	};
	
	/**
	 * Delivered on the main thread by EventBus; the close2modelmain status closes this form.
	 */
	public void onEventMainThread(IExamEvent event){
		if(event.getStatus() == IExamEvent.IStatus.close2modelmain){
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onCreate.
		EventBus.getDefault().unregister(this);
	}
}
