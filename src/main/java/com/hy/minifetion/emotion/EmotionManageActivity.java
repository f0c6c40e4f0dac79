package com.hy.minifetion.emotion;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.hy.minifetion.MiniUtils;
import com.hy.minifetion.R;

/**
 * Emotion pack management: the server's catalogue (cached), download, update and removal of packs.
 * Started for result 3; after a change the result is RESULT_OK and minifetion.EMOTION_UPDATED is
 * sent, so an open chat reloads its panel.
 */
public final class EmotionManageActivity extends Activity
{
    View progressView;
    SwipeRefreshLayout swipeRefresh;
    ListView listView;
    EmotionManageAdapter adapter;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.emotion_manage);
        progressView = findViewById(R.id.progress);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        swipeRefresh.setOnRefreshListener(new ManageRefreshListener(this));
        listView = (ListView) findViewById(R.id.list);
        // The cached catalogue shows at once; the task refreshes it when it is older than 5 days.
        adapter = new EmotionManageAdapter(this, EmotionLoader.loadCachedEmotions(this));
        listView.setAdapter(adapter);
        progressView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
        new LoadEmotionsTask(this, false).execute(new Object[0]);
    }
    
    /** Fetches the catalogue again, whatever the cache's age. */
    final void reload()
    {
        swipeRefresh.setRefreshing(true);
        new LoadEmotionsTask(this, true).execute(new Object[0]);
    }
    
    final void showToast(String message)
    {
        MiniUtils.showToast(this, message);
    }
    
    /** Deletes the installed pack of this catalogue entry; false if none was removed. */
    final boolean uninstall(EmotionInfo info)
    {
        EmotionProvider provider = EmotionParser.getInstance(this).getProvider(info.id);
        return provider != null && provider.getFile().delete();
    }
    
    /** Tells the chat that the installed packs changed. */
    final void notifyEmotionsChanged()
    {
        setResult(RESULT_OK);
        sendBroadcast(new Intent("minifetion.EMOTION_UPDATED"));
    }
    
    /** Installs or updates the pack of this catalogue entry in the background. */
    final void download(EmotionInfo info)
    {
        info.state = 1;
        new EmotionDownloadTask(this, info).execute(new Object[0]);
    }
}
