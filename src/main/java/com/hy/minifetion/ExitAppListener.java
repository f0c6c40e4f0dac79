package com.hy.minifetion;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;

/**
 * "重启应用": stops the service, removes the notifications and ends the app's process, so the next
 * start begins afresh.
 */
final class ExitAppListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Context context = MiniApp.getContext();
        context.stopService(new Intent(context, FetionService.class));
        ((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // killProcess rather than System.exit, which would also end a host running the app in-process.
        Process.killProcess(Process.myPid());
    }
}
