/*
 * Shows today's inspection tasks of one type in tabs, one PlaceFragment per tab, for the user or
 * another member. readIntent resolves the member and builds tabs and fragments before initView
 * wires the header, tab strip and pager. The header button opens PlaceHistoryActivity for the same
 * member, and for own tasks a second button opens the schedule page in WebviewActivity. EventBus
 * events switch the refreshed tab, update tab counts and reload the visible list, and onResume
 * clears the user code the history screen sets.
 */
package com.campus.inspection.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.campus.activity.ABaseFragmentActivity;
import com.campus.activity.WebviewActivity;
import com.campus.baseadapter.BasePagerAdapter;
import com.campus.broadcast.view.NoScrollViewPager;
import com.campus.danger.bean.IPagerEvent;
import com.campus.http.okgo.BaseData;
import com.campus.inspection.InspectionConstant;
import com.campus.inspection.bean.TabSelectBean;
import com.campus.inspection.bean.UpdateNumEvent;
import com.campus.inspection.fragment.PlaceFragment;
import com.lzy.okgo.OkGo;
import com.mx.garrano.Interceptor.ISubmitEvent;
import com.mx.garrano.R;
import com.mx.garrano.utils.ListUtils;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Utils;
import com.mx.garrano.view.PagerSlidingTabStrip;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 今日任务界面
 */
public class PlaceTodayActivity extends ABaseFragmentActivity implements View.OnClickListener {
    /**
     * 标题
     */
    private TextView titleView;
    /**
     * 任务类型
     */
    private int type = 0;
    /**
     * fragment的管理器
     */
    private FragmentManager fragmentManager;
    /**
     * Parallel lists indexed by tab position; the same list objects are given to the pager
     * adapter.
     */
    private List<TabSelectBean> tabs = new ArrayList<>();
    private List<String> tabTitles = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * 对象数据
     */
    private BaseData memberData;
    private BasePagerAdapter pagerAdapter;

    /**
     * 是我自己的历史?
     */
    private boolean isSelf = true;

    private NoScrollViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    /**
     * Index of the tab whose fragment was last refreshed, updated from IPagerEvent.
     */
    private int currentPosition = 0;


