/*
 * Drives the top area of the home or class screen: a title bar with a scan button, an
 * advertisement ViewPager with six indicator images, and a horizontally scrolling row of focus
 * items with a sliding dot indicator. initView must run first, since it binds every view that
 * updateViews, the pager listener and the handler later touch. getData and resume fetch focus
 * items through FocusOperator into the shared focusItems list. focusCallback then redraws the row,
 * and on failure it first reloads the cached JSON. Swipes snap the row one item width at a time
 * while animateDotsTo moves the highlight dot, and autoScrollHandler advances the pager every
 * three seconds until recycle stops it.
 */
package com.mx.garrano.homepage.help;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.campus.hscroll.HorizontalListView;
import com.campus.scan.ScanActivity;
import com.campus.view.TitleBar;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.R;
import com.mx.garrano.focus.FocusItem;
import com.mx.garrano.focus.FocusOperator;
import com.mx.garrano.homepage.adapter.AdPagerAdapter;
import com.mx.garrano.homepage.adapter.HomeTopAdapter;
import com.mx.garrano.menupower.MenuItemControl;
import com.mx.garrano.model.StudyNews;
import com.mx.garrano.utils.ImageTools;
import com.mx.garrano.utils.PlatFormUtils;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.TextViewUtil;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页顶部滚动助手
 *
 */
public class HomeTopHelp extends CommonHelp {

    /**
     * 标题
     */
    private TitleBar titleBar;
    /** 标题图片 **/
    private ImageView titleImage;
    /** 顶部列表下的指示小点布局 **/
    private LinearLayout dotLayout;
    /**
     * 顶部列表下的指示小点
     */
    private ImageView[] dotImages;
    /**
     * 顶部列表下的选中小点
     */
    private ImageView dotImage;
    /** 1代表班级，0代表首页 **/
    private int type = 0;
    /**
     * Pages over newsList and is also handed the pager and indicator images; created in
     * initAdBanner, so it is null until initView has run.
     */
    private AdPagerAdapter adPagerAdapter;

    /** 存所有的图片布局对象 **/
    private ImageView[] adImages;
    /** 对应的viewpager **/
    private ViewPager pager = null;
    /** 要加载到viewpager中的数据 **/
    private List<StudyNews> newsList = new ArrayList<StudyNews>();
    /** viewpage中页面改变的监听器 **/
    private MyPageChangeListener pageChangeListener;

    /**
     * Shared list filled in place by FocusOperator, either from the network in getData and resume
     * or from the cached JSON in updateViews(0). The adapter, the dots and the swipe logic all
     * read it.
     */
    private ArrayList<FocusItem> focusItems = new ArrayList<FocusItem>();

    private HorizontalListView listView;
    private HomeTopAdapter topAdapter;
    /**
     * Index of the first visible focus item; a swipe moves it by one within 0 to focusItems.size()
     * - 3, so the last position still shows three full items.
     */
    private int scrollPosition = 0;

    public HomeTopHelp(Context activity, View parentView) {
        super(activity, parentView);
        adImages = new ImageView[7];
    }

