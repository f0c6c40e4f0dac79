/*
 * Lists the catalogue entries in EmotionManageActivity and works out each entry's state while
 * drawing its row. getView compares each entry with the installed packs, unless a download is
 * under way, and then fills in the row. It starts PreviewLoadTask for an icon that has not been
 * loaded yet and hands button taps to DownloadClickListener. The state it computes also picks the
 * button's label and the size text.
 */
package com.hy.minifetion.emotion;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.hy.minifetion.R;

import java.util.List;

/**
 * One row per catalogue entry: icon, name, description, size or "installed", and a button that
 * downloads (state 0), updates (3) or removes (2) the pack; 1 is a download under way.
 */
final class EmotionManageAdapter extends BaseAdapter
{
    final EmotionManageActivity activity;
    /**
     * The list is kept as given.
     */
    private final List emotions;
    
    EmotionManageAdapter(EmotionManageActivity activity, List emotions)
    {
        this.activity = activity;
        this.emotions = emotions;
    }
    
    @Override
    public final int getCount()
    {
        return emotions.size();
    }
    
    @Override
    public final Object getItem(int position)
    {
        return emotions.get(position);
    }
    
    @Override
    public final long getItemId(int position)
    {
        // The position serves as the id, so ids are not stable when the list changes.
        return position;
    }
    
    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        View view = convertView;
        if (view == null)
            view = LayoutInflater.from(activity).inflate(R.layout.emotion_manage_item, parent, false);
        EmotionInfo info = (EmotionInfo) getItem(position);
        // State 1 is kept while EmotionDownloadTask runs. That task sets the state back to 0
        // before notifying, so the next getView works it out again.
        if (info.state != 1)
        {
            // Installed packs are matched by id; a newer server version offers the update.
            EmotionProvider provider = EmotionParser.getInstance(activity).getProvider(info.id);
            // For example: no installed pack gives 0. An installed version 2 against a server
            // version 3 gives 3. An equal or higher installed version gives 2.
            info.state = provider == null ? 0 : info.version > provider.getVersion() ? 3 : 2;
        }
        ((TextView) view.findViewById(R.id.name)).setText(info.name);
        ((TextView) view.findViewById(R.id.description)).setText(info.description);
        ((TextView) view.findViewById(R.id.size)).setText(info.state == 2 ? "已安装"
                : (info.size + 1023) / 1024 + "KB");
        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        icon.setImageBitmap(info.bitmap);
        // A load starts each time the row is drawn while the bitmap is still null.
        if (info.bitmap == null)
            new PreviewLoadTask(this, info, icon).execute(new Object[0]);
        Button button = (Button) view.findViewById(R.id.button);
        // The labels are indexed by state 0 to 3: download, downloading, remove and update.
        final String[] labels = { "下载", "下载中", "移除", "更新" };
        button.setText(labels[info.state]);
        // The button is disabled during a download, so the same pack cannot be started twice.
        button.setEnabled(info.state != 1);
        button.setOnClickListener(new DownloadClickListener(this, info));
        return view;
    }
}
