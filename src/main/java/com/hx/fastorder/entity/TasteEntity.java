/*
 * One taste option: a label, an icon resource id and a selected flag, read through getters only.
 */
package com.hx.fastorder.entity;

import java.io.Serializable;

public class TasteEntity implements Serializable {

	/**
	 * 口味
	 */
	private static final long serialVersionUID = 1L;
	private String name;
	private int image;//图标资源id
	private boolean show;//是否选中
	
	public String getName() {
		return name;
	}
	public int getImage() {
		return image;
	}
	public boolean isShow() {
		return show;
	}
}