    /**
     * Snaps the row after a drag. A move longer than half an item width shifts scrollPosition by
     * one, positive distances going back and negative ones forward; anything shorter leaves it
     * unchanged. Example: screen 1080 and five items give itemWidth 360 and half 180, so a move of
     * -200 from position 0 goes to 1 and the row scrolls to 360, while -150 stays at 0.
     */
    private HorizontalListView.GestureFinishListener gestureListener = new HorizontalListView.GestureFinishListener() {
        @Override
        public void gestureFinish(float moveDistance) {
            final int itemWidth = getItemWidth();
            double half = 1.0 * itemWidth / 2.0;
            if (moveDistance > half && scrollPosition > 0) {
                scrollPosition--;
                animateDotsTo(moveDistance);
            } else if (moveDistance < -half
                    && scrollPosition < focusItems.size() - 3) {
                scrollPosition++;
                animateDotsTo(moveDistance);
            }
            // The scroll is posted 200 ms later, the same length as the dot animation, and runs
            // even when the position did not change, so a short drag settles back to where it
            // started.
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.scrollTo(scrollPosition * itemWidth);
                }
            }, 200L);
        }
    };

    /**
     * Measured width of one indicator dot, set in initDots and used as the step of every dot
     * animation.
     */
    private int dotWidth = 0;
    /** 选中小点当前的水平偏移 **/
    private float translateX = 0.0f;

    /**
     * 顶部标题的点移动动画
     *
     * @param distance
     */
    private void animateDotsTo(float distance) {
        float dotX = 0.0f;
        // A positive distance means the row moved back one item, so the highlight dot steps one
        // dot width left; otherwise it steps right.
        if (distance > 0) {
            dotX = translateX - dotWidth;
        } else {
            dotX = translateX + dotWidth;
        }
        TranslateAnimation translateAnimation = new TranslateAnimation(
                translateX, dotX, 0, 0);
        // fillAfter keeps the dot at its end position, and translateX is updated below so the next
        // animation starts from there. From 0 with dotWidth 20, two forward swipes give offsets 20
        // then 40.
        translateAnimation.setFillAfter(true);
        translateAnimation.setDuration(200);
        dotImage.startAnimation(translateAnimation);

        translateX = dotX;
    }

    /**
     * 初始化标题，小点，顶部列表
     */
    private void initTitleAndList(int type) {
        // Title text and the scan icon read the type field, which initView sets before calling
        // this, while the background choice below uses the parameter.
        titleBar = (TitleBar) findView(R.id.title_bar);
        titleBar.resetRightPadding();
        setTitleText();// 设置标题
        addScanAction();

        // The home page (type 0) gets a transparent title background with no divider; other types
        // get a white background with a visible divider.
        if (type == 0) {
            findView(R.id.tv_toptitle_divider).setVisibility(View.GONE);
            findView(R.id.rl_hometitle).setBackgroundColor(0x00000000);
        } else {
            findView(R.id.tv_toptitle_divider).setVisibility(View.VISIBLE);
            findView(R.id.rl_hometitle).setBackgroundColor(0xffffffff);
        }

        dotLayout = (LinearLayout) findView(R.id.ll_dots);
        dotImage = (ImageView) findView(R.id.iv_dot);

        listView = (HorizontalListView) findView(R.id.hlv_data);
        topAdapter = new HomeTopAdapter(context, focusItems);
        listView.setAdapter(topAdapter);
        // Fills the row from cached data right away, so items show before getData or resume
        // returns.
        updateViews(0);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks are ignored when Tools.isAgent reports true; otherwise the item's forward
                // value is passed to MenuItemControl.parse2Business.
                if (Tools.isAgent(context))
                    return;
                FocusItem focusItem = focusItems.get(position);
                MenuItemControl help = new MenuItemControl(context);
                help.parse2Business(focusItem.forward);
            }
        });
    }

    private int getItemWidth() {
        int itemWidth = 0;
        // Prefers a screen width stored in preferences and falls back to the display metrics when
        // it is missing or not positive.
        int screen = PreferencesUtils.getSharePreInt(context, "SCREEN_WIDTH");
        if (screen <= 0) {
            screen = context.getResources().getDisplayMetrics().widthPixels;
        }
        // Fewer than four items share the full width equally (three items on 1080 px get 360
        // each); four or more are sized so exactly three fit. The swipe listener is only installed
        // for more than three items, so swipes always use the one-third width.
        if (focusItems.size() < 4) {
            itemWidth = (int) (screen * (1 * 1.0) / focusItems.size());
        } else {
            itemWidth = (int) (screen * (1 * 1.0) / 3.0);
        }
        return itemWidth;
    }

    /**
     *
     * [Summary] 初始化广告条
     *
     * @param type
     */
    private void initAdBanner(int type) {
        // 广告
        titleImage = ((ImageView) findView(R.id.title_image));

        // 默认获取背景图片
        Bitmap bg = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.busniess_top_bg_defult);
        // The default banner background is scaled to the screen width before any ads load.
        ImageTools.equalScalingAccording2ScreenWidth(context, bg, titleImage, 0);

        pager = (ViewPager) findView(R.id.pager);
        // Six indicator images are bound here; the page-change listener later updates all six, so
        // they must be set before it fires.
        adImages[0] = (ImageView) findView(R.id.image0);
        adImages[1] = (ImageView) findView(R.id.image1);
        adImages[2] = (ImageView) findView(R.id.image2);
        adImages[3] = (ImageView) findView(R.id.image3);
        adImages[4] = (ImageView) findView(R.id.image4);
        adImages[5] = (ImageView) findView(R.id.image5);
        adImages[0].setImageResource(R.drawable.adbackgroud);
        // 设置适配器
        adPagerAdapter = new AdPagerAdapter(newsList, context, pager, adImages);
        pager.setAdapter(adPagerAdapter);

        pageChangeListener = new MyPageChangeListener();
        pager.setOnPageChangeListener(pageChangeListener);
        // Only the home page fills and shows the banner; other types hide the whole ad layout.
        if (type == 0) {
            initImgData();
            findView(R.id.layout_ad).setVisibility(View.VISIBLE);
        } else {
            findView(R.id.layout_ad).setVisibility(View.GONE);
        }
    }

    /**
     * 初始化指示小点
     */
    private void initDots() {
        // Adds one plain dot per focus item; it is only called for more than three items, so
        // dotImages[0] exists.
        int len = focusItems.size();
        dotImages = new ImageView[len];
        for (int i = 0; i < len; i++) {
            dotImages[i] = new ImageView(context);
            dotImages[i].setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            dotImages[i].setImageResource(R.drawable.busniess_top_ban_spot2);
            dotLayout.addView(dotImages[i], dotLayout.getChildCount());
        }
        // measure(0, 0) passes unspecified specs, which gives the dot's natural width, the step
        // used by animateDotsTo.
        dotImages[0].measure(0, 0);
        dotWidth = dotImages[0].getMeasuredWidth();
        dotLayout.setVisibility(View.VISIBLE);
        dotImage.setVisibility(View.VISIBLE);
    }

    private AsyEvent focusCallback = new AsyEvent() {
        @Override
        public void onFailure(Object errorMsg) {
            // A failed request falls back to the cached JSON through updateViews(0). An error
            // message containing "用户不存在" also shows the logout dialog.
            updateViews(0);
            if (errorMsg != null) {
                String errorStr = (String) errorMsg;
                if (errorStr.contains("用户不存在")) {
                    Tools.showLoginOutDialog(context, null, errorStr);
                }
            }
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(Object result) {
            // updateViews(1) skips reparsing the cache and redraws from focusItems as it now
            // stands.
            updateViews(1);
        }
    };

    /**
     * @param loadFlag 标识没网的时候，是不是要使用缓存 0，使用缓存
     */
    private void updateViews(int loadFlag) {
        // Class pages (type 1) hide the row, the dot area and the down arrow, and load nothing.
        if (type == 1) {
            // 班级隐藏
            listView.setVisibility(View.GONE);
            findView(R.id.rl_dots).setVisibility(View.GONE);
            findView(R.id.iv_down).setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.VISIBLE);
            findView(R.id.rl_dots).setVisibility(View.VISIBLE);
            findView(R.id.iv_down).setVisibility(View.VISIBLE);
            // With flag 0 the cached top-data JSON is parsed into focusItems before redrawing.
            if (loadFlag == 0) {
                FocusOperator operator = new FocusOperator(context, null);
                String json = PreferencesUtils.getSharePreHttpStr(context,
                        FocusOperator.HOMEPAGE_TOP_DATA);
                operator.parseTop(focusItems, json, 1);
            }
            // Old dots are removed before initDots adds new ones; without this each refresh would
            // append another full row.
            dotLayout.removeAllViews();
            dotImage.setVisibility(View.GONE);
            topAdapter.setData(focusItems);
            topAdapter.notifyDataSetChanged();
            // Swiping and the dot indicator only apply when there are more items than the three
            // visible slots; INVISIBLE keeps the dot row's space in the layout.
            if (focusItems.size() > 3) {
                initDots();
                // 设置手势
                listView.setGestureFinishListener(gestureListener);
            } else {
                listView.setGestureFinishListener(null);
                dotLayout.setVisibility(View.INVISIBLE);
                dotImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Starts a fetch into focusItems whose result comes back through focusCallback, which touches
     * views bound by initView.
     */
    public void getData() {
        FocusOperator operator = new FocusOperator(context, focusCallback);
        operator.getHomepageTop(focusItems);
    }

    public View getTitleView() {
        return findView(R.id.rl_hometitle);
    }

    /**
     *
     * initImgData:初始化图片
     *
     */
    public void initImgData() {
        try {
            newsList.clear();
            adPagerAdapter.notifyDataSetChanged();
            if (newsList.size() > 0) {
                StudyNews myNews = newsList.get(0);
                newsList.clear();
                newsList.add(myNews);
                if (newsList.size() > 1 && autoScrollHandler != null) {
                    autoScrollHandler.removeMessages(1);
                    autoScrollHandler.sendEmptyMessageDelayed(1, 3000);
                }
                titleImage.setVisibility(View.GONE);
                findView(R.id.layout_ad).setVisibility(View.VISIBLE);
            }
            // Indicators from newsList.size() up to 5 are hidden and the first size ones shown;
            // with an empty list all six are hidden.
            if (newsList.size() < 6) {
                for (int i = newsList.size(); i < 6; i++) {
                    adImages[i].setVisibility(View.GONE);
                }
            }
            for (int i = 0; i < newsList.size(); i++) {
                adImages[i].setVisibility(View.VISIBLE);
            }
            if (newsList.size() > 0) {
                // Position 1 is the first real page, because the pager listener treats 0 and size
                // + 1 as wrap-around positions.
                pager.setCurrentItem(1, false);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The type is stored first because setTitleText, addScanAction and updateViews read the field;
     * the banner is then bound before the title and list.
     */
    public void initView(int type) {
        this.type = type;
        // 初始化广告图片
        initAdBanner(type);
        initTitleAndList(type);
    }

    public void recycle() {
        // Removing message 1 stops the auto-scroll, because each run only reschedules the next
        // one.
        if (autoScrollHandler != null) {
            autoScrollHandler.removeMessages(1);
        }
    }

    public void resume() {
        // Auto-scroll restarts only when there is more than one ad; the pending message is removed
        // first, so a second chain is not started.
        if (newsList != null) {
            if (newsList.size() > 1) {
                if (autoScrollHandler != null) {
                    autoScrollHandler.removeMessages(1);
                    autoScrollHandler.sendEmptyMessageDelayed(1, 3000);
                }
            }
        }
        // Also refreshes news through Utils.getNews and refetches the focus items, which redraws
        // the row through focusCallback.
        Utils.getNews(context, true);
        FocusOperator operator = new FocusOperator(context, focusCallback);
        operator.getHomepageTop(focusItems);
    }

    /**
     *
     * [Summary] 设置标题，如果学校名称为空则设置为该app的客户端应用名称 ，
     *
     */
    public void setTitleText() {
        TextView tv_title = titleBar.getCenterText();
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
        String orgName = com.campus.conmon.PreferencesUtils
                .getSharePreStr(context, "ORGNAME");
        if (!TextUtils.isEmpty(orgName)) {
            TextViewUtil.setTvMarquee(tv_title, orgName);
        } else {
            // 设置标题，如果学校名称为空则设置为该app的客户端应用名称
            TextViewUtil.setTvMarquee(tv_title,
                    PlatFormUtils.getPhoneClientStr());
        }
        // The home page uses white text over its transparent title bar; other types use the title
        // color on the white background.
        if (type == 0) {
            tv_title.setTextColor(context.getResources().getColor(
                    R.color.color_white));
        } else {
            tv_title.setTextColor(context.getResources().getColor(
                    R.color.color_title));
        }
    }

    /**
     * Only stores the type; views that are already set up change only when initView or updateViews
     * runs again.
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * ViewPager页面改变监听 ViewPage滑动改变小点背景
     */
    public class MyPageChangeListener implements ViewPager.OnPageChangeListener {
        boolean pageChanged = false;

        @Override
        public void onPageScrollStateChanged(int state) {
            // State 0 is the idle state. Once a swipe lands on a wrap-around position, the pager
            // jumps without animation to the matching real page. Example with three ads: position
            // 4 jumps to 1, and position 0 jumps to 3.
            switch (state) {
                case 0:
                    if (pager.getCurrentItem() == newsList.size() + 1) {
                        pager.setCurrentItem(1, false);
                    } else if (pager.getCurrentItem() == 0) {
                        pager.setCurrentItem(newsList.size(), false);
                    }
                    break;
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
            int newposition = 0;

            // Maps a pager position to an ad index. With three ads, position 0 is index 2,
            // positions 1 to 3 are indexes 0 to 2, and position 4 is index 0.
            if (position == 0) {
                newposition = newsList.size() - 1;
            } else if (position == newsList.size() + 1) {
                newposition = 0;
            } else {
                newposition = position - 1;
            }
            // All six indicator images are updated here, so they must be bound even when fewer ads
            // exist.
            for (int i = 0; i < 6; i++) {
                if (i == newposition) {
                    adImages[i].setImageResource(R.drawable.adbackgroud);
                } else {
                    adImages[i]
                            .setImageResource(R.drawable.andr_news_picdots);
                }
            }
        }
    }

    /***
     * 主界面的图标跳转到扫码页面
     */
    private void addScanAction() {

        // Type 0 uses the white scan icon for the transparent title bar; actions are cleared
        // first, so repeated calls do not add a second button.
        int mipmap = R.drawable.topicon_scan;
        if (type == 0) {
            mipmap = R.drawable.ic_title_scan_white;
        }

        titleBar.removeAllActions();
        titleBar.addAction(new TitleBar.ImageAction(mipmap) {

            @Override
            public void performAction(View view) {
                Intent intent = new Intent(context, ScanActivity.class);
                intent.putExtra("from", 0);
                intent.putExtra("mayshowresult", true);
                context.startActivity(intent);
            }

        });
    }

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates this helper. Message 1 advances the pager one page with animation, or jumps from the
     * trailing wrap page back to 1. It then reschedules itself after 3000 ms until recycle removes
     * it.
     */
    Handler autoScrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (pager.getCurrentItem() == newsList.size() + 1) {
                        pager.setCurrentItem(1, false);
                    } else {
                        pager.setCurrentItem(pager.getCurrentItem() + 1, true);
                    }
                    autoScrollHandler.sendEmptyMessageDelayed(1, 3000);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

}
