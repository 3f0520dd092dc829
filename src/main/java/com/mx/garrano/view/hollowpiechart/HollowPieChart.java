/*
 * Draws a donut chart. Each data entry is a thick stroked arc on a ring, with a dot, a leader line
 * and a name/percentage label. loadData copies and sorts entries by value, largest first. onDraw
 * moves the origin to the centre, and drawPieSlices sums values into totalValue and sweeps slices
 * clockwise from 3 o'clock. onSizeChanged sizes the ring rectangles and must run before drawing.
 * When the total is zero, drawDefault and selectedIndex decide whether a placeholder slice appears
 * and which background is set. Setters store state without calling invalidate.
 */
package com.mx.garrano.view.hollowpiechart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HollowPieChart extends View {

	private int width;
	private int height;
	/**
	 * The ring radius is half of half the smaller content side; arcs are stroked centred on it.
	 */
	private float radius;
	private float totalValue;
	private RectF outerRect;
	private Paint arcPaint;
	private TextPaint textPaint;
	private RectF highlightRect;
	private List<PieDataEntity> dataList = new ArrayList<PieDataEntity>();
	private OnItemPieClickListener itemClickListener;
	private Paint linePaint;
	/**
	 * This index is one-based: slice i is drawn on highlightRect when highlightIndex equals i + 1,
	 * so -1 matches no slice.
	 */
	private int highlightIndex = -1;
	/**
	 * When true and all values are zero, totalValue becomes 1 so that a placeholder slice can be
	 * drawn.
	 */
	private boolean drawDefault = false;
	private int defaultBackgroundRes = -1;
	/**
	 * This indexes the sorted list. The slice at this index is drawn even when its value is zero
	 * or less.
	 */
	private int selectedIndex = -1;
	private float[] sliceStartAngles;
	/**
	 * When set, labels are also drawn when the total is zero.
	 */
	private boolean showLabels = false;


	public void setDefaultBackPic(int res) {
		defaultBackgroundRes = res;
	}

	public HollowPieChart(Context context) {
		super(context);
		initPaints(context);
	}

	private void initPaints(Context context) {

	    outerRect = new RectF();
        highlightRect = new RectF();

		arcPaint = new Paint();
		arcPaint.setAntiAlias(true);
		// The ring is 40dp thick, centred on the radius, so it spans from radius - 20dp to radius
		// + 20dp.
		arcPaint.setStrokeWidth(PreferencesUtils.dip2px(getContext(), 40));
		arcPaint.setStyle(Paint.Style.STROKE);

		linePaint = new Paint();
		linePaint.setAntiAlias(true);
		linePaint.setStyle(Paint.Style.FILL);
		linePaint.setStrokeWidth(2);
		linePaint.setColor(Color.BLACK);

		textPaint = new TextPaint();
		textPaint.setAntiAlias(true);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setTextSize(34);
	}


	public HollowPieChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints(context);
	}

	public HollowPieChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints(context);
	}

	private void drawPieSlices(Canvas canvas) {
		totalValue = 0;
		for (PieDataEntity entity : dataList) {
			totalValue += entity.getValue();
		}
		sliceStartAngles = new float[dataList.size()];
		float startAngle = 0;
		// These are the left and right content edges in centred coordinates, where horizontal
		// leader lines end.
		float baseX = -width / 2;
		float endX = width / 2;
		boolean skip = false;
		for (int i = 0; i < dataList.size(); i++) {
			// When the total is zero and drawDefault is set, total 1 makes the selected slice's
			// forced value 1 sweep 1 / 1 * 360 = 360°, a full ring.
			if (totalValue == 0){
				skip = true;
				if (drawDefault){
					totalValue = 1;
				}
			}
			int value = dataList.get(i).getValue();
			if (value <= 0 && skip && i == selectedIndex)
				value = 1;
			// Example: value 30 of total 120 gives 90°.
			float sweepAngle = value / totalValue * 360f;
			if (skip && drawDefault){
				sweepAngle = value / totalValue * 360f;
			}
			// A positive slice gets at least 10°; otherwise, the final entry takes whatever angle
			// is left. Example: values 50, 30 and 20 give 180°, 108° and 360 - 288 = 72°.
			if (value > 0 && sweepAngle < 10) {
				sweepAngle = 10;
			}else if (value > 0 && i == dataList.size()-1) {
				sweepAngle = 360 - startAngle;
			}
			// Entries of zero or less are skipped unless selected.
			if (value <= 0 && i != selectedIndex)
				continue;
			arcPaint.setColor(dataList.get(i).getColor());
			linePaint.setColor(dataList.get(i).getColor());
			textPaint.setColor(dataList.get(i).getColor());
			if (highlightIndex - 1 == i) {
				// 绘制高亮区域（靠外）
				canvas.drawArc(highlightRect, startAngle, sweepAngle, false,
						arcPaint);
			} else {
				// 绘制普通区域（靠内）
				canvas.drawArc(outerRect, startAngle, sweepAngle, false,
						arcPaint);
			}

			// 画标签
			if (!skip || showLabels) {
				// The dot sits at radius + 20dp + 40 px along the slice's middle angle, and the
				// leader line runs out to + 100 px. Example: start 0 and sweep 90 give 45°, which
				// is lower right.
				float outerX = (float) ((radius + PreferencesUtils.dip2px(
						getContext(), 20) + 40)
						* Math
								.cos(Math.toRadians(sweepAngle / 2 + startAngle)));
				float outerY = (float) ((radius + PreferencesUtils.dip2px(
						getContext(), 20) + 40)
						* Math
								.sin(Math.toRadians(sweepAngle / 2 + startAngle)));

				float outLineX = (float) ((radius + PreferencesUtils.dip2px(
						getContext(), 20) + 100)
						* Math
								.cos(Math.toRadians(sweepAngle / 2 + startAngle)));
				float outLineY = (float) ((radius + PreferencesUtils.dip2px(
						getContext(), 20) + 100)
						* Math
								.sin(Math.toRadians(sweepAngle / 2 + startAngle)));
				// startAngle and sliceStartAngles advance only in this label branch.
				sliceStartAngles[i] = startAngle;
				startAngle += sweepAngle;
				canvas.drawCircle(outerX, outerY, 10, linePaint);
				canvas.drawLine(outerX, outerY, outLineX, outLineY, linePaint);
				// A leader that points right runs to the right edge; one that points left runs to
				// the left edge.
				float drawX = outLineX >= 0 ? endX : baseX;
				canvas.drawLine(outLineX, outLineY, drawX, outLineY, linePaint);
				// The percentage is value / totalValue * 100, for example 25 for 30 of 120, passed
				// to Tools.round with 1.
				double ratioDouble = Tools
						.round(value / totalValue * 100, 1);
				drawLabel(canvas, dataList.get(i).getName(), ratioDouble + "%",
						drawX, outLineY);
			}
		}
		// The default resource is used only when the total is zero and no placeholder is drawn;
		// any exception falls back to white.
		if (totalValue == 0) {
			if (!drawDefault) {
				try {
					setBackgroundResource(defaultBackgroundRes);
				} catch (Exception e) {
					setBackgroundColor(Color.WHITE);
				}
			}else {
				setBackgroundColor(Color.WHITE);
			}
		}else {
			setBackgroundColor(Color.WHITE);
		}
	}

	/**
	 * 画标签
	 * */
	private void drawLabel(Canvas canvas, String title, String value,
			float endX, float endY) {
		Rect bounds = new Rect();
		Rect sValue = new Rect();
		textPaint.getTextBounds(title, 0, title.length(), bounds);
		textPaint.getTextBounds(value, 0, value.length(), sValue);
		// A positive endX marks the right side. Both lines start where the title would end 4 px
		// inside the edge, with the title above the leader line and the value below it.
		if (endX > 0) {
			canvas.drawText(title, endX - bounds.width() - 4, endY - 4,
					textPaint);
			canvas.drawText(value, endX - bounds.width() - 4, sValue.height()
					+ endY + 4, textPaint);
		} else {
			canvas.drawText(title, endX + 4, endY - 4, textPaint);
			canvas.drawText(value, endX + 4, sValue.height() + endY + 4,
					textPaint);
		}

	}

	/**
	 * The list is cleared first, so null or empty input leaves the chart empty. Entries are copied
	 * into the chart's own list, but the entity objects are shared.
	 */
	private void loadData(List<PieDataEntity> data) {
		dataList.clear();
		if (data == null || data.size() == 0) {
			return;
		}

		for (int i = 0; i < data.size(); i++) {
			dataList.add(data.get(i));
		}
		// 按数值降序排序
		Collections.sort(dataList, new Comparator() {
			@Override
			public int compare(Object lhs, Object rhs) {
				PieDataEntity p0 = (PieDataEntity) lhs;
				PieDataEntity p1 = (PieDataEntity) rhs;
				// Subtracting in this order puts larger values first: 30 vs 50 gives 20, so 50
				// sorts ahead.
				return p1.getValue() - p0.getValue();
			}
		});
	}

	public void isDrawDefault(boolean isDrawDefault) {
		this.drawDefault = isDrawDefault;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (dataList == null || dataList.size() == 0) {
			return;
		}
		canvas.translate(width / 2, height / 2);
		// With no selection and drawDefault set, the last entry, which is the smallest, becomes
		// the placeholder; this stays set for later draws.
		if (selectedIndex == -1 && drawDefault){
			selectedIndex = dataList.size() - 1;
		}
		drawPieSlices(canvas);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		width = w - getPaddingLeft() - getPaddingRight();
		height = h - getPaddingTop() - getPaddingBottom();
		// Example: 400x300 content gives 300 / 2 = 150 in int division, then * 0.5 = 75.
		radius = (float) (Math.min(width, height) / 2 * 0.5);
        outerRect.left = -radius;
        outerRect.top = -radius;
        outerRect.right = radius;
        outerRect.bottom = radius;

        highlightRect.left = -radius - 16;
        highlightRect.top = -radius - 16;
        highlightRect.right = radius + 16;
        highlightRect.bottom = radius + 16;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	public void setOnItemPieClickListener(
			OnItemPieClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public interface OnItemPieClickListener {
		public void onClick(int index);
	}

	/**
	 * load data
	 */
	public void setDataList(List<PieDataEntity> dataList) {
		// Keeps the earlier selectedIndex, drawDefault and showLabels.
		loadData(dataList);
	}

	/**
	 * load data
	 */
	public void setDataList(List<PieDataEntity> dataList, int selectedIndex, boolean lightSelect) {
		loadData(dataList);
		this.selectedIndex = selectedIndex;
        // Any index above -1 turns on drawDefault; the index refers to the sorted order.
        if (selectedIndex > -1)
            this.drawDefault = true;
        showLabels = lightSelect;
	}
}
