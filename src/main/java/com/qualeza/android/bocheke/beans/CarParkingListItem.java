/*
 * Mutable record for one parking lot. It combines fields parsed from the server with local-only
 * state kept on the same object. It extends BaseBean, and the nested GpsPoint implements
 * Serializable itself.
 */
package com.qualeza.android.bocheke.beans;

import java.io.Serializable;

/**
 * 车场信息；parking_* 、exist、haveCarNum 和 downloadState 只在本地使用
 */
public class CarParkingListItem extends BaseBean {
	private long id;
	private String name;
	private String address;
	private String pinyin;
	/**
	 * Null until set; nothing here creates a default point, so callers reading coordinates must
	 * check it first.
	 */
	private GpsPoint gpsPoint;
	/**
	 * The current and predicted free-space counts are separate ints, and no relation between them
	 * is enforced here.
	 */
	private int remain;
	private int predictedRemain;
	/**
	 * Prices are floats here, but FindMapParkBean keeps them as doubles, so copying between the
	 * two narrows or widens the value.
	 */
	private float dayPrice;
	private float nightPrice;
	private String queue;
	private String promotion;
	/**
	 * Both flags default to false until set, so a lot read without these keys counts as neither.
	 */
	private boolean signed;
	private boolean belong;
	private String previewImage;
	private String audio;
	private String nfMap;
	private String data;
	/**
	 * The local-only fields start as null (the three parking_* strings), false (exist, haveCarNum)
	 * and 0 (downloadState) until code sets them.
	 */
	private String parking_data;
	private String parking_mapping;
	private String parking_img;
	private boolean exist;
	private boolean haveCarNum;
	/**
	 * A plain int with no named constants in this class; it reads 0 until setDownloadState is
	 * called.
	 */
	private int downloadState;
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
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
	public String getPinyin() {
		return pinyin;
	}
	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}
	public GpsPoint getGpsPoint() {
		return gpsPoint;
	}
	public void setGpsPoint(GpsPoint gpsPoint) {
		this.gpsPoint = gpsPoint;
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
	public float getDayPrice() {
		return dayPrice;
	}
	public void setDayPrice(float dayPrice) {
		this.dayPrice = dayPrice;
	}
	public float getNightPrice() {
		return nightPrice;
	}
	public void setNightPrice(float nightPrice) {
		this.nightPrice = nightPrice;
	}
	public String getQueue() {
		return queue;
	}
	public void setQueue(String queue) {
		this.queue = queue;
	}
	public String getPromotion() {
		return promotion;
	}
	public void setPromotion(String promotion) {
		this.promotion = promotion;
	}
	public boolean isSigned() {
		return signed;
	}
	public void setSigned(boolean signed) {
		this.signed = signed;
	}
	public boolean isBelong() {
		return belong;
	}
	public void setBelong(boolean belong) {
		this.belong = belong;
	}
	public String getPreviewImage() {
		return previewImage;
	}
	public void setPreviewImage(String previewImage) {
		this.previewImage = previewImage;
	}
	public String getAudio() {
		return audio;
	}
	public void setAudio(String audio) {
		this.audio = audio;
	}
	public String getNfMap() {
		return nfMap;
	}
	public void setNfMap(String nfMap) {
		this.nfMap = nfMap;
	}
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
	public String getParking_data() {
		return parking_data;
	}
	public void setParking_data(String parking_data) {
		this.parking_data = parking_data;
	}
	public String getParking_mapping() {
		return parking_mapping;
	}
	public void setParking_mapping(String parking_mapping) {
		this.parking_mapping = parking_mapping;
	}
	public String getParking_img() {
		return parking_img;
	}
	public void setParking_img(String parking_img) {
		this.parking_img = parking_img;
	}
	public boolean isExist() {
		return exist;
	}
	public void setExist(boolean exist) {
		this.exist = exist;
	}
	public boolean isHaveCarNum() {
		return haveCarNum;
	}
	public void setHaveCarNum(boolean haveCarNum) {
		this.haveCarNum = haveCarNum;
	}
	public int getDownloadState() {
		return downloadState;
	}
	public void setDownloadState(int downloadState) {
		this.downloadState = downloadState;
	}

	/**
	 * Being Serializable lets a point travel on its own, for example as an Intent extra. Latitude
	 * and longitude are plain doubles with no range check.
	 */
	public static class GpsPoint implements Serializable {
		private double latitude;
		private double longitude;
		public double getLatitude() {
			return latitude;
		}
		public void setLatitude(double latitude) {
			this.latitude = latitude;
		}
		public double getLongitude() {
			return longitude;
		}
		public void setLongitude(double longitude) {
			this.longitude = longitude;
		}
	}
}
