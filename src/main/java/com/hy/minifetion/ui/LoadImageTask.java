/*
 * Loads an app's icon off the UI thread and shows it in an ImageView, keeping the bitmap on the
 * AppInfo.
 */
package com.hy.minifetion.ui;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.ads.AppInfo;
import com.ads.AppListLoader;

final class LoadImageTask extends AsyncTask {
	final ImageView imageView;
	final AppInfo mediaItem;
	final AppPagerAdapter owner;

	 LoadImageTask(AppPagerAdapter pagerAdapter, AppInfo appInfo, ImageView imageview) {
		super();
		owner = pagerAdapter;
		mediaItem = appInfo;
		imageView = imageview;
	}

	@Override
	protected final Object doInBackground(Object params[]) {
		// The icon is loaded only when the AppInfo has none, so later tasks for the same item
		// reuse the stored bitmap.
		if (mediaItem.getIcon() == null) {
			Bitmap icon = AppListLoader.loadIconBitmap(mediaItem);
			mediaItem.setIcon(icon);
		}
		return mediaItem.getIcon();
	}

	@Override
	protected final void onPostExecute(Object result) {
		Bitmap bitmap = (Bitmap) result;
		// A null icon leaves the view's current image in place.
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}
}
