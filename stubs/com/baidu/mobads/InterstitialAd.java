// Stand-in for the Baidu Mobads SDK's interstitial ad: shows nothing and reports no ad.
package com.baidu.mobads;

import android.app.Activity;
import android.content.Context;

public class InterstitialAd {
    private InterstitialAdListener listener;

    public InterstitialAd(Context context) {
    }

    public static void setAppSid(Context context, String appSid) {
    }

    public static void setAppSec(Context context, String appSec) {
    }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (listener != null) {
            listener.onAdFailed("no ad");
        }
    }

    public void showAd(Activity activity) {
        if (listener != null) {
            listener.onAdFailed("no ad");
        }
    }
}
