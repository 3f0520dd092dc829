/*
 * Shows one day of inspection history in tabs, one PlaceFragment per tab, for the user, another
 * member or an organisation. readIntent decides whose history it is and whether a day was given;
 * with a day the fragments and pager are built at once in initView. Without one, getData fetches
 * the time and setDateFromMillis builds them for the previous day. A day picked in the picker
 * reaches changeDate through the handler, and the shared InspectionConstant.CHECK_USERCODE is set
 * in resolveTitle and cleared in onDestroy.
 */
package com.campus.inspection.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.campus.activity.ABaseFragmentActivity;
import com.campus.baseadapter.BasePagerAdapter;
import com.campus.broadcast.view.NoScrollViewPager;
import com.campus.danger.bean.IPagerEvent;
import com.campus.http.okgo.BaseData;
import com.campus.http.okgo.OKGoEvent;
import com.campus.http.okgo.OKGoUtil;
import com.campus.inspection.InspectionConstant;
import com.campus.inspection.bean.TabSelectBean;
import com.campus.inspection.bean.UpdateNumEvent;
import com.campus.inspection.fragment.PlaceFragment;
import com.campus.view.CustomDatePicker;
import com.lzy.okgo.OkGo;
import com.mx.garrano.R;
import com.mx.garrano.utils.ListUtils;
import com.mx.garrano.utils.NoDoubleClickUtil;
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
 * 历史任务界面
 */
public class PlaceHistoryActivity extends ABaseFragmentActivity implements View.OnClickListener {
    /**
     * 一天的毫秒值
     */
    private final long dayMillis = 24 * 3600 * 1000;
    /**
     * 标题
     */
    private TextView titleView;
    /**
     * 日期
     */
    private TextView dateView;
    /**
     * 任务类型
     */
    private int type = 2;
    /**
     * fragment的管理器
     */
    private FragmentManager fragmentManager;
    /**
     * tabs, tabTitles and fragments are parallel lists indexed by tab position, and the same list
     * objects are passed to the pager adapter, so they are cleared and refilled in place rather
     * than reassigned.
     */
    private List<TabSelectBean> tabs = new ArrayList<>();
    private List<String> tabTitles = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();
    private BasePagerAdapter pagerAdapter;
    /**
     * 要查看历史的对象
     */
    private BaseData memberData;
    /**
     * 是我自己的历史?
     */
    private boolean isSelf = true;
    /**
     * 是否指定了某天
     */
    private boolean hasCurrentDay = false;

    private NoScrollViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;

    /**
     * Index of the tab whose fragment was last refreshed; updated from IPagerEvent and reselected
     * in setupPager.
     */
    private int currentPosition = 0;
    /**
     * Day in yyyy-MM-dd form shown in dateView and given to every fragment; empty until it is
     * passed in or derived from the fetched time.
     */
    private String currentDay = "";
    private CustomDatePicker datePicker;
    /**
     * Stays zero until getData has answered, with the server time or with the device clock on
     * failure; showDatePicker does nothing while it is zero.
     */
    private long serverTime = 0;


