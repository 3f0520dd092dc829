/*
 * Lets the user drill down through a tree of organisations fetched from the network and hands the
 * chosen schools back to the caller. Each level is one page of a ViewPager that does not swipe.
 * onCreate builds the root page and calls initData, whose network callback feeds parseSchoolList,
 * which fills the current page's adapter. A replaceFragment event from the list adds a level
 * through replace2Next, and the back button and back key remove one through backStep. Whenever a
 * result is set, it carries the shared selection list under the "schoolList" extra.
 */
package com.campus.specialexamination.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.activity.DateUtil;
import com.campus.application.MyApplication;
import com.campus.conmon.HttpGetNetData;
import com.campus.conmon.SchoolData;
import com.campus.conmon.Utils;
import com.campus.specialexamination.AddSchoolHelp;
import com.campus.specialexamination.adapter.CustomPagerAdapter;
import com.campus.specialexamination.adapter.SelectSchoolAdapter;
import com.campus.specialexamination.bean.SchoolBean;
import com.campus.specialexamination.interceptor.ISelectSchoolEvent;
import com.campus.specialexamination.view.NoScrollViewPager;
import com.mx.garrano.R;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.utils.ListUtils;
import com.mx.garrano.utils.PreferencesUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * levelTitles, levelIds and pageViews hold one entry per open level, so each has currentLevel + 1
 * entries. schoolAdapter always refers to the adapter of the page at currentLevel.
 */
public class SelectDepartActivity extends BaseActivity implements View.OnClickListener {

	private TextView closeView;
	private TextView selectedCountView;
	private TextView titleView;
	private TextView messageView;
	private ArrayList<String> levelTitles = new ArrayList<String>();
	private Vector<View> pageViews = new Vector<View>();
	private CustomPagerAdapter pagerAdapter;
	private SelectSchoolAdapter schoolAdapter;
	private StudyRouster rouster;
	private int currentLevel = 0;
	private NoScrollViewPager viewPager;
	private ArrayList<SchoolData> selectedSchools = new ArrayList<SchoolData>();
	private ArrayList<String> levelIds = new ArrayList<String>();
	private String username = "";
	// 1来自添加的界面，0来自其他
	private int fromType = 0;
	/**
	 * Read from the "fromSelect" extra; the value 2 makes the view-selected button return the
	 * selection directly with result 106 instead of opening the selected-list screen.
	 */
	private int selectMode;
	/**
	 * When non-empty, it seeds the selection with a SchoolData holding only this id, and it
	 * replaces the stored org id as the root level.
	 */
	private String parentId = "";
	private AddSchoolHelp addSchoolHelper;

