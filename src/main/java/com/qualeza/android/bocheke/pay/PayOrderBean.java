/*
 * Holds one order record as four plain properties with unchecked accessors; the defaults are null
 * strings and zero for amount and time.
 */
package com.qualeza.android.bocheke.pay;

import com.qualeza.android.bocheke.beans.BaseBean;

/**
 * 支付或充值记录；type 为 PAY 或 RECHARGE，金额单位为分，modifiedTime 为毫秒
 */
public class PayOrderBean extends BaseBean {
	private String type;
	/**
	 * An int, so the amount cannot go above Integer.MAX_VALUE of its unit.
	 */
	private int amount;
	private String description;
	private long modifiedTime;
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public int getAmount() {
		return amount;
	}
	public void setAmount(int amount) {
		this.amount = amount;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public long getModifiedTime() {
		return modifiedTime;
	}
	public void setModifiedTime(long modifiedTime) {
		this.modifiedTime = modifiedTime;
	}
}
