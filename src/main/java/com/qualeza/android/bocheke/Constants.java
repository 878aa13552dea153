/*
 * Resolves the three offline-map folders under the app's own storage, all through one fallback in
 * getDirectory. Each path is returned as a string.
 */
package com.qualeza.android.bocheke;

import android.content.Context;

import java.io.File;

/**
 * 离线地图数据的目录 (路径末尾不带 "/")
 */
public class Constants {

	/** 解压后的地图，每个车场一个子目录 */
	public static String getMapData_File_Directory(Context context) {
		return getDirectory(context, "mapdata");
	}

	/** 近场语音 (id.mp3) */
	public static String getMapData_VideoFile_Directory(Context context) {
		return getDirectory(context, "mapvoice");
	}

	/** 下载中的地图压缩包 */
	public static String getMapData_Temp_Directory(Context context) {
		return getDirectory(context, "maptemp");
	}

	/**
	 * The app's own folder on external storage, or in internal storage when that is missing;
	 * both calls create it.
	 */
	private static String getDirectory(Context context, String name) {
		File dir = context.getExternalFilesDir(name);
		if (dir == null) {
			// getDir places the folder inside the app's private data directory under an "app_"
			// prefix, so callers must use the returned path rather than build one themselves.
			dir = context.getDir(name, Context.MODE_PRIVATE);
		}
		return dir.getPath();
	}
}
