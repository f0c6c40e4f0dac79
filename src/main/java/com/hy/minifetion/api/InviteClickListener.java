/*
 * Dialog button handler that opens InviteActivity from the owning ScheduleTask's context, passing
 * the text given at construction as the "number" extra.
 */
package com.hy.minifetion.api;

import android.content.DialogInterface;
import android.content.Intent;

import com.hy.minifetion.ui.InviteActivity;

final class InviteClickListener implements DialogInterface.OnClickListener {
   final ScheduleTask owner;
   final String text;


   InviteClickListener(ScheduleTask owner, String text) {
      this.owner = owner;
      this.text = text;
   }

   public final void onClick(DialogInterface dialog, int which) {
      Intent intent = new Intent(this.owner.context, InviteActivity.class);
      intent.putExtra("number", this.text);
      this.owner.context.startActivity(intent);
   }
}
