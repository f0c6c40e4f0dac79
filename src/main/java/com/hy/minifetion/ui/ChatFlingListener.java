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
    int minVelocity;
    ChatFlingListener(ChatActivity chatactivity)
    {
    	super();
    	minVelocity = 1200;
    	activity=chatactivity;
        // The horizontal travel threshold is 130 dp, converted to pixels for this screen's
        // density.
        flingThreshold = DensityUtil.dipToPx(activity.getApplicationContext(), 130F);
    }
    public final boolean onFling(MotionEvent motionevent, MotionEvent motionevent1, float f, float f1)
    {
    	boolean floating=false;
        // Null events return false. A horizontal move beyond flingThreshold wins first. A fling
        // ending inside inputText's vertical span is not consumed. Neither is a vertical fling
        // under 1200 px/s while text is typed.
        if(motionevent != null && motionevent1 != null)
            if(Math.abs(motionevent.getX() - motionevent1.getX()) > flingThreshold)
            {
                activity.backToMain();
                floating=true;
            } else
            if(motionevent1.getY() > activity.inputText.getTop() && motionevent1.getY() < activity.inputText.getBottom() || activity.inputText.getText().length() > 0 && Math.abs(f1) < minVelocity)
                floating=false;
            else
            if(activity.extraPanel.getVisibility() == View.GONE)
            {
                int i;
                // The panel is posted 60 ms later when hideSoftInput returned true, otherwise at
                // once.
                if(activity.hideSoftInput())
                    i = 60;
                else
                    i = 0;
                activity.handler.postDelayed(new ShowExtraPanelRunnable(this), i);
                floating=true;
            } else
            {
                floating=true;
            }
        return floating;
    }

    int flingThreshold;
    final ChatActivity activity;

}
