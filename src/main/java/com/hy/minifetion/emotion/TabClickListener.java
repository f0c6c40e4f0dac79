package com.hy.minifetion.emotion;

import android.view.View;

/**
 * Moves the panel to the pack whose tab was tapped.
 */
final class TabClickListener implements View.OnClickListener
{
    final EmotionFragment owner;
    final int index;
    
    TabClickListener(EmotionFragment owner, int index)
    {
        this.owner = owner;
        this.index = index;
    }
    
    @Override
    public final void onClick(View view)
    {
        owner.pager.setCurrentItem(index);
    }
}
