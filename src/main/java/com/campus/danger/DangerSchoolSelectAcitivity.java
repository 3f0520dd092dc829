/*
 * Lets the user drill down an organisation tree and hand one chosen school back to the caller.
 * onCreate builds page 0 and either fetches its rows over the network (from extra 0) or fills it
 * from the caller's listDatas. Each fetch goes through loadSchools, whose callback feeds
 * parseSchoolList, which fills whatever adapter schoolAdapter holds when the reply arrives. pages,
 * titles and currentIndex move together: replace2Next pushes one entry onto each and goBack pops
 * them. The EventBus subscription opened in onCreate drives the drill-down and stays open until
 * onDestroy unregisters it, while the view-selected child and the search screen report back
 * through onActivityResult.
 */
package com.campus.danger;

import android.content.Intent;
import android.os.Bundle;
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
import com.campus.danger.adapter.SelectSchoolAdapter;
import com.campus.specialexamination.adapter.CustomPagerAdapter;
import com.campus.specialexamination.interceptor.ISelectSchoolEvent;
import com.campus.specialexamination.view.NoScrollViewPager;
import com.mx.garrano.R;
import com.mx.garrano.utils.PreferencesUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Picks schools for the danger module as a stack of drill-down pages in one pager. Page 0 lists
 * schools under the stored org id, and each replaceFragment event pushes a child page. Results go
 * back through setResult with RESULT_OK and a "schoolData" extra.
 */
public class DangerSchoolSelectAcitivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Index of the visible page; pages and titles each hold currentIndex + 1 entries, so index 0
     * is the root list. For example, after two drill-downs it is 2 and titles holds three names.
     */
    private int currentIndex = 0;// 当前页下标
    private TextView selectCountView;
    private TextView contentInfoView;
    private TextView closeView;
    /**
     * Schools picked so far, seeded from the caller's "schoolList" extra; it is handed to each
     * adapter as its selected list, and its first or last entry is what gets returned.
     */
    private ArrayList<SchoolData> selectedSchools = new ArrayList<SchoolData>();
    private ArrayList<String> titles = new ArrayList<String>();
    private NoScrollViewPager viewPager;
    /**
     * One ListView per drill-down level; every add or remove here is followed by
     * pagerAdapter.notifyDataSetChanged() so the pager sees the new page count.
     */
    private Vector<View> pages = new Vector<View>();
    private CustomPagerAdapter pagerAdapter;
    /**
     * Adapter of the newest page only: replace2Next swaps in a fresh one, and parseSchoolList
     * writes into whichever adapter is held here when a reply lands.
     */
    private SelectSchoolAdapter schoolAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_selectschool);
        EventBus.getDefault().register(this);
        // The layout's own school list and content area are hidden; the pager below takes their
        // place.
        findViewById(R.id.lv_school).setVisibility(View.GONE);
        findViewById(R.id.content).setVisibility(View.GONE);
        findViewById(R.id.rl_top_search).setOnClickListener(this);
        viewPager = (NoScrollViewPager) findViewById(R.id.viewpager);
        viewPager.setNoScroll(true);
        viewPager.setVisibility(View.VISIBLE);
        ListView schoolList = new ListView(this);
        schoolList.setVerticalScrollBarEnabled(false);
        schoolList.setDividerHeight(0);
        pages.add(schoolList);
        pagerAdapter = new CustomPagerAdapter(this, pages);
        viewPager.setAdapter(pagerAdapter);
        schoolAdapter = new SelectSchoolAdapter(this);
        schoolList.setAdapter(schoolAdapter);
        // The caller must always send "schoolList", since addAll on a missing extra throws.
        ArrayList<SchoolData> dataList = (ArrayList<SchoolData>) getIntent()
                .getSerializableExtra("schoolList");// 已选的数据
        selectedSchools.addAll(dataList);
        titles.add("选择学校");
        // The org id stored in preferences is the root code for the first network fetch.
        String orgId = PreferencesUtils.getSharePreStr(this, "ORGID");
        contentInfoView = (TextView) findViewById(R.id.content_info);
        contentInfoView.setText(titles.get(currentIndex));
        selectCountView = (TextView) findViewById(R.id.tv_select);
        closeView = (TextView) findViewById(R.id.tv_save_modify);
        closeView.setText("关闭");
        closeView.setOnClickListener(this);
        findViewById(R.id.left_back_layout).setOnClickListener(this);
        findViewById(R.id.tv_sure).setOnClickListener(this);
        selectCountView.setText("查看已选(" + selectedSchools.size()
                + ")");
        refreshSelectedCount();
        selectCountView.setOnClickListener(this);
        // from 0 (or absent) means a fresh picker: fetch the root level and offer the close
        // button. Any other value means the caller already has the rows in listDatas, so search
        // and close are hidden and the list is shown with adapter type 1 without any fetch.
        if (getIntent().getIntExtra("from", 0) == 0) {
            loadSchools(orgId);
            closeView.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.rl_top_search).setVisibility(View.GONE);
            closeView.setVisibility(View.GONE);
            ArrayList<SchoolData> datas = (ArrayList<SchoolData>) getIntent()
                    .getSerializableExtra("listDatas");
            schoolAdapter.setData(datas);
            schoolAdapter.setType(1);
            schoolAdapter.setSelectedList(selectedSchools);
            schoolAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Requests the child list for code asynchronously; the reply reaches parseSchoolList through
     * onResult. A failure to start the request is only printed, leaving the page as it is.
     */
    private void loadSchools(String code) {// 加载学校列表
        try {
            ((MyApplication) getApplication()).getNetInterFace()
                    .getSearchSchoolList(new HttpGetNetData.HttpGetInterFace() {

                @Override
                public void onStart() {

                }

                @Override
                public void onResult(String res) {
                    parseSchoolList(res);

                }
            }, code);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rewrites the "view selected" label with the current count, so three picks show 查看已选(3).
     */
    private void refreshSelectedCount() {
        if(selectedSchools.size() == 0){
            findViewById(R.id.ll_bottom).setVisibility(View.GONE);
        }else{
            findViewById(R.id.ll_bottom).setVisibility(View.VISIBLE);
        }
        selectCountView.setText("查看已选(" + selectedSchools.size()
                + ")");
        findViewById(R.id.ll_bottom).setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 comes from the "view selected" child started in onClick, which is this same
        // screen: it returns its pick with RESULT_OK under "schoolData". The selection is
        // replaced by it, then passed up the same way and the activity closes.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            try {
                SchoolData school = (SchoolData) data
                        .getSerializableExtra("schoolData");
                selectedSchools.clear();
                selectedSchools.add(school);
                selectCountView.setText("查看已选(" + selectedSchools.size()
                        + ")");
                schoolAdapter.setSelectedList(selectedSchools);
                schoolAdapter.notifyDataSetChanged();
                refreshSelectedCount();
            } catch (Exception e) {

            }
            Intent d = new Intent();
            d.putExtra("schoolData", data.getSerializableExtra("schoolData"));
            setResult(RESULT_OK, d);
            finish();
        } else if (requestCode == 3 && resultCode == 3) {
            Intent d = new Intent();
            d.putExtra("schoolData", data.getSerializableExtra("schoolData"));
            setResult(RESULT_OK, d);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs the register in onCreate so the bus stops delivering events to this destroyed
        // activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Close leaves at once from any level, without setting a result.
            case R.id.tv_save_modify:
                finish();
                break;
            case R.id.left_back_layout:
                goBack();
                break;
            // Opens this same screen with the current picks; from is not set, so the child takes
            // the network branch, and its answer comes back as request code 1.
            case R.id.tv_select:
                Intent intent = new Intent(DangerSchoolSelectAcitivity.this,
                        DangerSchoolSelectAcitivity.class);
                intent.putExtra("schoolList", selectedSchools);
                startActivityForResult(intent, 1);
                break;
            case R.id.rl_top_search: {
                intent = new Intent(this, SearchSchoolActivity.class);
                startActivityForResult(intent, 3);
            }
            break;
            // Returns only the first picked school; the list must hold at least one, as get(0) on
            // an empty list throws.
            case R.id.tv_sure:
                Intent intent2 = new Intent();
                intent2.putExtra("schoolData", selectedSchools.get(0));
                setResult(RESULT_OK, intent2);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Called by EventBus on the main thread. replaceFragment pushes a level for the event's
     * school, updateView returns the most recently added pick and closes, and other controls are
     * ignored.
     */
    public void onEventMainThread(ISelectSchoolEvent event) {
        if (event != null) {
            if (event.getControl() == ISelectSchoolEvent.SelectControl.replaceFragment) {
                replace2Next(event.getSchoolData());
            } else if (event.getControl() == ISelectSchoolEvent.SelectControl.updateView) {
                Intent d = new Intent();
                d.putExtra("schoolData", selectedSchools.get(selectedSchools.size() - 1));
                setResult(RESULT_OK, d);
                finish();
            }
        }
    }

    /**
     * The back key steps up one level instead of leaving and reports the event as handled; other
     * keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            b = true;
        } else {
            b = super.onKeyDown(keyCode, event);
        }
        return b;
    }

    /**
     * At the root it finishes; otherwise it drops the top page and title and shows the level
     * below, e.g. from index 2 it removes entry 2 and lands on 1. The level below keeps the rows
     * it already had; nothing is fetched again.
     */
    private void goBack() {
        try {
            if (currentIndex == 0) {
                finish();
            } else {
                pages.remove(currentIndex);
                pagerAdapter.notifyDataSetChanged();
                titles.remove(currentIndex);
                currentIndex--;
                contentInfoView.setText(titles.get(currentIndex));
                viewPager.setCurrentItem(currentIndex);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Pushes a level for data: its name becomes the title, a new list and adapter become the last
     * page and are shown, then loadSchools fetches that school's children by schoolid. The adapter
     * is replaced before the fetch so the reply fills the new page.
     */
    public void replace2Next(SchoolData data) {
        currentIndex++;
        titles.add(data.getName());
        contentInfoView.setText(titles.get(currentIndex));
        ListView schoolList = new ListView(this);
        schoolList.setVerticalScrollBarEnabled(false);
        schoolList.setDividerHeight(0);
        schoolAdapter = new SelectSchoolAdapter(this);
        schoolList.setAdapter(schoolAdapter);
        pages.add(schoolList);
        pagerAdapter.notifyDataSetChanged();
        viewPager.setCurrentItem(currentIndex);
        loadSchools(data.getSchoolid());
    }

    /**
     * Builds rows from a reply holding ret, a list of name, code and type items, and msg on
     * failure; each code becomes a schoolid.
     */
    private void parseSchoolList(String jsonStr) {// 解析学校列表
        ArrayList<SchoolData> homeSchoolList = new ArrayList<SchoolData>();
        try {
            // An empty reply counts as a network error: a toast shows and the current rows are
            // kept.
            if (jsonStr.length() > 0) {// 收到返回
                JSONObject jsonObject = new JSONObject(jsonStr);
                if (jsonObject != null) {
                    if (jsonObject.getBoolean("ret")) {
                        JSONArray itemList = Utils
                                .getJsonArray(jsonObject, "list");
                        if (itemList != null) {
                            for (int i = 0; i < itemList.length(); i++) {
                                JSONObject itemObject = itemList
                                        .getJSONObject(i);
                                SchoolData sData = new SchoolData();
                                sData.setName(Utils.isNull(itemObject,
                                        "name"));
                                sData.setSchoolid(Utils.isNull(itemObject,
                                        "code"));
                                sData.setmType((Utils.isNull(
                                        itemObject, "type")));
                                homeSchoolList.add(sData);
                            }
                            // Reorders so type "3" entries come first and every other type is
                            // rewritten to "1", each group keeping its order. For example, types
                            // 1,3,2,3 become 3,3,1,1, the last two rows being the former 1 and 2.
                            if (homeSchoolList.size() > 0) {
                                ArrayList<SchoolData> homeList3 = new ArrayList<SchoolData>();
                                ArrayList<SchoolData> homeOtherList = new ArrayList<SchoolData>();
                                for (int i = 0; i < homeSchoolList.size(); i++) {
                                    SchoolData data = homeSchoolList.get(i);
                                    if ("3".equals(data.getmType())) {
                                        homeList3.add(data);
                                    } else {
                                        data.setmType("1");
                                        homeOtherList.add(data);
                                    }
                                }
                                homeSchoolList.clear();
                                homeSchoolList.addAll(homeList3);
                                homeSchoolList.addAll(homeOtherList);
                                homeList3.clear();
                                homeOtherList.clear();
                            }

                        }
                    } else {
                        // On ret false the server message is shown, and the page is then set to
                        // the still empty list below.
                        Toast.makeText(DangerSchoolSelectAcitivity.this,
                                jsonObject.getString("msg"),
                                Toast.LENGTH_SHORT).show();
                    }
                }
                // Reached on both ret outcomes, so a failed reply empties the page; the current
                // picks are passed along so the adapter can see them.
                schoolAdapter.setData(homeSchoolList);
                schoolAdapter.setSelectedList(selectedSchools);
                schoolAdapter.notifyDataSetChanged();
            } else {
                Toast.makeText(DangerSchoolSelectAcitivity.this,
                        DateUtil.getString(this, R.string.net_work_erro),
                        Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            // Malformed JSON or a missing ret lands here before the adapter is touched, so the
            // page keeps its old rows.
            ex.printStackTrace();
        }
    }
}
