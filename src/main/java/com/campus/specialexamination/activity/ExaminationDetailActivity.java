/*
 * Shows a read-only summary of one inspection. initView first fills the views from the bean held
 * by Constant. When the intent carries an examId, it then asks ExamOperator for fresh detail, and
 * detailEvent replaces the bean and refills the same views. fillDetail and showMode turn the bean
 * into text such as mode, dates, members and groups. onClick opens the check content screen or,
 * for grouped inspections, a web page describing the groups. onCreate creates the loading dialog
 * before initView because the request callbacks show and close it.
 */
package com.campus.specialexamination.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.campus.activity.BaseActivity;
import com.campus.activity.WebviewActivity;
import com.campus.conmon.Constants;
import com.campus.http.okgo.OKGoEvent;
import com.campus.specialexamination.Constant;
import com.campus.specialexamination.ExamOperator;
import com.campus.specialexamination.bean.ExaminationBean;
import com.mx.garrano.R;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.ScreenUtils;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.view.Loading;

public class ExaminationDetailActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Holds the data currently shown, which onClick reads. It starts as the locally stored bean
	 * and is replaced by the server result on success.
	 */
	private ExaminationBean bean;
	private TextView titleView, addTitleView, modeView, typeView, schoolView, dateView, endView,
			memberView, noteView, schoolDesView;
	private Loading loadingDialog;
	// 事件回调
	private OKGoEvent detailEvent = new OKGoEvent() {

		@Override
		public void onStart(Object o) {
			// The isShowing check keeps an already visible dialog from being opened again.
			if (loadingDialog != null && !loadingDialog.isShowing()) {
				loadingDialog.showTitle(null);
			}
		}

		@Override
		public void onSuccess(Object obj) {
			if (loadingDialog != null) {
				loadingDialog.close(null);
			}
			bean = (ExaminationBean) obj;
			fillDetail(bean);
		}

		@Override
		public void onFailure(Object obj) {
			// Both failure paths close the dialog through showError, and the locally filled data
			// stays on screen.
			showError(0, obj, "获取信息失败");
		}

		@Override
		public void onNetError(Object obj) {
			showError(0, obj, "请检查您的网络");
		}

	};
	private String examId;

	private void showError(int errorCode, Object object, String msg) {
		if (loadingDialog != null) {
			loadingDialog.close(null);
		}
		// Tools.toast receives both the failure object and the fallback text.
		Tools.toast(this, object, msg, 0);
	}

	private void initView() {
		// 标题栏
		findViewById(R.id.tv_back).setVisibility(View.GONE);
		findViewById(R.id.tv_save).setVisibility(View.GONE);
		findViewById(R.id.back_btn).setVisibility(View.VISIBLE);
		findViewById(R.id.back_btn).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title)).setText("检查详情");

		modeView = (TextView) findViewById(R.id.tv_mode);
		modeView.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.tv_title);
		addTitleView = (TextView) findViewById(R.id.tv_addtitle);
		typeView = (TextView) findViewById(R.id.tv_type);
		typeView.setOnClickListener(this);

		// Caps the type label's width at the screen width minus the pixel value returned for 126
		// dp, minus 15 more pixels. For example, on a 1080 px screen where that value is 378, the
		// cap is 687 px.
		typeView.setMaxWidth(ScreenUtils.getScreenWidth(this) - PreferencesUtils.dip2px(this, 126.0F) - 15);
		findViewById(R.id.iv_type).setOnClickListener(this);
		dateView = (TextView) findViewById(R.id.tv_date);
		dateView.setOnClickListener(this);
		endView = (TextView) findViewById(R.id.tv_end);
		endView.setOnClickListener(this);
		memberView = (TextView) findViewById(R.id.tv_member);
		memberView.setOnClickListener(this);

		schoolDesView = (TextView) findViewById(R.id.tv_school_des);
		schoolView = (TextView) findViewById(R.id.tv_school);
		schoolView.setOnClickListener(this);
		noteView = (TextView) findViewById(R.id.tv_note);
		noteView.setOnClickListener(this);

		examId = getIntent().getStringExtra("examId");
		// The stored bean is shown at once, so the screen has content while the detail request
		// runs.
		bean = Constant.getExamBean(this);
		fillDetail(bean);
		if (!TextUtils.isEmpty(examId)) {
			ExamOperator operator = new ExamOperator(this, detailEvent);
			operator.getExamDetail(examId);
		}

	}

	private void fillDetail(ExaminationBean bean2) {
		// Any exception, such as a null bean or a time string that is not a number, is printed and
		// ends the fill, leaving the remaining views as they were.
		try {
			titleView.setText(bean2.getTitle());
			showMode(bean2);
			addTitleView.setText(bean2.getUnit());
			typeView.setText(bean2.getCheckname());
			noteView.setText(bean2.getNote());
			// The whole note row is hidden when there is no note.
			if (TextUtils.isEmpty(bean2.getNote())) {
				findView(R.id.rl_note).setVisibility(View.GONE);
			} else {
				findView(R.id.rl_note).setVisibility(View.VISIBLE);
			}
			memberView.setText(bean2.dealMemeberDes());
			schoolView.setText(bean2.dealGroupDes());
			// A positive group count relabels the row as group info, recolours it and shows its
			// arrow; onClick opens the group page only in this same case.
			if (bean2.getGroupnum() > 0) {
				schoolDesView.setText("分组情况");
				schoolView.setTextColor(getResources().getColor(R.color.tv_submit_common));
				findViewById(R.id.iv_school).setVisibility(View.VISIBLE);
			} else {
				schoolDesView.setText("检查对象");
				schoolView.setTextColor(getResources().getColor(R.color.color_title));
				findViewById(R.id.iv_school).setVisibility(View.GONE);
			}

			// Start and end times are strings of epoch milliseconds formatted as dates; an empty
			// value clears the view instead.
			if (TextUtils.isEmpty(bean2.getStartTime())) {
				dateView.setText("");
			} else {
				dateView.setText(DateFormat.format("yyyy-MM-dd", Long.parseLong(bean2.getStartTime())));
			}
			if (TextUtils.isEmpty(bean2.getEndTime())) {
				endView.setText("");
			} else {
				endView.setText(DateFormat.format("yyyy-MM-dd", Long.parseLong(bean2.getEndTime())));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void openContent() {
		// Without a check id there is nothing to open, so the click does nothing.
		if (!TextUtils.isEmpty(bean.getCheckid())) {
			Intent intent = new Intent();
			intent.setClass(this, ExamContentActivity.class);
			intent.putExtra("from", 1);
			intent.putExtra("id", bean.getCheckid());
			intent.putExtra("title", bean.getCheckname());
			startActivity(intent);
		}
	}

	private void showMode(ExaminationBean myExamBean2) {
		String mode = "";
		// A mode name supplied on the bean takes priority; otherwise Constant maps the numeric
		// mode to a name.
		if (!TextUtils.isEmpty(myExamBean2.getModename())) {
			mode = myExamBean2.getModename();
		} else {
			mode = Constant.getCheckTypeName(myExamBean2.getMode());
		}
		String des = "";
		// Grouped inspections get a suffix marking them as group checks.
		if (myExamBean2.getGroupnum() > 0) {
			des = mode + "(分组检查)";
		} else {
			des = mode;
		}
		modeView.setText(des);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
		case R.id.tv_back:
			finish();
			break;
		case R.id.tv_school_des:
		case R.id.tv_school:
			if (bean.getGroupnum() > 0) {
				Intent intent = new Intent();
				intent.setClass(this, WebviewActivity.class);
				intent.putExtra("title", schoolDesView.getText().toString());
				intent.putExtra("canShare", true);
				String userCode = com.campus.conmon.PreferencesUtils.getSharePreStr(this, "account_username");
				String token = com.campus.conmon.PreferencesUtils.getSharePreStr(this, "TOKEN");
				// The page URL joins the business base URL, the group path, the exam id and then
				// the stored account name and token as query parameters; the page title reuses the
				// row label.
				intent.putExtra("url",
						Constants.BUSINESS_URL + Constant.groupDesUrl + bean.getId() + "&usercode=" + userCode
								+ "&token=" + token);
				startActivity(intent);
			}
			break;
		case R.id.tv_type_des:
		case R.id.tv_type:
			openContent();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_examination_detail);
		loadingDialog = new Loading(this, R.style.alertdialog_theme);

		initView();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
