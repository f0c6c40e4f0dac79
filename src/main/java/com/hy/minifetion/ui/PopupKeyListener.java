/*
 * Key listener that dismisses a showing popup on the down half of any key press. It returns false,
 * so the view still handles the key as usual.
 */
package com.hy.minifetion.ui;

import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;

/**
 * 按下任意键时关闭弹出窗口
 */
final class PopupKeyListener implements View.OnKeyListener {

    final ChatActivity activity;

    final PopupWindow popup;

    PopupKeyListener(ChatActivity chatActivity, PopupWindow popupWindow) {
        super();
        this.activity = chatActivity;
        this.popup = popupWindow;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        // A null popup or one that is not showing is ignored; only ACTION_DOWN dismisses, so the
        // matching up event finds it already closed.
        if ((null != popup) && popup.isShowing()) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                popup.dismiss();
            }
        }
        return false;
    }
}
