/*
 * Confirms the members of an existing examination task, received as the "bean" extra, before the
 * examination starts. The task's comma-joined member codes and names are turned into StudyRouster
 * objects. Tapping the member row opens SelectMemberActivity when there are no members, or
 * EditMemberActivity otherwise, and the returned groups or members rebuild the task's codes and
 * names. Start goes straight to ExamContentActivity when the members are unchanged and include the
 * current user. Otherwise it appends the current user if missing, saves through editCheckMember,
 * and opens ExamContentActivity on success.
 */
package com.campus.specialexamination;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.specialexamination.bean.ExamTaskBean;
import com.campus.specialexamination.interceptor.IExamEvent;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.R;
import com.mx.garrano.model.StudyGroup;
import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.view.Loading;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ConfirmMemberActivity extends BaseActivity implements View.OnClickListener {

	private TextView titleView;
	private TextView memberView;
	private TextView schoolView;
	private Button startButton;
	ExamTaskBean task;
	
	private List<StudyRouster> rousters = new ArrayList<>();
	private List<StudyGroup> groups = new ArrayList<StudyGroup>();
	private String memberCodes = "";
	private String memberNames = "";
	Loading loadingDialog;
	boolean saving = false;
	/**
	 * Member codes as received, compared on start to decide whether the task must be saved first.
	 */
	private String originalCodes = "";
	/**
	 * Account code from preferences, matched against each member code.
	 */
	private String currentUser = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_exam_confirm_member);
		EventBus.getDefault().register(this);
		loadingDialog = new Loading(this, R.style.alertdialog_theme);
		currentUser = PreferencesUtils.getSharePreStr(this, "account_username");
		initViews();
	}

	private void initViews() {
		task = (ExamTaskBean) getIntent().getSerializableExtra("bean");
		((TextView) findViewById(R.id.content_info)).setText("确认信息");
		findViewById(R.id.left_back_layout).setOnClickListener(this);
		
		titleView = (TextView) findViewById(R.id.tv_type);
		schoolView = (TextView) findViewById(R.id.tv_school);
		
		memberView = (TextView) findViewById(R.id.tv_member);
		memberView.setOnClickListener(this);
		findViewById(R.id.iv_member).setOnClickListener(this);
		
		titleView.setText(task.getTitle());
		schoolView.setText(task.getSchoolName());
		
		startButton = (Button) findViewById(R.id.btn_start);
		startButton.setOnClickListener(this);
		
		loadRousters();
		
		originalCodes = task.getMemberCodes();
		refreshMemberView();
	}
	
	/**
	 * Pairs codes[i] with names[i]; if there are fewer names than codes, the extra rousters get no
	 * nickname because the index exception is swallowed.
	 */
	private void loadRousters(){
		String memcodes = task.getMemberCodes();
		if(memcodes != null && !"".equals(memcodes)){
			String[] codes = memcodes.split(",");
			String[] names = task.getMemberName().split(",");
			for (int i = 0; i < codes.length; i++) {
				StudyRouster r = new StudyRouster();
				r.setJid(codes[i]);
				try {
					r.setNickName(names[i]);
				} catch (Exception e) {}
				rousters.add(r);
			}
		}
	}
	
	/**
	 * Empty codes show a prompt in the link colour with the inactive button background; otherwise
	 * the comma-joined names are shown tab-separated.
	 */
	private void refreshMemberView(){
		if("".equals(task.getMemberCodes())){
			memberView.setText("点击添加");
			memberView.setTextColor(Color.parseColor("#3BA2FF"));
			startButton.setBackgroundResource(R.drawable.bg_button_unnormal);
		}else{
			String names = task.getMemberName().replace(",", "\t");
			memberView.setText(names);
			memberView.setTextColor(Color.parseColor("#999999"));
			startButton.setBackgroundResource(R.drawable.bg_button_normal);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_back_layout:
			finish();
			break;
		case R.id.tv_member:
		case R.id.iv_member:
			if("".equals(task.getMemberCodes())){
				startActivityForResult(new Intent(ConfirmMemberActivity.this,SelectMemberActivity.class), 10);
			}else{
				Intent intent = new Intent(ConfirmMemberActivity.this,EditMemberActivity.class);
				intent.putExtra("addRousters", (Serializable) rousters);
				startActivityForResult(intent, 9);
			}
			break;
		case R.id.btn_start:
			// With no members the start button does nothing.
			if(!"".equals(task.getMemberCodes())){
				boolean isContainMe = hasCurrentUser();
				if(originalCodes.equals(task.getMemberCodes()) && isContainMe){
					Intent intent = new Intent(ConfirmMemberActivity.this,ExamContentActivity.class);
					intent.putExtra("id", task.getId());
					intent.putExtra("title", task.getTitle());
					intent.putExtra("schoolName", task.getSchoolName());
					startActivity(intent);
					finish();
				}else{
					if(saving){
						Toast.makeText(this, "正在保存", Toast.LENGTH_SHORT).show();
					}else{
						if(!isContainMe){
							// Only the code is appended; the member names are left unchanged.
							task.setMemberCodes(task.getMemberCodes()+","+currentUser);
						}
						// Set before the call as well as in onReady, so a second tap during the
						// request only toasts.
						saving = true;
						new ExaminationOperator(this, checkListener).editCheckMember(task);
					}
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Exact match against each comma-separated code, so a code that merely contains the user's
	 * code does not count.
	 */
	private boolean hasCurrentUser(){
		boolean iscontain = false;
		String[] codes = task.getMemberCodes().split(",");
		for (int i = 0; i < codes.length; i++) {
			if(currentUser.equals(codes[i])){
				iscontain = true;
				break;
			}
		}
		return iscontain;
	}
	
	/**
	 * 遍历添加到小组的人员组合成最终名单
	 */
	private void collectGroupRousters(){
		if(groups != null  && groups.size() > 0){
			rousters = new ArrayList<>();
			for (int i = 0; i < groups.size(); i++) {
				StudyGroup group = groups.get(i);
				List<StudyRouster> rousterList = group.getRousterList();
				for (int j = 0; j < rousterList.size(); j++) {
					StudyRouster ro = rousterList.get(j);
					if(!containsRouster(rousters,ro)){
						rousters.add(ro);
					}
				}
			}
		}
	}
	
	private boolean containsRouster(List<StudyRouster> list, StudyRouster rouster){
		boolean bb = false;
		if(list == null || list.size() == 0){
			return bb;
		}
		for (int i = 0; i < list.size(); i++) {
			if(list.get(i).getJid().equals(rouster.getJid())){
				bb = true;
				break;
			}
		}
		return bb;
	}
	
	private void refreshMembers(){
		memberCodes = "";
		memberNames = "";
		collectGroupRousters();
		rebuildMemberCodes();
	}

	/**
	 * Joins codes and names with commas, skipping repeated jids; null or empty rousters leave both
	 * strings empty, which marks the task as having no members.
	 */
	private void rebuildMemberCodes() {
		if (rousters != null && rousters.size() > 0) {
			memberNames = "";
			for (int j = 0; j < rousters.size(); j++) {
				if (j == 0) {
					memberCodes = rousters.get(0).getJid();
					memberNames = rousters.get(0).getNickName();
				} else {
					if (!("," + memberCodes + ",").contains("," + rousters.get(j).getJid() + ",")) {
						memberCodes = memberCodes + "," + rousters.get(j).getJid();
						memberNames = memberNames + "," + rousters.get(j).getNickName();
					}
				}
			}
		}
		task.setMemberCodes(memberCodes);
		task.setMemberName(memberNames);
		refreshMemberView();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both the new-selection request (10) and the edit request (9) return result code 99 and
		// are handled the same way.
		if (requestCode == 10 && resultCode == 99) {
			groups = (List<StudyGroup>) data.getSerializableExtra("addGroups");
			rousters = (List<StudyRouster>) data.getSerializableExtra("addMembers");
			refreshMembers();
		}
		if (requestCode == 9 && resultCode == 99) {
			groups = (List<StudyGroup>) data.getSerializableExtra("addGroups");
			rousters = (List<StudyRouster>) data.getSerializableExtra("addMembers");
			refreshMembers();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Success carries the task's id, title and school name into ExamContentActivity and closes
	 * this screen; failure re-enables start.
	 */
	private AsyEvent checkListener = new AsyEvent(){
		@Override
		public void onFail(String arg0) {
			Toast.makeText(ConfirmMemberActivity.this, arg0, Toast.LENGTH_SHORT).show();
			saving = false;
			loadingDialog.dismiss();
		}

		@Override
		public void onSuccess(Object arg0, String arg1) {
			saving = false;
			loadingDialog.dismiss();
			Intent intent = new Intent(ConfirmMemberActivity.this,ExamContentActivity.class);
			intent.putExtra("id", task.getId());
			intent.putExtra("title", task.getTitle());
			intent.putExtra("schoolName", task.getSchoolName());
			startActivity(intent);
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
	
	public void onEventMainThread(IExamEvent event){
		if(event.getStatus() == IExamEvent.IStatus.close2modelmain){
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
