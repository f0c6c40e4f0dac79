/*
 * Handles GDT interstitial callbacks for AdManager.showInterstitial. The ad is shown once loaded,
 * and each exposure is logged under the tag chosen by the caller while AdManager's interval and
 * failure count are reset. A load failure counts against failCount and asks showInterstitial for
 * another pick. On the back callback the anchor, if any, shrinks away.
 */
package com.ads;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.hy.minifetion.StatsManager;
import com.qq.e.ads.InterstitialAdListener;

final class GdtInterstitialListener implements InterstitialAdListener {
    final View anchorView;
    final Activity activity;
    final com.qq.e.ads.InterstitialAd ad;
    final String tag;
    final int adFlags;
    GdtInterstitialListener(final View anchorView, 
            final Activity activity, 
            com.qq.e.ads.InterstitialAd ad, String tag, int adFlags) {
        this.anchorView = anchorView;
        this.activity = activity;
        this.ad =ad;
        this.tag = tag;
        this.adFlags = adFlags;
    }
    
    /**
     * 广告加载完成后，若页面未关闭则展示广告.
     */
    @Override
    public final void onAdReceive() {
        // A load that finishes after the activity began finishing is dropped without being shown.
        if (!activity.isFinishing()) {
            ad.show(activity);
        }
    }

    @Override
    public final void onBack() {
        if (anchorView != null) {
            ScaleAnimation animation = new ScaleAnimation(1, 0, 1, 0,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(500);
            anchorView.startAnimation(animation);
            anchorView.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onClicked() {
        com.stats.agent.StatsAgent.onAdClick(activity, 0);
        // A char plus a String concatenates, so the click event is "CIAD" or "CIAD2".
        com.stats.agent.StatsAgent.onEvent(activity, "GDT", 'C' + tag);
        StatsManager.getInstance().recordAdClick(adFlags);
    }

    @Override
    public final void onExposure() {
        com.stats.agent.StatsAgent.onEvent(activity, "GDT", tag);
        StatsManager.getInstance().recordAdShow(adFlags);
        AdManager.lastAdTime = System.currentTimeMillis();
        // Clearing the failure count gives later requests three fresh attempts.
        AdManager.failCount = 0;
    }

    @Override
    public final void onFail() {
        AdManager.failCount++;
        // The retry keeps the same anchor and may pick any allowed network again; it stops once
        // failCount reaches 3.
        AdManager.showInterstitial(activity, anchorView);
    }
}
