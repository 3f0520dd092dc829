/*
 * Lets the user choose a lesson mode and a weather mode for a calendar day and save them. The mode
 * lists and the day's current mode ids arrive as intent extras. onCreate binds the views, fills
 * the two rolling selectors, requests the calendar's marked dates, and then wires the title bar
 * and save button. Tapping a calendar day reads the current selections and then asks BroadUtil for
 * that day's modes; the reply moves both selectors to the returned ids. Saving sends the day with
 * its dashes removed plus the chosen mode ids, and on success posts an IBroadTaskEvent on the
 * EventBus and finishes.
 */
package com.campus.broadcast.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.broadcast.BroadUtil;
import com.campus.guangbo.model.MarkedDate;
import com.campus.guangbo.model.Mode;
import com.campus.guangbo.model.TaskEntity;
import com.campus.broadcast.interceptor.IBroadTaskEvent;
import com.campus.broadcast.view.HorizontalCircleRollingView;
import com.campus.guangbo.MyCalandarView;
import com.campus.conmon.Utils;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.R;
import com.mx.garrano.view.Loading;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 模式列表/创建模式/模式设置
 */
public class ModeSetActivity extends Activity implements View.OnClickListener {

	private HorizontalCircleRollingView weatherModeView, lessonModeView;
	private TextView dateWeekText, dateWeatherText;
	private MyCalandarView calendarView;
	private TextView saveTextView;
	private Loading loading;
	private ArrayList<MarkedDate> markedDates;
	private String lessonModeId, weatherModeId;
	private String selectedDay, dayString;
	/**
	 * Positions in weatherModes and lessonModes as last read from the rolling views by
	 * saveSelectedModes.
	 */
	private int weatherIndex = 0, lessonIndex = 0;
	/**
	 * initData replaces both of these lists with the lists carried in the intent.
	 */
	private ArrayList<Mode> lessonModes = new ArrayList<Mode>();// 课程模式List
	private ArrayList<Mode> weatherModes = new ArrayList<Mode>();// 天气模式List
	private String currentDay;

	private MyCalandarView.UpdateClickListener calendarUpdateListener = new MyCalandarView.UpdateClickListener() {

		@Override
		public void updateClickListener() {
			selectedDay = calendarView.getSelectData();
			// Copies the selectors' current choices into the id fields; the day-mode reply later
			// overwrites those ids and moves the selectors.
			saveSelectedModes();
			// Each '/' becomes 月 and each space becomes "日 ", so a label such as "3/5 周二" becomes
			// "3月5日 周二".
			String timeStr = dateOfWeek(selectedDay).replace("/", "月").replace(" ", "日 ");
			dateWeekText.setText(timeStr);
			dateWeatherText.setVisibility(View.GONE);
			// Removes every dash from the selected day, so the day is sent as digits only.
			dayString = selectedDay.replace("-", "");
			System.out.println(selectedDay + "===111");
			// Each tap creates a new BroadUtil bound to modeListener, whose reply moves both
			// selectors.
			BroadUtil broadUtil = new BroadUtil(ModeSetActivity.this.getBaseContext(), modeListener);
			broadUtil.getDayMode(dayString);
		}

	};

	/**
	 * 日期转星期
	 */
	public String dateOfWeek(String str) {
		return Utils.getSimpleWeekTime(getBaseContext(), str);
	}

	private AsyEvent modeListener = new AsyEvent() {

		@Override
		public void onStart() {
		}

		@Override
		public void onSuccess(Object object) {
			// Any exception in this block, including a failed cast, is swallowed, and the
			// selectors keep their current positions.
			try {
				TaskEntity taskEntity = (TaskEntity) object;
				lessonModeId = taskEntity.getLessonmodelid();
				weatherModeId = taskEntity.getWeathermodelid();
				int index = findModeIndex(lessonModes, lessonModeId);
				lessonModeView.setSelected(index);
				int index2 = findModeIndex(weatherModes, weatherModeId);
				weatherModeView.setSelected(index2);

			} catch (Exception e) {
			}
		}

		@Override
		public void onFailure(Object failureReason) {
		}
	};

	/**
	 * Scans the whole list and keeps the last matching position, so for ids "1","10","1" and mId
	 * "1" it returns 2. It returns -1 when mId is null or no id matches.
	 */
	private int findModeIndex(ArrayList<Mode> listTmp, String mId) {
		int mmIndex = -1;
		if (mId != null) {
			for (int i = 0; i < listTmp.size(); i++) {
				String mTmp = listTmp.get(i).getModeid();
				if (mId.equals(mTmp)) {
					mmIndex = i;
				}
			}
		}
		return mmIndex;
	}

	private AsyEvent markedDatesListener = new AsyEvent() {

		@Override
		public void onStart() {
		}

		@Override
		public void onSuccess(Object object) {
			// This cast is unchecked; the marks reach the calendar whenever the asynchronous query
			// started in initData returns.
			markedDates = (ArrayList<MarkedDate>) object;
			calendarView.setMarkDates(markedDates);
		}

		@Override
		public void onFailure(Object failureReason) {
		}
	};

