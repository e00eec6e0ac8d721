/*
 * Serializable record for one dish in an add-dish list: its id, its name, its price kept as text,
 * a canadd flag and a checked flag for selection.
 */
package com.hx.fastorder.entity;

import java.io.Serializable;

public class StoreAddMenuNameEntity implements Serializable{

	private static final long serialVersionUID = 1L;
	private String mid;
	private boolean canadd;
	private String mname;
	private String sprice;
	private boolean checked;
	
	public boolean isChecked() {
		return checked;
	}
	public void setChecked(boolean checked) {
		this.checked = checked;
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
	public StoreAddMenuNameEntity(){}
	
	/**
	 * Leaves mid null and both flags false; the no-argument constructor leaves everything unset
	 * for the setters to fill.
	 */
	public StoreAddMenuNameEntity(String mname, String sprice) {
		this.mname = mname;
		this.sprice = sprice;
	}
	
	
	
}
