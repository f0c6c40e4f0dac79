/*
 * Handles Baidu interstitial callbacks for AdManager.showInterstitial. It shows the ad once
 * loaded, records a shown ad in AdManager's shared state, and on failure asks showInterstitial for
 * another pick. The fields are package-visible so ShowInterstitialRunnable can reach the ad and
 * the activity.
 */
package com.ads;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.baidu.mobads.InterstitialAdListener;
import com.hy.minifetion.StatsManager;

final class BaiduInterstitialListener implements InterstitialAdListener {

    final Activity activity;
    final int adFlags;
    final View anchorView;
    final com.baidu.mobads.InterstitialAd ad;
    
    BaiduInterstitialListener(final Activity activity, 
            final int adFlags, final View anchorView, 
            final com.baidu.mobads.InterstitialAd ad) {
        this.activity = activity;
        this.adFlags = adFlags;
        this.anchorView = anchorView;
        this.ad = ad;
    }
    
    @Override
    public final void onAdReady() {
        // 插屏广告加载完毕，可以展示
        this.activity.runOnUiThread(new ShowInterstitialRunnable(this));
    }

    @Override
    public final void onAdPresent() {
        // 百度插屏展示成功
        com.stats.agent.StatsAgent.onEvent(this.activity, "BAD", "IAD");
        StatsManager.getInstance().recordAdShow(adFlags);
        // Restarting the interval and clearing the failure count makes the next automatic request
        // wait a full idle_time and allows three fresh attempts.
        AdManager.lastAdTime = System.currentTimeMillis();
        AdManager.failCount = 0;
    }

    @Override
    public final void onAdFailed(String reason) {
        AdManager.failCount++;
        // The retry keeps the same anchor; showInterstitial stops starting requests once failCount
        // reaches 3.
        AdManager.showInterstitial(this.activity, anchorView);
    }

    @Override
    public final void onAdDismissed() {
        if (anchorView != null) {
            // Shrinks the anchor to nothing about its centre over 500 ms and hides it.
            ScaleAnimation animation = new ScaleAnimation(1, 0, 1, 0,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(500);
            anchorView.startAnimation(animation);
            anchorView.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onAdClick(
            com.baidu.mobads.InterstitialAd interstitialAd) {
        com.stats.agent.StatsAgent.onAdClick(activity, 0);
        com.stats.agent.StatsAgent.onEvent(activity, "BAD", "CLK");
        StatsManager.getInstance().recordAdClick(
                adFlags);
    }

    
}
