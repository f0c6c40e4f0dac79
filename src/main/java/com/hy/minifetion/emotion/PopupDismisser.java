/*
 * Closes the long-press preview popup when the delayed post fires. The isShowing check skips a
 * popup that an outside touch has already closed.
 */
package com.hy.minifetion.emotion;

import android.widget.PopupWindow;

final class PopupDismisser implements Runnable
{
    final EmotionAdapter owner;
    final PopupWindow popup;
    
    PopupDismisser(EmotionAdapter owner, PopupWindow popup)
    {
        this.owner = owner;
        this.popup = popup;
    }
    
    @Override
    public final void run()
    {
        if (popup.isShowing())
            popup.dismiss();
    }
}
