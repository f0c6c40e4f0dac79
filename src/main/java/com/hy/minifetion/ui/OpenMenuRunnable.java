/*
 * Opens the login activity's options menu each time it is run.
 */
package com.hy.minifetion.ui;

final class OpenMenuRunnable implements Runnable {

	final LoginActivity activity;

	OpenMenuRunnable(LoginActivity paramLoginActivity) {
		this.activity = paramLoginActivity;
	}

	public final void run() {
		this.activity.openOptionsMenu();
	}
}
