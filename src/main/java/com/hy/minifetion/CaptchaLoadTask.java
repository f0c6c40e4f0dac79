package com.hy.minifetion;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import com.hy.minifetion.api.Captcha;
import com.hy.minifetion.api.PortraitClient;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the verification image of the current account from the service of the chosen API
 * (GET host/captcha?user=account: the image, its pid in the "Pid" header). The SIP-C client's
 * verification demands (ImageVerifyEvent) are answered with the same pid and code.
 */
final class CaptchaLoadTask extends AsyncTask {
    final ImageView image;
    final Captcha part;

    CaptchaLoadTask(ImageView image, Captcha part) {
        this.image = image;
        this.part = part;
    }

    /**
     * Proxy API: the first http entry of the api_host setting, else the client's own default host.
     * Direct API: the service's own HTTP server, the portrait server (setting portrait_url).
     */
    static String captchaUrl() {
        String host = Preferences.isFetionApi() ? "http://minifetion.com:8081/fetion" : PortraitClient.portraitUrl();
        String hosts = Preferences.isFetionApi() ? Preferences.getStringOrNull("api_host") : null;
        if (!TextUtils.isEmpty(hosts)) {
            for (String h : hosts.split(";")) {
                if (h.trim().startsWith("http")) {
                    host = h.trim();
                    break;
                }
            }
        }
        return host + "/captcha?user=" + Uri.encode(Preferences.getAccount());
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        try {
            HttpURLConnection conn = (HttpURLConnection)new URL(captchaUrl()).openConnection();
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(20000);
            if (conn.getResponseCode() != 200) return null;
            part.pid = conn.getHeaderField("Pid");
            InputStream in = conn.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected final void onPostExecute(Object result) {
        if (result != null) image.setImageBitmap((Bitmap)result);
    }
}
