package com.hy.minifetion.ui;

import com.hy.minifetion.api.FetionClient;

/**
 * Runs the given client's connect() on its own thread.
 */
final class RunTaskThread extends Thread {
	final ConnectHandler owner;

	final FetionClient task;

	RunTaskThread(ConnectHandler paramOwner, FetionClient paramFetionClient) {
		this.owner = paramOwner;
		this.task = paramFetionClient;
	}

	public final void run() {
		this.task.connect();
	}
}
