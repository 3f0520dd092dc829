/*
 * Supplies a fixed set of DangerFragment pages, one per title. Type picks the titles from
 * DangerConstant: 0 and 3 share LISTTITLES, 1 uses HOMETITLES, and 2 uses STUDNENTTITLES. Each
 * fragment is created in the constructor with its tab index and the type. refresh forwards to
 * every page in order.
 */
package com.campus.danger.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.campus.danger.DangerConstant;
import com.campus.danger.DangerFragment;
import com.mx.garrano.utils.ListUtils;

import java.util.ArrayList;
import java.util.List;

public class TabAdapter extends FragmentPagerAdapter {
	/**
	 * Static, so creating a new adapter replaces these shared titles; each instance keeps its own.
	 */
	public static String[] TITLES;
	private String[] titles;
	private List<DangerFragment> fragments;
	private int type;
	public TabAdapter(FragmentManager fm,int type) {
		super(fm);
		this.type = type;
		// Any other type leaves TITLES as an earlier instance set it, and if none has set it,
		// TITLES.length throws.
		if (type==0) {
			TITLES = DangerConstant.LISTTITLES;
		}else if(type==1){
			TITLES = DangerConstant.HOMETITLES;
		}else if(type==2){
			TITLES = DangerConstant.STUDNENTTITLES;
		}else if(type==3){
			TITLES = DangerConstant.LISTTITLES;
		}
		titles = TITLES;
		if(fragments==null){
			fragments = new ArrayList<DangerFragment>();
			for (int i = 0; i < TITLES.length; i++) {
				// The fragment gets its tab index and the adapter type, so each page knows which
				// list it shows.
				DangerFragment fragment = new DangerFragment(i, type);// 标签位置，从0开始
				fragments.add(fragment);
			}
		}
		

	}

	@Override
	public int getCount() {
		return titles.length;
	}

	@Override
	public DangerFragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// The modulo keeps the index inside the titles array.
		return titles[position % titles.length];
	}

	public void refresh() {
		// Does nothing when the fragment list is null or empty.
		if(!ListUtils.isEmpty(fragments)){
			for (int i = 0; i < fragments.size() ; i++) {
				fragments.get(i).refresh();
			}
		}
	}
}
