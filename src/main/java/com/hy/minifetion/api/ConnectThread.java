/*
 * Runs the controller's login on a background thread, with no verification code supplied.
 */
package com.hy.minifetion.api;

final class ConnectThread extends Thread {
   final SessionController owner;


   ConnectThread(SessionController owner) {
      this.owner = owner;
   }

   public final void run() {
      this.owner.ensureLoggedIn(null);
   }
}
