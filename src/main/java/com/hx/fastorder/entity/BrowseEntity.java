/*
 * A StoreEntity with an extra id of its own for a collection record.
 */
package com.hx.fastorder.entity;

public class BrowseEntity extends StoreEntity {

	/**
	 * 收藏的商铺
	 */
	private static final long serialVersionUID = 1L;
	private int id;//收藏记录id
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
}
