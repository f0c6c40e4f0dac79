package com.hy.minifetion;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.hy.minifetion.ui.LoginActivity;

final class GoToLoginListener implements DialogInterface.OnClickListener {
    final Activity activity;

    GoToLoginListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Opens the login screen without finishing this activity, so the friend list stays in the
        // back stack. A login screen already on top is reused rather than stacked.
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }
}
