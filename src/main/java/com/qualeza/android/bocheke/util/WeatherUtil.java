/*
 * Fetches one day's weather for a city over a blocking HttpURLConnection and maps the reply's
 * weather object onto the Weather bean, returning null on any failure. The connection is
 * disconnected in finally on every return path.
 */
package com.qualeza.android.bocheke.util;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.qualeza.android.bocheke.beans.Weather;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 天气：从服务器取某城市某天的天气。阻塞调用，须在子线程中执行。
 */
public class WeatherUtil {

	private static final String TAG = "WeatherUtil";
	private static final String URL_WEATHER = "http://service.app.example/weather";
	private static final int TIMEOUT = 5000;

	/**
	 * GET /weather?city=&day=（day 0 为今天），回复 {"status":{"code":"0",…},"data":{"weather":{天气字段}}}。
	 * 失败时返回 null。
	 */
	public static Weather getWeatherByCityNameAndDay(String cityName, int day) {
		HttpURLConnection conn = null;
		try {
			// The city is URL-encoded as UTF-8, so 上海 travels as percent-encoded bytes; day is
			// appended as given.
			URL url = new URL(URL_WEATHER + "?city=" + URLEncoder.encode(cityName, "UTF-8") + "&day=" + day);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			// Any status other than 200 returns null before the body is read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			// The body is decoded as UTF-8 whatever charset the response declares.
			JSONObject json = JSON.parseObject(out.toString("UTF-8"));
			JSONObject status = json.getJSONObject("status");
			JSONObject data = json.getJSONObject("data");
			JSONObject weather = data == null ? null : data.getJSONObject("weather");
			// Only the string code "0" passes. A missing status, data or weather object, or any
			// other code, yields null.
			if (status == null || !"0".equals(status.getString("code")) || weather == null) {
				return null;
			}
			return weather.toJavaObject(Weather.class);
		} catch (Exception e) {
			// Malformed URLs, timeouts, other I/O errors and JSON errors all end here and return
			// null.
			Log.e(TAG, "weather " + cityName, e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
