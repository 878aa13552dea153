/*
 * Holds five public string fields with no accessors or logic; each is null until filled.
 */
package com.qualeza.android.bocheke.beans;

/**
 * 天气 (WeatherUtil 返回)；调用者直接读字段
 */
public class Weather {
	public String direction1;
	public String power1;
	public String humidity;
	public String temperature1;
	public String temperature2;
}
