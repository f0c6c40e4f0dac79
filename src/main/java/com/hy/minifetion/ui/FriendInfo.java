/*
 * A plain holder for one friend's values, read and written only through its accessors; nothing
 * here checks or derives a value.
 */
package com.hy.minifetion.ui;

import java.io.Serializable;

/**
 * Serializable friend record. Only id, name, number, alias and remark are serialized. Status, displayName,
 * selected and online are transient and come back null or false after deserialization.
 */
public final class FriendInfo implements Serializable {
	
	private long id;
	private String name;
	private String number;
	private String alias;
	private String remark;
	private transient String status;
	private transient String displayName;
	/**
	 * select only ever sets this to true, and there is no setter to clear it. It reads false again
	 * only on a new object or after deserialization.
	 */
	private transient boolean selected;
	private transient boolean online;
	
	
	public final String getName()
	{
		return name;
	}
	/**
	 * id is 0 until setId is called.
	 */
	public final void setId(long id) {
		this.id = id;
	}
	public final void setName(String name) {
		this.name = name;
	}
	public final String getNumber() {
		return number;
	}
	public final void setNumber(String number) {
		this.number = number;
	}
	public final void setOnline(boolean online) {
		this.online = online;
	}
	public final String getAlias() {
		return alias;
	}
	public final void setAlias(String alias) {
		this.alias = alias;
	}
	public final String getRemark() {
		return remark;
	}
	public final void setRemark(String remark) {
		this.remark = remark;
	}
	/**
	 * Returns only what setDisplayName stored; it is not built from name, alias or remark.
	 */
	public final String getDisplayName() {
		return displayName;
	}
	public final void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	public final void setStatus(String status) {
		this.status = status;
	}
	public final boolean isSelected() {
		return selected;
	}
	public final void select() {
		this.selected = true;
	}
	/**
	 * Gives the value last passed to setOnline, or false for a new or deserialized object.
	 */
	public final boolean isOnline()
	{
	    return online;
	}
	public final long getId() {
		return id;
	}
	public final String getStatus() {
		return status;
	}
}
