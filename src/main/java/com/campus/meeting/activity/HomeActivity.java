/*
 * Hosts the meeting home screen: a title bar with back, search, add and more buttons, a
 * meeting-type filter, and a non-swiping pager of HomeFragment pages. initView builds the pager
 * once through setupPager and loadTabs. The type selector writes the chosen type code into the
 * first fragment's arguments and asks that fragment to refresh. RefreshEvent create, cancel and
 * end events posted on EventBus make every fragment reload through getMeetData. The more button
 * shows a menu only when setLimitStatus has set limitStatus to true; otherwise it shows a notice
 * dialog.
 */
package com.campus.meeting.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.campus.activity.ABaseFragmentActivity;
import com.campus.baseadapter.BasePagerAdapter;
import com.campus.broadcast.view.NoScrollViewPager;
import com.campus.empty.CommonEmptyHelper;
import com.campus.http.okgo.OKGoEvent;
import com.campus.inspection.bean.TabSelectBean;
import com.campus.meeting.MeetingConstant;
import com.campus.meeting.bean.RefreshEvent;
import com.campus.meeting.fragment.HomeFragment;
import com.campus.meeting.view.TypeSelectDialog;
import com.campus.scan.ScanActivity;
import com.campus.view.dialog.AlertDialog;
import com.campus.view.popup.ListPopupMenu;
import com.lzy.okgo.OkGo;
import com.mx.garrano.R;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.view.PagerSlidingTabStrip;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HomeActivity extends ABaseFragmentActivity implements View.OnClickListener {

    private TextView titleView;
    private ImageView moreButton, addButton;
    private PagerSlidingTabStrip tabStrip;
    private NoScrollViewPager viewPager;
    private BasePagerAdapter pagerAdapter;
    private List<TabSelectBean> tabBeans = new ArrayList<>();
    private List<String> tabTitles = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();

    /**
     * Index into typeNames and typeValues for the current filter. The type dialog uses it to mark
     * the current choice, and setupPager also uses it as the initial pager page.
     */
    private int selectedIndex = 0;

    private TypeSelectDialog typeDialog;
    private ImageView typeArrow, monthArrow;
    private TextView typeDesc, monthDesc;
    private CommonEmptyHelper emptyHelper;
    /**
     * Starts false and changes only through setLimitStatus. It decides between the notice dialog
     * and the popup menu.
     */
    private boolean limitStatus = false;  //权限判断
    private AlertDialog moreDialog;
    private ListPopupMenu popupMenu;
    private FragmentManager fragmentManager;
    /**
     * Paired by index with typeValues. The label at a position is shown to the user, and the value
     * at the same position is passed to the fragment.
     */
    private String[] typeNames = {"全部会议", "未结束的", "已结束的", "已取消的", "我参与的"};
    private String[] typeValues = {"1", "5", "3", "4", "2"};

    /**
     * onStart shows a loading dialog and onSuccess closes it and shows the content. onFailure
     * calls fail with flag 1 and onNetError calls fail with flag 0.
     */
    private OKGoEvent loadEvent = new OKGoEvent() {
        @Override
        public void onFailure(Object o) {
            closeLoadingDialog();
            fail(1, null);
        }

        @Override
        public void onNetError(Object o) {
            closeLoadingDialog();
            fail(0, null);
        }

        @Override
        public void onStart(Object o) {
            showLoadingDialog("加载中");
        }

        @Override
        public void onSuccess(Object o) {
            closeLoadingDialog();
            emptyHelper.showContentView();
        }
    };

    private View.OnClickListener emptyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    private void initPlaceholder() {
    }

    @Override
    public void fail(int flag, Object o) {
    }

    @Override
    public void getData() {
    }

    /**
     * Casts each hosted fragment to HomeFragment, so fragments must hold only HomeFragment
     * instances.
     */
    public void getMeetData() {
        for (int i = 0; i < fragments.size(); i++) {
            ((HomeFragment) fragments.get(i)).getMeetData();
        }
    }

    @Override
    public void initView() {
        initPlaceholder();
        EventBus.getDefault().register(this);
        fragmentManager = getSupportFragmentManager();

        findView(R.id.left_back_layout).setOnClickListener(this);
        findView(R.id.rl_meeting_right).setVisibility(View.VISIBLE);
        findView(R.id.tv_titledivider).setVisibility(View.GONE);
        findView(R.id.ll_meet_type).setOnClickListener(this);
        findView(R.id.tv_search).setOnClickListener(this);

        typeArrow = (ImageView) findView(R.id.iv_meet_type_arrow);
        monthArrow = (ImageView) findView(R.id.iv_meet_month_arrow);
        typeDesc = (TextView) findView(R.id.tv_meet_type_des);
        monthDesc = (TextView) findView(R.id.tv_meet_month_des);

        moreButton = (ImageView) findView(R.id.iv_meeting_more);
        moreButton.setOnClickListener(this);
        moreButton.setVisibility(View.VISIBLE);
        addButton = (ImageView) findView(R.id.iv_meeting_add);
        addButton.setOnClickListener(this);
        addButton.setVisibility(View.VISIBLE);

        titleView = (TextView) findView(R.id.content_info);
        titleView.setText(getTitleText());

        tabStrip = (PagerSlidingTabStrip) findView(R.id.id_indicator);
        viewPager = (NoScrollViewPager) findView(R.id.id_pager);
        emptyHelper = new CommonEmptyHelper(findView(R.id.ll_pager_container));

        // The pager is built only when no adapter exists yet.
        if (pagerAdapter == null) {
            setupPager();
        }

        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Rebuilds the tab titles and the fragment list from scratch. It adds two tabs ("我的" with
     * param "0" and "全部" with param "1") but only one HomeFragment, created with type "0".
     */
    private void loadTabs() {
        tabTitles.clear();
        fragments.clear();
        tabBeans = new ArrayList<>();

        tabBeans.add(new TabSelectBean("我的").setParam("0"));
        tabBeans.add(new TabSelectBean("全部").setParam("1"));

        for (int i = 0; i < tabBeans.size(); i++) {
            TabSelectBean tabSelectBean = tabBeans.get(i);
            tabTitles.add(tabSelectBean.getShowText());
        }

        HomeFragment homeFragment = HomeFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putString("type", "0");
        homeFragment.setArguments(bundle);
        fragments.add(homeFragment);

        // With two titles this condition is false, so the strip stays visible. It hides only when
        // fewer than two tabs are defined.
        if (tabTitles.size() < 2 && tabStrip != null) {
            tabStrip.setVisibility(View.GONE);
        }
    }

    private void setupPager() {
        loadTabs();
        pagerAdapter = new BasePagerAdapter(fragmentManager, fragments, tabTitles);
        viewPager.setAdapter(pagerAdapter);
        // Swiping is turned off, so pages change only through the tab strip. Up to two pages on
        // each side are kept in memory.
        viewPager.setNoScroll(true);
        viewPager.setOffscreenPageLimit(2);
        tabStrip.setViewPager(viewPager);
        tabStrip.setFillViewport(true);
        tabStrip.setTabPaddingLeftRight(15);
        tabStrip.setIndicatorWidth(PreferencesUtils.sp2px(this, 32) + 2);
        viewPager.setCurrentItem(selectedIndex);

        if (tabTitles.size() < 2 && tabStrip != null) {
            tabStrip.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the intent's "title" extra. If it is missing or empty, the title falls back to "会议签到".
     */
    private String getTitleText() {
        return TextUtils.isEmpty(getIntent().getStringExtra("title")) ?
                "会议签到" : getIntent().getStringExtra("title");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_back_layout:
                finish();
                break;
            case R.id.ll_meet_type:
                // The arrow's selected state marks an open type dialog. This check stops a second
                // dialog from opening while one is showing.
                if (!typeArrow.isSelected()) {
                    showTypeSelector();
                }
                break;
            case R.id.tv_search:
                startActivity(new Intent(this, SearchMeetingActivity.class));
                break;
            case R.id.iv_meeting_add:
                startActivity(new Intent(this, CreateMeetingActivity.class));
                break;
            case R.id.iv_meeting_more:
                // Without permission, a non-cancelable notice dialog is shown and the method
                // returns early.
                if (!limitStatus) {  //检验权限
                    moreDialog = new AlertDialog(this).builder()
                            .setCancelable(false)
                            .setMsg("暂无更多操作")
                            .setPositiveButton("确定",null);
                    moreDialog.show();
                    return;
                } else {
                    showMoreMenu();
                }
                break;

        }
    }

    private ListPopupMenu.OnMenuItemClickListener menuItemListener = new ListPopupMenu.OnMenuItemClickListener() {
        @Override
        public void onMenuItemClick(int position) {
            // Every menu item, whatever its position, opens ScanActivity with "from" set to 9.
            Intent intent = new Intent(HomeActivity.this, ScanActivity.class);
            intent.putExtra("from", 9);
            startActivity(intent);
        }
    };

    private void showMoreMenu() {
        if (popupMenu == null) {
            popupMenu = new ListPopupMenu(this);
        }
        popupMenu.clearMenu();

        // This method is only reached when limitStatus is true, so the menu always holds the
        // single "设置对应" item.
        if (limitStatus) {
            popupMenu.addMenuStr("设置对应");
        }

        int[] location = new int[2];
        moreButton.getLocationOnScreen(location);
        moreButton.measure(0, 0);
        int moreButtonHeight = moreButton.getHeight();
        // Places the menu's top at the bottom edge of the more button on screen. x is a 2dp offset
        // from the right edge, because the gravity is TOP|RIGHT.
        int y = location[1] + moreButtonHeight - PreferencesUtils.dip2px(this, 0);
        int x = PreferencesUtils.dip2px(this, 2);
        popupMenu.setOnMenuItemClickListener(menuItemListener)
                .showAtLocation(findViewById(R.id.root), Gravity.TOP | Gravity.RIGHT, x, y);
    }

    private void showTypeSelector() {
        typeDialog = new TypeSelectDialog(this, findView(R.id.v_top_diver));
        // A new dialog is created on every open, with the current selection pre-marked.
        typeDialog.setData(new ArrayList<>(Arrays.asList(typeNames)), selectedIndex);
        typeDialog.setOnSelectListener(new TypeSelectDialog.OnSelectListener() {
            // Maps the chosen position to its type code and puts it into the first fragment's
            // arguments. For example, position 1 "未结束的" sends "5". It then calls resetRefrsh so
            // the fragment reloads, and records the position in selectedIndex.
            @Override
            public void onEnter(int position) {
                //更改
                fragments.get(0).getArguments().putString("type", typeValues[position]);
                ((HomeFragment) fragments.get(0)).resetRefrsh();

                typeDesc.setText(typeNames[position]);
                typeDesc.setTextColor(getResources().getColor(R.color.color_title));
                typeArrow.setSelected(false);
                selectedIndex = position;
                typeDialog.dismiss();
            }
        });
        typeDialog.setCanceledOnTouchOutside(true);
        typeDialog.show();

        //消失
        typeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            // Any dismissal, whether by choosing an item or by touching outside, clears the arrow
            // state so the selector can open again.
            @Override
            public void onDismiss(DialogInterface dialog) {
                typeArrow.setSelected(false);
                typeDesc.setTextColor(getResources().getColor(R.color.color_title));
            }
        });
        //显示
        typeArrow.setSelected(true);
        // Set after show, marking the selector as open and highlighting the label.
        typeDesc.setTextColor(getResources().getColor(R.color.color_blue));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Cancels OkGo requests tagged with this activity and clears the shared meeting bean after
        // the EventBus subscription is released.
        OkGo.getInstance().cancelTag(this);
        MeetingConstant.initMeetingBean(null);
    }

    public void onEventMainThread(RefreshEvent event) {
        // Create, cancel and end events all trigger the same reload of every fragment. Null events
        // and any other types are ignored.
        if (event != null && event.getType() == RefreshEvent.RefreshType.creat) {  //刷新会议（创建）
            getMeetData();
        } else if (event != null && event.getType() == RefreshEvent.RefreshType.cancel) {//刷新会议（取消）
            getMeetData();
        } else if (event != null && event.getType() == RefreshEvent.RefreshType.end) {
            getMeetData();
        }
    }


    @Override
    public int setLayoutId() {
        return R.layout.meeting_activity_home;
    }

    @Override
    public void success(Object o) {
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * The only place limitStatus changes, and with it the more button's behaviour.
     */
    public void setLimitStatus(boolean limitStatus) {
        this.limitStatus = limitStatus;
    }

    public static void startActivity(Context mContext) {
        mContext.startActivity(new Intent(mContext, HomeActivity.class));
    }

}
