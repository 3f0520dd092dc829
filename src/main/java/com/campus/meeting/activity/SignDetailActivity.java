/*
 * Shows who has and has not signed in to one meeting, split over three tabs: signed, unsigned and
 * all members. initView takes the meeting DetailBean from the intent, builds the three tab pages
 * and their adapters over the signedUsers, unsignedUsers and allUsers lists, then requests the
 * sign data. success refills those lists in place, refreshes the adapters and tab counts, and
 * posts the counts on EventBus. It then decides, tab by tab, whether to show the list or an empty
 * page. fail shows a network or load error, with a retry button, on every tab. Meetings with no
 * sign method show only the all-members tab.
 */
package com.campus.meeting.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.campus.activity.ABaseActivity;
import com.campus.baseadapter.CommonAdapter;
import com.campus.http.okgo.OKGoEvent;
import com.campus.inspection.bean.TabSelectBean;
import com.campus.meeting.AdapterHelp;
import com.campus.meeting.MeetingConstant;
import com.campus.meeting.MeetingOperator;
import com.campus.meeting.bean.DetailBean;
import com.campus.meeting.bean.MeetSignData;
import com.campus.meeting.bean.RefreshEvent;
import com.campus.meeting.bean.UserBean;
import com.campus.specialexamination.adapter.CustomPagerAdapter;
import com.campus.specialexamination.view.NoScrollViewPager;
import com.mx.garrano.R;
import com.mx.garrano.activity.RousterCardActivity;
import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.utils.ListUtils;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.view.PagerSlidingTabStrip;
import com.mx.garrano.view.RTPullListView;
import com.mx.garrano.view.xlistview.XListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class SignDetailActivity extends ABaseActivity implements View.OnClickListener {

    private RelativeLayout backLayout;
    private PagerSlidingTabStrip tabStrip;
    private NoScrollViewPager viewPager;
    private LinearLayout pagerContainer;
    private CustomPagerAdapter pagerAdapter;

    /**
     * Read from the "meetingBean" extra in initView. Its sign method picks the all-tab adapter
     * mode and the title, and its meeting uuid is sent with every sign-data request.
     */
    private DetailBean meetingDetail;// 会议 签到详情
    private LinearLayout rootLayout;


    /**
     * These three lists are created once and only ever cleared and refilled, because the tab
     * adapters were built over these same objects. After each success, allUsers holds signedUsers
     * followed by unsignedUsers.
     */
    private List<UserBean> allUsers = new ArrayList<>();
    private List<UserBean> unsignedUsers = new ArrayList<>();
    private List<UserBean> signedUsers = new ArrayList<>();

    /**
     * Page shown when the pager is first set up. initView moves to page 2 when the meeting has no
     * sign method.
     */
    private int currentTab = 0;
    /**
     * Handed to the pager adapter through setmTitles. refreshTabTitles clears and rebuilds this
     * same list before notifying the adapter.
     */
    private List<String> tabTitles = new ArrayList<String>();
    /**
     * Kept in the fixed order signed, unsigned, all. refreshTabTitles reads indices 0, 1 and 2 in
     * that meaning.
     */
    private ArrayList<TabSelectBean> tabItems = new ArrayList<>();

    /**
     * tabViews, refreshViews and tabAdapters are filled in the same loop, so index i in each one
     * refers to the same tab.
     */
    private Vector<View> tabViews = new Vector<View>();
    private List<RTPullListView> refreshViews = new ArrayList<>();
    private List<CommonAdapter> tabAdapters = new ArrayList<>();


    public static void startActivity(Context context, DetailBean bean) {
        Intent intent = new Intent(context, SignDetailActivity.class);
        // The bean travels as a Serializable extra and is read back under the same key in
        // initView.
        intent.putExtra("meetingBean", bean);
        context.startActivity(intent);
    }

    /**
     * 创建各tab页面及其适配器
     */
    private void updateOnScreenState() {

        tabTitles.clear();
        tabViews.clear();

        tabItems = new ArrayList<>();
        // The order of these adds fixes the tab index: 0 is signed, 1 is unsigned and 2 is all
        // members.
        tabItems.add(new TabSelectBean("已签到").setParam("0"));
        tabItems.add(new TabSelectBean("未签到").setParam("1"));
        tabItems.add(new TabSelectBean("全部").setParam("2"));

        for (int i = 0; i < tabItems.size(); i++) {
            TabSelectBean bean = tabItems.get(i);
            tabTitles.add(bean.getShowText());
            View paerView = getLayoutInflater().inflate(R.layout.meeting_pager_sign_detail, null);

            RTPullListView refreshView = (RTPullListView) paerView.findViewById(R.id.refresh_view);
            XListView listView = (XListView) paerView.findViewById(R.id.list);
            refreshView.setRefreshListener(refreshListener);
            refreshView.setCanScroll(listView, true);
            // Load-more is turned off. Only pull-to-refresh is used, and it reloads every tab at
            // once.
            listView.setPullLoadEnable(false);
            CommonAdapter adapter;
            if (i == 0) {
                adapter = new AdapterHelp(this).getSignDataAdapter(signedUsers, i, memberClickListener);
            } else if (i == 1) {
                adapter = new AdapterHelp(this).getSignDataAdapter(unsignedUsers, i, memberClickListener);
            } else {
                // With a sign method set, the all tab gets mode 2, the same as its index. With
                // none (empty or "0") it gets mode 4; initView applies the same test to show only
                // this tab.
                if (!TextUtils.isEmpty(meetingDetail.getSign_method()) && !"0".equals(meetingDetail.getSign_method())) {
                    adapter = new AdapterHelp(this).getSignDataAdapter(allUsers, i, memberClickListener);
                } else {
                    adapter = new AdapterHelp(this).getSignDataAdapter(allUsers, 4, memberClickListener);// 没有签到方式
                }
            }
            // 在没有加载的时候，默认隐藏错误页面
            paerView.findViewById(R.id.layout_error).setVisibility(View.GONE);
            listView.setAdapter(adapter);
            refreshViews.add(refreshView);
            tabAdapters.add(adapter);
            tabViews.add(paerView);
        }
        if (tabTitles.size() < 2 && tabStrip != null) {
            tabStrip.setVisibility(View.GONE);
        }
    }

    /**
     * 失败提醒
     *
     * @param reqCode
     */
    private void dispatchFailure(int reqCode) {
        // Codes 0 (network) and 1 (load failure) put an error page with a retry button on every
        // tab. Any other code, including the 2 passed from success, shows each tab's list or its
        // empty page.
        switch (reqCode) {
            case 0:
                showErrorOnAllTabs(reqCode);
                break;
            case 1:
                showErrorOnAllTabs(reqCode);
                break;
            default:
                showEmptyOrList();
                break;
        }
    }

    /**
     * 错误提醒
     *
     * @param tab
     * @param reqCode
     */
    private void showEmptyState(View tab, int reqCode) {
        // Any exception from a view lookup or cast in the tab layout is caught and only printed.
        try {
            String btnText = "";
            // Only codes 0 and 1 set button text, so only they show the retry button. Any other
            // code leaves the text empty, and the button is hidden.
            if (reqCode == 0) {
                ((ImageView) tab.findViewById(R.id.iv_empty)).setImageResource(R.drawable.no_network);
                ((TextView) tab.findViewById(R.id.tv_empty_des)).setText("网络似乎有点问题");
                btnText = "刷新";
            } else if (reqCode == 1) {
                ((ImageView) tab.findViewById(R.id.iv_empty)).setImageResource(R.drawable.img_nolist);
                ((TextView) tab.findViewById(R.id.tv_empty_des)).setText("数据加载时出了些问题");
                btnText = "重新加载";
            } else {
                ((ImageView) tab.findViewById(R.id.iv_empty)).setImageResource(R.drawable.img_nolist);
                ((TextView) tab.findViewById(R.id.tv_empty_des)).setText("暂无相关数据");
            }

            ((Button) tab.findViewById(R.id.btn_empty_reload)).setText(btnText);
            tab.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(btnText)) {
                // 有按钮文字时才显示按钮
                tab.findViewById(R.id.btn_empty_reload).setVisibility(View.VISIBLE);
            } else {
                tab.findViewById(R.id.btn_empty_reload).setVisibility(View.GONE);
            }
            // The listener is attached even when the button is hidden. A tap re-requests the sign
            // data for all tabs.
            tab.findViewById(R.id.btn_empty_reload).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reloadSignData();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 初始化Tab与ViewPager
     *
     * @param switchAnm
     */
    private void setupPager(boolean switchAnm) {
        updateOnScreenState();
        // The pager adapter receives tabViews and tabTitles exactly as updateOnScreenState built
        // them.
        pagerAdapter = new CustomPagerAdapter(this, tabViews);
        pagerAdapter.setmTitles(tabTitles);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setNoScroll(true);
        // With three pages, a limit of 2 keeps every page built whichever one is current. The
        // views in tabViews therefore stay available for showing errors or lists.
        viewPager.setOffscreenPageLimit(2);

        tabStrip.setViewPager(viewPager);
        tabStrip.setFillViewport(true);
        tabStrip.setTabPaddingLeftRight(15);

        tabStrip.setIndicatorWidth(PreferencesUtils.sp2px(this, 96.0F) + 2);
        viewPager.setCurrentItem(currentTab);
        if (tabTitles.size() < 2 && tabStrip != null) {
            tabStrip.setVisibility(View.GONE);
        }

    }

    /**
     * 签到详情网络
     */
    private OKGoEvent signDataEvent = generateEvent("人员签到信息获取中", "人员签到信息获取失败", new View.OnClickListener() {
        // The retry action attached to the request event reloads the same meeting's sign data.
        @Override
        public void onClick(View view) {
            reloadSignData();
        }
    });

    /**
     * Makes each tab's refreshView visible before requesting. Both success and fail then call
     * finishRefresh on every tab.
     */
    private void reloadSignData() {
        for (int i = 0; i < refreshViews.size(); i++) {
            if (refreshViews.get(i) != null) {
                refreshViews.get(i).refreshView.setVisibility(View.VISIBLE);
            }
        }
        MeetingOperator operator = new MeetingOperator(SignDetailActivity.this, signDataEvent);
        // A single request serves all three tabs. success splits its result into the per-tab
        // lists.
        operator.getSignData(meetingDetail.getMeeting_uuid());
    }


    /**
     * A pull on any tab reloads the data for all tabs.
     */
    private RTPullListView.RefreshListener refreshListener = new RTPullListView.RefreshListener() {

        @Override
        public void onRefresh(RTPullListView refreshView) {
            reloadSignData();
        }
    };

    /**
     * 失败提醒-----因为现在的请求不为上拉下拉,因此所有tab一起完成
     *
     * @param reqCode
     */
    private void showErrorOnAllTabs(int reqCode) {
        // Hides every tab's list and fills its error layout with the same code, so all tabs show
        // the same error.
        for (int i = 0; i < tabViews.size(); i++) {
            View errorLayout = tabViews.get(i).findViewById(R.id.layout_error);
            showEmptyState(errorLayout, reqCode);
            tabViews.get(i).findViewById(R.id.list).setVisibility(View.GONE);
        }
    }

    /**
     * 刷新tab&&适配器
     */
    private void refreshTabTitles() {
        // Writes each list's size into its tab item and rebuilds the titles from those items.
        // Example: 5 signed and 3 unsigned give counts of 5, 3 and 8.
        tabTitles.clear();
        try {
            tabItems.get(0).setNum(signedUsers.size());
            tabTitles.add(tabItems.get(0).getShowText());
            tabItems.get(1).setNum(unsignedUsers.size());
            tabTitles.add(tabItems.get(1).getShowText());
            tabItems.get(2).setNum(allUsers.size());
            tabTitles.add(tabItems.get(2).getShowText());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both the strip and the pager are notified so the updated titles appear.
        tabStrip.notifyDataSetChanged();
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * 为空显示空页面，否则显示列表
     */
    private void showEmptyOrList() {
        try {
            // All lists are hidden first. Each one is shown again only when its data is non-empty;
            // otherwise its tab gets the empty page with no button.
            tabViews.get(0).findViewById(R.id.list).setVisibility(View.GONE);
            tabViews.get(1).findViewById(R.id.list).setVisibility(View.GONE);
            tabViews.get(2).findViewById(R.id.list).setVisibility(View.GONE);
            if (ListUtils.isEmpty(signedUsers)) {
                showEmptyState(tabViews.get(0).findViewById(R.id.layout_error), 2);
            } else {
                tabViews.get(0).findViewById(R.id.layout_error).setVisibility(View.INVISIBLE);
                tabViews.get(0).findViewById(R.id.list).setVisibility(View.VISIBLE);
            }
            if (ListUtils.isEmpty(unsignedUsers)) {
                showEmptyState(tabViews.get(1).findViewById(R.id.layout_error), 2);
            } else {
                tabViews.get(1).findViewById(R.id.layout_error).setVisibility(View.INVISIBLE);
                tabViews.get(1).findViewById(R.id.list).setVisibility(View.VISIBLE);
            }
            if (ListUtils.isEmpty(allUsers)) {
                showEmptyState(tabViews.get(2).findViewById(R.id.layout_error), 2);
            } else {
                tabViews.get(2).findViewById(R.id.layout_error).setVisibility(View.INVISIBLE);
                tabViews.get(2).findViewById(R.id.list).setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * position is the tab index and index is the row in that tab's list. Any position other than 0
     * or 1, such as 4, resolves to allUsers. The fresh UserBean created first is always replaced
     * by the switch.
     */
    private MemberClickListener memberClickListener = new MemberClickListener() {

        @Override
        public void onLocalClick(int position, int index) {
            UserBean userBean = new UserBean();
            switch (position) {
                case 0:
                    userBean = signedUsers.get(index);
                    break;
                case 1:
                    userBean = unsignedUsers.get(index);
                    break;
                default:
                    userBean = allUsers.get(index);
                    break;
            }
            // Opens the distance map for this member within the current meeting.
            DistanceMapActivity.startActivity(SignDetailActivity.this, meetingDetail, userBean);

        }

        @Override
        public void onItemClick(int position, int index) {
            UserBean userBean = new UserBean();
            switch (position) {
                case 0:
                    userBean = signedUsers.get(index);
                    break;
                case 1:
                    userBean = unsignedUsers.get(index);
                    break;
                default:
                    userBean = allUsers.get(index);
                    break;
            }
            // Opens the member's contact card, identified only by the usercode set as its jid.
            Intent intent = new Intent(SignDetailActivity.this, RousterCardActivity.class);
            StudyRouster studyRouster = new StudyRouster();
            studyRouster.setJid(userBean.getUsercode());
            intent.putExtra("rouster", studyRouster);
            SignDetailActivity.this.startActivity(intent);
        }
    };

    /**
     * 成员点击回调
     */
    public interface MemberClickListener {
        // 当前position 表示 哪个tab
        // index 表示 当前list的index
        public void onItemClick(int position, int index);

        /**
         * 定位
         *
         * @param position
         * @param index
         */
        public void onLocalClick(int position, int index);

    }

    @SuppressWarnings("deprecation")
    @Override
    public void fail(int reqCode, Object obj) {
        // Ends the pull refresh on every tab before the error view is chosen.
        for (int i = 0; i < refreshViews.size(); i++) {
            if (refreshViews.get(i) != null) {
                refreshViews.get(i).finishRefresh();
            }
        }
        dispatchFailure(reqCode);
    }

    /**
     * Left empty because initView starts the first load itself through reloadSignData.
     */
    @Override
    public void getData() {

    }

    @SuppressWarnings("deprecation")
    @Override
    public void initView() {
        // Read before anything else, since setupPager and the title logic both depend on its sign
        // method.
        meetingDetail = (DetailBean) this.getIntent().getSerializableExtra("meetingBean");

        backLayout = (RelativeLayout) findViewById(R.id.left_back_layout);
        backLayout.setOnClickListener(this);
        // tab
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.id_indicator);
        tabStrip.setOnClickListener(this);
        // page
        viewPager = (NoScrollViewPager) findViewById(R.id.id_pager);
        viewPager.setOnClickListener(this);
        pagerContainer = (LinearLayout) findViewById(R.id.ll_pager_container);
        pagerContainer.setOnClickListener(this);
        rootLayout = (LinearLayout) findViewById(R.id.root);
        rootLayout.setOnClickListener(this);
        // The tabs and the pager are built only once per activity instance.
        if (pagerAdapter == null) {
            setupPager(true);
        }
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        TextView title = (TextView) findView(R.id.content_info);
        // Uses the same test as updateOnScreenState: an empty sign method or "0" means there is
        // none.
        if (TextUtils.isEmpty(meetingDetail.getSign_method()) || "0".equals(meetingDetail.getSign_method())) {
            // 没有签到方式时只显示全部人员
            viewPager.setCurrentItem(2);
            tabStrip.setVisibility(View.GONE);
            title.setText("参会人员");
        } else {
            title.setText("签到详情");
        }
        findView(R.id.tv_titledivider).setVisibility(View.GONE);
        // First load of the sign data. Because getData is empty, this is the only request started
        // when the screen opens.
        reloadSignData();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_back_layout:
                this.finish();
                break;
        }

    }

    @Override
    public int setLayoutId() {
        return R.layout.meeting_activity_sign_detail;
    }


    @SuppressWarnings("deprecation")
    @Override
    public void success(Object obj) {
        for (int i = 0; i < refreshViews.size(); i++) {
            if (refreshViews.get(i) != null) {
                refreshViews.get(i).finishRefresh();
            }
        }
        // The request result is cast to the sign data holding both person lists.
        MeetSignData data = (MeetSignData) obj;
        // The lists are cleared and refilled rather than replaced, so the adapters built over them
        // show the new data.
        this.signedUsers.clear();
        unsignedUsers.clear();
        allUsers.clear();
        if (data.getSignedpersonlist() != null) {
            // 先加入类型为1的人员，再加入类型为2的人员
            for (int i = 0; i < data.getSignedpersonlist().size(); i++) {
                // Signed entries whose usertype is neither "1" nor "2" go into no list. Example:
                // types 2, 1, 3, 1 give the two type-1 entries in their order, then the type-2
                // entry; the type-3 entry is left out.
                if ("1".equals(data.getSignedpersonlist().get(i).getUsertype())) {
                    this.signedUsers.add(data.getSignedpersonlist().get(i));
                }
            }
            for (int i = 0; i < data.getSignedpersonlist().size(); i++) {
                if ("2".equals(data.getSignedpersonlist().get(i).getUsertype())) {
                    this.signedUsers.add(data.getSignedpersonlist().get(i));
                }
            }
        }
        if (data.getUnsignpersonlist() != null) {
            // Unsigned members keep the server's order and are not filtered by type.
            unsignedUsers.addAll(data.getUnsignpersonlist());
        }
        // allUsers is the type-ordered signed list followed by the unsigned list, so its size is
        // the total used in the counts below.
        allUsers.addAll(this.signedUsers);
        allUsers.addAll(unsignedUsers);
        for (int i = 0; i < tabAdapters.size(); i++) {
            tabAdapters.get(i).notifyDataSetChanged();
        }
        // Subscribers receive the total and signed counts through a getnums refresh event.
        EventBus.getDefault().post(new RefreshEvent(RefreshEvent.RefreshType.getnums)
                .setObject(MeetingConstant.getNumMap(allUsers.size(), signedUsers.size())));
        refreshTabTitles();

        // Code 2 routes to showEmptyOrList, which shows each tab's list or its empty page.
        dispatchFailure(2);
    }

}
