/*
 * A statistics ranking row holding a number, name, price and phone as strings, read through
 * getters only.
 */
package com.hx.fastorder.entity;

import java.io.Serializable;

public class StatisEntity implements Serializable {

	/**
	 * 统计排行
	 */
	private static final long serialVersionUID = 1L;
	private String num;
	private String name;
	private String price;
	private String tphone;
	
	public String getNum() {
		return num;
	}
	public String getName() {
		return name;
	}
	public String getPrice() {
		return price;
	}
	public String getTphone() {
		return tphone;
	}
}
