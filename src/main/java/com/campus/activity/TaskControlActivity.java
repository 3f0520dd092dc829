/*
 * Shows action buttons for one safety task passed in the Intent, sends the chosen status to the
 * server and returns the updated task to the caller. The task type in the Intent, 0 or 1, decides
 * which buttons updateButtons leaves visible and which parser handleResponse applies. Each click
 * creates a NetCallback that shows a progress dialog on start, closes it on the result and hands
 * the JSON to handleResponse. handleResponse toasts the server message, sets result code 20 with
 * the task and finishes.
 */
package com.campus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.campus.application.MyApplication;
import com.campus.conmon.HttpGetNetData;
import com.campus.conmon.SafeTrainTaskStruct;
import com.campus.conmon.Utils;
import com.campus.progress.CashProgress;
import com.mx.garrano.R;

import org.json.JSONObject;

public class TaskControlActivity extends BaseActivity implements View.OnClickListener{
	
	public static final String SAFE_T_TYPE="safe_task_type";
	public static final String SAFE_T_INFO="safe_task_info";
	
	/**
	 * Task received in the Intent under SAFE_T_INFO; the parsers overwrite its fields in place
	 * before it is returned.
	 */
	private SafeTrainTaskStruct taskInfo;
	private MyApplication app;
	private Button resultButton, qosButton, errorButton, startButton, stopButton,pauseButton;
	/**
	 * 0 or 1 from the Intent, and 0 when the extra is absent; 0 leaves the start or stop button,
	 * and 1 leaves the get_result, get_qos and get_error buttons.
	 */
	private int taskType;
	private CashProgress progress;
	
	private void initViews(){
		// Any exception here is swallowed and leaves the remaining fields null; updateButtons and
		// the network calls then stop inside their own catch blocks.
		try {
			resultButton = (Button) findViewById(R.id.get_result);
			resultButton.setOnClickListener(this);
			qosButton = (Button) findViewById(R.id.get_qos);
			qosButton.setOnClickListener(this);
			errorButton = (Button) findViewById(R.id.get_error);
			errorButton.setOnClickListener(this);
			startButton = (Button) findViewById(R.id.get_start);
			startButton.setOnClickListener(this);
			stopButton = (Button) findViewById(R.id.get_stop);
			stopButton.setOnClickListener(this);
			pauseButton=(Button)findViewById(R.id.get_pause);
			pauseButton.setOnClickListener(this);

			taskType = getIntent().getIntExtra(SAFE_T_TYPE, 0);
			
			taskInfo = (SafeTrainTaskStruct)getIntent().getSerializableExtra(SAFE_T_INFO);
			
			findViewById(R.id.click_back_me).setOnClickListener(this);
			
			app = (MyApplication)getApplication();
			
		} catch (Exception e) {
		}
	}
	
	class NetCallback implements HttpGetNetData.HttpGetInterFace{

		@Override
		public void onResult(String json) {
			// Only one dialog is tracked, through the shared progress field; it is closed before
			// parsing, so it is gone even if parsing fails.
			if(progress != null){
				progress.chanelProgress();
				progress = null;
			}
			handleResponse(json);
		}

		@Override
		public void onStart() {
			progress = new CashProgress(TaskControlActivity.this);
			progress.showProgress(DateUtil.getString(TaskControlActivity.this,R.string.get_request));
		}
		
	}
	/**
	 * 保存我的任务
	 */
	private void saveTask(String yagcType){
		try {
			// Sends the task's yazxmxCode with the status code chosen in onClick.
			app.getNetInterFace().saveMyTask(taskInfo.getYazxmxCode(), yagcType, new NetCallback());
		} catch (Exception e) {
		}
	}
	
	/**
	 * 保存任务执行状态
	 */
	private void saveSafeTask2(String exeStatus){
		try {
			app.getNetInterFace().saveSafeTask(taskInfo.getYaCode(), taskInfo.getYaExeCode(), 
					taskInfo.getYagcCode(), exeStatus, new NetCallback());
		} catch (Exception e) {
		}
	}
	
	/**
	 * 用返回的 yazxmx 字段更新任务信息
	 */
	private void parseTaskDetail(JSONObject obj){
		try {
			// Copies the yazxmx fields of data.solutionTaskList into the yagc setters, with the
			// type going to the flag and the start date going to the time. If data or
			// solutionTaskList is missing, the exception is swallowed and the task keeps its
			// previous values.
			JSONObject jsonObject = obj.getJSONObject("data").getJSONObject("solutionTaskList");
			
			taskInfo.setYaCode(Utils.isNull(jsonObject, "yaCode"));
			taskInfo.setYagcCode(Utils.isNull(jsonObject, "yagcCode"));
			
			taskInfo.setYagcDesc(Utils.isNull(jsonObject, "yazxmxDesc"));
			
			
			
			taskInfo.setYagcFlag(Utils.isNull(jsonObject, "yazxmxType"));
			taskInfo.setYagcTime(Utils.getInt(jsonObject, "yazxmxBDate"));
			taskInfo.setYagcTitle(Utils.isNull(jsonObject, "yazxmxTitle"));
			taskInfo.setYagcType(Utils.isNull(jsonObject, "yagcType"));
			
			taskInfo.setYazxmxCode(Utils.isNull(jsonObject, "yazxmxCode"));
			taskInfo.setYazxmxUserCode(Utils.isNull(jsonObject, "yazxmxUserCode"));
			taskInfo.setYazxmxUserName(Utils.isNull(jsonObject, "yazxmxUserName"));
			taskInfo.setYazxmxEDate(Utils.isNull(jsonObject, "yazxmxEDate"));
		} catch (Exception e) {
		}
	}
	
