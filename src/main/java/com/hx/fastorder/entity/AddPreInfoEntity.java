/*
 * Holds one delivery address record: an id, the recipient's name and phone, a detailed address,
 * the province, city and district names, and whether it is the default address. It is a plain
 * Serializable bean with no logic, filled by callers through its setters.
 */
package com.hx.fastorder.entity;

import java.io.Serializable;

public class AddPreInfoEntity implements Serializable {

	/**
	 * 收货人信息
	 */
	private static final long serialVersionUID = 1L;
	private int id;
	private String uname;//收货人
	private String uphone;//电话
	private String uadrs;//详细地址
	private String province_name;
	private String city_name;
	private String district_name;
	/**
	 * Read through isIsdefault, the getter name formed from the field name isdefault. It is false
	 * unless a caller sets it.
	 */
	private boolean isdefault;//是否默认
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getUname() {
		return uname;
	}
	public void setUname(String uname) {
		this.uname = uname;
	}
	public String getUphone() {
		return uphone;
	}
	public void setUphone(String uphone) {
		this.uphone = uphone;
	}
	public String getUadrs() {
		return uadrs;
	}
	public void setUadrs(String uadrs) {
		this.uadrs = uadrs;
	}
	public String getProvince_name() {
		return province_name;
	}
	public void setProvince_name(String province_name) {
		this.province_name = province_name;
	}
	public String getCity_name() {
		return city_name;
	}
	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}
	public String getDistrict_name() {
		return district_name;
	}
	public void setDistrict_name(String district_name) {
		this.district_name = district_name;
	}
	public boolean isIsdefault() {
		return isdefault;
	}
	public void setIsdefault(boolean isdefault) {
		this.isdefault = isdefault;
	}
}
