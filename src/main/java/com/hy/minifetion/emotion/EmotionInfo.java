package com.hy.minifetion.emotion;

import android.graphics.Bitmap;

/**
 * Holds one downloadable emotion package's catalogue fields, its install state and a preview
 * bitmap that PreviewLoadTask caches.
 */
final class EmotionInfo
{
    String name;
    String iconUrl;
    String url;

    String description;
    // install state
    int state;
    
    int id;
    
    long size;
    transient Bitmap bitmap;

    int version;
}
