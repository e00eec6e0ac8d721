/*
 * One row shared by the scout ranking and the latest-upload list: account name, found-store count,
 * upload time and nickname, all as strings. FindStoreAdapter and UploadAdapter each read only the
 * fields they need.
 */
package com.hx.fastorder.entity;

import java.io.Serializable;

public class MySortEntity implements Serializable {

	/**
	 * 侦察兵排行/最新上传
	 */
	private static final long serialVersionUID = 1L;
	private String name;//账号
	private String value;//发现店铺数
	private String uploadtime;
	private String nickname;
	
	public void setName(String name) {
		this.name = name;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public String getUploadtime() {
		return uploadtime;
	}
	public void setUploadtime(String uploadtime) {
		this.uploadtime = uploadtime;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
}
