package com.hy.minifetion.emotion;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Keeps the dot indicators in step with the pager and lets the enclosing view intercept touches
 * again at either end of the pages.
 */
final class IndicatorPageListener implements ViewPager.OnPageChangeListener
{
    
    /**
     * Last state reported by onPageScrollStateChanged; 1 is ViewPager.SCROLL_STATE_DRAGGING.
     */
    private int scrollState;
    
    final EmotionGroupFragment owner;
    final LinearLayout indicatorLayout;
    final int pageCount;
    final View rootView;
    
    IndicatorPageListener(EmotionGroupFragment owner, LinearLayout indicatorLayout, int pageCount, View rootView)
    {
        this.owner = owner;
        this.indicatorLayout = indicatorLayout;
        this.pageCount = pageCount;
        this.rootView = rootView;
    }
    
    @Override
    public final void onPageSelected(int position)
    {
        //select nth indicator 
        for (int index = 0; index < indicatorLayout.getChildCount(); index++)
        {
            // Exactly one dot ends up selected when the position lies within the dot count.
            indicatorLayout.getChildAt(index).setSelected(index == position);
        }
    }
    
    @Override
    public final void onPageScrolled(int position, float offset, int offsetPixels)
    {
        // This holds only while the user drags with zero offset on the first or last page, for
        // example pulling left on page 0. Only then may an enclosing scrolling view take over the
        // swipe.
        if ((position == 0 || position == pageCount - 1) && offsetPixels == 0 && scrollState == 1)
        {
            // at the first or last page, let the parent intercept touch events again
            rootView.getParent().requestDisallowInterceptTouchEvent(false);
        }
    }
    
    @Override
    public final void onPageScrollStateChanged(int state)
    {
        scrollState = state;
    }
}
