package com.hy.minifetion.api;

import com.hy.minifetion.data.Buddy;

import com.hy.minifetion.sms.SmsMessage;

import java.util.Date;
import java.util.List;

public abstract interface FetionClient {
   public abstract int addGroup(String name, FormPart part);

   public abstract void connect();

   public abstract int deleteBuddy(Buddy buddy, boolean flag, FormPart part);

   public abstract void disconnect();

   public abstract int ensureLoggedIn(FormPart part);

   public abstract int getState();

   public abstract boolean syncPortraits();

   public abstract int moveBuddyToGroup(int buddyId, int groupId, FormPart part);

   public abstract AddBuddyResult addBuddies(String[] numbers, String[] names, String message, int count, FormPart part);

   public abstract int refreshBuddy(Buddy buddy);

   public abstract int relogin(FormPart part);

   public abstract int fetchPublicNumber(Buddy buddy);

   public abstract int removeGroup(int groupId, FormPart part);

   public abstract int renameBuddy(int buddyId, String name, FormPart part);

   public abstract int renameGroup(int groupId, String name, FormPart part);

   public abstract int replyApplication(int buddyId, String uri, boolean agree);

   public abstract int sendScheduledSms(List<SmsMessage> receivers, String message, boolean flag, Date sendDate, FormPart part);

   public abstract int saveProfile(String nickname, String impresa, FormPart part);

   public abstract int setPresence(boolean online);
}
