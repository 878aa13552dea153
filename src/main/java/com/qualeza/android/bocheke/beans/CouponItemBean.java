/*
 * Mutable record for a single coupon. selection is flipped by the interface on this same object,
 * next to the server fields.
 */
package com.qualeza.android.bocheke.beans;

/**
 * 一张优惠券；金额单位为分，expire 为毫秒；selection 只在界面上使用
 */
public class CouponItemBean extends BaseBean {
	private long id;
	private String name;
	private String description;
	/**
	 * Integer fen: an amount of 500 is 5.00 yuan, so divide by 100 for display. minConsume uses
	 * the same unit.
	 */
	private int amount;
	private int minConsume;
	/**
	 * Epoch milliseconds; compare with System.currentTimeMillis() to test expiry.
	 */
	private long expire;
	private boolean selection;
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
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public int getAmount() {
		return amount;
	}
	public void setAmount(int amount) {
		this.amount = amount;
	}
	public int getMinConsume() {
		return minConsume;
	}
	public void setMinConsume(int minConsume) {
		this.minConsume = minConsume;
	}
	public long getExpire() {
		return expire;
	}
	public void setExpire(long expire) {
		this.expire = expire;
	}
	public boolean isSelection() {
		return selection;
	}
	public void setSelection(boolean selection) {
		this.selection = selection;
	}
}
