package com.hy.minifetion.ui;

import com.hy.minifetion.emotion.EmotionFragment;

/**
 * Each run adds a newly created EmotionFragment.
 */
final class ShowEmotionRunnable implements Runnable {
    final ChatActivity activity;

    ShowEmotionRunnable(ChatActivity chatActivity) {
        super();
        this.activity = chatActivity;
    }

    @Override
    public final void run() {
        this.activity.getSupportFragmentManager().beginTransaction().replace(this.activity.inputPanel.getId(), EmotionFragment.newInstance()).commit();
    }
}
