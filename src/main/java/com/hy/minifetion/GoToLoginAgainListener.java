package com.hy.minifetion;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.hy.minifetion.ui.LoginActivity;

/**
 * "重新登录" after a wrong password: the refused password is forgotten and asked for again.
 */
final class GoToLoginAgainListener implements DialogInterface.OnClickListener {
    final Activity activity;

    GoToLoginAgainListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Preferences.put("password", "");
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }
}
