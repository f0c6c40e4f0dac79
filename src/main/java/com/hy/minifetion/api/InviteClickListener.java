package com.hy.minifetion.api;

import android.content.Context;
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
      Context context = this.owner.context;
      Class target = InviteActivity.class;
      Intent intent = new Intent(context, target);
      String key = "number";
      String number = this.text;
      intent.putExtra(key, number);
      this.owner.context.startActivity(intent);
   }
}
