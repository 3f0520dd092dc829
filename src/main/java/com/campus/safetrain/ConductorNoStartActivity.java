/*
 * Screen for a training plan that has not started yet, using the SafeTrainStruct passed in the
 * "data" extra. On creation it asks SafeTrainOperator for the plan's counts, and trainCountEvent
 * replaces trainStruct with the result to fill in the destination, last run date and yearly run
 * count. The start button asks for confirmation, sends a control command, and on success opens
 * SafeTrainStartActivity with the updated plan and status, posts a trainstart ISafeTrainEvent and
 * closes. Both request callbacks close the loading dialog through handler message 1.
 */
package com.campus.safetrain;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.activity.DateUtil;
import com.campus.activity.WebviewActivity;
import com.campus.conmon.Constants;
import com.campus.conmon.PreferencesUtils;
import com.campus.conmon.SafeTarinSatus;
import com.campus.conmon.SafeTrainStruct;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.Interceptor.ISafeTrainEvent;
import com.mx.garrano.R;
import com.mx.garrano.utils.StringUtils;
import com.mx.garrano.view.Loading;

import de.greenrobot.event.EventBus;

import java.net.URLEncoder;

public class ConductorNoStartActivity extends BaseActivity implements OnClickListener {

	private Loading loading ;
	private TextView trainDesView;
	private TextView lastTimeView;
	private TextView currentYearView;
	private TextView startView;
	private TextView moreDesView;
	private TextView historyView;
	
	private SafeTrainStruct trainStruct;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_safetrain_conductornostart);
		try {
			// A missing or wrongly typed extra is swallowed, which leaves trainStruct null and the
			// title bar unset.
			trainStruct = (SafeTrainStruct) getIntent().getSerializableExtra("data");
			initTitleBar(trainStruct.getYaTitle());
		} catch (Exception e) {
		}
		// Created before initViews because the count request started there shows this dialog in
		// its onStart.
		loading = new Loading(this, R.style.alertdialog_theme);
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@SuppressWarnings("deprecation")
	private void initViews() {
		// The title bar's right-hand action is relabeled as a history button that opens
		// TrainHistoryActivity.
		historyView = (TextView) findView(R.id.tv_save_modify);
		historyView.setText("历史");
		historyView.setVisibility(View.VISIBLE);
		historyView.setOnClickListener(this);

		trainDesView = (TextView) findViewById(R.id.tv_traindes);
		lastTimeView = (TextView) findViewById(R.id.tv_lasttime);
		currentYearView = (TextView) findViewById(R.id.tv_currentyear);
		
		startView = (TextView) findView(R.id.tv_start);
		startView.setOnClickListener(this);
		moreDesView = (TextView) findView(R.id.tv_moredes);
		moreDesView.setOnClickListener(this);
		
		SafeTrainOperator operator = new SafeTrainOperator(this, trainCountEvent);
		operator.getTrainCount(trainStruct);
		
	}
	
