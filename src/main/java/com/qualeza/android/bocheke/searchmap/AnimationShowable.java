/*
 * A Showable that also supplies a point sequence and a duration in milliseconds to animate along
 * it.
 */
package com.qualeza.android.bocheke.searchmap;

import android.graphics.Point;

import java.util.List;

public interface AnimationShowable extends Showable {
    List<Point> getPoints();
    long getPeriod();//动画时长 ms
}
