/*
 * Shows one inspection type's member history as a pager of MemberFragment tabs, all filtered by a
 * single date. getData obtains the server clock, or falls back to the device clock.
 * setDateFromMillis turns that into the previous day's date, and rebuildTabs plus setupPager
 * create one fragment per tab with it. Later picks travel from the date picker through the handler
 * into setDate, which gives the new date to every fragment but reloads only the visible one.
 * EventBus events switch the current tab and update per-tab counts, but only while this activity
 * is on top.
 */
package com.campus.inspection.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.campus.activity.ABaseFragmentActivity;
import com.campus.baseadapter.BasePagerAdapter;
import com.campus.broadcast.view.NoScrollViewPager;
import com.campus.danger.bean.IPagerEvent;
import com.campus.http.okgo.OKGoEvent;
import com.campus.http.okgo.OKGoUtil;
import com.campus.inspection.InspectionConstant;
import com.campus.inspection.bean.TabSelectBean;
import com.campus.inspection.bean.UpdateNumEvent;
import com.campus.inspection.fragment.MemberFragment;
import com.campus.view.CustomDatePicker;
import com.lzy.okgo.OkGo;
import com.mx.garrano.R;
import com.mx.garrano.utils.ListUtils;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Utils;
import com.mx.garrano.view.PagerSlidingTabStrip;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * description: 人员巡检历史
 */
public class MemberHistoryActivity extends ABaseFragmentActivity implements View.OnClickListener {

