/*
 * Runs the pull-down focus panel of the home page. It owns a pull scroll view, a date line, a
 * selector for the focus filter and a focus list, and it builds an inner DailyHelp for the daily
 * section. Pulling the panel fully open (COVER), resuming, or picking another filter asks
 * SafeTrainOperator for the server time and FocusOperator for focus data. Both operators report
 * through the timeListener and focusListener callbacks. Filter choices made in the popup or sheet
 * arrive as message 99 on messageHandler. That message updates selectedIndex and selectedModel,
 * and the callbacks then refresh the selector, the adapter and the daily section. Type 0 means the
 * view sits on the home page; any other value turns it into a page that cannot be pulled down.
 */
package com.mx.garrano.homepage.help;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.campus.safetrain.SafeTrainOperator;
import com.campus.view.dialog.ActionSheetDialog;
import com.campus.view.dialog.OnSheetItemClickListener;
import com.campus.view.dialog.SheetItem;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.R;
import com.mx.garrano.focus.FocusAdapter;
import com.mx.garrano.focus.FocusItem;
import com.mx.garrano.focus.FocusOperator;
import com.mx.garrano.focus.FocusPopupWindow;
import com.mx.garrano.focus.FocusSearchModel;
import com.mx.garrano.homepage.PullScrollView;
import com.mx.garrano.utils.ListUtils;
import com.mx.garrano.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * <p>
 * 类  名： HomeFocusHelp.java
 * <p>
 * 说  明：关注工具栏
 */
public class HomeFocusHelp extends CommonHelp {

    /**
     * 可上下拉动的scrollView
     */
    private PullScrollView scrollView;
    /**
     * 显示顶部的日期
     */
    private TextView dateText;
    /**
     * 当前选中的模块
     */
    private RelativeLayout selectLayout;
    /**
     * 当前选中的模块名称
     */
    private TextView nameText;
    /**
     * 更改模块的点击按钮
     */
    private ImageView changeIcon;
    /**
     * 过滤的列表
     */
    private ListView focusList;
    /**
     * 过滤关注的adapter
     */
    private FocusAdapter focusAdapter;
    /**
     * 每日关注
     */
    private DailyHelp dailyHelp;
    /**
     * 拉取到日期后的回调
     */
    private HomePageHelp.DateListener dateListener;
    /**
     * 展示模块列表的dialog
     */
    private ActionSheetDialog sheetDialog;

    /**
     * 当前选中的是第几个
     */
    private int selectedIndex = 0;
    /**
     * 当前选中的过滤条件
     */
    private FocusSearchModel selectedModel = null;
    /**
     * 过滤条件列表
     */
    private ArrayList<FocusSearchModel> searchModels = new ArrayList<FocusSearchModel>();
    /**
     * 展示的关注数据
     */
    private ArrayList<FocusItem> focusItems = new ArrayList<FocusItem>();

    /**
     * 所在主页还是单独的page（0是所在主页中）
     */
    private int type = 0;

    /***
     * 构造函数
     * @param context 上下文
     * @param layoutView 对应的view
     */
    public HomeFocusHelp(Context context, View layoutView) {
        // Only stores the context and root; initView must be called before the other methods, most
        // of which use the views it finds without null checks.
        super(context, layoutView);
    }

    /**
     * 返回按钮事件，用于拦截
     *
     * @return 是否被拦截
     */
    public boolean back() {
        // The back press is taken only on the home page (type 0) while the panel is pulled open;
        // the panel is then closed instead of leaving.
        boolean catched = false;

        if (type == 0) {
            PullScrollView layout = scrollView;
            if (layout != null && layout.getPullState() == PullScrollView.PullState.COVER) {
                layout.stopRefresh();
                catched = true;
            }
        }

        return catched;
    }

