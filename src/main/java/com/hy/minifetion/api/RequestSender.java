package com.hy.minifetion.api;

public abstract interface RequestSender {
   public abstract int send(FormPart part);
}
