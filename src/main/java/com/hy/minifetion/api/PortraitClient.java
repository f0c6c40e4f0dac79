/*
 * Downloads and uploads contact portraits over HTTP, authenticating each request with the session
 * cookie. A download puts size, URI and the URL-encoded cookie in the query. It writes a 200
 * response body to a private file named after the buddy id, then updates the icon in the friend
 * database. Both methods return false instead of throwing when a request fails.
 */
package com.hy.minifetion.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.hy.minifetion.MiniApp;
import com.hy.minifetion.Preferences;
import com.hy.minifetion.data.Buddy;
import com.hy.minifetion.data.FriendDatabase;
import com.hy.util.HttpResult;
import com.hy.util.HttpUtil;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

public final class PortraitClient {

   /** The portrait server, setting "portrait_url" (default: the service's own). */
   public static String portraitUrl() {
      return Preferences.getString("portrait_url", "http://hdss1fta.fetion.com.cn/HDS_S00");
   }

   public static boolean downloadPortrait(Buddy friend, String ssiCookie) {
      boolean res = false;
      // Without a cookie no request is sent and false is returned.
      if (!TextUtils.isEmpty(ssiCookie)) {
         try {
            String buffer = portraitUrl() + "/getportrait.aspx?Size=" + 120 + "&Uri=" + friend.uri + "&c=" + URLEncoder.encode(ssiCookie, "UTF-8");
            HashMap headers = new HashMap();
            headers.put("User-Agent", "IIC2.0/PC 4.0.0000");
            headers.put("Cookie", "ssic=" + ssiCookie);
            headers.put("Accept", "*/*");
            headers.put("Cache-Control", "no-cache");
            HttpResult result = HttpUtil.get(buffer, null, headers);
            // Any other status, or a missing body, leaves the file and the database untouched.
            if (result.statusCode == 200 && result.body != null) {
               FileOutputStream outputStream = MiniApp.getContext().openFileOutput(friend.id + ".png", Context.MODE_PRIVATE);
               outputStream.write(result.body);
               outputStream.close();
               // Dropping the body reference lets the bytes be collected before the database
               // update.
               result.body = null;
               // A stored icon value of 0 becomes 1 after a successful download; a nonzero value
               // is kept.
               if (friend.icon == 0L) {
                  friend.icon = 1L;
               }

               FriendDatabase.getInstance().updateIcon(friend);
               res = true;
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      return res;
   }

   public static boolean uploadPortrait(Bitmap image, String ssiCookie) {
      boolean res = false;

      try {
         URL url = new URL(portraitUrl() + "/setportrait.aspx");
         HttpURLConnection conn = HttpUtil.openConnection(url);
         conn.setRequestMethod("POST");
         conn.setRequestProperty("User-Agent", "IIC2.0/PC 4.0.0000");
         conn.setRequestProperty("Cookie", "ssic=" + ssiCookie);
         conn.setRequestProperty("Host", url.getHost());
         conn.setRequestProperty("Accept", "*/*");
         conn.setRequestProperty("Cache-Control", "no-cache");
         conn.setRequestProperty("Content-Type", "image/jpeg");
         conn.setConnectTimeout(20000);
         conn.setReadTimeout(20000);
         conn.setDoOutput(true);
         OutputStream os = conn.getOutputStream();
         // The image goes straight into the request body at quality 100; only a 200 response
         // counts as success.
         image.compress(Bitmap.CompressFormat.PNG, 100, os);
         os.close();
         int rc = conn.getResponseCode();
         if (rc == 200) {
            res = true;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      return res;
   }
}
