/*
 * Holds a user's data in three parts: a sign-in type string, a Profile with contact fields, and an
 * Account with the balance. LoginActivity parses it from the "user" key. Both nested classes
 * implement Serializable, so each can be stored or passed on its own.
 */
package com.qualeza.android.bocheke.beans;

import java.io.Serializable;

/**
 * 用户信息 (data.user)；账户金额单位为分
 */
public class PersonInfo extends BaseBean {
	private String signinType;
	/**
	 * Null until set; a reader must check it before calling getProfile().getName().
	 */
	private Profile profile;
	/**
	 * Also null until set, like profile.
	 */
	private Account account;
	public String getSigninType() {
		return signinType;
	}
	public void setSigninType(String signinType) {
		this.signinType = signinType;
	}
	public Profile getProfile() {
		return profile;
	}
	public void setProfile(Profile profile) {
		this.profile = profile;
	}
	public Account getAccount() {
		return account;
	}
	public void setAccount(Account account) {
		this.account = account;
	}

	/**
	 * All six fields are plain strings stored as given, none of them validated.
	 */
	public static class Profile implements Serializable {
		private String name;
		private String mobile;
		private String face;
		private String qq;
		private String address;
		private String email;
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getMobile() {
			return mobile;
		}
		public void setMobile(String mobile) {
			this.mobile = mobile;
		}
		public String getFace() {
			return face;
		}
		public void setFace(String face) {
			this.face = face;
		}
		public String getQq() {
			return qq;
		}
		public void setQq(String qq) {
			this.qq = qq;
		}
		public String getAddress() {
			return address;
		}
		public void setAddress(String address) {
			this.address = address;
		}
		public String getEmail() {
			return email;
		}
		public void setEmail(String email) {
			this.email = email;
		}
	}

	/**
	 * amount is double: it travels as a double extra (user_amount).
	 */
	public static class Account implements Serializable {
		/**
		 * Fen held as a double: 1234.0 means 12.34 yuan, so divide by 100 for display.
		 */
		private double amount;
		public double getAmount() {
			return amount;
		}
		public void setAmount(double amount) {
			this.amount = amount;
		}
	}
}
