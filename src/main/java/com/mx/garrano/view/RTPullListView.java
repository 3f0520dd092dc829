/*
 * Stacks a pull-down refresh header above the content child added after it and drives that header
 * from touch input. onInterceptTouchEvent takes over a gesture once a single move goes more than 6
 * pixels down while the content reports it is at its top. onTouchEvent then widens the header
 * through updateHeader, and on release it either starts a refresh or scrolls the header away. The
 * header's position lives only in its LayoutParams.topMargin, which drag steps set directly and
 * computeScroll animates through the shared Scroller. A RefreshListener is told when a refresh
 * begins, and finishRefresh scrolls the header back out and hides it.
 */
package com.mx.garrano.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Scroller;
import android.widget.TextView;

import com.mx.garrano.R;

/**
 * 自定义可刷新的综合控件 Header与ListView的组合
 */
public class RTPullListView extends LinearLayout
{
    /**
     * Header inflated in initViews and added as child 0; its topMargin is the one value that every
     * drag, release and animation step reads or writes.
     */
    public View refreshView;

    /**
     * Resting topMargin of the header in pixels; computeScroll never lets an animated margin go
     * below it, and a margin above 0 counts as pulled far enough to refresh.
     */
    private int hiddenMargin = -60;

    /**
     * Raw screen y of the previous event, shared by onInterceptTouchEvent and onTouchEvent, so
     * each move is measured from the last event rather than from the first touch.
     */
    private int lastTouchY;

    /**
     * Animates margin values only; the view itself is never scrolled, because computeScroll copies
     * getCurrY into the header's topMargin.
     */
    private Scroller scroller;

    private Context context;

    private TextView hintText;

    private ImageView arrowImage;

    private ProgressBar progressBar;

    private Long refreshTime = null;// 刷新时间

    private String pullDownText;// 下拉刷新提示

    private String releaseText;// 释放立即刷新提示

    /** 刷新监听接口 */
    private RefreshListener refreshListener;

    private TextView timeText;

    private boolean pulling = false;

    /**
     * Set only through setCanScroll; isListAtTop inspects it only when canScroll is true and only
     * if it is a ListView.
     */
    private View scrollableView;

    /**
     * When false, drag steps no longer move the header and a release neither starts a refresh nor
     * resets the header.
     */
    private boolean refreshEnabled = true;

    private boolean refreshing = false;

    private boolean canScroll = false;

    /**
     * Builds the header through initViews, as the one-argument constructor also does.
     */
    public RTPullListView(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
        this.context = context;
        initViews();
    }

    /*
     * 初始化界面
     */
    private void initViews()
    {
        // Created before any touch or computeScroll call can use it, since both constructors run
        // initViews first.
        scroller = new Scroller(context);

        // header view
        refreshView = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh, null);
        arrowImage = (ImageView)refreshView.findViewById(R.id.indicator);
        progressBar = (ProgressBar)refreshView.findViewById(R.id.progress);
        hintText = (TextView)refreshView.findViewById(R.id.refresh_hint);
        timeText = (TextView)refreshView.findViewById(R.id.refresh_time);

        // header layout
        LayoutParams lp =
            new LayoutParams(LayoutParams.FILL_PARENT, hiddenMargin);
        // A top margin of -60 starts the header outside the top of this layout; the Scroller later
        // moves the margin between this value and 0.
        lp.topMargin = hiddenMargin;
        lp.gravity = Gravity.CENTER;
        // Added before any inflated or caller-added child, which is why isChildAtTop looks at
        // index 1 for the content.
        addView(refreshView, lp);
        // Stays GONE until the first drag step in updateHeader makes it visible.
        refreshView.setVisibility(View.GONE);

