/*
 * Calls showAd on the Baidu interstitial held by its listener, for the activity that listener
 * holds; BaiduInterstitialListener posts it to the UI thread.
 */
package com.ads;

final class ShowInterstitialRunnable implements Runnable {

    final BaiduInterstitialListener listener;
    ShowInterstitialRunnable(final BaiduInterstitialListener listener) {
        this.listener = listener;
    }
    @Override
    public final void run() {
        this.listener.ad.showAd(this.listener.activity);
    }
}
