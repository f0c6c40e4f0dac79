package com.hy.minifetion.ui;

import com.hy.minifetion.data.Buddy;

import java.util.Comparator;

/**
 * @class ContactTimeComparator.java
 * @brief 联系人时间比较类
 * @detail 用于最近联系人按最近联系时间排序
 */
final class ContactTimeComparator implements Comparator {
	final BuddyListAdapter adapter;

	ContactTimeComparator(BuddyListAdapter buddylistapter) {
		adapter = buddylistapter;
	}
	
	// 比较两个时间，时间较近的排在前面
	@Override
	public final int compare(Object obj, Object obj1) {
		Buddy buddy = (Buddy) obj;
		Buddy buddy1 = (Buddy) obj1;
		// Newest lastContact sorts first; equal times return 0, so the stable Collections.sort keeps
		// their input order.
		return buddy.lastContact >= buddy1.lastContact ? buddy.lastContact > buddy1.lastContact ? -1 : 0
				: 1;
	}
}
