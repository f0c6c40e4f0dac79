/*
 * Jumps the owner fragment's pager to the page whose dot was clicked, scrolling smoothly. The
 * index is fixed when the dot is created.
 */
package com.hy.minifetion.emotion;

import android.view.View;

final class IndicatorClickListener implements View.OnClickListener
{
    
    // nth indicator
    final int index;
    final EmotionGroupFragment owner;
    
    IndicatorClickListener(EmotionGroupFragment owner, int index)
    {
        this.owner = owner;
        this.index = index;
    }
    
    @Override
    public final void onClick(View view)
    {
        owner.pager.setCurrentItem(index, true);
    }
}
