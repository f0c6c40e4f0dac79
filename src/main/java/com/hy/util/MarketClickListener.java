/*
 * Handles the update dialog's market button: it opens the market URL from resources in a new task
 * and logs a market event. If no app can handle the URL, it hands over to the direct-download
 * listener.
 */
package com.hy.util;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.analytics.event.EventTracker;
import com.hy.minifetion.R;

final class MarketClickListener implements DialogInterface.OnClickListener {
    final UpdateCheckTask task;
    final DialogInterface.OnClickListener fallbackListener;

    MarketClickListener(UpdateCheckTask updateCheckTask, DialogInterface.OnClickListener onClickListener) {
        task = updateCheckTask;
        fallbackListener = onClickListener;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(task.activity.getString(R.string.market_url)));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            task.activity.startActivity(intent);
            // Logged only after the activity has started; the fallback receives a null dialog and
            // 0, which UpdatePositiveListener ignores.
            EventTracker.onEvent(task.activity, "UPDATE", "MARKET");
        } catch (ActivityNotFoundException e) {
            // no market app installed: fall back to the direct download
            fallbackListener.onClick(null, 0);
        }
    }
}
