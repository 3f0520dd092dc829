/*
 * Collects a patrol report text and sends it with GuideOperator.saveReport, together with the
 * point id, protect id, search date and the from value. from, an optional GuideDetial and the date
 * come in as extras from startActivity. When from is 2, the screen shows the point name and time
 * range from the GuideDetial and uses its ids. Otherwise that row is hidden and both ids stay
 * empty strings. isSubming guards against repeat submits until success or fail. Success posts a
 * report RefreshEvent and closes, and leaving with unsent text asks first.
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
import com.campus.guide.bean.GuideDetial;
import com.campus.guide.bean.RefreshEvent;
import com.campus.http.okgo.OKGoEvent;
import com.campus.view.dialog.AlertDialog;
import com.lzy.okgo.OkGo;
import com.mx.garrano.R;
import com.mx.garrano.utils.StringUtils;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.utils.Utils;

import de.greenrobot.event.EventBus;

/**
 * 添加护导报告..
 * 
 *
 */
public class AddReportActivity extends ABaseEditActivity implements View.OnClickListener {

	private EditText contentEditText;
	private GuideDetial guideDetail;
	private String pointId = "";
	private String protectId = "";
	/**
	 * Defaults to 1 when the extra is absent; only the value 2 turns on the point row and the id
	 * filling.
	 */
	private int from=1;
	private String searchDate = "";
	private boolean isSubming=false;//防止重复提交
	private OKGoEvent event = generateEvent("提交中...", "护导报告提交失败", null);
	
	@Override
	public int setLayoutId() {
		return R.layout.guide_activity_add_report;
	}

	@Override
	protected void getInitData() {
		from = getIntent().getIntExtra("FROM", 1);
		guideDetail = (GuideDetial) getIntent().getSerializableExtra("GUIDE_INFO");
		searchDate=getIntent().getStringExtra("SEARCHDATE");
	}

	@Override
	public void initView() {
		// If from is 2 but no GuideDetial was passed, the row is shown empty and the ids stay
		// empty.
		if(from==2){
			fillGuideInfo();
			findView(R.id.ll_point).setVisibility(View.VISIBLE);
		}else{
			findView(R.id.ll_point).setVisibility(View.GONE);
		}
		findView(R.id.left_back_layout).setOnClickListener(this);
		((TextView)findView(R.id.content_info)).setText("添加护导报告");
		TextView save=(TextView) findView(R.id.tv_save_modify);
		save.setText("提交");
		save.setTextColor(getResources().getColor(R.color.color_blue));
		save.setVisibility(View.VISIBLE);
		save.setOnClickListener(this);
		contentEditText = (EditText) findView(R.id.et_content);
		// The hint depends only on whether a GuideDetial was passed, not on from.
		if(guideDetail==null){
			contentEditText.setHint("请填写今日护导报告");
		}else{
			contentEditText.setHint("请填写本次护导报告");
		}
		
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
			if(StringUtils.isEmpty(contentEditText.getText().toString())){
				Tools.toast(this, "护导报告内容不能为空", "", 0);
				return;
			}
			submitInfo();
			break;

		default:
			break;
		}
	}

	private void submitInfo(){
		isSubming=true;
		// pointId and protectId are whatever fillGuideInfo set, or the initial empty strings.
		new GuideOperator(this, event).saveReport(pointId, protectId, contentEditText.getText().toString(), searchDate, from);
	}
	
	private void fillGuideInfo() {
		if (guideDetail != null) {
			this.pointId = guideDetail.getPointid();
			this.protectId = guideDetail.getProtectid();
			((TextView) findView(R.id.tv_pointname))
					.setText(guideDetail.getPointname());
			((TextView) findView(R.id.tv_time)).setText(parseDate());
		}
	}
	/**
	 * Builds the row text from the protect name and the start and end times formatted as 24-hour
	 * HH:mm. For example, name Morning with times 07:30 and 08:00 gives "Morning  07:30—08:00"
	 * with two spaces. Without a GuideDetial it returns an empty string.
	 */
	private String parseDate() {
		String dateTime = "";
		if (guideDetail != null) {
			String start = Utils.formatDate(guideDetail.getPstarttimelong(),
					"HH:mm");
			String end = Utils.formatDate(guideDetail.getPendtimelong(),
					"HH:mm");
			dateTime = guideDetail.getProtectname() + "  " + start + "—" + end;
		}
		return dateTime;
	}
	
	@Override
	protected void success(Object successObj) {
		// Clearing the flag before finish keeps the state consistent even if finishing is delayed.
		isSubming=false;
		Tools.toast(this, successObj, "提交成功", 0);
		EventBus.getDefault().post(
				new RefreshEvent(RefreshEvent.RefreshType.report));
		finish();
	}

	@Override
	protected void fail(int failType, Object failMsg) {
		isSubming=false;
	}
	/**
	 * 返回时若有未提交内容则提示..
	 */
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
		// The back key does not reach super, so closing always goes through the unsent-content
		// check.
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
		// Pending OkGo requests tagged with this activity are dropped so their callbacks cannot
		// touch a destroyed screen.
		OkGo.getInstance().cancelTag(this);
	}

	/**
	 * guideDetail may be null, and from is read back with a default of 1.
	 */
	public static void startActivity(Context context, int from, GuideDetial guideDetail, String searchDate){
		Intent intent = new Intent(context, AddReportActivity.class);
		intent.putExtra("FROM", from);
		intent.putExtra("GUIDE_INFO", guideDetail);
		intent.putExtra("SEARCHDATE", searchDate);
		context.startActivity(intent);
	}

}
