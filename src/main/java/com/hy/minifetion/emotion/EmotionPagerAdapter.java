/*
 * Serves a fixed list of already created fragments to a ViewPager in list order. Each element is
 * cast to Fragment, so the list must hold only fragments.
 */
package com.hy.minifetion.emotion;

import android.support.v4.app.Fragment;

import java.util.List;

final class EmotionPagerAdapter extends android.support.v4.app.FragmentPagerAdapter
{
    
    public EmotionPagerAdapter(android.support.v4.app.FragmentManager fm, List pages)
    {
        super(fm);
        this.pages = pages;
    }
    
    @Override
    public final Fragment getItem(int i)
    {
        return (Fragment) pages.get(i);
    }
    
    @Override
    public final int getCount()
    {
        return pages.size();
    }
    
    private List pages;
}