    /**
     * data decides whose tasks are shown; its id is compared with the stored USER_CODE.
     */
    public static void startActivity(Context context, int type, BaseData data) {
        Intent intent = new Intent(context, PlaceTodayActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("memberData", data);
        context.startActivity(intent);
    }

    @Override
    public int setLayoutId() {
        return R.layout.inspection_list_activity;
    }

    @Override
    public void initView() {
        // readIntent must run first, since it fills the fragment and title lists the adapter below
        // is built on.
        readIntent(getIntent());
        EventBus.getDefault().register(this);
        fragmentManager = getSupportFragmentManager();
        findView(R.id.left_back_layout).setOnClickListener(this);
        // Here the header's right button opens history rather than a date picker.
        TextView dateView = (TextView) findView(R.id.tv_save_modify);
        dateView.setOnClickListener(this);
        dateView.setText("历史");
        dateView.setVisibility(View.VISIBLE);
        // The schedule button is shown only for the user's own tasks.
        if (isSelf) {
            findView(R.id.tv_arrange).setVisibility(View.VISIBLE);
            findView(R.id.tv_arrange).setOnClickListener(this);
        } else {
            findView(R.id.tv_arrange).setVisibility(View.GONE);
        }
        titleView = (TextView) findView(R.id.content_info);
        // For another member this is its name, or its id when the name was empty.
        titleView.setText(isSelf ? "今日任务" : memberData.getText());
        findView(R.id.tv_titledivider).setVisibility(View.GONE);
        tabStrip = (PagerSlidingTabStrip) findView(R.id.id_indicator);
        viewPager = (NoScrollViewPager) findView(R.id.id_pager);
        pagerAdapter = new BasePagerAdapter(fragmentManager, fragments, tabTitles);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setNoScroll(true);
        // Keeps three pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(3);
        tabStrip.setViewPager(viewPager);
        tabStrip.setFillViewport(true);
        final int w = PreferencesUtils.sp2px(this, 96) + 2;
        tabStrip.setIndicatorWidth(w);
        viewPager.setCurrentItem(currentPosition);
    }

    /**
     * 阅读输入
     */
    private void readIntent(Intent intent) {
        type = intent.getIntExtra("type", 0);
        try {
            memberData = (BaseData) intent.getSerializableExtra("memberData");
            // Only a match with the stored USER_CODE means own tasks, so an empty id counts as
            // another member; a missing extra throws here and falls back to an empty BaseData as
            // own tasks.
            if (!memberData.getId().equals(PreferencesUtils.getSharePreStr(this, "USER_CODE"))) {
                isSelf = false;
                if (TextUtils.isEmpty(memberData.getText())) {
                    memberData.setText(memberData.getId());
                }
            } else {
                isSelf = true;
            }
        } catch (Exception e) {
            memberData = new BaseData();
            isSelf = true;
        }

        tabs.clear();
        tabs.addAll(InspectionConstant.getTabs(type));
        // Fragments need no day here, so they are built right away.
        rebuildTabs();
    }

    @Override
    public void getData() {

    }

    @Override
    public void success(Object result) {

    }

    @Override
    public void fail(int errorType, Object msg) {

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_back_layout:
                finish();
                break;
            case R.id.tv_save_modify:
                //历史
                PlaceHistoryActivity.startActivity(this, InspectionConstant.HISTORY_PLACE, memberData, "");
                break;
            case R.id.tv_arrange:
                //我的排班详情
                Intent intent = new Intent(PlaceTodayActivity.this, WebviewActivity.class);
                // Built with ARRANGE_PERSON and an empty second argument; useWebTitle is passed
                // along with the title.
                String url = InspectionConstant.getInspectionWebUrl(InspectionConstant.ARRANGE_PERSON, "");
                intent.putExtra("title", "我的排班详情");
                intent.putExtra("url", url);
                intent.putExtra("useWebTitle", true);
                startActivity(intent);
                break;
        }
    }

    /**
     * 重新构建tab
     */
    private void rebuildTabs() {
        // Each fragment is created with an empty date and the member id; tabTitles follows tabs by
        // index.
        tabTitles.clear();
        fragments.clear();
        for (int i = 0; i < tabs.size(); i++) {
            TabSelectBean tab = tabs.get(i);
            tabTitles.add(tab.getShowText());
            PlaceFragment fragment = PlaceFragment.newInstance(type, tab);
            fragments.add(fragment.setDate("").setMember(memberData.getId()));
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        OkGo.getInstance().cancelTag(this);
    }

    /**
     * 当切换tab的时候进行刷新
     *
     * @param event 事件
     */
    public void onEventMainThread(IPagerEvent event) {
        // Only the activity on top reacts, since PlaceHistoryActivity handles the same event
        // types.
        if (event != null && Utils.isTopActivity(this, PlaceTodayActivity.class.getName())) {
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
        if (event != null && Utils.isTopActivity(this, PlaceTodayActivity.class.getName())
                //根据type
                && type == event.getType()) {
            // Counts are applied only for events of this screen's type.
            updateTabNums(event.getNums());
        }
    }

    /**
     * 对话框事件
     *
     * @param event 事件
     */
    public void onEventMainThread(ISubmitEvent event) {
        if (event != null) {
            // Goes on only for content dialog with type 3 or content refresh with type 2; refresh
            // with type 3 makes both halves true and returns, then only the visible fragment
            // reloads.
            if ((!"dialog".equals(event.getContent()) || event.getType() != 3) && (!"refresh".equals(event.getContent()) || event.getType() != 2)) {
                return;
            }
            //刷新当前选中的fragment的列表
            try {
                ((PlaceFragment) fragments.get(currentPosition)).refresh();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning here ends any pending refresh and clears the user code that the history screen
        // sets for the member it shows.
        try {
            finishFragmentsRefresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
        InspectionConstant.CHECK_USERCODE = "";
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
        // The cast holds because rebuildTabs only adds PlaceFragment instances.
        try {
            for (Fragment fragment : fragments) {
                ((PlaceFragment) fragment).finishRefresh();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
