/*
 * Shows a paged list of inspection points in a pull-to-refresh list and opens a detail or history
 * screen when a row is tapped. newInstance stores the mode and tab selection as arguments,
 * getInitData reads them back, and initView builds the adapter around the shared points list. That
 * list is passed into InspectionOperator.getTask by getData and read back in the success and fail
 * callbacks wired through loadEvent. refresh resets to page 1 and is reached from pull-down, the
 * load event's retry click and outside callers. setDate and setMember only take effect if called
 * before a request is made.
 */
package com.campus.inspection.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.campus.activity.ABaseFragment;
import com.campus.baseadapter.CommonAdapter;
import com.campus.http.okgo.OKGoEvent;
import com.campus.inspection.AdapterHelp;
import com.campus.inspection.InspectionOperator;
import com.campus.inspection.activity.PointDetailActivity;
import com.campus.inspection.activity.PointHistoryActivity;
import com.campus.inspection.bean.PointDataBean;
import com.campus.inspection.bean.TabSelectBean;
import com.campus.inspection.bean.UpdateNumEvent;
import com.mx.garrano.R;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.view.RTPullListView;
import com.mx.garrano.view.xlistview.XListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 点位列表界面
 *
 */
public class PlaceFragment extends ABaseFragment {

    @Override
    protected int setLayoutId() {
        return R.layout.inspection_fragment;
    }

    /**
     * Request mode: 0 and 2 fall back to the stored account name as member, and 3 makes the
     * adapter use "-1" instead of the tab parameter.
     */
    private int type = 0;
    /**
     * One-based page index; success assumes ten rows per page when deciding whether more can be
     * loaded.
     */
    private int page = 1;

    @Override
    protected void getInitData(Bundle extras) {
        // Keys must match those written in newInstance, otherwise type stays 0 and tabSelectBean
        // becomes null, which initView dereferences.
        type = extras.getInt("type");
        tabSelectBean = (TabSelectBean) extras.getSerializable("selectBean");
    }

    public static PlaceFragment newInstance(int fragmentType, TabSelectBean bean) {

        PlaceFragment fragment = new PlaceFragment();
        Bundle bundle = new Bundle();

        bundle.putInt("type", fragmentType);
        bundle.putSerializable("selectBean", bean);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initView() {
        refreshView = (RTPullListView) findView(R.id.refresh_view);
        listView = (XListView) findView(R.id.list);
        needSetEmptyView(refreshView, listView);

        refreshView.setRefreshListener(refreshListener);
        refreshView.setCanScroll(listView, true);

        listView.setPullLoadEnable(false);

        // Only the adapter sees "-1" for type 3; getData still sends the tab's own parameter with
        // the request.
        String selectParam = tabSelectBean.getParam();
        if (type == 3) {
            selectParam = "-1";
        }
        adapter = new AdapterHelp(mActivity).getPointAdapter(selectParam, points);
        listView.setAdapter(adapter);

        listView.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {

                // An empty list restarts at page 1, otherwise the next page is requested; fail
                // rolls the increment back if the request does not succeed.
                if (points.size() == 0) {
                    page = 1;
                } else {
                    page = page + 1;
                }
                getData();
            }
        });

        // 列表点击事件，第0项是列表头
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Position 0 is the list header, so rows are offset by one: position 3 maps to
                // points index 2.
                if (position >= 1) {

                    PointDataBean pointBean = points.get(position - 1);
                    if (pointBean != null) {
                        // With no date set the point's detail screen opens; with a date the
                        // point's history for that date opens instead.
                        if (TextUtils.isEmpty(date)) {
                            PointDetailActivity.startActivity(mActivity,
                                    pointBean.getPointid(), pointBean.getTdcode(), 1, 0, pointBean.getHandreport());
                        } else {
                            PointHistoryActivity.startActivity(mActivity, pointBean.getPointid(),
                                    "", date);
                        }
                    }
                }
            }
        });
    }

    /**
     * 请求数的列表
     */
    private List<PointDataBean> points = new ArrayList<PointDataBean>();

    /**
     * 适配器
     */
    private CommonAdapter adapter;

    /**
     * Sent with every request and also decides which screen a row tap opens.
     */
    private String date = "";// 日期
    private String member = "";// 成员

    /**
     * 控件
     */
    private RTPullListView refreshView;
    private XListView listView;

    private TabSelectBean tabSelectBean;


    /**
     * 设置日期
     */
    public PlaceFragment setDate(String date) {
        this.date = date;
        return this;
    }

    /**
     * 设置成员
     */
    public PlaceFragment setMember(String member) {
        this.member = member;
        return this;
    }

    /**
     * 请求数据
     */
    @Override
    protected void getData() {

        // Only the first page shows the full state and loading views; later pages load without
        // covering the list.
        if (page == 1) {
            setIsShowStateView(true);
            setIsShowLoadingView(true);
        } else {
            setIsShowStateView(false);
            setIsShowLoadingView(false);
        }

        // Filled lazily from preferences once; after that the non-empty value is reused for every
        // later request.
        if ((type == 0 || type == 2) && "".equals(member)) {
            member = PreferencesUtils.getSharePreStr(mActivity, "account_username");
        }

        InspectionOperator operator = new InspectionOperator(mActivity, loadEvent, type);
        operator.getTask(points, date, member, tabSelectBean.getParam(), page);
    }

    private RTPullListView.RefreshListener refreshListener = new RTPullListView.RefreshListener() {

        @Override
        public void onRefresh(RTPullListView view) {
            refresh();
        }
    };

    /**
     * Resets the pull header so a half-finished pull is not left showing when the page is hidden.
     */
    @Override
    protected void onInvisible() {
        super.onInvisible();
        if (refreshView!=null){
            refreshView.returnInitState();
        }
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        if (refreshView!=null){
            refreshView.returnInitState();
        }
    }

    /**
     * 刷新
     */
    public void refresh() {
        page = 1;
        getData();
    }

    /**
     * 结束刷新
     */
    public void finishRefresh() {
        if (refreshView != null) {
            refreshView.finishRefresh();
        }
    }

    /**
     * Load callbacks route to success and fail below; the retry click reloads from page 1.
     */
    private OKGoEvent loadEvent = generateEvent("加载中", "加载失败", new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            refresh();
        }
    });

    @Override
    public void success(Object requestEvent) {
        finishRefresh();

        if (points.size() == 0) {
            showEmptyView("暂无相关数据");
        } else {
            showContentView();

            // Load-more stays enabled only while the list reaches page*10 rows: page 2 with 17
            // rows gives 17 < 20 and disables it, while 20 rows keeps it on.
            if (points.size() < page * 10) {
                listView.setPullLoadEnable(false);
            } else {
                listView.setPullLoadEnable(true);
            }
            scrollToTop();
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 滚动到顶部
     */
    private void scrollToTop() {
        // Only a fresh first page jumps to the top, so loading later pages keeps the reader's
        // position.
        if (page <= 1) {
            // Delayed 100 ms so the scroll runs after notifyDataSetChanged in success has been
            // applied to the list.
            listView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    listView.smoothScrollToPosition(0);
                }
            }, 100);
        }
    }

    @Override
    public void fail(int what, Object requestEvent) {
        finishRefresh();
        // Undoes the increment from onLoadMore so the next load-more asks for the same page again;
        // page 1 is never lowered. Listeners then receive an UpdateNumEvent with null counts for
        // this type.
        if (page > 1) {
            page--;
        }

        // 发送通知
        EventBus.getDefault().post(new UpdateNumEvent(type).setNums(null));
    }
}
