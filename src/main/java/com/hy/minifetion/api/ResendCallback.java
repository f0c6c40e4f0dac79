/*
 * After the user enters a verification code, clears the sender's pending flag and resends with
 * that code.
 */
package com.hy.minifetion.api;

import com.hy.minifetion.CaptchaCallback;

final class ResendCallback implements CaptchaCallback {
   final SmsSender owner;


   ResendCallback(SmsSender owner) {
      this.owner = owner;
   }

   public final void onCaptchaResult(Captcha part) {
      this.owner.captchaPending = false;
      this.owner.resend(part);
   }
}
