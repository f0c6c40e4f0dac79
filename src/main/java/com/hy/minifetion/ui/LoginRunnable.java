package com.hy.minifetion.ui;

import com.hy.minifetion.api.FetionClient;

final class LoginRunnable implements Runnable {
    final StatusClickListener owner;
    final FetionClient manager;

    LoginRunnable(StatusClickListener owner, FetionClient manager) {
        this.owner = owner;
        this.manager = manager;
    }

    @Override
    public final void run() {
        // Runs through the background executor, so logging out stays off the UI thread.
        manager.disconnect();
    }
}
