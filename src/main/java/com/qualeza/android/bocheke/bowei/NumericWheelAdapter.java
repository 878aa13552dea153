/*
 * Supplies a wheel with the consecutive integers from minValue to maxValue, rendered as strings.
 */
package com.qualeza.android.bocheke.bowei;

/**
 * 数字滚轮适配器：min 到 max 的整数，例如 (0, 9) 为 "0" … "9"。
 */
public class NumericWheelAdapter implements WheelAdapter {

	private int minValue;
	private int maxValue;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public int getItemsCount() {
		// The range is inclusive, so (0, 9) gives 10; if max is below min the count is zero or
		// negative.
		return maxValue - minValue + 1;
	}

	@Override
	public String getItem(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		return String.valueOf(minValue + index);
	}

	@Override
	public int getMaximumLength() {
		// The widest label sets the width, with the minus sign counted: (-5, 99) gives max(2, 2) =
		// 2.
		return Math.max(String.valueOf(minValue).length(), String.valueOf(maxValue).length());
	}
}
