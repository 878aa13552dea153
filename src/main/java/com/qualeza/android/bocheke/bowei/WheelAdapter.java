package com.qualeza.android.bocheke.bowei;

/**
 * Data source for a wheel: item count, text for each index, and the longest text length.
 */
public interface WheelAdapter {
	/**
	 * 获取元素的总个数
	 * @return 元素的个数
	 */
	public int getItemsCount();
	
	/**
	 * 获取指定 index 的元素
	 * @param index 元素的位置
	 * @return 对应 index 的元素
	 */
	public String getItem(int index);
	
	/**
	 * 元素最大长度（所包含的字符数）
	 * @return 参数
	 */
	public int getMaximumLength();
}
