// Stand-in for the Tencent GDT SDK's banner ad listener.
package com.qq.e.ads;

public interface AdListener {
    void onAdReceiv();

    void onNoAd(int errorCode);

    void onBannerClosed();

    void onAdExposure();

    void onAdClicked();
}
