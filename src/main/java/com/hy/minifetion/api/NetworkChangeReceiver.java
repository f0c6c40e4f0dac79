package com.hy.minifetion.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

final class NetworkChangeReceiver extends BroadcastReceiver {
   private int lastNetworkType;
   final SessionController owner;


   NetworkChangeReceiver(SessionController owner) {
      this.owner = owner;
   }

   public final void onReceive(Context context, Intent intent) {
      boolean forceRelogin = SessionController.isForceRelogin(this.owner);
      if(!forceRelogin) {
         String serviceName = "connectivity";
         Object service = context.getSystemService(serviceName);
         ConnectivityManager manager = (ConnectivityManager)service;
         NetworkInfo networkInfo = manager.getActiveNetworkInfo();
         if(networkInfo == null) {
            boolean active = this.owner.protocolClient.l();
            if(active) {
               net.a.a.e.f lostError = new net.a.a.e.f("network lost");
               this.owner.protocolClient.a(lostError);
            }
         } else {
            net.a.a.a_2 state = this.owner.protocolClient.j();
            net.a.a.a_2 failedState = net.a.a.a_2.CONNECTION_ERROR;
            if(state != failedState) {
               state = this.owner.protocolClient.j();
               failedState = net.a.a.a_2.LOGIN_ERROR;
               if(state != failedState) {
                  state = this.owner.protocolClient.j();
                  failedState = net.a.a.a_2.DISCONNECTED;
                  if(state != failedState) {
                     // a change of the network type breaks the running connection
                     int networkType = networkInfo.getType();
                     int previousType = this.lastNetworkType;
                     if(networkType != previousType) {
                        boolean active = this.owner.protocolClient.l();
                        if(active) {
                           net.a.a.e.f switchError = new net.a.a.e.f("network swift");
                           this.owner.protocolClient.a(switchError);
                        }
                     }

                     this.lastNetworkType = networkInfo.getType();
                     return;
                  }
               }
            }

            SessionController.reconnect(this.owner);
            this.lastNetworkType = networkInfo.getType();
         }

      }
   }
}
