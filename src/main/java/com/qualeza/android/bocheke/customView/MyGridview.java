/*
 * Reports its full content height instead of scrolling. onMeasure swaps the height spec for
 * AT_MOST the largest size a MeasureSpec can hold, so GridView lays out every row.
 */
package com.qualeza.android.bocheke.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 放在 ScrollView 中的 GridView：测量时展开全部行，不自己滚动。
 */
public class MyGridview extends GridView {

	public MyGridview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
