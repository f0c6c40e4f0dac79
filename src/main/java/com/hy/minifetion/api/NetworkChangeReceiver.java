/*
 * Reacts to connectivity broadcasts on behalf of the session controller. Losing the active network
 * while connected, or switching to another network type, is reported to the protocol client as a
 * transport error. A network appearing while the client is in a failed state triggers a reconnect.
 * Nothing is done once the allowed online time has expired.
 */
package com.hy.minifetion.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.net.transport.TransportException;

import net.fetion.core.ClientState;

final class NetworkChangeReceiver extends BroadcastReceiver {
   // -1 until the first broadcast: the first network seen is no switch
   private int lastNetworkType = -1;
   final SessionController owner;


   NetworkChangeReceiver(SessionController owner) {
      this.owner = owner;
   }

   public final void onReceive(Context context, Intent intent) {
      boolean forceRelogin = SessionController.isOnlineTimeExpired(this.owner);
      if(!forceRelogin) {
         ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
         NetworkInfo networkInfo = manager.getActiveNetworkInfo();
         // With no active network, a client that still counts as connected is told the link is
         // gone.
         if(networkInfo == null) {
            boolean active = this.owner.protocolClient.isConnected();
            if(active) {
               TransportException lostError = new TransportException("network lost");
               this.owner.protocolClient.reportError(lostError);
            }
         } else {
            ClientState state = this.owner.protocolClient.getState();
            ClientState failedState = ClientState.CONNECTION_ERROR;
            // CONNECTION_ERROR, LOGIN_ERROR and DISCONNECTED fall through to the reconnect below;
            // any other state only checks for a type switch.
            if(state != failedState) {
               state = this.owner.protocolClient.getState();
               failedState = ClientState.LOGIN_ERROR;
               if(state != failedState) {
                  state = this.owner.protocolClient.getState();
                  failedState = ClientState.DISCONNECTED;
                  if(state != failedState) {
                     // a change of the network type breaks the running connection
                     int networkType = networkInfo.getType();
                     int previousType = this.lastNetworkType;
                     // Example: going from Wi-Fi (type 1) to mobile (type 0) while connected
                     // reports an error; the first broadcast only records the type.
                     if(previousType != -1 && networkType != previousType) {
                        boolean active = this.owner.protocolClient.isConnected();
                        if(active) {
                           TransportException switchError = new TransportException("network swift");
                           this.owner.protocolClient.reportError(switchError);
                        }
                     }

                     this.lastNetworkType = networkInfo.getType();
                     return;
                  }
               }
            }

            SessionController.reconnect(this.owner);
            // The type is recorded on the reconnect path too, so the next broadcast compares
            // against the network used to reconnect.
            this.lastNetworkType = networkInfo.getType();
         }

      }
   }
}
