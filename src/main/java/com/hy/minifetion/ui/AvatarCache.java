package com.hy.minifetion.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.hy.minifetion.MiniApp;
import com.hy.minifetion.R;
import com.hy.minifetion.data.Buddy;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Avatars: the file "<id>.png" in the app's files (PortraitClient writes them), a memory LRU of
 * 100 and a default picture for friends without one. load() decodes on a pool thread and sets the
 * view on the main thread unless the view was meanwhile given another friend.
 */
public final class AvatarCache {
	final Map memoryCache = Collections.synchronizedMap(new LruCache(this));
	final Handler handler = new Handler(Looper.getMainLooper());
	private final Map viewKeys = Collections.synchronizedMap(new HashMap());
	private final ExecutorService executor = Executors.newFixedThreadPool(2);
	private Bitmap defaultAvatar;

	AvatarCache() {
	}

	public static AvatarCache getInstance() {
		return AvatarCacheHolder.instance;
	}

	private static String keyOf(Buddy buddy) {
		return buddy.id + "_" + buddy.icon;
	}

	/**
	 * true when the view viewId now shows another avatar than key.
	 */
	boolean isStale(String key, String viewId) {
		return !key.equals(viewKeys.get(viewId));
	}

	/** The friend's avatar, or null when it has none. */
	public Bitmap getAvatar(Buddy buddy) {
		String key = keyOf(buddy);
		Bitmap bitmap = (Bitmap) memoryCache.get(key);
		if (bitmap == null) {
			bitmap = loadBitmap(buddy);
			if (bitmap != null) {
				memoryCache.put(key, bitmap);
			}
		}
		return bitmap;
	}

	/** The user's own avatar, or null. */
	public Bitmap getOwnAvatar() {
		return getAvatar(Buddy.getSelf());
	}

	public synchronized Bitmap getDefaultAvatar() {
		if (defaultAvatar == null) {
			defaultAvatar = BitmapFactory.decodeResource(MiniApp.getContext().getResources(), R.drawable.icon);
		}
		return defaultAvatar;
	}

	Bitmap loadBitmap(Buddy buddy) {
		File file = MiniApp.getContext().getFileStreamPath(buddy.id + ".png");
		return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}

	public void load(Buddy buddy, ImageView imageView) {
		String key = keyOf(buddy);
		String viewId = Integer.toString(System.identityHashCode(imageView));
		viewKeys.put(viewId, key);
		Bitmap bitmap = (Bitmap) memoryCache.get(key);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageBitmap(getDefaultAvatar());
			executor.execute(new BitmapLoadTask(this, key, viewId, buddy, imageView));
		}
	}

	/** Forgets the friend's cached avatar (its file may have changed). */
	public void update(Buddy buddy) {
		synchronized (memoryCache) {
			for (Iterator it = memoryCache.keySet().iterator(); it.hasNext();) {
				if (((String) it.next()).startsWith(buddy.id + "_")) {
					it.remove();
				}
			}
		}
	}

	/** Forgets every cached avatar. */
	public void clear() {
		memoryCache.clear();
	}
}
