package com.hy.minifetion.ui;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.hy.minifetion.data.Buddy;

/**
 * @class BitmapLoadTask.java
 * @brief 头像数据加载类
 * @detail 用于加载好友头像
 */
final class BitmapLoadTask implements Runnable {
	final ImageView imageView;
	final Buddy buddy;
	final String key;
	final String viewId;
	final AvatarCache loader;

	BitmapLoadTask(AvatarCache avatarcache, String ukey, String uviewId, Buddy ubuddy,
			ImageView uimageview) {
		loader = avatarcache;
		key = ukey;
		viewId = uviewId;
		buddy = ubuddy;
		imageView = uimageview;
	}
	
	// 头像数据加载函数
	@Override
	public final void run() {
		// Skips loading when the view is stale, and checks again after decoding before posting.
		// The bitmap is cached either way.
		if (loader.isStale(key, viewId))
			return;
		Bitmap bitmap = loader.loadBitmap(buddy);
		loader.memoryCache.put(key, bitmap);
		if (!loader.isStale(key, viewId))
			loader.handler.post(new BitmapSetTask(this, bitmap));
	}
}
