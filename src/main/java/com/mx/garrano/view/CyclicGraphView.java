package com.mx.garrano.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;

/**
 * 环形统计图: 每组数值画成一个圆环, 下方列出各项的名称和数值
 * yValues中每个double[]是一组数值, xValues中对应的String[]是各项的名称
 */
public class CyclicGraphView {
	/**
	 * Item i uses COLORS[i % 4], so the fifth item repeats the first color.
	 */
	private static final int[] COLORS = new int[] { Color.rgb(0x4c, 0xaf, 0x50),
			Color.rgb(0xbd, 0xbd, 0xbd), Color.rgb(0xff, 0xa7, 0x26), Color.rgb(0x42, 0xa5, 0xf5) };

	private Context context;
	private ArrayList<double[]> yValues;
	private ArrayList<String[]> xValues;

	public CyclicGraphView(Context context, ArrayList<double[]> yValues, ArrayList<String[]> xValues) {
		this.context = context;
		this.yValues = yValues;
		this.xValues = xValues;
	}

	/**
	 * 生成显示统计图的View
	 */
	public View excute() {
		return new GraphView(context);
	}

	private class GraphView extends View {
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final RectF oval = new RectF();

		GraphView(Context context) {
			super(context);
		}

		private float dp(float v) {
			return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			if (yValues == null || yValues.isEmpty()) {
				return;
			}
			float textSize = dp(12);
			float legendHeight = 0;
			// Legend names and values come only from the first group. Missing names show as "".
			String[] names = xValues != null && !xValues.isEmpty() ? xValues.get(0) : new String[0];
			double[] first = yValues.get(0);
			// One legend row of textSize + 4dp is reserved for each item in the first group.
			legendHeight = (textSize + dp(4)) * first.length;
			float ring = dp(12);
			// The outer diameter is the smaller of width and the space above the legend, less one
			// ring on each side. For example, width 300, height 500, legend 100 and ring 24 give
			// min(300, 400) - 48 = 252.
			float size = Math.min(getWidth(), getHeight() - legendHeight) - ring * 2;
			if (size <= 0) {
				return;
			}
			float cx = getWidth() / 2f;
			float cy = ring + size / 2f;
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(ring);
			for (int g = 0; g < yValues.size(); g++) {
				double[] values = yValues.get(g);
				// Each later group is drawn as an inner ring, ring + 2dp smaller in radius. Groups
				// that would be too small are not drawn.
				float radius = size / 2f - g * (ring + dp(2));
				if (radius <= ring / 2) {
					break;
				}
				oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
				double total = 0;
				for (double v : values) {
					// Negative values count as zero, both in the total and in their sweep.
					total += Math.max(0, v);
				}
				// When no value is positive, a full gray ring is drawn instead.
				if (total <= 0) {
					paint.setColor(Color.LTGRAY);
					canvas.drawArc(oval, 0, 360, false, paint);
					continue;
				}
				// Drawing starts at 12 o'clock (-90 degrees) and runs clockwise.
				float start = -90f;
				for (int i = 0; i < values.length; i++) {
					float sweep = (float) (Math.max(0, values[i]) * 360 / total);
					paint.setColor(COLORS[i % COLORS.length]);
					canvas.drawArc(oval, start, sweep, false, paint);
					start += sweep;
				}
			}
			// 图例: 颜色块, 名称, 数值
			paint.setStyle(Paint.Style.FILL);
			paint.setTextSize(textSize);
			float y = cy + size / 2f + ring + textSize;
			for (int i = 0; i < first.length; i++) {
				paint.setColor(COLORS[i % COLORS.length]);
				canvas.drawRect(dp(8), y - textSize, dp(8) + textSize, y, paint);
				paint.setColor(Color.DKGRAY);
				String name = i < names.length ? names[i] : "";
				// Values are rounded to the nearest whole number for display.
				long value = Math.round(first[i]);
				canvas.drawText(name + " " + value, dp(12) + textSize, y, paint);
				y += textSize + dp(4);
			}
		}
	}
}
