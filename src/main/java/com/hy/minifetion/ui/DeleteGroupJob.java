/*
 * RequestSender that asks the client to remove the group held by the owning
 * DeleteGroupClickListener, passing the captcha form through and returning the client's int result
 * unchanged.
 */
package com.hy.minifetion.ui;

import com.hy.minifetion.api.Captcha;
import com.hy.minifetion.api.RequestSender;

/**
 * Callback for deleting a category.
 */
final class DeleteGroupJob implements RequestSender {
    final DeleteGroupClickListener owner;

    DeleteGroupJob(DeleteGroupClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final int send(Captcha form) {
        return FriendListActivity.getClient().removeGroup(owner.group.id, form);
    }
}
