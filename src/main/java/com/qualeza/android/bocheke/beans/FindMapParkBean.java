/*
 * Mutable record for one parking lot on the map. It carries position, prices, availability, a map
 * URL and the ids of its city, business district and district. id, pinyin and managerMobile have
 * setters but no getters, so they can be filled but not read back through this class.
 */
package com.qualeza.android.bocheke.beans;

/**
 * 地图上的车场
 */
public class FindMapParkBean {
	private long id;
	private double lat;
	private double lon;
	private String name;
	private String address;
	private String pinyin;
	/**
	 * Prices are doubles here but floats in CarParkingListItem; a value such as 2.3 loses
	 * precision when narrowed to float.
	 */
	private double nightPrice;
	private double dayPrice;
	private String managerMobile;
	private int remain;
	private int predictedRemain;
	/**
	 * Kept as delivered, with no null or empty check here.
	 */
	private String mapUrl;
	/**
	 * These ids are 0 until set, and this class can't tell that apart from a real id of 0.
	 */
	private long cityId;
	private long cbdId;
	private long districtId;
	/**
	 * Kept as one raw string; this class doesn't parse it.
	 */
	private String properties;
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
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}
	public double getNightPrice() {
		return nightPrice;
	}
	public void setNightPrice(double nightPrice) {
		this.nightPrice = nightPrice;
	}
	public double getDayPrice() {
		return dayPrice;
	}
	public void setDayPrice(double dayPrice) {
		this.dayPrice = dayPrice;
	}
	public void setManagerMobile(String managerMobile) {
		this.managerMobile = managerMobile;
	}
	public int getRemain() {
		return remain;
	}
	public void setRemain(int remain) {
		this.remain = remain;
	}
	public int getPredictedRemain() {
		return predictedRemain;
	}
	public void setPredictedRemain(int predictedRemain) {
		this.predictedRemain = predictedRemain;
	}
	public String getMapUrl() {
		return mapUrl;
	}
	public void setMapUrl(String mapUrl) {
		this.mapUrl = mapUrl;
	}
	public long getCityId() {
		return cityId;
	}
	public void setCityId(long cityId) {
		this.cityId = cityId;
	}
	public long getCbdId() {
		return cbdId;
	}
	public void setCbdId(long cbdId) {
		this.cbdId = cbdId;
	}
	public long getDistrictId() {
		return districtId;
	}
	public void setDistrictId(long districtId) {
		this.districtId = districtId;
	}
	public String getProperties() {
		return properties;
	}
	public void setProperties(String properties) {
		this.properties = properties;
	}
}
