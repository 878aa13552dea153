/*
 * A Showable that is placed at a single Point.
 */
package com.qualeza.android.bocheke.searchmap;

import android.graphics.Point;

public interface LocationShowable extends Showable {
    Point getPoint();
}
