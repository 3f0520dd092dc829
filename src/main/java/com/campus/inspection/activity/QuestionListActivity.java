/*
 * Lists the problems raised for one inspection point, ten per page, with pull-to-refresh and
 * load-more. getData passes the shared problems list, pointId and pageIndex to InspectionOperator,
 * and success and fail react afterward. refresh resets pageIndex to 1 and load-more increments it.
 * success picks the empty or content view and decides from the list size whether another page may
 * exist, while fail steps pageIndex back. Tapping an item opens QuestionInfoActivity with that
 * problem's uuid.
 */
package com.campus.inspection.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.campus.activity.ABaseActivity;
import com.campus.baseadapter.CommonAdapter;
import com.campus.http.okgo.OKGoEvent;
import com.campus.inspection.AdapterHelp;
import com.campus.inspection.InspectionOperator;
import com.campus.specialexamination.bean.SampleProblemBean;
import com.mx.garrano.R;
import com.mx.garrano.view.RTPullListView;
import com.mx.garrano.view.xlistview.XListView;

import java.util.ArrayList;

/**
 * 某检测点所产生的问题列表
 */
public class QuestionListActivity extends ABaseActivity implements
        View.OnClickListener {

    private RTPullListView pullListView;
    private XListView listView;

    // 对应的检测点ID
    private String pointId = "";

    // 数据和适配器
    private ArrayList<SampleProblemBean> problems = new ArrayList<>();
    private CommonAdapter adapter;

    // 当前页
    private int pageIndex = 1;

    /**
     * Its click listener calls refresh, so retrying always restarts from the first page.
     */
    private OKGoEvent questionEvent = generateEvent("\u52a0\u8f7d\u4e2d"
            , "\u52a0\u8f7d\u5931\u8d25", new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            refresh();
        }
    });

    private void readPointId() {
        pointId = getIntent().getStringExtra("pointid");
        if (TextUtils.isEmpty(pointId)) {
            pointId = "";
        }
    }

    public static void startActivity(Context context, String pointId) {
        Intent intent = new Intent(context, QuestionListActivity.class);
        intent.putExtra("pointid", pointId);

        context.startActivity(intent);
    }

    /**
     * Undoes the load-more increment, e.g. a failed request for page 3 leaves pageIndex at 2, so
     * the next load-more asks for page 3 again.
     */
    @Override
    public void fail(int code, Object data) {
        finishRefresh();
        if (pageIndex > 1) {
            pageIndex--; // 若加载更多失败，则还原页数
        }
    }

    public void finishRefresh() {
        if (pullListView != null) {
            pullListView.finishRefresh();
        }
    }

    @Override
    public void getData() {
        // The state and loading views are shown only for the first page, so a load-more keeps the
        // current list on screen.
        if (pageIndex == 1) {
            setIsShowStateView(true);
            setIsShowLoadingView(true);
        } else {
            setIsShowStateView(false);
            setIsShowLoadingView(false);
        }
        InspectionOperator operator = new InspectionOperator(this, questionEvent);
        operator.getQuestionList(problems, pointId, pageIndex);
    }

    @Override
    public void initView() {
        readPointId();

        // 顶部
        findView(R.id.left_back_layout).setOnClickListener(this);
        ((TextView) findView(R.id.content_info)).setText("\u95ee\u9898\u5217\u8868");

        // 下拉刷新
        pullListView = (RTPullListView) findViewById(R.id.refresh_view);
        pullListView.setBackgroundColor(Color.WHITE);
        pullListView.setRefreshListener(new RTPullListView.RefreshListener() {
            @Override
            public void onRefresh(RTPullListView refreshView) {
                refresh();
            }
        });

        // 列表部分
        listView = (XListView) findViewById(R.id.lv_data);
        needSetEmptyView(pullListView, listView);
        // Load-more stays off until success shows a full page.
        listView.setPullLoadEnable(false);

        // 适配器
        adapter = new AdapterHelp(this).getProblemAdapter(problems);
        listView.setAdapter(adapter);
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // With no problems loaded, load-more starts over at page 1 instead of skipping
                // ahead.
                if (problems.size() == 0) {
                    pageIndex = 1;
                } else {
                    pageIndex++;
                }
                getData();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Click positions are one ahead of the problems index, and position 0 maps to no
                // problem.
                if (position >= 1) {
                    String uuid = problems.get(position - 1).getUuid();
                    QuestionInfoActivity.startActivity(QuestionListActivity.this, uuid);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_back_layout:
                finish();
                break;
        }
    }

    public void refresh() {
        pageIndex = 1;
        getData();
    }

    @Override
    public int setLayoutId() {
        return R.layout.activity_common_refresh_listview;
    }

    @Override
    public void success(Object data) {
        finishRefresh();
        if (problems.size() == 0) {
            showEmptyView("\u6682\u65e0\u76f8\u5173\u6570\u636e");
        } else {
            showContentView();
            // Compares the total loaded against a full set of pages, e.g. pageIndex 2 with 17
            // items is below 20, so load-more is turned off, while exactly 20 keeps it on.
            if (problems.size() < pageIndex * 10) { // 一页是10条，一页不够表示拉完
                listView.setPullLoadEnable(false);
            } else {
                listView.setPullLoadEnable(true);
            }
        }
        // Runs on both branches so the adapter reflects the list after every response, including
        // an emptied one.
        adapter.notifyDataSetChanged();
    }

}
