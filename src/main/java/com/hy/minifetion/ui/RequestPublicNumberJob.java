/*
 * RequestSender that asks the client to fetch the public number for the buddy given at
 * construction and returns the client's int result; the captcha form is not passed on.
 */
package com.hy.minifetion.ui;

import com.hy.minifetion.api.Captcha;
import com.hy.minifetion.api.RequestSender;
import com.hy.minifetion.data.Buddy;

final class RequestPublicNumberJob implements RequestSender {
    final FriendListActivity activity;
    final Buddy entry;

    RequestPublicNumberJob(FriendListActivity activity, Buddy entry) {
        this.activity = activity;
        this.entry = entry;
    }

    @Override
    public final int send(Captcha form) {
        return FriendListActivity.getClient().fetchPublicNumber(entry);
    }
}
