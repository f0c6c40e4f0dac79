package com.hy.minifetion;

import java.util.Date;

/**
 * Receives the date and time picked for a scheduled message.
 */
public interface DateCallback {
	void onDate(Date date);
}
