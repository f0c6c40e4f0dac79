// Stand-in for the (obfuscated) UM ad SDK's manager: init does nothing.
package net.u.m;

import android.content.Context;

public class ccsafssd {
    private static final ccsafssd INSTANCE = new ccsafssd();

    public static ccsafssd getInstance(Context context) {
        return INSTANCE;
    }

    public void init(String appId, String appSecret, boolean testMode) {
    }
}