        pullDownText = context.getResources().getString(R.string.refresh_down_text);
        releaseText = context.getResources().getString(R.string.refresh_release_text);
    }

    /*
     * 更新 HEADER 界面
     */
    private void updateHeader(int deltaY)
    {
        LayoutParams lp = (LayoutParams)refreshView.getLayoutParams();
        // 是否是手动拖动，若果是，按距离加大而拉大刷新栏
        if (deltaY > 0) {
            // Only downward steps widen the header, at 30% of the finger distance; the int cast
            // truncates toward zero, so from -60 a 3-pixel step gives -59.1 and lands on -59,
            // while a 20-pixel step gives -54.
            lp.topMargin = (int)(lp.topMargin + deltaY * 0.3f);
            refreshView.setLayoutParams(lp);
            refreshView.invalidate();
            this.invalidate();
        }
        // Every drag step, even an upward or zero one, shows the header and restores its idle
        // look, hiding the progress bar that startRefresh showed.
        refreshView.setVisibility(VISIBLE);
        timeText.setVisibility(VISIBLE);

        // 设置刷新时间
        if (refreshTime != null) {
            setRefreshTime(refreshTime);
        }
        hintText.setVisibility(VISIBLE);
        arrowImage.setVisibility(VISIBLE);
        progressBar.setVisibility(View.GONE);

        // 设置刷新栏提示显示
        if (lp.topMargin > 0) {
            hintText.setText(R.string.refresh_release_text);
            arrowImage.setImageResource(R.drawable.refresh_arrow_up);
        }
        else {
            hintText.setText(R.string.refresh_down_text);
            arrowImage.setImageResource(R.drawable.refresh_arrow_down);
        }
    }

    /*
     * 触发事件：释放
     */
    private void onRelease()
    {
        LayoutParams lp = (LayoutParams)refreshView.getLayoutParams();
        // 判断是否达到刷新位置，若达到则进入刷新状态
        if (lp.topMargin > 0) {
            startRefresh();
        }
        // 还原刷新布局
        else {
            returnInitState();
        }
    }

    /**
     * 开始刷新
     */
    private void startRefresh()
    {
        LayoutParams lp = (LayoutParams)refreshView.getLayoutParams();
        int topMargin = lp.topMargin;
        arrowImage.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        timeText.setVisibility(View.GONE);
        hintText.setVisibility(View.GONE);
        // Animates the margin from its current value to 0, for example from 25 down to 0, so the
        // header stays fully shown while the refresh runs.
        scroller.startScroll(0, topMargin, 0, 0 - topMargin);
        invalidate();
        // 刷新监听采用了观察者模式
        if (refreshListener != null) {
            // Called synchronously on the UI thread; refreshing is set only when a listener
            // exists.
            refreshListener.onRefresh(this);
            refreshing = true;
        }
    }

    /*
     * 监听子View是否划到了顶部 true 子视图不能再向下滑，自视图是listview，并且滚到顶部或者没有item
     * false 1、子视图不是listView 2、子视图是listview，并且可现实的第一个item不是position ！= 0
     */
    private boolean isListAtTop()
    {
        // Without setCanScroll(view, true) this check is off, and only isChildAtTop can let the
        // parent intercept.
        if( !canScroll )
        {
            return false;
        }
        if (scrollableView == null)
        {
            return false;
        }
        if( scrollableView instanceof ListView )
        {

            // An empty list has nothing to scroll, so a pull is allowed.
            if (((ListView)scrollableView).getChildCount() == 0) {
                return true;
            }
            else
            {
                int offset = ((ListView)scrollableView).getChildAt(0).getTop();
                System.out.println(offset);
                int headerHeight = ((ListView)scrollableView).getListPaddingTop();
                System.out.println(headerHeight);
                // The first row counts as at the top when it sits within 2 pixels of the list's
                // top padding and is adapter position 0; for example, padding 8 with a row top of
                // 6 passes, but a row top of 4 does not.
                if ((Math.abs(offset - headerHeight) < 3)
                    && (((ListView)scrollableView).getFirstVisiblePosition() == 0))
                {
                    return true;
                }
                else
                {
                    return false;
                }
            }
        }
        return false;
    }

    /*
     * 监听子View是否划到了顶部 true 子视图不能再向下滑，自视图是listview，并且滚到顶部或者没有item
     * false 1、子视图不是listView 2、子视图是listview，并且可现实的第一个item不是position ！= 0
     */
    private boolean isChildAtTop()
    {
        if (getChildCount() > 1)
        {
            // Index 1 is the first view after the header added in initViews; content that is
            // neither a ListView nor a ScrollView returns false.
            View childView = getChildAt(1);
            if (childView instanceof ListView)
            {
                if (((ListView)childView).getChildCount() == 0)
                {
                    return true;
                }
                else
                {
                    int offset = ((ListView)childView).getChildAt(0).getTop();
                    System.out.println(offset);
                    int headerHeight = ((ListView)childView).getListPaddingTop();
                    System.out.println(headerHeight);
                    if ((Math.abs(offset - headerHeight) < 3)
                        && (((ListView)childView).getFirstVisiblePosition() == 0))
                    {
                        return true;
                    }
                    else
                    {
                        return false;
                    }
                }
            }
            else if (childView instanceof ScrollView)
            {
                // A ScrollView is at the top only when it has not scrolled at all.
                int offset = ((ScrollView)childView).getScrollY();
                if (offset == 0)
                {
                    return true;
                }
                else
                {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * 设置最终刷新的结果
     */
    private void setRefreshText(String result)
    {
    }

    /*
     * 设置刷新时间
     */
    private void setRefreshTime(Long time)
    {
    }

    @Override
    public void computeScroll()
    {
        // Called by the framework while drawing; the invalidate at the end asks for another frame,
        // so the loop runs until the Scroller reports it has finished.
        if (scroller.computeScrollOffset())
        {
            int offsetY = scroller.getCurrY();
            LayoutParams lp = (LayoutParams)refreshView.getLayoutParams();
            // Clamps to hiddenMargin because the reset animations aim past it: from a margin of
            // -40, a scroll by -60 aims at -100 and is held at -60.
            int padding = Math.max(offsetY, hiddenMargin);
            lp.topMargin = padding;
            refreshView.setLayoutParams(lp);
            refreshView.invalidate();
            invalidate();
        }
    }

    /*
     * 刷新完成
     */
    public void finishRefresh()
    {
        // 刷新完成，把 topMargin 状态设置为初始值
        LayoutParams lp = (LayoutParams)refreshView.getLayoutParams();
        int topMargin = lp.topMargin;
        arrowImage.setVisibility(View.VISIBLE);
        timeText.setVisibility(View.VISIBLE);
        // The dy is hiddenMargin itself, so after startRefresh has left the margin at 0, the
        // header animates from 0 to -60.
        scroller.startScroll(0, topMargin, 0, hiddenMargin);
        invalidate();
        refreshing = false;
        refreshView.setVisibility(View.GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        int action = event.getAction();
        int y = (int)event.getRawY();
        switch (action)
        {
        case MotionEvent.ACTION_DOWN:
            lastTouchY = y;
            break;
        case MotionEvent.ACTION_MOVE:
            // Measured since the previous event, not since ACTION_DOWN, so a single move event has
            // to cover more than 6 pixels downward.
            int different = y - lastTouchY;
            lastTouchY = y;
            // Either check can allow it: the child at index 1 being at its top, or the view given
            // to setCanScroll.
            boolean topHide = different > 6 && (isChildAtTop() || isListAtTop());
            if (topHide)
            {
                // Returning true routes the rest of this gesture to onTouchEvent and cancels it
                // for the child.
                return true;
            }
        default:
            break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        int y = (int)event.getRawY();
        switch (event.getAction())
        {
        case MotionEvent.ACTION_DOWN:
            lastTouchY = y;
            break;
        case MotionEvent.ACTION_MOVE:
            // A per-event delta; lastTouchY then moves on, so the next step adds only new
            // movement.
            int deltaY = y - lastTouchY;
            boolean headerCanScroll = (deltaY < 6 && deltaY > -1) || (!pulling);
            if (headerCanScroll && refreshEnabled)
            {
                updateHeader(deltaY);
            }
            lastTouchY = y;
            break;
        case MotionEvent.ACTION_UP:
            if (refreshEnabled)
            {
                // The release decides from the margin left by the last drag step.
                onRelease();
            }
            break;
        default:
            break;
        }
        // Always consumes the event, so once this view receives a gesture it keeps getting the
        // rest of it.
        return true;
    }

    public void returnInitState()
    {
        LayoutParams lp = (LayoutParams)refreshView.getLayoutParams();
        int topMargin = lp.topMargin;
        // Scrolls by hiddenMargin from wherever the header is and relies on the clamp in
        // computeScroll to stop at -60, while the header is made GONE at once.
        scroller.startScroll(0, topMargin, 0, hiddenMargin);
        refreshView.setVisibility(View.GONE);
        invalidate();
    }

    /**
     * Registers an extra view for isListAtTop; passing false turns that check off.
     */
    public void setCanScroll(View view, boolean canScroll)
    {
        scrollableView = view;
        this.canScroll = canScroll;
    }

    /**
     * 设置刷新启用标识.
     */
    public void setRefreshEnabled(boolean refreshEnabled)
    {
        this.refreshEnabled = refreshEnabled;
    }

    public void setRefreshListener(RefreshListener refreshListener)
    {
        this.refreshListener = refreshListener;
    }

    /**
     * Callback run by startRefresh with this view; finishRefresh is what returns the header
     * afterwards.
     */
    public interface RefreshListener
    {
        void onRefresh(RTPullListView view);
    }

    public RTPullListView(Context context)
    {
        super(context);
        this.context = context;
        initViews();
    }
}
