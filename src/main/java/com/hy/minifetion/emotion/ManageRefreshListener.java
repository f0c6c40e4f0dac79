package com.hy.minifetion.emotion;

/**
 * Forwards its callback to EmotionManageActivity.reload, the same call the retry button makes.
 */
final class ManageRefreshListener implements android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener
{
    final EmotionManageActivity activity;
    
    ManageRefreshListener(EmotionManageActivity instance)
    {
        activity = instance;
    }
    
    @Override
    public final void onRefresh()
    {
        activity.reload();
    }
}
