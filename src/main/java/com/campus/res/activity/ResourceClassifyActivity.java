/*
 * Walks a tree of resource categories, showing one grid page per level inside a ViewPager with
 * swiping turned off. The root level comes from ResourceOperator and arrives in success or fail.
 * Deeper levels come from the nextSub children of a ClassifyBean received on EventBus, and a
 * category without children opens ResourceActivity instead. The fields level, titles and pageViews
 * move together: level indexes both lists, each of which holds level + 1 entries. Back navigation
 * removes one page and its title, or finishes the screen at level 0.
 */
package com.campus.res.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.campus.activity.ABaseActivity;
import com.campus.http.okgo.JsonUtils;
import com.campus.http.okgo.OKGoEvent;
import com.campus.res.ClassifyAdapter;
import com.campus.res.ResourceOperator;
import com.campus.res.bean.ClassifyBean;
import com.campus.specialexamination.adapter.CustomPagerAdapter;
import com.campus.specialexamination.view.NoScrollViewPager;
import com.mx.garrano.R;
import com.mx.garrano.utils.ListUtils;
import com.mx.garrano.utils.PreferencesUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONObject;

/**
 * 资源分类
 */
public class ResourceClassifyActivity extends ABaseActivity implements View.OnClickListener {

    private TextView titleView;
    private String title = "";
    private NoScrollViewPager viewPager;
    private CustomPagerAdapter pagerAdapter;
    private String bookCode = "";
    private String ksid = "";
    /**
     * Index of the visible page and of its title; 0 is the root category page.
     */
    private int level = 0;
    /**
     * addGridPage replaces this with a new adapter for each new page, so data set here goes to the
     * newest page.
     */
    private ClassifyAdapter classifyAdapter;
    /**
     * Used by getData for the root request; it is built during field setup from the two status
     * texts.
     */
    private OKGoEvent loadEvent = generateEvent("加载中", "加载失败", null);
    /**
     * One title per level, parallel to pageViews; the header always shows titles.get(level).
     */
    private ArrayList<String> titles = new ArrayList<String>();
    /**
     * One inflated grid page per level; the pager adapter is built over this same vector, so it
     * needs notifyDataSetChanged after each add or remove.
     */
    private Vector<View> pageViews = new Vector<View>();
    private TextView emptyView;

