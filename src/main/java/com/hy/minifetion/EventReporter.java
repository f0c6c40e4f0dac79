/*
 * Posts an account and device event report as a form on its own thread, falling back to a second
 * endpoint when the first one fails. MiniUtils.reportEvent creates and starts it. Both endpoint
 * URLs can be overridden in preferences, and every error is swallowed.
 */
package com.hy.minifetion;

import android.os.Build;

import com.hy.util.HttpUtil;

import java.util.HashMap;

/**
 * used to report event to server
 */
final class EventReporter extends Thread {
  final String eventType;
  final String eventData;

  EventReporter(String eventType, String eventData) {
    this.eventType = eventType;
    this.eventData = eventData;
  }

  @Override
  public final void run() {
    try {
      final HashMap<String, String> params = new HashMap<String, String>();
      params.put("user", Preferences.getAccount());
      params.put("di", MiniUtils.getDeviceId());
      params.put("network", MiniUtils.getNetworkType());
      params.put("device", Build.MODEL);
      params.put("os", Build.VERSION.RELEASE);
      params.put("version", MiniUtils.getVersionName());
      params.put("type", eventType);
      params.put("data", eventData);

      String url = Preferences.getString("event_url", "http://events.example:88/event");
      // Any status other than 200 triggers one retry with the same parameters, and the retry's
      // result is ignored. If the first post throws, the shared catch skips the retry entirely.
      if (HttpUtil.postForm(url, params, null).statusCode != 200) {
        url = Preferences.getString("event_url2", "http://events-fallback.example/event");
        HttpUtil.postForm(url, params, null);
      }
    } catch (final Exception ex) {
    }
  }
}
