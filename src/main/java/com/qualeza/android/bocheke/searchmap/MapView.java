/*
 * An ImageView that shows a map bitmap through an image matrix. One-finger drags pan the matrix
 * and two-finger pinches scale it, and a red route polyline is drawn on top with a red dot
 * stepping along the route. Callers set the route with drawPath and start or restart the animation
 * with drawPoint. Each draw() maps the route points into view coordinates from the current matrix
 * scale and translation. A single AnimationRunnable posted on mHandler advances curr and
 * invalidates every 20 ms until the last point. The first draw that has a route also fits and
 * centers the image through move2Center.
 */
package com.qualeza.android.bocheke.searchmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class MapView extends ImageView {
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    private static final double ZOOM_IN_SCALE = 1.25;
    private static final double ZOOM_OUT_SCALE = 0.8;
    /**
     * Finger spacing when the pinch began; each move's scale factor is the new spacing divided by
     * this.
     */
    float oldDist;
    AnimationRunnable ar;
    /**
     * Radius in pixels of the route marker dot.
     */
    private int mRect = 10;
    private List<Point> mPoints = new ArrayList<Point>();
    private ImageView view;
    private Bitmap zoomedBMP;
    private Button zoomIn;
    private Button zoomOut;
    private boolean isFirst = true;
    /**
     * Index of the route point the marker is drawn on. Index 0 is skipped because drawPoint and
     * the finished runnable reset this to 1.
     */
    private int curr = 1;
    private int mBitmapH;
    private int mBitmapW;
    private boolean isEnd = false;
    private Bitmap bmp;
    /**
     * matrix is the live transform built by gestures and move2Center. savedMatrix is its value at
     * the start of a gesture, so each move is applied to that snapshot instead of piling onto
     * earlier moves.
     */
    Matrix matrix = new Matrix();
    Matrix savedMatrix = new Matrix();
    PointF start = new PointF();
    PointF mid = new PointF();
    private float scaleWidth = 1;
    private float scaleHeight = 1;

    // 缩放级别
    private int zoom_level = 0;

    int mode = NONE;

    /**
     * Bound to the looper of the thread that constructs the view, so the runnable's invalidate
     * calls run on that thread.
     */
    Handler mHandler = new Handler();

    /**
     * One-shot flag from stopDrawPoint that makes the next draw clear the canvas.
     */
    private boolean isUserStop = false;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                savedMatrix.set(matrix);
                start.set(event.getX(), event.getY());
                mode = DRAG;
                break;
            // Lifting any finger ends both drag and zoom. The remaining finger pans again only
            // after a new ACTION_DOWN.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                mode = NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    // Translation is the total displacement since ACTION_DOWN. Example: a finger
                    // moving from (100,100) to (130,90) translates the snapshot by (30,-10).
                    matrix.set(savedMatrix);
                    matrix.postTranslate(event.getX() - start.x, event.getY()
                            - start.y);
                } else if (mode == ZOOM) {
                    float newDist = spacing(event);
                    // Spacings of 10 px or less are ignored to keep the ratio from jumping when
                    // fingers nearly touch.
                    if (newDist > 10f) {
                        // Example: fingers that started 200 px apart and are now 300 px apart
                        // scale the snapshot by 1.5 about their starting midpoint.
                        float scale = newDist / oldDist;
                        if (isCanScale(scale)) {
                            matrix.set(savedMatrix);
                            matrix.postScale(scale, scale, mid.x, mid.y);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                oldDist = spacing(event);
                // Very close fingers start no pinch, and the mode stays as it was.
                if (oldDist > 10f) {
                    savedMatrix.set(matrix);
                    midPoint(mid, event);
                    mode = ZOOM;
                }

                break;
        }
        // The matrix is reapplied after every event, even when this event left it unchanged.
        setImageMatrix(matrix);
        return true;

    }

    /**
     * 是否可以缩放
     *
     * @param scale
     * @return
     */
    private boolean isCanScale(float scale) {
        // values[0] is the x scale. The limit is checked on the matrix currently shown rather than
        // on the result, so one move can end outside 0.5 to 3.5; for example, 3.4 times 1.5 gives
        // 5.1.
        float[] values = new float[9];
        // 取得当前的matrix
        getImageMatrix().getValues(values);
        // 判断放大倍数范围
        if (scale > 1) {
            if (values[0] > 3.5) {
                return false;
            }
        } else {
            if (values[0] < 0.5) {
                return false;
            }
        }
        return true;
    }

    /**
     * Distance between the first two pointers, so the event must carry at least two.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return FloatMath.sqrt(x * x + y * y);
    }

    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        mBitmapH = bm.getHeight();
        mBitmapW = bm.getWidth();

        super.setImageBitmap(bm);
    }

    /**
     * Orders Points by ascending y, using comparisons rather than subtraction; MaxX below does the
     * same for x.
     */
    public class MaxY implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            Point item = (Point) o1;
            Point secondItem = (Point) o2;
            return item.y == secondItem.y ? 0 : (item.y > secondItem.y ? 1 : -1);
        }
    }

    public class MaxX implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            Point item = (Point) o1;
            Point secondItem = (Point) o2;
            return item.x == secondItem.x ? 0 : (item.x > secondItem.x ? 1 : -1);
        }

    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // 清空屏幕
        if (isUserStop) {
            isUserStop = false;
            clear(canvas);
        }

        // With no route, only the image is drawn and no animation is posted.
        if (mPoints == null || mPoints.size() == 0)
            return;

        int dwidth = this.getDrawable().getBounds().width();
        int dheight = this.getDrawable().getBounds().height();
        Matrix m = this.getImageMatrix();
        float[] values = new float[10];
        // Entries 0 and 4 are the x and y scale, and entries 2 and 5 the x and y translation.
        m.getValues(values);
        float scalex = values[0];
        float scaley = values[4];
        float transx = values[2];
        float transy = values[5];
        int w1 = (int) (dwidth * scalex);
        int h1 = (int) (dheight * scaley);

        Paint mPaint = new Paint();
        mPaint.setColor(Color.RED);
        mPaint.setStrokeWidth(3);

        for (int i = 0; i < mPoints.size(); i++) {
            if (i + 1 < mPoints.size()) {
                // Each pair of neighbouring points is joined. Both axes use scalex, which matches
                // the image only while scaling is uniform, as pinch and move2Center keep it.
                canvas.drawLine(mPoints.get(i).x * scalex + transx, mPoints.get(i).y * scalex + transy, mPoints.get(i + 1).x * scalex + transx, mPoints.get(i + 1).y * scalex + transy, mPaint);
            }
        }

        // After the animation ends the marker stays on the last point. Otherwise it sits on frame
        // curr, or on the only point of a one-point route, and a runnable is posted once to
        // advance it.
        if (isEnd) {
            drawAnimation(canvas, mPoints.size() - 1, scalex, transx, transy);
        } else {
            drawAnimation(canvas, Math.min(curr, mPoints.size() - 1), scalex, transx, transy);
            // draw runs on every invalidate, and this null check keeps one runnable in flight. ar
            // stays set after the animation ends, so only drawPoint allows a new one.
            if (ar == null) {
                ar = new AnimationRunnable(canvas, scalex, transx, transy);
                mHandler.postDelayed(ar, 25);
            }
        }

        // Centering happens after this frame is drawn, and move2Center's invalidate makes the next
        // frame show it.
        if (isFirst) {
            move2Center();
            isFirst = false;
        }

    }

    /**
     * 该类继承Runnable，用于实现动画线程
     */
    private class AnimationRunnable implements Runnable {
        Canvas mCanvas;
        float scale;
        float dx;
        float dy;

        public AnimationRunnable(Canvas canvas, float scale, float dx, float dy) {
            mCanvas = canvas;
            this.scale = scale;
            this.dx = dx;
            this.dy = dy;
        }

        @Override
        public void run() {

            // Example with 5 points: the runs at curr 1, 2 and 3 each invalidate and step,
            // reaching 4. The next run sets isEnd and rewinds curr without invalidating, because
            // the marker already sits on the last point.
            if (curr < mPoints.size() - 1) {
                invalidate();
                curr++;
                // 每隔20ms循环执行run方法
                mHandler.postDelayed(this, 20);
            } else {
                isEnd = true;
                curr = 1;
            }

        }

    }

    /**
     * 设置路线图的点
     *
     * @param points
     */
    public void drawPath(List<Point> points) {
        mPoints = points;
    }

    /**
     * 画动画
     *
     * @param canvas 画布
     * @param i      当前第几帧
     */
    public void drawAnimation(Canvas canvas, int i, float scalex, float transx, float transy) {
        // 当前该画第几针动画
        float x = mPoints.get(i).x * scalex + transx;
        // The y coordinate is also scaled by scalex, which relies on uniform scaling as in draw.
        float y = mPoints.get(i).y * scalex + transy;

        PointF point = new PointF(x, y);

        Paint mPaint = new Paint();
        mPaint.setColor(Color.RED);
        mPaint.setStrokeWidth(10);

        // A square of side 2*mRect around the point gives a circle of radius mRect.
        canvas.drawOval(new RectF(point.x - mRect, point.y - mRect,
                        point.x + mRect, point.y + mRect), mPaint
        );
    }

    /**
     * 开始绘图,或者重新绘图
     */
    public void drawPoint() {
        // Resets the end flag and the frame, removes any pending runnable and nulls ar so that the
        // next draw posts a fresh one.
        isEnd = false;
        curr = 1;
        if (ar != null) {
            mHandler.removeCallbacks(ar);
            ar = null;
        }
        invalidate();
    }

    /**
     * 清除当前图形
     *
     * @param canvas
     */
    public void clear(Canvas canvas) {
        Paint paint = new Paint();
        // CLEAR mode sets every pixel the canvas covers to transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPaint(paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));

        // When called from draw, this schedules another frame right away.
        invalidate();
    }

    /**
     * 停止动画
     */
    public void stopDrawPoint() {
        isUserStop = true;
        // Jumping to the last index makes the pending runnable's next run end the animation. For
        // an empty route this sets -1, but draw returns early then.
        curr = mPoints.size() - 1;
        invalidate();
    }

    /**
     * 居中调整图片显示
     */
    public void move2Center() {
        // An alias, not a copy, so centering replaces the gesture transform and later drags start
        // from it.
        Matrix mDrawMatrix = matrix;
        int dwidth = this.getDrawable().getBounds().width();
        int dheight = this.getDrawable().getBounds().height();
        int vwidth = this.getWidth();
        int vheight = this.getHeight();
        // Example: a 1000x500 drawable in an 800x800 view scales by min(0.8, 1.6) = 0.8 to
        // 800x400, giving dx 0 and dy 200. The view must already be laid out, which is why draw
        // calls this.
        float scale = Math.min((float) vwidth / (float) dwidth,
                (float) vheight / (float) dheight);

        float dx = (int) ((vwidth - dwidth * scale) * 0.5f + 0.5f);
        float dy = (int) ((vheight - dheight * scale) * 0.5f + 0.5f);
        mDrawMatrix.setScale(scale, scale);
        mDrawMatrix.postTranslate(dx, dy);
        this.setImageMatrix(mDrawMatrix);
        invalidate();
    }
}
