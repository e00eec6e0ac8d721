/*
 * Describes one extra dish category: its id, info text, name, and whether only one item in it may
 * be chosen.
 */
package com.hx.fastorder.entity;

import java.io.Serializable;

public class StoreAddMenuTypeEntity implements Serializable {

	/**
	 * 附加菜类
	 */
	private static final long serialVersionUID = 1L;
	private int typeId;
	private String typeInfo;
	private String typeName;
	private boolean singleSelect;//是否单选
	
	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}
	public void setTypeInfo(String typeInfo) {
		this.typeInfo = typeInfo;
	}
	public String getTypeName() {
		return typeName;
	}
	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
	/**
	 * singleSelect is a primitive field, so it reads false, meaning several items may be chosen,
	 * when no setter has been called.
	 */
	public boolean isSingleSelect() {
		return singleSelect;
	}
	public void setSingleSelect(boolean singleSelect) {
		this.singleSelect = singleSelect;
	}
}
