package com.hy.minifetion.api;

public final class ClientHolder {
   public static SessionController instance = new SessionController();

}