	/**
	 * 用返回的 yagc 字段更新任务信息
	 */
	private void parseSolutionInfo(JSONObject obj){
		try {
			// Same source object as parseTaskDetail, but read through the yagc keys, including
			// number and RMS type.
			JSONObject jsonObject = obj.getJSONObject("data").getJSONObject("solutionTaskList");
			
			taskInfo.setYaCode(Utils.isNull(jsonObject, "yaCode"));
			taskInfo.setYagcCode(Utils.isNull(jsonObject, "yagcCode"));
			
			taskInfo.setYagcDesc(Utils.isNull(jsonObject, "yagcDesc"));
			taskInfo.setYagcFlag(Utils.isNull(jsonObject, "yagcFlag"));
			taskInfo.setYagcNumber(Utils.getInt(jsonObject, "yagcNumber"));
			taskInfo.setYagcRmsType(Utils.isNull(jsonObject, "yagcRmsType"));
			taskInfo.setYagcTime(Utils.getInt(jsonObject, "yagcTime"));
			taskInfo.setYagcTitle(Utils.isNull(jsonObject, "yagcTitle"));
			taskInfo.setYagcType(Utils.isNull(jsonObject, "yagcType"));
		} catch (Exception e) {
		}
		
	}
	
	private void handleResponse(String json){
		try {
			// An empty reply shows a network error and keeps the screen open. Otherwise
			// data.resultInfo must exist; bad JSON or a missing key is only printed, and nothing
			// is returned. On success the task is updated by type, the message is toasted and the
			// activity finishes with result code 20.
			if(json.length() <= 0){
				Toast.makeText(this, DateUtil.getString(TaskControlActivity.this,R.string.net_work_erro), Toast.LENGTH_SHORT).show();
			}else {
				JSONObject obj = new JSONObject(json);
				
				JSONObject data = obj.getJSONObject("data");
				String msg = data.getString("resultInfo");
				if(taskType == 0){
					parseSolutionInfo(obj);
				}
				if(taskType == 1){
					parseTaskDetail(obj);
				}
				Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
				
				Intent intent = new Intent();
				intent.putExtra(SAFE_T_INFO, taskInfo);
				
				setResult(20, intent);
				
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void updateButtons(){
		try {
			// Type 1 hides start, stop and pause; a flag of 4, 5 or 6, the same codes that the
			// result, error and get_qos buttons send, also hides the result button.
			if(taskType == 1){
				startButton.setVisibility(View.GONE);
				stopButton.setVisibility(View.GONE);
				pauseButton.setVisibility(View.GONE);
				
				if("4".equals(taskInfo.getYagcFlag())||"5".equals(taskInfo.getYagcFlag())||"6".equals(taskInfo.getYagcFlag())){
					resultButton.setVisibility(View.GONE);
				}
			}
			
			// Type 0 hides the task-detail buttons and pause; flag 2, the code that start sends,
			// leaves only stop visible, and any other flag leaves only start.
			if(taskType == 0){
				resultButton.setVisibility(View.GONE);
				qosButton.setVisibility(View.GONE);
				errorButton.setVisibility(View.GONE);
				pauseButton.setVisibility(View.GONE);
				if("2".equals(taskInfo.getYagcFlag())){
					startButton.setVisibility(View.GONE);
				}else{
					stopButton.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which runs inside the try block below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		try {
			setContentView(R.layout.campus_safe_tain_control_activity);
			
			initViews();
			
			// Runs after initViews because it reads taskType, taskInfo and the buttons.
			updateButtons();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// The task-detail buttons go through saveTask with codes 4, 6 and 5, and start and stop go
		// through saveSafeTask2 with 2 and 4. The pause button has no case here, so clicks on it
		// do nothing.
		switch (v.getId()) {
		case R.id.click_back_me:
			finish();
			break;
		case R.id.get_result:
			saveTask("4");
			break;
		case R.id.get_qos:
			saveTask("6");
			break;
		case R.id.get_error:
			saveTask("5");
			break;
		case R.id.get_start:
			saveSafeTask2("2");
			break;
		case R.id.get_stop:
			saveSafeTask2("4");
			break;
		
		}
	}
}