    private TextView dateView;
    private TextView titleView;
    private FragmentManager fragmentManager;
    private BasePagerAdapter pagerAdapter;
    private NoScrollViewPager pager;
    private PagerSlidingTabStrip tabStrip;
    /**
     * Fixed at 5; it selects the tab set from InspectionConstant, is passed to every fragment, and
     * filters UpdateNumEvent by type.
     */
    private int inspectionType = 5;//巡检类型
    private List<TabSelectBean> tabs = new ArrayList<TabSelectBean>();
    private List<String> tabTitles = new ArrayList<String>();
    private List<Fragment> fragments = new ArrayList<Fragment>();
    /**
     * Index of the visible tab, kept in step with IPagerEvent so that setDate and tab switches
     * reload only this fragment.
     */
    private int currentPosition = 0;
    /**
     * Selected day as yyyy-MM-dd; it starts empty, so the first setDate call with a real date
     * counts as a change.
     */
    private String date = "";
    /**
     * 86,400,000 ms; the long literal keeps the arithmetic in long.
     */
    private final long oneDayMillis = 24l * 60 * 60 * 1000;
    /**
     * Millisecond reference for today: the parsed server time, or the device clock when the
     * request fails or there is no network. The picker's upper bound is taken from it.
     */
    private long serverTime = 0;
    private CustomDatePicker datePicker;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 99 is posted by the date picker's result handler with a yyyy-MM-dd string
            // and applied here on the main thread.
            if (msg.what == 99) {
                String result = (String) msg.obj;
                setDate(result);
            }
        }
    };
    /**
     * Event handed to the server time request in getData, built with a loading message and a
     * failure message.
     */
    private OKGoEvent timeEvent = generateEvent("加载中...", "获取当前时间失败");

    public static void startActivity(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, MemberHistoryActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int setLayoutId() {
        return R.layout.inspection_list_activity;
    }

    @Override
    public void initView() {
        // Tabs must be loaded before rebuildTabs reads them.
        loadTabs(getIntent());
        EventBus.getDefault().register(this);
        fragmentManager = getSupportFragmentManager();
        findView(R.id.left_back_layout).setOnClickListener(this);
        dateView = (TextView) findView(R.id.tv_save_modify);
        dateView.setOnClickListener(this);
        // The header's save button is reused as a date selector: 14sp text with a 20dp square down
        // arrow on its right.
        dateView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        Drawable arrow = getResources().getDrawable(R.drawable.arrow_big_gray_down);
        arrow.setBounds(0, 0, Utils.dip2px(this, 20), Utils.dip2px(this, 20));
        dateView.setCompoundDrawables(null, null, arrow, null);
        dateView.setCompoundDrawablePadding(6);
        titleView = (TextView) findView(R.id.content_info);
        titleView.setText("人员巡检历史");
        findView(R.id.tv_titledivider).setVisibility(View.GONE);
        tabStrip = (PagerSlidingTabStrip) findView(R.id.id_indicator);
        pager = (NoScrollViewPager) findView(R.id.id_pager);

        // The tab strip is hidden when there are fewer than two titles, since a single tab needs
        // no selector.
        if (tabTitles.size() < 2) {
            if (tabStrip != null) {
                tabStrip.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 调整初始化后的选项卡
     */
    private void rebuildTabs() {
        // Both lists are cleared and rebuilt with one title and one MemberFragment per tab, in tab
        // order, so index i means the same tab in tabs, tabTitles and fragments. Every fragment
        // starts with the current date.
        tabTitles.clear();
        fragments.clear();
        for (int index = 0; index < tabs.size(); index++) {
            TabSelectBean tab = tabs.get(index);
            tabTitles.add(tab.getShowText());
            MemberFragment tempFragment = MemberFragment.newInstance(inspectionType, tab);
            fragments.add(tempFragment.setDate(date));
        }
        if (tabTitles.size() < 2) {
            if (tabStrip != null) {
                tabStrip.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 第一次初始化设置文字
     *
     * @param longtime 当前时间戳
     */
    private void setDateFromMillis(long longtime) {
        // Steps back one day before formatting, so the first date shown is the day before the
        // reference time; e.g. 200,000,000 ms becomes 113,600,000 ms.
        longtime = longtime - oneDayMillis;
        date = Utils.formatDate(longtime, "yyyy-MM-dd");
        dateView.setText(date);
        dateView.setVisibility(View.VISIBLE);
        // Fragments and the pager are built only here, after the date exists, so each fragment is
        // created with a date.
        rebuildTabs();
        setupPager();
    }

    private void loadTabs(Intent intent) {
        tabs.clear();
        tabs.addAll(InspectionConstant.getTabs(inspectionType));
    }

    @Override
    public void getData() {
        // Without network, the device clock is used straight away through fail.
        if (!getNetworkStatus()) {
            fail(1, null);
            return;
        }
        new OKGoUtil().getSystemTime(timeEvent, true);
    }

    /**
     * 设置日期
     *
     * @param result
     */
    private void setDate(String result) {
        // Choosing the same date again does nothing. Otherwise every fragment gets the new date,
        // but only the one at currentPosition reloads now; the others are reloaded when an
        // IPagerEvent selects them.
        if (!date.equals(result)) {
            date = result;
            dateView.setText(date);
            dateView.setVisibility(View.VISIBLE);
            // Exceptions in the loop are logged, so the adapter is still notified afterwards.
            try {
                for (int fragIndex = 0; fragIndex < fragments.size(); fragIndex++) {
                    MemberFragment fragment = (MemberFragment) fragments.get(fragIndex);
                    fragment.setDate(date);
                    if (currentPosition == fragIndex) {
                        fragment.refresh();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            pagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void success(Object objects) {
        // The server result is a millisecond count in string form.
        serverTime = Long.parseLong((String) objects);
        setDateFromMillis(serverTime);
    }

    @Override
    public void fail(int id, Object objects) {
        // Any failure, including the no-network case from getData, falls back to the device clock
        // so the page still gets a date.
        serverTime = System.currentTimeMillis();
        setDateFromMillis(serverTime);
    }

    private void updateNums(List<Integer> nums) {
        // A null or empty count list sets every tab's number to 0; otherwise tab i takes
        // nums.get(i). A list shorter than the tabs throws for the extra tabs. That is caught, so
        // those tabs keep their previous number but still get a title; e.g. three tabs with nums
        // [4, 1] get 4 and 1, and the third keeps its old count.
        boolean isEmty = ListUtils.isEmpty(nums);
        tabTitles.clear();
        for (int index = 0; index < tabs.size(); index++) {
            TabSelectBean bean = tabs.get(index);
            try {
                if (isEmty) {
                    bean.setNum(0);
                } else {
                    bean.setNum(nums.get(index));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            tabTitles.add(bean.getShowText());
        }
        // Both the strip and the adapter are notified, so the rebuilt titles with counts are
        // redrawn.
        tabStrip.notifyDataSetChanged();
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * 选项卡
     */
    private void setupPager() {
        pagerAdapter = new BasePagerAdapter(fragmentManager, fragments, tabTitles);
        pager.setAdapter(pagerAdapter);
        // Swiping is turned off, so pages change only through the tab strip; the offscreen limit
        // of 2 keeps up to two pages on each side alive.
        pager.setNoScroll(true);
        pager.setOffscreenPageLimit(2);
        tabStrip.setViewPager(pager);
        tabStrip.setFillViewport(true);
        // The indicator width is 96sp converted to pixels, plus 2.
        int dip = PreferencesUtils.sp2px(this, 96);
        tabStrip.setIndicatorWidth(dip + 2);
        // Restores the remembered tab after the adapter is replaced.
        pager.setCurrentItem(currentPosition);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_back_layout:
                finish();
                break;
            case R.id.tv_save_modify:
                showDatePicker();
                break;
        }
    }

    /**
     * 时间选择
     */
    private void showDatePicker() {
        // The picker opens on the current date at midnight. Its range runs from ten years before
        // serverTime up to serverTime itself.
        String datestr = date + " 00:00";
        Date date2 = new Date(serverTime);
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        String endTime = format1.format(date2);
        // Date.setYear with getYear minus 10 moves the same calendar day back ten years, giving
        // the picker's start bound.
        date2.setYear(date2.getYear() - 10);
        String startTime = format1.format(date2);
        datePicker = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
            @Override
            public boolean handle(String time) {
                Message message = handler.obtainMessage();
                message.what = 99;
                // Keeps the first ten characters, the yyyy-MM-dd part of the picker's date-time
                // string, matching the date format used elsewhere.
                time = time.substring(0, 10);
                message.obj = time;
                handler.sendMessage(message);
                return true;
            }
        }, startTime, endTime);
        datePicker.showSpecificTime(false);
        datePicker.setIsLoop(true);
        datePicker.setTitle("选择日期");
        datePicker.show(datestr);
    }

    //刷新页面EventBus监听
    public void onEventMainThread(IPagerEvent event) {
        // Events are ignored while another activity is on top, so only the visible screen reacts.
        if (event != null && Utils.isTopActivity(this,
                MemberHistoryActivity.class.getName())) {
            // A tab change records the new position and reloads that fragment. Any IPagerEvent
            // then calls finishRefresh on every fragment.
            if (currentPosition != event.getPosition()) {
                currentPosition = event.getPosition();
                try {
                    MemberFragment memberFragment = (MemberFragment) fragments.get(currentPosition);
                    memberFragment.refresh();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            finishFragmentsRefresh();
        }
    }

    public void onEventMainThread(UpdateNumEvent event) {
        if (event != null && Utils.isTopActivity(this, MemberHistoryActivity.class.getName())) {
            // Counts apply only when the event's type matches this page's inspectionType.
            if (event.getType() == inspectionType) {
                updateNums(event.getNums());
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Calls finishRefresh on every fragment when the page leaves the screen.
        finishFragmentsRefresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Cancels pending OkGo requests tagged with this activity.
        OkGo.getInstance().cancelTag(this);
    }

    private void finishFragmentsRefresh() {
        // One try surrounds the whole loop, so an exception on one fragment skips finishRefresh
        // for the fragments after it.
        try {
            for (Fragment fragment : fragments) {
                MemberFragment memberFragment = (MemberFragment) fragment;
                memberFragment.finishRefresh();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
