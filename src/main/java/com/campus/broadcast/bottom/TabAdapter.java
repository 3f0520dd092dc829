/*
 * Adapts a fixed list of prebuilt page views for a PagerAdapter: instantiateItem adds the page to
 * the container and returns the view itself as its key, isViewFromObject matches it back, and
 * destroyItem removes it.
 */
package com.campus.broadcast.bottom;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class TabAdapter extends PagerAdapter {

    private String[] titles;
    private List<View> pages;

    public TabAdapter(String[] titles, List<View> pages) {
        super();
        this.titles = titles;
        this.pages = pages;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(pages.get(position));
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles wrap by modulo, so with 2 titles and 3 pages, page 2 shows title 0.
        return titles[position % titles.length];
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(pages.get(position));
        return pages.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

}
