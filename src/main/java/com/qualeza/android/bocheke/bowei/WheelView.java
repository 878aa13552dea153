/*
 * Draws a vertical picker over a WheelAdapter and turns touch gestures into item changes. Touches
 * go through a GestureDetector: drags call doScroll directly, while flings start the Scroller, and
 * the animator runnable feeds each frame's scroller movement back into doScroll. doScroll adds up
 * scrollingOffset and turns every whole item height into a currentItem change through changeItem,
 * which notifies the change listeners. When a gesture ends, justify animates the leftover offset
 * to zero or to one full item. startScrolling and finishScrolling bracket each gesture, so scroll
 * listeners hear one start and one finish.
 */
package com.qualeza.android.bocheke.bowei;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮：竖直显示 adapter 的 VISIBLE_ITEMS 项，中间一项为当前项。手指拖动或甩动时滚动，
 * 松手后用 interpolator 对齐到最近的一项；cyclic 时首尾相接。setCanScroll(false) 锁住触摸。
 */
public class WheelView extends View {

	/** 可见的项数，当前项在中间 */
	private static final int VISIBLE_ITEMS = 3;
	/** 对齐动画时长 ms */
	private static final int JUSTIFY_DURATION = 400;
	private static final int VALUE_COLOR = 0xFF222222;
	private static final int ITEM_COLOR = 0xFFAAAAAA;
	private static final int LINE_COLOR = 0xFFCCCCCC;

	private WheelAdapter adapter;
	private int currentItem = 0;
	private boolean cyclic = false;
	private boolean canScroll = true;
	/** 当前项相对中线的偏移（像素），向下为正 */
	private int scrollingOffset;
	/**
	 * True from the first drag or fling until finishScrolling; it keeps the start and finish
	 * notifications from repeating.
	 */
	private boolean isScrollingPerformed;
	/**
	 * Tells the animator that the running scroller is a snap animation, so its end finishes
	 * scrolling instead of starting another justify.
	 */
	private boolean justifying;
	/**
	 * Scroller position already applied. The animator passes only the difference to doScroll, so
	 * this must be reset to 0 before each new scroller run.
	 */
	private int lastScrollY;

