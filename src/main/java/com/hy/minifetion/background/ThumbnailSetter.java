/*
 * Applies the loader's cached bitmap to its image view; a null bitmap clears the image.
 */
package com.hy.minifetion.background;

final class ThumbnailSetter implements Runnable {

	final ThumbnailLoader loader;

	ThumbnailSetter(ThumbnailLoader loader) {
		this.loader = loader;
	}

	@Override
	public final void run() {
		loader.imageView.setImageBitmap(loader.item.bitmap);
	}
}
