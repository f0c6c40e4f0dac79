/*
 * One request for NetworkTask; it returns a result code, with 200 for success, and receives null
 * when there is no verification code.
 */
package com.hy.minifetion.api;

public abstract interface RequestSender {
   public abstract int send(Captcha part);
}
