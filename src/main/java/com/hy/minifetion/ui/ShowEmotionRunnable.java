package com.hy.minifetion.ui;

import com.hy.minifetion.emotion.EmotionFragment;

/**
 * Each run puts a newly created EmotionFragment into the chat's panel container, replacing the one
 * there. It may run while the chat is stopped (a reload after pack management), hence
 * commitAllowingStateLoss: the panel is rebuilt from the installed packs anyway.
 */
final class ShowEmotionRunnable implements Runnable {
    final ChatActivity activity;

    ShowEmotionRunnable(ChatActivity chatActivity) {
        super();
        this.activity = chatActivity;
    }

    @Override
    public final void run() {
        this.activity.getSupportFragmentManager().beginTransaction().replace(this.activity.inputPanel.getId(), EmotionFragment.newInstance()).commitAllowingStateLoss();
    }
}
