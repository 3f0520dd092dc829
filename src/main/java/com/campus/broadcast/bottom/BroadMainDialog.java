/*
 * Provides a bottom dialog that holds broadcast panels in a pager with swiping turned off and a
 * tab strip, plus a panel for picking areas. bindView reads the DEVICETYPE preference to decide
 * which pages exist ("8300" recording only, "8200" recording, network and phone, anything else
 * recording and phone) and whether areas appear in the tree or the flat list. The dialog is the
 * BroadViewListener for every panel: selectChannel loads areas through ChannelHelp and shows the
 * picker, and confirming or select-all works out areaCode/areaName again and pushes them to all
 * three panels. The area, plan and showTopSelect settings can be given before bindView, and
 * initViews applies them when the panels are built.
 */
package com.campus.broadcast.bottom;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.broadcast.ChannelHelp;
import com.campus.broadcast.Constant;
import com.campus.broadcast.adapter.ChannelSelectAdapter;
import com.campus.broadcast.interceptor.BroadViewListener;
import com.campus.broadcast.interceptor.ChannelListener;
import com.campus.broadcast.view.NoScrollViewPager;
import com.campus.conmon.Constants;
import com.campus.conmon.SafeTrainStruct;
import com.campus.http.okgo.OKGoEvent;
import com.mx.garrano.R;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.ScreenUtils;
import com.mx.garrano.view.IphoneTreeView;
import com.mx.garrano.view.MaxListView;
import com.mx.garrano.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

/**
 * 顶层父dialog
 */

public class BroadMainDialog extends BaseBottomDialog implements View.OnClickListener, BroadViewListener {
    // 选中分区 区域
    private LinearLayout areaLayout;
    // 全选
    private TextView selectAllTextView;
    // 确认
    private TextView confirmTextView;
    // 一级分区
    private IphoneTreeView expandListView;
    // 二级分区
    private MaxListView contentListView;
    // 分区选择顶部的view
    private LinearLayout areaTopLayout;
    private PagerSlidingTabStrip tabIndicator;
    private NoScrollViewPager viewPager;
    private TabAdapter tabAdapter;
    // 录音喊话
    private BroadAudioView audioView;
    // 电话喊话
    private BroadPhoneView phoneView;
    // 网络喊话
    private BroadNetView netView;
    // 整合View视图
    private List<View> views = new ArrayList<View>();
    // 频道选择 帮助类
    private ChannelHelp channelHelp;

    /**
     * Holds the selection shared by all panels; it is set from ChannelHelp or setDefaultArea.
     */
    private String areaCode = "all";
    private String areaName = "全部分区";
    private SafeTrainStruct planData;
    /**
     * When false, the tab strip stays hidden whatever other code decides.
     */
    private boolean showTopSelect = true;


