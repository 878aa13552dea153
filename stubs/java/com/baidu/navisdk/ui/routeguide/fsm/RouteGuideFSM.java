/* Stand-in for the Baidu Navi SDK's route-guide state machine: it logs the events it is run with. */
package com.baidu.navisdk.ui.routeguide.fsm;

import com.baidu.navisdk.util.common.LogUtil;

public class RouteGuideFSM {

	private static final RouteGuideFSM sInstance = new RouteGuideFSM();

	public static RouteGuideFSM getInstance() {
		return sInstance;
	}

	public void run(String event) {
		LogUtil.e("RouteGuide", "FSM " + event);
	}
}
