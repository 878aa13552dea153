/*
 * Displays images cropped to a square with rounded corners. `display` always passes `HALF`, so the
 * corner radius equals half the side and the result is a circle. `toRoundCorner` draws an opaque
 * rounded-rectangle mask and then paints the original through it with `SRC_IN`. `angle2float`
 * turns the enum into a radius.
 */
package com.nostra13.universalimageloader.core.display;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * 支持四个角圆角度数控制;
 */

public class BCKRoundBitmapDisplayer implements BitmapDisplayer {

    /**
     * Each value divides the square's side to give the corner radius: side/2, /4, /8, /16 or /32.
     */
    public enum ANGLE {
        HALF, QUARTER, ONE_EIGHTH, ONE_SIXTEENTH, ONE_THIRTY_TWO
    }


    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        imageAware.setImageBitmap(toRoundCorner(bitmap, ANGLE.HALF));
    }

    /**
     * 将图片裁成正方形并绘制圆角
     *
     * @param bmpOriginal
     *            传入的图片
     * @return 圆角图片，失败时为 null
     */
    public Bitmap toRoundCorner(Bitmap bmpOriginal, ANGLE angle) {
        if (null == bmpOriginal) {
            return null;
        }
        // The side is the shorter dimension, e.g. 200x300 gives a 200x200 result.
        int width = bmpOriginal.getWidth() < bmpOriginal.getHeight() ? bmpOriginal.getWidth() : bmpOriginal.getHeight();
        Bitmap bmpRoundCorner = null;
        try {
            bmpRoundCorner = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            // Out of memory yields null, since the bitmap was never assigned.
            return bmpRoundCorner;
        }
        Canvas canvasRes = null;
        try {
            canvasRes = new Canvas(bmpRoundCorner);
        } catch (NullPointerException e) {
            return null;
        }
        Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, width, width);
        final RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        canvasRes.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvasRes.drawRoundRect(rectF, angle2float(width, angle), angle2float(width, angle), paint);
        // `SRC_IN` keeps the original's pixels only where the mask was drawn, so the corners stay
        // transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The same rect is used as source, so the top-left square of the original is kept; for
        // 200x300 that is rows 0 to 199.
        canvasRes.drawBitmap(bmpOriginal, rect, rect, paint);
        return bmpRoundCorner;
    }

    /**
     * Division is integer before widening to float, e.g. side 30 with `QUARTER` gives 7, not 7.5.
     */
    public float angle2float(int width, ANGLE angle) {
        float f = 0;
        switch (angle) {
        case HALF:
            f = width / 2;
            break;

        case QUARTER:
            f = width / 4;
            break;

        case ONE_EIGHTH:
            f = width / 8;
            break;

        case ONE_SIXTEENTH:
            f = width / 16;
            break;

        case ONE_THIRTY_TWO:
            f = width / 32;
            break;
        }
        return f;
    }

}
