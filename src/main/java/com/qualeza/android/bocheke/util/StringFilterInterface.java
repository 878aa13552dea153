/*
 * Supplies the strings an item can be matched against when filtering.
 */
package com.qualeza.android.bocheke.util;

public interface StringFilterInterface {
	public  String[] filterValue();
}