    /**
     * A null or empty currentDay makes the screen pick the day before the fetched time instead.
     */
    public static void startActivity(Context context, int type, BaseData data, String currentDay) {
        Intent intent = new Intent(context, PlaceHistoryActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("memberData", data);
        intent.putExtra("currentDay", currentDay);
        context.startActivity(intent);
    }

    @Override
    public int setLayoutId() {
        return R.layout.inspection_list_activity;
    }


    @Override
    public void initView() {
        // readIntent must run first: it sets type, memberData and currentDay, and may already
        // build the fragments that setupPager uses below.
        readIntent(getIntent());
        // Needed for the onEventMainThread handlers; the matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
        fragmentManager = getSupportFragmentManager();
        findView(R.id.left_back_layout).setOnClickListener(this);

        //时间选择
        dateView = (TextView) findView(R.id.tv_save_modify);
        dateView.setOnClickListener(this);
        dateView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        Drawable drawable = getResources().getDrawable(R.drawable.arrow_big_gray_down);
        drawable.setBounds(0, 0, Utils.dip2px(this, 20), Utils.dip2px(this, 20));
        dateView.setCompoundDrawables(null, null, drawable, null);
        dateView.setCompoundDrawablePadding(6);
        if (hasCurrentDay) {
            dateView.setText(currentDay);
            dateView.setVisibility(View.VISIBLE);
        }

        titleView = (TextView) findView(R.id.content_info);
        titleView.setText(resolveTitle());
        findView(R.id.tv_titledivider).setVisibility(View.GONE);
        tabStrip = (PagerSlidingTabStrip) findView(R.id.id_indicator);
        viewPager = (NoScrollViewPager) findView(R.id.id_pager);
        // Without a given day the pager is set up later, in setDateFromMillis, once the time is
        // known.
        if (hasCurrentDay) {
            setupPager();
        }
        // readIntent ran rebuildFragments before tabStrip was found, so its single-tab check was
        // skipped there and is repeated here.
        if (tabTitles.size() < 2 && tabStrip != null) {
            tabStrip.setVisibility(View.GONE);
        }
    }

    /**
     * 根据所处的历史类型,重新处理标题
     */
    private String resolveTitle() {
        // Besides the title, sets the shared CHECK_USERCODE: the stored USER_CODE for own history,
        // the member's id for someone else's, and an empty string for any other type.
        String title;
        if (type == InspectionConstant.HISTORY_PLACE) {
            // For another member getText is not empty here, since readIntent falls back to the id.
            title = isSelf ? "我的历史任务" : memberData.getText();
            if (isSelf) {
                InspectionConstant.CHECK_USERCODE = PreferencesUtils.getSharePreStr(this, "USER_CODE");
            } else {
                InspectionConstant.CHECK_USERCODE = memberData.getId();
            }
        } else {
            title = "任务巡检历史";
            InspectionConstant.CHECK_USERCODE = "";
        }
        return title;
    }

    /**
     * 阅读输入
     */
    private void readIntent(Intent intent) {
        type = intent.getIntExtra("type", 2);

        // A missing extra makes getId throw, which lands in the catch and treats the history as
        // the user's own with an empty BaseData, so memberData is never null afterwards.
        try {
            memberData = (BaseData) intent.getSerializableExtra("memberData");
            if (TextUtils.isEmpty(memberData.getId()) || memberData.getId().equals(PreferencesUtils.getSharePreStr(this, "USER_CODE"))) {
                isSelf = true;
            } else {
                isSelf = false;
                // A member without a display name gets the id as name, which becomes the title.
                if (TextUtils.isEmpty(memberData.getText())) {
                    memberData.setText(memberData.getId());
                }
            }
        } catch (Exception e) {
            memberData = new BaseData();
            isSelf = true;
        }
        //写死.
        if (type == InspectionConstant.HISTORY_ORG_PLACE) {
            // Organisation history is never treated as the user's own, whatever the member data
            // says.
            isSelf = false;
        }

        try {
            currentDay = getIntent().getStringExtra("currentDay");
            if (TextUtils.isEmpty(currentDay)) {
                currentDay = "";
                hasCurrentDay = false;
            } else {
                hasCurrentDay = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            currentDay = "";
            hasCurrentDay = false;
        }

        // Fragments take the day when they are created, so they are only built here when the day
        // is already known.
        tabs.clear();
        tabs.addAll(InspectionConstant.getTabs(type));
        if (hasCurrentDay) {
            rebuildFragments();
        }
    }

    @Override
    public void getData() {
        // 先获取当前时间
        if (!this.getNetworkStatus()) {
            // Without network the device clock is used through fail, so the screen still gets a
            // default day.
            fail(1, null);
        } else {
            new OKGoUtil().getSystemTime(timeCallback, true);
        }
    }

    /**
     * 获取系统时间的interface
     */
    private OKGoEvent timeCallback = generateEvent("加载中...", "获取当前时间失败");

    /**
     * 获取系统时间成功
     *
     * @param result 当前时间的毫秒值字符串
     */
    @Override
    public void success(Object result) {
        // The result is the time in milliseconds as a string; subtracting dayMillis (86,400,000
        // ms) gives the same moment one day earlier, so the default day is yesterday.
        serverTime = Long.parseLong((String) result);
        setDateFromMillis(serverTime - dayMillis);
    }

    @Override
    public void fail(int errorType, Object msg) {
        serverTime = System.currentTimeMillis();
        setDateFromMillis(serverTime - dayMillis);
    }

    /**
     * 根据毫秒值为当前天设置默认时间
     *
     * @param millis 毫秒值
     */
    private void setDateFromMillis(long millis) {
        //是以传进来的天为准
        if (!hasCurrentDay) {
            // Only then are the fragments rebuilt and the pager set up, so each fragment is
            // created with the final day.
            currentDay = Utils.formatDate(millis, "yyyy-MM-dd");
            dateView.setText(currentDay);
            dateView.setVisibility(View.VISIBLE);
            rebuildFragments();
            setupPager();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_back_layout:
                finish();
                break;
            case R.id.tv_save_modify:
                // The picker opens only when NoDoubleClickUtil does not report a fast repeat click
                // on this view.
                if (!NoDoubleClickUtil.isFastDoubleClick(R.id.tv_save_modify)) {
                    showDatePicker();
                }
                break;
        }
    }

    /**
     * 日期选择器
     */
    private void showDatePicker() {
        // Before the time request has answered there is no upper bound for the range, so the tap
        // is ignored.
        if (serverTime == 0) {
            return;
        }
        //默认显示选中的时间
        String dateTitle = currentDay + " 00:00";
        // The range runs from ten years before serverTime up to serverTime; now is formatted
        // before setYear shifts the same Date object back ten years.
        Date currentDate = new Date(serverTime);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        //当前时间
        String now = format.format(currentDate);
        currentDate.setYear(currentDate.getYear() - 10);
        //十年前的时间
        String earlyTime = format.format(currentDate);
        datePicker = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
            @Override
            public boolean handle(String time) { // 回调接口，获得选中的时间
                // The first ten characters of the yyyy-MM-dd HH:mm result are the date; what 99 is
                // the code handleMessage checks for.
                Message message = handler.obtainMessage();
                message.what = 99;
                message.obj = time.substring(0, 10);
                handler.sendMessage(message);
                return true;
            }
        }, earlyTime, now);
        datePicker.showSpecificTime(false); // 不显示时和分
        datePicker.setIsLoop(true); // 允许循环滚动
        datePicker.setTitle("选择日期");
        datePicker.show(dateTitle);
    }

