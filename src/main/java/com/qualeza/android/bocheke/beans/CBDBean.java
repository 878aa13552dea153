/*
 * A single mutable name field with a getter and setter.
 */
package com.qualeza.android.bocheke.beans;

/**
 * 商圈 (data.list)
 */
public class CBDBean {
	private String name;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