	/**
	 * Not final, because setInterpolator replaces the scroller with one using the new
	 * interpolator.
	 */
	private Scroller scroller;
	private final GestureDetector gestureDetector;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** 默认字号；项高较小时缩小到项高的 0.7 */
	private final float textSize;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, gestureListener);
		// With long press off, a finger held still before dragging still produces onScroll events.
		gestureDetector.setIsLongpressEnabled(false);
		paint.setTextAlign(Paint.Align.CENTER);
		textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24, getResources().getDisplayMetrics());
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// setAdapter also calls requestLayout, because the measured width depends on the adapter's
		// longest label.
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	/** 对齐动画所用的插值器 */
	public void setInterpolator(Interpolator interpolator) {
		// forceFinished stops any animation on the old scroller before it is replaced.
		scroller.forceFinished(true);
		scroller = new Scroller(getContext(), interpolator);
	}

	/** 设置滚轮可以滚动和不可滚动 */
	public void setCanScroll(boolean canScroll) {
		this.canScroll = canScroll;
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** 当前项的文字，例如字母滚轮的 "B" */
	public String getCurrentItemForString() {
		return adapter == null ? null : adapter.getItem(currentItem);
	}

	/** 不带动画地选中 index；cyclic 时越界的 index 取模，否则忽略 */
	public void setCurrentItem(int index) {
		// Dropping the offset makes a half-scrolled wheel jump straight to the new item with no
		// leftover shift.
		scrollingOffset = 0;
		changeItem(index);
		invalidate();
	}

	/**
	 * changeItem is the only place currentItem changes, and listeners fire only when the value
	 * really differs.
	 */
	private void changeItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return;
			}
			// Wraps negative values as well: with count 10, index -1 gives (-1 % 10 + 10) % 10 =
			// 9, and 23 gives 3.
			index = (index % count + count) % count;
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
		}
	}

	private int getItemHeight() {
		int height = getHeight() / VISIBLE_ITEMS;
		// Uses one third of the view height. Before layout, or when the height is below 3, this is
		// 0, so the fallback of twice the text size keeps the divisions in doScroll from dividing
		// by zero.
		return height > 0 ? height : (int) (textSize * 2);
	}

	private String getItemText(int index) {
		// The count must be non-zero or the modulo divides by zero; onDraw checks this before
		// calling. Without cyclic, slots past either end give null and stay blank.
		int count = adapter.getItemsCount();
		if (cyclic) {
			index = (index % count + count) % count;
		} else if (index < 0 || index >= count) {
			return null;
		}
		return adapter.getItem(index);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int length = adapter == null ? 1 : Math.max(1, adapter.getMaximumLength());
		paint.setTextSize(textSize);
		// Width allows one character more than the adapter's longest label, each measured as a
		// "W", plus the padding.
		int width = (int) (paint.measureText("W") * (length + 1)) + getPaddingLeft() + getPaddingRight();
		// The desired height is three items, each twice the text size; resolveSize lets the
		// parent's spec cap or override both sizes.
		int height = (int) (textSize * 2) * VISIBLE_ITEMS;
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int itemHeight = getItemHeight();
		paint.setTextSize(Math.min(textSize, itemHeight * 0.7f));
		float centerY = getHeight() / 2f;
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Shift from the centre line to the baseline that centres the glyphs vertically; ascent is
		// negative, so this value is half the ink height.
		float baseline = -(fm.ascent + fm.descent) / 2;
		// Runs i from -2 to 2, one item beyond each visible edge, so text sliding in during a
		// scroll is already painted.
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			String text = getItemText(currentItem + i);
			if (text != null) {
				paint.setColor(i == 0 ? VALUE_COLOR : ITEM_COLOR);
				// Each item sits i item heights from the centre, moved by the live scroll offset.
				canvas.drawText(text, getWidth() / 2f, centerY + i * itemHeight + scrollingOffset + baseline, paint);
			}
		}
		// 中间选中框
		paint.setColor(LINE_COLOR);
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, paint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Still returns true while the wheel is locked or empty, so the touch is consumed instead
		// of reaching the parent.
		if (!canScroll || adapter == null || adapter.getItemsCount() == 0) {
			return true;
		}
		// The detector returns false for an UP that did not fling, as after a plain drag, and only
		// then does justify snap. After a fling, the animator justifies once the scroller stops.
		if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
			justify();
		}
		return true;
	}

	private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			// 手指按下时停住正在进行的动画，从当前位置继续拖动
			scroller.forceFinished(true);
			removeCallbacks(animator);
			justifying = false;
			// Returning true from onDown is what makes GestureDetector deliver the later scroll
			// and fling callbacks.
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			startScrolling();
			// distanceY is the previous position minus the current one, so it is negated: dragging
			// down gives a positive delta, which moves toward earlier items.
			doScroll((int) -distanceY);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			startScrolling();
			lastScrollY = 0;
			// The fling runs from 0 at half the finger's velocity; the animator turns each frame's
			// change into doScroll calls.
			scroller.fling(0, 0, 0, (int) velocityY / 2, 0, 0, -0x3FFFFFFF, 0x3FFFFFFF);
			postOnAnimation(animator);
			return true;
		}
	};

	/** 偏移 delta 像素，每满一项高度换一项 */
	private void doScroll(int delta) {
		scrollingOffset += delta;
		int itemHeight = getItemHeight();
		// Integer division truncates toward zero. With itemHeight 100, offset 250 gives steps 2
		// and leaves 50; offset -130 gives steps -1, moves to currentItem + 1 and leaves -30.
		int steps = scrollingOffset / itemHeight;
		int pos = currentItem - steps;
		int count = adapter.getItemsCount();
		if (!cyclic) {
			// 不循环时停在首尾项，多出的偏移由 justify 收回
			if (pos < 0) {
				// steps is cut to the items actually passed, and the surplus stays in
				// scrollingOffset. At item 1 with offset 250, steps becomes 1 and 150 px remain.
				steps = currentItem;
				pos = 0;
			} else if (pos >= count) {
				// Mirror case: with count 5 at item 3 and offset -250, steps becomes 3 - 4 = -1,
				// pos is 4, and -150 px remain.
				steps = currentItem - count + 1;
				pos = count - 1;
			}
		}
		changeItem(pos);
		// Subtracting after the change keeps drawing continuous: the new current item is drawn
		// exactly where its neighbour was a moment ago.
		scrollingOffset -= steps * itemHeight;
		invalidate();
	}

	/** 松手后把偏移动画归零，或滚到相邻的一项 */
	private void justify() {
		int itemHeight = getItemHeight();
		int target = 0;
		// More than half an item off snaps to the neighbour. With itemHeight 100, offset 60
		// targets 100, and doScroll then crosses one item and leaves 0; offset 40 animates back to
		// 0.
		if (Math.abs(scrollingOffset) > itemHeight / 2) {
			target = scrollingOffset > 0 ? itemHeight : -itemHeight;
			int count = adapter.getItemsCount();
			// Without cyclic, the wheel never snaps past the first or last item; the surplus left
			// by doScroll's clamp is pulled back to zero.
			if (!cyclic && (target > 0 ? currentItem == 0 : currentItem == count - 1)) {
				target = 0;
			}
		}
		if (target == scrollingOffset) {
			finishScrolling();
			return;
		}
		// lastScrollY is reset so the animator's first delta is measured from the scroller's
		// origin, 0.
		lastScrollY = 0;
		justifying = true;
		scroller.startScroll(0, 0, 0, target - scrollingOffset, JUSTIFY_DURATION);
		postOnAnimation(animator);
	}

	/**
	 * Runs once per frame while a scroller is active. When a fling ends it calls justify; when a
	 * justify animation ends it calls finishScrolling. This way every fling ends aligned on an
	 * item.
	 */
	private final Runnable animator = new Runnable() {
		@Override
		public void run() {
			boolean more = scroller.computeScrollOffset();
			int y = scroller.getCurrY();
			int delta = y - lastScrollY;
			lastScrollY = y;
			if (delta != 0) {
				doScroll(delta);
			}
			if (more && !scroller.isFinished()) {
				postOnAnimation(this);
			} else if (justifying) {
				justifying = false;
				finishScrolling();
			} else {
				justify();
			}
		}
	};

	private void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
		// Redraws even when no gesture was active, for example after a tap.
		invalidate();
	}
}
