/*
 * Retries a NetworkTask's request after the verification dialog by calling send again on the
 * owning NetworkAction with the entered code.
 */
package com.hy.minifetion.api;

import com.hy.minifetion.CaptchaCallback;

final class VerifyRetryCallback implements CaptchaCallback {
   final NetworkTask task;


   VerifyRetryCallback(NetworkTask task) {
      this.task = task;
   }

   public final void onCaptchaResult(Captcha part) {
      this.task.owner.send(new Captcha[]{part});
   }
}
