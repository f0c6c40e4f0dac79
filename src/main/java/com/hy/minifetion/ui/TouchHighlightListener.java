/*
 * Swaps the activity's background between a shape and a pressed drawable on touch down and touch
 * up, picking which one by normalLevel. It never consumes the touch event.
 */
package com.hy.minifetion.ui;

import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;

final class TouchHighlightListener implements View.OnTouchListener {
    final FriendListActivity activity;
    final int normalLevel;
    final int pressedResId;
    final GradientDrawable shape;

    TouchHighlightListener(FriendListActivity activity, int normalLevel,
            int pressedResId, GradientDrawable shape) {
        this.activity = activity;
        this.normalLevel = normalLevel;
        this.pressedResId = pressedResId;
        this.shape = shape;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // Below 10, touch down applies the shape and touch up falls through to the pressed
        // resource; from 10 up the roles swap. For example, with normalLevel 12, down sets
        // pressedResId and up restores the shape.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (normalLevel < 10) {
                FriendListActivity.applyShape(activity.backgroundView, shape);
                return false;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (normalLevel >= 10) {
                FriendListActivity.applyShape(activity.backgroundView, shape);
                return false;
            }
        } else {
            // Moves, cancels and all other actions leave the background unchanged.
            return false;
        }
        activity.backgroundView.setBackgroundResource(pressedResId);
        return false;
    }
}
