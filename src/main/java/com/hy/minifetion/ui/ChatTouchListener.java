/*
 * Touch handler for the message list that passes each event to a GestureDetector first.
 */
package com.hy.minifetion.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * 给消息列表设置的手势监听器
 */
final class ChatTouchListener implements View.OnTouchListener {
    final GestureDetector detector;

    final ChatActivity activity;

    ChatTouchListener(ChatActivity chatActivity, GestureDetector gestureDetector) {
        super();
        this.activity = chatActivity;
        this.detector = gestureDetector;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        boolean b = detector.onTouchEvent(event);
        // An up event the detector did not consume hides the panel and the inputs. The detector's
        // result is returned, so only consumed gestures stop further touch handling.
        if (!b && event.getAction() == MotionEvent.ACTION_UP) {
            // 手势检测器未处理的抬起事件
			this.activity.hidePanel();
            this.activity.hideInputs();
        }
        return b;
    }
}
