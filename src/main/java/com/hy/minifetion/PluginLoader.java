package com.hy.minifetion;

import android.content.Context;

/**
 * Runs the app's add-on plugin after a login, when the setting "plugin" is above 0 (it is 0 unless
 * the remote config sets it). No plugin ships with the app, so a run finds nothing to start.
 */
public final class PluginLoader {
	private static PluginLoader instance;
	final Context context;

	private PluginLoader(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized PluginLoader getInstance(Context context) {
		if (instance == null) {
			instance = new PluginLoader(context);
		}
		return instance;
	}

	/** count: the caller's run count (4 after a login). */
	public void run(int count) {
	}
}
