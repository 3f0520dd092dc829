/*
 * Builds a list menu inside a PopupWindow for an Activity, using PopupItem entries added through
 * chainable adders and setters. The constructor inflates the layout and hands the item list to an
 * adapter. The PopupWindow itself is only built on the first show call, so the height and width
 * set after that first show never reach the window. Showing fades the activity window's alpha down
 * to dimAlpha and dismissing fades it back to full. Clicking a row reports its position to the
 * listener and then closes the menu.
 */
package com.campus.view.popup;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.campus.baseadapter.CommonAdapter;
import com.campus.baseadapter.ViewHolder;
import com.mx.garrano.R;
import com.mx.garrano.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表弹出菜单
 */
public class ListPopupMenu {

    /**
     * Called from the popup's dismiss callback after the fade back has started, whether the menu
     * closed from an item click, an outside touch or dismiss().
     */
    public interface DimissListener {
        void dimiss();
    }

    /**
     * 点击监听
     */
    public interface OnMenuItemClickListener {
        /**
         * @param position 在列表中的位置
         */
        void onMenuItemClick(int position);
    }

    /**
     * Holds a size in pixels, WRAP_CONTENT or MATCH_PARENT; it is copied into the PopupWindow only
     * when that window is first created.
     */
    private int popupHeight;
    private int popupWidth;
    /**
     * Stays null until the first showAsDropDown or showAtLocation call, then is created once and
     * reused.
     */
    private PopupWindow popupWindow;

    private boolean showIcon;
    private boolean dimBackground;
    /**
     * The alpha the activity window fades to while the menu is open; it defaults to 0.75 and
     * nothing here changes it.
     */
    private float dimAlpha;

    private Activity activity;
    private View contentView;

    private ListView listView;
    private CommonAdapter adapter;
    /**
     * The same list object is passed to the adapter, and the add and clear methods change it in
     * place.
     */
    private List<PopupItem> menuItems;
    private OnMenuItemClickListener menuItemClickListener;
    private DimissListener dimissListener;


    /**
     * Sets the defaults: both sizes wrap content, icons shown and background dimmed. initView then
     * replaces the width.
     */
    public ListPopupMenu(Activity activity) {
        this.popupHeight = LayoutParams.WRAP_CONTENT;
        this.popupWidth = LayoutParams.WRAP_CONTENT;

        this.showIcon = true;
        this.dimBackground = true;
        this.dimAlpha = 0.75f;
        this.activity = activity;
        initView();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        contentView = LayoutInflater.from(activity).inflate(R.layout.train_top_popupwindow, null);
        listView = (ListView) contentView.findViewById(R.id.lv_select);
        listView.setVerticalScrollBarEnabled(false);
        menuItems = new ArrayList<>();
        adapter = createAdapter();
        // Replaces the WRAP_CONTENT width from the constructor, so the menu is 137dp wide unless
        // setWidth is called before the first show.
        popupWidth = PreferencesUtils.dip2px(activity, 137.0F);

    }

