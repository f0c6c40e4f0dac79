/*
 * A Runnable that shows an alert with a title, a message and an OK button.
 * MiniUtils.showDialogOnUiThread posts it to the UI thread unless the activity is finishing.
 */
package com.hy.minifetion;

import android.app.Activity;
import android.app.AlertDialog;

final class TitledDialogTask implements Runnable {

    final Activity activity;
    final String message;
    final String title;

    TitledDialogTask(Activity activity, String title, String message) {
        this.activity = activity;
        this.title = title;
        this.message = message;
    }

    @Override
    public final void run() {
        // Touching outside cancels the dialog, and any exception while showing it is printed, not
        // thrown.
        try {
            new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton(R.string.ok, null).show().setCanceledOnTouchOutside(true);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

}
