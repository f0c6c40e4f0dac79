package com.hy.minifetion.emotion;

import android.os.SystemClock;

/**
 * A Runnable that repeats the <code>run</code> method 
 * for as long as the button (or other view) is pressed.
 */
final class RepeatTask implements Runnable
{
    final RepeatTouchListener owner;
    
    RepeatTask(RepeatTouchListener owner)
    {
        this.owner = owner;
    }
    
    @Override
    public final void run()
    {
        // A null pressedView means the press ended, so the task stops rescheduling itself.
        if (owner.pressedView != null)
        {
            owner.handler.removeCallbacksAndMessages(owner.pressedView);
            // Reposts under the same token so that a release cancels it.
            owner.handler.postAtTime(this, owner.pressedView, SystemClock.uptimeMillis() + owner.repeatDelay);
            owner.clickListener.onClick(owner.pressedView);
        }
    }
}
