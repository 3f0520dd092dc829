/*
 * Creates a school under the parent named by the "pname" and "pid" intent extras. Save requires a
 * name, copies the form into the SchoolBean and submits it through createSchool. The saving flag,
 * set in onReady and cleared in either callback, blocks repeat submissions. Any success callback
 * finishes the activity, with a message that depends on whether a SchoolBean came back.
 */
package com.campus.specialexamination;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.specialexamination.bean.SchoolBean;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.R;
import com.mx.garrano.view.Loading;

public class CreateSchoolActivty extends BaseActivity implements View.OnClickListener {

	private TextView pnameView;
	private EditText nameEdit;
	private EditText personEdit;
	private EditText phoneEdit;
	Loading loadingDialog;
	private String pname = "";
	private String pid = "";
	boolean saving = false;
	SchoolBean school = new SchoolBean();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_createschool);
		loadingDialog = new Loading(this, R.style.alertdialog_theme);
		initViews();
	}

	private void initViews() {
		findViewById(R.id.left_back_layout).setOnClickListener(this);
		((TextView) findViewById(R.id.content_info)).setText("新建学校");
		pnameView = (TextView) findViewById(R.id.tv_pname);
		nameEdit = (EditText) findViewById(R.id.et_name);
		personEdit = (EditText) findViewById(R.id.et_person);
		phoneEdit = (EditText) findViewById(R.id.et_phone);
		findViewById(R.id.tv_save_modify).setOnClickListener(this);
		findViewById(R.id.tv_save_modify).setVisibility(View.VISIBLE);
		
		pname = getIntent().getStringExtra("pname");
		pid = getIntent().getStringExtra("pid");
		
		pnameView.setText(pname);
		school.setPname(pname);
		school.setPid(pid);
	}
	
	/**
	 * A null result still counts as finished; the server message arg1 is shown instead of the
	 * success text.
	 */
	private AsyEvent createListener = new AsyEvent() {
		@Override
		public void onFail(String arg0) {
			Toast.makeText(CreateSchoolActivty.this, arg0, Toast.LENGTH_SHORT).show();
			saving = false;
			loadingDialog.dismiss();
		}

		@Override
		public void onSuccess(Object arg0, String arg1) {
			SchoolBean msg = (SchoolBean) arg0;
			if(msg != null){
				Toast.makeText(CreateSchoolActivty.this, "新增并添加学校成功", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(CreateSchoolActivty.this, arg1, Toast.LENGTH_SHORT).show();
			}
			saving = false;
			loadingDialog.dismiss();
			finish();
		}

		@Override
		public void onUpdate(Object arg0) {
		}

		@Override
		public void onReady() {
			saving = true;
			loadingDialog.show();
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_back_layout:
			finish();
			break;
		case R.id.tv_save_modify:
			// Blocks a second submission while the request started by the first is running.
			if(saving){
				Toast.makeText(CreateSchoolActivty.this, "正在保存，请稍等", Toast.LENGTH_SHORT).show();
			}else{
				// Only the name is required; the person and phone may be empty strings.
				if(nameEdit.getText().toString().length() == 0){
					Toast.makeText(CreateSchoolActivty.this, "请填写学校名称", Toast.LENGTH_SHORT).show();
				}else{
					school.setName(nameEdit.getText().toString());
					school.setPerson(personEdit.getText().toString());
					school.setPhone(phoneEdit.getText().toString());
					new ExaminationOperator(this, createListener).createSchool(school);
				}
			}
			break;
		default:
			break;
		}
	}
	
}
