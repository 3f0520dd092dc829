/*
 * Shows the home page hot list. initView first fills the list from a JSON array cached in shared
 * preferences and attaches the adapter. getData then fetches fresh items through HotOperator and
 * swaps them into the adapter when they arrive. refreshAccount reloads the cache; it needs the
 * adapter, so it must not be called before initView.
 */
package com.mx.garrano.homepage.help;

import android.content.Context;
import android.view.View;

import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.R;
import com.mx.garrano.homepage.HotOperator;
import com.mx.garrano.homepage.adapter.HotAdapter;
import com.mx.garrano.homepage.bean.HotItem;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.view.ListViewInScrollView;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * <p>
 * 类  名： HomeHotHelp.java
 * <p>
 * 说  明：主页的今日热点
 */
public class HomeHotHelp extends CommonHelp {

    /**
     * 热点的列表
     */
    private ListViewInScrollView hotListView;
    /**
     * 热点的内容
     */
    private ArrayList<HotItem> hots = new ArrayList<HotItem>();
    /**
     * 热点的adapter
     */
    private HotAdapter adapter;

    /**
     * 所在主页还是单独的page（0是所在主页中）
     */
    private int type = 0;

    /***
     * 构造函数
     * @param context 上下文
     * @param layoutView 对应的view
     */
    public HomeHotHelp(Context context, View layoutView) {
        super(context, layoutView);
    }

    /**
     * 初始化view
     */
    public void initView(int type) {
        // The type is stored, but the list itself behaves the same way for every type.
        this.type = type;

        hotListView = (ListViewInScrollView) findView(R.id.lv_hots);
        // 热点的数据
        loadCachedHots();
        // 热点的内部数据
        adapter = new HotAdapter(context, hots);
        // 热点的列表
        hotListView.setAdapter(adapter);
    }

    /**
     * 加载缓存的热点离线数据
     */
    private void loadCachedHots() {
        // Clears the list first so that a reload does not duplicate entries. A missing or
        // malformed cache only prints the exception.
        hots.clear();
        HotOperator operator = new HotOperator(context);
        String data = PreferencesUtils.getSharePreStr(context, HotOperator.HOTLIST);
        try {
            JSONArray array = new JSONArray(data);
            operator.parseHots(hots, array);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 拉取最新数据
     */
    public void getData() {
        // Each call creates a new operator; the results come back through dataCallback.
        HotOperator operator = new HotOperator(context, dataCallback);
        operator.getHots();
    }

    /**
     * 重新加载缓存内容并刷新
     */
    public void refreshAccount() {
        // The adapter is notified after the reload, so the list shows the cached items again.
        loadCachedHots();
        adapter.notifyDataSetChanged();
    }

    /**
     * 拉取热点数据的回调
     */
    private AsyEvent dataCallback = new AsyEvent() {

        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(Object backJson) {
            try {
                // Replaces the field with the list the callback returns, so later loadCachedHots
                // calls clear and refill that list instead of the one first given to the adapter.
                // A result of another type is swallowed and the old data stays.
                hots = (ArrayList<HotItem>) backJson;
                adapter.setData(hots);
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
            }
        }

        @Override
        public void onFailure(Object backJson) {
            try {
                String resultMessage = (String) backJson;
                if (resultMessage == null || resultMessage.length() == 0) {
                }

            } catch (Exception e) {
            }

        }
    };

    /**
     * 设置当前显示样式
     *
     * @param type 0是主界面
     */
    public void setType(int type) {
        // Only stores the type; nothing is redrawn.
        this.type = type;
    }
}
