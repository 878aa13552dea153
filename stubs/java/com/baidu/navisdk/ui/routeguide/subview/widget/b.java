/*
 * Stand-in for the Baidu Navi SDK's map pop-up (obfuscated name widget.b): a text view that shows a
 * picked point's text and keeps the point.
 */
package com.baidu.navisdk.ui.routeguide.subview.widget;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.baidu.nplatform.comapi.basestruct.GeoPoint;
import com.baidu.nplatform.comapi.map.MapController;

public class b {

	private final TextView mView;
	private GeoPoint mPoint;

	public b(Activity activity) {
		mView = new TextView(activity);
		mView.setVisibility(View.GONE);
	}

	public void a(boolean flag) {
		// the stand-in's pop-up has one look
	}

	public void a(MapController controller) {
		// no map is drawn for it to follow
	}

	public View d() {
		return mView;
	}

	/** Puts the pop-up at the point with the text; shown when show is true. */
	public void a(GeoPoint point, String text, String subText, int icon, boolean show, Object extra) {
		mPoint = point;
		mView.setText(text);
		if (show) {
			mView.setVisibility(View.VISIBLE);
		}
	}

	public boolean b() {
		return mView.getVisibility() == View.VISIBLE;
	}

	public GeoPoint a() {
		return mPoint;
	}

	public void c() {
		mView.setVisibility(View.GONE);
	}
}
