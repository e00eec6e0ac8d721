/*
 * Serializable record for one store phone number: its id, the store's shoppid and the number text.
 * The cart screen sends id as telId and dials tel.
 */
package com.hx.fastorder.entity;

import java.io.Serializable;

public class StoreTelEntity implements Serializable {

	/**
	 * 商铺电话
	 */
	private static final long serialVersionUID = 1L;
	private int id;
	private int shoppid;
	private String tel;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getShoppid() {
		return shoppid;
	}
	public void setShoppid(int shoppid) {
		this.shoppid = shoppid;
	}
	public String getTel() {
		return tel;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}
	
	
	
	
}
