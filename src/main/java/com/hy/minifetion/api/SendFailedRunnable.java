package com.hy.minifetion.api;

import android.app.AlertDialog;

import com.hy.minifetion.R;

/**
 * A number that is no friend could not be reached: offers an ordinary SMS through the phone, or
 * an invitation to add it as a friend.
 */
final class SendFailedRunnable implements Runnable {
   final ScheduleTask owner;
   final String number;

   SendFailedRunnable(ScheduleTask owner, String number) {
      this.owner = owner;
      this.number = number;
   }

   public final void run() {
      new AlertDialog.Builder(this.owner.context).setTitle("发送失败")
            .setMessage(this.number + " 不是你的飞信好友，用手机短信发送？")
            .setPositiveButton("手机短信", new ConfirmClickListener(this.owner, this.number))
            .setNeutralButton("邀请", new InviteClickListener(this.owner, this.number))
            .setNegativeButton(R.string.cancel, null).show();
   }
}
