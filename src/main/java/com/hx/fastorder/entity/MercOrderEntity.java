/*
 * A read-only merchant order holding its number, time, price and state as text, exposed through
 * getters only.
 */
package com.hx.fastorder.entity;

import java.io.Serializable;

public class MercOrderEntity implements Serializable {

	/**
	 * 商家订单
	 */
	private static final long serialVersionUID = 1L;
	private String name;//订单号
	private String time;
	private String price;
	private String state;
	
	public String getName() {
		return name;
	}
	public String getTime() {
		return time;
	}
	public String getPrice() {
		return price;
	}
	public String getState() {
		return state;
	}
}
