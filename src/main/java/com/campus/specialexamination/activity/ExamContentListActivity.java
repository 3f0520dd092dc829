/*
 * Shows the check contents a caller passes in as "examContentList" and lets the user either view
 * one or choose one. Tapping a row opens ExamContentActivity for that entry's id. The adapter's
 * select callback instead returns the chosen item with RESULT_OK and closes the screen. The
 * adapter holds the same list object as contentList, so positions from both callbacks index the
 * same entries.
 */
package com.campus.specialexamination.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;

import com.campus.activity.BaseActivity;
import com.campus.specialexamination.adapter.ExamContentListAdapter;
import com.campus.specialexamination.bean.BaseBean;
import com.mx.garrano.R;
import com.mx.garrano.view.ListViewInScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择检查内容
 */
public class ExamContentListActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, ExamContentListAdapter.OnSelectListener {

    private ListViewInScrollView listView;
    private ExamContentListAdapter adapter;
    private List<BaseBean> contentList = new ArrayList<BaseBean>();

    private void initViews() {
        ((TextView) findViewById(R.id.content_info)).setText("选择检查内容");
        findViewById(R.id.left_back_layout).setOnClickListener(this);

        // Replaces the initial empty list with the caller's list.
        contentList = (List<BaseBean>) getIntent().getSerializableExtra("examContentList");

        listView = (ListViewInScrollView) findViewById(R.id.lv_exam_content);
        listView.setOnItemClickListener(this);
        adapter = new ExamContentListAdapter(this, this, contentList);
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_back_layout:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to run before setContentView for the title-less window to take effect.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_exam_content_list);

        initViews();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows whose id is empty do nothing on tap.
        if (!TextUtils.isEmpty(contentList.get(position).getId())) {
            Intent intent = new Intent();
            intent.setClass(this, ExamContentActivity.class);
            intent.putExtra("from", 1);
            intent.putExtra("id", contentList.get(position).getId());
            intent.putExtra("title", contentList.get(position).getName());
            startActivity(intent);
        }
    }

    @Override
    public void onSelect(int position) {
        Intent data = new Intent();
        // The chosen BaseBean goes back under "seleContent" and reaches only a caller that started
        // this screen for a result.
        data.putExtra("seleContent", contentList.get(position));
        setResult(RESULT_OK, data);
        finish();
    }

}
