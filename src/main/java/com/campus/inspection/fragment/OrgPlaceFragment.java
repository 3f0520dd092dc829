/*
 * Container that places a tab strip over a non-swipeable pager of PlaceFragment pages, one per tab
 * from InspectionConstant.getTabs(placeType). The page to open comes from the "position" argument.
 * It registers on EventBus in initView and unregisters in onDestroy. Page-change events are
 * handled only while visible, refreshing a newly selected page and then stopping every page's
 * refresh indicator. UpdateNumEvent messages of the matching type rewrite the counts shown in the
 * tab titles.
 */
package com.campus.inspection.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.campus.activity.ABaseFragment;
import com.campus.baseadapter.BasePagerAdapter;
import com.campus.broadcast.view.NoScrollViewPager;
import com.campus.danger.bean.IPagerEvent;
import com.campus.inspection.InspectionConstant;
import com.campus.inspection.bean.TabSelectBean;
import com.campus.inspection.bean.UpdateNumEvent;
import com.mx.garrano.R;
import com.mx.garrano.utils.ListUtils;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.view.PagerSlidingTabStrip;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 内容： 组织巡检 巡检点
 */

public class OrgPlaceFragment extends ABaseFragment {
    private PagerSlidingTabStrip tabStrip;
    private NoScrollViewPager viewPager;
    /**
     * Passed to getTabs and to every PlaceFragment, and compared against UpdateNumEvent.getType().
     */
    private int placeType = 1; //组织巡检点
    private BasePagerAdapter pagerAdapter;
    private List<TabSelectBean> tabBeans = new ArrayList<>();
    private List<String> tabTitles = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();
    private int currentPosition = 0;// 当前加载的页面角标
    private boolean visible = false;// 是否可见 用于区分多个fragment的eventbus


    private void buildTabs() {
        tabTitles.clear();
        fragments.clear();
        for (int i = 0; i < tabBeans.size(); i++) {
            TabSelectBean bean = tabBeans.get(i);
            tabTitles.add(bean.getShowText());
            PlaceFragment fragment = PlaceFragment.newInstance(placeType, bean);
            fragments.add(fragment);
        }
    }

    /**
     * When ListUtils.isEmpty reports the list empty, every count is reset to -1 so titles show
     * plain text. Otherwise counts are applied by index: with tabs A, B, C and nums [4, 0], titles
     * become "A(4)", "B(0)", and C keeps its previous count because get(2) throws and is caught.
     */
    private void updateNums(List<Integer> nums) {
        boolean isEmpty = ListUtils.isEmpty(nums);
        // The list is cleared and refilled in place, because pagerAdapter holds this same
        // tabTitles reference.
        tabTitles.clear();
        for (int i = 0; i < tabBeans.size(); i++) {
            TabSelectBean bean = tabBeans.get(i);
            try {
                if (isEmpty) {
                    bean.setNum(-1);
                } else {

                    bean.setNum(nums.get(i));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            tabTitles.add(bean.getShowText());
        }
        // Both the strip and the adapter are notified so the new titles are drawn. This needs the
        // views from initView, which is also where the event registration happens.
        tabStrip.notifyDataSetChanged();
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * The position is stored so getInitData can open that tab first.
     */
    public static OrgPlaceFragment newInstance(int position) {
        OrgPlaceFragment fragment = new OrgPlaceFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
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
        // Defaults to the first tab when no "position" argument is present.
        currentPosition = savedInstanceState.getInt("position", 0);

        tabBeans.clear();
        tabBeans.addAll(InspectionConstant.getTabs(placeType));

        buildTabs();
    }

    @Override
    protected void initView() {
        EventBus.getDefault().register(this);
        tabStrip = (PagerSlidingTabStrip) findView(R.id.id_indicator);
        viewPager = (NoScrollViewPager) findView(R.id.id_pager);


        pagerAdapter = new BasePagerAdapter(getChildFragmentManager(),
                fragments
                , tabTitles);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setNoScroll(true);//禁止左右滑动
        // Keeps up to three pages on each side of the current one alive instead of letting them be
        // destroyed.
        viewPager.setOffscreenPageLimit(3);
        tabStrip.setViewPager(viewPager);
        tabStrip.setFillViewport(true);
        int indicatorWidth = PreferencesUtils.sp2px(mActivity
                , 96.0F) + 2;
        tabStrip.setIndicatorWidth(indicatorWidth);
        viewPager.setCurrentItem(currentPosition);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(IPagerEvent event) {
        if (event != null && visible) {
            if (currentPosition != event.getPosition()) {
                currentPosition = event.getPosition();
                refresh();
            }
            updateLoadState();
        }
    }

    public void onEventMainThread(UpdateNumEvent event) {
        // Only events whose type equals placeType (1) update these tabs. Events for other types
        // are ignored.
        if (event != null && placeType == event.getType()) {
            updateNums(event.getNums());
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
            ((PlaceFragment) fragments.get(currentPosition)).refresh();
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
            // Calls finishRefresh on every page, not only the current one.
            for (Fragment fragment : fragments) {
                ((PlaceFragment) fragment).finishRefresh();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
