/*
 * Contract for the client operations the app calls: connecting, logging in, managing buddies and
 * groups, sending scheduled SMS, saving the profile and setting presence. Most calls return an int
 * result code. Most also take a Captcha, so a request can be repeated with a verification code.
 */
package com.hy.minifetion.api;

import com.hy.minifetion.data.Buddy;

import com.hy.minifetion.sms.SmsMessage;

import java.util.Date;
import java.util.List;

public abstract interface FetionClient {
   public abstract int addGroup(String name, Captcha part);

   public abstract void connect();

   public abstract int deleteBuddy(Buddy buddy, boolean flag, Captcha part);

   public abstract void disconnect();

   /**
    * Takes null when no verification code is at hand, as ConnectThread does.
    */
   public abstract int ensureLoggedIn(Captcha part);

   public abstract int getState();

   public abstract boolean syncPortraits();

   public abstract int moveBuddyToGroup(int buddyId, int groupId, Captcha part);

   public abstract AddBuddyResult addBuddies(String[] numbers, String[] names, String message, int count, Captcha part);

   public abstract int refreshBuddy(Buddy buddy);

   public abstract int relogin(Captcha part);

   public abstract int fetchPublicNumber(Buddy buddy);

   public abstract int removeGroup(int groupId, Captcha part);

   public abstract int renameBuddy(int buddyId, String name, Captcha part);

   public abstract int renameGroup(int groupId, String name, Captcha part);

   /**
    * Unlike most operations here, it takes no Captcha.
    */
   public abstract int replyApplication(int buddyId, String uri, boolean agree);

   public abstract int sendScheduledSms(List<SmsMessage> receivers, String message, boolean flag, Date sendDate, Captcha part);

   public abstract int saveProfile(String nickname, String impresa, Captcha part);

   public abstract int setPresence(boolean online);
}
