/*
 * Hosts two pager tabs, each a MemberFragment for the same message id: the first tab passes param
 * "1" and the second passes "2". startActivity puts the message id in the "messageid" extra.
 * initView reads it back, builds the tab, title and fragment lists in matching order, and then
 * wires the pager and tab strip to them. Through EventBus, IPagerEvent switches the current tab
 * and refreshes it, and UpdateNumEvent rewrites the tab titles with counts. The subscription is
 * registered in initView and dropped in onDestroy, which also cancels OkGo requests tagged with
 * this activity.
 */
package com.campus.notify.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.campus.activity.ABaseFragmentActivity;
import com.campus.baseadapter.BasePagerAdapter;
import com.campus.broadcast.view.NoScrollViewPager;
import com.campus.danger.bean.IPagerEvent;
import com.campus.inspection.bean.TabSelectBean;
import com.campus.inspection.bean.UpdateNumEvent;
import com.campus.notify.fragment.MemberFragment;
import com.lzy.okgo.OkGo;
import com.mx.garrano.R;
import com.mx.garrano.utils.ListUtils;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Utils;
import com.mx.garrano.view.PagerSlidingTabStrip;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 成员详情
 * */
public class MemberDetailActivity extends ABaseFragmentActivity implements View.OnClickListener{

	private TextView titleText;
	private PagerSlidingTabStrip tabStrip;
	private NoScrollViewPager pager;
	private FragmentManager fragmentManager;
	private BasePagerAdapter pagerAdapter;
	
	/**
	 * tabs, tabTitles and fragments are parallel lists indexed by tab position; buildTabs and
	 * updateTabNums keep them the same length and order.
	 */
	private List<TabSelectBean> tabs = new ArrayList<TabSelectBean>();
	private List<String> tabTitles = new ArrayList<String>();
	private List<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * Starts at 0, so an IPagerEvent for position 0 does not trigger a refresh of the first tab.
	 */
	private int currentPosition = 0;
	private String messageId = "";
	
	@Override
	public int setLayoutId() {
		return R.layout.inspection_list_activity;
	}
	
	/**
	 * Clears titles and fragments, then adds one title and one new fragment per tab, all sharing
	 * the current messageId.
	 */
	private void buildTabs(){
		tabTitles.clear();
		fragments.clear();
		for(int i = 0; i < tabs.size(); i ++){
			TabSelectBean bean = tabs.get(i);
			tabTitles.add(bean.getShowText());
			
			MemberFragment fragment = MemberFragment.newInstance(messageId,bean);
			fragments.add(fragment);
		}
	}
	
	private void initTabs(Intent intent){
		// getStringExtra returns null when the extra is absent, and that null is handed on to
		// every fragment.
		messageId = intent.getStringExtra("messageid");
		tabs.clear();
		// Each param string is what the fragment sends to getNoticeSureUser as its filter.
		tabs.add(new TabSelectBean("已确认").setParam("1"));
		tabs.add(new TabSelectBean("未确认").setParam("2"));
		buildTabs();
	}
	
	@Override
	public void initView() {
		// Runs before the adapter is built so the fragment and title lists are already filled when
		// passed in.
		initTabs(getIntent());
		EventBus.getDefault().register(this);
		fragmentManager = getSupportFragmentManager();
		findView(R.id.left_back_layout).setOnClickListener(this);
		titleText = (TextView) findView(R.id.content_info);
		titleText.setText("确认详情");
		findView(R.id.tv_titledivider).setVisibility(View.GONE);
		tabStrip = (PagerSlidingTabStrip) findView(R.id.id_indicator);
		pager = (NoScrollViewPager) findView(R.id.id_pager);
		pagerAdapter = new BasePagerAdapter(fragmentManager,fragments,tabTitles);
		pager.setAdapter(pagerAdapter);
		pager.setNoScroll(false);
		// A limit of 3 exceeds the two tabs, so both fragments are kept alive while switching.
		pager.setOffscreenPageLimit(3);
		tabStrip.setViewPager(pager);
		tabStrip.setFillViewport(true);
		// Indicator width in pixels is 96 sp converted, plus 2.
		tabStrip.setIndicatorWidth(PreferencesUtils.sp2px(this, 96) + 2);	// tab底下的线条
		pager.setCurrentItem(currentPosition);
	}
	
	@Override
	public void fail(int code, Object cause) {
	}

	@Override
	public void getData() {
	}
	
	/**
	 * Copies counts onto tabs by index. A null or empty list sets every count to 0. With nums [5]
	 * and two tabs, tab 0 gets 5, while nums.get(1) throws inside the try, so tab 1 keeps its
	 * previous count but still gets its title added. The strip and adapter are then told to redraw
	 * the titles.
	 */
	private void updateTabNums(List<Integer> nums){
		boolean isEmpty = ListUtils.isEmpty(nums);
		tabTitles.clear();
		for(int i = 0; i < tabs.size(); i ++){
			TabSelectBean bean = tabs.get(i);
			try{
				if(isEmpty){
					bean.setNum(0);
				} else {
					bean.setNum(nums.get(i));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			tabTitles.add(bean.getShowText());
		}
		tabStrip.notifyDataSetChanged();
		pagerAdapter.notifyDataSetChanged();
	}
	
	private void finishAllRefresh(){
		try {
			// The whole loop is in one try, so a failing cast or call skips the remaining
			// fragments.
			for(Fragment fragment : fragments){
				MemberFragment f = (MemberFragment) fragment;
				f.finishRefresh();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		OkGo.getInstance().cancelTag(this);
	}

	@Override
	public void success(Object object) {
	}
	
	 /**
	 * 跳转成员详情
	 * */
	public static void startActivity(Context context, String messageid){
		Intent intent = new Intent(context, MemberDetailActivity.class);
		intent.putExtra("messageid", messageid);
		context.startActivity(intent);
	}
	
	public void onEventMainThread(IPagerEvent event){
		// Acts only while this activity is on top, so events of this type posted elsewhere are
		// ignored here.
		if(event != null && Utils.isTopActivity(this, MemberDetailActivity.class.getName())){
			if(currentPosition != event.getPosition()){
				currentPosition = event.getPosition();
				try {
					// An out-of-range position throws here and is only logged; currentPosition has
					// already been updated.
					MemberFragment f = (MemberFragment) fragments.get(currentPosition);
					f.refresh();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Runs whether or not the tab changed, collapsing any pull-refresh left open on either
			// tab.
			finishAllRefresh();
		}
	}
	
	public void onEventMainThread(UpdateNumEvent event){
		if(event != null && Utils.isTopActivity(this, MemberDetailActivity.class.getName())){
			// MemberFragment.fail posts null counts, which resets every tab count to 0.
			updateTabNums(event.getNums());
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		try {
			finishAllRefresh();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		finishAllRefresh();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_back_layout:
			this.finish();
			break;

		default:
			break;
		}
	}
}
