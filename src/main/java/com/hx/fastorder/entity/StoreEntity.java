/*
 * Holds a store's listing and detail data: ids, image URLs, name, delivery time, address,
 * distance, description, minimum order price, delivery fee, opening hours, and flags for a new
 * menu and for hot. Values that may need arithmetic, such as distance and prices, are kept as
 * strings, so they must be parsed first. BrowseEntity extends this class, and Constant.storeList
 * holds the BrowseEntity items built by JsonTools.getStores.
 */
package com.hx.fastorder.entity;

import java.io.Serializable;

public class StoreEntity implements Serializable {

	/**
	 * 商铺信息
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * The store id. StoreActivity copies it into Constant.sid before opening StoreDetail.
	 */
	private int sid;
	private int typeID;
	private String imgUrl;
	private String name;
	private String sendTime;
	private String adres;
	private String distance;//距离(公里)
	private String about;
	private String sendPrice;//起送价
	private String deliveryFee;//外送费
	private String businessHours;
	private String bgImage;
	/**
	 * Both flags are primitives, so they default to false when the source sets nothing.
	 */
	private boolean hasNewMenu;
	private boolean hot;
	
	public int getSid() {
		return sid;
	}
	public void setSid(int sid) {
		this.sid = sid;
	}
	public void setTypeID(int typeID) {
		this.typeID = typeID;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getSendTime() {
		return sendTime;
	}
	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}
	public String getAdres() {
		return adres;
	}
	public void setAdres(String adres) {
		this.adres = adres;
	}
	public String getDistance() {
		return distance;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	public String getAbout() {
		return about;
	}
	public void setAbout(String about) {
		this.about = about;
	}
	public String getSendPrice() {
		return sendPrice;
	}
	public void setSendPrice(String sendPrice) {
		this.sendPrice = sendPrice;
	}
	public String getDeliveryFee() {
		return deliveryFee;
	}
	public void setDeliveryFee(String deliveryFee) {
		this.deliveryFee = deliveryFee;
	}
	public String getBusinessHours() {
		return businessHours;
	}
	public void setBusinessHours(String businessHours) {
		this.businessHours = businessHours;
	}
	public String getBgImage() {
		return bgImage;
	}
	public void setBgImage(String bgImage) {
		this.bgImage = bgImage;
	}
	public boolean isHasNewMenu() {
		return hasNewMenu;
	}
	public void setHasNewMenu(boolean hasNewMenu) {
		this.hasNewMenu = hasNewMenu;
	}
	public boolean isHot() {
		return hot;
	}
	public void setHot(boolean hot) {
		this.hot = hot;
	}
}
