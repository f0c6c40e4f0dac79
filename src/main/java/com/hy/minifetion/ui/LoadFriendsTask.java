/*
 * Syncs friend portraits in the background. doInBackground asks the client to sync and reports a
 * failure to the API client. onPostExecute then runs on the UI thread, clears the avatar cache,
 * reloads the list, stops the swipe spinner and signals that the refresh has ended.
 */
package com.hy.minifetion.ui;

import android.os.AsyncTask;

import com.hy.minifetion.api.FetionApiClient;

/**
 * Task to load all friends info.
 */
final class LoadFriendsTask extends AsyncTask {
    final FriendListActivity activity;

    LoadFriendsTask(FriendListActivity activity) {
        this.activity = activity;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean result = FriendListActivity.getClient().syncPortraits();
        if (!result) {
            FetionApiClient.getInstance().onRefreshFailed();
        }
        return result;
    }

    @Override
    protected final void onPostExecute(Object result) {
        AvatarCache.getInstance().clear();
        activity.refreshList();
        activity.refreshLayout.setRefreshing(false);
        FriendListActivity.onRefreshFinished(activity);
    }
}
