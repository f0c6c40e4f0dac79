/*
 * Serializable model of one SMS template. SmsDatabase.cursorToMessage fills it from an sms row,
 * and SmsRepository.loadMessages fills it from the server's JSON before writing it back to that
 * table.
 */
package com.hy.minifetion.smslib;

import java.io.Serializable;

public final class SmsMessage implements Serializable {
	private int id;

	private String title;

	private String content;

	/**
	 * Id of the SmsType the message belongs to; SmsRepository selects and deletes sms rows by this
	 * column.
	 */
	private int type;

	private int favorite;

	/**
	 * Taken from the JSON field t with optLong, so a message without that field gets 0.
	 */
	private long createTime;

	public final String getContent() {
		return this.content;
	}

	public final int getFavorite() {
		return this.favorite;
	}

	public final int getId() {
		return this.id;
	}

	public final String getTitle() {
		return this.title;
	}

	public final int getType() {
		return this.type;
	}

	public final void setContent(String content) {
		this.content = content;
	}

	public final void setFavorite(int favorite) {
		this.favorite = favorite;
	}

	public final void setId(int id) {
		this.id = id;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final void setType(int type) {
		this.type = type;
	}

	public final long getCreateTime() {
		return this.createTime;
	}

	public final void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

}
