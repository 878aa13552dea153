/*
 * Mutable invoice-record holder. id, fate, time and name can be read back, while personName,
 * phone, address, post and content are write-only.
 */
package com.qualeza.android.bocheke.beans;

/**
 * 开票记录；fate 为显示用的金额文字
 */
public class InvoiceRecordBean {
	private long id;
	/**
	 * fate is display text, not a number, so no arithmetic can be done on it. time is also kept as
	 * unparsed text.
	 */
	private String fate;
	private String time;
	private String name;
	private String personName;
	private String phone;
	private String address;
	private String post;
	private String content;
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getFate() {
		return fate;
	}
	public void setFate(String fate) {
		this.fate = fate;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setPersonName(String personName) {
		this.personName = personName;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public void setPost(String post) {
		this.post = post;
	}
	public void setContent(String content) {
		this.content = content;
	}
}
