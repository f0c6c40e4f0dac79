/*
 * Loads a package's preview icon in the background and sets it on the given row image view. The
 * bitmap is cached on the EmotionInfo, so later tasks for the same entry skip EmotionLoader. A
 * null result leaves the view unchanged, and the next task for that entry tries again.
 */
package com.hy.minifetion.emotion;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

final class PreviewLoadTask extends AsyncTask
{
    
    final EmotionManageAdapter adapter;
    final EmotionInfo emotion;
    final ImageView imageView;
    
    PreviewLoadTask(EmotionManageAdapter adapter, EmotionInfo emotion, ImageView imageView)
    {
        super();
        this.adapter = adapter;
        this.emotion = emotion;
        this.imageView = imageView;
    }
    
    @Override
    protected final Object doInBackground(Object[] params)
    {
        if (emotion.bitmap == null)
        {
            // load once and keep it on the info.
            emotion.bitmap = EmotionLoader.loadEmotionImage(emotion);
        }
        return emotion.bitmap;
    }
    
    @Override
    protected final void onPostExecute(Object bitmap)
    {
        if (bitmap != null)
        {
            // update image view.
            imageView.setImageBitmap((Bitmap) bitmap);
        }
    }
}
