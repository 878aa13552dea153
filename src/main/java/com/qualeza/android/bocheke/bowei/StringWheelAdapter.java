/*
 * Supplies a wheel with single characters from first to last, in character-code order.
 */
package com.qualeza.android.bocheke.bowei;

/**
 * 字母滚轮适配器：first 到 last 的单个字符，例如 ('A', 'Z') 为 "A" … "Z"。
 */
public class StringWheelAdapter implements WheelAdapter {

	private char first;
	private char last;

	public StringWheelAdapter(char first, char last) {
		this.first = first;
		this.last = last;
	}

	@Override
	public int getItemsCount() {
		// The range is inclusive, so ('A', 'Z') gives 26.
		return last - first + 1;
	}

	@Override
	public String getItem(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		// Index 1 on ('A', 'Z') gives 'A' + 1 = 'B'; the cast is needed because char plus int is
		// an int.
		return String.valueOf((char) (first + index));
	}

	@Override
	public int getMaximumLength() {
		return 1;
	}
}
