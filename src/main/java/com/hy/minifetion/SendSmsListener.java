/*
 * A dialog button listener that opens the SMS composer to the fixed number with the body "U",
 * using MiniUtils.sendSms.
 */
package com.hy.minifetion;

import android.app.Activity;
import android.content.DialogInterface;

final class SendSmsListener implements DialogInterface.OnClickListener {
  final Activity activity;

  SendSmsListener(Activity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    MiniUtils.sendSms(activity, "12520", "U");
  }
}
