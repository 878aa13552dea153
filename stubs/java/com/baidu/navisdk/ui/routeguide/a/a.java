/* Stand-in for a Baidu Navi SDK route-guide controller (obfuscated name a.a); told the sub-view's state, it logs it. */
package com.baidu.navisdk.ui.routeguide.a;

import com.baidu.navisdk.util.common.LogUtil;

public class a {

	private static final a sInstance = new a();

	public static a b() {
		return sInstance;
	}

	public void b(int state) {
		LogUtil.e("RouteGuide", "state " + state);
	}
}
