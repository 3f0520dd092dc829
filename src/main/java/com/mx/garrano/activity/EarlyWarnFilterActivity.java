/*
 * Runs a filter screen for warnings with four tabs: date, handling status, area and alarm type.
 * The caller passes an EarlyWarnArgModel holding the three option lists, plus the current date
 * string and list positions as intent extras. The three list tabs share one ListView and swap in
 * their own adapter. The date tab hides the list and shows a DatePicker with its buttons. State
 * shared across handlers is selectedTab, sliderOffset, dateValue and each adapter's current
 * selected id. Confirm returns the date and three positions under result code 100. Cancel returns
 * -100. initViews must run before initData, because initData writes into the views it finds.
 */
package com.mx.garrano.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mx.garrano.R;
import com.mx.garrano.adapter.EarlyWarnFilterAdapter;
import com.mx.garrano.mediarecorder.DeviceUtils;
import com.mx.garrano.model.EarlyWarnArgModel;
import com.mx.garrano.utils.StringUtils;

import java.util.Calendar;

/**
  * @Description: 预警过滤器实现
*/

public class EarlyWarnFilterActivity extends Activity implements View.OnClickListener {
	private TextView dateView;
	private TextView statusView;
	private TextView areaView;
	private TextView typeView;

	private TextView dateDescView;
	private TextView statusDescView;
	private TextView areaDescView;
	private TextView typeDescView;

	private TextView slider;
	private ListView listView;
	private DatePicker datePicker;
	private LinearLayout buttonLayout;

	private Button allButton;
	private Button selectButton;
	private Button sureButton;
	private Button cancelButton;

	private EarlyWarnFilterAdapter statusAdapter;
	private EarlyWarnFilterAdapter areaAdapter;
	private EarlyWarnFilterAdapter typeAdapter;

	private EarlyWarnArgModel argModel;

	/**
	 * sliderStep is one tab's width, a quarter of the screen. sliderOffset is the slider's current
	 * x translation and is the start point of the next animation. For example, on a 1080 px screen
	 * the step is 270, so selecting tab 2 moves the slider to 540.
	 */
	private int sliderStep = 0;
	private int sliderOffset = 0;

	/**
	 * Starts at 0 without selectTab(0) being called, so a first tap on the date tab is ignored by
	 * onClick and the starting layout comes from the XML.
	 */
	private int selectedTab = 0;

