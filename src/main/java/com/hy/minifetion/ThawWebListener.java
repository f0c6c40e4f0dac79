/*
 * A dialog button listener that opens a fixed verification web page through an ACTION_VIEW intent.
 * It backs the website button of MiniUtils.showAccountLimitDialog.
 */
package com.hy.minifetion;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class ThawWebListener implements DialogInterface.OnClickListener {
  final Activity activity;

  ThawWebListener(Activity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    final Uri uri = Uri.parse("http://my.feixin.10086.cn/password/ThawSms");
    final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    activity.startActivity(intent);
  }
}
