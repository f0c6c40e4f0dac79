package com.hy.minifetion.api;

import java.util.Map;

public final class HttpResponse2 {
   public Map headers;
   public String message;
   int retries;
   public int statusCode;
}
