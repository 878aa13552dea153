/*
 * Base type whose subclasses act on a decoded scan through handleDecode.
 */
package com.qualeza.android.bocheke.zxing.result;

public abstract class ResultHandler {

	public abstract void handleDecode();

}