    /**
     * 创建PopopWindow
     *
     * @return
     */
    private PopupWindow createPopupWindow() {
        // Only runs when popupWindow is null, from one of the two show methods.
        popupWindow = new PopupWindow(activity);
        popupWindow.setContentView(contentView);//设置内容布局
        popupWindow.setHeight(popupHeight);//设置内部显示的大小
        popupWindow.setWidth(popupWidth);

        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable is set together with focusable and outside-touchable so that
        // touches outside the window can dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (dimBackground) {
                    // Reverses the fade from showing: it goes from dimAlpha back to 1.0 over 300
                    // ms, compared with the 240 ms fade in.
                    animateAlpha(dimAlpha, 1.0f, 300);
                }
                if (dimissListener != null)
                    dimissListener.dimiss();
            }
        });

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (menuItemClickListener != null) {
                    menuItemClickListener.onMenuItemClick(position);
                }
                // The listener runs first, then the menu closes, which fires the dismiss callback
                // above.
                dismiss();
            }
        });

        return popupWindow;
    }

    /**
     * 撤销PopupWindow
     */
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }


    private void animateAlpha(float from, float to, int duration) {
        // One attributes object is kept, and on each animation frame its alpha is rewritten and
        // set back on the activity window so the screen behind the popup fades.
        final WindowManager.LayoutParams params = this.activity.getWindow().getAttributes();
        ValueAnimator alphaAnimation = ValueAnimator.ofFloat(new float[]{from, to});
        alphaAnimation.setDuration((long) duration);
        alphaAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                params.alpha = ((Float) animation.getAnimatedValue()).floatValue();
                activity.getWindow().setAttributes(params);
            }
        });
        alphaAnimation.start();
    }

    /**
     * 得到PopupWindow添加的列表适配器
     *
     * @return
     */
    private CommonAdapter createAdapter() {
        return new CommonAdapter(activity, R.layout.popup_list_item, menuItems) {
            /**
             * 绑定列表数据
             */
            protected void bindItem(ViewHolder holder, PopupItem item, int position) {
                // Row 0 hides its divider, so dividers only show between rows.
                if (position == 0) {
                    holder.setVisible(R.id.tv_divider, false);
                } else {
                    holder.setVisible(R.id.tv_divider, true);
                }
                holder.setText(R.id.tv_menu, item.getText());
                // An icon id of 0 or less counts as no icon, so text-only items show no image even
                // when showIcon is true.
                if (showIcon && item.getIcon() > 0) {
                    holder.setImageResource(R.id.iv_menu, item.getIcon());
                    holder.setVisible(R.id.iv_menu, true);
                } else {
                    holder.setVisible(R.id.iv_menu, false);
                }
            }

            @Override
            protected void convert(ViewHolder holder, Object item, int position) {
                // The adapter passes plain objects, and each one is cast to PopupItem before
                // binding.
                this.bindItem(holder, (PopupItem) item, position);
            }
        };
    }


    /**
     * 添加列表项目数据
     *
     * @param item
     * @return
     */
    public ListPopupMenu addMenuItem(PopupItem item) {
        this.menuItems.add(item);
        return this;
    }

    /**
     * Appends the items in order. A null list throws from addAll.
     */
    public ListPopupMenu addMenuList(List<PopupItem> items) {
        this.menuItems.addAll(items);
        return this;
    }


    public ListPopupMenu addMenuStr(String name) {
        this.menuItems.add(new PopupItem(name));
        return this;
    }

    /**
     * Each name becomes a text-only PopupItem with icon 0 and no id.
     */
    public ListPopupMenu addMenuStrs(List<String> names) {
        for (int i = 0; i < names.size(); i++) {
            addMenuStr(names.get(i));
        }
        return this;
    }

    /**
     * Has the same effect as clearMenu but returns nothing, so it can't be chained.
     */
    public void clearMenuStr() {
        this.menuItems.clear();
    }

    /**
     * 清除所有列表项
     *
     * @return
     */
    public ListPopupMenu clearMenu() {
        this.menuItems.clear();
        return this;
    }

    /**
     * 设置背景是否昏暗，默认为true
     *
     * @param dim 是否昏暗
     * @return
     */
    public ListPopupMenu dimBackground(boolean dim) {
        // This value is read at show time and again in the dismiss callback, so both reads should
        // see the same value for the fade in and fade out to match.
        this.dimBackground = dim;
        return this;
    }


    public void setDimissListener(DimissListener dimissListener) {
        this.dimissListener = dimissListener;
    }

    /**
     * 设置弹窗高度,可以传入 正整数大小(不做 px转换) 或者WraoContent(-2) MatchParent(-1)
     *
     * @param height 高度值
     * @return
     */
    public ListPopupMenu setHeight(int height) {
        // Any other value, such as 0 or -3, falls back to 137dp in pixels; for example,
        // setHeight(0) stores dip2px(activity, 137).
        if (height > 0 || height == LayoutParams.WRAP_CONTENT || height == LayoutParams.MATCH_PARENT) {
            this.popupHeight = height;
        } else {
            this.popupHeight = PreferencesUtils.dip2px(activity, 137.0F);
        }
        return this;
    }

    /**
     * 设置列表点击监听
     *
     * @param listener 监听
     * @return
     */
    public ListPopupMenu setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
        return this;
    }

    /**
     * 设置弹窗宽度,可以传入 正整数大小(不做 px转换) 或者WraoContent(-2) MatchParent(-1)
     *
     * @param width 宽度
     * @return
     */
    public ListPopupMenu setWidth(int width) {
        // Unlike setHeight, an invalid value such as 0 falls back to WRAP_CONTENT, and
        // WRAP_CONTENT (-2) itself also ends up here with the same result.
        if (width > 0 || width == LayoutParams.MATCH_PARENT) {
            this.popupWidth = width;
        } else {
            this.popupWidth = LayoutParams.WRAP_CONTENT;
        }
        return this;
    }


    /**
     * 显示在相对于 anchor 的位置
     *
     * @param anchor 参照物
     * @return
     */
    public ListPopupMenu showAsDropDown(View anchor) {
        return showAsDropDown(anchor, 0, 0);
    }

    /**
     * 显示在相对于 anchor 的偏移位置
     *
     * @param anchor 参照物
     * @param xoff   x方向偏移量
     * @param yoff   y方向偏移量
     * @return
     */
    public ListPopupMenu showAsDropDown(View anchor, int xoff, int yoff) {
        // The first call builds the window with the sizes in effect at that moment.
        if (popupWindow == null)
            createPopupWindow();
        // A call made while the menu is already showing does nothing, so the dim animation doesn't
        // run twice.
        if (!popupWindow.isShowing()) {
            popupWindow.showAsDropDown(anchor, xoff, yoff);
            if (dimBackground) {
                animateAlpha(1.0f, dimAlpha, 240);
            }
        }
        return this;
    }

    /**
     * 显示在相对于 parent
     *
     * @param parent  参照物
     * @param gravity 重心(Gravity 常量)
     * @param x       x 方向的偏移量
     * @param y       y 方向的偏移量
     * @return
     */
    public ListPopupMenu showAtLocation(View parent, int gravity, int x, int y) {
        // Uses the same lazy creation and showing check as showAsDropDown, but places the window
        // against parent using gravity and offsets.
        if (popupWindow == null)
            createPopupWindow();
        if (!popupWindow.isShowing()) {
            popupWindow.showAtLocation(parent, gravity, x, y);
            if (dimBackground) {
                animateAlpha(1.0f, dimAlpha, 240);
            }
        }

        return this;
    }

    /**
     * 是否显示Icon
     *
     * @param show true:显示,false:不显示
     * @return
     */
    public ListPopupMenu showIcon(boolean show) {
        // This is read as each row is bound, not when the window is built.
        this.showIcon = show;
        return this;
    }


}
