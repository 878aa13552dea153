/*
 * Supplies a View that the implementer wants shown.
 */
package com.qualeza.android.bocheke.searchmap;

import android.view.View;

public interface Showable {
	
	public View getShowView();
}
