// Stand-in for the Tencent GDT SDK's interstitial ad listener.
package com.qq.e.ads;

public interface InterstitialAdListener {
    void onAdReceive();

    void onBack();

    void onClicked();

    void onExposure();

    void onFail();
}