private void showDestination(SafeTrainStruct result) {
		
		String yaMuDi = "";
		// An empty destination is shown as the placeholder "无".
		if (!StringUtils.isEmpty(result.getYaMuDi())) {
			yaMuDi = result.getYaMuDi();
		}
		else {
			yaMuDi = "无";
		}
		trainDesView.setText(yaMuDi);
	}
	
	//操作事件
	private AsyEvent trainCountEvent = new AsyEvent() {
		
		@Override
		public void onSuccess(Object result) {
			try {
				handler.sendEmptyMessage(1);
				// The server result replaces the plan passed in, so later clicks use the refreshed
				// code and title.
				trainStruct = (SafeTrainStruct) result;
				showDestination(trainStruct);
				String ls = trainStruct.getLastzxTime();
				if (ls == null || ls.length() == 0) {
					ls = "无";
				}
				else {
					// Only the first 10 characters of the last run time are kept, so a
					// 19-character value is cut to its leading 10.
					if (ls.length() > 10) {
						ls = ls.substring(0, 10);
					}
				}
				lastTimeView.setText("上次执行时间:"+ls);
				currentYearView.setText("本年度已执行:"+trainStruct.getYazxYearCount()+"次");
			} catch (Exception e) {
			}
		}
		
		@Override
		public void onStart() {
			loading.showTitle("正在加载...");
		}
		
		@Override
		public void onFailure(Object result) {
			try {
				handler.sendEmptyMessage(1);
				// A non-empty string result is shown as is; a null, empty or non-string result
				// falls through to the generic network error text.
				String str = (String) result;
				if (str != null && str.length() > 0) {
					Toast.makeText(ConductorNoStartActivity.this, str, Toast.LENGTH_SHORT).show();
					return ;
				}
			} catch (Exception e) {}
			Toast.makeText(ConductorNoStartActivity.this, DateUtil.getString(ConductorNoStartActivity.this, R.string.net_work_erro), Toast.LENGTH_SHORT).show();
		}
	};       
	
	//操作事件
	private AsyEvent startControlEvent = new AsyEvent() {
		
		@Override
		public void onSuccess(Object result) {
			try {
				handler.sendEmptyMessage(1);
				SafeTarinSatus status = (SafeTarinSatus) result;
				Intent intent = new Intent();
				intent.setClass(ConductorNoStartActivity.this, SafeTrainStartActivity.class);
				// The run type and execution code returned by the command are copied into the plan
				// before it is passed on, and the status object travels alongside it.
				trainStruct.setYaRunType(status.getYaFlag());
				trainStruct.setYazxCode(status.getYaExeCode());
				intent.putExtra("data", trainStruct);
				intent.putExtra("status", status);
				startActivity(intent);
				// Listeners are told that this plan has started before the screen closes.
				EventBus.getDefault().post(new ISafeTrainEvent(trainStruct, ISafeTrainEvent.mStatus.trainstart));
				finish();
			} catch (Exception e) {
				// Any failure while reading the result shows a parse-failure toast and keeps this
				// screen open.
				Toast.makeText(ConductorNoStartActivity.this, "数据解析失败", Toast.LENGTH_SHORT).show();
			}
		}
		
		@Override
		public void onStart() {
			loading.showTitle("发送指令中...");
		}
		
		@Override
		public void onFailure(Object result) {
			try {
				handler.sendEmptyMessage(1);
				String str = (String) result;
				if (str != null && str.length() > 0) {
					Toast.makeText(ConductorNoStartActivity.this, str, Toast.LENGTH_SHORT).show();
					return ;
				}
			} catch (Exception e) {}
			Toast.makeText(ConductorNoStartActivity.this, DateUtil.getString(ConductorNoStartActivity.this, R.string.net_work_erro), Toast.LENGTH_SHORT).show();
		}
	};       


	private void initTitleBar(final String title) {
		findViewById(R.id.left_back_layout).setOnClickListener(this);
		TextView contentTxt = (TextView) findViewById(R.id.content_info);
		// Caps the title width at 10 ems.
		contentTxt.setMaxEms(10);
		contentTxt.setText(title);

		View lineView = findView(R.id.tv_titledivider);
		lineView.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.left_back_layout:
		case R.id.back_btn:
		case R.id.content_info:
			finish();
			break;
		case R.id.tv_save_modify:
			Intent intent = new Intent();
			intent.setClass(this, TrainHistoryActivity.class);
			intent.putExtra("yaCode", trainStruct.getYaCode());
			startActivity(intent);
			break;
		case R.id.tv_moredes:
			try {
				Intent webviewIntent = new Intent();
				webviewIntent.setClass(this, WebviewActivity.class);
				webviewIntent.putExtra("title", trainStruct.getYaTitle());
				String mUrl = Constants.SAFE_TRAIN_WEB + "/yaAllView.action?action=pcView&listvo.yaCode=" + trainStruct.getYaCode();
				// userName is left as a %s placeholder and filled in by String.format below.
				mUrl += "&userCode=" + PreferencesUtils.getSharePreStr(this, "USER_CODE") + "&userName=%s&yaOrgCode=" + PreferencesUtils.getSharePreStr(this, "ORGID");
				// The user name is URL-encoded twice: a space becomes "+" and then "%2B". Any
				// exception while building or opening the link is swallowed.
				String iUrl = String.format(mUrl, URLEncoder.encode(URLEncoder.encode(PreferencesUtils.getSharePreStr(this, "USERNAME"), "UTF-8"), "UTF-8"));
				webviewIntent.putExtra("url", iUrl);
				startActivity(webviewIntent);
			} catch (Exception e) {
			}
			break;
		case R.id.tv_start:
			Utils.showStartDialog(this, new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The control request is only sent after the dialog's confirm button is
					// clicked.
					SafeTrainOperator operator = new SafeTrainOperator(ConductorNoStartActivity.this, startControlEvent);
					operator.safeTarinContrl(trainStruct.getYaCode(), "", "2");
				}
			});			
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Handler created on the main thread during field initialization; message 1 closes the loading
	 * dialog if it exists.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			
			case 1:
				if (loading != null) {
					loading.close(null);
				}
				break;
			default:
				break;
			}
		}
	};
	
	
}
