/*
 * Runs a RequestSender off the main thread and turns its result code into UI feedback on the main
 * thread. A single Captcha in params is passed to the sender.
 */
package com.hy.minifetion.api;

import android.os.AsyncTask;

import com.hy.minifetion.CaptchaDialog;
import com.hy.minifetion.MiniUtils;

final class NetworkTask extends AsyncTask {
   final NetworkAction owner;
   final Captcha[] params;


   NetworkTask(NetworkAction owner, Captcha[] params) {
      super();
      this.owner = owner;
      this.params = params;
   }

   protected final Object doInBackground(Object[] args) {
      Captcha part = null;
      // Any count other than exactly one, including none, sends without a code.
      if(this.params != null && this.params.length == 1) {
         part = this.params[0];
      }

      return Integer.valueOf(this.owner.sender.send(part));
   }

   protected final void onPostExecute(Object value) {
      Integer code = (Integer)value;
      // onDone runs first, whatever the code.
      if(this.owner.onDone != null) {
         this.owner.onDone.run();
      }

      // Example: 403 opens the captcha dialog, and the entered code starts a fresh request through
      // NetworkAction.send. A code with no case, such as 408, shows its text from ResultMessages.
      switch(code.intValue()) {
      case 200:
         if(this.owner.onSuccess != null) {
            this.owner.onSuccess.run();
         }
         break;
      case 402:
      case 403:
         // ask for the verification code and send the request again
         CaptchaDialog.showCaptchaDialog(this.owner.activity, code.intValue(), new VerifyRetryCallback(this));
         break;
      case 406:
         MiniUtils.showAccountNotExistDialog(this.owner.activity);
         break;
      case 411:
         MiniUtils.showPasswordErrorDialog(this.owner.activity);
         break;
      case 415:
         MiniUtils.showAccountLimitDialog(this.owner.activity);
         break;
      case 418:
         MiniUtils.showFetionLimitDialog(this.owner.activity);
         break;
      default:
         MiniUtils.showToast(this.owner.activity, ResultMessages.describeCode(code.intValue()));
      }

   }

}
