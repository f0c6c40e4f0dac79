// Stand-in for the Baidu Mobads SDK's banner view listener.
package com.baidu.mobads;

import org.json.JSONObject;

public interface AdViewListener {
    void onAdReady(AdView adView);

    void onAdShow(JSONObject info);

    void onAdSwitch();

    void onAdClick(JSONObject info);

    void onAdFailed(String reason);

    void onVideoStart();

    void onVideoFinish();

    void onVideoError();

    void onVideoClickAd();

    void onVideoClickClose();

    void onVideoClickReplay();
}
