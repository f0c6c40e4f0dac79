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
      SmsMessage message = this.sms;
      long smsId = message.getId();
      message = this.sms;
      int status = message.status;
      MiniApp.getMessageStore().updateStatus(smsId, status);
      StatsManager.getInstance().recordMsgStat(this.id);
   }
}
