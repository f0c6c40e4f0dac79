/*
 * Keeps one shared session controller and its protocol client for static access.
 */
package com.hy.minifetion.api;

import net.fetion.core.SipcClient;

public final class ClientHolder {
   public static SessionController instance = new SessionController();
   public static SipcClient client = instance.protocolClient;

}
