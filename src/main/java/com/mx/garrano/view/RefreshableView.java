/*
 * Puts a 60-pixel refresh header with a progress bar above the content child and lets a downward
 * drag pull it into view. onInterceptTouchEvent claims a gesture when a move goes more than 6
 * pixels down while the child at index 1 is at its top. onTouchEvent then grows the header's
 * topMargin, and on release the margin decides between starting a refresh and sliding back. The
 * margin is the only position state: drag steps set it directly, and computeScroll animates it
 * through the shared Scroller. The RefreshListener is told when a refresh starts, and
 * finishRefresh slides the header back out.
 */
package com.mx.garrano.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Scroller;

import com.mx.garrano.R;

/**
 * 自定义可刷新的综合控件 Header与ListView的组合
 */
public class RefreshableView extends LinearLayout
{

    private View headerView;

    /**
     * Resting topMargin equal to minus the header height, so the header sits exactly above this
     * layout; computeScroll never animates below it.
     */
    private int hiddenMargin = -60;

    private int lastTouchY;

    private Scroller scroller;

    private Context context;

    private ProgressBar progressBar;

    private Long refreshTime = null;// 刷新时间

    /** 刷新监听接口 */
    private RefreshListener refreshListener;

    private boolean scrollLocked = false;

    private boolean refreshEnabled = true;

    private boolean refreshing = false;

    public RefreshableView(Context context, AttributeSet attributeSet)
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
        scroller = new Scroller(context);

        // header view
        headerView = LayoutInflater.from(context).inflate(R.layout.refresh_top_item, null);
        progressBar = (ProgressBar)headerView.findViewById(R.id.progress);

        // header layout
        LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, -this.hiddenMargin);
        // A height of 60 and a top margin of -60 place the header fully outside the top edge until
        // a drag raises the margin.
        lp.topMargin = hiddenMargin;
        lp.gravity = Gravity.CENTER;
        // Becomes child 0, so isChildAtTop reads index 1 as the content.
        addView(headerView, lp);
    }

    /*
     * 更新 HEADER 界面
     */
    private void updateHeader(int deltaY)
    {
        LayoutParams lp = (LayoutParams)headerView.getLayoutParams();
        // 是否是手动拖动，若果是，按距离加大而拉大刷新栏
        if (deltaY > 0)
        {
            // 30% of each downward step is added and truncated toward zero; for example, -60 plus
            // a 10-pixel step gives -57.
            lp.topMargin = (int)(lp.topMargin + deltaY * 0.3f);
            headerView.setLayoutParams(lp);
            headerView.invalidate();
            this.invalidate();
        }

        // The progress bar shown by startRefresh is hidden again only here, on the next drag step.
        progressBar.setVisibility(View.GONE);

        if (lp.topMargin > 0)
        {

        }
    }

    /*
     * 触发事件：释放
     */
    private void onRelease()
    {
        LayoutParams lp = (LayoutParams)headerView.getLayoutParams();
        // 判断是否达到刷新位置，若达到则进入刷新状态
        if (lp.topMargin > 0)
        {
            startRefresh();
        }
        // 还原刷新布局
        else
        {
            resetHeader();
        }
    }

    /*
     * 还原刷新布局
     */
    private void resetHeader()
    {
        LayoutParams lp = (LayoutParams)headerView.getLayoutParams();
        int topMargin = lp.topMargin;
        // Scrolls by hiddenMargin from the current margin and lets computeScroll clamp the end;
        // for example, -40 aims at -100 and stops at -60.
        scroller.startScroll(0, topMargin, 0, hiddenMargin);
        invalidate();
    }

    /**
     * 开始刷新
     */
    private void startRefresh()
    {
        LayoutParams lp = (LayoutParams)headerView.getLayoutParams();
        int topMargin = lp.topMargin;
        progressBar.setVisibility(View.VISIBLE);

        // Animates the margin to 0, so the whole header stays in view while refreshing.
        scroller.startScroll(0, topMargin, 0, 0 - topMargin);
        invalidate();
        // 刷新监听采用了观察者模式
        if (refreshListener != null)
        {
            refreshListener.onRefresh(this);
            refreshing = true;
        }
    }

    /*
     * 监听子View是否划到了顶部 true 子视图不能再向下滑，自视图是listview，并且滚到顶部或者没有item
     *  false 1、子视图不是listView 2、子视图是listview，并且可现实的第一个item不是position ！= 0
     */
    private boolean isChildAtTop()
    {
        int count = this.getChildCount();
        if (getChildCount() > 1)
        {
            View childView = this.getChildAt(1);
            if (childView instanceof ListView)
            {
                int count1 = ((ListView)childView).getCount();
                // Uses the adapter's item count; with no items the pull is allowed.
                if (count1 > 0)
                {
                    int offset = ((ListView)childView).getChildAt(0).getTop();
                    int headerHeight = ((ListView)childView).getListPaddingTop();
                    // At the top means adapter position 0 comes first and its row sits within 2
                    // pixels of the list's top padding.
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
                else
                {
                    return true;
                }
            }
            else if (childView instanceof ScrollView)
            {
                // A ScrollView counts as at the top only at scrollY 0; other child types never do.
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

    @Override
    public void computeScroll()
    {
        // Runs during drawing; each frame copies the Scroller's y into the margin, clamped at
        // hiddenMargin, and invalidates for the next frame until the animation ends.
        if (scroller.computeScrollOffset())
        {
            int offsetY = scroller.getCurrY();
            LayoutParams lp = (LayoutParams)headerView.getLayoutParams();
            int padding = Math.max(offsetY, hiddenMargin);
            lp.topMargin = padding;
            headerView.setLayoutParams(lp);
            headerView.invalidate();
            invalidate();
        }
    }

    /*
     * 刷新完成
     */
    public void finishRefresh()
    {
        // 刷新完成，把 topMargin 状态设置为初始值
        LayoutParams lp = (LayoutParams)headerView.getLayoutParams();
        int topMargin = lp.topMargin;
        // Starting from the 0 left by startRefresh, this animates to -60 and hides the header.
        scroller.startScroll(0, topMargin, 0, hiddenMargin);
        invalidate();
        refreshing = false;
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
            int different = y - lastTouchY;
            lastTouchY = y;
            // A per-event delta, because lastTouchY was just updated; true hands the rest of the
            // gesture to onTouchEvent.
            boolean topHide = different > 6 && isChildAtTop();
            if (topHide)
            {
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
            int deltaY = y - lastTouchY;
            boolean headerCanScroll = (deltaY < 6 && deltaY > -1) || (!scrollLocked);
            if (headerCanScroll)
            {
                updateHeader(deltaY);
            }
            lastTouchY = y;
            break;
        case MotionEvent.ACTION_UP:
            onRelease();
            break;
        default:
            break;
        }
        // Always consumes the event, so the rest of the gesture keeps coming here.
        return true;
    }

    public void setRefreshEnabled(boolean refreshEnabled)
    {
        this.refreshEnabled = refreshEnabled;
    }

    public void setRefreshListener(RefreshListener refreshListener)
    {
        this.refreshListener = refreshListener;
    }

    /**
     * Called from startRefresh on the UI thread with this view.
     */
    public interface RefreshListener
    {
        void onRefresh(RefreshableView view);
    }

    public RefreshableView(Context context)
    {
        super(context);
        this.context = context;
        initViews();
    }
}
