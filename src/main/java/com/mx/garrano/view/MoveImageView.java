/*
 * An ImageView the user can drag inside a rectangle set by setZone, telling a tap from a drag. A
 * press records its raw screen point twice: pressRaw stays fixed for the gesture, while downRaw
 * advances on each move so every move applies only the step since the previous event. Moves
 * reposition the view through setLocation, which sets its frame directly; after a release that
 * counts as a drag, isMoved makes onDraw reapply the saved left and bottom whenever the view is
 * drawn.
 */
package com.mx.garrano.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 可移动ImageView-当移动范围超过设置宽度时自动停靠
 * 
 */
public class MoveImageView extends ImageView {
    private int zoneWidth = 0;// zone表示可拖动的范围
    private int zoneHeight = 0;
    private int downRawX = 0;// touch_down时坐标
    private int downRawY = 0;
    private int pressRawX = 0;// touch_press时坐标
    private int pressRawY = 0;
    private int offset = 10;// 位移量，大于此量，算拖动；小于此量，算点击
    private boolean isMoved = false;// 是否曾被拖动过
    private int locationX = 0;// 控件的lift坐标
    /**
     * Bottom edge of the view, paired with locationX as the point passed to setLocation.
     */
    private int locationY = 0;
    private int right = 0;// 控件的right坐标
    private int top = 0;
    private boolean canMove = true;
    private int width = 0;
    private int height = 0;
    private ClickAction clickListener;

    public MoveImageView(Context context) {
        super(context);
    }

    public MoveImageView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public MoveImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Once dragged, each draw resets the frame from the stored left and bottom, so a layout
        // pass that places the view elsewhere is overridden before painting.
        if (isMoved)
            setLocation(locationX, locationY);
        super.onDraw(canvas);

    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            pressRawX = downRawX = (int) event.getRawX();
            pressRawY = downRawY = (int) event.getRawY();// 记录按下的坐标
            break;
        case MotionEvent.ACTION_MOVE:
            if (canMove) {
                int moveX = (int) event.getRawX() - downRawX;// 算出方向
                int moveY = (int) event.getRawY() - downRawY;
                locationX = getLeft() + moveX;
                locationY = getBottom() + moveY;
                right = getRight() + moveX;
                top = getTop() + moveY;
                downRawX = (int) event.getRawX();
                downRawY = (int) event.getRawY();
                width = getWidth();
                height = getHeight();
                // Clamp to the zone, moving the paired edge along. Left and top are checked first,
                // then right and bottom, so in a zone smaller than the view the right and bottom
                // limits win. Example: zoneWidth 500, width 80, right reaching 520 gives right 500
                // and locationX 420.
                if (locationX < 0) {
                    locationX = 0;
                    right = locationX + width;
                }
                if (top < 0) {
                    top = 0;
                    locationY = top + height;
                }
                if (right > zoneWidth) {
                    right = zoneWidth;
                    locationX = right - width;
                }
                if (locationY > zoneHeight) {
                    locationY = zoneHeight;
                    top = locationY - height;
                }
                setLocation(locationX, locationY);
            }
            break;
        case MotionEvent.ACTION_UP:
            if (canMove) {
                int movedX = (int) event.getRawX() - pressRawX;
                int movedY = (int) event.getRawY() - pressRawY;
                // The tap test uses total travel since the press: with offset 10, a press at
                // (100,200) and release at (105,208) is a click, while a release at (115,200)
                // marks the view as moved.
                if (Math.abs(movedX) < offset && Math.abs(movedY) < offset) {
                    if (clickListener != null) {
                        clickListener.clickAction();
                    }
                } else {
                                    isMoved = true;
                
                                }
            } else {
                // With dragging disabled, every release counts as a click however far the finger
                // travelled.
                if (clickListener != null) {
                    clickListener.clickAction();
                }
            }
            break;
        default:
            break;
        }
        // Every event is consumed, so the view keeps receiving the rest of each gesture.
        return true;
    }

    /**
     * 点击控件触发事件
     */
    public interface ClickAction {
        public void clickAction();
    }

    /**
     * 请将控件的layout_width和layout_height值设置为wrap_content
     * 设置控件可移动范围[宽,高]
     * @param zoneWidth,zoneHeight
     */
    public void setZone(int zoneWidth, int zoneHeight) {
        this.zoneWidth = zoneWidth;
        this.zoneHeight = zoneHeight;
    }

    /**
     * 设置偏移量
     * @param offset
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * 是否曾经拖动过
     * @param isMoved
     */
    public void setIsMoved(boolean isMoved) {
        this.isMoved = isMoved;
    }

    /**
     * 设置左下角坐标点
     * @param left,bottom
     */
    public void setLocation(int left, int bottom) {
        // Turns the left/bottom point into a frame of the current size: top is bottom minus
        // height, right is left plus width.
        setFrame(left, bottom - getHeight(), left + getWidth(), bottom);
    }

    public void setCanMove(boolean canMove) {
        this.canMove = canMove;
    }

    /**
     * 设置点击事件
     * @param clickListener
     */
    public void setClickAction(ClickAction clickListener) {
        this.clickListener = clickListener;
    }
}
