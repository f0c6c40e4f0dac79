// Stand-in for the (obfuscated) UM ad SDK's spot (interstitial) manager: shows nothing and reports no ad.
package net.u.m.st;

import android.content.Context;

public class ccsbxssd {
    private static final ccsbxssd INSTANCE = new ccsbxssd();

    public static ccsbxssd ppeazssd(Context context) {
        return INSTANCE;
    }

    public void ppecxssd(Context context, ccsbwssd listener) {
        if (listener != null) {
            listener.ppebpssd();
        }
    }
}
