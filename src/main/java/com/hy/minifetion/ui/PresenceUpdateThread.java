/*
 * Calls the client's setPresence with the given flag on its own thread once started, keeping the
 * call off the caller's thread.
 */
package com.hy.minifetion.ui;

import com.hy.minifetion.MiniApp;

final class PresenceUpdateThread extends Thread {

	final MainPreferences preferences;

	final boolean flag;

	PresenceUpdateThread(MainPreferences paramMainPreferences, boolean paramBoolean) {
		preferences = paramMainPreferences;
		flag = paramBoolean;
	}

	public final void run() {
		MiniApp.getClient().setPresence(flag);
	}
}
