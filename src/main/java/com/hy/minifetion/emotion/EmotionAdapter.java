/*
 * Supplies emotion images to a grid and shows a name preview on a long press. Each cell is a
 * square ImageView sized by the emotion_column_width dimension and reused through convertView. Its
 * drawable comes from Emotion.getImage, which loads it from resources on first use. A long press
 * builds a popup with the name under the image, places it 60dp above the pressed cell, and posts a
 * PopupDismisser on the adapter's handler to close it after two seconds.
 */
package com.hy.minifetion.emotion;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hy.minifetion.R;
import com.hy.util.DensityUtil;

import java.util.List;

public final class EmotionAdapter extends BaseAdapter implements AdapterView.OnItemLongClickListener
{
    private Context context;
    /**
     * Raw list whose elements getEmotion casts to Emotion, so any other element type fails there
     * with ClassCastException.
     */
    private List emotions;
    private int columnWidth;
    private Handler handler = new Handler();
    
    public EmotionAdapter(Context context, List emotions)
    {
        this.context = context;
        Resources res = context.getResources();
        // getDimension returns pixels for the current density, and the cast truncates them; for
        // example 40.5px becomes 40.
        this.columnWidth = (int) res.getDimension(R.dimen.emotion_column_width);
        this.emotions = emotions;
    }
    
    private Emotion getEmotion(int position)
    {
        return (Emotion) emotions.get(position);
    }
    
    @Override
    public final int getCount()
    {
        return emotions.size();
    }
    
    @Override
    public final Object getItem(int position)
    {
        return getEmotion(position);
    }
    
    @Override
    public final long getItemId(int position)
    {
        // Ids are the positions themselves, so an id names an emotion only while the list order is
        // unchanged.
        return position;
    }
    
    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        ImageView imageView = (ImageView) convertView;
        // Only newly created cells need scale type and layout params. A recycled view keeps the
        // ones it was given here.
        if (imageView == null)
        {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            imageView.setLayoutParams(new AbsListView.LayoutParams(columnWidth, columnWidth));
        }
        Emotion emotion = getEmotion(position);
        imageView.setImageDrawable(emotion.getImage());
        return imageView;
    }
    
    @Override
    public final boolean onItemLongClick(AdapterView parent, View view, int position, long id)
    {
        Emotion emotion = this.getEmotion(position);
        String name = emotion.getName();
        Drawable image = emotion.getImage();
        
        TextView text = new TextView(context);
        text.setText(name);
        text.setGravity(Gravity.CENTER);
        final int drawableSize = DensityUtil.dipToPx(context, 32.0F);
        image.setBounds(0, 0, drawableSize, drawableSize);
        text.setCompoundDrawablesWithIntrinsicBounds(null, image, null, null);
        
        PopupWindow popup = new PopupWindow(text, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // With the popup focusable and touchable outside, a tap elsewhere can close it before the
        // timer does. PopupWindow needs a background drawable for such outside touches to dismiss
        // it.
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        Drawable bg = context.getResources().getDrawable(R.drawable.emo_popup_bg);
        popup.setBackgroundDrawable(bg);
        
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        
        final int yOffset = DensityUtil.dipToPx(context, 60.0F);
        // Subtracting 60dp from the cell's screen top lifts the popup above the finger; for
        // example, a cell at y=400px on a density-2.0 screen puts the popup at y=280.
        popup.showAtLocation(view, Gravity.NO_GRAVITY, location[0], location[1] - yOffset);
        
        // The handler was created on the constructing thread, so the dismisser runs there after
        // 2000 ms.
        handler.postDelayed(new PopupDismisser(this, popup), 2000L);
        // The long press is consumed, so releasing the finger does not also select the emotion.
        return true;
    }
    
}
