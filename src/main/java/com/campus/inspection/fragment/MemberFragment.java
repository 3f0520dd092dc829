/*
 * Fragment showing the list of inspection persons for one tab. getData asks InspectionOperator to
 * load persons for the current date and the tab's param into personList. The success callback then
 * updates the adapter, switches between the empty and content views, and builds a description line
 * from a PersonNumBean. Tapping a person opens PlaceTodayActivity when date is empty, otherwise
 * PlaceHistoryActivity for that date. The type and tab bean are read from the keys newInstance
 * writes, and tabSelectBean must be set before initView or getData runs.
 */
package com.campus.inspection.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.campus.activity.ABaseFragment;
import com.campus.baseadapter.CommonAdapter;
import com.campus.http.okgo.BaseData;
import com.campus.http.okgo.OKGoEvent;
import com.campus.inspection.AdapterHelp;
import com.campus.inspection.InspectionOperator;
import com.campus.inspection.activity.PlaceHistoryActivity;
import com.campus.inspection.activity.PlaceTodayActivity;
import com.campus.inspection.bean.PersonDataBean;
import com.campus.inspection.bean.PersonNumBean;
import com.campus.inspection.bean.TabSelectBean;
import com.mx.garrano.R;
import com.mx.garrano.view.RTPullListView;
import com.mx.garrano.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 巡检人 列表
 */
public class MemberFragment extends ABaseFragment {
    /**
     * The default of 4 is overwritten in getInitData with the value stored by newInstance.
     */
    private int type = 4; //巡检的类型
    private TabSelectBean tabSelectBean;//供标识相应tab
    /**
     * An empty string means today. setDate switches the fragment to a given day, which changes the
     * description prefix and which activity a tap opens.
     */
    private String date = "";//供非今天使用

    private RTPullListView refreshView;
    private XListView listView;
    private TextView desText;// 描述
    private CommonAdapter adapter;

    /**
     * The same list instance is handed to the data request and to the adapter. success reads its
     * size after the request, so the request is expected to fill this very list rather than a new
     * one.
     */
    private List<PersonDataBean> personList = new ArrayList<>();//巡检人列表

    private RTPullListView.RefreshListener refreshListener = new RTPullListView.RefreshListener() {
        @Override
        public void onRefresh(RTPullListView Listener) {
            refresh();
        }
    };

