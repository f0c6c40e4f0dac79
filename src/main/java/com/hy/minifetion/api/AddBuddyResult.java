/*
 * Plain holder of an add-buddy call's results, message and status codes.
 */
package com.hy.minifetion.api;

import java.util.Map;

public final class AddBuddyResult {
   public Map results;
   public String message;
   int addStatus;
   public int statusCode;
}
