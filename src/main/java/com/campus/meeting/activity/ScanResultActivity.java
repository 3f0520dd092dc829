/*
 * Shows the meetings scheduled in the room bound to a scanned QR code, loaded page by page.
 * startActivity passes the code, and initView closes the screen if it is empty, then wires
 * pull-to-refresh, load-more and EventBus registration. getData asks MeetingOperator for the
 * current page into the shared meetings list; success and fail then update the header text, the
 * empty or error state and whether load-more is enabled. refresh resets paging to page 1 and is
 * called from pull-to-refresh, the retry buttons and RefreshEvent. Tapping a meeting stores it
 * through MeetingConstant and opens DetailActivity, and onDestroy cancels requests and clears that
 * stored bean.
 */
package com.campus.meeting.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.campus.activity.ABaseActivity;
import com.campus.baseadapter.CommonAdapter;
import com.campus.http.okgo.BaseData;
import com.campus.http.okgo.OKGoEvent;
import com.campus.meeting.AdapterHelp;
import com.campus.meeting.MeetingConstant;
import com.campus.meeting.MeetingOperator;
import com.campus.meeting.bean.MeetingBean;
import com.campus.meeting.bean.RefreshEvent;
import com.campus.meeting.bean.ScanBean;
import com.lzy.okgo.OkGo;
import com.mx.garrano.R;
import com.mx.garrano.view.RTPullListView;
import com.mx.garrano.view.xlistview.XListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 扫描结果展示页面
 */
public class ScanResultActivity extends ABaseActivity implements View.OnClickListener {
    private RTPullListView refreshView;
    private XListView listView;
    private TextView descriptionView;

    private CommonAdapter adapter;

    private String qrcode = "";
    private ArrayList<MeetingBean> meetings = new ArrayList<>();
    /**
     * One-based number of the page last requested; load-more raises it and a failed later page
     * lowers it again.
     */
    private int page = 1;

    public static void startActivity(Context context, String qrcode) {
        Intent intent = new Intent(context, ScanResultActivity.class);
        intent.putExtra("qrcode", qrcode);
        context.startActivity(intent);
    }

    @Override
    public void fail(int requestCode, Object result) {
        finishRefresh();
        // A failed later page only rolls page back, so the next load-more asks for the same page
        // and the rows already shown stay. Only a first-page failure replaces the list with a
        // state view: the network view for requestCode 0 and the error view otherwise.
        if (page > 1) {
            page--;
        } else {
            if (requestCode == 0) {
                showEmptyState(0, null);
            } else {
                showErrorState(result);
            }
        }
    }

    public void finishRefresh() {
        if (refreshView != null) {
            refreshView.finishRefresh();
        }
    }

    @Override
    public void getData() {
        if (page == 1) {
            // 第一页，先显示其他状态，再显示加载中，显示列表状态
            setIsShowStateView(true);
            setIsShowLoadingView(true);
        } else {
            // 其他页，不显示其他状态
            setIsShowStateView(false);
            setIsShowLoadingView(false);
        }

        MeetingOperator operator = new MeetingOperator(this, requestEvent);
        operator.getScanData(meetings, qrcode, page);
    }

