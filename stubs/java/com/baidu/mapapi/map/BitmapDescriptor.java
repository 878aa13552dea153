/*
 * Stand-in for the Baidu Map SDK's BitmapDescriptor: keeps what it was made from, a drawable
 * resource id or a bitmap (a run reads the id back to see which icon a marker got).
 */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public class BitmapDescriptor {

	private final int mResourceId;
	private final Bitmap mBitmap;

	BitmapDescriptor(int resourceId, Bitmap bitmap) {
		mResourceId = resourceId;
		mBitmap = bitmap;
	}

	public int getResourceId() {
		return mResourceId;
	}

	public void recycle() {
		if (mBitmap != null) {
			mBitmap.recycle();
		}
	}
}
