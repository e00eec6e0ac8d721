/*
 * One point-exchange record holding a phone number, price, status and time. All four are strings
 * with getters and setters and no parsing, so formatting is left to whatever displays them.
 */
package com.hx.fastorder.entity;

import java.io.Serializable;

public class PointNotesEntity implements Serializable {

	/**
	 * 积分兑换记录
	 */
	private static final long serialVersionUID = 1L;
	private String pnum;//手机号
	private String price;
	private String status;
	private String time;
	
	public String getPnum() {
		return pnum;
	}
	public void setPnum(String pnum) {
		this.pnum = pnum;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
}
