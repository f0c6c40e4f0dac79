package com.hy.minifetion.ui;

import android.content.DialogInterface;
import android.content.Intent;

final class GoToLoginListener implements DialogInterface.OnClickListener {
    final FriendListActivity activity;

    GoToLoginListener(FriendListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Opens the login screen without finishing this activity, so the friend list stays in the
        // back stack.
        Intent intent = new Intent(activity, LoginActivity.class);
        activity.startActivity(intent);
    }
}
