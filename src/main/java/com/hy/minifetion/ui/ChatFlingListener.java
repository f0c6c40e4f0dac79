/*
 * Checks each fling in a fixed order: horizontal travel first, then a guard around the input box,
 * then whether the extra panel is hidden. Opening the panel is handed to ShowExtraPanelRunnable
 * through the activity's handler.
 */
package com.hy.minifetion.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.hy.util.DensityUtil;

/**
 * Chat screen gestures. A long horizontal fling calls ChatActivity.backToMain, and a vertical
 * fling opens the extra panel.
 */
final class ChatFlingListener extends GestureDetector.SimpleOnGestureListener
{
    /**
     * While the input box holds text, a vertical fling slower than this, in pixels per second, is
     * left unhandled, so slow swipes do not open the panel.
     */
    int minVelocity;
    ChatFlingListener(ChatActivity chatactivity)
    {
    	super();
    	minVelocity = 1200;
    	activity=chatactivity;
        // 130 dip converted to pixels, so the horizontal distance needed is the same physical
        // length at any screen density.
        flingThreshold = DensityUtil.dipToPx(activity.getApplicationContext(), 130F);
    }
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
    	boolean handled=false;
        // If either event is null, the fling is reported as unhandled.
        if(e1 != null && e2 != null)
            if(Math.abs(e1.getX() - e2.getX()) > flingThreshold)
            {
                activity.backToMain();
                handled=true;
            } else
            if(e2.getY() > activity.inputText.getTop() && e2.getY() < activity.inputText.getBottom() || activity.inputText.getText().length() > 0 && Math.abs(velocityY) < minVelocity)
                handled=false;
            else
            if(activity.extraPanel.getVisibility() == View.GONE)
            {
                int i;
                // When hideSoftInput returns true, the panel is shown 60 ms later; otherwise it is
                // posted with no delay. Either way it runs through the handler.
                if(activity.hideSoftInput())
                    i = 60;
                else
                    i = 0;
                activity.handler.postDelayed(new ShowExtraPanelRunnable(this), i);
                handled=true;
            } else
            {
                // A fling while the panel is already visible is consumed with no further action.
                handled=true;
            }
        return handled;
    }

    int flingThreshold;
    final ChatActivity activity;

}
