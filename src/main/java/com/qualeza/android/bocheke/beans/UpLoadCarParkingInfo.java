/*
 * Holds one parking record waiting for upload: a local id, the car park's id and number string,
 * and start and end times, all stored exactly as given.
 */
package com.qualeza.android.bocheke.beans;

/**
 * 一条待上传的停车记录 (表 parking_info)；时间为毫秒
 */
public class UpLoadCarParkingInfo {
	private long db_id;
	private long carPaking_id;
	private String carParking_num;
	/**
	 * Nothing here checks that endTime is after startTime, and both times stay 0 until set.
	 */
	private long startTime;
	private long endTime;
	public long getDb_id() {
		return db_id;
	}
	public void setDb_id(long db_id) {
		this.db_id = db_id;
	}
	public long getCarPaking_id() {
		return carPaking_id;
	}
	public void setCarPaking_id(long carPaking_id) {
		this.carPaking_id = carPaking_id;
	}
	public String getCarParking_num() {
		return carParking_num;
	}
	public void setCarParking_num(String carParking_num) {
		this.carParking_num = carParking_num;
	}
	public long getStartTime() {
		return startTime;
	}
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	public long getEndTime() {
		return endTime;
	}
	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
}
