/*
 * Grid that lets the user hold an item and then drag a translucent copy of it to reorder items. A
 * touch down records the item under the finger, snapshots it and schedules a long-press task; if
 * the finger stays on the item, the task hides the item and adds the snapshot to the window. Later
 * moves shift the snapshot and report each slot change through OnChanageListener.onChange, and an
 * up or cancel shows the hidden slot again, removes the snapshot and calls finish. None of this
 * runs unless setCanDrag(true) was called.
 */
package com.mx.garrano.menupower;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.mx.garrano.view.MyGridView;

import java.lang.reflect.Field;

public class DragGridView extends MyGridView {

    /**
     * DragGridView子项移动接口
     */
    public interface OnChanageListener {
        /**
         * 子项发生移动时
         *
         * @param from
         * @param to
         */
        void onChange(int from, int to);

        /**
         * DragGridView子项移动结束
         */
        void finish();
    }

    private Vibrator vibrator;
    private WindowManager windowManager;

    private WindowManager.LayoutParams dragLayoutParams;
    private ImageView dragImageView;
    private int statusBarHeight;

    /**
     * Difference between screen and grid coordinates at touch down, used to place the window-level
     * snapshot in screen coordinates.
     */
    private int rawOffsetX;
    private int rawOffsetY;
    /**
     * Distance from the touched point to the item's top-left corner, so the snapshot keeps the
     * same grip point under the finger.
     */
    private int itemOffsetY;
    private int itemOffsetX;

    private int downX;
    private int downY;

    private int moveX;
    private int moveY;

    /**
     * Delay in milliseconds before a held touch starts a drag; set through setDragResponseMS.
     */
    private long dragResponseMs = 1000L;
    private boolean isDragging = false;

    /**
     * Adapter position that is hidden under the drag; changeDragPosition moves it as the finger
     * crosses items.
     */
    private int dragPosition;
    private View dragItemView = null;
    private Bitmap dragBitmap;

    private int scrollBottomBound;
    private int scrollTopBound;
    private OnChanageListener changeListener;

    private int maxEffectivePosition = -1;// 最大有效长度(即最大可拖动的子项位置)
    private boolean canDrag = false;// 是否可以拖动

    private Handler handler = new Handler();

    /**
     * Runs after dragResponseMs unless a move off the item, an up, a cancel or an invalid down
     * removed it first; it reads canDrag when it runs, not at touch down.
     */
    private Runnable longPressRunnable = new Runnable() {

        @Override
        public void run() {
            if (canDrag) {
                isDragging = true;
                vibrator.vibrate(50);
                dragItemView.setVisibility(View.INVISIBLE);// 隐藏该项
                createDragImage(dragBitmap, downX, downY);// 创建dragItem的image
            }
        }
    };

    public DragGridView(Context context) {
        this(context, null);
    }

