/*
 * Shows the daily focus list inside a given layout. It shows either the list or a description line
 * in its place. initView must run first, because it creates the adapter and finds the views that
 * refreshData and setError use without null checks. The awaitingData flag makes an error message
 * appear only while no fresh data has arrived since the last resume that asked to wait. When type
 * is 0, the whole section is hidden.
 */
package com.mx.garrano.homepage.help;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.mx.garrano.R;
import com.mx.garrano.focus.FocusItem;
import com.mx.garrano.homepage.adapter.DailyAdapter;
import com.mx.garrano.utils.ListUtils;
import com.mx.garrano.view.ListViewInScrollView;

import java.util.ArrayList;

/**
 * <p>
 * 类  名： DailyHelp.java
 * <p>
 * 说  明：每日关注
 */
public class DailyHelp extends CommonHelp {

    /**
     * 展示的关注数据
     */
    private ArrayList<FocusItem> items = new ArrayList<FocusItem>();
    /**
     * 每日关注的列表
     */
    private ListViewInScrollView listView;
    /**
     * 每日关注展示的adapter
     */
    private DailyAdapter adapter;
    /**
     * 增加的描述文字
     */
    private TextView descText;
    /**
     * 折叠切换
     */
    private TextView selectText;

    /**
     * 所在主页还是单独的page（0是所在主页中）
     */
    private int type = 0;

    /**
     * 是否在等待数据，在没有数据的情况下，请求数据失败后需要更新界面
     */
    private boolean awaitingData = true;

    /***
     * 构造函数
     * @param context 上下文
     * @param layoutView 对应的view
     */
    public DailyHelp(Context context, View layoutView) {
        // Views are not looked up here; callers must call initView before anything else.
        super(context, layoutView);
    }

    /**
     * 初始化view
     */
    public void initView(int type) {
        // Type 0 hides the whole root layout here and again in resume, so in that mode the list is
        // never visible, whatever data arrives.
        this.type = type;
        selectText = (TextView) findView(R.id.tv_select);
        descText = findView(R.id.tv_daily_des);
        listView = findView(R.id.lv_daily);
        // The adapter is handed the field list itself, so refreshData updates what it shows by
        // changing that list in place.
        adapter = new DailyAdapter(context, items);
        listView.setAdapter(adapter);

        if (type == 0) {
            rootView.setVisibility(View.GONE);
        } else {
            rootView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 刷新数据
     *
     * @param data 数据
     */
    public void refreshData(ArrayList<FocusItem> data) {
        // Copies the data into the existing list instead of replacing it, so the adapter's
        // reference stays valid.
        items.clear();
        items.addAll(data);

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        // An empty result swaps the list for a "no data" line instead of leaving a blank area.
        if (ListUtils.isEmpty(items)) {
            listView.setVisibility(View.GONE);
            descText.setText("暂无相关数据");
            descText.setVisibility(View.VISIBLE);
        } else {
            descText.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }

        // Once data has been shown, later failures no longer overwrite it until resume(true) sets
        // the flag again.
        awaitingData = false;
    }

    /**
     * 返回页面后需要执行的事件
     */
    public void resume(boolean awaitData) {
        // resume(false) leaves the flag as it was, so a pending wait is not cancelled.
        if (awaitData) {
            awaitingData = true;
        }

        if (type == 0) {
            rootView.setVisibility(View.GONE);
        } else {
            rootView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 请求数据失败出现
     * @param error 错误描述
     */
    public void setError(String error) {
        // When data is already displayed and no new wait has started, the error is ignored and the
        // old list stays visible.
        if (awaitingData) {
            listView.setVisibility(View.GONE);
            descText.setText(error);
            descText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置当前选中的是什么 如果存在多个的时候，才会显示
     * @param selectName 选中的名称
     * @param showIcon 是否显示更换的图标
     * @param listener 点击事件，主要是要显示选中的数据
     */
    public void setSelect(String selectName, boolean showIcon, View.OnClickListener listener) {
        // selectText may be absent from the layout, so the call does nothing when it was not
        // found. The listener is set even when the text is hidden.
        if (selectText != null) {
            selectText.setText(selectName);
            if (showIcon) {
                selectText.setVisibility(View.VISIBLE);
            } else {
                selectText.setVisibility(View.GONE);
            }
            selectText.setOnClickListener(listener);
        }
    }

    /**
     * 设置当前显示样式
     * @param type 样式（0是主页中）
     */
    public void setType(int type) {
        // Only stores the type; visibility changes at the next initView or resume.
        this.type = type;
    }
}
