package com.campus.specialexamination.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器
 * 竖直的列表，一次显示 wheelSize 行（奇数），中间一行为选中项；滚动停止时对齐到整行，
 * 并通过 WheelItemSelectedListener 回调选中的位置和文字。可循环滚动。
 */
public class CycleWheelView extends ListView {

    /** 循环模式下每个标签重复的次数，列表从中间开始 */
    private static final int CYCLE_REPEAT = 10000;

    private List<String> labels = new ArrayList<String>();
    private int wheelSize = 5;
    private boolean cycleEnable = false;
    private int itemLayoutId = 0;
    private int itemLabelId = 0;
    private int itemHeight = 0;
    private float alphaGradual = 0.7f;
    private int dividerColor = Color.BLACK;
    private int dividerHeight = 1;
    private int solidColor = Color.WHITE;
    private int selectedSolidColor = Color.WHITE;
    private int labelColor = Color.GRAY;
    private int labelSelectColor = Color.BLACK;
    // 当前选中的标签下标
    private int currentPosition = 0;
    private WheelItemSelectedListener selectedListener;
    private final WheelAdapter adapter = new WheelAdapter();

    public CycleWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        setScrollingCacheEnabled(false);
        setCacheColorHint(Color.TRANSPARENT);
        setFadingEdgeLength(0);
        setOverScrollMode(OVER_SCROLL_NEVER);
        // Calls the ListView method, because the two-argument setDivider below only sets the
        // colours drawn by the background.
        super.setDivider(null);
        setDividerHeight(0);
        // A transparent selector and no dividers leave the selection band to WheelBackground.
        setSelector(new ColorDrawable(Color.TRANSPARENT));
        setBackground(new WheelBackground());
        setAdapter(adapter);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Each time a scroll ends, the wheel snaps to a whole row.
                if (scrollState == SCROLL_STATE_IDLE) {
                    alignToItem();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Colours and alpha follow the centre row while scrolling.
                refreshVisibleItems();
            }
        });
    }

    /**
     * 设置标签
     */
    public void setLabels(List<String> labels) {
        // The list is copied so later changes to the caller's list do not reach the wheel; null
        // gives an empty wheel.
        this.labels = labels == null ? new ArrayList<String>() : new ArrayList<String>(labels);
        // The selection is kept if it is still in range, otherwise it goes back to 0.
        if (currentPosition >= this.labels.size()) {
            currentPosition = 0;
        }
        adapter.notifyDataSetChanged();
        setSelection(currentPosition);
    }

    /**
     * 设置显示的行数，必须为不小于3的奇数
     */
    public void setWheelSize(int wheelSize) throws CycleWheelViewException {
        // An odd size of at least 3 leaves exactly one middle row; for example, 5 gives 2 rows
        // above and 2 below.
        if (wheelSize < 3 || wheelSize % 2 != 1) {
            throw new CycleWheelViewException("Wheel Size Error , Must Be 3,5,7,9...");
        }
        this.wheelSize = wheelSize;
        adapter.notifyDataSetChanged();
        setSelection(currentPosition);
        requestLayout();
    }

    /**
     * 是否循环滚动
     */
    public void setCycleEnable(boolean enable) {
        if (cycleEnable != enable) {
            cycleEnable = enable;
            adapter.notifyDataSetChanged();
            setSelection(currentPosition);
        }
    }

    /**
     * 每一行的布局和其中显示标签的 TextView 的 id
     */
    public void setWheelItemLayout(int itemLayoutId, int labelId) {
        this.itemLayoutId = itemLayoutId;
        this.itemLabelId = labelId;
        // Clears the cached height so the new layout is measured again.
        itemHeight = 0;
        adapter.notifyDataSetChanged();
        setSelection(currentPosition);
        requestLayout();
    }

    /**
     * 选中第 position 个标签，把它滚到中间一行
     */
    @Override
    public void setSelection(int position) {
        if (labels.isEmpty()) {
            currentPosition = 0;
            return;
        }
        // An out-of-range position selects the first label.
        if (position < 0 || position >= labels.size()) {
            position = 0;
        }
        currentPosition = position;
        int half = wheelSize / 2;
        int row;
        if (cycleEnable) {
            // base is the multiple of the label count nearest the middle. For 3 labels there are
            // 30000 rows and base is 15000; position 1 with half 2 puts row 14999 on top and row
            // 15001 (15001 % 3 = 1) in the centre.
            int base = (adapter.getCount() / 2) / labels.size() * labels.size();
            row = base + position - half;
        } else {
            // 非循环时顶部有 half 个空行，第 position 行在顶部时标签 position 正好在中间
            row = position;
        }
        super.setSelection(row);
        // Posted because the rows are not laid out until after setSelection.
        post(new Runnable() {
            @Override
            public void run() {
                refreshVisibleItems();
            }
        });
    }

    /**
     * 离中间每远一行，透明度乘一次该值
     */
    public void setAlphaGradual(float alphaGradual) {
        this.alphaGradual = alphaGradual;
        refreshVisibleItems();
    }

    /**
     * 选中行上下的分割线
     */
    public void setDivider(int dividerColor, int dividerHeight) {
        this.dividerColor = dividerColor;
        this.dividerHeight = dividerHeight;
        invalidate();
    }

    /**
     * 背景色和选中行的背景色
     */
    public void setSolid(int unselectedSolidColor, int selectedSolidColor) {
        this.solidColor = unselectedSolidColor;
        this.selectedSolidColor = selectedSolidColor;
        invalidate();
    }

    public void setLabelColor(int labelColor) {
        this.labelColor = labelColor;
        refreshVisibleItems();
    }

    public void setLabelSelectColor(int labelSelectColor) {
        this.labelSelectColor = labelSelectColor;
        refreshVisibleItems();
    }

    public void setOnWheelItemSelectedListener(WheelItemSelectedListener listener) {
        selectedListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is always exactly wheelSize rows, whatever height the parent offers.
        int height = getItemHeight() * wheelSize;
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    private int getItemHeight() {
        // Measured once from a sample row, with 40dp used when that measures 0. All rows are taken
        // to be this height.
        if (itemHeight <= 0) {
            View item = createItemView(this);
            item.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            itemHeight = item.getMeasuredHeight();
            if (itemHeight <= 0) {
                itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                        getResources().getDisplayMetrics());
            }
        }
        return itemHeight;
    }

    private View createItemView(ViewGroup parent) {
        if (itemLayoutId != 0) {
            return LayoutInflater.from(getContext()).inflate(itemLayoutId, parent, false);
        }
        TextView textView = new TextView(getContext());
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                getResources().getDisplayMetrics());
        textView.setPadding(0, padding, 0, padding);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return textView;
    }

    private TextView findLabel(View item) {
        if (itemLabelId != 0) {
            View label = item.findViewById(itemLabelId);
            if (label instanceof TextView) {
                return (TextView) label;
            }
        }
        // Without a matching label id, the row itself is used if it is a TextView; otherwise no
        // text is set.
        return item instanceof TextView ? (TextView) item : null;
    }

    /**
     * 列表第 row 行对应的标签下标，空行为 -1
     */
    private int labelIndex(int row) {
        if (labels.isEmpty()) {
            return -1;
        }
        if (cycleEnable) {
            // In cycle mode, row r shows label r mod count.
            return row % labels.size();
        }
        // Skips the leading blank rows; with wheelSize 5, row 2 shows label 0.
        int index = row - wheelSize / 2;
        return index >= 0 && index < labels.size() ? index : -1;
    }

    /**
     * 当前处在中间一行的列表行号
     */
    private int centerRow() {
        int row = getFirstVisiblePosition() + wheelSize / 2;
        View first = getChildAt(0);
        // If the top row is more than half scrolled out, the centre is one row lower.
        if (first != null && -first.getTop() > getItemHeight() / 2) {
            row++;
        }
        return row;
    }

    private void refreshVisibleItems() {
        int center = centerRow();
        int first = getFirstVisiblePosition();
        for (int i = 0; i < getChildCount(); i++) {
            View item = getChildAt(i);
            int distance = Math.abs(first + i - center);
            TextView label = findLabel(item);
            if (label != null) {
                label.setTextColor(distance == 0 ? labelSelectColor : labelColor);
            }
            // For example, alpha 0.7 gives 1, 0.7 and 0.49 for distances 0, 1 and 2.
            item.setAlpha((float) Math.pow(alphaGradual, distance));
        }
    }

    /**
     * 滚动停止后对齐到整行，对齐后回调选中项
     */
    private void alignToItem() {
        View first = getChildAt(0);
        if (first == null) {
            return;
        }
        int top = first.getTop();
        // While not aligned, the wheel only scrolls. The end of that scroll comes back here with
        // top 0, and only then is the selection reported.
        if (top != 0) {
            if (-top > getItemHeight() / 2) {
                // If more than half of the top row is hidden, it scrolls on to the next row,
                // otherwise back.
                smoothScrollBy(getItemHeight() + top, 50);
            } else {
                smoothScrollBy(top, 50);
            }
            return;
        }
        refreshVisibleItems();
        int index = labelIndex(centerRow());
        // Blank padding rows in the centre report nothing.
        if (index >= 0) {
            currentPosition = index;
            if (selectedListener != null) {
                selectedListener.onItemSelected(index, labels.get(index));
            }
        }
    }

    private class WheelAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (labels.isEmpty()) {
                return 0;
            }
            if (cycleEnable) {
                // The cycle is finite: 10000 copies of the labels, with the selection starting
                // near the middle.
                return labels.size() * CYCLE_REPEAT;
            }
            // 首尾各加 wheelSize/2 个空行，使第一个和最后一个标签也能滚到中间
            return labels.size() + wheelSize - 1;
        }

        @Override
        public Object getItem(int position) {
            int index = labelIndex(position);
            return index >= 0 ? labels.get(index) : "";
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            // Rows cannot be clicked; the choice is made only by scrolling.
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = createItemView(parent);
            }
            TextView label = findLabel(convertView);
            if (label != null) {
                label.setText((String) getItem(position));
            }
            return convertView;
        }
    }

    /**
     * 背景: 底色、选中行底色和选中行上下的分割线
     */
    private class WheelBackground extends Drawable {
        private final Paint paint = new Paint();

        @Override
        public void draw(Canvas canvas) {
            int width = getBounds().width();
            // The band covers the middle row, the same row that centerRow() counts as selected
            // when aligned.
            int top = getItemHeight() * (wheelSize / 2);
            int bottom = top + getItemHeight();
            canvas.drawColor(solidColor);
            paint.setColor(selectedSolidColor);
            canvas.drawRect(0, top, width, bottom, paint);
            paint.setColor(dividerColor);
            canvas.drawRect(0, top, width, top + dividerHeight, paint);
            canvas.drawRect(0, bottom - dividerHeight, width, bottom, paint);
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.OPAQUE;
        }
    }

    public interface WheelItemSelectedListener {
        void onItemSelected(int position, String label);
    }

    public static class CycleWheelViewException extends Exception {
        private static final long serialVersionUID = 1L;

        public CycleWheelViewException(String detailMessage) {
            super(detailMessage);
        }
    }
}