    /**
     * 初始化view
     */
    public void initView(int type) {
        this.type = type;

        // The scroll view takes focus at once, probably so that the embedded lists do not move the
        // scroll position when they gain focus.
        scrollView = findView(R.id.psv);
        scrollView.setFocusable(true);
        scrollView.setFocusableInTouchMode(true);
        scrollView.requestFocus();

        // 关注
        RelativeLayout focusLayout = findView(R.id.rl_focus);
        // 关注的返回按钮
        focusLayout.findViewById(R.id.rl_close).setOnClickListener(stopRefreshListener);
        // 更新日期
        dateText = (TextView) focusLayout.findViewById(R.id.tv_time);
        // 当前选中模块的名字和更换按钮
        selectLayout = (RelativeLayout) focusLayout.findViewById(R.id.rl_select);
        // The selector stays hidden until refreshSelector finds at least two filters.
        selectLayout.setVisibility(View.GONE);
        nameText = (TextView) focusLayout.findViewById(R.id.tv_name);
        nameText.setOnClickListener(popupListener);
        changeIcon = (ImageView) focusLayout.findViewById(R.id.iv_change);
        changeIcon.setOnClickListener(popupListener);

        // 关注的数据
        focusList = (ListView) focusLayout.findViewById(R.id.lv_focus);
        // 关注内部数据
        focusAdapter = new FocusAdapter(context, focusItems);
        // 关注列表
        focusList.setAdapter(focusAdapter);
        // After each refresh the list is posted back to its first row; any exception from that
        // reset is swallowed.
        scrollView.setOnRefreshListener(new PullScrollView.OnRefreshListener() {
            @Override
            public void refresh() {
                focusList.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            focusList.setFocusable(true);
                            focusList.setSelection(0);
                        } catch (Exception e) {
                        }
                    }
                });
            }
        });

        // DailyHelp gets the same type, so both helpers agree on whether they sit on the home
        // page.
        dailyHelp = new DailyHelp(context, findView(R.id.layout_daily));
        dailyHelp.initView(type);

        // The status bar is blue at rest and green otherwise. Reaching COVER also starts fetching
        // the time and the focus data, so every full pull refetches.
        scrollView.setStateChangedListener(new PullScrollView.StateChangedListener() {
            @Override
            public void changed(PullScrollView.PullState pullstate) {
                try {
                    if (pullstate == PullScrollView.PullState.REST) {
                        Utils.initSystemBar((Activity) context, context.getResources().getColor(R.color.color_home_statubar_blue));
                    } else if (pullstate == PullScrollView.PullState.COVER) {
                        SafeTrainOperator operator = new SafeTrainOperator(context, timeListener);
                        operator.getSysTme();

                        // 每一次拉动拉取数据
                        FocusOperator focusOperator = new FocusOperator(context, focusListener);
                        focusOperator.getFocus(selectedModel, searchModels, focusItems);

                        Utils.initSystemBar(
                                (Activity) context,
                                context.getResources().getColor(R.color.color_home_green));
                    } else {
                        Utils.initSystemBar(
                                (Activity) context,
                                context.getResources().getColor(R.color.color_home_green));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });


        // Applied last, because it needs the scroll view and root lookups made above.
        applyBarStyle();

    }

    /**
     * 设置样式
     */
    private void applyBarStyle() {
        // For a separate page (type not 0), pulling is disabled and the focus area, top bar and
        // bottom bar are hidden. The home page restores all three and the blue bar.
        if (type != 0) {
            scrollView.setCanPullDown(false);
            Utils.initSystemBar((Activity) context, false);

            rootView.findViewById(R.id.ll_bottom).setVisibility(View.GONE);
            rootView.findViewById(R.id.rl_focus).setVisibility(View.GONE);
            rootView.findViewById(R.id.rl_psv_top).setVisibility(View.GONE);
        } else {
            scrollView.setCanPullDown(true);

            rootView.findViewById(R.id.rl_focus).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.rl_psv_top).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.ll_bottom).setVisibility(View.VISIBLE);

            Utils.initSystemBar(
                    (Activity) context,
                    context.getResources().getColor(R.color.color_home_statubar_blue));
        }
    }

    /**
     * 收起关注，停止刷新
     */
    private View.OnClickListener stopRefreshListener = new View.OnClickListener() {
        // Closes the panel only when it is fully pulled open; in other states a click does
        // nothing.
        @Override
        public void onClick(View v) {
            PullScrollView layout = scrollView;
            if (layout != null && layout.getPullState() == PullScrollView.PullState.COVER) {
                layout.stopRefresh();
            }
        }
    };

    /**
     * 点击名字切换过滤选项的事件
     */
    private View.OnClickListener popupListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A new popup is built on every click, with the current filters and messageHandler, so
            // it always shows the latest list.
            FocusPopupWindow window = new FocusPopupWindow(context, searchModels, messageHandler);
            // 定位到选中项的中间位置
            int[] itemLocation = new int[2];
            selectLayout.getLocationOnScreen(itemLocation);
            selectLayout.measure(0, 0);
            // The popup's top edge sits at the selector's middle. For example, a selector whose
            // top is at screen y 300 with a height of 60 places the popup at y 330.
            window.setLocation(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0,
                    itemLocation[1] + selectLayout.getHeight() / 2);
        }
    };


    /**
     * 展示日期
     * @param date 时间戳，为0时使用当前时间
     */
    private void showDate(long date) {
        // 0 is the signal for "unknown", so the device's current time is used.
        if (date == 0) {
            date = System.currentTimeMillis();
        }

        // DateFormat.format accepts the long as milliseconds since the epoch and yields a day
        // string such as "2000-01-31".
        String noticeDate = new SimpleDateFormat("yyyy-MM-dd").format(date);

        // The listener is optional and receives the plain day string; the date line gets a form
        // built by getFocusTopTime.
        if (dateListener != null) {
            dateListener.setDate(noticeDate);
        }
        dateText.setText(com.campus.conmon.Utils.getFocusTopTime(context, noticeDate));
    }

    /**
     * 设置选中的选项
     */
    private void refreshSelector() {
        // With fewer than two filters there is nothing to choose from, so the selector is hidden
        // here and in DailyHelp on a separate page.
        if (searchModels.size() < 2) {
            selectLayout.setVisibility(View.GONE);
            if (type != 0 && dailyHelp != null) {
                dailyHelp.setSelect("", false, selectListener);
            }
        } else {
            // Relies on selectedModel being set whenever two or more filters exist, which the
            // focus success callback makes sure of.
            nameText.setText(selectedModel.getName());
            selectLayout.setVisibility(View.VISIBLE);
            if (type != 0 && dailyHelp != null) {
                dailyHelp.setSelect(selectedModel.getName(), true, selectListener);
            }
        }
    }

    /**
     * 将弹出的选择器中的选项显示出来
     */
    private void showModelSheet() {
        // A new sheet is not opened while one is still showing. A new one is rebuilt each time so
        // that it lists the current filters.
        if (sheetDialog == null || !sheetDialog.isShowing()) {
            sheetDialog = new ActionSheetDialog(context, 1).builder().setCancelable(true);

            for (int i = 0; i < searchModels.size(); i++) {
                // Each item captures its own index, because the listener's position argument is
                // not used. Tapping item 2 sends message 99 with obj 2.
                final int index = i;
                sheetDialog.addSheetItem(searchModels.get(i).getName(), SheetItem.SheetItemColor.Black, new OnSheetItemClickListener() {
                    @Override
                    public void onClick(int position) {
                        if (messageHandler != null) {
                            Message message = new Message();
                            message.what = 99;
                            message.obj = index;
                            messageHandler.sendMessage(message);
                        }
                    }

                });
            }
            sheetDialog.show();
        }
    }

    /**
     * 同步当前的selectedIndex和selectedModel
     */
    private void syncSelection() {
        // With no filters the selection is cleared, and with one filter that filter is always
        // selected.
        if (searchModels.size() == 0) {
            selectedIndex = 0;
            selectedModel = null;
        } else if (searchModels.size() == 1) {
            selectedIndex = 0;
            selectedModel = searchModels.get(0);
        } else {
            // With several filters the model is kept and only its index is found again; a model
            // that is no longer listed gives index 0.
            selectedIndex = findSelectedIndex();
        }
    }

    /**
     * 找到选中的是第几个
     *
     * @return selectedIndex
     */
    private int findSelectedIndex() {
        // Falls back to 0 when nothing is selected or there is no real choice.
        if (selectedModel == null || searchModels.size() < 2) {
            return 0;
        }

        for (int i = 0; i < searchModels.size(); i++) {
            // Matching uses FocusSearchModel.equals, so whether a reloaded filter counts as the
            // same depends on that class.
            if (searchModels.get(i).equals(selectedModel)) {
                return i;
            }
        }

        return 0;
    }

    /**
     * 活动的前后台转变需要执行
     *
     * @param awaitData 是否等待数据中
     */
    public void resume(boolean awaitData) {
        // While the panel is closed, data is fetched only when the list is empty or the caller
        // asks for it, and the scroll is reset to the top. While the panel is open, the data is
        // always fetched again.
        if (scrollView.getPullState() != PullScrollView.PullState.COVER) {
            // 没有数据或需要刷新时重新拉取
            if (ListUtils.isEmpty(focusItems) || awaitData) {
                SafeTrainOperator operator = new SafeTrainOperator(context, timeListener);
                operator.getSysTme();

                FocusOperator focusOperator = new FocusOperator(context, focusListener);
                focusOperator.getFocus(selectedModel, searchModels, focusItems);
            }

            // 将滑动条恢复到上方
            scrollView.scrollTo(0, 0);
        } else {
            SafeTrainOperator operator = new SafeTrainOperator(context, timeListener);
            operator.getSysTme();

            FocusOperator focusOperator = new FocusOperator(context, focusListener);
            focusOperator.getFocus(selectedModel, searchModels, focusItems);
        }

        // Reapplied so that the bars match the current type, which setType may have changed while
        // the page was away.
        applyBarStyle();
    }

    /**
     * 释放控件
     */
    public void recycle() {
        // Removes pending filter switches so that no fetch starts after the helper is released.
        if (messageHandler != null) {
            messageHandler.removeMessages(99);
        }
        if (scrollView != null && scrollView.getPullState() == PullScrollView.PullState.COVER) {
            scrollView.stopRefresh();
        }
    }

    /**
     * 点击后弹出模块选择列表
     */
    private View.OnClickListener selectListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            showModelSheet();
        }
    };

    /**
     * 更新关注过滤条件后需要刷新列表
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // Message 99 carries the chosen filter index in obj as an Integer.
            switch (msg.what) {

                case 99:
                    try {
                        // 切换类别
                        int searchIndex = (Integer) msg.obj;
                        // Picking the filter that is already selected does nothing, so no fetch is
                        // repeated. An index past the end throws, and the catch drops the switch.
                        if (selectedIndex != searchIndex) {
                            selectedModel = searchModels.get(searchIndex);
                            selectedIndex = searchIndex;
                            refreshSelector();

                            FocusOperator focusOperator = new FocusOperator(context, focusListener);
                            focusOperator.getFocus(selectedModel, searchModels, focusItems);
                        }
                    } catch (Exception e) {
                        // 出错时忽略本次切换
                    }
                    break;
                default:
                    break;
            }

            // Passed on to the base Handler after the switch; the base class has no extra
            // handling.
            super.handleMessage(msg);
        }
    };

    /**
     * 拉取系统时间的回调
     */
    private AsyEvent timeListener = new AsyEvent() {

        @Override
        public void onStart() {
        }

        @Override
        public void onFailure(Object backJson) {

            // A failed time request still fills the date line with today's date.
            showDate(0);
        }

        @Override
        public void onSuccess(Object backJson) {
            try {
                String backString = (String) backJson;
                JSONObject jsonObject = new JSONObject(backString);

                // The "systime" field must hold milliseconds as digits; an empty or non-numeric
                // value throws and falls back to today.
                String resultSystime = Utils.isNull(jsonObject, "systime");
                long date = Long.valueOf(resultSystime);

                showDate(date);
            } catch (Exception e) {
                showDate(0);
            }
        }
    };


    /**
     * 接收过滤模块列表，获取过滤列表，显示数据
     */
    private AsyEvent focusListener = new AsyEvent() {

        @Override
        public void onStart() {

        }

        @Override
        public void onFailure(Object backJson) {
            // 展示之前的相关类型
            refreshSelector();

            // 处理过滤关注的回执
            if (dailyHelp != null) {
                dailyHelp.setError("获取数据失败");
            }
        }

        @Override
        public void onSuccess(Object backJson) {
            // Reads searchModels and focusItems, the same lists passed to getFocus. It fixes the
            // selection first, so that refreshSelector has a model to show.
            syncSelection();
            // When the index is 0, the first filter becomes the model. This covers a first load
            // and a previous filter that has disappeared.
            if (selectedIndex == 0 && searchModels.size() > 0) {
                selectedIndex = 0;
                selectedModel = searchModels.get(0);
            }
            refreshSelector();

            // The focus adapter was built on focusItems, so notifying it is enough to show the new
            // entries.
            focusAdapter.notifyDataSetChanged();

            // 处理每日关注的回执
            if (dailyHelp != null) {
                // DailyHelp copies the items into its own list, so later changes here do not
                // affect it until the next refresh.
                dailyHelp.refreshData(focusItems);
            }
        }
    };

    /**
     * 设置时间回调
     *
     * @param dateListener 日期回调
     */
    public void setDateListener(HomePageHelp.DateListener dateListener) {
        this.dateListener = dateListener;
    }

    /**
     * 设置当前显示的样式
     *
     * @param type 0是主界面
     */
    public void setType(int type) {
        // Passes the type on to DailyHelp; the bar style changes only at the next resume or
        // initView.
        this.type = type;

        if (dailyHelp != null) {
            dailyHelp.setType(type);
        }
    }

    /**
     * 回到上方
     */
    public void toTop() {
        // Does nothing when initView has not yet created the scroll view.
        if (scrollView != null) {
            scrollView.return2Top();
        }
    }


}
