/*
 * Searches schools by keyword and lets the user toggle results into a picked list, which is
 * returned to the caller. A tap on the search button hands the text to ExaminationOperator with
 * searchCallback. onStart marks a search in flight and shows the loading dialog, and onSuccess or
 * onFailure clear that mark, close the dialog and then either replace the result rows or show a
 * toast. Item taps, select-all and deselect-all all edit selectedSchools by comparing schoolid,
 * and the adapter is given that same list. Confirm returns the picks under "schoolList" with
 * result code 3.
 */
package com.campus.danger;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.conmon.SchoolData;
import com.campus.danger.adapter.SearchSchoolAdapter;
import com.campus.specialexamination.ExaminationOperator;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.R;
import com.mx.garrano.view.Loading;

import java.util.ArrayList;

public class SearchSchoolActivity extends BaseActivity implements
        View.OnClickListener {
    private LinearLayout topLayout;// 顶部布局
    private TextView curSelectView;// 当前已选
    private TextView selectAllView;// 全选
    private TextView topDividerView;
    private TextView selectCountView;// 查看已选(#)
    private ListView schoolListView;// 学校列表
    private SearchSchoolAdapter schoolAdapter;// 学校列表适配器
    /**
     * Rows of the latest search; list positions map directly to indexes here, and each successful
     * search replaces all of them.
     */
    private ArrayList<SchoolData> searchResults = new ArrayList<SchoolData>();// 学校搜索结果
    /**
     * Picks kept unique by schoolid through indexOfSchool and isSchoolSelected; seeded from the
     * caller's "schoolList" extra.
     */
    private ArrayList<SchoolData> selectedSchools = new ArrayList<SchoolData>();// 已选学校
    /**
     * True from onStart until onSuccess or onFailure; while set, the search button only shows a
     * toast, so a second tap starts no other request.
     */
    private boolean searching = false;// 搜索中
    private EditText searchEdit;// 搜索编辑框
    private TextView searchButton;// 搜索按钮
    private Loading loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_searchshcool);
        loading = new Loading(this, R.style.alertdialog_theme);
        // A missing or wrongly typed extra is swallowed, leaving the pick list empty.
        try {
            ArrayList<SchoolData> list = (ArrayList<SchoolData>) getIntent()
                    .getSerializableExtra("schoolList");
            selectedSchools.addAll(list);
        } catch (Exception ex) {
        }
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initViews() {
        findViewById(R.id.tv_back).setOnClickListener(this);
        findViewById(R.id.ll_search).setVisibility(View.VISIBLE);
        findViewById(R.id.tv_title).setVisibility(View.GONE);
        searchButton = (TextView) findViewById(R.id.tv_save);
        searchButton.setOnClickListener(this);
        searchButton.setText("搜索");
        searchButton.setTextColor(getResources().getColor(
                R.color.color_title));
        searchEdit = (EditText) findViewById(R.id.search_edit);
        topLayout = (LinearLayout) findViewById(R.id.ll_top);
        curSelectView = (TextView) findViewById(R.id.tv_cur_select);
        selectAllView = (TextView) findViewById(R.id.tv_all);
        selectAllView.setOnClickListener(this);
        topDividerView = (TextView) findViewById(R.id.tv_topdivider);
        selectCountView = (TextView) findViewById(R.id.tv_select);
        selectCountView.setText("查看已选(" + selectedSchools.size()
                + ")");
        hideBottomBar();
        hideTopLayout();
        selectCountView.setOnClickListener(this);
        findViewById(R.id.tv_sure).setOnClickListener(this);
        schoolListView = (ListView) findViewById(R.id.lv_school);
        schoolAdapter = new SearchSchoolAdapter(this);
        schoolListView.setAdapter(schoolAdapter);
        schoolListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                // A tap toggles the row by schoolid: an unpicked school is appended and a picked
                // one is removed at its first match, so tapping the same row twice restores the
                // list.
                SchoolData sData = searchResults.get(position);
                int index = indexOfSchool(sData);
                if (index == -1) {
                    selectedSchools.add(sData);
                } else {
                    selectedSchools.remove(index);
                }
                schoolAdapter.notifyDataSetChanged();
                hideBottomBar();
                hideTopLayout();
            }
        });
    }

    /**
     * 隐藏上方选择布局
     */
    private void hideTopLayout() {
        topLayout.setVisibility(View.GONE);
    }

    /**
     * 隐藏底部查看已选栏
     */
    private void hideBottomBar() {
        findViewById(R.id.ll_bottom).setVisibility(View.GONE);
    }

    /**
     * 全选
     */
    private void selectAll() {
        // Appends each result not yet picked, so earlier picks keep their order and no schoolid is
        // added twice; picks A with results A,B,C end as A,B,C.
        for (int i = 0; i < searchResults.size(); i++) {
            SchoolData item = searchResults.get(i);
            if (!isSchoolSelected(item)) {
                selectedSchools.add(item);
            }
        }
    }

    /**
     * 全不选
     */
    private void deselectAll() {
        // Removes the first pick matching each result, and picks outside the current results stay;
        // picks A,X with results A,B end as X.
        for (int i = 0; i < searchResults.size(); i++) {
            SchoolData item = searchResults.get(i);
            int index = indexOfSchool(item);
            if (index != -1) {
                selectedSchools.remove(index);
            }
        }
    }

    /**
     * 判断学校是否已在已选列表
     */
    private boolean isSchoolSelected(SchoolData data) {
        boolean isContain = false;
        for (int i = 0; i < selectedSchools.size(); i++) {
            // Matches by schoolid text rather than by object, so a row from a new search matches
            // an earlier pick of the same school.
            if (data.getSchoolid().equals(selectedSchools.get(i).getSchoolid())) {
                isContain = true;
                break;
            }
        }
        return isContain;
    }

    /**
     * 返回学校在已选列表中的位置，不在则返回-1
     */
    private int indexOfSchool(SchoolData data) {
        int index = -1;
        for (int i = 0; i < selectedSchools.size(); i++) {
            // Returns the first match, the same one the toggle and deselect paths remove.
            if (data.getSchoolid().equals(selectedSchools.get(i).getSchoolid())) {
                index = i;
                break;
            }
        }
        return index;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // && binds tighter than ||, so this accepts code 1 with result 1 or code 3 with result 3.
        // The picks are replaced by the returned list and sent on to the caller with result code
        // 105.
        if (requestCode == 1 && resultCode == 1 || requestCode == 3
                && resultCode == 3) {
            try {
                ArrayList<SchoolData> list = (ArrayList<SchoolData>) data
                        .getSerializableExtra("schoolList");
                selectedSchools.clear();
                selectedSchools.addAll(list);
                selectCountView.setText("查看已选(" + selectedSchools.size()
                        + ")");
                schoolAdapter.setSelectedList(selectedSchools);
                schoolAdapter.notifyDataSetChanged();
                hideBottomBar();
                hideTopLayout();
            } catch (Exception e) {
            }
            Intent d = new Intent();
            d.putExtra("schoolList", selectedSchools);
            setResult(105, d);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back leaves without setting a result.
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_sure:
                Intent d = new Intent();
                d.putExtra("schoolList", selectedSchools);
                // Result code 3 is the value the caller's onActivityResult checks for this screen.
                setResult(3, d);
                finish();
                break;
            case R.id.tv_all: {
                // The label holds the mode: while it reads 全选 a tap selects all current results
                // and flips it, otherwise it deselects them and flips it back.
                if ("全选".equals(selectAllView.getText().toString())) {
                    selectAll();
                    schoolAdapter.notifyDataSetChanged();
                    selectAllView.setText("全不选");
                } else {
                    deselectAll();
                    schoolAdapter.notifyDataSetChanged();
                    selectAllView.setText("全选");
                }
                hideTopLayout();
                hideBottomBar();
            }
            break;
            case R.id.tv_save:
                // A search in flight or empty input only shows a toast; text of only spaces
                // passes, since only length zero is refused.
                if (searching) {
                    Toast.makeText(this, "正在搜索，请稍等", Toast.LENGTH_SHORT).show();
                    break;
                }
                String key = searchEdit.getText().toString();
                if (key.length() == 0) {
                    Toast.makeText(this, "请输入内容再搜索", Toast.LENGTH_SHORT).show();
                    break;
                }
                // Each search uses a new operator that reports through the shared searchCallback.
                ExaminationOperator operator = new ExaminationOperator(this, searchCallback);
                operator.searchSchool(key);
                break;
        }
    }

    /**
     * Both outcome paths reset searching and close the loading dialog before handling the data.
     */
    private AsyEvent searchCallback = new AsyEvent() {
        @Override
        public void onSuccess(Object obj) {
            searching = false;
            if (loading != null) {
                loading.close(null);
            }
            try {
                // An object of another type fails this cast before the rows are cleared, so the
                // old rows remain.
                ArrayList<SchoolData> schools = (ArrayList<SchoolData>) obj;
                searchResults.clear();
                searchResults.addAll(schools);
                schoolAdapter.setData(searchResults);
                schoolAdapter.setSelectedList(selectedSchools);
                schoolAdapter.notifyDataSetChanged();
            } catch (Exception ex) {

            }
            hideTopLayout();
        }

        @Override
        public void onStart() {
            searching = true;
            // The dialog is shown only when it is not already up, so repeated starts call
            // showTitle once.
            if (loading != null && !loading.isShowing()) {
                loading.showTitle("搜索中...");
            }
        }

        @Override
        public void onFailure(Object msg) {
            searching = false;
            if (loading != null) {
                loading.close(null);
            }
            String error = null;
            try {
                // A message that is not a String fails the cast and stays null; a null or empty
                // message falls back to the generic failure toast.
                error = (String) msg;
            } catch (Exception ex) {

            }
            if (error == null || "".equals(error)) {
                Toast.makeText(SearchSchoolActivity.this, "搜索失败", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(SearchSchoolActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        }
    };
}
