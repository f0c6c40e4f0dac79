/*
 * Contract for an SMS store keyed by message id and contact number. It covers inserting sent and
 * received messages, deleting, paged reading, and updating status and read flags. SmsProvider
 * implements it.
 */
package com.hy.minifetion.sms;

import java.util.List;

public interface SmsDao {
	int deleteById(long smsId);

	int deleteByAddress(String address);

	int deleteByIds(List ids);

	long insertSent(String mobile, String content, int status, long threadId);

	long insertReceived(String mobile, String content, long sendDate, boolean secondaryName);

	List getMessages(String mobile, int offset, int size);

	void updateStatus(long smsId, int status);

	int markReadById(long smsId);

	int markReadByAddress(String mobile);

	int countUnread(String address);

	SmsMessage getLatestMessage(String mobile);
}