	/**
	 * 通过天数算出是星期？
	 */
	private String weekLabel(String day) {
		// Formats currentDay, not the day argument, with the same '/' to 月 and space to "日 "
		// replacements used by the calendar handler.
		return Utils.getSimpleWeekTime(this, currentDay).replace("/", "月").replace(" ", "日 ");
	}

	private AsyEvent saveListener = new AsyEvent() {

		@Override
		public void onStart() {
			if (loading != null)
				loading.showTitle("正在提交...");
		}

		@Override
		public void onSuccess(Object object) {
			if (loading != null)
				loading.close(null);
			// selectedDay holds the dashed form of the day, because onClick sets it before the
			// save request starts.
			IBroadTaskEvent event = new IBroadTaskEvent(IBroadTaskEvent.Status.setmode, selectedDay);
			EventBus.getDefault().post(event);
			ModeSetActivity.this.finish();
		}

		@Override
		public void onFailure(Object failureReason) {
			if (loading != null)
				loading.close(null);
			// On failure the activity stays open with the user's choices intact so the save can be
			// retried.
			Toast.makeText(getBaseContext(), "提交失败，请重试", Toast.LENGTH_SHORT).show();
		}
	};

	private String placeholder = "";

	private void initViews() {
		calendarView = (MyCalandarView) findViewById(R.id.mycalendarview);
		weatherModeView = (HorizontalCircleRollingView) findViewById(R.id.hs_weathermode);
		lessonModeView = (HorizontalCircleRollingView) findViewById(R.id.hs_lessonmode);
		dateWeekText = (TextView) findViewById(R.id.tv_date_week);
		dateWeatherText = (TextView) findViewById(R.id.tv_date_weather);
		// Registering this listener is what makes day taps fetch that day's modes.
		calendarView.setUpdateClickListener(calendarUpdateListener);
	}

	/**
	 * Converts selector positions into mode ids. It relies on the views having been given these
	 * same lists in initData, so positions line up.
	 */
	private void saveSelectedModes() {
		weatherIndex = weatherModeView.getSelectedIndex();
		lessonIndex = lessonModeView.getSelectedIndex();
		weatherModeId = weatherModes.get(weatherIndex).getModeid();
		lessonModeId = lessonModes.get(lessonIndex).getModeid();
	}

	private void initData() {
		Intent intent = getIntent();
		lessonModes = (ArrayList<Mode>) intent.getSerializableExtra("lessonModes");
		weatherModes = (ArrayList<Mode>) intent.getSerializableExtra("weatherModes");

		// 该天所对应的课程模式ID和天气模式ID
		String lessonId = intent.getStringExtra("lessonmodeid");
		String weatherId = intent.getStringExtra("weathermodelid");
		currentDay = intent.getStringExtra("currentDay");
		
		// The marked-date query runs asynchronously; the calendar gets its marks later through
		// markedDatesListener.
		BroadUtil broadUtil = new BroadUtil(ModeSetActivity.this, markedDatesListener);
		broadUtil.queryOrgModelList();
		weatherModeView.setList(weatherModes);

		// Renames lesson modes in place: every name except the one for id "10" gets "课程" appended,
		// so name X becomes "X课程" in the selector.
		for (int i = 0; i < lessonModes.size(); i++) {
			String mId1 = lessonModes.get(i).getModeid();
			String mname1 = lessonModes.get(i).getModename();
			if (!"10".equals(mId1)) {
				lessonModes.get(i).setModename(mname1 + "课程");
			}
		}
		lessonModeView.setList(lessonModes);
		// Starts each selector on the intent's mode id for the day, or gets -1 if that id is not
		// in the list.
		weatherModeView.setFirstIndex(findModeIndex(weatherModes, weatherId));
		lessonModeView.setFirstIndex(findModeIndex(lessonModes, lessonId));

		dateWeatherText.setVisibility(View.GONE);
		String timeStr = weekLabel(currentDay);
		dateWeekText.setText(timeStr);
		calendarView.setTime(currentDay);
	}

	/**
	 * 初始化标题栏和保存按钮
	 */
	private void initSaveButton() {
		findViewById(R.id.left_back_layout).setOnClickListener(this);
		((TextView) findViewById(R.id.content_info)).setText("模式切换");
		saveTextView = (TextView) findViewById(R.id.tv_save_place);
		saveTextView.setVisibility(View.VISIBLE);
		saveTextView.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The order matters: initViews must bind the views before initData uses them, and loading
		// must exist before any save can use it.
		setContentView(R.layout.activity_modeset_main);
		initViews();
		loading = new Loading(this, R.style.alertdialog_theme);
		initData();
		initSaveButton();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_back_layout:
			finish();
			break;
		case R.id.tv_save_place:
			// Reads the selectors, then the calendar's selected day with dashes stripped, and
			// sends both mode ids for that day.
			saveSelectedModes();
			selectedDay = calendarView.getSelectData();
			dayString = selectedDay.replace("-", "");
			BroadUtil broadUtil = new BroadUtil(getBaseContext(), saveListener);
			broadUtil.setDayMode(dayString, weatherModeId, lessonModeId);
			break;
		}
	}

}
