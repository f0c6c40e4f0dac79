package com.hy.minifetion.api;

import android.app.Activity;
import android.text.TextUtils;

import com.hy.minifetion.MiniApp;
import com.hy.minifetion.data.Buddy;
import com.hy.minifetion.data.FriendDatabase;
import com.hy.minifetion.sms.SmsMessage;
import com.hy.minifetion.ui.ChatActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Sends one text to every number, now (date null) or at the date. Each message is stored as
 * pending (status 32) and shown in the chat that started the task before SmsSender sends them.
 */
public final class ScheduleTask extends Thread {
   final Activity context;
   final String[] numbers;
   final String content;
   final boolean flag;
   final Date date;

   public ScheduleTask(Activity context, String[] numbers, String content, boolean flag, Date date) {
      this.context = context;
      this.numbers = numbers;
      this.content = content;
      this.flag = flag;
      this.date = date;
   }

   /** A friend by mobile or fetion number, oneself, or else a number that is no friend. */
   static Buddy findContact(String number) {
      Buddy contact = FriendDatabase.getInstance().findFriendByMobileOrFetionNo(number);
      if (contact == null) {
         Buddy self = Buddy.getSelf();
         if (number.equals(self.getNumber())) {
            contact = self;
         }
      }
      if (contact == null) {
         contact = new Buddy();
         contact.setMobile(number);
      }
      return contact;
   }

   public final void run() {
      List<SmsMessage> messages = new ArrayList<SmsMessage>();
      long now = System.currentTimeMillis();
      for (String number : this.numbers) {
         if (TextUtils.isEmpty(number)) {
            continue;
         }
         Buddy contact = findContact(number);
         SmsMessage sms = new SmsMessage(contact.getNumber(), this.content, now);
         sms.type = 2;
         sms.status = 32;
         sms.setContact(contact);
         sms.id = MiniApp.getMessageStore().insertSent(sms.address, this.content, 32, 0);
         messages.add(sms);
         if (this.context instanceof ChatActivity) {
            ((ChatActivity) this.context).addMessage(sms);
         }
      }
      if (!messages.isEmpty()) {
         new SmsSender(this, messages, null).run();
      }
   }
}