    /**
     * Hands the picked day to changeDate on the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 99) {
                String day = (String) msg.obj;
                changeDate(day);
            }
        }
    };

    /**
     * 选择时间之后改变时间
     *
     * @param newDay 新选择的日期
     */
    private void changeDate(String newDay) {
        // Picking the shown day again does nothing, so no reload happens.
        if (currentDay.equals(newDay)) {
            return;
        }
        currentDay = newDay;
        dateView.setText(currentDay);
        dateView.setVisibility(View.VISIBLE);
        // Every fragment gets the new day, but only the visible one reloads now; another reloads
        // when its tab is selected through IPagerEvent.
        try {
            for (int i = 0; i < fragments.size(); i++) {
                PlaceFragment fragment = (PlaceFragment) fragments.get(i);
                fragment.setDate(currentDay);
                if (currentPosition == i) {
                    fragment.refresh();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // pagerAdapter is set by now: the picker only opens once serverTime is set, which comes
        // with setupPager when no day was given, and a given day set it up in initView.
        pagerAdapter.notifyDataSetChanged();
    }


    /**
     * 重新构建fragment
     */
    private void rebuildFragments() {
        // Each fragment gets type and its tab, then currentDay and the member id; memberData is
        // never null after readIntent.
        tabTitles.clear();
        fragments.clear();
        for (int i = 0; i < tabs.size(); i++) {
            TabSelectBean tab = tabs.get(i);
            tabTitles.add(tab.getShowText());
            PlaceFragment fragment = PlaceFragment.newInstance(type, tab);
            fragments.add(fragment.setDate(currentDay).setMember(memberData.getId()));
        }
        // tabStrip is still null when this runs from readIntent.
        if (tabTitles.size() < 2 && tabStrip != null) {
            tabStrip.setVisibility(View.GONE);
        }
    }

    /**
     * 刷新tab的数字显示
     */
    private void updateTabNums(List<Integer> nums) {
        // nums is matched to tabs by index; when ListUtils reports it empty every count becomes 0,
        // and an index missing from a shorter list throws, is caught and leaves that tab's count
        // unchanged.
        boolean empty = ListUtils.isEmpty(nums);
        tabTitles.clear();
        for (int i = 0; i < tabs.size(); i++) {
            TabSelectBean tab = tabs.get(i);
            try {
                if (empty) {
                    tab.setNum(0);
                } else {
                    tab.setNum(nums.get(i));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            //新的标题重新setText
            tabTitles.add(tab.getShowText());
        }
        // Titles were replaced in place, so both strip and adapter are told to redraw.
        tabStrip.notifyDataSetChanged();
        pagerAdapter.notifyDataSetChanged();
    }

    private void setupPager() {
        pagerAdapter = new BasePagerAdapter(fragmentManager, fragments, tabTitles);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setNoScroll(true);
        // Keeps two pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(2);
        tabStrip.setViewPager(viewPager);
        tabStrip.setFillViewport(true);
        final int w = PreferencesUtils.sp2px(this, 96) + 2;
        tabStrip.setIndicatorWidth(w);
        // Restores the last selected tab after the adapter is replaced.
        viewPager.setCurrentItem(currentPosition);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        OkGo.getInstance().cancelTag(this);
        // Clears the user code set in resolveTitle so it does not outlive this screen.
        InspectionConstant.CHECK_USERCODE = "";
    }

    /**
     * 当切换tab的时候进行刷新
     *
     * @param event 事件
     */
    public void onEventMainThread(IPagerEvent event) {
        // Only the activity on top reacts, since PlaceTodayActivity handles the same event types.
        if (event != null && Utils.isTopActivity(this, PlaceHistoryActivity.class.getName())) {
            if (currentPosition != event.getPosition()) {
                currentPosition = event.getPosition();
                try {
                    ((PlaceFragment) fragments.get(currentPosition)).refresh();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Runs whether or not the tab changed, ending refresh and load-more on every fragment.
            finishFragmentsRefresh();
        }
    }

    /**
     * 更新各个tab的数量显示
     *
     * @param event 事件
     */
    public void onEventMainThread(UpdateNumEvent event) {
        if (event != null && Utils.isTopActivity(this, PlaceHistoryActivity.class.getName())
                //根据type
                && type == event.getType()) {
            // Counts are applied only for events of this screen's type.
            updateTabNums(event.getNums());
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Ends refresh and load-more on every fragment when the screen is no longer visible.
        finishFragmentsRefresh();
    }

    /**
     * 停止各个fragment的刷新和加载更多
     */
    private void finishFragmentsRefresh() {
        try {
            // The cast holds because rebuildFragments only adds PlaceFragment instances.
            for (Fragment fragment : fragments) {
                ((PlaceFragment) fragment).finishRefresh();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
