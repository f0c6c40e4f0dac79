/*
 * Hides extraPanel and shows inputPanel; ToggleInputListener posts it, with a delay when the soft
 * keyboard was just hidden.
 */
package com.hy.minifetion.ui;

import android.view.View;

/**
 * 显示面板
 */
final class ShowPanelRunnable implements Runnable {
    final ToggleInputListener listener;

    ShowPanelRunnable(ToggleInputListener toggleInputListener) {
        super();
        this.listener = toggleInputListener;
    }

    @Override
    public final void run() {
        this.listener.activity.extraPanel.setVisibility(View.GONE);
        this.listener.activity.inputPanel.setVisibility(View.VISIBLE);
    }
}
