/*
 * Stores the new nickname and impresa in preferences, then redraws the header and shows a fixed
 * toast.
 */
package com.hy.minifetion.ui;

import com.hy.minifetion.MiniUtils;
import com.hy.minifetion.Preferences;

/**
 * Task to save one's nickname and impresa to preferences.
 */
final class SaveProfileTask implements Runnable {
    final FriendListActivity activity;
    final String nickname;
    final String impresa;

    SaveProfileTask(FriendListActivity activity, String nickname, String impresa) {
        this.activity = activity;
        this.nickname = nickname;
        this.impresa = impresa;
    }

    @Override
    public final void run() {
        Preferences.put("nickname", nickname);
        Preferences.put("impresa", impresa);
        // The header refresh reads both values back from Preferences, so the two puts must come
        // before it.
        activity.header.refresh();
        MiniUtils.showToast(activity, "\u7528\u6237\u8d44\u6599\u4fee\u6539\u6210\u529f");
    }
}
