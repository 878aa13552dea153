/*
 * Thin wrappers over android.util.Log that print debug and error lines only while the config flag
 * is on.
 */
package com.qualeza.android.bocheke.util;

import android.util.Log;

import com.qualeza.android.bocheke.QualezaConfig;

/**
 * 日志，QualezaConfig.isPrintLog 为 true 时才输出
 */
public class Logger {

	public static void d(String tag, String msg) {
		if (QualezaConfig.isPrintLog) {
			Log.d(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (QualezaConfig.isPrintLog) {
			Log.e(tag, msg);
		}
	}
}
