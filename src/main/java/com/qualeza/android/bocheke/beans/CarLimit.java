/*
 * Mutable holder for one driving-restriction rule: a validity span plus one plate-digit string per
 * weekday, filled field by field and read back without any parsing.
 */
package com.qualeza.android.bocheke.beans;

/**
 * 限行 (data.carLimit)；日期为毫秒，limitWeek7 为星期日，尾号以逗号分隔
 */
public class CarLimit {
	/**
	 * Epoch milliseconds as delivered. Nothing here checks that the start comes before the end.
	 */
	private long startDate;
	private long endDate;
	/**
	 * Each weekday keeps the raw string; splitting "1,6" on the comma gives the digits 1 and 6.
	 * Because limitWeek7 is Sunday, the suffixes don't match Calendar.DAY_OF_WEEK, where Sunday is
	 * 1 rather than 7.
	 */
	private String limitWeek1;
	private String limitWeek2;
	private String limitWeek3;
	private String limitWeek4;
	private String limitWeek5;
	private String limitWeek6;
	private String limitWeek7;
	public long getStartDate() {
		return startDate;
	}
	public void setStartDate(long startDate) {
		this.startDate = startDate;
	}
	public long getEndDate() {
		return endDate;
	}
	public void setEndDate(long endDate) {
		this.endDate = endDate;
	}
	public String getLimitWeek1() {
		return limitWeek1;
	}
	public void setLimitWeek1(String limitWeek1) {
		this.limitWeek1 = limitWeek1;
	}
	public String getLimitWeek2() {
		return limitWeek2;
	}
	public void setLimitWeek2(String limitWeek2) {
		this.limitWeek2 = limitWeek2;
	}
	public String getLimitWeek3() {
		return limitWeek3;
	}
	public void setLimitWeek3(String limitWeek3) {
		this.limitWeek3 = limitWeek3;
	}
	public String getLimitWeek4() {
		return limitWeek4;
	}
	public void setLimitWeek4(String limitWeek4) {
		this.limitWeek4 = limitWeek4;
	}
	public String getLimitWeek5() {
		return limitWeek5;
	}
	public void setLimitWeek5(String limitWeek5) {
		this.limitWeek5 = limitWeek5;
	}
	public String getLimitWeek6() {
		return limitWeek6;
	}
	public void setLimitWeek6(String limitWeek6) {
		this.limitWeek6 = limitWeek6;
	}
	public String getLimitWeek7() {
		return limitWeek7;
	}
	public void setLimitWeek7(String limitWeek7) {
		this.limitWeek7 = limitWeek7;
	}
}
