/*
 * Stand-in for the Baidu Navi SDK's JarUtils: the SDK's views and resources. Here they are the
 * app's own (com.baidu.navisdk.R from stubs/res), taken from the activity of the last inflate.
 */
package com.baidu.navisdk.util.jar;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

public class JarUtils {

	private static Resources sResources;

	public static View inflate(Activity activity, int layoutId, ViewGroup root) {
		sResources = activity.getResources();
		return activity.getLayoutInflater().inflate(layoutId, root);
	}

	public static Resources getResources() {
		return sResources;
	}
}
