/*
 * Draws a track circle, an arc clockwise from the top covering progress/max of the ring, and the
 * whole-number percentage in the centre. Every setter ends with postInvalidate, which schedules a
 * redraw from any thread. setMax, setProgress and onDraw are synchronized, so a frame never reads
 * one value mid-update.
 */
package com.qualeza.android.bocheke.customView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 计时的圆环进度：灰色圆环上按 progress/max 画出进度弧，中间显示百分比。
 * setProgress 可在任意线程调用。
 */
public class TimerProgressView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	/** 圆环的颜色 */
	private int cricleColor = Color.GRAY;
	/** 圆环进度的颜色 */
	private int cricleProgressColor = Color.YELLOW;
	/** 中间进度百分比文字的颜色与大小 */
	private int textColor = Color.BLACK;
	private float textSize = 40;
	/** 圆环的宽度 */
	private float roundWidth = 10;
	private int max = 100;
	private int progress;

	public TimerProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCricleColor(int cricleColor) {
		this.cricleColor = cricleColor;
		postInvalidate();
	}

	public void setCricleProgressColor(int cricleProgressColor) {
		this.cricleProgressColor = cricleProgressColor;
		postInvalidate();
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
		postInvalidate();
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
		postInvalidate();
	}

	public void setRoundWidth(float roundWidth) {
		this.roundWidth = roundWidth;
		postInvalidate();
	}

	public synchronized void setMax(int max) {
		// Keeping max at 1 or more keeps the divisions in onDraw from dividing by zero.
		this.max = Math.max(1, max);
		postInvalidate();
	}

	/** 超过 max 时圆环保持满格 */
	public synchronized void setProgress(int progress) {
		// With max 100, 150 becomes 100 and -5 becomes 0.
		this.progress = Math.max(0, Math.min(progress, max));
		postInvalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// The radius shrinks by half the stroke so the ring's outer edge meets the shorter side:
		// 200x200 with width 10 gives radius 95.
		float radius = Math.min(cx, cy) - roundWidth / 2;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		paint.setColor(cricleColor);
		canvas.drawCircle(cx, cy, radius, paint);
		paint.setColor(cricleProgressColor);
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		// -90 degrees is the top. 30 of 120 sweeps 360 * 30 / 120 = 90 degrees.
		canvas.drawArc(oval, -90, 360f * progress / max, false, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(0);
		paint.setColor(textColor);
		paint.setTextSize(textSize);
		paint.setTextAlign(Paint.Align.CENTER);
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Integer arithmetic truncates, so progress 1 of max 3 shows 33%.
		canvas.drawText(progress * 100 / max + "%", cx, cy - (fm.ascent + fm.descent) / 2, paint);
	}
}
