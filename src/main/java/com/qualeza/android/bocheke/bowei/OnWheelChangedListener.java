package com.qualeza.android.bocheke.bowei;

/**
 * Receives both the old and the new value, so listeners can react to the change itself.
 */
public interface OnWheelChangedListener {
	/**
	 * 当滚轮移动
	 * @param wheel 滚轮view
	 * @param oldValue 老值
	 * @param newValue 新值
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
