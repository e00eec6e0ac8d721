/*
 * Serializable record for one dish on a store menu. It holds the id, the name, the price as text,
 * an ordered quantity in number, a showView flag for the plus and minus controls, an image URL and
 * three rating values kept as strings.
 */
package com.hx.fastorder.entity;

import java.io.Serializable;

public class StoreMenuNameEntity implements Serializable{
	/**
	 * 菜品名
	 */
	private static final long serialVersionUID = 1L;
	private String mid;
	private boolean canadd;
	private String mname;
	private String sprice;//售价
	private int number;//菜品需求数量'
	private boolean showView;//判断显示出+,-
	private String imageUrl;
	private String goodGrade;
	private String middleGrade;
	private String badGrade;
	
	public String getBadGrade() {
		return badGrade;
	}
	public void setBadGrade(String badGrade) {
		this.badGrade = badGrade;
	}
	public String getMiddleGrade() {
		return middleGrade;
	}
	public void setMiddleGrade(String middleGrade) {
		this.middleGrade = middleGrade;
	}
	public String getGoodGrade() {
		return goodGrade;
	}
	public void setGoodGrade(String goodGrade) {
		this.goodGrade = goodGrade;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	/**
	 * The quantity is a plain int with no bounds checked here, so callers decide whether it may go
	 * below zero.
	 */
	public int getNumber() {
		return number;
	}
	public void setNumber(int number) {
		this.number = number;
	}
	public boolean isShowView() {
		return showView;
	}
	public void setShowView(boolean showView) {
		this.showView = showView;
	}
	public String getMid() {
		return mid;
	}
	public void setMid(String mid) {
		this.mid = mid;
	}
	public boolean isCanadd() {
		return canadd;
	}
	public void setCanadd(boolean canadd) {
		this.canadd = canadd;
	}
	public String getMname() {
		return mname;
	}
	public void setMname(String mname) {
		this.mname = mname;
	}
	public String getSprice() {
		return sprice;
	}
	public void setSprice(String sprice) {
		this.sprice = sprice;
	}
	public StoreMenuNameEntity(){}
	
	/**
	 * Fills only id, canadd, name and price. number starts at 0, showView at false, and the image
	 * URL and grades stay null until set.
	 */
	public StoreMenuNameEntity(String mid, boolean canadd, String mname,
			String sprice) {
		this.mid = mid;
		this.canadd = canadd;
		this.mname = mname;
		this.sprice = sprice;
	}
	
	


}
