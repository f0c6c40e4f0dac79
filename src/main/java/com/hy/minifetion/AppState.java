package com.hy.minifetion;

/**
 * Whether a screen of the app is in the foreground; screens set it in onResume and clear it in
 * onPause.
 */
public final class AppState {
	private static volatile boolean flag;

	private AppState() {
	}

	public static boolean isFlag() {
		return flag;
	}

	public static void setFlag(boolean foreground) {
		flag = foreground;
	}
}
