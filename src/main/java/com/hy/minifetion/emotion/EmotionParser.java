package com.hy.minifetion.emotion;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.hy.minifetion.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows emotion symbols as images. One instance per application, over the packs (*.apk) in the
 * pack directory, ordered by pack id; a symbol found in two packs takes the first pack's image.
 */
public final class EmotionParser
{
    private static EmotionParser instance;
    
    private final Context context;
    private List providers = new ArrayList();
    private Map emotions = new HashMap();
    private Pattern pattern;
    
    private EmotionParser(Context context)
    {
        this.context = context;
        reload();
    }
    
    public static synchronized EmotionParser getInstance(Context context)
    {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app)
            instance = new EmotionParser(app);
        return instance;
    }
    
    /** The directory the installed packs are kept in. */
    public static File getEmotionDir(Context context)
    {
        return context.getDir("emotions", Context.MODE_PRIVATE);
    }
    
    /** Rescans the pack directory, after a pack was installed, updated or removed. */
    public synchronized void reload()
    {
        List list = new ArrayList();
        File[] files = getEmotionDir(context).listFiles(new ApkFilenameFilter(this));
        if (files != null)
        {
            for (int i = 0; i < files.length; i++)
            {
                EmotionProvider provider = loadProvider(files[i]);
                if (provider != null)
                    list.add(provider);
            }
        }
        Collections.sort(list, new ProviderIdComparator(this));
        
        Map map = new HashMap();
        List symbols = new ArrayList();
        for (Iterator iter = list.iterator(); iter.hasNext();)
        {
            EmotionProvider provider = (EmotionProvider) iter.next();
            for (Iterator it = provider.getEmotions().iterator(); it.hasNext();)
            {
                Emotion emotion = (Emotion) it.next();
                if (!map.containsKey(emotion.getSymbol()))
                {
                    map.put(emotion.getSymbol(), emotion);
                    symbols.add(emotion.getSymbol());
                }
            }
        }
        // Longer symbols first, so that a symbol is not cut short by another that begins it.
        Collections.sort(symbols, new Comparator()
        {
            @Override
            public int compare(Object a, Object b)
            {
                return ((String) b).length() - ((String) a).length();
            }
        });
        StringBuilder regex = new StringBuilder();
        for (Iterator iter = symbols.iterator(); iter.hasNext();)
        {
            if (regex.length() > 0)
                regex.append('|');
            regex.append(Pattern.quote((String) iter.next()));
        }
        providers = list;
        emotions = map;
        pattern = symbols.isEmpty() ? null : Pattern.compile(regex.toString());
    }
    
    /** The installed packs, by id. */
    public synchronized List getProviders()
    {
        return providers;
    }
    
    /** The installed pack with this id, or null. */
    public synchronized EmotionProvider getProvider(int id)
    {
        for (Iterator iter = providers.iterator(); iter.hasNext();)
        {
            EmotionProvider provider = (EmotionProvider) iter.next();
            if (provider.getId() == id)
                return provider;
        }
        return null;
    }
    
    public CharSequence parse(String text)
    {
        return parse(text, context.getResources().getDimensionPixelSize(R.dimen.emotion_size));
    }
    
    /**
     * The text with each known symbol shown as its image, sizePx square. Null gives null; text with
     * no symbol is returned as it is.
     */
    public synchronized CharSequence parse(String text, int sizePx)
    {
        if (text == null || pattern == null)
            return text;
        SpannableString result = null;
        Matcher matcher = pattern.matcher(text);
        while (matcher.find())
        {
            Drawable image = ((Emotion) emotions.get(matcher.group())).getImage();
            if (image == null)
                continue;
            // Each span gets its own drawable, as the same image is shown at several sizes.
            Drawable.ConstantState state = image.getConstantState();
            Drawable drawable = state != null ? state.newDrawable() : image;
            drawable.setBounds(0, 0, sizePx, sizePx);
            if (result == null)
                result = new SpannableString(text);
            result.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return result != null ? result : text;
    }
    
    /** Reads one pack; null if the file is not a readable pack. */
    private EmotionProvider loadProvider(File file)
    {
        try
        {
            PackageManager pm = context.getPackageManager();
            String path = file.getPath();
            PackageInfo info = pm.getPackageArchiveInfo(path, PackageManager.GET_META_DATA);
            if (info == null)
                return null;
            ApplicationInfo app = info.applicationInfo;
            app.sourceDir = path;
            app.publicSourceDir = path;
            Resources res = pm.getResourcesForApplication(app);
            String pkg = info.packageName;
            String[] symbols = res.getStringArray(res.getIdentifier("emotion_symbols", "array", pkg));
            String[] names = res.getStringArray(res.getIdentifier("emotion_names", "array", pkg));
            TypedArray images = res.obtainTypedArray(res.getIdentifier("emotion_images", "array", pkg));
            ArrayList list = new ArrayList();
            for (int i = 0; i < symbols.length; i++)
            {
                Emotion emotion = new Emotion(res);
                emotion.setSymbol(symbols[i]);
                emotion.setName(names[i]);
                emotion.setImageResId(images.getResourceId(i, 0));
                list.add(emotion);
            }
            images.recycle();
            int id = app.metaData != null ? app.metaData.getInt("emotion_id") : 0;
            return new EmotionProvider(id, info.versionCode, app.loadLabel(pm), app.loadIcon(pm), list, file);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }
}
