/*
 * Handles the reply to a friend request after the contact's details have been fetched. On a
 * successful fetch it posts a notification that opens the result dialog, worded by whether the
 * request was accepted. On acceptance it also saves the contact and downloads its portrait.
 * Fetches that do not succeed are ignored.
 */
package com.hy.minifetion.api;

import android.content.Context;
import android.content.Intent;

import com.hy.minifetion.MiniApp;
import com.hy.minifetion.MiniUtils;
import com.hy.minifetion.data.Buddy;
import com.hy.minifetion.ui.ApplyResultDialog;

import net.fetion.core.action.ActionResult;
import net.fetion.core.model.Contact;
import net.fetion.core.util.BuddyFactory;
import net.im.client.event.ActionEventType;
import net.im.client.event.action.ActionEventListener;

final class AddFriendResultCallback implements ActionEventListener {
   /**
    * Whether the other side accepted; it picks the notification wording and whether the contact is
    * stored.
    */
   final boolean agree;
   final FetionEventHandler owner;
   final Contact session;


   AddFriendResultCallback(FetionEventHandler owner, Contact session, boolean agree) {
      this.owner = owner;
      this.session = session;
      this.agree = agree;
   }

   public final void onActionEvent(ActionResult event) {
      if(event.getType() == ActionEventType.SUCCESS) {
         String uri = this.session.getUri();
         String name = this.session.getDisplayName();
         // Falls back to a display name built from the URI when the contact has none.
         if(name == null) {
            name = BuddyFactory.fromUri(uri).getDisplayName();
         }

         Context context = MiniApp.getContext();
         Intent intent = new Intent(context, ApplyResultDialog.class);
         intent.setAction("minifetion.APPLICATION_CONFIRMED");
         intent.putExtra("uri", uri);
         intent.putExtra("name", name);
         intent.putExtra("agree", this.agree);
         StringBuilder builder = new StringBuilder();
         String reply;
         if(this.agree) {
            reply = "同意";
         } else {
            reply = "拒绝";
         }

         String content = builder.append(reply).append("了你的添加好友请求").toString();
         // Uses notification id 4 for these replies; incoming requests use id 3 in the event
         // handler.
         MiniUtils.postNotification(context, intent, 4, "添加好友回复", name, content);
         if(this.agree) {
            SessionController.saveBuddy(this.session);
            // The session cookie from the logged-in profile authorizes the portrait request;
            // downloadPortrait sends nothing when it is empty.
            String cookie = this.owner.owner.protocolClient.getProfile().getSsic();
            // Fills only id, uri and icon, the fields that downloadPortrait reads.
            Buddy buddy = new Buddy();
            buddy.id = this.session.getUserId();
            buddy.uri = this.session.getUri();
            buddy.icon = this.session.getPortraitCrc();
            PortraitClient.downloadPortrait(buddy, cookie);
         }
      }
   }
}
