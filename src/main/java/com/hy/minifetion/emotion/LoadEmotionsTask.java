/*
 * Fetches the emotion catalogue off the main thread and shows it in the manage activity's list.
 * doInBackground calls EmotionLoader.fetchEmotions with the force flag. On the main thread,
 * onPostExecute hides the progress view and the refresh spinner. It then either replaces the list
 * adapter with the new entries or offers a retry dialog.
 */
package com.hy.minifetion.emotion;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.view.View;

import com.hy.minifetion.R;

import java.util.List;

final class LoadEmotionsTask extends AsyncTask
{
    final EmotionManageActivity activity;
    final boolean forceRefresh;
    
    LoadEmotionsTask(EmotionManageActivity instance, boolean force)
    {
        super();
        activity = instance;
        forceRefresh = force;
    }
    
    @Override
    protected final Object doInBackground(Object[] params)
    {
        return EmotionLoader.fetchEmotions(activity.getApplicationContext(), forceRefresh);
    }
    
    @Override
    protected final void onPostExecute(Object result)
    {
        List list = (List) result;
        activity.progressView.setVisibility(View.GONE);
        activity.swipeRefresh.setRefreshing(false);
        // data fetched.
        if (list == null || list.isEmpty())
        {
            // A failed refresh over a list that already has entries stays silent. No dialog is
            // shown on a finishing activity.
            if (activity.adapter.isEmpty() && !activity.isFinishing())
            {
                new AlertDialog.Builder(activity)
                        .setMessage("\u83B7\u53D6\u8868\u60C5\u76EE\u5F55\u5931\u8D25\uFF0C\u8BF7\u91CD\u8BD5")
                        .setPositiveButton("\u5237\u65B0", new RetryClickListener(this))
                        .setNegativeButton(R.string.cancel, null).show();
            }
        }
        else
        {
            activity.adapter = new EmotionManageAdapter(activity, list);
            activity.listView.setAdapter(activity.adapter);
        }
    }
}
