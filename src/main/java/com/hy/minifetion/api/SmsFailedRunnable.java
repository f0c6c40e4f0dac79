/*
 * Writes a failed message's status, 64 as SmsSender sets it, back to the current message store, on
 * SmsSender's own thread.
 */
package com.hy.minifetion.api;

import com.hy.minifetion.MiniApp;
import com.hy.minifetion.sms.SmsMessage;

final class SmsFailedRunnable implements Runnable {
   final SmsSender owner;
   final SmsMessage sms;


   SmsFailedRunnable(SmsSender owner, SmsMessage sms) {
      this.owner = owner;
      this.sms = sms;
   }

   public final void run() {
      MiniApp.getMessageStore().updateStatus(this.sms.getId(), this.sms.status);
   }
}