    /**
     * Builds each panel only once, registers this dialog as its listener, passes on a plan that
     * was set earlier, then gives all three panels the current area.
     */
    private void initViews() {
        if (audioView == null) {
            audioView = new BroadAudioView(getActivity());
            audioView.setListener(this);
            if (planData != null) {
                audioView.setPlanData(planData);
            }
        }
        if (phoneView == null) {
            phoneView = new BroadPhoneView(getActivity());
            phoneView.setListener(this);
        }
        if (netView == null) {
            netView = new BroadNetView(getActivity());
            netView.setListener(this);
        }
        try {
            audioView.setArea(areaCode, areaName);
            phoneView.setArea(areaCode, areaName);
            netView.setArea(areaCode, areaName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds pages by device type; views must already be built by initViews, and tabIndicator must
     * be bound.
     */
    private void setupTabs(String deviceType) {
        if ("8300".equals(deviceType)) {
            views.add(audioView);
            tabIndicator.setVisibility(View.GONE);
        } else if ("8200".equals(deviceType)) {
            views.add(audioView);
            views.add(netView);
            views.add(phoneView);
            tabIndicator.setVisibility(View.VISIBLE);
        } else {
            views.add(audioView);
            views.add(phoneView);
            tabIndicator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The label names the action the button will take next, and onClick reads it back to decide
     * that action.
     */
    private void updateSelectAllText(boolean allSelected) {
        if (allSelected) {
            selectAllTextView.setText("取消全选");
        } else {
            selectAllTextView.setText("全选");
        }
    }

    /**
     * Each list gets one third of the screen height plus 20 converted by dip2px; for example, a
     * 1920 px screen gives 640 plus that amount.
     */
    private void adjustListHeight() {
        int listHeight = (int) ((ScreenUtils.getScreenHeight(getActivity()) * 1.0 / 3) + PreferencesUtils.dip2px(getActivity(), 20));
        contentListView.setListViewHeight(listHeight);
        expandListView.setListViewHeight(listHeight);
    }

    /**
     * ChannelHelp calls this when item checks change, so the select-all label and the panels' area
     * stay in step with the checks.
     */
    private ChannelListener channelListener = new ChannelListener() {
        @Override
        public void isAll(boolean isAll) {
            updateSelectAllText(isAll);
            refreshArea();
        }
    };

    /**
     * Hides the picker, restores the tab strip by its usual rules and stops the network panel's
     * MQTT; an exception from that stop is only printed.
     */
    private void onDismissCleanup() {
        areaLayout.setVisibility(View.GONE);
        areaTopLayout.setVisibility(View.INVISIBLE);
        updateIndicatorVisibility();
        try {
            netView.stopMqtt();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The strip is shown only when there are at least two pages and showTopSelect is true.
     */
    private void updateIndicatorVisibility() {
        if (views.size() < 2) {
            tabIndicator.setVisibility(View.GONE);
        } else {
            tabIndicator.setVisibility(View.VISIBLE);
        }
        if (!showTopSelect) {
            tabIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * Flips the arrow only on the visible page. It runs when the picker opens and again when it
     * closes, so the arrow ends up pointing the right way.
     */
    private void updateArrow() {
        int index = viewPager.getCurrentItem();
        View itemView = views.get(index);
        if (itemView instanceof BroadAudioView) {
            BroadAudioView audioView = (BroadAudioView) itemView;
            audioView.setAreaArrow();
        } else if (itemView instanceof BroadPhoneView) {
            BroadPhoneView phoneView = (BroadPhoneView) itemView;
            phoneView.setAreaArrow();
        } else if (itemView instanceof BroadNetView) {
            BroadNetView netView = (BroadNetView) itemView;
            netView.setAreaArrow();
        }

    }

    /**
     * The name depends on the selection, not on ChannelHelp's name: all selected gives "全部分区",
     * some codes give "部分分区", and an empty code gives "选择分区", which BroadAudioView.sendTask
     * rejects.
     */
    private void refreshArea() {
        areaCode = channelHelp.getSelectArea();
        areaName = channelHelp.getSelectAreaName();
        if (channelHelp.isSelectAll()) {
            areaName = "全部分区";
        } else if (areaCode.length() > 0) {
            areaName = "部分分区";
        } else {
            areaName = "选择分区";
        }
        try {
            audioView.setArea(areaCode, areaName);
            phoneView.setArea(areaCode, areaName);
            netView.setArea(areaCode, areaName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 选中分区的数据
    private OKGoEvent requestCallback = new OKGoEvent() {

        @Override
        public void onSuccess(Object obj) {
            if (Constants.mListHanHuaDatas.size() == 0) {
                Toast.makeText(getActivity(), "暂无分区可选", Toast.LENGTH_SHORT).show();
            } else {

                tabIndicator.setVisibility(View.GONE);
                areaTopLayout.setVisibility(View.VISIBLE);
                areaLayout.setVisibility(View.VISIBLE);
                updateArrow();
                updateSelectAllText(channelHelp.isSelectAll());

            }

        }

        @Override
        public void onFailure(Object obj) {
            Toast.makeText(getActivity(), "获取分区失败", Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onStart(Object obj) {
        }

        @Override
        public void onNetError(Object obj) {
            Toast.makeText(getActivity(), "获取分区失败", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Touches outside the dialog don't close it. Back runs the cleanup before dismissing, and
     * returning false leaves the key to default handling as well.
     */
    private void setupDialogKeyListener() {
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    onDismissCleanup();
                    dismiss();
                }
                return false;
            }
        });
    }

    @Override
    public void bindView(View v) {
        areaLayout = (LinearLayout) v.findViewById(R.id.area_layout);
        areaLayout.setVisibility(View.GONE);
        selectAllTextView = (TextView) v.findViewById(R.id.select_all_textview);
        confirmTextView = (TextView) v.findViewById(R.id.comfirm_textview);
        selectAllTextView.setOnClickListener(this);
        confirmTextView.setOnClickListener(this);
        expandListView = (IphoneTreeView) v.findViewById(R.id.expand_listview);
        contentListView = (MaxListView) v.findViewById(R.id.content_listview);
        adjustListHeight();
        areaTopLayout = (LinearLayout) v.findViewById(R.id.ll_area_top);
        tabIndicator = (PagerSlidingTabStrip) v.findViewById(R.id.id_indicator);
        viewPager = (NoScrollViewPager) v.findViewById(R.id.id_pager);
        viewPager.setNoScroll(true);
        // 设置列表视图
        String deviceType = PreferencesUtils.getSharePreStr(getActivity(), "DEVICETYPE");
        if ("8300".equals(deviceType)) {
            expandListView.setVisibility(View.VISIBLE);
            contentListView.setVisibility(View.GONE);
        } else {
            expandListView.setVisibility(View.GONE);
            contentListView.setVisibility(View.VISIBLE);
        }
        initViews();
        setupTabs(deviceType);
        // Page titles come from Constant.getTitles for the same device type that chose the pages.
        tabAdapter = new TabAdapter(Constant.getTitles(deviceType), views);
        viewPager.setAdapter(tabAdapter);
        tabIndicator.setViewPager(viewPager);
        tabIndicator.setFillViewport(true);
        tabIndicator.setIndicatorWidth(PreferencesUtils.sp2px(getActivity(), 64) + 2);

        // 设置一级分区的Adapter 数据
        expandListView.setAdapter(new ChannelSelectAdapter(getActivity(), expandListView));
        channelHelp = new ChannelHelp(getActivity()).setView(expandListView, contentListView);
        channelHelp.setListener(channelListener);
        if (!showTopSelect) {
            tabIndicator.setVisibility(View.GONE);
        }
        setupDialogKeyListener();
    }

    @Override
    public void canScroll(boolean can) {
        viewPager.setNoScroll(!can);
    }

    @Override
    public void cancel() {
        dismiss();
        onDismissCleanup();
    }


    @Override
    public int getLayoutRes() {
        return R.layout.dialog_broad_main_bottom;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_all_textview:
                if ("全选".equals(selectAllTextView.getText().toString())) {
                    updateSelectAllText(true);
                    channelHelp.setAllSelectStatus(true);
                } else {
                    updateSelectAllText(false);
                    channelHelp.setAllSelectStatus(false);
                }
                refreshArea();
                break;
            case R.id.comfirm_textview:
                refreshArea();
                areaLayout.setVisibility(View.GONE);
                areaTopLayout.setVisibility(View.INVISIBLE);
                updateIndicatorVisibility();
                updateArrow();
                break;
            default:
                break;
        }
    }

    /**
     * 点击选择频道
     */
    @Override
    public void selectChannel() {
        if (areaLayout.getVisibility() == View.GONE) {
            channelHelp.showChannel(areaCode, requestCallback);
        } else {
            areaLayout.setVisibility(View.GONE);
            areaTopLayout.setVisibility(View.INVISIBLE);
            updateIndicatorVisibility();
            updateArrow();
        }
    }

    /**
     * 设置默认区域
     */
    public void setDefaultArea(String areaCode) {
        if (TextUtils.isEmpty(areaCode)) {
            this.areaCode = "all";
            this.areaName = "全部分区";
        } else {
            this.areaCode = areaCode;
            this.areaName = "部分分区";
        }
        try {
            audioView.setArea(this.areaCode, areaName);
            phoneView.setArea(this.areaCode, areaName);
            netView.setArea(this.areaCode, areaName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The recording and phone panels get the given state, and the network panel is always given
     * false; panels not yet built are skipped.
     */
    public void setLinkStatus(boolean linkStatus) {
        if (audioView != null) {
            audioView.setLinkStatus(linkStatus);
        }
        if (phoneView != null) {
            phoneView.setLinkStatus(linkStatus);
        }
        if(netView != null){
            netView.setLinkStatus(false);
        }
    }

    /**
     * A plan is kept so initViews can pass it on; null doesn't clear a plan already given to the
     * recording panel.
     */
    public void setPlanData(SafeTrainStruct planData) {
        this.planData = planData;
        if (this.planData != null && audioView != null) {
            audioView.setPlanData(this.planData);
        }
    }

    public void setShowTopSelect(boolean show) {
        showTopSelect = show;
        if (!show && tabIndicator != null) {
            tabIndicator.setVisibility(View.GONE);
        }
    }

    @Override
    public void showTop(boolean flag) {
        if (flag && areaLayout.getVisibility() == View.GONE) {
            tabIndicator.setVisibility(View.VISIBLE);
            updateIndicatorVisibility();
        } else {
            tabIndicator.setVisibility(View.GONE);
        }
    }
}
