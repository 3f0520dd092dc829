package com.campus.wheel.widget;

/**
 * 数字滚轮数据:从minValue到maxValue(含)
 */
public class NumericWheelAdapter implements WheelAdapter {

	private int minValue;
	private int maxValue;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public String getItem(int index) {
		if (index >= 0 && index < getItemsCount()) {
			return Integer.toString(minValue + index);
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		// If minValue is greater than maxValue, the count is zero or negative and getItem returns
		// null for every index.
		return maxValue - minValue + 1;
	}

	@Override
	public int getMaximumLength() {
		// Example: -5..12 gives 12, which has 2 digits, plus 1 for the minus sign, so 3.
		int max = Math.max(Math.abs(maxValue), Math.abs(minValue));
		int maxLen = Integer.toString(max).length();
		if (minValue < 0) {
			maxLen++;
		}
		return maxLen;
	}
}
