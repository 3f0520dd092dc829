/*
 * Lets the user pick a weather mode and a lesson mode from two horizontal rolling views and a date
 * on the calendar, then saves that pair for that date. loadIntentData takes all initial data from
 * the launching Intent and also starts a query whose result goes to orgModelListEvent. Saving maps
 * the selected indexes to mode ids, strips hyphens from the calendar date and sends all three
 * through BroadUtil.setDayMode, with the reply going to setDayModeEvent. selectedDate is only set
 * by a save click, and dateOfWeather relies on it.
 */
package com.campus.guangbo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.campus.broadcast.view.HorizontalCircleRollingView;
import com.campus.conmon.Utils;
import com.campus.guangbo.model.MarkedDate;
import com.campus.guangbo.model.Mode;
import com.campus.guangbo.model.Weather;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.R;
import com.mx.garrano.view.Loading;

import java.util.ArrayList;

/**
 * 日历模式选择首页
 * 
 * 
 */
public class ModeSetActivity extends Activity implements View.OnClickListener {

	/** 自定义日历View **/
	MyCalandarView calendarView;
	/** 日期文本框 **/
	TextView weekTextView;
	/** 天气文本框 **/
	TextView weatherTextView;
	/** 课程横向滚轮 **/
	HorizontalCircleRollingView lessonRollingView;
	/** 天气横向滚轮 **/
	HorizontalCircleRollingView weatherRollingView;
	/** 右上角的保存操作 **/
	private TextView savePlaceView;

	/** 记录点击保存后选择的日期,并为选择的day更新模式使用 **/
	String selectedDate;
	/** 保存按钮被点击后处理的日期 **/
	String dateString;

	/** 课程项中选择的modeid **/
	String lessonModeId;
	/** 天气项中选择的modeid **/
	String weatherModeId;

	/** 所有课程model **/
	ArrayList<Mode> lessonModes = new ArrayList<Mode>();
	/** 所有天气model **/
	ArrayList<Mode> weatherModes = new ArrayList<Mode>();

	/** 当前天气信息 **/
	private String currentWeather;
	/** 当前日期的字串 **/
	private String currentDay;
	/** 一周天气 **/
	private ArrayList<Weather> weathers;
	private boolean hasLoaded = false;

	/**
	 * Set by dateOfWeather to the matched day's temperature.
	 */
	String tmp;
	private String weatherText;
	Loading loading;

	/** 所有的日期标记 **/
	ArrayList<MarkedDate> markedDates;

	/** 记录天气滚轮与课程滚轮选择的index **/
	private int weatherIndex, lessonIndex;

	private long lastClickTime = 0;

	/**
	 * 日历刷新回调接口
	 */
	private MyCalandarView.UpdateClickListener updateClickListener = new CalendarUpdateListener(this);

	/**
	 * 获取模式列表Event回调
	 */
	AsyEvent modeSetEvent = new ModeSetEvent(this);

	/**
	 * 查询组织课程列表 回调
	 */
	private AsyEvent orgModelListEvent = new OrgModelListEvent(this);

