package com.hy.minifetion.ui;

import android.support.v4.view.ViewPager;

/**
 * 页面移动监听器
 */
final class AboutPageListener implements ViewPager.OnPageChangeListener {
    /**
     * Holds the pager so touch interception can be released on the pager's parent's parent.
     */
    final AboutActivity activity;

    final ViewPager pager;

    /**
     * Last state passed to onPageScrollStateChanged; onPageScrolled checks it for dragging.
     */
    private int scrollState;

    /**
     * @param aboutActivity AboutActivity
     * @param viewPager ViewPager
     */
    AboutPageListener(AboutActivity aboutActivity, ViewPager viewPager) {
        this.activity = aboutActivity;
        this.pager = viewPager;
    }

    /**
     * This method will be invoked when the current page is scrolled, either as
     * part of a programmatically initiated smooth scroll or a user initiated
     * touch scroll.
     * 
     * @param position Position index of the first page currently being
     *        displayed. Page position+1 will be visible if positionOffset is
     *        nonzero.
     * @param positionOffset Value from [0, 1) indicating the offset from the
     *        page at position.
     * @param positionOffsetPixels Value in pixels indicating the offset from
     *        position.
     */
    @Override
    public final void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {
        // State 1 is ViewPager's dragging state. While dragging on the first page with no offset,
        // the pager cannot move further, so the outer view is allowed to intercept again.
        if (position == 0 && positionOffsetPixels == 0
                && this.scrollState == ViewPager.SCROLL_STATE_DRAGGING) {
            this.pager.getParent().getParent().requestDisallowInterceptTouchEvent(
                    false);
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
        this.scrollState = state;
    }

    @Override
    public final void onPageSelected(int position) {
        // ignore
    }
}
