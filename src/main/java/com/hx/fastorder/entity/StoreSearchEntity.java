/*
 * Holds the name of one search history or suggestion entry.
 */
package com.hx.fastorder.entity;

import java.io.Serializable;

public class StoreSearchEntity implements Serializable {

	/**
	 * 搜索记录（提示）
	 */
	private static final long serialVersionUID = 1L;
	private String name;
	
	public String getName() {
		return name;
	}
	/**
	 * Returns this, so it can be chained after new.
	 */
	public StoreSearchEntity setName(String name) {
		this.name = name;
		return this;
	}
}
