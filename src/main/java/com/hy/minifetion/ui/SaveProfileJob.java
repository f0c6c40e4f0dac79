package com.hy.minifetion.ui;

import com.hy.minifetion.api.Captcha;
import com.hy.minifetion.api.RequestSender;

final class SaveProfileJob implements RequestSender {
    final FriendListActivity activity;
    final String nickname;
    final String impresa;

    SaveProfileJob(FriendListActivity activity, String nickname, String impresa) {
        this.activity = activity;
        this.nickname = nickname;
        this.impresa = impresa;
    }

    @Override
    public final int send(Captcha form) {
        // Sends the stored nickname and impresa with the given form; the client's result
        // code is returned.
        return FriendListActivity.getClient().saveProfile(nickname, impresa, form);
    }
}
