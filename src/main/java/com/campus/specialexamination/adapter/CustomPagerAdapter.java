/*
 * Supplies a ViewPager with pages taken from a prebuilt list of views, adding each to the
 * container when asked and removing it again, with optional titles that repeat cyclically over the
 * pages.
 */
package com.campus.specialexamination.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.Vector;

public class CustomPagerAdapter extends PagerAdapter {
    private List<String> titles;
    private Context context;
    private Vector<View> views;

    public CustomPagerAdapter(Context context, Vector<View> views) {
        this.context = context;
        this.views = views;
    }

    public void setmTitles(List<String> titles) {
        this.titles = titles;
    }

    public List<String> getmTitles() {
        return titles;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0.equals(arg1);
    }

    /**
     * Returning POSITION_NONE makes the pager drop and re-create every page on
     * notifyDataSetChanged, so changes to the view list show up.
     */
    public int getItemPosition(Object object) {
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles wrap by modulo: with 3 titles, position 4 gets index 1; a null or empty list
        // falls back to the PagerAdapter default, which is null.
        if (titles != null && titles.size() > 0) {
            return titles.get(position % titles.size());
        } else {
            return super.getPageTitle(position);
        }
    }
}
