/*
 * Holds one business district for the map. Its coordinates and lot count can be read, while id,
 * name, pinyin and type are write-only.
 */
package com.qualeza.android.bocheke.beans;

/**
 * 地图上的商圈
 */
public class FindMapCBDBean {
	private long id;
	/**
	 * lat and lon are stored exactly as given, with no range check or coordinate conversion.
	 */
	private double lat;
	private double lon;
	private String name;
	private int parkNums;
	private String pinyin;
	private String type;
	public void setId(long id) {
		this.id = id;
	}
	public double getLat() {
		return lat;
	}
	public void setLat(double lat) {
		this.lat = lat;
	}
	public double getLon() {
		return lon;
	}
	public void setLon(double lon) {
		this.lon = lon;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getParkNums() {
		return parkNums;
	}
	public void setParkNums(int parkNums) {
		this.parkNums = parkNums;
	}
	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}
	public void setType(String type) {
		this.type = type;
	}
}
