/*
 * Records a send outcome: writes the message's status to the message store under its id and logs a
 * statistic under the given id.
 */
package com.hy.minifetion.api;

import com.hy.minifetion.MiniApp;
import com.hy.minifetion.StatsManager;
import com.hy.minifetion.sms.SmsMessage;

final class SmsSendRunnable implements Runnable {
   final int id;
   final SmsSender owner;
   final SmsMessage sms;


   SmsSendRunnable(SmsSender owner, SmsMessage sms, int id) {
      this.owner = owner;
      this.sms = sms;
      this.id = id;
   }

   public final void run() {
      // The status is read when the runnable runs, not when it is created.
      MiniApp.getMessageStore().updateStatus(this.sms.getId(), this.sms.status);
      StatsManager.getInstance().recordMsgStat(this.id);
   }
}
