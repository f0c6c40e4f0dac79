package com.hy.minifetion.widget;

import android.graphics.drawable.Drawable;

/**
 * A pager adapter that also gives each page an icon for its tab.
 */
public interface TabInfoProvider
{
    Drawable getPageIcon(int position);
}
