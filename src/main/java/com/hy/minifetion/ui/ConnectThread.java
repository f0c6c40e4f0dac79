/*
 * Runs the given client's connect() on a new thread, keeping the login off the thread that handled
 * CONNECT.
 */
package com.hy.minifetion.ui;

import com.hy.minifetion.api.FetionClient;

final class ConnectThread extends Thread {
	final ConnectHandler handler;

	final FetionClient client;

	ConnectThread(ConnectHandler handler, FetionClient client) {
		this.handler = handler;
		this.client = client;
	}

	public final void run() {
		this.client.connect();
	}
}
