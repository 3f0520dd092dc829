/*
 * Hosts a ViewPager whose tab pages come from a TabAdapter built for the given list type, with a
 * PagerSlidingTabStrip as the header, and opens it at defaultTab. Each resume and each refresh
 * call pass a reload on to the adapter.
 */
package com.campus.danger;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.campus.danger.adapter.TabAdapter;
import com.mx.garrano.R;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.view.PagerSlidingTabStrip;

/**
 * 隐患列表页签界面
 */
@SuppressLint("ValidFragment")
public class DangerListFragment extends Fragment {

	private View rootView;

	private PagerSlidingTabStrip tabStrip;
	private ViewPager viewPager;
	private int level = 0; // 列表类型，传给TabAdapter
	private int defaultTab = 0;
	private TabAdapter tabAdapter;

	/**
	 * The system recreates fragments through this constructor, so after recreation level and
	 * defaultTab are both 0.
	 */
	public DangerListFragment() {
	}

	public DangerListFragment(int level) {
		this.level = level;
		defaultTab = 0;
	}

	public DangerListFragment(int level, int defaultTab) {
		this.level = level;
		this.defaultTab = defaultTab;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.danger_list_fragment, container,
				false);

		tabStrip = (PagerSlidingTabStrip) rootView
				.findViewById(R.id.id_indicator);
		viewPager = (ViewPager) rootView.findViewById(R.id.id_pager);

		tabAdapter = new TabAdapter(getChildFragmentManager(), level);
		viewPager.setAdapter(tabAdapter);// 设置适配器到ViewPager
		// Keeps up to five pages on each side of the current one alive, so switching tabs does not
		// rebuild them.
		viewPager.setOffscreenPageLimit(5);
		tabStrip.setViewPager(viewPager);// 加载标签页到ViewPager
		tabStrip.setFillViewport(true); // 设置水平滑动
		// The indicator is 64sp converted to pixels, plus 2.
		tabStrip.setIndicatorWidth(PreferencesUtils.sp2px(getActivity(), 64.0F) + 2);
		// Set after the strip is bound to the pager, so the strip follows the starting tab.
		viewPager.setCurrentItem(defaultTab);

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (tabAdapter != null) {
			// 重新加载所有的tab的内容
			tabAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Does nothing before onCreateView has built tabAdapter.
	 */
	public void refresh() {
		if (tabAdapter != null) {
			// 通知fragment刷新接口
			tabAdapter.refresh();
		}
	}
}
