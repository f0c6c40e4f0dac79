/*
 * Forwards a click to the owner fragment's listener as onEmotionBackspaceClicked, passing the
 * clicked view, and does nothing while no listener is set.
 */
package com.hy.minifetion.emotion;

import android.view.View;

final class BackspaceClickListener implements View.OnClickListener
{
    final EmotionFragment owner;
    
    BackspaceClickListener(EmotionFragment helper)
    {
        owner = helper;
    }
    
    @Override
    public final void onClick(View view)
    {
        if (owner.listener != null)
            owner.listener.onEmotionBackspaceClicked(view);
    }
}
