package com.hy.minifetion.emotion;

import android.os.AsyncTask;

import com.hy.util.HttpUtil;

import java.io.File;

/**
 * Downloads a pack into the pack directory as "<id>.apk", replacing the installed version, and
 * reloads the parser.
 */
final class EmotionDownloadTask extends AsyncTask
{
    final EmotionManageActivity activity;
    final EmotionInfo info;
    
    EmotionDownloadTask(EmotionManageActivity activity, EmotionInfo info)
    {
        this.activity = activity;
        this.info = info;
    }
    
    @Override
    protected final Object doInBackground(Object... args)
    {
        File dir = EmotionParser.getEmotionDir(activity);
        // Downloaded under a name the parser skips, so a broken download never counts as a pack.
        File temp = new File(dir, info.id + ".tmp");
        if (!HttpUtil.download(info.url, temp))
        {
            temp.delete();
            return Boolean.FALSE;
        }
        EmotionProvider old = EmotionParser.getInstance(activity).getProvider(info.id);
        if (old != null)
            old.getFile().delete();
        return Boolean.valueOf(temp.renameTo(new File(dir, info.id + ".apk")));
    }
    
    @Override
    protected final void onPostExecute(Object result)
    {
        EmotionParser.getInstance(activity).reload();
        // The adapter works the state out again from the installed packs.
        info.state = 0;
        if ((Boolean) result)
        {
            activity.notifyEmotionsChanged();
            activity.showToast("表情已安装");
        }
        else
        {
            activity.showToast("下载失败，请重试");
        }
        activity.adapter.notifyDataSetChanged();
    }
}