    @Override
    public void initView() {
        qrcode = getIntent().getStringExtra("qrcode");
        // Without a code there is nothing to query, so the screen closes before registering with
        // EventBus or touching any view.
        if (TextUtils.isEmpty(qrcode)) {
            finish();
            return;
        }
        EventBus.getDefault().register(this);

        findViewById(R.id.iv_back).setOnClickListener(this);
        ((TextView) findView(R.id.tv_title)).setText("安全会议");

        descriptionView = (TextView) findViewById(R.id.tv_des);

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

        // Load-more stays off until success sees a full page.
        listView.setPullLoadEnable(false);
        adapter = new AdapterHelp(this).getHomeMeetList(meetings, 1);
        listView.setAdapter(adapter);
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // An empty list restarts at page 1 instead of advancing.
                if (meetings.size() == 0) {
                    page = 1;
                } else {
                    page = page + 1;
                }
                getData();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is skipped and the rest shift by one, so position 1 maps to
                // meetings[0]. The QR code is copied onto the bean before it is stored in
                // MeetingConstant and DetailActivity is opened with 1.
                if (position >= 1) {
                    MeetingBean meetingBean = meetings.get(position - 1);
                    meetingBean.setMeeting_qrcode(qrcode);
                    MeetingConstant.initMeetingBean(meetingBean);
                    DetailActivity.startActivity(ScanResultActivity.this, meetingBean.getMeeting_uuid(), 1);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancelTag drops any OkGo request still tagged with this activity, and the stored meeting
        // bean is reset to null.
        OkGo.getInstance().cancelTag(this);
        EventBus.getDefault().unregister(this);
        MeetingConstant.initMeetingBean(null);
    }

    /**
     * EventBus delivers this on the main thread; set, cancel and end events each reload from page
     * 1, while a null event or any other type is ignored.
     */
    public void onEventMainThread(RefreshEvent event) {
        if (event != null && event.getType() == RefreshEvent.RefreshType.set) {
            refresh();
        } else if (event != null && event.getType() == RefreshEvent.RefreshType.cancel) {
            refresh();
        } else if (event != null && event.getType() == RefreshEvent.RefreshType.end) {
            refresh();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void refresh() {
        page = 1;
        getData();
    }

    @Override
    public int setLayoutId() {
        return R.layout.meeting_activity_scanresult;
    }

    @Override
    public void success(Object result) {
        finishRefresh();

        descriptionView.setVisibility(View.VISIBLE);

        ScanBean bean = (ScanBean) result;
        // The result is cast to ScanBean only to put the room name into the header line, which
        // fail hides again through showEmptyState.
        descriptionView.setText(bean.getMeeting_room_name() + "当前的会议安排");

        if (meetings.size() == 0) {
            showEmptyView("暂无相关数据");
        } else {
            showContentView();
            // Treats 10 as the page size and meetings as holding every loaded page: on page 2, 20
            // items enable load-more and 15 disable it.
            if (meetings.size() < page * 10) {
                listView.setPullLoadEnable(false);
            } else {
                listView.setPullLoadEnable(true);
            }
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * A non-empty server message is kept; a null or empty one becomes the generic data message for
     * type 0 or the unbound-code message for any other type.
     */
    private String messageOrDefault(int type, String msg) {
        if (TextUtils.isEmpty(msg)) {
            if (type == 0) {
                msg = "数据加载时出了些问题";
            } else {
                msg = "该二维码未绑定会议室";
            }
        }
        return msg;
    }

    private View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            refresh();
        }
    };

    private View.OnClickListener setupListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 跳转到设置页面
            SetMeetPointActivity.startActivity(ScanResultActivity.this, qrcode);
        }
    };

    /**
     * 显示加载失败时的空页面
     * <ul>
     * <li>type : 0 网络原因导致失败</li>
     * <li>type : 1 数据原因导致失败</li>
     * </ul>
     */
    private void showEmptyState(int type, BaseData error) {
        // The room description is hidden whenever a state view replaces the list.
        descriptionView.setVisibility(View.GONE);

        if (emptyHelper != null) {
            if (type == 0) {
                // 没有网络了
                emptyHelper.showEmptyView("网络似乎有点问题", R.drawable.no_network, "重新加载", retryListener);
            } else {
                if (error == null) {
                    emptyHelper.showEmptyView("数据加载时出了些问题", R.drawable.img_nolist, "重新加载", retryListener);
                } else if ("1".equals(error.getId())) {
                    emptyHelper.showEmptyView(messageOrDefault(1, error.getText()), R.drawable.img_nolist, "设置对应", setupListener);
                } else {
                    emptyHelper.showEmptyView(messageOrDefault(0, error.getText()), R.drawable.img_nolist, "重新加载", retryListener);
                }

            }
        }
    }

    /**
     * 自定义错误规则
     *
     * @param error 错误对象
     */
    private void showErrorState(Object error) {
        // 网络正常，数据原因失败
        if (error == null) {
            showEmptyState(1, null);
        } else {
            // A result that is not a BaseData throws on the cast and falls back to the generic
            // data message with a retry button.
            try {
                showEmptyState(1, (BaseData) error);
            } catch (Exception e) {
                e.printStackTrace();
                showEmptyState(1, null);
            }
        }
    }

    /**
     * 网络请求回调
     */
    private OKGoEvent requestEvent = generateEvent("加载中", "加载失败", new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            refresh();
        }
    });
}
