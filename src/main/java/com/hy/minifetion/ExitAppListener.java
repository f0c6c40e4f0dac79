package com.hy.minifetion;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * "重启应用": stops the service, removes the notifications and closes the screen that asked, so the
 * next start begins afresh. No System.exit, which would also end a host running the app in-process.
 */
final class ExitAppListener implements DialogInterface.OnClickListener {
    final Activity activity;

    ExitAppListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Context context = MiniApp.getContext();
        context.stopService(new Intent(context, FetionService.class));
        ((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        activity.finish();
    }
}
