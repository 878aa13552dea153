/*
 * Holds one parking reservation: its id, status text, start time and the full lot record nested as
 * parking.
 */
package com.qualeza.android.bocheke.beans;

/**
 * 车位预定；status 为 NEW、CANCELED 或 VERIFIED，from 为毫秒
 */
public class OrderBean {
	private long id;
	/**
	 * A plain string compared by value; anything outside the three known values is stored
	 * unchanged.
	 */
	private String status;
	private long from;
	private CarParkingListItem parking;
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public long getFrom() {
		return from;
	}
	public void setFrom(long from) {
		this.from = from;
	}
	public CarParkingListItem getParking() {
		return parking;
	}
	public void setParking(CarParkingListItem parking) {
		this.parking = parking;
	}
}
