package com.hy.minifetion.emotion;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Parcelable and Serializable emotion. Only symbol, name and imageResId cross a parcel or a
 * serialized Bundle; the drawable and Resources are transient and are not restored.
 */
public class Emotion implements Parcelable, Serializable
{
    private String symbol;
    private String name;
    private int imageResId;
    protected transient Drawable image;
    private transient Resources resources;
    
    public Emotion()
    {
    }
    
    public Emotion(Resources res)
    {
        this.resources = res;
    }
    
    @Override
    public int describeContents()
    {
        return 0;
    }
    
    /**
     * Loads the drawable from imageResId on the first call and caches it. It stays null if no
     * image was set and there is no Resources, as after the no-arg or parcel constructor.
     */
    public Drawable getImage()
    {
        if (image == null && resources != null)
            image = resources.getDrawable(imageResId);
        
        return image;
    }
    
    public int getImageResId()
    {
        return imageResId;
    }
    
    public String getName()
    {
        return name;
    }
    
    public String getSymbol()
    {
        return symbol;
    }
    
    public void setImage(Drawable image)
    {
        this.image = image;
    }
    
    public void setImageResId(int imageResId)
    {
        this.imageResId = imageResId;
    }
    
    public void setName(String name)
    {
        this.name = name;
    }
    
    public void setSymbol(String symbol)
    {
        this.symbol = symbol;
    }
    
    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        // Write order must match the read order in the parcel constructor.
        out.writeString(symbol);
        out.writeString(name);
        out.writeInt(imageResId);
    }
    
    /** this is used to regenerate your object. All Parcelables must 
     * have a CREATOR that implements these two methods */
    public static final Parcelable.Creator CREATOR = new EmotionParcelCreator();
    
    /** you must do your init of class members here */
    Emotion(Parcel in)
    {
        symbol = in.readString();
        name = in.readString();
        imageResId = in.readInt();
    }
    
}
