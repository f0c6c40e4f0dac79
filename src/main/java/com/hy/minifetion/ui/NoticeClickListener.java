/*
 * A tap shows the notice dialog when notice_id reads 0, and sets it to -1 first. While the value
 * stays nonzero, later taps show an interstitial ad instead.
 */
package com.hy.minifetion.ui;

import android.view.View;

import com.ads.AdManager;
import com.ads.AppListLoader;
import com.hy.minifetion.Preferences;

final class NoticeClickListener implements View.OnClickListener {
    final FriendListActivity activity;

    NoticeClickListener(FriendListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (Preferences.getIntOrZero("notice_id") == 0) {
            Preferences.put("notice_id", Integer.valueOf(-1));
            AppListLoader.showNoticeDialog(activity);
        } else {
            AdManager.showInterstitial(activity, view);
        }
    }
}
