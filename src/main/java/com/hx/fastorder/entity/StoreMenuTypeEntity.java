/*
 * Serializable record for one menu category: its id, description and name, plus a number count and
 * a showView flag like the ones on a dish.
 */
package com.hx.fastorder.entity;

import java.io.Serializable;

public class StoreMenuTypeEntity implements Serializable{

	/**
	 * 菜类名
	 */
	private static final long serialVersionUID = 1L;

	private int typeid;
	private String typeinfo;//菜类描述
	private String typename;//菜类名
	/**
	 * Count for the category; nothing here ties it to the dishes' own number values.
	 */
	private int number;
	private boolean showView;//判断显示出+,-
	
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
	public int getTypeid() {
		return typeid;
	}
	public void setTypeid(int typeid) {
		this.typeid = typeid;
	}
	public String getTypeinfo() {
		return typeinfo;
	}
	public void setTypeinfo(String typeinfo) {
		this.typeinfo = typeinfo;
	}
	public String getTypename() {
		return typename;
	}
	public void setTypename(String typename) {
		this.typename = typename;
	}
	public StoreMenuTypeEntity(){}
	
	/**
	 * Sets only id, description and name; number starts at 0 and showView at false.
	 */
	public StoreMenuTypeEntity(int typeid, String typeinfo, String typename) {
		this.typeid = typeid;
		this.typeinfo = typeinfo;
		this.typename = typename;
	}
	
	
	
	
	
}
