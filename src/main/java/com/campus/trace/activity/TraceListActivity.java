/*
 * Shows the user's patrol records in a pull-to-refresh list with paged load-more. Pull-to-refresh
 * and the failure retry reset to page 1, and load-more bumps the page; both go through getData,
 * which hands the shared records list and page number to TraceOperator. The success callback then
 * reads the size of that same list to choose between the empty view and content, and to decide
 * whether more pages may exist. Tapping a row opens DetailActivity for that record.
 */
package com.campus.trace.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.campus.activity.ABaseActivity;
import com.campus.baseadapter.CommonAdapter;
import com.campus.http.okgo.OKGoEvent;
import com.campus.trace.AdapterHelp;
import com.campus.trace.TraceOperator;
import com.campus.trace.bean.TraceRecord;
import com.mx.garrano.R;
import com.mx.garrano.view.RTPullListView;
import com.mx.garrano.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

public class TraceListActivity extends ABaseActivity implements View.OnClickListener {

    private RTPullListView pullRefreshView;
    private XListView listView;
    private List<TraceRecord> records = new ArrayList<>();
    private CommonAdapter adapter;
    /**
     * One-based page number; success assumes 10 records per page.
     */
    private int pageIndex = 1;//当前请求的页码

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, TraceListActivity.class);
        context.startActivity(intent);
    }

    /**
     * 加载失败重试
     */
    private OKGoEvent loadEvent = generateEvent("加载中", "加载失败", new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            refresh();
        }
    });

    /**
     * 加载失败
     */
    @Override
    public void fail(int what, Object model) {
        finishRefresh();
        // Undoes the increment from onLoadMore so the next load-more asks for the same page again;
        // for example, a failed move from page 2 to 3 leaves it at 2.
        if (pageIndex > 1)//加载更多失败，则加载页码减1
            pageIndex--;
    }

    public void finishRefresh() {
        if (pullRefreshView != null) {
            pullRefreshView.finishRefresh();
        }
    }


    @Override
    public void getData() {
        // The full state and loading views appear only for the first page, so loading more keeps
        // the current list on screen.
        if (pageIndex == 1) {
            setIsShowStateView(true);
            setIsShowLoadingView(true);
        } else {
            setIsShowStateView(false);
            setIsShowLoadingView(false);
        }
        TraceOperator operator = new TraceOperator(TraceListActivity.this, loadEvent);
        operator.getRecordList(records, pageIndex);
    }

    /**
     * 加载成功
     */
    @Override
    public void success(Object model) {
        finishRefresh();
        if (records.size() == 0) {
            showEmptyView("暂无相关数据");
        } else {
            showContentView();
            // Fewer records than pageIndex × 10 means the last page came back short: on page 2, 17
            // records is less than 20, so load-more is turned off, while 20 keeps it on.
            if (records.size() < pageIndex * 10) {
                listView.setPullLoadEnable(false);
            } else {
                listView.setPullLoadEnable(true);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void initView() {
        findView(R.id.left_back_layout).setOnClickListener(this);
        ((TextView) findView(R.id.content_info)).setText("巡查记录");
        pullRefreshView = (RTPullListView) findViewById(R.id.refresh_view);
        pullRefreshView.setBackgroundColor(Color.WHITE);
        pullRefreshView.setRefreshListener(new RTPullListView.RefreshListener() {
            @Override
            public void onRefresh(RTPullListView view) {
                refresh();
            }
        });
        listView = (XListView) findViewById(R.id.lv_data);
        needSetEmptyView(pullRefreshView, listView);
        // Load-more stays off until the first successful load shows a full page.
        listView.setPullLoadEnable(false);
        pullRefreshView.setCanScroll(listView, true);
        adapter = new AdapterHelp(TraceListActivity.this).getRecordAdapter(records);
        listView.setAdapter(adapter);
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // With no records yet, load-more fetches page 1 instead of moving past a page that
                // was never loaded.
                if (records.size() == 0)
                    pageIndex = 1;
                else
                    pageIndex++;
                getData();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // List positions are offset by one: position 0 is ignored and position n opens
                // records[n-1].
                if (position >= 1) {
                    TraceRecord record = records.get(position - 1);
                    DetailActivity.startActivity(TraceListActivity.this, record);
                }
            }
        });
    }

    @Override
    public int setLayoutId() {
        return R.layout.activity_common_refresh_listview;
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

}
