/*
 * Describes one advertisement: an image URL to display, a link URL, the id of the store it points
 * to, and its own id. It holds state only.
 */
package com.hx.fastorder.entity;

import java.io.Serializable;

public class AdvertEntity implements Serializable {

	/**
	 * 广告
	 */
	private static final long serialVersionUID = 1L;
	private String url;
	private int sid;//商铺id
	private String imgUrl;
	private int id;
	
	public void setUrl(String url) {
		this.url = url;
	}
	public int getSid() {
		return sid;
	}
	public void setSid(int sid) {
		this.sid = sid;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
}
