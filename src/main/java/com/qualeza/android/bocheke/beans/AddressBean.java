/*
 * Holds one region's id and display name; CBDAdapter uses the id as the row id.
 */
package com.qualeza.android.bocheke.beans;

/**
 * 区域 (common/region 的 data.list)
 */
public class AddressBean {
	private long id;
	private String name;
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
}
