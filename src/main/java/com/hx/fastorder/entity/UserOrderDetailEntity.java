/*
 * One line of an order: the dish name, the quantity, the price as text, the ids of the order and
 * menu item it belongs to, a cancelled flag and a description. Because price is a string, it must
 * be parsed before it can be multiplied by amount to give a line total.
 */
package com.hx.fastorder.entity;

import java.io.Serializable;

public class UserOrderDetailEntity implements Serializable {

	/**
	 * 订单明细
	 */
	private static final long serialVersionUID = 1L;
	private String mName;
	private int amount;
	private String price;
	private int orderId;
	private int menuId;
	private boolean canceled;
	private String desc;
	
	public String getmName() {
		return mName;
	}
	public void setmName(String mName) {
		this.mName = mName;
	}
	public int getAmount() {
		return amount;
	}
	public void setAmount(int amount) {
		this.amount = amount;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public int getOrderId() {
		return orderId;
	}
	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}
	public int getMenuId() {
		return menuId;
	}
	public void setMenuId(int menuId) {
		this.menuId = menuId;
	}
	public boolean isCanceled() {
		return canceled;
	}
	public void setCanceled(boolean canceled) {
		this.canceled = canceled;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
}
