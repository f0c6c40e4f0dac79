package com.hy.minifetion.api;

import net.fetion.core.SipcClient;

public final class ClientHolder {
   public static SessionController instance = new SessionController((byte) 0);
   public static SipcClient client = instance.protocolClient;

}
