package net.im.client;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Client settings. A key set in the app's settings (the default shared preferences of the context
 * given by ClientContext) wins over the built-in default; an empty setting means "not set" and
 * gives null, so a test can point server.sipc-proxy at 127.0.0.1 or clear it.
 */
public final class Config {

    private static final Map<String, String> DEFAULTS = new HashMap<String, String>();

    static {
        DEFAULTS.put("server.sipc-proxy", "221.176.31.45:8080");
        // seconds between two checks of the pending requests; also the time a request may wait
        DEFAULTS.put("fetion.sip.check-alive-interval", "30");
    }

    private static Context context;

    private Config() {}

    static void setContext(Context context) {
        Config.context = context;
    }

    public static String getProperty(String key) {
        if (context != null) {
            Object value = PreferenceManager.getDefaultSharedPreferences(context).getAll().get(key);
            if (value != null) {
                String s = String.valueOf(value);
                return s.length() == 0 ? null : s;
            }
        }
        return DEFAULTS.get(key);
    }

    /**
     * Removes a key from the app's settings.
     */
    public static void remove(String key) {
        if (context != null) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().remove(key).commit();
        }
    }
}
