package com.qualeza.android.bocheke.customView;

/**
 * One icon resource id per page index, from 0 to getCount() - 1.
 */
public interface IconPagerAdapter {
	/**
	 * Get icon representing the page at {@code index} in the adapter.
	 */
	int getIconResId(int index);
	
	/**
	 * Get the number of pages in the adapter
	 */
	int getCount();
}
