/*
 * Stand-in for the app's copy of the simonvt NumberPicker: android.widget.NumberPicker with a label
 * written after the value (setLabel) and a scroll listener that is given this picker. Like the backport it
 * is the wheel on every theme (the app's Theme.Light would give the old +/- buttons, which report no scroll).
 */
package net.simonvt.numberpicker.view;

import android.content.Context;
import android.util.AttributeSet;

public class NumberPicker extends android.widget.NumberPicker {

	public interface OnScrollListener {
		int SCROLL_STATE_IDLE = android.widget.NumberPicker.OnScrollListener.SCROLL_STATE_IDLE;

		void onScrollStateChange(NumberPicker view, int scrollState);
	}

	public NumberPicker(Context context) {
		this(context, null);
	}

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs, 0, android.R.style.Widget_Material_Light_NumberPicker);
	}

	public void setLabel(final String label) {
		setFormatter(new Formatter() {
			@Override
			public String format(int value) {
				return value + label;
			}
		});
	}

	public void setOnScrollListener(final OnScrollListener listener) {
		super.setOnScrollListener(new android.widget.NumberPicker.OnScrollListener() {
			@Override
			public void onScrollStateChange(android.widget.NumberPicker view, int scrollState) {
				listener.onScrollStateChange(NumberPicker.this, scrollState);
			}
		});
	}
}
