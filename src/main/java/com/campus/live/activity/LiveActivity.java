/*
 * Shows a paged, pull-to-refresh list of school live broadcasts. From it the user can play a live
 * one or, if their user type allows, create a new one. getData asks LiveOperator for page
 * pageIndex, which fills liveList in place; the success and fail overrides then end the refresh,
 * adjust paging and redraw the adapter built over that same list. The page counter goes up on
 * load-more, back to 1 on refresh, and down again when a later page fails. LiveStatusEvents either
 * reload everything or change one item's status, and every resume after the first reloads too.
 */
package com.campus.live.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.ABaseActivity;
import com.campus.baseadapter.CommonAdapter;
import com.campus.http.okgo.OKGoEvent;
import com.campus.live.AdapterHelp;
import com.campus.live.LiveConstant;
import com.campus.live.LiveOperator;
import com.campus.live.bean.LiveBean;
import com.campus.live.bean.LiveStatusEvent;
import com.campus.safetrain.LivePlayerActivity;
import com.campus.safetrain.model.LiveChannel;
import com.lzy.okgo.OkGo;
import com.mx.garrano.R;
import com.mx.garrano.utils.ListUtils;
import com.mx.garrano.utils.NoDoubleClickUtil;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.view.RTPullListView;
import com.mx.garrano.view.xlistview.XListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class LiveActivity extends ABaseActivity implements View.OnClickListener {

    private RTPullListView refreshView;
    private XListView listView;
    private CommonAdapter adapter;
    private List<LiveBean> liveList = new ArrayList<LiveBean>();
    /**
     * 1-based page number of the latest request; refresh resets it to 1.
     */
    private int pageIndex = 1;
    /**
     * Item tapped last, read by playSelectedLive.
     */
    private LiveBean selectedLive;
    /**
     * Skips the reload on the first onResume, so only returns to this screen reload the list.
     */
    private boolean firstResume = true;

    /**
     * Shared by every list request; its retry click reloads from page 1.
     */
    private OKGoEvent loadEvent = generateEvent("加载中", "加载失败", new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            refresh();
        }
    });

    /**
     * Hands the player a one-element channel list, starting at index 0.
     */
    private void playSelectedLive() {
        ArrayList<LiveChannel> channels = new ArrayList<LiveChannel>();
        channels.add(LiveConstant.convertBean2Channel(selectedLive));
        Intent intent = new Intent(this, LivePlayerActivity.class);
        intent.putExtra("position", 0);
        intent.putExtra("from", 1);
        intent.putExtra("channels", channels);
        startActivity(intent);

    }

    /**
     * Sets the status on the first item whose id matches and redraws the list; with an empty list,
     * an empty id or no match, nothing changes.
     */
    private void updateStatus(String id, String status) {
        if (ListUtils.isEmpty(liveList) || TextUtils.isEmpty(id)) {
            return;
        }
        for (int i = 0; i < liveList.size(); i++) {
            LiveBean item = liveList.get(i);
            if (id.equals(item.getId())) {
                item.setStatus(status);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    public static void startActivity(Context context, String title) {
        Intent intent = new Intent(context, LiveActivity.class);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    public void fail(int flag, Object obj) {
        finishRefresh();
        // Undoes the increment from onLoadMore so the next load asks for the same page again. For
        // example, if page 3 fails the counter returns to 2, and the next load-more asks for 3
        // again; page 1 stays 1.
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
        // Only the first page shows the full loading and state views; later pages load without
        // them.
        if (pageIndex == 1) {
            setIsShowStateView(true);
            setIsShowLoadingView(true);
        } else {
            setIsShowStateView(false);
            setIsShowLoadingView(false);
        }
        new LiveOperator(this, loadEvent).getLiveList(liveList, pageIndex);
    }

    @Override
    public void initView() {
        EventBus.getDefault().register(this);
        findView(R.id.tv_titledivider).setVisibility(View.GONE);
        View tempDiv = findView(R.id.tv_divider);
        tempDiv.setVisibility(View.VISIBLE);
        findView(R.id.left_back_layout).setOnClickListener(this);
        TextView titleText = (TextView) findView(R.id.content_info);
        String title = getIntent().getStringExtra("title");
        titleText.setText(TextUtils.isEmpty(title) ? "校园直播" : title);
        // The add button is shown and wired only for user types that LiveConstant.canAdd allows.
        if (LiveConstant.canAdd()) {
            ImageView addBtn = (ImageView) findViewById(R.id.pwd_set);
            addBtn.setImageResource(R.drawable.btn_title_add);
            addBtn.setVisibility(View.VISIBLE);
            addBtn.setOnClickListener(this);
        }
        refreshView = (RTPullListView) findViewById(R.id.refresh_view);
        refreshView.setBackgroundColor(0xFFFFFFFF);
        refreshView.setRefreshListener(new RTPullListView.RefreshListener() {

            @Override
            public void onRefresh(RTPullListView pullToRefreshView) {
                refresh();
            }
        });

        listView = (XListView) findViewById(R.id.lv_data);
        needSetEmptyView(refreshView, listView);
        // Load-more stays off until success finds a full page.
        listView.setPullLoadEnable(false);
        adapter = new AdapterHelp(this).getLiveAdapter(liveList);
        listView.setAdapter(adapter);
        listView.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // An empty list restarts at page 1; otherwise the next page is requested.
                if (liveList.size() == 0) {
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
                // 第0项为列表头
                if (position < 1) {
                    return;
                }
                // Positions are offset by one for the header, so row position 3 is liveList index
                // 2.
                selectedLive = liveList.get(position - 1);
                // Only status "1" opens the player; any other status just shows an ended toast.
                if (!"1".equals(selectedLive.getStatus())) {
                    Tools.toast(LiveActivity.this, "直播已结束", "", Toast.LENGTH_SHORT);
                } else {
                    playSelectedLive();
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
            case R.id.pwd_set:
                // Guards against a quick second tap opening the create screen twice.
                if (!NoDoubleClickUtil.isFastDoubleClick(R.id.pwd_set)) {
                    CreateLiveActivity.startActivity(this);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OkGo.getInstance().cancelTag(this);
        // Matches the register in initView, so events stop arriving once the screen is destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * An event with an empty id, as CreateLiveActivity posts after publishing, reloads from page
     * 1; one with an id updates only that item's status.
     */
    public void onEventMainThread(LiveStatusEvent event) {
        if (event != null) {
            if (TextUtils.isEmpty(event.getId())) {
                refresh();
            } else {
                updateStatus(event.getId(), event.getStatus());
            }
        }
    }

    @Override
    public int setLayoutId() {
        return R.layout.activity_common_refresh_listview;
    }

    @Override
    public void success(Object obj) {
        finishRefresh();
        // An empty result shows the empty view with its message instead of the list.
        if (liveList.size() == 0) {
            showEmptyView("暂无相关数据");
        } else {
            showContentView();
            // A full page means more may exist: after page 2, a list of 20 items keeps load-more
            // on, while 15 turns it off.
            if (liveList.size() < pageIndex * 10) {
                listView.setPullLoadEnable(false);
            } else {
                listView.setPullLoadEnable(true);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (firstResume) {
            firstResume = false;
        } else {
            refresh();
        }
    }

    public void refresh() {
        pageIndex = 1;
        getData();
    }

}
