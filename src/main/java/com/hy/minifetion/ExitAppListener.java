package com.hy.minifetion;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.hy.minifetion.ui.LoginActivity;
import com.hy.util.BackgroundExecutor;

/**
 * "重启应用": logs the client out (off the UI thread), stops the service, removes the notifications and
 * begins afresh as a new start: the app's screens close and the login screen starts. No System.exit,
 * which would also end a host running the app in-process.
 */
final class ExitAppListener implements DialogInterface.OnClickListener, Runnable {
    final Activity activity;

    ExitAppListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Context context = MiniApp.getContext();
        BackgroundExecutor.execute(this);
        context.stopService(new Intent(context, FetionService.class));
        ((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    @Override
    public final void run() {
        MiniApp.getClient().disconnect();
    }
}
