/*
 * Grid wall callbacks set up by AdManager.showInterstitial: on dismiss the anchor, if any, shrinks
 * and hides, and a shown grid is logged and restarts the interval.
 */
package com.ads;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.hy.minifetion.StatsManager;
import com.qq.e.gridappwall.GridAppWallListener;

/** Grid 应用墙监听器 */
final class GridWallListener implements GridAppWallListener {
    final int adFlags;
    final Activity activity;
    final View anchorView;

    GridWallListener(Activity activity, int adFlags, View anchorView) {
        this.activity = activity;
        this.adFlags = adFlags;
        this.anchorView = anchorView;
    }

    @Override
    public final void onAdDismissed() {
        // Shrinks the anchor about its centre over 500 ms, then hides it.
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
    public final void onAdFailed(int errorCode) {
    }

    @Override
    public final void onAdPresent() {
        com.stats.agent.StatsAgent.onEvent(activity, "GDT", "GRID");
        StatsManager.getInstance().recordAdShow(adFlags);
        // Only the interval restarts here; failCount is left as it is, and onAdFailed neither
        // counts the failure nor retries.
        AdManager.lastAdTime = System.currentTimeMillis();
    }
}
