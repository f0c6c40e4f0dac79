/*
 * A banner ad listener that only records statistics. An exposure logs a GDT/BANNER event and an ad
 * show under 101; a click logs an ad click, a GDT/CLKB event and an ad click under 101. The other
 * callbacks do nothing.
 */
package com.ads;

import com.hy.minifetion.MiniApp;
import com.hy.minifetion.StatsManager;
import com.qq.e.ads.AdListener;

/** GDT 底栏广告监听器 */
public final class GdtBannerListener implements AdListener {

    @Override
    public final void onAdReceiv() {
    }

    @Override
    public final void onNoAd(int errorCode) {
    }

    @Override
    public final void onBannerClosed() {
    }

    @Override
    public final void onAdExposure() {
        com.stats.agent.StatsAgent.onEvent(MiniApp.getContext(), "GDT", "BANNER");
        StatsManager.getInstance().recordAdShow(101);
    }

    @Override
    public final void onAdClicked() {
        com.stats.agent.StatsAgent.onAdClick(MiniApp.getContext(), 0);
        com.stats.agent.StatsAgent.onEvent(MiniApp.getContext(), "GDT", "CLKB");
        StatsManager.getInstance().recordAdClick(101);
    }
}
