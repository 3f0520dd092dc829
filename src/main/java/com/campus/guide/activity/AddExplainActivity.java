/*
 * Collects a free-text explanation for a late sign-in and submits it through
 * GuideOperator.saveSignAddtion. The sign id arrives as an intent extra put by startActivity and
 * read in getInitData, which must run before initView and submitInfo use it. The isSubming flag is
 * set when a request starts and cleared in success or fail, which blocks repeat taps in between.
 * On success a RefreshEvent of type explain is posted on the EventBus and the screen closes.
 * Leaving with unsent text asks for confirmation first.
 */
package com.campus.guide.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.campus.activity.ABaseEditActivity;
import com.campus.guide.GuideOperator;
import com.campus.guide.bean.RefreshEvent;
import com.campus.http.okgo.OKGoEvent;
import com.campus.view.dialog.AlertDialog;
import com.lzy.okgo.OkGo;
import com.mx.garrano.R;
import com.mx.garrano.utils.StringUtils;
import com.mx.garrano.utils.Tools;

import de.greenrobot.event.EventBus;

/**
 * 迟到说明
 * 
 *
 */
public class AddExplainActivity extends ABaseEditActivity implements View.OnClickListener {

	private EditText contentEditText;
	private String signId = "";
	private boolean isSubming=false;//防止重复提交
	/**
	 * One request event is built when the activity is constructed, with the progress and failure
	 * texts, and every submission passes this same object.
	 */
	private OKGoEvent event = generateEvent("提交中...", "补充说明提交失败", null);
	@Override
	public int setLayoutId() {
		return R.layout.guide_activity_add_report;
	}

	@Override
	protected void getInitData() {
		signId = getIntent().getStringExtra("GUIDE_SINGN_ID");
	}

	@Override
	public void initView() {
		if(signId==null){
			finish();
		}
		// The report layout is reused here, so the point and time row that AddReportActivity fills
		// is hidden.
		findView(R.id.ll_point).setVisibility(View.GONE);
		findView(R.id.left_back_layout).setOnClickListener(this);
		((TextView)findView(R.id.content_info)).setText("填写迟到说明");
		TextView save=(TextView) findView(R.id.tv_save_modify);
		save.setText("提交");
		save.setTextColor(getResources().getColor(R.color.color_blue));
		save.setVisibility(View.VISIBLE);
		save.setOnClickListener(this);
		contentEditText = (EditText) findView(R.id.et_content);
		contentEditText.setHint("请填写迟到说明");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_back_layout:
			handleBack();
			break;
		case R.id.tv_save_modify:
			if(isSubming){
				Tools.toast(this, "正在提交中，请稍等","", 0);
				return;
			}
			// An empty text is rejected before the flag is set, so a failed check leaves
			// submission open.
			if(StringUtils.isEmpty(contentEditText.getText().toString())){
				Tools.toast(this, "请填写迟到说明", "", 0);
				return;
			}
			submitInfo();
			break;

		default:
			break;
		}
	}

	private void submitInfo(){
		// The flag is cleared again only by success or fail.
		isSubming=true;
		new GuideOperator(this, event).saveSignAddtion(signId,contentEditText.getText().toString());
	}

	@Override
	protected void success(Object successObj) {
		isSubming=false;
		EventBus.getDefault().post(
				new RefreshEvent(RefreshEvent.RefreshType.explain));
		Tools.toast(this, successObj, "提交成功", 0);
		finish();
	}

	@Override
	protected void fail(int failType, Object failMsg) {
		isSubming=false;
	}
	private void handleBack(){
		String content=contentEditText.getText().toString();
		if(!TextUtils.isEmpty(content)){
			showDiscardDialog();
		}else{
			finish();
		}
	}
	/**
	 * 放弃编辑提示..
	 */
	private void showDiscardDialog(){
		new AlertDialog(this).builder().setCancelable(false)
		.setMsg("有内容尚未提交，是否返回？")
		.setPositiveButton("确认", new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		}).setNegativeButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

			}
		}).show();
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// super is not called for the back key, so the screen closes only through handleBack's
		// discard check.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handleBack();
			return false;
		}else{
			return super.onKeyUp(keyCode, event); 
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels OkGo requests tagged with this activity, so no result arrives after it is
		// destroyed.
		OkGo.getInstance().cancelTag(this);
	}

	public static void startActivity(Context context,String signId){
		Intent intent = new Intent(context, AddExplainActivity.class);
		// This key must match the one getInitData reads.
		intent.putExtra("GUIDE_SINGN_ID", signId);
		context.startActivity(intent);
	}

}
