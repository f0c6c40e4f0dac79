/*
 * A verification image's bytes and pid; the two-argument constructor leaves code null.
 */
package com.hy.minifetion.api;

public final class Captcha {
   public byte[] data;
   public String code;
   public String pid;


   public Captcha() {}

   public Captcha(String pid, byte[] data) {
      this.pid = pid;
      this.data = data;
      this.code = null;
   }
}