    public static void startActivity(Context context, String title, String itemData) {
        Intent intent = new Intent(context, ResourceClassifyActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("itemData", itemData);
        context.startActivity(intent);
    }

    @Override
    public void fail(int what, Object obj) {
        // A what of 0 shows a generic network hint; any other code is taken to carry a String
        // message in obj. In both cases the pager is hidden behind the empty view.
        String tip = "请检查您的网络";
        if (what != 0) {
            tip = (String) obj;
        }
        viewPager.setVisibility(View.GONE);
        emptyView.setText(tip);
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void getData() {
        // Requests only the root level for the current bookCode and ksid; the result reaches
        // success or fail.
        new ResourceOperator(this, loadEvent).getResourceClassifyList(bookCode, ksid);
    }

    @Override
    public void initView() {
        // Must run first so that title is already set when it becomes titles entry 0 below.
        updateOnScreenState();
        EventBus.getDefault().register(this);
        findView(R.id.tv_titledivider).setVisibility(View.GONE);
        findView(R.id.left_back_layout).setOnClickListener(this);
        viewPager = (NoScrollViewPager) findView(R.id.viewpager);
        viewPager.setNoScroll(true);
        // The root page is added before the adapter is built, so the pager starts with one page at
        // index 0.
        addGridPage();
        pagerAdapter = new CustomPagerAdapter(this, pageViews);
        viewPager.setAdapter(pagerAdapter);
        titleView = (TextView) findView(R.id.content_info);
        // Seeds titles so that titles and pageViews both hold one entry at level 0.
        titles.add(title);
        titleView.setText(titles.get(level));
        emptyView = (TextView) findView(R.id.tv_des);
        emptyView.setVisibility(View.GONE);
    }

    private void updateOnScreenState() {
        title = getIntent().getStringExtra("title");
        if (TextUtils.isEmpty(title)) {
            title = "资源";
        }
        String itemData = getIntent().getStringExtra("itemData");
        // Malformed JSON is only logged and leaves bookCode and ksid empty.
        if (!TextUtils.isEmpty(itemData)) {
            try {
                JSONObject json = new JSONObject(itemData);
                bookCode = PreferencesUtils.isNull(json, "bookCode");
                ksid = PreferencesUtils.isNull(json, "ksid");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 资源分类数据返回，
     * 根据是否子分类数据，替换下个级别分类页面或打开资源列表
     *
     * @param info 子分类
     */
    public void onEventMainThread(ClassifyBean info) {
        // A non-empty nextSub goes one level deeper on the same screen; a null or empty one, or
        // any exception while handling it, opens the resource list for this category.
        if (info != null) {
            try {
                List<ClassifyBean> nextList = info.getNextSub();
                if (!ListUtils.isEmpty(nextList)) {
                    replace2Next(info);
                } else {
                    openResourceList(info);
                }
            } catch (Exception e) {
                e.printStackTrace();
                openResourceList(info);
            }
        }
    }

    /**
     * 打开资源列表
     *
     * @param info
     */
    private void openResourceList(ClassifyBean info) {
        // Builds the two keys that ResourceActivity.getInitData parses, but ksid becomes this
        // category's subId, which narrows the list to it; the category name becomes the list
        // title.
        Map map = new HashMap();
        map.put("bookCode", bookCode);
        map.put("ksid", info.getSubId());
        ResourceActivity.startActivity(this, info.getSubName(), JsonUtils.map2json(map));
    }

    /**
     * 替换成下个级别的分类页面
     *
     * @param classifyBean
     */
    public void replace2Next(ClassifyBean classifyBean) {
        // level, the title and the page advance together so that titles.get(level) and
        // setCurrentItem(level) point at the page just added; from level 0 this pushes title 1 and
        // page 1 and shows page 1.
        level++;
        titles.add(classifyBean.getSubName());
        titleView.setText(titles.get(level));
        addGridPage();
        pagerAdapter.notifyDataSetChanged();
        viewPager.setCurrentItem(level);
        List<ClassifyBean> nextList = classifyBean.getNextSub();
        // classifyAdapter now holds the adapter that addGridPage just created, so the children
        // fill the new page and not the parent's.
        classifyAdapter.setData(nextList);
        classifyAdapter.notifyDataSetChanged();
    }

    /**
     * 添加一页新的分类
     */
    private void addGridPage() {
        View view = View.inflate(this, R.layout.resource_classify_grid, null);
        GridView itemView = (GridView) view.findViewById(R.id.gv_item);
        classifyAdapter = new ClassifyAdapter(this);
        itemView.setAdapter(classifyAdapter);
        pageViews.add(view);
    }

    @Override
    public void success(Object obj) {
        // obj is cast without checks to a list of ClassifyBean; it fills the adapter current at
        // load time, which belongs to the root page.
        List<ClassifyBean> list = (List<ClassifyBean>) obj;
        classifyAdapter.setData(list);
        classifyAdapter.notifyDataSetChanged();
        // A null or empty list hides the pager and shows a no-data message instead.
        if (ListUtils.isEmpty(list)) {
            viewPager.setVisibility(View.GONE);
            emptyView.setText("暂无相关数据");
            emptyView.setVisibility(View.VISIBLE);
        } else {
            viewPager.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public int setLayoutId() {
        return R.layout.resource_activity_classify;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_back_layout:
                goBack();
                break;
        }
    }

    /**
     * At level 0 the activity finishes. Otherwise the top page and title are removed before level
     * drops, which keeps both lists at level + 1 entries; at level 2, entry 2 is removed from each
     * and page 1 is shown again with its title.
     */
    private void goBack() {
        try {
            if (level == 0) {
                finish();
            } else {
                pageViews.remove(level);
                pagerAdapter.notifyDataSetChanged();
                titles.remove(level);
                level--;
                titleView.setText(titles.get(level));
                viewPager.setCurrentItem(level);
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // The back key is always consumed, so it steps up one level instead of closing the screen,
        // except at level 0 where goBack finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
