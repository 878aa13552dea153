/*
 * Reports its full content height instead of scrolling. onMeasure swaps the height spec for
 * AT_MOST the largest size a MeasureSpec can hold, so GridView measures every row.
 */
package com.qualeza.android.bocheke.city;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 热门城市的网格，放在 ListView 的 header 中：测量时展开全部行，不自己滚动。
 */
public class CityGridView extends GridView {

	public CityGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
