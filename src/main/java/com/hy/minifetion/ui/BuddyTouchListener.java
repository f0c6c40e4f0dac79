package com.hy.minifetion.ui;

import android.view.MotionEvent;
import android.view.View;

import com.hy.minifetion.MiniApp;
import com.hy.minifetion.data.Buddy;

/**
 * Touch on a recent friend's unread badge (tag = the Buddy): its messages are marked read and the
 * badge goes.
 */
final class BuddyTouchListener implements View.OnTouchListener {
    final BuddyListAdapter adapter;

    BuddyTouchListener(BuddyListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Buddy buddy = (Buddy)view.getTag();
            MiniApp.getMessageStore().markReadByAddress(buddy.getNumber());
            adapter.clearUnread(buddy.id);
        }
        return true;
    }
}
