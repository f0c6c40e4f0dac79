/*
 * Turns protocol events into app behavior. Presence and client-state changes go out as broadcasts.
 * Friend requests and replies become notifications. Incoming messages are stored and handed to the
 * service. Image-verification requests are answered with a code the user has already entered. It
 * shares state with its SessionController: it reads and clears the pending verifyCode and triggers
 * reconnects through it.
 */
package com.hy.minifetion.api;

import android.content.Context;
import android.content.Intent;

import com.hy.minifetion.FetionService;
import com.hy.minifetion.MiniApp;
import com.hy.minifetion.MiniUtils;
import com.hy.minifetion.Preferences;
import com.hy.minifetion.data.Buddy;
import com.hy.minifetion.data.FriendDatabase;
import com.hy.minifetion.sms.SmsMessage;
import com.hy.minifetion.ui.ApplyDialog;

import net.fetion.core.ClientState;
import net.fetion.core.model.Contact;
import net.fetion.core.model.Message;
import net.fetion.core.util.DefaultSipcListener;
import net.im.client.event.notify.ImageVerifyEvent;

final class FetionEventHandler extends DefaultSipcListener {
   /**
    * Id of the last handled message; only one id is kept, so only back-to-back duplicates are
    * caught.
    */
   private String lastMessageId;
   final SessionController owner;


   FetionEventHandler(SessionController owner) {
      this.owner = owner;
   }

   protected final void onBuddyPresence(Contact buddy) {
      int status = buddy.getPresence().getStatus();
      Intent intent = new Intent("minifetion.BUDDY_STATUS_CHANGED");
      intent.putExtra("friend", buddy.getUserId());
      intent.putExtra("status", status);
      MiniApp.getContext().sendBroadcast(intent);
   }

   protected final void onBuddyApplication(Contact buddy, String desc) {
      int uid = buddy.getUserId();
      String uri = buddy.getUri();
      Context context = MiniApp.getContext();
      Intent intent = new Intent(context, ApplyDialog.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.setAction("minifetion.BUDDY_APPLICATION");
      intent.putExtra("uid", uid);
      intent.putExtra("uri", uri);
      intent.putExtra("desc", desc);
      // Uses notification id 3; the request description also serves as the notification title.
      MiniUtils.postNotification(context, intent, 3, "添加好友请求", desc, "想添加你为飞信好友，是否同意？");
   }

   protected final void onBuddyMessage(Contact buddy, Message message) {
      String messageId = message.id;
      // the same message may be delivered twice in a row
      if(this.lastMessageId != null && this.lastMessageId.equals(messageId)) {
         StringBuilder logBuilder = (new StringBuilder("ignore duplicate msg: ")).append(message.getContent());
         String log = logBuilder.toString();
      } else {
         this.lastMessageId = messageId;
         String uri = buddy.getUri();
         String text = message.getContent();
         long time = message.time;
         FriendDatabase database = FriendDatabase.getInstance();
         Buddy friend = database.findFriendByUri(uri);
         // Messages from senders not in the friend database are dropped, except those from the
         // user's own mobile number, which map to the self buddy.
         if(friend == null) {
            StringBuilder selfUri = (new StringBuilder("tel:")).append(Preferences.getMobile());
            if(uri.equals(selfUri.toString())) {
               friend = Buddy.getSelf();
            }
         }

         if(friend != null) {
            String number = friend.getNumber();
            SmsMessage sms = new SmsMessage(number, text, time);
            sms.type = 1;
            // The row id returned by the insert is stored on the message before it is passed to
            // the service.
            long smsId = MiniApp.getMessageStore().insertReceived(number, text, time, false);
            sms.id = smsId;
            sms.setContact(friend);
            sms.setStatus(0);
            Intent intent = new Intent("minifetion.SMS_RECEIVED");
            intent.putExtra("sms", sms);
            FetionService.handleIntent(MiniApp.getContext(), intent);
         }
      }
   }

   protected final void onBuddyConfirmed(Contact buddy, boolean agree) {
      // The reply carries only the contact, so its details are fetched first; the callback builds
      // the notification once the fetch completes.
      AddFriendResultCallback callback = new AddFriendResultCallback(this, buddy, agree);
      this.owner.protocolClient.fetchContactInfo(buddy, callback);
   }

   protected final void onClientState(ClientState state) {
      // Broadcasts status 1 for ONLINE, 0 for LOGGING and 2 for every other state.
      if(state == ClientState.ONLINE) {
         MiniUtils.broadcastStatus(1);
      } else {
         if(state == ClientState.LOGGING) {
            MiniUtils.broadcastStatus(0);
         } else {
            MiniUtils.broadcastStatus(2);
            // After the allowed online time has run out, no reconnect is tried. Otherwise only
            // CONNECTION_ERROR and DISCONNECTED lead to one, so LOGIN_ERROR, for example, leaves
            // the client offline.
            if(!SessionController.isOnlineTimeExpired(this.owner)) {
               if(state != ClientState.CONNECTION_ERROR) {
                  if(state != ClientState.DISCONNECTED) {
                     return;
                  }
               }

               SessionController.reconnect(this.owner);
            }
         }
      }
   }

   protected final void onImageVerify(ImageVerifyEvent event) {
      // answer the verification request with a code the user has already entered
      Captcha pending = this.owner.verifyCode;
      if(pending != null) {
         // A code without a pid cannot be matched to the image, so the request is cancelled
         // instead.
         if(!MiniUtils.isEmpty(pending.pid)) {
            net.im.client.bean.VerifyImage verifyImage = event.verifyImage;
            verifyImage.imageId = this.owner.verifyCode.pid;
            verifyImage.verifyCode = this.owner.verifyCode.code;
            this.owner.protocolClient.submitVerify(event);
            // Clearing the code makes it single-use; the next verification request is cancelled
            // unless a new code is set.
            this.owner.verifyCode = null;
            return;
         }
      }

      this.owner.protocolClient.cancelVerify(event);
   }
}
