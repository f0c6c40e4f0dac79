package com.hy.minifetion.api;

public final class FormPart {
   public byte[] data;
   public String mimeType;
   public String name;


   public FormPart() {}

   public FormPart(String name, byte[] data) {
      this.name = name;
      this.data = data;
      this.mimeType = null;
   }
}
