/*
 * Mutable holder for one chart entry: name, integer value and colour. HollowPieChart reads these
 * to size and colour slices. angle and percent are plain stored fields that start at zero.
 */
package com.mx.garrano.view.hollowpiechart;

public class PieDataEntity {
	private String name;
	private int color = 0;
	private float angle = 0;
	/**
	 * An integer that the chart sums for the total and sorts on in descending order.
	 */
	private int value;
	private float percent;

	public PieDataEntity(String name, int value, int color) {
	    this.name = name;
	    this.value = value;
		this.color = color;
	}

	public float getAngle() {
		return angle;
	}

	public int getColor() {
		return color;
	}

	public String getName() {
		return name;
	}

	public int getValue() {
		return value;
	}

	public float getpercent() {
		return percent;
	}

	public void setAngle(float angle) {
		this.angle = angle;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public void setpercent(float percent) {
		this.percent = percent;
	}
}
