package com.campus.broadcast.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.campus.guangbo.model.Mode;

import java.util.ArrayList;
import java.util.List;

/**
 * 横向循环滚动的模式选择:中间为选中项,两侧为前后项(首尾相接);点两侧或左右滑动切换
 */
public class HorizontalCircleRollingView extends LinearLayout {

	/**
	 * The view keeps its own copy of the list. Later changes to the caller's list do not show
	 * until setList is called again.
	 */
	private final List<Mode> modes = new ArrayList<Mode>();
	/** 选中位置,-1为未选 */
	private int selectedIndex = -1;
	private TextView prevView, currentView, nextView;
	private GestureDetector gestureDetector;

	public HorizontalCircleRollingView(Context context) {
		this(context, null);
	}

	public HorizontalCircleRollingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		prevView = createItem(false);
		currentView = createItem(true);
		nextView = createItem(false);
		addView(prevView);
		addView(currentView);
		addView(nextView);
		prevView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				roll(-1);
			}
		});
		nextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				roll(1);
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true on down is required. Otherwise the detector does not follow the
				// gesture and onFling is never called.
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (e1 == null || e2 == null) {
					return false;
				}
				float dx = e1.getX() - e2.getX();
				// Movements under 40 pixels are ignored, so a tap on a side item is not also taken
				// as a swipe.
				if (Math.abs(dx) < 40) {
					return false;
				}
				// 向左滑显示下一项,向右滑显示上一项
				roll(dx > 0 ? 1 : -1);
				return true;
			}
		});
		refresh();
	}

	private TextView createItem(boolean center) {
		TextView tv = new TextView(getContext());
		LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
		tv.setLayoutParams(lp);
		tv.setGravity(Gravity.CENTER);
		tv.setSingleLine(true);
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
		tv.setPadding(0, pad, 0, pad);
		if (center) {
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			tv.setTextColor(Color.BLACK);
			tv.setTypeface(Typeface.DEFAULT_BOLD);
		} else {
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			tv.setTextColor(Color.GRAY);
		}
		return tv;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Every event is watched on its way down without being taken, so taps still reach the side
		// items' click listeners and swipes over them are still detected.
		gestureDetector.onTouchEvent(ev);
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
	}

	/** 设置模式列表,选中位置清空 */
	public void setList(List<Mode> list) {
		modes.clear();
		if (list != null) {
			modes.addAll(list);
		}
		selectedIndex = -1;
		refresh();
	}

	/** 初始选中位置,-1为不选 */
	public void setFirstIndex(int index) {
		setSelected(index);
	}

	/** 选中某位置,超出范围时为不选(-1) */
	public void setSelected(int index) {
		// An index out of range, including any index on an empty list, falls back to -1.
		selectedIndex = (index >= 0 && index < modes.size()) ? index : -1;
		refresh();
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	private void roll(int step) {
		int size = modes.size();
		if (size == 0) {
			return;
		}
		// With nothing selected, the first roll picks item 0 whichever way it goes.
		if (selectedIndex < 0) {
			selectedIndex = 0;
		} else {
			// This wraps both ways. With size 5, index 0 and step -1 give ((-1 % 5) + 5) % 5 = 4.
			// The extra + size cancels Java's negative remainder.
			selectedIndex = ((selectedIndex + step) % size + size) % size;
		}
		refresh();
	}

	private String nameAt(int index) {
		int size = modes.size();
		if (size == 0) {
			return "";
		}
		// The same wrap gives the neighbours of the first and last items. With size 3, index -1
		// becomes 2.
		return modes.get((index % size + size) % size).getModename();
	}

	private void refresh() {
		int size = modes.size();
		if (selectedIndex < 0 || size == 0) {
			prevView.setText("");
			// An empty list shows nothing; a list with no selection shows the 请选择 prompt.
			currentView.setText(size == 0 ? "" : "请选择");
			nextView.setText("");
			return;
		}
		// With two items, both sides show the other item, since index - 1 and index + 1 wrap to
		// the same place.
		currentView.setText(nameAt(selectedIndex));
		// 只有一项时两侧不重复显示
		prevView.setText(size > 1 ? nameAt(selectedIndex - 1) : "");
		nextView.setText(size > 1 ? nameAt(selectedIndex + 1) : "");
	}
}
