/* Stand-in for the Baidu Navi SDK's BNMapObserver: told of single taps on the navigation map. */
package com.baidu.navisdk.comapi.mapcontrol;

import android.view.MotionEvent;

public interface BNMapObserver {

	void onSingleTap(MotionEvent event);
}