	/**
	 * Holds either "全部", meaning no date filter, or a yyyy-MM-dd string as built by pickDate;
	 * synchronizeDatePicker parses it at fixed character positions.
	 */
	private String dateValue = "全部";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires requestWindowFeature to be called before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.earlywarn_filter_activity);
		initViews();
		initData();
	}

	private void initViews() {
		dateView = (TextView) this.findViewById(R.id.tv_selcet_date);
		statusView = (TextView) this.findViewById(R.id.tv_selcet_status);
		areaView = (TextView) this.findViewById(R.id.tv_selcet_area);
		typeView = (TextView) this.findViewById(R.id.tv_selcet_type);

		dateDescView = (TextView) this.findViewById(R.id.tv_selcet_date_des);
		statusDescView = (TextView) this
				.findViewById(R.id.tv_selcet_status_des);
		areaDescView = (TextView) this.findViewById(R.id.tv_selcet_area_des);
		typeDescView = (TextView) this.findViewById(R.id.tv_selcet_type_des);

		slider = (TextView) this.findViewById(R.id.tv_slider);
		listView = (ListView) this.findViewById(R.id.lv_select);
		datePicker = (DatePicker) this.findViewById(R.id.datepicker);
		buttonLayout = (LinearLayout) this.findViewById(R.id.btn_layout);

		allButton = (Button) this.findViewById(R.id.btn_all);
		selectButton = (Button) this.findViewById(R.id.btn_select);
		sureButton = (Button) this.findViewById(R.id.btn_sure);
		cancelButton = (Button) this.findViewById(R.id.btn_cancel);

		// Blocking descendant focus stops the picker's fields from taking keyboard focus, so the
		// date changes only by scrolling. The max date keeps future days out of reach.
		datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
		datePicker.setMaxDate(System.currentTimeMillis());

		int screenWidth = DeviceUtils.getScreenWidth(this);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) slider.getLayoutParams();
		lp.width = screenWidth / 4;
		slider.setLayoutParams(lp);

		sliderStep = screenWidth / 4;

		dateView.setOnClickListener(this);
		statusView.setOnClickListener(this);
		areaView.setOnClickListener(this);
		typeView.setOnClickListener(this);

		dateDescView.setOnClickListener(this);
		statusDescView.setOnClickListener(this);
		areaDescView.setOnClickListener(this);
		typeDescView.setOnClickListener(this);

		buttonLayout.setOnClickListener(this);
		allButton.setOnClickListener(this);
		selectButton.setOnClickListener(this);
		sureButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		listView.setOnItemClickListener(new FilterItemClickListener());
	}

	/**
	 * Only switches the layout and highlight; callers attach the matching adapter afterwards.
	 * Every tab is first reset to black text with the list shown, then the chosen tab is
	 * highlighted. Tab 0 instead shows the picker and its buttons.
	 */
	private void selectTab(int which) {
		animateSlider(sliderOffset, sliderStep * which);

		dateDescView.setTextColor(Color.BLACK);
		statusDescView.setTextColor(Color.BLACK);
		areaDescView.setTextColor(Color.BLACK);
		typeDescView.setTextColor(Color.BLACK);

		listView.setVisibility(View.VISIBLE);
		datePicker.setVisibility(View.GONE);
		buttonLayout.setVisibility(View.GONE);

		switch (which) {
		case 0:
			dateDescView.setTextColor(getResources()
					.getColor(R.color.color_blue));
			listView.setVisibility(View.GONE);
			datePicker.setVisibility(View.VISIBLE);
			buttonLayout.setVisibility(View.VISIBLE);
			break;
		case 1:
			statusDescView.setTextColor(getResources().getColor(
					R.color.color_blue));
			break;
		case 2:
			areaDescView.setTextColor(getResources().getColor(
					R.color.color_blue));
			break;
		case 3:
			typeDescView.setTextColor(getResources()
					.getColor(R.color.color_blue));
			break;
		}

		// Recorded after the animation starts, because TranslateAnimation moves only the drawing
		// and not the view's layout position.
		sliderOffset = sliderStep * which;
		selectedTab = which;
	}

	private void animateSlider(int from, int to) {
		TranslateAnimation anim = new TranslateAnimation(from, to, 0, 0);
		anim.setDuration(200);
		// Fill-after keeps the slider drawn at its end position once the 200 ms animation
		// finishes.
		anim.setFillAfter(true);
		slider.startAnimation(anim);
	}

	/**
	 * Positions default to 0 when absent. Each position indexes its list directly, so it must lie
	 * within that list's size or get throws.
	 */
	private void initData() {
		Intent intent = getIntent();
		if (intent == null) {
			finish();
		}
		argModel = (EarlyWarnArgModel) intent.getSerializableExtra("mArgModel");
		String date = intent.getStringExtra("selectedDate");
		int status = intent.getIntExtra("statusPos", 0);
		int area = intent.getIntExtra("areaPos", 0);
		int type = intent.getIntExtra("typePos", 0);
		// An empty date from the caller is treated as "全部" (no date filter). A missing extra gives
		// null, which is treated the same way.
		dateValue = StringUtils.isEmpty(date) ? "全部" : date;
		// Must follow the dateValue assignment, since the picker is set from it.
		synchronizeDatePicker();
		dateView.setText(dateValue);
		statusView.setText(argModel.getHandleStatusList().get(status)
				.getmName());
		areaView.setText(argModel.getAreaList().get(area).getmName());
		typeView.setText(argModel.getAlarmTypeList().get(type).getmName());

		statusAdapter = new EarlyWarnFilterAdapter(this,
				argModel.getHandleStatusList());
		areaAdapter = new EarlyWarnFilterAdapter(this, argModel.getAreaList());
		typeAdapter = new EarlyWarnFilterAdapter(this,
				argModel.getAlarmTypeList());

		// The adapters hold the live selection; submitResult reads it back from them.
		statusAdapter.setCurrSelectedId(status);
		areaAdapter.setCurrSelectedId(area);
		typeAdapter.setCurrSelectedId(type);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.tv_selcet_date:
		case R.id.tv_selcet_date_des:
			if (selectedTab != 0) {
				selectTab(0);
				// Re-syncing the picker when returning to the date tab drops any scrolling that
				// was not confirmed with the select button.
				synchronizeDatePicker();
			}
			break;
		case R.id.tv_selcet_status:
		case R.id.tv_selcet_status_des:
			if (selectedTab != 1) {
				selectTab(1);
				listView.setAdapter(statusAdapter);
			}
			break;
		case R.id.tv_selcet_area:
		case R.id.tv_selcet_area_des:
			if (selectedTab != 2) {
				selectTab(2);
				listView.setAdapter(areaAdapter);
			}
			break;
		case R.id.tv_selcet_type:
		case R.id.tv_selcet_type_des:
			if (selectedTab != 3) {
				selectTab(3);
				listView.setAdapter(typeAdapter);
			}
			break;
		case R.id.btn_all:
			// Clears the date filter without moving the picker.
			dateValue = "全部";
			dateView.setText(dateValue);
			break;
		case R.id.btn_select:
			pickDate();
			break;
		case R.id.btn_sure:
			submitResult();
			break;
		case R.id.btn_cancel:
			Intent intent = new Intent();
			// No extras are read from the cancel result; the -100 code alone tells the caller
			// nothing changed.
			setResult(-100, intent);
			finish();
			break;
		}

	}

	/**
	 * Returns the selection as a Bundle under "filterData". The date goes under "date", although
	 * it arrives under "selectedDate".
	 */
	private void submitResult() {
		Intent intent = new Intent();
		Bundle data = new Bundle();
		data.putString("date", dateValue);
		data.putInt("statusPos", statusAdapter.getCurrSelectedId());
		data.putInt("areaPos", areaAdapter.getCurrSelectedId());
		data.putInt("typePos", typeAdapter.getCurrSelectedId());
		intent.putExtra("filterData", data);
		setResult(100, intent);
		finish();
	}

	/**
	 * DatePicker months are zero-based, so 1 is added, and month and day are zero-padded. For
	 * example, year 2017, month 2, day 5 gives "2017-03-05".
	 */
	private void pickDate() {
		int year = datePicker.getYear();
		int month = datePicker.getMonth();
		int day = datePicker.getDayOfMonth();

		String month_string = "" + (month + 1);
		if (month + 1 < 10) {
			month_string = "0" + month_string;
		}
		String day_string = "" + day;
		if (day < 10) {
			day_string = "0" + day_string;
		}
		this.dateValue = year + "-" + month_string + "-" + day_string;
		dateView.setText(dateValue);
	}

	/**
	 * For "全部", shows the date from argModel's current data time. Otherwise it reads year, month
	 * and day at characters 0–4, 5–7 and 8–10, so the string must be at least 10 characters long.
	 * The month is reduced by 1 to match DatePicker, so "2017-03-05" becomes 2017, 2, 5.
	 */
	private void synchronizeDatePicker() {
		int year;
		int month;
		int day;
		if ("全部".equals(dateValue)) {
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(argModel.getCurDataTimeLong());
			year = c.get(Calendar.YEAR);
			month = c.get(Calendar.MONTH);
			day = c.get(Calendar.DAY_OF_MONTH);
		} else {
			year = StringUtils.convert2Int(dateValue.substring(0, 4), 2017);
			month = StringUtils.convert2Int(dateValue.substring(5, 7), 2) - 1;
			day = StringUtils.convert2Int(dateValue.substring(8, 10), 1);
		}
		datePicker.updateDate(year, month, day);
	}

	/**
	 * Handles tabs 1 to 3 only; on the date tab the list is hidden. Tapping the already selected
	 * row does nothing.
	 */
	private class FilterItemClickListener implements
			AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			switch (selectedTab) {
			case 1:
				// In the model, the old row's selected flag is cleared before the new one is set,
				// so one item per list stays marked. The header text then shows the new name.
				if (statusAdapter.getCurrSelectedId() != position) {
					// 修改内存数据
					argModel.getHandleStatusList()
							.get(statusAdapter.getCurrSelectedId())
							.setSelected(false);
					argModel.getHandleStatusList().get(position)
							.setSelected(true);
					statusAdapter.setCurrSelectedId(position);
					statusAdapter.notifyDataSetChanged();
					statusView.setText(argModel.getHandleStatusList()
							.get(position).getmName());
				}
				break;
			case 2:
				// Same steps as the status tab, applied to the area list and its header.
				if (areaAdapter.getCurrSelectedId() != position) {
					argModel.getAreaList().get(areaAdapter.getCurrSelectedId())
							.setSelected(false);
					argModel.getAreaList().get(position).setSelected(true);
					areaAdapter.setCurrSelectedId(position);
					areaAdapter.notifyDataSetChanged();
					areaView.setText(argModel.getAreaList().get(position)
							.getmName());
				}
				break;
			case 3:
				// Same steps as the status tab, applied to the alarm type list and its header.
				if (typeAdapter.getCurrSelectedId() != position) {
					argModel.getAlarmTypeList()
							.get(typeAdapter.getCurrSelectedId())
							.setSelected(false);
					argModel.getAlarmTypeList().get(position).setSelected(true);
					typeAdapter.setCurrSelectedId(position);
					typeAdapter.notifyDataSetChanged();
					typeView.setText(argModel.getAlarmTypeList().get(position)
							.getmName());
				}
				break;
			}
		}
	}

}