	/**
	 * 设置当天维度模式 回调
	 */
	private AsyEvent setDayModeEvent = new SetDayModeEvent(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modeset_main);
		initViews();
		loading = new Loading(this, R.style.alertdialog_theme);
		loadIntentData();
		initTitleBar();
	}

	/**
	 * 控件初始化
	 */
	private void initViews() {
		calendarView = (MyCalandarView) findViewById(R.id.mycalendarview);
		weatherRollingView = (HorizontalCircleRollingView) findViewById(R.id.hs_weathermode);
		lessonRollingView = (HorizontalCircleRollingView) findViewById(R.id.hs_lessonmode);
		weekTextView = (TextView) findViewById(R.id.tv_date_week);
		weatherTextView = (TextView) findViewById(R.id.tv_date_weather);
		calendarView.setUpdateClickListener(updateClickListener);

	}

	/**
	 * 保存选择的滚轮index
	 */
	final void saveSelectedModes() {
		// get throws IndexOutOfBoundsException if a rolling view reports an index outside its
		// list, for example -1.
		weatherIndex = weatherRollingView.getSelectedIndex();
		lessonIndex = lessonRollingView.getSelectedIndex();

		// 保存model_id
		weatherModeId = weatherModes.get(weatherIndex).getModeid();
		lessonModeId = lessonModes.get(lessonIndex).getModeid();
	}

	/**
	 * 加载界面需要的数据
	 */
	private void loadIntentData() {
		Intent intent = getIntent();
		// These replace the empty field lists; if the launcher omits either extra the field
		// becomes null and appendCourseSuffix or setList fails.
		lessonModes = (ArrayList<Mode>) intent.getSerializableExtra("lessonModes");
		weatherModes = (ArrayList<Mode>) intent.getSerializableExtra("weatherModes");
		currentWeather = intent.getStringExtra("currentWeatherString");

		// This local shadows the lessonModeId field, which stays null until a save click.
		String lessonModeId = intent.getStringExtra("lessonmodeid");
		String weatherId = intent.getStringExtra("weathermodelid");

		// 天气信息
		weathers = (ArrayList<Weather>) intent.getSerializableExtra("weathers");
		currentDay = intent.getStringExtra("currentDay");

		// 查询服务上的课程模式
		new BroadUtil(this, orgModelListEvent).queryOrgModelList();

		// 加载横向滚轮
		weatherRollingView.setList(weatherModes);
		// 为了和天气的模式区别 课程模式加个"课程"后缀
		appendCourseSuffix();

		// Set after appendCourseSuffix has renamed the entries, so the lesson wheel shows the
		// suffixed names.
		lessonRollingView.setList(lessonModes);
		// 设置first的内容为 modeid对应的项
		weatherRollingView.setFirstIndex(indexOfModeId(weatherModes, weatherId));
		// indexOfModeId returns -1 when the intent gave no id or no mode matches it.
		lessonRollingView.setFirstIndex(indexOfModeId(lessonModes, lessonModeId));

		// 加载天气信息
		if ("天气未知".equals(currentWeather)) {
			// Only the exact unknown-weather text hides the weather line; any other value is
			// displayed.
			weatherTextView.setVisibility(View.GONE);
		} else {
			weatherTextView.setText(currentWeather);
			weatherTextView.setVisibility(View.VISIBLE);
		}

		// 设置日期
		String dateSet = formatDateTitle(currentDay);
		weekTextView.setText(dateSet);

		// 设置日历插件
		calendarView.setTime(currentDay);
	}

	/**
	 * 修改课程的名称 与天气模式区别: 名称后加"课程"(modeid为10的除外)
	 */
	private void appendCourseSuffix() {
		// Renames the intent's Mode objects in place: id "3" named "A" becomes "A课程", while id
		// "10" is left unchanged. Running it twice would add the suffix twice.
		for (int i = 0; i < lessonModes.size(); i++) {
			String modeId = lessonModes.get(i).getModeid();
			String modeName = lessonModes.get(i).getModename();
			if (!"10".equals(modeId)) {
				lessonModes.get(i).setModename(modeName + "课程");
			}
		}
	}

	/**
	 * 初始化title栏目
	 */
	private void initTitleBar() {
		// 返回
		findViewById(R.id.left_back_layout).setOnClickListener(this);
		// title
		((TextView) findViewById(R.id.content_info)).setText("模式选择");
		// 右侧保存按钮
		savePlaceView = (TextView) findViewById(R.id.tv_save_place);
		savePlaceView.setVisibility(View.VISIBLE);
		savePlaceView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_back_layout:
			ModeSetActivity.this.finish();
			break;
		case R.id.tv_save_place:
			saveSelectedModes();
			// The calendar date comes in hyphenated form and is reduced to plain digits, so
			// "yyyy-MM-dd" is sent as "yyyyMMdd".
			selectedDate = calendarView.getSelectData();
			// 删除日期中的-
			dateString = selectedDate.replace("-", "");
			// 模式设置
			BroadUtil broadUtil = new BroadUtil(
					ModeSetActivity.this.getBaseContext(), setDayModeEvent);
			broadUtil.setDayMode(dateString, weatherModeId, lessonModeId);
			break;

		}

	}

	/**
	 * 将当前日期格式化为 X月X日 样式的标题
	 */
	private String formatDateTitle(String date) {
		// Formats currentDay with Utils.getSimpleWeekTime, then turns each "/" into 月 and each
		// space into "日 ".
		String weekInfo = Utils.getSimpleWeekTime(this, currentDay);
		return weekInfo.replace("/", "月").replace(" ", "日 ");
	}

	/**
	 * 获得当前时间是周几
	 */
	public String dateOfWeek(String date) {
		return Utils.getSimpleWeekTime(ModeSetActivity.this
				.getBaseContext(), date);
	}

	/**
	 * 查询所选日期的天气
	 */
	public String dateOfWeather(String date) {
		// Scans every entry and keeps the last one whose date equals selectedDate; if none matches
		// it returns an empty string. It expects selectedDate to have been set by a save click.
		int mm = -1;
		for (int i = 0; i < weathers.size(); i++) {
			String mmString = weathers.get(i).getDate();
			if (selectedDate.equals(mmString)) {
				mm = i;
			}
		}
		if (mm == -1) {
			return "";
		}
		// The result is the weather text, a space, then the temperature, and both are also kept in
		// fields.
		tmp = weathers.get(mm).getTmp();
		weatherText = weathers.get(mm).getWeather() + " " + tmp;
		return weatherText;
	}

	
	/**
	 * 
	 * 查询对应的modeid的index
	 */
	final int indexOfModeId(ArrayList<Mode> rollingList, String id) {
		// Returns the last matching position, or -1 when id is null or absent from the list.
		int value = -1;
		if (id != null) {
			for (int i = 0; i < rollingList.size(); i++) {
				if (id.equals(rollingList.get(i).getModeid())) {
					value = i;
				}
			}
		}
		return value;
	}

}
