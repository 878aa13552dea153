/*
 * Carries a new version's download url and description text as two unchecked string properties
 * with plain accessors.
 */
package com.qualeza.android.bocheke.beans;

/**
 * 新版本信息 (data.version)
 */
public class UpDateInfo {
	private String url;
	private String description;
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
}
