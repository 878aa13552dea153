/*
 * Build flags: DEBUG sets isPrintLog and chooses which BASE_URL expression is used.
 */
package com.qualeza.android.bocheke;

public class QualezaConfig {

	public static final boolean DEBUG = true;

	public static final boolean isPrintLog = DEBUG;

	public static final String BASE_URL = DEBUG ? "http://service.app.example/" : "http://service.app.example/";
}
