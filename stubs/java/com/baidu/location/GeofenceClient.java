/* Stand-in for the Baidu Location SDK's GeofenceClient: made by the app, never used further. */
package com.baidu.location;

import android.content.Context;

public class GeofenceClient {

	public GeofenceClient(Context context) {
	}
}
