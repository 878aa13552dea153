/*
 * Mutable record for one news item: id, title, banner and a modification time.
 */
package com.qualeza.android.bocheke.beans;

/**
 * 一条新闻；modifiedTime 为毫秒
 */
public class NewsEntity extends BaseBean {
	private long id;
	private String title;
	private String banner;
	/**
	 * Epoch milliseconds; new java.util.Date(modifiedTime) turns it into a date for display.
	 */
	private long modifiedTime;
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getBanner() {
		return banner;
	}
	public void setBanner(String banner) {
		this.banner = banner;
	}
	public long getModifiedTime() {
		return modifiedTime;
	}
	public void setModifiedTime(long modifiedTime) {
		this.modifiedTime = modifiedTime;
	}
}
