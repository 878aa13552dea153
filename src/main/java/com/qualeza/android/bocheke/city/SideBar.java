/*
 * Shows a vertical letter index: the bar's height is split evenly among the entries, and the
 * touch's y picks one. Each new pick goes to the listener and appears in the optional TextView.
 * Releasing or cancelling clears the pick, the background tint and the dialog.
 */
package com.qualeza.android.bocheke.city;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市列表右侧的字母索引：第一项 "热" 对应热门城市，其后是大写首字母。
 * 手指按住或滑过时回调所在的字母，并在 textView 中放大显示。
 */
public class SideBar extends View {

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	/** 热门城市，SortAdatper 把 "热" 当作列表头部 */
	private static final String HOT = "热";

	/**
	 * Index 0 is always HOT; the other entries follow the order given to setSlidString.
	 */
	private List<String> letters = new ArrayList<String>();
	/** 当前按住的字母下标，-1 为没有 */
	private int choose = -1;
	private TextView textDialog;
	private OnTouchingLetterChangedListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		letters.add(HOT);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
	}

	/** 按住时放大显示字母的 view */
	public void setTextView(TextView textDialog) {
		this.textDialog = textDialog;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	/** 索引字母，按给出的顺序显示为大写（列表分组用大写首字母比较） */
	public void setSlidString(List<String> slid) {
		// Builds a new list and adds HOT first again, so touch indexes keep matching the drawn
		// rows.
		letters = new ArrayList<String>();
		letters.add(HOT);
		for (String s : slid) {
			letters.add(s.toUpperCase());
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each entry gets an equal share of the height; an empty view gives 0 for every row.
		float singleHeight = (float) getHeight() / letters.size();
		Paint.FontMetrics fm = paint.getFontMetrics();
		for (int i = 0; i < letters.size(); i++) {
			paint.setColor(i == choose ? Color.WHITE : Color.GRAY);
			paint.setFakeBoldText(i == choose);
			// Centres each letter in its row: the row top plus half a row, then the baseline shift
			// of -(ascent + descent) / 2.
			float y = singleHeight * i + singleHeight / 2 - (fm.ascent + fm.descent) / 2;
			canvas.drawText(letters.get(i), getWidth() / 2f, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Uses the same even split as drawing. With height 270 and 27 entries, y 95 gives 95 / 270
		// * 27 = 9.5, so index 9. A y below the bar gives an index past the end, which is ignored
		// below.
		int index = (int) (event.getY() / getHeight() * letters.size());
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			choose = -1;
			setBackgroundColor(Color.TRANSPARENT);
			if (textDialog != null) {
				textDialog.setVisibility(View.INVISIBLE);
			}
			break;
		default:
			setBackgroundColor(0x40000000);
			// Reports only when the finger enters a different entry, so moving within one row
			// doesn't repeat the callback.
			if (index != choose && index >= 0 && index < letters.size()) {
				choose = index;
				String letter = letters.get(index);
				if (listener != null) {
					listener.onTouchingLetterChanged(letter);
				}
				if (textDialog != null) {
					textDialog.setText(letter);
					textDialog.setVisibility(View.VISIBLE);
				}
			}
			break;
		}
		invalidate();
		// Always returns true; consuming DOWN is what delivers the later MOVE and UP events to
		// this view.
		return true;
	}
}
