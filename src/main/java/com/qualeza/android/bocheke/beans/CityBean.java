/*
 * Mutable city record whose id, name and pinyin can be read back. type and directly have setters
 * only, so no method of this class returns them.
 */
package com.qualeza.android.bocheke.beans;

/**
 * 城市，由本地保存的城市列表或热门城市生成
 */
public class CityBean extends BaseBean {
	private long id;
	private String name;
	private String pinyin;
	private String type;
	private boolean directly;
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
	public String getPinyin() {
		return pinyin;
	}
	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setDirectly(boolean directly) {
		this.directly = directly;
	}
}
