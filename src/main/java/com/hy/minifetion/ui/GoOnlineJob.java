/*
 * RequestSender that makes sure the client is logged in with the given captcha form, records the
 * result under login_stats, starts an ad plugin, and returns the login result unchanged.
 */
package com.hy.minifetion.ui;

import com.ads.AdManager;
import com.hy.minifetion.StatsManager;
import com.hy.minifetion.api.Captcha;
import com.hy.minifetion.api.RequestSender;

final class GoOnlineJob implements RequestSender {
    final FriendListActivity activity;

    GoOnlineJob(FriendListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final int send(Captcha form) {
        int result = FriendListActivity.getClient().ensureLoggedIn(form);
        StatsManager.getInstance().recordStat("login_stats", "L", result);
        AdManager.startPlugin(activity, 4);
        return result;
    }
}
