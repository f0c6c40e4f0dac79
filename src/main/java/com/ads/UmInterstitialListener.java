/*
 * Receives UM interstitial callbacks through ccsbwssd, in the same way as the GDT and Baidu
 * listeners. A shown ad restarts AdManager's interval and clears failCount, and a failure counts
 * against failCount and asks showInterstitial for another pick. The ending callback shrinks and
 * hides the anchor, if there is one.
 */
package com.ads;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.hy.minifetion.StatsManager;

import net.u.m.st.ccsbwssd;

final class UmInterstitialListener implements ccsbwssd {

    final Activity activity;
    final int adFlags;
    final View anchorView;
    
    UmInterstitialListener(final Activity activity,
            final int adFlags, final View anchorView) {
        this.activity = activity;
        this.adFlags = adFlags;
        this.anchorView = anchorView;
    }
    
    
    /**
     * 广告结束时隐藏锚点视图.
     */
    @Override
    public final void ppebrssd() {
        if (anchorView != null) {
            ScaleAnimation animation = new ScaleAnimation(1, 0, 1, 0,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(500);
            anchorView.startAnimation(animation);
            anchorView.setVisibility(View.GONE);
        }
    }
    
    /**
     * 广告展示成功.
     */
    @Override
    public final void ppebqssd() {
        com.stats.agent.StatsAgent.onEvent(activity, "UM", "IAD");
        StatsManager.getInstance().recordAdShow(adFlags);
        AdManager.lastAdTime = System.currentTimeMillis();
        // Clearing the failure count gives later requests three fresh attempts.
        AdManager.failCount = 0;
    }
    
    /**
     * 获取广告失败，重新选择广告.
     */
    @Override
    public final void ppebpssd() {
        AdManager.failCount++;
        // The retry may pick UM again; AdManager.initialized is already set by then, so the SDK is
        // not initialised a second time.
        AdManager.showInterstitial(activity, anchorView);
    }
}