    public DragGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The context must be an Activity, because getStatusBarHeight casts it.
     */
    public DragGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        statusBarHeight = getStatusBarHeight(context);
    }

    /**
     * Takes the top of the window's visible frame; when that is 0 it reads the system dimension
     * through reflection, and if that also fails the result stays 0.
     */
    private static int getStatusBarHeight(Context context) {
        Rect frame = new Rect();
        ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        if (statusBarHeight == 0) {
            int resourceId;
            try {
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object obj = c.newInstance();
                Field field = c.getField("status_bar_height");
                resourceId = Integer.parseInt(field.get(obj).toString());
                statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return statusBarHeight;
    }

    private void removeDragImage() {
        if (dragImageView != null) {
            windowManager.removeView(dragImageView);
            dragImageView = null;
        }
    }

    /**
     * Moves the snapshot with the same formula as createDragImage, then lets changeDragPosition
     * swap slots if the finger has entered another item.
     */
    private void updateDragView(int x, int y) {
        dragLayoutParams.x = x - itemOffsetX + rawOffsetX;

        dragLayoutParams.y = y - itemOffsetY + rawOffsetY - statusBarHeight * 2;
        windowManager.updateViewLayout(dragImageView, dragLayoutParams);
        changeDragPosition(x, y);
    }

    /**
     * Adds the snapshot as a separate window view. A touch down at x=120 on an item whose left is
     * 100, with raw x 300, gives itemOffsetX 20 and rawOffsetX 180, so x is 120-20+180=280, the
     * item's left edge on screen; y uses the same sum minus twice the status bar height.
     */
    private void createDragImage(Bitmap bitmap, int downX, int downY) {
        dragLayoutParams = new WindowManager.LayoutParams();

        dragLayoutParams.format = PixelFormat.TRANSLUCENT;
        dragLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        dragLayoutParams.x = downX - itemOffsetX + rawOffsetX;
        dragLayoutParams.y = downY - itemOffsetY + rawOffsetY - statusBarHeight * 2;
        dragLayoutParams.alpha = 0.55f;
        dragLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        dragLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Not touchable, so events keep reaching the grid underneath while the snapshot follows
        // the finger.
        dragLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        dragImageView = new ImageView(getContext());
        dragImageView.setImageBitmap(bitmap);
        windowManager.addView(dragImageView, dragLayoutParams);
    }

    /**
     * 判断点是否在view上（一个点在一个view的可视范围内）
     *
     * @param view
     * @param x    点的x坐标
     * @param y    点的y坐标
     * @return
     */
    private boolean isPointInView(View view, int x, int y) {
        // Bounds are inclusive and in the grid's coordinates, matching ev.getX/getY; any
        // exception, such as one from a null view, gives false.
        boolean result = false;
        try {
            int top = view.getTop();
            int left = view.getLeft();
            int width = view.getWidth();
            int height = view.getHeight();
            if (x >= left && x <= left + width && y >= top && y <= top + height) {
                result = true;
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 停止拖拽我们将之前隐藏的item显示出来，并将镜像移除
     */
    private void stopDrag() {
        // Also runs on an up or cancel when no drag took place, so the child lookup may find
        // nothing and the null check covers that; finish is called in either case.
        View view = getChildAt(dragPosition - getFirstVisiblePosition());
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
        removeDragImage();
        if (changeListener != null) {
            changeListener.finish();
        }
    }

    private void changeDragPosition(int x, int y) {
        // pointToPosition returns -1 when the point is between or outside items, and that leaves
        // the layout unchanged.
        int tempPosition = pointToPosition(x, y);
        // 如果获取的position有效且与当前拖动位置不同
        if (tempPosition != dragPosition && tempPosition != -1) {
            // Both ends are clamped to the limit: with a limit of 5, dragging from 3 over position
            // 8 reports onChange(3, 5), and from 5 over 8 it reports onChange(5, 5).
            if (maxEffectivePosition != -1) {// 如果最大有效位置不为-1
                if (dragPosition > maxEffectivePosition) {// 如果超过了最大有效范围
                    dragPosition = maxEffectivePosition;
                }
                if (tempPosition > maxEffectivePosition) {// 如果超过了最大有效范围
                    tempPosition = maxEffectivePosition;
                }
            }
            if (changeListener != null) {
                changeListener.onChange(dragPosition, tempPosition);
            }
            // The hidden slot moves to the new position and the previous one is made visible, so
            // the empty gap follows the finger.
            View tempView = getChildAt(tempPosition - getFirstVisiblePosition());
            tempView.setVisibility(View.INVISIBLE);
            getChildAt(dragPosition - getFirstVisiblePosition()).setVisibility(View.VISIBLE);
            dragPosition = tempPosition;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!canDrag) {
            return super.dispatchTouchEvent(ev);
        }
        // While dragging, stops ancestors from intercepting the gesture, so a scrolling parent
        // cannot take the moves away from the drag.
        if (isDragging) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Posted before the position checks, which is why each early return below removes
                // it again.
                handler.postDelayed(longPressRunnable, dragResponseMs);
                downX = (int) ev.getX();
                downY = (int) ev.getY();
                dragPosition = pointToPosition(downX, downY);// 触摸点的position

                if (dragPosition == AdapterView.INVALID_POSITION) {
                    handler.removeCallbacks(longPressRunnable);
                    return super.dispatchTouchEvent(ev);
                }
                if (maxEffectivePosition != -1 && dragPosition > maxEffectivePosition) {// 如果超过了最大有效范围
                    handler.removeCallbacks(longPressRunnable);
                    return super.dispatchTouchEvent(ev);
                }
                dragItemView = getChildAt(dragPosition - getFirstVisiblePosition());
                // Offsets and the bitmap are taken on every valid down, before it is known whether
                // the hold becomes a drag, because the long-press task only reuses them.
                itemOffsetY = downY - dragItemView.getTop();
                itemOffsetX = downX - dragItemView.getLeft();

                // 移动总偏移量
                rawOffsetY = (int) (ev.getRawY() - downY);
                rawOffsetX = (int) (ev.getRawX() - downX);
                scrollTopBound = getHeight() / 4;
                scrollBottomBound = getHeight() * 3 / 4;
                dragItemView.setDrawingCacheEnabled(true);
                dragBitmap = Bitmap.createBitmap(dragItemView.getDrawingCache());
                dragItemView.destroyDrawingCache();
                break;
            case MotionEvent.ACTION_MOVE:
                final int moveX2 = (int) ev.getX();
                final int moveY2 = (int) ev.getY();
                // 判断点是否在view上（一个点在一个view的可视范围内）
                if (!isPointInView(dragItemView, moveX2, moveY2)) {// 当点在view区域外时
                    handler.removeCallbacks(longPressRunnable);// 将长按Runnable移除
                }
                break;
            // Handled here as well as in onTouchEvent, so a pending long press is dropped and the
            // item is restored even when no drag started.
            case MotionEvent.ACTION_UP:
                handler.removeCallbacks(longPressRunnable);
                stopDrag();
                isDragging = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(longPressRunnable);
                stopDrag();
                isDragging = false;
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Consumes every event while a snapshot is on screen, so the grid's own scrolling and
        // click handling do not run during a drag.
        if (isDragging && dragImageView != null && canDrag) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    moveX = (int) ev.getX();
                    moveY = (int) ev.getY();
                    updateDragView(moveX, moveY);

                    break;
                case MotionEvent.ACTION_UP:
                    stopDrag();
                    isDragging = false;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    stopDrag();
                    isDragging = false;
                    break;
                default:
                    break;
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * 设置是否可以进行拖动
     *
     * @param canDrag
     */
    public void setCanDrag(boolean canDrag) {
        this.canDrag = canDrag;
    }

    /**
     * 长按响应时间
     *
     * @param ms
     */
    public void setDragResponseMS(long ms) {
        dragResponseMs = ms;
    }

    /**
     * 设置最大有效长度(即最大可拖动的子项位置)
     *
     * @param maxEffectivePosition
     */
    public void setMaxEffectivePosition(int maxEffectivePosition) {
        // -1, the default, means no limit; any other value stops drags from starting beyond it and
        // clamps target positions to it.
        this.maxEffectivePosition = maxEffectivePosition;
    }

    /**
     * 设置DragGridView子项移动的接口
     *
     * @param listener
     */
    public void setOnChangeListener(OnChanageListener listener) {
        changeListener = listener;
    }
}
