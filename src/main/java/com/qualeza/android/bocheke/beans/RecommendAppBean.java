/*
 * Holds one recommended app as plain properties: a numeric id, a display name, an icon string, a
 * url and a separate download url. Each has a getter and setter that store and return the value
 * with no checks or defaults.
 */
package com.qualeza.android.bocheke.beans;

/**
 * 推荐应用 (data.icons)；url 以 open:// 或 activity 开头时另有含义
 */
public class RecommendAppBean extends BaseBean {
	private long id;
	private String appName;
	private String icon;
	private String url;
	private String downLoadUrl;
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getAppName() {
		return appName;
	}
	public void setAppName(String appName) {
		this.appName = appName;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getDownLoadUrl() {
		return downLoadUrl;
	}
	public void setDownLoadUrl(String downLoadUrl) {
		this.downLoadUrl = downLoadUrl;
	}
}
