package com.qualeza.android.bocheke.bowei;

/**
 * Start and finish callbacks bracket one scroll of the given wheel.
 */
public interface OnWheelScrollListener {
	/**
	 * 当滚动开始
	 * @param wheel 滚轮view
	 */
	void onScrollingStarted(WheelView wheel);
	
	/**
	 * 当滚动结束
	 * @param wheel 滚轮view
	 */
	void onScrollingFinished(WheelView wheel);
}
