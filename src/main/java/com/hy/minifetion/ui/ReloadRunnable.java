/*
 * When run, reloads the friends in the activity held by the owning ReloadReceiver.
 */
package com.hy.minifetion.ui;

final class ReloadRunnable implements Runnable {
    final ReloadReceiver owner;

    ReloadRunnable(ReloadReceiver owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        FriendListActivity.reloadFriends(owner.activity);
    }
}
