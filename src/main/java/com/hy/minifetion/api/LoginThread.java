/*
 * Runs ensureLoggedIn without a captcha on its own thread, as started by connect.
 */
package com.hy.minifetion.api;

final class LoginThread extends Thread {
	final FetionApiClient owner;
	
	LoginThread(FetionApiClient client) {
		this.owner = client;
	}

	@Override
    public final void run() {
		this.owner.ensureLoggedIn(null);
    }
	
}
