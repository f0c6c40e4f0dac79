package com.hy.minifetion;

/**
 * Whether the chat screen is in the foreground; ChatActivity sets it in onResume and clears it in
 * onPause.
 */
public final class AppState {
	private static volatile boolean chatForeground;

	private AppState() {
	}

	public static boolean isChatForeground() {
		return chatForeground;
	}

	public static void setChatForeground(boolean foreground) {
		chatForeground = foreground;
	}
}