	/**
	 * Removes the top level: drops its page, title and id, steps currentLevel down, and points
	 * schoolAdapter back at the previous page's adapter so later results land there. At level 0 it
	 * finishes instead. Example: with levels 0 to 2 open, index 2 is removed from all three lists
	 * and page 1 is shown.
	 */
	private void backStep() {
		try {
			if (currentLevel == 0) {
				finish();
			} else {
				pageViews.remove(currentLevel);
				pagerAdapter.notifyDataSetChanged();
				levelTitles.remove(currentLevel);
				levelIds.remove(currentLevel);
				currentLevel--;
				schoolAdapter = (SelectSchoolAdapter) ((ListView) pageViews.get(currentLevel)).getAdapter();
				titleView.setText(levelTitles.get(currentLevel));
				viewPager.setCurrentItem(currentLevel);
				// Restores the pager in case the level being left had replaced it with the message
				// view.
				viewPager.setVisibility(View.VISIBLE);
				messageView.setVisibility(View.GONE);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Only starts the request for the children of pid. The list is filled later, when the callback
	 * passes the response text to parseSchoolList, which writes into whatever schoolAdapter refers
	 * to at that moment.
	 */
	private void initData(String pid) {
		// Resets the message view that an earlier empty or failed load may have shown.
		viewPager.setVisibility(View.VISIBLE);
		messageView.setVisibility(View.GONE);
		try {
			((MyApplication) getApplication()).getNetInterFace()
					.getCheckSchoolList(new HttpGetNetData.HttpGetInterFace() {

						@Override
						public void onStart() {
						}

						@Override
						public void onResult(String jsonStr) {
							parseSchoolList(jsonStr);
						}
					}, pid, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Expects an object with a boolean "ret" and either a "list" array or a "msg" string. Each
	 * list entry becomes a SchoolData built from name, code (as the id), type and leaf.
	 */
	private void parseSchoolList(String jsonStr) {
		ArrayList<SchoolData> list = new ArrayList<SchoolData>();
		try {
			JSONObject jsonObject;
			// An empty response is treated as a network failure and leaves the adapter's rows
			// unchanged.
			if (jsonStr.length() <= 0) {
				Toast.makeText(this,
						DateUtil.getString(this, R.string.net_work_erro),
						Toast.LENGTH_SHORT).show();

				viewPager.setVisibility(View.GONE);
				messageView.setText("请检查您的网络");
				messageView.setVisibility(View.VISIBLE);
			} else {
				jsonObject = new JSONObject(jsonStr);

				if (jsonObject != null) {
					boolean ret = jsonObject.getBoolean("ret");

					if (ret) {
						JSONArray jsonArray = Utils
								.getJsonArray(jsonObject, "list");

						if (jsonArray != null) {
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject json = jsonArray.getJSONObject(i);
								SchoolData data = new SchoolData();
								data.setName(Utils.isNull(json, "name"));
								data.setSchoolid(Utils.isNull(json, "code"));
								data.setmType(Utils.isNull(json, "type"));
								data.setLeaf(Utils.isBoolean(json, "leaf"));
								list.add(data);
							}
							if (list.size() > 0) {
								ArrayList<SchoolData> schools = new ArrayList<SchoolData>();
								ArrayList<SchoolData> depts = new ArrayList<SchoolData>();
								for (int i = 0; i < list.size(); i++) {
									SchoolData da = list.get(i);
									// Only type "3" entries are copied back into list. Every other
									// entry is given type "1" and goes into depts, which is then
									// cleared, so types 3, 2, 3 give two rows.
									if ("3".equals(da.getmType())) {
										schools.add(da);
									} else {
										da.setmType("1");
										depts.add(da);
									}
								}
								list.clear();
								list.addAll(schools);
								schools.clear();
								depts.clear();
							}
						}
					} else {
						// On a false ret the server message is shown, and the empty list still
						// goes to the adapter below, clearing the page.
						String msg = jsonObject.getString("msg");

						Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
						viewPager.setVisibility(View.GONE);
						messageView.setText(msg);
						messageView.setVisibility(View.VISIBLE);
					}
				}
				schoolAdapter.setData(list);
				schoolAdapter.setSelectedList(selectedSchools);
				schoolAdapter.notifyDataSetChanged();
				if (ListUtils.isEmpty(list)) {
					viewPager.setVisibility(View.GONE);
					messageView.setText("暂无相关数据");
					messageView.setVisibility(View.VISIBLE);
				} else {
					viewPager.setVisibility(View.VISIBLE);
					messageView.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			// Malformed JSON, or a missing "ret" or "msg" field, ends here and hides the pager.
			e.printStackTrace();
			viewPager.setVisibility(View.GONE);
			messageView.setText("数据加载时出了些问题");
			messageView.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Request codes 1 (selected-list screen) and 3 (search) bring back a replacement selection,
	 * which is adopted and returned at once with 105. Request 2 brings back one added school.
	 * Request 105 passes the current selection straight up.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		boolean isSchool = ((requestCode == 1 && resultCode == 1) || (requestCode == 3 && resultCode == 3));
		if (isSchool) {
			try {
				@SuppressWarnings("unchecked")
				ArrayList<SchoolData> schoolList = (ArrayList<SchoolData>) data
						.getSerializableExtra("schoolList");
				selectedSchools.clear();
				selectedSchools.addAll(schoolList);
				selectedCountView.setText("查看已选(" + selectedSchools.size() + ")");
				schoolAdapter.setSelectedList(selectedSchools);
				schoolAdapter.notifyDataSetChanged();
			} catch (Exception e) {
			}
			// Runs even when the copy above failed, for example on a null data intent, so the
			// previous selection is returned.
			Intent intent = new Intent();
			intent.putExtra("schoolList", selectedSchools);
			setResult(105, intent);
			finish();
		} else if (requestCode == 2 && resultCode == 2) {
			try {
				SchoolBean schoolBean = (SchoolBean) data
						.getSerializableExtra("school");
				SchoolData sd = new SchoolData();
				// A school without an id reloads the current level from the server instead of
				// appending a row.
				if (schoolBean.getId() == null || schoolBean.getId().length() <= 0) {
					initData(levelIds.get(currentLevel));
				} else {
					sd.setSchoolid(schoolBean.getId());
					sd.setName(schoolBean.getName());
					sd.setmType("1");
					// Appends the new school to the rows of the current level only.
					ArrayList<SchoolData> schools = schoolAdapter.getData();
					schools.add(sd);
					
					schoolAdapter.setData(schools);
					schoolAdapter.setSelectedList(selectedSchools);
					schoolAdapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
			}
		}else if (requestCode == 105 && resultCode == 105) {
			Intent intent = new Intent();
			intent.putExtra("schoolList", selectedSchools);
			setResult(105, intent);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.left_back_layout:
			backStep();
			break;
		case R.id.tv_save_modify:
			finish();
			break;
		// With selectMode 2, the intent built for the selected-list screen is replaced and the
		// selection goes back to the caller with 106. Otherwise that screen opens under request 1,
		// and onActivityResult forwards its result.
		case R.id.tv_select:
			intent = new Intent(this, SchoolSelectedActivity.class);
			intent.putExtra("schoolList", selectedSchools);
			if (selectMode == 2) {
				intent = new Intent();
				intent.putExtra("schoolList", selectedSchools);
				setResult(106, intent);
				finish();
			} else {
				intent.putExtra("from", fromType);
				intent.putExtra("fromSelect", 1);
				startActivityForResult(intent, 1);
			}
			break;
		case R.id.rl_top_search:
			intent = new Intent(this, SearchSchoolActivity.class);
			intent.putExtra("schoolList", selectedSchools);
			intent.putExtra("from", fromType);
			startActivityForResult(intent, 3);
			break;
		// With fromType 1, the helper shows its dialog, and the success listener set in onCreate
		// returns the selection. Otherwise the selection is returned immediately.
		case R.id.tv_sure:
			if (fromType == 1) {
				addSchoolHelper.showDialog(selectedSchools);
			} else {
				intent = new Intent();
				intent.putExtra("schoolList", selectedSchools);
				setResult(105, intent);
				finish();
			}
			break;
		default:
			break;
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exam_selectschool);
		// Registered here and unregistered in onDestroy, so list rows can drive navigation through
		// onEventMainThread.
		EventBus.getDefault().register(this);
		findViewById(R.id.lv_school).setVisibility(View.GONE);
		findViewById(R.id.content).setVisibility(View.GONE);
		findViewById(R.id.tv_titledivider).setVisibility(View.GONE);
		fromType = getIntent().getIntExtra("from", 0);
		parentId = getIntent().getStringExtra("pid");
		// A given pid becomes the first selected entry, holding only its id.
		if(!TextUtils.isEmpty(parentId)){
			SchoolData sd = new SchoolData();
			sd.setSchoolid(parentId);
			selectedSchools.add(sd);
		}
		selectMode = getIntent().getIntExtra("fromSelect", 0);
		addSchoolHelper = new AddSchoolHelp<SelectDepartActivity>(SelectDepartActivity.this);
		addSchoolHelper.setListener(new AddSchoolHelp.AddSucessListener() {

			@Override
			public void addSucess() {
				Intent intent = new Intent();
				intent.putExtra("schoolList", selectedSchools);
				setResult(105, intent);
				finish();
			}
		});
		viewPager = (NoScrollViewPager) this.findViewById(R.id.viewpager);
		viewPager.setNoScroll(true);
		viewPager.setVisibility(View.VISIBLE);
		messageView = (TextView) this.findView(R.id.tv_des);
		messageView.setVisibility(View.GONE);
		// The root page and its adapter exist before initData runs, so the callback always has an
		// adapter to fill.
		ListView lv = new ListView(this);
		lv.setVerticalScrollBarEnabled(false);
		lv.setDividerHeight(0);
		pageViews.add(lv);
		pagerAdapter = new CustomPagerAdapter(this, pageViews);
		viewPager.setAdapter(pagerAdapter);
		schoolAdapter = new SelectSchoolAdapter(this);
		lv.setAdapter(schoolAdapter);
		@SuppressWarnings("unchecked")
		ArrayList<SchoolData> schoolList0 = (ArrayList<SchoolData>) this
				.getIntent().getSerializableExtra("schoolList");
		// The caller's selection is appended after any pid entry.
		if (schoolList0 != null) {
			selectedSchools.addAll(schoolList0);
		}
		levelTitles.add("选择教育局");

		String orgId = PreferencesUtils.getSharePreStr(this, "ORGID");
		// The root level id is the stored org id unless a pid extra is given.
		if (!TextUtils.isEmpty(getIntent().getStringExtra("pid"))) {
			orgId = getIntent().getStringExtra("pid");
		}
		levelIds.add(orgId);

		titleView = (TextView) this.findViewById(R.id.content_info);
		titleView.setText(levelTitles.get(currentLevel));

		selectedCountView = (TextView) this.findViewById(R.id.tv_select);
		closeView = (TextView) findViewById(R.id.tv_save_modify);
		closeView.setText("关闭");
		closeView.setVisibility(View.VISIBLE);
		closeView.setOnClickListener(this);
		this.findViewById(R.id.left_back_layout).setOnClickListener(this);
		this.findViewById(R.id.ll_bottom).setVisibility(View.GONE);
		this.findViewById(R.id.rl_top_search).setVisibility(View.GONE);
		findViewById(R.id.tv_sure).setOnClickListener(this);
		selectedCountView.setText("查看已选(" + selectedSchools.size() + ")");
		selectedCountView.setOnClickListener(this);
		initData(orgId);
		username = PreferencesUtils.getSharePreStr(this, "account_username");
		try {
			rouster = DBManager.Instance(this).getRousterDb()
					.queryByPtotypeandJid(5, username);
		} catch (Exception e) {
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * replaceFragment opens the tapped organisation as a new level. updateView replaces the whole
	 * selection with that single entry and returns it with 105.
	 */
	public void onEventMainThread(ISelectSchoolEvent event) {
		if (event != null) {
			if (event.getControl() == ISelectSchoolEvent.SelectControl.replaceFragment) {
				replace2Next(event.getSchoolData());
			} else if(event.getControl() == ISelectSchoolEvent.SelectControl.updateView){
				selectedSchools.clear();
				selectedSchools.add(event.getSchoolData());
				Intent intent = new Intent();
				intent.putExtra("schoolList", selectedSchools);
				setResult(105, intent);
				finish();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Back goes up one level instead of leaving, until the root level is reached.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backStep();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/**
	 * 切换到下一级列表
	 * 
	 * @param data 下一级的机构
	 */
	public void replace2Next(SchoolData data) {
		// Title and id are added first, so all three lists stay aligned with currentLevel.
		// schoolAdapter switches to the new page's adapter before initData, so the response fills
		// the new page. Example: from level 0, this call makes currentLevel 1 and uses index 1 in
		// each list.
		currentLevel++;
		levelTitles.add(data.getName());
		levelIds.add(data.getSchoolid());
		titleView.setText(levelTitles.get(currentLevel));

		ListView lv = new ListView(this);
		lv.setVerticalScrollBarEnabled(false);
		lv.setDividerHeight(0);
		schoolAdapter = new SelectSchoolAdapter(this);
		lv.setAdapter(schoolAdapter);
		pageViews.add(lv);
		pagerAdapter.notifyDataSetChanged();
		viewPager.setCurrentItem(currentLevel);
		initData(data.getSchoolid());
	}
}
