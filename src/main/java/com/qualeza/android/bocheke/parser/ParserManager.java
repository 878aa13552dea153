/*
 * Static fastjson helpers split a response of the form {"status":{...},"data":{...}} into a map,
 * with the status key holding a Status bean and the data key holding one clazz instance or a list
 * of them. Intermediate results live in static fields of a lazily created instance. Each entry
 * point is synchronized and clears those fields through init before parsing. When a level is
 * missing or fails to parse, the exception is swallowed and the map value is null instead.
 */
package com.qualeza.android.bocheke.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.qualeza.android.bocheke.beans.Status;
import com.qualeza.android.bocheke.util.CommonUtils;

import java.util.HashMap;

/**
 * JSON解析类
 *
 */
public class ParserManager {

	/**
	 * These names are used both as JSON keys in the response and as keys of the returned map.
	 */
	public static String KEY_STATUS = "status";
	public static String KEY_DATA = "data";

	private static ParserManager mManager;
	private static JSONObject mJsonObject;
	private static Status mStatus;
	private static Object mObject;
	/**
	 * Holds the target type between setting it in an entry point and its use in parserData or
	 * parserDataArray.
	 */
	private static Class mClazz;

	/**
	 * Reads data.tag as a single object. For example, with tag "user",
	 * {"status":{...},"data":{"user":{...}}} gives a map whose data entry is a clazz instance.
	 */
	public static synchronized <T> HashMap<String, Object> paser(String json,
			Class<T> clazz, String tag) {
		// 初始化mManager
		instance();
		mManager.init();
		// 初始化
		mJsonObject = JSONObject.parseObject(json);
		mClazz = clazz;
		HashMap<String, Object> hashMap = new HashMap<String, Object>();

		String statusJson = "";
		try {
			// A missing status object throws inside the try, so the status is parsed from "" and
			// stays null.
			statusJson = mJsonObject.getJSONObject(KEY_STATUS).toJSONString();
		} catch (Exception e) {
		}
		// 解析
		mManager.parserStatus(statusJson);
		hashMap.put(KEY_STATUS, mStatus);

		String dataJson = "";
		// The data entry is put into the map only when both clazz and tag are given, so otherwise
		// callers find no data key at all.
		if (mClazz != null && !CommonUtils.isEmpty(tag)) {
			try {
				dataJson = mJsonObject.getJSONObject(KEY_DATA)
						.getJSONObject(tag).toJSONString();
			} catch (Exception e) {
			}

			mManager.parserData(dataJson);
			hashMap.put(KEY_DATA, mObject);
		}
		return hashMap;
	}

	/**
	 * Reads data.tag as a JSON array and maps it to a List of clazz. Unlike paser, the data key is
	 * always put, with null when parsing fails.
	 */
	public static synchronized <T> HashMap<String, Object> paserArray(
			String json, Class<T> clazz, String tag) {
		// 初始化mManager
		instance();
		mManager.init();
		// 初始化
		mJsonObject = JSONObject.parseObject(json);
		mClazz = clazz;
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		// 解析
		String statusJson = "";
		try {
			statusJson = mJsonObject.getJSONObject(KEY_STATUS).toJSONString();
		} catch (Exception e) {
		}
		mManager.parserStatus(statusJson);

		String data = "";
		try {
			data = mJsonObject.getJSONObject(KEY_DATA).getJSONArray(tag)
					.toJSONString();
		} catch (Exception e) {
		}
		mManager.parserDataArray(data);
		hashMap.put(KEY_STATUS, mStatus);
		hashMap.put(KEY_DATA, mObject);
		return hashMap;
	}

	/**
	 * Same as the three-argument form, but the array sits one level deeper, at data.tag.tag2.
	 */
	public static synchronized <T> HashMap<String, Object> paserArray(
			String json, Class<T> clazz, String tag, String tag2) {
		// 初始化mManager
		instance();
		mManager.init();
		// 初始化
		mJsonObject = JSONObject.parseObject(json);
		mClazz = clazz;
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		// 解析
		String statusJson = "";
		try {
			statusJson = mJsonObject.getJSONObject(KEY_STATUS).toJSONString();
		} catch (Exception e) {
		}
		mManager.parserStatus(statusJson);

		String data = "";
		try {
			data = mJsonObject.getJSONObject(KEY_DATA).getJSONObject(tag)
					.getJSONArray(tag2).toJSONString();
		} catch (Exception e) {
		}
		mManager.parserDataArray(data);
		hashMap.put(KEY_STATUS, mStatus);
		hashMap.put(KEY_DATA, mObject);
		return hashMap;
	}

	/**
	 * Called only from the synchronized entry points, so at most one instance is created.
	 */
	private static void instance() {
		if (mManager == null) {
			mManager = new ParserManager();
		}
	}

	private void parserData(String json) {
		try {
			// Relies on mClazz having been set by the calling entry point just before this call.
			mObject = JSON.parseObject(json, mClazz);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void parserDataArray(String json) {
		try {
			mObject = JSON.parseArray(json, mClazz);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void parserStatus(String json) {
		try {
			mStatus = JSON.parseObject(json, Status.class);
		} catch (Exception e) {
		}
	}

	/**
	 * Clearing the results stops a failed parse from returning the previous call's status or data.
	 * mClazz is not cleared here but is overwritten on every call.
	 */
	private void init() {
		mStatus = null;
		mObject = null;
		mJsonObject = null;
	}
}
