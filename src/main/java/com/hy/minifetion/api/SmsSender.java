package com.hy.minifetion.api;

import android.content.Intent;
import android.text.TextUtils;

import com.hy.minifetion.MiniApp;
import com.hy.minifetion.MiniUtils;
import com.hy.minifetion.sms.SmsMessage;
import com.hy.minifetion.ui.ChatActivity;

import java.util.List;

/**
 * Sends a ScheduleTask's messages through the current client and stores each one's status:
 * 0 sent, -1 sent as SMS (280), 64 failed. A verification demand (402/403) shows the captcha;
 * the typed code goes with the resend. Each message is then broadcast as minifetion.MSG_SENT.
 */
final class SmsSender extends Thread {
   final ScheduleTask task;
   final List<SmsMessage> messages;
   final Captcha part;
   final FetionClient session;
   boolean captchaPending;

   SmsSender(ScheduleTask task, List<SmsMessage> messages, Captcha part) {
      this.task = task;
      this.messages = messages;
      this.part = part;
      this.session = MiniApp.getClient();
   }

   final void resend(Captcha part) {
      new SmsSender(this.task, this.messages, part).start();
   }

   public final void run() {
      int code = this.session.sendScheduledSms(this.messages, this.task.content, this.task.flag, this.task.date, this.part);
      // The SIP-C client returns the login's code and leaves a send's verification demand in the message.
      for (SmsMessage sms : this.messages) {
         if (code == 200 && (sms.status == 402 || sms.status == 403)) code = sms.status;
      }
      if (code == 402 || code == 403) {
         this.captchaPending = true;
         this.task.context.runOnUiThread(new ShowCaptchaRunnable(this, code));
         return;
      }
      boolean sent = code == 200 || code == 280;
      int failure = sent ? 0 : code;
      for (SmsMessage sms : this.messages) {
         // The client leaves each recipient's own result in status when the request went through.
         int result = sent && sms.status != 32 ? sms.status : code;
         sms.status = result == 200 ? 0 : (result == 280 ? -1 : 64);
         // A message that went out is also counted; a failed one only keeps its status.
         if (sms.status != 64) new SmsSendRunnable(this, sms, result).run();
         else new SmsFailedRunnable(this, sms).run();
         // a recipient's refusal is told as a failed request's
         if (sms.status == 64 && failure == 0) failure = result;
         Intent intent = new Intent("minifetion.MSG_SENT");
         intent.putExtra("sms", sms);
         intent.putExtra("FromChatActivity", this.task.context instanceof ChatActivity);
         this.task.context.sendBroadcast(intent);
         if (sms.status == 64 && TextUtils.isEmpty(sms.getContact().uri)) {
            this.task.context.runOnUiThread(new SendFailedRunnable(this.task, sms.getNumber()));
         }
      }
      if (failure != 0) {
         MiniUtils.showMessageDialogOnUiThread(this.task.context, ResultMessages.describeCode(failure));
      }
      if (this.task.context instanceof ChatActivity) {
         ((ChatActivity) this.task.context).refreshMessages();
      }
   }
}
