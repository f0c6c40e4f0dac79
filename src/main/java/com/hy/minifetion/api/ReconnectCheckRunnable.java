/*
 * Checks the session controller: once the online time has expired it disconnects. Otherwise it
 * reconnects only if the client is in CONNECTION_ERROR, LOGIN_ERROR or DISCONNECTED.
 */
package com.hy.minifetion.api;

import net.fetion.core.ClientState;

final class ReconnectCheckRunnable implements Runnable {
   final SessionController owner;


   ReconnectCheckRunnable(SessionController owner) {
      this.owner = owner;
   }

   public final void run() {
      boolean forceRelogin = SessionController.isOnlineTimeExpired(this.owner);
      if(forceRelogin) {
         // Expiry is checked before any reconnect, so an expired session stays disconnected.
         this.owner.disconnect();
      } else {
         // reconnect only when the client is in one of the failed states
         ClientState state = this.owner.protocolClient.getState();
         ClientState failedState = ClientState.CONNECTION_ERROR;
         if(state != failedState) {
            state = this.owner.protocolClient.getState();
            failedState = ClientState.LOGIN_ERROR;
            if(state != failedState) {
               state = this.owner.protocolClient.getState();
               failedState = ClientState.DISCONNECTED;
               if(state != failedState) {
                  return;
               }
            }
         }

         SessionController.reconnect(this.owner);
      }
   }
}
