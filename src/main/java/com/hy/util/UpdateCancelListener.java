/*
 * Records when the user dismisses the update dialog without choosing a button, storing the current
 * time in milliseconds under "last_ask_update".
 */
package com.hy.util;

import android.content.DialogInterface;

import com.hy.minifetion.Preferences;

final class UpdateCancelListener implements DialogInterface.OnCancelListener {
    final UpdateCheckTask task;

    UpdateCancelListener(UpdateCheckTask updateCheckTask) {
        task = updateCheckTask;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        Preferences.put("last_ask_update", Long.valueOf(System.currentTimeMillis()));
    }
}
