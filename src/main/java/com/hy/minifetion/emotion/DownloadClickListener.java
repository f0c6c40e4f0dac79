/*
 * Handles a click on an emotion row's action button according to the entry's state. States 0 and 3
 * start a download through the adapter's activity, state 2 uninstalls, and any other state is
 * ignored. A download needs a network. The button is disabled and relabelled before the activity's
 * download call, so it cannot be pressed again while the download runs.
 */
package com.hy.minifetion.emotion;

import android.view.View;
import android.widget.Button;

import com.hy.minifetion.MiniUtils;

/**
 * Download button click listener.
 */
final class DownloadClickListener implements View.OnClickListener
{
    
    final EmotionManageAdapter adapter;
    final EmotionInfo emotion;
    
    DownloadClickListener(EmotionManageAdapter adapter, EmotionInfo emotion)
    {
        this.adapter = adapter;
        this.emotion = emotion;
    }
    
    @Override
    public final void onClick(View view)
    {
        if (emotion.state == 0 || emotion.state == 3)
        {
            // download
            if (!MiniUtils.isNetworkAvailable())
            {
                adapter.activity.showToast("\u7f51\u7edc\u4e0d\u53ef\u7528");
                return;
            }

            Button button = (Button) view;
            button.setEnabled(false);
            button.setText("下载中");
            adapter.activity.download(emotion);
        }
        else if (emotion.state == 2)
        {
            // uninstall
            if (adapter.activity.uninstall(emotion))
            {
                // Runs only when uninstall returns true.
                adapter.activity.notifyEmotionsChanged();
                // Resetting the state to 0 before notifyDataSetChanged lets the redrawn row offer
                // the download action again. The shared parser is reloaded only after that.
                emotion.state = 0;
                adapter.notifyDataSetChanged();
                EmotionParser.getInstance(adapter.activity.getApplicationContext()).reload();
                adapter.activity.showToast("已移除该表情");
            }
        }
    }
}
