/*
 * Baidu banner callbacks shared by AdManager.showBanner and showListAd: the view is revealed once
 * an ad is ready, shows and clicks are logged, and failures and video events are ignored.
 */
package com.ads;

import android.view.View;

import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;
import com.hy.minifetion.MiniApp;
import com.hy.minifetion.StatsManager;

import org.json.JSONObject;

public final class BaiduBannerListener implements AdViewListener {

    @Override
    public final void onAdReady(AdView adView) {
        // Both callers add the view as GONE, so it takes no space until an ad is ready.
        adView.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onAdShow(JSONObject arg0) {
        com.stats.agent.StatsAgent.onEvent(MiniApp.getContext(), "BAD", "BANNER");
        // 102 is a fixed flag for the Baidu banner, whichever caller added the view.
        StatsManager.getInstance().recordAdShow(102);
    }

    @Override
    public final void onAdSwitch() {
    }

    @Override
    public final void onAdClick(final JSONObject arg0) {
        com.stats.agent.StatsAgent.onAdClick(MiniApp.getContext(), 0);
        com.stats.agent.StatsAgent.onEvent(MiniApp.getContext(), "BAD", "CLKB");
        StatsManager.getInstance().recordAdClick(
                102);

    }

    @Override
    public final void onAdFailed(String arg0) {
    }

	@Override
	public void onVideoStart() {
	}

	@Override
	public void onVideoFinish() {
	}

	@Override
	public void onVideoError() {
	}

	@Override
	public void onVideoClickAd() {
	}

	@Override
	public void onVideoClickClose() {
	}

	@Override
	public void onVideoClickReplay() {
	}
}
