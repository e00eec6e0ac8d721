/*
 * Immutable row data for LeftMenuAdapter: an icon resource id, a label and a badge count, all set
 * once in the constructor.
 */
package com.hx.fastorder.entity;

import java.io.Serializable;

public class LeftMenuEntity implements Serializable {

	/**
	 * 侧边菜单条目
	 */
	private static final long serialVersionUID = 1L;
	private int img;//图标
	private String text;
	private int tips;//提示数,0不显示
	
	public int getImg() {
		return img;
	}
	public String getText() {
		return text;
	}
	public int getTips() {
		return tips;
	}
	public LeftMenuEntity(int img, String text, int tips) {
		this.img = img;
		this.text = text;
		this.tips = tips;
	}

}
