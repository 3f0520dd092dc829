/*
 * Collects an approval opinion for one leave request and submits it with the approval type passed
 * in by the launching intent. onCreate reads the type (default 2) and the leave id, then initView
 * wires the confirm and back buttons. A confirm tap is refused while a submission is running or
 * when the text contains emoji. Otherwise the text goes to TeacherAttendanceOperator, whose
 * progress comes back through requestCallback. On success a RefreshEvent with flag 2 is posted so
 * the approval list reloads, and the screen closes.
 */
package com.campus.teacherattendance.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.http.okgo.OKGoEvent;
import com.campus.teacherattendance.interceptor.RefreshEvent;
import com.campus.teacherattendance.net.TeacherAttendanceOperator;
import com.lzy.okgo.OkGo;
import com.mx.garrano.R;
import com.mx.garrano.utils.RegularTools;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.view.Loading;

import de.greenrobot.event.EventBus;

/**
 * 请假审批意见
 * 
 */
public class ApprovalSuggestActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * 审批类型
	 */
	private int sureType = 0;

	private Loading loading;

	/**
	 * 请假单id
	 */
	private String askLeaveId = "";

	// 审批建议
	private EditText suggestEdit;

	/**
	 * Set in onStart and cleared in hideLoading, so it blocks repeat confirm taps from the moment
	 * the request starts until it succeeds or fails.
	 */
	private boolean submitting = false;

	private OKGoEvent requestCallback = new OKGoEvent() {

		@Override
		public void onFailure(Object message) {
			hideLoading();
			Tools.toast(ApprovalSuggestActivity.this, message, "提交失败", Toast.LENGTH_SHORT);
		}

		@Override
		public void onNetError(Object message) {
			hideLoading();
			Tools.toast(ApprovalSuggestActivity.this, message, "网络似乎有点问题",
					Toast.LENGTH_SHORT);
		}

		@Override
		public void onStart(Object obj) {
			// Raising the flag here, before the dialog shows, makes onClick refuse taps for the
			// whole request.
			submitting = true;
			if (loading != null && !loading.isShowing())
				loading.showTitle("提交中...");
		}

		@Override
		public void onSuccess(Object obj) {
			hideLoading();
			// Flag 2 is the value LeaveApprovalActivity.onEventMainThread checks before reloading
			// its list from page 1.
			EventBus.getDefault().post(new RefreshEvent(2));
			finish();
		}
	};

	private void initView() {
		((TextView) findViewById(R.id.content_info)).setText("审批意见");
		View confirm = findViewById(R.id.rl_leave_suggest_right);
		confirm.setVisibility(View.VISIBLE);
		confirm.setOnClickListener(this);
		findViewById(R.id.left_back_layout).setOnClickListener(this);
		suggestEdit = (EditText) findViewById(R.id.et_suggest);
	}

	/**
	 * Shared by every outcome path so the submitting flag and the dialog are always reset
	 * together.
	 */
	private void hideLoading() {
		submitting = false;
		if (loading != null)
			loading.close(null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_back_layout:
			finish();
			break;
		case R.id.rl_leave_suggest_right:
			if (submitting) {
				Toast.makeText(this, "正在提交，请稍等", Toast.LENGTH_SHORT).show();
				return;
			}

			// Checked before the request is built, so text with emoji never reaches the server.
			if (RegularTools.isEmoji(suggestEdit.getText().toString())) {
				Toast.makeText(this, "审批意见不能包含表情！", Toast.LENGTH_SHORT).show();
				return;
			}
			String suggestSrc = suggestEdit.getText().toString();
			new TeacherAttendanceOperator(this, requestCallback)
					.updateAskLeaveProcess(askLeaveId, suggestSrc, sureType);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_approval_suggest);

		// Falls back to 2 when the launching intent carries no AUSER_SURETYPE extra.
		sureType = getIntent().getIntExtra("AUSER_SURETYPE", 2);
		askLeaveId = getIntent().getStringExtra("ASK_LEAVE_ID");
		loading = new Loading(this, R.style.alertdialog_theme);

		initView();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels OkGo requests registered under this activity as their tag, so callbacks do not
		// run against a destroyed screen.
		OkGo.getInstance().cancelTag(this);
	}

}
