/*
 * Lists past meetings page by page, with pull-to-refresh and load-more. Both kinds of load go
 * through getData, which asks MeetingOperator for one page, passing the shared meetings list and
 * pageIndex. success and fail then update the views and the page counter. RefreshEvent cancel and
 * end events posted on EventBus reload from page one. Tapping a row opens DetailActivity for that
 * meeting.
 */
package com.campus.meeting.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.campus.activity.ABaseActivity;
import com.campus.baseadapter.CommonAdapter;
import com.campus.http.okgo.OKGoEvent;
import com.campus.meeting.AdapterHelp;
import com.campus.meeting.MeetingConstant;
import com.campus.meeting.MeetingOperator;
import com.campus.meeting.bean.MeetingBean;
import com.campus.meeting.bean.RefreshEvent;
import com.mx.garrano.R;
import com.mx.garrano.view.RTPullListView;
import com.mx.garrano.view.xlistview.XListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 历史会议
 */
public class HistoryActivity extends ABaseActivity implements View.OnClickListener {


    private RTPullListView refreshView;
    private XListView listView;
    private CommonAdapter adapter;
    private String searchKeyword = "";
    private ArrayList<MeetingBean> meetings = new ArrayList<>();
    /**
     * One-based number of the page to request next. refresh resets it to 1, load-more increments
     * it, and a failed load-more steps it back.
     */
    private int pageIndex = 1;

    /**
     * Shared request callback. Its retry action reloads from the first page.
     */
    private OKGoEvent requestEvent = generateEvent("加载中", "加载失败", new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            refresh();
        }
    });

    public static void startActivity(Context mContext) {
        mContext.startActivity(new Intent(mContext, HistoryActivity.class));
    }

    @Override
    public void fail(int tag, Object o) {
        // Stepping back keeps the counter on the last page that loaded, so the next load-more asks
        // for the failed page again. Page 1 is never decremented.
        finishRefresh();
        if (pageIndex > 1) {
            pageIndex--;
        }
    }

    public void finishRefresh() {
        if (refreshView != null) {
            refreshView.finishRefresh();
        }
    }

    @Override
    public void getData() {
        // Only a first-page load shows the full-screen state and loading views. Later pages load
        // without covering the list.
        if (pageIndex == 1) {
            setIsShowStateView(true);
            setIsShowLoadingView(true);
        } else {
            setIsShowStateView(false);
            setIsShowLoadingView(false);
        }
        new MeetingOperator(this, requestEvent).getHistoryData(meetings, pageIndex, MeetingConstant.COMMON_PAGE_SIZE);
    }

    @Override
    public void initView() {
        findView(R.id.left_back_layout).setOnClickListener(this);
        ((TextView) findView(R.id.content_info)).setText("历史会议");
        EventBus.getDefault().register(this);
        findView(R.id.tv_titledivider).getLayoutParams().height = 2;
        refreshView = (RTPullListView) findViewById(R.id.refresh_view);
        refreshView.setBackgroundColor(Color.WHITE);
        refreshView.setRefreshListener(new RTPullListView.RefreshListener() {
            @Override
            public void onRefresh(RTPullListView view) {
                refresh();
            }
        });
        listView = (XListView) findViewById(R.id.list);
        needSetEmptyView(refreshView, listView);

        // Load-more stays off until success finds at least a full page of results.
        listView.setPullLoadEnable(false);

        adapter = new AdapterHelp(this).getHistoryList(meetings);
        listView.setAdapter(adapter);
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // With an empty list, load-more starts over at page 1 instead of skipping ahead.
                if (meetings.size() == 0) {
                    pageIndex = 1;
                } else {
                    pageIndex++;
                }
                getData();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is ignored and the other positions are shifted down by one to index
                // meetings. For example, tapping position 3 opens meetings.get(2).
                if (i >= 1) {
                    MeetingBean meetingBean = meetings.get(i - 1);
                    // Clears the shared meeting bean before opening the detail screen.
                    MeetingConstant.initMeetingBean(null);
                    DetailActivity.startActivity(HistoryActivity.this, meetingBean.getMeeting_uuid(),0);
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
            default:
                break;

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(RefreshEvent event) {
        if (event != null && event.getType() == RefreshEvent.RefreshType.cancel) {
            refresh();
        } else if (event != null && event.getType() == RefreshEvent.RefreshType.end) {
            refresh();
        }

    }

    public void refresh() {
        // Restarting at page 1 is what makes getData show the loading views again.
        pageIndex = 1;
        getData();
    }

    @Override
    public int setLayoutId() {
        return R.layout.meeting_activity_history;
    }

    @Override
    public void success(Object o) {
        finishRefresh();
        if (meetings.size() == 0) {
            showEmptyView("暂无相关数据");
        } else {
            showContentView();
            // Load-more is enabled only when the list holds at least pageIndex*10 items. For
            // example, 17 meetings after page 2 gives 17 < 20, so it is disabled, while 20 would
            // keep it on.
            if (meetings.size() < pageIndex * 10) {
                listView.setPullLoadEnable(false);
            } else {
                listView.setPullLoadEnable(true);
            }
        }
        adapter.notifyDataSetChanged();
    }
}
