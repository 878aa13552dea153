/*
 * Stand-in for the Baidu Navi SDK's route-guide presenter (obfuscated name b): it opens the
 * pick-point view u. The navigator screen (or a run) calls a(activity, container).
 */
package com.baidu.navisdk.ui.routeguide.subview;

import android.app.Activity;
import android.view.ViewGroup;

public class b {

	/** Creates the pick-point view in the container and shows it. */
	public u a(Activity activity, ViewGroup container) {
		u view = new u(activity, container, this);
		view.d();
		return view;
	}
}
