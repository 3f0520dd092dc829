/*
 * Container that places a tab strip over a non-swipeable pager of MemberFragment pages, one per
 * tab returned by InspectionConstant.getTabs(memberType). getInitData builds the tab titles and
 * pages, and initView hands those same lists to the pager adapter. It registers on EventBus in
 * initView and unregisters in onDestroy. Page-change events are handled only while this fragment
 * is visible: switching to another position refreshes that page, and then all pages stop their
 * refresh indicators. The tab strip is hidden when there are fewer than two tabs.
 */
package com.campus.inspection.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.campus.activity.ABaseFragment;
import com.campus.baseadapter.BasePagerAdapter;
import com.campus.broadcast.view.NoScrollViewPager;
import com.campus.danger.bean.IPagerEvent;
import com.campus.inspection.InspectionConstant;
import com.campus.inspection.bean.TabSelectBean;
import com.mx.garrano.R;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.view.PagerSlidingTabStrip;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class OrgMemberFragment extends ABaseFragment {
    private PagerSlidingTabStrip tabStrip;
    private NoScrollViewPager viewPager;

    /**
     * Passed both to InspectionConstant.getTabs and to every MemberFragment this container
     * creates.
     */
    private int memberType = 4; //组织巡检人

    private BasePagerAdapter pagerAdapter;
    private List<TabSelectBean> tabBeans = new ArrayList<>();
    private List<String> tabTitles = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();
    private int currentPosition = 0;// 当前加载的页面角标
    /**
     * Several containers may receive the same IPagerEvent. Only the one currently visible acts on
     * it.
     */
    private boolean visible = false;// 是否可见 用于区分多个fragment的eventbus

    private void buildTabs() {
        // Both lists are cleared first, so rebuilding does not duplicate titles or pages.
        tabTitles.clear();
        fragments.clear();
        for (int i = 0; i < tabBeans.size(); i++) {
            TabSelectBean bean = tabBeans.get(i);
            tabTitles.add(bean.getShowText());
            MemberFragment fragment = MemberFragment.newInstance(memberType, bean);
            fragments.add(fragment);
        }

        // tabStrip is still null when this runs from getInitData before initView. That is why
        // initView repeats the same check.
        if (tabTitles.size() < 2 && tabStrip != null) {
            tabStrip.setVisibility(View.GONE);
        }
    }

    public static OrgMemberFragment newInstance() {
        OrgMemberFragment fragment = new OrgMemberFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void fail(int tag, Object obj) {

    }

    @Override
    protected void getData() {

    }

    @Override
    protected void getInitData(Bundle savedInstanceState) {
        tabBeans.clear();
        tabBeans.addAll(InspectionConstant.getTabs(memberType));

        buildTabs();
    }

    @Override
    protected void initView() {
        // Pairs with the unregister call in onDestroy.
        EventBus.getDefault().register(this);
        tabStrip = (PagerSlidingTabStrip) findView(R.id.id_indicator);
        viewPager = (NoScrollViewPager) findView(R.id.id_pager);


        // The adapter keeps the tabTitles and fragments lists that buildTabs filled, so those
        // lists must be populated before this point.
        pagerAdapter = new BasePagerAdapter(getChildFragmentManager(),
                fragments
                , tabTitles);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setNoScroll(true);//禁止左右滑动
        tabStrip.setViewPager(viewPager);
        tabStrip.setFillViewport(true);
        // 96 sp converted to pixels, plus 2 pixels.
        int indicatorWidth = PreferencesUtils.sp2px(mActivity
                , 96.0F) + 2;
        tabStrip.setIndicatorWidth(indicatorWidth);
        viewPager.setCurrentItem(currentPosition);
        if (tabTitles.size() < 2) {
            tabStrip.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Example: with currentPosition 0, an event for position 1 sets it to 1 and refreshes page 1.
     * A repeat event for 1 skips the refresh and only stops the indicators.
     */
    public void onEventMainThread(IPagerEvent event) {
        if (event != null && visible) {
            if (currentPosition != event.getPosition()) {
                currentPosition = event.getPosition();
                refresh();
            }
            updateLoadState();
        }
    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
        // Indicators are stopped before the flag is cleared, so a hidden container leaves no page
        // stuck in the refreshing state.
        updateLoadState();
        visible = false;
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        visible = true;
    }

    public void refresh() {
        // Any exception, such as a position outside the fragments list, is printed and otherwise
        // ignored.
        try {
            ((MemberFragment) fragments.get(currentPosition)).refresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int setLayoutId() {
        return R.layout.inspection_list_fragment;
    }

    @Override
    public void success(Object obj) {

    }

    /**
     * 更新加载状态 取消加载等
     */
    public void updateLoadState() {
        try {
            // Calls finishRefresh on every page, not only the current one. finishRefresh tolerates
            // pages whose views are not yet created.
            for (Fragment fragment : fragments) {
                ((MemberFragment) fragment).finishRefresh();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
