package com.hy.minifetion.ui;

/**
 * Redraws the chat rows on the UI thread after a message's status changed.
 */
final class MessagesChangedRunnable implements Runnable {
    final ChatActivity activity;

    MessagesChangedRunnable(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.messageAdapter.notifyDataSetChanged();
    }
}
