/*
 * Callback receiving the total item count and selected count after changes.
 */
package com.hy.minifetion.sms;

public interface OnCountChangedListener {
	void onCountChanged(int itemCount, int selectedCount);
}
