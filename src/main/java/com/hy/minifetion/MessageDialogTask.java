/*
 * A Runnable that shows an alert with the message and an OK button.
 * MiniUtils.showMessageDialogOnUiThread posts it with runOnUiThread when the activity is not
 * finishing.
 */
package com.hy.minifetion;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * used to show message dialog on uiThread
 */
final class MessageDialogTask implements Runnable {

  final Activity activity;
  final String message;

  MessageDialogTask(Activity activity, String message) {
    this.activity = activity;
    this.message = message;
  }

  @Override
  public final void run() {
    // Any exception from building or showing the dialog is printed rather than propagated.
    try {
      new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(R.string.ok, null)
          .show().setCanceledOnTouchOutside(true);
    } catch (final Exception e) {
      e.printStackTrace();
    }
  }

}
