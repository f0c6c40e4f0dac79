/*
 * Dialog button handler that sends an SMS through MiniUtils, using the owning ScheduleTask's
 * context and content together with the text given at construction.
 */
package com.hy.minifetion.api;

import android.content.DialogInterface;

import com.hy.minifetion.MiniUtils;

final class ConfirmClickListener implements DialogInterface.OnClickListener {
   final ScheduleTask owner;
   final String text;


   ConfirmClickListener(ScheduleTask owner, String text) {
      this.owner = owner;
      this.text = text;
   }

   public final void onClick(DialogInterface dialog, int which) {
      MiniUtils.sendSms(this.owner.context, this.text, this.owner.content);
   }
}
