/*
 * One background entry: image and thumbnail URLs, a download status code, and a cached thumbnail
 * excluded from serialization.
 */
package com.hy.minifetion.background;

import android.graphics.Bitmap;

final class Background {

	static final int STATUS_NONE = 0;
	static final int STATUS_FINISHED = 1;
	static final int STATUS_LOADING = 2;

	String url;
	String iconUrl;
	int status;
	transient Bitmap bitmap;
}
