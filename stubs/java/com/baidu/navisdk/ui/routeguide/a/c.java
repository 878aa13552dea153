/* Stand-in for a Baidu Navi SDK route-guide map controller (obfuscated name a.c); it draws no map, so its calls do nothing. */
package com.baidu.navisdk.ui.routeguide.a;

public class c {

	private static final c sInstance = new c();

	public static c a() {
		return sInstance;
	}

	public void l() {
	}

	public void m() {
	}
}
