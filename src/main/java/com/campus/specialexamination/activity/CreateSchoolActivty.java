/*
 * Collects a name, contact person and phone for a new school under a parent organization, checks
 * them, and submits them through ExaminationOperator.createSchool. The parent comes from the
 * launching intent and can be replaced by picking one in SelectDepartActivity (request 105). The
 * saveEvent callbacks drive the loading dialog and the saving flag. A success opens a dialog whose
 * buttons finish with result code 3 or 2 and carry the new school's name and id as a SchoolData.
 */
package com.campus.specialexamination.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.conmon.SchoolData;
import com.campus.specialexamination.Constant;
import com.campus.specialexamination.ExaminationOperator;
import com.campus.specialexamination.bean.SchoolBean;
import com.campus.view.dialog.AlertDialog;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.R;
import com.mx.garrano.utils.ListUtils;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.view.Loading;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class CreateSchoolActivty extends BaseActivity implements OnClickListener{

	private String orgName ="";
	private String orgId ="";
	private TextView pnameView;
	private AlertDialog dialog;
	/**
	 * Set in saveEvent.onStart and cleared in both onSuccess and onFailure, so a second tap on
	 * save while a request is running only shows a toast.
	 */
	private boolean saving = false;
	private EditText nameEdit;
	private EditText personEdit;
	private EditText phoneEdit;
	private Loading loading;
	/**
	 * Filled in just before submitting; the result dialog's buttons later read its name and id.
	 */
	private SchoolBean school = new SchoolBean();
	/**
	 * Holds the parent organization. Its schoolid becomes the new school's pid and is sent to the
	 * picker as "pid".
	 */
	private SchoolData schoolData;
	private AsyEvent saveEvent = new AsyEvent() {

		@Override
		public void onStart() {
			saving = true;
			if(loading !=null && !loading.isShowing()){
				loading.showTitle("正在保存...");
			}
		}
		
		@Override
		public void onSuccess(Object s) {
			saving = false;
			if(loading !=null ){
				loading.close(null);
			}
			showCreatedDialog();
		}
		
		@Override
		public void onFailure(Object s) {
			saving = false;
			if(loading !=null ){
				loading.close(null);
			}
			if(s==null){
				Toast.makeText(CreateSchoolActivty.this, "保存失败", Toast.LENGTH_SHORT).show();
			}else{
				try {
					// The failure payload is cast to String; if it is some other type the cast
					// throws and the catch shows the generic message.
					Toast.makeText(CreateSchoolActivty.this, (String)s, Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					Toast.makeText(CreateSchoolActivty.this, "保存失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_createschool);
		loading  = new Loading(this, R.style.alertdialog_theme);
		
		initViews();
	}
	
	private void initViews(){
		findViewById(R.id.left_back_layout).setOnClickListener(this);
		TextView titleView = (TextView)findViewById(R.id.content_info);
		titleView.setText("新建检查对象");
		TextView btnView = (TextView)findViewById(R.id.tv_save_modify);
		btnView.setText("保存");
		btnView.setTextColor(getResources().getColor(R.color.color_blue));
		findViewById(R.id.back_btn).setOnClickListener(this);
		
		pnameView = (TextView)findViewById(R.id.tv_pname);
		pnameView.setOnClickListener(this);
		findViewById(R.id.iv_pname_des).setOnClickListener(this);
		
		nameEdit = (EditText) findViewById(R.id.et_name);
		personEdit = (EditText) findViewById(R.id.et_person);
		phoneEdit = (EditText) findViewById(R.id.et_phone);
		findViewById(R.id.tv_save_modify).setOnClickListener(this);
		findViewById(R.id.tv_save_modify).setVisibility(View.VISIBLE);
		// Both branches below overwrite this text.
		String pname = PreferencesUtils.getSharePreStr(this, "ORGNAME");
		PreferencesUtils.getSharePreStr(this, "ORGID");
		pnameView.setText(pname);
		
		schoolData = new SchoolData();
		schoolData.setLeaf(false);
		schoolData.setmType("3");
		// With no "creatOrgId" extra, the parent id and label come from "pid"/"pname"; otherwise
		// the id is creatOrgId and the label is the exam bean's department.
		if(TextUtils.isEmpty(getIntent().getStringExtra("creatOrgId"))){
			schoolData.setSchoolid(getIntent().getStringExtra("pid"));
			pnameView.setText(getIntent().getStringExtra("pname"));
		}else{
			schoolData.setSchoolid(getIntent().getStringExtra("creatOrgId"));
			pnameView.setText(Constant.getExamBean(this).getDepartment());
		}
	}
	
	private void showCreatedDialog(){
		// Skips building a new dialog while one is already showing, so a repeated success callback
		// cannot stack dialogs.
		if(dialog==null || !dialog.isShowing()){
			dialog = new AlertDialog(this).builder()
					.setMsg("学校创建完毕，是否选中？")
					.setPositiveButton("确定",new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent result = new Intent();
							SchoolData org = new SchoolData();
							org.setName(school.getName());
							org.setSchoolid(school.getId());
							result.putExtra("school", org);
							
							setResult(3,result);
							finish();
						}
					}).setCancelable(false);
			dialog.setDimissWhenClickBtn(true).setNegativeButton("否", new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent result = new Intent();
					SchoolData org = new SchoolData();
					org.setName(school.getName());
					org.setSchoolid(school.getId());
					result.putExtra("school", org);
					// From a search, result 2 is sent with no data; otherwise result 2 carries the
					// SchoolData.
					boolean fromSearch = getIntent().getBooleanExtra("fromSearch", false);
					if(fromSearch){
						setResult(2);
					}else{
						setResult(2,result);
					}
					finish();
				}
			});
			dialog.show();
		}
		
		
	}	
	
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Only the picker's reply counts, and it must use code 105 for both the request and the
		// result.
		if(requestCode == 105 && resultCode ==105){
			// 返回数据
			@SuppressWarnings("unchecked")
			ArrayList<SchoolData> schoolList = (ArrayList<SchoolData>) data.getSerializableExtra("schoolList");
			// An empty selection puts back the placeholder label, which save validation rejects;
			// schoolData keeps its previous value.
			if(ListUtils.isEmpty(schoolList)){
				pnameView.setText("点击选择教育局");
				return;
			}else
				schoolData = schoolList.get(0);
			pnameView.setText(schoolData.getName());
		}
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.left_back_layout:
		case R.id.back_btn:
			finish();
			break;
		case R.id.tv_pname:
		case R.id.iv_pname_des:
			Intent selectIntent = new Intent(CreateSchoolActivty.this, SelectDepartActivity.class);
			if(schoolData != null)
				selectIntent.putExtra("pid", schoolData.getSchoolid());
			
			startActivityForResult(selectIntent, 105);
			break;
		case R.id.tv_save_modify:
			// Checks run in order and only the first failure is reported.
			if(saving){
				Toast.makeText(this, "正在保存，请稍等", Toast.LENGTH_SHORT).show();
			}else if(nameEdit.getText().toString().length()==0){
				Toast.makeText(this, "请填写学校名称", Toast.LENGTH_SHORT).show();
			}else if(!Pattern.matches("[\\u4e00-\\u9fa5_a-zA-Z0-9]+$", nameEdit.getText().toString())){
				Tools.toast(CreateSchoolActivty.this, "学校名称只允许由字母、数字、中文及下划线组成", "",Toast.LENGTH_SHORT);
			}else if(pnameView.getText().toString().length() == 0|| "点击选择教育局".equals(pnameView.getText().toString())){
				Toast.makeText(this, "请选择教育局", Toast.LENGTH_SHORT).show();
			}else {
				school.setName(nameEdit.getText().toString());
				school.setPerson(personEdit.getText().toString());
				school.setPhone(phoneEdit.getText().toString());
				// The parent id comes from schoolData, which the intent or the picker set.
				school.setPid(schoolData.getSchoolid());
				new ExaminationOperator(this, saveEvent).createSchool(school);
			}
			break;
		}
		
	}
	
}
