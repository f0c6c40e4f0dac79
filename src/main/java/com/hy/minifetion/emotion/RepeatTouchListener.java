package com.hy.minifetion.emotion;

import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.hy.minifetion.R;

/**
 * Clicks once on press, then after initialDelay (500 ms) every repeatDelay (50 ms) until release,
 * cancel or outside touch.
 */
public final class RepeatTouchListener implements View.OnTouchListener
{
    
    final View.OnClickListener clickListener;
    
    View pressedView;
    
    Handler handler = new Handler();
    
    /** The delay in milliseconds between repeated clicks. */
    final int repeatDelay;
    
    /** 
     * Constructs a repeatable touch listener that clicks once on press
     * and keeps clicking while the view stays pressed.
     */
    public RepeatTouchListener(View.OnClickListener clickListener)
    {
        if (clickListener == null)
        {
            throw new IllegalArgumentException("null runnable");
        }
        initialDelay = 500;
        repeatDelay = 50;
        this.clickListener = clickListener;
    }
    
    
    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent)
    {
        boolean touchHandled = false;
        switch (motionEvent.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                pressedView = view;
                handler.removeCallbacks(repeatTask);
                // pressedView is the post token, so a release can drop every queued repeat with
                // one removeCallbacksAndMessages call.
                handler.postAtTime(repeatTask, pressedView, SystemClock.uptimeMillis() + initialDelay);
                // The first click fires at once, so a tap released within 500 ms gives exactly one
                // click.
                clickListener.onClick(view);
                touchHandled = true;
                // show the pressed background
                view.setBackgroundResource(R.color.emo_btn_pressed);
                break;
            
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                // Must run before pressedView is cleared, because pressedView is the token. A
                // repeat that still runs sees the null and stops.
                handler.removeCallbacksAndMessages(pressedView);
                pressedView = null;
                touchHandled = true;
                // reset background color.
                view.setBackgroundResource(R.color.emo_btn_normal);
            // UP, CANCEL and OUTSIDE fall through into default, which only breaks.
            default:
                break;
        }
        // True for DOWN, so the view keeps getting the rest of the gesture.
        return touchHandled;
    }
    
    /** The initial delay in milliseconds before the click starts repeating. */
    private int initialDelay;
    
    /** Repeats the click while the view is pressed. */
    private Runnable repeatTask = new RepeatTask(this);
    
}
