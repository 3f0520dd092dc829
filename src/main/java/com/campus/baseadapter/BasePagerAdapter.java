package com.campus.baseadapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 标签页适配器:每页一个Fragment,标题取自tabTitles
 */
public class BasePagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;
    private List<String> tabTitles;

    public BasePagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> tabTitles) {
        super(fm);
        this.fragments = fragments;
        this.tabTitles = tabTitles;
    }

    @Override
    public Fragment getItem(int position) {
        // There is no null check because the pager only asks for positions below getCount, which
        // is 0 when fragments is null.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A missing or too short title list gives an empty title instead of an exception.
        return tabTitles == null || position >= tabTitles.size() ? "" : tabTitles.get(position);
    }
}
