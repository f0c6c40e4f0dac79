package com.hy.minifetion.api;

import com.hy.minifetion.CaptchaDialog;

/**
 * Shows the verification dialog for a send; ResendCallback sends again with the typed code.
 */
final class ShowCaptchaRunnable implements Runnable {
   final SmsSender owner;
   final int code;

   ShowCaptchaRunnable(SmsSender owner, int code) {
      this.owner = owner;
      this.code = code;
   }

   public final void run() {
      CaptchaDialog.showCaptchaDialog(this.owner.task.context, this.code, new ResendCallback(this.owner));
   }
}
