/*
 * One message: its creation time as raw server text, a title, a url and an unread flag.
 * NewsAdapter parses createTime for display and shows a marker while tips is true, and setTips
 * lets a caller clear the flag after the item is opened.
 */
package com.hx.fastorder.entity;

import java.io.Serializable;

public class NewsEntity implements Serializable {

	/**
	 * 消息
	 */
	private static final long serialVersionUID = 1L;
	private String createTime;
	private String title;
	private String url;
	private boolean tips;//未读
	
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public boolean isTips() {
		return tips;
	}
	public void setTips(boolean tips) {
		this.tips = tips;
	}
}
