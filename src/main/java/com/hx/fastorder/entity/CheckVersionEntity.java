/*
 * Carries the result of a version check: a message, the version number as text and a download URL,
 * in a Serializable bean with getters and setters.
 */
package com.hx.fastorder.entity;

import java.io.Serializable;

public class CheckVersionEntity implements Serializable {

	/**
	 * 版本信息
	 */
	private static final long serialVersionUID = 1L;
	private String message;
	private String verNumber;
	private String url;//下载地址
	
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getVerNumber() {
		return verNumber;
	}
	public void setVerNumber(String verNumber) {
		this.verNumber = verNumber;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}
