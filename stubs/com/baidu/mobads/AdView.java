// Stand-in for the Baidu Mobads SDK's banner view: shows nothing and reports no ad.
// The code hands the listener only after construction, so setListener reports the failure.
package com.baidu.mobads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    public static void setAppSid(Context context, String appSid) {
    }

    public static void setAppSec(Context context, String appSec) {
    }

    public void setListener(AdViewListener listener) {
        if (listener != null) {
            listener.onAdFailed("no ad");
        }
    }
}
