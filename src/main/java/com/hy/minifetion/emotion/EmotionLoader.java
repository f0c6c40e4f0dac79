/*
 * Fetches the emotion package catalogue from a server, caches it in the private file "emotions",
 * and loads package icons with a cache on external storage. fetchEmotions goes to the network only
 * when forced, when no cache file exists, or when the cache is more than five days old; otherwise
 * it returns null, and loadCachedEmotions reads the stored copy. Both paths use parseEmotions to
 * turn the JSON into EmotionInfo objects. Every method is static and blocks on I/O;
 * LoadEmotionsTask calls fetchEmotions from doInBackground.
 */
package com.hy.minifetion.emotion;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.hy.minifetion.AppConfig;
import com.hy.minifetion.MiniUtils;
import com.hy.minifetion.Preferences;
import com.hy.util.HttpResult;
import com.hy.util.HttpUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class EmotionLoader
{
    private static final String EMOTIONS_URL = AppConfig.baseUrl + "/emotions";
    
    /**
     * Returns the icon for a package, or null on any failure. Exceptions are printed, not thrown.
     */
    public static Bitmap loadEmotionImage(EmotionInfo emotion)
    {
        Bitmap bitmap = null;
        try
        {
            String iconUrl = emotion.iconUrl;
            String filename = iconUrl.substring(iconUrl.lastIndexOf("/") + 1);
            
            File dir = new File(Environment.getExternalStorageDirectory(), "/minifetion/image");
            // .nomedia is created only when the directory is first made; without storage it is not
            // made, and the icon is still downloaded.
            if (!dir.exists() && dir.mkdirs())
            {
                // avoid picture from being seen in Gallery application.
                new File(dir, ".nomedia").createNewFile();
            }
            
            File imageFile = new File(dir, filename);
            // A cached file that fails to decode yields null; it is not downloaded again.
            if (imageFile.exists())
            {
                // use cached image
                bitmap = BitmapFactory.decodeFile(imageFile.getPath());
            }
            else
            {
                // download the image
                HttpResult result = HttpUtil.get(iconUrl, null, null);
                // A non-200 status or a null body leaves bitmap null, and nothing is cached.
                if (result.statusCode == 200 && result.body != null)
                {
                    bitmap = BitmapFactory.decodeByteArray(result.body, 0, result.body.length);
                    
                    // save loaded image to cache.
                    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
                    {
                        // The image is written only while external storage is mounted. The decoded
                        // bitmap is still returned when the write is skipped or fails, because the
                        // catch below only prints.
                        FileOutputStream out = new FileOutputStream(imageFile);
                        try
                        {
                            out.write(result.body);
                        }
                        catch (IOException e)
                        {
                            // no partial icon is left for the next call to decode
                            imageFile.delete();
                            throw e;
                        }
                        finally
                        {
                            // Closing in finally runs after the delete on a failed write, so the
                            // stream is released either way.
                            out.close();
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return bitmap;
    }
    
    /**
     * Parses the cached catalogue file. A missing file or a read error gives an empty list, never
     * null.
     */
    public static List loadCachedEmotions(Context context)
    {
        try
        {
            if (context.getFileStreamPath("emotions").exists())
            {
                String jsonString = HttpUtil.readString(context.openFileInput("emotions"));
                return parseEmotions(jsonString);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return new ArrayList();
    }
    
    public static List fetchEmotions(Context context, boolean force)
    {
        File f = context.getFileStreamPath("emotions");
        // For example, a cache modified six days ago (518,400,000 ms, above the 432,000,000 ms
        // limit) is fetched again; one four days old is not, and null is returned.
        if (force || !f.exists() || System.currentTimeMillis() - f.lastModified() > 5 * 24 * 60 * 60 * 1000L)
        {
            Map requestHeaders = new HashMap();
            requestHeaders.put("User-Agent", MiniUtils.getUserAgent());
            Map requestParams = new HashMap();
            // The form identifies the account, device id, network type, model, OS release and app
            // version code.
            requestParams.put("user", Preferences.getAccount());
            requestParams.put("di", MiniUtils.getDeviceId());
            requestParams.put("network", MiniUtils.getNetworkType());
            requestParams.put("device", Build.MODEL);
            requestParams.put("os", Build.VERSION.RELEASE);
            requestParams.put("v", String.valueOf(MiniUtils.getVersionCode()));
            
            // The server comes from the "emotion_url" preference and defaults to EMOTIONS_URL.
            String url = Preferences.getString("emotion_url", EMOTIONS_URL);
            HttpResult result = HttpUtil.postForm(url, requestParams, requestHeaders);
            // fall back to the default server.
            if (result.statusCode != 200)
            {
                url = "http://server.example:8082/fetion/emotions";
                result = HttpUtil.postForm(url, requestParams, requestHeaders);
            }
            
            try
            {
                if (result.statusCode == 200)
                {
                    // The raw body is stored before it is parsed. A body that fails to parse still
                    // replaces the cache and renews its timestamp, so the next unforced call skips
                    // the network.
                    FileOutputStream out = context.openFileOutput("emotions", Context.MODE_PRIVATE);
                    try
                    {
                        out.write(result.body);
                    }
                    finally
                    {
                        out.close();
                    }
                    return parseEmotions(result.getText());
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        // null means no fetch was needed or the fetch failed; LoadEmotionsTask treats it the same
        // as an empty list.
        return null;
    }
    
    private static List parseEmotions(String jsonString)
    {
        List emotions = new ArrayList();
        if (!TextUtils.isEmpty(jsonString))
        {
            try
            {
                // Text before the first brace is dropped. Without a brace, indexOf gives -1,
                // substring throws, and the empty list is returned.
                int start = jsonString.indexOf('{');
                jsonString = jsonString.substring(start);
                
                JSONArray jsonArray = new JSONObject(jsonString).getJSONArray("emotions");
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    JSONObject item = jsonArray.getJSONObject(i);
                    EmotionInfo emotion = new EmotionInfo();
                    emotion.name = item.optString("name");
                    emotion.description = item.optString("descn");
                    emotion.url = item.optString("url");
                    emotion.iconUrl = item.optString("iconUrl");
                    emotion.size = item.optLong("size");
                    // Missing fields default to an empty string or 0, except version, which
                    // defaults to 1.
                    emotion.version = item.optInt("version", 1);
                    emotion.id = item.optInt("id");
                    emotions.add(emotion);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return emotions;
    }
}
