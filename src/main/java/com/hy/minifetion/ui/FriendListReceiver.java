package com.hy.minifetion.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.hy.minifetion.sms.SmsMessage;

/**
 * The friend list's receiver for the own status (STATUS_CHANGED), a friend's presence
 * (BUDDY_STATUS_CHANGED) and new messages (SMS_RECEIVED).
 */
final class FriendListReceiver extends BroadcastReceiver {
    final FriendListActivity activity;

    FriendListReceiver(FriendListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("minifetion.STATUS_CHANGED".equals(action)) {
            activity.onStatusChanged(intent.getIntExtra("status", 2));
        } else if ("minifetion.BUDDY_STATUS_CHANGED".equals(action)) {
            activity.onBuddyStatusChanged(intent.getIntExtra("friend", 0), intent.getIntExtra("status", 0));
        } else if ("minifetion.SMS_RECEIVED".equals(action)) {
            activity.onSmsReceived((SmsMessage)intent.getSerializableExtra("sms"));
        }
    }
}
