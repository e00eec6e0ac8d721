/*
 * Holds one user order for lists and details: the store name and image, creation time, order
 * number, a numeric status, total price and delivery fee as text, the customer's account, name,
 * address and phone, the customer's order count, and a decline reason. The class has no logic,
 * only getters and setters.
 */
package com.hx.fastorder.entity;

import java.io.Serializable;

public class UserOrderEntity implements Serializable {

	/**
	 * 用户订单
	 */
	private static final long serialVersionUID = 1L;
	private String imgUrl;
	private String sName;//商家名
	private String createTime;
	private String declineReson;//取消原因
	private int id;
	private String orderNumber;
	/**
	 * A plain int code. Nothing in this class maps it to display text.
	 */
	private int status;
	/**
	 * Money values are strings, so adding totalPrice and deliveryFee together requires parsing
	 * both first.
	 */
	private String totalPrice;
	private String uAccount;
	private String uName;
	private String userAddress;
	private int userOrderCount;
	private String userTel;
	private String deliveryFee;
	
	public String getImgUrl() {
		return imgUrl;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	public String getsName() {
		return sName;
	}
	public void setsName(String sName) {
		this.sName = sName;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getDeclineReson() {
		return declineReson;
	}
	public void setDeclineReson(String declineReson) {
		this.declineReson = declineReson;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getOrderNumber() {
		return orderNumber;
	}
	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getTotalPrice() {
		return totalPrice;
	}
	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}
	public void setuAccount(String uAccount) {
		this.uAccount = uAccount;
	}
	public String getuName() {
		return uName;
	}
	public void setuName(String uName) {
		this.uName = uName;
	}
	public String getUserAddress() {
		return userAddress;
	}
	public void setUserAddress(String userAddress) {
		this.userAddress = userAddress;
	}
	public void setUserOrderCount(int userOrderCount) {
		this.userOrderCount = userOrderCount;
	}
	public String getUserTel() {
		return userTel;
	}
	public void setUserTel(String userTel) {
		this.userTel = userTel;
	}
	public String getDeliveryFee() {
		return deliveryFee;
	}
	public void setDeliveryFee(String deliveryFee) {
		this.deliveryFee = deliveryFee;
	}
}
