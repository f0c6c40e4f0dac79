/*
 * Runnable that sets the activity's backgroundView to a drawable resource id fixed at
 * construction; because run changes a view, it has to run on the UI thread.
 */
package com.hy.minifetion.ui;

/**
 * Apply shape resource for background.
 */
final class BackgroundResourceTask implements Runnable {
    final FriendListActivity activity;
    final int resId;

    BackgroundResourceTask(FriendListActivity activity, int resId) {
        this.activity = activity;
        this.resId = resId;
    }

    @Override
    public final void run() {
        activity.backgroundView.setBackgroundResource(resId);
    }
}