    /**
     * Loading/failure event whose retry click calls refresh, which reissues getData.
     */
    private OKGoEvent loadingEvent = generateEvent("加载中", "加载失败",
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refresh();
                }
            });

    /**
     * 向上滚动
     */
    private void scrollToTop() {
        // Posted with a 100 ms delay, so it runs after success has also called
        // notifyDataSetChanged on the same thread.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.smoothScrollToPosition(0);
            }
        }, 100);
    }

    /**
     * Stores type and the tab bean under "type" and "selectBean". getInitData reads these same
     * keys back, so they must stay in step.
     */
    public static MemberFragment newInstance(int type, TabSelectBean tabSelectBean) {
        MemberFragment fragment = new MemberFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putSerializable("selectBean", tabSelectBean);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void fail(int tag, Object obj) {
        // On failure the pull indicator is stopped and the description hidden. personList and the
        // adapter are left as they were.
        finishRefresh();
        desText.setVisibility(View.GONE);
    }

    public void finishRefresh() {
        // refreshView is null before initView runs. The null check lets OrgMemberFragment call
        // this on pages whose views are not created yet.
        if (refreshView != null) {
            refreshView.finishRefresh();
        }
    }

    /**
     * 获取界面数据
     */
    @Override
    protected void getData() {
        setIsShowStateView(true);
        setIsShowLoadingView(true);
        // Dereferences tabSelectBean, so getInitData must have supplied a non-null bean before any
        // load.
        new InspectionOperator(mActivity, loadingEvent, type)
                .getTaskByPerson(personList, date, tabSelectBean.getParam());
    }

    @Override
    protected void getInitData(Bundle savedInstanceState) {
        // Reads the same keys that newInstance puts into the arguments bundle.
        type = savedInstanceState.getInt("type");
        tabSelectBean = (TabSelectBean) savedInstanceState.getSerializable("selectBean");

    }

    @Override
    protected void initView() {
        refreshView = (RTPullListView) findView(R.id.refresh_view);
        listView = (XListView) findView(R.id.list);

        needSetEmptyView(refreshView, listView);

        refreshView.setRefreshListener(refreshListener);// 刷新数据
        refreshView.setCanScroll(listView, true);

        // Pull-up loading is switched off. Refreshing goes through refreshView's listener instead.
        listView.setPullLoadEnable(false);
        // The adapter is chosen by the tab's param and shares personList. Item clicks index into
        // that same list.
        adapter = new AdapterHelp(mActivity).getPersonAdapter(tabSelectBean.getParam(), personList);

        listView.setAdapter(adapter);
        desText = (TextView) findView(R.id.tv_des);

        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                getData();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Position 0 is skipped and the index shifted by one: position 3 opens
                // personList.get(2). A tap at position 0 does nothing.
                if (position >= 1) {
                    PersonDataBean personDataBean = personList.get(position - 1);
                    if (personDataBean != null) {
                        BaseData baseData = new BaseData();
                        baseData.setId(personDataBean.getUsercode());
                        baseData.setText(personDataBean.getUsername());
                        // Chooses the screen by whether a date was set. The person's usercode and
                        // username travel as the BaseData id and text.
                        if (TextUtils.isEmpty(date)) {
                            PlaceTodayActivity.startActivity(mActivity, 0, baseData);
                        } else {
                            PlaceHistoryActivity.startActivity(mActivity, 2, baseData, date);
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
        // Resets the pull view to its initial state when the page is hidden, and again when it is
        // shown.
        if (refreshView != null) {
            refreshView.returnInitState();
        }
    }

    /**
     * 当界面可见时的操作
     */
    @Override
    protected void onVisible() {
        super.onVisible();
        if (refreshView != null) {
            refreshView.returnInitState();
        }
    }

    public void refresh() {
        getData();
    }


    /**
     * Returns this for chaining. The date must be set before data is loaded, otherwise the first
     * request goes out as today.
     */
    public MemberFragment setDate(String date) {
        this.date = date;
        return this;
    }

    @Override
    protected int setLayoutId() {
        return R.layout.inspection_fragment;
    }

    @Override
    public void success(Object obj) {
        finishRefresh();
        // An empty result shows the empty view. Otherwise content is shown and the list is
        // scrolled back to the top.
        if (personList.size() == 0) {
            showEmptyView("暂无相关数据");
        } else {
            showContentView();
            scrollToTop();
        }
        adapter.notifyDataSetChanged();

        // The result object is cast to PersonNumBean, so it must be that type or null. A null
        // makes updateDes leave the description unchanged.
        updateDes((PersonNumBean) obj);
    }

    public void updateDes(PersonNumBean bean) {
        if (bean != null) {
            String des = "";
            // Param "0" builds a points/pending/persons sentence, e.g. totalpointnum 5,
            // needchecknum 2, totalpersonnum 3 and an empty date give "今天有5个巡检点，2个待检项，共3人参与". Any
            // other param builds a persons/expired sentence that always starts with "当天".
            if ("0".equals(tabSelectBean.getParam())) {
                des = "有" + bean.getTotalpointnum() + "个巡检点，"
                        + bean.getNeedchecknum() + "个待检项，共" + bean.getTotalpersonnum() + "人参与";
                if ("".equals(date)) {
                    des = "今天" + des;
                } else {
                    des = "当天" + des;
                }
            } else {
                des = "当天" + bean.getTotalpersonnum() + "人进行巡检,"
                        + bean.getNeedcheckpersonnum() + "人任务过期";
            }

            desText.setText(des);
            // The text is always set, but it is visible only when the list has entries.
            if (personList.size() > 0) {
                desText.setVisibility(View.VISIBLE);
            } else {
                desText.setVisibility(View.GONE);
            }
        }
    }

}
