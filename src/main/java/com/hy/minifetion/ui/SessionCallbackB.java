package com.hy.minifetion.ui;

import com.hy.minifetion.api.Captcha;
import com.hy.minifetion.api.RequestSender;

final class SessionCallbackB implements RequestSender {
    final FriendListActivity activity;
    final String sipUri;
    final String message;

    SessionCallbackB(FriendListActivity activity, String sipUri, String message) {
        this.activity = activity;
        this.sipUri = sipUri;
        this.message = message;
    }

    @Override
    public final int send(Captcha form) {
        // Sends the stored message to the stored SIP URI with the given form; the client's result
        // code is returned.
        return FriendListActivity.getClient().saveProfile(sipUri, message, form);
    }
}
