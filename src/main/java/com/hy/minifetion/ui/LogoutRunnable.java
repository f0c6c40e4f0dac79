package com.hy.minifetion.ui;

import com.hy.minifetion.api.FetionClient;

final class LogoutRunnable implements Runnable {
    final StatusClickListener owner;
    final FetionClient client;

    LogoutRunnable(StatusClickListener owner, FetionClient client) {
        this.owner = owner;
        this.client = client;
    }

    @Override
    public final void run() {
        // Runs through the background executor, so logging out stays off the UI thread.
        client.disconnect();
    }
}
