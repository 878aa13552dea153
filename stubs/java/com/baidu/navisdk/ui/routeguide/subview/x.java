/* Stand-in for the Baidu Navi SDK's map observer of the pick-point view (obfuscated name x): hands single taps to u. */
package com.baidu.navisdk.ui.routeguide.subview;

import android.view.MotionEvent;

import com.baidu.navisdk.comapi.mapcontrol.BNMapObserver;

class x implements BNMapObserver {

	private final u mView;

	x(u view) {
		mView = view;
	}

	@Override
	public void onSingleTap(MotionEvent event) {
		u.access$2800(mView, event);
	}
}
