package com.hy.minifetion.ui;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Hides a page's loading view once the page has loaded or failed.
 */
final class LoadingWebViewClient extends WebViewClient {
	final AboutPagerAdapter adapter;
	final View progress;

	LoadingWebViewClient(AboutPagerAdapter adapter, View progress) {
		this.adapter = adapter;
		this.progress = progress;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		progress.setVisibility(View.GONE);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		progress.setVisibility(View.GONE);
	}
}
