package com.mx.garrano.view;

import android.graphics.Color;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * 统计饼图(环形, 中间显示标题): 考勤的到校/病假/事假/旷课, 巡检的已检查/未检查
 */
public class PieChartView {
	/** 考勤: 到校, 病假, 事假, 旷课 */
	private static final int[] ATTENDANCE_COLORS = new int[] { Color.rgb(0x4c, 0xaf, 0x50),
			Color.rgb(0xff, 0xa7, 0x26), Color.rgb(0x42, 0xa5, 0xf5), Color.rgb(0xef, 0x53, 0x50) };
	/** 巡检: 已检查, 未检查 */
	private static final int[] PATROL_COLORS = new int[] { Color.rgb(0x4c, 0xaf, 0x50),
			Color.rgb(0xbd, 0xbd, 0xbd) };

	/** 0考勤, 1巡检; 决定饼图的颜色 */
	private static int chartType = 0;

	public PieChartView() {
		// chartType is static, so every instance shares it. excute uses whatever type was set by
		// the most recent construction.
		chartType = 0;
	}

	public PieChartView(int type) {
		chartType = type;
	}

	/**
	 * 把数值画到饼图中, 中间显示centerTitle
	 */
	public static PieChart excute(PieChart pieChart, ArrayList<Integer> values, String centerTitle) {
		List<Entry> yVals = new ArrayList<Entry>();
		List<String> xVals = new ArrayList<String>();
		for (int i = 0; i < values.size(); i++) {
			Integer value = values.get(i);
			// A null value is drawn as 0. The x index i pairs the entry with the label at the same
			// index.
			yVals.add(new Entry(value == null ? 0 : value, i));
			// One empty label per value, since PieData takes the labels together with the entries.
			xVals.add("");
		}
		PieDataSet dataSet = new PieDataSet(yVals, "");
		dataSet.setSliceSpace(0f);
		int[] palette = chartType == 1 ? PATROL_COLORS : ATTENDANCE_COLORS;
		List<Integer> colors = new ArrayList<Integer>();
		for (int i = 0; i < values.size(); i++) {
			// Colours repeat when there are more values than colours. Example: a fifth attendance
			// value gets the first colour.
			colors.add(palette[i % palette.length]);
		}
		dataSet.setColors(colors);
		pieChart.setDescription("");
		pieChart.setDrawHoleEnabled(true);
		// A 70 percent hole turns the pie into a ring that holds the centre text.
		pieChart.setHoleRadius(70f);
		pieChart.setCenterText(centerTitle);
		pieChart.getLegend().setEnabled(false);
		pieChart.setData(new PieData(xVals, dataSet));
		pieChart.invalidate();
		return pieChart;
	}
}
