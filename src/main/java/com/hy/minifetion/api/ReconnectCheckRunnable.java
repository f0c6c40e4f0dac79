package com.hy.minifetion.api;

final class ReconnectCheckRunnable implements Runnable {
   final SessionController owner;


   ReconnectCheckRunnable(SessionController owner) {
      this.owner = owner;
   }

   public final void run() {
      boolean forceRelogin = SessionController.isForceRelogin(this.owner);
      if(forceRelogin) {
         this.owner.connect();
      } else {
         // reconnect only when the client is in one of the failed states
         net.a.a.a_2 state = this.owner.protocolClient.j();
         net.a.a.a_2 failedState = net.a.a.a_2.CONNECTION_ERROR;
         if(state != failedState) {
            state = this.owner.protocolClient.j();
            failedState = net.a.a.a_2.LOGIN_ERROR;
            if(state != failedState) {
               state = this.owner.protocolClient.j();
               failedState = net.a.a.a_2.DISCONNECTED;
               if(state != failedState) {
                  return;
               }
            }
         }

         SessionController.reconnect(this.owner);
      }
   }
}
