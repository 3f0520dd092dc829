/*
 * Edits a broadcast task passed in the launching intent: its title, its repeat count (1 to 9), its
 * output zones, its start time when launched with "from" set to 1, and, for tasks whose mRestype
 * is "0", its text content. Zone and content edits go through child activities started for result
 * with request codes 2 and 3, and onActivityResult stores their answers in newOutputId and
 * newContent. On submit, saveModify compares the edited values with the task and then either warns
 * that nothing changed, rejects empty text, or passes everything to UpdataTaskToServer through
 * submitTask. Zone labels are built from the shared Constants.mListHanHuaDatas list, and
 * openZoneSelect queries outputs first when that list is empty.
 */
package com.campus.guangbo;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.activity.TaskInfoSetingActivity;
import com.campus.application.MyApplication;
import com.campus.conmon.Constants;
import com.campus.conmon.HanHuaData;
import com.campus.conmon.TaskItem;
import com.campus.conmon.UpdataTaskToServer;
import com.campus.guangbo.adapter.ExeTimeAdapter;
import com.campus.hscroll.HorizontalListView;
import com.mx.garrano.R;
import com.mx.garrano.activity.ChangeTextViewContents;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class BroadModifyActivity extends BaseActivity implements View.OnClickListener, SelectTime.TimeSelectWarningListener {
	private EditText titleEdit;
	private HorizontalListView exeTimeList;
	private ExeTimeAdapter exeTimeAdapter;
	/**
	 * Holds the strings "1" to "9", which are compared with task.mExectimes and indexed by the
	 * adapter's selected position.
	 */
	private ArrayList<String> exeTimes = new ArrayList<String>();
	private RelativeLayout zoneLayout;
	private TextView channelText;
	TaskItem task;
	/**
	 * Read from the "from" extra. 0 hides the date controls, and saveModify reads a start time
	 * only when the value is 1; it is also sent as the updater's info type.
	 */
	int fromSource = 0;
	private Drawable checkedIcon;
	private Drawable uncheckedIcon;
	private LinearLayout dateLayout;
	private TextView nowButton;
	private TextView laterButton;
	/**
	 * True means the task starts immediately, false means it starts at the time picked in
	 * selectTime; the now and later buttons switch it.
	 */
	private boolean isNow = true;
	private SelectTime selectTime;
	private LinearLayout textLayout;
	private TextView contentText;
	/**
	 * Set once the zone picker has returned, so that startZoneActivity preselects the picked ids
	 * instead of the task's original ones.
	 */
	private boolean outputSelected = false;
	String newTitle = "";
	String newExecTimes = "";
	String newTime = "";
	/**
	 * Starts as the task's own zones and is replaced when a zone is picked, so an unchanged zone
	 * is sent as it was.
	 */
	String newOutputId = "";
	String newContent = "";
	
	private String dataString = "";
	/**
	 * Read from the "Type" extra and passed both to the task update and to the output query.
	 */
	private int type = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_broad_modify);
		initTitleBar();
		fromSource = getIntent().getIntExtra("from",0);
		type = getIntent().getIntExtra("Type", 0);
		// The "task" extra must be present, because the next line and initViews dereference it
		// without a check.
		task = (TaskItem)getIntent().getSerializableExtra("task");
		newOutputId = task.mOutputid;
		dataString = getIntent().getStringExtra("mDataString");
		if(null==dataString){
			dataString = "";
		}
		loadExeTimes();
		initViews();
	}
	private void loadExeTimes(){
		// Runs with i from 1 to 9, so the list holds nine entries.
		for(int i=1; i < 10; ++i)
			exeTimes.add(String.valueOf(i));
	}
	private int getSelectedExeTimeIndex(){
		// The last match wins and 0 is the fallback. For example, "3" gives index 2, while a value
		// such as "12" matches nothing and preselects "1".
		int index=0;
		for(int i=0; i < exeTimes.size(); ++i){
			if(exeTimes.get(i).equals(task.mExectimes)){
				index = i;
			}
		}
		return index;
	}
	private void initViews(){
		titleEdit = (EditText)findViewById(R.id.et_broadtitle);
		if(null!=task.mTaskname && task.mTaskname.length() > 0){
			titleEdit.setText(task.mTaskname);
		}
		exeTimeList = (HorizontalListView)findViewById(R.id.hlv_exetime);
		exeTimeAdapter = new ExeTimeAdapter(BroadModifyActivity.this,exeTimes);
		exeTimeAdapter.setSelectPosition(getSelectedExeTimeIndex());
		exeTimeList.setAdapter(exeTimeAdapter);
		zoneLayout = (RelativeLayout)findViewById(R.id.rl_broadzone);
		channelText = (TextView)findViewById(R.id.tv_channel);
		// Both "" and "all" are shown as all zones here, although getZoneNames would label "" as
		// no zone selected.
		if("".equals(task.mOutputid) || "all".equals(task.mOutputid)){
			channelText.setText("全部分区");
		}else{
			channelText.setText(getZoneNames(task.mOutputid));
		}
		zoneLayout.setOnClickListener(this);
		channelText.setOnClickListener(this);
		dateLayout = (LinearLayout)findViewById(R.id.ll_set_date);
		checkedIcon = getResources().getDrawable(R.drawable.check_radio_checked);
		uncheckedIcon = getResources().getDrawable(R.drawable.check_radio_nor);
		// setCompoundDrawables draws with the drawable's own bounds, so without these calls the
		// radio icons would have no size.
		checkedIcon.setBounds(0, 0, 32, 32);
		uncheckedIcon.setBounds(0, 0, 32,32);
		selectTime = (SelectTime)findViewById(R.id.selecttime);
		selectTime.setRollBack(true);
		ScrollView view=(ScrollView)findViewById(R.id.scrollview);
		selectTime.setViewScroll(view);
		selectTime.setTimeSelectWarningListener(this);
		nowButton = (TextView)findViewById(R.id.btn_now);
		laterButton = (TextView)findViewById(R.id.btn_later);
		// When fromSource is not 0, an mExectype of "2" means a scheduled start, so "later" is
		// checked and the time picker is shown.
		if(fromSource==0){
			dateLayout.setVisibility(View.GONE);
			selectTime.setVisibility(View.GONE);
		}else{
			dateLayout.setVisibility(View.VISIBLE);
			if("2".equals(task.mExectype)){
				isNow = false;
				selectTime.setVisibility(View.VISIBLE);
				nowButton.setCompoundDrawables(uncheckedIcon, null, null, null);
				laterButton.setCompoundDrawables(checkedIcon, null, null, null);
			}else{
				isNow = true;
				selectTime.setVisibility(View.GONE);
				nowButton.setCompoundDrawables(checkedIcon, null, null, null);
				laterButton.setCompoundDrawables(uncheckedIcon, null, null, null);
			}
			nowButton.setOnClickListener(this);
			laterButton.setOnClickListener(this);
		}
		nowButton.setOnClickListener(this);
		laterButton.setOnClickListener(this);
		
		textLayout = (LinearLayout)findViewById(R.id.ll_modifytext);
		contentText = (TextView)findViewById(R.id.tv_contentinfo);
		// Only tasks with mRestype "0" show the editable content row and its click handler.
		if("0".equals(task.mRestype)){
			textLayout.setVisibility(View.VISIBLE);
			contentText.setText(task.mTaskcontent);
			contentText.setOnClickListener(this);
		}else{
			textLayout.setVisibility(View.GONE);
		}
	}
	private void initTitleBar(){
		findViewById(R.id.left_back_layout).setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.content_info);
		title.setText("修改任务播报");
		TextView saveTextView = (TextView) findViewById(R.id.tv_save_modify);
		saveTextView.setText("提交");
		saveTextView.setVisibility(View.VISIBLE);
		saveTextView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.rl_broadzone:
		case R.id.tv_channel:
			openZoneSelect();
			break;
		case R.id.btn_now:
			if(!isNow){
				isNow = true;
				refreshTimeMode();
			}
			break;
		case R.id.btn_later:
			if(isNow){
				isNow = false;
				refreshTimeMode();
			}
			break;
		case R.id.tv_contentinfo:
			// On the first edit, the editor is seeded with the task's current text.
			if(newContent.length()==0){
				newContent =  task.mTaskcontent;
			}
			Intent intentc = new Intent(BroadModifyActivity.this, ChangeTextViewContents.class);
			intentc.putExtra("type", 3);
			intentc.putExtra("contents", newContent);
			// The result is accepted only with result code 103; see onActivityResult.
			startActivityForResult(intentc,3 );
			break;
		case R.id.back_btn:
		case R.id.left_back_layout:
			finish();
			break;
		case R.id.tv_save_modify:
			saveModify();
			break;
		default:
			break;
		}
	}
	private void saveModify(){
		// scst means the start time is unchanged. When fromSource is 1 it is true only for a
		// scheduled start equal to mPstarttime, so choosing "now" always counts as a change. For
		// any other source the time is sent empty and counts as unchanged.
		boolean scst=false;
		newTitle = titleEdit.getText().toString();
		newExecTimes = exeTimes.get(exeTimeAdapter.getSelectPosition());
		// Produces a 14-digit local timestamp, the same form that is compared with mPstarttime.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		if(fromSource==1){
			if(!isNow){
				newTime = selectTime.getSelectTime();
			}else{
				newTime = sdf.format(new Date());
			}
			if (newTime.equals(task.mPstarttime)&&!isNow) {
				scst = true;
			} else {
				scst = false;
			}
		}else{
			
			newTime = "";
			scst = true;
		}
		// Content is read back from the label, which shows either the task's text or the last edit
		// returned by the editor.
		newContent = contentText.getText().toString();
		// All five values must match for a "no change" warning. The task's fields must be
		// non-null, because equals is called on them.
		if(task.mTaskname.equals(newTitle) && task.mExectimes.equals(newExecTimes) && scst
				&& task.mTaskcontent.equals(newContent) && newOutputId.equals(task.mOutputid)){
			Toast.makeText(this, R.string.wzxg, Toast.LENGTH_SHORT).show();
		}else if("0".equals(task.mRestype) && newContent.length() == 0){
			Toast.makeText(BroadModifyActivity.this, "播报内容不能为空", Toast.LENGTH_SHORT).show();
		}else{
			submitTask();
		}
	}
	private void submitTask(){
		int timelong;
		UpdataTaskToServer udts = 
				new UpdataTaskToServer(BroadModifyActivity.this, new TaskUpdateCallback(this));
		udts.setInfoType(fromSource);
		udts.setType(type);
		if("0".equals(task.mRestype)){
			// For text tasks, the duration is derived from the content length. Other tasks parse
			// mTimelong, which throws if it is not an integer.
			timelong = calcSegmentCount(newContent);
		}else{
			timelong = Integer.valueOf(task.mTimelong);
		}
		udts.sendTaskToServer(task.mId, newTitle, newContent, newOutputId, task.mTasktype, timelong,
				newTime, Integer.valueOf(task.mRestype), task.mResid, newExecTimes, false, true);
	}
	/** 文字长度按每3个字符一个单位计算，向上取整 */
	final int calcSegmentCount(String content){
		// Rounds length divided by 3 upward. For example, 7 characters give 7/3=2 with remainder
		// 1, so the result is 3; 6 characters give 2; an empty string gives 0.
		int sc;
		if(content.length()%3==0){
			sc = content.length()/3;
		}else{
			sc = content.length()/3+1;
		}
		return sc;
	}
	private void openZoneSelect(){
		// With no cached outputs, the picker is not opened here. Instead an output query is sent
		// with the shared list and a callback that holds this activity.
		if(Constants.mListHanHuaDatas.size() <= 0){
			MyApplication myApp=(MyApplication)getApplication();
			myApp.getNetInterFace().equipmentOutPutQuery(type, Constants.mListHanHuaDatas,
					new OutputQueryCallback(BroadModifyActivity.this));
		}else{
			startZoneActivity();
		}
	}
	final void startZoneActivity(){
		String zoneIds;
		// Before any pick, the task's own ids are preselected. After a pick, an emptied selection
		// is sent as "none", so it differs from an empty id string.
		if(!outputSelected){
			zoneIds = task.mOutputid;
		}else{
			zoneIds = (newOutputId.length() == 0) ? "none" : newOutputId; 
		}
		Intent intent = new Intent();
		intent.setClass(BroadModifyActivity.this, TaskInfoSetingActivity.class);
		intent.putExtra("type", 2);
		intent.putExtra("pos", zoneIds);
		startActivityForResult(intent,2);
	}
	private void refreshTimeMode(){
		if(isNow){
			selectTime.setVisibility(View.GONE);
			nowButton.setCompoundDrawables(checkedIcon, null, null, null);
			laterButton.setCompoundDrawables(uncheckedIcon, null, null, null);
		}else{
			selectTime.setVisibility(View.VISIBLE);
			nowButton.setCompoundDrawables(uncheckedIcon, null, null, null);
			laterButton.setCompoundDrawables(checkedIcon, null, null, null);
		}
		
	
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 2 carries the picked ids, comma-separated, in the "data" extra. data must be
		// non-null here.
		if(requestCode == 2 && resultCode == 2){
			outputSelected = true;
			newOutputId = data.getStringExtra("data");
			channelText.setText(getZoneNames(newOutputId));
		}else if(requestCode == 3 && resultCode == 103){
			newContent = data.getStringExtra("content");
			contentText.setText(newContent);
		}
	}
	/**
	 * Compares whole comma-separated items only: "1,12" contains "12" but not "2". Any exception,
	 * for example from null ids, yields false.
	 */
	private boolean containsId(String ids, String id){
		boolean result=false;
		try{
			String[] temps = ids.split(",");
			for(int i=0; i < temps.length; ++i){
				if(temps[i].equals(id)){
					result = true;
					break;
				}
			}
		}catch(Exception ex){}
		return result;
	}
	final String getZoneNames(String oids){
		// Joins the outputname of each cached output whose code is listed in oids. No match gives
		// the "no zone" label, and a name count equal to the cache size gives "all zones". For
		// example, with three cached outputs, "a,b,c" with all three matching gives "all zones".
		String zoneNames = "";
		if("all".equals(oids)){
			zoneNames = "全部分区";
		}else if("".equals(oids)){
			zoneNames = "未选分区";
		}else{
			for(int i=0; i < Constants.mListHanHuaDatas.size(); ++i){
				HanHuaData hhData = Constants.mListHanHuaDatas.get(i);
				if(containsId(oids, hhData.outputcode)){
					if(zoneNames.length() > 0){
						zoneNames += ","+hhData.outputname;
					}else{
						zoneNames = hhData.outputname;
					}
				}
			}
			if(zoneNames.length() <= 0){
				zoneNames = "未选分区";
			}
			if(zoneNames.split(",").length == Constants.mListHanHuaDatas.size()){
				zoneNames = "全部分区";
			}
		}
		return zoneNames;
	}
	@Override
	public void TimeSelectWarning(String info) {
		// The info text is ignored, and a fixed message says the time was rolled back to the
		// previous choice.
		Toast.makeText(this, "时间选择不合法，自动回滚到上次选择时间", Toast.LENGTH_SHORT).show();
	}
}
