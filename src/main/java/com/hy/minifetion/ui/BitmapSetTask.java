package com.hy.minifetion.ui;

import android.graphics.Bitmap;

/**
 * @class BitmapSetTask.java
 * @brief 显示头像数据类
 * @detail 用于对头像进行显示
 */
final class BitmapSetTask implements Runnable {
	final Bitmap bitmap;
	final BitmapLoadTask task;

	BitmapSetTask(BitmapLoadTask bitmaploadtask, Bitmap bitmap) {
		task = bitmaploadtask;
		this.bitmap = bitmap;
	}
	
	// 头像显示操作
	@Override
	public final void run() {
		// Checks staleness again on the handler thread; a null bitmap falls back to
		// the default avatar.
		if (task.loader.isStale(task.key, task.viewId))
			return;
		if (bitmap != null)
			task.imageView.setImageBitmap(bitmap);
		else
			task.imageView.setImageBitmap(task.loader.getDefaultAvatar());
	}
}
