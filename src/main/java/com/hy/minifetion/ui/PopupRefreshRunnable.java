package com.hy.minifetion.ui;

final class PopupRefreshRunnable implements Runnable {
	final DialogHolder holder;

	PopupRefreshRunnable(DialogHolder dialogHolder) {
		holder = dialogHolder;
	}

	@Override
	public final void run() {
		// Rebuilds the popup list through the holder's activity.
		PopupActivity.refreshList(holder.activity);
	}
}
