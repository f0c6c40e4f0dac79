package com.hy.minifetion.api;

import android.content.Context;
import android.content.Intent;

import com.hy.minifetion.MiniApp;
import com.hy.minifetion.MiniUtils;
import com.hy.minifetion.data.Buddy;
import com.hy.minifetion.ui.ApplyResultDialog;

import net.a.a.d.a.b_2;
import net.sip.codec.ad;

final class AddFriendResultCallback implements b_2 {
   final boolean agree;
   final FetionEventHandler owner;
   final net.a.a.a.a_2 session;


   AddFriendResultCallback(FetionEventHandler owner, net.a.a.a.a_2 session, boolean agree) {
      this.owner = owner;
      this.session = session;
      this.agree = agree;
   }

   public final void a(net.a.a.d.a_2 event) {
      net.a.a.d.b_2 success = net.a.a.d.b_2.SUCCESS;
      net.a.a.d.b_2 status = event.a();
      if(success == status) {
         SessionController controller = this.owner.owner;
         String uri = this.session.n();
         String displayName = this.session.g();
         boolean agreed = this.agree;
         String name = displayName;
         if(name == null) {
            name = ad.a(uri).g();
         }

         Context context = MiniApp.getContext();
         Intent intent = new Intent(context, ApplyResultDialog.class);
         intent.setAction("minifetion.APPLICATION_CONFIRMED");
         intent.putExtra("uri", uri);
         intent.putExtra("name", name);
         intent.putExtra("agree", agreed);
         StringBuilder builder = new StringBuilder();
         String reply;
         if(agreed) {
            reply = "同意";
         } else {
            reply = "拒绝";
         }

         String content = builder.append(reply).append("了你的添加好友请求").toString();
         MiniUtils.postNotification(context, intent, 4, "添加好友回复", name, content);
         boolean added = this.agree;
         if(added) {
            SessionController sessionController = this.owner.owner;
            sessionController.saveBuddy(this.session);
            String cookie = this.owner.owner.protocolClient.f().w();
            Buddy buddy = new Buddy();
            int buddyId = this.session.k();
            buddy.id = buddyId;
            String buddyUri = this.session.n();
            buddy.uri = buddyUri;
            long portrait = this.session.t();
            buddy.icon = portrait;
            PortraitClient.downloadPortrait(buddy, cookie);
         }
      }
   }
}
