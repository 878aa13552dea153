/* Stand-in for the Baidu Navi SDK's route-guide sub-view base (obfuscated name h): a sub-view and its presenter. */
package com.baidu.navisdk.ui.routeguide.subview;

public class h {

	protected b a_3;

	/** Shown. */
	protected void d() {
	}

	/** Hidden. */
	protected void e() {
	}
}
