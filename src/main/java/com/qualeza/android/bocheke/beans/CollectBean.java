/*
 * Serializable pair of a numeric id and a CarParkingListItem, with plain getters and setters and
 * serialization inherited from BaseBean.
 */
package com.qualeza.android.bocheke.beans;

public class CollectBean extends BaseBean {
	private long id;
	private CarParkingListItem parking;
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public CarParkingListItem getParking() {
		return parking;
	}
	public void setParking(CarParkingListItem parking) {
		this.parking = parking;
	}

}
