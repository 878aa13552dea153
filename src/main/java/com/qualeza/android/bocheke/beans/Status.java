/*
 * Carries a server status reply's code and message as two unchecked strings, both null until set.
 */
package com.qualeza.android.bocheke.beans;

/**
 * 接口返回的状态，code 为 "0" 表示成功
 */
public class Status {
	private String code;
	private String message;
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
}
