package com.hy.minifetion.emotion;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Emotion.CREATOR: rebuilds an Emotion through its package-visible parcel constructor.
 */
final class EmotionParcelCreator implements Parcelable.Creator
{
    @Override
    public final Object createFromParcel(Parcel in)
    {
        return new Emotion(in);
    }
    
    @Override
    public final Object[] newArray(int size)
    {
        return new Emotion[size];
    }
}
