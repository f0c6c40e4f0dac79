package com.hy.minifetion.emotion;

import android.graphics.drawable.Drawable;

import java.io.File;
import java.util.ArrayList;

/**
 * One installed emoticon pack: an APK file in the pack directory. Its id is the meta-data
 * "emotion_id", its version the versionCode, its label and icon those of the pack's application,
 * and its emotions the arrays emotion_symbols, emotion_names and emotion_images, by index.
 */
public final class EmotionProvider
{
    private final int id;
    private final int version;
    private final CharSequence label;
    private final Drawable icon;
    private final ArrayList emotions;
    private final File file;
    
    EmotionProvider(int id, int version, CharSequence label, Drawable icon, ArrayList emotions, File file)
    {
        this.id = id;
        this.version = version;
        this.label = label;
        this.icon = icon;
        this.emotions = emotions;
        this.file = file;
    }
    
    public int getId()
    {
        return id;
    }
    
    public int getVersion()
    {
        return version;
    }
    
    public CharSequence getLabel()
    {
        return label;
    }
    
    public Drawable getIcon()
    {
        return icon;
    }
    
    /** The pack's Emotion objects in the order the pack lists them. */
    public ArrayList getEmotions()
    {
        return emotions;
    }
    
    public File getFile()
    {
        return file;
    }
}
