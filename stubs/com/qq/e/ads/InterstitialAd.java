// Stand-in for the Tencent GDT SDK's interstitial ad: shows nothing and reports no ad.
package com.qq.e.ads;

import android.app.Activity;

public class InterstitialAd {
    private InterstitialAdListener listener;

    public InterstitialAd(Activity activity, String appId, String posId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (listener != null) {
            listener.onFail();
        }
    }

    public void show(Activity activity) {
        if (listener != null) {
            listener.onFail();
        }
    }
}
