/*
 * Loads an item's thumbnail only when none is cached on the item. It then posts ThumbnailSetter to
 * the activity's handler, so the image view is updated on that handler's thread.
 */
package com.hy.minifetion.background;

import android.widget.ImageView;

final class ThumbnailLoader implements Runnable {

	final BackgroundAdapter adapter;
	final Background item;
	final ImageView imageView;

	ThumbnailLoader(BackgroundAdapter adapter, Background item, ImageView imageView) {
		this.adapter = adapter;
		this.item = item;
		this.imageView = imageView;
	}

	@Override
	public final void run() {
		if (item.bitmap == null) {
			item.bitmap = BackgroundManager.loadThumbnail(item);
		}
		adapter.activity.handler.post(new ThumbnailSetter(this));
	}
}
