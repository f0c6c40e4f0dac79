/*
 * A single SMS row as passed between storage and list code. SmsProvider fills its public fields
 * directly, and the getters format its timestamps. Identity rests on id alone, so equals and
 * hashCode treat two objects with the same id as the same message. Date patterns are fixed once,
 * when the class loads, from the system 24-hour setting and the default locale.
 */
package com.hy.minifetion.sms;

import com.hy.minifetion.MiniApp;
import com.hy.minifetion.data.Buddy;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class SmsMessage implements Serializable {
	public long sentDate;
	public long id = 0L;
	public String body;
	public long date;
	public String address;
	public int status;
	public String displayName;
	public String number;
	public int threadId;
	/**
	 * 1 marks a received message. The adapter treats every other value as outgoing.
	 */
	public int type;
	public Buddy contact;
	/**
	 * This field and the static block both read MiniApp.getContext() at class load, so the app
	 * context must exist before the class is first used.
	 */
	private static final java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(MiniApp
			.getContext());
	private static java.text.DateFormat dateFormat;

	public SmsMessage() {
	}

	public SmsMessage(String number, String content, long sendDate) {
		address = number;
		body = content;
		date = sendDate;
	}

	static {
		// Pattern choice: a 24-hour clock gives MM-dd HH:mm. Otherwise, Chinese puts the am/pm
		// marker before the hour and other languages put it after the minutes.
		String format;
		if (android.text.format.DateFormat.is24HourFormat(MiniApp.getContext())) {
			format = "MM-dd HH:mm";
		} else {
			if ("zh".equals(Locale.getDefault().getLanguage())) {
				format = "MM-dd ah:mm";
			} else {
				format = "MM-dd h:mm a";
			}
		}
		dateFormat = new SimpleDateFormat(format, Locale.getDefault());
	}

	public final String getDisplayName() {
		return this.displayName;
	}

	public final void setStatus(int status) {
		this.status = status;
	}

	/**
	 * A null contact only clears the reference, and threadId, displayName and number keep their
	 * old values.
	 */
	public final void setContact(Buddy contact) {
		this.contact = contact;
		if (contact != null) {
			this.threadId = contact.id;
			this.displayName = contact.getDisplayName();
			this.number = contact.getNumber();
		}
	}

	public final String getAddress() {
		return this.address;
	}

	public final String getBody() {
		return this.body;
	}

	public final long getDate() {
		return this.date;
	}

	public final String getNumber() {
		return this.number;
	}

	public final boolean equals(Object obj) {
		if ((obj instanceof SmsMessage)) {
			SmsMessage other = (SmsMessage) obj;
			return other.id == this.id;
		}
		return false;
	}

	public final int hashCode() {
		// Folds the 64-bit id into an int, consistent with equals. For example, id 5 hashes to 5.
		return (int) (id ^ (id >>> 32));
	}

	public final long getId() {
		return this.id;
	}

	public final int getThreadId() {
		return this.threadId;
	}

	public final int getStatus() {
		return this.status;
	}

	/**
	 * A zero timestamp yields an empty string rather than the epoch date. The two methods below
	 * follow the same rule.
	 */
	public final String getFormattedDate() {
		if (date == 0L) {
			return "";
		}
		return dateFormat.format(new Date(date));
	}

	public final String getFormattedSentDate() {
		if (sentDate == 0L) {
			return "";
		}
		return dateFormat.format(new Date(sentDate));
	}

	public final String getFormattedTime() {
		if (date == 0L) {
			return "";
		}
		return timeFormat.format(new Date(date));
	}

	public final Buddy getContact() {
		return contact;
	}
}
