package com.hy.minifetion.ui;

import android.os.Handler;
import android.os.Message;

/**
 * The friend list's handler. CONNECT logs the current client in on a thread of its own
 * (ConnectThread); other work is posted to it as Runnables.
 */
final class ConnectHandler extends Handler {
    static final int CONNECT = 1;

    @Override
    public final void handleMessage(Message msg) {
        if (msg.what == CONNECT) {
            new ConnectThread(this, FriendListActivity.getClient()).start();
        }
    }
}
