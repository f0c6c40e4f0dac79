/*
 * Wraps one request for an activity. It checks connectivity first, then runs the sender in a
 * NetworkTask. That task calls onDone, then onSuccess on a 200 result or shows error feedback.
 */
package com.hy.minifetion.api;

import android.app.Activity;

import com.hy.minifetion.MiniUtils;

public final class NetworkAction {
   Activity activity;
   /**
    * Runs after every finished request, before the result code is handled; it is public, so
    * callers can set it after construction.
    */
   public Runnable onDone;
   Runnable onSuccess;
   RequestSender sender;

   public NetworkAction(Activity activity, RequestSender sender, Runnable onSuccess) {
      super();
      this.activity = activity;
      this.sender = sender;
      this.onSuccess = onSuccess;
   }


   public final void send(Captcha... parts) {
      if (!MiniUtils.isNetworkAvailable()) {
         MiniUtils.showToast(this.activity, "网络不可用，请检查网络");
      } else {
         (new NetworkTask(this, parts)).execute(new Void[0]);
      }
   }


}
