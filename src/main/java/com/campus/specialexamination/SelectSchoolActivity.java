/*
 * Lets the user pick schools by drilling down a tree of units, one level per page of a pager that
 * cannot be swiped, and returns the picks to the caller. The lists `titles`, `pids` and
 * `mPageViews` share the index `currentindex`: `replace2Next` adds a level to each and `goBack`
 * removes one from each. `loadSchoolList` asks the network layer for the children of a code, and
 * `parseSchoolList` puts the JSON reply into whichever adapter is current at that time. EventBus
 * events open a deeper level or refresh the selection counter, and the selected list `sList` is
 * handed to other screens and returned with result code 105.
 */
package com.campus.specialexamination;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.activity.DateUtil;
import com.campus.application.MyApplication;
import com.campus.conmon.SchoolData;
import com.campus.conmon.Utils;
import com.campus.specialexamination.adapter.CustomPagerAdapter;
import com.campus.specialexamination.adapter.SelectSchoolAdapter;
import com.campus.specialexamination.bean.SchoolBean;
import com.campus.specialexamination.interceptor.ISelectSchoolEvent;
import com.campus.specialexamination.view.NoScrollViewPager;
import com.mx.garrano.R;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.utils.PreferencesUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**选择学校
 */
public class SelectSchoolActivity extends BaseActivity implements
		android.view.View.OnClickListener {

	private TextView titleView;
	private TextView selectSchoolView;
	private TextView closeView;
	private NoScrollViewPager mViewPager;
	private CustomPagerAdapter pagerAdapter;
	private SelectSchoolAdapter adapter;
	private ImageView mIvAdd;
	private RelativeLayout rl_top_search;
	private StudyRouster studyRouster;
	private AddSchoolHelp addSchoolHelp;
	/**
	 * Index of the level now shown. After `onCreate`, `replace2Next` and `goBack`, `titles`,
	 * `pids` and `mPageViews` each hold `currentindex + 1` entries.
	 */
	private int currentindex = 0;
	/**已选学校列表*/
	ArrayList<SchoolData> sList = new ArrayList<SchoolData>();
	/**用于设置标题*/
	private ArrayList<String> titles = new ArrayList<String>();
	/**用于缓存页面*/
	private Vector<View> mPageViews = new Vector<View>();
	/**
	 * Parent code whose children each level lists. Index 0 is the unit code read from preferences.
	 */
	private ArrayList<String> pids = new ArrayList<String>();
	/** 当前登录用户名 */
	private String username = "";
	/** 调用来源, 为 1 时确认后弹出添加学校对话框 */
	private int from = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exam_selectschool);
		// Registration is paired with the unregister in `onDestroy`, so `onEventMainThread` only
		// gets events while the activity exists.
		EventBus.getDefault().register(this);
		findViewById(R.id.lv_school).setVisibility(View.GONE);
		findViewById(R.id.content).setVisibility(View.GONE);
		// Value 1 makes the confirm button show the add-school dialog instead of returning the
		// list.
		from = getIntent().getIntExtra("from", 0);
		addSchoolHelp = new AddSchoolHelp(this);
		addSchoolHelp.setListener(new AddSchoolListener(this));

		mViewPager = (NoScrollViewPager) findViewById(R.id.viewpager);
		mViewPager.setNoScroll(true);
		mViewPager.setVisibility(View.VISIBLE);
		ListView mListView = new ListView(this);
		mListView.setVerticalScrollBarEnabled(false);
		mListView.setDividerHeight(0);
		mPageViews.add(mListView);
		pagerAdapter = new CustomPagerAdapter(this, mPageViews);
		mViewPager.setAdapter(pagerAdapter);

		adapter = new SelectSchoolAdapter(this);
		mListView.setAdapter(adapter);
		ArrayList<SchoolData> list = (ArrayList<SchoolData>) getIntent()
				.getSerializableExtra("schoolList");
		sList.addAll(list);
		titles.add("选择学校");
		String uintName = PreferencesUtils.getSharePreStr(this, "UNITCODE");
		pids.add(uintName);
		titleView = (TextView) findViewById(R.id.content_info);
		titleView.setText(titles.get(currentindex));
		selectSchoolView = (TextView) findViewById(R.id.tv_select);// 已选学校View
		closeView = (TextView) findViewById(R.id.tv_save_modify);
		closeView.setText("关闭");
		closeView.setVisibility(View.VISIBLE);
		closeView.setOnClickListener(this);
		findViewById(R.id.left_back_layout).setOnClickListener(this);
		findViewById(R.id.tv_sure).setOnClickListener(this);

		selectSchoolView.setText("查看已选(" + sList.size() + ")");
		updateSelectedView();
		selectSchoolView.setOnClickListener(this);
		mIvAdd = (ImageView) findViewById(R.id.iv_add);
		mIvAdd.setVisibility(View.VISIBLE);
		mIvAdd.setOnClickListener(this);
		rl_top_search = (RelativeLayout) findViewById(R.id.rl_top_search);
		rl_top_search.setOnClickListener(this);
		// Loads the top level, which is the children of the user's own unit code.
		loadSchoolList(uintName);
		username = PreferencesUtils.getSharePreStr(SelectSchoolActivity.this,
				"account_username");// 当前登录用户名
		// A failed lookup leaves `studyRouster` null. The add button tries the lookup again before
		// it gives up.
		try {
			studyRouster = DBManager.Instance(SelectSchoolActivity.this)
					.getRousterDb().queryByPtotypeandJid(5, username);// 取当前登录用户所在的单位
		} catch (Exception e) {
		}

	}

	/**
	 * Adds one level under `data`. For example, from index 0 a school with id `A` gives index 1,
	 * `pids` [unit, `A`] and the school name as title. The `adapter` field is replaced, so the
	 * reply loaded here fills the new page and not the old one.
	 */
	public void replace2Next(SchoolData data) {
		currentindex++;
		titles.add(data.getName());
		pids.add(data.getSchoolid());
		titleView.setText(titles.get(currentindex));
		// 新建一个页
		ListView mListView = new ListView(this);
		mListView.setVerticalScrollBarEnabled(false);
		mListView.setDividerHeight(0);
		adapter = new SelectSchoolAdapter(this);
		mListView.setAdapter(adapter);
		mPageViews.add(mListView);
		// The pager must learn the new page count before `setCurrentItem` can move to it.
		pagerAdapter.notifyDataSetChanged();
		mViewPager.setCurrentItem(currentindex);
		loadSchoolList(data.getSchoolid()); // 取下一级的列表
	}

	/**
	 * EventBus delivers this on the main thread. Null events and other controls are ignored.
	 */
	public void onEventMainThread(ISelectSchoolEvent event) {
		if (event != null) {
			if (event.getControl() == ISelectSchoolEvent.SelectControl.replaceFragment) {
				replace2Next(event.getSchoolData());
			} else if(event.getControl() == ISelectSchoolEvent.SelectControl.updateView){
				updateSelectedView();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onClick(View mView) {
		switch (mView.getId()) {
		case R.id.iv_add:
			Intent inte = new Intent(SelectSchoolActivity.this,
					CreateSchoolActivty.class);
			// At the root the parent name comes from the user's unit record. If that record is
			// still missing, a toast is shown and `break` skips launching the create screen.
			if (currentindex == 0) { // 表明在学校页面
				if (studyRouster == null) {
					try {
						studyRouster = DBManager.Instance(
								SelectSchoolActivity.this).getRousterDb()
								.queryByPtotypeandJid(5, username);// 取当前登录用户所在的单位
					} catch (Exception e) {
					}
				}
				if (studyRouster != null) {
					inte.putExtra("pname", studyRouster.getORGNAME());
				} else {
					Toast.makeText(SelectSchoolActivity.this, "无法获取当前用户单位,不能新建学校", Toast.LENGTH_SHORT).show();
					break;
				}
			} else {
				inte.putExtra("pname", titles.get(currentindex));
			}
			inte.putExtra("pid", pids.get(currentindex));// 取当前学校的code
			// Request code 2 is handled in `onActivityResult` as a newly created school.
			startActivityForResult(inte, 2);
			break;
		case R.id.rl_top_search:
			Intent s = new Intent(this, SearchSchoolActivity.class);
			s.putExtra("schoolList", sList);
			s.putExtra("from", from);
			startActivityForResult(s, 3);
			break;
		case R.id.tv_sure:
			// With `from` 1 the dialog gets `sList`. Otherwise `sList` goes back to the caller
			// under result code 105.
			if (from == 1) {
				addSchoolHelp.showDialog(sList);
			} else {
				Intent i = new Intent();
				i.putExtra("schoolList", sList);
				setResult(105, i);
				finish();
			}
			break;
		case R.id.tv_select:
			Intent intent = new Intent(SelectSchoolActivity.this,
					SchoolSelectedActivity.class);
			intent.putExtra("schoolList", sList);
			intent.putExtra("from", from);
			startActivityForResult(intent, 1);
			break;
		case R.id.left_back_layout:
			goBack();
			break;
		case R.id.tv_save_modify:
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The selected-list screen (request 1) and search (request 3) each reply with a result
		// code equal to their request code. The activity then returns `sList` with 105 and
		// finishes, even when the copy inside the try fails.
		if ((requestCode == 1 && resultCode == 1)
				|| (requestCode == 3 && resultCode == 3)) {
			try {
				ArrayList<SchoolData> mList = (ArrayList<SchoolData>) data
						.getSerializableExtra("schoolList");
				sList.clear();
				sList.addAll(mList);
				selectSchoolView.setText("查看已选(" + sList.size() + ")");
				adapter.setSelectedList(sList);
				adapter.notifyDataSetChanged();
				updateSelectedView();
			} catch (Exception e) {
			}
			Intent i = new Intent();
			i.putExtra("schoolList", sList);
			setResult(105, i);
			finish();
		} else if (requestCode == 2 && resultCode == 2) {// 新建学校
			try {
				SchoolBean bean = (SchoolBean) data
						.getSerializableExtra("school");
				SchoolData sdata = new SchoolData();
				if (bean.getId() != null && bean.getId().length() > 0) {
					sdata.setSchoolid(bean.getId());
					sdata.setName(bean.getName());
					sdata.setmType("1");// 继续添加的ID区分
					ArrayList<SchoolData> mList = adapter.getData();
					mList.add(sdata);
					adapter.setData(mList);
					adapter.setSelectedList(sList);
					adapter.notifyDataSetChanged();
				} else {// 未返回ID时重新加载当前列表
					loadSchoolList(pids.get(currentindex)); // 取下一级的列表
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * The bottom bar is hidden while nothing is selected, and the counter text is refreshed either
	 * way.
	 */
	private void updateSelectedView() {
		if (sList.size() == 0) {
			findViewById(R.id.ll_bottom).setVisibility(View.GONE);
		} else {
			findViewById(R.id.ll_bottom).setVisibility(View.VISIBLE);
		}
		selectSchoolView.setText("查看已选(" + sList.size() + ")");
	}

	/**
	 * At the root this closes the activity. Deeper, it removes the top entry from all three lists.
	 * For example, index 2 becomes 1. It also takes `adapter` back from the previous `ListView`,
	 * so later reloads and selection updates reach the visible page.
	 */
	private void goBack() {
		try {
			if (currentindex == 0) {
				finish();
			} else {
				mPageViews.remove(currentindex);
				pagerAdapter.notifyDataSetChanged();
				titles.remove(currentindex);
				pids.remove(currentindex);
				currentindex -= 1;
				adapter = (SelectSchoolAdapter) ((ListView) mPageViews.get(currentindex)).getAdapter();
				titleView.setText(titles.get(currentindex));
				mViewPager.setCurrentItem(currentindex);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed so that it steps up one level instead of closing the
		// screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 加载学校列表
	 */
	private void loadSchoolList(String id) {
		try {
			((MyApplication) getApplication()).getNetInterFace()
					.getCheckSchoolList(new SchoolListCallback(this), id, ""); // 取下一级的列表
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解析学校列表数据
	 * 
	 * @param jsonString 接口返回的JSON
	 */
	final void parseSchoolList(String jsonString) {
		ArrayList<SchoolData> mList = new ArrayList<SchoolData>();
		try {
			if (jsonString.length() > 0) {
				JSONObject jsonObject2 = new JSONObject(jsonString);
				JSONArray array = null;
				if (jsonObject2 != null) {
					if (jsonObject2.getBoolean("ret")) {
						array = Utils.getJsonArray(jsonObject2, "list");
						if (array != null) {
							for (int i = 0; i < array.length(); i++) {
								JSONObject object = array.getJSONObject(i);
								SchoolData data = new SchoolData();
								data.setName(Utils.isNull(object, "name"));
								data.setSchoolid(Utils.isNull(object, "code"));// ID转
																				// code
								data.setmType(Utils.isNull(object, "type"));
								mList.add(data);
							}
							// Type "3" rows go first and every other row is relabelled "1",
							// keeping relative order. For example, types [1, 3, 2, 3] become [3,
							// 3, 1, 1].
							if (mList.size() > 0) {
								ArrayList<SchoolData> list2 = new ArrayList<SchoolData>();
								ArrayList<SchoolData> list3 = new ArrayList<SchoolData>();
								for (int i = 0; i < mList.size(); i++) {
									SchoolData mData = mList.get(i);
									if ("3".equals(mData.getmType())) {
										list2.add(mData);
									} else {
										mData.setmType("1");// 继续添加的ID区分
										list3.add(mData);
									}
								}
								mList.clear();
								mList.addAll(list2);
								mList.addAll(list3);
								list2.clear();
								list3.clear();
							}
						}
					} else {
						Toast.makeText(this, jsonObject2.getString("msg"),
								Toast.LENGTH_SHORT).show();
					}
				}

				// This fills the adapter that is current when the reply arrives, so a level change
				// during the request decides which page gets the rows.
				adapter.setData(mList);
				adapter.setSelectedList(sList);
				adapter.notifyDataSetChanged();
			} else {
				Toast.makeText(this,
						DateUtil.getString(this, R.string.net_work_erro),
						Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
