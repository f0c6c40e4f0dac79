/*
 * Pages emotion group fragments as tabs and supplies each tab's title and icon from a parallel
 * provider list. Position i in providers must correspond to position i in the fragment list. Until
 * providers is set, titles are empty strings and icons are null.
 */
package com.hy.minifetion.emotion;

import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

import com.hy.minifetion.widget.TabInfoProvider;

import java.util.List;

/**
 * Adapter for emotion tabs.
 */
final class EmotionTabsAdapter extends android.support.v4.app.FragmentPagerAdapter implements TabInfoProvider
{
    
    public EmotionTabsAdapter(android.support.v4.app.FragmentManager fm, List emotionGroups)
    {
        super(fm);
        fragments = emotionGroups;
    }
    
    @Override
    public final Fragment getItem(int i)
    {
        return (Fragment) fragments.get(i);
    }
    
    @Override
    public final CharSequence getPageTitle(int i)
    {
        return providers != null ? ((EmotionProvider) providers.get(i))
                .getLabel() : "";
    }
    
    @Override
    public final int getCount()
    {
        return fragments.size();
    }
    
    @Override
    public final Drawable getPageIcon(int i)
    {
        return providers != null ? ((EmotionProvider) providers.get(i))
                .getIcon() : null;
    }
    
    /**
     * Package-visible and set after construction; while it is null, tabs get no labels or icons.
     */
    List providers;
    
    private List fragments;
}
