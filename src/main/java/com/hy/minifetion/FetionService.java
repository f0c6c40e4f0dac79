package com.hy.minifetion;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.hy.minifetion.sms.SmsMessage;
import com.hy.minifetion.ui.ChatActivity;
import com.hy.minifetion.ui.PopupActivity;
import com.hy.util.WakeLockUtil;

/**
 * Runs while the account is online (MiniUtils.broadcastStatus starts and stops it) and tells the
 * user of each received message.
 */
public class FetionService extends Service {

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  /**
   * hand on a received message (intent minifetion.SMS_RECEIVED with extra sms): the open screens
   * get the broadcast, notification 2 shows the latest message unless forbid_mini_notif is set, and
   * the popup opens, waking the screen as the screen settings say, unless the sender's chat is in
   * front, which shows the message itself
   * @param context the context
   * @param intent the intent
   */
  public static void handleIntent(Context context, Intent intent) {
    context.sendBroadcast(intent);
    SmsMessage sms = (SmsMessage) intent.getSerializableExtra("sms");
    if (!Preferences.getBooleanOrFalse("forbid_mini_notif")) {
      Intent chat = new Intent("minifetion.OPEN_CHAT");
      chat.putExtra("friend", sms.getContact());
      String name = sms.getDisplayName();
      MiniUtils.postNotification(context, chat, 2, name + ": " + sms.getBody(), name, sms.getBody());
    }
    if (AppState.isChatForeground() && sms.getNumber().equals(ChatActivity.frontNumber)) {
      return;
    }
    WakeLockUtil.acquireWakeLock(context);
    Intent popup = new Intent(context, PopupActivity.class);
    popup.putExtra("sms", sms);
    popup.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(popup);
  }
}
