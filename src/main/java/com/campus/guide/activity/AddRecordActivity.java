/*
 * Builds a patrol-record form with a required problem description, an optional handling note and
 * four picture slots, and submits it through SaveRecordUtil to the saveGuideRecord endpoint.
 * getInitData reads the protect id, point id and record time from the extras put by startActivity.
 * submitInfo copies these values and the two texts into the util's map before calling save.
 * Results come back through back(), which may first add an uploaded image path to the same map and
 * later report the form result. isSubming blocks repeat submits until back() sees success, failure
 * or an exception. On success a record RefreshEvent is posted and the screen closes.
 */
package com.campus.guide.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.campus.activity.ABaseEditActivity;
import com.campus.conmon.Constants;
import com.campus.guide.bean.RefreshEvent;
import com.campus.http.okgo.IUploadBack;
import com.campus.http.okgo.SaveRecordUtil;
import com.campus.view.dialog.AlertDialog;
import com.lzy.okgo.OkGo;
import com.mx.garrano.R;
import com.mx.garrano.utils.RegularTools;
import com.mx.garrano.utils.StringUtils;
import com.mx.garrano.utils.Tools;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加护导记录..
 * 
 *
 */
public class AddRecordActivity extends ABaseEditActivity implements View.OnClickListener, IUploadBack {

	private EditText descEditText;
	private EditText dealEditText;
	/**
	 * The same list object is given to setPics for the four slots, handed to saveRecordUtil on
	 * submit, and checked for unsent content in handleBack.
	 */
	private List<String> picPaths2=new ArrayList<String>();
	private ImageView[] picViews2=new ImageView[4];

	private String protectId = "";
	private String pointId = "";
	private String recordTime ="";
	private boolean isSubming=false;//防止重复提交
	private SaveRecordUtil saveRecordUtil;
	@Override
	public int setLayoutId() {
		return R.layout.guide_activity_add_record;
	}

	@Override
	protected void getInitData() {
		protectId = getIntent().getStringExtra("GUIDE_PROTECT_ID");
		pointId = getIntent().getStringExtra("GUIDE_POINT_ID");
		recordTime=getIntent().getStringExtra("SEARCHDATE");
	}

	@Override
	public void initView() {
		if(protectId==null){
			finish();
		}
		setNeedShowPic(true);
		findView(R.id.left_back_layout).setOnClickListener(this);
		((TextView)findView(R.id.content_info)).setText("添加护导记录");
		TextView save=(TextView) findView(R.id.tv_save_modify);
		save.setText("提交");
		save.setTextColor(getResources().getColor(R.color.color_blue));
		save.setVisibility(View.VISIBLE);
		save.setOnClickListener(this);
		picViews2[0] = (ImageView) findViewById(R.id.pic1);
		picViews2[1] = (ImageView) findViewById(R.id.pic2);
		picViews2[2] = (ImageView) findViewById(R.id.pic3);
		picViews2[3] = (ImageView) findViewById(R.id.pic4);
		setPics(picViews2, picPaths2);
		descEditText = (EditText) findView(R.id.et_des);
		dealEditText = (EditText) findView(R.id.et_deal);
		saveRecordUtil=new SaveRecordUtil(this);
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
			// The emoji check runs before the empty check and only on the description. The
			// handling note is neither checked nor required.
			if(RegularTools.isEmoji(descEditText.getText().toString())){
				Tools.toast(this, "问题描述不能包含表情！", "", 0);
				return ;
			}
			if(StringUtils.isEmpty(descEditText.getText().toString())){
				Tools.toast(this, "请填写问题描述", "", 0);
				return;
			}
			submitInfo();
			break;

		default:
			break;
		}
	}

	private void submitInfo(){
		final String desc = descEditText.getText().toString();
		final String deal = dealEditText.getText().toString();
		saveRecordUtil.setPics(picPaths2);
		// All fields go into the util's shared map under the keys the endpoint receives. Putting
		// them again on a later attempt replaces the previous values under the same keys.
		saveRecordUtil.getMap().put("protectid", protectId);
		saveRecordUtil.getMap().put("pointid", pointId);
		saveRecordUtil.getMap().put("content", desc);
		saveRecordUtil.getMap().put("dispose_text", deal);
		saveRecordUtil.getMap().put("recordtime", recordTime);
		// The flag is set only after validation has passed, so a rejected tap never leaves it
		// stuck.
		isSubming=true;
		saveRecordUtil.save(Constants.BUSINESS_URL+ "protectWebInterface/saveGuideRecord.action", this);
	}

	@Override
	public void back(int isOK, Object obj) {
		try {
			// isOK 0 carries the uploaded image path as a String. It is stored under imgpath so
			// the form sent afterwards includes it. -1 is the successful form result, and -2 only
			// clears the flag so the user can retry.
			if (isOK == 0) {
				//图片上传
				String url=(String) obj;
				saveRecordUtil.getMap().put("imgpath", url);
			} else if (isOK == -1) {
				//表单提交
				isSubming=false;
				Tools.toast(this, obj, "提交成功", 0);
				EventBus.getDefault().post(
						new RefreshEvent(RefreshEvent.RefreshType.record));
				finish();
			} else if (isOK == -2) {
				isSubming=false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			isSubming=false;
		}
	}
	/**
	 * 返回时若有未提交内容则提示..
	 */
	private void handleBack(){
		String desc = descEditText.getText().toString();
		String deal = dealEditText.getText().toString();
		// Any one of description, handling note or a picture counts as unsent content. For
		// example, an empty form with one selected picture still shows the dialog.
		if(!TextUtils.isEmpty(desc)){
			showDiscardDialog();
		}else if(!TextUtils.isEmpty(deal)){
			showDiscardDialog();
		}else if(picPaths2!=null&&picPaths2.size()>0){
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
		OkGo.getInstance().cancelTag(this);
		// saveRecordUtil is created in initView, so it is checked before its pending messages are
		// removed.
		if(saveRecordUtil!=null){
			saveRecordUtil.removeMsg();
		}
	}

	public static void startActivity(Context context,String protectId,String pointId,String recordTime){
		Intent intent = new Intent(context, AddRecordActivity.class);
		intent.putExtra("GUIDE_PROTECT_ID", protectId);
		intent.putExtra("GUIDE_POINT_ID", pointId);
		// These keys must match the ones getInitData reads.
		intent.putExtra("SEARCHDATE", recordTime);
		context.startActivity(intent);
	}

}
