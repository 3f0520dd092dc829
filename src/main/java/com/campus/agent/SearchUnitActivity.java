/*
 * Lets the user search units by keyword and switch their identity to one picked from the results.
 * A search goes through AgentUtil with the inner agentCallback: its onSuccess hands the raw
 * response back to AgentUtil for parsing, and its parseSuccess refills the schools list that the
 * adapter shares. A picked row arrives as an ISelectUnitEvent on EventBus, and after the user
 * confirms, a face capture screen starts. The matching IFaceEvent then calls AgentTool.changeOrg
 * with this activity as the AgentView, so the outer callbacks handle the switch, and a successful
 * IChangeAccountEvent closes the screen.
 */
package com.campus.agent;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.agent.ISelectUnitEvent.SelectControl;
import com.campus.conmon.SchoolData;
import com.campus.face.FaceCollectActivity;
import com.campus.face.bean.IFaceEvent;
import com.campus.view.dialog.AlertDialog;
import com.mx.garrano.Interceptor.IChangeAccountEvent;
import com.mx.garrano.R;
import com.mx.garrano.utils.AppUtils;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.view.Loading;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 搜索单位
 */
public class SearchUnitActivity extends BaseActivity implements
		OnClickListener, AgentView {

	private EditText searchEdit;
	private TextView searchButton;

	private ListView schoolList;

	private ArrayList<SchoolData> schools = new ArrayList<SchoolData>();
	private SearchUnitAdapter adapter;

	private Loading loading;

	/**
	 * True from the search request's onStart until parseSuccess, parseError, onFailure or
	 * onNetError; onClick refuses a new search while it is set.
	 */
	private boolean searching = false;

	/**
	 * Callback for the search request only, separate from the activity's own AgentView methods
	 * that handle the unit switch, so each flow shows its own loading title and failure text.
	 */
	private AgentView agentCallback = new AgentView() {
		@Override
		public void onStart(Object tag) {
			searching = true;
			if (loading != null && !loading.isShowing()) {
				loading.showTitle("搜索中...");
			}
		}

		@Override
		public void onSuccess(Object tag) {
			// The response string is parsed by a new AgentUtil bound to this same callback, so the
			// parsed list comes back through parseSuccess or parseError below; searching stays
			// true until then.
			AgentUtil util = new AgentUtil(SearchUnitActivity.this, agentCallback);
			util.parseSearchUnits((String)tag);
		}

		@Override
		public void onFailure(Object tag) {
			searching = false;
			if (loading != null) {
				loading.close(null);
			}
			Tools.toast(SearchUnitActivity.this, tag, "搜索失败！", Toast.LENGTH_SHORT);
		}

		@Override
		public void parseSuccess(Object tag) {
			searching = false;
			if (loading != null) {
				loading.close(null);
			}
			// A tag that is not an ArrayList throws before schools is touched, and the exception
			// is ignored, so the old rows stay shown.
			try {
				ArrayList<SchoolData> list = (ArrayList<SchoolData>) tag;
				schools.clear();
				schools.addAll(list);
				// schools is the same list handed to the adapter in initViews, so setData keeps
				// that reference and notifyDataSetChanged redraws with the new rows.
				adapter.setData(schools);
				adapter.notifyDataSetChanged();
			} catch (Exception e) {
			}
		}

		@Override
		public void parseError(Object tag) {
			searching = false;
			if (loading != null) {
				loading.close(null);
			}
			Tools.toast(SearchUnitActivity.this, tag, "搜索失败！", Toast.LENGTH_SHORT);
		}

		@Override
		public void onNetError(Object tag) {
			searching = false;
			if (loading != null) {
				loading.close(null);
			}
			Tools.toast(SearchUnitActivity.this, tag, "搜索失败！", Toast.LENGTH_SHORT);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search_unit);
		loading = new Loading(this, R.style.alertdialog_theme);
		initViews();
		// Registered here and unregistered in onDestroy; the three onEventMainThread methods
		// receive unit picks, face capture results and account change results.
		EventBus.getDefault().register(this);
	}

	private void initViews() {
		findViewById(R.id.tv_back).setOnClickListener(this);
		findViewById(R.id.ll_search).setVisibility(View.VISIBLE);
		findViewById(R.id.tv_title).setVisibility(View.GONE);
		searchButton = (TextView) findViewById(R.id.tv_save);
		searchButton.setOnClickListener(this);
		searchButton.setText("搜索");
		searchButton.setTextColor(getResources().getColor(R.color.color_title));
		searchEdit = (EditText) findViewById(R.id.search_edit);
		searchButton.setOnClickListener(this);
		schoolList = (ListView) findViewById(R.id.lv_school);
		adapter = new SearchUnitAdapter(this);
		adapter.setData(schools);
		schoolList.setAdapter(adapter);
		showInputMethodDelayed();
	}

	/**
	 * Schedules the keyboard for searchEdit 500 ms later on a one-shot Timer.
	 */
	private void showInputMethodDelayed() {
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				AppUtils.showInputMethod(searchEdit);
			}

		}, 500);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			AppUtils.hideInputMethod(searchEdit);
			finish();
			break;
		case R.id.tv_save:
			// Only one search runs at a time, and empty text is rejected with a toast before any
			// request is sent.
			if (!searching) {
				String key = searchEdit.getText().toString();
				if (key.length() == 0) {
					Toast.makeText(this, "请输入内容再搜索", Toast.LENGTH_SHORT).show();
					break;
				}
				// 隐藏键盘屏蔽
				AppUtils.hideInputMethod(searchEdit);
				// Uses agentCallback, not this, so the search result reaches the search handlers
				// rather than the unit switch handlers.
				AgentUtil util = new AgentUtil(this, agentCallback);
				util.searchUnit(key);
			} else {
				Toast.makeText(this, "正在搜索，请稍等", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Reacts only to changeUnit events with type 1, which SearchUnitAdapter posts from its select
	 * button; SelectUnitAdapter posts type 0, which is ignored here.
	 */
	public void onEventMainThread(ISelectUnitEvent event) {
		if (event == null) {
			return;
		}
		if (event.getControl() == SelectControl.changeUnit
				&& event.getType() == 1) {
			// Kept in a field because the switch only runs later, when the face capture result
			// arrives in onEventMainThread(IFaceEvent).
			selectedSchoolId = event.getSchoolData().getSchoolid();
			// 隐藏键盘屏蔽
			AppUtils.hideInputMethod(searchEdit);
			new AlertDialog(SearchUnitActivity.this).builder()
					.setTitle("提示")
					.setMsg("是否进行身份切换？")
					.setPositiveButton("是", new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(
									SearchUnitActivity.this,
									FaceCollectActivity.class);
							intent.putExtra("from", 1);
							// onEventMainThread(IFaceEvent) checks for this same string before
							// switching.
							intent.putExtra("tag", "search_agent_tag");
							startActivity(intent);
						}
					}).setNegativeButton("否", null).setCancelable(false).show();
		}
	}

	public void onEventMainThread(IFaceEvent event) {
		if (event == null) {
			return;
		}
		// Needs type 1 and the matching tag, and ignores other face events; changeOrg reports back
		// to this activity's own AgentView methods below.
		if (event.getType() == 1
				&& "search_agent_tag".equals(event.getTag())) {
			AgentTool tool = new AgentTool(SearchUnitActivity.this, SearchUnitActivity.this);
			tool.changeOrg(selectedSchoolId, event.getImgData());
		}
	}

	/**
	 * Empty until a result row is confirmed in onEventMainThread(ISelectUnitEvent).
	 */
	private String selectedSchoolId = "";

	@Override
	public void onStart(Object tag) {
		if (loading != null && !loading.isShowing()) {
			loading.showTitle("切换中");
		}
	}

	@Override
	public void onSuccess(Object tag) {
		// Parsing uses this activity as callback, so the parsed status reaches parseSuccess below.
		AgentUtil util = new AgentUtil(this, this);
		util.parseChangeAgentUserOrg((String) tag);
	}

	@Override
	public void onFailure(Object tag) {
		if (loading != null && loading.isShowing()) {
			loading.close(null);
		}
		Tools.toast(this, tag, "切换失败", Toast.LENGTH_LONG);
	}

	@Override
	public void parseSuccess(Object tag) {
		// Stays -1 when tag is not an Integer and is passed to AgentTool.login either way; the
		// loading dialog stays open until a successful IChangeAccountEvent arrives.
		int status = -1;
		try {
			status = (Integer) tag;
		} catch (Exception e) {
		}

		AgentTool tool = new AgentTool(SearchUnitActivity.this, null);
		tool.login(status);
	}

	@Override
	public void parseError(Object tag) {
		if (loading != null && loading.isShowing()) {
			loading.close(null);
		}
		Tools.toast(this, tag, "切换失败", Toast.LENGTH_LONG);
	}

	@Override
	public void onNetError(Object tag) {
		if (loading != null && loading.isShowing()) {
			loading.close(null);
		}
		Tools.toast(this, tag, "切换失败", Toast.LENGTH_LONG);
	}

	/**
	 * Only a success status closes the loading dialog and the screen; any other status leaves both
	 * as they are.
	 */
	public void onEventMainThread(IChangeAccountEvent event) {
		if (event != null
				&& event.getStatus() == IChangeAccountEvent.mStatus.success) {
			Toast.makeText(this, "切换成功", Toast.LENGTH_SHORT).show();
			if (loading != null && loading.isShowing()) {
				loading.close(null);
			}
			// 隐藏键盘屏蔽
			AppUtils.hideInputMethod(searchEdit);
			finish();
		}
	}
}
