package com.hy.minifetion.data;

import android.text.TextUtils;

import com.hy.minifetion.Preferences;

import java.io.Serializable;

/**
 * One friend: a row of the "friends" table plus the list state the screens attach to it. It travels
 * in intents (extra "friend", and inside sms.SmsMessage), so it is Serializable.
 */
public final class Buddy implements Serializable {
	/** user id: the row's _id, the thread id of its messages and the name of its avatar file. */
	public int id;
	public String nickname;
	public String localName;
	public String pinyin;
	public String uri;
	public String mobile;
	public String fetionNo;
	/** group ids separated by ';' (column cord_id). */
	public String groupId;
	public String impresa;
	public String message;
	public int relation;
	/** portrait version (crc); 0 when none is known. */
	public long icon;
	public int sendCount;
	/** time of the sync that last wrote the row. */
	public long version;
	public long lastContact;

	// Not stored: state of the lists and the chat.
	public int type;
	public int status;
	public int unreadCount;
	public String lastMessage;
	public long lastMessageTime;
	public String publicNumber;

	public Buddy() {
	}

	/**
	 * The logged-in user, from the profile the login saved.
	 */
	public static Buddy getSelf() {
		Buddy self = new Buddy();
		self.id = Preferences.getUid();
		self.uri = Preferences.getUri();
		self.nickname = Preferences.getNickname();
		self.impresa = Preferences.getImpresa();
		self.mobile = Preferences.getMobile();
		self.icon = Preferences.getLongOrZero("head_crc");
		if (self.uri != null && self.uri.startsWith("sip:") && self.uri.indexOf('@') > 0) {
			self.fetionNo = self.uri.substring(4, self.uri.indexOf('@'));
		}
		return self;
	}

	public String getUri() {
		return uri;
	}

	/**
	 * The mobile number, else the fetion number.
	 */
	public String getNumber() {
		return TextUtils.isEmpty(mobile) ? fetionNo : mobile;
	}

	public String getDisplayName() {
		if (!TextUtils.isEmpty(localName)) {
			return localName;
		}
		if (!TextUtils.isEmpty(nickname)) {
			return nickname;
		}
		return getNumber();
	}

	public String getSortKey() {
		return TextUtils.isEmpty(pinyin) ? getDisplayName() : pinyin;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	/**
	 * A contact known only here (no IM address), e.g. a plain phone number.
	 */
	public boolean isLocalOnly() {
		return TextUtils.isEmpty(uri);
	}
}
