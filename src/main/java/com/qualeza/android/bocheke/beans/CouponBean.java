/*
 * One page of coupons; the list is null until something sets it.
 */
package com.qualeza.android.bocheke.beans;

import java.util.List;

/**
 * 优惠券分页 (data.paging)
 */
public class CouponBean extends BaseBean {
	private List<CouponItemBean> list;
	public List<CouponItemBean> getList() {
		return list;
	}
	public void setList(List<CouponItemBean> list) {
		this.list = list;
	}
}
