/*
 * Loads a background drawable once from an app-private file whose name is kept in preferences
 * under portrait_bg, and caches it in a static field.
 */
package com.hy.minifetion;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.io.FileInputStream;

public final class PortraitLoader {
    public static Drawable portrait;

    public static Drawable loadPortrait(Context context) {
        // The cache is set only on a successful load. A missing name or a failed read returns
        // null, and the next call tries again.
        if (portrait != null) {
            return portrait;
        }

        String portraitBg = Preferences.getStringOrNull("portrait_bg");
        if (!TextUtils.isEmpty(portraitBg)) {
            try {
                FileInputStream input = context.openFileInput(portraitBg);
                try {
                    portrait = new BitmapDrawable(context.getResources(), input);
                } finally {
                    // The stream is closed even when decoding throws.
                    input.close();
                }
            } catch (Throwable ex) {
            }
        }
        return portrait;
    }
}
